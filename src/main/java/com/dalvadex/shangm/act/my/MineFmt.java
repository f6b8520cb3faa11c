package com.dalvadex.shangm.act.my;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.MainAct;
import com.dalvadex.shangm.act.contact.ContactsAct;
import com.dalvadex.shangm.act.my.Charge.ChargeAct;
import com.dalvadex.shangm.act.my.myinfo.PersonInformationAct;
import com.dalvadex.shangm.act.my.order.MineOrderAct;
import com.dalvadex.shangm.act.my.setting.BindPhoneActivity;
import com.dalvadex.shangm.act.my.setting.SettingAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.act.recomment.commentList.TSCommentWebAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.act.view.RectImageView;
import com.dalvadex.shangm.app.DownloadAppService;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.NewInviteDAO;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.fragment.BaseFmt;
import com.dalvadex.shangm.model.AppConfig;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.mine.UnHdlerOrderNum;
import com.dalvadex.shangm.model.update.UpdateVersion;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.service.UpdateUserProfileService;
import com.dalvadex.shangm.utils.AppInfoUtil;
import com.dalvadex.shangm.utils.CameraUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.xutils.common.util.FileUtil;
import org.xutils.http.RequestParams;

/**
 * 我的页面
 */
public class MineFmt extends BaseFmt implements HttpUtil.HttpCallBack, View.OnClickListener {
    /**
     * Also the key passed to DialogUtils.showProgress and disProgress, so the upload progress
     * started in onActivityResult can be dismissed by name from the handlers.
     */
    public static final String TAG = "MineFmt";
    /**
     * Request code for the crop activity; on RESULT_OK the image is read from mCropPhotoFile, not
     * from the returned Intent.
     */
    private final static int PHOTO_PICKED_WITH_DATA = 3021;   //裁剪图片
    /**
     * Request code for the camera capture; the picture is read back from mCurrentPhotoFile, which
     * was passed as EXTRA_OUTPUT.
     */
    private final static int CAMERA_WITH_DATA = 3023;         //拍照
    /**
     * Request code for MyAlbumAct; the chosen paths come back in the "IMG_LIST" string list extra.
     */
    private final static int AlBUM_WITH_DATA_CUSTOM = 3025;   //自定义相册
    /**
     * Request code for ChargeAct; a RESULT_OK return opens the wallet page.
     */
    private final static int CHARGE_FINISH_TO_WALLET = 3026;   //充值完成自动跳转至钱包
    /**
     * Holds every camera, album copy and crop file; camera and album paths create it with mkdirs
     * before use.
     */
    private static final File PHOTO_DIR = new File(Const.IMG_SAVE_PATH);
    /**
     * Relative path appended to http_service_url by didCheckUpdate.
     */
    private static final String UPDATE_API = "/base/profile/v2/gVer";//版本升级

    private Context mContext = getActivity();
    private View mView;
    /**
     * Registered in initView and unregistered in onDestroyView, so it lives exactly as long as the
     * view.
     */
    private MyReceive myReceiver;
    /**
     * Latest request handle given by getHttp; each new request overwrites it, so only the most
     * recent one can be cancelled on destroy, on dismiss or on OSS failure.
     */
    private org.xutils.common.Callback.Cancelable canceable;

    private MyProgressDialog progressDialog;
    private PullToRefreshScrollView ptr_sv;
    /**
     * Short-lived decoded image; it is recycled right after being re-saved and again in onDestroy
     * if still held.
     */
    private Bitmap pickupBitmap;
    private TextView tv_desc;
    private TextView tv_name;
    private TextView tv_tel;
    private RectImageView iv_bg;
    private ImageView iv_head;
    private TextView app_company_name;
    private LoginResponse logResponse;
    private TextView tv_ver;
    private ImageView iv_contacts_new;
    private RelativeLayout rl_bind_phone;
    private ImageView iv_mine_order_unhandler;

    /**
     * Set in onCreateView from the stored login; showData shows only a generic head when it equals
     * "anony".
     */
    private String token_type = null;
    private RelativeLayout rl_mine_contacts, rl_mine_wallet, rl_mine_order;
    private RelativeLayout rl_mine_charge; //充值功能
    private RelativeLayout rl_mine_msg;  //消息功能
    private RelativeLayout rl_mine_setting;  //设置
    private LinearLayout ll_bottom;


    private AlertDialog myDialog;
    TextView tv_photograph;
    TextView tv_album;
    TextView tv_back;

    /**
     * 用户是否主动修改用户资料
     */
    private boolean isUserUpdate = false;
    /**
     * Output file of the camera capture; saved in onSaveInstanceState and restored by recoverState
     * because the fragment can be recreated while the camera activity runs.
     */
    private File mCurrentPhotoFile;
    /**
     * Output target of the crop activity, set as a side effect of getCropImageIntent and read when
     * PHOTO_PICKED_WITH_DATA returns.
     */
    private File mCropPhotoFile;
    /**
     * Set in onDestroyView and onDestroy; getProfileHandler drops any result that arrives after
     * that.
     */
    private boolean isStop = false;
    /**
     * Guards against overlapping work: loadData skips the network call and onActivityResult skips
     * the upload while it is true. It is cleared by the handlers, onFail, showData and the OSS
     * error path.
     */
    private boolean isLoading = false;
    private String bgImg;
    /**
     * Cached profile reloaded from UserProfileDao in many places; click handlers read its wallet
     * and order URLs, and it is passed to PersonInformationAct.
     */
    private LoginUser login;
    private int countClick = 0;
    private long fClick = 0;
    private long sClick = 0;

    private TextView tv_mine_setting;
    private ImageView iv_mine_setting;
    private TabOnClickListener tabOnClickListener;
    /**
     * Set by the cast in onAttach, so the host activity must be a MainAct or attaching throws
     * ClassCastException.
     */
    private MainAct mianActivity;
    /**
     * Horizontal download dialog created in didCheckUpdateHanlder and handed to DownloadAppService
     * to report progress.
     */
    private ProgressDialog pd;

    @SuppressLint("HandlerLeak")
    private Handler OrderHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 0 is parsed as a result; other message codes are ignored here.
            if (msg != null && msg.obj.toString() != null && msg.what == 0) {
                UnHdlerOrderNum orderNum = UnHdlerOrderNum.fromJson(msg.obj.toString());
                // An error value of "0" marks success; any other value leaves the stored count and
                // the badge as they were.
                if (orderNum != null && "0".equals(orderNum.getError())) {
                    AppConfig appConf = null;
                    // The stored count is replaced, not edited: any existing record for the key is
                    // removed before a fresh AppConfig holding the re-serialized response is
                    // saved.
                    if (SyConfigDao.getData(mApp.db, "GOODS_ORDER_UNHANDLER") != null) {
                        SyConfigDao.delete(mApp.db, "GOODS_ORDER_UNHANDLER");
                    }
                    appConf = new AppConfig();
                    appConf.setConfKey("GOODS_ORDER_UNHANDLER");
                    appConf.setConfVal(UnHdlerOrderNum.toJson(orderNum));
                    SyConfigDao.save(mApp.db, appConf);
                    // Re-reads the value just saved, so the badge always reflects what is in the
                    // database.
                    showOrderUnHandler();
                    // This fragment's own receiver does not register this action, so the broadcast
                    // does not loop back here.
                    Intent msgIntent = new Intent("ACTION_GOODS_ORDER_UNHANDLER");
                    LocalBroadcastManager.getInstance(MineFmt.this.getActivity()).sendBroadcast(msgIntent);
                }
            }
        }
    };

    /**
     * 获取网络个人信息
     */
    private Handler getProfileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isStop)
                return;
            if (msg.obj != null) {
                switch (msg.what) {
                    case 0:
                        LoginUser loginUser = LoginUser.fromJson(msg.obj.toString());
                        // The returned user is saved only when it carries a non-empty background
                        // image; otherwise the local record is left as it was and showData
                        // redisplays it.
                        if (loginUser != null && !StringUtils.isEmpty(loginUser.getBkImg())) {
                            loginUser.setBkImg(loginUser.getBkImg());
                            saveData(loginUser);
                            // Keeps the user's own contact row in step with the new avatar and
                            // name.
                            ContactDao.setUserHeadImgAndName(mApp.db, loginUser.getUoid(), loginUser.getImg(), loginUser.getNm());
                        }


                        // showData reloads from UserProfileDao, so the screen shows whatever the
                        // database holds after the save.
                        showData();
                        break;
                    case 1:
                        // what == 1 carries an error object, which the base class
                        // handleSyException deals with.
                        handleSyException(msg.obj);
                        break;
                    default:
                        showData();
                        break;
                }
            }
            // Runs even when msg.obj is null, so a reply with no body still frees the guard for
            // the next loadData.
            isLoading = false;
        }
    };

    /**
     * Both handlers are built during construction, so messages posted by sendDataOssRunnable from
     * an executor thread are handled on the fragment's thread, where views can be touched.
     */
    public Handler ossSuccessHandler = new OssSucessHandler();
    public Handler ossErrorHandler = new OssErrorHandler();

    /**
     * 背景设置
     */
    private Handler loadBgImgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                switch (msg.what) {
                    case 0:
                        LoginUser result = LoginUser.fromJson(msg.obj.toString());
                        // Success needs an error value of "0"; any other reply shows the
                        // submit-failed dialog and keeps the old background.
                        if (result != null && !StringUtils.isEmpty(result.getError()) && "0".equals(result.getError())) {
                            // This local variable hides the field: the stored record is reloaded,
                            // only its bkImg is changed, and it is saved back.
                            LoginUser login = UserProfileDao.getLoginUserInfo(mApp.db);
                            if (result != null && !StringUtils.isEmpty(result.getBkImg())) {
                                login.setBkImg(result.getBkImg());
                                UserProfileDao.saveLoginUserInfo(mApp.db, login);
                                ImageLoader.getInstance().displayImage(result.getBkImg(), iv_bg, ImageUtil.getDiscoverBkImageOptionsInstance());
                                // The camera file is deleted only after the server has taken the
                                // new background.
                                if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists()) {
                                    mCurrentPhotoFile.delete();
                                }
                            }
                        } else {
                            DialogUtils.ShowConfirmDialog(getActivity(), getString(R.string.lb_submit_fail));
                        }
                        // Refreshes the field from the database on both branches, so later clicks
                        // use the updated record.
                        login = UserProfileDao.getLoginUserInfo(mApp.db);
                        break;
                    case 1:
                        // what == 1 goes to the base class handleSyMessage.
                        handleSyMessage(msg.obj);
                        break;
                    default:
                        break;
                }
            }
            // Clears the guard and the progress shown by onActivityResult, whatever the message
            // code.
            isLoading = false;
            DialogUtils.disProgress(TAG);
        }
    };
    /**
     * Shared by the head, name and phone views; it passes the login field as it is when clicked,
     * which can be null before any profile loads.
     */
    View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent_info = new Intent(getActivity(), PersonInformationAct.class);
            intent_info.putExtra("user", login);
            getActivity().startActivity(intent_info);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fmt_main_mine, null);
        // initView also calls loadData, so it runs twice here; if the first call started a fetch,
        // isLoading is true and the second call only shows the cached data.
        initView();
        loadData();
        LoginResponse loginResponse = LoginDao.getLoginInfo(mApp.db);
        // Only a non-null token type replaces the null default.
        if (loginResponse != null && loginResponse.getToken_type() != null) {
            token_type = loginResponse.getToken_type();
        }
        // Puts back the camera and crop file paths when the fragment is rebuilt.
        if (savedInstanceState != null)
            recoverState(savedInstanceState);
        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mianActivity = (MainAct)activity;
    }

    /**
     * 初始化
     */
    public void initView() {
        // Every lookup goes through mView, so this must run after the layout is inflated in
        // onCreateView.
        ptr_sv = (PullToRefreshScrollView) mView.findViewById(R.id.ptr_sv);
        iv_head = (ImageView) mView.findViewById(R.id.iv_user_photo);
        tv_name = (TextView) mView.findViewById(R.id.tv_name);
        tv_tel = (TextView) mView.findViewById(R.id.tv_tel);
        iv_bg = (RectImageView) mView.findViewById(R.id.iv_bg);
        tv_ver = (TextView) mView.findViewById(R.id.tv_ver);
        app_company_name = (TextView) mView.findViewById(R.id.app_company_name);
        tv_desc = (TextView) mView.findViewById(R.id.tv_desc);
        ll_bottom = (LinearLayout) mView.findViewById(R.id.ll_bottom);
        rl_bind_phone = (RelativeLayout) mView.findViewById(R.id.rl_bind_phone);
        rl_mine_contacts = (RelativeLayout) mView.findViewById(R.id.rl_mine_contacts);
        rl_mine_wallet = (RelativeLayout) mView.findViewById(R.id.rl_mine_wallet);
        rl_mine_charge = (RelativeLayout) mView.findViewById(R.id.rl_mine_charge);
        rl_mine_charge.setOnClickListener(this);
        rl_mine_msg = (RelativeLayout) mView.findViewById(R.id.rl_mine_msg);
        rl_mine_msg.setOnClickListener(this);
        iv_contacts_new = (ImageView) mView.findViewById(R.id.iv_contacts_new);
        rl_mine_order = (RelativeLayout) mView.findViewById(R.id.rl_mine_order);
        iv_mine_order_unhandler = (ImageView) mView.findViewById(R.id.iv_mine_order_unhandler);

        //设置
        rl_mine_setting = (RelativeLayout) mView.findViewById(R.id.rl_mine_setting);
        tv_mine_setting = (TextView) mView.findViewById(R.id.tv_mine_setting);
        iv_mine_setting = (ImageView) mView.findViewById(R.id.iv_mine_setting);
        tabOnClickListener = new TabOnClickListener();
        rl_mine_setting.setOnClickListener(tabOnClickListener);

        // getVersion returns null when the package lookup fails, and the version label then keeps
        // its layout text.
        if (!StringUtils.isEmpty(getVersion())) {
            tv_ver.setText(getString(R.string.lb_app_version, getVersion()));
        }
        ll_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showConfirmDialog(MineFmt.this.getContext(), "示例单位\n版权所有");
            }
        });

        // The receiver goes to the activity's LocalBroadcastManager, so only broadcasts sent
        // through that same manager reach it.
        myReceiver = new MyReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalvadex.shangm.action.ACTION_EDIT_NICK");
        filter.addAction("com.dalvadex.shangm.action.ACTION_EDIT_HEADIMG");
        filter.addAction("com.dalvadex.shangm.action.ACTION_MINE_VALIDA_STATE");
        filter.addAction("com.dalvadex.shangm.action.ACTION_MINE_ANCHOR_TYPE_YES");
        filter.addAction("com.dalvadex.shangm.action.ACTION_MINE_BINDING_PHONE");
        filter.addAction("ACTION_GOODS_ORDER_LOADDATA");
        filter.addAction("com.dalvadex.shangm.action.ACTION_UPDATE_INVITE");
        filter.setPriority(Integer.MAX_VALUE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myReceiver, filter);
        loadData();
        ptr_sv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Setting isUserUpdate makes loadData skip its cache check, so a pull always asks the
        // server even when the cached profile is complete.
        ptr_sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                isUserUpdate = true;
                loadData();
                loadNuHanderOrder();
            }
        });
        // Shows the badge from the last stored count right away, before any network result
        // arrives.
        showOrderUnHandler();
    }

    /**
     * 显示未处理订单
     */
    private void showOrderUnHandler() {
        // A null result, meaning no count stored yet, leaves the badge as the layout defines it.
        String json = SyConfigDao.getData(mApp.db, "GOODS_ORDER_UNHANDLER");
        if (json != null) {
            UnHdlerOrderNum orderNum = UnHdlerOrderNum.fromJson(json);
            // The badge follows the pending-pay count: getPayNum 2 makes it VISIBLE, 0 makes it
            // GONE.
            if (orderNum.getPayNum() > 0) {
                iv_mine_order_unhandler.setVisibility(View.VISIBLE);
            } else {
                iv_mine_order_unhandler.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 绑定用户信息
     */
    public void loadData() {
        // The cached profile is used only when image, name and zb are all non-empty and no
        // user-driven refresh is pending; a cached user with an empty zb, for example, goes to the
        // network.
        login = UserProfileDao.getLoginUserInfo(mApp.db);
        if (login != null && !StringUtils.isEmpty(login.getImg()) && !StringUtils.isEmpty(login.getNm()) && !isUserUpdate && !StringUtils.isEmpty(login.getZb())) {
            ptr_sv.onRefreshComplete();
            showData();
        } else {
            // The server is asked only when online and no fetch is running; otherwise the cached
            // record is shown as it stands.
            if (mApp.isNetworkConnected() && !isLoading) {
                isLoading = true;
                // The pull spinner is stopped before the request is sent, so it does not wait for
                // the reply.
                ptr_sv.onRefreshComplete();
                RequestParams params = new RequestParams(getString(R.string.http_ssl_service_url) + "/base/profile/v2/gUp");
                // Passing this as the callback routes failures to onFail and the cancel handle to
                // getHttp.
                HttpUtil.getInstance().HttpPost(params, getProfileHandler, null, this);
            } else {
                ptr_sv.onRefreshComplete();
                showData();
            }
        }
    }

    /**
     * 初始化未处理订单
     */
    public void loadNuHanderOrder() {
        // With no stored token nothing is requested; the token travels as the access_token body
        // field.
        String token = LoginDao.getToken(mApp.db);
        if (!StringUtils.isEmpty(token)) {
            if (mApp.isNetworkConnected()) {
                RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/prod/520678");
                // xUtils reads both values in milliseconds: cached replies are reused for 30 s and
                // connecting may take up to 60 s.
                params.setCacheMaxAge(30000);
                params.setConnectTimeout(60000);
                params.addBodyParameter("access_token", token);
                HttpUtil.getInstance().HttpPost(params, OrderHander, null, this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SyConfigDao.getData(mApp.db, "UPD_VER");
        // The invite dot shows when there are unread invites or any stored recommend-friends
        // value; INVISIBLE keeps its space in the layout. MyReceive runs the same check for
        // ACTION_UPDATE_INVITE.
        long cnt = NewInviteDAO.getNewInviteCount(mApp.db);
        String val1 = SyConfigDao.getData(mApp.db, "RECOMMEND_FRIENDS");
        if (cnt > 0 || !StringUtils.isEmpty(val1)) {
            iv_contacts_new.setVisibility(View.VISIBLE);
        } else {
            iv_contacts_new.setVisibility(View.INVISIBLE);
        }
        // The order count is refreshed on every resume, so the badge catches changes made on other
        // screens.
        loadNuHanderOrder();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment through a transaction calls this but not onResume, so the
        // order count is refreshed here too.
        if (!hidden) {
            loadNuHanderOrder();
        }
    }

    /**
     * 填充数据
     */
    public void showData() {
        // Stops the pull spinner first, because several paths end here instead of in a network
        // callback.
        ptr_sv.onRefreshComplete();
        login = UserProfileDao.getLoginUserInfo(mApp.db);
        // An anonymous token shows only a generic head; name, phone, background and the contacts,
        // wallet and order click targets are not set in that case.
        if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
            iv_head.setImageResource(R.drawable.head_no_c);

        } else if (login != null) {
            if (!StringUtils.isEmpty(login.getImg())) {
                ImageLoader.getInstance().displayImage(login.getImg(), iv_head, ImageUtil.getHeadFOptionsInstance());
                iv_head.setTag(login.getImg());
            } else {
                iv_head.setImageResource(R.drawable.head_no);
            }
            if (!StringUtils.isEmpty(login.getNm())) {
                tv_name.setText(login.getNm());
                tv_name.setVisibility(View.VISIBLE);
            }
            // Keeps the user's own contact row in step with the profile on every display.
            ContactDao.setUserHeadImgAndName(mApp.db, login.getUoid(), login.getImg(), login.getNm());

            //发送自己联系人头像或昵称修改广播通知
            Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_EDIT_HEADIMG");
            // MyReceive listens for this action too, so the fragment reloads login and rebinds
            // head and name once more when the broadcast is delivered.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

            setHeadImgAndName();

            if (!StringUtils.isEmpty(login.getBkImg())) {
                ImageLoader.getInstance().displayImage(login.getBkImg(), iv_bg, ImageUtil.getDiscoverBkImageOptionsInstance());
            } else {
                iv_bg.setImageResource(R.drawable.ic_friend_top_bg);
            }
            // The phone label prefers mp and falls back to bno; with neither set it keeps its
            // previous text and visibility.
            if (login != null && !StringUtils.isEmpty(login.getMp())) {
                tv_tel.setText(login.getMp());
                tv_tel.setVisibility(View.VISIBLE);
            } else if (login != null && !StringUtils.isEmpty(login.getBno())) {
                tv_tel.setText(login.getBno());
                tv_tel.setVisibility(View.VISIBLE);
            }

            // These rows become clickable only once a profile exists, because their handlers read
            // URLs from login.
            rl_mine_contacts.setOnClickListener(tabOnClickListener);
            rl_mine_wallet.setOnClickListener(tabOnClickListener);
            rl_mine_order.setOnClickListener(tabOnClickListener);
            // Clearing both flags lets the next loadData use the cache and start a new fetch if
            // needed.
            isLoading = false;
            isUserUpdate = false;
            if (login.getTips() != null) {
                tv_desc.setText(login.getTips());
            }

            // The bind-phone row hides only when mp is non-empty and passes
            // StringUtils.isMobilePhone; otherwise it shows and opens BindPhoneActivity.
            if (!StringUtils.isEmpty(login.getMp()) && StringUtils.isMobilePhone(login.getMp())) {
                rl_bind_phone.setVisibility(View.GONE);
            } else {
                rl_bind_phone.setVisibility(View.VISIBLE);
                rl_bind_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent bindIntent = new Intent(getActivity(), BindPhoneActivity.class);
                        startActivity(bindIntent);
                    }
                });
            }
        } else {
            // With no stored profile and a non-anonymous token, UpdateUserProfileService is
            // started with the stored token and the views are left unchanged.
            Intent updateProfile = new Intent(getActivity(), UpdateUserProfileService.class);
            updateProfile.putExtra("token", LoginDao.getToken(mApp.db));
            getActivity().startService(updateProfile);
        }

        // These listeners are set on every call, whatever the branch above.
        iv_head.setOnClickListener(OnClick);
        tv_name.setOnClickListener(OnClick);
        tv_tel.setOnClickListener(OnClick);
        iv_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog();
            }
        });
    }

    /**
     * 弹出拍照系框
     */
    private void showAlertDialog() {
        // show() must come first: AlertDialog builds its own content when first shown, and setting
        // the window content afterward replaces it with the custom layout.
        myDialog = new AlertDialog.Builder(getActivity()).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_photograph);
        // The transparent window background lets only the custom layout draw.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tv_photograph = (TextView) myDialog.getWindow().findViewById(R.id.tv_photograph);
        tv_album = (TextView) myDialog.getWindow().findViewById(R.id.tv_album);
        tv_back = (TextView) myDialog.getWindow().findViewById(R.id.tv_return);
        // Each option gets its own listener instance; the shared class tells them apart by view
        // id.
        tv_photograph.setOnClickListener(new MineFmt.AlertDialogOnClickListener());
        tv_album.setOnClickListener(new MineFmt.AlertDialogOnClickListener());
        tv_back.setOnClickListener(new MineFmt.AlertDialogOnClickListener());
    }

    @Override
    public void onClick(View view) {
        // Handles only the message and charge rows; the other rows use TabOnClickListener.
        switch (view.getId()) {
            case R.id.rl_mine_msg:
                Intent intent = new Intent(getActivity(), TSCommentWebAct.class);
                // The message page opens in a web activity, with the stored openId added as a
                // query parameter.
                intent.putExtra("url", getString(R.string.http_share_url) + "/god/groupMsgLive/537320?openId="
                        + LoginDao.getOpenId(mApp.db));
                startActivity(intent);

                // Each tap also starts ClickActionTraceService with act "TAP_ME" and a short ext
                // code naming the entry; the same pattern is used by every row.
                intent = new Intent(getActivity(), ClickActionTraceService.class);
                intent.putExtra("act", "TAP_ME");
                intent.putExtra("ext", "xwfk");
                getActivity().startService(intent);
                break;
            case R.id.rl_mine_charge:
                Intent bindIntent = new Intent(getActivity(), ChargeAct.class);
                // Started for a result so that a RESULT_OK return from ChargeAct opens the wallet
                // in onActivityResult.
                startActivityForResult(bindIntent, CHARGE_FINISH_TO_WALLET);

                intent = new Intent(getActivity(), ClickActionTraceService.class);
                intent.putExtra("act", "TAP_ME");
                intent.putExtra("ext", "jfcz");
                getActivity().startService(intent);
                break;
        }
    }

    /**
     * 弹出对话框的监听实现类
     */
    public class AlertDialogOnClickListener implements View.OnClickListener {
        /**
         * Every branch dismisses the dialog before doing anything else, so it is gone before the
         * camera, the album or a permission prompt appears.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_return:
                    if (MineFmt.this.myDialog != null) {
                        MineFmt.this.myDialog.dismiss();
                    }
                    break;
                case R.id.tv_photograph:
                    if (MineFmt.this.myDialog != null) {
                        MineFmt.this.myDialog.dismiss();
                    }
                    doPickPhotoFromCamera();
                    break;
                case R.id.tv_album:
                    if (MineFmt.this.myDialog != null) {
                        MineFmt.this.myDialog.dismiss();
                    }
                    doPickPhotoFromAlbum();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 拍照
     */
    private void doPickPhotoFromCamera() {
        // On API 23 and above the CAMERA permission is requested at runtime under code 321; older
        // versions cannot ask at runtime, so the user is sent to a settings dialog. A later grant
        // does not start the camera by itself; the user taps again.
        if (!PermissionUtils.hasCanRecordVideo(getActivity())) {
            if(Build.VERSION.SDK_INT >= 23) {
                String[] permissions = new String[]{Manifest.permission.CAMERA};
                requestPermissions(permissions, 321);
            }else{
                toPermissionSettingDialog(getActivity(), getString(R.string.lb_canmra_permmision));
            }
        } else {
            //保存地址
            final String storageState = Environment.getExternalStorageState();
            // Capturing needs mounted external storage; otherwise only a not-enough-space message
            // is shown.
            if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                try {
                    if (PHOTO_DIR != null && !PHOTO_DIR.exists()) {
                        PHOTO_DIR.mkdirs();
                    }
                    // getPhotoFileName gives a random name, so each capture writes a new file.
                    mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
                    if (!mCurrentPhotoFile.exists()) {
                        mCurrentPhotoFile.createNewFile();
                    }
                    // The file is created beforehand and made writable for all, so the camera app
                    // can write into it.
                    mCurrentPhotoFile.setWritable(true, false);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(getContext(), "com.dalvadex.shangm.fileprovider", mCurrentPhotoFile);
                    } else {
                        uri = Uri.fromFile(mCurrentPhotoFile);
                    }
                    final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The result is handled under CAMERA_WITH_DATA in onActivityResult.
                    startActivityForResult(intent, CAMERA_WITH_DATA);
                } catch (Exception e) {
                    Log.e("DATA", e.getMessage(), e);
                    // The failure message shows only when read permission is granted; otherwise
                    // the error is just logged.
                    if (MyAlbumAct.checkReadPermissions(getContext())) {
                        DialogUtils.showMessage(getContext(), getString(R.string.msg_create_path_fail));
                    }
                }
            } else {
                DialogUtils.showMessage(getActivity(), getString(R.string.msg_not_enough_space));
            }
        }
    }

    /**
     * 从图库选择
     */
    private void doPickPhotoFromAlbum() {
        // Without read permission, both storage permissions are requested under code 2 on M and
        // above, or the settings dialog is shown on older versions.
        if (!MyAlbumAct.checkReadPermissions(this.getActivity())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                requestPermissions(permissions, 2);
            } else {
                toPermissionSettingDialog(this.getActivity(), getString(R.string.lb_permission_read_external_storage));
            }
        } else {
            try {
                if (PHOTO_DIR != null && !PHOTO_DIR.exists()) {
                    PHOTO_DIR.mkdirs();
                }

                Intent intent = new Intent(getActivity(), MyAlbumAct.class);
                //设置单拍角标
                intent.putExtra("ALBUM_MAX_PIC", 1);
                // The chosen image comes back under AlBUM_WITH_DATA_CUSTOM as the "IMG_LIST"
                // extra.
                startActivityForResult(intent, AlBUM_WITH_DATA_CUSTOM);
            } catch (Exception e) {
                Log.e("DATA", e.getMessage(), e);
                DialogUtils.showMessage(getActivity(), getString(R.string.msg_photograph_unload_photo));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the prompt is cancelled, is ignored. Only the first entry
        // is checked, which for code 2 is WRITE_EXTERNAL_STORAGE.
        if (grantResults.length > 0) {
            if (requestCode == 321) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //没有授权
                    toPermissionSettingDialog(getActivity(), getString(R.string.lb_canmra_permmision));
                }
            } else if (requestCode == 2) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toPermissionSettingDialog(this.getActivity(), getString(R.string.lb_permission_read_external_storage));
                }
            }
        }
    }

    /**
     * Builds a 40-character name: the 32 hex digits of a UUID without its four dashes, four random
     * decimal digits and ".jpg", for example 32 hex digits + "0471" + ".jpg". The same name later
     * becomes the OSS object key.
     */
    private String getPhotoFileName() {
        StringBuilder rdm = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            rdm.append(new Random().nextInt(10));
        }
        return UUID.randomUUID().toString().replaceAll("-", "") + rdm + ".jpg";
    }

    /**
     * 裁剪图片
     */
    private void doCropPhoto(final File f) {
        // On N and above the crop app gets a FileProvider URI plus read and write grant flags;
        // older versions pass a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(getContext(), "com.dalvadex.shangm.fileprovider", f);
            Intent intent = getCropImageIntent(apkUri, f.getName());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } else {
            Intent intent = getCropImageIntent(Uri.fromFile(f), f.getName());
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        }
    }

    /**
     * Besides building the Intent, this sets mCropPhotoFile to a fresh random file, which
     * onActivityResult later reads as the crop output.
     */
    public Intent getCropImageIntent(Uri photoUri, String fName) {
        mCropPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
        mCropPhotoFile.setWritable(true, false);
        Uri uri = Uri.fromFile(mCropPhotoFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        // The aspect values and the output size are the same, 640 by 376, a width-to-height ratio
        // of about 1.70.
        intent.putExtra("aspectX", 640);
        intent.putExtra("aspectY", 376);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 376);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancel, is ignored, and the temp files stay
        // on disk.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_PICKED_WITH_DATA:
                    if (mCropPhotoFile == null || StringUtils.isEmpty(mCropPhotoFile.getAbsolutePath())) {
                        DialogUtils.showMessage(getActivity(), getString(R.string.msg_non_photo));
                        return;
                    }

                    // The crop output is copied to another fresh name; that copy is what gets
                    // uploaded and then deleted by upload().
                    File mNewPhotoFile = new File(PHOTO_DIR,
                            getPhotoFileName());

                    FileUtil.copy(mCropPhotoFile.getAbsolutePath(), mNewPhotoFile.getAbsolutePath());
                    bgImg = mNewPhotoFile.getAbsolutePath();
                    final File f = new File(bgImg);
                    if (f.exists()) {
                        // If offline or another load is running, the copy stays on disk and no
                        // upload starts.
                        if (mApp.isNetworkConnected() && !isLoading) {
                            //upload
                            isLoading = true;
                            DialogUtils.showProgress(TAG, getActivity(), null, false);
                            // The OSS put runs on HttpUtil's executor so the blocking call stays
                            // off the main thread; its outcome comes back through
                            // ossSuccessHandler or ossErrorHandler.
                            HttpUtil.getInstance().getExecutorService().execute(new MineFmt.sendDataOssRunnable(f));
                        }
                    } else {
                        DialogUtils.showMessage(getActivity(), getString(R.string.msg_non_photo));
                    }

                    break;
                case CAMERA_WITH_DATA:
                    try {
                        if (mCurrentPhotoFile == null) {
                            DialogUtils.showMessage(getActivity(), getString(R.string.msg_non_photo));
                            return;
                        }
                        if (StringUtils.isEmpty(mCurrentPhotoFile.getAbsolutePath())) {
                            DialogUtils.showMessage(getActivity(), getString(R.string.msg_non_photo));
                            return;
                        }

                        if (!mCurrentPhotoFile.exists()) {
                            DialogUtils.showMessage(getActivity(), getString(R.string.msg_non_photo));
                            return;
                        }
                        // The capture is decoded and written back to the same path with
                        // CameraUtil.saveBitmap, and the crop then reads the re-saved file.
                        pickupBitmap = BitmapFactory.decodeFile(mCurrentPhotoFile.getAbsolutePath());

                        if (null == pickupBitmap) {
                            DialogUtils.showMessage(getActivity(), getString(R.string.msg_non_photo));
                            return;
                        }

                        //重新写入文件中
                        CameraUtil.saveBitmap(mCurrentPhotoFile.getAbsolutePath(), pickupBitmap);
                        // The bitmap is freed straight after saving, before the crop activity
                        // starts.
                        if (pickupBitmap != null && !pickupBitmap.isRecycled()) {
                            pickupBitmap.recycle();
                        }
                        if (mCurrentPhotoFile.exists()) {
                            doCropPhoto(mCurrentPhotoFile);
                        } else {
                            DialogUtils.showMessage(getActivity(), getString(R.string.msg_non_photo));
                        }
                    } catch (Exception e) {
                        Log.e("DATA", "camera=>" + e.getMessage(), e);
                        DialogUtils.showMessage(getActivity(), getString(R.string.msg_non_photo));
                    }
                    break;
                case AlBUM_WITH_DATA_CUSTOM:
                    if (data != null) {
                        try {
                            // Only the first returned path is used.
                            List<String> imgs = data.getStringArrayListExtra("IMG_LIST");
                            String url = null;
                            if (imgs != null && imgs.size() > 0) {
                                url = imgs.get(0);
                                if (!StringUtils.isEmpty(url)) {
                                    pickupBitmap = BitmapFactory.decodeFile(url);
                                    if (pickupBitmap != null) {
                                        // The album image is decoded and written to a new file in
                                        // PHOTO_DIR, and that copy is cropped; the original album
                                        // file is not changed.
                                        File mNewPhotoFile1 = new File(PHOTO_DIR,
                                                getPhotoFileName());
                                        CameraUtil.saveBitmap(mNewPhotoFile1.getAbsolutePath(), pickupBitmap);
                                        if (pickupBitmap != null && !pickupBitmap.isRecycled()) {
                                            pickupBitmap.recycle();
                                        }
                                        doCropPhoto(mNewPhotoFile1);
                                    } else {
                                        DialogUtils.showMessage(getActivity(), getString(R.string.msg_non_photo));
                                    }
                                } else {
                                    Log.i("DATA", "custom_album=>uri null");
                                    DialogUtils.showMessage(getActivity(), getString(R.string.msg_non_photo));
                                }
                            } else {
                                Log.i("DATA", "custom_album=>uri null");
                                DialogUtils.showMessage(getActivity(), getString(R.string.msg_non_photo));
                            }
                        } catch (Exception e) {
                            Log.e("DATA", "album=>" + e.getMessage(), e);
                            DialogUtils.showMessage(getActivity(), getString(R.string.msg_non_photo));
                        }
                    }
                    break;
                case CHARGE_FINISH_TO_WALLET:
                    // The wallet URL is the stored wurl with the token appended directly, the same
                    // way as in TabOnClickListener.
                    if (login != null && !StringUtils.isEmpty(login.getWurl())) {
                        Intent intent = new Intent(getActivity(), MyWalletWebAct.class);
                        intent.putExtra("url", login.getWurl() + LoginDao.getToken(mApp.db));
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The camera and crop activities can outlive this fragment's process, so the file paths
        // are kept here for recoverState.
        super.onSaveInstanceState(outState);
        if (mCurrentPhotoFile != null) {
            outState.putString("mCurrentPhotoPath", mCurrentPhotoFile.getAbsolutePath());
        }
        if (mCropPhotoFile != null) {
            outState.putString("mCropPhotoFile", mCropPhotoFile.getAbsolutePath());
        }
        if (!StringUtils.isEmpty(bgImg)) {
            outState.putString("bgImg", bgImg);
        }
    }

    /**
     * Called only with a non-null bundle; a missing key gives null, which isEmpty skips, so the
     * field keeps its current value.
     */
    private void recoverState(Bundle savedState) {
        String path = savedState.getString("mCurrentPhotoPath");
        if (!StringUtils.isEmpty(path)) {
            mCurrentPhotoFile = new File(path);
        }
        String cropPath = savedState.getString("mCropPhotoFile");
        if (!StringUtils.isEmpty(cropPath)) {
            mCropPhotoFile = new File(cropPath);
        }
    }

    /**
     * 设置头像与昵称
     */
    private void setHeadImgAndName() {
        // Shared by showData and MyReceive; it does nothing when no profile is loaded.
        if (login != null) {
            if (!StringUtils.isEmpty(login.getImg())) {
                ImageLoader.getInstance().displayImage(login.getImg(), iv_head, ImageUtil.getHeadFOptionsInstance());
                iv_head.setTag(login.getImg());
            } else {
                iv_head.setImageResource(R.drawable.head_no);
            }
            if (!StringUtils.isEmpty(login.getNm())) {
                tv_name.setText(login.getNm());
                tv_name.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 保存个人资料
     *
     * @param loginUser
     */
    public void saveData(LoginUser loginUser) {
        // The field takes whatever UserProfileDao returns from the save, not the argument itself.
        login = UserProfileDao.saveLoginUserInfo(mApp.db, loginUser);
    }

    /**
     * Only acts when progressDialog is set; dismissing it then cancels the pending request and
     * frees the isLoading guard.
     */
    private void setProgressDialogDismissListen() {
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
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

    @Override
    public void onDestroy() {
        // Setting isStop first makes any handler message that arrives during teardown do nothing.
        isStop = true;
        if (canceable != null) {
            canceable.cancel();
            canceable = null;
        }
        if (progressDialog != null)
            progressDialog.dismiss();
        DialogUtils.disProgress(TAG);
        // Frees a bitmap still held if the fragment is destroyed partway through an image step.
        if (pickupBitmap != null && !pickupBitmap.isRecycled()) {
            pickupBitmap.recycle();
            pickupBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration in initView; isStop is set here as well because the view goes
        // away before the fragment does.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myReceiver);
        isStop = true;
        DialogUtils.disProgress();
    }


    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        isLoading = false;
        isUserUpdate = false;
        ptr_sv.onRefreshComplete();
    }

    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {
        // Passes the received respData back to HttpUtil.HttpPost with the same params and target
        // handler; every request posted with this as callback (profile, order count, update check)
        // goes through here.
        HttpUtil.getInstance().HttpPost(params, handler, respData, this);
    }

    @Override
    public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
        // Only the newest handle is kept; an earlier one is overwritten.
        this.canceable = canceable;
    }

    /**
     * 获取应用版本号
     */
    private String getVersion() {
        // Returns null when the lookup throws, and the caller skips the version label in that
        // case.
        String versionName = null;
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = getActivity().getPackageManager();
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * Queries the DATA column for the URI and returns it, or null when there is no row or the
     * query fails; a null cursor throws inside the try and also ends as null. The cursor is closed
     * in finally.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor.moveToFirst()) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                res = cursor.getString(column_index);
            }
        } catch (Exception e) {
            Log.e("DATA", e.getMessage(), e);
        } finally {
            if (cursor != null && cursor.isClosed() == false) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * 上传背景图
     *
     * @param f
     */
    private void upload(File f) {
        // Sends only the file name, which is the same key used for the OSS put, so the server can
        // find the object.
        RequestParams params = new RequestParams(getString(R.string.http_ssl_service_url) + "/base/profile/v2/cbk");
        params.addBodyParameter("img", f.getName());
        // No HttpCallBack is passed here, unlike the other requests in this class.
        HttpUtil.getInstance().HttpPost(params, loadBgImgHandler, null);
        // The local copy is deleted right after the request is posted, since the bucket already
        // holds the image.
        if (f.exists()) {
            f.delete();
        }
    }

    @SuppressLint("HandlerLeak")
    class OssErrorHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            isLoading = false;
            DialogUtils.disProgress(TAG);
            progressDialog = null;
            if (canceable != null) {
                canceable.cancel();
                canceable = null;
            }
        }
    }

    /**
     * msg.obj carries the uploaded File; a null obj is treated as a failure and shows the
     * submit-failed dialog.
     */
    class OssSucessHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                upload((File) msg.obj);
            } else {
                isLoading = false;
                DialogUtils.disProgress(TAG);
                progressDialog = null;
                if (canceable != null) {
                    canceable.cancel();
                    canceable = null;
                }
                DialogUtils.ShowConfirmDialog(getActivity(), getString(R.string.lb_submit_fail));
            }
        }
    }

    /**
     * 上传图片至OSS
     */
    class sendDataOssRunnable implements Runnable {
        /**
         * The local file to upload; its name becomes the object key.
         */
        File file;

        public sendDataOssRunnable(File file) {
            this.file = file;
        }

        @Override
        public void run() {
            // The bucket name comes from resources and the key is only the file name, so the
            // random name from getPhotoFileName keeps keys apart.
            PutObjectRequest put = new PutObjectRequest(getString(R.string.oss_bucket_headimg_name), file.getName(), file.getAbsolutePath());
            try {
                // putObject blocks until the OSS call finishes, which is why this runs on the
                // executor.
                PutObjectResult rs = mApp.oss.putObject(put);
                // Only HTTP status 200 counts as success; any other status, or a null result, goes
                // to the error handler.
                if (rs != null && 200 == rs.getStatusCode()) {
                    ossSuccessHandler.obtainMessage(1, file).sendToTarget();//上传成功
                } else {
                    ossErrorHandler.obtainMessage(1, file).sendToTarget();//上传失败
                }
            } catch (ClientException | ServiceException e) {
                // Client and service exceptions are routed to the error handler as well.
                ossErrorHandler.obtainMessage(1, file).sendToTarget();
            }
        }
    }

    /**
     * 检查版本更新
     */
    private void didCheckUpdate() {
        // Posts to UPDATE_API; the reply goes to didCheckUpdateHanlder.
        RequestParams rParams;
        rParams = new RequestParams(getResources().getString(R.string.http_service_url) + MineFmt.UPDATE_API);
        HttpUtil.getInstance().HttpPost(rParams, didCheckUpdateHanlder, null, this);
    }

    @SuppressLint("HandlerLeak")
    private Handler didCheckUpdateHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && msg.obj != null) {
                UpdateVersion version = UpdateVersion.fromJson(msg.obj.toString());
                // An update starts only when the server code is positive and above the installed
                // one: installed 41 and server 42 proceeds; server 41 does nothing.
                if (version != null && version.getCode() > 0 && AppInfoUtil.getVersionCode(getActivity()) < version.getCode()) {
                    AppConfig appConf = null;
                    appConf = new AppConfig();
                    appConf.setConfKey("UPD_VER");
                    // The raw reply JSON is stored under UPD_VER.
                    appConf.setConfVal(msg.obj.toString());
                    SyConfigDao.save(mApp.db, appConf);

                    // Other screens get the new version and description by local broadcast.
                    Intent updateVerIntent = new Intent("com.dalvadex.shangm.action.ACTION_MAIN_UPD_VER_ADD");
                    updateVerIntent.putExtra("ver", version.getVer());
                    updateVerIntent.putExtra("desc", version.getDesc());
                    LocalBroadcastManager.getInstance(MineFmt.this.getActivity()).sendBroadcast(updateVerIntent);

                    // The dialog cannot be cancelled by back or by touching outside, and its
                    // counter shows both numbers as KB; DownloadAppService drives it.
                    pd = new ProgressDialog(getActivity());
                    pd.setCancelable(false);// 必须一直下载完,不可取消
                    pd.setCanceledOnTouchOutside(false);
                    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pd.setMessage(getString(R.string.lb_down_new_apk_ing));
                    pd.setProgressNumberFormat("%dKB / %dKB");
                    pd.show();
                    DownloadAppService update = new DownloadAppService(version.getVer(), MineFmt.this.getActivity(), pd);
                    // Started with no arguments; the version, context and dialog come in through
                    // the constructor.
                    update.execute(new String[0]);
                }
            }
            // Cleared for every reply, including one with no update.
            isLoading = false;
        }
    };

    /**
     * Dispatches on the action string; each branch reloads only the part of the page that action
     * affects.
     */
    protected class MyReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A nickname or avatar change reloads login and rebinds only head and name.
            if ("com.dalvadex.shangm.action.ACTION_EDIT_NICK".equals(intent.getAction()) || "com.dalvadex.shangm.action.ACTION_EDIT_HEADIMG".equals(intent.getAction())) {
                login = UserProfileDao.getLoginUserInfo(mApp.db);
                setHeadImgAndName();
            } else if ("com.dalvadex.shangm.action.ACTION_MINE_VALIDA_STATE".equals(intent.getAction())) {
                // A validation-state change reloads login without touching any view.
                login = UserProfileDao.getLoginUserInfo(mApp.db);
            } else if ("com.dalvadex.shangm.action.ACTION_MINE_ANCHOR_TYPE_YES".equals(intent.getAction())) {//主播
            } else if ("com.dalvadex.shangm.action.ACTION_MINE_BINDING_PHONE".equals(intent.getAction())) {//绑定手机
                // Phone binding forces loadData past the cache, so the new number comes from the
                // server.
                isUserUpdate = true;
                loadData();
            } else if ("ACTION_GOODS_ORDER_LOADDATA".equals(intent.getAction())) {
                loadNuHanderOrder();
            } else if ("com.dalvadex.shangm.action.ACTION_UPDATE_INVITE".equals(intent.getAction())) {
                // Same invite-dot check as onResume.
                long cnt = NewInviteDAO.getNewInviteCount(mApp.db);
                String val1 = SyConfigDao.getData(mApp.db, "RECOMMEND_FRIENDS");
                if (cnt > 0 || !StringUtils.isEmpty(val1)) {
                    iv_contacts_new.setVisibility(View.VISIBLE);
                } else {
                    iv_contacts_new.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 监听点击事件
     */
    class TabOnClickListener implements View.OnClickListener {
        /**
         * Rows that depend on a URL from login do nothing while it is missing; contacts and
         * settings always open.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_mine_wallet:
                    // The wallet opens only when login carries a non-empty wallet URL; the token
                    // is appended directly to it.
                    if (login != null && !StringUtils.isEmpty(login.getWurl())) {
                        Intent intent = new Intent(getActivity(), MyWalletWebAct.class);
                        intent.putExtra("url", login.getWurl() + LoginDao.getToken(mApp.db));
                        startActivity(intent);

                        intent = new Intent(getActivity(), ClickActionTraceService.class);
                        intent.putExtra("act", "TAP_ME");
                        intent.putExtra("ext", "wdjf");
                        getActivity().startService(intent);
                    }
                    break;
                case R.id.rl_mine_order:
                    if (login != null && !StringUtils.isEmpty(login.getOurl())) {
                        Intent intent = new Intent(getActivity(), MineOrderAct.class);
                        intent.putExtra("url", login.getOurl() + LoginDao.getToken(mApp.db));
                        intent.putExtra("title", getString(R.string.lb_my_order));
                        // Marks the order list as buyer-side orders for MineOrderAct.
                        intent.putExtra("orderType", MineOrderAct.ORDERTYPE_BUYER);//买家订单
                        startActivity(intent);

                        intent = new Intent(getActivity(), ClickActionTraceService.class);
                        intent.putExtra("act", "TAP_ME");
                        intent.putExtra("ext", "wddd");
                        getActivity().startService(intent);
                    }
                    break;
                case R.id.rl_mine_contacts:
                    startActivity(new Intent(getActivity(), ContactsAct.class));

                    // This intent variable is declared inside the switch, which has a single scope
                    // shared by all cases, so the settings case below can assign it before using
                    // it.
                    Intent intent = new Intent(getActivity(), ClickActionTraceService.class);
                    intent.putExtra("act", "TAP_ME");
                    intent.putExtra("ext", "txl");
                    getActivity().startService(intent);
                    break;
                case R.id.rl_mine_setting:
                    intent = new Intent(getActivity(), SettingAct.class);
                    startActivity(intent);

                    intent = new Intent(getActivity(), ClickActionTraceService.class);
                    intent.putExtra("act", "TAP_ME");
                    intent.putExtra("ext", "sz");
                    getActivity().startService(intent);
                    break;
            }
        }
    }
}
