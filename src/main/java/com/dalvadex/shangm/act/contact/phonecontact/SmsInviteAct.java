/*
 * Shows a bottom panel offering to invite a contact by SMS, WeChat or QQ. onCreate reads the
 * "mobile" extra and the login user, builds the views and two slide animations, then slides the
 * panel up into place. Tapping the background or cancel, or pressing the back key, slides it down
 * and finishes once that animation has run. SMS finishes at once, WeChat only after sharing, and
 * QQ leaves the panel open. As an HttpUtil.HttpCallBack it keeps the latest Cancelable, clears its
 * loading flags on failure and reposts one request URI on success.
 */
package com.dalvadex.shangm.act.contact.phonecontact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.app.exception.AppException;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.WxShareUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 短信邀请
 */
@SuppressLint("HandlerLeak")
public class SmsInviteAct extends Activity implements HttpUtil.HttpCallBack {

    @SuppressWarnings("unused")
    public static final String TAG = "SmsInviteAct";

    /**
     * Static, so it is shared by every instance and set from the Application only on the first
     * create that finds it null.
     */
    protected static MyApp mApp;
    /**
     * Initialised during construction to this activity; the listeners below use it as the Context
     * for dialogs and intents.
     */
    public Context mContext = SmsInviteAct.this;
    private Animation bShowAction;
    private Animation bHiddenAction;
    private LinearLayout ll_pull;//弹出内容整体
    private TextView tv_cancel;
    private TextView tv_sms_text;
    private TextView tv_wx_text;
    private TextView tv_qq_text;
    private ImageView iv_sms_icon;
    private ImageView iv_icon_wx;
    private ImageView iv_icon_qq;
    private View view_bg;
    /**
     * Milliseconds for both slide animations, and the same delay hidBtnAndFinish waits before
     * finishing, so the panel is off screen first.
     */
    private int aminDuration = 300;
    RequestParams params;
    LoginUser user;
    Callback.Cancelable canceable;
    private String http_url;
    private boolean isStop = false;
    private boolean isLoading = false;
    private String mobile;//联系人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_sms_invite);
        if (mApp == null) {
            mApp = (MyApp) this.getApplication();
        }
        // Without network the exception handler is told, but creation goes on and the panel still
        // opens.
        if (!mApp.isNetworkConnected()) {
            AppException.noNetwork().handle(mContext);
        }
        http_url = getString(R.string.http_service_url);
        // sendInvite hands this straight to a regex matcher, so SMS invites need the caller to
        // pass the "mobile" extra.
        mobile = (String) getIntent().getSerializableExtra("mobile");
        user = UserProfileDao.getLoginUserInfo(mApp.db);
        initView();

        // setAnimation queues the slide-up to start when the panel is next drawn, which making it
        // visible brings about.
        ll_pull.setAnimation(bShowAction);
        ll_pull.setVisibility(View.VISIBLE);
    }

    public void initView() {
        view_bg = findViewById(R.id.view_bg);
        ll_pull = (LinearLayout) findViewById(R.id.ll_pull);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);

        tv_sms_text = (TextView) findViewById(R.id.tv_sms_text);
        tv_wx_text = (TextView) findViewById(R.id.tv_wx_text);
        tv_qq_text = (TextView) findViewById(R.id.tv_qq_text);

        iv_sms_icon = (ImageView) findViewById(R.id.iv_sms_icon);
        iv_icon_wx = (ImageView) findViewById(R.id.iv_icon_wx);
        iv_icon_qq = (ImageView) findViewById(R.id.iv_icon_qq);

        // Y offsets are fractions of the panel's own height: it starts one full height below its
        // place and moves to 0, so a 400 px panel starts 400 px lower.
        bShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);

        // Reverse of the show animation: from 0 down to one full panel height.
        bHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);

        bShowAction.setDuration(aminDuration);
        bHiddenAction.setDuration(aminDuration);

        view_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidBtnAndFinish();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidBtnAndFinish();
            }
        });

        // 发送短信邀请
        iv_sms_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes right away with no slide-out, leaving the messaging app on top.
                sendInvite();
                finish();
            }
        });

        // 微信邀请
        iv_icon_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When WeChat is missing only a dialog appears and the panel stays open.
                if (!SmsInviteAct.mApp.api.isWXAppInstalled()) {
                    DialogUtils.ShowConfirmDialog(mContext, mContext.getString(R.string.msg_wx_installed));
                } else {
                    WxShareUtil.sendTextToWx(SmsInviteAct.mApp, mContext, getString(R.string.lb_contact_invite_friends), false);
                    hidBtnAndFinish();
                }
            }
        });

        // QQ邀请
        iv_icon_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other choices this does not close the panel.
                shareQQ(mContext);
            }
        });
    }

    /**
     * QQ分享
     */
    public void shareQQ(Context mContext) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.lb_contact_invite_friends));
        sendIntent.setType("text/plain");

        try {
            // Pins the target to QQ's activity and wraps it in a chooser with a title. Any
            // exception in this block, such as no activity found, falls back to starting
            // sendIntent itself.
            sendIntent
                    .setClassName("com.tencent.mobileqq",
                            "com.tencent.mobileqq.activity.JumpActivity");
            Intent chooserIntent = Intent.createChooser(sendIntent, getResources()
                    .getString(R.string.lb_choose_share_type));
            if (chooserIntent != null) {
                mContext.startActivity(chooserIntent);
            }
        } catch (Exception e) {
            mContext.startActivity(sendIntent);
        }
    }

    public void sendInvite() {
        String content = mContext.getString(R.string.lb_contact_invite_friends);

        // matches() needs the whole string to match. Digits with an optional leading plus, spaces
        // or dashes, including an empty string, pre-fill the number. Anything else, such as a
        // name, opens SMS with no recipient.
        Pattern num = Pattern.compile("\\+?[0-9 \\-]*"); // 判断是否是电话号码
        Matcher m_num = num.matcher(mobile);
        if (m_num.matches()) { // 为数字时，自动填入手机号码
            // 发短信
            Uri smsToUri = Uri.parse("smsto:" + mobile);
            Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
            // Messaging apps read the "sms_body" extra to prefill the invite text.
            intent.putExtra("sms_body", content);
            mContext.startActivity(intent);
        } else {// 非号码时，不自动填入手机号码
            // 发短信
            Uri smsToUri = Uri.parse("smsto:");
            Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", content);
            mContext.startActivity(intent);
        }
    }

    private void hidBtnAndFinish() {
        // The Handler is created on the main thread here, so the delayed run finishes the activity
        // on that thread after aminDuration, once the slide-down is done.
        ll_pull.startAnimation(bHiddenAction);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_pull.setVisibility(View.GONE);
                finish();
            }
        }, aminDuration);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed and routed through the animated close; every other key keeps the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hidBtnAndFinish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 实现IUiListener 接口的onCancel() 和 onComplete(T)  onError(UiError) 方法
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onError(UiError e) {
            finish();
        }

        @Override
        public void onCancel() {
            finish();
        }

        @Override
        public void onComplete(Object arg0) {
            finish();
        }

    }

    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        // A failed request only clears both flags; nothing else is shown to the user.
        isStop = false;
        isLoading = false;
    }

    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {
        // Only a success whose URI contains this path triggers a second POST with the same params
        // and handler and a null callback; other successes are ignored.
        if (params != null && !StringUtils.isEmpty(params.getUri()) &&
                params.getUri().indexOf("/god/friend/599960") > -1) {
            HttpUtil.getInstance().HttpPost(params, handler, null);
        }

    }

    @Override
    public void getHttp(Callback.Cancelable canceable) {
        // Keeps the Cancelable HttpUtil hands over for the current request; each call replaces the
        // previous one.
        this.canceable = canceable;
    }
}
