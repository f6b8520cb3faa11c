package com.dalvadex.shangm.act.chat.setting.gpsetting.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.contact.LoadContactUtils;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.group.setting.GpInfo;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 搜索群成员: filters the members RemoveMemListAct has loaded ("gf"). A row opens the member's
 * profile under the same rules as the member list, or, with bcType ACTION_CHAT_CHANCE_MEMNER,
 * hands the member to the chat. The group master removes a member with a long press; the
 * removal is told to RemoveMemListAct by ACTION_GP_SEARCH_DEL_MEM with the oid.
 */
public class RemoveSearchMemAct extends BaseAct {

	private EditText et_search;
	private ImageView iv_del;
	private TextView tv_cancel;
	private ListView lv_contacts;
	private SyLR gp;
	private String bcType;
	private boolean isAntorOrAdmin;
	private String addUserStatus;
	private boolean isMaster = false;
	private LoginUser user;
	private List<Contact> srcList = new ArrayList<Contact>();
	private List<Contact> showList = new ArrayList<Contact>();
	private MemAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_contact_search);
		GpInfo gf = (GpInfo) getIntent().getSerializableExtra("gf");
		gp = (SyLR) getIntent().getSerializableExtra("gp");
		bcType = getIntent().getStringExtra("bcType");
		isAntorOrAdmin = getIntent().getBooleanExtra("isAntorOrAdmin", false);
		if (gf != null) {
			addUserStatus = gf.getAddUserStatus();
			if (gf.getMem() != null) {
				srcList.addAll(gf.getMem());
			}
		}
		user = UserProfileDao.getLoginUserInfo(mApp.db);
		if (user != null && gp != null && !StringUtils.isEmpty(user.getUoid())
				&& user.getUoid().equals(gp.getOid())) {
			isMaster = true;
		}
		initView();
	}

	void initView() {
		et_search = (EditText) findViewById(R.id.et_search);
		iv_del = (ImageView) findViewById(R.id.iv_del);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		lv_contacts = (ListView) findViewById(R.id.lv_contacts);
		adapter = new MemAdapter();
		lv_contacts.setAdapter(adapter);
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filterData(s.toString().trim());
				iv_del.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_search.setText("");
			}
		});
	}

	/**
	 * Substring match on the note, the name or the spelling; empty text shows nothing.
	 */
	public void filterData(String filterStr) {
		showList.clear();
		if (!StringUtils.isEmpty(filterStr)) {
			for (Contact m : srcList) {
				if ((!StringUtils.isEmpty(m.getNote()) && m.getNote().indexOf(filterStr) > -1)
						|| (!StringUtils.isEmpty(m.getNm()) && m.getNm().indexOf(filterStr) > -1)
						|| (!StringUtils.isEmpty(m.getSpelling()) && m.getSpelling().indexOf(filterStr) > -1)) {
					showList.add(m);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void clickMem(Contact mem) {
		if ("com.dalvadex.shangm.action.ACTION_CHAT_CHANCE_MEMNER".equals(bcType)) {
			Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_CHAT_CHANCE_MEMNER");
			intent.putExtra("contact", mem);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			startActivity(new Intent(mContext, GroupChatAct.class));
		} else if (gp == null || !"25".equals(gp.getTp()) || StringUtils.isEmpty(addUserStatus)
				|| "Y".equals(addUserStatus) || isAntorOrAdmin) {
			Intent intent = new Intent(mContext, FriendInfoAct.class);
			intent.putExtra("oid", mem.getOid());
			startActivity(intent);
		}
	}

	private void showDelMemDialog(final Contact mem) {
		DialogUtils.showNomalDelDialog(mContext, getString(R.string.msg_make_sure_del_mem), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.disNomalDialog();
				LoadContactUtils.delGpListMem(mContext, mem.getOid(), gp, new ActionCallbackListener<String>() {
					@Override
					public void onSuccess(String oid) {
						delMemSuccess(oid);
					}

					@Override
					public void onFailure(String errorCode, String message) {
					}
				});
			}
		});
	}

	private void delMemSuccess(String oid) {
		removeOid(srcList, oid);
		removeOid(showList, oid);
		adapter.notifyDataSetChanged();
		Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SEARCH_DEL_MEM");
		intent.setPackage(getPackageName());
		intent.putExtra("oid", oid);
		sendBroadcast(intent);
	}

	private static void removeOid(List<Contact> list, String oid) {
		Iterator<Contact> its = list.iterator();
		while (its.hasNext()) {
			if (oid.equals(its.next().getOid())) {
				its.remove();
			}
		}
	}

	class MemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return showList.size();
		}

		@Override
		public Object getItem(int position) {
			return showList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_remove_mem, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
				holder.iv_mark = (ImageView) convertView.findViewById(R.id.iv_mark);
				holder.ll_contact_info = (LinearLayout) convertView.findViewById(R.id.ll_contact_info);
				holder.view_line = convertView.findViewById(R.id.view_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Contact mem = showList.get(position);
			holder.view_line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			if (!StringUtils.isEmpty(mem.getNote())) {
				holder.tv_name.setText(mem.getNote());
			} else if (!StringUtils.isEmpty(mem.getNm())) {
				holder.tv_name.setText(mem.getNm());
			} else if (!StringUtils.isEmpty(mem.getTel())) {
				holder.tv_name.setText(mem.getTel());
			} else {
				holder.tv_name.setText("");
			}
			if (!StringUtils.isEmpty(mem.getMarkImg())) {
				ImageLoader.getInstance().displayImage(mem.getMarkImg(), holder.iv_mark, ImageUtil.getFOptionsInstance());
				holder.iv_mark.setVisibility(View.VISIBLE);
			} else {
				holder.iv_mark.setVisibility(View.INVISIBLE);
			}
			if (!StringUtils.isEmpty(mem.getImg())) {
				ImageLoader.getInstance().displayImage(mem.getImg(), holder.iv_head, ImageUtil.getHeadFOptionsInstance());
			} else {
				holder.iv_head.setImageResource(R.drawable.head_no);
			}
			holder.ll_contact_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickMem(mem);
				}
			});
			holder.ll_contact_info.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (isMaster && !StringUtils.isEmpty(mem.getOid()) && !mem.getOid().equals(user.getUoid())) {
						showDelMemDialog(mem);
					}
					return true;
				}
			});
			return convertView;
		}
	}

	static final class ViewHolder {
		ImageView iv_mark;
		TextView tv_name;
		ImageView iv_head;
		LinearLayout ll_contact_info;
		View view_line;
	}
}
