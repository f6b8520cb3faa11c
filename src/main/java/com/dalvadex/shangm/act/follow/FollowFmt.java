/*
 * A list screen of SyLR rows read from the local database through GpDao, kept in groupList, which
 * FollowGpListAdapter draws and which is patched in place as local broadcasts arrive. onCreate
 * reads the stored login, onCreateView binds the views and builds the popup menu, and initView
 * registers both receivers, which onDestroy unregisters. When logged in, getGroupHideData fetches
 * the hidden gno list and then calls showData; showData marks those gnos inactive and reloads the
 * rows, or, when the table is empty, starts GroupReceiveService and waits for
 * ACTION_GROUP_UPDATE_FINISH. Single-row changes go through didUpdateUI, which hands the row to
 * handleLiveGroup, handlToTop or handleGroup to find its index. groupList, hideGnos, token_type
 * and isLoadingGroup are shared by the lifecycle methods, the receiver and the click handlers, all
 * on the main thread.
 */
package com.dalvadex.shangm.act.follow;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.contact.addfriend.AddFriendsAct;
import com.dalvadex.shangm.act.follow.search.SearchFollowAct;
import com.dalvadex.shangm.act.follow.utils.FollowUtils;
import com.dalvadex.shangm.act.liveroom.CreateLrChatAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.act.qrc.RichScanAct;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.SuperGpModelDao;
import com.dalvadex.shangm.fragment.BaseFmt;
import com.dalvadex.shangm.model.GroupHideResp;
import com.dalvadex.shangm.model.group.SuperGpModel;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.group.SyLrResp;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.redpaper.RedpaperCoin;
import com.dalvadex.shangm.receiver.NetWorkStateReceiver;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.service.GroupLastMsgService;
import com.dalvadex.shangm.service.GroupReceiveService;
import com.dalvadex.shangm.service.MsgBtnStateBizService;
import com.dalvadex.shangm.service.MsgBtnStatePublicBizService;
import com.dalvadex.shangm.service.MsgBtnStateService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 说说主页面 聊吧
 * 
 */
public class FollowFmt extends BaseFmt implements View.OnClickListener {

	/**
	 * Tag for the progress dialog that showData opens and the receiver and onDestroy close, and
	 * also for the log line in didUpdateUI.
	 */
	public static final String TAG = "group";
	private Context mContext;
	private final static String SY_TOP_API = "/god/group/121515";
	private final static String SY_TOKEN_API = "/passport/anony/token";

	/**
	 * Passed to the adapter when it is built in initView; every change to it in this class is
	 * followed by mAdapter.notifyDataSetChanged().
	 */
	private List<SyLR> groupList = new ArrayList<SyLR>();
	@BindView(R.id.lv_group)
	RecyclerView listview;
	@BindView(R.id.iv_right)
	ImageView iv_right;
	@BindView(R.id.tv_title)
	TextView tv_title;
	@BindView(R.id.iv_left)
	ImageView iv_left;
	@BindView(R.id.ll_no_network)
	LinearLayout ll_no_network;

	private LocalReceive localReceiver;

	/**
	 * Created once in onCreateView and reused for each long-press; its window content is set again
	 * every time it is shown.
	 */
	private AlertDialog aDialog;

	private View mView;

	/**
	 * Set by MyOnItemClickListener just before enterChatAct reads it, so enterChatAct needs it to
	 * be non-null.
	 */
	private SyLR chooseGp;
	private FollowGpListAdapter mAdapter;

	/**
	 * Stays null when no login is stored or it has no token type; the value "anony" hides the top
	 * option, sends the add button to LoginAct and is the case where onResume asks for the tourist
	 * list.
	 */
	private String token_type;

	private LoginResponse loginResponse;

	private NetWorkStateReceiver netWorkStateReceiver;

	/**
	 * Set true when showData starts GroupReceiveService and cleared by the UPDATE_FINISH
	 * broadcasts; while true, showData starts no second load and onResume skips showData.
	 */
	private boolean isLoadingGroup = false;

	/**
	 * gno strings that showData marks inactive; filled from the server and sent back to it after
	 * each local add or remove.
	 */
	private List<String> hideGnos = new ArrayList<String>();

	/**
	 * Reads the login before the view exists, because onCreateView uses loginResponse to decide
	 * whether to fetch the hide list and the balance.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginResponse = LoginDao.getLoginInfo(mApp.db);
		if (loginResponse != null && loginResponse.getToken_type() != null) {
			token_type = loginResponse.getToken_type();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.mContext = getActivity();
		mView = inflater.inflate(R.layout.fmt_main_follow, null);
		ButterKnife.bind(this, mView);
		iv_left.setImageResource(R.drawable.icon_nav_left_sao);
		iv_right.setImageResource(R.drawable.ic_nav_add);

		// Created with no content; the long-press handler fills it with the top/delete layout.
		aDialog = new AlertDialog.Builder(mContext).create();

		// Inflated once and reused by every PopupWindow that showItemMenu builds; initItem wires
		// its click handlers once, here.
		filterContentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.group_type_menu, null);
		initItem(filterContentView);
		initView();
		// getGroupHideData calls showData when it succeeds, so this is what first fills the list
		// of a logged-in user; otherwise onResume fills it.
		if (loginResponse != null) {
			getGroupHideData();
			getWelletLeft();
		}
		return mView;
	}

	private void initView() {
		// 标题
		super.initView(getActivity().getResources().getString(R.string.lb_follow_title), tv_title, null, null, mView);
		iv_right.setImageResource(R.drawable.ic_nav_add);

		// Sets the starting state of the offline banner; after this the ACTION_DALVADEX_NO_NET and
		// ACTION_DALVADEX_NET broadcasts toggle it.
		if (!mApp.isNetworkConnected()) {
			ll_no_network.setVisibility(View.VISIBLE);
		} else {
			ll_no_network.setVisibility(View.GONE);
		}

        iv_right.setOnClickListener(this);
        iv_left.setOnClickListener(this);

		mView.findViewById(R.id.iv_search_id).setOnClickListener(this);
		// The rows are drawn by the home list's adapter; its taps go to the listeners below.
		listview.setLayoutManager(new LinearLayoutManager(mContext));
		mAdapter = new FollowGpListAdapter(mApp, mContext, groupList);
		listview.setAdapter(mAdapter);
		// Each tap is passed on to the AdapterView-style listeners with a null parent and the
		// position as id; both listeners use only the position.
		mAdapter.setOnItemClickListener(new FollowGpListAdapter.OnItemOnClickListener() {
			@Override
			public void onItemOnClick(View view, int position) {
				new MyOnItemClickListener().onItemClick(null, view, position, position);
			}

			@Override
			public void onItemLongOnClick(View view, int position) {
				new MyOnItemLongClickListener().onItemLongClick(null, view, position, position);
			}
		});
		// Actions without their own branch in LocalReceive (ACTION_GROUP_UPDATE, INACTIVE, the
		// draft action, SY_CLICK, MESSAGE_TO_TOP, MESSAGE_TOP_CANCLE) reach didUpdateUI. The draft
		// action string ends in a space, and the handle* methods compare against that exact
		// string.
		localReceiver = new LocalReceive();
		IntentFilter localFilter = new IntentFilter();
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_DELETE");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_INACTIVE");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_EDIT_HEADIMG");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_FINISH");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_FINISH_TOP");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_DRAFT ");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_SY_CLICK");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_MESSAGE_TO_TOP");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_MESSAGE_TOP_CANCLE");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_DALVADEX_NO_NET");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_DALVADEX_NET");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_HIDE_UPDATE");
		localFilter.addAction("com.dalvadex.emsq.action.ACTION_GROUP_TOURIST_LOGIN");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_COIN_CHANGE");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_RECOMMENT_CLICK");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_LAST_MSG_FINISH");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				localReceiver, localFilter);
		// 注册网络广播(WIFI 状态广播接收)
		if (netWorkStateReceiver == null) {
			netWorkStateReceiver = new NetWorkStateReceiver();
		}
		// This receiver is registered on the activity context rather than through
		// LocalBroadcastManager, so it gets system Wi-Fi and connectivity broadcasts; onDestroy
		// unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(netWorkStateReceiver, filter);
	}

	/**
	 * Picks a branch by the intent's action. Most branches either reload the whole list from GpDao
	 * or change single rows through didUpdateUI.
	 */
	protected class LocalReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A head-image edit changes nothing in this list.
			if ("com.dalvadex.shangm.action.ACTION_EDIT_HEADIMG".equals(intent.getAction()))
				return;
			// After a tourist login, the hide list is fetched again (it ends in showData),
			// token_type is refreshed from the database, the three button-state services are
			// started and the balance is reloaded.
			if ("com.dalvadex.emsq.action.ACTION_GROUP_TOURIST_LOGIN".equals(intent.getAction())) {
				getGroupHideData();
				// 获取登陆信息
				loginResponse = LoginDao.getLoginInfo(mApp.db);
				if (loginResponse != null && loginResponse.getToken_type() != null) {
					token_type = loginResponse.getToken_type();
				}
				getActivity().startService(new Intent(mContext, MsgBtnStateService.class));
				getActivity().startService(new Intent(mContext, MsgBtnStateBizService.class));
				getActivity().startService(
						new Intent(mContext, MsgBtnStatePublicBizService.class));
				getWelletLeft();
			} else if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_FINISH".equals(intent.getAction())) {
				// This ends the load that showData started. isLoadingGroup is cleared only after
				// showData runs, so if the table is still empty, this showData call does not start
				// a second load.
				showData();
				mAdapter.notifyDataSetChanged();
				DialogUtils.disProgress(TAG);
				isLoadingGroup = false;
			}else if("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_LAST_MSG_FINISH".equals(intent.getAction())){
				List<SyLR> rs = GpDao.findSyGp(mApp.db);
				if (rs != null && rs.size() > 0) {
					groupList.clear();
					groupList.addAll(rs);
					mAdapter.notifyDataSetChanged();
				}
			}else if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_FINISH_TOP".equals(intent.getAction())) {
				List<SuperGpModel> listSup = SuperGpModelDao.getAllWithTp(
						mApp.db, "topGnos");
				if (listSup != null && listSup.size() > 0) {
					for (SuperGpModel model : listSup) {
						SyLR dbSyLR = GpDao
								.getSyGp(mApp.db, model.getGno());
						if (dbSyLR != null) {
							GpDao.deleteGroup(mApp.db,
									dbSyLR.getGno());
							dbSyLR.setIsTop("Y");
							GpDao.saveSyGp(mApp.db, dbSyLR);
						}
					}
					showData();
					mAdapter.notifyDataSetChanged();
					DialogUtils.disProgress(TAG);
					isLoadingGroup = false;
				}
				// This local shadows the field, so the field token_type is not changed here. The
				// default room is entered only for a non-anonymous token, and only if its gno
				// exists in GpDao.
				String token_type = null;
				LoginResponse loginReponse = LoginDao.getLoginInfo(mApp.db);
				if (loginReponse != null
						&& loginReponse.getToken_type() != null) {
					token_type = loginReponse.getToken_type();
				}
				if (StringUtils.isEmpty(token_type)
						|| (!"anony".equals(token_type))) {
					List<SuperGpModel> superlist = SuperGpModelDao
							.getAllWithTp(mApp.db, "defaultJumpGno");
					if (superlist != null && superlist.size() > 0) {
						SuperGpModel model = superlist.get(0);
						if (GpDao.isExistGp(mApp.db, model.getGno())) {
							LoadChatDataUtils.enterRoom(mContext,
									model.getGno());
						}
					}
				}
			} else if ("com.dalvadex.shangm.action.ACTION_GROUP_DELETE".equals(intent.getAction())) {
				// The group and its messages are deleted from the database first. Then only the
				// first row with a matching gno is removed, and the method returns so the loop
				// never goes on over shifted indices. Rows with tp "25" or "20" get one message
				// and all others get the other; if no row matches, nothing is shown.
				final String gno = intent.getStringExtra("gno");
				if (StringUtils.isEmpty(gno))
					return;
				GpDao.deleteGroup(mApp.db, gno);
				MsgDao.delAllMsgByGno(mApp.db, gno);
				for (int i = 0; i < groupList.size(); i++) {
					SyLR gp = groupList.get(i);
					if (gp != null && gp.getGno() != null && gp.getGno().equals(gno)) {
						groupList.remove(gp);
						mAdapter.notifyDataSetChanged();

						if (gp.getTp() != null && (gp.getTp().equals("25") || gp.getTp().equals("20"))) {
							DialogUtils.showMessage(mContext, getString(
										R.string.lb_no_gp_men));
						} else {
							DialogUtils.showMessage(mContext, getString(
									R.string.lb_no_f_more));
						}
						return;
					}
				}
			} else if ("com.dalvadex.shangm.action.ACTION_DALVADEX_NO_NET".equals(intent.getAction())) {
				ll_no_network.setVisibility(View.VISIBLE);
			} else if ("com.dalvadex.shangm.action.ACTION_DALVADEX_NET".equals(intent.getAction())) {
				ll_no_network.setVisibility(View.GONE);
			} else if ("com.dalvadex.shangm.action.ACTION_GROUP_HIDE_UPDATE".equals(intent.getAction())) {
				// The row is marked active again only if it exists in the database opened from
				// MyApp.daoConfig; either way the gno is removed from hideGnos and the new list is
				// sent.
				final String gno = intent.getStringExtra("gno");
				SyLR dbSyLR = GpDao.getSyGp(x.getDb(MyApp.daoConfig), gno);
				if(dbSyLR!=null){
					GpDao.updateActiveGroupWithGno(mApp.db, gno);
				}
				deleteAndSaveGroupHideData(gno);
			} else if ("com.dalvadex.shangm.action.ACTION_COIN_CHANGE".equals(intent.getAction())) {
				// Coin changes and the recommend click both refresh the balance shown in the
				// title.
				getWelletLeft();
			} else if ("com.dalvadex.shangm.action.ACTION_RECOMMENT_CLICK".equals(intent.getAction())) {
				getWelletLeft();
			} else {
				// Every remaining action needs a gno. The update is posted to a Handler on the
				// current thread, so it runs after this onReceive returns; LocalBroadcastManager
				// delivers on the main thread.
				final String gno = intent.getStringExtra("gno");
				final String action = intent.getAction();
				if (gno == null || gno.length() == 0) {
					return;
				}
				new Handler().post(new Runnable() {
					public void run() {
						didUpdateUI(gno, action);
					}
				});
			}
		}

	}

	/**
	 * For iv_right, the menu opens only when token_type is non-null and not "anony" (an empty
	 * string also opens it); both null and "anony" go to LoginAct.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_right:
			if (token_type != null && (StringUtils.isEmpty(token_type)
					|| !"anony".equals(token_type))) {
				showItemMenu();
			} else {
				startActivity(new Intent(getActivity(), LoginAct.class));
			}
			break;
		// Request code 321 must match the one checked in onRequestPermissionsResult. Below API 23
		// there is no runtime request, so the settings dialog is shown.
		case R.id.iv_left:
			if (PermissionUtils.hasCanRecordVideo(mContext)) {
				Intent intent = new Intent(getActivity(), RichScanAct.class);
				startActivity(intent);
			} else {
				if (Build.VERSION.SDK_INT >= 23) {
					String[] permissions = {Manifest.permission.CAMERA};
					requestPermissions(permissions, 321);
				} else {
					toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
				}
			}

			break;
		case R.id.iv_search_id:
			Intent searchIntent = new Intent(mContext, SearchFollowAct.class);
			startActivity(searchIntent);
			// Each search tap is also reported to ClickActionTraceService with act "TAP_SEARCH".
			Intent intent2 = new Intent(mContext, ClickActionTraceService.class);
			intent2.putExtra("act", "TAP_SEARCH");
			mContext.startService(intent2);
			break;
		}
	}

	/**
	 * The unread count is reset in the database, and the new-message marker removal is broadcast,
	 * only when chooseGp has unread messages; the room is entered in either case.
	 */
	private void enterChatAct() {//进入群信息
		if(chooseGp.getUnRead() >0){
			GpDao.updateReadCountGroup(mApp.db, chooseGp.getGno());
			Intent intent = new Intent(
					"com.dalvadex.shangm.action.ACTION_MAIN_GP_NEW_MSG_RP_REMOVE");
			intent.putExtra("gno", chooseGp.getGno());
			LocalBroadcastManager.getInstance(getActivity())
					.sendBroadcast(intent);
		}
		LoadChatDataUtils.enterRoom(mContext, chooseGp.getGno());

	}

	/**
	 * The hidden gnos are written as inactive before the rows are read, so the read sees those
	 * updates. A non-empty read replaces groupList and starts the last-message service. An empty
	 * read leaves groupList as it is and starts one background load, guarded by isLoadingGroup.
	 */
	private void showData() {
		if (hideGnos!=null&&hideGnos.size() > 0 ) {
			for (int i = 0; i < hideGnos.size(); i++) {
				GpDao.updateInactiveGroup(mApp.db, hideGnos.get(i));
			}
		}
		List<SyLR> rs = GpDao.findSyGp(mApp.db);
		if (rs != null && rs.size() > 0) {
			groupList.clear();
			groupList.addAll(rs);
			mAdapter.notifyDataSetChanged();
			loadGpNews();
		} else if (rs == null || rs.size() == 0) {
			if (!isLoadingGroup) {
				isLoadingGroup = true;
				DialogUtils.showProgressWithContent(TAG, mContext, mContext.getResources().getString(R.string.lb_loading), true);
				Intent groupIntent = new Intent(mContext,GroupReceiveService.class);
				groupIntent.putExtra("load", "Y");
				mContext.startService(groupIntent);
			}
		}
		// loginResponse comes from onCreate, or from the tourist-login branch of the receiver.
		if(loginResponse != null){

			getActivity().startService(new Intent(mContext, MsgBtnStateService.class)); 
			getActivity().startService(new Intent(mContext, MsgBtnStateBizService.class)); 
			getActivity().startService(new Intent(mContext, MsgBtnStatePublicBizService.class)); 
		}
	}


	/** 加载群新消息 */
	private void loadGpNews() {
		// Started without waiting for a result; nothing in this method reads what the service
		// produces.
		Intent msgIntent = new Intent(mContext, GroupLastMsgService.class);
		mContext.startService(msgIntent);
	}


	/**
	 * showData runs only when no load is in progress and a token is stored. For an anonymous user,
	 * the rows are read again from the database; if there are none, the tourist list is requested,
	 * but its empty callbacks do not touch groupList here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(!isLoadingGroup){  //没有在群更新中
			if(LoginDao.getToken(mApp.db) != null){ //没有被删除
				showData();
			}
		}
		if (token_type != null && "anony".equals(token_type)) {
			List<SyLR> rs = GpDao.findSyGp(mApp.db);
			if (rs != null && rs.size() > 0) {
				groupList.clear();
				groupList.addAll(rs);
				mAdapter.notifyDataSetChanged();
			} else if (rs == null || rs.size() == 0) {
				FollowUtils.loadTouristFollowListData(mContext,
						new ActionCallbackListener<SyLrResp>() {
							@Override
							public void onSuccess(SyLrResp data) {
							}

							@Override
							public void onFailure(String errorEvent, String message) {
							}
						});

			}
		}
		loadGpNews();

	}

	//提示框显示
	private PopupWindow pw;

	//筛选
	private View filterContentView;
	/**
	 * Built once by initItem and holding the menu views that were looked up there.
	 */
	private FilterViewHolder fvh;

	/**
	 * A new PopupWindow is built on every call around the same content view. The window is dimmed
	 * to 0.5 here and set back to 1 by PoponDismissListener; the -40 and -5 offsets are in pixels
	 * from iv_right.
	 */
	public void showItemMenu() {
		pw = new PopupWindow(filterContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.cartoon_right));
		backgroundAlpha(0.5f);
		pw.setOnDismissListener(new PoponDismissListener());
		pw.setAnimationStyle(R.style.AnimationFade_Right);
		pw.showAsDropDown(iv_right, -40, -5);

	}

	/**
	 * Changes the alpha of the whole activity window, not only this fragment's view.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getActivity().getWindow().setAttributes(lp);
	}

	public class PoponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}

	}

	/**
	 * 保存分类的View
	 */
	public class FilterViewHolder {
		/**
		 * The menu rows and their labels, with the hint images, are kept together so initItem can
		 * wire each row's click.
		 */
		LinearLayout ll_launch_group;
		TextView tv_launch_group;
		ImageView iv_hint_create_group;

		LinearLayout ll_add_friend;
		TextView tv_add_friend;
		ImageView iv_hint_add_friend;

		LinearLayout ll_my_scan;
		TextView tv_my_scan;

		LinearLayout ll_enter_broadcast_room;

		TextView tv_enter_broadcast_room;
		ImageView iv_welcome;

	}

	/**
	 * Runs before any popup exists. Its handlers call pw.dismiss(), which works because the menu
	 * can only be tapped after showItemMenu has assigned pw. The scan row dismisses the popup
	 * before the permission check, so a permission dialog never appears over the dimmed popup.
	 */
	public void initItem(View contentView) {
		fvh = new FilterViewHolder();
		fvh.tv_launch_group = (TextView) contentView.findViewById(R.id.tv_launch_group);
		fvh.tv_add_friend = (TextView) contentView.findViewById(R.id.tv_add_friend);
		fvh.tv_my_scan = (TextView) contentView.findViewById(R.id.tv_my_scan);
		fvh.tv_enter_broadcast_room = (TextView) contentView.findViewById(R.id.tv_enter_broadcast_room);

		fvh.ll_enter_broadcast_room = (LinearLayout) contentView.findViewById(R.id.ll_enter_broadcast_room);
		fvh.ll_launch_group = (LinearLayout) contentView.findViewById(R.id.ll_launch_group);
		fvh.ll_add_friend = (LinearLayout) contentView.findViewById(R.id.ll_add_friend);
		fvh.ll_my_scan = (LinearLayout) contentView.findViewById(R.id.ll_my_scan);

		fvh.ll_enter_broadcast_room.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CreateLrAct.class);
				startActivity(intent);
				pw.dismiss();
			}
		});

		fvh.ll_launch_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pw != null && pw.isShowing()) {
				}
				Intent intent = new Intent(getActivity(), CreateLrChatAct.class);
				startActivity(intent);
				pw.dismiss();
			}

		});
		fvh.ll_add_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pw != null && pw.isShowing()) {
				}
				Intent intent = new Intent(getActivity(), AddFriendsAct.class);
				startActivity(intent);
				pw.dismiss();
			}

		});
		fvh.ll_my_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pw != null && pw.isShowing()) pw.dismiss();
                if (PermissionUtils.hasCanRecordVideo(mContext)) {
					Intent intent = new Intent(getActivity(), RichScanAct.class);
					startActivity(intent);
				} else {
					if (Build.VERSION.SDK_INT >= 23) {
						String[] permissions = {Manifest.permission.CAMERA};
						requestPermissions(permissions, 321);
					} else {
						toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
					}
				}
			}
		});
	}

	/**
	 * The row at the tapped position supplies a gno, and the first row with that gno becomes
	 * chooseGp, so duplicate gnos open the earliest one; a null gno does nothing.
	 */
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			SyLR syLR = groupList.get(position);
			String gno = syLR.getGno();
			SyLR gp = null;
			if (gno != null && groupList != null
					&& groupList.size() > 0) {
				for (int ii = 0; ii < groupList.size(); ii++) {
					if (gno.equals(groupList.get(ii).getGno())) {
						gp = groupList.get(ii);
						break;
					}
				}
				if (gp == null) {
					return;
				}
			} else {
				return;
			}
			chooseGp = gp;
			enterChatAct();
		}
	}

	/**
	 * Returns false, and shows no dialog, for an empty list or a row whose tp is "99". pos and gp
	 * are taken from the first row with the tapped gno, and the dialog handlers use them later.
	 */
	private class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent,
				View view, int position, long id) {
			if (groupList.size() > 0
					&& groupList.size() > 0) {
				SyLR syLR = groupList.get(position);
				String gno = syLR.getGno();
				int posTmp = 0;
				SyLR gpTmp = null;
				for (int ii = 0; ii < groupList.size(); ii++) {
					if (gno.equals(groupList.get(ii).getGno())) {
						posTmp=ii;
						gpTmp = groupList.get(ii);
						break;
					}
				}
				if (gpTmp == null) {
					return false;
				}
				final SyLR gp = gpTmp;
				final int pos = posTmp;
				if (gp != null && !"99".equals(gp.getTp())) {
					aDialog.show();
					aDialog.getWindow().setContentView(R.layout.dialog_group_top_delete);
					aDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					TextView tv_top = (TextView)aDialog.getWindow().findViewById(R.id.tv_top);
					TextView tv_del = (TextView)aDialog.getWindow().findViewById(R.id.tv_del);
					// The top option is shown only when beMineLive is not 1 and the user is not
					// anonymous. The tag stores the current state so the click handler can read it
					// back.
					if (syLR.getBeMineLive() != 1
							&& (token_type == null || !"anony".equals(token_type))) {
						tv_top.setVisibility(View.VISIBLE);
					} else {
						tv_top.setVisibility(View.GONE);
					}
					if (syLR.getIsTop()!=null&&"Y".equals(syLR.getIsTop())) {
						tv_top.setText(getString(R.string.lb_cancel_top));
						tv_top.setTag("Y");
					}else {
						tv_top.setText(getString(R.string.lb_to_top));
						tv_top.setTag("N");
					}
					// Flips isTop in memory and in the database, then moves the row through
					// didUpdateUI with ACTION_GROUP_UPDATE. For example, a row with tag "Y"
					// becomes "N" and goes to handleGroup, while "N" becomes "Y" and goes to
					// handlToTop.
					tv_top.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String isTop = (String)v.getTag();
							if (isTop!=null&&"Y".equals(isTop)) {
								GpDao.getSyGp(mApp.db, gp.getGno()).setIsTop("N");
								gp.setIsTop("N");
								GpDao.updateTop(mApp.db, gp.getGno(),"N");
							} else {
								GpDao.getSyGp(mApp.db, gp.getGno()).setIsTop("Y");
								gp.setIsTop("Y");
								GpDao.updateTop(mApp.db, gp.getGno(),"Y");
							}
							mAdapter.notifyDataSetChanged();
							didUpdateUI(gp.getGno(),"com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
							if (aDialog != null && aDialog.isShowing()) {
								aDialog.dismiss();
							}
						}
					});
					//删除
					tv_del.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Hiding adds the gno to hideGnos and the server list, and marks it
							// inactive. The row is removed at the position saved at long-press,
							// but only if that index is still inside the list.
							saveGroupHideData(gp.getGno());
							GpDao.updateInactiveGroup(mApp.db, gp.getGno());
							if (groupList.size() > 0) {
								if(pos < groupList.size()){
									groupList.remove(pos);
									mAdapter.notifyDataSetChanged();
								}
							}
							aDialog.dismiss();
						}
					});
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}

		}

	}

	/**
	 * One pass records the last index of a live row (tp "25" with beMineLive 1), the last index of
	 * a top row and the last index with this gno. Example: for [live, top, a, b] and an update of
	 * b, liveMaxPos=0, top=1 and oPos=3, so handleGroup searches from index 2. If the gno is not
	 * in the database, nothing changes, even for a delete.
	 */
	private void didUpdateUI(String gno, String action) {
		int oPos = -1;
		int liveMaxPos = -1;
		int top = -1;
		try {
			for (int i = 0; i < groupList.size(); i++) {
				SyLR oGp = groupList.get(i);
				if ("25".equals(oGp.getTp())) {  //SY直播间
					if (1 == oGp.getBeMineLive()) {
						liveMaxPos = i;
					}
				}
				if (!StringUtils.isEmpty(oGp.getIsTop()) && oGp.getIsTop().equals("Y")) {
					top = i;
				}
				if (gno.equals(oGp.getGno())) {
					oPos = i;
				}
			}
			SyLR updateOne = GpDao.getSyGp(mApp.db, gno);
			if (updateOne != null) {
				if ("25".equals(updateOne.getTp()) && 1 == updateOne.getBeMineLive()) {
					handleLiveGroup(gno, action, oPos, updateOne);
				} else if (!StringUtils.isEmpty(updateOne.getIsTop())
						&& updateOne.getIsTop().equals("Y") 
						&& updateOne.getBeMineLive() == 0) {
					handlToTop(gno, action, oPos, liveMaxPos, updateOne);
				} else {
					handleGroup(gno, action, oPos, liveMaxPos, top, updateOne);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}

	}

	/**
	 * Works inside the block of live rows at the head of the list and stops at the first row that
	 * is not live. The row goes before the first live row whose Lt is not greater than its own.
	 * Example: block Lt [90, 50], update Lt 70 at oPos 1; 70 < 90 moves on, 70 ≥ 50 hits pos 1 ==
	 * oPos, so the row is updated in place.
	 */
	private void handleLiveGroup(String gno, String action, int oPos, SyLR updateOne) {
		if (oPos >= 0) {
			if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE".equals(action)) {
				int pos = 0;
				for (pos = 0; pos < groupList.size(); pos++) {
					SyLR firstPost = groupList.get(pos);
					if ("25".equals(firstPost.getTp())) {
						if (1 == firstPost.getBeMineLive()) {
							if (updateOne.getLt() >= firstPost.getLt()) {
								if (pos != oPos) {
									groupList.remove(oPos);
									mAdapter.notifyDataSetChanged();
									groupList.add(pos, updateOne);
									mAdapter.notifyDataSetChanged();
									return;
								} else {
									firstPost.setNm(updateOne.getNm());
									firstPost.setLt(updateOne.getLt());
									firstPost.setLtMsg(updateOne.getLtMsg());
									firstPost.setUnRead(updateOne.getUnRead());
									firstPost.setMsgOpenId(updateOne.getMsgOpenId());
									firstPost.setSt("Y");
									mAdapter.notifyDataSetChanged();
									return;
								}
							} else {
								continue;
							}
						} else {
							break;
						}
					} else {
						break;
					}


				}
				// Reached when no live row qualified; the row keeps its place and only its fields
				// are refreshed.
				SyLR oGp = groupList.get(oPos);
				oGp.setNm(updateOne.getNm());
				oGp.setLt(updateOne.getLt());
				oGp.setLtMsg(updateOne.getLtMsg());
				oGp.setUnRead(updateOne.getUnRead());
				oGp.setMsgOpenId(updateOne.getMsgOpenId());
				oGp.setSt("Y");
				mAdapter.notifyDataSetChanged();
			} else if ("com.dalvadex.shangm.action.ACTION_GROUP_DELETE".equals(action)) {
				groupList.remove(oPos);
				mAdapter.notifyDataSetChanged();
			} else if ("com.dalvadex.shangm.action.ACTION_GROUP_INACTIVE".equals(action)) {
				groupList.remove(oPos);
				mAdapter.notifyDataSetChanged();
			}else if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_DRAFT ".equals(action)) {
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// A live row not yet in the list is inserted at the first qualifying index, or where
			// the live block ends.
			if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE".equals(action)) {
				int pos = 0;
				for (pos = 0; pos < groupList.size(); pos++) {
					SyLR firstPost = groupList.get(pos);
					if ("25".equals(firstPost.getTp())) {
						if (1 == firstPost.getBeMineLive()) {
							if (updateOne.getLt() >= firstPost.getLt()) {
								groupList.add(pos, updateOne);
								mAdapter.notifyDataSetChanged();
								return;
							} else {
								continue;
							}
						} else {
							break;
						}
					} else {
						break;
					}
				}
				groupList.add(pos, updateOne);
				mAdapter.notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * startPos is the last live index and startPos2 is the last top index. The search starts after
	 * the top rows if there are any, otherwise after the live rows, and at 0 when neither exists
	 * (-1 + 1). Example: top=1 and Lt [80, 40] from index 2, with an update of Lt 60, gives index
	 * 3.
	 */
	private void handleGroup(String gno, String action, int oPos, int startPos,int startPos2, SyLR updateOne) {
		if (oPos >= 0) {
			if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE".equals(action)) {
				int pos = 0;
				if (startPos2 >= 0) {
					pos = startPos2 + 1;
				} else {
					pos = startPos + 1;
				}

				for (pos = pos; pos < groupList.size(); pos++) {
					SyLR firstPost = groupList.get(pos);
					if (updateOne.getLt() >= firstPost.getLt()) {
						if (pos != oPos) {
							groupList.remove(oPos);
							mAdapter.notifyDataSetChanged();
							groupList.add(pos, updateOne);
							mAdapter.notifyDataSetChanged();
							return;
						} else {
							firstPost.setNm(updateOne.getNm());
							firstPost.setLt(updateOne.getLt());
							firstPost.setLtMsg(updateOne.getLtMsg());
							firstPost.setUnRead(updateOne
									.getUnRead());
							firstPost.setMsgOpenId(updateOne
									.getMsgOpenId());
							firstPost.setSt("Y");
							mAdapter.notifyDataSetChanged();
							return;
						}
					} else {
						continue;
					}
				}

				// No row at or after the start has an Lt at or below the update's, so the row
				// stays where it is and is refreshed.
				SyLR oGp = groupList.get(oPos);
				oGp.setNm(updateOne.getNm());
				oGp.setLt(updateOne.getLt());
				oGp.setLtMsg(updateOne.getLtMsg());
				oGp.setUnRead(updateOne.getUnRead());
				oGp.setMsgOpenId(updateOne.getMsgOpenId());
				oGp.setSt("Y");
				mAdapter.notifyDataSetChanged();
			} else if ("com.dalvadex.shangm.action.ACTION_GROUP_DELETE".equals(action)) {
				groupList.remove(oPos);
				mAdapter.notifyDataSetChanged();
			} else if ("com.dalvadex.shangm.action.ACTION_GROUP_INACTIVE".equals(action)) {
				groupList.remove(oPos);
				mAdapter.notifyDataSetChanged();
			}else if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_DRAFT ".equals(action)) {
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// A new row goes before the first row with a lower or equal Lt, or at the end.
			if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE".equals(action)) {
				int pos = 0;
				if (startPos2 >= 0) {
					pos = startPos2 + 1;
				} else {
					pos = startPos + 1;
				}
				for (pos = pos; pos < groupList.size(); pos++) {
					SyLR firstPost = groupList.get(pos);
					if (updateOne.getLt() >= firstPost.getLt()) {
						groupList.add(pos, updateOne);
						mAdapter.notifyDataSetChanged();

						return;
					} else {
						continue;
					}
				}
				pos = groupList.size();
				groupList.add(pos, updateOne);
				mAdapter.notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * didUpdateUI sends only rows with isTop "Y" here, so the first iteration always takes the
	 * move-or-update branch. The row goes just after the last live row. Example: liveMaxPos 0 and
	 * oPos 4 mean it is removed from 4 and inserted at 1.
	 */
	private void handlToTop(String gno, String action, int oPos, int startPos, SyLR updateOne) {
		int pos = startPos + 1;
		if (oPos >= 0) {
			if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE".equals(action)) {
				for (pos = pos; pos < groupList.size(); pos++) {
					SyLR firstPost = groupList.get(pos);
					if (updateOne.getIsTop().equals("Y")) {
						if (pos != oPos) {
							groupList.remove(oPos);
							mAdapter.notifyDataSetChanged();
							groupList.add(pos, updateOne);
							mAdapter.notifyDataSetChanged();
							return;
						} else {
							firstPost.setNm(updateOne.getNm());
							firstPost.setLt(updateOne.getLt());
							firstPost.setLtMsg(updateOne.getLtMsg());
							firstPost.setUnRead(updateOne
									.getUnRead());
							firstPost.setMsgOpenId(updateOne
									.getMsgOpenId());
							firstPost.setSt("Y");
							mAdapter.notifyDataSetChanged();
							return;
						}
					} else {
						continue;
					}
				}

				// Reached only when startPos + 1 is past the end of the list; the row is refreshed
				// in place.
				SyLR oGp = groupList.get(oPos);
				oGp.setNm(updateOne.getNm());
				oGp.setLt(updateOne.getLt());
				oGp.setLtMsg(updateOne.getLtMsg());
				oGp.setUnRead(updateOne.getUnRead());
				oGp.setMsgOpenId(updateOne.getMsgOpenId());
				oGp.setSt("Y");
				mAdapter.notifyDataSetChanged();
			} else if ("com.dalvadex.shangm.action.ACTION_GROUP_DELETE".equals(action)) {
				groupList.remove(oPos);
				mAdapter.notifyDataSetChanged();
			} else if ("com.dalvadex.shangm.action.ACTION_GROUP_INACTIVE".equals(action)) {
				groupList.remove(oPos);
				mAdapter.notifyDataSetChanged();
			}else if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_DRAFT ".equals(action)) {
				mAdapter.notifyDataSetChanged();
			}else if ("com.dalvadex.shangm.action.ACTION_MESSAGE_TOP_CANCLE".equals(action)) {
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// A new top row is inserted at startPos + 1 if that index is inside the list,
			// otherwise appended.
			if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE".equals(action)) {
				for (pos = pos; pos < groupList.size(); pos++) {
					if (updateOne.getIsTop().equals("Y")) {
						groupList.add(pos, updateOne);
						mAdapter.notifyDataSetChanged();
						return;
					} else {
						continue;
					}
				}
				pos = groupList.size();
				groupList.add(pos, updateOne);
				mAdapter.notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * Undoes what initView registered and closes both dialogs, so none of them outlives the
	 * fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (localReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(localReceiver);
		}
		if (netWorkStateReceiver != null) {
			mContext.unregisterReceiver(netWorkStateReceiver);
		}
		if (aDialog != null) {
			if (aDialog.isShowing()) {
				aDialog.dismiss();
			}
			aDialog = null;
		}
		DialogUtils.disProgress(TAG);
	}

	/** 1. 获取系统提供的隐藏群号 **/
	public void getGroupHideData() {
		// A reply containing a comma replaces hideGnos with its parts, for example "a,b" gives [a,
		// b]. A reply without a comma is appended as one entry, without clearing. showData runs
		// after either case; a failure leaves everything unchanged.
		FollowUtils.getGroupHideData(mContext, new ActionCallbackListener<GroupHideResp>() {
			@Override
			public void onSuccess(GroupHideResp data) {
				if (data.getGnos() != null && data.getGnos().indexOf(",") > -1) {
					String[] ss = data.getGnos().split(",");
					if (ss != null && ss.length > 0) {
						hideGnos.clear();
						for (int i = 0; i < ss.length; i++) {
							hideGnos.add(ss[i]);
						}
					}
				} else {
					hideGnos.add(data.getGnos());
				}
				showData();
			}
			@Override
			public void onFailure(String errorEvent, String message) {
			}
		});
	}

	/** 2. 保存系统提供的隐藏群号 **/
	public void saveGroupHideData(String gno) {
		// Nothing is sent if the gno is already present. Otherwise it is appended and the list is
		// joined with commas, for example [a, b] plus c gives "a,b,c". The reply is parsed the
		// same way as in getGroupHideData.
		boolean sameGno = false;
		for (int i = 0; i < hideGnos.size(); i++) {
			if (hideGnos.get(i) != null && gno != null && hideGnos.get(i).equals(gno)) {
				sameGno = true;
				break;
			}
		}
		if (sameGno == false) {
			hideGnos.add(gno);
			String gnoStr = "";
			for (int i = 0; i < hideGnos.size(); i++) {
				if (i == 0) {
					gnoStr = hideGnos.get(i);
				} else {
					gnoStr = gnoStr + "," + hideGnos.get(i);
				}
			}
			FollowUtils.saveGroupHideData(mContext, gnoStr, new ActionCallbackListener<GroupHideResp>() {
				@Override
				public void onSuccess(GroupHideResp data) {
					if (data.getGnos() != null) {
						if (data.getGnos().indexOf(",") > -1) {
							String[] ss = data.getGnos().split(",");
							if (ss != null && ss.length > 0) {
								hideGnos.clear();
								for (int i = 0; i < ss.length; i++) {
									hideGnos.add(ss[i]);
								}
							}
						} else {
							hideGnos.add(data.getGnos());
						}
					}
				}

				@Override
				public void onFailure(String errorEvent, String message) {
				}
			});
		}
	}

	/** 3. 保存系统提供的隐藏群号 **/
	public void deleteAndSaveGroupHideData(String gno) {
		// Only the first matching entry is removed, and the list is sent only if something was
		// removed; removing the last entry sends an empty string.
		if (gno != null) {
			boolean updateHideGnos = false;
			if (hideGnos.size() > 0) {
				for (int i = 0; i < hideGnos.size(); i++) {
					if (hideGnos.get(i) != null && gno != null && hideGnos.get(i).equals(gno)) {
						hideGnos.remove(i);
						updateHideGnos = true;
						break;
					}
				}
			}
			if (updateHideGnos) {
				String gnoStr = "";
				for (int i = 0; i < hideGnos.size(); i++) {
					if (i == 0) {
						gnoStr = hideGnos.get(i);
					} else {
						gnoStr = gnoStr + "," + hideGnos.get(i);
					}
				}
				FollowUtils.deleteAndSaveGroupHideData(mContext, gnoStr, new ActionCallbackListener<GroupHideResp>() {
					@Override
					public void onSuccess(GroupHideResp data) {
						if (data.getGnos() != null) {
							if (data.getGnos().indexOf(",") > -1) {
								String[] ss = data.getGnos().split(",");
								if (ss != null && ss.length > 0) {
									hideGnos.clear();
									for (int i = 0; i < ss.length; i++) {
										hideGnos.add(ss[i]);
									}
								}
							} else {
								hideGnos.add(data.getGnos());
							}
						}
					}
					@Override
					public void onFailure(String errorEvent, String message) {
					}
				});
			}
		}
	}

	/** 获取钱包的余额并显示在标题上 **/
	private void getWelletLeft() {
		// The coin string is appended directly after the title text; isAdded() stops the view
		// update when the reply comes after the fragment has been detached.
		FollowUtils.getWelletLeft(mContext, new ActionCallbackListener<RedpaperCoin>() {
			@Override
			public void onSuccess(RedpaperCoin data) {
				if (!StringUtils.isEmpty(data.getCoinStr())) {
					String title = getResources().getString(R.string.lb_follow_title);
					if(isAdded()){
						tv_title.setText(title+data.getCoinStr().toString());
					}
				}
			}
			@Override
			public void onFailure(String errorEvent, String message) {
			}
		});
	}

	/**
	 * An empty grantResults, as from a cancelled request, is ignored. A refusal leads to the
	 * settings dialog, and a grant opens the scanner directly.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0 && requestCode == 321) {
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
			} else {
				//条状转到扫一扫
				Intent intent = new Intent(getActivity(), RichScanAct.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Only the superclass runs; showing or hiding this fragment does not reload the list.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

	}
}
