/*
 * Shows a group's members page by page and lets the user open a member's profile or remove a
 * member. getGroupAllMem fetches a page through LoadContactUtils and appends it to mems, the same
 * list given to RemoveMenAdapter. The scroll listener asks for the next page when the last visible
 * row nears the end of that list. Removal starts with the adapter's long press and goes through
 * showDelMemDialog and delMem to the server. It ends in delMemSuccess, which also handles removals
 * made in the search screen and reported by broadcast, then drops the member locally and notifies
 * the parent screen.
 */
package com.dalvadex.shangm.act.chat.setting.gpsetting.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.contact.LoadContactUtils;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.group.setting.GpInfo;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.mems.GpMember;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 移除群成员
 * 
 * @Title: RemoveMemListAct
 * @Description:
 */
public class RemoveMemListAct extends BaseAct {

	public SyLR gp;
	private LoginUser user;
	/**
	 * currenPage starts at 1 and is overwritten by the page number in each response. allPage holds
	 * the total page count and stays 0 until the first response arrives.
	 */
	private int currenPage;
	private int allPage;
	/**
	 * gpInfo is only built in goToSearch, and delMemSuccess sends this same object to the parent
	 * screen.
	 */
	public GpInfo gpInfo;
	private MyReceive myReceiver;
	private String markCode;
	private String bcType;
	private LayoutInflater inflater;
	private boolean isMaster = false;
	private List<Contact> mems;
	@BindView(R.id.lv)
	ListView lv;
	private RemoveMenAdapter adapter;
	/**
	 * isLoading blocks a second page request while one is still in flight.
	 */
	private boolean isLoading = false;
	public static final String TAG = "RemoveMemListAct";
	private int visibCount;
	private int visibleFirstIndex;
	private int visibleLastIndex;
	public boolean isAntorOrAdmin = false; // 不是群主，但是群管理员，
	@BindView(R.id.iv_left)
	ImageView iv_left;
	@BindView(R.id.tv_title)
	TextView tv_title;
	@BindView(R.id.ll_search)
	LinearLayout ll_search;
	@BindView(R.id.iv_head)
	ImageView iv_head;
	@BindView(R.id.tv_right)
	TextView tv_right;
	@BindView(R.id.iv_right)
	ImageView iv_right;
	@BindView(R.id.tv_name)
	TextView tv_name;
	private RespData respData;
	/**
	 * The adapter reads addUserStatus and isAntorOrAdmin to decide whether tapping a member opens
	 * the profile.
	 */
	public String addUserStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_remove_mem_list);
		inflater = LayoutInflater.from(mContext);
		ButterKnife.bind(this, this);
		gp = (SyLR) getIntent().getSerializableExtra("gp");
		currenPage = 1;
		markCode = getIntent().getStringExtra("mark");
		bcType = getIntent().getStringExtra("bcType");
		isAntorOrAdmin = getIntent().getBooleanExtra("isAntorOrAdmin", false);
		addUserStatus = getIntent().getStringExtra("addUserStatus");
		user = UserProfileDao.getLoginUserInfo(mApp.db);
		initView();
		getGroupAllMem();
	}

	void initView() {
		super.initView("成员", tv_title, iv_left, null, this);
		ll_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToSearch();
			}
		});
		myReceiver = new MyReceive();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalvadex.shangm.action.ACTION_GP_SEARCH_DEL_MEM");
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(myReceiver, filter);
		if (markCode != null && !StringUtils.isEmpty(markCode)) {// 选择群成员
			tv_title.setText(getString(R.string.lb_please_chance_groupmember));
			iv_right.setVisibility(View.VISIBLE);
		}
		listHandler();
	}

	void listHandler() {
		// isMaster is set only when the logged-in user's id equals the group's oid. The adapter
		// uses it to allow removal on long press.
		if (user != null && gp != null && !StringUtils.isEmpty(user.getUoid())
				&& user.getUoid().equals(gp.getOid())) {
			isMaster = true;
		}
		mems = new ArrayList<Contact>();
		adapter = new RemoveMenAdapter(mApp, this, mems, isMaster, user);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// Each scroll state resumes the image loader, so this listener never leaves
					// loading paused.
					ImageLoader.getInstance().resume();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					ImageLoader.getInstance().resume();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					ImageLoader.getInstance().resume();
					break;
				default:
					break;
				}
				// 滑动到接近底部时加载下一页
				if (!isLoading && visibleLastIndex >= mems.size() - 2 && currenPage != allPage) {
					currenPage++;
					getGroupAllMem();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				visibleFirstIndex = firstVisibleItem;
				visibCount = visibleItemCount;
				// Example: a first visible row of 10 with 8 rows visible gives 16.
				visibleLastIndex = visibleFirstIndex + visibCount - 2;
			}
		});
	}

	private void goToSearch() {
		gpInfo = new GpInfo();
		// The search screen receives only the members loaded so far, not pages that have not been
		// fetched yet.
		gpInfo.setMem(mems);
		gpInfo.setAddUserStatus(addUserStatus);
		Intent i = new Intent(mContext, RemoveSearchMemAct.class);
		i.putExtra("gf", gpInfo);
		i.putExtra("gp", gp);
		i.putExtra("bcType", bcType);
		i.putExtra("isAntorOrAdmin", isAntorOrAdmin);
		startActivity(i);

	}

	protected class MyReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A removal done in the search screen arrives here, so this list drops the same
			// member.
			if ("com.dalvadex.shangm.action.ACTION_GP_SEARCH_DEL_MEM".equals(intent.getAction())) {
				String oid = intent.getStringExtra("oid");
				if (!StringUtils.isEmpty(oid)) {
					delMemSuccess(oid);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in initView and closes any progress dialog tagged
		// with this class's TAG.
		unregisterReceiver(myReceiver);
		DialogUtils.disProgress(TAG);
	}

	/**
	 * @Title: showDelMemDialog 显示删除情况
	 * @param mem
	 */
	public void showDelMemDialog(final Contact mem) {
		DialogUtils.showNomalDelDialog(mContext, getString(R.string.msg_make_sure_del_mem), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 确定删除，包括本地和服务器
				delMem(mem.getOid());
				DialogUtils.disNomalDialog();
			}
		});

	}

	/**
	 * @Title: delMem 删除某一人
	 * @param oids
	 */
	public void delMem(String oids) {
		// On failure nothing changes locally. On success, the callback's data is passed to
		// delMemSuccess as the removed oid.
		LoadContactUtils.delGpListMem(mContext, oids, gp, new ActionCallbackListener<String>() {

			@Override
			public void onSuccess(String data) {
				delMemSuccess(data);
			}

			@Override
			public void onFailure(String errorEvent, String message) {
			}
		});
	}

	/**
	 * @Title: delMemSuccess 删除成员成功了
	 * @param oid
	 */
	private void delMemSuccess(String oid) {
		if (!StringUtils.isEmpty(oid)) {
			// 删除本地数据
			Iterator<Contact> its = mems.iterator();
			while (its.hasNext()) {
				Contact m = its.next();
				// Only the first contact with a matching oid is removed, then the loop stops.
				if (oid.equals(m.getOid())) {
					its.remove();
					break;
				}
			}

			adapter.notifyDataSetChanged();

			// 告诉父页面成员变化
			Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GP_DEL_MEM");
			intent.setPackage(getPackageName());
			// gpInfo here is whatever goToSearch last built, and it is null if search was never
			// opened.
			intent.putExtra("gpInfo", gpInfo);
			sendBroadcast(intent);
		}
	}

	/****************************************** 网络相关代码 ****************************************/

	/**
	 * @Title: getGroupAllMem 根据群ID获取群全部成员
	 */
	void getGroupAllMem() {
		// isLoading is set before the request so that scroll events cannot start duplicate page
		// loads.
		isLoading = true;
		LoadContactUtils.getGroupAllMem(mContext, gp, currenPage, new ActionCallbackListener<GpMember>() {

			@Override
			public void onSuccess(GpMember data) {
				isLoading = false;
				// Page state follows the server's numbers rather than the local counter.
				currenPage = data.getPn();
				allPage = data.getPt();
				// An empty page still updates the page counters but leaves the list untouched.
				if (data.getMem() != null && data.getMem().size() > 0) {
					mems.addAll(data.getMem());
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String errorCode, String message) {
				// Clearing the flag lets a later scroll start another request.
				isLoading = false;
			}
		});
	}
}
