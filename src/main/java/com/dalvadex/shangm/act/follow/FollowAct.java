/*
 * The app's main screen. It shows the user's group list in a RecyclerView, a navigation drawer
 * with profile data, badge dots and menu entries, and a popup menu at the top right. onCreate
 * binds the views, registers a local broadcast receiver and a network receiver, and runs the
 * storage and location permission checks before starting the update check. onResume reloads the
 * login state, runs showData after 300 ms and refreshes order, reply and location data. groupList
 * is the list behind the adapter: showData and reloadListData rebuild it from GpDao, while
 * LocalReceive and didUpdateUI move, insert or remove single entries as broadcasts arrive.
 * token_type comes from the stored LoginResponse and chooses between the tourist ("anony") path
 * and the logged-in path.
 */
package com.dalvadex.shangm.act.follow;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.AdAct;
import com.dalvadex.shangm.act.BaseFragmentAct;
import com.dalvadex.shangm.act.chat.utils.IntentUtils;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.chat.viewholder.ViewHolderUtils;
import com.dalvadex.shangm.act.contact.addfriend.AddFriendsAct;
import com.dalvadex.shangm.act.follow.utils.FollowUtils;
import com.dalvadex.shangm.act.liveroom.CreateLrChatAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.my.setting.BindPhoneActivity;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.act.qrc.RichScanAct;
import com.dalvadex.shangm.act.recomment.RecommentAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.app.AppManager;
import com.dalvadex.shangm.app.DownloadAppService;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.AppDao;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LocationDataDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.NewInviteDAO;
import com.dalvadex.shangm.db.SuperGpModelDao;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.db.SyGgDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.func.installapp.DownloadMyAppService;
import com.dalvadex.shangm.model.AppConfig;
import com.dalvadex.shangm.model.GroupHideResp;
import com.dalvadex.shangm.model.TimeStamp;
import com.dalvadex.shangm.model.ad.AdData;
import com.dalvadex.shangm.model.group.SuperGpModel;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.group.SyLrResp;
import com.dalvadex.shangm.model.location.LocationData;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.mine.UnHdlerOrderNum;
import com.dalvadex.shangm.model.redpaper.RedpaperCoin;
import com.dalvadex.shangm.model.update.UpdateVersion;
import com.dalvadex.shangm.receiver.NetWorkStateReceiver;
import com.dalvadex.shangm.service.FriendsReceiveService;
import com.dalvadex.shangm.service.GroupLastMsgService;
import com.dalvadex.shangm.service.GroupReceiveService;
import com.dalvadex.shangm.service.LivingActionTraceService;
import com.dalvadex.shangm.service.LocatedFromAmapService;
import com.dalvadex.shangm.service.LogActionSyncService;
import com.dalvadex.shangm.service.MsgBtnStateBizService;
import com.dalvadex.shangm.service.MsgBtnStatePublicBizService;
import com.dalvadex.shangm.service.MsgBtnStateService;
import com.dalvadex.shangm.service.SecurityContextService;
import com.dalvadex.shangm.service.UpdateAdOnceService;
import com.dalvadex.shangm.service.UpdateUserProfileService;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * mApp, exceptionHandler and toPermissionSettingDialog are used here but not declared here, so
 * they come from BaseFragmentAct or its ancestors. Clicks on the header bar and on the drawer
 * header all arrive in onClick below.
 */
public class FollowAct extends BaseFragmentAct implements OnClickListener {

	/**
	 * Key under which popAd stores the time an ad was last opened, through AppDao.saveTimeStamp.
	 */
	public static final String AD_TIMEOUT = "AD_TIMEOUT_POP";
	private static final String SY_TOP_API = "/god/group/121515";
	private static final String SY_TOKEN_API = "/passport/anony/token";
	/**
	 * Used as the log tag, and passed as the tag argument to the progress methods below, which do
	 * not read it.
	 */
	public static final String TAG = "group";
	private Context mContext;
	@BindView(R.id.activity_dl)
	DrawerLayout activity_dl;
	@BindView(R.id.follow_nav)
	NavigationView follow_nav;
	private View headerView;
	/**
	 * Backing list shared with FollowGpListAdapter, since the adapter receives this same instance
	 * in initView. Every change to it must be followed by notifyDataSetChanged on the UI thread,
	 * or the RecyclerView and the list disagree.
	 */
	private List<SyLR> groupList = new ArrayList<SyLR>();
	/**
	 * Group numbers the user has hidden. It is filled from the server's comma-separated string,
	 * and reloadListData and showData mark each entry inactive in the local database before
	 * reading groups.
	 */
	private List<String> hideGnos = new ArrayList<String>();
	@BindView(R.id.lv_group)
	RecyclerView lv_group;
	private FollowGpListAdapter mAdapter;
	private LinearLayoutManager mLayoutManager;
	@BindView(R.id.ll_no_network)
	LinearLayout ll_no_network;
	@BindView(R.id.iv_head)
	ImageView iv_head;
	@BindView(R.id.iv_right)
	ImageView iv_right;
	@BindView(R.id.iv_head_left)
	RoundAngleFImageView iv_head_left;
	@BindView(R.id.iv_recomment)
	ImageView iv_recomment;
	@BindView(R.id.tv_num)
	TextView tv_num;
	@BindView(R.id.tv_title)
	TextView tv_title;
	@BindView(R.id.iv_new)
	ImageView iv_new;
	@BindView(R.id.iv_action_arrow)
	ImageView iv_action_arrow;
	@BindView(R.id.tv_comment_msg)
	TextView tv_comment_msg;
	@BindView(R.id.ll_commemnnt)
	LinearLayout ll_commemnnt;
	@BindView(R.id.ll_top_create_lr)
	LinearLayout ll_top_create_lr;

	private MyProgressDialog myProgressDialog;
	private String token_type;
	/**
	 * Set while getLoginToken's token-and-list chain is running, so that showData's tourist path
	 * does not start a second tourist list load at the same time.
	 */
	private boolean isLoadingGroup = false;

	private AlertDialog aDialog;
	private String ad;
	private String noAd;
	private String new_user;
	/**
	 * Set by the item click listener right before enterChatAct, which reads it.
	 */
	private SyLR chooseGp;
	private LocalReceive localReceiver;
	private LoginResponse loginResponse;
	private View filterContentView;
	private PopupWindow pw;
	private FilterViewHolder fvh;
	public LoginUser user;
	private ImageView iv_contact_new;
	private ImageView iv_order_new;
	private TextView iv_nav_bind_phone;
	private RoundAngleFImageView iv_nav_head;
	private TextView tv_nav_nm;
	private TextView tv_wallet;
	private TextView tv_ver;
	/**
	 * Two-press exit state for onExit: false means the next back press only shows a hint; true
	 * means the next press leaves the app.
	 */
	private boolean isExit = false;
	/**
	 * Makes uploadMapData schedule LogActionSyncService only once per activity instance, although
	 * onResume calls it on every resume.
	 */
	private boolean isAsyncLog = false;
	/**
	 * Becomes true once uploadMapData finds a recent stored location whose getBeCn is "Y". After
	 * that, the location upload and the trace service are skipped for the rest of this instance.
	 */
	private boolean isChecked = false;
	/**
	 * Makes popAd run at most once per activity instance, even though its check sits in onResume.
	 */
	private boolean isAd = false;
	/**
	 * Intent extra. A non-empty value stops onResume from calling popAd.
	 */
	private String islogin = null;
	/**
	 * Version chosen in the update dialog, kept so that the result for permission request code 2
	 * can start loadApk.
	 */
	private String apkVersion;
	private AlertDialog updateVersionDialog;
	private ProgressDialog pd;

	/**
	 * JPush alias callback. Code 0 is logged as success. Code 6002 (timeout) schedules a retry
	 * after 5 s, and any other code is logged as an error. The retry passes this same callback, so
	 * repeated timeouts keep retrying every 5 s for as long as a push id is stored.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				// The retry reads the login info again rather than reusing a captured value, so it
				// uses whatever push id is stored after the 5 s delay and skips the retry if the
				// login is gone.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						LoginResponse loginReponse = LoginDao
								.getLoginInfo(mApp.db);
						if (loginReponse != null
								&& loginReponse.getPush_id() != null) {
							JPushInterface.setAliasAndTags(
									MyApp.getContext(),
									loginReponse.getPush_id(),
									null,
									mAliasCallback);
							JPushInterface.resumePush(MyApp.getContext());
						}
					}
				}, 1000 * 5);
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}
	};
	private DownloadMyAppService.DownloadBinder mDownloadBinder;
	private NetWorkStateReceiver netWorkStateReceiver;

	/**
	 * Binds the layout, reads the launch extras and builds the views. It loads hide and wallet
	 * data only when a login is stored, then runs the notification and permission checks. Storage
	 * is checked first. The location check and didCheckUpdate run only when storage read
	 * permission is already held, so a launch that must ask for storage skips both.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.act_main_follow);
		// Must run before initView, which uses the @BindView fields (iv_right, follow_nav,
		// lv_group and others) and would hit null references without it.
		ButterKnife.bind(this, this);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		// The ad, islogin and noAd extras are read here and used later by onResume and popAd to
		// decide whether an ad screen is opened.
		ad = getIntent().getStringExtra("ad");
		islogin = getIntent().getStringExtra("islogin");
		noAd = getIntent().getStringExtra("noAd");
		new_user = getIntent().getStringExtra("new_user");
		initView();
		// loginResponse is kept in a field and checked again in onResume before getWelletLeft. The
		// tourist-login broadcast also updates it.
		loginResponse = LoginDao.getLoginInfo(mApp.db);
		if (loginResponse != null) {
			getGroupHideData();
			getWelletLeft();
		}
		Intent serviceIntent = new Intent(this, SecurityContextService.class);
		startService(serviceIntent);
		// The notification prompt appears at most once per day. Today's date is saved under
		// NO_PERMISSION_NOTIFICATION_TIME, and a later launch on the same day finds
		// DateUtil.isToday true and skips the dialog.
		if (!isNotificationEnabled(mContext)) {
			String notificationTime = SyConfigDao.getData(mApp.db,
					"NO_PERMISSION_NOTIFICATION_TIME");
			if (notificationTime == null
					|| !DateUtil.isToday(notificationTime)) {
				mApp.no_permission_nofication = true;
				toPermissionSettingDialog(mContext,
						getString(R.string.lb_notification_permmision));
				AppConfig config = new AppConfig();
				config.setConfKey("NO_PERMISSION_NOTIFICATION_TIME");
				config.setConfVal(DateUtil.getToday());
				SyConfigDao.save(mApp.db, config);
			}
		}
		// Request code 122 is answered in onRequestPermissionsResult. Below Android M there is no
		// runtime request, so only the settings dialog is shown.
		if (!MyAlbumAct.checkReadPermissions(this)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE };
				requestPermissions(permissions, 122);
			} else {
				toPermissionSettingDialog(mContext,
						getString(R.string.lb_permission_read_external_storage));
			}
		} else {
			// Location permission is requested with code 128. onRequestPermissionsResult has no
			// branch for 128, so the result only reaches super.
			if (!LocatedFromAmapService.checkLocationPermission(FollowAct.this)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					String[] permissions = { Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION };
					requestPermissions(permissions, 128);
				} else {
					toPermissionSettingDialog(mContext,
							getString(R.string.lb_permission_location));
				}
			}
			// Only reached when storage read permission is already granted. didCheckUpdate also
			// starts the location and ad services through its callbacks.
			didCheckUpdate();
		}
	}

	/**
	 * Builds every view the screen needs and registers both receivers. onDestroy unregisters them,
	 * so this must run only once per instance.
	 */
	private void initView() {
		iv_right.setImageResource(R.drawable.ic_nav_add);
		Random r = new Random();
		// Random badge number from 1 to 3: nextInt(3) yields 0, 1 or 2, plus one. It is hidden
		// when the recommend button is tapped.
		int count = r.nextInt(3) + 1;
		tv_num.setText(count + "");
		// One AlertDialog instance reused for every long-press menu on a group. onDestroy
		// dismisses it and sets it to null.
		aDialog = new AlertDialog.Builder(mContext).create();
		// The popup content is inflated once and reused by every PopupWindow that showItemMenu
		// creates.
		filterContentView = LayoutInflater.from(mContext).inflate(
				R.layout.group_type_menu, null);
		initItem(filterContentView);
		// Sets the initial state of the no-network banner. Later the NO_NET and NET local
		// broadcasts toggle it.
		if (!mApp.isNetworkConnected()) {
			ll_no_network.setVisibility(View.VISIBLE);
		} else {
			ll_no_network.setVisibility(View.GONE);
		}
		iv_right.setOnClickListener(this);
		iv_head_left.setOnClickListener(this);
		iv_recomment.setOnClickListener(this);
		ll_commemnnt.setOnClickListener(this);
		ll_top_create_lr.setOnClickListener(this);
		// Header of the navigation drawer. Its click targets share this activity's onClick, and
		// the views kept in fields below are updated by reloadLoginUer and the badge methods.
		headerView = follow_nav.getHeaderView(0);
		follow_nav.setNavigationItemSelectedListener(new MyOnNavigationItemSelectedListener());
		headerView.findViewById(R.id.iv_nav_head).setOnClickListener(this);
		headerView.findViewById(R.id.menu_friend).setOnClickListener(this);
		headerView.findViewById(R.id.menu_action).setOnClickListener(this);
		headerView.findViewById(R.id.menu_hit).setOnClickListener(this);
		headerView.findViewById(R.id.menu_wallet).setOnClickListener(this);
		headerView.findViewById(R.id.menu_charge).setOnClickListener(this);
		headerView.findViewById(R.id.menu_oder).setOnClickListener(this);
		headerView.findViewById(R.id.menu_setting).setOnClickListener(this);
		headerView.findViewById(R.id.iv_nav_bind_phone)
				.setOnClickListener(this);
		headerView.findViewById(R.id.tv_ver).setOnLongClickListener(
				new SettingOnLongListener());
		iv_contact_new = (ImageView) headerView
				.findViewById(R.id.iv_contact_new);
		iv_order_new = (ImageView) headerView.findViewById(R.id.iv_order_new);
		iv_nav_bind_phone = (TextView) headerView
				.findViewById(R.id.iv_nav_bind_phone);
		iv_nav_head = (RoundAngleFImageView) headerView
				.findViewById(R.id.iv_nav_head);
		tv_nav_nm = (TextView) headerView.findViewById(R.id.tv_nav_nm);
		tv_wallet = (TextView) headerView.findViewById(R.id.tv_wallet);
		tv_ver = (TextView) headerView.findViewById(R.id.tv_ver);
		// getVersion returns null when the package lookup fails, so the label keeps its layout
		// text in that case.
		if (!StringUtils.isEmpty(getVersion())) {
			tv_ver.setText(getString(R.string.lb_app_version, getVersion()));
		}
		mLayoutManager = new LinearLayoutManager(mContext);

		lv_group.setLayoutManager(mLayoutManager);
		mAdapter = new FollowGpListAdapter(mApp, mContext, groupList);
		lv_group.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(new MyOnItemClickListener());
		// Blinking arrow: alpha goes from 1 to 0 over 500 ms and back in REVERSE mode, forever, so
		// one full blink takes 1 s.
		Animation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(500);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		iv_action_arrow.setAnimation(animation);
		// Every action below is dispatched in LocalReceive.onReceive. Registered actions without
		// their own branch there fall through to didUpdateUI when they carry a non-empty gno.
		localReceiver = new LocalReceive();
		IntentFilter localFilter = new IntentFilter();
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_DELETE");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_INACTIVE");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_LOAD_USER_DATA_FINISH");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_FINISH");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_FINISH_TOP");
		// This action string ends with a space. The handlers compare against the same text with
		// the trailing space, so sender, filter and handlers must all change together.
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_DRAFT ");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_SY_CLICK");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_MESSAGE_TO_TOP");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_MESSAGE_TOP_CANCLE");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_DALVADEX_NO_NET");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_DALVADEX_NET");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_HIDE_UPDATE");
		// This action uses a different prefix from the others, so a sender must use exactly this
		// string for the tourist-login branch to run.
		localFilter.addAction("com.dalvadex.emsq.action.ACTION_GROUP_TOURIST_LOGIN");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_COIN_CHANGE");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_RECOMMENT_CLICK");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_LAST_MSG_FINISH");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_MAIN_NEW_FRINED_ADD");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_MAIN_NEW_FRINED_RM");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_LOCATED_CHINA");
		localFilter.addAction("ACTION_GOODS_ORDER_UNHANDLER");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_UPDATE_MAIN_AD");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_RECOMMENT_NOTI");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_BAND_PHONE_FINISH");
		localFilter.addAction("com.dalvadex.shangm.action.ACTION_UPDATE_INVITE");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				localReceiver, localFilter);
		// System-wide receiver registered on the activity context. It is unregistered in
		// onDestroy; forgetting that would leak the activity.
		netWorkStateReceiver = new NetWorkStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		mContext.registerReceiver(netWorkStateReceiver, filter);
		// The profile refresh service gets the stored token read through ViewHolderUtils.getDb(),
		// not through mApp.db.
		Intent updateProfile = new Intent(mContext,
				UpdateUserProfileService.class);
		updateProfile.putExtra("token",
				LoginDao.getToken(ViewHolderUtils.getDb()));
		mContext.startService(updateProfile);
	}

	/**
	 * Returns the installed versionName, or null when the package manager lookup throws.
	 */
	private String getVersion() {
		String versionName;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = null;
		}
		return versionName;
	}

	// 进入群聊天界面
	private void enterChatAct() {
		// Unread messages are cleared in the database, and a broadcast tells listeners to remove
		// this group's new-message dot before the chat room opens. chooseGp must be set before
		// this call.
		if (chooseGp.getUnRead() > 0) {
			GpDao.updateReadCountGroup(mApp.db, chooseGp.getGno());
			Intent intent = new Intent(
					"com.dalvadex.shangm.action.ACTION_MAIN_GP_NEW_MSG_RP_REMOVE");
			intent.putExtra("gno", chooseGp.getGno());
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
		LoadChatDataUtils.enterRoom(mContext, chooseGp.getGno());
	}

	/**
	 * Click handler for the header bar and the drawer header views registered in initView. Entries
	 * that need a real account check token_type first.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 扫一扫
		case R.id.iv_left:
			// Scanner entry. On Android M and above it asks for CAMERA with code 321, and the
			// grant result opens RichScanAct from onRequestPermissionsResult. Below M it shows the
			// settings dialog instead.
			if (!PermissionUtils.hasCanRecordVideo(mContext)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					String[] permissions = { Manifest.permission.CAMERA };
					requestPermissions(permissions, 321);
					// Leaves the switch so the settings dialog below is not shown while the
					// runtime request is pending.
					break;
				}
				toPermissionSettingDialog(mContext,
						getString(R.string.lb_canmra_permmision));
			} else {
				Intent intent = new Intent(mContext, RichScanAct.class);
				startActivity(intent);
			}
			break;

		// 弹出菜单
		case R.id.iv_right:
			showItemMenu();
			break;

		// 创建组织
		case R.id.ll_top_create_lr:
			// A null token_type is treated like a tourist, so a tap before login data has loaded
			// opens LoginAct instead of CreateLrAct.
			if (token_type == null
					|| (!StringUtils.isEmpty(token_type) && "anony".equals(token_type))) {
				Intent intent = new Intent(mContext, LoginAct.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, CreateLrAct.class);
				startActivity(intent);
			}
			break;

		// 消息中心
		case R.id.ll_commemnnt:
			IntentUtils.enterActionView(mContext, ll_commemnnt);
			break;

		// 点击抽屉左边上部我的头像
		case R.id.iv_nav_head:
			IntentUtils.enterInfo(mContext, user);
			break;

		case R.id.iv_nav_bind_phone:
			Intent bindIntent = new Intent(mContext, BindPhoneActivity.class);
			startActivity(bindIntent);
			break;

		// 抽屉左边好友
		case R.id.menu_friend:

			IntentUtils.enterContact(mContext);
			break;

		// 抽屉左边动态
		case R.id.menu_action:
			IntentUtils.enterAction(mContext);
			break;

		case R.id.menu_hit:
			IntentUtils.enterHit(mContext);
			break;

		// 抽屉左边钱包
		case R.id.menu_wallet:
			IntentUtils.enterWallet(mContext, user);
			break;

		case R.id.menu_charge:
			IntentUtils.enterCharge(mContext);
			break;

		// 抽屉左边订单
		case R.id.menu_oder:
			IntentUtils.enterOrder(mContext, user);
			break;

		// 抽屉左边设置
		case R.id.menu_setting:
			IntentUtils.enterSetting(mContext);
			break;

		// 主界面抽屉界面状态切换
		case R.id.iv_head_left:
			// Here only a non-empty "anony" token redirects to login. A null token_type falls
			// through to the drawer toggle.
			if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
				mContext.startActivity(new Intent(mContext, LoginAct.class));
			} else {
				if (activity_dl.isDrawerOpen(follow_nav)) {
					activity_dl.closeDrawer(follow_nav);
				} else {
					activity_dl.openDrawer(follow_nav);
				}
			}
			break;

		// 推荐
		case R.id.iv_recomment:
			// Hides the random badge set in initView once the recommendation screen is opened.
			tv_num.setVisibility(View.INVISIBLE);
			startActivity(new Intent(mContext, RecommentAct.class));
			break;

		default:
			break;
		}
	}

	// 显示进度动画
	public void showMyProgressWithContent(String tag, Context mContext,
			String content, boolean isTouch) {
		// The dialog is built lazily with the first content text. Later calls reuse it, so a
		// different content string passed later is not applied.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(mContext,
					content, true);
		}
		myProgressDialog.setCanceledOnTouchOutside(isTouch);
		myProgressDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		if (!myProgressDialog.isShowing()) {
			// Skipped while the activity is finishing, because showing a dialog for a finishing
			// activity can fail with a window error.
			if (!this.isFinishing()) {
				myProgressDialog.show();
			}
		}
	}

	/**
	 * Dismisses the shared progress dialog. It does nothing if no dialog was ever created, and the
	 * tag is not read.
	 */
	public void disMyProgress(String tag) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	/**
	 * Refreshes the list in four cases. With no stored token it obtains one through getLoginToken.
	 * With a tourist token it shows local groups, or loads the tourist list when none are stored.
	 * With a logged-in token and no local groups it loads the list and starts GroupReceiveService
	 * with load=Y, whether the load succeeds or fails.
	 */
	private void showData() {

		// 隐藏群组更新本地数据
		if (hideGnos != null && hideGnos.size() > 0) {
			// Each hidden group is marked inactive in the local database before any read below, so
			// the reads reflect the user's hides.
			for (int i = 0; i < hideGnos.size(); i++) {
				GpDao.updateInactiveGroup(mApp.db, hideGnos.get(i));
			}
		}

		// 获取登录视图
		if (LoginDao.getToken(mApp.db) == null) {
			// No stored token means first use. getLoginToken fetches one, loads the tourist list
			// and turns off isLoadingGroup when done.
			getLoginToken();
		} else {
			// 本地群组列表
			List<SyLR> rs = GpDao.findSyGp(mApp.db);
			// onResume calls reloadLoginUer right after scheduling this 300 ms task, so token_type
			// already reflects the stored login here.
			if (token_type != null
					&&"anony".equals(token_type)) {
				if (rs != null && rs.size() > 0) {
					loadGpNews();
					new Thread(new GetLocalDataThread()).start();
				} else if (rs == null
						|| (rs != null && rs != null && rs.size() == 0)) {
					// Skips a second load while getLoginToken's chain is still running. That chain
					// then reloads the list itself.
					if (!isLoadingGroup) {
						showMyProgressWithContent(
								TAG,
								mContext,
								mContext.getResources().getString(
										R.string.lb_loading), true);
						FollowUtils.loadTouristFollowListData(mContext,
								new ActionCallbackListener<SyLrResp>() {
									@Override
									public void onSuccess(SyLrResp obj) {
										loadGpNews();
										new Thread(new GetLocalDataThread()).start();
										disMyProgress(TAG);
									}

									@Override
									public void onFailure(String errorEvent,
											String message) {
										loadGpNews();
										disMyProgress(TAG);
									}
								});
					}
				}
				// The create-organization bar is hidden for tourists.
				ll_top_create_lr.setVisibility(View.GONE);
			} else {
				// 加载已登录数据
				if (rs != null && rs.size() > 0) {
					// Local rows exist: GroupLastMsgService refreshes last messages while the list
					// is rebuilt from the database on the UI thread.
					loadGpNews();
					new Thread(new GetLocalDataThread()).start();
				} else if (rs == null
						|| (rs != null && rs != null && rs.size() == 0)) {
					// The logged-in empty-list path has no isLoadingGroup guard, so every resume
					// with no local groups starts another load.
					showMyProgressWithContent(
							TAG,
							mContext,
							mContext.getResources().getString(
									R.string.lb_loading), true);
					FollowUtils.loadTouristFollowListData(mContext,
							new ActionCallbackListener<SyLrResp>() {
								@Override
								public void onSuccess(SyLrResp obj) {
									new Thread(new GetLocalDataThread())
											.start();
									Intent groupIntent = new Intent(
											mContext,
											GroupReceiveService.class);
									groupIntent.putExtra("load", "Y");
									mContext.startService(groupIntent);
								}

								@Override
								public void onFailure(String errorEvent,
										String message) {
									Intent groupIntent = new Intent(
											mContext,
											GroupReceiveService.class);
									groupIntent.putExtra("load", "Y");
									mContext.startService(groupIntent);
								}
							});
					// Runs right after the load request is sent, without waiting for its callback.
					loadGpNews();
				}
			}

		}

	}

	// 刷新群组列表
	private void reloadListData() {

		// 是否隐别群组
		if (hideGnos != null && hideGnos.size() > 0) {
			// Hides are applied before the read so that hidden groups are already marked inactive
			// when findSyGp runs.
			for (int i = 0; i < hideGnos.size(); i++) {
				GpDao.updateInactiveGroup(mApp.db, hideGnos.get(i));
			}
		}

		// groupList is replaced only when the database returns rows. An empty or null result
		// leaves the old list in place. No adapter notice is sent here, so callers must notify.
		List<SyLR> rs = GpDao.findSyGp(mApp.db);
		if (rs != null && rs.size() > 0) {
			groupList.clear();
			groupList.addAll(rs);
			try {
				// Removes duplicate gnos and keeps the first one. For each i, j walks down from
				// the end and removes later matches, so indexes below j stay valid. Example: gnos
				// [A,B,A,C,A] with i=0 removes index 4, then index 2, giving [A,B,C]. Any
				// exception is swallowed and can leave the list partly deduplicated.
				for (int i = 0; i < groupList.size() - 1; i++) {
					for (int j = groupList.size() - 1; j > i; j--) {
						if (groupList.get(j).getGno() != null
								&& groupList.get(j).getGno()
										.equals(groupList.get(i).getGno())) {
							groupList.remove(j);
						}
					}
				}
			} catch (Exception e) {

			}
		}

	}

	// 刷新登录数据
	private void reloadLoginUer() {
		// Reloads the stored login so that token_type, the drawer lock and the header reflect
		// changes from login, the tourist broadcast or phone binding.
		loginResponse = LoginDao.getLoginInfo(mApp.db);
		// token_type is only overwritten by a non-null stored value, so a missing login keeps the
		// previous type.
		if (loginResponse != null && loginResponse.getToken_type() != null) {
			token_type = loginResponse.getToken_type();
		}

		// Tourists and an unknown type get a drawer locked shut, so it cannot be swiped open.
		if (token_type == null
				|| (!StringUtils.isEmpty(token_type) && "anony".equals(token_type))) {
			activity_dl.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		} else {
			activity_dl.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}

		user = UserProfileDao.getLoginUserInfo(mApp.db);
		// 显示头像

		if (user != null && user.getImg() != null) {
			ImageLoader.getInstance().displayImage(user.getImg(),
					iv_head_left, ImageUtil.getImageOptionsInstance());
		} else {
			iv_head_left.setImageResource(R.drawable.icon_follow_nav_head);
		}
		// 用户
		if (user != null && user.getImg() != null) {
			ImageLoader.getInstance().displayImage(user.getImg(), iv_nav_head,
					ImageUtil.getImageOptionsInstance());
		}
		// 昵称
		if (user != null && user.getNm() != null) {
			tv_nav_nm.setText(user.getNm());
		}
		// The bind-phone prompt shows when a user exists and the phone is empty or not a mobile
		// number. With no user it stays hidden.
		if (user != null && StringUtils.isEmpty(user.getMp())
				|| (user != null && !StringUtils.isMobilePhone(user.getMp()))) {
			iv_nav_bind_phone.setVisibility(View.VISIBLE);
		} else {
			iv_nav_bind_phone.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * 详情界面未处理订单显示
	 */
	private void updateMsgWithRed(int orderCnt, int friendCnt) {
		// For a logged-in type, the main dot shows when the two counts add up to more than 0, and
		// each drawer dot follows its own count. Example: orderCnt 0 and friendCnt 2 show the main
		// dot, hide the order dot and show the contact dot. For tourists or a null type, only the
		// main dot is made visible.
		if (token_type != null
				&& (StringUtils.isEmpty(token_type) || !"anony".equals(token_type))) {
			if (orderCnt + friendCnt > 0) {
				iv_new.setVisibility(View.VISIBLE);
			} else {
				iv_new.setVisibility(View.INVISIBLE);
			}
			if (orderCnt > 0) {
				iv_order_new.setVisibility(View.VISIBLE);
			} else {
				iv_order_new.setVisibility(View.INVISIBLE);
			}
			if (friendCnt > 0) {
				iv_contact_new.setVisibility(View.VISIBLE);
			} else {
				iv_contact_new.setVisibility(View.INVISIBLE);
			}
		} else {
			iv_new.setVisibility(View.VISIBLE);
		}

	}

	// 读取指定群组的最近一次消息
	private void loadGpNews() {
		// Starts GroupLastMsgService. LocalReceive reloads the list when
		// ACTION_GROUP_UPDATE_LAST_MSG_FINISH arrives.
		Intent msgIntent = new Intent(mContext, GroupLastMsgService.class);
		mContext.startService(msgIntent);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}

	/**
	 * Runs on every return to this screen. It may show the ad once, schedules showData after 300
	 * ms, reloads login data at once, re-registers the push alias and refreshes badges, contacts,
	 * location upload, reply count and wallet.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getAppManager().clearActivityStack();
		// The ad is tried only once per instance, and only when there is no islogin value and no
		// "ad" extra.
		if (!isAd) {
			if (StringUtils.isEmpty(islogin) || islogin == null) {
				if (ad == null) {
					isAd = true;
					popAd();
				}
			}
		}

		// 详延迟第一次加载更新到列表
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showData();
			}
		}, 300);
		// Runs synchronously before the delayed showData, so showData sees the refreshed
		// token_type.
		reloadLoginUer();

		// 恢增JPUSH功能
		LoginResponse loginReponse = LoginDao.getLoginInfo(mApp.db);
		// The push alias is set again on every resume, and notifications already shown are cleared
		// because the user is now in the app.
		if (loginReponse != null && loginReponse.getPush_id() != null) {
			JPushInterface.setAliasAndTags(MyApp.getContext(),
					loginReponse.getPush_id(), null, mAliasCallback);
			JPushInterface.clearAllNotifications(mContext);

		}
		checkOrderData();
		// An empty contact table triggers a friend fetch through FriendsReceiveService.
		if (ContactDao.getAllContactsCount(mApp.db) == 0) {
			startService(new Intent(this, FriendsReceiveService.class));
		}
		uploadMapData();
		getMsgReplyCount();
		// Uses the loginResponse field, which was set in onCreate and can be updated by the
		// tourist-login broadcast.
		if (loginResponse != null) {
			getWelletLeft();
		}
		MobclickAgent.onResume(this);
	}

	/**
	 * Clears push notifications when the screen is left and pairs MobclickAgent.onPause with the
	 * onResume call.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		JPushInterface.clearAllNotifications(mContext);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	/**
	 * The video player gets the first chance at any key. When JCVideoPlayer.backPress reports it
	 * handled the press, the key counts as consumed. Otherwise back goes to onExit, and because
	 * true is returned, onBackPressed is not called for that press.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (!JCVideoPlayer.backPress()) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				onExit();
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		}
		return flag;
	}

	/**
	 * Undoes initView's registrations and closes dialogs so they do not outlive the activity. It
	 * also stops the location service started from the update check.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (localReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
					localReceiver);
		}
		if (netWorkStateReceiver != null) {
			mContext.unregisterReceiver(netWorkStateReceiver);
		}
		// The long-press dialog is dismissed and set to null. Any listener that runs later and
		// uses aDialog must check for null.
		if (aDialog != null) {
			if (aDialog.isShowing()) {
				aDialog.dismiss();
			}
			aDialog = null;
		}
		disMyProgress(TAG);
		// Stops the location service that didCheckUpdate and startOtherService start.
		stopService(new Intent(mContext, LocatedFromAmapService.class));
	}

	@Override
	public void onBackPressed() {
		if (!JCVideoPlayer.backPress()) {
			super.onBackPressed();
		}
	}

	/**
	 * Creates a new PopupWindow around the shared filterContentView on every call, and keeps the
	 * latest one in pw for the item listeners to dismiss.
	 */
	public void showItemMenu() {
		pw = new PopupWindow(filterContentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true); // 后面两个参数focusable为true，点其他地方时隐藏
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.cartoon_right));
		// Dims the whole window to half opacity. PoponDismissListener restores 1.0 when the popup
		// closes in any way.
		backgroundAlpha(0.5f);
		pw.setOnDismissListener(new PoponDismissListener());
		pw.setAnimationStyle(R.style.AnimationFade_Right);
		// Offsets of -40 and -5 pixels from iv_right's lower-left corner.
		pw.showAsDropDown(iv_right, -40, -5);
	}

	public class PoponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	/**
	 * Sets the alpha of the activity's window. Values range from 0.0 (fully transparent) to 1.0
	 * (opaque).
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Finds the popup's rows once and wires their clicks. Each entry that needs an account sends
	 * tourists or an unknown token type to LoginAct.
	 */
	public void initItem(View contentView) {
		fvh = new FilterViewHolder();
		fvh.tv_launch_group = (TextView) contentView
				.findViewById(R.id.tv_launch_group);
		fvh.tv_add_friend = (TextView) contentView
				.findViewById(R.id.tv_add_friend);
		fvh.tv_my_scan = (TextView) contentView.findViewById(R.id.tv_my_scan);
		fvh.tv_enter_broadcast_room = (TextView) contentView
				.findViewById(R.id.tv_enter_broadcast_room);
		fvh.ll_enter_broadcast_room = (LinearLayout) contentView
				.findViewById(R.id.ll_enter_broadcast_room);
		fvh.ll_launch_group = (LinearLayout) contentView
				.findViewById(R.id.ll_launch_group);
		fvh.ll_add_friend = (LinearLayout) contentView
				.findViewById(R.id.ll_add_friend);
		fvh.ll_my_scan = (LinearLayout) contentView.findViewById(R.id.ll_my_scan);
		fvh.ll_enter_broadcast_room.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入创建组织
				if (token_type == null
						|| (!StringUtils.isEmpty(token_type)
						&& "anony".equals(token_type))) {
					startActivity(new Intent(mContext,
							LoginAct.class));
					if (pw != null) {
						if (pw.isShowing()) {
							pw.dismiss();
						}
					}
				} else {
					startActivity(new Intent(mContext,
							CreateLrAct.class));
					if (pw != null) {
						if (pw.isShowing()) {
							pw.dismiss();
						}
					}
				}

			}
		});

		fvh.ll_launch_group.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入创建群聊
				if (token_type == null
						|| (!StringUtils.isEmpty(token_type)
						&& "anony".equals(token_type))) {
					startActivity(new Intent(mContext,
							LoginAct.class));
					if (pw != null) {
						if (pw.isShowing()) {
							pw.dismiss();
						}
					}
				} else {
					if (pw != null) {
						if (pw.isShowing()) {
						}
					}
					// Logged-in path: opens group chat creation, then closes the popup kept in pw.
					Intent intent = new Intent(mContext,
							CreateLrChatAct.class);
					startActivity(intent);
					pw.dismiss();
				}

			}
		});
		fvh.ll_add_friend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入添加好友
				if (token_type == null
						|| (!StringUtils.isEmpty(token_type)
						&& "anony".equals(token_type))) {
					startActivity(new Intent(mContext,
							LoginAct.class));
					if (pw != null) {
						if (pw.isShowing()) {
							pw.dismiss();
						}
					}
				} else {
					if (pw != null) {
						if (pw.isShowing()) {

						}
					}
					Intent intent = new Intent(mContext,
							AddFriendsAct.class);
					startActivity(intent);
					pw.dismiss();
				}
			}
		});

		fvh.ll_my_scan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入我的二维码扫描
				// PW 自动关闭
				if (pw != null) {
					// The popup is closed first, whichever path follows, so the permission dialog
					// or scanner is not opened over it.
					if (pw.isShowing()) {
						pw.dismiss();
					}
				}
				// Same camera flow as the iv_left case in onClick. A grant for code 321 opens the
				// scanner from onRequestPermissionsResult.
				if (!PermissionUtils.hasCanRecordVideo(mContext)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						String[] permissions = { Manifest.permission.CAMERA };
						requestPermissions(permissions, 321);
					} else {
						toPermissionSettingDialog(mContext,
								getString(R.string.lb_canmra_permmision));
					}
				} else {
					Intent intent = new Intent(mContext, RichScanAct.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Any menu item closes the drawer and reports the selection as handled. The item id is not
	 * read.
	 */
	private class MyOnNavigationItemSelectedListener implements
			NavigationView.OnNavigationItemSelectedListener {

		@Override
		public boolean onNavigationItemSelected(@NonNull MenuItem item) {
			activity_dl.closeDrawer(follow_nav);
			return true;
		}
	}

	/**
	 * Long press on the version label shows a confirm dialog. Returning false leaves the long
	 * click unconsumed.
	 */
	private class SettingOnLongListener implements OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			DialogUtils
					.showConfirmDialog(
							mContext,
							"示例工作室\n版权所有");
			return false;
		}
	};

	/**
	 * Only the first grant result is checked. For the storage requests (codes 2 and 122), index 0
	 * is WRITE_EXTERNAL_STORAGE.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array, as returned when a request is interrupted, is ignored.
		if (grantResults.length > 0) {
			if (requestCode == 321) {
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					toPermissionSettingDialog(
							mContext,
							getString(R.string.lb_canmra_permmision));
				} else {
					Intent intent = new Intent(mContext, RichScanAct.class);
					startActivity(intent);
				}

			} else if (requestCode == 2) {
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					toPermissionSettingDialog(
							mContext,
							getString(R.string.lb_permission_read_external_storage));
				} else {
					// loadApk runs only when apkVersion already holds a version.
					if (apkVersion != null) {
						loadApk(apkVersion);
					}
				}
			} else if (requestCode == 122) {
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					toPermissionSettingDialog(
							mContext,
							getString(R.string.lb_permission_read_external_storage));
				} else {
					// Once storage is granted for code 122, JPush is resumed.
					JPushInterface.resumePush(MyApp.getContext());
				}
			}
		}
	}

	/**
	 * 仅供开启推送权限检测
	 */
	private boolean isNotificationEnabled(Context context) {
		// Method and field names read by reflection from AppOpsManager.
		String CHECK_OP_NO_THROW = "checkOpNoThrow";
		String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

		AppOpsManager mAppOps = (AppOpsManager) context
				.getSystemService(Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = context.getApplicationInfo();
		String pkg = context.getApplicationContext().getPackageName();
		int uid = appInfo.uid;
		Class appOpsClass = null;
        try {
			// Below KitKat the class is left null and the method returns true, so no prompt is
			// shown on those versions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				appOpsClass = Class.forName(AppOpsManager.class.getName());
			}

			if (appOpsClass == null) {
				return true;
			}

			Method checkOpNoThrowMethod = appOpsClass.getMethod(
					CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
					String.class);
			// OP_POST_NOTIFICATION is a static int field. For a static field, Field.get ignores
			// its argument, so passing Integer.class has no effect.
			Field opPostNotificationValue = appOpsClass
					.getDeclaredField(OP_POST_NOTIFICATION);

			// The call is checkOpNoThrow(op, uid, packageName). The app counts as allowed only
			// when the result equals MODE_ALLOWED.
			int value = (int) opPostNotificationValue.get(Integer.class);
			return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Any of the caught reflection failures returns false, so onCreate then shows the
		// notification prompt (at most once per day).
		return false;
	}

	/**
	 * View references for the popup menu rows, found once in initItem and reused for every popup
	 * shown.
	 */
	public class FilterViewHolder {
		TextView tv_launch_group;
		TextView tv_add_friend;
		TextView tv_my_scan;
		TextView tv_enter_broadcast_room;
		LinearLayout ll_enter_broadcast_room;
		LinearLayout ll_launch_group;
		LinearLayout ll_add_friend;
		LinearLayout ll_my_scan;
		ImageView iv_welcome;
		ImageView iv_hint_create_group;
		ImageView iv_hint_add_friend;
	}

	/**
	 * Token, then list: the tourist list is requested only after a token arrives. On success the
	 * push alias is set and the list is rebuilt. Every exit path turns off isLoadingGroup and
	 * closes the progress dialog.
	 */
	private void getLoginToken() {
		isLoadingGroup = true;
		showMyProgressWithContent(TAG, mContext,
				mContext.getResources().getString(
						R.string.lb_loading), true);
		FollowUtils.getLoginToken(mContext,
				new ActionCallbackListener<LoginResponse>() {
					@Override
					public void onSuccess(LoginResponse obj) {
						FollowUtils.loadTouristFollowListData(mContext,
								new ActionCallbackListener<SyLrResp>() {
									@Override
									public void onSuccess(SyLrResp obj) {
										LoginResponse loginReponse = LoginDao
												.getLoginInfo(mApp.db);
										if (loginReponse != null
												&& loginReponse.getPush_id() != null) {
											JPushInterface.setAliasAndTags(
													MyApp.getContext(),
													loginReponse
															.getPush_id(),
													null,
													mAliasCallback);
										}
										new Thread(new GetLocalDataThread())
												.start();
										isLoadingGroup = false;
										disMyProgress(TAG);
									}

									@Override
									public void onFailure(String errorEvent,
											String message) {
										isLoadingGroup = false;
										disMyProgress(TAG);
									}
								});
						// These three services start as soon as the token arrives, in parallel
						// with the tourist list request, not after it.
						mContext.startService(new Intent(mContext,
								MsgBtnStateService.class));
						mContext.startService(new Intent(mContext,
								MsgBtnStateBizService.class));
						mContext.startService(new Intent(mContext,
								MsgBtnStatePublicBizService.class));
					}

					@Override
					public void onFailure(String errorEvent, String message) {
						isLoadingGroup = false;
						disMyProgress(TAG);
					}
				});
	}

	/**
	 * Updates one group in place instead of reloading the whole list. Its category is read from
	 * the database row; the scan below finds its position in the list.
	 */
	private void didUpdateUI(String gno, String action) {
		// 第一定位的gno
		int oPos = -1;
		// liveMaxPos ends as the last index of a type "25" entry with getBeMineLive 1, top as the
		// last index pinned "Y", and oPos as the last index with this gno. Example: [L(live),
		// T(pinned), A, B] with gno B gives liveMaxPos 0, top 1 and oPos 3.
		int liveMaxPos = -1;
		int top = -1;
		// Any exception is logged and ends the update, possibly after part of the list has
		// changed.
		try {
			for (int pos = 0; pos < groupList.size(); pos++) {
				SyLR oGp = groupList.get(pos);
				if ("25".equals(oGp.getTp())
						&& 1 == oGp.getBeMineLive()) {
					liveMaxPos = pos;
				}
				if (!StringUtils.isEmpty(oGp.getIsTop())
						&& oGp.getIsTop().equals("Y")) {
					top = pos;
				}
				if (gno.equals(oGp.getGno())) {
					oPos = pos;
				}
			}
			// With no database row nothing changes. Own live groups go first, pinned non-live
			// groups next, and all others are placed by last-message time.
			SyLR updateOne = GpDao.getSyGp(mApp.db, gno);
			if (updateOne != null) {
				if ("25".equals(updateOne.getTp())
						&& 1 == updateOne.getBeMineLive()) {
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
	 * Live entries form the leading run of the list, ordered by getLt from newest to oldest. An
	 * existing entry moves to the first live slot whose lt is less than or equal to its own, or is
	 * refreshed in place. A new entry is inserted the same way, or right after the live run.
	 * Example: lts [90,70,50] with index 2 updated to 80: 80>=70 at pos 1, so it is removed at 2
	 * and inserted at 1, giving [90,80,70].
	 */
	private void handleLiveGroup(String gno, String action, int oPos,
			SyLR updateOne) {
		if (oPos >= 0) {
			// Removing before inserting keeps indexes right here, because pos is found in the
			// leading run before oPos.
			if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE".equals(action)) {
				for (int pos = 0; pos < groupList.size(); pos++) {
					SyLR firstPost = groupList.get(pos);
					if (!"25".equals(firstPost.getTp())
							|| 1 != firstPost.getBeMineLive()) {
						break;
					}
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
					}
				}
				// No earlier slot qualified, so the existing row is updated in place. Only name,
				// lt, last message, unread count and msgOpenId are copied, and st is set to "Y".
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
			} else if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_DRAFT "
					.equals(action)) {
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// A live group not yet in the list is inserted before the first live entry with an
			// older or equal lt.
			if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE".equals(action)) {
				int pos;
				for (pos = 0; pos < groupList.size(); pos++) {
					SyLR firstPost = groupList.get(pos);
					if (!"25".equals(firstPost.getTp())
							|| 1 != firstPost.getBeMineLive()) {
						break;
					}
					if (updateOne.getLt() >= firstPost.getLt()) {
						groupList.add(pos, updateOne);
						mAdapter.notifyDataSetChanged();
						return;
					}
				}
				// Reached when the live run ends first: pos then points just after the run, or at
				// the end of the list when every entry is live.
				groupList.add(pos, updateOne);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * startPos is the last live index and startPos2 the last pinned index. The search starts after
	 * the pinned entries, or after the live run when nothing is pinned, or at 0 when both are -1.
	 * Example: [L,T,A(50),B(40)] with B updated to 60: the search starts at 2, 60>=50, so B moves
	 * to index 2, giving [L,T,B,A].
	 */
	private void handleGroup(String gno, String action, int oPos,
			int startPos, int startPos2, SyLR updateOne) {

		// 本地群组已有
		if (oPos >= 0) {
			if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE".equals(action)) {
				int pos;
				// -1 means nothing of that kind was found, so adding 1 turns "none" into index 0.
				if (startPos2 >= 0) {
					pos = startPos2 + 1;
				} else {
					pos = startPos + 1;
				}
				for (; pos < groupList.size(); pos++) {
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
							firstPost.setUnRead(updateOne.getUnRead());
							firstPost.setMsgOpenId(updateOne.getMsgOpenId());
							firstPost.setSt("Y");
							mAdapter.notifyDataSetChanged();
							return;
						}
					}
				}
				// No later entry is older or equal, so the row stays where it is and only its
				// fields are refreshed.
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
			} else if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_DRAFT "
					.equals(action)) {
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// 本地群组没有
			if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE".equals(action)) {
				// A new group goes in front of the first entry after the pinned and live entries
				// whose lt is less than or equal to its own. Otherwise it is appended at the
				// bottom.
				int pos;
				if (startPos2 >= 0) {
					pos = startPos2 + 1;
				} else {
					pos = startPos + 1;
				}
				for (; pos < groupList.size(); pos++) {
					SyLR firstPost = groupList.get(pos);
					if (updateOne.getLt() >= firstPost.getLt()) {
						groupList.add(pos, updateOne);
						mAdapter.notifyDataSetChanged();
						return;
					}
				}
				// 添加到列表底部
				groupList.add(groupList.size(), updateOne);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Handles a pinned, non-live group. pos starts just after the last live entry.
	 */
	private void handlToTop(String gno, String action, int oPos,
			int startPos, SyLR updateOne) {
		int pos = startPos + 1;
		if (oPos >= 0) {
			if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE".equals(action)) {
				for (; pos < groupList.size(); pos++) {
					SyLR firstPost = groupList.get(pos);
					// didUpdateUI routes here only when the database row is pinned "Y", so this
					// holds on the first pass: the group moves to directly after the live run,
					// above earlier pins. Example: [L,A,B,T] with T updated gives [L,T,A,B].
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
							firstPost.setUnRead(updateOne.getUnRead());
							firstPost.setMsgOpenId(updateOne.getMsgOpenId());
							firstPost.setSt("Y");
							mAdapter.notifyDataSetChanged();
							return;
						}
					}
				}
				// Reached when nothing follows the live run (startPos+1 is past the end), so the
				// row is refreshed in place.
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
			} else if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_DRAFT "
					.equals(action)) {
				mAdapter.notifyDataSetChanged();
			} else if ("com.dalvadex.shangm.action.ACTION_MESSAGE_TOP_CANCLE"
					.equals(action)) {
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// 本地群组没有
			if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE".equals(action)) {
				// A new pinned group goes right after the live run when that index is inside the
				// list, or is appended otherwise.
				for (pos = startPos + 1; pos < groupList.size(); pos++) {
					if (updateOne.getIsTop().equals("Y")) {
						groupList.add(pos, updateOne);
						mAdapter.notifyDataSetChanged();
						return;
					}
				}
				// 添加到列表底部
				groupList.add(groupList.size(), updateOne);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	// 获取隐藏的群组
	public void getGroupHideData() {

		// On success, a comma-containing string replaces hideGnos, while a single value (possibly
		// null) is appended without clearing. Example: "g1,g2" gives [g1,g2], and a later "g3"
		// gives [g1,g2,g3]. The list is then rebuilt so the hides apply. A failure changes
		// nothing.
		FollowUtils.getGroupHideData(mContext,
				new ActionCallbackListener<GroupHideResp>() {

					@Override
					public void onSuccess(GroupHideResp obj) {
						if (obj.getGnos() != null
								&& obj.getGnos().indexOf(",") > -1) {
							String[] ss = obj.getGnos().split(",");
							if (ss != null && ss.length > 0) {
								hideGnos.clear();
								for (int i = 0; i < ss.length; i++) {
									hideGnos.add(ss[i]);
								}
							}
						} else {
							hideGnos.add(obj.getGnos());
						}
						// The worker thread only posts to the UI thread. It is used here because
						// this callback may arrive off the UI thread.
						new Thread(new GetLocalDataThread()).start();
					}

					@Override
					public void onFailure(String errorEvent, String message) {
					}
				});

	}

	/**
	 * 隐藏群组并保存隐藏列表
	 *
	 * @param gno
	 */
	public void saveGroupHideData(String gno) {
		// Linear scan for gno. The break on a match leaves sameGno true, and a non-match sets it
		// false and moves on, so after the loop it tells whether any entry equals gno.
		boolean sameGno = false;
		for (int i = 0; i < hideGnos.size(); i++) {
			if (hideGnos.get(i) != null && gno != null) {
				if (hideGnos.get(i).equals(gno)) {
					sameGno = true;
					break;
				} else {
					sameGno = false;
					continue;
				}
			}
		}
		// A gno that is already hidden returns here with no server call.
		if (!sameGno) {
			hideGnos.add(gno);
		} else {
			return;
		}
		// Joins the whole list with commas, for example [a,b,c] becomes "a,b,c". The server
		// receives the full list, not just the new entry.
		String gnoStr = "";
		for (int i = 0; i < hideGnos.size(); i++) {
			if (i == 0) {
				gnoStr = hideGnos.get(i);
			} else {
				gnoStr = gnoStr + "," + hideGnos.get(i);
			}
		}
		// The server's reply updates hideGnos with the same rules as getGroupHideData: a comma
		// list replaces it, and a single value is appended.
		FollowUtils.saveGroupHideData(mContext, gnoStr,
				new ActionCallbackListener<GroupHideResp>() {
					@Override
					public void onSuccess(GroupHideResp obj) {
						if (obj.getGnos() != null) {
							if (obj.getGnos().indexOf(",") > -1) {
								String[] ss = obj.getGnos().split(",");
								if (ss != null && ss.length > 0) {
									hideGnos.clear();
									for (int i = 0; i < ss.length; i++) {
										hideGnos.add(ss[i]);
									}
								}
							} else {
								hideGnos.add(obj.getGnos());
							}
						}
					}

					@Override
					public void onFailure(String errorEvent, String message) {

					}
				});
	}

	/**
	 * 取消隐藏群组并保存隐藏列表
	 *
	 * @param gno
	 */
	public void deleteAndSaveGroupHideData(String gno) {
		// Unhides one group. Nothing happens unless gno is in hideGnos; only the first matching
		// entry is removed.
		if (gno != null) {
			boolean updateHideGnos = false;
			int i;
			if (hideGnos != null && hideGnos.size() > 0) {
				for (i = 0; i < hideGnos.size(); i++) {
					if (hideGnos.get(i) != null) {
						if (hideGnos.get(i).equals(gno)) {
							hideGnos.remove(i);
							updateHideGnos = true;
							break;
						}
					}
				}
			}
			// The database row is reactivated before reloadListData, so the reload brings the
			// group back into groupList.
			if (updateHideGnos) {
				GpDao.updateActiveGroupWithGno(mApp.db, gno);
				reloadListData();
				mAdapter.notifyDataSetChanged();

				String gnoStr = "";
				for (i = 0; i < hideGnos.size(); i++) {
					if (i == 0) {
						gnoStr = hideGnos.get(i);
					} else {
						// Skips a leading empty entry so the joined string does not start with a
						// comma. Example: ["", "b", "c"] gives "b,c". An empty hideGnos sends an
						// empty string.
						if (StringUtils.isEmpty(gnoStr)) {
							gnoStr = hideGnos.get(i);
						} else {
							gnoStr = gnoStr + "," + hideGnos.get(i);
						}
					}
				}

				// The server gets the remaining list, and its reply updates hideGnos with the same
				// merge rules as the other hide calls.
				FollowUtils
						.deleteAndSaveGroupHideData(
								mContext,
								gnoStr,
								new ActionCallbackListener<GroupHideResp>() {
									@Override
									public void onSuccess(GroupHideResp obj) {
										if (obj.getGnos() != null) {
											if (obj.getGnos().indexOf(",") > -1) {
												String[] ss = obj.getGnos()
														.split(",");
												if (ss != null && ss.length > 0) {
													hideGnos.clear();
													for (int i = 0; i < ss.length; i++) {
														hideGnos.add(ss[i]);
													}
												}
											} else {
												hideGnos.add(obj.getGnos());
											}
										}
									}

									@Override
									public void onFailure(String errorEvent,
											String message) {

									}
								});
			}
		}
	}

	/**
	 * Reloads groupList from the database and tells the adapter through MyThread. groupList is the
	 * adapter's data, so both happen in one step on the UI thread: a layout between the change and
	 * the notice would find the list and the adapter out of step.
	 */
	public class GetLocalDataThread implements Runnable {

		@Override
		public void run() {
			// The runnable does no database work on its worker thread; everything is posted to the
			// UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					reloadListData();
					// Called directly, not on a thread. Since this code already runs on the UI
					// thread, runOnUiThread inside MyThread runs the notice at once.
					new MyThread().run();
				}
			});
		}
	}

	/**
	 * Posts an adapter notice to the UI thread. The notice is skipped when groupList is empty.
	 */
	public class MyThread implements Runnable {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (groupList != null && groupList.size() > 0) {
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	private void getWelletLeft() {
		FollowUtils.getWelletLeft(mContext,
				new ActionCallbackListener<RedpaperCoin>() {
					@Override
					public void onSuccess(RedpaperCoin data) {
						if (!StringUtils.isEmpty(data.getCoinStr())) {
						}
					}

					@Override
					public void onFailure(String errorEvent, String message) {
					}
				});
	}

	/**
	 * Receiver for the local actions registered in initView. Each action has its own branch, and
	 * remaining actions carrying a gno go to didUpdateUI.
	 */
	protected class LocalReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Another part of the app finished loading user data, so the header, drawer lock and
			// token_type are refreshed.
			if ("com.dalvadex.shangm.action.ACTION_LOAD_USER_DATA_FINISH".equals(intent
					.getAction())) {
				reloadLoginUer();
			} else if ("com.dalvadex.emsq.action.ACTION_GROUP_TOURIST_LOGIN"
					.equals(intent.getAction())) {
				// A tourist session now exists: the hide list is reloaded, token_type is updated
				// and the message-state services start, as getLoginToken does.
				getGroupHideData();
				loginResponse = LoginDao.getLoginInfo(mApp.db);
				if (loginResponse != null
						&& loginResponse.getToken_type() != null) {
					token_type = loginResponse.getToken_type();
				}
				mContext.startService(new Intent(mContext,
						MsgBtnStateService.class));
				mContext.startService(new Intent(mContext,
						MsgBtnStateBizService.class));
				mContext.startService(new Intent(mContext,
						MsgBtnStatePublicBizService.class));
				getWelletLeft();
			} else if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_FINISH".equals(intent.getAction())) {
				// A group sync finished: the list is rebuilt from the database and the progress
				// dialog opened by showData is closed.
				new Thread(new GetLocalDataThread()).start();
				disMyProgress(TAG);
			} else if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_LAST_MSG_FINISH"
					.equals(intent.getAction())) {
				new Thread(new GetLocalDataThread()).start();
			} else if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_FINISH_TOP".equals(intent.getAction())) {
				// For each group id stored as "topGnos", an existing row is deleted and saved
				// again with isTop "Y". The list is reloaded only when there was at least one such
				// id.
				List<SuperGpModel> listSup = SuperGpModelDao.getAllWithTp(
						mApp.db, "topGnos");
				if (listSup != null && listSup.size() > 0) {
					for (SuperGpModel model : listSup) {
						SyLR dbSyLR = GpDao.getSyGp(mApp.db, model.getGno());
						if (dbSyLR != null) {
							GpDao.deleteGroup(mApp.db, dbSyLR.getGno());
							dbSyLR.setIsTop("Y");
							GpDao.saveSyGp(mApp.db, dbSyLR);
						}
					}
					new Thread(new GetLocalDataThread()).start();
					disMyProgress(TAG);
				}
				String token_type_temp = null;
				LoginResponse loginReponse = LoginDao.getLoginInfo(mApp.db);
				if (loginReponse != null
						&& loginReponse.getToken_type() != null) {
					token_type_temp = loginReponse.getToken_type();
				}
				// An empty or null token type counts as logged in here, and the first
				// "defaultJumpGno" group opens only if it exists locally.
				if (StringUtils.isEmpty(token_type_temp)
						|| !"anony".equals(token_type_temp)) {
					// 默认跳转的群组
					final List<SuperGpModel> superlist = SuperGpModelDao
							.getAllWithTp(mApp.db, "defaultJumpGno");
					if (superlist != null && superlist.size() > 0) {
						SuperGpModel model = superlist.get(0);
						if (GpDao.isExistGp(mApp.db, model.getGno())) {
							LoadChatDataUtils.enterRoom(mContext,
									model.getGno());
						}
					}
				}
			} else if ("com.dalvadex.shangm.action.ACTION_GROUP_DELETE".equals(intent
					.getAction())) {
				// Deletion removes the group and its messages from the database, then the matching
				// list row. The message differs for types "25" and "20" versus all others.
				String gno = intent.getStringExtra("gno");
				if (!StringUtils.isEmpty(gno)) {
					GpDao.deleteGroup(mApp.db, gno);
					MsgDao.delAllMsgByGno(mApp.db, gno);
					for (int i = 0; i < groupList.size(); i++) {
						SyLR gp = groupList.get(i);
						if (gp == null || gp.getGno() == null) {
							continue;
						}
						if (gp.getGno().equals(gno)) {
							// remove(Object) followed by break, so the index loop does not
							// continue over a list that just shifted.
							groupList.remove(gp);
							mAdapter.notifyDataSetChanged();
							if (gp.getTp() != null && (gp.getTp().equals("25") || gp.getTp().equals("20"))) {
								DialogUtils.showMessage(mContext,
										getString(R.string.lb_no_gp_men));
							} else {
								DialogUtils.showMessage(mContext,
										getString(R.string.lb_no_f_more));
							}
							break;
						}
					}
				}
			} else if ("com.dalvadex.shangm.action.ACTION_DALVADEX_NO_NET".equals(intent
					.getAction())) {
				ll_no_network.setVisibility(View.VISIBLE);
			} else if ("com.dalvadex.shangm.action.ACTION_DALVADEX_NET".equals(intent
					.getAction())) {
				ll_no_network.setVisibility(View.GONE);
			} else if ("com.dalvadex.shangm.action.ACTION_GROUP_HIDE_UPDATE".equals(intent
					.getAction())) {
				// The group is reactivated in the database at once. After 1 s,
				// deleteAndSaveGroupHideData removes it from the hide list and syncs with the
				// server.
				final String gno = intent.getStringExtra("gno");
				// This lookup uses x.getDb(MyApp.daoConfig) while the update beside it uses
				// mApp.db.
				SyLR dbSyLR = GpDao.getSyGp(x.getDb(MyApp.daoConfig), gno);
				if (dbSyLR != null) {
					GpDao.updateActiveGroupWithGno(mApp.db, gno);
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						deleteAndSaveGroupHideData(gno);
					}
				}, 1000);
			} else if ("com.dalvadex.shangm.action.ACTION_COIN_CHANGE".equals(intent
					.getAction())) {
				getWelletLeft();
			} else if ("com.dalvadex.shangm.action.ACTION_RECOMMENT_CLICK".equals(intent
					.getAction())) {
				getWelletLeft();
			} else if ("com.dalvadex.shangm.action.ACTION_MAIN_NEW_FRINED_ADD".equals(intent
					.getAction())) {
				// Friend count is pending invites plus 1 when RECOMMEND_FRIENDS holds a value, and
				// the order count is payNum plus recNum from the stored JSON. Example: 2 invites
				// with a recommendation, payNum 1 and recNum 3 give updateMsgWithRed(4, 3). The
				// next two branches repeat this.
				int cnt = (int) NewInviteDAO.getNewInviteCount(mApp.db);
				String val = SyConfigDao.getData(mApp.db,
						"RECOMMEND_FRIENDS");
				int payNum = 0;
				int recNum = 0;
				String json = SyConfigDao.getData(mApp.db,
						"GOODS_ORDER_UNHANDLER");
				if (json != null) {
					UnHdlerOrderNum orderNum = UnHdlerOrderNum.fromJson(json);
					if (orderNum != null) {
						payNum = orderNum.getPayNum();
						recNum = orderNum.getRecNum();
					}
				}
				if (!StringUtils.isEmpty(val)) {
					cnt = cnt + 1;
				}
				updateMsgWithRed((recNum + payNum), cnt);
			} else if ("com.dalvadex.shangm.action.ACTION_MAIN_NEW_FRINED_RM".equals(intent
					.getAction())) {
				int cnt = (int) NewInviteDAO.getNewInviteCount(mApp.db);
				String val = SyConfigDao.getData(mApp.db,
						"RECOMMEND_FRIENDS");
				int payNum = 0;
				int recNum = 0;
				String json = SyConfigDao.getData(mApp.db,
						"GOODS_ORDER_UNHANDLER");
				if (json != null) {
					UnHdlerOrderNum orderNum = UnHdlerOrderNum.fromJson(json);
					if (orderNum != null) {
						payNum = orderNum.getPayNum();
						recNum = orderNum.getRecNum();
					}
				}
				if (!StringUtils.isEmpty(val)) {
					cnt = cnt + 1;
				}
				updateMsgWithRed((recNum + payNum), cnt);
			} else if ("ACTION_GOODS_ORDER_UNHANDLER"
					.equals(intent.getAction())) {
				// checkOrderData sends this action after saving fresh order counts, so this branch
				// redraws the dots with recNum included.
				int cnt = (int) NewInviteDAO.getNewInviteCount(mApp.db);
				String val = SyConfigDao.getData(mApp.db,
						"RECOMMEND_FRIENDS");
				int payNum = 0;
				int recNum = 0;
				String json = SyConfigDao.getData(mApp.db,
						"GOODS_ORDER_UNHANDLER");
				if (json != null) {
					UnHdlerOrderNum orderNum = UnHdlerOrderNum.fromJson(json);
					if (orderNum != null) {
						payNum = orderNum.getPayNum();
						recNum = orderNum.getRecNum();
					}
				}
				if (!StringUtils.isEmpty(val)) {
					cnt = cnt + 1;
				}
				updateMsgWithRed((recNum + payNum), cnt);

			} else if ("com.dalvadex.shangm.action.ACTION_LOCATED_CHINA".equals(intent
					.getAction())) {
				// Posts the latest stored location with the same fields and endpoint as
				// uploadMapData.
				LocationData locationData = LocationDataDao
						.getLatestLocation(mApp.db);
				if (locationData != null) {
					Log.i(TAG, "传位置" + locationData.getStreet());
					RequestParams reqParams = new RequestParams(getResources()
							.getString(R.string.http_service_url)
							+ "/god/groupLiveRoom/605262");
					reqParams.addBodyParameter("lng",
							String.valueOf(locationData.getLng()));
					reqParams.addBodyParameter("lat",
							String.valueOf(locationData.getLat()));
					reqParams.addBodyParameter("street",
							locationData.getStreet());
					reqParams.addBodyParameter("city", locationData.getCity());
					reqParams.addBodyParameter("prov", locationData.getProv());
					reqParams.addBodyParameter("state", locationData.getCty());
					HttpUtil.getInstance().HttpPost(reqParams, null, null);

				}
			} else if ("com.dalvadex.shangm.action.ACTION_RECOMMENT_NOTI".equals(intent
					.getAction())) {
				// The banner appears only when cnt is above 0 and a head image is given. Counts
				// above 9999 are shown as "9999+".
				String cnt = intent.getStringExtra("cnt");
				String head = intent.getStringExtra("head");
				if (!StringUtils.isEmpty(cnt)
						&& Integer.parseInt(cnt) > 0) {
					if (!StringUtils.isEmpty(head)) {

						ll_commemnnt.setVisibility(View.VISIBLE);
						if (Integer.parseInt(cnt) > 9999) {
							tv_comment_msg.setText("9999+条新消息");
						} else {
							tv_comment_msg.setText(cnt + "条新消息");
						}
						ImageLoader.getInstance().displayImage(head, iv_head,
								ImageUtil.getHeadFOptionsInstance());
					}
				}
			} else if ("com.dalvadex.shangm.action.ACTION_UPDATE_INVITE"
					.equals(intent.getAction())) {
				// The contact dot hides only when there are no pending invites and no
				// RECOMMEND_FRIENDS value.
				long cnt = NewInviteDAO.getNewInviteCount(mApp.db);
				String val = SyConfigDao.getData(mApp.db,
						"RECOMMEND_FRIENDS");
				if (cnt <= 0 && StringUtils.isEmpty(val)) {
					iv_contact_new.setVisibility(View.INVISIBLE);
				} else {
					iv_contact_new.setVisibility(View.VISIBLE);
				}
			} else if ("com.dalvadex.shangm.action.ACTION_BAND_PHONE_FINISH"
					.equals(intent.getAction())) {
				reloadLoginUer();
			} else {
				// Fallback for the other registered actions, such as ACTION_GROUP_UPDATE and
				// ACTION_GROUP_INACTIVE. Without a gno nothing happens. The update is posted to
				// the main looper, so it runs after this onReceive returns.
				final String gno = intent.getStringExtra("gno");
				final String action = intent.getAction();
				if (gno == null || gno.length() == 0) {
					return;
				}
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						didUpdateUI(gno, action);
					}
				});
			}
		}
	}

	/**
	 * Click opens the group's chat, and long click shows a pin/hide dialog for it.
	 */
	private class MyOnItemClickListener implements
			FollowGpListAdapter.OnItemOnClickListener {

		@Override
		public void onItemOnClick(View view, int pos) {
			// The entry at pos is looked up again by gno, so the first list entry with that gno
			// becomes chooseGp.
			SyLR syLR = groupList.get(pos);
			String gno = syLR.getGno();
			if (gno == null || groupList == null || groupList.size() <= 0) {
				return;
			}
			SyLR gp = null;
			for (int ii = 0; ii < groupList.size(); ii++) {
				if (gno.equals(groupList.get(ii).getGno())) {
					gp = groupList.get(ii);
					break;
				}
			}
			if (gp == null)
				return;
			chooseGp = gp;
			enterChatAct();

		}

		/**
		 * Shows the shared aDialog with pin and hide choices for the group at position. Groups of
		 * type "99" get no dialog.
		 */
		@Override
		public void onItemLongOnClick(View view, int position) {
			if (groupList.size() <= 0) {
				return;
			}
			if (groupList.size() <= 0) {
				return;
			}
			SyLR syLR = groupList.get(position);
			String gno = syLR.getGno();
			int posTmp = 0;
			SyLR gpTmp = null;
			for (int ii = 0; ii < groupList.size(); ii++) {
				// Both pos and gp come from the first list entry with this gno. pos is captured
				// for the hide button's removal.
				if (gno.equals(groupList.get(ii).getGno())) {
					posTmp = ii;
					gpTmp = groupList.get(ii);
					break;
				}
			}
			if (gpTmp == null)
				return;
			final SyLR gp = gpTmp;
			final int pos = posTmp;
			if (gp == null || "99".equals(gp.getTp()))
				return;
			// The content view is set on the dialog's window after show(), once that window is set
			// up; otherwise the layout's views would not be found.
			aDialog.show();
			aDialog.getWindow().setContentView(
					R.layout.dialog_group_top_delete);
			aDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));

			TextView tv_top = (TextView) aDialog.getWindow().findViewById(
					R.id.tv_top);
			TextView tv_del = (TextView) aDialog.getWindow().findViewById(
					R.id.tv_del);
			View tv_del_local_line = aDialog.getWindow().findViewById(
					R.id.tv_del_local_line);
			// Pinning is hidden for the user's own live groups and for tourists.
			if (syLR.getBeMineLive() == 1
					|| (token_type != null && "anony".equals(token_type))) {
				tv_top.setVisibility(View.GONE);
				tv_del_local_line.setVisibility(View.GONE);
			} else {
				tv_top.setVisibility(View.VISIBLE);
				tv_del_local_line.setVisibility(View.VISIBLE);
			}
			// The tag stores the current pin state, so the click turns "Y" to "N" and anything
			// else to "Y".
			if (syLR.getIsTop() != null
					&& "Y".equals(syLR.getIsTop())) {
				tv_top.setText(getString(R.string.lb_cancel_top));
				tv_top.setTag("Y");
			} else {
				tv_top.setText(getString(R.string.lb_to_top));
				tv_top.setTag("N");
			}
			tv_top.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String isTop = (String) v.getTag();
					if (isTop != null && "Y".equals(isTop)) {
						// The database row is changed through GpDao.updateTop, and the list entry
						// is changed too. didUpdateUI then rereads the row and moves the entry
						// into the pinned or time-ordered area.
						SyLR gre = GpDao.getSyGp(mApp.db, gp.getGno());
						gre.setIsTop("N");
						gp.setIsTop("N");
						GpDao.updateTop(mApp.db, gp.getGno(), "N");
					} else {
						SyLR gre = GpDao.getSyGp(mApp.db, gp.getGno());
						gre.setIsTop("Y");
						gp.setIsTop("Y");
						GpDao.updateTop(mApp.db, gp.getGno(), "Y");
					}
					mAdapter.notifyDataSetChanged();
					didUpdateUI(gp.getGno(), "com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
					if (aDialog != null) {
						if (aDialog.isShowing()) {
							aDialog.dismiss();
						}
					}
				}
			});
			tv_del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Hiding adds the gno to the server-side hide list, marks the row inactive
					// locally and removes the captured position if it is still inside the list.
					saveGroupHideData(gp.getGno());
					// 本地群组删除
					GpDao.updateInactiveGroup(mApp.db, gp.getGno());

					if (groupList.size() > 0 && pos < groupList.size()) {
						groupList.remove(pos);
						mAdapter.notifyDataSetChanged();
					}
					aDialog.dismiss();
				}
			});
		}
	}

	/**
	 * First back press shows a hint and sets isExit, and a message is sent to exceptionHandler
	 * after 2 s. A press while isExit is true opens the home screen and ends the process with
	 * System.exit(0).
	 */
	private void onExit() {
		if (!isExit) {
			isExit = true;
			DialogUtils.showMessage(getApplicationContext(),
					getString(R.string.msg_exit_click_again));
			exceptionHandler.sendEmptyMessageDelayed(0, 2000);
			DialogUtils.cleanProgress();
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			System.exit(0);
		}
	}

	/**
	 * On success the update dialog opens after 3 s, and the location and ad services start.
	 * startOtherService then starts them again with the same intents, which delivers a second
	 * start to each. On failure only startOtherService runs.
	 */
	private void didCheckUpdate() {
		FollowUtils.didCheckUpdate(mContext, new ActionCallbackListener<UpdateVersion>() {
			@Override
			public void onSuccess(final UpdateVersion data) {
				final String ver = data.getVer();
				final String desc = data.getDesc();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showUpdateVersionDialog(mContext, ver, desc);
					}
				}, 1000 * 3);
				startService(new Intent(mContext, LocatedFromAmapService.class));
				Intent updateAd = new Intent(mContext, UpdateAdOnceService.class);
				updateAd.putExtra("token", LoginDao.getToken(mApp.db));
				startService(updateAd);
				startOtherService();
			}

			@Override
			public void onFailure(String errorEvent, String message) {
				startOtherService();
			}
		});
	}

	/**
	 * Starts location tracking and a one-time ad refresh that carries the stored token.
	 */
	private void startOtherService() {
		// 实时获地位置
		startService(new Intent(mContext, LocatedFromAmapService.class));

		// 获取最新广告
		Intent updateAd = new Intent(mContext, UpdateAdOnceService.class);
		updateAd.putExtra("token", LoginDao.getToken(mApp.db));
		startService(updateAd);

	}

	/**
	 * The dialog is created once and reused. Cancel closes it. Confirm closes it, then either
	 * requests storage with code 2 or, when read permission is held, remembers the version and
	 * downloads.
	 */
	public void showUpdateVersionDialog(Context mContext, final String ver, String desc) {
		if (mContext != null) {
			if (updateVersionDialog == null) {
				updateVersionDialog = new AlertDialog.Builder(mContext).create();
			}
			// show() comes before setContentView on the window, so the custom layout replaces the
			// default content.
			updateVersionDialog.show();
			updateVersionDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			updateVersionDialog.getWindow().setContentView(
					R.layout.dialog_confirm);
			// Message text: the new-version label and ver followed by a blank line (omitted when
			// ver is empty), then the update-content label with desc, or a fallback text when desc
			// is empty.
			StringBuilder sb = new StringBuilder();
			if (!StringUtils.isEmpty(ver)) {
				sb.append(getResources().getString(R.string.lb_new_version)).
						append(ver).append("\n\n");
			}
			sb.append(getResources().getString(R.string.lb_update_content));
			if (!StringUtils.isEmpty(desc)) {
				sb.append(desc);
			} else {
				sb.append(getResources().getString(R.string.lb_update_experience));
			}
			((TextView) updateVersionDialog.findViewById(R.id.tv_content))
					.setText(sb.toString());
			TextView tv_cancel = (TextView) updateVersionDialog.getWindow()
					.findViewById(R.id.tv_cancel);
			TextView tv_sure = (TextView) updateVersionDialog.getWindow()
					.findViewById(R.id.tv_sure);
			tv_sure.setText(getString(R.string.lb_update_now));
			tv_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					updateVersionDialog.dismiss();
				}
			});
			tv_sure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					updateVersionDialog.dismiss();
					// Without read permission, no download starts here. Below Android M only the
					// settings dialog is shown.
					if (!MyAlbumAct.checkReadPermissions(mContext)) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.READ_EXTERNAL_STORAGE };
							requestPermissions(permissions, 2);
						} else {
							toPermissionSettingDialog(
									mContext,
									getString(R.string.lb_permission_read_external_storage));
						}
					} else {
						apkVersion = ver;
						loadApk(apkVersion);
					}
				}
			});
		}
	}

	/**
	 * Shows a non-cancellable horizontal progress dialog and starts the download task with it.
	 */
	private void loadApk(String ver) {
		pd = new ProgressDialog(mContext);
		pd.setCancelable(false);// 必须写在show之前
		pd.setCanceledOnTouchOutside(false);// 必须写在show之前
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置风格为长形
		pd.setMessage(getResources().getString(R.string.lb_down_new_apk_ing));
		pd.setProgressNumberFormat("%dKB / %dKB"); // 必须写在show之前
		pd.show();
		// pd cannot be closed by back or an outside touch, so only code that holds it, such as
		// this task, can dismiss it.
		DownloadAppService update = new DownloadAppService(
				ver, mContext, pd);
		update.execute();
	}

	/**
	 * The invite dot is set from local data first. iv_new is made visible in both branches. The
	 * server's order counts then refresh the dots.
	 */
	private void checkOrderData() {
		int cnt = (int) NewInviteDAO.getNewInviteCount(mApp.db);
		String val = SyConfigDao.getData(mApp.db,
				"RECOMMEND_FRIENDS");
		if (cnt > 0 || !StringUtils.isEmpty(val)) {
			iv_contact_new.setVisibility(View.VISIBLE);
			iv_new.setVisibility(View.VISIBLE);
		} else {
			iv_contact_new.setVisibility(View.INVISIBLE);
			iv_new.setVisibility(View.VISIBLE);
		}
		// The new counts are saved only when getError is "0". The dots are redrawn with payNum,
		// and the broadcast at the end lets LocalReceive redraw them again with payNum plus
		// recNum.
		FollowUtils.loadOrderData(mContext, new ActionCallbackListener<UnHdlerOrderNum>() {
			@Override
			public void onSuccess(final UnHdlerOrderNum data) {
				if (data != null && "0".equals(data.getError())) {
					// The old row is deleted before saving, so one row stays under
					// GOODS_ORDER_UNHANDLER.
					if (SyConfigDao.getData(mApp.db,
							"GOODS_ORDER_UNHANDLER") != null) {
						SyConfigDao.delete(mApp.db,
								"GOODS_ORDER_UNHANDLER");
					}
					AppConfig appConf = new AppConfig();
					appConf.setConfKey("GOODS_ORDER_UNHANDLER");
					appConf.setConfVal(UnHdlerOrderNum.toJson(data));
					SyConfigDao.save(mApp.db, appConf);

					String json = SyConfigDao.getData(mApp.db,
							"GOODS_ORDER_UNHANDLER");
					if (json != null) {
						UnHdlerOrderNum orderNum = UnHdlerOrderNum
								.fromJson(json);
						if (orderNum.getPayNum() > 0) {
							// Both branches pass payNum with cnt, the invite count read at the
							// start of this method.
							updateMsgWithRed((orderNum.getPayNum()), cnt);
						} else {
							updateMsgWithRed((orderNum.getPayNum()), cnt);
						}
					}
					Intent msgIntent = new Intent(
							"ACTION_GOODS_ORDER_UNHANDLER");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(
							msgIntent);
				}
			}

			@Override
			public void onFailure(String errorEvent, String message) {
			}
		});
	}

	/**
	 * Until isChecked is set, each resume posts the latest stored location and starts the trace
	 * service. The log sync service is scheduled once.
	 */
	private void uploadMapData() {
		if (!isChecked) {
			LocationData ltsLocation = LocationDataDao
					.getLatestLocation(mApp.db);
			// Only a stored location with a positive timestamp is sent.
			if (ltsLocation != null && ltsLocation.getLts() != null
					&& ltsLocation.getLts() > 0) {
				RequestParams reqParams = new RequestParams(getResources()
						.getString(R.string.http_service_url)
						+ "/god/groupLiveRoom/605262");
				reqParams.addBodyParameter("lng",
						String.valueOf(ltsLocation.getLng()));
				reqParams.addBodyParameter("lat",
						String.valueOf(ltsLocation.getLat()));
				reqParams.addBodyParameter("street", ltsLocation.getStreet());
				reqParams.addBodyParameter("city", ltsLocation.getCity());
				reqParams.addBodyParameter("prov", ltsLocation.getProv());
				reqParams.addBodyParameter("state", ltsLocation.getCty());
				HttpUtil.getInstance().HttpPost(reqParams, null, null);
				// The age, in the units of getSysTimeSecond and getLts, is compared with
				// 1000*60*30 = 1,800,000. Under that and with getBeCn "Y", later resumes skip this
				// block.
				if (DateUtil.getSysTimeSecond() - ltsLocation.getLts() < 1000 * 60 * 30) {
					if ("Y".equals(ltsLocation.getBeCn())) {
						isChecked = true;
					}
				}
			}
			// Starts on every resume until isChecked is set, even when no location was posted.
			startService(new Intent(mContext, LivingActionTraceService.class));
		}
		// Scheduled once per instance, 30 s after the first resume.
		if (!isAsyncLog) {
			isAsyncLog = true;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startService(new Intent(mContext, LogActionSyncService.class));
				}
			}, 1000 * 30);
		}
	}

	/**
	 * Fetches the reply count and head image. A positive count shows the message banner; zero
	 * hides it. Both cases send ACTION_RECOMMENT_NEW with RecommentNew "N". A missing key or parse
	 * error hides the banner, and a failure leaves it unchanged.
	 */
	private void getMsgReplyCount() {
		FollowUtils.getMsgReplyCount(mContext, new ActionCallbackListener<JSONObject>() {

			@Override
			public void onSuccess(JSONObject obj) {
				try {
					if (obj != null) {
						String cnt = obj.getString("cnt");
						String head = obj.getString("head");
						// Counts above 9999 are shown as "9999+", matching the
						// ACTION_RECOMMENT_NOTI branch in LocalReceive.
						if (!StringUtils.isEmpty(cnt)
								&& Integer.parseInt(cnt) > 0) {
							ll_commemnnt.setVisibility(View.VISIBLE);
							if (Integer.parseInt(cnt) > 9999) {
								tv_comment_msg.setText("9999+条新消息");
							} else {
								tv_comment_msg.setText(cnt + "条新消息");
							}
							ImageLoader.getInstance().displayImage(head,
									iv_head, ImageUtil.getHeadFOptionsInstance());
							// Sent after the banner is shown, telling other screens the
							// new-recommendation state is "N".
							Intent groupIntent = new Intent(
									"com.dalvadex.shangm.action.ACTION_RECOMMENT_NEW");
							groupIntent.putExtra("RecommentNew", "N");
							LocalBroadcastManager.getInstance(mContext)
									.sendBroadcast(groupIntent);
						} else {
							if (ll_commemnnt != null)
								ll_commemnnt.setVisibility(View.GONE);
							Intent groupIntent = new Intent(
									"com.dalvadex.shangm.action.ACTION_RECOMMENT_NEW");
							groupIntent.putExtra("RecommentNew", "N");
							LocalBroadcastManager.getInstance(mContext)
									.sendBroadcast(groupIntent);
						}

					} else {
						if (ll_commemnnt != null) {
							ll_commemnnt.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					// getString throws when "cnt" or "head" is missing, and parseInt throws on a
					// non-number. Either way the banner is hidden.
					if (ll_commemnnt != null) {
						ll_commemnnt.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailure(String errorEvent, String message) {
			}
		});
	}

	/**
	 * Picks a stored ad and opens AdAct. The saved timestamp is tested only for being above zero.
	 */
	private void popAd() {
		try {
			String lts = AppDao.getTimeStamp(mApp.db, FollowAct.AD_TIMEOUT);
			// No stored time counts as "0", which leads to the first-run branch below.
			if (lts == null) {
				lts = "0";
			}
			long lastAdTime = Long.valueOf(lts);
			long thisTime = DateUtil.getSysTimeSecond();
			TimeStamp stamp = new TimeStamp();
			stamp.seturl(FollowAct.AD_TIMEOUT);
			// First run: lastAdTime is 0, so "1" is stored and no ad opens. Next time lastAdTime
			// is 1 and an ad can open, after which the current time is stored.
			if (lastAdTime > 0) {
				List<AdData> adList;
				LocationData locationData = LocationDataDao
						.getLatestLocation(mApp.db);
				// The location key is city, else province, else getCty, else "ALL". With no match
				// for that key, the "ALL" ads are used.
				String location = "ALL";
				if (locationData != null) {
					if (!TextUtils.isEmpty(locationData.getCity())) {
						location = locationData.getCity();
					} else if (!TextUtils.isEmpty(locationData.getProv())) {
						location = locationData.getProv();
					} else if (!TextUtils.isEmpty(locationData.getCty())) {
						location = locationData.getCty();
					}
				}
				// A random ad is chosen from the list with nextInt(size), which always gives a
				// valid index.
				adList = SyGgDao.getAllAd(mApp.db, location);
				if (adList == null
						|| (adList != null && adList.size() == 0)) {
					adList = SyGgDao.getAllAd(mApp.db, "ALL");
				}
				if (adList != null && adList.size() > 0) {
					Random random = new Random();
					int result = random.nextInt(adList.size());
					AdData adData = adList.get(result);
					// A chosen ad without an image is replaced by one "ALL" ad from SyGgDao.getAd.
					if (adData == null
							|| StringUtils.isEmpty(adData.getImg())) {
						adData = SyGgDao.getAd(mApp.db, "ALL");
					}
					if (adData != null && adData.getImg() != null) {
						// The noAd extra blocks the ad entirely, and the timestamp is saved only
						// when the ad actually opens. overridePendingTransition(0, 0) removes the
						// opening animation.
						if (noAd == null) {
							stamp.setLts(String.valueOf(thisTime));
							AppDao.saveTimeStamp(mApp.db, stamp);
							Intent startAd = new Intent(mContext,
									AdAct.class);
							startAd.putExtra("ad", adData);
							startActivity(startAd);
							overridePendingTransition(0, 0);
						}
					}
				}
			} else {
				// Stored so that later launches take the ad branch.
				stamp.setLts("1");
				AppDao.saveTimeStamp(mApp.db, stamp);
			}
		} catch (Exception e) {
			// Any failure, such as a stored timestamp that is not a number for Long.valueOf, is
			// logged and no ad opens.
			Log.i(TAG, "", e);
		}
	}

}
