/*
 * Binds each group member in the activity's shared list to a row with a name, an avatar and an
 * optional badge image, and routes taps on the row back through RemoveMemListAct. A tap either
 * reports the member to the group chat by local broadcast and opens GroupChatAct, or opens the
 * member's profile. Which one happens depends on the "bcType" extra of the activity that created
 * the adapter. A long press asks the activity to confirm removal, but only when isMaster is set
 * and the member is not the logged-in user.
 */
package com.dalvadex.shangm.act.chat.setting.gpsetting.contacts;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.web.CommonWebAct;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

/**
 * 移除群成员适配器
 * 
 * @Title: RemoveMenAdapter
 * @Description: 
 */
public class RemoveMenAdapter extends BaseAdapter {
	private Context mContext;
	private ImageLoader mLoader;
	private DisplayImageOptions head_options;
	private List<Contact> list = null;
	public boolean isMaster = false;
	private MyApp mApp;
	private LoginUser user;
	private RemoveMemListAct act;
	/**
	 * bcType is static, so all instances share it, and each constructor call resets it from the
	 * creating activity's intent.
	 */
	private static String bcType;
	public RemoveMenAdapter(MyApp mApp,RemoveMemListAct act, List<Contact> list, boolean isMaster, LoginUser user) {
		this.act = act;
		this.mApp = mApp;
		this.mContext = act;
		this.list = list;
		mLoader = ImageLoader.getInstance();
		head_options = ImageUtil.getHeadFOptionsInstance();
		this.isMaster = isMaster;
		this.user = user;
		bcType=act.getIntent().getStringExtra("bcType");
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		final Contact mem = list.get(position);
		// The logged-in user is reloaded from the database for every row, which replaces the value
		// passed to the constructor.
		user = UserProfileDao.getLoginUserInfo(mApp.db);
		final ViewHolder holder;
		// A row is inflated once and then reused. ViewHolder keeps its child views, so
		// findViewById runs only when a row is inflated.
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
		
		// The first row hides its divider view and every later row shows it.
		if(position == 0) {
			holder.view_line.setVisibility(View.GONE);
		} else {
			holder.view_line.setVisibility(View.VISIBLE);
		}
		
		// The displayed name falls back from note to nm to tel. Otherwise it is blanked, so a
		// reused row does not keep the previous member's name.
		if (!StringUtils.isEmpty(mem.getNote())) {
			holder.tv_name.setText(mem.getNote());
		} else if (!StringUtils.isEmpty(mem.getNm())) {
			holder.tv_name.setText(mem.getNm());
		
		} else if (!StringUtils.isEmpty(mem.getTel())) {
			holder.tv_name.setText(mem.getTel());
		} else {
			holder.tv_name.setText("");
		}

		// The badge is hidden as INVISIBLE rather than GONE, so it keeps its space in the layout.
		if (mem.getMarkImg() != null && mem.getMarkImg().length() > 0) {
			mLoader.displayImage(mem.getMarkImg(), holder.iv_mark, ImageUtil.getFOptionsInstance());
			holder.iv_mark.setVisibility(View.VISIBLE);
		} else {
			holder.iv_mark.setVisibility(View.INVISIBLE);
		}

		// The contact is stored as the view's tag, so the listener reads the row's current contact
		// from the clicked view.
		holder.iv_mark.setTag(mem);
		holder.iv_mark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Contact mem = (Contact) v.getTag();
				if (mem != null && mem.getMarkImg() != null) {
					Intent intent = new Intent(mContext, CommonWebAct.class);
					intent.putExtra("url", mem.getMarkImg());
					mContext.startActivity(intent);
				}
			}
		});

		if (!StringUtils.isEmpty(mem.getImg())) {
			mLoader.displayImage(mem.getImg(), holder.iv_head, head_options);
		} else {
			// The placeholder is set explicitly so a reused row does not show the previous
			// member's avatar.
			holder.iv_head.setImageResource(R.drawable.head_no);
		}

		holder.ll_contact_info.setTag(mem);
		// Listeners are set again on every bind, so a reused row always acts on its current
		// contact.
		if (bcType!=null&&bcType.equals("com.dalvadex.shangm.action.ACTION_CHAT_CHANCE_MEMNER")){//群成员更改
			holder.ll_contact_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_CHAT_CHANCE_MEMNER");
						intent.putExtra("contact", (Contact)v.getTag());
						LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
						Intent i = new Intent(mContext, GroupChatAct.class);
						mContext.startActivity(i);
				}
			});

		}else {
			holder.ll_contact_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example: in a group of type "25" with addUserStatus "N" and isAntorOrAdmin
					// false, the tap does nothing. A null group, any other type, an empty or "Y"
					// status, or the admin flag opens the profile instead.
					if (act.gp == null || !"25".equals(act.gp.getTp()) || StringUtils.isEmpty(act.addUserStatus)
							||act.addUserStatus.equals("Y") || act.isAntorOrAdmin) {// 类型为25的群，仅在addUserStatus为Y或为管理员时可查看
						// 点击查看个人信息
						Contact m = (Contact) v.getTag();
						Intent intent = new Intent(mContext, FriendInfoAct.class);
						intent.putExtra("oid", m.getOid());
						mContext.startActivity(intent);
					}
				}
			});
		}

		holder.ll_contact_info.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Contact m = (Contact) v.getTag();
				// The check uses the captured mem and the dialog uses the tagged m. Both refer to
				// this row's contact, because the listener is replaced on each bind. Returning
				// true consumes the press, so the click listener does not also fire.
				if (isMaster && !StringUtils.isEmpty(mem.getOid())
						&& !mem.getOid().equals(user.getUoid())) {
					// 显示删除
					act.showDelMemDialog(m);
				}

				return true;
			}
		});

		return convertView;
	}

	/**
	 * ViewHolder caches one row's child views and is stored as the row's tag.
	 */
	static final class ViewHolder {
		ImageView iv_mark;
		TextView tv_name;
		ImageView iv_head;
		LinearLayout ll_contact_info;
		View view_line;

	};
}
