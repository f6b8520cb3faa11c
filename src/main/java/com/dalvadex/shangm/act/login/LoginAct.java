/*
 * Runs the login screen: phone number plus SMS code, and WeChat or QQ sign-in, all feeding one
 * server token flow. Phone login posts to /oauth/token. WeChat turns a broadcast auth code into a
 * token and posts it to /passport/wx/token, and QQ posts the SDK token to /passport/qq/token.
 * Every reply lands in loginHandler, which swaps in a refreshed token pair and calls
 * loginSuccessful; that fetches the profile, and its reply routes new users to avatar upload or
 * the info screen and others to toMainView. isLoading and the progress dialog keyed "LoginAct"
 * serialize requests, while the static isWxLogin and isQQLogin flags choose the login type and
 * error texts.
 */
package com.dalvadex.shangm.act.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.publicfunc.AndroidBug5497Workaround;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.AppDao;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.AppConfig;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginQQUser;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.login.LoginWXUser;
import com.dalvadex.shangm.model.wx.WxReaqCode;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.service.MsgBtnStateBizService;
import com.dalvadex.shangm.service.MsgBtnStatePublicBizService;
import com.dalvadex.shangm.service.MsgBtnStateService;
import com.dalvadex.shangm.service.UpdateAdOnceService;
import com.dalvadex.shangm.utils.BitmapUtil;
import com.dalvadex.shangm.utils.CameraUtil;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * HttpUtil hands back each request's Cancelable through getHttp, but only for calls that pass this
 * activity as the callback (loadMineInfo and upload). That handle is cancelled in onFail, in
 * onDestroy and in the OSS handlers.
 */
@SuppressLint("HandlerLeak")
public class LoginAct extends BaseAct implements HttpUtil.HttpCallBack{
    private static final String TAG = "LoginAct";

    /**
     * Key whose stored timestamp loginSuccessful deletes through AppDao.delTimeStamp each time a
     * login succeeds.
     */
    private static final String GROUP_API = "/god/group/552995";
    /**
     * Directory where downloaded third-party avatars are saved and resized before upload;
     * loadWXQQHeader creates it on demand.
     */
    private static final File PHOTO_DIR = new File(Const.IMG_SAVE_PATH);

    /**
     * These flags are static, so they outlive this instance. isWxLogin and isQQLogin are set only
     * once that flow posts to the server, then pick the login type and failure texts in the
     * handlers; onDestroy resets them. isPhoneLogin starts true and gates both
     * getCodeForPhoneLogin and loginTask.
     */
    public static boolean isWxLogin = false;
    public static boolean isEmailLogin = false;
    public static boolean isPhoneLogin = true;
    public static boolean isQQLogin = false;
    /**
     *  手机号码
     */
    private EditText et_phone;
    /**
     * 密码 和 验证码
     *
     */
    private EditText et_phone_code;
    /**
     * 获取验证码
     */
    private TextView tv_get_code_phone;
    /**
     *  微信和QQ登陆
     */
    private ImageView iv_wx_login,iv_qq_login;
    /**
     * 手机登陆
     */
    private TextView tv_spe_login,tv_login;

    private ImageView iv_back;
    private LinearLayout ll_phone_login;

    /** 版本信息*/
    private TextView tv_version;

    /** 限制滑动的scrollView*/
    private ScrollView i_scro;


    /**
     * 数据容器
     */
    private RespData respData;

    /**
     * Shared by several requests; each new request overwrites it, so it only ever holds the most
     * recent request's parameters.
     */
    private RequestParams params;

    /**
     * isPhone is set by InputTextWatcher when the phone field holds a valid 11-character mobile
     * number, and isPwd when the code field is non-empty. isStop is set in onDestroy so the login
     * handlers drop late replies. isLoading blocks a second request while one is in flight.
     */
    private boolean isPhone = false;
    private boolean isPwd = false;
    private boolean isEmail = false;
    private boolean isEmailCode = false;
    private boolean isStop = false;
    private boolean isLoading = false;
    /** 手机验证码是否开始等待*/
    private boolean isPhoneCount = false;
    /** 邮箱是否开始等待*/
    private boolean isEmailCount = false;
    /**
     * Cancelable for the current HttpUtil request, received in getHttp; LoadHandler and the OSS
     * handlers set it back to null.
     */
    private org.xutils.common.Callback.Cancelable canceable;

    private String token_type = null;

    /**
     * Server login response parsed in loginHandler. Later it takes the refreshed tokens, the login
     * type and a timestamp, and loadAdData, toUserInfo, loadWXQQHeader, upload and LoadHandler all
     * read its access token.
     */
    private LoginResponse requestData;

    private UserInfo mInfo;
    /** 键盘管理*/
    private InputMethodManager inputMethodManager;
    private MyReceive myReceiver;
    private String https_url;
    /** 协议*/
    private TextView tv_user_protocol;

    private PhoneCount phoneCount;

    /**
     * Third-party profiles: wxUser is filled by wxUserInfoHandler and qqUser by mHandler, and
     * toUserInfo forwards whichever is set.
     */
    private LoginWXUser wxUser;
    private LoginQQUser qqUser;
    /**
     * Server profile saved by intentToW so the avatar path can still reach toMainView when saving
     * or resizing the image fails.
     */
    private LoginUser tempUser;
    /**
     * "Y" in the ex_logout extra makes init show the logged-in-elsewhere dialog instead of raising
     * the keyboard.
     */
    private String logout;

    /**
     * "Y" in this extra makes the back button only finish, without opening FollowAct.
     */
    private String fromChatAct;

    /**
     * 必须的一个view
     */
    private View pdView;

    /**
     * Handles the SMS code request. For what 0, obj is the raw body: error "0" shows success and
     * starts the 60-second countdown. An empty body returns early after the same cleanup, and what
     * 1 goes to handleSyMessage. Every path, even a null obj, ends by clearing isLoading and
     * closing the progress dialog.
     */
    private Handler phoneCodeHanlder = new Handler(){
        public void handleMessage(android.os.Message msg){
            super.handleMessage(msg);
            if(msg.obj != null){
                switch (msg.what){
                    case 0:
                        if(!StringUtils.isEmpty(msg.obj.toString())){
                            EntityData data = EntityData.fromJson(msg.obj.toString());
                            if(data != null && "0".equals(data.getError())){
                                DialogUtils.showMessage(LoginAct.this.mContext,getString(R.string.msg_code_success));
                                startPhoneCount();
                            }else {
                                DialogUtils.showMessage(LoginAct.this.mContext,getString(R.string.msg_err_server));
                            }
                        }else{
                            isLoading = false;
                            DialogUtils.disProgress("LoginAct");
                            return;
                        }
                        break;
                    case 1:
                        handleSyMessage(msg.obj);
                        break;
                    default:
                        break;
                }
            }
            isLoading = false;
            DialogUtils.disProgress("LoginAct");
        }
    };
    /**
     * Receives the first login reply from the phone, WeChat and QQ paths alike. On what 0 the
     * result JSON becomes requestData, stamped with a login type from the static flags.
     */
    private Handler loginHandler = new Handler(){
        public void handleMessage(android.os.Message msg){
            if(isStop)
                return;
            if(msg.obj != null){
                switch (msg.what){
                    case 0:
                        RespData respData = (RespData) msg.obj;
                        requestData = LoginResponse.toObject(respData.getResultJson());
                        if(requestData != null) {
                            if (isWxLogin){
                                requestData.setLoginType("LOGIN_TYPE_WX");
                            }else if (isQQLogin){
                                requestData.setLoginType("LOGIN_TYPE_QQ");
                            }else {
                                requestData.setLoginType("LOGIN_TYPE_PHONE");
                            }

                            // On success isLoading and the progress dialog are left set on
                            // purpose, because didRefreshtoken continues the same chain.
                            if("0".equals(requestData.getError())){
                                //请求成功
                                //登陆
                                didRefreshtoken();
                            }else{
                                //请求失败
                                if (isWxLogin) {
                                    DialogUtils.showMessage(mContext, LoginAct.this.getString(R.string.msg_wx_fail));
                                }else if (isQQLogin) {
                                    DialogUtils.showMessage(mContext, LoginAct.this.getString(R.string.msg_qq_fail));
                                }else{
                                    // Phone login failures get a confirm dialog; WeChat and QQ
                                    // failures get a transient message. The same split repeats
                                    // throughout.
                                    DialogUtils.ShowConfirmDialog(mContext,getString(R.string.msg_identify_invalid_tips));
                                }
                                isLoading = false;
                                DialogUtils.disProgress("LoginAct");
                            }
                        }else{
                            //解析用户数据过程中出现异常

                            if (isWxLogin) {
                                DialogUtils.showMessage(mContext, LoginAct.this.getString(R.string.msg_wx_fail));
                            }else if (isQQLogin) {
                                DialogUtils.showMessage(mContext, LoginAct.this.getString(R.string.msg_qq_fail));
                            }else{
                                DialogUtils.ShowConfirmDialog(mContext,getString(R.string.msg_identify_invalid_tips));
                            }
                            isLoading = false;
                            DialogUtils.disProgress("LoginAct");
                        }


                        break;
                    // what 1 means the request itself failed. The flow-specific message is shown
                    // and the lock is released.
                    case 1:
                        RespData obj = (RespData) msg.obj;
                        if (isWxLogin) {
                            DialogUtils.showMessage(mContext, LoginAct.this.getString(R.string.msg_wx_fail));
                        }else if (isQQLogin){
                            DialogUtils.showMessage(mContext, LoginAct.this.getString(R.string.msg_qq_fail));
                        }else{
                            DialogUtils.showMessage(mContext,getString(R.string.msg_err_server));
                        }
                        isLoading = false;
                        DialogUtils.disProgress("LoginAct");
                        break;
                    default:
                        isLoading = false;
                        DialogUtils.disProgress("LoginAct");
                        DialogUtils.showMessage(mContext,getString(R.string.msg_err_server));
                        break;
                }
            }
        }
    };
    /**
     * Handles the refresh-token reply. Only a response carrying both a non-empty access token and
     * a non-empty refresh token is accepted; those two values are copied onto requestData, which
     * keeps every other field from the first login reply. The request id passed on is the phone
     * text set in didRefreshtoken.
     */
    private Handler didRefreshtokenHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(isStop)
                return;
            if(msg.obj != null){
                switch (msg.what){
                    case 0:
                        RespData respData = (RespData) msg.obj;
                        LoginResponse refreshResponse = LoginResponse.toObject(respData.getResultJson());

                        if(refreshResponse != null && !TextUtils.isEmpty(refreshResponse.getAccess_token()) && !TextUtils.isEmpty(refreshResponse.getRefresh_token())){
                            if (isWxLogin) {
                                requestData.setLoginType("LOGIN_TYPE_WX");
                            }else if (isQQLogin){
                                requestData.setLoginType("LOGIN_TYPE_QQ");
                            }else{
                                requestData.setLoginType("LOGIN_TYPE_PHONE");
                            }
                            requestData.setAccess_token(refreshResponse.getAccess_token());
                            requestData.setRefresh_token(refreshResponse.getRefresh_token());
                            if("0".equals(requestData.getError())){
                                loginSuccessful(requestData,respData.getReqId());
                            }else{
                                if (isWxLogin) {
                                    DialogUtils.showMessage(mContext, LoginAct.this.getString(R.string.msg_wx_fail));
                                }else if (isQQLogin){
                                    DialogUtils.showMessage(mContext, LoginAct.this.getString(R.string.msg_qq_fail));
                                }else{
                                    DialogUtils.ShowConfirmDialog(mContext,getString(R.string.msg_identify_invalid_tips));
                                }
                                isLoading = false;
                                DialogUtils.disProgress("LoginAct");
                            }
                        }else{
                            if (isWxLogin) {
                                DialogUtils.showMessage(mContext, LoginAct.this.getString(R.string.msg_wx_fail));
                            }else if (isQQLogin){
                                DialogUtils.showMessage(mContext, LoginAct.this.getString(R.string.msg_qq_fail));
                            }else{
                                DialogUtils.ShowConfirmDialog(mContext,getString(R.string.msg_identify_invalid_tips));
                            }
                            isLoading = false;
                            DialogUtils.disProgress("LoginAct");
                        }
                        break;
                    case 1:
                        RespData obj = (RespData) msg.obj;
                        if (isWxLogin) {
                            DialogUtils.showMessage(mContext, LoginAct.this.getString(R.string.msg_wx_fail));
                        }else if (isQQLogin){
                            DialogUtils.showMessage(mContext, LoginAct.this.getString(R.string.msg_qq_fail));
                        }else{
                            DialogUtils.showMessage(mContext,getString(R.string.msg_err_server));
                        }
                        isLoading = false;
                        DialogUtils.disProgress("LoginAct");
                        break;
                    default:
                        isLoading = false;
                        DialogUtils.disProgress("LoginAct");
                        break;
                }
            }
        }
    };
    /**
     * Weak-reference handler for the eUp profile submit sent by upload.
     */
    @SuppressLint("HandlerLeak")
    LoadHandler getMineHandler = new LoadHandler(this);
    @SuppressLint("HandlerLeak")
    private Handler loadMineInfoHanlder = new Handler(){
        // Handler-level state, overwritten on every message before intentToW reads it.
        private String new_user = "N";

        public void handleMessage(android.os.Message msg){
            // 保存token OK 跳转

            if (msg.what == 0){
                if(msg.obj != null){
                    RespData data = (RespData) msg.obj;
                    if(data != null){
                        LoginUser userInfo = LoginUser.fromJson(data.getResultJson());
                        if (userInfo != null){
                            String nick = userInfo.getNm();
                            //判断昵称是否为空  保存用户标记信息
                            if(StringUtils.isEmpty(nick)){
                                // Stores NEW_USER as Y or N in the config table. This branch also
                                // decides which route intentToW takes.
                                AppConfig conf = new AppConfig();
                                conf.setConfKey("NEW_USER");
                                conf.setConfVal("Y");
                                SyConfigDao.save(mApp.db,conf);
                                new_user = "Y";
                            }else{
                                AppConfig conf = new AppConfig();
                                conf.setConfKey("NEW_USER");
                                conf.setConfVal("N");
                                SyConfigDao.save(mApp.db,conf);
                                new_user = "N";
                            }
                            intentToW(new_user, (LoginResponse) data.getObj(),userInfo);

                            // Called after routing, so push delivery resumes whichever screen
                            // intentToW opened.
                            JPushInterface.resumePush(LoginAct.this.getApplicationContext());

                        }else{
                            DialogUtils.disProgress("LoginAct");
                            DialogUtils.showMessage(mContext,getString(R.string.msg_err_server));
                        }
                    }else{
                        DialogUtils.disProgress("LoginAct");
                    }
                }else{
                    DialogUtils.disProgress("LoginAct");
                }
            }else{
                DialogUtils.disProgress("LoginAct");
            }
        }
    };
    /**
     * QQ SDK callback, also passed to Tencent.handleResultData in onActivityResult. BaseUiListener
     * drops null or empty replies before doComplete is reached.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:"+SystemClock.elapsedRealtime());
            initOpenidAndToken(values);
        }

    };

    /**
     * Receives the QQ profile JSON from loadQQUserInfo and feeds its nickname and figureurl_qq_2
     * avatar into loadWXQQHeader. It reads msg.obj without a null check.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                LoginQQUser quser = LoginQQUser.fromJson(msg.obj.toString());
                qqUser = quser;
                loadWXQQHeader(qqUser.getNickname(),qqUser.getFigureurl_qq_2());
            }
        }
    };
    /**
     * Reply from the WeChat code-for-token exchange. Both access_token and openid must be
     * non-empty before the server login in wxLoginWithTokenAndOpenId runs.
     */
    private Handler getWxTokenHandler = new Handler(){
        public void handleMessage(android.os.Message msg){
            if(msg.obj != null && !isStop){
                switch (msg.what){
                    case 0:
                        WxReaqCode req = WxReaqCode.fromJson(DataGson.getInstance(),msg.obj.toString());
                        if(req != null && !StringUtils.isEmpty(req.getAccess_token()) && !StringUtils.isEmpty(req.getOpenid())){
                            wxLoginWithTokenAndOpenId(req.getAccess_token(),req.getOpenid());
                        }else{
                            isLoading = false;
                            DialogUtils.disProgress("LoginAct");
                            //微信登陆过程中出现异常
                            DialogUtils.showMessage(mContext, getString(R.string.msg_wx_fail));
                        }
                        break;
                    case 1:
                        isLoading = false;
                        DialogUtils.disProgress("LoginAct");
                        DialogUtils.showMessage(mContext, getString(R.string.msg_wx_fail));
                        break;
                    default:
                        //微信登陆过程中出现异常
                        isLoading = false;
                        DialogUtils.disProgress("LoginAct");
                        DialogUtils.showMessage(mContext, getString(R.string.msg_wx_fail));
                        break;
                }
            }
        }
    };

    private String QQToken = null;
    private String QQOpenId = null;
    /**
     * Saved by wxLoginWithTokenAndOpenId and read by loadWXUserInfo for the profile request.
     */
    private String WXToken = null;
    private String WXOpenId = null;

    /**
     * Parses the WeChat profile only on what 0 with a body. On any other message a wxUser from an
     * earlier call is reused. With none at all, the flow fails with the WeChat message.
     */
    private Handler wxUserInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg != null && msg.obj != null && msg.obj.toString() != null && msg.what == 0){
                LoginWXUser luser = LoginWXUser.fromJson(msg.obj.toString());
                wxUser = luser;
            }

            if(wxUser != null){
                loadWXQQHeader(wxUser.getNickname(),wxUser.getHeadimgurl());
            }else{
                isLoading = false;
                DialogUtils.disProgress("LoginAct");
                DialogUtils.showMessage(mContext, getString(R.string.msg_wx_fail));
            }


        }
    };

    boolean isExit = false;
    /**
     * Both are built during field initialization on the main thread, so they bind to the main
     * looper and can update the UI when sendDataOSSRunnable posts to them from a worker thread.
     */
    public Handler ossSuccessHandler = new OssSucessHandler();
    public Handler ossErrorHandler = new OssErrorHandler();

    /**
     * A null window is ignored. Lollipop and later get a transparent status bar colour from
     * resources, KitKat gets the translucent-status flag, and older releases are left unchanged.
     */
    public static void setTranslucentStatusBar(Window window) {
        if (window == null) {
            return;
        }
        //设置状态栏全透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTranslucentStatusBarLollipop(window);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatusBarKiKat(window);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void setTranslucentStatusBarLollipop(Window window) {
        window.setStatusBarColor(window.getContext().getResources().getColor(R.color.transparent));
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatusBarKiKat(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    /**
     * setContentView must run before init, whose findViewById calls need the layout. On Lollipop
     * and later the translucent flag from setTranslucentStatusBar is cleared again, and the layout
     * is drawn under a transparent status bar instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login_spe);
        logout = getIntent().getStringExtra("ex_logout");

        fromChatAct = getIntent().getStringExtra("fromChatAct");
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        LoginResponse loginResponse = LoginDao.getLoginInfo(mApp.db);
        if(loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())){
            token_type = loginResponse.getToken_type();
        }
        https_url = getString(R.string.http_ssl_service_url);

        Window w = getWindow();
        setTranslucentStatusBar(getWindow());

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
        }

        AndroidBug5497Workaround.assistActivity(findViewById(R.id.ll_main));
        init();

    }


    /**
     * Binds views, watchers and click handlers, fills the version label, shows the logout notice
     * or the keyboard, and registers the WeChat result receiver that onDestroy unregisters.
     */
    public void init(){
        i_scro = (ScrollView)findViewById(R.id.i_scro);
        ll_phone_login = (LinearLayout)findViewById(R.id.ll_phone_login);
        et_phone = (EditText)findViewById(R.id.et_phone);
        et_phone.addTextChangedListener(new InputTextWatcher(et_phone));


        et_phone_code = (EditText)findViewById(R.id.et_phone_code);
        et_phone_code.addTextChangedListener(new InputTextWatcher(et_phone_code));


        tv_get_code_phone = (TextView)findViewById(R.id.tv_get_code_phone);
        tv_get_code_phone.setOnClickListener(new onViewClick());

        iv_wx_login = (ImageView)findViewById(R.id.iv_wechat_login);
        iv_qq_login = (ImageView)findViewById(R.id.iv_qq_login);
        tv_spe_login = (TextView)findViewById(R.id.tv_spe_login);

        tv_login = (TextView) findViewById(R.id.tv_login);

        iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new onViewClick());


        if(!mApp.api.isWXAppInstalled()){
            iv_wx_login.setVisibility(View.INVISIBLE);
        }else{
            iv_wx_login.setVisibility(View.INVISIBLE);
        }
        if(!MyApp.isQQClientAvailable(mContext)){
            iv_qq_login.setVisibility(View.GONE);
        }else{
            iv_qq_login.setVisibility(View.GONE);
        }

        tv_login.setOnClickListener(new onViewClick());
        iv_wx_login.setOnClickListener(new onViewClick());
        iv_qq_login.setOnClickListener(new onViewClick());
        tv_spe_login.setOnClickListener(new onViewClick());


        tv_user_protocol = (TextView)findViewById(R.id.tv_user_protocol);
        tv_user_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_user_protocol.getPaint().setAntiAlias(true);
        tv_user_protocol.setOnClickListener(new onViewClick());

        tv_version = (TextView)findViewById(R.id.tv_version);
        if(!StringUtils.isEmpty(getVersion())){
            // Left unset when getVersion returns null.
            tv_version.setText(getString(R.string.lb_app_version,getVersion()));
        }

        pdView = getWindow().peekDecorView();
        if("Y".equals(logout)){

            try {
                // The notice shows the current time in HH:mm form; any exception while formatting
                // or showing it is ignored.
                DialogUtils.ShowConfirmDialog(mContext,getResources().getString(R.string.lb_login_other_device,FormatUitl.getTime_HHMM(new Date())));
            }catch (Exception e){

            }

        }else{
            inputMethodManager.showSoftInputFromInputMethod(pdView.getWindowToken(),0);


        }
        myReceiver = new MyReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalvadex.shangm.action.ACTION_WX_LOGIN");
        filter.setPriority(Integer.MAX_VALUE);
        // Android 13 and later take an explicit export flag; RECEIVER_NOT_EXPORTED limits delivery
        // to broadcasts sent from inside this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver,filter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver,filter);
        }
    }

    /**
     * Receives the WeChat auth result as a "code" extra. A non-empty code starts the token
     * exchange; an empty one shows the WeChat failure message.
     */
    protected class MyReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dalvadex.shangm.action.ACTION_WX_LOGIN".equals(intent.getAction())){
                String code = intent.getStringExtra("code");
                if(!StringUtils.isEmpty(code)){
                    //微信授权成功，用 code 换取微信 token 后去登陆服务
                    getWxTokenWithCode(code);
                }else{
                    //微信登陆失败
                    DialogUtils.showMessage(mContext, getString(R.string.msg_wx_fail));
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    public void getCodeForPhoneLogin(){
        // Requires no request in flight, a network connection, phone mode and a validated number.
        // In the fallback, an empty field and an invalid number get specific dialogs, and every
        // other cause, including a busy request or no network, gets msg_err_600.
        if(!isLoading && mApp.isNetworkConnected() && isPhoneLogin && isPhone){
            isLoading = true;
            params = new RequestParams(https_url + "/passport/v2/vsms");
            params.addBodyParameter("phone", et_phone.getText().toString());
            DialogUtils.showProgress("LoginAct", mContext, "", false);
            HttpUtil.getInstance().HttpPost(params,phoneCodeHanlder,null);
        }else{
            if (et_phone.getText().length() == 0) {
                DialogUtils.ShowConfirmDialog(mContext, getString(R.string.lb_tel_no_empty));
            }else if(!StringUtils.isMobilePhone(et_phone.getText().toString())) {
                DialogUtils.ShowConfirmDialog(mContext, getString(R.string.lb_tel_err));
            }else{
                DialogUtils.ShowConfirmDialog(mContext, getString(R.string.msg_err_600));
            }
        }
    }

    public void startPhoneCount(){
        // 60000 ms in 1000 ms ticks. isPhoneCount stays true until onFinish, and onViewClick will
        // not request another code while it is set.
        phoneCount = new PhoneCount(60000, 1000);
        phoneCount.start();
        isPhoneCount = true;

    }
    public void cancelPhoneCount(){
        if(phoneCount != null){
            phoneCount.cancel();
        }
        isPhoneCount = false;
    }
    /**
     * 登陆
     */
    public void loginTask(){
        // Sends the phone number as username and the SMS code as password in a password-grant
        // token request. The phone number becomes the request id, and loginSuccessful later
        // receives it. With valid inputs and network but a request already running, no fallback
        // branch matches and the tap is ignored silently.
        if(!isLoading && mApp.isNetworkConnected() && isPhone && isPwd && isPhoneLogin){
            isLoading = true;
            params = new RequestParams(https_url+"/oauth/token");
            params.addBodyParameter("username",et_phone.getText().toString());
            params.addBodyParameter("password",et_phone_code.getText().toString());
            params.addBodyParameter("client_id", "YOUR_CLIENT_ID");
            params.addBodyParameter("client_secret","YOUR_CLIENT_SECRET");
            params.addBodyParameter("grant_type","password");
            params.addBodyParameter("scope","read");
            respData = new RespData();
            respData.setReqId(et_phone.getText().toString());
            DialogUtils.showProgress("LoginAct", mContext, "", false);
            HttpUtil.getInstance().HttpPost(params,loginHandler,respData);
        }else{
            if(et_phone.getText().length() == 0){
                DialogUtils.ShowConfirmDialog(mContext,getString(R.string.lb_tel_no_empty));
            }else if(!StringUtils.isMobilePhone(et_phone.getText().toString())){
                DialogUtils.ShowConfirmDialog(mContext,getString(R.string.lb_tel_err));
            }else if(!isPwd){
                DialogUtils.ShowConfirmDialog(mContext,getString(R.string.lb_identify_no_empty));
            }else if(!mApp.isNetworkConnected()){
                DialogUtils.showMessage(mContext,getString(R.string.msg_err_600));
            }
        }
    }
    /**
     * Trades the first reply's refresh token for a new token pair; didRefreshtokenHandler then
     * overwrites both tokens on requestData. isLoading and the progress dialog stay on. If no
     * refresh token is present, the flow fails at once with its flow-specific message.
     */
    public void didRefreshtoken(){
        if(requestData != null && !TextUtils.isEmpty(requestData.getRefresh_token())){
            isLoading = true;
            params = new RequestParams(https_url + "/oauth/token");
            params.addBodyParameter("refresh_token",requestData.getRefresh_token());
            params.addBodyParameter("client_id","YOUR_CLIENT_ID");
            params.addBodyParameter("client_secret","YOUR_CLIENT_SECRET");
            params.addBodyParameter("grant_type","refresh_token");
            params.addBodyParameter("scope","read");
            respData = new RespData();
            respData.setReqId(et_phone.getText().toString());
            HttpUtil.getInstance().HttpPost(params,didRefreshtokenHandler,respData);
        }else{
            if (isWxLogin) {
                DialogUtils.showMessage(mContext, LoginAct.this.getString(R.string.msg_wx_fail));
            }else if (isQQLogin){
                DialogUtils.showMessage(mContext, LoginAct.this.getString(R.string.msg_qq_fail));
            }else{
                DialogUtils.ShowConfirmDialog(mContext, getString(R.string.msg_identify_invalid_tips));
            }
            isLoading = false;
            DialogUtils.disProgress("LoginAct");
        }
    }

    /**
     * 密码 登陆成功
     */
    private void loginSuccessful(LoginResponse requestData,String cp){
        // Clears the stored login, contacts, profile and the GROUP_API timestamp before the new
        // account's profile is fetched. isLoading is cleared here so that commit, which refuses to
        // run while it is set, can start later in the new-user avatar path.
        LoginDao.deleteLoginInfo(mApp.db);
        ContactDao.deleteContact(mApp.db);
        UserProfileDao.deleteLoginInfo(mApp.db);

        AppDao.delTimeStamp(mApp.db, GROUP_API);

        isLoading = false;
        inputHidden();
        requestData.setLoginTimeStamp(DateUtil.getSysTimeSecond());
        loadMineInfo(requestData);
        // Stops a running SMS countdown and restores the retry label, since onFinish will no
        // longer run.
        if(phoneCount != null){
            phoneCount.cancel();
            isPhoneCount = false;
            tv_get_code_phone.setText(getString(R.string.lb_get_retry));
            tv_get_code_phone.setTextColor(getResources().getColor(R.color.color_ffffff));
        }

        Intent intent = new Intent(mContext,ClickActionTraceService.class);
        intent.putExtra("act","LOG_IN");
        startService(intent);
    }

    /**
     * Passing this as the callback lets getHttp capture the Cancelable. The LoginResponse travels
     * in the RespData so loadMineInfoHanlder can hand it on to intentToW. Without network the
     * dialog closes with msg_err_1000.
     */
    private void loadMineInfo(LoginResponse requestData){
        if(mApp.isNetworkConnected()){
            RequestParams params = new RequestParams(https_url+"/base/profile/v2/gUp");
            params.addBodyParameter("access_token",requestData.getAccess_token());
            RespData data = new RespData();
            data.setObj(requestData);
            HttpUtil.getInstance().HttpPost(params,loadMineInfoHanlder,data,this);
        }else{
            DialogUtils.showMessage(mContext,getString(R.string.msg_err_1000));
            DialogUtils.disProgress("LoginAct");
        }
    }

    /**
     * qq  登陆
     */
    public void qqLogin(){
        // An already valid QQ session only shows a dialog. Otherwise the SDK login starts with
        // scope "all", and its result returns through onActivityResult to loginListener.
        if (mApp.mTencent.isSessionValid()) {
            DialogUtils.ShowConfirmDialog(mContext,mContext.getString(R.string.msg_qq_installed));
        }else {
            mApp.mTencent.login(this, "all", loginListener);
        }
    }

    /**
     * 微信登陆
     */
    public void wxLogin(){
        // Sends a SendAuth request with the snsapi_userinfo scope and the state string from
        // resources. This activity picks up the outcome only as an ACTION_WX_LOGIN broadcast
        // handled by MyReceive.
        if(!mApp.api.isWXAppInstalled()){
            DialogUtils.ShowConfirmDialog(mContext,mContext.getString(R.string.msg_wx_installed));
        }else{
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = getString(R.string.wx_req_state);
            mApp.api.sendReq(req);
        }
    }

    protected void intentToW(String new_user, LoginResponse loginResponse, LoginUser user){

        // A null new_user does nothing. New WeChat or QQ users go on to fetch their third-party
        // profile and avatar. New phone users are registered and sent to LoginInputInfoAct while
        // this screen stays open. Existing users go straight to toMainView.
        if(new_user != null){
            tempUser = user;
            if("Y".equals(new_user)){
                if (isWxLogin) {
                    loadWXUserInfo();
                }else if (isQQLogin){
                    loadQQUserInfo();
                }else{
                    DialogUtils.disProgress("LoginAct");
                    mApp.register(this);
                    toUserInfo();
                }
            }else{
                toMainView(new_user, loginResponse, user);
            }
        }
    }

    /**
     * Persists the profile and login, starts the message-state services, schedules the ad refresh,
     * and saves or clears the tourist group numbers. It then clears the default jump group and
     * special groups, opens FollowAct and finishes. nextInt(size) returns 0 to size-1, so
     * Const.userBgs must not be empty; the random background is used only when the profile has no
     * bkImg.
     */
    private void toMainView(String new_user, LoginResponse loginResponse, LoginUser user){
        if(user ==null)
            user = new LoginUser();
        DialogUtils.disProgress("LoginAct");
        int index = new Random().nextInt(Const.userBgs.size());
        if(index >= Const.userBgs.size())
            index = 0;
        if(!StringUtils.isEmpty(user.getBkImg())){
            user.setBkImg(user.getBkImg());
        }else{
            user.setBg(index);
        }

        UserProfileDao.saveLoginUserInfo(mApp.db,user);
        LoginDao.saveLoginInfo(mApp.db,loginResponse);

        mContext.startService(new Intent(mContext, MsgBtnStateService.class));
        mContext.startService(new Intent(mContext, MsgBtnStateBizService.class));
        mContext.startService(new Intent(mContext,MsgBtnStatePublicBizService.class));

        loadAdData();

        List<SyLR> gps = GpDao.findTouristSyGp(mApp.db);
        List<String> gnos = new ArrayList<>();
        // Group numbers are stored as a JSON array under NEW_USER_GNOS; tourist groups "a" and "b"
        // give ["a","b"]. Any old entry is deleted first, and an empty list just removes the key.
        if (gps != null && gps.size() > 0) {
            for (SyLR syLR : gps) {
                gnos.add(syLR.getGno());
            }
        }

        if (gnos.size() > 0) {
            if (SyConfigDao.getData(mApp.db, "NEW_USER_GNOS") != null) {
                SyConfigDao.delete(mApp.db, "NEW_USER_GNOS");
            }
            AppConfig appConfig = new AppConfig();
            appConfig.setConfKey("NEW_USER_GNOS");
            appConfig.setConfVal(DataGson.getInstance().toJson(gnos));
            SyConfigDao.save(mApp.db,appConfig);
        }else{
            if(SyConfigDao.getData(mApp.db, "NEW_USER_GNOS") != null){
                SyConfigDao.delete(mApp.db, "NEW_USER_GNOS");
            }
        }

        // 登录切换时清除默认跳转的群
        if(SyConfigDao.getData(mApp.db, "GROUP_DEFAULT_JUMP_GNO") != null){
            SyConfigDao.delete(mApp.db, "GROUP_DEFAULT_JUMP_GNO");
        }
        GpDao.deleteSpeGroup(mApp.db);

        MyApp.getInstance().intentToChat(mApp);

        Intent intent = new Intent(mContext,FollowAct.class);
        intent.putExtra("islogin","islogin");
        startActivity(intent);
        finish();
    }

    /**
     * 获取广告 数据
     */
    private void loadAdData(){
        // Runs on the main looper 2000 ms later and reads requestData's access token only when it
        // fires, not when it is scheduled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent updateAd = new Intent(mContext, UpdateAdOnceService.class);
                updateAd.putExtra("token", LoginAct.this.requestData.getAccess_token());
                startService(updateAd);
            }
        },2000);
    }

    private void toUserInfo(){
        // Carries the login response plus whichever third-party profile exists, preferring wxUser
        // when both are set.
        Intent intent = new Intent(mContext,LoginInputInfoAct.class);
        intent.putExtra("LoginResponse",requestData);
        if(wxUser != null){
            intent.putExtra("wxUser",wxUser);
        }else if(qqUser != null){
            intent.putExtra("qqUser",qqUser);
        }
        startActivity(intent);
    }

    private void loadQQUserInfo() {
        // Runs only with a live QQ session. Only onComplete forwards the result, and it goes to
        // mHandler; errors and cancels do nothing here.
        if (mApp.mTencent != null && mApp.mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                }

                @Override
                public void onComplete(final Object response) {
                    Message msg = new Message();
                    msg.obj = response;
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onCancel() {
                }
            };
            mInfo = new UserInfo(this, mApp.mTencent.getQQToken());
            mInfo.getUserInfo(listener);
        }
    }
    private void getWxTokenWithCode(String code){
        // Builds a GET to the WeChat OAuth endpoint with the app id and secret from resources, the
        // received code and the authorization_code grant. Its reply goes to getWxTokenHandler, and
        // no progress dialog is shown at this stage.
        isLoading = true;
        StringBuilder sbUrl = new StringBuilder("https://api.weixin.qq.com/sns/oauth2/access_token?appid=");
        sbUrl.append(getString(R.string.wx_appid));
        sbUrl.append("&secret=").append(getString(R.string.wx_secret));
        sbUrl.append("&code=").append(code);
        sbUrl.append("&grant_type=authorization_code");
        params = new RequestParams(sbUrl.toString());
        HttpUtil.getInstance().HttpGet(params,getWxTokenHandler,null);
    }

    public void initOpenidAndToken(JSONObject jsonObject) {
        // getString throws when a key is missing, and that exception is swallowed, so an
        // incomplete reply simply ends the QQ flow. isQQLogin is set before the post so
        // loginHandler labels the response as a QQ login.
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) &&
                    !TextUtils.isEmpty(openId)){

                mApp.mTencent.setAccessToken(token, expires);
                mApp.mTencent.setOpenId(openId);
                isQQLogin = true;
                //调用本地服务 登陆
                RequestParams params = new RequestParams(https_url+"/passport/qq/token");
                params.addBodyParameter("openId",openId);
                params.addBodyParameter("token",token);
                RespData respData = new RespData();
                DialogUtils.showProgress("LoginAct", mContext, "", false);
                HttpUtil.getInstance().HttpPost(params,loginHandler,respData);
            }
        } catch(Exception e) {

        }
    }

    private void wxLoginWithTokenAndOpenId(String wxToken,String wxOpenId){
        // Token and openid are kept for loadWXUserInfo. isWxLogin is set before posting so
        // loginHandler and the later handlers treat the reply as a WeChat login. params is reset
        // to null once the request has been handed to HttpUtil.
        this.WXToken = wxToken;
        this.WXOpenId = wxOpenId;
        isWxLogin = true;
        //调用本地服务登陆 ^_^
        params = new RequestParams(https_url + "/passport/wx/token");
        params.addBodyParameter("openId",wxOpenId);
        params.addBodyParameter("token",wxToken);
        RespData respData = new RespData();
        DialogUtils.showProgress("LoginAct", mContext, "", false);
        HttpUtil.getInstance().HttpPost(params,loginHandler,respData);
        params = null;
    }
    private void loadWXUserInfo(){
        // Needs the token and openid saved by wxLoginWithTokenAndOpenId. Without them it reuses
        // the earlier wxUser for the avatar step.
        if(!StringUtils.isEmpty(WXToken) && !StringUtils.isEmpty(WXOpenId)){
            StringBuilder sbUrl = new StringBuilder("https://api.weixin.qq.com/sns/userinfo?");
            sbUrl.append("&access_token=").append(WXToken);
            sbUrl.append("&openid=").append(WXOpenId);
            RequestParams par = new RequestParams(sbUrl.toString());
            HttpUtil.getInstance().HttpGet(par,wxUserInfoHandler,null);
        }else{
            loadWXQQHeader(wxUser.getNickname(),wxUser.getHeadimgurl());
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        inputHidden();
    }


    void inputHidden(){
        // Hides the soft keyboard from both input fields' windows, but only while the input method
        // reports itself active.
        if(inputMethodManager.isActive()){
            inputMethodManager.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(et_phone_code.getWindowToken(), 0);
        }
    }

    /**获取版本号*/
    private String getVersion() {
        // Returns null when the package lookup fails, and init then leaves the version label
        // empty.
        String versionName = null;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ 登录请求码
        if (requestCode == 11101) {
            // -1 is Activity.RESULT_OK. A successful result with no data shows a toast; otherwise
            // the result goes to loginListener.
            if (resultCode == -1) {
                if (data == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.lb_return_null), Toast.LENGTH_LONG).show();
                } else {
                    Tencent.handleResultData(data, loginListener);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys are written only for true values. On restore, getBoolean returns false for a
        // missing key, so an unset isPhoneLogin comes back false.
        if (isPhoneLogin) {
            outState.putBoolean("isPhoneLogin", isPhoneLogin);
        }
        if (isEmailLogin) {
            outState.putBoolean("isEmailLogin", isEmailLogin);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isPhoneLogin = savedInstanceState.getBoolean("isPhoneLogin");
        isEmailLogin = savedInstanceState.getBoolean("isEmailLogin");
    }

    /**
     * 加载wxqq头像
     */
    private void loadWXQQHeader(final String nick,String headImg) {
        // Caches the access token as TEMP_TOKEN, which onDestroy and OssErrorHandler remove, then
        // downloads the avatar. On success, with external storage mounted, it saves the image
        // under PHOTO_DIR, resizes it to 200 and overwrites the file, then calls commit. If
        // resizing returns null or the file is gone, it falls back to toMainView with tempUser.
        mApp.saveCache("TEMP_TOKEN",requestData.getAccess_token());
        ImageLoader.getInstance().loadImage(headImg, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                DialogUtils.disProgress("LoginAct");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    try {
                        if(null != PHOTO_DIR && (!PHOTO_DIR.exists())){
                            PHOTO_DIR.mkdirs();
                        }
                        File headPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
                        if(!headPhotoFile.exists())
                            headPhotoFile.createNewFile();
                        headPhotoFile.setWritable(true, false);
                        CameraUtil.saveBitmap(headPhotoFile.getAbsolutePath(),bitmap);
                        Bitmap pickupBitmap = BitmapUtil.resizeAndRotateImage(headPhotoFile.getAbsolutePath(),200);
                        if (pickupBitmap != null) {
                            CameraUtil.saveBitmap(headPhotoFile.getAbsolutePath(),pickupBitmap);
                            // 上传
                            String imgUrl = headPhotoFile.getAbsolutePath();
                            if (pickupBitmap != null && !pickupBitmap.isRecycled()) {
                                pickupBitmap.recycle();
                            }
                            File f = new File(imgUrl);
                            if(f != null && f.exists()){
                                commit(nick,f.getAbsolutePath().toString());
                            }else{
                                toMainView("Y",requestData,tempUser);
                            }
                        }else{
                            toMainView("Y",requestData,tempUser);
                        }
                    } catch (Exception e) {
                        Log.e("DATA", e.getMessage(), e);
                        // The path-creation message is shown only when read permission has already
                        // been granted.
                        if(MyAlbumAct.checkReadPermissions(mContext))
                            DialogUtils.showMessage(mContext,getString(R.string.msg_create_path_fail));
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }
    /**
     * 自定义照片名称
     */
    private String getPhotoFileName() {
        // Name is the 32 hex digits of a random UUID without dashes, then four random decimal
        // digits, then ".jpg", giving 40 characters in all. The file name doubles as the OSS
        // object key and the "img" profile field.
        StringBuilder rdm = new StringBuilder();
        for(int i=0; i < 4; i++)
            rdm.append(new Random().nextInt(10));
        return UUID.randomUUID().toString().replaceAll("-", "") + rdm + ".jpg";
    }

    /**
     * 提交个人信息请求
     */
    private void commit(String nick,final String headImg) {
        // Builds the profile map: nickname if present, user type "G", an empty intro, and "img"
        // set to the avatar file name when the file exists. With an image, the OSS upload runs on
        // HttpUtil's executor and upload follows from ossSuccessHandler; otherwise upload runs
        // directly. A request in flight shows msg_err_600, and no network shows msg_err_1000.
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                Map<String, String> reqMap = new HashMap<>();
                // 昵称
                if (!StringUtils.isEmpty(nick)) {
                    reqMap.put("nm", nick);
                }
                // 用户类型
                reqMap.put("ut", "G");


                // 个人介绍
                reqMap.put("intr", "");
                if(!StringUtils.isEmpty(headImg)){
                    //oss 上传
                    File f = new File(headImg);
                    if(f != null && f.exists()){
                        reqMap.put("img", f.getName());
                        isLoading = true;
                        HttpUtil.getInstance().getExecutorService().execute(new sendDataOSSRunnable(f, reqMap));
                    }else{
                        upload(reqMap);
                    }
                }else{
                    upload(reqMap);
                }
            }else{
                DialogUtils.disProgress("LoginAct");
                DialogUtils.showMessage(mContext,getString(R.string.msg_err_600));
            }
        }else{
            DialogUtils.disProgress("LoginAct");
            DialogUtils.showMessage(mContext,getString(R.string.msg_err_1000));
        }
    }

    /**
     * Posts every map entry plus the access token to eUp. The reply reaches getMineHandler, and
     * passing this lets getHttp capture the Cancelable.
     */
    private void upload(Map<String, String> infos){
        params = new RequestParams(https_url + "/base/profile/v2/eUp");
        for(String s : infos.keySet())
            params.addBodyParameter(s, infos.get(s));
        params.addBodyParameter("access_token",requestData.getAccess_token());
        HttpUtil.getInstance().HttpPost(params, getMineHandler, null, this);
    }

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed activity alive;
     * once it is gone, messages are dropped. A parsed user with error "0" enters toMainView as a
     * new user. Every other result shows the server error. Whenever the activity still exists, the
     * lock, the Cancelable and the progress dialog are cleared afterwards.
     */
    private static class LoadHandler extends Handler {

        WeakReference<LoginAct> mFmtReference;

        LoadHandler(LoginAct act){
            mFmtReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginAct act = mFmtReference.get();
            if (act != null){
                if (msg.obj != null){
                    switch (msg.what){
                        case 0:
                            LoginUser user = LoginUser.fromJson(msg.obj.toString());
                            if (user != null) {
                                if("0".equals(user.getError())){
                                    act.toMainView("Y",act.requestData,user);
                                }else if("-1".equals(user.getError())){
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                }else{
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                }
                            }else{
                                DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            }
                            break;
                        case 1:
                            act.handleSyException(msg.obj);
                            break;
                    }
                }
                act.isLoading = false;
                act.canceable = null;
                DialogUtils.disProgress("LoginAct");
            }
        }
    }
    @Override
    protected void onDestroy() {
        // isStop is set before teardown, so replies that arrive later are ignored by the handlers
        // that check it. isPhoneLogin is not reset here. The receiver registered in init is
        // removed, TEMP_TOKEN is dropped and any outstanding request is cancelled.
        isWxLogin = false;
        isQQLogin = false;
        isStop = true;
        super.onDestroy();
        DialogUtils.disProgress("LoginAct");
        unregisterReceiver(myReceiver);
        mApp.removeCache("TEMP_TOKEN");
        if (this.canceable != null) {
            this.canceable.cancel();
            this.canceable = null;
        }
    }

    @Override
    public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
        // HttpUtil calls this with each request's Cancelable when this activity is passed as its
        // callback.
        this.canceable = canceable;
    }

    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {

    }
    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        // A failed request's handle is cancelled and dropped so onDestroy will not cancel it
        // again.
        if (this.canceable != null){
            this.canceable.cancel();
            this.canceable = null;
        }
    }
    @SuppressLint("HandlerLeak")
    class OssSucessHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // obj is the profile map sent by sendDataOSSRunnable after a status-200 upload; it is
            // then submitted through upload. A missing map resets the lock, dialog and Cancelable
            // and shows the submit failure.
            if (msg.obj != null) {
                Map<String, String> reqMap = (Map<String, String>) msg.obj;
                if (reqMap != null) {
                    upload(reqMap);
                } else {
                    isLoading = false;
                    DialogUtils.disProgress("LoginAct");
                    if (canceable != null){
                        canceable.cancel();
                        canceable = null;
                    }
                    DialogUtils.ShowConfirmDialog(mContext, getString(R.string.lb_submit_fail));
                }
            }else{
                isLoading = false;
                DialogUtils.disProgress("LoginAct");
                if (canceable != null){
                    canceable.cancel();
                    canceable = null;
                }
                DialogUtils.ShowConfirmDialog(mContext, getString(R.string.lb_submit_fail));
            }
        }
    }
    class sendDataOSSRunnable implements Runnable {
        File file;
        Map<String, String> rMap;
        public sendDataOSSRunnable(File file,Map<String, String> reqMap){
            this.file = file;
            this.rMap = reqMap;
        }

        /**
         * Runs on HttpUtil's executor thread. putObject blocks until the bucket from resources
         * stores the file under its file name. Status 200 posts the map to ossSuccessHandler; any
         * other status or a client or service exception posts to ossErrorHandler. A Looper is
         * prepared if the thread lacks one and quit at the end.
         */
        @Override
        public void run() {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            PutObjectRequest put = new PutObjectRequest(getString(R.string.oss_bucket_headimg_name), file.getName(), file.getAbsolutePath());
            try {
                PutObjectResult por = mApp.oss.putObject(put);
                if (por != null && 200 == por.getStatusCode()) {
                    ossSuccessHandler.obtainMessage(1,rMap).sendToTarget();
                } else {
                    ossErrorHandler.obtainMessage(1,rMap).sendToTarget();
                }
            } catch (ClientException | ServiceException e) {
                ossErrorHandler.obtainMessage(1,rMap).sendToTarget();
            }
            Looper.myLooper().quit();
        }
    }
    @SuppressLint("HandlerLeak")
    class OssErrorHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Ends the flow without reaching toMainView: the lock and dialog are cleared, the
            // Cancelable and TEMP_TOKEN are dropped, and the submit-failure dialog is shown.
            isLoading = false;
            DialogUtils.disProgress("LoginAct");
            if (canceable != null){
                canceable.cancel();
                canceable = null;
            }
            mApp.removeCache("TEMP_TOKEN");
            DialogUtils.ShowConfirmDialog(mContext, getString(R.string.lb_submit_fail));
        }
    }
    /**
     * Drives the resend label. onTick shows whole seconds left, so 45500 ms shows "45". onFinish
     * clears isPhoneCount so the code button works again.
     */
    class PhoneCount extends CountDownTimer{

        public PhoneCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            isPhoneCount = false;
            tv_get_code_phone.setText(getString(R.string.lb_get_retry));
            tv_get_code_phone.setTextColor(getResources().getColor(R.color.color_ffffff));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_get_code_phone.setText(String.format(getString(R.string.lb_count_format), (millisUntilFinished / 1000) + ""));
            tv_get_code_phone.setTextColor(getResources().getColor(R.color.color_ffffff));
        }
    }

    class InputTextWatcher implements TextWatcher{

        EditText et;
        public InputTextWatcher(EditText et){
            this.et = et;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A phone entry of exactly 11 characters that passes isMobilePhone sets isPhone and
            // moves focus to the code field. Any other non-empty entry clears isPhone, but
            // emptying the field leaves it unchanged. Any non-empty text in the code field sets
            // isPwd.
            switch(et.getId()){
                case R.id.et_phone:
                    if(s != null && s.length() == 11 && StringUtils.isMobilePhone(s.toString())){
                        isPhone = true;
                        et_phone_code.requestFocus();
                    }else{
                        if(s.length() > 0){
                            isPhone = false;
                        }
                    }
                    break;
                case R.id.et_phone_code:
                    if(s.length() > 0){
                        isPwd = true;
                    }else{
                        isPwd = false;
                    }
                    break;

            }
        }
    }
    class onViewClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Back stores MAIN_INDEX as "1" and resumes push. It then finishes, first opening
            // FollowAct unless the screen came from chat. The code button is ignored while the
            // countdown runs.
            switch(v.getId()){
                case R.id.iv_back:

                    AppConfig config = new AppConfig();
                    config.setConfKey("MAIN_INDEX");
                    config.setConfVal(String.valueOf(1));
                    SyConfigDao.save(mApp.db,config);

                    JPushInterface.resumePush(LoginAct.this.getApplicationContext());
                    if("Y".equals(fromChatAct)){
                        finish();
                    }else{
                        Intent intent = new Intent(mContext,FollowAct.class);
                        startActivity(intent);
                    }
                    finish();
                    break;
                case R.id.tv_get_code_phone:
                    if(!isPhoneCount)
                        getCodeForPhoneLogin();
                    break;
                case R.id.tv_login:
                    loginTask();//登陆
                    break;
                case R.id.tv_user_protocol:
                    inputHidden();
                    Intent intent = new Intent(mContext,UserProtocolWebAct.class);
                    intent.putExtra("url", getString(R.string.lb_user_protocol_url));
                    startActivity(intent);

                    break;
                case R.id.iv_wechat_login:
                    wxLogin();
                    break;
                case R.id.iv_qq_login:
                    qqLogin();
                    break;
            }
        }
    }

    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // A null response or an empty JSON object shows the login failure message. Any other
            // response goes to doComplete, which loginListener overrides.
            if (null == response) {
                DialogUtils.showMessage(LoginAct.this.mContext, getString(R.string.msg_login_fail));
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                DialogUtils.showMessage(LoginAct.this.mContext, getString(R.string.msg_login_fail));
                return;
            }
            doComplete((JSONObject)response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // Shows the SDK error detail, closes the progress dialog and logs the detail.
            DialogUtils.showMessage(LoginAct.this.mContext, "onError: " + e.errorDetail);
            DialogUtils.disProgress("LoginAct");
            Log.e("error", e.errorDetail);
        }

        @Override
        public void onCancel() {
            DialogUtils.showMessage(LoginAct.this.mContext, getString(R.string.msg_login_cancel));
            DialogUtils.disProgress("LoginAct");
        }
    }
}
