/*
 * Runs a group chat screen for the group number passed in the "gno" intent extra. Messages are
 * read from the local database in pages of up to 20, walking back in time: minLts holds the oldest
 * loaded timestamp and bounds the next page. Network loads through LoadChatDataUtils only trigger
 * a re-read of that page, and do not merge the returned list. The msgs list is shared with
 * GpChatAdapter and is changed in place before each adapter notification. A broadcast receiver
 * edits that list, the title, admin and ban state, and chains audio playback. onResume runs a
 * payment check for group types "20" and "25", and that check can show dialogs or close the
 * screen.
 */
package com.dalvadex.shangm.act.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseFragmentAct;
import com.dalvadex.shangm.act.chat.send.SendMsgPushFmt;
import com.dalvadex.shangm.act.chat.setting.LiveRoomSettingAct;
import com.dalvadex.shangm.act.chat.setting.gpsetting.GpSettingAct;
import com.dalvadex.shangm.act.chat.setting.gpsetting.GpSingleSettingAct;
import com.dalvadex.shangm.act.chat.utils.GpDialogUtils;
import com.dalvadex.shangm.act.chat.utils.IntentUtils;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.chat.viewholder.ViewHolderUtils;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.my.Charge.ChargeAct;
import com.dalvadex.shangm.act.publicfunc.AndroidBug5497Workaround;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.app.AppManager;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.AppDao;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.DoneAudioDao;
import com.dalvadex.shangm.db.DraftMsgDao;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.PushContent;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.goods.SyGoodsPayInfoModel;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.GroupPayment;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.AudioMsg;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.pay.Payment;
import com.dalvadex.shangm.service.AudioMsgPlayerService;
import com.dalvadex.shangm.service.AudioMsgRecorderService;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.service.GroupDownVideoService;
import com.dalvadex.shangm.service.GroupMsgSendAudioService;
import com.dalvadex.shangm.service.GroupReceiveService;
import com.dalvadex.shangm.service.LiveVirtualProService;
import com.dalvadex.shangm.service.SecurityContextService;
import com.dalvadex.shangm.utils.AutoHorizontalScrollTextView;
import com.dalvadex.shangm.utils.ChatHeadUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.NetUtils;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.chatutils.ChatFeeUtils;
import com.dalvadex.shangm.utils.likeUtils.LikeUtils;
import com.dalvadex.shangm.utils.orderutils.OrderUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat activity that binds its views with ButterKnife in onCreate and handles clicks for the title
 * bar, the reply notice bar, the input area and the sealed-group panel.
 */
@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements OnClickListener {

    public static final String TAG = "GroupChatAct";
    /**
     * Shows msgs through GpChatAdapter. Index 0 holds the oldest loaded message and the last index
     * the newest, so "scroll to bottom" means msgs.size() - 1.
     */
    @BindView(R.id.lv_group)
    public RecyclerView listView;
    @BindView(R.id.iv_head)
    ImageView iv_head;
    @BindView(R.id.iv_left)
    ImageView iv_left;
    @BindView(R.id.iv_right)
    ImageView iv_right;
    /**
     * Panel covering the chat when updateTip receives error "-2" with ban level 1 or 2.
     */
    @BindView(R.id.ll_group_seal)
    LinearLayout ll_group_seal;
    @BindView(R.id.tv_seal_title)
    TextView tv_seal_title;
    @BindView(R.id.ll_group_seal_back)
    LinearLayout ll_group_seal_back;
    /**
     * Leave-group button inside the seal panel. updateTip hides it when the stored open id equals
     * the group's oid and shows it otherwise.
     */
    @BindView(R.id.ll_group_seal_out)
    LinearLayout ll_group_seal_out;
    /**
     * Reply notice bar. getActionRep and the ACTION_RECOMMENT_NOTI broadcast show it only when the
     * count is above zero.
     */
    @BindView(R.id.ll_commemnnt)
    LinearLayout ll_commemnnt;
    @BindView(R.id.tv_title)
    AutoHorizontalScrollTextView tv_title;
    @BindView(R.id.tv_comment_msg)
    TextView tv_comment_msg;
    @BindView(R.id.iv_action_arrow)
    ImageView iv_action_arrow;
    @BindView(R.id.fl_main)
    FrameLayout fl_main;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    @BindView(R.id.ll_main_content)
    public FrameLayout ll_main_content;
    @BindView(R.id.v_divider)
    public View v_divider;
    @BindView(R.id.v_divider1)
    public View v_divider1;

    /**
     * Bottom input fragment added in createView. Clicks on the content area and backAction use it
     * to hide the soft keyboard.
     */
    private SendMsgPushFmt sendMsgpushFmt;
    /**
     * Most rows getPageData returns per call. Pages smaller than this happen only when fewer rows
     * remain under minLts.
     */
    public static final int PAGE_ITEM_CNT = 20;
    /**
     * Message list in display order. The field is never reassigned: every path clears, adds,
     * prepends or removes in place and then notifies the adapter.
     */
    public List<GMsg> msgs = new ArrayList<>();
    private GpChatAdapter adapter;
    public SyLR gp;
    public LinearLayoutManager mLayoutManager;
    public GroupForbidden forbidden;
    public MyReceive myReceive;
    /**
     * Upper timestamp bound for getPageData, normally the lts of msgs.get(0). Long.MAX_VALUE means
     * "start from the newest", so full reloads reset it before querying.
     */
    private long minLts = Long.MAX_VALUE;
    /**
     * Last first-visible adapter position, refreshed on every scroll and read when scrolling goes
     * idle to detect the top of the list.
     */
    private int firstVisibleItem = 0;
    private PopupWindow window;

    public LoginUser user;
    /**
     * Guard that stops the scroll listener from starting a second page load. It is cleared when a
     * database page is prepended or when an older-data network call returns.
     */
    private boolean loadingMoreData;
    /**
     * When false, onPause leaves the audio player service running once and sets the flag back to
     * true, so only the next pause is skipped.
     */
    public boolean stopPlayVoice = true;
    /**
     * Admin id list taken from a successful payment check or from the admin settings broadcast,
     * and used to recompute isAdmin.
     */
    public List<String> adminIds;
    /**
     * Token type of the stored login. The value "anony" sends comment, setting and charge actions
     * to the login screen instead.
     */
    public String token_type = null;

    public boolean isAdmin = false;
    public boolean popSoftKey;
    public GroupPayment payment;
    public boolean isRequiredPay = true;
    /**
     * Request codes for ChargeAct. onActivityResult re-runs checkPayment for EDIT_CHARGE and pays
     * for goodsPayInfoModel for EDIT_CHARGE_PAY_PROD.
     */
    public static final int EDIT_CHARGE = 1024;
    public static final int EDIT_CHARGE_PAY_PROD = 1025;
    public static final int PayForGoods = 20002;
    /**
     * Goods saved by enterRechargeAct so they can be paid for once ChargeAct returns RESULT_OK.
     */
    SyGoodsPayInfoModel goodsPayInfoModel;
    private boolean kfTips;
    /**
     * Set when the admin tip text has YinLiuTips appended. showPopwindow then colours that
     * appended tail red.
     */
    private boolean phushRedTip;

    /**
     * Sets up the window, content layout and keyboard resize workaround. It registers the activity
     * with the app and the activity stack, binds views, then loads the group for the "gno" extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        w.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.act_group_chat);
        AndroidBug5497Workaround.assistActivity(findViewById(R.id.rl_content));
        // Empties ChatHeadUtil's shared nickname map each time this screen is created.
        ChatHeadUtil.nickNameMap.clear();
        MyApp.getInstance().register(this);
        AppManager.getAppManager().addActivity(this);
        ButterKnife.bind(this, this);
        LoadChatDataUtils.getProgramId(mContext, mApp);
        gno = getIntent().getStringExtra("gno");

        // The views, adapter, data load and receiver are set up only for a non-empty group number.
        // Otherwise gp becomes a bare SyLR and myReceive stays null.
        if (!StringUtils.isEmpty(gno)) {
            gp = GpDao.getSyGp(mApp.db, gno);
            LoginResponse loginResponse = LoginDao.getLoginInfo(mApp.db);
            if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())) {
                token_type = loginResponse.getToken_type();
            }
            user = UserProfileDao.getLoginUserInfo(mApp.db);
            // createView must run first because bindData's showData uses adapter and
            // mLayoutManager, which createView creates.
            createView();
            bindData();
        } else {
            gp = new SyLR();
            // An empty but non-null gno is still copied into the placeholder gp.
            if (gno != null) {
                gp.setGno(gno);
            }
        }
    }

    /**
     * The video player gets the back press first. Only when JCVideoPlayer.backPress() returns
     * false does the screen run backAction and close.
     */
    @Override
    public void onBackPressed() {
        if (!fm.jiecao.jcvideoplayer_lib.JCVideoPlayer.backPress()) {
            backAction();
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * myReceive was registered twice in bindData, once with LocalBroadcastManager and once with
     * the system, so both registrations are removed here. It is null when gno was empty.
     */
    @Override
    protected void onDestroy() {
        if (myReceive != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceive);
            unregisterReceiver(myReceive);
        }

        // The player service started in onResume is stopped here as well as in onPause.
        Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
        stopService(playerIntent);

        super.onDestroy();
    }

    /**
     * Stops the recorder and virtual-pro services on every pause. The player service is stopped
     * unless stopPlayVoice was cleared for this pause. Playing videos are released.
     */
    @Override
    protected void onPause() {
        if (stopPlayVoice) {
            Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
            stopService(playerIntent);
        } else {
            stopPlayVoice = true;
        }
        Intent recorderIntent = new Intent(mContext, AudioMsgRecorderService.class);
        stopService(recorderIntent);
        Intent virtulIntent = new Intent(mContext, LiveVirtualProService.class);
        stopService(virtulIntent);

        // Saves the end action time only when the logged-in user's uoid equals the group's oid. A
        // null user or oid throws, and the empty catch ignores it.
        try {
            if (user.getUoid().equals(gp.getOid())) {
                LoadChatDataUtils.saveEndActionTime(gp.getGno());
            }
        } catch (Exception e) {
        }

        JCVideoPlayer.releaseAllVideos();
        super.onPause();
    }

    /**
     * Starts the player, video download and recorder services that onPause stops. It decides
     * whether a payment check is needed, then refreshes the reply count.
     */
    @Override
    protected void onResume() {
        Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
        startService(playerIntent);
        Intent downIntent = new Intent(mContext, GroupDownVideoService.class);
        startService(downIntent);
        Intent recorderIntent = new Intent(mContext, AudioMsgRecorderService.class);
        startService(recorderIntent);

        // Only group types "20" and "25" go through checkPayment. For every other type, including
        // a null gp type, isRequiredPay is cleared.
        if (gp != null && ("20".equals(gp.getTp()) || "25".equals(gp.getTp()))) {
            isRequiredPay = true;
            checkPayment();
        } else {
            isRequiredPay = false;
        }

        getActionRep();

        if (forbidden != null && forbidden.getIsShake() != null && forbidden.getIsShake().equals("Y")) {
        }
        super.onResume();
    }

    /**
     * Builds the list and its listeners and attaches the input fragment. The adapter is built from
     * the field values of this moment, when adminIds and forbidden are still null because
     * getTipTask and the payment check run later.
     */
    private void createView() {
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setImageResource(R.drawable.title_bar_return_selector);
        iv_right.setImageResource(R.drawable.nav_gp_more);

        mLayoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(mLayoutManager);

        adapter = new GpChatAdapter(mApp, this, msgs, gp, adminIds, user, token_type, forbidden);
        listView.setAdapter(adapter);
        // The scroll listener loads older pages at the top. The layout listener switches
        // stack-from-end depending on whether the content overflows.
        listView.addOnScrollListener(new MyOnScrollListener());
        listView.addOnLayoutChangeListener(new MyLayoutChangeListener());

        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        sendMsgpushFmt = new SendMsgPushFmt();
        // Places SendMsgPushFmt into ll_main_content. commitAllowingStateLoss lets the commit go
        // through even if state was already saved.
        transaction.add(R.id.ll_main_content, sendMsgpushFmt);
        transaction.commitAllowingStateLoss();
        sendMsgpushFmt.showBottomBoard();
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        ll_commemnnt.setOnClickListener(this);
        ll_main_content.setOnClickListener(this);
        ll_group_seal_back.setOnClickListener(this);
        ll_group_seal_out.setOnClickListener(this);
    }

    /**
     * Fills the title, loads the first page, fetches tips, starts the security service if needed
     * and registers for broadcasts. It ends with a "GPB_IN" trace event.
     */
    private void bindData() {
        if (gp != null && gp.getNm() != null) {
            tv_title.setText(gp.getNm());
        }

        // For type "10" groups a non-empty contact note found by gno replaces the group name in
        // the title.
        if (gp != null && gp.getTp() != null && gp.getTp().equals("10")) {
            Contact cc = ContactDao.getContactByGno(ViewHolderUtils.getDb(), gp.getGno());
            if (cc != null && !StringUtils.isEmpty(cc.getNote())) {
                tv_title.setText(cc.getNote());
            }
        }
        showData();
        getTipTask();
        // SecurityContextService is started only while mApp.oss is still null.
        if (mApp.oss == null) {
            Intent serviceIntent = new Intent(GroupChatAct.this, SecurityContextService.class);
            startService(serviceIntent);
        }

        myReceive = new MyReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalvadex.shangm.action.ACTION_GP_DID_GROUP_PAY");
        filter.addAction("com.dalvadex.shangm.action.ACTION_CHAT_CHANCE_MEMNER");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Actions ending in the group number match only this group's broadcasts. For gno "g7" the
        // filter holds "com.dalvadex.shangm.action.ACTION_GROUP_DISMISSg7".
        filter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_DISMISS" + gp.getGno());
        filter.addAction("com.dalvadex.shangm.action.ACTION_MSG_REFRESH");

        filter.addAction("com.dalvadex.shangm.action.ACTION_MSG_req_PAY");
        filter.addAction("com.dalvadex.shangm.action.ACTION_RECOMMENT_NOTI");
        filter.addAction("com.dalvadex.shangm.action.ACTION_COIN_CHANGE");
        filter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_NAME");
        filter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_TO_KF_ACT" + gp.getGno());
        filter.addAction("com.dalvadex.shangm.action.ACTION_LIVE_ANCHOR_SERVICE");

        filter.addAction("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + gp.getGno());
        filter.addAction("com.dalvadex.shangm.action.ACTION_SEND_MSG_SINGLE_TEXT_" + gp.getGno());
        filter.addAction("com.dalvadex.shangm.action.ACTION_JPUSH_REFRSH_NEW_DATA_LTS" + gp.getGno());
        filter.addAction("com.dalvadex.shangm.action.ACTION_GP_UPDATE_CHAT_MSG" + gp.getGno());
        filter.addAction("com.dalvadex.shangm.action.ACTION_GP_REMOVE_CHAT_MSG" + gp.getGno());

        filter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_UI_START");
        filter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START");
        filter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_UI_FINISH");
        filter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_FINISH");
        filter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_FAIL");
        filter.addAction("com.dalvadex.shangm.action.ACTION_ADMIN_GAG_SENDMSG");
        filter.addAction("ACTION_LIVE_ROOM_SETTING_ADDFRIEND_ST");
        filter.addAction("ACTION_LIVE_ROOM_SETTING_ADMINS_ST");
        filter.addAction("com.dalvadex.shangm.action.ACTION_NO_PERMISSION");


        // The receiver is registered locally for app broadcasts and with the system for
        // connectivity changes. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceive, filter);
        registerReceiver(myReceive, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Records that this group was opened, with the group number as "ext". backAction sends the
        // matching "GPB_OUT".
        Intent intent = new Intent(mContext, ClickActionTraceService.class);
        intent.putExtra("act", "GPB_IN");
        intent.putExtra("ext", gno);
        startService(intent);

    }

    /**
     * Back runs backAction before finish. The seal panel's back button only finishes. Leaving the
     * group deletes its draft and finishes only when exitGp succeeds.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                backAction();
                finish();
                break;
            case R.id.iv_right:
                enterSetting();
                break;
            case R.id.ll_main_content:
                sendMsgpushFmt.hideSoftKeyBoard();
                break;
            case R.id.ll_group_seal_back:
                finish();
                break;
            case R.id.ll_group_seal_out:
                DraftMsgDao.deleteDraft(mApp.db, gp.getGno());
                LoadChatDataUtils.exitGp(mContext, true, gp.getGno(), new ActionCallbackListener<EntityData>() {
                    @Override
                    public void onSuccess(EntityData data) {
                        finish();
                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {

                    }
                });
                break;

            case R.id.ll_commemnnt:
                // Anonymous sessions go to login. Others open the reply view anchored on the
                // notice bar.
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    IntentUtils.enterLogin(mContext);
                } else {
                    IntentUtils.enterActionView(mContext, ll_commemnnt);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared exit steps for the title-bar back button and the hardware back button. It tells
     * GroupReceiveService to mark this group as read, hides the keyboard and traces "GPB_OUT".
     */
    private void backAction() {
        AppManager.getAppManager().removeaCtivityStack();
        Intent groupIntent = new Intent(mContext, GroupReceiveService.class);
        groupIntent.putExtra("gno", gp.getGno());
        groupIntent.putExtra("read", "read");
        mContext.startService(groupIntent);

        if (sendMsgpushFmt != null) {
            sendMsgpushFmt.hideSoftKeyBoard();
        }

        Intent traceIntent = new Intent(mContext, ClickActionTraceService.class);
        traceIntent.putExtra("act", "GPB_OUT");
        traceIntent.putExtra("ext", gp.getGno());
        startService(traceIntent);

        // When the screen was opened from a notification ("fromNoti" equals "Y"), FollowAct is
        // started with CLEAR_TOP so leaving the chat lands there.
        String fromNoti = getIntent().getStringExtra("fromNoti");
        if ("Y".equals(fromNoti)) {
            Intent followIntent = new Intent(mContext, FollowAct.class);
            followIntent.putExtra("islogin", "islogin");
            followIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(followIntent);
        }
    }

    /**
     * Chooses the settings screen by group type: "10" opens GpSingleSettingAct, "25" opens
     * LiveRoomSettingAct and any other type opens GpSettingAct. The group is passed as the "gp"
     * extra. The "TAP_SETTING" trace is sent even when an anonymous user is sent to login.
     */
    private void enterSetting() {
        if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
            IntentUtils.enterLogin(mContext);
        } else {

            Intent intent;
            if (!"10".equals(gp.getTp())) {
                if ("25".equals(gp.getTp())) {
                    intent = new Intent(mContext, LiveRoomSettingAct.class);
                } else {
                    intent = new Intent(mContext, GpSettingAct.class);
                }
            } else {
                intent = new Intent(mContext, GpSingleSettingAct.class);
            }
            intent.putExtra("gp", gp);
            startActivity(intent);
        }
        Intent settingTraceIntent = new Intent(mContext, ClickActionTraceService.class);
        settingTraceIntent.putExtra("act", "TAP_SETTING");
        mContext.startService(settingTraceIntent);
    }

    /**
     * First load. If the database has a page, it is shown scrolled to the newest message and then
     * newer data is requested. With an empty database, older data is requested from the newest
     * point (Long.MAX_VALUE), and minLts stays at its maximum.
     */
    private void showData() {
        msgs.clear();
        List<GMsg> msgsDb = getPageData();
        if (msgsDb.size() > 0) {
            msgs.addAll(msgsDb);
            removeRepeateData();
            adapter.notifyDataSetChanged();
            if (msgs.size() > 0) {
                // minLts is set to the oldest shown message's timestamp so the next getPageData
                // call returns the page before it.
                minLts = msgs.get(0).getLts();
                mLayoutManager.scrollToPosition(msgs.size() - 1);
            }
            getNewDataFromNet();
        } else {
            long lts = Long.MAX_VALUE;
            getOldDataFromNet(lts);
        }

    }

    /**
     * Asks the network for data newer than the stored refresh timestamp for this group, or "" when
     * none is stored, using direction "N".
     */
    private void getNewDataFromNet() {
        String lts = AppDao.getTimeStamp(mApp.db, "com.dalvadex.shangm.action.ACTION_GP_REFRSH_NEW_DATA_LTS" + gp.getGno());
        if (StringUtils.isEmpty(lts)) {
            lts = "";
        }
        LoadChatDataUtils.loadGpData(mContext, lts, "N", gp.getGno(), new ActionCallbackListener<List<GMsg>>() {
            @Override
            public void onSuccess(List<GMsg> data) {
                // The returned list is used only as a signal. A non-empty result makes the screen
                // drop its messages and rebuild from the newest database page. An empty or failed
                // result leaves the screen as it was.
                if (data != null && data.size() > 0) {
                    msgs.clear();
                    minLts = Long.MAX_VALUE;
                    List<GMsg> msgsDb = getPageData();
                    msgs.addAll(msgsDb);
                    removeRepeateData();
                    adapter.notifyDataSetChanged();
                    if (msgs.size() > 0) {
                        minLts = msgs.get(0).getLts();
                        mLayoutManager.scrollToPosition(msgs.size() - 1);
                    }
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {

            }
        });
    }

    /**
     * Load-more path started from the scroll listener. Older rows already in the database are
     * prepended. When there are none, the network is asked for data older than the current first
     * message.
     */
    private void getNetPageData() {
        List<GMsg> msgsDb = getPageData();
        if (msgsDb.size() > 0) {
            msgs.addAll(0, msgsDb);
            removeRepeateData();
            adapter.notifyDataSetChanged();
            if (msgs.size() > 0) {
                minLts = msgs.get(0).getLts();
                // Keeps the previously first message at the top after prepending. With 20 rows
                // prepended, that message moves to index 20, which becomes the first visible
                // position.
                mLayoutManager.scrollToPositionWithOffset(msgsDb.size(), 0);
            }
            loadingMoreData = false;
        } else {
            if (msgs.size() > 0) {
                GMsg msg = msgs.get(0);
                getOldDataFromNet(msg.getLts());
            }
        }
    }


    /**
     * Requests messages older than lts from the network with direction "O", then re-reads the
     * database page below minLts. The page is prepended when messages are already shown, and
     * otherwise becomes the whole list.
     */
    private void getOldDataFromNet(long lts) {
        LoadChatDataUtils.loadGpData(mContext, "" + lts, "O", gp.getGno(), new ActionCallbackListener<List<GMsg>>() {
            @Override
            public void onSuccess(List<GMsg> data) {
                if (data != null && data.size() > 0) {
                    List<GMsg> msgsDb = getPageData();
                    if (msgsDb.size() > 0) {
                        if (msgs.size() > 0) {
                            msgs.addAll(0, msgsDb);
                            removeRepeateData();
                            adapter.notifyDataSetChanged();
                            try {
                                minLts = msgs.get(0).getLts();
                                mLayoutManager.scrollToPositionWithOffset(msgsDb.size(), 0);
                            } catch (Exception e) {

                            }
                        } else {
                            msgs.addAll(msgsDb);
                            removeRepeateData();
                            adapter.notifyDataSetChanged();
                            try {
                                minLts = msgs.get(0).getLts();
                                // On a first open with an empty database, minLts is still
                                // Long.MAX_VALUE, so this page is the newest one. Scrolling to its
                                // last index shows the newest message, for example index 14 of 15
                                // rows.
                                int needSelection = msgsDb.size() - 1;
                                mLayoutManager.scrollToPositionWithOffset(needSelection, 0);
                            } catch (Exception e) {

                            }
                        }
                    }
                }
                // loadingMoreData is released after any successful response, including an empty
                // one, so scrolling to the top can try again.
                loadingMoreData = false;

            }

            @Override
            public void onFailure(String errorEvent, String message) {
                // The progress dialog is dismissed on failure only when nothing is shown yet.
                if (msgs.size() == 0) {
                    DialogUtils.disProgress("");
                }
                loadingMoreData = false;

            }
        });
    }

    /**
     * Pages through the group's "gp" messages bounded by minLts. It takes the count, then reads
     * the last PAGE_ITEM_CNT rows of that range. With 53 matching rows, limit is 20 and offset 33,
     * so rows 33 to 52 come back. With 7 rows, limit is 7 and offset 0. A null result becomes an
     * empty list so callers can call size().
     */
    private List<GMsg> getPageData() {
        int totleSize = MsgDao.getGMsgCntThanSmall(mApp.db, gp.getGno(), "gp", "Y", minLts, false);
        int limit;
        if (totleSize > PAGE_ITEM_CNT) {
            limit = PAGE_ITEM_CNT;
        } else {
            limit = totleSize;
        }
        int offset = totleSize - limit;
        List<GMsg> gMsgByMsgTypeAndPage = MsgDao.getGMsgByMsgTypeAndPage(mApp.db, gp.getGno(), "gp", "Y", minLts, offset, limit, false);
        if (gMsgByMsgTypeAndPage == null) {
            return new ArrayList<GMsg>();
        }
        return gMsgByMsgTypeAndPage;
    }

    private List<GMsg> getJPushNewData() {
        List<GMsg> newGMsgByMsgTypeAndPage = new ArrayList<>();
        List<GMsg> msgsDb = new ArrayList<>();
        if (msgs.size() > 0) {
            long lts = msgs.get(msgs.size() - 1).getLts();
            int totleSize = MsgDao.getGMsgCntThanBig(mApp.db, gp.getGno(), "gp", "Y", lts, true);

            newGMsgByMsgTypeAndPage = MsgDao.getNewGMsgByMsgTypeAndPage(mApp.db, gp.getGno(), "gp", "Y", lts, 0, totleSize, true);
            if (newGMsgByMsgTypeAndPage != null && newGMsgByMsgTypeAndPage.size() > 0) {
                Collections.reverse(newGMsgByMsgTypeAndPage);
            }

            if (newGMsgByMsgTypeAndPage == null) {
                newGMsgByMsgTypeAndPage = new ArrayList<>();
            }
        } else {
            minLts = Long.MAX_VALUE;
            msgsDb = getPageData();
            newGMsgByMsgTypeAndPage = msgsDb;
        }
        return newGMsgByMsgTypeAndPage;
    }

    /**
     * Removes repeated gmids and keeps the occurrence with the lowest index, which after a prepend
     * is the newly loaded copy. Scanning j downward means a removal never shifts an index still to
     * be checked. For [a, b, a, c, b], i = 0 removes index 2 and i = 1 removes index 3, leaving
     * [a, b, c]. A null gmid throws, and the catch ends the pass early.
     */
    private void removeRepeateData() {
        try {
            for (int i = 0; i < msgs.size() - 1; i++) {
                for (int j = msgs.size() - 1; j > i; j--) {
                    if (msgs.get(j).getGmid().equals(msgs.get(i).getGmid())) {
                        msgs.remove(j);
                    }
                }
            }
        } catch (Exception e) {

        }

        // The adapter is notified here, and most callers notify it again right after.
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles the actions registered in bindData. Branches are tested in order and only the first
     * matching action string runs, so each broadcast triggers one branch.
     */
    protected class MyReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_NAME".equals(intent.getAction())) {
                String gno = intent.getStringExtra("gno");
                String nm = intent.getStringExtra("nm");
                // A new name is applied only when the broadcast's gno equals this group's.
                if (gp != null && !StringUtils.isEmpty(gp.getGno()) && gp.getGno().equals(gno)) {
                    gp.setNm(nm);
                    tv_title.setText(nm);

                }
            } else if ("com.dalvadex.shangm.action.ACTION_GP_DID_GROUP_PAY".equals(intent.getAction())) {
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // On a connection with a positive network type, GroupMsgSendAudioService is
                // started for this group 5000 ms later. The Handler posts to the looper of the
                // thread that runs onReceive.
                int netWorkType = NetUtils.getNetworkType(mContext);
                if (netWorkType > 0) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Intent sendingIntent = new Intent(mContext, GroupMsgSendAudioService.class);
                            sendingIntent.putExtra("gno", gp.getGno());
                            mContext.startService(sendingIntent);
                        }
                    }, 5000);
                }
            } else if (("com.dalvadex.shangm.action.ACTION_GROUP_DISMISS" + gp.getGno()).equals(intent.getAction())) {
                // The dismiss action is sent again through the system broadcast path. The system
                // registration here listens only for connectivity changes, so this copy does not
                // come back to this receiver. The screen then shows a message and closes.
                Intent dismissGroupIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_DISMISS" + gp.getGno());
                mContext.sendBroadcast(dismissGroupIntent);
                DialogUtils.showMessage(mContext, getString(R.string.lb_no_gp_men));
                finish();
            } else if ("com.dalvadex.shangm.action.ACTION_MSG_req_PAY".equals(intent.getAction())) {
            } else if (("com.dalvadex.shangm.action.ACTION_GROUP_TO_KF_ACT" + gp.getGno()).equals(intent.getAction())) {
                LoadChatDataUtils.jumpToKf(mContext, false, forbidden, isAdmin, gp);
            } else if ("com.dalvadex.shangm.action.ACTION_ADMIN_GAG_SENDMSG".equals(intent.getAction())) {
                // Applies a speaking-permission change pushed for a group. The pushed content "A",
                // "Y" or "N" is stored as forbidden's creatorOnly, and a popup shows either the
                // pushed tip or a fixed text for that value.
                PushContent pushC = PushContent.fromJson(intent.getStringExtra("msg"));
                String xTips = null;
                String xGno = null;
                // gno may carry tips as "gno##tips"
                if (pushC.getGno() != null) {
                    // For "g7##Welcome", xGno is "g7" and xTips is "Welcome". For "g7##", split
                    // drops the empty tail, so the length is 1 and both stay null.
                    if (pushC.getGno().indexOf("##") > -1) {
                        String[] ss = pushC.getGno().split("##");
                        if (ss != null && ss.length > 1) {
                            xGno = ss[0];
                            xTips = ss[1];
                        }
                    } else {
                        xGno = pushC.getGno();
                    }
                }

                if (pushC != null && !StringUtils.isEmpty(pushC.getContent()) && !StringUtils.isEmpty(pushC.getGno())) {
                    // The change is applied only when the gno part equals this screen's gno.
                    // Content other than "A", "Y" or "N" is ignored.
                    if (xGno != null && xGno.equals(gno)) {
                        forbidden.setCreatorOnly(pushC.getContent());
                        if ("A".equals(pushC.getContent())) {
                            String str = "聊天内容全开放";
                            phushRedTip = false;
                            if (!StringUtils.isEmpty(xTips)) {
                                showPopwindow(xTips);
                            } else {
                                showPopwindow(str);
                            }
                        } else if ("Y".equals(pushC.getContent())) {
                            String str = "禁止普通群友发言";
                            phushRedTip = false;
                            if (!StringUtils.isEmpty(xTips)) {
                                showPopwindow(xTips);
                            } else {
                                showPopwindow(str);
                            }
                        } else if ("N".equals(pushC.getContent())) {
                            String str = "内容智能隔离";
                            phushRedTip = false;
                            if (!StringUtils.isEmpty(xTips)) {
                                showPopwindow(xTips);
                            } else {
                                showPopwindow(str);
                            }
                        }
                    }
                }
            } else if ("ACTION_LIVE_ROOM_SETTING_ADDFRIEND_ST".equals(intent.getAction())) {
                // Keeps forbidden's add-user status in step with the live room settings screen.
                // The update is skipped while forbidden has not been loaded.
                String addUserStatus = intent.getStringExtra("addUserStatus");
                if (forbidden != null && addUserStatus != null) {
                    forbidden.setAddUserStatus(addUserStatus);
                }
            } else if ("ACTION_LIVE_ROOM_SETTING_ADMINS_ST".equals(intent.getAction())) {
                // A new admin list replaces adminIds, and isAdmin is recomputed from the group,
                // the list and the user.
                List<String> newAdminIds = (ArrayList<String>) intent.getSerializableExtra("adminIds");
                if (newAdminIds != null) {
                    adminIds = newAdminIds;
                    isAdmin = LoadChatDataUtils.isAdminHandler(gp, adminIds, user);
                }
            } else if ("com.dalvadex.shangm.action.ACTION_NO_PERMISSION".equals(intent.getAction())) {
                int pms = intent.getIntExtra("pms", 0);
                PermissionUtils.showPermissionMsg(mContext, pms);
            } else if ("com.dalvadex.shangm.action.ACTION_RECOMMENT_NOTI".equals(intent.getAction())) {
                String cnt = intent.getStringExtra("cnt");
                String head = intent.getStringExtra("head");
                // Counts above 9999 show a capped "9999+" label. For example, "12345" gives the
                // capped label and "37" gives "37" plus the suffix. Without a head image URL,
                // nothing changes.
                if (!StringUtils.isEmpty(cnt) && Integer.parseInt(cnt) > 0) {
                    if (!StringUtils.isEmpty(head)) {
                        if (ll_commemnnt != null) {
                            ll_commemnnt.setVisibility(View.VISIBLE);
                        }
                        if (Integer.parseInt(cnt) > 9999) {
                            tv_comment_msg.setText("9999+条新消息");
                        } else {
                            tv_comment_msg.setText(cnt + "条新消息");
                        }
                        ImageLoader.getInstance().displayImage(head, iv_head, ImageUtil.getHeadFOptionsInstance());
                    }
                }
            } else if (("com.dalvadex.shangm.action.ACTION_GROUP_TO_KF_ACT" + gp.getGno()).equals(intent.getAction())) {
                LoadChatDataUtils.jumpToKf(mContext, false, forbidden, isAdmin, gp);
            } else if (("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + gp.getGno()).equals(intent.getAction())) {
                // Full reload after a send. minLts is reset first so getPageData returns the
                // newest page, then the list is scrolled to its last message.
                minLts = Long.MAX_VALUE;
                List<GMsg> msgsDb = getPageData();
                msgs.clear();

                msgs.addAll(msgsDb);
                removeRepeateData();
                adapter.notifyDataSetChanged();

                try {
                    if (msgs.size() > 0) {
                        minLts = msgs.get(0).getLts();
                        mLayoutManager.scrollToPositionWithOffset(msgs.size() - 1, 0);
                    }
                } catch (Exception e) {
                }
            } else if (("com.dalvadex.shangm.action.ACTION_JPUSH_REFRSH_NEW_DATA_LTS" + gp.getGno()).equals(intent.getAction())) {
                // Same full reload as after a send, triggered by a new-data refresh broadcast for
                // this group.
                minLts = Long.MAX_VALUE;
                List<GMsg> msgsDb = getPageData();
                msgs.clear();
                msgs.addAll(msgsDb);
                removeRepeateData();
                adapter.notifyDataSetChanged();
                try {
                    if (msgs.size() > 0) {
                        minLts = msgs.get(0).getLts();
                        mLayoutManager.scrollToPositionWithOffset(msgs.size() - 1, 0);
                    }
                } catch (Exception e) {
                }

            } else if (("com.dalvadex.shangm.action.ACTION_SEND_MSG_SINGLE_TEXT_" + gp.getGno()).equals(intent.getAction())) {
            } else if (("com.dalvadex.shangm.action.ACTION_GP_UPDATE_CHAT_MSG" + gp.getGno()).equals(intent.getAction())) {
                // Redraws only the first message whose gmid matches. Exceptions per row are
                // ignored and the scan moves on.
                String gmid = intent.getStringExtra("gmid");

                if (gmid != null) {
                    for (int i = 0; i < msgs.size(); i++) {
                        GMsg gMsg = msgs.get(i);
                        try {
                            if (gmid.equals(gMsg.getGmid())) {
                                adapter.notifyItemChanged(i);
                                return;
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            } else if (("com.dalvadex.shangm.action.ACTION_GP_REMOVE_CHAT_MSG" + gp.getGno()).equals(intent.getAction())) {
                // Removes the first matching message and uses notifyItemRemoved so the other rows
                // keep their positions without a full rebind.
                String gmid = intent.getStringExtra("gmid");
                if (gmid != null) {
                    for (int i = 0; i < msgs.size(); i++) {
                        GMsg gMsg = msgs.get(i);
                        try {
                            if (gmid.equals(gMsg.getGmid())) {
                                msgs.remove(i);
                                adapter.notifyItemRemoved(i);
                                return;
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            } else if ("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_UI_START".equals(intent.getAction()) ||
                    "com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START".equals(intent.getAction())) {
                // Keeps the screen on while a clip plays and marks the playing message with isPlay
                // 1 so its row redraws.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                String gmid = intent.getStringExtra("gmid");
                if (gmid != null && msgs != null && msgs.size() > 0) {
                    for (int i = 0; i < msgs.size(); i++) {
                        GMsg msg = msgs.get(i);
                        if (gmid.equals(msg.getGmid())) {
                            msg.setIsPlay(1);
                            adapter.notifyItemChanged(i);
                            return;
                        }
                    }
                }

            } else if ("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_UI_FINISH".equals(intent.getAction()) ||
                    "com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_FINISH".equals(intent.getAction())) {
                // Ends playback of a clip. The finished message is recorded in DoneAudioDao and
                // reset to isPlay 0, then playback continues with the next message of type "190"
                // whose body parses as an AudioMsg. If the finished message is at index 4, index 5
                // is text and index 6 qualifies, a play broadcast for index 6 is sent. A gmid
                // missing from the list stops here.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                int audioPosition = -1;
                String gmid = intent.getStringExtra("gmid");
                if (gmid != null && msgs != null && msgs.size() > 0) {
                    for (int i = 0; i < msgs.size(); i++) {
                        GMsg msg = msgs.get(i);
                        if (gmid.equals(msg.getGmid())) {
                            audioPosition = i;
                            DoneAudioDao.saveRecorder(mApp.db, msg.getGmid());
                            msg.setIsPlay(0);
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }

                    if (audioPosition == -1) {
                        return;
                    }
                    // play the next audio message after the finished one
                    audioPosition++;
                    if (audioPosition < msgs.size()) {
                        for (int i = audioPosition; i < msgs.size(); i++) {
                            GMsg msg = msgs.get(i);
                            if (msg == null) continue;
                            if ("190".equals(msg.getTp()) && msg.getMsg() != null) {
                                AudioMsg amsg = AudioMsg.fromJson(msg.getMsg());
                                if (amsg != null) {
                                    Intent player = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_PLAY");
                                    player.putExtra("amrUri", amsg.getAudio());
                                    player.putExtra("gmid", msg.getGmid());
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(player);
                                    return;
                                }
                            }
                        }
                    }
                }
            } else if ("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_FAIL".equals(intent.getAction())) {
                // Marks a failed send of this group by matching the temporary id, not gmid. It
                // sets isCommitting to "N" on the first row with the same tmpid and redraws that
                // row.
                GMsg msg = (GMsg) intent.getSerializableExtra("msg");
                if (msg != null && msg.getGno() != null && msg.getGno().equals(gp.getGno())) {
                    for (int i = 0; i < msgs.size(); i++) {
                        GMsg gMsg = msgs.get(i);
                        try {
                            if (msg.getTmpid() != null && gMsg.getTmpid() != null) {
                                if (msg.getTmpid().equals(gMsg.getTmpid())) {
                                    gMsg.setIsCommitting("N");
                                    adapter.notifyItemChanged(i);
                                    return;
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }

    }

    /**
     * Decides the advert flag from cached values, then loads the group's tip and permission data
     * into forbidden. With a time cached 25 hours ago and ad_count "0", the flag is "Y". With one
     * cached 2 hours ago, it stays "N".
     */
    private void getTipTask() {
        String adCount = mApp.getCacheString("ad_count" + gno);
        String time = mApp.getCacheString("ad_time" + gno);
        // ask for ads when none was cached, or the last one is over a day old and had no ads
        String advert = "N";
        if (!StringUtils.isEmpty(time)) {
            if ((System.currentTimeMillis() - Long.valueOf(time) > 24 * 60 * 60 * 1000) && (StringUtils.isEmpty(adCount) || (!StringUtils.isEmpty(adCount) && Integer.valueOf(adCount) == 0))) {
                advert = "Y";
            }
        } else {
            advert = "Y";
        }
        LoadChatDataUtils.getTipTask(mContext, gp.getGno(), advert, new ActionCallbackListener<GroupForbidden>() {
            @Override
            public void onSuccess(GroupForbidden data) {
                // forbidden is first set here. updateTip and the broadcast handlers that read it
                // depend on this call succeeding.
                forbidden = data;

                updateTip();

            }

            @Override
            public void onFailure(String errorEvent, String message) {

            }
        });
    }

    /**
     * Shows the tip popup and applies ban state from forbidden. Tips are shown only when the ban
     * level is neither 1 nor 2.
     */
    private void updateTip() {
        if (!StringUtils.isEmpty(forbidden.getTips())) {
            if (forbidden.getBanLevel() != 1 && forbidden.getBanLevel() != 2) {
                String str = forbidden.getTips();
                if (isAdmin) {
                    phushRedTip = false;
                    // For an admin with YinLiu enabled, text after the first line is replaced by
                    // YinLiuTips. Tips "Line1\nLine2" with YinLiuTips "Extra" become
                    // "Line1\nExtra", and phushRedTip marks that tail for red colouring.
                    if (str.contains("\n") && forbidden.getYinLiuTips() != null && forbidden.getIsYinLiu() != null && forbidden.getIsYinLiu().equals("Y")) {
                        String[] listStr = str.split("\n");
                        phushRedTip = true;
                        if (listStr.length > 1) {
                            str = listStr[0] + "\n" + forbidden.getYinLiuTips();
                        } else {
                            str = forbidden.getTips() + "\n" + forbidden.getYinLiuTips();
                        }
                    }
                }
                showPopwindow(str);
            }
        }
        forbidden.getCreatorOnly();
        String error = forbidden.getError();
        int banlevel = forbidden.getBanLevel();
        // Only error "-2" changes the screen. Ban level 1 sets the seal title, deletes the draft
        // and shows the seal panel. Level 2 does the same without setting the title, and level 0
        // does nothing.
        if (forbidden != null && "0".equals(error)) {

        } else if ("-2".equals(error)) {
            if (banlevel == 0) {

            } else if (1 == banlevel) {
                tv_seal_title.setText(getString(R.string.lb_gag_title));

                DraftMsgDao.deleteDraft(mApp.db, gp.getGno());

                ll_group_seal.setVisibility(View.VISIBLE);
                if (gp != null && LoginDao.getOpenId(ViewHolderUtils.getDb()) != null && LoginDao.getOpenId(ViewHolderUtils.getDb()).equals(gp.getOid())) {
                    ll_group_seal_out.setVisibility(View.INVISIBLE);
                } else {
                    ll_group_seal_out.setVisibility(View.VISIBLE);
                }
            } else if (2 == banlevel) {
                DraftMsgDao.deleteDraft(mApp.db, gp.getGno());
                ll_group_seal.setVisibility(View.VISIBLE);
                if (gp != null && LoginDao.getOpenId(ViewHolderUtils.getDb()) != null && LoginDao.getOpenId(ViewHolderUtils.getDb()).equals(gp.getOid())) {
                    ll_group_seal_out.setVisibility(View.INVISIBLE);
                } else {
                    ll_group_seal_out.setVisibility(View.VISIBLE);
                }
            }
        }

        if (forbidden.getIsShake() != null && forbidden.getIsShake().equals("Y")) {

        }

        List<SyLR> listLR = GpDao.getMyGpByOid(mApp.db, user.getUoid());

        if ((listLR != null && listLR.size() == 0) && (forbidden.getCreatorOnly() != null && forbidden.getCreatorOnly().equals("N")) && !isAdmin) {

            kfTips = true;
        }

    }

    /**
     * Shows a tip popup at the top of fl_main. The popup is focusable, and its layout background
     * alpha is 200 of 255. The window field keeps only the latest popup.
     */
    private void showPopwindow(String str) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.act_chat_gag_tip_ani, null);

        TextView tv_gag_ani_content = (TextView) layout.findViewById(R.id.tv_gag_ani_content);
        layout.getBackground().setAlpha(200);
        // Colours the last N characters red, where N is the length of YinLiuTips. For
        // "Line1\nExtra" with tips "Extra", the span covers indices 6 to 11. This applies only
        // while phushRedTip is set and the user is an admin.
        if (forbidden.getIsYinLiu() != null && forbidden.getIsYinLiu().equals("Y") && forbidden.getYinLiuTips() != null && isAdmin && phushRedTip) {
            SpannableString sb = new SpannableString(str);
            int length = forbidden.getYinLiuTips().length();

            sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_ff0000)), str.length() - length, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_gag_ani_content.setText(sb);
        } else {
            tv_gag_ani_content.setText(str);
        }
        window = new PopupWindow(layout,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.Animation_gag_tip_ani);
        // The popup is skipped when the activity is finishing, since a window cannot be attached
        // then.
        if (!isFinishing()) {
            window.showAtLocation(fl_main, Gravity.TOP, 0, 0);
        }
    }

    /**
     * Triggers getNetPageData when scrolling stops with the first item visible. More than 3
     * messages must be loaded and no load may be running.
     */
    private class MyOnScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && msgs.size() > 3) {
                if (firstVisibleItem == 0 && !loadingMoreData) {
                    loadingMoreData = true;
                    getNetPageData();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
        }

    }


    /**
     * Stacks from the end only when the content is taller than the list. Short chats start at the
     * top and long ones stay anchored at the bottom.
     */
    private class MyLayoutChangeListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right,
                                   int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (listView.computeVerticalScrollRange() > listView.getHeight()) {
                ((LinearLayoutManager) listView.getLayoutManager()).setStackFromEnd(
                        true);
            } else {
                ((LinearLayoutManager) listView.getLayoutManager()).setStackFromEnd(
                        false);
            }
        }

    }

    /**
     * Decides whether the user must pay for this group. Offline, the cached gp fields decide.
     * Online, the server answer goes to updateCheckPayment. A gp without a group number is not
     * checked.
     */
    private void checkPayment() {
        if (StringUtils.isEmpty(gp.getGno())) {
            return;
        }

        if (!NetUtils.isNetworkConnected(mContext)) {
            // An ep of "Y" means no payment is required. In both offline branches an isPassYx of
            // "N" shows the choose dialog instead of the fee dialog.
            if ("Y".equals(gp.getEp())) {
                isRequiredPay = false;
                GpDao.updatePayment(mApp.db, gno);
                if (gp.getIsPassYx() != null && gp.getIsPassYx().equals("N")) {
                    GpDao.updateChooseTips(mApp.db, gno, gp.getIsPassYx(), gp.getYxTips());
                    showChooseView(gp.getYxTips());
                }
            } else {
                isRequiredPay = true;
                if (gp.getIsPassYx() != null && gp.getIsPassYx().equals("N")) {
                    GpDao.updateChooseTips(ViewHolderUtils.getDb(), gp.getGno(), gp.getIsPassYx(), gp.getYxTips());
                    showChooseView(gp.getYxTips());
                } else {
                    GpDialogUtils.showFeeAlertDialog(mContext, gp, user, new ActionCallbackListener<GroupPayment>() {
                        @Override
                        public void onSuccess(GroupPayment data) {
                            didPay();
                        }

                        @Override
                        public void onFailure(String errorEvent, String message) {
                            // When the fee dialog reports failure, the group owner (uoid equals
                            // oid) just leaves. Other users go through didNotPay, which also runs
                            // if the comparison throws.
                            try {
                                if (user.getUoid().equals(gp.getOid())) {
                                    finish();
                                } else {
                                    didNotPay();
                                }
                            } catch (Exception e) {
                                didNotPay();
                            }
                        }
                    });
                }
            }
        } else {
            LoadChatDataUtils.checkPayment(mContext, gp, new ActionCallbackListener<GroupPayment>() {
                @Override
                public void onSuccess(GroupPayment data) {
                    updateCheckPayment(data);
                }

                @Override
                public void onFailure(String errorEvent, String message) {
                }
            });
        }

    }

    /**
     * Dialog with two actions. The first opens ChargeAct with EDIT_CHARGE, or login for anonymous
     * users. The second closes the chat. A successful ChargeAct result re-runs checkPayment.
     */
    private void showChooseView(String yxTips) {
        ChatFeeUtils.showAlertDialog(mContext, gp, yxTips, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatFeeUtils.myDialog != null) {
                    ChatFeeUtils.myDialog.dismiss();
                }
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    IntentUtils.enterLogin(mContext);
                } else {
                    Intent bindIntent = new Intent(mContext, ChargeAct.class);
                    startActivityForResult(bindIntent, EDIT_CHARGE);
                }
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatFeeUtils.myDialog != null) {
                    ChatFeeUtils.myDialog.dismiss();
                }
                finish();
            }
        });
    }

    /**
     * Applies the server's payment answer. With error "0" it refreshes admin ids, isAdmin, name
     * and open settings, and stores a non-empty name. ep "Y" clears isRequiredPay and, for the
     * owner, saves the start action time. Otherwise it stores price and tips and shows the choose
     * dialog or, for a price above zero, the fee dialog.
     */
    private void updateCheckPayment(GroupPayment payment) {
        if (payment != null && !StringUtils.isEmpty(payment.getError()) && "0".equals(payment.getError())) {
            adminIds = payment.getAdminIds();
            isAdmin = LoadChatDataUtils.isAdminHandler(gp, adminIds, user);
            gp.setNm(payment.getNm());
            gp.setStOpenIds(payment.getStOpenIds());
            gp.setIsSetOpen(payment.getIsSetOpen());
            if (!StringUtils.isEmpty(payment.getNm())) {
                GpDao.updateGpNm(mApp.db, gno, payment.getNm());
            }
        }
        if ("Y".equals(payment.getEp())) {
            isRequiredPay = false;

            GpDao.updatePayment(mApp.db, gno);
            try {
                if (user.getUoid().equals(gp.getOid())) {
                    LoadChatDataUtils.saveStartActionTime(gp.getGno());
                }
            } catch (Exception e) {
            }
            if (payment.getIsPassYx() != null && payment.getIsPassYx().equals("N")) {

                GpDao.updateChooseTips(mApp.db, gno, payment.getIsPassYx(), payment.getYxTips());
                showChooseView(payment.getYxTips());
            }
        } else {
            isRequiredPay = true;
            gp.setGrpPayAmount(payment.getePrice());
            if (gp != null && payment.geteTips() != null) {
                gp.seteTips(payment.geteTips());
            }
            if (gp != null && payment.geteBtn() != null) {
                gp.seteBtn(payment.geteBtn());
            }
            GpDao.updatePaymentTips(mApp.db, gno, payment.geteTips(), payment.getTips(), payment.geteBtn(), payment.getTipsUrl());

            if (payment.getIsPassYx() != null && payment.getIsPassYx().equals("N")) {
                GpDao.updateChooseTips(mApp.db, gno, payment.getIsPassYx(), payment.getYxTips());
                showChooseView(payment.getYxTips());
            } else {
                if (payment.getePrice() > 0) {
                    GpDialogUtils.showFeeAlertDialog(mContext, gp, user, new ActionCallbackListener<GroupPayment>() {
                        @Override
                        public void onSuccess(GroupPayment data) {
                            didPay();
                        }

                        @Override
                        public void onFailure(String errorEvent, String message) {
                            try {
                                if (user.getUoid().equals(gp.getOid())) {
                                    finish();
                                } else {
                                    didNotPay();
                                }
                            } catch (Exception e) {
                                didNotPay();
                            }
                        }
                    });
                }
            }
        }

    }


    /**
     * Creates the group payment order. Error "0" completes it through OrderUtils with the order
     * code, and success there clears isRequiredPay. Error "-7" instead offers a confirm dialog
     * that opens ChargeAct with EDIT_CHARGE.
     */
    private void didPay() {
        LoadChatDataUtils.didGroupPaymentOrder(mContext, gp.getGno(), new ActionCallbackListener<Payment>() {
            @Override
            public void onSuccess(Payment data) {
                if ("0".equals(data.getError())) {
                    OrderUtils.didPayFinish(mContext, data.getOc(), new ActionCallbackListener<EntityData>() {
                        @Override
                        public void onSuccess(EntityData data) {
                            isRequiredPay = false;
                            DialogUtils.showMessage(mContext, getString(R.string.lb_pay_success));
                        }

                        @Override
                        public void onFailure(String errorEvent, String message) {
                            DialogUtils.showMessage(mContext, getString(R.string.lb_pay_undone));
                        }
                    });
                } else if ("-7".equals(data.getError())) {
                    LikeUtils.ShowConfirmDialog(mContext, getString(R.string.lb_goods_charge), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (LikeUtils.myDialog != null) {
                                LikeUtils.myDialog.dismiss();
                            }
                            Intent bindIntent = new Intent(mContext, ChargeAct.class);
                            startActivityForResult(bindIntent, EDIT_CHARGE);
                        }
                    });

                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {

            }
        });
    }

    /**
     * Reports the unpaid choice to the server and closes the chat only after a successful reply.
     */
    private void didNotPay() {
        LoadChatDataUtils.didNotPay(mContext, gp.getGno(), new ActionCallbackListener<EntityData>() {
            @Override
            public void onSuccess(EntityData data) {
                finish();
            }

            @Override
            public void onFailure(String errorEvent, String message) {

            }
        });
    }

    /**
     * Refreshes the reply notice from the server. If "cnt" is missing, the JSONException skips
     * reading "head" and the bar is hidden. Both outcomes broadcast ACTION_RECOMMENT_NEW with "N".
     */
    private void getActionRep() {
        LoadChatDataUtils.getMsgReplyCount(mContext, new ActionCallbackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                String cnt = null;
                String head = null;
                try {
                    cnt = data.getString("cnt");
                    head = data.getString("head");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!StringUtils.isEmpty(cnt) && Integer.parseInt(cnt) > 0) {
                    if (ll_commemnnt != null) {
                        ll_commemnnt.setVisibility(View.VISIBLE);
                    }
                    // Same cap as the broadcast handler: counts above 9999 use the fixed "9999+"
                    // label.
                    if (Integer.parseInt(cnt) > 9999) {
                        tv_comment_msg.setText("9999+条新消息");
                    } else {
                        tv_comment_msg.setText(cnt + "条新消息");
                    }

                    ImageLoader.getInstance().displayImage(head, iv_head, ImageUtil.getHeadFOptionsInstance());

                    Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_RECOMMENT_NEW");
                    groupIntent.putExtra("RecommentNew", "N");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);

                } else {
                    if (ll_commemnnt != null) {
                        ll_commemnnt.setVisibility(View.GONE);
                    }
                    Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_RECOMMENT_NEW");
                    groupIntent.putExtra("RecommentNew", "N");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {

            }
        });
    }


    /**
     * Entry point for paying for goods after recharging. The model is kept in a field because
     * onActivityResult needs it once ChargeAct returns.
     */
    public void enterRechargeAct(SyGoodsPayInfoModel goodsPayInfoModel) {
        this.goodsPayInfoModel = goodsPayInfoModel;
        Intent bindIntent = new Intent(mContext, ChargeAct.class);
        startActivityForResult(bindIntent, EDIT_CHARGE_PAY_PROD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so a cancelled ChargeAct neither re-checks
        // payment nor pays for goods.
        if (resultCode == Activity.RESULT_OK) {
            String result = null;
            if (null != data) {
                result = data.getStringExtra("result");
            }
            switch (requestCode) {
                case EDIT_CHARGE:
                    checkPayment();
                    break;
                case EDIT_CHARGE_PAY_PROD:
                    LoadChatDataUtils.toPayProd(mContext, goodsPayInfoModel, gp.getGno());
                    break;
                case PayForGoods:
                    String backFromPay = null;
                    if (data != null) {
                        backFromPay = data.getStringExtra("backFromPay");
                    }
                    break;
            }
        }
    }
}
