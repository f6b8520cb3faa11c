package com.dalvadex.shangm.act.chat.mssagefunc.reward.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.contact.LoadContactUtils;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.mems.GpMember;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the group member to reward. The group comes as "gno"; the chosen member goes back to
 * SendRewardAct as "oid" and "name". Members are loaded page by page while scrolling.
 */
public class GroupMemberAct extends BaseAct {

	private ImageView iv_left;
	private TextView tv_title;
	private ListView lv_mems;
	private SyLR gp;
	private List<Contact> mems = new ArrayList<Contact>();
	private MemberAdapter adapter;
	private int currenPage = 1;
	private int allPage;
	private int visibleLastIndex;
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_at_someone);
		gp = new SyLR();
		gp.setGno(getIntent().getStringExtra("gno"));
		initView();
		getGroupAllMem();
	}

	void initView() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_mems = (ListView) findViewById(R.id.lv_mems);
		findViewById(R.id.iv_search_id).setVisibility(View.GONE);
		super.initView(getString(R.string.lb_please_chance_groupmember), tv_title, iv_left, null, this);
		adapter = new MemberAdapter();
		lv_mems.setAdapter(adapter);
		lv_mems.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑动到接近底部时加载下一页
				if (visibleLastIndex >= mems.size() - 2 && currenPage < allPage && !isLoading) {
					currenPage++;
					getGroupAllMem();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleLastIndex = firstVisibleItem + visibleItemCount - 2;
			}
		});
	}

	void getGroupAllMem() {
		isLoading = true;
		LoadContactUtils.getGroupAllMem(mContext, gp, currenPage, new ActionCallbackListener<GpMember>() {
			@Override
			public void onSuccess(GpMember data) {
				isLoading = false;
				currenPage = data.getPn();
				allPage = data.getPt();
				if (data.getMem() != null && data.getMem().size() > 0) {
					mems.addAll(data.getMem());
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String errorCode, String message) {
				isLoading = false;
			}
		});
	}

	/**
	 * Name shown for a member: the note, else the name, else the phone number.
	 */
	static String showName(Contact mem) {
		if (!StringUtils.isEmpty(mem.getNote())) {
			return mem.getNote();
		} else if (!StringUtils.isEmpty(mem.getNm())) {
			return mem.getNm();
		} else if (!StringUtils.isEmpty(mem.getTel())) {
			return mem.getTel();
		}
		return "";
	}

	private void returnMember(Contact mem) {
		Intent intent = new Intent();
		intent.putExtra("oid", mem.getOid());
		intent.putExtra("name", showName(mem));
		setResult(RESULT_OK, intent);
		finish();
	}

	class MemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mems.size();
		}

		@Override
		public Object getItem(int position) {
			return mems.get(position);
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
				holder.ll_contact_info = (LinearLayout) convertView.findViewById(R.id.ll_contact_info);
				holder.view_line = convertView.findViewById(R.id.view_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Contact mem = mems.get(position);
			holder.view_line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			holder.tv_name.setText(showName(mem));
			if (!StringUtils.isEmpty(mem.getImg())) {
				ImageLoader.getInstance().displayImage(mem.getImg(), holder.iv_head, ImageUtil.getHeadFOptionsInstance());
			} else {
				holder.iv_head.setImageResource(R.drawable.head_no);
			}
			holder.ll_contact_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					returnMember(mem);
				}
			});
			return convertView;
		}
	}

	static final class ViewHolder {
		TextView tv_name;
		ImageView iv_head;
		LinearLayout ll_contact_info;
		View view_line;
	}
}
