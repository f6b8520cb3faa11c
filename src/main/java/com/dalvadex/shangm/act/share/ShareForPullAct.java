/*
 * Shows a bottom panel that slides up over the current screen, fills it with share buttons chosen
 * from the "type" intent extra, and carries out the chosen share. Targets include an in-app chat,
 * a WeChat chat, Moments or mini program, QQ, QQ Zone, Weibo, the clipboard, SMS, and marking a
 * message as best. Intent extras and the stored login record are read once in onCreate. Most
 * buttons go through shareFactory, which first fills the shared title, content, picUrl, webUrl and
 * mid fields from group, message, web page or goods data, then dispatches to a sender for the
 * target. The QQ, QQ Zone, Weibo and WeChat senders store the share's mid, kind and tid on the
 * application object; the QQ and Weibo result callbacks read these back to log the share through
 * LogShareService.
 */
package com.dalvadex.shangm.act.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.utils.IntentUtils;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.app.exception.AppException;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.JlModel;
import com.dalvadex.shangm.model.MyFile;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.TripShare;
import com.dalvadex.shangm.model.news.NewsMsg;
import com.dalvadex.shangm.model.vote.VoteRes;
import com.dalvadex.shangm.service.LogShareService;
import com.dalvadex.shangm.service.PushLimitService;
import com.dalvadex.shangm.utils.BitmapUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.WxShareUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * Implements HttpUtil.HttpCallBack so the activity can be passed as the callback to HttpPost. The
 * WbShareCallback methods receive the Weibo results that shareHandler routes to them from
 * onNewIntent.
 */
public class ShareForPullAct extends Activity implements HttpUtil.HttpCallBack, WbShareCallback {
    public static final String TAG = "ShareForPullAct";
    public static final String URL_LR = "http://community.example/god/card/g/";
    /**
     * Static, so the first instance's onCreate sets it from getApplication() and every later
     * instance reuses it.
     */
    protected static MyApp mApp;
    /**
     * Points at the activity itself. Dialogs, intents, inflation and string lookups below all go
     * through it.
     */
    public Context mContext = ShareForPullAct.this;

    /**
     * Targets passed to shareFactory by the button listeners. With SHARE_TO_FRI, shareFactory
     * fills the share fields but sends nothing.
     */
    public static final String SHARE_TO_COPY = "SHARE_TO_COPY";
    public static final String SHARE_TO_WX = "SHARE_TO_WX";
    public static final String SHARE_TO_PYQ = "SHARE_TO_PYQ";
    public static final String SHARE_TO_MINP = "SHARE_TO_MINP";// 小程序
    public static final String SHARE_TO_QQ = "SHARE_TO_QQ";
    public static final String SHARE_TO_ZONE = "SHARE_TO_ZONE";
    public static final String SHARE_TO_SINA = "SHARE_TO_SINA";
    public static final String SHARE_TO_FRI = "SHARE_TO_FRI";

    /**
     * Accepted values of the "type" extra. initBtn chooses the buttons from it, and shareFactory
     * chooses which data fills the share fields. A null or unknown type leaves the panel with no
     * buttons.
     */
    public static final String SHARE_TYPE_LR = "SHARE_TYPE_LR";
    public static final String SHARE_TYPE_MSG = "SHARE_TYPE_MSG";
    public static final String SHARE_TYPE_GP = "SHARE_TYPE_GP";
    public static final String SHARE_TYPE_URL = "SHARE_TYPE_URL";
    public static final String SHARE_TYPE_FRI = "SHARE_TYPE_FRI";
    public static final String SHARE_TYPE_PRO = "SHARE_TYPE_PRO"; // 商品分享


    /**
     * Duration in ms of both slide animations and of the delay before the panel is hidden, so the
     * view goes GONE just as the slide-out ends.
     */
    private int aminDuration = 300;

    /**
     * Every add* method overwrites btn, iv_icon and tv_ic_text, so these only hold the most
     * recently inflated button. Click listeners read the clicked View argument instead of these
     * fields.
     */
    private View btn;
    private View view_bg;

    private LinearLayout ll_pull;

    private LayoutInflater mInflater;

    private View view_line;
    private TextView tv_cancel;
    private ImageView iv_icon;
    private TextView tv_ic_text;
    private HorizontalScrollView hsv_biz_btns;
    private LinearLayout ll_biz_btns;
    private LinearLayout ll_nml_btns;
    private Animation bShowAction;
    private Animation bHiddenAction;

    private ClipboardManager clipboard;

    /**
     * Set in onDestroy. The image-loading callbacks check it, so a load that completes after the
     * activity is gone sends nothing.
     */
    private boolean isStop = false;
    private AlertDialog aDialog;
    /**
     * Body text for the SMS invite. When it is absent, the SMS composer opens with no text.
     */
    private String shareTips;

    /**
     * Both come from the stored login record and stay null when there is none or its token type is
     * empty. addOpenId appends openId to every share link. A token_type of "anony" makes the
     * in-app share button send the user to login instead.
     */
    private String openId;
    private String token_type = null;

    private SyLR gp;
    private GMsg msg;

    private String isAdmin;
    private String uid;
    String tid;
    /**
     * One of the SHARE_TYPE_* values.
     */
    private String type;
    /**
     * Only "Y" counts. It unlocks the WeChat buttons for most message types, and lets a
     * mini-program share of a message use the group data instead of the message data.
     */
    private String fromSq;
    /**
     * When non-null, the in-app share opens the chat screen for a group card. Only the two values
     * checked in addInnerShare add group extras to that intent.
     */
    private String gpCard;
    private String oid;

    private String web_title;
    private String web_url;
    private String web_pic_url;

    private String prodUrl;
    private String prodImageUrl;
    private SyGoods goods;

    // 新浪微博
    private WbShareHandler shareHandler;
    /**
     * QQ listener handed to the SDK in onActivityResult; shareToQQ and shareToQQZone each create
     * their own listener instead.
     */
    private BaseUiListener shareListener;
    /**
     * Compared with SHARE_CLIENT when sending to Weibo. Both are 1, so the flag passed to
     * shareMessage is true.
     */
    private int mShareType = SHARE_CLIENT;
    public static final int SHARE_CLIENT = 1;

    /**
     * Set on the first shareToBestEvent call and never cleared, so one activity sends at most one
     * mark-as-best request.
     */
    private boolean isDoingBest = false;

    /**
     * mid, title, content, picUrl and webUrl are filled by shareFactory and read by the sender it
     * calls next. Only shareLr is reset on each call, so a field that a branch leaves unassigned
     * keeps its value from an earlier click. tid can also be replaced there by the message's oid.
     */
    String mid;
    String title;
    String content;
    String picUrl;
    String webUrl;

    /**
     * shareLr marks a group invite share and switches the result toasts to invite wording.
     * isTimeline makes shareToWx send to Moments instead of a chat.
     */
    boolean shareLr;
    boolean isTimeline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = this.getWindow();
        w.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // On KitKat and later the translucent status flag is OR-ed into the existing window flags,
        // keeping any flags already set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow()
                    .getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }

        setContentView(R.layout.act_share_for_pull);

        mInflater = LayoutInflater.from(mContext);
        if (mApp == null) {
            mApp = ((MyApp) getApplication());
        }

        // With no network the error is reported, but creation continues and the buttons are still
        // built.
        if (!mApp.isNetworkConnected())
            AppException.noNetwork().handle(mContext);

        // All extras are read once here. Which of them matter depends on type and on the button
        // clicked later.
        type = getIntent().getStringExtra("type");
        msg = (GMsg) getIntent().getSerializableExtra("msg");
        gp = (SyLR) getIntent().getSerializableExtra("gp");
        fromSq = getIntent().getStringExtra("fromSq");

        web_title = getIntent().getStringExtra("web_title");
        web_url = getIntent().getStringExtra("web_url");
        web_pic_url = getIntent().getStringExtra("web_pic_url");
        shareTips = getIntent().getStringExtra("shareTips");
        tid = getIntent().getStringExtra("tid");
        uid = getIntent().getStringExtra("uid");
        isAdmin = getIntent().getStringExtra("isAdmin");
        prodUrl = getIntent().getStringExtra("prodUrl");
        prodImageUrl = getIntent().getStringExtra("prodImageUrl");

        goods = (SyGoods) getIntent()
                .getSerializableExtra("goods");
        gpCard = getIntent().getStringExtra("gpCard");
        oid = getIntent().getStringExtra("oid");
        LoginResponse loginResponse = LoginDao.getLoginInfo(mApp.db);
        if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())) {
            token_type = loginResponse.getToken_type();
            openId = loginResponse.getOpen_id();
        }

        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // A plain-text primary clip is replaced with an empty plain-text clip. Clips of other
        // kinds are left alone.
        if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData cd = ClipData.newPlainText(null, null);
            clipboard.setPrimaryClip(cd);
        }

        // initView must run before initBtn, because the add* methods append to ll_nml_btns, which
        // initView looks up.
        initView();
        initBtn();

        // 初始化微博
        shareHandler = new WbShareHandler(this);
        // Registers the Weibo handler that onNewIntent later uses to deliver Weibo results, and
        // creates the QQ listener that onActivityResult uses.
        shareHandler.registerApp();
        shareListener = new BaseUiListener();

    }

    void initView() {
        ll_pull = ((LinearLayout) findViewById(R.id.ll_pull));
        tv_cancel = ((TextView) findViewById(R.id.tv_cancel));
        view_bg = findViewById(R.id.view_bg);

        // Y offsets are fractions of the panel's own height. Show moves the panel from 1.0, one
        // full height down and out of view at the bottom, to 0; hide moves it from 0 back to 1.0.
        bShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F);
        bHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F);

        bShowAction.setDuration(aminDuration);
        bHiddenAction.setDuration(aminDuration);

        // Cancel and a tap on the dim background both slide the panel out before finishing.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidBtnAndFinish();
            }
        });
        view_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidBtnAndFinish();
            }
        });

        hsv_biz_btns = ((HorizontalScrollView) findViewById(R.id.hsv_biz_btns));
        ll_biz_btns = ((LinearLayout) findViewById(R.id.ll_biz_btns));
        view_line = findViewById(R.id.view_line);
        ll_nml_btns = ((LinearLayout) findViewById(R.id.ll_nml_btns));

        // setAnimation schedules the slide-in for the panel's next draw, so making the panel
        // visible right after starts it from below.
        ll_pull.setAnimation(bShowAction);
        ll_pull.setVisibility(View.VISIBLE);
    }

    /**
     * Button sets by type. LR gets in-app, WeChat friend (sent as a mini program) and Moments. GP
     * and FRI get only in-app. MSG depends on the message's tp code and fromSq. PRO gets in-app,
     * WeChat friend and Moments. URL gets none.
     */
    private void initBtn() {
        if (SHARE_TYPE_LR.equals(type)) {
            addInnerShare();
            addWxProShare();// share mini program
            addWxFriendCircle();
        } else if (SHARE_TYPE_GP.equals(type)) {
            addInnerShare();
        } else if (SHARE_TYPE_MSG.equals(type)) {
            // A message share without a msg extra gets no buttons. That is what lets shareFactory
            // and the getMsg* helpers read msg without a null check.
            if (msg != null) {
                // For tp 10, 90, 180, 300 and 500, the mini program, Moments and WeChat buttons
                // appear only when fromSq is "Y". Otherwise only the in-app share is offered.
                if ("10".equals(msg.getTp()) || "90".equals(msg.getTp())
                        || "180".equals(msg.getTp()) || "300".equals(msg.getTp())
                        || "500".equals(msg.getTp())
                ) {
                    if ("Y".equals(fromSq)) {
                        addInnerShare();
                        addWxMiniProgram();
                        addWxFriendCircle();
                        addWxShare();
                    } else {
                        addInnerShare();
                    }
                } else if ("30".equals(msg.getTp())
                        || "110".equals(msg.getTp()) || "230".equals(msg.getTp())
                        || "190".equals(msg.getTp())
                ) {
                    // For tp 30, 110, 230 and 190, the in-app share is always offered and the mini
                    // program only when fromSq is "Y". Any tp not listed in these two groups
                    // leaves the panel empty.
                    addInnerShare();
                    if ("Y".equals(fromSq)) {
                        addWxMiniProgram();
                    }
                } else if ("180".equals(msg.getTp())) {
                    addInnerShare();
                    if ("Y".equals(fromSq)) {
                        addWxMiniProgram();
                    }
                }

            }
        } else if (SHARE_TYPE_FRI.equals(type)) {
            addInnerShare();
        } else if (SHARE_TYPE_URL.equals(type)) {
            // 网页分享不添加按钮
        } else if (SHARE_TYPE_PRO.equals(type)) {
            addInnerShare();
            addWxShare();
            addWxFriendCircle();
        }
    }

    /**
     * Slides the panel out and removes it from layout after the same 300 ms. Without the GONE the
     * view would come back, because the animation does not keep its end position.
     */
    private void hidBtn() {
        ll_pull.startAnimation(bHiddenAction);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_pull.setVisibility(View.GONE);
            }
        }, aminDuration);
    }

    /**
     * Same slide-out as hidBtn, but finishes only once the view is gone, so the animation can be
     * seen.
     */
    private void hidBtnAndFinish() {
        ll_pull.startAnimation(bHiddenAction);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_pull.setVisibility(View.GONE);
                finish();
            }
        }, aminDuration);
    }

    /**
     * Adds the in-app share button, which opens the chat screen (MyChatAct) with extras that
     * depend on which input data is present.
     */
    private void addInnerShare() {
        // Inflated without a parent, so the item's root layout attributes are ignored and addView
        // applies ll_nml_btns's defaults.
        btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
        iv_icon = ((ImageView) btn.findViewById(R.id.iv_icon));
        tv_ic_text = ((TextView) btn.findViewById(R.id.tv_ic_text));
        iv_icon.setImageResource(R.drawable.icon_pull_send_sy_group);
        tv_ic_text.setText(R.string.lb_share_to_friend);
        // The message is stored as the button's tag, and the listener reads it back through
        // v.getTag().
        btn.setTag(msg);
        // The click checks, in order: anonymous login, a group card, goods, a non-empty oid, then
        // a plain message. Only the first match runs, and finish() follows every branch.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //游客模式需先登录
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    IntentUtils.enterLogin(mContext);
                    finish();
                } else if (gpCard != null) {
                    // With gpCard set, the chat intent gets group and share-type extras only when
                    // gp has a group number and gpCard equals one of the two values below. Any
                    // other value opens the chat screen without these extras.
                    Intent intent = new Intent(mContext, MyChatAct.class);
                    if (gp != null && !StringUtils.isEmpty(gp.getGno()) && !StringUtils.isEmpty(gpCard)
                            && gpCard.equals("LIVEROOM_SHARE_OTHER_GROUP")) {
                        intent.putExtra("gp", gp);
                        intent.putExtra("TYPE_SHARE", "LIVEROOM_SHARE_OTHER_GROUP");
                        // The broadcast action name ends with the group number, so gno 123 gives
                        // an action ending in _TO_GROUP_123. The group-card variant below has no
                        // underscore before the number.
                        intent.putExtra("bcType", "ACTION_LIVE_ROOM_SETTING_SHARE_TO_GROUP_" + gp.getGno());
                    }
                    if (gp != null && !StringUtils.isEmpty(gp.getGno()) && !StringUtils.isEmpty(gpCard)
                            && gpCard.equals("TYPE_GROUP_CARD_SHARE_OTHER_GROUP")) {
                        intent.putExtra("gp", gp);
                        intent.putExtra("TYPE_SHARE", "TYPE_GROUP_CARD_SHARE_OTHER_GROUP");
                        intent.putExtra("bcType", "ACTION_GROUP_CARD_SETTING_SHARE_TO_GROUP" + gp.getGno());
                    }
                    mContext.startActivity(intent);
                } else if (goods != null) {
                    // Goods shares forward the message and tid, and add the goods only when its
                    // sid is non-empty.
                    Intent intent = new Intent(mContext, MyChatAct.class);
                    intent.putExtra("msg", (GMsg) v.getTag());
                    intent.putExtra("msg", (GMsg) v.getTag());
                    intent.putExtra("tid", tid);
                    if (goods != null && !StringUtils.isEmpty(goods.getSid())) {
                        intent.putExtra("goods", goods);
                    }
                    mContext.startActivity(intent);
                    // The share is logged only when the message has a mid; logShareAction also
                    // skips an empty mid.
                    if (msg != null && msg.getMid() != null) {
                        logShareAction(msg.getMid(), "share", msg.getOid());
                    }
                } else if (!StringUtils.isEmpty(oid)) {
                    Intent intent = new Intent(mContext, MyChatAct.class);
                    if (!StringUtils.isEmpty(oid)) {
                        intent.putExtra("oid", oid);
                    }
                    mContext.startActivity(intent);

                } else {
                    Intent intent = new Intent(mContext, MyChatAct.class);
                    intent.putExtra("msg", (GMsg) v.getTag());
                    intent.putExtra("msg", (GMsg) v.getTag());
                    intent.putExtra("tid", tid);
                    mContext.startActivity(intent);
                    if (msg != null && msg.getMid() != null) {
                        logShareAction(msg.getMid(), "share", msg.getOid());
                    }
                }
                finish();
            }
        });
        ll_nml_btns.addView(btn);
    }

    /**
     * Adds a button that sends SHARE_TO_COPY through shareFactory, which ends in copyText.
     */
    private void addCopyShare() {
        btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
        iv_icon = ((ImageView) btn.findViewById(R.id.iv_icon));
        tv_ic_text = ((TextView) btn.findViewById(R.id.tv_ic_text));
        iv_icon.setImageResource(R.drawable.icon_copy_share);
        tv_ic_text.setText(getString(R.string.lb_copy));
        btn.setTag(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFactory(SHARE_TO_COPY);
            }
        });
        ll_nml_btns.addView(btn);
    }

    /**
     * Adds a button that opens the SMS composer directly, without going through shareFactory.
     */
    private void addSmsShare() {
        btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
        iv_icon = ((ImageView) btn.findViewById(R.id.iv_icon));
        tv_ic_text = ((TextView) btn.findViewById(R.id.tv_ic_text));
        iv_icon.setImageResource(R.drawable.icon_invite_sms);
        tv_ic_text.setText(getString(R.string.lb_sms_invite));
        btn.setTag(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSms();
            }
        });
        ll_nml_btns.addView(btn);
    }

    /**
     * WeChat installation is checked at click time, not when the button is added. The button
     * always shows, and a message explains when WeChat is missing.
     */
    private void addWxShare() {
        btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
        iv_icon = ((ImageView) btn.findViewById(R.id.iv_icon));
        tv_ic_text = ((TextView) btn.findViewById(R.id.tv_ic_text));
        iv_icon.setImageResource(R.drawable.icon_pull_wx);
        tv_ic_text.setText(getString(R.string.lb_wx_friend));
        btn.setTag(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mApp.api.isWXAppInstalled()) {
                    DialogUtils.showMessage(mContext, getString(R.string.msg_wx_installed));
                } else {
                    shareFactory(SHARE_TO_WX);
                }
            }
        });
        ll_nml_btns.addView(btn);
    }

    /**
     * Same icon and label as the WeChat friend button, but the click sends SHARE_TO_MINP. For LR
     * shares, the "friend" option therefore sends a mini program.
     */
    private void addWxProShare() {
        btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
        iv_icon = ((ImageView) btn.findViewById(R.id.iv_icon));
        tv_ic_text = ((TextView) btn.findViewById(R.id.tv_ic_text));
        iv_icon.setImageResource(R.drawable.icon_pull_wx);
        tv_ic_text.setText(getString(R.string.lb_wx_friend));
        btn.setTag(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mApp.api.isWXAppInstalled()) {
                    DialogUtils.showMessage(mContext, getString(R.string.msg_wx_installed));
                } else {
                    shareFactory(SHARE_TO_MINP);
                }
            }
        });
        ll_nml_btns.addView(btn);
    }

    /**
     * Mini-program button for message shares. shareFactory switches to group data for it when gp
     * is present and fromSq is "Y".
     */
    private void addWxMiniProgram() {
        btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
        iv_icon = ((ImageView) btn.findViewById(R.id.iv_icon));
        tv_ic_text = ((TextView) btn.findViewById(R.id.tv_ic_text));
        iv_icon.setImageResource(R.drawable.share_minirogram);
        tv_ic_text.setText(getString(R.string.lb_wx_mini_p));
        btn.setTag(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mApp.api.isWXAppInstalled()) {
                    DialogUtils.showMessage(mContext, getString(R.string.msg_wx_installed));
                } else {
                    shareFactory(SHARE_TO_MINP);
                }
            }
        });
        ll_nml_btns.addView(btn);
    }

    /**
     * The Moments button is added only when the installed WeChat reports a supported API value of
     * at least this constant. Unlike the other buttons, it sets no tag.
     */
    private void addWxFriendCircle() {
        // wx Moments share
        if (mApp.api.getWXAppSupportAPI() >= 0x21020001) {
            btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
            iv_icon = ((ImageView) btn.findViewById(R.id.iv_icon));
            tv_ic_text = ((TextView) btn.findViewById(R.id.tv_ic_text));
            iv_icon.setImageResource(R.drawable.icon_pull_wx_friend_circle);
            tv_ic_text.setText(getString(R.string.lb_wx_friend_cricle));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mApp.api.isWXAppInstalled()) {
                        DialogUtils.showMessage(mContext, getString(R.string.msg_wx_installed));
                    } else {
                        shareFactory(SHARE_TO_PYQ);
                    }
                }
            });
            ll_nml_btns.addView(btn);
        }
    }

    /**
     * Checks for the QQ client with MyApp.isQQClientAvailable at click time before sending to
     * SHARE_TO_QQ.
     */
    private void addQQFriendsShare() {
        btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
        iv_icon = ((ImageView) btn.findViewById(R.id.iv_icon));
        tv_ic_text = ((TextView) btn.findViewById(R.id.tv_ic_text));
        iv_icon.setImageResource(R.drawable.icon_pull_qq);
        tv_ic_text.setText(getString(R.string.lb_qq_friend));
        btn.setTag(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MyApp.isQQClientAvailable(mContext)) {
                    DialogUtils.showMessage(mContext, getString(R.string.msg_qq_installed));
                } else {
                    shareFactory(SHARE_TO_QQ);
                }
            }
        });
        ll_nml_btns.addView(btn);
    }

    /**
     * Same client check as the QQ button, but dispatches SHARE_TO_ZONE.
     */
    private void addQQZoneShare() {
        btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
        iv_icon = ((ImageView) btn.findViewById(R.id.iv_icon));
        tv_ic_text = ((TextView) btn.findViewById(R.id.tv_ic_text));
        iv_icon.setImageResource(R.drawable.icon_pull_qzone);
        tv_ic_text.setText(getString(R.string.msg_qq_zone));
        btn.setTag(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MyApp.isQQClientAvailable(mContext)) {
                    DialogUtils.showMessage(mContext, getString(R.string.msg_qq_installed));
                } else {
                    shareFactory(SHARE_TO_ZONE);
                }
            }
        });
        ll_nml_btns.addView(btn);
    }

    /**
     * Weibo availability is checked through MyApp.isWBClientAvailable before shareFactory sends to
     * SHARE_TO_SINA.
     */
    private void addSinaShare() {
        btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
        iv_icon = ((ImageView) btn.findViewById(R.id.iv_icon));
        tv_ic_text = ((TextView) btn.findViewById(R.id.tv_ic_text));
        iv_icon.setImageResource(R.drawable.icon_weibo_x);
        tv_ic_text.setText("新浪微博");
        btn.setTag(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MyApp.isWBClientAvailable(mContext)) {
                    DialogUtils.showMessage(mContext, getString(R.string.msg_wb_installed));
                } else {
                    shareFactory(SHARE_TO_SINA);
                }
            }
        });
        ll_nml_btns.addView(btn);
    }

    private void shareFactory(String shareTo) {
        // Two stages: first fill mid, title, content, picUrl and webUrl from the source data
        // chosen by type, then dispatch on shareTo.
        shareLr = false;
        // Group data is used for LR shares, and also for a mini-program share of a message when
        // fromSq is "Y" and a group is present. For example, type MSG with fromSq "Y", gp set and
        // SHARE_TO_MINP takes this branch. The same inputs with SHARE_TO_WX take the message
        // branch.
        if (SHARE_TYPE_LR.equals(type) || (gp != null && "Y".equals(fromSq) && SHARE_TYPE_MSG.equals(type) && SHARE_TO_MINP.equals(shareTo))) {
            if (gp != null) {
                shareLr = true;
                mid = gp.getGno();
                if (!StringUtils.isEmpty(gp.getNm())) {
                    title = gp.getNm();
                }
                // 正文内容加上普通ID
                if (gp.getGno() != null) {
                    content = "社群号：" + gp.getGno();
                }
                if (!StringUtils.isEmpty(gp.getIco())) {
                    picUrl = StringUtils.getThumbBmpUrl(gp.getIco());
                }
                if (!StringUtils.isEmpty(gp.getGno())) {
                    // With gno 123 the link is the share host string followed by /god/card/g/123.
                    // addOpenId then appends the openId and fromApp parameters.
                    webUrl = getString(R.string.http_share_url) + "/god/card/g/" + gp.getGno();
                }
                webUrl = addOpenId(webUrl);
            }
        } else if (SHARE_TYPE_MSG.equals(type)) {

            // msg is non-null here, because MSG buttons are only added when it is. When the
            // message has an oid, it replaces the tid read from the intent.
            if (!StringUtils.isEmpty(msg.getMid())) {
                mid = msg.getMid();
            }
            if (!StringUtils.isEmpty(msg.getOid())) {
                tid = msg.getOid();
            }
            title = getMsgTitle();
            content = getMsgContent();
            picUrl = getMsgPicUrl();
            webUrl = getMsgWebUrl();

        } else if (SHARE_TYPE_URL.equals(type)) {
            // When the extras are missing, web-page shares fall back to the app's share label for
            // both title and content, and to a fixed logo image. A missing link leaves webUrl
            // null.
            if (!StringUtils.isEmpty(web_title)) {
                title = web_title;
                content = web_title;
            } else {
                title = getString(R.string.lb_sy_share);
                content = getString(R.string.lb_sy_share);
            }
            if (web_pic_url != null) {
                picUrl = web_pic_url;
            } else {
                picUrl = "http://community.example/back/images/logo_120.png";
            }
            if (!StringUtils.isEmpty(web_url)) {
                webUrl = web_url;
            } else {
                webUrl = null;
            }
        } else if (SHARE_TYPE_PRO.equals(type)) {
            // Product shares rely on the goods extra. The content is the goods name, with the
            // seller name in full-width parentheses when there is one: name Tea and seller Shop
            // give Tea（Shop）.
            if (gp != null && gp.getNm() != null) {
                title = gp.getNm();
            }
            if (goods.getSellerNm() != null && goods.getSellerNm().length() > 0) {
                content = goods.getNm() + "（" + goods.getSellerNm() + "）";
            } else {
                content = goods.getNm();
            }
            picUrl = prodImageUrl;
            webUrl = prodUrl;
        }

        // SHARE_TO_FRI falls through and does nothing. Any target not matched below finishes the
        // activity at once.
        if (SHARE_TO_COPY.equals(shareTo)) {
            copyText();
        } else if (SHARE_TO_MINP.equals(shareTo)) {
            shareToMinProgram();
        } else if (!SHARE_TO_FRI.equals(shareTo)) {
            if (SHARE_TO_PYQ.equals(shareTo)) {
                isTimeline = true;
                shareToWx();
            } else if (SHARE_TO_WX.equals(shareTo)) {
                isTimeline = false;
                shareToWx();
            } else if (SHARE_TO_QQ.equals(shareTo)) {
                shareToQQ(title, content, webUrl, picUrl, mid, tid);
            } else if (SHARE_TO_ZONE.equals(shareTo)) {
                // QQ Zone takes a list of image URLs; this list holds just picUrl.
                ArrayList<String> list = new ArrayList<>();
                list.add(picUrl);
                shareToQQZone(title, content, webUrl, list, mid, tid);
            } else if (SHARE_TO_SINA.equals(shareTo)) {
                shareToWb(title, picUrl, webUrl, content, mid, tid);
            } else {
                finish();
            }
        }
    }

    /**
     * The content is the same for every message type: a fixed phrase around the app name from
     * resources.
     */
    private String getMsgContent() {
        String cContent = "来自 " + getString(R.string.app_name) + " 的分享";
        return cContent;
    }

    /**
     * Each tp code parses the JSON body with its own model: 10 uses TripShare's con, 90 the news
     * title, 180 the vote title, 300 the file name and 500 the JlModel title. Any other tp, or a
     * missing field, gives an empty title.
     */
    private String getMsgTitle() {
        String cTitle = "";
        if ("10".equals(msg.getTp())) {
            if (!StringUtils.isEmpty(msg.getMsg())) {
                TripShare ts = TripShare.fromJson(msg.getMsg());
                cTitle = ts.getCon();
            }
        } else if ("90".equals(msg.getTp())) {
            NewsMsg newsMsg = NewsMsg.fromJson(msg.getMsg());
            if (newsMsg != null && !StringUtils.isEmpty(newsMsg.getTitle())) {
                cTitle = newsMsg.getTitle();
            }
        } else if ("180".equals(msg.getTp())) {
            if (!StringUtils.isEmpty(msg.getMsg())) {
                VoteRes vote = VoteRes.fromJson(msg.getMsg());
                if (!StringUtils.isEmpty(vote.getTitle())) {
                    cTitle = vote.getTitle();
                }
            }
        } else if ("300".equals(msg.getTp())) {
            MyFile myFile = MyFile.fromJson(msg.getMsg());
            if (!StringUtils.isEmpty(myFile.getNm())) {
                cTitle = myFile.getNm();
            }
        } else if ("500".equals(msg.getTp())) {
            if (msg.getMsg() != null) {
                JlModel jlModel = JlModel.fromJson(msg.getMsg());
                if (!StringUtils.isEmpty(jlModel.getTitle())) {
                    cTitle = jlModel.getTitle();
                }
            }
        }
        return cTitle;
    }

    /**
     * tp 10 uses the TripShare's first image, 90 the news picture, 180 the vote image, 300 the
     * file icon and 500 a fixed default image. Any other tp, or an empty image list, gives an
     * empty string.
     */
    private String getMsgPicUrl() {
        String cPicUrl = "";
        if ("10".equals(msg.getTp())) {
            if (!StringUtils.isEmpty(msg.getMsg())) {
                TripShare ts = TripShare.fromJson(msg.getMsg());
                if (ts.getImgs() != null && ts.getImgs().size() > 0) {
                    cPicUrl = ts.getImgs().get(0);
                }
            }
        } else if ("90".equals(msg.getTp())) {
            NewsMsg newsMsg = NewsMsg.fromJson(msg.getMsg());
            if (newsMsg != null && !StringUtils.isEmpty(newsMsg.getPic())) {
                cPicUrl = newsMsg.getPic();
            }
        } else if ("180".equals(msg.getTp())) {
            if (!StringUtils.isEmpty(msg.getMsg())) {
                VoteRes vote = VoteRes.fromJson(msg.getMsg());
                if (vote.getImg() != null) {
                    cPicUrl = vote.getImg();
                }
            }
        } else if ("300".equals(msg.getTp())) {
            if (!StringUtils.isEmpty(msg.getMsg())) {
                MyFile myFile = MyFile.fromJson(msg.getMsg());
                if (myFile.getIcon() != null) {
                    cPicUrl = myFile.getIcon();
                }
            }
        } else if ("500".equals(msg.getTp())) {
            cPicUrl = "http://oss.example/jielong_def.png";
        }
        return cPicUrl;
    }

    /**
     * Every branch builds the same group card link from the message's gno and lts: gno 8 and lts
     * 99 give a path ending /god/card/g/8?lts=99. Only tp 300 with an empty body differs; its base
     * stays empty, so the result is just ?openId=…&fromApp=….
     */
    private String getMsgWebUrl() {
        String curl = "";
        if ("10".equals(msg.getTp())) {
            curl = "http://community.example/god/card/g/" + msg.getGno() + "?lts=" + msg.getLts();
        } else if ("90".equals(msg.getTp())) {
            curl = "http://community.example/god/card/g/" + msg.getGno() + "?lts=" + msg.getLts();
        } else if ("180".equals(msg.getTp())) {
            curl = "http://community.example/god/card/g/" + msg.getGno() + "?lts=" + msg.getLts();
        } else if ("300".equals(msg.getTp())) {
            if (!StringUtils.isEmpty(msg.getMsg())) {
                curl = "http://community.example/god/card/g/" + msg.getGno() + "?lts=" + msg.getLts();
            }
        } else if ("500".equals(msg.getTp())) {
            curl = "http://community.example/god/card/g/" + msg.getGno() + "?lts=" + msg.getLts();
        } else {
            curl = "http://community.example/god/card/g/" + msg.getGno() + "?lts=" + msg.getLts();
        }
        curl = addOpenId(curl);
        return curl;
    }

    /**
     * Appends openId and then fromApp, choosing each separator from the current end of the string.
     * For example, g/1?lts=2 becomes g/1?lts=2&openId=X&fromApp=Y. Both g/1? and g/1 become
     * g/1?openId=X&fromApp=Y.
     */
    private String addOpenId(String curl) {
        if (curl.contains("?")) {
            if (curl.lastIndexOf("?") == curl.length() - 1) {
                curl = curl + "openId=" + openId;
            } else {
                curl = curl + "&openId=" + openId;
            }
        } else {
            curl = curl + "?openId=" + openId;
        }

        // After the step above the string ends with the openId value, so the no-separator branch
        // is taken only when that value itself ends in '&'.
        if (curl.lastIndexOf("&") == curl.length() - 1) {
            curl = curl + "fromApp=" + mContext.getString(R.string.from_app);
        } else {
            curl = curl + "&fromApp=" + mContext.getString(R.string.from_app);
        }
        return curl;
    }

    /**
     * Loads the picture asynchronously and sends the WeChat web-page message only once the bitmap
     * has arrived. The panel is hidden and a progress dialog shown while loading. A failed or
     * cancelled load closes the dialog and finishes without sharing.
     */
    private void shareToWx() {
        ImageLoader.getInstance().loadImage(picUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                DialogUtils.showProgress(TAG, mContext, "", false);
                hidBtn();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                DialogUtils.disProgress(TAG);
                finish();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Skipped when the activity was destroyed during the load. Otherwise the message
                // is sent, the share details are stored on the application object, and the
                // activity finishes.
                if (!isStop) {
                    DialogUtils.disProgress(TAG);
                    WxShareUtil.sendWebPageToWx(mApp, mContext, title, content, webUrl, loadedImage, isTimeline);
                    // Moments and chat shares differ only in the stored share kind. mid, and tid
                    // when non-null, are stored the same way.
                    if (isTimeline) {
                        mApp.shareMid = mid;
                        mApp.shareTp = "share_wx_pyq";
                        if (tid != null) {
                            mApp.tid = tid;
                        }
                    } else {
                        mApp.shareMid = mid;
                        mApp.shareTp = "share_wx";
                        if (tid != null) {
                            mApp.tid = tid;
                        }
                    }
                    finish();

                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                DialogUtils.disProgress(TAG);
                finish();
            }
        });
    }

    /**
     * Same loading flow as shareToWx, but sends a mini-program card built from the group instead
     * of a web page.
     */
    private void shareToMinProgram() {
        ImageLoader.getInstance().loadImage(picUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                DialogUtils.showProgress(TAG, mContext, "", false);
                hidBtn();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                DialogUtils.disProgress(TAG);
                finish();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (!isStop) {
                    if (gp != null) {
                        DialogUtils.disProgress(TAG);
                        // The loaded picture is recompressed with BitmapUtil.qualityCompress
                        // before sending. The card title is the group name with its number on a
                        // second line: name Club and gno 42 give Club, then [社群号：42]. The last
                        // argument is "Y" when the group has a tfInfoStr, otherwise null.
                        Bitmap bitmap = BitmapUtil.qualityCompress(126.0, loadedImage);
                        WxShareUtil.sendMiniProgramToWx(mApp, mContext, gp.getNm() + "\n[社群号：" + gp.getGno() + "]", "", webUrl, bitmap, gp.getGno(), gp.getTfInfoStr() != null ? "Y" : null);
                        finish();
                    } else {
                        // Without a group nothing is sent; the progress dialog closes and the
                        // activity finishes.
                        DialogUtils.disProgress(TAG);
                        finish();
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                DialogUtils.disProgress(TAG);
                finish();
            }
        });
    }

    /**
     * Copies an invite text only when the group has both a name and a number; the resource format
     * receives the name twice, then the number. Otherwise nothing happens and the panel stays
     * open.
     */
    public void copyText() {
        if (gp != null) {
            if (!StringUtils.isEmpty(gp.getNm())) {
                String name = gp.getNm();
                if (!StringUtils.isEmpty(gp.getGno())) {
                    String gno = gp.getGno();
                    String content = mContext.getString(R.string.lb_copy_share, gp.getNm(), name, gno);
                    clipboard.setText(content);
                    // The dialog is shown first, and the panel then slides away behind it.
                    showDialog(content);
                    hidBtn();
                }
            }
        }
    }

    /**
     * Shows a custom dialog with the copied text and buttons to send it to a WeChat chat as plain
     * text or to QQ. Closing the dialog by any route finishes the activity through the dismiss
     * listener.
     */
    private void showDialog(String text) {
        if (!StringUtils.isEmpty(text)) {
            aDialog = new AlertDialog.Builder(mContext).create();
            // The custom layout is installed on the window after show() and replaces the default
            // alert content. The view lookups below depend on it being installed.
            aDialog.show();
            aDialog.getWindow().setContentView(R.layout.dialog_show_choose_style);
            // A transparent color, so only the custom layout's own background shows.
            aDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            TextView content = (TextView) aDialog.findViewById(R.id.tv_content);
            content.setText(text);
            aDialog.getWindow().findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (aDialog != null && aDialog.isShowing() == true) {
                        aDialog.dismiss();
                        finish();
                    }
                }
            });
            aDialog.getWindow().findViewById(R.id.rl_wechat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aDialog.dismiss();
                    WxShareUtil.sendTextToWx(mApp, mContext, text, false);
                    finish();
                }
            });
            aDialog.getWindow().findViewById(R.id.rl_qq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aDialog.dismiss();
                    shareQQ(text);
                }
            });
            // Runs on every dismissal, including those from the close, WeChat and QQ buttons, so
            // the activity finishes whichever way the dialog goes.
            aDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
    }

    /**
     * Opens the SMS composer with no recipient. sms_body pre-fills the text when shareTips is
     * non-empty.
     */
    public void shareSms() {
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        if (!StringUtils.isEmpty(shareTips)) {
            intent.putExtra("sms_body", shareTips);
        }
        mContext.startActivity(intent);
        finish();
    }

    /**
     * Aims an ACTION_SEND text intent at QQ's share activity and wraps it in a chooser. If
     * starting the chooser throws, the send intent itself is started instead. A null chooser
     * returns without finishing.
     */
    public void shareQQ(String content) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        sendIntent.setType("text/plain");

        try {
            sendIntent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            Intent chooserIntent = Intent.createChooser(sendIntent, "选择分享途径");
            if (chooserIntent == null) {
                return;
            }
            mContext.startActivity(chooserIntent);
        } catch (Exception e) {
            mContext.startActivity(sendIntent);
        }
        finish();
    }

    /**
     * isStop tells pending image callbacks not to share after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isStop = true;
    }

    /**
     * Back is consumed and replaced by the slide-out, so the activity finishes after the animation
     * instead of at once.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hidBtnAndFinish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The HttpCallBack methods are left empty. The reply to the mark-as-best request is handled by
     * the Handler given to HttpPost.
     */
    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {

    }

    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {

    }

    @Override
    public void getHttp(Callback.Cancelable canceable) {

    }

    /**
     * Hands the share record to LogShareService as intent extras. An empty mid sends nothing, and
     * a null tid is left out.
     */
    private void logShareAction(String mid, String tp, String tid) { // 发起分享时记录
        if (!StringUtils.isEmpty(mid)) {
            Intent intent = new Intent(mContext, LogShareService.class);
            intent.putExtra("mid", mid);
            intent.putExtra("tp", tp);
            if (tid != null) {
                intent.putExtra("tid", tid);
            }
            startService(intent);
        }
    }

    /**
     * qq分享
     *
     * @param mid     分享mid
     */
    private void shareToQQ(String tilte, String content, String webUrl, String imgUrl, String mid, String tid) {
        // Stores mid, share kind and tid on the application object first.
        // BaseUiListener.onComplete reads them back to log the share.
        mApp.shareMid = mid;
        mApp.shareTp = "share_qq";
        if (tid != null) {
            mApp.tid = tid;
        }
        // An empty title falls back to the content.
        if (StringUtils.isEmpty(tilte)) {
            tilte = content;
        }

        // PushLimitService is started before handing over to QQ.
        startService(new Intent(mContext, PushLimitService.class));

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // Long text is cut for QQ. A title over 30 characters keeps its first 25 plus "...", so a
        // 40-character title becomes 28 characters. A summary over 40 keeps 35 plus "...",
        // becoming 38.
        params.putString("title", tilte != null && tilte.length() > 30 ? tilte.substring(0, 25) + "..." : tilte);
        params.putString("summary", content != null && content.length() > 40 ? content.substring(0, 35) + "..." : content);
        params.putString("targetUrl", webUrl);
        params.putString("imageUrl", imgUrl);
        params.putString("appName", getString(R.string.lb_back_to_sy));
        // A new listener is used for each share; every result it receives finishes the activity.
        mApp.mTencent.shareToQQ(this, params, new BaseUiListener());

    }

    /**
     * qq空间分享
     *
     * @param mid     分享mid
     */
    private void shareToQQZone(String tilte, String content, String webUrl, ArrayList<String> imgs, String mid, String tid) {
        // Same bookkeeping as shareToQQ, but recorded as a QQ Zone share.
        mApp.shareMid = mid;
        mApp.shareTp = "share_qq_zone";
        if (tid != null) {
            mApp.tid = tid;
        }
        if (StringUtils.isEmpty(tilte)) {
            tilte = content;
        }

        startService(new Intent(mContext, PushLimitService.class));

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // Titles over 200 characters keep their first 190 plus "...": a 250-character title
        // becomes 193.
        if (tilte != null && tilte.length() > 200) {
            tilte = tilte.substring(0, 190) + "...";
        }
        params.putString("title", tilte);
        if (tilte != null && tilte.length() > 600) {
            content = tilte.substring(0, 590) + "...";
        }
        params.putString("summary", content);
        params.putString("targetUrl", webUrl);
        // QQ Zone takes the image as a string list under imageUrl.
        params.putStringArrayList("imageUrl", imgs);
        mApp.mTencent.shareToQzone(this, params, new BaseUiListener());
    }

    /**
     * Adds the mark-as-best button to the upper business row, ll_biz_btns. shareToBestBottom adds
     * the same button to the normal row.
     */
    private void shareToBestTop() {
        btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
        iv_icon = ((ImageView) btn.findViewById(R.id.iv_icon));
        tv_ic_text = ((TextView) btn.findViewById(R.id.tv_ic_text));
        iv_icon.setImageResource(R.drawable.icon_share_essence);
        tv_ic_text.setText(R.string.lb_share_to_best);
        btn.setTag(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToBestEvent();
            }
        });
        ll_biz_btns.addView(btn);
    }

    /**
     * Same button as shareToBestTop, placed in ll_nml_btns instead.
     */
    private void shareToBestBottom() {
        btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
        iv_icon = ((ImageView) btn.findViewById(R.id.iv_icon));
        tv_ic_text = ((TextView) btn.findViewById(R.id.tv_ic_text));
        iv_icon.setImageResource(R.drawable.icon_share_essence);
        tv_ic_text.setText(R.string.lb_share_to_best);
        btn.setTag(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToBestEvent();
            }
        });
        ll_nml_btns.addView(btn);
    }

    private void shareToBestEvent() {
        // Requires a message. isDoingBest blocks repeat taps while the request is pending and
        // after it returns.
        if (!isDoingBest && msg != null) {
            isDoingBest = true;
            // Posts the message's gmid and gno with st set to Y.
            RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/225887");
            params.addBodyParameter("gmid", msg.getGmid());
            params.addBodyParameter("gno", msg.getGno());
            params.addBodyParameter("st", "Y");
            HttpUtil.getInstance().HttpPost(params, new Handler() {
                // The parameter named msg shadows the field, hence ShareForPullAct.this.msg below.
                // The Handler was created on the calling thread, so this code runs there.
                @Override
                public void handleMessage(Message msg) {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_shared_to_best));
                    if (ShareForPullAct.this.msg != null) {
                        // A local broadcast carries the gmid of the marked message to any
                        // receivers registered for this action.
                        Intent update = new Intent("com.dalvadex.shangm.action.ACTION_UPDATE_SELECT");
                        update.putExtra("gmid", ShareForPullAct.this.msg.getGmid());
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(update);
                    }
                    finish();
                }
            }, null, this);
        }
    }

    // QQ分享回调
    private class BaseUiListener implements IUiListener {

        /**
         * QQ error and cancel results just close the activity.
         */
        @Override
        public void onError(UiError e) {
            finish();
        }

        @Override
        public void onCancel() {
            finish();
        }

        /**
         * Finishes first, then shows the result through the application context, which stays valid
         * after the activity is gone. It then logs the share using the values the sender stored on
         * the application.
         */
        @Override
        public void onComplete(Object response) {
            finish();
            if (shareLr) {
                DialogUtils.showMessage(mApp.getApplicationContext(), "邀请发送成功");
            } else {
                DialogUtils.showMessage(mApp.getApplicationContext(), "分享成功");
            }
            logShareAction(mApp.getShareMid(), mApp.getShareTp(), mApp.getTid());
        }
    }

    /**
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the QQ SDK with shareListener. For request code 10100 with one
        // of the listed result codes, it is also passed to handleResultData.
        Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
        if (requestCode == 10100) {
            if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                Tencent.handleResultData(data, shareListener);
            }
        }
    }

    /**
     * shareFactory passes the title as hasText, picUrl as hasImage and content as userName. The
     * share is recorded as a Weibo share before sending.
     */
    private void shareToWb(String hasText, String hasImage, String webUrl, String userName, String mid, String tid) {
        mApp.shareMid = mid;
        mApp.shareTp = "share_weibo";
        if (tid != null) {
            mApp.tid = tid;
        }
        sendMessage(hasText, hasImage, webUrl, userName);
    }

    private void sendMessage(String hasText, String hasImage, String webUrl, String userName) {
        sendMultiMessage(hasText, hasImage, webUrl, userName);
    }

    /**
     * Text and image parts are added only for non-null values; the web page part is always added.
     */
    private void sendMultiMessage(String hasText, String hasImage, String webUrl, String userName) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        if (hasText != null) {
            weiboMessage.textObject = getTextObj(hasText);
        }
        if (hasImage != null) {
            weiboMessage.imageObject = getImageObj(hasImage);
        }

        weiboMessage.mediaObject = getWebpageObj(webUrl, userName, hasText, hasImage);

        shareHandler.shareMessage(weiboMessage, mShareType == SHARE_CLIENT);
    }

    private TextObject getTextObj(String hasText) {
        TextObject textObject = new TextObject();
        textObject.text = hasText;
        textObject.title = "社群";
        textObject.actionUrl = "http://community.example";
        return textObject;
    }

    /**
     * loadImageSync returns only after the image has loaded, so building the message waits for the
     * download.
     */
    private ImageObject getImageObj(String hasImage) {
        ImageObject imageObject = new ImageObject();
        ImageLoader mLoader = ImageLoader.getInstance();
        Bitmap bitmap = mLoader.loadImageSync(hasImage);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * The page title is the userName argument (the share content) and the description is con (the
     * share title). The thumbnail is loaded from the thumb URL of the picture, and identify gets a
     * new GUID for each message.
     */
    private WebpageObject getWebpageObj(String webUrl, String userName, String con, String hasImage) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = userName;
        mediaObject.description = con;

        // 设置缩略图
        ImageLoader mLoader = ImageLoader.getInstance();
        Bitmap bitmap = mLoader.loadImageSync(StringUtils.getThumbBmpUrl(hasImage));
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = webUrl;
        mediaObject.defaultText = getString(R.string.app_name);
        return mediaObject;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns its result as a new intent, and doResultIntent routes it to this
        // activity's onWbShare* methods.
        shareHandler.doResultIntent(intent, this);
    }

    /**
     * Only success logs the share; cancel and failure just show a toast and finish. The toasts use
     * invite wording when shareLr is set.
     */
    @Override
    public void onWbShareSuccess() {
        finish();
        logShareAction(mApp.getShareMid(), mApp.getShareTp(), mApp.getTid());
        if (shareLr) {
            Toast.makeText(mApp.getApplicationContext(), "邀请发送成功", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mApp.getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onWbShareCancel() {
        if (shareLr) {
            Toast.makeText(mApp.getApplicationContext(), "取消邀请", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mApp.getApplicationContext(), "取消分享", Toast.LENGTH_LONG).show();
        }
        finish();
    }

    @Override
    public void onWbShareFail() {
        if (shareLr) {
            Toast.makeText(mApp.getApplicationContext(), "邀请发送失败", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mApp.getApplicationContext(), "分享失败", Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
