/*
 * Runs the chat screen for one group, which is chosen by the "gno" intent extra and loaded from
 * GpDao into gp. onCreate binds views, then calls createView to build the tab pager and listeners,
 * then bindData to fill the header and start async loads, then initDragView to restore a draft.
 * getTipTask's result lands in forbidden, and updateTip then decides which bottom bar, seal
 * overlay, popup tip, ad and shake game to show. onResume runs the payment check and re-arms the
 * accelerometer, and onPause stops audio services and the sensor. Recording, the @-mention flow,
 * drafts and group events all run through local broadcasts handled by MyReceive. Most actions
 * share gp, user, forbidden, isAdmin and token_type, and a token_type of "anony" sends the user to
 * login instead.
 */
package com.dalvadex.shangm.act.chat;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseFragmentAct;
import com.dalvadex.shangm.act.chat.mssagefunc.atperson.AtPersonAct;
import com.dalvadex.shangm.act.chat.mssagefunc.game.jl.CreateJiAct;
import com.dalvadex.shangm.act.chat.setting.gpsetting.contacts.RemoveMemListAct;
import com.dalvadex.shangm.act.chat.tadSq.SqFragment;
import com.dalvadex.shangm.act.chat.taddis.DisFragment;
import com.dalvadex.shangm.act.chat.tadgoods.ProdFragment;
import com.dalvadex.shangm.act.chat.utils.FeeDialogUtils;
import com.dalvadex.shangm.act.chat.utils.GameViewUtils;
import com.dalvadex.shangm.act.chat.utils.GetMsgUtils;
import com.dalvadex.shangm.act.chat.utils.GpDialogUtils;
import com.dalvadex.shangm.act.chat.utils.IntentUtils;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.chat.viewholder.ViewHolderUtils;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.follow.utils.FollowUtils;
import com.dalvadex.shangm.act.my.Charge.ChargeAct;
import com.dalvadex.shangm.act.pay.PaymentChannelAct;
import com.dalvadex.shangm.act.publicfunc.AndroidBug5497Workaround;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.act.view.ChildAnimationExample;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.act.view.WaveView;
import com.dalvadex.shangm.act.web.CommonWebAct;
import com.dalvadex.shangm.app.AppManager;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.DraftMsgDao;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.PushContent;
import com.dalvadex.shangm.model.ShakeModel;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.goods.SyGoodsPayInfoModel;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.GroupPayment;
import com.dalvadex.shangm.model.group.LiveAds;
import com.dalvadex.shangm.model.group.LiveAdsPurl;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.group.setting.GpInfo;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.DraftMsg;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.pay.Payment;
import com.dalvadex.shangm.service.AudioMsgPlayerService;
import com.dalvadex.shangm.service.AudioMsgRecorderService;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.service.GroupMsgSendAudioService;
import com.dalvadex.shangm.service.GroupReceiveService;
import com.dalvadex.shangm.service.LiveVirtualLRService;
import com.dalvadex.shangm.service.LiveVirtualProService;
import com.dalvadex.shangm.service.MsgBtnStateService;
import com.dalvadex.shangm.service.SecurityContextService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.DisplayUtil;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.NetUtils;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.SoftKeyboardUtil;
import com.dalvadex.shangm.utils.SoundPlayUtils;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.chatutils.ChatFeeUtils;
import com.dalvadex.shangm.utils.likeUtils.LikeUtils;
import com.dalvadex.shangm.utils.orderutils.OrderUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 社群首页
 */

public class ChatAct extends BaseFragmentAct implements CommonTabPagerAdapter.TabPagerListener, View.OnClickListener, SensorEventListener, SoftKeyboardUtil.OnSoftKeyboardChangeListener {
    /**
     * Tag used by the Log.i calls in the text watcher and the keyboard callback.
     */
    public static final String TAG = "ChatAct";
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.collapsingToolbar)
    CollapsingToolbarLayout collapsingToolbar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.ll_main)
    LinearLayout ll_main;
    @BindView(R.id.iv_left)
    ImageView iv_left;
    @BindView(R.id.iv_code)
    ImageView iv_code;
    @BindView(R.id.iv_share)
    ImageView iv_share;
    @BindView(R.id.iv_setting)
    ImageView iv_setting;
    @BindView(R.id.tv_gp_nm)
    TextView tv_gp_nm;
    @BindView(R.id.tv_gp_cnt)
    TextView tv_gp_cnt;
    @BindView(R.id.tv_lt_cnt)
    TextView tv_lt_cnt;
    @BindView(R.id.tv_gp_gno)
    TextView tv_gp_gno;
    @BindView(R.id.ll_mem)
    LinearLayout ll_mem;

    /**
     * Paired with viewpager by setupWithViewPager in createView, so its tabs are created from the
     * adapter's page titles before createView gives each tab a custom view.
     */
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;//tab 内容部分

    /**
     * Audio panel, shown by a tap on ll_audio after a 300 ms delay, and hidden again when the user
     * types, touches the input box, or the ACTION_GP_DIS_TOUCH_RESYCLEVIEW broadcast arrives.
     */
    @BindView(R.id.ll_bt_audio)
    LinearLayout ll_bt_audio;//语音部分
    @BindView(R.id.iv_action_arrow)
    ImageView iv_action_arrow;

    /**
     * Although declared as an ImageView, this is the press-and-hold target whose
     * RecordOnTouchLIstener starts, finishes or cancels a voice recording.
     */
    @BindView(R.id.tv_record)
    ImageView tv_record;
    /**
     * Shows the seconds counter written by AudioCountDown.onTick, and is reset to its idle prompt
     * when the finger lifts.
     */
    @BindView(R.id.tv_record_sec)
    TextView tv_record_sec;
    /**
     * Pulsing circle that is started when a recording begins and stopped on ACTION_UP. Its radius,
     * duration, colour and interpolator are set in createView.
     */
    @BindView(R.id.wave_view)
    WaveView wave_view;
    /**
     * Overlay shown only while a recording is active. Its click listener is cleared so that taps
     * on it do nothing.
     */
    @BindView(R.id.v_audio_pre_bg)
    View v_audio_pre_bg;
    @BindView(R.id.v_di_pre_bg)
    View v_di_pre_bg;

    /**
     * Bottom bar for the three-tab mode. Its visibility is decided in updateTip, restored from
     * showSqBottom by MyViewPageListenter, and changed by gag broadcasts. The shake game also
     * requires it to be visible, and showPopwindow anchors its popup to it.
     */
    @BindView(R.id.ll_bt_sq)
    LinearLayout ll_bt_sq;//社群底部
    @BindView(R.id.ll_redp)
    LinearLayout ll_redp;
    @BindView(R.id.ll_location)
    LinearLayout ll_location;
    @BindView(R.id.ll_link)
    LinearLayout ll_link;
    @BindView(R.id.ll_tw)
    LinearLayout ll_tw;
    @BindView(R.id.ll_video)
    LinearLayout ll_video;
    @BindView(R.id.ll_commemnnt)
    LinearLayout ll_commemnnt;
    @BindView(R.id.tv_comment_msg)
    TextView tv_comment_msg;
    @BindView(R.id.iv_head)
    ImageView iv_head;

    /**
     * Bottom bar shown on tab 1, or from the start when gp.getTfInfoStr() is non-null, which gives
     * the single-tab layout.
     */
    @BindView(R.id.ll_bt_dis)
    LinearLayout ll_bt_dis;//动态底部
    @BindView(R.id.ll_audio)
    LinearLayout ll_audio;
    @BindView(R.id.ll_singPic)
    LinearLayout ll_singPic;
    @BindView(R.id.tv_send_text)
    TextView tv_send_text;

    /**
     * Root container handed to FeeDialogUtils, to GpDialogUtils.cancelRecorder and to the game
     * view, which draw their overlays into it.
     */
    @BindView(R.id.rl_main)
    FrameLayout rl_main;//主要界面

    @BindView(R.id.iv_top)
    ImageView iv_top;// 头图

    /**
     * Carousel that replaces iv_top whenever the group has more than one header image. Autocycling
     * is stopped in onDestroy.
     */
    @BindView(R.id.iv_top_slider)
    SliderLayout iv_top_slider;//轮播图

    /**
     * Bottom text input. Its text drives the send/audio button swap, draft saving and the
     * @-mention picker through MyTextWatcher.
     */
    @BindView(R.id.et_content_b)
    EditText et_content_b;//底部内容输入框

    /**
     * Seal overlay shown by updateTip when the server reports error "-2" with ban level 1 or 2.
     */
    @BindView(R.id.ll_group_seal)
    LinearLayout ll_group_seal;
    @BindView(R.id.ll_group_seal_out)
    LinearLayout ll_group_seal_out;
    @BindView(R.id.tv_seal_title)
    TextView tv_seal_title;
    @BindView(R.id.ll_group_seal_back)
    LinearLayout ll_group_seal_back;

    /**
     * Ad image, resized in showAd to the screen width minus margins. It carries the chosen LiveAds
     * in its tag.
     */
    @BindView(R.id.rv_ad)
    RoundAngleFImageView rv_ad;
    @BindView(R.id.rl_live_ad_view)
    RelativeLayout rl_live_ad;
    @BindView(R.id.iv_close_ad)
    ImageView iv_close_ad;

    /**
     * Red dot taken from the second tab's custom view. It stays null in the single-tab layout, so
     * each use checks it first.
     */
    private ImageView iv_new;

    /**
     * Logged-in profile read from UserProfileDao in bindData. Its getUoid() is compared with
     * gp.getOid() to detect the group owner.
     */
    public LoginUser user;
    /**
     * Loaded from GpDao by gno in both createView and bindData. Many methods below read it without
     * a null check, so the gno extra must resolve to a stored row.
     */
    public SyLR gp;
    /**
     * Assigned only in updateCheckPayment. The offline branch of checkPayment and didPay read it,
     * so they depend on an earlier online payment check.
     */
    public GroupPayment payment;
    /**
     * Admin ids, parsed from the comma-separated string in bindData and later replaced by
     * updateCheckPayment and by the ACTION_LIVE_ROOM_SETTING_ADMINS_ST broadcast.
     */
    public List<String> adminIds;
    /**
     * Last catch position passed to catchFootball, kept so that its async success callback can
     * read it.
     */
    private String catchPos;

    /**
     * Server settings from getTipTask. It stays null until that request succeeds, and most readers
     * other than updateTip check for null first.
     */
    public GroupForbidden forbidden ;
    /**
     * Created lazily by createGameView, always before createSensor registers the accelerometer, so
     * onSensorChanged can dereference it.
     */
    public GameViewUtils gameView;

    /**
     * Token type from LoginDao. The value "anony" makes almost every action open the login screen
     * instead.
     */
    public String token_type = null;

    /**
     * Set true by updateTip when the user owns the group, and recomputed by
     * LoadChatDataUtils.isAdminHandler whenever the admin list changes.
     */
    private boolean isAdmin = false;
    /**
     * Set in updateTip and passed to LoadChatDataUtils.jumpToKf when the matching
     * ACTION_GROUP_TO_KF_ACT broadcast for this group arrives.
     */
    private boolean kfTips;//客服提示开关
    /**
     * When true, showPopwindow colours the trailing getYinLiuTips() text red. updateTip sets it
     * only for admins, and the gag broadcasts clear it.
     */
    private boolean phushRedTip;//引流提示是否标红

    /**
     * Recording state. isPressRecorder tracks the finger being down, isActiveRecorder tracks a
     * recording in progress, and isCancel records whether the finger has slid far enough up to
     * discard it.
     */
    private boolean isPressRecorder = false;
    private boolean isActiveRecorder = false;
    private boolean atPeopleBack = false;
    /**
     * beCall and addedChar are set by MyTextWatcher to tell a freshly typed "@" apart from text
     * that ends in "@" after a deletion.
     */
    private boolean beCall = false;
    private boolean addedChar = false;
    private boolean isCancel = false;

    /**
     * Remembers whether the group bar may show, so that returning to tab 0 can restore it after
     * other tabs hid it.
     */
    private boolean showSqBottom = false;//初始状态默认底部不显示
    /**
     * Once true, the fee web overlay is not shown again by checkPayment or updateCheckPayment
     * during this activity's life.
     */
    private boolean loadFeeWeb= false;//是否已经打开浮层
    /**
     * A false value skips stopping the audio player on the next onPause, and that pause sets it
     * back to true, so each false lasts for one pause.
     */
    public boolean stopPlayVoice= true;//判断网页打开时是否停止播放声音，默认停止；

    /**
     * Replacement length reported by beforeTextChanged, compared in onTextChanged to detect an
     * insertion.
     */
    private int beforeCount = 0;
    /**
     * Order returned by didPay. onActivityResult uses its getOc() to confirm the payment when
     * PaymentChannelAct returns.
     */
    public Payment orderPayment;

    /**
     * Request codes for startActivityForResult, routed in onActivityResult: 0x400 (1024) re-checks
     * payment after a charge, 0x401 (1025) pays for a product after a charge, and 20002 confirms a
     * group payment.
     */
    public final static int EDIT_CHARGE = 0x400;
    public final static int EDIT_CHARGE_PAY_PROD = 0x401;
    public final static int PayForGoods = 20002;

    /**
     * The fragment fields are filled by getFragment as the adapter asks for pages. Until then they
     * are null, which is why updateTip, getNewPro and the page listener check them.
     */
    public CommonTabPagerAdapter adapter;
    public DisFragment diFragment;
    public SqFragment sqFragment;
    public ProdFragment prodFragment;
    /**
     * Index of the selected page, used to hide the group bar on tab 1 and to decide whether a push
     * shows the red dot.
     */
    private int selectTab = 0;//默认社群

    /**
     * 60-second timer with 1-second ticks that updates tv_record_sec while recording. It is
     * replaced on each new recording and cancelled in onDestroy.
     */
    private AudioCountDown audioCountDown;
    private InputMethodManager inputMethodManager;
    /**
     * Decor view whose window token is used to hide the soft keyboard.
     */
    private View pdView;
    public MyReceive myReceive;

    /**
     * What codes for messages from the shake thread to MyHandler. START_SHAKE, AGAIN_SHAKE and
     * END_SHOW_GAME have cases there, and END_SHAKE falls to the default branch.
     */
    private static final int START_SHAKE = 1;
    private static final int AGAIN_SHAKE = 2;
    private static final int END_SHAKE = 3;
    private static final int END_SHOW_GAME = 4;

    /**
     * Receives the HTTP result of getShake. A weak reference to the activity lets a late response
     * do nothing once the activity is gone.
     */
    ShakeHandler shakeHandler = new ShakeHandler(this);
    /**
     * Created anew in each createSensor call, and used by the thread that onSensorChanged starts.
     */
    private MyHandler mHandler;
    private SensorManager mSensorManager;
    private Vibrator mVibrator;
    private Sensor mAccelerometerSensor;  // 感应器类

    /**
     * Current shake result, sent with shot and catchFootball and copied into the game view.
     */
    public ShakeModel shakeModel;
    /**
     * Oid of the member being @-mentioned. It is restored from a draft, set by the mention
     * broadcasts, saved with each draft, and cleared after sending.
     */
    private String atOid;
    private Contact contact;//艾特好友

    /**
     * Makes the product page refresh only on its first selection.
     */
    private boolean selectedProd = false;//产品页是否已刷新
    private boolean selectedDi = false;
    /**
     * Set true by createSensor and passed to the game dialog so that it knows the football game is
     * available.
     */
    private boolean footballGame = false;//足球游戏

    /**
     * Tip popup from showPopwindow. Its delayed dismiss sets it back to null.
     */
    private PopupWindow window;
    /**
     * Blocks the shake game while the group still needs payment. onResume, checkPayment,
     * updateCheckPayment and the payment confirmations update it.
     */
    private boolean isRequiredPay = true;//是否需要收费
    /**
     * True while the game dialog is open, so further shakes are ignored.
     */
    private boolean showGameList = false;//是否显示游戏列表

    public String gno;

    /**
     * Product payment data kept by enterRechargeAct until ChargeAct returns with
     * EDIT_CHARGE_PAY_PROD.
     */
    SyGoodsPayInfoModel goodsPayInfoModel;
    private float tempSoftKeybardHeight;//记录上一次高度，作为判断键盘弹出或者隐藏的重要标志

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before setContentView so that the first layout already draws under
        // the status bar.
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        w.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // On API 21 and up, the helper's transparent colour is followed by clearing the
        // translucent flag and drawing the layout full screen under a transparent bar. On API 19
        // and 20 the translucent flag stays as the helper set it.
        setTranslucentStatusBar(getWindow());
        if (Build.VERSION.SDK_INT >= 21) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //内容延伸到状态栏下方
            w.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色为透明色
            w.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.act_chat);
        // Applied right after setContentView, since it looks up ll_main in the content just
        // inflated.
        AndroidBug5497Workaround.assistActivity(findViewById(R.id.ll_main));

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView is non-null here because setContentView has already created the decor
        // view. Its window token is what hideSoftInputFromWindow needs.
        pdView = getWindow().peekDecorView();
        // Keyboard height changes are reported to onSoftKeyBoardChange, which collapses the app
        // bar when the keyboard grows.
        SoftKeyboardUtil.observeSoftKeyboard(this, this);//监听键盘

        MyApp.getInstance().register(this);
        AppManager.getAppManager().addActivity(this);
        // Binding must come before createView, which sets listeners on the bound views at once.
        ButterKnife.bind(this, this);
        // createView builds the pager first, so getFragment has run for the visible pages before
        // bindData's callbacks look for the fragments.
        createView();
        bindData();
        // Runs last, because restoring the text fires MyTextWatcher, which needs gp and the
        // listeners set above.
        initDragView();//判断是否有草稿
    }

    /**
     * Pads the toolbar top by a fixed 20 raw pixels, not dp, and sets its height to that plus 45
     * dp. For example, at density 3 the 45 dp becomes 135 px, so the height is 155 px.
     */
    protected void setStatusBarPaddingAndHeight(View toolBar) {
        if (Build.VERSION.SDK_INT >= 19) {
            if (toolBar != null) {
                int statusBarHeight = 20;
                int h = 0;
                {
                    toolBar.setPadding(toolBar.getPaddingLeft(), statusBarHeight, toolBar.getPaddingRight(), toolBar.getPaddingBottom());
                    h = statusBarHeight + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, getResources().getDisplayMetrics());
                }
                toolBar.getLayoutParams().height = h;
            }
        }
    }

    /**
     * Does nothing for a null window or below API 19. API 21 and up gets a transparent status bar
     * colour, and API 19 and 20 get the translucent flag.
     */
    public static void setTranslucentStatusBar(Window window) {
        if (null != window) {
            if (Build.VERSION.SDK_INT >= 21) {
                setTranslucentStatusBarLollipop(window);
            } else if (Build.VERSION.SDK_INT >= 19) {
                setTranslucentStatusBarKiKat(window);
            }
        }
    }

    @TargetApi(21)
    private static void setTranslucentStatusBarLollipop(Window window) {
        window.setStatusBarColor(window.getContext().getResources().getColor(R.color.transparent));
    }

    @TargetApi(19)
    private static void setTranslucentStatusBarKiKat(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * When the video player consumes the back press, for example to leave full screen, the
     * activity stays open.
     */
    @Override
    public void onBackPressed() {
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Unregisters from both LocalBroadcastManager and the system, matching the two registrations
     * in bindData. Both happen together only when myReceive was created, that is when gp was
     * found.
     */
    @Override
    protected void onDestroy() {
        if (myReceive != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceive);
            unregisterReceiver(myReceive);
        }
        // The focus listener is detached and the countdown cancelled so that nothing touches views
        // after destruction.
        et_content_b.setOnFocusChangeListener(null);
        if (audioCountDown != null) {
            audioCountDown.cancel();
            audioCountDown = null;
        }
        if (iv_top_slider != null) {
            iv_top_slider.stopAutoCycle();
        }
        super.onDestroy();
    }

    /**
     * Each pause stops the audio player unless stopPlayVoice was cleared, and always stops the
     * recorder and both live-virtual services. onResume restarts the player and the recorder.
     */
    @Override
    protected void onPause() {
        if(stopPlayVoice){
            Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
            stopService(playerIntent);
        }else{
            stopPlayVoice= true;
        }
        Intent recorderIntent = new Intent(mContext, AudioMsgRecorderService.class);
        stopService(recorderIntent);
        Intent virtulIntent = new Intent(mContext, LiveVirtualProService.class);
        stopService(virtulIntent);
        Intent lrIntent = new Intent(mContext, LiveVirtualLRService.class);
        stopService(lrIntent);
        // The owner's end time is saved here and pairs with saveStartActionTime in
        // updateCheckPayment. The try block absorbs a null user or owner id.
        try {
            if (user.getUoid().equals(gp.getOid()))
                LoadChatDataUtils.saveEndActionTime(gp.getGno());
        } catch (Exception e) {
        }

        // Unregistering the accelerometer stops shakes from being detected while paused. onResume
        // registers it again when shaking is allowed.
        if (mSensorManager != null)
            mSensorManager.unregisterListener(this);

        JCVideoPlayer.releaseAllVideos();
        hideSoftKeyBoard();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Starts the player and recorder services stopped in onPause. A payment check runs only for
     * groups whose getTp() is "20" or "25". Any other type clears isRequiredPay, which allows the
     * shake game.
     */
    @Override
    protected void onResume() {
        Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
        startService(playerIntent);
        Intent recorderIntent = new Intent(mContext, AudioMsgRecorderService.class);
        startService(recorderIntent);
        if (gp != null && ("20".equals(gp.getTp()) || "25".equals(gp.getTp())))
        {
            isRequiredPay = true;
            checkPayment();
        }
        else
        {
            isRequiredPay = false;
        }

        // Refreshes the new-reply banner on each resume.
        getActionRep();
        //足球游戏防止无法启动,判断一下,否则不会创建传感器
        if (forbidden != null && forbidden.getIsShake() != null && forbidden.getIsShake().equals("Y")) {
            if (gameView == null) {
                createGameView();
            }
            createSensor();//创建传感器
        }
        super.onResume();
    }

    /**
     * Requires the gno extra to resolve to a stored group, because gp is dereferenced below
     * without a null check.
     */
    public void createView() {
        setStatusBarPaddingAndHeight(toolbar);
        gno = getIntent().getStringExtra("gno");
        if (!StringUtils.isEmpty(gno))
            gp = GpDao.getSyGp(mApp.db, gno);
        // A non-null getTfInfoStr() selects a single "讨论交流" page. Otherwise there are three pages,
        // and getFragment maps positions 0, 1 and 2 to the group, discussion and product
        // fragments.
        if (gp.getTfInfoStr() != null) {
            adapter = new CommonTabPagerAdapter(getSupportFragmentManager(), 1, Arrays.asList(
                    "讨论交流"), this);
        } else {
            adapter = new CommonTabPagerAdapter(getSupportFragmentManager(), 3, Arrays.asList(
                    "分享互动", "讨论交流", "产品推荐"), this);
        }
        adapter.setListener(this);
        viewpager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewpager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // In the single-tab layout the tab strip is hidden, the picture button is shown and the
        // app bar starts collapsed, as handled below.
        if (gp.getTfInfoStr() != null) {
            tabLayout.setVisibility(View.GONE);
        }

        if (gp.getTfInfoStr() != null) {
            ll_singPic.setVisibility(View.VISIBLE);
        }

        // Each tab gets a custom view. Tab 0 is styled as selected by hand because
        // MyTabSelectedListener is added only after this loop, so no selection event styles the
        // first tab.
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.tab_chat_item);

            if (i == 0) {
                TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                tv.setTextSize(16);
                tv.setSelected(true);
                tv.setTextAppearance(mContext, R.style.TabLayoutTextStyle);
            } else if (i == 1) {
                // The red dot exists only on tab 1, so in the single-tab layout iv_new stays null.
                iv_new = (ImageView) tab.getCustomView().findViewById(R.id.iv_new);
            }
            TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
            textView.setText(adapter.getPageTitle(i));
        }
        if (iv_new != null) {
            // The dot starts visible when FollowUtils reports unread discussion content.
            if (FollowUtils.getDiUnRead()) {
                iv_new.setVisibility(View.VISIBLE);
            }
        }
        viewpager.addOnPageChangeListener(new MyViewPageListenter());
        tabLayout.addOnTabSelectedListener(new MyTabSelectedListener());
        if (gp.getTfInfoStr() != null) {
            appbar.setExpanded(false, true);
        }

        iv_left.setOnClickListener(this);
        iv_code.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_setting.setOnClickListener(this);

        tv_send_text.setOnClickListener(this);
        ll_singPic.setOnClickListener(this);
        ll_audio.setOnClickListener(this);
        ll_commemnnt.setOnClickListener(this);

        ll_redp.setOnClickListener(this);

        ll_location.setOnClickListener(this);
        ll_link.setOnClickListener(this);
        ll_tw.setOnClickListener(this);
        ll_video.setOnClickListener(this);
        ll_mem.setOnClickListener(this);
        tv_gp_cnt.setOnClickListener(this);
        tv_lt_cnt.setOnClickListener(this);
        rl_live_ad.setOnClickListener(this);
        iv_close_ad.setOnClickListener(this);

        // Recording is driven by touch events, not clicks, because it needs the press, move and
        // lift phases.
        tv_record.setOnTouchListener(new RecordOnTouchLIstener());
        et_content_b.addTextChangedListener(new MyTextWatcher());
        et_content_b.setOnFocusChangeListener(new MyFocusChangeListener());
        et_content_b.setOnTouchListener(new MyOnTouchListener());

        // Wave starts at radius 170 and runs 3000 ms per cycle, filled with a light blue.
        wave_view.setInitialRadius(170);
        wave_view.setDuration(3000);
        wave_view.setStyle(Paint.Style.FILL);
        wave_view.setColor(Color.parseColor("#D7DFF6"));
        wave_view.setInterpolator(new LinearOutSlowInInterpolator());

        ll_group_seal_back.setOnClickListener(this);
        ll_group_seal_out.setOnClickListener(this);

        // Alpha goes from 1 to 0 over 500 ms and repeats in reverse without end, so the arrow
        // blinks once per second.
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        iv_action_arrow.setAnimation(animation);
    }

    /**
     * Restores a saved draft for this group. atOid is set before setText, because setText fires
     * MyTextWatcher, which saves the draft again with the current atOid. popupSoftKeyBoard's
     * delayed step runs 600 ms later, after the text is in place, so the send button and cursor
     * match the restored text.
     */
    private void initDragView() {
        if (gp != null) {
            DraftMsg draft = DraftMsgDao.getDraft(mApp.db, gp.getGno());
            if (draft != null) {
                popupSoftKeyBoard();
                atOid = draft.getAtOid();
                if (draft.getTxt() != null)
                    et_content_b.setText(draft.getTxt());
            }
        }
    }

    /**
     * Shows a two-button dialog with the given tips. The first button sends an anonymous user to
     * login and anyone else to ChargeAct with EDIT_CHARGE, whose result re-runs checkPayment. The
     * second button closes this screen.
     */
    private void showChooseView(String YxTips){
        ChatFeeUtils.showAlertDialog(mContext, gp, YxTips, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ChatFeeUtils.myDialog !=null)
                    ChatFeeUtils.myDialog.dismiss();
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    IntentUtils.enterLogin(mContext);
                } else {
                    Intent bindIntent = new Intent(mContext, ChargeAct.class);
                    startActivityForResult(bindIntent, EDIT_CHARGE);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ChatFeeUtils.myDialog !=null)
                    ChatFeeUtils.myDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * 获取设备信息，读取本地群信息
     */
    private void bindData() {
        // Looks up gp again with the same gno as createView. Everything below needs it, including
        // the receiver registration.
        LoadChatDataUtils.getProgramId(mContext, mApp);
        gno = getIntent().getStringExtra("gno");
        if (!StringUtils.isEmpty(gno))
            gp = GpDao.getSyGp(mApp.db, gno);
        if (gp != null) {
            adminIds = new ArrayList<>();
            // Example: "a,b" gives [a, b]. A value without a comma, such as "a", gives [a]. A null
            // or empty string leaves the list empty.
            if (gp != null && gp.getAdminIdsStr() != null && gp.getAdminIdsStr().length() > 0) {
                if (gp.getAdminIdsStr().contains(",")) {
                    String[] strs = gp.getAdminIdsStr().split(",");
                    for (String str : strs) {
                        adminIds.add(str);
                    }
                } else {
                    adminIds.clear();
                    adminIds.add(gp.getAdminIdsStr());
                }
            }
            if (gp.getGno() != null)
                MsgDao.delNewsMsg(mApp.db, "virtual_lr_id", gp.getGno()); // 删除该群 未读消息

            // 游客模式

            LoginResponse loginResponse = LoginDao.getLoginInfo(mApp.db);
            // token_type stays null when there is no login row or its type is empty, so the
            // "anony" checks treat that user as logged in.
            if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type()))
                token_type = loginResponse.getToken_type();

            user = UserProfileDao.getLoginUserInfo(mApp.db);
            if (gp.getNm() != null)
                tv_gp_nm.setText(gp.getNm());
            if (gp.getPcStr() != null && gp.getPcStr().length() > 0) {
                tv_gp_cnt.setText(gp.getPcStr() + "人");
            }
            if (gp.getGno() != null)
                tv_gp_gno.setText("社群号 " + gp.getGno());
            // Both requests are async. getNewPro stores its result in newProd, and getTipTask
            // stores forbidden and then runs updateTip.
            getNewPro();//产品
            getTipTask();//公告
            if (gp.getIco() != null)
                ImageLoader.getInstance().displayImage(gp.getIco(), iv_top, ImageUtil.getImageOptionsInstance());

            iv_top_slider.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
            // The slider replaces the single image only when splitting gives more than one entry.
            // Example: "x.jpg,y.jpg" gives 2 and shows the slider. "x.jpg," gives 1, because split
            // drops trailing empty strings, so iv_top stays.
            if (gp.getIgsStr() != null && gp.getIgsStr().contains(",")) {
                String[] list = gp.getIgsStr().split(",");
                List<String> images = new ArrayList<>();
                for (String str : list) {
                    images.add(str);
                }
                if (images != null && images.size() > 1) {
                    iv_top_slider.setVisibility(View.VISIBLE);
                    iv_top.setVisibility(View.GONE);
                    createTopAniImage(images);
                }
            }
            // With getTfInfoStr() set, the discussion bar replaces the group bar and a broadcast
            // asks the list to scroll to the bottom. Otherwise only the owner sees the group bar
            // here, and updateTip revises this later.
            if (gp.getTfInfoStr() != null) {//发帖社群
                ll_bt_sq.setVisibility(View.GONE);
                ll_bt_dis.setVisibility(View.VISIBLE);
                appbar.setExpanded(false, true);

                Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_DI_SELECT_TO_BOTTOM");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(sMsgIntent);
            } else if (gp.getOid() != null && gp.getOid().equals(user.getUoid())) {//社群主
                ll_bt_sq.setVisibility(View.VISIBLE);
            }

            // Starts SecurityContextService only when mApp.oss has not been set yet.
            if (mApp.oss == null) {
                Intent serviceIntent = new Intent(this, SecurityContextService.class);
                startService(serviceIntent);
            }
            String cache = mApp.getCacheString("MsgBtnState_TAG");
            // The bottom-button configuration service is started only when no cached
            // "MsgBtnState_TAG" value exists.
            if (StringUtils.isEmpty(cache)) {
                Intent intent = new Intent(mContext, MsgBtnStateService.class); // 加载底部配置
                mContext.startService(intent);
            }

            // Several action names have gp.getGno() appended, so this screen reacts only to
            // broadcasts for its own group.
            myReceive = new MyReceive();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.dalvadex.shangm.action.ACTION_GP_DID_GROUP_PAY");
            filter.addAction("com.dalvadex.shangm.action.ACTION_CHAT_CHANCE_MEMNER");
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_DISMISS" + gp.getGno());
            filter.addAction("com.dalvadex.shangm.action.ACTION_MSG_REFRESH");
            filter.addAction("com.dalvadex.shangm.action.ACTION_MSG_req_PAY");
            filter.addAction("com.dalvadex.shangm.action.ACTION_RECOMMENT_NOTI");
            filter.addAction("com.dalvadex.shangm.action.ACTION_COIN_CHANGE");
            filter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_NAME");
            filter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_TO_KF_ACT" + gp.getGno());
            filter.addAction("com.dalvadex.shangm.action.ACTION_ADMIN_GAG_SENDMSG");//群主禁言
            filter.addAction("com.dalvadex.shangm.action.ACTION_FAN_DISA_SENDMSG");//群主设置，社群解散
            filter.addAction("ACTION_LIVE_ROOM_SETTING_ADDFRIEND_ST");//控制用户加好友
            filter.addAction("ACTION_LIVE_ROOM_SETTING_ADMINS_ST");
            filter.addAction("com.dalvadex.shangm.action.ACTION_NO_PERMISSION");
            filter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_UI_FINISH");
            filter.addAction("com.dalvadex.shangm.action.ACTION_GP_DIS_TOUCH_RESYCLEVIEW");
            filter.addAction("com.dalvadex.shangm.action.ACTION_GP_UPDATE_CHAT_MSG");
            filter.addAction("com.dalvadex.shangm.action.ACTION_GP_REQUST_PERMMITION");
            filter.addAction("com.dalvadex.shangm.action.ACTION_CHAT_LONG_LISTENNER" + gp.getGno());
            filter.addAction("com.dalvadex.shangm.action.ACTION_CHAT_SELECT_SQ");
            filter.addAction("com.dalvadex.shangm.action.ACTION_CHAT_DI_HAS_NEW_MSG");
            filter.addAction("com.dalvadex.shangm.action.ACTION_JPUSH_REFRSH_DI_NEW_DATA_LTS" + gp.getGno());
            filter.addAction("com.dalvadex.shangm.action.ACTION_CHAT_GET_NEW_PROD");
            filter.addAction("com.dalvadex.shangm.action.ACTION_CHAT_DIS_SCROLL");
            filter.addAction("com.dalvadex.shangm.action.ACTION_CHAT_CHANGE_LR_INTRO_PIC");
            filter.addAction("com.dalvadex.shangm.action.ACTION_CHAT_LT_CNT");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceive, filter);
            // Connectivity changes come from the system, not through LocalBroadcastManager.
            registerReceiver(myReceive, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Keys are the list indices as strings. HashMap does not promise insertion order, so the
     * slides follow the map's key order, not the list order.
     */
    private void createTopAniImage(List<String> imgs) {
        HashMap<String, String> url_maps = new HashMap<String, String>();
        if (imgs != null && imgs.size() > 0) {
            for (int i = 0; i < imgs.size(); i++) {
                url_maps.put(i + "", imgs.get(i));
            }
            for (String name : url_maps.keySet()) {
                DefaultSliderView textSliderView = new DefaultSliderView(mContext);
                textSliderView
                        .description(name)
                        .image(url_maps.get(name))
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(null);
                //add your extra information
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle().putString("extra", name);
                iv_top_slider.addSlider(textSliderView);
            }
            // Slides fade into each other every 5000 ms with the page indicator hidden.
            iv_top_slider.setPresetTransformer(SliderLayout.Transformer.Fade);
            iv_top_slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            iv_top_slider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
            iv_top_slider.setCustomAnimation(new ChildAnimationExample());
            iv_top_slider.setDuration(5000);
        }
    }

    /**
     * Position 0 is SqFragment in the three-tab layout and DisFragment in the single-tab layout.
     * Position 1 is DisFragment, and any other position is ProdFragment. Each call stores the new
     * instance in the matching field so the activity can push data into it later.
     */
    @Override
    public Fragment getFragment(int position) {
        if (position == 0) {
            if (gp.getTfInfoStr() != null) {
                diFragment = DisFragment.newInstance(position, gp);
                return diFragment;
            } else {
                sqFragment = SqFragment.newInstance(position, gp);
                return sqFragment;
            }
        } else if (position == 1) {
            diFragment = DisFragment.newInstance(position, gp);
            return diFragment;
        } else {
            prodFragment = ProdFragment.newInstance(position, gp);
            // Hands over forbidden and newProd only if they have already arrived. Otherwise
            // updateTip and getNewPro push them when their requests return.
            if (forbidden != null && forbidden.getProds() != null) {
                prodFragment.setForbidden(forbidden);
            }
            if (gp != null)
                prodFragment.setGp(gp);
            if (newProd != null && newProd.size() > 0) {
                prodFragment.setNewProd(newProd);
            }
            return prodFragment;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back button: clears unread records, tells GroupReceiveService the group was read and
            // logs a "GPB_OUT" trace before closing.
            case R.id.iv_left:
                stopPlayVoice =true;
                MsgDao.delNewsMsg(mApp.db, "virtual_lr_id", gp.getGno());
                Intent intent1 = new Intent(mContext, GroupReceiveService.class);
                intent1.putExtra("gno", gp.getGno());
                intent1.putExtra("read", "read");
                mContext.startService(intent1);

                Intent intent3 = new Intent(mContext, ClickActionTraceService.class);
                intent3.putExtra("act", "GPB_OUT");
                intent3.putExtra("ext", gp.getGno());
                startService(intent3);

                String fromNoti = getIntent().getStringExtra("fromNoti");
                // When opened from a notification, FollowAct is started with CLEAR_TOP so that
                // leaving this screen lands on it.
                if ("Y".equals(fromNoti)) {
                    Intent intent = new Intent(mContext, FollowAct.class);
                    intent.putExtra("islogin", "islogin");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.iv_code:
                IntentUtils.enterLrCode(mContext, gp, token_type);
                break;
            case R.id.iv_share:
                IntentUtils.enterShareView(mContext, gp);
                break;
            case R.id.iv_setting:
                IntentUtils.enterSetting(mContext, gp, token_type);
                break;
            // With getRnkPcs() present the count opens the ranking view. Otherwise an anonymous
            // user goes to login, an admin opens the member list with forbidden's add-user status,
            // and anyone else gets a no-permission dialog.
            case R.id.tv_gp_cnt:
                if (forbidden != null && forbidden.getRnkPcs() != null) {
                    IntentUtils.enterLtHit(mContext, gp.getGno());
                } else {
                    if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                        IntentUtils.enterLogin(mContext);
                    } else {
                        if(isAdmin){
                            Intent intent2 = new Intent(mContext, RemoveMemListAct.class);
                            intent2.putExtra("gp", gp);
                            intent2.putExtra("addUserStatus", forbidden.getAddUserStatus());
                            if (isAdmin)
                                intent2.putExtra("isAntorOrAdmin", true);
                            startActivity(intent2);
                        }else{
                            DialogUtils.showConfirmDialog(mContext,"你没有权限查看全部成员！");
                        }
                    }
                }
                break;
            // Same branching as the member-count tap above.
            case R.id.tv_lt_cnt:
                if (forbidden != null && forbidden.getRnkPcs() != null) {
                    IntentUtils.enterLtHit(mContext, gp.getGno());
                } else {
                    if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                        IntentUtils.enterLogin(mContext);
                    } else {
                        if(isAdmin){
                            Intent intent2 = new Intent(mContext, RemoveMemListAct.class);
                            intent2.putExtra("gp", gp);
                            intent2.putExtra("addUserStatus", forbidden.getAddUserStatus());
                            if (isAdmin)
                                intent2.putExtra("isAntorOrAdmin", true);
                            startActivity(intent2);
                        }else{
                            DialogUtils.showConfirmDialog(mContext,"你没有权限查看全部成员！");
                        }
                    }
                }
                break;
            // Same branching as the member-count tap above.
            case R.id.ll_mem:
                if (forbidden != null && forbidden.getRnkPcs() != null) {
                    IntentUtils.enterLtHit(mContext, gp.getGno());
                } else {
                    if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                        IntentUtils.enterLogin(mContext);
                    } else {
                        if(isAdmin){
                            Intent intent2 = new Intent(mContext, RemoveMemListAct.class);
                            intent2.putExtra("gp", gp);
                            intent2.putExtra("addUserStatus", forbidden.getAddUserStatus());
                            if (isAdmin)
                                intent2.putExtra("isAntorOrAdmin", true);
                            startActivity(intent2);
                        }else{
                            DialogUtils.showConfirmDialog(mContext,"你没有权限查看全部成员！");
                        }
                    }
                }
                break;
            case R.id.ll_redp:
                // Opens the game list dialog, the same dialog a shake opens through END_SHOW_GAME.
                showGameView();
                break;

            case R.id.ll_location:// 位置
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    IntentUtils.enterLogin(mContext);
                } else {
                    IntentUtils.enterCreateLocation(mContext, token_type, gp);
                }
                break;

            case R.id.ll_link:// 链接
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    IntentUtils.enterLogin(mContext);
                } else {
                    IntentUtils.enterCreateNews(mContext, token_type, gp);
                }
                break;
            case R.id.ll_tw:// 推文
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    IntentUtils.enterLogin(mContext);
                } else {
                    IntentUtils.enterTw(mContext, token_type, gp);
                }
                break;
            case R.id.ll_video:// 小视频
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    IntentUtils.enterLogin(mContext);
                } else {
                    enterVideo();
                }
                break;
            // The message is saved locally and the list is told to refresh before the network
            // send, so it appears at once. The field is cleared whatever happened, which fires the
            // watcher and deletes the draft, and the mention state is reset.
            case R.id.tv_send_text:
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    IntentUtils.enterLogin(mContext);
                } else {
                    if (et_content_b.getText().toString().length() > 0) {
                        GMsg msg = GetMsgUtils.createTextMsg(et_content_b.getText().toString(), gp, atOid);
                        MsgDao.saveTempGmsg(mApp.db, msg);
                        Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + gp.getGno());
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(sMsgIntent);
                        LoadChatDataUtils.sendTextMsg(mContext, et_content_b.getText().toString(), gp.getGno(), "di", contact, atOid,msg);
                    }
                }
                et_content_b.setText("");
                atOid = null;
                contact = null;
                break;
            case R.id.ll_audio:
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    IntentUtils.enterLogin(mContext);
                } else {
                    // The keyboard is hidden first, and the audio panel appears 300 ms later,
                    // after the keyboard has had time to close.
                    et_content_b.clearFocus();
                    inputMethodManager.hideSoftInputFromWindow(pdView.getWindowToken(), 0);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            ll_bt_audio.setVisibility(View.VISIBLE);
                            Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + gp.getGno());
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(sMsgIntent);
                        }
                    }, 300);
                }
                appbar.setExpanded(false, true);
                break;
            case R.id.ll_singPic:// 相册
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    IntentUtils.enterLogin(mContext);
                } else {
                    IntentUtils.enterSinglePic(mContext, token_type, gp);
                }
                break;
            case R.id.ll_commemnnt:
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    IntentUtils.enterLogin(mContext);
                } else {
                    IntentUtils.enterActionView(mContext,ll_commemnnt);
                }
                break;
            case R.id.rl_live_ad_view:
                rl_live_ad.setVisibility(View.GONE);
                break;
            case R.id.iv_close_ad:
                rl_live_ad.setVisibility(View.GONE);
                break;
            case R.id.ll_group_seal_back:
                finish();
                break;
            // Leaving a sealed group deletes its draft and closes the screen only after the server
            // confirms. On failure the overlay stays.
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
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so a cancelled charge or payment leaves the
        // state unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PayForGoods:
                    // Confirms the group order stored by didPay. On success the fee overlay is
                    // removed and the shake game is allowed.
                    if(orderPayment!=null){
                        OrderUtils.didPayFinish(mContext, orderPayment.getOc(), new ActionCallbackListener<EntityData>() {
                            @Override
                            public void onSuccess(EntityData data) {
                                isRequiredPay = false;
                                FeeDialogUtils.hideFeeDialog(rl_main);
                            }

                            @Override
                            public void onFailure(String errorEvent, String message) {
                                DialogUtils.showMessage(mContext, getString(R.string.lb_pay_undone));
                            }
                        });
                    }
                    break;
                case EDIT_CHARGE:// 充值
                    // Re-runs the payment check after a charge, since the balance may now cover
                    // the fee.
                    checkPayment();
                    break;
                case EDIT_CHARGE_PAY_PROD:
                    // Pays for the product kept by enterRechargeAct.
                    LoadChatDataUtils.toPayProd(mContext, goodsPayInfoModel, gp.getGno());
                    break;
                default:
                    break;
            }
        }
    }

    public void popupSoftKeyBoard() {
        // Focus is taken at once, while the keyboard is shown 600 ms later with SHOW_FORCED so
        // that the window can first finish taking focus. The same delayed step shows the send
        // button for non-empty text and moves the cursor to the end.
        et_content_b.requestFocus();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                inputMethodManager.showSoftInput(et_content_b, InputMethodManager.SHOW_FORCED);
                if (et_content_b != null && et_content_b.getText() != null) {
                    if (et_content_b.getText().length() > 0) {
                        tv_send_text.setVisibility(View.VISIBLE);
                        if (gp.getTfInfoStr() != null) {
                            ll_singPic.setVisibility(View.GONE);// 相册
                        }
                    }
                    et_content_b.setSelection(et_content_b.getText().toString().length());
                }
            }
        }, 600);
    }

    public void hideSoftKeyBoard() {
        et_content_b.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(pdView.getWindowToken(), 0);
    }

    /**
     * 获取群内设置口令
     */
    private void getTipTask() {
        String adCount = mApp.getCacheString("ad_count" + gno);
        String time = mApp.getCacheString("ad_time" + gno);
        String advert = "N";
        if(!StringUtils.isEmpty(time)){
            long interval = System.currentTimeMillis() - Long.valueOf(time);

            //24小时内登陆时不弹窗
            if (interval > 24 * 60 * 60 * 1000){
                if (StringUtils.isEmpty(adCount) || (!StringUtils.isEmpty(adCount) && Integer.valueOf(adCount) == 0)) {
                    advert = "Y";
                }
            }
        }else{
            advert = "Y";
        }
        LoadChatDataUtils.getTipTask(mContext, gp.getGno(), advert, new ActionCallbackListener<GroupForbidden>() {
            @Override
            public void onSuccess(GroupForbidden data) {
                // updateTip runs only after forbidden is set, because it reads forbidden
                // throughout.
                forbidden = data;
                updateTip();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
            }
        });
    }

    private void updateTip() {
        // The server's owner id replaces the local one, both in gp and in the database, before the
        // owner checks below use it.
        if (forbidden.getOid() != null) {
            gp.setOid(forbidden.getOid());
            GpDao.updateGpOid(ViewHolderUtils.getDb(), gp.getGno(), forbidden.getOid());
        }

        // Fragments that already exist get the admin list and settings. Fragments created later
        // are not passed these here.
        if (sqFragment != null)
            sqFragment.bindData(adminIds, forbidden);
        if (diFragment != null)
            diFragment.bindData(adminIds, forbidden);
        // isAdmin is only raised here, never lowered. The try block absorbs a null owner id.
        try {
            if (user != null && gp.getOid().equals(user.getUoid())) {
                isAdmin = true;
            }
        } catch (Exception e) {

        }
        // The tip popup is skipped when there are no tips or the ban level is 1 or 2. For an admin
        // whose tips contain a line break and whose yinLiu flag is "Y", the text after the first
        // line is replaced. Example: tips "A\nB" with yinLiu "C" gives "A\nC". Tips "A\n" split to
        // one part, so that case gives "A\n\nC". Both cases set phushRedTip so that the added part
        // is shown in red.
        if (!StringUtils.isEmpty(forbidden.getTips()) && (!( forbidden.getBanLevel() == 1 || forbidden.getBanLevel() == 2))) {//如果无口令则不显示;如果群主等线下禁言，则不显示提示
            String str = forbidden.getTips();

            if (isAdmin) {//如果是群主
                phushRedTip = false;
                if (str.contains("\n") && forbidden.getYinLiuTips() != null && forbidden.getIsYinLiu() != null && forbidden.getIsYinLiu().equals("Y")) {//处理引流提示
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
        String type = forbidden.getCreatorOnly();
        String error = forbidden.getError();
        int banlevel = forbidden.getBanLevel();
        // Error "0": the owner or an admin sees the group bar unless the post layout is used.
        // Other members see it unless getCreatorOnly() is "Y". showSqBottom records the outcome
        // for later tab switches.
        if (forbidden != null && "0".equals(error)) {
            boolean isOwner = false;
            if (user != null && !StringUtils.isEmpty(user.getUoid()) && gp != null && !StringUtils.isEmpty(gp.getOid()) && gp.getOid().equals(user.getUoid())) {
                isOwner = true;
            }
            if (isOwner || isAdmin) {
                if (gp.getTfInfoStr() != null) {//发帖社群
                    ll_bt_sq.setVisibility(View.GONE);
                } else {
                    ll_bt_sq.setVisibility(View.VISIBLE);
                }
                showSqBottom = true;
            } else {//不是群主也不是管理员
                if ("Y".equals(type)) {
                    ll_bt_sq.setVisibility(View.GONE);
                    showSqBottom = false;
                } else {
                    if (gp.getTfInfoStr() != null) {//发帖社群
                        ll_bt_sq.setVisibility(View.GONE);
                    } else {
                        ll_bt_sq.setVisibility(View.VISIBLE);
                    }
                    showSqBottom = true;
                }
            }
        } else if ("-2".equals(error)) {//禁闭状态
            if (banlevel == 0) {
                ll_bt_sq.setVisibility(View.GONE);
                showSqBottom = false;
            } else if (1 == banlevel) {//1代表群主线下禁言
                ll_bt_sq.setVisibility(View.GONE);
                showSqBottom = false;
                tv_seal_title.setText(getString(R.string.lb_gag_title));
                DraftMsgDao.deleteDraft(mApp.db, gp.getGno());
                ll_group_seal.setVisibility(View.VISIBLE);
                if (gp != null && LoginDao.getOpenId(ViewHolderUtils.getDb()) != null && LoginDao.getOpenId(ViewHolderUtils.getDb()).equals(gp.getOid())) {//群主不显示退出按钮
                    ll_group_seal_out.setVisibility(View.INVISIBLE);
                } else {
                    ll_group_seal_out.setVisibility(View.VISIBLE);
                }
            } else if (2 == banlevel) {//代表社群被解散
                ll_bt_sq.setVisibility(View.GONE);
                showSqBottom = false;
                DraftMsgDao.deleteDraft(mApp.db, gp.getGno());
                ll_group_seal.setVisibility(View.VISIBLE);
                if (gp != null && LoginDao.getOpenId(ViewHolderUtils.getDb()) != null && LoginDao.getOpenId(ViewHolderUtils.getDb()).equals(gp.getOid())) {//群主不显示退出按钮
                    ll_group_seal_out.setVisibility(View.INVISIBLE);
                } else {
                    ll_group_seal_out.setVisibility(View.VISIBLE);
                }
            }
        } else {
            ll_bt_sq.setVisibility(View.GONE);
            showSqBottom = false;
        }

        // Tab 1 never shows the group bar, whatever was decided above.
        if (selectTab == 1)
            ll_bt_sq.setVisibility(View.GONE);//只有在社群tab底部才显示内容
        // The shake game is armed only when shaking is enabled and the group bar is visible after
        // the tab check above.
        if (forbidden.getIsShake() != null && forbidden.getIsShake().equals("Y") && ll_bt_sq.getVisibility() == View.VISIBLE) {//足球游戏条件：社群tab底部菜单可见
            if (gameView == null) {
                createGameView();
            }
            createSensor();//创建传感器
        }

        // kfTips is raised when GpDao.getMyGpByOid finds no rows for this user and the user is not
        // an admin.
        List<SyLR> listLR = GpDao.getMyGpByOid(mApp.db, user.getUoid());
        if ((listLR == null || (listLR != null && listLR.size() == 0)) && !isAdmin) {
            kfTips = true;
        }

        // Banned ids are copied into a final list so that the posted runnable can delete their
        // messages after this method has returned.
        final List<String> banList = new ArrayList<>();
        if (forbidden.getBanUserIds() != null && forbidden.getBanUserIds().size() > 0) {
            banList.addAll(forbidden.getBanUserIds());
        }
        new Handler().post(new Runnable() {
            public void run() {
                if (banList != null && banList.size() > 0) {
                    for (int i = 0; i < banList.size(); i++) {
                        String banOid = banList.get(i);
                        if (!StringUtils.isEmpty(banOid))
                            MsgDao.delAllSelfMsg(mApp.db, gno, banOid);
                    }
                }
            }
        });

        // The ad is shown 4 seconds after the settings arrive.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                showAd();
            }
        }, 4000);

        // A rank count replaces the member strip with the ranking text.
        if (forbidden.getRnkPcs() != null) {
            tv_lt_cnt.setText(forbidden.getRnkPcs());
            tv_lt_cnt.setVisibility(View.VISIBLE);
            ll_mem.setVisibility(View.GONE);
        }

        // The image list is saved. When gp has no icon, its first non-empty entry becomes the
        // icon, but only if the list contains a comma. Example: "a,b" sets the icon to "a".
        if (forbidden.getIgsStr() != null) {
            GpDao.updateGpIgsStr(mApp.db, gp.getGno(), forbidden.getIgsStr());
            if (forbidden.getIgsStr().contains(",")) {
                String[] list = forbidden.getIgsStr().split(",");
                List<String> images = new ArrayList<>();
                for (String str : list) {
                    if (str != null && str.length() > 0) {
                        images.add(str);
                    }
                }
                if (images.size() > 1) {
                    if (gp.getIco() == null) {
                        GpDao.updateGpIco(mApp.db, gp.getGno(), images.get(0));
                    }
                } else {
                    if (gp.getIco() == null && images.size() > 0)
                        GpDao.updateGpIco(mApp.db, gp.getGno(), images.get(0));
                }
            }
        }
    }

    /**
     * When more than one ad exists, the ad whose image was shown last for this group is dropped,
     * so the next pick is likely to differ. One of the rest is chosen at random, and the count,
     * time and image are saved so that getTipTask can throttle the next request.
     */
    public void showAd() {
        List<LiveAds> liveAds = new ArrayList<>();
        if (forbidden.getAds() != null && forbidden.getAds().size() > 0) {
            liveAds.addAll(forbidden.getAds());
        }
        if (liveAds != null && liveAds.size() > 0) {
            String img = mApp.getCacheString("ad_img" + gno);
            if (liveAds.size() > 1) {
                for (int i = 0; i < liveAds.size(); i++) {
                    LiveAds ads = liveAds.get(i);
                    if (ads.getImg().equals(img)) {
                        liveAds.remove(i);
                    }
                }
            }
            int index = new Random().nextInt(liveAds.size());
            if(index >= liveAds.size())
                index = 0;
            mApp.saveCache("ad_count" + gno, "1");
            mApp.saveCache("ad_time" + gno, String.valueOf(System.currentTimeMillis()));
            rl_live_ad.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(liveAds.get(index).getImg()))
                mApp.saveCache("ad_img" + gno, liveAds.get(index).getImg());
            if (!StringUtils.isEmpty(liveAds.get(index).getImg()))
                ImageLoader.getInstance().displayImage(liveAds.get(index).getImg(), rv_ad, ImageUtil.getAdOptionsInstance());
            WindowManager manager = getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(outMetrics);
            ViewGroup.LayoutParams params = rv_ad.getLayoutParams();
            // The image is the screen width minus 60 dp on each side, with a height of 1.214 times
            // that. Example: at 1080 px and density 3, the width is 1080 − 2×180 = 720 and the
            // height is (int)(720×1.214) = 874.
            params.width = outMetrics.widthPixels - DisplayUtil.dip2px(mContext, 60) * 2;
            params.height = (int) (params.width * 1.214);
            rv_ad.setLayoutParams(params);

            if (liveAds.get(index) != null) {
                rv_ad.setTag(liveAds.get(index));
                rv_ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type U opens the ad's URL in CommonWebAct. Type P loads the product
                        // given by purl when it has both an oid and a product id. A click is
                        // recorded when the ad has an id, and the ad closes in every case.
                        LiveAds ad = (LiveAds) v.getTag();
                        if (ad != null) {
                            if (!StringUtils.isEmpty(ad.getTp()) && LiveAds.LIVEAD_TYPE_U.equals(ad.getTp()) && !StringUtils.isEmpty(ad.getUrl())) {
                                String url = ad.getUrl();
                                Intent intent = new Intent(mContext, CommonWebAct.class);
                                intent.putExtra("url", url);
                                startActivity(intent);
                            } else if (!StringUtils.isEmpty(ad.getTp()) && LiveAds.LIVEAD_TYPE_P.equals(ad.getTp()) && ad.getPurl() != null) {
                                LiveAdsPurl purl = ad.getPurl();
                                if (purl != null && !StringUtils.isEmpty(purl.getOid()) && !StringUtils.isEmpty(purl.getProdid())) {
                                    LoadChatDataUtils.loadGoodsData(mContext, null, purl);
                                }
                            }
                            if (ad.getAdId() != null) {
                                LoadChatDataUtils.clickAdRecord(mContext, gp, ad.getAdId());
                            }
                        }
                        rl_live_ad.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            rl_live_ad.setVisibility(View.GONE);
        }
    }

    /**
     * 口令显示
     */
    private void showPopwindow(String content) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.act_chat_gag_tip_ani, null);
        TextView tv_gag_ani_content = (TextView) view.findViewById(R.id.tv_gag_ani_content);

        if (forbidden.getIsYinLiu() != null && forbidden.getIsYinLiu().equals("Y") && forbidden.getYinLiuTips() != null && isAdmin && phushRedTip) {//引流提示标红
            SpannableString sb = new SpannableString(content);
            int finalLen = content.length();
            int lenYinLiu = forbidden.getYinLiuTips().length();
            sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_F33100)), finalLen - lenYinLiu, finalLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_gag_ani_content.setText(sb);
        } else {
            tv_gag_ani_content.setText(content);
        }

        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.Animation_gag_tip_ani);

        // Shown only while the activity is not finishing. Showing a popup on a finishing activity
        // can fail because its window token is gone.
        ChatAct.this.runOnUiThread(new Runnable() {
            public void run() {
                if (!isFinishing())
                    window.showAtLocation((View) findViewById(R.id.ll_bt_sq), Gravity.BOTTOM, 0, 0);
            }
        });

        // Dismissed after 3600 ms, and the field is nulled either way. The runnable reads the
        // field when it runs, so a newer popup shown in between is the one closed.
        Handler dialogHandle = new Handler();
        dialogHandle.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (window != null && window.isShowing() && !isFinishing()) {
                        window.dismiss();
                    }
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                } finally {
                    window = null;
                }
            }
        }, 3600);
    }

    /**
     * Without a network connection the cached gp fields decide. An ep of "Y" means no payment is
     * needed. An isPassYx of "N" shows the choose dialog. Otherwise the fee web overlay or the fee
     * dialog is shown. With a connection the server answer goes to updateCheckPayment.
     */
    private void checkPayment() {
        if(!StringUtils.isEmpty(gp.getGno())){
            if (!NetUtils.isNetworkConnected(mContext)) {
                if (gp.getPcStr() != null && gp.getPcStr().length() > 0) {
                    tv_gp_cnt.setText(gp.getPcStr() + "人");
                }
                if ("Y".equals(gp.getEp())) {
                    isRequiredPay = false;
                    GpDao.updatePayment(mApp.db, gno);
                    if(gp.getIsPassYx()!=null && gp.getIsPassYx().equals("N")){
                        GpDao.updateChooseTips(mApp.db, gno, gp.getIsPassYx(), gp.getYxTips());
                        showChooseView(gp.getYxTips());
                    }
                } else {
                    isRequiredPay = true;
                    if(gp.getIsPassYx()!=null && gp.getIsPassYx().equals("N")){
                        GpDao.updateChooseTips(ViewHolderUtils.getDb(), gp.getGno(), gp.getIsPassYx(), gp.getYxTips());
                        showChooseView(gp.getYxTips());
                    }else{
                        // Reads the payment field, which only updateCheckPayment sets, so this
                        // branch relies on an earlier online check in this activity.
                        if("Y".equals(payment.getIsExpr())){
                            if(!loadFeeWeb){
                                FeeDialogUtils.showFeeDialog(mContext, payment.getFeeUrl(), gp, rl_main, new ActionCallbackListener<String>() {
                                    @Override
                                    public void onSuccess(String data) {
                                        didPay();
                                    }

                                    @Override
                                    public void onFailure(String errorEvent, String message) {
                                    }
                                });
                            }
                            loadFeeWeb = true;
                        }
                        else {
                            // A failed or declined payment closes the screen for the owner. Other
                            // members go through didNotPay, which closes it once the server
                            // confirms. A null owner id takes the didNotPay path.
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
    }

    /**
     * 更新付费信息
     *
     * @param payment
     */
    private void updateCheckPayment(GroupPayment payment) {
        this.payment = payment;

        if (payment != null && !StringUtils.isEmpty(payment.getError()) && "0".equals(payment.getError())) {
            adminIds = payment.getAdminIds();
            GpDao.updateGpAdminIds(ViewHolderUtils.getDb(), gp.getGno(), adminIds);
            if (sqFragment != null)
                sqFragment.bindData(adminIds, forbidden);
            if (diFragment != null)
                diFragment.bindData(adminIds, forbidden);

            // Admin status is recomputed from the fresh list, so the list must be stored first.
            isAdmin = LoadChatDataUtils.isAdminHandler(gp, adminIds, user);
            gp.setStOpenIds(payment.getStOpenIds());
            gp.setIsSetOpen(payment.getIsSetOpen());

            if (!StringUtils.isEmpty(payment.getNm())) {
                GpDao.updateGpNm(mApp.db, gno, payment.getNm());
            }
            if (payment.getPc() > 0 && gp != null) {
                gp.setPc(payment.getPc());
            }

            if (payment.getPcStr() != null && payment.getPcStr().length() > 0) {
                gp.setPcStr(payment.getPcStr());
                tv_gp_cnt.setText(payment.getPcStr() + "人");
                GpDao.updateGpPcStr(ViewHolderUtils.getDb(), gp.getGno(), payment.getPcStr());
            }
        }

        if ("Y".equals(payment.getEp())) {
            isRequiredPay = false;
            GpDao.updatePayment(mApp.db, gno);

            try {
                // Starts the owner's activity timer, which onPause ends with saveEndActionTime.
                if (user.getUoid().equals(gp.getOid()))
                    LoadChatDataUtils.saveStartActionTime(gp.getGno());
            } catch (Exception e) {
            }
            if(payment.getIsPassYx()!=null && payment.getIsPassYx().equals("N")){
                GpDao.updateChooseTips(mApp.db, gno, payment.getIsPassYx(), payment.getYxTips());
                showChooseView(payment.getYxTips());
            }
        } else {
            isRequiredPay = true;
            gp.setGrpPayAmount(payment.getePrice());
            if (gp != null && payment.geteTips() != null)
                gp.seteTips(payment.geteTips());
            if (gp != null && payment.geteBtn() != null)
                gp.seteBtn(payment.geteBtn());
            GpDao.updatePaymentTips(mApp.db, gno, payment.geteTips(), payment.getTips(), payment.geteBtn(), payment.getTipsUrl());

            if(payment.getIsPassYx()!=null && payment.getIsPassYx().equals("N")){
                GpDao.updateChooseTips(mApp.db, gno, payment.getIsPassYx(), payment.getYxTips());
                showChooseView(payment.getYxTips());
            }else{
                // A price of 0 or less keeps isRequiredPay true but shows no prompt.
                if (payment.getePrice() > 0) {
                    if("Y".equals(payment.getIsExpr())){
                        if(!loadFeeWeb){
                            FeeDialogUtils.showFeeDialog(mContext, payment.getFeeUrl(), gp, rl_main, new ActionCallbackListener<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    didPay();
                                }

                                @Override
                                public void onFailure(String errorEvent, String message) {
                                }
                            });
                        }
                        loadFeeWeb = true;
                    }
                    else {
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
    }

    /**
     * 完成付款
     */
    private void didPay() {
        LoadChatDataUtils.didGroupPaymentOrder(mContext, gp.getGno(), new ActionCallbackListener<Payment>() {
            @Override
            public void onSuccess(Payment data) {
                orderPayment = data;
                // Reads the payment field from updateCheckPayment to choose the payment path.
                if ("0".equals(data.getError())) {//操作成功
                    if ("Y".equals(payment.getIsExpr())){
                        Intent payIntent = new Intent(mContext, PaymentChannelAct.class);
                        payIntent.putExtra("payData", data);
                        payIntent.putExtra("gno", gno);
                        payIntent.putExtra("payGoods", "Y");//区分与其它支付
                        startActivityForResult(payIntent,PayForGoods);
                    }else {
                        OrderUtils.didPayFinish(mContext, data.getOc(), new ActionCallbackListener<EntityData>() {
                            @Override
                            public void onSuccess(EntityData data) {
                                isRequiredPay = false;
                                if (GpDialogUtils.myDialog != null)
                                    GpDialogUtils.myDialog.dismiss();
                            }

                            @Override
                            public void onFailure(String errorEvent, String message) {
                                DialogUtils.showMessage(mContext, getString(R.string.lb_pay_undone));
                            }
                        });
                    }
                } else if ("-7".equals(data.getError())) {// 钱不够用
                    LikeUtils.ShowConfirmDialog(mContext, getString(R.string.lb_goods_charge), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (LikeUtils.myDialog != null)
                                LikeUtils.myDialog.dismiss();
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
     * 未完成付款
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
     * 新回复消息数的提示显示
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

                if(!StringUtils.isEmpty(cnt)&&Integer.parseInt(cnt)>0){
                    if (ll_commemnnt != null)
                        ll_commemnnt.setVisibility(View.VISIBLE);
                    if(Integer.parseInt(cnt)>9999)
                        tv_comment_msg.setText("9999+条新消息");
                    else
                        tv_comment_msg.setText(cnt+"条新消息");
                    ImageLoader.getInstance().displayImage(head,iv_head,ImageUtil.getHeadFOptionsInstance());

                    Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_RECOMMENT_NEW");
                    groupIntent.putExtra("RecommentNew", "N");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);
                }else{
                    if (ll_commemnnt != null)
                        ll_commemnnt.setVisibility(View.GONE);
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
     * 显示游戏列表布局
     */
    private void showGameView() {
        showGameList = true;
        List<Map<String, String>> funcExt;
        if (forbidden != null) {
            funcExt = forbidden.getFuncExt();
        } else {//默认两个
            funcExt = new ArrayList<>();
            Map<String, String> map = new HashMap<String, String>();
            map.put("func", "red");
            map.put("img", "icon_hd_red");

            Map<String, String> map1 = new HashMap<String, String>();
            map1.put("func", "red");
            map1.put("img", "icon_hd_red");

            funcExt.add(map);
            funcExt.add(map1);
        }
        GpDialogUtils.showGameDialog(mContext, token_type, gp, funcExt, footballGame, new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                // Football, for a logged-in user, requests a shake 500 ms after the dialog closes.
                // Any other choice or a dismissal resets isShake and showFootballResult, so a
                // later shake can open the dialog again.
                if (data != null) {
                    if (data.equals(GpDialogUtils.GMAE_TYPE_FB)) {
                        if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                            IntentUtils.enterLogin(mContext);
                            if (gameView != null)
                                gameView.isShake = false;
                            mApp.showFootballResult = false;
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    createShake();
                                }
                            }, 500);
                        }
                    } else if (data.equals(GpDialogUtils.GMAE_TYPE_RP)) {
                        if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                            IntentUtils.enterLogin(mContext);
                        } else {
                            IntentUtils.enterCreateRedPacket(mContext, token_type, gp);
                        }
                        if (gameView != null)
                            gameView.isShake = false;
                        mApp.showFootballResult = false;
                    } else if (data.equals(GpDialogUtils.GMAE_TYPE_JL)) {
                        if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                            IntentUtils.enterLogin(mContext);
                        } else {
                            String gno = gp.getGno();
                            String openId = LoginDao.getOpenId(ViewHolderUtils.getDb());
                            // The relay edit page URL is the share base URL with the group number,
                            // stored openId and MyApp.fromApp as query parameters.
                            String url = getString(R.string.http_share_url) + "/god/jielong/edit?gno=" + gno + "&openId=" + openId + "&fromApp=" + MyApp.fromApp;
                            Intent intent = new Intent(mContext, CreateJiAct.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                        if (gameView != null)
                            gameView.isShake = false;
                        mApp.showFootballResult = false;
                    }
                } else {
                    if (gameView != null)
                        gameView.isShake = false;
                    mApp.showFootballResult = false;
                }
                showGameList = false;
            }

            @Override
            public void onFailure(String errorEvent, String message) {
            }
        });

    }

    /**
     * Runs on the looper of the thread that calls createSensor, and receives messages from the
     * thread started in onSensorChanged. START_SHAKE vibrates 300 ms and plays sound 1,
     * AGAIN_SHAKE vibrates again, and END_SHOW_GAME opens the game dialog.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ChatAct> mReference;
        private ChatAct mActivity;

        public MyHandler(ChatAct activity) {
            mReference = new WeakReference<>(activity);
            if (mReference != null) {
                mActivity = mReference.get();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_SHAKE:
                    mActivity.mVibrator.vibrate(300);
                    SoundPlayUtils.play(1);
                    break;

                case AGAIN_SHAKE:
                    mActivity.mVibrator.vibrate(300);
                    break;
                case END_SHOW_GAME:
                    mActivity.showGameView();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * onTick shows the elapsed seconds as 60 minus the whole seconds remaining. Example: 57400 ms
     * left gives 60 − 57 = 3, so "3s …" is shown. onFinish does nothing, and the 60-second limit
     * is handled by the ACTION_GROUP_AUDIO_R_UI_FINISH broadcast.
     */
    private class AudioCountDown extends CountDownTimer {
        public AudioCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (isPressRecorder) {
                long count = 60 - millisUntilFinished / 1000;
                tv_record_sec.setText(String.valueOf(count) + "s 手指上滑，取消发送");
            }
        }
    }

    /**
     * Returning true from DOWN, MOVE and UP while recording keeps the gesture with this view. The
     * permission branches return false, so no recording starts until the permission is granted.
     */
    private class RecordOnTouchLIstener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Request code 8 is for audio and 2 for storage. onRequestPermissionsResult
                    // sends denials to the settings dialog.
                    if (PermissionUtils.getRecordState() == -2) {//无录音权限
                        if (!PermissionUtils.hasCanRecordAudio(mContext)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                String[] permissions = {Manifest.permission.RECORD_AUDIO};
                                requestPermissions(permissions, 8);// 设置权限录音
                            } else {
                                toPermissionSettingDialog(mContext, getString(R.string.lb_permission_record_audio));
                            }
                        }

                        return false;
                    }
                    if (!MyAlbumAct.checkReadPermissions(mContext)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                            requestPermissions(permissions, 2);// 设置权限
                        } else {
                            toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
                        }
                        return false;
                    }
                    isPressRecorder = true;
                    // Other playback is paused before recording starts, and the screen is kept on
                    // while recording. Any old countdown is cancelled so that only one timer
                    // writes to tv_record_sec.
                    if (!isActiveRecorder) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        isActiveRecorder = true;
                        Intent stopIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_PAUSE");//停止其他声音
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(stopIntent);
                        Intent player = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_RECORD");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(player);
                        if (audioCountDown != null) {
                            audioCountDown.cancel();
                            audioCountDown = null;
                        }
                        audioCountDown = new AudioCountDown(60000, 1000);
                        audioCountDown.start();
                        wave_view.start();
                        v_audio_pre_bg.setVisibility(View.VISIBLE);
                        v_audio_pre_bg.setOnClickListener(null);

                        v_di_pre_bg.setVisibility(View.GONE);
                        v_di_pre_bg.setOnClickListener(null);
                        return true;
                    }
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    isPressRecorder = false;
                    v_audio_pre_bg.setVisibility(View.GONE);
                    v_di_pre_bg.setVisibility(View.GONE);
                    if (isActiveRecorder) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        if (isCancel) {
                            Intent player = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_CANCEL");//取消
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(player);
                        } else {
                            Intent player = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_FINISH");//录音完成
                            player.putExtra("gno", gp.getGno());
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(player);
                        }

                        isActiveRecorder = false;
                        if (audioCountDown != null) {
                            audioCountDown.cancel();
                            audioCountDown = null;
                        }
                        tv_record_sec.setText("长按开始录音");
                        wave_view.stop();

                        if (GpDialogUtils.pWin != null && GpDialogUtils.pWin.isShowing()) {
                            GpDialogUtils.pWin.dismiss();
                        }
                        return true;
                    }
                } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    if (isActiveRecorder) {
                        float y = event.getY();
                        if (v.getY() - y > 150) {
                            isCancel = true;
                            GpDialogUtils.cancelRecorder(mContext, rl_main);
                        } else {
                            if (GpDialogUtils.pWin != null && GpDialogUtils.pWin.isShowing()) {
                                GpDialogUtils.pWin.dismiss();
                            }
                            isCancel = false;
                        }
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * While the finger is on the input, the parent is stopped from taking the touch so that the
     * text can scroll. Lifting releases the parent, and an anonymous user is sent to login.
     * Returning false lets the EditText still handle the touch normally.
     */
    private class MyOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.et_content_b:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            if (v.getId() == et_content_b.getId() && !StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                                et_content_b.clearFocus();
                                inputMethodManager.hideSoftInputFromWindow(pdView.getWindowToken(), 0);
                                IntentUtils.enterLogin(mContext);
                            }
                            break;
                    }
                    // These steps run on every touch event, not just on lift: scroll the list to
                    // the bottom, hide the audio panel, match the buttons to the text and collapse
                    // the app bar.
                    Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_DI_SELECT_TO_BOTTOM");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(sMsgIntent);
                    ll_bt_audio.setVisibility(View.GONE);
                    if (et_content_b.getText().length() > 0) {
                        tv_send_text.setVisibility(View.VISIBLE);
                        ll_audio.setVisibility(View.GONE);
                        if (gp.getTfInfoStr() != null) {
                            ll_singPic.setVisibility(View.GONE);// 相册
                        }
                    } else {
                        tv_send_text.setVisibility(View.GONE);
                        ll_audio.setVisibility(View.VISIBLE);
                        if (gp.getTfInfoStr() != null) {
                            ll_singPic.setVisibility(View.VISIBLE);// 相册
                        }
                    }
                    et_content_b.requestFocus();
                    appbar.setExpanded(false, true);
                    break;
            }
            return false;
        }
    }

    /**
     * An anonymous user cannot keep focus on the input. The keyboard is closed as soon as focus
     * arrives.
     */
    private class MyFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v.getId() == et_content_b.getId() && hasFocus && !StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                et_content_b.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(pdView.getWindowToken(), 0);
            }
        }
    }

    /**
     * beforeTextChanged gets the number of characters about to be replaced and onTextChanged the
     * number of new characters. Typing "@" gives 0 then 1, so addedChar is true. Deleting one
     * character gives 1 then 0, so it is false.
     */
    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            ll_bt_audio.setVisibility(View.GONE);
            ll_audio.setVisibility(View.GONE);
            tv_send_text.setVisibility(View.VISIBLE);
            if (gp.getTfInfoStr() != null) {
                ll_singPic.setVisibility(View.GONE);// 相册
            }
            beforeCount = count;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            beCall = true;
            Log.i(TAG, "=======" + s);
            if (count > beforeCount) {
                addedChar = true;
            } else {
                addedChar = false;
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (et_content_b.getText().length() == 0) {
                ll_audio.setVisibility(View.VISIBLE);
                tv_send_text.setVisibility(View.GONE);
                if (gp.getTfInfoStr() != null) {
                    ll_singPic.setVisibility(View.VISIBLE);// 相册
                }
            }
            if (!StringUtils.isEmpty(s.toString())) {
                tv_send_text.setVisibility(View.VISIBLE);
                if (gp.getTfInfoStr() != null) {
                    ll_singPic.setVisibility(View.GONE);// 相册
                }
                // The picker opens only for a newly inserted "@" at the end. Example: "hi@" has
                // lastIndexOf("@") 2, which equals length − 1. The keyboard is hidden first, and
                // AtPersonAct starts 200 ms later.
                if (s.toString().lastIndexOf("@") == s.toString().length() - 1 && beCall && addedChar) {
                    beCall = false;
                    hideSoftKeyBoard();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(mContext, AtPersonAct.class);
                            intent.putExtra("gp", gp);
                            intent.putExtra("isAdmin", isAdmin);
                            startActivity(intent);
                        }
                    }, 200);
                }

                // The draft is saved on every change and removed when the text becomes empty. A
                // broadcast with the group number follows either way.
                DraftMsg draft = new DraftMsg();
                draft.setGno(gp.getGno());
                draft.setTxt(s.toString());
                if (atOid != null) {
                    draft.setAtOid(atOid);
                }
                DraftMsgDao.save(mApp.db, draft);
                Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_DRAFT ");
                groupIntent.putExtra("gno", gp.getGno());
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);

            } else {
                DraftMsgDao.deleteDraft(mApp.db, gp.getGno());
                Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_DRAFT ");
                groupIntent.putExtra("gno", gno);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);

            }
        }
    }

    /**
     * Tab 0 restores the group bar from showSqBottom outside the post layout. Tab 1 shows the
     * discussion bar and clears the red dot. Other tabs hide both bars and refresh the product
     * page on its first visit.
     */
    private class MyViewPageListenter implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            selectTab = position;

            if (position == 0) {
                if (showSqBottom) {
                    if (gp.getTfInfoStr() == null)
                        ll_bt_sq.setVisibility(View.VISIBLE);//只有社群显示底部
                }
                ll_bt_dis.setVisibility(View.GONE);
                hideSoftKeyBoard();

            } else if (position == 1) {
                ll_bt_sq.setVisibility(View.GONE);
                ll_bt_dis.setVisibility(View.VISIBLE);
                appbar.setExpanded(false, true);
                if (iv_new != null) {
                    iv_new.setVisibility(View.GONE);
                }
                Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_DI_SELECT_TO_BOTTOM");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(sMsgIntent);
            } else {
                ll_bt_sq.setVisibility(View.GONE);
                ll_bt_dis.setVisibility(View.GONE);
                appbar.setExpanded(false, true);
                if (!selectedProd) {
                    if (prodFragment != null) {
                        prodFragment.refreshData();
                        selectedProd = true;
                    }
                }
                hideSoftKeyBoard();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * A selected tab gets 16 sp text in the tab style, and an unselected tab goes back to 13 sp.
     */
    private class MyTabSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            TextView title = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
            title.setSelected(true);
            title.setTextSize(16);
            title.setTextAppearance(mContext, R.style.TabLayoutTextStyle);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            TextView title = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
            title.setSelected(false);
            title.setTextSize(13);
            title.setTextAppearance(mContext, 0);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }

    /**
     * The code treats what 0 as a response whose obj parses into a ShakeModel, and what 1 as
     * clearing showActFootballResult. Nothing happens once the activity is gone or obj is null.
     */
    private static class ShakeHandler extends Handler {

        WeakReference<ChatAct> mFmtReference;

        ShakeHandler(ChatAct act) {
            mFmtReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatAct act = mFmtReference.get();
            if (act == null || msg.obj == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    act.shakeModel = ShakeModel.fromJson(msg.obj.toString());
                    if (act.shakeModel != null) {
                        if ("0".equals(act.shakeModel.getError())) {
                            act.gameView.forbidden = act.forbidden;
                            act.gameView.gp = act.gp;
                            act.gameView.shakeModel = act.shakeModel;
                            // Type "S" builds the football view with "Y", and type "C" builds it
                            // with null. Any other type shows the "shake_fail" tip and calls
                            // getServiceAction 2 seconds later.
                            if (act.shakeModel.getTp() != null && act.shakeModel.getTp().equals("S")) {
                                act.gameView.createFootballView("Y", mApp);
                            } else if (act.shakeModel.getTp() != null && act.shakeModel.getTp().equals("C")) {
                                act.gameView.createFootballView(null, mApp);
                            } else {
                                act.gameView.footballTipView(act, "shake_fail");
                                mApp.showActFootballResult = true;

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadChatDataUtils.getServiceAction(act, act.forbidden, act.isAdmin, act.gp);
                                    }
                                }, 2000);
                            }
                        } else {
                            mApp.showActFootballResult = false;
                        }
                    }
                    break;
                case 1:
                    mApp.showActFootballResult = false;
                    break;
            }
        }
    }

    /**
     * Called from onResume and updateTip, always after the game view exists. Each call builds a
     * new MyHandler and registers the accelerometer at the UI rate.
     */
    private void createSensor() {
        footballGame = true;
        mHandler = new MyHandler(this);
        mVibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);//震动
        SoundPlayUtils.init(mContext);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE); //获取传感器管理服务
        if (mSensorManager != null) {
            mAccelerometerSensor = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (mAccelerometerSensor != null)
                mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_UI); // 注册listener
        }
    }

    private void createShake() {
        getShake();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float values[] = event.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // A reading above 35 m/s² on any axis, about 3.6 g, counts as a shake, unless a shake,
            // a result, a required payment or the game dialog is already active. isShake is set
            // before the thread starts so that later readings are ignored.
            if ((Math.abs(values[0]) > 35 || Math.abs(values[1]) > 35 || Math.abs(values[2]) > 35) && !gameView.isShake && !mApp.showFootballResult && !isRequiredPay && !showGameList) {
                gameView.isShake = true;
                Thread thread = new Thread() {
                    public void run() {
                        super.run();
                        try {
                            // Opens the dialog, then vibrates 10 ms later with a sound, vibrates
                            // again after 500 ms, and sends END_SHAKE after another 500 ms.
                            mHandler.obtainMessage(END_SHOW_GAME).sendToTarget();
                            Thread.sleep(10);
                            mHandler.obtainMessage(START_SHAKE).sendToTarget();
                            Thread.sleep(500);
                            mHandler.obtainMessage(AGAIN_SHAKE).sendToTarget();
                            Thread.sleep(500);
                            mHandler.obtainMessage(END_SHAKE).sendToTarget();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                thread.start();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * Gives the game view the screen size, the root container and the app object so that it can
     * draw into rl_main. mContext is cast to ChatAct.
     */
    private void createGameView() {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();

        gameView = new GameViewUtils();
        gameView.context = (ChatAct) mContext;
        gameView.width = width;
        gameView.height = height;
        gameView.rl_main = rl_main;
        gameView.mApp = mApp;
    }

    /**
     * POSTs the group number to the shake endpoint, with the response handled by shakeHandler.
     * Offline, only an error message is shown.
     */
    private void getShake() {
        if (mApp.isNetworkConnected()) {
            RequestParams params = new RequestParams(LoadChatDataUtils.getSSL(mContext) + "/god/game/goal/shake");
            if(gp != null && !StringUtils.isEmpty(gp.getGno()))
                params.addBodyParameter("gno", gp.getGno());
            HttpUtil.getInstance().HttpPost(params, shakeHandler, null, null);
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * A shot result updates the game view 2500 ms later and shows "shot_w". A null result hides
     * the view at once. A failure also clears isShake, so the user can shake again.
     */
    public void shot(String pos) {
        LoadChatDataUtils.shot(mContext, shakeModel, pos, new ActionCallbackListener<ShakeModel>() {
            @Override
            public void onSuccess(final ShakeModel data) {
                if (data != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (gameView != null) {
                                gameView.shakeModel = data;
                                gameView.hideFootballView();
                                gameView.footballTipView(mContext, "shot_w");
                                gameView.movingBall = false;
                            }
                        }
                    }, 2500);
                } else {
                    gameView.hideFootballView();
                    gameView.movingBall = false;
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                gameView.hideFootballView();
                gameView.movingBall = false;
                gameView.isShake = false;
            }
        });
    }

    public void catchFootball(String pos) {
        // The position is kept for the callback and handed to the game view, whose result compares it.
        catchPos = gameView.catchPos = pos;
        // Error "0" with a surprise position plays the surprise animation, and any other result
        // plays the normal catch animation. A failure resets all four game flags.
        LoadChatDataUtils.catchFootball(mContext, pos, shakeModel, new ActionCallbackListener<ShakeModel>() {
            @Override
            public void onSuccess(ShakeModel data) {
                if ("0".equals(data.getError())) {
                    if (data.getSuprisePos() != null) {
                        gameView.shakeModel = data;
                        gameView.aniSuperise(data, catchPos);
                    } else {
                        gameView.catchBallAni();
                    }
                } else {
                    gameView.catchBallAni();
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                gameView.hideFootballView();
                gameView.movingBall = false;
                gameView.isShake = false;
                gameView.catching = false;
            }
        });
    }

    /**
     * Without camera permission, request 321 is raised, and onRequestPermissionsResult opens the
     * recorder once it is granted.
     */
    public void enterVideo(){
        if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
            IntentUtils.enterLogin(mContext);
        }else{
            if(!PermissionUtils.hasCanRecordVideo(mContext)){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = {Manifest.permission.CAMERA};
                    requestPermissions(permissions, 321);// 设置权限
                } else {
                    toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
                }
            }else{
                IntentUtils.enterVideoRecordAct(mContext,token_type,gp);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. For request 2 that is WRITE_EXTERNAL_STORAGE, the
        // first of the two permissions requested.
        if (grantResults.length > 0) {
            if (requestCode == 321) {//相机权限
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
                }else{
                    IntentUtils.enterVideoRecordAct(mContext, token_type, gp);
                }
            }else if(requestCode == 2){
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
                }
            }else if(requestCode == 6){
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toPermissionSettingDialog(mContext, getString(R.string.lb_permission_record_audio_new));
                }
            }else if(requestCode == 8){
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toPermissionSettingDialog(mContext, getString(R.string.lb_permission_record_audio));
                }
            }
        }
    }

    /**
     * Keeps the product data for onActivityResult, which pays for it when ChargeAct returns with
     * EDIT_CHARGE_PAY_PROD.
     */
    public void enterRechargeAct(SyGoodsPayInfoModel goodsPayInfoModel) {
        this.goodsPayInfoModel = goodsPayInfoModel;
        Intent bindIntent = new Intent(mContext, ChargeAct.class);
        startActivityForResult(bindIntent, EDIT_CHARGE_PAY_PROD);
    }

    /**
     * Latest product list. getFragment reads it when the product page is created, and getNewPro
     * pushes it into a page that already exists.
     */
    private List<GMsg> newProd;
    private void getNewPro() {
        LoadChatDataUtils.getNewProd(mContext, gp.getGno(), new ActionCallbackListener<List<GMsg>>() {
            @Override
            public void onSuccess(List<GMsg> data) {
                newProd = data;
                if (newProd != null && newProd.size() > 0 && prodFragment != null) {
                    prodFragment.setNewProd(newProd);
                    prodFragment.refreshData();
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
            }
        });
    }

    @Override
    public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
        if (visible)
            Log.i(TAG, "显示键盘" + softKeybardHeight);
        else
            Log.i(TAG, "收起键盘" + softKeybardHeight);
        // Collapses the app bar only when the keyboard grows from a non-zero height. Examples: 600
        // → 850 collapses. 850 → 0 and 0 → 850 do not, because a recorded height of 0 skips the
        // check.
        if (tempSoftKeybardHeight != 0) {
            if (tempSoftKeybardHeight < softKeybardHeight) {
                appbar.setExpanded(false, true);
            }
        }
        tempSoftKeybardHeight = softKeybardHeight;
    }

    /**
     * Registered both locally and with the system. The first if-chain handles group events, and
     * the second, independent chain starting at ACTION_GROUP_AUDIO_R_UI_FINISH also sees every
     * intent.
     */
    protected class MyReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_NAME".equals(intent.getAction())) {
                String gno = intent.getStringExtra("gno");
                String nm = intent.getStringExtra("nm");
                if (gp != null && !StringUtils.isEmpty(gp.getGno()) && gp.getGno().equals(gno)) {
                    gp.setNm(nm);
                    tv_gp_nm.setText(nm);
                }
            } else if ("com.dalvadex.shangm.action.ACTION_GP_DID_GROUP_PAY".equals(intent.getAction())) {

            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (NetUtils.getNetworkType(mContext) > 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(mContext, GroupMsgSendAudioService.class);
                            intent.putExtra("gno", gp.getGno());
                            mContext.startService(intent);
                        }
                    }, 5000);
                }
            } else if (("com.dalvadex.shangm.action.ACTION_GROUP_DISMISS" + gp.getGno()).equals(intent.getAction())) {
                // The dismissal is re-sent as a system broadcast. The system registration covers
                // only connectivity, so this receiver does not get it back.
                Intent intent2 = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_DISMISS" + gp.getGno());
                mContext.sendBroadcast(intent2);
                DialogUtils.showMessage(mContext, getString(R.string.lb_no_gp_men));
                finish();
            } else if ("com.dalvadex.shangm.action.ACTION_MSG_req_PAY".equals(intent.getAction())) {

            } else if ("com.dalvadex.shangm.action.ACTION_FAN_DISA_SENDMSG".equals(intent.getAction())) {//群主设置，社群解散
                // Leaves the group only when the push content equals this group's number.
                String m = intent.getStringExtra("msg");
                PushContent pushC = PushContent.fromJson(m);
                if (pushC != null && !StringUtils.isEmpty(pushC.getContent()) && gp.getGno().equals(pushC.getContent())) {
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
                }
            } else if ("com.dalvadex.shangm.action.ACTION_ADMIN_GAG_SENDMSG".equals(intent.getAction())) {
                String m = intent.getStringExtra("msg");
                PushContent pushC = PushContent.fromJson(m);
                String xTips =null,xGno =null;
                // The gno field may carry "number##tips". Example: "123##text" gives xGno "123"
                // and xTips "text".
                if(pushC.getGno()!=null){
                    if(pushC.getGno().indexOf("##")>-1){
                        String[] ss = pushC.getGno().split("##");
                        if (ss != null && ss.length > 1) {
                            xGno = ss[0];
                            xTips = ss[1];
                        }
                    }else{
                        xGno = pushC.getGno();
                    }
                }
                if (pushC != null && !StringUtils.isEmpty(pushC.getContent()) && !StringUtils.isEmpty(pushC.getGno()) &&xGno !=null && xGno.equals(gno)) {//社群主设置全局
                    // "A" opens chat to all, "Y" silences ordinary members and "N" turns on
                    // isolation. Each shows xTips or a default text, and updates showSqBottom and
                    // the bar on tab 0.
                    forbidden.setCreatorOnly(pushC.getContent());
                    if ("A".equals(pushC.getContent())) {//全开
                        String str = "聊天内容全开放";
                        phushRedTip = false;
                        if(!StringUtils.isEmpty(xTips))
                            showPopwindow(xTips);
                        else
                            showPopwindow(str);
                        if (selectTab == 0){
                            if(gp.getTfInfoStr() == null)
                                ll_bt_sq.setVisibility(View.VISIBLE);
                        }
                        showSqBottom = true;
                    } else if ("Y".equals(pushC.getContent())) {//禁言
                        String str = "禁止普通群友发言";
                        phushRedTip = false;
                        if(!StringUtils.isEmpty(xTips))
                            showPopwindow(xTips);
                        else
                            showPopwindow(str);
                        if (selectTab == 0)
                            ll_bt_sq.setVisibility(View.GONE);
                        showSqBottom = false;
                    }  else if ("N".equals(pushC.getContent())) {//内容隔离
                        String str = "内容智能隔离";
                        phushRedTip = false;
                        if(!StringUtils.isEmpty(xTips))
                            showPopwindow(xTips);
                        else
                            showPopwindow(str);
                        if (selectTab == 0){
                            if(gp.getTfInfoStr() == null)
                                ll_bt_sq.setVisibility(View.VISIBLE);
                        }
                        showSqBottom = true;
                    }
                }
            } else if ("ACTION_LIVE_ROOM_SETTING_ADDFRIEND_ST".equals(intent.getAction())) {
                String addUserStatus = intent.getStringExtra("addUserStatus");
                if (forbidden != null && addUserStatus != null) {
                    forbidden.setAddUserStatus(addUserStatus);
                }
            } else if ("ACTION_LIVE_ROOM_SETTING_ADMINS_ST".equals(intent.getAction())) {
                // A new admin list changes isAdmin at once, which affects the member list and
                // mention permissions.
                List<String> newAdminIds = (ArrayList<String>) intent.getSerializableExtra("adminIds");
                if (newAdminIds != null) {
                    adminIds = newAdminIds;
                    isAdmin = LoadChatDataUtils.isAdminHandler(gp, adminIds, user);
                }
            } else if ("com.dalvadex.shangm.action.ACTION_NO_PERMISSION".equals(intent.getAction())) {
                int pms = intent.getIntExtra("pms", 0);
                PermissionUtils.showPermissionMsg(mContext, pms);
            } else if ("com.dalvadex.shangm.action.ACTION_RECOMMENT_NOTI".equals(intent.getAction())) {
                String cnt = intent .getStringExtra("cnt");
                String head = intent.getStringExtra("head");
                // Same text as getActionRep, but it also needs a head image and never hides the
                // banner.
                if(!StringUtils.isEmpty(cnt)&&Integer.parseInt(cnt)>0&&!StringUtils.isEmpty(head)) {
                    if (ll_commemnnt != null)
                        ll_commemnnt.setVisibility(View.VISIBLE);
                    if(Integer.parseInt(cnt)>9999)
                        tv_comment_msg.setText("9999+条新消息");
                    else
                        tv_comment_msg.setText(cnt+"条新消息");
                    ImageLoader.getInstance().displayImage(head,iv_head,ImageUtil.getHeadFOptionsInstance());
                }
            } else if (("com.dalvadex.shangm.action.ACTION_GROUP_TO_KF_ACT" + gp.getGno()).equals(intent.getAction())) {
                LoadChatDataUtils.jumpToKf(mContext, kfTips, forbidden, isAdmin, gp);
            }

            if ("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_UI_FINISH".equals(intent.getAction())) {
                // When the recorder reports 60 seconds while the finger is still down, recording
                // restarts with a fresh 60-second countdown. A finish for another group is
                // ignored.
                if (isActiveRecorder) {
                    isActiveRecorder = false;
                }
                intent.getStringExtra("amrUri");
                int time = intent.getIntExtra("amrTime", 0);
                String gno = intent.getStringExtra("gno");
                if (gno == null || gno.equals(gp.getGno())) {
                    if (isPressRecorder) {//自动达到60
                        if (time == 60) {
                            isActiveRecorder = true;
                            Intent stopIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_PAUSE");//停止其他声音
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(stopIntent);
                            Intent player = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_RECORD");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(player);
                            if (audioCountDown != null) {
                                audioCountDown.cancel();
                                audioCountDown = null;
                            }
                            audioCountDown = new AudioCountDown(60000, 1000);
                            audioCountDown.start();
                        }
                    }
                }
            } else if ("com.dalvadex.shangm.action.ACTION_GP_DIS_TOUCH_RESYCLEVIEW".equals(intent.getAction())) {
                // Resets the input area to its idle state: no keyboard, audio button shown, send
                // button and audio panel hidden.
                et_content_b.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(pdView.getWindowToken(), 0);

                ll_audio.setVisibility(View.VISIBLE);
                tv_send_text.setVisibility(View.GONE);
                ll_bt_audio.setVisibility(View.GONE);
                if (gp.getTfInfoStr() != null) {
                    ll_singPic.setVisibility(View.VISIBLE);// 相册
                }
            } else if ("com.dalvadex.shangm.action.ACTION_GP_REQUST_PERMMITION".equals(intent.getAction())) {
                // Same permission checks as pressing the record button, with the same request
                // codes.
                if (PermissionUtils.getRecordState() == -2) {//无录音权限
                    if (!PermissionUtils.hasCanRecordAudio(context)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] permissions = {Manifest.permission.RECORD_AUDIO};
                            requestPermissions(permissions, 8);// 设置权限录音
                        } else {
                            toPermissionSettingDialog(context, context.getString(R.string.lb_permission_record_audio));
                        }
                    }
                } else if (!MyAlbumAct.checkReadPermissions(context)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                        requestPermissions(permissions, 2);// 设置权限
                    } else {
                        toPermissionSettingDialog(context, context.getString(R.string.lb_permission_read_external_storage));
                    }
                }

            } else if (("com.dalvadex.shangm.action.ACTION_CHAT_LONG_LISTENNER"+gp.getGno()).equals(intent.getAction())) {
                // "nm" may be "name##oid". Example: "Ann##u1" appends "@Ann " and sets atOid to
                // "u1". The trailing space keeps MyTextWatcher from opening the picker again.
                String name = (String) intent.getSerializableExtra("nm");
                if(name.indexOf("##")>-1){
                    String[] ss =name.split("##");
                    if(ss.length>1){
                        contact =null;
                        name = ss[0];
                        atOid = ss[1];
                    }
                }
                String oldString = et_content_b.getText().toString().trim();
                if (!StringUtils.isEmpty(oldString)) {
                    et_content_b.setText(oldString + "@" + name+ " ");
                } else {
                    et_content_b.setText("@" + name+ " ");
                }
                popupSoftKeyBoard();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_DI_SELECT_TO_BOTTOM");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                }, 300);
            } else if ("com.dalvadex.shangm.action.ACTION_CHAT_CHANCE_MEMNER".equals(intent.getAction())) {
                // The chosen contact's name and a space are appended after the "@" already typed.
                // Example: "hi @" becomes "hi @Ann ". popupSoftKeyBoard runs its delayed step
                // after this text is set.
                contact = (Contact) intent.getSerializableExtra("contact");
                if (contact != null) {
                    atOid = contact.getOid();
                    atPeopleBack = true;
                    popupSoftKeyBoard();
                    String oldString = et_content_b.getText().toString().trim();
                    if (!StringUtils.isEmpty(oldString)) {
                        et_content_b.setText(oldString + contact.getNm() + " ");
                    } else {
                        et_content_b.setText(contact.getNm() + " ");
                    }
                }
                // The first delete key press clears the whole input and then removes this
                // listener.
                et_content_b.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            et_content_b.getText().clear();// 也可以写成mEt.setText("")
                            et_content_b.setOnKeyListener(null);
                        }
                        return false;
                    }
                });
            } else if ("com.dalvadex.shangm.action.ACTION_CHAT_SELECT_SQ".equals(intent.getAction())) {
                if (viewpager != null) {
                    try {
                        viewpager.setCurrentItem(0, true);
                    } catch (Exception e) {
                    }
                }
            } else if (("com.dalvadex.shangm.action.ACTION_JPUSH_REFRSH_DI_NEW_DATA_LTS" + gp.getGno()).equals(intent.getAction())) {//推送
                if (iv_new != null) {
                    // The red dot appears only when the discussion tab is not the one being
                    // viewed.
                    if (selectTab != 1) {//不在讨论界面
                        iv_new.setVisibility(View.VISIBLE);
                    }
                }
            } else if ("com.dalvadex.shangm.action.ACTION_CHAT_DI_HAS_NEW_MSG".equals(intent.getAction())) {
                if (iv_new != null) {
                    iv_new.setVisibility(View.VISIBLE);
                }
            }else if ("com.dalvadex.shangm.action.ACTION_CHAT_GET_NEW_PROD".equals(intent.getAction())) {
                getNewPro();
            }else if ("com.dalvadex.shangm.action.ACTION_CHAT_DIS_SCROLL".equals(intent.getAction())) {
                appbar.setExpanded(false, true);
            }else if ("com.dalvadex.shangm.action.ACTION_CHAT_CHANGE_LR_INTRO_PIC".equals(intent.getAction())) {
                // The first image goes to iv_top. More than one image switches to the slider, and
                // a single image stops the slider and shows iv_top.
                GpInfo gpInfo = (GpInfo) intent.getSerializableExtra("gpInfo");
                if (gpInfo != null && gpInfo.getIgs() != null && gp.getGno().equals(gpInfo.getGno())) {
                    List<String> igs = gpInfo.getIgs();
                    ImageLoader.getInstance().displayImage(igs.get(0),iv_top,ImageUtil.getImageOptionsInstance());

                    if(igs.size()>1){
                        iv_top_slider.setVisibility(View.VISIBLE);
                        iv_top.setVisibility(View.GONE);
                        createTopAniImage(igs);
                    }else{
                        iv_top_slider.setVisibility(View.GONE);
                        iv_top.setVisibility(View.VISIBLE);
                        iv_top_slider.stopAutoCycle();
                    }
                }
            }else if ("com.dalvadex.shangm.action.ACTION_CHAT_LT_CNT".equals(intent.getAction())) {
                String content = (String) intent.getSerializableExtra("content");
                // The content is JSON with "gno" and "rnkPcs". The rank text is applied only for
                // this group.
                Map<String, String> map = DataGson.getInstance().fromJson(content, Map.class);
                if (map.get("gno") != null && gp.getGno().equals(map.get("gno"))) {
                    if(map.get("rnkPcs")!=null){
                        tv_lt_cnt.setText(map.get("rnkPcs"));
                        tv_lt_cnt.setVisibility(View.VISIBLE);
                        ll_mem.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
