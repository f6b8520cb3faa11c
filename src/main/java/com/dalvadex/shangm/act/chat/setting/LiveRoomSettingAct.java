/*
 * Drives the settings screen of one live room, which arrives as the serializable "gp" extra; it
 * shows members, admins, notice, intro pictures, tags, price and permission toggles, and sends
 * each change to the server. onCreate binds views and calls initView, which wires static controls,
 * registers two receivers and calls loadData; LoadGpInfoHandler parses the reply into gpInfo and
 * calls showData, which decides owner and admin rights and fills everything else. Each request
 * goes through HttpUtil with its own Handler, and the shared isLoading flag lets only one run at a
 * time. Intro pictures go from a broadcast or crop result through dealWithBmp, imageResizeHandler,
 * an OSS upload on the executor, getUploadUrls and commitIntrodPic, then back through
 * getGpInfoHandler.
 */
package com.dalvadex.shangm.act.chat.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.setting.gpsetting.GpPaymentAct;
import com.dalvadex.shangm.act.chat.setting.gpsetting.contacts.AddMemListAct;
import com.dalvadex.shangm.act.chat.setting.gpsetting.contacts.RemoveMemListAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.pay.PaymentChannelAct;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallUtils;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.act.view.MyGridView;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.act.view.MyRcmtGridView;
import com.dalvadex.shangm.act.web.CommonWebAct;
import com.dalvadex.shangm.act.web.ReportWebAct;
import com.dalvadex.shangm.act.web.TourNewsWebActivity;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.SuperGpModelDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.group.SuperGpModel;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.group.setting.GpInfo;
import com.dalvadex.shangm.model.group.setting.GpInform;
import com.dalvadex.shangm.model.liveroom.LRoomResp;
import com.dalvadex.shangm.model.liveroom.LRoomTag;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.pay.Payment;
import com.dalvadex.shangm.model.play.PduAreaChildCountry;
import com.dalvadex.shangm.service.GroupMsgReceiveService;
import com.dalvadex.shangm.service.GroupReceiveService;
import com.dalvadex.shangm.utils.BitmapUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback.Cancelable;
import org.xutils.common.util.FileUtil;
import org.xutils.http.RequestParams;

/**
 * The class-level suppression covers the anonymous Handler fields, which hold the activity
 * implicitly. As HttpUtil.HttpCallBack the activity receives onSuccess, onFail and getHttp from
 * every request it posts through HttpUtil.
 */
@SuppressLint("HandlerLeak")
public class LiveRoomSettingAct extends BaseAct implements HttpUtil.HttpCallBack {

    public static final String TAG = "LiveRoomSettingAct";
    /**
     * Request code whose RESULT_OK reply carries a "gpInfo" extra; onActivityResult rebuilds the
     * admin list and admin grid from it and then reloads the whole room.
     */
    public static final int EDIT_ADMIN = 1025;
    /**
     * Request code for PaymentChannelAct, started from payNotiService; onActivityResult has no
     * case for it, so its result falls to the default branch.
     */
    public static final int PayForSERVICE = 20002;
    /**
     * Request codes matched in onActivityResult; each case reads the "result" string extra only
     * when the result code is RESULT_OK.
     */
    private static final int EDIT_GPMY_NICKNAME = 1024;
    private static final int EDIT_GPNAME = 1021;
    private static final int EDIT_GROPU_INFORM = 1026;
    private static final int EDIT_SETTING_USER = 1029;
    /**
     * Request code for a crop result; its "result" extra is an image path that is run through
     * dealWithBmp with type 3056 and then queued for upload.
     */
    private static final int PHOTO_CROP_IMAGE = 3022;
    /**
     * Target folder for the compressed or copied images made by dealWithBmp; every new file gets a
     * name from StringUtils.getPhotoFileName.
     */
    private static final File PHOTO_DIR = new File(
            Const.IMG_SAVE_PATH);
    /**
     * Oids of the current admins, replaced by setAdminData; still null when the first
     * LRHeadGridAdapter is built in initView, before any reply has arrived.
     */
    List<String> adminIds;
    List<Contact> admins;
    /**
     * One handler serves loadData, addMem, commitIntrodPic and the add-member broadcast, so every
     * reply sent to it must be a complete GpInfo JSON, and each one redraws the whole screen
     * through showData.
     */
    LoadGpInfoHandler getGpInfoHandler = new LoadGpInfoHandler(this);
    ExitGpHandler exitGpHandler = new ExitGpHandler(this);
    Bitmap pickupBitmap;
    @BindView(R.id.ll_group_wxservice)
    LinearLayout ll_group_wxservice;
    @BindView(R.id.v_wx_service_1)
    View v_wx_service_1;
    @BindView(R.id.tv_group_wxservice)
    TextView tv_group_wxservice;
    @BindView(R.id.tv_wxservice_content)
    TextView tv_wxservice_content;
    @BindView(R.id.v_wx_service_2)
    View v_wx_service_2;
    TextView tv_content, tv_sure;
    /**
     * The room being edited; onCreate reads it from the intent and skips initView when it is null,
     * because nearly every method here dereferences it.
     */
    public SyLR gp;
    public LoginUser login;
    public GpInfo gpInfo;
    public LRHeadGridAdapter headAdapter;
    /**
     * Set to true in showData when gpInfo.oid matches the logged-in uoid; the shown code never
     * sets it back to false. Owner-only rows, toggles and the dismiss button depend on it.
     */
    public boolean isGpMater = false;
    /**
     * Set in setAdminData when the user appears among the admins or owns the room; it gates the
     * all-members screen and, for type "25" rooms, the member profile taps.
     */
    public boolean isAdmin = false;
    public List<Contact> mems;
    public MyProgressDialog progressStartDialog;
    private String http_url;
    /**
     * Single-request guard. Each request method refuses with msg_err_600 while it is true; the
     * result handlers, onFail, uploadFail and the progress dialog's dismiss listener clear it.
     */
    private boolean isLoading = false;
    private GpInform gpInform;
    /**
     * Posts an ACTION_GROUP_UPDATE broadcast with the room's gno whenever a message reaches it. It
     * uses the global sendBroadcast rather than LocalBroadcastManager.
     */
    private Handler didEditGroupName = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Intent intent = new Intent(
                    "com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
            intent.putExtra("gno", gp.getGno());
            sendBroadcast(intent);
        }

        ;
    };
    /**
     * Both are created with the no-argument Handler constructor while the activity is constructed,
     * so they run on that thread's Looper even though the OSS upload posts to them from an
     * executor thread.
     */
    public Handler ossSuccessHandler = new OssSucessHandler();
    public Handler ossErrorHandler = new OssErrorHandler();
    ShareLiveRoomHandler shareLRHandler = new ShareLiveRoomHandler(this);
    ChangePushStHandler pushHandler = new ChangePushStHandler(this);
    CreatorOnlyHandler creatorOnlyHandler = new CreatorOnlyHandler(this);
    /**
     * Receives an UpLoadImgData from the crop result or from the delayed picture runnables and
     * starts the upload, so uploadImg and its progress dialog always run on this handler's thread.
     */
    protected Handler imageResizeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UpLoadImgData data = (UpLoadImgData) msg.obj;
            uploadImg(data);
        }
    };
    /**
     * Holds the requested "Y"/"N" value in reqId, so the push, creator-only and add-friend
     * handlers know which value the server accepted without reading it from the reply.
     */
    private RespData respData;
    private ImageView iv_left, iv_right, iv_hite_inform, iv_gp_num_qr;
    private TextView tv_title;
    private TextView tv_del_exit_gp, ll_gp_link1_title, tv_gp_link2_title;
    private TextView tv_gp_name, tv_gp_nick, tv_inform_content, tv_admin,
            tv_un_setting;
    /**
     * 简介的 textview
     */
    private TextView tv_live_room_intro;
    /**
     * 简介下图片gridview
     */
    private MyRcmtGridView gv_intr_pics;
    private LRImgGridAdapter imgAdapter;
    private MyGridView gv_head, gv_admin;
    private TextView tv_gp_num, tv_all_mem, tv_choose, ll_gp_grp_pay_amount;
    private LinearLayout ll_chat_bg, ll_gp_name, ll_bg, ll_all_mem, ll_gp_qc,
            ll_report, ll_admin, ll_gp_nick, ll_group_inform, ll_choose,
            ll_choose_all, ll_gp_num, ll_allow_add_friend, ll_top, ll_gp_link1,
            ll_gp_link2, ll_share_to, ll_gp_grp_pay, ll_gp_pay, ll_gp_tags;
    private View v_allow_add_friend, ll_gp_link_view, ll_gp_link_view1,
            ll_gp_link_view2, ll_gp_link_view3, view_bottom, view_chooose,
            view_line_gvhead, view_top;
    private AlertDialog myDialog;
    private ToggleButton tgl_allow_add_friend_btn, tgl_msg_rec_btn,
            tgl_forbid_send_msg_btn, tgl_msg_message_top;
    private AlertDialog inFromDialog;
    private LRAdminAdapter adminAdapter;
    private MyReceive myReceiver;
    private MyLocalReceiver myLocalReceiver;
    public MyProgressDialog progressDialog;
    private LRMasterImgGridAdapter mImgAdapter;
    private File mCurrentPhotoFile;
    /**
     * Slot of the intro picture being replaced or added; copied into UpLoadImgData before the
     * upload starts.
     */
    private int selectIndex;
    private boolean isAdd;
    /**
     * Set by commitIntrodPic so the next GpInfo reply also sends ACTION_CHAT_CHANGE_LR_INTRO_PIC;
     * LoadGpInfoHandler clears it after every message.
     */
    private boolean changeIndroPic;
    /**
     * Local path of a picture uploaded into slot 0; commitIntrodPic sends only its file name as
     * "ico". getUploadUrls clears it for every other slot.
     */
    private String iconKey;
    public RequestParams params;
    public Cancelable canceable;
    private String gpNm;
    private TextView tvTagsSetted;
    private ArrayList<String> tags = new ArrayList<String>();
    /**
     * Grows from gpInfo tags; because isSaveTags stops a second pass, the tags are written to the
     * database only on the first successful load in this activity instance.
     */
    private ArrayList<String> alltags = new ArrayList<String>();
    private boolean isSaveTags = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_room_setting);
        // Binding must come before initView, because the WeChat service views are injected by
        // annotation and initView attaches a listener to ll_group_wxservice.
        ButterKnife.bind(this, this);
        gp = (SyLR) getIntent().getSerializableExtra("gp");
        gpNm = getIntent().getStringExtra("gpNm");
        http_url = getString(R.string.http_service_url);
        // The logged-in user is read once here; initView compares login.getUoid() with the room
        // oid, so a missing login record would stop the screen from building.
        login = UserProfileDao.getLoginUserInfo(mApp.db);
        // Without a room nothing is drawn and no receivers are registered; onDestroy checks each
        // receiver for null, so that path still finishes cleanly.
        if (gp != null) {
            initView();
        }
    }

    void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.GONE);
        // The title shows the text form of the room count when present and the number otherwise;
        // LoadGpInfoHandler later replaces it with gpInfo.getPc() when that is above zero.
        if (gp.getPcStr() != null) {
            super.initView(getString(R.string.lb_lr_setting, "" + gp.getPcStr()),
                    tv_title, iv_left, iv_right, this);
        } else {
            super.initView(getString(R.string.lb_lr_setting, "" + gp.getPc()),
                    tv_title, iv_left, iv_right, this);
        }
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setImageResource(R.drawable.title_bar_return_selector);
        iv_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right icon is hidden above, yet its listener opens the tips page, and only once
        // gpInfo has loaded with a non-null tips URL.
        iv_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gpInfo != null && gpInfo.getTipsUrl() != null) {
                    Intent intent = new Intent(mContext, CommonWebAct.class);
                    intent.putExtra("url", gpInfo.getTipsUrl());
                    startActivity(intent);
                }
            }
        });
        ll_gp_name = (LinearLayout) findViewById(R.id.ll_gp_name);
        tv_gp_name = (TextView) findViewById(R.id.tv_gp_name);
        gv_head = (MyGridView) findViewById(R.id.gv_head);
        view_line_gvhead = (View) findViewById(R.id.view_line_gvhead);
        ll_all_mem = (LinearLayout) findViewById(R.id.ll_all_mem);
        tv_all_mem = (TextView) findViewById(R.id.tv_all_mem);
        ll_gp_qc = (LinearLayout) findViewById(R.id.ll_gp_qc);
        ll_gp_nick = (LinearLayout) findViewById(R.id.ll_gp_nick);
        tv_gp_nick = (TextView) findViewById(R.id.tv_gp_nick);
        ll_report = (LinearLayout) findViewById(R.id.ll_report);
        tv_del_exit_gp = (TextView) findViewById(R.id.tv_del_exit_gp);
        tv_live_room_intro = (TextView) findViewById(R.id.tv_live_room_intro);
        TextPaint tp = tv_live_room_intro.getPaint();
        tp.setFakeBoldText(true);
        ll_gp_grp_pay_amount = (TextView) findViewById(R.id.ll_gp_grp_pay_amount);
        ll_gp_grp_pay = (LinearLayout) findViewById(R.id.ll_gp_grp_pay);
        ll_gp_tags = (LinearLayout) findViewById(R.id.ll_tags);
        ll_gp_pay = (LinearLayout) findViewById(R.id.ll_pay);
        gv_intr_pics = (MyRcmtGridView) findViewById(R.id.gv_intr_pics);

        ll_share_to = (LinearLayout) findViewById(R.id.ll_share_to);
        tgl_msg_rec_btn = (ToggleButton) findViewById(R.id.tgl_msg_rec_btn);
        tgl_forbid_send_msg_btn = (ToggleButton) findViewById(R.id.tgl_forbid_send_msg_btn);
        tvTagsSetted = (TextView) findViewById(R.id.tags_setted);
        v_allow_add_friend = (View) findViewById(R.id.v_allow_add_friend);
        ll_allow_add_friend = (LinearLayout) findViewById(R.id.ll_allow_add_friend);
        tgl_allow_add_friend_btn = (ToggleButton) findViewById(R.id.tgl_allow_add_friend_btn);
        ll_admin = (LinearLayout) findViewById(R.id.ll_admin);
        tv_admin = (TextView) findViewById(R.id.tv_admin);
        gv_admin = (MyGridView) findViewById(R.id.gv_admin);
        ll_group_inform = (LinearLayout) findViewById(R.id.ll_group_inform);
        tv_un_setting = (TextView) findViewById(R.id.tv_un_setting);
        tv_inform_content = (TextView) findViewById(R.id.tv_inform_content);
        iv_hite_inform = (ImageView) findViewById(R.id.iv_hite_inform);
        ll_choose = (LinearLayout) findViewById(R.id.ll_choose);
        ll_choose_all = (LinearLayout) findViewById(R.id.ll_choose_all);
        tv_choose = (TextView) findViewById(R.id.tv_choose);
        view_chooose = (View) findViewById(R.id.view_chooose);
        ll_gp_link1 = (LinearLayout) findViewById(R.id.ll_gp_link1);
        ll_gp_link2 = (LinearLayout) findViewById(R.id.ll_gp_link2);
        ll_gp_link_view = (View) findViewById(R.id.ll_gp_link_view);
        ll_gp_link_view1 = (View) findViewById(R.id.ll_gp_link_view1);
        ll_gp_link_view2 = (View) findViewById(R.id.ll_gp_link_view2);
        ll_gp_link_view3 = (View) findViewById(R.id.ll_gp_link_view3);
        ll_gp_link1_title = (TextView) findViewById(R.id.ll_gp_link1_title);
        tv_gp_link2_title = (TextView) findViewById(R.id.tv_gp_link2_title);
        // Only the room owner sees the choose rows; the divider view_chooose is made visible in
        // both branches.
        if (gp.getOid() != null && login.getUoid() != null
                && gp.getOid().equals(login.getUoid())) {
            ll_choose_all.setVisibility(View.VISIBLE);
            ll_choose.setVisibility(View.VISIBLE);
            view_chooose.setVisibility(View.VISIBLE);

        } else {
            ll_choose_all.setVisibility(View.GONE);
            ll_choose.setVisibility(View.GONE);
            view_chooose.setVisibility(View.VISIBLE);

        }
        ll_choose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The URL carries the access token and gno as query parameters; ChooseUserAct
                // returns under EDIT_SETTING_USER, and onActivityResult then reloads the room.
                String url = http_url + "/god/webGroup/v2/nav" + "?access_token=" + LoginDao.getToken(mApp.db) + "&gno=" + gp.getGno();
                Intent payIntent = new Intent(mContext,
                        ChooseUserAct.class);
                payIntent.putExtra("url", url);
                startActivityForResult(payIntent, EDIT_SETTING_USER);
            }
        });
        tgl_msg_message_top = (ToggleButton) findViewById(R.id.tgl_msg_message_top);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        view_bottom = (View) findViewById(R.id.view_bottom);
        view_top = (View) findViewById(R.id.view_top);
        // The pin row is shown only for a room with beMineLive equal to 0 that the user does not
        // own; otherwise it keeps its layout visibility.
        if (gp.getBeMineLive() == 0 && gp.getOid() != null && login.getUoid() != null
                && !gp.getOid().equals(login.getUoid())) {
            ll_top.setVisibility(View.VISIBLE);
            view_bottom.setVisibility(View.VISIBLE);
            view_top.setVisibility(View.VISIBLE);

        }

        ll_gp_num = (LinearLayout) findViewById(R.id.ll_gp_num);
        tv_gp_num = (TextView) findViewById(R.id.tv_gp_num);
        iv_gp_num_qr = (ImageView) findViewById(R.id.iv_gp_num_qr);
        ll_chat_bg = (LinearLayout) findViewById(R.id.ll_chat_bg);
        if (gp != null && gp.getGno() != null) {
            tv_gp_num.setText(gp.getGno());
        } else {
            tv_gp_num.setText(getString(R.string.lb_unknow));
        }
        // The initial checked state is set before the listener is attached below, so drawing the
        // screen never writes the database or broadcasts. The toggle is on when isTop is "Y", or
        // when beMineLive is 1 and the user owns the room; with a null isTop it keeps the layout
        // default.
        if (gp.getIsTop() != null) {
            if (gp.getIsTop().equals("Y")
                    || (gp.getBeMineLive() == 1 && login.getUoid() != null
                    && gp.getOid() != null && gp.getOid()
                    .equals(login.getUoid()))) {
                tgl_msg_message_top.setChecked(true);
            } else {
                tgl_msg_message_top.setChecked(false);
            }
        }
        tgl_msg_message_top
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                                                 boolean isChecked) {
                        // Both branches update the cached SyGp object and the stored row, then
                        // notify other screens through LocalBroadcastManager; pinning reuses
                        // ACTION_GROUP_UPDATE while unpinning sends ACTION_MESSAGE_TOP_CANCLE,
                        // each carrying the gno.
                        if (isChecked) {
                            // 将gp设置为置顶
                            String str = gp.getGno();
                            GpDao.getSyGp(mApp.db, gp.getGno()).setIsTop("Y");
                            GpDao.updateTop(mApp.db, gp.getGno(), "Y");
                            Intent intent = new Intent(
                                    "com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
                            intent.putExtra("gno", str);
                            LocalBroadcastManager.getInstance(mContext)
                                    .sendBroadcast(intent);
                        } else {
                            // 取消置顶
                            String str = gp.getGno();
                            GpDao.getSyGp(mApp.db, gp.getGno()).setIsTop("N");
                            GpDao.updateTop(mApp.db, gp.getGno(), "N");
                            Intent intent = new Intent(
                                    "com.dalvadex.shangm.action.ACTION_MESSAGE_TOP_CANCLE");
                            intent.putExtra("gno", str);
                            LocalBroadcastManager.getInstance(mContext)
                                    .sendBroadcast(intent);
                        }
                    }
                });
        // An empty adapter is attached so the grid and its click listener exist before data
        // arrives; setMemList replaces both the list and the adapter later.
        mems = new ArrayList<Contact>();
        headAdapter = new LRHeadGridAdapter(mContext, mems,
                ImageUtil.getHeadFOptionsInstance(), gp.getOid(), adminIds);
        gv_head.setAdapter(headAdapter);
        gv_head.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // An entry with no oid is the trailing blank Contact that setMemList appends, so
                // tapping it opens the add-member screen instead of a profile.
                Contact mem = mems.get(position);
                if (mem == null || StringUtils.isEmpty(mem.getOid())) { // 打开群成员添加界面
                    Intent intent = new Intent(mContext, AddMemListAct.class);
                    intent.putExtra("gp", gp);
                    intent.putExtra("gpInfo", gpInfo);
                    startActivity(intent);
                } else { // 打开个人信息界面
                    // In rooms of type "25", ordinary members may open a profile only when
                    // gpInfo's addUserStatus is "Y"; the owner and admins always may. Before
                    // gpInfo loads, the check does not apply.
                    if (gp != null
                            && "25".equals(gp.getTp())
                            && gpInfo != null
                            && !"Y".equals(gpInfo.getAddUserStatus())
                            && !isGpMater && !isAdmin) {
                        return;
                    }
                    Intent intent = new Intent(mContext, FriendInfoAct.class);
                    intent.putExtra("oid", mem.getOid());
                    startActivity(intent);
                }
            }
        });
        ll_group_wxservice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                payNotiService();
            }
        });
        // The filter has the highest priority and includes two actions suffixed with this room's
        // gno, so picture broadcasts for other rooms never match. From API 33 the registration
        // passes RECEIVER_NOT_EXPORTED so other apps cannot deliver to it.
        myReceiver = new MyReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalvadex.shangm.action.ACTION_GP_ADD_MEM");
        filter.addAction("com.dalvadex.shangm.action.ACTION_GP_DEL_MEM");
        filter.addAction("com.dalvadex.shangm.action.ACTION_GP_UPD_GROUP_PAY");
        filter.addAction("com.dalvadex.shangm.action.ACTION_LIVE_ROOM_PIC_ADD_" + gp.getGno());
        filter.addAction("com.dalvadex.shangm.action.ACTION_LIVE_ROOM_SETTING_PIC_CHANGE_"
                + gp.getGno());
        filter.addAction("com.dalvadex.shangm.action.ACTION_SAVE_TAG_DATA");
        filter.setPriority(Integer.MAX_VALUE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, filter);
        }

        // A separate receiver on LocalBroadcastManager handles only the purchase-area change,
        // which reaches changeAreaTask.
        myLocalReceiver = new MyLocalReceiver();
        IntentFilter localfilter = new IntentFilter();
        localfilter.addAction("com.dalvadex.shangm.action.ACTION_SEND_CHANGE_PURCHASE");
        localfilter.setPriority(Integer.MAX_VALUE);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(myLocalReceiver,
                localfilter);
        // Loading starts last, so both receivers and all static listeners exist before
        // LoadGpInfoHandler calls showData.
        loadData();
    }

    /**
     * LoadChatDataUtils fetches the payment order for this gno; on success PaymentChannelAct opens
     * for a result under PayForSERVICE. Failures are dropped without a message.
     */
    private void payNotiService() {
        LoadChatDataUtils.payNotiService(mContext, gp.getGno(), new ActionCallbackListener<Payment>() {
            @Override
            public void onSuccess(Payment data) {
                Intent payIntent = new Intent(mContext, PaymentChannelAct.class);
                payIntent.putExtra("payData", data);
                startActivityForResult(payIntent, PayForSERVICE);
            }

            @Override
            public void onFailure(String errorEvent, String message) {

            }
        });
    }

    /**
     * 加载群信息
     */
    void loadData() {
        // Network state is checked first, then isLoading; either failure shows a message and sends
        // nothing. This method uses progressStartDialog rather than the TAG-keyed DialogUtils
        // dialog, and LoadGpInfoHandler dismisses both.
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                // A local params shadows the field, so this request leaves the field, which other
                // requests set, untouched.
                RequestParams params = new RequestParams(http_url
                        + "/god/group/896566");
                if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                    params.addBodyParameter("gno", gp.getGno());
                }
                progressStartDialog = new MyProgressDialog(mContext, "");
                progressStartDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(0));
                progressStartDialog.setCanceledOnTouchOutside(false);
                progressStartDialog.show();
                // No RespData is passed, so getGpInfoHandler receives the raw reply as msg.obj and
                // parses it with toString.
                HttpUtil.getInstance().HttpPost(params, getGpInfoHandler, null,
                        this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
        } else {
            DialogUtils.showMessage(mContext,
                    getString(R.string.msg_err_1000));
        }
    }

    /**
     * 如果进度条被关闭，取消查询请求
     */
    private void setProgressDialogDismissListen() {
        // Dismissing the dialog cancels the request recorded by getHttp and frees isLoading; call
        // it only after progressDialog has been assigned for the current request.
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (canceable != null) {
                        canceable.cancel();
                        canceable = null;
                    }
                    isLoading = false;
                }
            });
        }
    }

    /**
     * Runs only from LoadGpInfoHandler after a reply with error "0", so gpInfo is non-null here.
     * Listeners attached before the owner check read isGpMater at click time, so they see the
     * value set further down.
     */
    void showData() {
        if (gp != null) {
            if (!StringUtils.isEmpty(gp.getNm())) {
                tv_gp_name.setText(gp.getNm());
            }
            tv_gp_name.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Renaming is owner-only and also needs gpInfo.isEditName to be "Y"; otherwise
                    // the owner gets a notice that the name cannot be changed.
                    if (isGpMater) {
                        if ("Y".equals(gpInfo.getIsEditName())) {
                            Intent intent = new Intent(mContext,
                                    EditLiveRoomNmAct.class);
                            if (!StringUtils.isEmpty(gp.getNm())) {
                                intent.putExtra("gm", gp.getNm());
                            }
                            intent.putExtra("gp", gp);
                            startActivityForResult(intent, EDIT_GPNAME);
                        } else {
                            DialogUtils.showConfirmDialog(mContext, "此社群群名不可修改");
                        }
                    }

                }
            });
            // A present notice shows its text; otherwise the content, the placeholder and the hint
            // icon are all hidden.
            if (gpInfo.getNotice() != null) {
                gpInform = gpInfo.getNotice();
                tv_inform_content.setVisibility(View.VISIBLE);
                tv_un_setting.setVisibility(View.GONE);
                iv_hite_inform.setVisibility(View.GONE);
                tv_inform_content.setText(gpInform.getNotice());
            } else {
                iv_hite_inform.setVisibility(View.GONE);
                tv_inform_content.setVisibility(View.GONE);
                tv_un_setting.setVisibility(View.GONE);

            }

            if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                ll_group_inform.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            // The QR and number rows both open LiveRoomQcCodeAct, and sharing opens
            // ShareForPullAct with fixed type and card extras; none are wired without a gno.
            if (!StringUtils.isEmpty(gp.getGno())) {
                ll_gp_qc.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,
                                LiveRoomQcCodeAct.class);
                        intent.putExtra("gp", gp);
                        startActivity(intent);
                    }
                });
                ll_gp_num.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,
                                LiveRoomQcCodeAct.class);
                        intent.putExtra("gp", gp);
                        startActivity(intent);
                    }
                });
                ll_share_to.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent br = new Intent(mContext, ShareForPullAct.class);
                        br.putExtra("gp", gp);
                        br.putExtra("type", "SHARE_TYPE_LR");
                        br.putExtra("gpCard", "LIVEROOM_SHARE_OTHER_GROUP");
                        startActivity(br);
                    }
                });
            }

            tv_all_mem.setText(getString(R.string.lb_all_fans_nonum));

            ll_report.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,
                            ReportWebAct.class);
                    intent.putExtra("gp", gp);
                    startActivity(intent);
                }
            });
            // At most two menus become link rows. With two or more, the first two are used and
            // each URL gets "&access_token=" appended, so the stored URL must already carry a
            // query string; with exactly one, the URL is opened unchanged.
            if (gpInfo.getMenus() != null && gpInfo.getMenus().size() > 0) {
                if (gpInfo.getMenus() != null && gpInfo.getMenus().size() > 1) {
                    ll_gp_link1.setVisibility(View.VISIBLE);
                    ll_gp_link2.setVisibility(View.VISIBLE);
                    ll_gp_link_view.setVisibility(View.VISIBLE);
                    ll_gp_link_view1.setVisibility(View.VISIBLE);
                    ll_gp_link_view2.setVisibility(View.VISIBLE);
                    ll_gp_link_view3.setVisibility(View.VISIBLE);
                    ll_gp_link1_title.setVisibility(View.VISIBLE);
                    tv_gp_link2_title.setVisibility(View.VISIBLE);

                    String str = (String) gpInfo.getMenus().get(0)
                            .get("nm");
                    String str1 = (String) gpInfo.getMenus().get(1)
                            .get("nm");
                    String url = (String) gpInfo.getMenus().get(0)
                            .get("url");
                    String url1 = (String) gpInfo.getMenus().get(1)
                            .get("url");
                    ll_gp_link1_title.setText(str);
                    tv_gp_link2_title.setText(str1);
                    ll_gp_link1.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext,
                                    TourNewsWebActivity.class);
                            intent.putExtra("url", url + "&access_token=" + LoginDao.getToken(mApp.db));
                            mContext.startActivity(intent);
                        }
                    });
                    ll_gp_link2.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext,
                                    TourNewsWebActivity.class);
                            intent.putExtra("url", url1 + "&access_token=" + LoginDao.getToken(mApp.db));
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    ll_gp_link1.setVisibility(View.VISIBLE);
                    ll_gp_link2.setVisibility(View.GONE);
                    ll_gp_link_view.setVisibility(View.VISIBLE);
                    ll_gp_link_view1.setVisibility(View.VISIBLE);
                    ll_gp_link_view2.setVisibility(View.GONE);
                    ll_gp_link_view3.setVisibility(View.VISIBLE);
                    ll_gp_link1_title.setVisibility(View.VISIBLE);
                    tv_gp_link2_title.setVisibility(View.GONE);
                    String str = (String) gpInfo.getMenus().get(0)
                            .get("nm");
                    String url = (String) gpInfo.getMenus().get(0)
                            .get("url");
                    ll_gp_link1_title.setText(str);
                    ll_gp_link1.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext,
                                    TourNewsWebActivity.class);
                            intent.putExtra("url", url);
                            mContext.startActivity(intent);
                        }
                    });
                }
            }

            // The WeChat service row and both dividers appear only when payNotifyStr1 is set; the
            // second line is filled only when payNotifyStr2 is also set.
            if (gpInfo.getPayNotifyStr1() != null) {
                ll_group_wxservice.setVisibility(View.VISIBLE);
                v_wx_service_1.setVisibility(View.VISIBLE);
                v_wx_service_2.setVisibility(View.VISIBLE);
                tv_group_wxservice.setText(gpInfo.getPayNotifyStr1());
                if (gpInfo.getPayNotifyStr2() != null) {
                    tv_wxservice_content.setText(gpInfo.getPayNotifyStr2());
                }
            } else {
                ll_group_wxservice.setVisibility(View.GONE);
                v_wx_service_1.setVisibility(View.GONE);
                v_wx_service_2.setVisibility(View.GONE);
            }
        }
        // Ownership comes from gpInfo.oid here, not gp.oid as in initView. The admin data, member
        // grid and admin grid are then rebuilt in that order, because setAdminPic adds placeholder
        // entries to the list setAdminData just cleared and refilled.
        if (gpInfo != null) {
            if (!StringUtils.isEmpty(gpInfo.getOid()) && login != null
                    && !StringUtils.isEmpty(login.getUoid())
                    && gpInfo.getOid().equals(login.getUoid())) {
                isGpMater = true;
                ll_allow_add_friend.setVisibility(View.GONE);
                v_allow_add_friend.setVisibility(View.GONE);
                ll_chat_bg.setVisibility(View.GONE);
            }
            setAdminData(gpInfo);
            setMemList();
            setAdminPic();
            if (!StringUtils.isEmpty(gpInfo.getNk())) {
                tv_gp_nick.setText(gpInfo.getNk());
            } else {
                tv_gp_nick.setText(R.string.lb_unsetting);
            }
            // showData runs on every reload, so server tags are written to the database only once
            // per activity instance; setGpTags then reads the selected tags back from the database
            // rather than from gpInfo.
            if (!isSaveTags) {
                if (gpInfo.getTags() != null && gpInfo.getTags().size() > 0) {
                    alltags.addAll(gpInfo.getTags());
                    List<LRoomTag> tags = new ArrayList<LRoomTag>();
                    for (String i : alltags) {
                        LRoomTag tag = new LRoomTag();
                        tag.setGno(gp.getGno());
                        tag.setTag(i);
                        tag.setSelected(true);
                        tags.add(tag);
                    }
                    if (tags.size() > 0) {
                        GpDao.saveGpTag(mApp.db, tags);
                    }
                }
                isSaveTags = true;
            }
            setGpTags();
            setIntrodPic();
            ll_chat_bg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,
                            EditLiveRoomBgAct.class);
                    if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                        intent.putExtra("gno", gp.getGno());
                    }
                    startActivity(intent);
                }
            });
            ll_gp_nick.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,
                            EditLRMyNickNmAct.class);
                    if (!StringUtils.isEmpty(gpInfo.getNk())) {
                        intent.putExtra("nk", gpInfo.getNk());
                    }
                    intent.putExtra("gp", gp);
                    startActivityForResult(intent, EDIT_GPMY_NICKNAME);
                }
            });
            // Product rooms hide the all-members row; its listener below is still attached.
            if(gp != null){
                if(gp.getIsProduct() != null){
                    if(gp.getIsProduct().equals("Y")){
                        ll_all_mem.setVisibility(View.GONE);
                    }
                }
            }

            ll_all_mem.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The member list opens only for admins, a flag that setAdminData also sets
                    // for the owner. Within this branch isAdmin is already true, so the
                    // isAntorOrAdmin extra is always added.
                    if (isAdmin) {
                        Intent intent = new Intent(mContext, RemoveMemListAct.class);
                        intent.putExtra("gp", gp);
                        intent.putExtra("addUserStatus", gpInfo.getAddUserStatus());
                        if (isGpMater || isAdmin) {
                            intent.putExtra("isAntorOrAdmin", true);
                        }
                        startActivity(intent);
                    } else {
                        showNomaiDialog(mContext, "你没有权限查看全部成员！");
                    }
                }
            });
            // The price is truncated to an int before formatting. The red span covers all but the
            // last two characters, so a formatted string of 6 characters colours characters 0 to 3
            // and leaves the last two plain; zero, negative or missing prices show "0" without
            // colour.
            if (gpInfo != null && gpInfo.getePrice() != null) {
                if (gpInfo.getePrice() > 0) {
                    String txt = getString(R.string.lb_paper_amount_rmb_1, String.valueOf(gpInfo.getePrice().intValue()));
                    SpannableStringBuilder builder = new SpannableStringBuilder(txt);
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                    builder.setSpan(redSpan, 0, txt.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ll_gp_grp_pay_amount.setText(builder);
                } else {
                    ll_gp_grp_pay_amount.setText(getString(R.string.lb_paper_amount_rmb_1, "0"));
                }
            } else {
                ll_gp_grp_pay_amount.setText(getString(R.string.lb_paper_amount_rmb_1, "0"));
            }
            // The push toggle is synced only when the server sent a status; otherwise it keeps its
            // previous state and listener.
            if (!StringUtils.isEmpty(gpInfo.getPushStatus())) {
                setPushStBtn(gpInfo.getPushStatus());
            }
            // The owner gets listeners for the payment and tag rows, both hidden here, and is the
            // only role whose speaking and add-friend toggles are synced and given listeners.
            if (isGpMater) {
                ll_gp_grp_pay.setVisibility(View.GONE);
                ll_gp_pay.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent payIntent = new Intent(mContext,
                                GpPaymentAct.class);
                        payIntent.putExtra("gp", gp);
                        payIntent.putExtra("gno", gp.getGno());
                        payIntent.putExtra("price", gpInfo.getePrice() != null
                                ? String.valueOf(gpInfo.getePrice().intValue()) : "0");
                        startActivity(payIntent);
                    }
                });
                ll_gp_tags.setVisibility(View.GONE);
                ll_gp_tags.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(mContext, EditLiveRoomTagsAct.class);
                        intent.putExtra("gno", gp.getGno());
                        startActivity(intent);
                    }
                });
                setSendMsgPermission();
                setAddFriendPermission();
            } else {
                ll_gp_grp_pay.setVisibility(View.GONE);
            }
            setAddFriendToChat();

        }

        // The owner sees a dismiss action and a false argument for showDelDialog; everyone else
        // sees an exit action with true.
        if (isGpMater) {
            tv_del_exit_gp.setText(getString(R.string.lb_dismiss));
            tv_del_exit_gp.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDelDialog(false);
                }
            });
            if ("Y".equals(gpInfo.getIsEditName())) {
                tv_del_exit_gp.setVisibility(View.GONE);
            }
        } else {
            tv_del_exit_gp.setText(getString(R.string.lb_exit_lr));
            tv_del_exit_gp.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDelDialog(true);
                }
            });
        }

        // This block runs after the owner branch and sets visibility again whenever gpInfo has a
        // gno: rooms listed under "noDelGnos" in SuperGpModelDao hide the button, all others show
        // it.
        if (gpInfo != null && gpInfo.getGno() != null) {
            List<SuperGpModel> superlist = SuperGpModelDao.get(mApp.db,
                    gpInfo.getGno(), "noDelGnos");
            if (superlist != null && superlist.size() > 0) {
                tv_del_exit_gp.setVisibility(View.GONE);
            } else {
                tv_del_exit_gp.setVisibility(View.VISIBLE);
            }
        }

        // The minimum coin amount uses the same two-character-tail red span as the price; when it
        // is zero or less the label keeps its existing text.
        if (gpInfo != null && gpInfo.getMinCoin() > 0) {
            String txt = getString(R.string.lb_paper_amount_rmb_1, String.valueOf(gpInfo.getMinCoin()));
            SpannableStringBuilder builder = new SpannableStringBuilder(txt);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            builder.setSpan(redSpan, 0, txt.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_choose.setText(builder);
        }

    }

    /**
     * The content view is set on the window after show(), which replaces the AlertDialog's own
     * layout with dialog_tip; the single button only dismisses.
     */
    private void showInformtDialog() {
        inFromDialog = new AlertDialog.Builder(mContext).create();
        inFromDialog.show();
        inFromDialog.getWindow().setContentView(R.layout.dialog_tip);
        inFromDialog.getWindow().setBackgroundDrawable((new ColorDrawable(0)));
        tv_content = (TextView) inFromDialog.getWindow().findViewById(
                R.id.tv_content);
        tv_content.setText(R.string.lb_only_room_master_and_admin_can_edit);
        tv_sure = (TextView) inFromDialog.getWindow().findViewById(R.id.tv_sure);
        tv_sure.setText(getString(R.string.lb_group_i_know));
        tv_sure.setTextColor(getResources().getColor(R.color.color_0174ff));
        tv_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inFromDialog != null) {
                    inFromDialog.dismiss();
                }
            }
        });
    }

    /**
     * At most 19 members are shown, plus one blank Contact that acts as the add button, so 25
     * members give 20 cells. The adapter is rebuilt with the current adminIds so admin marks
     * follow the latest data; an empty member list hides the grid and its divider.
     */
    private void setMemList() {
        if (gpInfo.getMem() != null && gpInfo.getMem().size() > 0) {
            mems = new ArrayList<Contact>();
            if (gpInfo.getMem().size() <= 19) {
                mems.addAll(gpInfo.getMem());
            } else {
                mems.addAll(gpInfo.getMem().subList(0, 19));
            }
            // 加入一个空成员，这样可以显示一个添加成员的按钮
            mems.add(new Contact());
            headAdapter = new LRHeadGridAdapter(mContext, mems,
                    ImageUtil.getHeadFOptionsInstance(), gp.getOid(), adminIds);
            gv_head.setAdapter(headAdapter);
            gv_head.setVisibility(View.VISIBLE);
            view_line_gvhead.setVisibility(View.VISIBLE);
            tv_all_mem.setText(getString(R.string.lb_all_fans_nonum));
        } else {
            gv_head.setVisibility(View.GONE);
            view_line_gvhead.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; cancelled screens change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case EDIT_GPNAME:
                    String result = data.getStringExtra("result");
                    editGpNmSuccess(result);
                    break;
                case EDIT_GPMY_NICKNAME:
                    result = data.getStringExtra("result");
                    if (!StringUtils.isEmpty(result)) {
                        editGpNkSuccess(result);
                    }
                    break;
                // The admin editor returns a fresh GpInfo; admin data and pictures are redrawn
                // from it at once, and loadData then fetches the full room again.
                case EDIT_ADMIN:
                    GpInfo newgp = (GpInfo) data.getSerializableExtra("gpInfo");
                    setAdminData(newgp);
                    setAdminPic();
                    loadData();
                    break;
                // A non-empty notice is shown right away and stored in memory and in the database.
                // An existing notice gets new text and a time in "yyyy-MM-dd HH:mm" form; when
                // there is none, a new one is built from the logged-in user's name and image.
                case EDIT_GROPU_INFORM:
                    result = data.getStringExtra("result");
                    if (!StringUtils.isEmpty(result)) {
                        tv_inform_content.setVisibility(View.VISIBLE);
                        tv_un_setting.setVisibility(View.GONE);
                        iv_hite_inform.setVisibility(View.GONE);
                        tv_inform_content.setText(result);
                        if (gpInfo != null && gpInfo.getNotice() != null) {
                            gpInfo.getNotice().setNotice(result);
                            long time = System.currentTimeMillis();
                            // 将时间戳转为字符串
                            SimpleDateFormat format = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm");
                            Date d1 = new Date(time);
                            String t1 = format.format(d1);
                            gpInfo.getNotice().setTm(t1);
                        } else if (gpInfo != null) {
                            login = UserProfileDao.getLoginUserInfo(mApp.db);
                            GpInform gpForm = new GpInform();
                            gpForm.setNotice(result);
                            gpForm.setUn(login.getNm());
                            gpForm.setHd(login.getImg());
                            long time = System.currentTimeMillis();
                            // 将时间戳转为字符串
                            SimpleDateFormat format = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm");
                            Date d1 = new Date(time);
                            String t1 = format.format(d1);
                            gpForm.setTm(t1);
                            gpInfo.setNotice(gpForm);
                        }
                        GpDao.updategroupNotice(mApp.db, gpInfo.getGno(),
                                result);
                    }
                    break;
                case EDIT_SETTING_USER:
                    loadData();
                    break;
                // The cropped path goes through dealWithBmp with type 3056, which always yields a
                // file in PHOTO_DIR; the message to imageResizeHandler carries the current
                // selectIndex and isAdd.
                case PHOTO_CROP_IMAGE:// 相册裁剪
                    result = data.getStringExtra("result");
                    if (result != null) {
                        try {
                            String path = dealWithBmp(result,
                                    3056, false);
                            UpLoadImgData data1 = new UpLoadImgData();
                            data1.path = path;
                            data1.index = selectIndex;
                            data1.isAdd = isAdd;
                            imageResizeHandler.obtainMessage(0, data1).sendToTarget();
                        } catch (Exception e) {
                            Log.e("DATA", e.getMessage(), e);
                        }
                    } else {
                        DialogUtils.showMessage(mContext, "剪切图片出现错误");
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Holds the activity weakly so a late reply after the screen closes does nothing. what 0
     * carries the reply text; error "0" removes the room locally, "-2" shows the server's
     * description when there is one, and anything else shows the generic error. isLoading and the
     * TAG dialog are always reset, even when msg.obj is null.
     */
    private static class ExitGpHandler extends Handler {
        WeakReference<LiveRoomSettingAct> mFmtReference;

        ExitGpHandler(LiveRoomSettingAct act) {
            mFmtReference = new WeakReference<LiveRoomSettingAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveRoomSettingAct act = mFmtReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            EntityData data = EntityData.fromJson(msg.obj
                                    .toString());
                            if (data != null) {
                                if ("0".equals(data.getError())) {
                                    act.delGpFromDb();
                                } else if ("-2".equals(data.getError())) {
                                    if (data.getError_description() != null) {
                                        DialogUtils.showMessage(act,
                                                data.getError_description());
                                    } else {
                                        DialogUtils.showMessage(act,
                                                act.getString(R.string.msg_err_server));
                                    }
                                } else {
                                    DialogUtils.showMessage(act,
                                            act.getString(R.string.msg_err_server));

                                }
                            } else {
                                DialogUtils.showMessage(act,
                                        act.getString(R.string.msg_err_server));
                            }
                            break;
                        case 1:
                            DialogUtils.showMessage(act,
                                    act.getString(R.string.msg_err_server));
                            break;
                        default:
                            break;
                    }
                }
                act.isLoading = false;
                DialogUtils.disProgress(TAG);
            }
        }

        ;
    }

    /**
     * Deleting the room row, its messages and sending ACTION_GROUP_DELETE run on HttpUtil's
     * executor, while the UI immediately returns to FollowAct with CLEAR_TOP and finishes this
     * screen; the runnable keeps the gp object reachable after finish.
     */
    private void delGpFromDb() {
        HttpUtil.getInstance().getExecutorService()
                .execute(new Runnable() {
                    public void run() {
                        GpDao.deleteGroup(mApp.db, gp.getGno());
                        MsgDao.delAllMsgByGno(mApp.db, gp.getGno());
                        Intent intent = new Intent(
                                "com.dalvadex.shangm.action.ACTION_GROUP_DELETE");
                        intent.putExtra("gno", gp.getGno());
                        sendBroadcast(intent);
                    }
                });
        Intent intent = new Intent(mContext, FollowAct.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 删除并离开社群
     *
     * @param isExit
     */
    private void exitGp(boolean isExit) {
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                // isExit picks the endpoint for leaving; false picks the one for dismissing an
                // owned room. Both carry only the gno and reply to exitGpHandler.
                if (isExit) {
                    params = new RequestParams(http_url
                            + "/god/group/331521");
                } else {
                    params = new RequestParams(http_url
                            + "/god/group/175288");
                }
                if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                    params.addBodyParameter("gno", gp.getGno());
                }
                progressDialog = DialogUtils.showProgress(TAG, mContext, "",
                        false);
                setProgressDialogDismissListen();
                HttpUtil.getInstance().HttpPost(params, exitGpHandler, null,
                        this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * 编辑群名称成功后需要重新绘制界面
     */
    private void editGpNmSuccess(final String gm) {
        if (tv_gp_name != null) {
            tv_gp_name.setText(gm);
        }
        if (gp != null) {
            gp.setNm(gm);
        }
        // The database rename runs on the executor, while the label, the gp field and the local
        // ACTION_GROUP_UPDATE_NAME broadcast happen at once; the broadcast's "nm" reads gp after
        // setNm, so it equals the new name.
        HttpUtil.getInstance().getExecutorService()
                .execute(new Runnable() {
                    public void run() {
                        GpDao.updateName(mApp.db, gp.getGno(), gm);
                        didEditGroupName.obtainMessage(0, 0);
                    }
                });
        Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_NAME");
        intent.putExtra("gno", gp.getGno());
        intent.putExtra("nm", gp.getNm());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * 编辑群自己昵称 成功后需要重新绘制界面
     */
    private void editGpNkSuccess(final String nk) {
        // The user's own entry is found in the member list by open id and its note set to the new
        // nickname, then the grid is rebuilt; with no matching member only the label and gpInfo
        // change.
        tv_gp_nick.setText(nk);
        gpInfo.setNk(nk);
        String uoid = LoginDao.getOpenId(mApp.db);
        List<Contact> tMem = gpInfo.getMem();
        if (!StringUtils.isEmpty(uoid) && tMem != null && tMem.size() > 0) {
            for (Contact contact : tMem) {
                if (uoid.equals(contact.getOid())) {
                    contact.setNote(nk);
                    break;
                }
            }
            setMemList();
            return;
        }
    }

    /**
     * 上传 地区
     */
    private void changeAreaTask(String areaName) {
        // No isLoading check or progress dialog is used here. The token goes in the URL, and a
        // fresh RespData makes HttpUtil hand CnangeHandler a RespData rather than raw text.
        if (mApp.isNetworkConnected()) {
            params = new RequestParams(http_url
                    + "/god/groupLiveRoom/199605?access_token=" + LoginDao.getToken(mApp.db));
            if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                params.addBodyParameter("gno", gp.getGno());
            }
            params.addBodyParameter("areaName", areaName);
            HttpUtil.getInstance().HttpPost(params, new CnangeHandler(areaName), new RespData(), this);
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * 添加群组成员
     *
     * @param oids
     */
    void addMem(String oids) {
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                // The "fav" flag is always "Y" and oids is passed through as given. The reply goes
                // to getGpInfoHandler, so the server must answer with the updated room, which
                // redraws the screen.
                params = new RequestParams(http_url
                        + "/god/group/973538");
                if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                    params.addBodyParameter("gno", gp.getGno());
                }
                params.addBodyParameter("fav", "Y");
                params.addBodyParameter("oids", oids);
                progressDialog = DialogUtils.showProgress(TAG, mContext, "",
                        false);
                setProgressDialogDismissListen();
                HttpUtil.getInstance().HttpPost(params, getGpInfoHandler, null,
                        this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        // Shared failure path for every request: it frees isLoading and closes the TAG dialog but
        // leaves progressStartDialog as it is.
        isLoading = false;
        DialogUtils.disProgress(TAG);
        DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
    }

    @Override
    public void onSuccess(RequestParams params, Handler handler,
                          RespData respData) {
        // When HttpUtil reports onSuccess, the same params, handler and respData are posted again,
        // so the eventual reply still reaches the handler chosen by the original call.
        HttpUtil.getInstance().HttpPost(params, handler, respData, this);
    }

    @Override
    public void getHttp(Cancelable canceable) {
        // Only the latest request's handle is kept, so the dismiss listener and onDestroy can
        // cancel only the most recent request.
        this.canceable = canceable;
    }

    @Override
    protected void onDestroy() {
        // Teardown unregisters both receivers, closes dialogs, cancels the last request and
        // deletes the file last produced by dealWithBmp.
        super.onDestroy();
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
        if (myLocalReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                    myLocalReceiver);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogUtils.disProgress(TAG);
        if (canceable != null) {
            canceable.cancel();
            canceable = null;
        }
        if (mCurrentPhotoFile != null) {
            mCurrentPhotoFile.delete();
        }
    }

    /**
     * 删除并离开社群对话框 isExit ： true 退出， false 删除
     */
    public void showDelDialog(final boolean isExit) {
        // As in showInformtDialog, the layout is set on the window after show(). The title and
        // tips depend on isExit, and confirming calls exitGp before dismissing.
        myDialog = new AlertDialog.Builder(mContext).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_exit_gp);
        myDialog.getWindow().setBackgroundDrawable((new ColorDrawable(0)));
        TextView tv_title = (TextView) myDialog.getWindow().findViewById(
                R.id.tv_title);
        TextView tv_content = (TextView) myDialog.getWindow().findViewById(
                R.id.tv_content);
        TextView tv_cancel = (TextView) myDialog.getWindow().findViewById(
                R.id.tv_cancel);
        TextView tv_sure = (TextView) myDialog.getWindow().findViewById(R.id.tv_sure);
        if (isExit) {
            tv_title.setText(getString(R.string.lb_delgroup_title));
            tv_content.setText(getString(R.string.lb_delgroup_tips));
        } else {
            tv_title.setText(getString(R.string.lb_dissgroup_title));
            tv_content.setText(getString(R.string.lb_dissgroup_tips));
        }
        tv_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                exitGp(isExit);
                myDialog.dismiss();
            }
        });

    }

    private void setAdminData(GpInfo newgp) {
        if (admins == null) {
            admins = new ArrayList<Contact>();
        } else {
            // The list is cleared in place instead of replaced, so adapters built on it keep the
            // same object; the placeholder nulls from a previous setAdminPic are removed here too.
            admins.clear();
        }
        if (newgp != null && newgp.getAdmins() != null) {
            admins.addAll(newgp.getAdmins());
            List<String> adIds = new ArrayList<String>();
            for (int i = 0; i < admins.size(); i++) {
                Contact con = admins.get(i);
                if (con != null && con.getOid() != null) {
                    adIds.add(con.getOid());
                    // isAdmin is only ever set to true; the owner counts as admin only when the
                    // server sent a non-null admin list, since this whole block is skipped
                    // otherwise.
                    if (login != null && login.getUoid() != null
                            && con.getOid().equals(login.getUoid())) {
                        isAdmin = true;
                    }
                }
            }
            if (login != null && login.getUoid() != null && gpInfo != null
                    && gpInfo.getOid() != null
                    && gpInfo.getOid().equals(login.getUoid())) {
                isAdmin = true;
            }
            // The new oid list replaces adminIds and goes to the chat screen; when newgp or its
            // admins are null, adminIds keeps its old value.
            adminIds = adIds;
            setAdminIdsToChat(adIds);
        }
    }

    private void setAdminIdsToChat(List<String> adminIds) {
        // The list from setAdminData is an ArrayList, which is why the Serializable cast holds for
        // the "adminIds" extra.
        if (adminIds != null) {
            Intent intent = new Intent("ACTION_LIVE_ROOM_SETTING_ADMINS_ST");
            intent.putExtra("adminIds", (Serializable) adminIds);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    private void setAdminPic() {
        // Null entries are placeholder cells for LRAdminAdapter. An owner with no admins gets one
        // null and sees the grid; a non-owner with none sees the label with "(0)" and a hidden
        // grid. An owner with admins gets two nulls after them.
        if (admins.size() == 0) {
            if (!isGpMater) {
                tv_admin.setText(getString(R.string.lb_live_admin_empty)
                        + "(0)");
                gv_admin.setVisibility(View.GONE);
            } else {
                admins.add(null);
                adminAdapter = new LRAdminAdapter(this, admins,
                        ImageUtil.getHeadFOptionsInstance(), isGpMater);
                gv_admin.setAdapter(adminAdapter);
            }
        } else {
            if (isGpMater) {
                if (admins.size() == 0) {// 管理员为空,直接添加人
                    admins.add(null);
                } else { // 管理员不为空，可以编辑
                    admins.add(null);
                    admins.add(null);
                }
            } else {
                tv_admin.setText(getString(R.string.lb_live_admin_empty));

            }
            adminAdapter = new LRAdminAdapter(this, admins,
                    ImageUtil.getHeadFOptionsInstance(), isGpMater);
            gv_admin.setAdapter(adminAdapter);
        }
    }

    private void setIntrodPic() {
        // The list is copied so placeholder entries never reach gpInfo.igs. Non-owners get a
        // read-only LRImgGridAdapter; the owner gets a trailing null add cell while fewer than 3
        // pictures exist, so [a, b] becomes [a, b, null] and [a, b, c] stays as it is.
        if (gpInfo != null && gpInfo.getIgs() != null && gpInfo.getIgs().size() > 0) {
            List<String> imgs = new ArrayList<String>(gpInfo.getIgs());
            if (!isGpMater) {
                imgAdapter = new LRImgGridAdapter(mContext, imgs,
                        ImageUtil.getPicWallOptionsInstance(), null, isGpMater);
                PicWallUtils.setPicWallFromPersonImg(imgs, imgAdapter.pics,
                        imgAdapter.picIdexMap);
                gv_intr_pics.setAdapter(imgAdapter);
            } else {
                if (imgs.size() < 3) {
                    if (imgs.get(imgs.size() - 1) != null) {
                        imgs.add(null);
                    }
                }
                mImgAdapter = new LRMasterImgGridAdapter(this, imgs,
                        ImageUtil.getPicWallOptionsInstance(), null, isGpMater,
                        gpInfo);
                PicWallUtils.setPicWallFromPersonImg(imgs, mImgAdapter.pics,
                        mImgAdapter.picIdexMap);
                gv_intr_pics.setAdapter(mImgAdapter);
            }
        } else {
            // With no pictures a single "" entry is shown through the owner adapter, whatever the
            // user's role.
            List<String> imgs = new ArrayList<String>();
            imgs.add("");
            mImgAdapter = new LRMasterImgGridAdapter(this, imgs,
                    ImageUtil.getPicWallOptionsInstance(), null, isGpMater, gpInfo);
            PicWallUtils.setPicWallFromPersonImg(imgs, mImgAdapter.pics,
                    mImgAdapter.picIdexMap);
            gv_intr_pics.setAdapter(mImgAdapter);
        }
    }

    public void delIntrodPic(int pos) {
        // Slot 0 is never deleted here. The keys of all other non-empty slots are rebuilt, so
        // removing position 1 from [u0, u1, u2] commits [k0, k2].
        if (pos != 0) {
            int size = gpInfo.getIgs().size();
            List<String> kImg = new ArrayList<String>();
            for (int i = 0; i < size; i++) {
                String key = gpInfo.getIgs().get(i);
                if (!StringUtils.isEmpty(key) && i != pos) {
                    key = getImgOSSKeyByUrl(key);
                    if (!StringUtils.isEmpty(key)) {
                        kImg.add(key);
                    }
                }
            }
            // The dialog is opened before commitIntrodPic, which closes it through disProgress if
            // the request is refused.
            progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
            setProgressDialogDismissListen();
            if (mCurrentPhotoFile != null) {
                mCurrentPhotoFile.delete();
            }
            commitIntrodPic(kImg);
        }
    }

    private String getImgOSSKeyByUrl(String url) {
        String key = null;
        // The key is the last path segment with any query removed: "a/b/c.jpg?v=2" gives "c.jpg".
        // A local path such as "/x/y/p.jpg" gives "p.jpg", matching the object name the OSS upload
        // uses, which is File.getName().
        String[] ss = url.split("/");
        if (ss != null && ss.length > 0) {
            key = ss[ss.length - 1];
            if (key.indexOf("?") > -1) {
                ss = key.split("\\?");
                if (ss != null && ss.length > 0) {
                    key = ss[0];
                }
            }
        }
        return key;
    }

    private String getUrls(List<String> kImg) {
        // Keys are joined with "##", so ["a.jpg", "b.jpg"] becomes "a.jpg##b.jpg"; running
        // getImgOSSKeyByUrl again leaves plain keys unchanged.
        StringBuilder sb = new StringBuilder();
        int size = kImg.size();
        for (int i = 0; i < size; i++) {
            sb.append(getImgOSSKeyByUrl(kImg.get(i)));
            if (i < size - 1) {
                sb.append("##");
            }
        }
        return sb.toString();
    }

    private void commitIntrodPic(List<String> kImg) {
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                params = new RequestParams(http_url
                        + "/god/groupLiveRoom/502363");
                if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                    params.addBodyParameter("gno", gp.getGno());
                }
                // An empty list omits "igs" entirely, and "ico" is sent only after a slot-0 upload
                // set iconKey; changeIndroPic tells LoadGpInfoHandler to notify the chat screen.
                if (kImg != null && kImg.size() > 0) {
                    params.addBodyParameter("igs", getUrls(kImg));
                }
                if (!StringUtils.isEmpty(iconKey)) {
                    params.addBodyParameter("ico", getImgOSSKeyByUrl(iconKey));
                }
                changeIndroPic = true;
                HttpUtil.getInstance().HttpPost(params, getGpInfoHandler, null,
                        this);
            } else {
                // Callers open the TAG dialog before calling, so both refusal paths close it here.
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                DialogUtils.disProgress(TAG);
            }
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
            DialogUtils.disProgress(TAG);
        }
    }

    public String dealWithBmp(String path, int picType, boolean lrPic)
            throws Exception {
        // mCurrentPhotoFile always ends as the returned file; onDestroy and delIntrodPic delete
        // it, and a missing input file returns the input path unchanged.
        mCurrentPhotoFile = new File(path);
        if (mCurrentPhotoFile.exists()) {
            // Files over 300 * 1024 = 307200 bytes are decoded and recompressed into PHOTO_DIR at
            // quality 60 when lrPic is set, 30 otherwise; smaller ones are only copied. The new
            // file is used only for picType 3054 or 3056, so other types return the original path.
            if (mCurrentPhotoFile.length() > 300 * 1024) {
                File newFile = new File(PHOTO_DIR,
                        StringUtils.getPhotoFileName());
                Bitmap bitmap1 = BitmapFactory.decodeFile(path);
                if (lrPic) {
                    BitmapUtil.qualityCompress(bitmap1, newFile, 60);
                } else {
                    BitmapUtil.qualityCompress(bitmap1, newFile, 30);
                }
                if (3054 == picType) {
                    mCurrentPhotoFile = newFile;
                } else if (3056 == picType) {
                    mCurrentPhotoFile = newFile;
                }
            } else {
                if (3054 == picType) {
                    File newFile = new File(PHOTO_DIR,
                            StringUtils.getPhotoFileName());
                    FileUtil.copy(mCurrentPhotoFile.getAbsolutePath(),
                            newFile.getAbsolutePath());
                    mCurrentPhotoFile = newFile;
                } else if (3056 == picType) {
                    File newFile = new File(PHOTO_DIR,
                            StringUtils.getPhotoFileName());
                    FileUtil.copy(mCurrentPhotoFile.getAbsolutePath(),
                            newFile.getAbsolutePath());
                    mCurrentPhotoFile = newFile;

                }
            }
        }
        // The incoming bitmap is recycled once processing ends; it is not assigned anywhere in the
        // code shown here.
        if (pickupBitmap != null && !pickupBitmap.isRecycled()) {
            pickupBitmap.recycle();
        }
        return mCurrentPhotoFile.getAbsolutePath();
    }

    private void uploadImg(UpLoadImgData data) {
        // The progress dialog opens on this thread before the OSS upload moves to HttpUtil's
        // executor; its dismiss listener can reset isLoading while the upload is running.
        if (mApp.isNetworkConnected()) {
            progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
            setProgressDialogDismissListen();
            HttpUtil.getInstance().getExecutorService()
                    .execute(new sendDataOSSRunnable(data));
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    private void uploadFail() {
        DialogUtils.disProgress(TAG);
        isLoading = false;
        DialogUtils.showMessage(mContext, getString(R.string.lb_upload_img_fail));
    }

    private void getUploadUrls(UpLoadImgData data) {
        List<String> kImg = new ArrayList<String>();
        // Slot 0 also becomes the room icon through iconKey. Current picture URLs are reduced to
        // keys, then the new key is appended when isAdd is set or written at data.index otherwise:
        // replacing index 1 in [k0, k1, k2] gives [k0, new, k2].
        if (data.index == 0) {
            iconKey = data.path;
        } else {
            iconKey = null;
        }
        int size = 0;
        if (gpInfo.getIgs() != null) {
            size = gpInfo.getIgs().size();
        }
        for (int i = 0; i < size; i++) {
            String key = gpInfo.getIgs().get(i);
            if (!StringUtils.isEmpty(key)) {
                key = getImgOSSKeyByUrl(key);
                if (!StringUtils.isEmpty(key)) {
                    kImg.add(key);
                }
            }
        }
        // Existing lists over three keys stop here with the upload-failure message and nothing is
        // committed.
        if (kImg.size() <= 3) {
            if (data.isAdd) {
                kImg.add(getImgOSSKeyByUrl(data.path));
            } else {
                kImg.set(data.index, getImgOSSKeyByUrl(data.path));
            }
            commitIntrodPic(kImg);
        } else {
            uploadFail();
        }
    }

    private void setPushStBtn(String st) {
        // The listener is removed while the state is set so syncing never posts a request. The
        // mapping is inverted: a push status of "Y" leaves the toggle off, and turning it on sends
        // "N".
        tgl_msg_rec_btn.setOnCheckedChangeListener(null);
        if (st != null && "Y".equals(st)) {
            tgl_msg_rec_btn.setChecked(false);
        } else {
            tgl_msg_rec_btn.setChecked(true);
        }
        tgl_msg_rec_btn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    setPushSt("N");
                } else {
                    setPushSt("Y");
                }
            }
        });
    }

    private void setPushSt(String st) {
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                params = new RequestParams(http_url
                        + "/god/group/670012");
                if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                    params.addBodyParameter("gno", gp.getGno());
                }
                params.addBodyParameter("pushSt", st);
                // The requested value travels in reqId; ChangePushStHandler stores it in gp, the
                // toggle and the database only when the server returns error "0".
                respData = new RespData();
                respData.setReqId(st);
                progressDialog = DialogUtils.showProgress(TAG, mContext, "",
                        false);
                setProgressDialogDismissListen();
                HttpUtil.getInstance().HttpPost(params, pushHandler, respData,
                        this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * 设置用户发言权限
     */
    private void setSendMsgPermission() {
        // Same detach, set, reattach pattern as the push toggle, but direct: creatorOnly "Y" means
        // checked. CreatorOnlyHandler calls this again after every reply, so a refused change
        // returns the toggle to the stored value.
        tgl_forbid_send_msg_btn.setOnCheckedChangeListener(null);
        if (gpInfo != null && "Y".equals(gpInfo.getCreatorOnly())) {
            tgl_forbid_send_msg_btn.setChecked(true);
        } else {
            tgl_forbid_send_msg_btn.setChecked(false);
        }
        tgl_forbid_send_msg_btn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    setCreatorOnly("Y");
                } else {
                    setCreatorOnly("N");
                }
            }
        });
    }

    /**
     * 设置群主发言权限
     *
     * @param st
     */
    private void setCreatorOnly(String st) {
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                params = new RequestParams(http_url
                        + "/god/groupLiveRoom/563795");
                if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                    params.addBodyParameter("gno", gp.getGno());
                }
                params.addBodyParameter("st", st);
                respData = new RespData();
                respData.setReqId(st);
                progressDialog = DialogUtils.showProgress(TAG, mContext, "",
                        false);
                setProgressDialogDismissListen();
                HttpUtil.getInstance().HttpPost(params, creatorOnlyHandler,
                        respData, this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    private void setGpTags() {
        // Selected tags for this gno are read from the database and joined with commas, so ["a",
        // "b"] shows "a,b"; none shows an empty label.
        List<LRoomTag> tags = GpDao.getSelectGpTagByGno(mApp.db, gp.getGno());
        if (tags != null && tags.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tags.size(); i++) {
                sb.append(tags.get(i).getTag());
                if (i < tags.size() - 1) {
                    sb.append(",");
                }
            }
            tvTagsSetted.setText(sb.toString());
        } else {
            tvTagsSetted.setText("");
        }
    }

    /**
     * 外部用户是否可以添加好友
     */
    private void setAddFriendToChat() {
        // The chat screen gets the current addUserStatus by local broadcast after every load;
        // nothing is sent while the status is null.
        if (gpInfo != null && gpInfo.getAddUserStatus() != null) {
            Intent intent = new Intent("ACTION_LIVE_ROOM_SETTING_ADDFRIEND_ST");
            intent.putExtra("addUserStatus", gpInfo.getAddUserStatus());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * 设置外部用户是否可以添加好友
     */
    private void setAddFriendPermission() {
        // The toggle reflects addUserStatus "Y" as checked, and user changes go to setAddFriend;
        // addFriendHandler calls this again after every reply.
        tgl_allow_add_friend_btn.setOnCheckedChangeListener(null);
        if (gpInfo != null && "Y".equals(gpInfo.getAddUserStatus())) {
            tgl_allow_add_friend_btn.setChecked(true);
        } else {
            tgl_allow_add_friend_btn.setChecked(false);
        }
        tgl_allow_add_friend_btn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    setAddFriend("Y");
                } else {
                    setAddFriend("N");
                }
            }
        });
    }

    /**
     * 设置外部用户是否可以添加好友
     *
     * @param st
     */
    void setAddFriend(String st) {
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                params = new RequestParams(http_url
                        + "/god/group/916751");
                if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                    params.addBodyParameter("gno", gp.getGno());
                }
                // The new status goes under "aus" and also into reqId, so addFriendHandler can
                // store and broadcast the accepted value.
                params.addBodyParameter("aus", st);
                respData = new RespData();
                respData.setReqId(st);
                progressDialog = DialogUtils.showProgress(TAG, mContext, "",
                        false);
                setProgressDialogDismissListen();
                HttpUtil.getInstance().HttpPost(params, addFriendHandler,
                        respData, this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }


    /**
     * Unlike the static handlers this one reaches the activity directly. On error "0" it stores
     * the status and tells the chat screen; what 1 goes to handleSyMessage. Afterwards it always
     * re-syncs the toggle from gpInfo, frees isLoading and closes the dialog.
     */
    private Handler addFriendHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                switch (msg.what) {
                    case 0:
                        RespData rqdata = (RespData) msg.obj;
                        if (rqdata != null) {
                            EntityData data = EntityData.fromJson(rqdata
                                    .getResultJson());
                            if (data != null) {
                                if ("0".equals(data.getError())) {
                                    gpInfo.setAddUserStatus(rqdata.getReqId());
                                    Intent intent = new Intent(
                                            "ACTION_LIVE_ROOM_SETTING_ADDFRIEND_ST");
                                    intent.putExtra("addUserStatus",
                                            rqdata.getReqId());
                                    LocalBroadcastManager
                                            .getInstance(mContext)
                                            .sendBroadcast(intent);
                                } else {
                                    DialogUtils
                                            .showMessage(
                                                    mContext,
                                                    getString(R.string.msg_err_server));
                                }
                            } else {
                                DialogUtils.showMessage(mContext,
                                        getString(R.string.msg_err_server));
                            }
                        } else {
                            DialogUtils.showMessage(mContext,
                                    getString(R.string.msg_err_server));
                        }
                        break;
                    case 1:
                        handleSyMessage(msg.obj);
                        break;
                    default:
                        break;
                }
            }
            setAddFriendPermission();// for cancel toggle state change
            isLoading = false;
            DialogUtils.disProgress(TAG);

        }

        ;
    };

    /**
     * Weak reference as in ExitGpHandler. what 0 carries GpInfo JSON, either from the server or
     * posted by MyReceive for the add-member broadcast; what 1 goes to handleSyMessage. Cleanup
     * runs whatever the outcome: changeIndroPic and isLoading reset, both progress dialogs closed.
     */
    private static class LoadGpInfoHandler extends Handler {
        WeakReference<LiveRoomSettingAct> mFmtReference;

        LoadGpInfoHandler(LiveRoomSettingAct act) {
            mFmtReference = new WeakReference<LiveRoomSettingAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveRoomSettingAct act = mFmtReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            act.gpInfo = GpInfo.fromJson(msg.obj.toString());
                            if (act.gpInfo != null) {
                                if ("0".equals(act.gpInfo
                                        .getError())) {
                                    // The reply's gno is overwritten with the room's own, so the
                                    // database updates below and later showData calls always use
                                    // the room passed in.
                                    act.gpInfo.setGno(act.gp.getGno());
                                    if (act.gpInfo != null && act.gpInfo.getPc() > 0) {
                                        act.tv_title.setText(act.getString(R.string.lb_lr_setting,
                                                "" + act.gpInfo.getPc()));
                                    }
                                    // The room icon, and the name when non-empty, are written to
                                    // the database before showData, and GroupReceiveService is
                                    // started after it.
                                    GpDao.setGroupIco(mApp.db,
                                            act.gpInfo.getGno(),
                                            act.gpInfo.getIco());
                                    if (!StringUtils.isEmpty(act.gpInfo.getNm())) {
                                        GpDao.updateGpNm(mApp.db,
                                                act.gpInfo.getGno(),
                                                act.gpInfo.getNm());
                                    }
                                    act.showData();
                                    Intent groupIntent = new Intent(act,
                                            GroupReceiveService.class);
                                    act.startService(groupIntent);
                                    // Only a reload triggered by commitIntrodPic sends the picture
                                    // change to the chat screen, with the whole gpInfo as the
                                    // extra.
                                    if (act.gpInfo.getIgs() != null && act.changeIndroPic) {
                                        Intent intent = new Intent(
                                                "com.dalvadex.shangm.action.ACTION_CHAT_CHANGE_LR_INTRO_PIC");
                                        intent.putExtra("gpInfo", act.gpInfo);
                                        LocalBroadcastManager.getInstance(act)
                                                .sendBroadcast(intent);
                                    }
                                } else {
                                    DialogUtils.showMessage(act,
                                            act.getString(R.string.msg_err_server));
                                }
                            } else {
                                DialogUtils.showMessage(act,
                                        act.getString(R.string.msg_err_server));
                            }
                            break;
                        case 1:
                            act.handleSyMessage(msg.obj);
                            break;
                        default:
                            break;
                    }
                }
                act.changeIndroPic = false;
                act.isLoading = false;
                DialogUtils.disProgress(TAG);
                if (act.progressStartDialog != null) {
                    act.progressStartDialog.dismiss();
                }
            }
        }

        ;
    }

    /**
     * Registered in initView for the current gno. Add-member broadcasts carry GpInfo JSON under
     * "gpi" and reuse getGpInfoHandler's parse path; delete-member broadcasts carry a GpInfo whose
     * members replace gpInfo's and redraw the grid.
     */
    protected class MyReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dalvadex.shangm.action.ACTION_GP_ADD_MEM".equals(intent.getAction())) {
                String gpi = intent.getStringExtra("gpi");
                getGpInfoHandler.obtainMessage(0, -1, -1, gpi).sendToTarget();
            } else if ("com.dalvadex.shangm.action.ACTION_GP_DEL_MEM".equals(intent.getAction())) {
                GpInfo gf = (GpInfo) intent.getSerializableExtra("gpInfo");
                if (gf != null && gf.getMem() != null) {
                    gpInfo.setMem(gf.getMem());
                    setMemList();
                }
            } else if ("com.dalvadex.shangm.action.ACTION_GP_UPD_GROUP_PAY".equals(intent.getAction())) {
                loadData();
            } else if (("com.dalvadex.shangm.action.ACTION_LIVE_ROOM_PIC_ADD_" + gp.getGno())
                    .equals(intent.getAction())) {
                // New pictures are handled after a 500 ms delay on a Handler created in onReceive.
                // The first image goes through dealWithBmp with the broadcast's picType, then
                // again with 3056, so a file still above 300 KB is recompressed once more and a
                // smaller one is only copied into PHOTO_DIR.
                final List<String> imgs = intent
                        .getStringArrayListExtra("urls");
                final int picType = intent.getIntExtra("picType", -1);
                final int index = intent.getIntExtra("index", -1);
                if (imgs != null && imgs.size() > 0) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                selectIndex = index;
                                isAdd = true;

                                String path = dealWithBmp(imgs.get(0), picType,
                                        false);
                                try {
                                    String path1 = dealWithBmp(path, 3056, false);
                                    UpLoadImgData data = new UpLoadImgData();
                                    data.path = path1;
                                    data.index = selectIndex;
                                    data.isAdd = isAdd;
                                    imageResizeHandler.obtainMessage(0, data).sendToTarget();
                                } catch (Exception e) {
                                    Log.e("DATA", e.getMessage(), e);
                                }
                            } catch (Exception e) {
                                Log.e("DATA", e.getMessage(), e);
                            }
                        }

                        ;
                    }, 500);
                }
            } else if (("com.dalvadex.shangm.action.ACTION_LIVE_ROOM_SETTING_PIC_CHANGE_" + gp
                    .getGno()).equals(intent.getAction())) {
                // A replacement needs a valid index, and its first pass uses quality 60 through
                // lrPic; isAdd is false, so getUploadUrls writes the new key at that slot.
                final List<String> imgs = intent
                        .getStringArrayListExtra("urls");
                final int index = intent.getIntExtra("index", -1);
                final int picType = intent.getIntExtra("picType", -1);
                if (imgs != null && imgs.size() > 0 && index != -1) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                selectIndex = index;
                                isAdd = false;
                                String path = dealWithBmp(imgs.get(0), picType,
                                        true);
                                try {
                                    String path1 = dealWithBmp(path, 3056,
                                            false);
                                    UpLoadImgData data = new UpLoadImgData();
                                    data.path = path1;
                                    data.index = selectIndex;
                                    data.isAdd = isAdd;
                                    imageResizeHandler.obtainMessage(0, data)
                                            .sendToTarget();
                                } catch (Exception e) {
                                    Log.e("DATA", e.getMessage(), e);
                                }
                            } catch (Exception e) {
                                Log.e("DATA", e.getMessage(), e);
                            }
                        }

                        ;
                    }, 500);
                }
            } else if ("com.dalvadex.shangm.action.ACTION_SAVE_TAG_DATA".equals(intent.getAction())) {
                setGpTags();
            }
        }
    }

    /**
     * path is the local file to upload; index is the intro slot, where 0 also means the room icon;
     * isAdd appends instead of replacing.
     */
    class UpLoadImgData {
        String path;
        int index;
        boolean isAdd;
    }

    /**
     * Runs on HttpUtil's executor. Slot 0 is also put into the head-image bucket; every picture
     * then goes to the main bucket under its file name. Success and failure are posted to the two
     * main-thread handlers with what 1, and any exception counts as failure.
     */
    class sendDataOSSRunnable implements Runnable {
        UpLoadImgData data;

        public sendDataOSSRunnable(UpLoadImgData data) {
            this.data = data;
        }

        @Override
        public void run() {
            try {
                // 上传头像
                if (data.index == 0) {
                    File headFile = new File(data.path);
                    PutObjectRequest headPut = new PutObjectRequest(
                            mContext.getString(R.string.oss_bucket_headimg_name),
                            headFile.getName(), headFile.getAbsolutePath());
                    mApp.oss.putObject(headPut);
                }

                File newFile = new File(data.path);
                PutObjectRequest put = new PutObjectRequest(
                        mContext.getString(R.string.oss_bucket_name),
                        newFile.getName(), newFile.getAbsolutePath());
                mApp.oss.putObject(put);
                ossSuccessHandler.obtainMessage(1, data)
                        .sendToTarget();
            } catch (Exception e) {
                ossErrorHandler.obtainMessage(1, data)
                        .sendToTarget();

            }
        }

    }

    /**
     * Passes the uploaded file to getUploadUrls, which commits the new key list; commitIntrodPic
     * still refuses when isLoading is true.
     */
    @SuppressLint("HandlerLeak")
    class OssSucessHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.i("DATA", "upload pic success");
            if (msg.obj != null) {
                UpLoadImgData data = (UpLoadImgData) msg.obj;
                getUploadUrls(data);
            }
        }
    }

    /**
     * Frees isLoading and the TAG dialog, then shows the upload-failure message, which uploadFail
     * repeats the cleanup for.
     */
    @SuppressLint("HandlerLeak")
    class OssErrorHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            isLoading = false;
            DialogUtils.disProgress(TAG);
            if (msg.obj != null) {
                uploadFail();
            }
        }
    }

    /**
     * On error "0" the accepted value from reqId is stored in gp, shown on the toggle and saved to
     * the database, and GroupReceiveService is started; any other reply only shows the server
     * error.
     */
    private static class ChangePushStHandler extends Handler {
        WeakReference<LiveRoomSettingAct> mFmtReference;

        ChangePushStHandler(LiveRoomSettingAct act) {
            mFmtReference = new WeakReference<LiveRoomSettingAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveRoomSettingAct act = mFmtReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            RespData rqdata = (RespData) msg.obj;
                            if (rqdata != null) {
                                EntityData data = EntityData.fromJson(rqdata
                                        .getResultJson());
                                if (data != null) {
                                    if ("0".equals(data
                                            .getError())) {
                                        act.gp.setPushSt(rqdata.getReqId());
                                        act.setPushStBtn(rqdata.getReqId());
                                        GpDao.setGroupPushSt(mApp.db, act.gp
                                                .getGno(), rqdata.getReqId());
                                        Intent groupIntent = new Intent(act,
                                                GroupReceiveService.class);
                                        act.startService(groupIntent);
                                    } else {
                                        DialogUtils.showMessage(act,
                                                act.getString(R.string.msg_err_server));
                                    }
                                } else {
                                    DialogUtils.showMessage(act,
                                            act.getString(R.string.msg_err_server));
                                }
                            } else {
                                DialogUtils.showMessage(act,
                                        act.getString(R.string.msg_err_server));
                            }
                            break;
                        case 1:
                            act.handleSyMessage(msg.obj);
                            break;
                        default:
                            break;
                    }
                }
                act.isLoading = false;
                DialogUtils.disProgress(TAG);
            }
        }

        ;
    }

    /**
     * On error "0" the accepted value is stored in gpInfo and sent as "creatorOnly" to the chat
     * screen; the finally-style tail re-syncs the toggle from gpInfo, which undoes a refused
     * change.
     */
    private static class CreatorOnlyHandler extends Handler {
        WeakReference<LiveRoomSettingAct> mFmtReference;

        CreatorOnlyHandler(LiveRoomSettingAct act) {
            mFmtReference = new WeakReference<LiveRoomSettingAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveRoomSettingAct act = mFmtReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            RespData rqdata = (RespData) msg.obj;
                            if (rqdata != null) {
                                EntityData data = EntityData.fromJson(rqdata
                                        .getResultJson());
                                if (data != null) {
                                    if ("0".equals(data
                                            .getError())) {
                                        act.gpInfo.setCreatorOnly(rqdata
                                                .getReqId());
                                        Intent intent = new Intent(
                                                "ACTION_LIVE_ROOM_SETTING_CREATORONLY_ST");
                                        intent.putExtra("creatorOnly",
                                                rqdata.getReqId());
                                        LocalBroadcastManager
                                                .getInstance(act).sendBroadcast(
                                                intent);
                                    } else {
                                        DialogUtils.showMessage(act,
                                                act.getString(R.string.msg_err_server));
                                    }
                                } else {
                                    DialogUtils.showMessage(act,
                                            act.getString(R.string.msg_err_server));
                                }
                            } else {
                                DialogUtils.showMessage(act,
                                        act.getString(R.string.msg_err_server));
                            }
                            break;
                        case 1:
                            act.handleSyMessage(msg.obj);
                            break;
                        default:
                            break;
                    }
                }
                act.setSendMsgPermission();// for cancel toggle state change
                act.isLoading = false;
                DialogUtils.disProgress(TAG);
            }
        }

        ;
    }

    /**
     * Parses the reply as GMsg; on error "0" it starts GroupMsgReceiveService with justLoading and
     * the reply's gno and reports success. There is no default case, so other what values only
     * reach the cleanup.
     */
    private static class ShareLiveRoomHandler extends Handler {
        WeakReference<LiveRoomSettingAct> mFmtReference;

        ShareLiveRoomHandler(LiveRoomSettingAct act) {
            mFmtReference = new WeakReference<LiveRoomSettingAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveRoomSettingAct act = mFmtReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            GMsg gm = GMsg.fromJson(msg.obj.toString());
                            if (gm != null) {
                                if ("0".equals(gm.getError())) {
                                    String gno = gm.getGno();
                                    Intent msgIntent = new Intent();
                                    msgIntent.setClass(act,
                                            GroupMsgReceiveService.class);
                                    msgIntent.putExtra("justLoading", true);
                                    msgIntent.putExtra("gno", gno);
                                    act.startService(msgIntent);
                                    DialogUtils.showMessage(act, act.getString(R.string.lb_recommend_success));
                                } else {
                                    DialogUtils.showMessage(act,
                                            act.getString(R.string.msg_err_server));
                                }
                            } else {
                                DialogUtils.showMessage(act,
                                        act.getString(R.string.msg_err_server));
                            }
                            break;
                        case 1:
                            act.handleSyMessage(msg.obj);
                            break;
                    }
                }
                act.isLoading = false;
                DialogUtils.disProgress(TAG);
            }
        }


    }

    public class MyLocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dalvadex.shangm.action.ACTION_SEND_CHANGE_PURCHASE".equals(intent.getAction())) {
                // The purchase change carries a PduAreaChildCountry; its area name is sent through
                // changeAreaTask, and a missing extra does nothing.
                PduAreaChildCountry area = (PduAreaChildCountry) intent.getSerializableExtra("area");
                if (area != null) {
                    String areaName = area.getArea();
                    changeAreaTask(areaName);
                }
            }
        }
    }

    /**
     * Handles the area-change reply: error "0" leaves the screen unchanged, while every other
     * outcome, including a null reply, an unparsable body or what other than 0, shows the generic
     * server error.
     */
    class CnangeHandler extends Handler {
        private String areaname;

        public CnangeHandler(String areaname) {
            this.areaname = areaname;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && msg.obj != null) {
                RespData data = (RespData) msg.obj;
                if (data != null) {
                    LRoomResp resp = LRoomResp.fromJson(data.getResultJson());
                    if (resp != null) {
                        if ("0".equals(resp.getError())) {
                        } else if ("-1".equals(resp.getError())) {
                            DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
                        } else {
                            DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
                        }
                    } else {
                        DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
                    }
                } else {
                    DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
                }
            } else {
                DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
            }
        }
    }
}
