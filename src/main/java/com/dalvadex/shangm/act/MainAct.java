/*
 * Hosts the app's three main tab fragments (RecommentFmt, FollowFmt, MineFmt) in one container and
 * switches between them by setting currentNum and calling showFragment. onCreate fetches a login
 * token when none is stored, binds the JPush alias, and checks notification, storage and location
 * permissions. When storage access is already granted, it also runs the update check, whose
 * callbacks start the location and ad services. A single LocalReceive handles in-app broadcasts
 * that switch tabs and refresh the red-dot badges and the comment banner. onResume may pop an ad,
 * upload the last location and fetch the reply count, and the current tab index is written to the
 * MAIN_INDEX config on destroy or on double-back exit unless a logout broadcast set isLoginOut.
 */
package com.dalvadex.shangm.act;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.follow.FollowFmt;
import com.dalvadex.shangm.act.follow.utils.FollowUtils;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.my.MineFmt;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.act.recomment.RecommentFmt;
import com.dalvadex.shangm.act.recomment.commentList.TripShareCommentFmt;
import com.dalvadex.shangm.app.DownloadAppService;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.AppDao;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LocationDataDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.NewInviteDAO;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.db.SyGgDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.func.installapp.DownloadMyAppService;
import com.dalvadex.shangm.model.AppConfig;
import com.dalvadex.shangm.model.TimeStamp;
import com.dalvadex.shangm.model.ad.AdData;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.group.SyLrResp;
import com.dalvadex.shangm.model.location.LocationData;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.mine.UnHdlerOrderNum;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.update.UpdateVersion;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.service.FriendsReceiveService;
import com.dalvadex.shangm.service.LivingActionTraceService;
import com.dalvadex.shangm.service.LocatedFromAmapService;
import com.dalvadex.shangm.service.LogActionSyncService;
import com.dalvadex.shangm.service.MsgBtnStateBizService;
import com.dalvadex.shangm.service.MsgBtnStatePublicBizService;
import com.dalvadex.shangm.service.MsgBtnStateService;
import com.dalvadex.shangm.service.PushLimitService;
import com.dalvadex.shangm.service.UpdateAdOnceService;
import com.dalvadex.shangm.service.UpdateUserProfileService;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.SoftKeyboardUtil;
import com.dalvadex.shangm.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * Implements the soft-keyboard listener so the bottom tab bar can be hidden while typing. Its own
 * onClick serves only the comment banner; the three tabs use the separate TabOnClickListener.
 */
public class MainAct extends BaseFragmentAct implements SoftKeyboardUtil.OnSoftKeyboardChangeListener, View.OnClickListener {
    private static final String TAG = "MainAct";
    @BindView(R.id.ll_tripshare) LinearLayout ll_tripshare;
    @BindView(R.id.iv_tripshare) ImageView iv_tripshare;
    @BindView(R.id.tv_tripshare) TextView tv_tripshare;
    @BindView(R.id.ll_sy) LinearLayout ll_sy;
    @BindView(R.id.iv_sy)ImageView iv_sy;
    @BindView(R.id.tv_sy)TextView tv_sy;
    @BindView(R.id.ll_mine) LinearLayout ll_mine;
    @BindView(R.id.iv_mine)ImageView iv_mine;
    @BindView(R.id.tv_mine)TextView tv_mine;
    @BindView(R.id.iv_mine_new) ImageView iv_mine_new;
    @BindView(R.id.iv_sy_new) ImageView iv_sy_new;
    @BindView(R.id.iv_tripshare_new) ImageView iv_tripshare_new;
    @BindView(R.id.iv_action_arrow) ImageView iv_action_arrow;
    @BindView(R.id.tv_comment_msg) TextView tv_comment_msg;
    @BindView(R.id.iv_head) ImageView iv_head;
    @BindView(R.id.ll_commemnnt) LinearLayout ll_commemnnt;
    @BindView(R.id.ll_bottom) LinearLayout ll_bottom;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private RecommentFmt recommentFmt;
    private FollowFmt followFmt;
    private MineFmt mineFmt;
    /**
     * Selected tab index: 0 is the recommend fragment, 1 the follow fragment and 2 the mine
     * fragment. hideFragment and showFragment read it, and it is persisted as the MAIN_INDEX
     * config value.
     */
    private int currentNum = 0;
    /**
     * Set by the first back press in onExit; a second press while it is still true leaves the app.
     */
    private boolean isExit = false;
    /**
     * True after tab 1 or 2 has been shown and reset when tab 0 is shown, so showFragment can tell
     * a return to tab 0 from another tab apart from a repeat tap on tab 0.
     */
    private boolean fromOtherTab = false;
    /**
     * Set only by the ACTION_DELETE_INDEX broadcast; when true, onDestroy and onExit delete
     * MAIN_INDEX instead of saving the current tab.
     */
    private boolean isLoginOut = false;
    /**
     * True from the start of getLoginToken until either of its two callbacks finishes, whether it
     * succeeds or fails.
     */
    private boolean isLoadingGroup = false;
    private TabOnClickListener tabOnClickListener;
    private LocalReceive localReceiver;
    private ScreenOffReceiver screenOffReceiver;
    private DownloadMyAppService.DownloadBinder mDownloadBinder;
    /**
     * Once true, uploadMapData skips both the location upload and the start of
     * LivingActionTraceService for the rest of this activity's life.
     */
    private boolean isChecked = false;
    /**
     * Makes sure the delayed start of LogActionSyncService is scheduled only once per activity
     * instance.
     */
    private boolean isAsyncLog = false;
    /**
     * Cached from the stored login info. A null value or "anony" sends a tap on the mine tab to
     * LoginAct instead of opening the tab.
     */
    private String token_type = null;
    private AlertDialog updateVersionDialog;
    private ProgressDialog pd;
    /**
     * Holds the version to download while storage permission is requested with code 2, so the
     * permission result can start the download.
     */
    private String apkVersion;
    /**
     * The "ad", "islogin" and "noAd" intent extras gate popAd: it runs only when islogin is empty
     * and ad is null, and a non-null noAd stops AdAct from being launched.
     */
    private String ad;
    private String islogin=null;
    private String noAd;
    /**
     * Key under which AppDao stores the time an ad was last shown; popAd reads and writes it.
     */
    public static final String AD_TIMEOUT = "AD_TIMEOUT_POP";
    private String new_user=null;
    /**
     * Group numbers (gno) that have unread messages, stored with the key equal to the value so
     * that repeats collapse. A non-empty map shows the iv_sy_new badge.
     */
    private ArrayMap<String,String> newGpMsg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);

        // Turns on hardware acceleration for this activity's window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        ButterKnife.bind(this, this);
        SoftKeyboardUtil.observeSoftKeyboard(this, this);
        ad = getIntent().getStringExtra("ad");
        islogin=getIntent().getStringExtra("islogin");
        noAd = getIntent().getStringExtra("noAd");
        // Loads the new-user flag from the local config table.
        new_user = SyConfigDao.getData(BaseFragmentAct.mApp.db,"NEW_USER");
        currentNum = 0;
            // No stored token: getLoginToken fetches one and then loads the follow list, showing a
            // progress dialog meanwhile.
            if(LoginDao.getToken(BaseFragmentAct.mApp.db)==null){
                getLoginToken();
            }
        LoginUser loginUser = UserProfileDao.getLoginUserInfo(mApp.db);
        // A token exists but no cached profile, so UpdateUserProfileService is started with the
        // token to fetch it.
        if(LoginDao.getToken(BaseFragmentAct.mApp.db)!=null&&loginUser==null){

            Intent intent = new Intent(mContext, UpdateUserProfileService.class);
            intent.putExtra("token", LoginDao.getToken(BaseFragmentAct.mApp.db));
            startService(intent);
        }
        LoginResponse loginReponse = LoginDao.getLoginInfo(mApp.db);
        // Binds the stored push_id as the JPush alias with no tags; mAliasCallback logs the result
        // and retries on timeout.
        if (loginReponse != null && loginReponse.getPush_id() != null) {
            JPushInterface.setAliasAndTags(MyApp.getContext(), loginReponse.getPush_id(), null, mAliasCallback);
        }


        // Runs before the permission checks so the first fragment and the broadcast receivers
        // exist whatever the dialogs do.
        initView();
        // The notification-permission dialog appears at most once per day. The date it was last
        // shown is saved under NO_PERMISSION_NOTIFICATION_TIME, and a saved value that is not
        // today lets it show again and stores today's date.
        if (!isNotificationEnabled(mContext)) {
            String confVal = SyConfigDao.getData(BaseFragmentAct.mApp.db, "NO_PERMISSION_NOTIFICATION_TIME");
            if (confVal == null || !DateUtil.isToday(confVal)) {
                mApp.no_permission_nofication = true;
                toPermissionSettingDialog(mContext, getString(R.string.lb_notification_permmision));

                AppConfig config = new AppConfig();
                config.setConfKey("NO_PERMISSION_NOTIFICATION_TIME");
                config.setConfVal(DateUtil.getToday());

                SyConfigDao.save(BaseFragmentAct.mApp.db, config);
            }
        }
        // Storage permission is checked first. Only when it is already granted do the location
        // check and didCheckUpdate run from onCreate; otherwise storage access is requested with
        // code 122 on API 23+, or a settings dialog is shown on older versions.
        if (!MyAlbumAct.checkReadPermissions(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果 API level 是大于等于 23(Android 6.0) 时
                    //请求权限
                    String[] permissions = {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                    requestPermissions(permissions, 122);
            } else {
                toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
            }
        }else{
            // Missing location permission is requested with code 128 on API 23+; older versions
            // show a dialog that points to the settings.
            if(!LocatedFromAmapService.checkLocationPermission(this)){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果 API level 是大于等于 23(Android 6.0) 时
                    //请求权限
                    String[] permissions = {
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    };
                    requestPermissions(permissions, 128);
                } else {
                    toPermissionSettingDialog(mContext, getString(R.string.lb_permission_location));
                }
            }
            // Runs only in the branch where storage permission is already held.
            didCheckUpdate();
        }
        }


    void initView(){
        // A blinking arrow: alpha goes from 1 to 0 over 500 ms and then reverses, repeating
        // forever, so one full blink takes 1 second.
        AlphaAnimation mHiddenAction = new AlphaAnimation(1.0f, 0.0f);
        mHiddenAction.setDuration(500);
        mHiddenAction.setInterpolator(new LinearInterpolator());
        mHiddenAction.setRepeatCount(Animation.INFINITE);
        mHiddenAction.setRepeatMode(Animation.REVERSE);
        iv_action_arrow.setAnimation(mHiddenAction);
        // The comment banner is handled by this activity's own onClick, not by the tab listener.
        ll_commemnnt.setOnClickListener(this);
        fragmentManager = getSupportFragmentManager();
        tabOnClickListener = new TabOnClickListener();
        ll_tripshare.setOnClickListener(tabOnClickListener);
        ll_sy.setOnClickListener(tabOnClickListener);
        ll_mine.setOnClickListener(tabOnClickListener);
        // Created before showFragment and before the receiver is registered, so LocalReceive never
        // finds it null.
        newGpMsg =new ArrayMap<String, String>();

        // currentNum is 0 at this point, so this first call creates and adds RecommentFmt.
        showFragment();
        // In-app actions go through LocalBroadcastManager; the receiver is unregistered in
        // onDestroy.
        localReceiver = new LocalReceive();
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_MAIN_GP_NEW_MSG_RP_ADD");
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_MAIN_GP_NEW_MSG_RP_REMOVE");
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_MAIN_NEW_FRINED_ADD");
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_MAIN_NEW_FRINED_RM");
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_TO_MAIN_MINE");
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_TO_MAIN_SY");
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_LOCATED_CHINA");
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_MAIN_UPD_VER_RM");
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_MIFMT_TO_WALLET");
        localFilter.addAction("ACTION_GOODS_ORDER_UNHANDLER");
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_UPDATE_MAIN_AD");
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_DELETE_INDEX");
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_RECOMMENT_NEW");
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_RECOMMENT_NOTI");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(localReceiver, localFilter);

        // Screen-off is a system broadcast, so it needs a context-registered receiver rather than
        // the local manager.
        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter screenOffIntentFilter = new IntentFilter();
        screenOffIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, screenOffIntentFilter);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Opens TripShareCommentFmt, then 10 ms later hides the banner and broadcasts
            // RecommentNew "N". This activity's own LocalReceive answers that broadcast by hiding
            // the iv_tripshare_new badge.
            case R.id.ll_commemnnt:
                Intent intent = new Intent(mContext,
                        TripShareCommentFmt.class);
                mContext.startActivity(intent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ll_commemnnt.setVisibility(View.GONE);
                        Intent intent1 = new Intent(
                                "com.dalvadex.shangm.action.ACTION_RECOMMENT_NEW");
                        intent1.putExtra("RecommentNew",
                                "N");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                                intent1);
                    }
                }, 10);
                break;
        }
    }


    /**
     * Each tab sets currentNum, calls showFragment and reports the tap to ClickActionTraceService
     * with an "act" code (TAP_TJ, TAP_SQ or TAP_ME).
     */
    private class TabOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_tripshare:
                    currentNum = 0;

                    showFragment();
                    Intent clickActionTraceServiceIntent_tripshare = new Intent(
                            mContext, ClickActionTraceService.class);
                    clickActionTraceServiceIntent_tripshare.putExtra("act",
                            "TAP_TJ");
                    mContext.startService(clickActionTraceServiceIntent_tripshare);
                    break;
                // Besides switching to tab 1, this tells listeners through the ACTION_SY_CLICK and
                // ACTION_RECOMMENT_CLICK broadcasts and stops any playing video.
                case R.id.ll_sy:

                    currentNum = 1;
                    showFragment();
                    Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_SY_CLICK");
                    intent.putExtra("click", "click");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                            intent);
                    JCVideoPlayer.releaseAllVideos();
                    Intent intent1 = new Intent("com.dalvadex.shangm.action.ACTION_RECOMMENT_CLICK");
                    intent1.putExtra("click", "click");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                            intent1);

                    Intent clickActionTraceServiceIntent_me = new Intent(
                            mContext, ClickActionTraceService.class);
                    clickActionTraceServiceIntent_me.putExtra("act", "TAP_SQ");
                    mContext.startService(clickActionTraceServiceIntent_me);
                    break;
                case R.id.ll_mine:
                    // token_type is only overwritten when the stored value is non-null, so a
                    // previously cached value survives missing login info.
                    LoginResponse loginResponse = LoginDao.getLoginInfo(BaseFragmentAct.mApp.db);
                    if(loginResponse!=null&&loginResponse.getToken_type()!=null){
                        token_type=loginResponse.getToken_type();
                    }
                    // Anonymous or unknown users go to LoginAct. currentNum stays the same, but
                    // the tap is still traced and videos are still released.
                    if(token_type==null||(!StringUtils.isEmpty(token_type)&&"anony".equals(token_type))){
                        startActivity(new Intent(MainAct.this,LoginAct.class));
                    }else {
                        currentNum = 2;
                        showFragment();
                    }
                    JCVideoPlayer.releaseAllVideos();
                    Intent clickActionTraceServiceIntent_mine = new Intent(
                            mContext, ClickActionTraceService.class);
                    clickActionTraceServiceIntent_mine.putExtra("act", "TAP_ME");
                    mContext.startService(clickActionTraceServiceIntent_mine);
                    break;
                default:
                    break;

            }

        }
    }

    /**
     * 隐藏fragment
     */
    private void hideFragment() {
        // Must run inside the transaction that showFragment has just begun. It hides every
        // fragment already created except the one for currentNum.
        if (recommentFmt != null && currentNum != 0) {
            transaction.hide(recommentFmt);
        }
        if (followFmt != null && currentNum != 1) {
            transaction.hide(followFmt);
        }
        if (mineFmt != null && currentNum != 2) {
            transaction.hide(mineFmt);
        }
    }

    /**
     * 显示Fragemnt
     */
    public void showFragment() {
        // Starts a new transaction on each call. Fragments are created on first use and afterwards
        // only shown or hidden, never replaced, so each tab keeps its state.
        transaction = fragmentManager.beginTransaction();
        hideFragment();
        switch (currentNum) {
            case 0:
                setTabState();
                if (recommentFmt == null) {
                    recommentFmt = new RecommentFmt();
                    Bundle bundle=new Bundle();
                    // Passes the islogin extra from the launching intent to the recommend
                    // fragment.
                    bundle.putString("islogin",islogin);
                    recommentFmt.setArguments(bundle);
                    transaction.add(R.id.ll_main_content,	 recommentFmt);
                } else {
                    // Coming back to tab 0 from another tab checks the local shared/live messages
                    // at the highest rank. With no list, or an empty list and no live rooms, the
                    // pull dialog is shown; with fewer than 5 messages, say 3, loadPullData runs.
                    // clickSameTabAction follows in every case. A repeat tap while already on tab
                    // 0 takes the else branch instead.
                    if (fromOtherTab) {
                        int rank = MsgDao.getMsgShareLiveMaxRank(BaseFragmentAct.mApp.db);
                        List<GMsg> temp = MsgDao.getMsgShareLive(BaseFragmentAct.mApp.db, rank);
                        // A null list short-circuits here, so size() is never called on null.
                        if (temp == null || (temp.size() == 0 && GpDao.findLiveRoom(BaseFragmentAct.mApp.db).size() == 0)) {
                            recommentFmt.showPullDataDialog();
                        } else if (temp.size() < 5) {
                            recommentFmt.loadPullData();
                        }
                        recommentFmt.clickSameTabAction();
                    } else {
                        recommentFmt.clickTabAndRefreshAction();
                    }
                    transaction.show(recommentFmt);
                }

                // Reset so that a second tap on tab 0 is treated as a refresh.
                fromOtherTab=false;
                break;
            case 1:
                setTabState();
                if (followFmt == null) {
                    followFmt = new FollowFmt();
                    Bundle bundle=new Bundle();
                    followFmt.setArguments(bundle);
                    transaction.add(R.id.ll_main_content, followFmt);
                } else {
                    transaction.show(followFmt);
                }

                fromOtherTab=true;
                break;
            case 2:
                setTabState();
                if (mineFmt == null) {
                    mineFmt = new MineFmt();
                    transaction.add(R.id.ll_main_content, mineFmt);
                } else {
                    transaction.show(mineFmt);
                }

                fromOtherTab=true;
                break;
            default:
                break;
        }
        // Allows state loss so tab switches driven by broadcasts still commit after
        // onSaveInstanceState has run.
        transaction.commitAllowingStateLoss();
    }

    private void setTabState() {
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

        // Analytics resume call, paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }
    /**
     * Keeps popAd to at most one call per activity instance.
     */
    private boolean isAd=false;
    @Override
    protected void onResume() {
        super.onResume();
        // Ads are attempted only when the activity was not opened with an islogin or ad extra.
        if(isAd==false&& StringUtils.isEmpty(islogin)&&ad==null)
        {
          isAd=true;
            popAd();
        }
        // The push alias is bound again on every resume.
        LoginResponse loginReponse = LoginDao.getLoginInfo(mApp.db);
        if (loginReponse != null && loginReponse.getPush_id() != null) {
            JPushInterface.setAliasAndTags(MyApp.getContext(), loginReponse.getPush_id(), null, mAliasCallback);
        }
        // An empty local contact table triggers FriendsReceiveService.
        if(ContactDao.getAllContactsCount(BaseFragmentAct.mApp.db)==0){
            startService(new Intent(this, FriendsReceiveService.class));
        }
        uploadMapData();
        getMsgReplyCount();
        // Clears the app's notifications on resume, and again in onStop.
        JPushInterface.clearAllNotifications(mContext);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JPushInterface.clearAllNotifications(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // The video player gets the back press first; when it returns true, the activity's default
        // handling is skipped.
        if (!JCVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Saves the current tab as MAIN_INDEX, or deletes it after a logout broadcast. For
        // example, leaving while on the mine tab saves "2".
        if (isLoginOut) {
            if (SyConfigDao.getData(mApp.db, "MAIN_INDEX") != null) {
                SyConfigDao.delete(mApp.db, "MAIN_INDEX");
            }
        } else {
            AppConfig AppConfig = new AppConfig();
            AppConfig.setConfKey("MAIN_INDEX");
            AppConfig.setConfVal(String.valueOf(currentNum));

            SyConfigDao.save(mApp.db, AppConfig);
        }

        // Both receivers are released here; the null checks cover a destroy that happens before
        // initView has run.
        if (localReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(localReceiver);
        }
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
        }

        // Stops the location service that didCheckUpdate or startOtherService started.
        stopService(new Intent(mContext, LocatedFromAmapService.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The video player takes precedence. Back is then routed to onExit, which needs two
        // presses; all other keys get the default handling.
        if (JCVideoPlayer.backPress()) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onExit();
            return true;
        }


        return super.onKeyDown(keyCode, event);
    }

    /**
     * 软键盘弹出时隐藏底部tab，收起时显示
     * @param softKeybardHeight
     * @param visible
     */
    @Override
    public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
        // Hiding the bar with GONE rather than INVISIBLE frees its space for the content above the
        // keyboard.
        if(visible)
            ll_bottom.setVisibility(View.GONE);
        else
            ll_bottom.setVisibility(View.VISIBLE);
    }

    /**
     * 接收文件读写权限回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, as when the request is interrupted, is ignored, and only the
        // first permission's result is checked.
        if (grantResults.length > 0) {
            // Code 2 comes from the update dialog: a denial shows the settings dialog, and a grant
            // downloads apkVersion when it is set.
            if (requestCode == 2) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //用户拒绝了权限 弹 出一个信息框
                    toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
                } else {
                    //用户允许了权限 下载新版本
                    if (apkVersion != null) {
                        loadApk(apkVersion);
                    }
                }
            }else if(requestCode == 122){
                // Code 122 comes from onCreate's storage request: a grant resumes JPush. Other
                // request codes fall through with no action.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //用户拒绝了权限 弹 出一个信息框
                    toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
                } else {
                    JPushInterface.resumePush(MyApp.getContext());
                }
            }
        }
    }

    /**
     * The first press shows a "press again" message, sends message 0 to exceptionHandler after
     * 2000 ms and clears any progress animation. A press while isExit is still true goes to the
     * home screen and ends the process.
     */
    private void onExit() {
        if (!isExit) {
            isExit = true;
            DialogUtils.showMessage(getApplicationContext(), getString(R.string.msg_exit_click_again));
            exceptionHandler.sendEmptyMessageDelayed(0, 2000);
            //清除进度动画
            DialogUtils.cleanProgress();
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            // The tab is saved here as in onDestroy, because System.exit ends the process without
            // running the activity's remaining lifecycle callbacks.
            if (isLoginOut) {
                if (SyConfigDao.getData(mApp.db, "MAIN_INDEX") != null) {
                    SyConfigDao.delete(mApp.db, "MAIN_INDEX");
                }
            } else {
                AppConfig AppConfig = new AppConfig();
                AppConfig.setConfKey("MAIN_INDEX");
                AppConfig.setConfVal(String.valueOf(currentNum));

                SyConfigDao.save(mApp.db, AppConfig);
            }

            System.exit(0);
        }
    }

    /**
     * Starts PushLimitService each time the screen turns off.
     */
    protected class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                startService(new Intent(mContext, PushLimitService.class));
            }
        }
    }

    /**
     * One receiver for all the local actions registered in initView. gno is read up front for the
     * two group actions, and after any action the iv_sy_new badge is recomputed from newGpMsg.
     */
    protected class LocalReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String gno= intent.getStringExtra("gno");
            // Removes a group whose messages are no longer new; an empty or unknown gno leaves the
            // map as it is.
            if ("com.dalvadex.shangm.action.ACTION_MAIN_GP_NEW_MSG_RP_REMOVE".equals(intent.getAction())) {
                if(newGpMsg!=null&&newGpMsg.size()>0) {
                    if(!StringUtils.isEmpty(gno)&&newGpMsg.containsKey(gno))
                        newGpMsg.remove(gno);
                }
            }else if ("com.dalvadex.shangm.action.ACTION_MAIN_GP_NEW_MSG_RP_ADD".equals(intent.getAction())) {
                // Adds the group only when GpDao knows it and reports more than 0 unread; an
                // existing key is simply overwritten.
                if(!StringUtils.isEmpty(gno)) {
                    SyLR gpItem = GpDao.getSyGp(BaseFragmentAct.mApp.db, gno);
                    if(gpItem!=null&&gpItem.getUnRead()>0)
                        newGpMsg.put( gno, gno);
                }

            } else if ("com.dalvadex.shangm.action.ACTION_TO_MAIN_MINE".equals(intent.getAction())) {
                // Opens the mine tab directly, without the login check that TabOnClickListener
                // performs.
                currentNum = 2;
                showFragment();
            } else if ("com.dalvadex.shangm.action.ACTION_TO_MAIN_SY".equals(intent.getAction())) {
                currentNum = 1;
                showFragment();
            } else if ("com.dalvadex.shangm.action.ACTION_MAIN_NEW_FRINED_ADD".equals(intent.getAction())) {
                // The mine badge shows when cnt + payNum + recNum is above 0 or RECOMMEND_FRIENDS
                // is non-empty. For example, cnt 0, payNum 0 and recNum 1 make it visible, while
                // all three 0 with no config value hide it. The same logic repeats in the next two
                // branches.
                long cnt = NewInviteDAO.getNewInviteCount(mApp.db);
                String val = SyConfigDao.getData(mApp.db, "RECOMMEND_FRIENDS");
                int payNum =0;
                int recNum =0;
                String json= SyConfigDao.getData(mApp.db,"GOODS_ORDER_UNHANDLER");
                if(json!=null){
                    // A null result from fromJson leaves both counts at 0.
                    UnHdlerOrderNum orderNum=UnHdlerOrderNum.fromJson(json);
                    if(orderNum!=null) {
                        payNum = orderNum.getPayNum();
                        recNum=orderNum.getRecNum();
                    }
                }
                if (recNum+payNum + cnt <= 0   && StringUtils.isEmpty(val) )
                    iv_mine_new.setVisibility(View.INVISIBLE);
                else
                    iv_mine_new.setVisibility(View.VISIBLE);
            } else if ("com.dalvadex.shangm.action.ACTION_MAIN_NEW_FRINED_RM".equals(intent.getAction())) {
                long cnt = NewInviteDAO.getNewInviteCount(mApp.db);
                String val = SyConfigDao.getData(mApp.db, "RECOMMEND_FRIENDS");
                int payNum =0;
                int recNum =0;
                String json= SyConfigDao.getData(mApp.db,"GOODS_ORDER_UNHANDLER");
                if(json!=null){
                UnHdlerOrderNum orderNum= UnHdlerOrderNum.fromJson(json);
                    if(orderNum!=null) {
                        payNum = orderNum.getPayNum();
                        recNum=orderNum.getRecNum();
                    }
                }
                if (payNum + recNum + cnt <= 0 && StringUtils.isEmpty(val) ) {
                    iv_mine_new.setVisibility(View.INVISIBLE);
                }else
                    iv_mine_new.setVisibility(View.VISIBLE);

            }else if ("ACTION_GOODS_ORDER_UNHANDLER".equals(intent.getAction())) {
                long cnt = NewInviteDAO.getNewInviteCount(mApp.db);
                String val = SyConfigDao.getData(mApp.db, "RECOMMEND_FRIENDS");
                int payNum =0;
                int recNum =0;
                String json= SyConfigDao.getData(mApp.db,"GOODS_ORDER_UNHANDLER");
                if(json!=null){
                    UnHdlerOrderNum orderNum=UnHdlerOrderNum.fromJson(json);
                    if(orderNum!=null) {
                        payNum = orderNum.getPayNum();
                        recNum=orderNum.getRecNum();
                    }
                }
                if (recNum+payNum + cnt <= 0   && StringUtils.isEmpty(val) )
                    iv_mine_new.setVisibility(View.INVISIBLE);
                else
                    iv_mine_new.setVisibility(View.VISIBLE);
            } else if ("com.dalvadex.shangm.action.ACTION_LOCATED_CHINA".equals(intent.getAction())) {

                // Posts the latest stored location (lng, lat, street, city, prov and getCty() as
                // "state") to the service URL with no callbacks, the same request uploadMapData
                // makes.
                LocationData locationData = LocationDataDao.getLatestLocation(mApp.db);
                if (locationData != null) {
                    Log.i(TAG, "传位置" + locationData.getStreet());
                    RequestParams rp = new RequestParams(
                            getResources().getString(R.string.http_service_url)
                                    + "/god/groupLiveRoom/605262");
                    rp.addBodyParameter("lng", String.valueOf(locationData
                            .getLng()));
                    rp.addBodyParameter("lat", String.valueOf(locationData
                            .getLat()));
                    rp.addBodyParameter("street", locationData
                            .getStreet());
                    rp.addBodyParameter("city", locationData.getCity());
                    rp.addBodyParameter("prov", locationData
                            .getProv());
                    rp.addBodyParameter("state", locationData.getCty());

                    HttpUtil.getInstance().HttpPost(rp, null, null);
                }
            } else if ("com.dalvadex.shangm.action.ACTION_MIFMT_TO_WALLET".equals(intent.getAction())) {
                // Switches to tab 1.
                currentNum = 1;
                showFragment();
            }else if ("com.dalvadex.shangm.action.ACTION_DELETE_INDEX".equals(intent.getAction())) {
                // Only records state: currentNum becomes 2 without showFragment, and isLoginOut
                // makes destroy or exit delete MAIN_INDEX.
                isLoginOut = true;
                currentNum = 2;
            }else if ("com.dalvadex.shangm.action.ACTION_RECOMMENT_NEW".equals(intent.getAction())) {
                // "Y" shows the recommend-tab badge; any other value, including a missing extra,
                // hides it.
                String RecommentNew=intent.getStringExtra("RecommentNew");
                if(RecommentNew!=null&&RecommentNew.equals("Y"))
                    iv_tripshare_new.setVisibility(View.VISIBLE);
                else
                    iv_tripshare_new.setVisibility(View.INVISIBLE);
            }else if ("com.dalvadex.shangm.action.ACTION_RECOMMENT_NOTI".equals(intent.getAction())) {
                String cnt=intent.getStringExtra("cnt");
                String head=intent.getStringExtra("head");
                // The banner needs a positive cnt and a non-empty head. Counts above 9999 are
                // capped, so "12000" reads "9999+条新消息" and "5" reads "5条新消息".
                if(!StringUtils.isEmpty(cnt)&&Integer.parseInt(cnt)>0&&!StringUtils.isEmpty(head)){
                    ll_commemnnt.setVisibility(View.VISIBLE);
                    if(Integer.parseInt(cnt)>9999)
                        tv_comment_msg.setText("9999+条新消息");
                    else
                        tv_comment_msg.setText(cnt+"条新消息");
                    ImageLoader.getInstance().displayImage(head,
                            iv_head,
                            ImageUtil.getHeadFOptionsInstance());
                }
            }
            // Runs after every action, so the group badge always matches the map.
            if(newGpMsg!=null&&newGpMsg.size()>0)
                iv_sy_new.setVisibility(View.VISIBLE);
            else
                iv_sy_new.setVisibility(View.INVISIBLE);
        }
    }





    /**
     * Reads the static OP_POST_NOTIFICATION field of AppOpsManager by reflection and calls
     * checkOpNoThrow(op, uid, package), returning true only for MODE_ALLOWED. Below API 19 it
     * returns true without checking. Any reflection exception returns false, which leads onCreate
     * to show the notification dialog.
     */
    private boolean isNotificationEnabled(Context context) {

        String CHECK_OP_NO_THROW = "checkOpNoThrow";
        String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
            }

            if (appOpsClass == null) {
                return true;
            }

            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // The field is static, so Field.get ignores the object it is passed.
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

        return false;
    }



    /**
     * 获取登录token并加载关注列表
     */
    private void getLoginToken() {
        // The progress dialog is keyed by TAG so it can be dismissed from either step of the
        // chain.
        isLoadingGroup = true;
        DialogUtils.showMyProgressWithContent(TAG, mContext, mContext.getResources().getString(R.string.lb_loading), true);
        FollowUtils.getLoginToken(mContext, new ActionCallbackListener<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse data) {
                // The follow list loads only after the token request succeeds. On success the
                // alias is bound again and ACTION_GROUP_UPDATE_FINISH is broadcast so group lists
                // refresh.
                FollowUtils.loadTouristFollowListData(mContext, new ActionCallbackListener<SyLrResp>() {
                    @Override
                    public void onSuccess(SyLrResp data) {

                        LoginResponse loginReponse = LoginDao.getLoginInfo(mApp.db);
                        if (loginReponse != null && loginReponse.getPush_id() != null) {
                            JPushInterface.setAliasAndTags(MyApp.getContext(), loginReponse.getPush_id(), null, mAliasCallback);
                        }
                        Intent updateGroupListIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_FINISH");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(updateGroupListIntent);
                        isLoadingGroup = false;
                        DialogUtils.disMyProgress(TAG);
                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {
                        isLoadingGroup = false;
                        DialogUtils.disMyProgress(TAG);
                    }
                });
                // The three MsgBtnState services start as soon as the follow-list request is
                // issued, not after it completes.
                mContext.startService(new Intent(mContext, MsgBtnStateService.class));
                mContext.startService(new Intent(mContext, MsgBtnStateBizService.class));
                mContext.startService(new Intent(mContext, MsgBtnStatePublicBizService.class));
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                isLoadingGroup = false;
                DialogUtils.disMyProgress(TAG);
            }
        });
    }



    /**
     * 检查更新
     */
    private void didCheckUpdate() {
        // On success, the update dialog opens 3 seconds later and the location and ad services are
        // started, with startOtherService starting them again. On failure only startOtherService
        // runs. Calling startService on a running service delivers a new start command; it does
        // not create a second instance.
        FollowUtils.didCheckUpdate(mContext, new ActionCallbackListener<UpdateVersion>() {
            @Override
            public void onSuccess(UpdateVersion data) {
                String ver = data.getVer();
                String desc = data.getDesc();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateVersionDialog(mContext, ver, desc);
                    }
                }, 3000);
                startService(new Intent(mContext, LocatedFromAmapService.class));
                Intent updateAdIntent = new Intent(mContext, UpdateAdOnceService.class);
                updateAdIntent.putExtra("token", LoginDao.getToken(mApp.db));
                startService(updateAdIntent);
                startOtherService();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                startOtherService();
            }
        });
    }

    /**
     * Starts location tracking and the one-time ad update, passing along the currently stored
     * token.
     */
    private void startOtherService(){
        startService(new Intent(mContext, LocatedFromAmapService.class));
        Intent updateAdIntent = new Intent(mContext, UpdateAdOnceService.class);
        updateAdIntent.putExtra("token", LoginDao.getToken(mApp.db));
        startService(updateAdIntent);
    }

    /**
     * Reuses a single dialog instance across calls. show() runs first so the dialog installs its
     * own layout, and then the window content is replaced with dialog_confirm.
     */
    public void showUpdateVersionDialog(Context mContext, String ver, String desc) {
        if (mContext != null) {
            if (updateVersionDialog == null) {
                updateVersionDialog = new AlertDialog.Builder(mContext).create();
            }

            updateVersionDialog.show();
            // A color of 0 gives a transparent window background, so only the custom layout's
            // shape is visible.
            updateVersionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            updateVersionDialog.getWindow().setContentView(R.layout.dialog_confirm);
            // For ver "2.1" and an empty desc, the text reads lb_new_version + "2.1", two
            // newlines, lb_update_content, then lb_update_experience as the fallback description.
            StringBuilder sb = new StringBuilder();
            if (!StringUtils.isEmpty(ver)) {
                sb.append(getResources().getString(R.string.lb_new_version) + ver + "\n\n");
            }
            sb.append(getResources().getString(R.string.lb_update_content));
            if (!StringUtils.isEmpty(desc)) {
                sb.append(desc);
            } else {
                sb.append(getResources().getString(R.string.lb_update_experience));
            }

            ((TextView) updateVersionDialog.findViewById(R.id.tv_content)).setText(sb.toString());
            TextView tv_cancel = (TextView) updateVersionDialog.getWindow().findViewById(R.id.tv_cancel);
            TextView tv_sure = (TextView) updateVersionDialog.getWindow().findViewById(R.id.tv_sure);
            tv_sure.setText(getString(R.string.lb_update_now));

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateVersionDialog.dismiss();
                }
            });

            final String finalVer = ver;
            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateVersionDialog.dismiss();

                    // Without storage permission, it requests it with code 2, and
                    // onRequestPermissionsResult handles the answer; with permission, it stores
                    // the version and downloads right away.
                    if (!MyAlbumAct.checkReadPermissions(mContext)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果 API level 是大于等于 23(Android 6.0) 时
                                //请求权限
                                String[] permissions = {
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                };
                                requestPermissions(permissions, 2);


                        } else {
                            toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
                        }
                    } else {
                        apkVersion = finalVer;
                        loadApk(apkVersion);
                    }
                }
            });
        }
    }

    /**
     * The dialog cannot be cancelled by back or by an outside touch. The "%dKB / %dKB" format
     * shows progress and max as kilobytes, and DownloadAppService is handed the dialog to update.
     */
    private void loadApk(String ver) {
        pd = new ProgressDialog(mContext);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(getResources().getString(R.string.lb_down_new_apk_ing));
        pd.setProgressNumberFormat("%dKB / %dKB");
        pd.show();

        DownloadAppService update = new DownloadAppService(ver, mContext, pd);
        update.execute();
    }
    /**
     * The first call, with no stored time, only saves "1" under AD_TIMEOUT and shows nothing.
     * Later calls see a value above 0, pick an ad and, when AdAct is launched, store the current
     * second count. Any exception, such as a non-numeric stored value, is logged and the ad is
     * skipped.
     */
    private void popAd() {
        try{
            String lts = AppDao.getTimeStamp(BaseFragmentAct.mApp.db, MainAct.AD_TIMEOUT);

            if (lts == null) {
                lts = "0";
            }
            long lastAdTime = Long.valueOf(lts);
            long thisTime = DateUtil.getSysTimeSecond();
            final TimeStamp stamp = new TimeStamp();
            stamp.seturl(MainAct.AD_TIMEOUT);
            if (lastAdTime > 0) {
                LocationData locationData = LocationDataDao.getLatestLocation(mApp.db);
                // Location preference is city, then prov, then getCty(), and finally "ALL" when no
                // fix or no field is set.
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

                // Falls back to the "ALL" ad list when nothing matches the location.
                List<AdData> adList =SyGgDao.getAllAd(BaseFragmentAct.mApp.db, location);
                if (adList == null || (adList != null && adList.size() == 0)) {
                    adList = SyGgDao.getAllAd(BaseFragmentAct.mApp.db, "ALL");
                }
                if (adList != null && adList.size() > 0) {
                    Random random = new Random();
                    // Picks a random index in [0, size). A null entry or one without an image is
                    // replaced by the single "ALL" ad from getAd.
                    int result = random.nextInt(adList.size());
                    AdData adData = adList.get(result);
                    if (adData == null || StringUtils.isEmpty(adData.getImg())) {
                        adData = SyGgDao.getAd(BaseFragmentAct.mApp.db, "ALL");
                    }
                    if (adData != null && adData.getImg() != null && noAd == null) {
                        stamp.setLts(String.valueOf(thisTime));
                        AppDao.saveTimeStamp(BaseFragmentAct.mApp.db, stamp);
                        Intent intent = new Intent(mContext, AdAct.class);
                        intent.putExtra("ad", adData);
                        startActivity(intent);
                        // Opens the ad with no transition animation.
                        overridePendingTransition(0, 0);
                    }
                }
            } else {
                stamp.setLts("1");
                AppDao.saveTimeStamp(BaseFragmentAct.mApp.db, stamp);
            }
        }catch(Exception e){
            Log.i(TAG,"",e);
        }
    }

    /**
     * Until isChecked is set, every resume uploads the latest fix, provided its lts is above 0,
     * and starts LivingActionTraceService.
     */
    private void uploadMapData() {
        if (!isChecked) {
            LocationData ltsLocation = LocationDataDao.getLatestLocation(mApp.db);
            if (ltsLocation != null&&ltsLocation
                    .getLts()!=null&&ltsLocation
                    .getLts()>0) {
                RequestParams rp = new RequestParams(
                        getResources().getString(R.string.http_service_url)
                                + "/god/groupLiveRoom/605262");
                rp.addBodyParameter("lng", String.valueOf(ltsLocation
                        .getLng()));
                rp.addBodyParameter("lat", String.valueOf(ltsLocation
                        .getLat()));
                rp.addBodyParameter("street", ltsLocation.getStreet());
                rp.addBodyParameter("city", ltsLocation.getCity());
                rp.addBodyParameter("prov", ltsLocation.getProv());
                rp.addBodyParameter("state", ltsLocation.getCty());

                HttpUtil.getInstance().HttpPost(rp, null, null);

                // isChecked becomes true only when getSysTimeSecond() minus the fix's lts is below
                // 1800000 and beCn is "Y"; otherwise the upload repeats on the next resume.
                if((DateUtil.getSysTimeSecond() - ltsLocation
                        .getLts()) < 1800000&& "Y".equals(ltsLocation.getBeCn())) {
                    isChecked = true;
                }
            }

            startService(new Intent(mContext, LivingActionTraceService.class));
        }

        // LogActionSyncService starts 30 seconds after the first resume, once per activity
        // instance.
        if (!isAsyncLog) {//启动异步日志服务
            isAsyncLog = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startService(new Intent(mContext, LogActionSyncService.class));
                }
            }, 30 * 1000);
        }
    }
    /**
     * 获取未回复人数和头像信息
     */
    private void getMsgReplyCount(){
        // A positive cnt shows the banner with the capped text and the head image. Both outcomes
        // broadcast RecommentNew "N", which hides the recommend-tab badge.
        FollowUtils.getMsgReplyCount(mContext, new ActionCallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                if(data!=null){
                    try {
                        // getString throws when the key is missing and parseInt throws on
                        // non-numeric text; the catch below hides the banner in both cases.
                        String cnt=data.getString("cnt");
                        String head=data.getString("head");
                        if (!StringUtils.isEmpty(cnt)&&Integer.parseInt(cnt)>0){
                            ll_commemnnt.setVisibility(View.VISIBLE);
                            if(Integer.parseInt(cnt)>9999)
                                tv_comment_msg.setText("9999+条新消息");
                            else
                                tv_comment_msg.setText(cnt+"条新消息");
                            ImageLoader.getInstance().displayImage(head,
                                    iv_head,
                                    ImageUtil.getHeadFOptionsInstance());
                            Intent intent1 = new Intent(
                                    "com.dalvadex.shangm.action.ACTION_RECOMMENT_NEW");
                            intent1.putExtra("RecommentNew",
                                    "N");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                                    intent1);
                        }else{
                            if(ll_commemnnt!=null)
                                ll_commemnnt.setVisibility(View.GONE);
                            Intent intent1 = new Intent(
                                    "com.dalvadex.shangm.action.ACTION_RECOMMENT_NEW");
                            intent1.putExtra("RecommentNew",
                                    "N");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                                    intent1);
                        }
                    } catch (Exception e) {
                        if(ll_commemnnt!=null)
                            ll_commemnnt.setVisibility(View.GONE);
                    }
                }
                else {
                    if(ll_commemnnt!=null)
                        ll_commemnnt.setVisibility(View.GONE);
                }
            }

            // On failure the banner keeps whatever state it had before.
            @Override
            public void onFailure(String errorEvent, String message) {

            }
        });
    }
    /**
     * Code 0 is logged as success. Code 6002 schedules another bind 5000 ms later using the
     * freshly read push_id, then resumes push. Because this same callback is passed again,
     * repeated timeouts keep retrying. Any other code is logged as an error.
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
                    // 延迟 5 秒后重新设置别名
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoginResponse loginReponse = LoginDao.getLoginInfo(mApp.db);
                            if (loginReponse != null && loginReponse.getPush_id() != null) {
                                JPushInterface.setAliasAndTags(MyApp.getContext(), loginReponse.getPush_id(), null, mAliasCallback);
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
}
