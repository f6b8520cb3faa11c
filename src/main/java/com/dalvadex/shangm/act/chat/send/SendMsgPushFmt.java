/*
 * Drives the bottom compose bar of a GroupChatAct screen: typed text with per-chat drafts and
 * @-mention picking, hold-to-talk voice recording, an emoji pager, and a collapsible panel whose
 * tabs are child fragments. onAttach stores the host, and onCreateView binds views and runs
 * initView, which loads cached expressions and button states and registers LocalReceiver. onStart
 * restores the draft while the text watcher is detached, and onResume attaches it. Recording sends
 * local broadcasts (RECORD, FINISH, CANCEL), and LocalReceiver's handling of the UI_FINISH reply
 * saves and sends the audio message. State is shared with the host's public fields and the static
 * Const.msgBtnState map.
 */
package com.dalvadex.shangm.act.chat.send;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.atperson.AtPersonAct;
import com.dalvadex.shangm.act.chat.mssagefunc.emotion.FaceAdapter;
import com.dalvadex.shangm.act.chat.mssagefunc.emotion.FaceConversionUtil;
import com.dalvadex.shangm.act.chat.mssagefunc.expression.ExpressionAdapter;
import com.dalvadex.shangm.act.chat.mssagefunc.expression.ExpressionPagerAdapter;
import com.dalvadex.shangm.act.chat.mssagefunc.location.CreateLocationAct;
import com.dalvadex.shangm.act.chat.mssagefunc.reward.SendRewardAct;
import com.dalvadex.shangm.act.chat.mssagefunc.video.VideoRecordAct;
import com.dalvadex.shangm.act.chat.mssagefunc.vote.MyCallVoteAct;
import com.dalvadex.shangm.act.chat.utils.GetMsgUtils;
import com.dalvadex.shangm.act.chat.utils.IntentUtils;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.act.qrc.RichScanAct;
import com.dalvadex.shangm.act.view.MyGridView;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.DraftMsgDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.fragment.BaseFmt;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.group.MsgBtnState;
import com.dalvadex.shangm.model.group.MsgBtnStateResp;
import com.dalvadex.shangm.model.group.expression.Expression;
import com.dalvadex.shangm.model.group.expression.ExpressionEmos;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.msg.DraftMsg;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.service.GroupMsgSendAudioService;
import com.dalvadex.shangm.service.GroupReceiveService;
import com.dalvadex.shangm.service.MsgBtnStateService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.SoftKeyboardUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the soft-keyboard observer in onCreateView and as the click listener of the
 * bar buttons in initView, so onSoftKeyBoardChange and onClick are the entry points for keyboard
 * and button events.
 */
public class SendMsgPushFmt extends BaseFmt implements SoftKeyboardUtil.OnSoftKeyboardChangeListener, View.OnClickListener {
    /**
     * Also the key under which DialogUtils.disProgress closes a progress dialog in onDestroy.
     */
    public static final String TAG = "SendMsgPushFmt";

    /**
     * App-cache key for the last chosen panel tab. setTabSelection stores "0" or "1", and initView
     * parses it back into index unless act.gp.getIsPublic() is "Y".
     */
    public static final String LAST_SELECT_TAG = "LAST_SELECT_TAG";

    @BindView(R.id.ll_title)
    LinearLayout ll_title;
    @BindView(R.id.ll_chat_board)
    LinearLayout ll_chat_board;
    @BindView(R.id.et_content)
    EditText et_content;
    @BindView(R.id.view_hide)
    View view_hide;
    @BindView(R.id.iv_audio_switch_id)
    ImageView iv_audio_switch_id;
    @BindView(R.id.et_content_audio_id)
    TextView et_content_audio_id;
    @BindView(R.id.view_site)
    View view_site;
    @BindView(R.id.iv_face)
    ImageView iv_face;
    @BindView(R.id.iv_more_type)
    ImageView iv_more_type;
    @BindView(R.id.tv_send_text)
    TextView tv_send_text;
    @BindView(R.id.iv_hidden)
    ImageView iv_hidden;
    @BindView(R.id.vPager)
    ViewPager vPager;
    @BindView(R.id.ll_expressions)
    LinearLayout ll_expressions;
    @BindView(R.id.ll_face_container)
    LinearLayout ll_face_container;
    LinearLayout ll_express_type;
    LinearLayout mExpressionContainer;
    @BindView(R.id.ll_push)
    LinearLayout ll_push;
    @BindView(R.id.ll_push_content)
    LinearLayout ll_push_content;
    @BindView(R.id.ll_push_nomal_temp)
    LinearLayout ll_push_nomal_temp;
    @BindView(R.id.iv_common)
    ImageView iv_common;
    @BindView(R.id.tv_common)
    TextView tv_common;
    @BindView(R.id.ll_common)
    LinearLayout ll_common;
    @BindView(R.id.iv_pdu)
    ImageView iv_pdu;
    @BindView(R.id.tv_pdu)
    TextView tv_pdu;
    @BindView(R.id.ll_pdu)
    LinearLayout ll_pdu;
    @BindView(R.id.iv_disport)
    ImageView iv_disport;
    @BindView(R.id.tv_disport)
    TextView tv_disport;
    @BindView(R.id.ll_disport)
    LinearLayout ll_disport;
    @BindView(R.id.iv_ent_cmt)
    ImageView iv_ent_cmt;
    @BindView(R.id.tv_ent_cmt)
    TextView tv_ent_cmt;
    @BindView(R.id.ll_ent_cmt)
    LinearLayout ll_ent_cmt;

    /**
     * Set in onAttach by casting the host activity. Nearly every method dereferences act and
     * act.gp, so the fragment works only while attached to a GroupChatAct.
     */
    public GroupChatAct act;

    private Bitmap pickupBitmap;

    /**
     * Child fragment manager assigned in initView; setTabSelection opens a new transaction from it
     * on every call.
     */
    private FragmentManager fragmentManager;
    /**
     * Transaction for the current setTabSelection call. hideFragments adds its hides to it, so it
     * must already have been begun, and it is committed at the end of setTabSelection.
     */
    private FragmentTransaction transaction;

    // 全部三个page
    private SendMsgTypeAllFmt allFmt;
    // 人对人三个page
    private SendMsgTypePduFmt pduFmt;
    // :不开公共占位
    private SendMsgTypeDisPortFmt disportFmt;
    // 第三方
    private SendMsgTypeEntCmtFmt entCmtFmt;

    /**
     * Root view inflated in onCreateView; it is also the anchor passed to showAtLocation for the
     * recording popup.
     */
    private View mView;

    private LayoutInflater inflater;
    /**
     * True from the press that starts a recording until release, finishRecorder or the UI_FINISH
     * broadcast ends it. Touch UP and MOVE handling and RecorderCountDown act only while it is
     * set.
     */
    private boolean isActiveRecorder = false;
    /**
     * Set when the finger moves far enough above the talk button during a recording; release then
     * broadcasts CANCEL instead of FINISH.
     */
    private boolean isCancel = false;
    /**
     * True while the finger is down on the talk button. AudioCountDown updates the elapsed time
     * only then, and a 60-unit UI_FINISH restarts recording only then.
     */
    private boolean isPressRecorder = false;
    private boolean selectMoreType = false;
    /**
     * Copied from act.isAdmin in onAttach and refreshed just before the @ picker opens, which
     * receives it as the isAdmin extra.
     */
    private boolean isadmin; //是否是群主或管理员
    private InputMethodManager inputMethodManager;
    /**
     * Recording status popup. Whichever of didRecorderProgressing or didRecorderCancel runs first
     * creates it lazily around vPop, and it is reused afterwards.
     */
    private PopupWindow pWin;
    private View vPop;
    private boolean atPeopleBack = false; //是否是选择@人回来
    private boolean clickAudioBtn = false; //点击音频按钮
    private boolean clickFaceBtn = false; //点击表情按钮
    /**
     * Token type from the stored login info. When it equals "anony", the voice, face and more
     * buttons, and gaining focus in the text box, open LoginAct instead.
     */
    private String token_type = null;
    /**
     * Page-indicator images for the current expression category; a new list is created only when a
     * category needs more than one page.
     */
    private List<ImageView> dotViews;
    @BindView(R.id.ll_dot)
    LinearLayout ll_dot;
    private ImageView dotImg;
    private View dotView;
    /**
     * One inflated grid view per page of the current category, handed to ExpressionPagerAdapter in
     * initAdapter.
     */
    private List<View> gViews;
    public static final int PAGE_MAX_BTN = 8;
    /**
     * Member picked through ACTION_CHAT_CHANCE_MEMNER; passed to LoadChatDataUtils.sendTextMsg and
     * cleared after each send.
     */
    private Contact contact;
    /**
     * Oid of the mentioned member. It goes into the outgoing text message and the saved draft, is
     * restored from the draft in initDragView, and is cleared after a send.
     */
    private String atOid;
    private View pdView;
    /**
     * JSON list of ExpressionEmos categories read from the config key GROUP_EXPRESSION; stays null
     * when that entry is absent.
     */
    private String expression_cahe = null;
    private List<ExpressionEmos> emos;
    /**
     * Label of the fourth panel tab. It starts as a string resource, and initEntBtnData replaces
     * it with the cached name when one is present.
     */
    private String ent_text;
    /**
     * Image URLs for the fourth tab in its unselected and selected states; when empty, setTabState
     * falls back to bundled drawables.
     */
    private String ent_icon_unclick;
    private String ent_icon_click;
    private String name;
    /**
     * Keyboard height from the previous onSoftKeyBoardChange call; a smaller new height resets the
     * bar to show the more-type button.
     */
    private float tempSoftKeybardHeight;
    /**
     * Screen density, used to turn dp into pixels. For example, 110 dp at density 3.0 gives
     * (int)(330 + 0.5) = 330 px.
     */
    private float scale;

    /**
     * Parsed form of btnStateCache from the last initBtnState call; its list fills
     * Const.msgBtnState.
     */
    public MsgBtnStateResp btnBizResp;
    /**
     * Raw JSON for the fourth tab's name and icons. initEntBtnData reads it from a per-target key
     * for public groups, or from a shared key otherwise.
     */
    public String btnStateBizCache;
    /**
     * Raw JSON of the button-state list from the app cache key MsgBtnState_TAG; reread whenever
     * ACTION_UPDATE_SENDMSG_BTN_STATE arrives.
     */
    private String btnStateCache;

    /**
     * Duration in milliseconds applied to both translate animations in initView.
     */
    private int aminDuration = 300;
    /**
     * Selected page of the expression pager. It is kept when the category changes, so a newly
     * built pager opens at the same page number and highlights its dot there.
     */
    private int curIndex = 0;
    /**
     * Number of pages in the current category, computed in initAdapter.
     */
    private int typePage = 1;
    /**
     * Ten-second countdown started by ACTION_GROUP_AUDIO_R_UI_COUNTDOWN. It is cancelled on
     * release and replaced on each new countdown broadcast.
     */
    private RecorderCountDown recorderCountDown;
    private AlertDialog permissionDialog;

    /**
     * Category tab currently highlighted; its background is reset when another tab is tapped.
     */
    View lastView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        mView = inflater.inflate(R.layout.fmt_group_chat_send_msg_push, null);

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Registers this fragment so onSoftKeyBoardChange receives the keyboard height and
        // visibility.
        SoftKeyboardUtil.observeSoftKeyboard(getActivity(), this);
        // The decor view's window token is what every hideSoftInputFromWindow call in this
        // fragment passes.
        pdView = getActivity().getWindow().peekDecorView();

        ButterKnife.bind(this, mView);

        ent_text = getString(R.string.lb_enterprise_customized);

        // token_type stays null unless a login record with a non-empty token type exists, so
        // without a stored login none of the "anony" redirects to LoginAct fire.
        LoginResponse loginResponse = LoginDao.getLoginInfo(mApp.db);
        if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())) {
            token_type = loginResponse.getToken_type();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        scale = metrics.density;
        initView();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (act != null && act.gp != null) {
            DraftMsg draft = DraftMsgDao.getDraft(mApp.db, act.gp.getGno());
            if (draft != null) {
                popupSoftKeyBoard();
            }
        }

        // The watcher is attached after onStart has run initDragView. Restoring the draft text
        // therefore does not re-save the draft or trigger the @ picker.
        et_content.removeTextChangedListener(textWatcher);
        // Removing before adding leaves exactly one registration, even when onResume runs again
        // without an onStart in between.
        et_content.addTextChangedListener(textWatcher);
    }

    @Override
    public void onStart() {
        super.onStart();
        et_content.removeTextChangedListener(textWatcher);
        // Re-reads the draft from the database on every start, so text saved by the watcher is put
        // back when the screen returns.
        initDragView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a GroupChatAct; isadmin is a snapshot of act.isAdmin at
        // this moment.
        act = (GroupChatAct) activity;
        isadmin = act.isAdmin;
    }

    @Override
    public void onDestroy() {
        // Tears down what initView and recording created: the popup, the local receiver
        // registration and the running 60-second count.
        super.onDestroy();
        if (pWin != null && pWin.isShowing()) {
            pWin.dismiss();
        }
        if (localReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
        }
        DialogUtils.disProgress(TAG);
        if (audioCountDown != null) {
            audioCountDown.cancel();
            audioCountDown = null;
        }
    }

    /**
     * Runs once from onCreateView after binding. fragmentManager is assigned before initBtnState,
     * which ends in setTabSelection and needs it, and the receiver is registered last.
     */
    private void initView() {
        mExpressionContainer = (LinearLayout) mView.findViewById(R.id.ll_face_container);
        mViewPager = (ViewPager) mView.findViewById(R.id.vPager);
        ll_express_type = (LinearLayout) mView.findViewById(R.id.ll_expressions);

        // Starting state: view_hide, whose tap calls hidePush, is invisible but keeps its space,
        // while the face button and view_site are removed from layout.
        view_hide.setVisibility(View.INVISIBLE);

        iv_face.setVisibility(View.GONE);

        view_site.setVisibility(View.GONE);

        showFunction();

        emos = new ArrayList<ExpressionEmos>();
        // When the cached entry is missing or empty, emos stays an empty list and addExpressType
        // adds no category tabs.
        if (SyConfigDao.getData(mApp.db, "GROUP_EXPRESSION") != null) {
            expression_cahe = SyConfigDao.getData(mApp.db, "GROUP_EXPRESSION");
        }
        Type t = new TypeToken<ArrayList<ExpressionEmos>>() {
        }.getType();
        if (!StringUtils.isEmpty(expression_cahe)) {
            emos = DataGson.getInstance().fromJson(expression_cahe, t); // 获取数据
        }
        addExpressType(emos, ll_express_type);

        // vPop is inflated once, and every later popup update reuses this same view.
        if (vPop == null) {
            vPop = LayoutInflater.from(getActivity()).inflate(R.layout.pop_group_msg_recorder_status, null);
        }
		/* 录音开始 */
        iv_audio_switch_id.setTag("0");
        iv_audio_switch_id.setOnClickListener(this);

        // Press, move and release on the talk button drive the whole recording flow in
        // AudioTouchListener.
        et_content_audio_id.setOnTouchListener(new AudioTouchListener());

        iv_hidden.setOnClickListener(this);
        iv_more_type.setOnClickListener(this);
        iv_face.setOnClickListener(this);
        view_hide.setOnClickListener(this);

        et_content.setFocusable(true);
        et_content.setFocusableInTouchMode(true);
        // Any focus change on the text box closes the emoji panel; see EtChangeListener.
        et_content.setOnFocusChangeListener(new EtChangeListener());
        tv_send_text.setOnClickListener(this);

        bShowAction.setDuration(aminDuration);
        bHiddenAction.setDuration(aminDuration);

        fragmentManager = getChildFragmentManager();
        // Whether this cache entry is empty decides below whether the tabs can be built now.
        btnStateCache = mApp.getCacheString("MsgBtnState_TAG");
        // Replaced with an empty static map so states from an earlier screen do not linger until
        // initBtnState fills it.
        Const.msgBtnState = new ArrayMap<>();

        // Restores the last tab only for groups whose isPublic is not "Y". parseInt expects the
        // "0" or "1" that setTabSelection stores, and initBtnState may still override index.
        if (!StringUtils.isEmpty(mApp.getCacheString(LAST_SELECT_TAG))) {
            if (!"Y".equals(act.gp.getIsPublic())) {
                index = Integer.parseInt(mApp.getCacheString(LAST_SELECT_TAG));
            }
        }

        // With a cache, the tabs are built at once. Otherwise MsgBtnStateService is started, and
        // the tabs are built when ACTION_UPDATE_SENDMSG_BTN_STATE arrives, because the receiver
        // then rereads the cache and calls initBtnState.
        if (!StringUtils.isEmpty(btnStateCache)) {
            initBtnState();
        } else {
            act.startService(new Intent(act, MsgBtnStateService.class));
        }

        // Registered with the local broadcast manager and unregistered in onDestroy. The
        // long-press action carries the group number as a suffix, so only events for this act.gp
        // match.
        localReceiver = new LocalReceiver();
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_UI_FINISH");
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_UI_START");
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_UI_COUNTDOWN");
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_SEND_MSG_VOTE_TO_PERSON_OR_GROPU");
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_UPDATE_SENDMSG_BTN_STATE");
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_SENDMSG_BTN_PANEL_2");
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_CHAT_CHANCE_MEMNER");
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_CHAT_LONG_LISTENNER" + act.gp.getGno());
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_NO_PERMISSION");
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_GAG");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver, localFilter);
    }

    /**
     * Puts the bar in its idle look: send button hidden, template row shown.
     */
    public void showFunction() {
        tv_send_text.setVisibility(View.GONE);
        ll_push_nomal_temp.setVisibility(View.VISIBLE);
    }

    /**
     * 恢复草稿内容
     */
    private void initDragView() {
        // atOid is restored with the text, so the next edit re-saves the draft with the same
        // mention. The more-type button is hidden here; popupSoftKeyBoard shows the send button
        // 300 ms later if the text is non-empty.
        if (act != null && act.gp != null) {
            DraftMsg draft = DraftMsgDao.getDraft(mApp.db, act.gp.getGno());
            if (draft != null) {
                atOid = draft.getAtOid();
                popupSoftKeyBoard();
                if (draft.getTxt() != null) {
                    et_content.setText(draft.getTxt());
                }
                ll_push_nomal_temp.setVisibility(View.VISIBLE);
                iv_more_type.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_text:
                if (et_content.getText().toString().trim() != null) {
                    // Text is trimmed, so input of only spaces counts as empty and shows the
                    // prompt instead of sending.
                    String text = et_content.getText().toString().trim();
                    if (text.length() > 0) {
                        // The message is saved as a temporary row and a per-group refresh is
                        // broadcast before LoadChatDataUtils.sendTextMsg is called, with the
                        // picked contact and atOid passed through.
                        GMsg msg = GetMsgUtils.createTextMsg(text.toString(), act.gp, atOid);
                        MsgDao.saveTempGmsg(mApp.db, msg);
                        Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + act.gp.getGno());
                        LocalBroadcastManager.getInstance(act).sendBroadcast(sMsgIntent);
                        LoadChatDataUtils.sendTextMsg(act, text, act.gp.getGno(), "gp", contact, atOid, msg);
                        // While the watcher is attached, clearing the box runs its empty branch,
                        // which deletes the draft and broadcasts a draft update. The mention is
                        // cleared after that, so the next message starts without one.
                        et_content.setText("");
                        atOid = null;
                        contact = null;
                    } else {
                        DialogUtils.showMessage(act, "请输入文本");
                    }
                }
                break;
            case R.id.view_hide:
                hidePush();
                break;
            case R.id.iv_audio_switch_id:
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    startActivity(new Intent(getActivity(), LoginAct.class));
                } else {
                    // Tag "0" switches to voice mode: the keyboard and panel close and the talk
                    // button replaces the text box. Tag "1" switches back and raises the keyboard.
                    String tag = v.getTag().toString();
                    if ("0".equals(tag)) {
                        clickAudioBtn = true;
                        iv_audio_switch_id.setTag("1");
                        iv_audio_switch_id.setImageResource(R.drawable.icon_keyboard_btn);
                        et_content_audio_id.setVisibility(View.VISIBLE);
                        et_content.setVisibility(View.GONE);
                        hidePush();
                        hideSoftKeyBoard();
                    } else {
                        clickAudioBtn = false;
                        iv_audio_switch_id.setTag("0");
                        iv_audio_switch_id.setImageResource(R.drawable.icon_audiorecord_btn);
                        et_content_audio_id.setVisibility(View.GONE);
                        et_content.setVisibility(View.VISIBLE);
                        et_content.setFocusable(true);
                        et_content.setFocusableInTouchMode(true);
                        popupSoftKeyBoard();
                    }
                }
                break;
            case R.id.iv_face:
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    startActivity(new Intent(getActivity(), LoginAct.class));
                } else {
                    // Opening the face panel also forces text mode, so the voice button's icon and
                    // tag return to their keyboard state.
                    if (mExpressionContainer.getVisibility() == View.GONE) {
                        clickFaceBtn = true;
                        showEmojiPush();
                        iv_audio_switch_id.setTag("0");
                        iv_audio_switch_id.setImageResource(R.drawable.icon_audiorecord_btn);
                        et_content_audio_id.setVisibility(View.GONE);
                        et_content.setVisibility(View.VISIBLE);
                    } else {
                        hideEmojiPush();
                    }
                }
                break;
            case R.id.iv_more_type:
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    startActivity(new Intent(getActivity(), LoginAct.class));
                } else {
                    // Hides the keyboard first, then shows the panel 300 ms later. The input mode
                    // is reset to text at once, before the delayed part runs.
                    if (ll_push.getVisibility() == View.GONE) {
                        et_content.clearFocus();
                        inputMethodManager.hideSoftInputFromWindow(
                                pdView.getWindowToken(), 0);

                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Builds or re-shows the selected tab's page, then scrolls the
                                // message list to its last item; any exception from that scroll is
                                // ignored.
                                setTabSelection();
                                iv_hidden.setImageResource(R.drawable.icon_gray_down_arrow);
                                ll_push.setVisibility(View.VISIBLE);

                                act.v_divider.setVisibility(View.GONE);
                                act.v_divider1.setVisibility(View.VISIBLE);
                                try {
                                    if (act.msgs.size() > 0) {
                                        act.mLayoutManager.scrollToPositionWithOffset(act.msgs.size() - 1, 0);
                                    }
                                } catch (Exception e) {
                                }

                                ll_title.setVisibility(View.VISIBLE);
                                view_hide.setVisibility(View.VISIBLE);
                                iv_hidden.setVisibility(View.VISIBLE);
                                mExpressionContainer.setVisibility(View.GONE);
                            }
                        }, 300);

                        iv_audio_switch_id.setTag("0");
                        iv_audio_switch_id.setImageResource(R.drawable.icon_audiorecord_btn);
                        et_content_audio_id.setVisibility(View.GONE);
                        et_content.setVisibility(View.VISIBLE);
                    } else {
                        hidePush();
                    }
                }
                break;
            case R.id.iv_hidden:
                // The arrow toggles the panel; showPush and hidePush both call setTabSelection.
                if (ll_push.getVisibility() == View.GONE) {
                    showPush();
                } else {
                    hidePush();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds one tab per category in ll_express and selects the first. A category with no image
     * URL is shown in mode 0 (7 by 3 small faces), otherwise mode 1 (4 by 2 images). With
     * categories [A without image, B with image], the grid opens in mode 0 and tapping B rebuilds
     * it in mode 1. A null list leaves the row untouched.
     */
    private void addExpressType(List<ExpressionEmos> expressionEmos, LinearLayout ll_express) {
        if (expressionEmos != null) {
            // Existing tabs are removed first, so calling again replaces the row rather than
            // appending to it.
            ll_express.removeAllViews();
            for (int i = 0; i < expressionEmos.size(); i++) {
                final ExpressionEmos expressionEmos2 = expressionEmos.get(i);
                // Inflated with attachToRoot false so the row's layout params apply, then added
                // explicitly below.
                final View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_group_expression_type, ll_express, false);
                ImageView mImg = (ImageView) view.findViewById(R.id.img_type);
                if (expressionEmos2 != null && !StringUtils.isEmpty(expressionEmos2.getImg())) {
                    // Loads a thumbnail URL derived by StringUtils.getThumbBmpUrl; categories
                    // without an image show a default emoji drawable.
                    String imgurl = StringUtils.getThumbBmpUrl(expressionEmos2.getImg());
                    ImageLoader.getInstance().displayImage(imgurl, mImg, ImageUtil.getAdOptionsInstance());
                } else
                    mImg.setImageResource(R.drawable.emoji_1);
                ll_express.addView(view);
                // The first tab starts highlighted and becomes lastView, matching the grid built
                // just below for that same category.
                if (i == 0) {
                    view.setBackgroundResource(R.color.color_e2e2e2);
                    lastView = view;
                }
                //判断 表情分类 不管生僻表情
                if (i == 0 && expressionEmos.get(0).getImg() == null) {
                    initAdapter(0, expressionEmos.get(0).getEmos());
                } else if (i == 0) {
                    initAdapter(1, expressionEmos.get(0).getEmos());
                }
                // The tab carries its category as a tag, so the click handler needs no index and
                // rebuilds the grid straight from it.
                view.setTag(expressionEmos2);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ExpressionEmos emos_ = (ExpressionEmos) v.getTag();
                        if (emos_.getImg() == null) {
                            initAdapter(0, emos_.getEmos());
                        } else {
                            initAdapter(1, emos_.getEmos());
                        }
                        if (lastView != null) {
                            lastView.setBackgroundResource(R.color.color_f5f5f5);
                        }
                        view.setBackgroundResource(R.color.color_e2e2e2);
                        lastView = view;
                    }
                });

            }
        }
    }

    /**
     * Splits a category into pages of grid views and installs them in mViewPager. position is a
     * mode, not an index: 0 gives 21 per page in 7 columns with FaceAdapter, any other value 8 per
     * page in 4 columns with ExpressionAdapter. A null or empty list returns without touching the
     * current pager.
     */
    private void initAdapter(int position, List<Expression> emos) {
        if (emos != null) {
            if (emos == null || emos.size() == 0) {
                return;
            }
            gViews = new ArrayList<View>();
            int btnSize = emos.size(); //获取表情数量
            int page_count; //每页表情数量
            /*不管生僻表情*/
            if (position == 0) {
                page_count = 7 * 3;//3行
            } else {
                page_count = 4 * 2;//两行
            }
            // Ceiling division: with 21 per page, 45 items give 45 / 21 = 2 with remainder 3, so 3
            // pages; 21 or fewer items give 1 page.
            if (btnSize > page_count) {
                typePage = btnSize / page_count; //页数=数量//每页数量
                //随机 表情数不到一页的
                if (btnSize % page_count > 0) {
                    typePage++;
                }
            } else {
                typePage = 1;
            }
            //多于一页
            if (typePage > 1) {
                dotViews = new ArrayList<ImageView>();
            }
            List<Expression> pageBtn = null;
            // Old dots are removed on every call, including when the new category has a single
            // page.
            ll_dot.removeAllViews();
            for (int i = 0; i < typePage; i++) {
                View gView;
                MyGridView gv;
                if (position == 0) {
                    gView = inflater.inflate(R.layout.fmt_chat_expression2, null);
                    /*不管生僻表情*/
                    gv = (MyGridView) gView.findViewById(R.id.gridview);

                } else {
                    gView = inflater.inflate(R.layout.fmt_chat_expression, null);
                    gv = (MyGridView) gView.findViewById(R.id.gridview);
                }
                if (position == 0) {
                    /*不管生僻表情*/
                    gv.setNumColumns(7);
                } else {
                    gv.setNumColumns(4);
                }
                // The last page takes everything left: for 45 items it is subList(42, 45). Earlier
                // pages take full slices such as subList(0, 21). Each slice is copied into a new
                // ArrayList, so the padding below does not alter emos.
                if (i == (typePage - 1)) {
                    pageBtn = new ArrayList<Expression>(emos.subList(i * page_count, btnSize));
                } else {
                    if (i * page_count < emos.size() && (i + 1) * page_count < emos.size())
                        //保存List的子列表视图
                        pageBtn = new ArrayList<Expression>(emos.subList(i * page_count, (i + 1) * page_count));
                }

                // Pages shorter than five entries are padded with nulls up to five, so the 3-item
                // last page above gets 2 null cells. The adapters receive these nulls.
                if (pageBtn.size() < 5) {
                    int lest = (5 - pageBtn.size());
                    for (int j = 0; j < lest; j++) {
                        pageBtn.add(null);
                    }
                }
                // Both adapters get this fragment as their second argument.
                if (position == 0) {
                    FaceAdapter faceAdapter = new FaceAdapter(pageBtn, this);
                    gv.setAdapter(faceAdapter);
                } else {
                    //4x2
                    ExpressionAdapter expressionAdapter = new ExpressionAdapter(pageBtn, this);
                    gv.setAdapter(expressionAdapter);
                }
                // One dot per page, with the page at curIndex drawn highlighted.
                if (dotViews != null && typePage > 1) {
                    dotView = inflater.inflate(R.layout.item_dot, null);
                    dotImg = (ImageView) dotView.findViewById(R.id.iv_dot);
                    if (i == curIndex) {
                        dotImg.setBackgroundResource(R.drawable.dot_b5b5b5);
                    } else {
                        dotImg.setBackgroundResource(R.drawable.dot_gray);
                    }
                    dotViews.add(dotImg);
                    ll_dot.addView(dotView);
                }
                gViews.add(gView);
            }
            // Single-page categories hide the dot row with INVISIBLE, which keeps its space in the
            // layout.
            if (dotViews != null && typePage > 1) {
                setDot(curIndex);
                ll_dot.setVisibility(View.VISIBLE);
            } else {
                ll_dot.setVisibility(View.INVISIBLE);
            }
            // A new adapter and page listener are set on each call; setCurrentItem returns to the
            // page kept in curIndex.
            mViewPager.setAdapter(new ExpressionPagerAdapter(gViews));
            mViewPager.setOnPageChangeListener(new PageChangeListener());
            mViewPager.setCurrentItem(curIndex);

        }
    }

    /**
     * Converts the expression's id and character into a styled span through FaceConversionUtil and
     * appends it at the end of the text, not at the cursor. When the watcher is attached, the
     * draft is saved as for typed text. The text box's tag keeps the last expression added.
     */
    public void sendGenerExpression(Expression expression) {
        SpannableStringBuilder spannableString = FaceConversionUtil.getInstace().addFace(getActivity(),
                expression.getId(), expression.getCharacter());
        et_content.setTag(expression);
        et_content.append(spannableString);
    }


    /**
     * Only page selection matters here: it moves the highlighted dot and stores the page.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Skipped until a dot list has been built for a multi-page category.
            if (gViews != null && dotViews != null) {
                setDot(position);
                curIndex = position;
            }

        }
    }

    /**
     * The parameter shadows the curIndex field. Each dot is set either highlighted or plain, so
     * exactly one is highlighted when the index is in range. Requires dotViews to be non-null.
     */
    private void setDot(int curIndex) {
        int size = dotViews.size();
        for (int i = 0; i < size; i++) {
            if (i == curIndex)
                dotViews.get(i).setBackgroundResource(R.drawable.dot_b5b5b5);
            else
                dotViews.get(i).setBackgroundResource(R.drawable.dot_gray);
        }
    }

    /**
     * Rebuilds the tab row from btnStateCache. It refills Const.msgBtnState, loads the fourth
     * tab's label and icons, decides from act.gp's fields which tabs are visible and clickable,
     * may force index, and ends by showing the chosen page. When getTp() is not "25", public
     * groups keep only the fourth tab, otp "BS" fixes the first, and others get listeners on the
     * first three. Called from initView and for each ACTION_UPDATE_SENDMSG_BTN_STATE.
     */
    void initBtnState() {
        Const.msgBtnState = new ArrayMap<String, MsgBtnState>();
        // States are keyed by getTp(); entries sharing a key overwrite one another, so the last
        // one in the list wins.
        btnBizResp = MsgBtnStateResp.fromJson(btnStateCache);
        if (btnBizResp != null && btnBizResp.getGmts() != null) {
            List<MsgBtnState> gmts = btnBizResp.getGmts();
            if (gmts != null && gmts.size() > 0) {
                for (MsgBtnState mbs : gmts) {
                    Const.msgBtnState.put(mbs.getTp(), mbs);
                }
            }
        }
        // Must run before setTabSelection, because setTabState reads the ent_text and icon URLs
        // this sets.
        initEntBtnData();
        /*************************************
         * 私有群
         **************************************/
        if (!"25".equals(act.gp.getTp())) {
            /*************************************
             * 公共占位群
             **************************************/
            if ("Y".equals(act.gp.getIsPublic())) {

                index = 3;

                ll_common.setVisibility(View.GONE);
                ll_pdu.setVisibility(View.GONE);
                ll_disport.setVisibility(View.GONE);

                view_site.setVisibility(View.VISIBLE);
                ll_common.setOnClickListener(null);
                ll_pdu.setOnClickListener(null);
                ll_disport.setOnClickListener(null);
                //第三方
            } else if ("BS".equals(act.gp.getOtp())) {

                // For otp "BS" the panel is fixed on the first tab; the other tabs are INVISIBLE,
                // keeping their places but not shown.
                index = 0;
                ll_pdu.setVisibility(View.INVISIBLE);
                ll_disport.setVisibility(View.INVISIBLE);
                ll_ent_cmt.setVisibility(View.INVISIBLE);
                //系统群聊，	商务群聊
            } else {

                // In this branch index keeps whatever initView restored from the cache.
                ll_common.setOnClickListener(pageSelectListen);
                ll_pdu.setOnClickListener(pageSelectListen);
                ll_disport.setOnClickListener(pageSelectListen);
                ll_common.setVisibility(View.VISIBLE);
                ll_pdu.setVisibility(View.INVISIBLE);
                ll_disport.setVisibility(View.INVISIBLE);
                view_site.setVisibility(View.GONE);
            }
            // Every group outside the "25" branch gets a listener on the fourth tab, including
            // public groups whose other tabs were just removed.
            ll_ent_cmt.setOnClickListener(pageSelectListen);

        } else {
            // When getTp() is "25", the extra tabs are offered only if the logged-in user's
            // getUoid() equals act.gp.getOid(); anyone else is fixed on the first tab.
            ll_common.setOnClickListener(pageSelectListen);
            if (act.user != null && act.gp != null && !StringUtils.isEmpty(act.user.getUoid()) && !StringUtils.isEmpty(act.gp.getOid())
                    && act.user.getUoid().equals(act.gp.getOid())) {
                ll_pdu.setOnClickListener(pageSelectListen);
                ll_disport.setOnClickListener(pageSelectListen);
                ll_ent_cmt.setOnClickListener(pageSelectListen);

                ll_pdu.setVisibility(View.INVISIBLE);
                ll_disport.setVisibility(View.INVISIBLE);
                ll_ent_cmt.setVisibility(View.VISIBLE);
            } else {

                index = 0;
                ll_pdu.setVisibility(View.INVISIBLE);
                ll_disport.setVisibility(View.INVISIBLE);
                ll_ent_cmt.setVisibility(View.INVISIBLE);
            }
        }

        setTabSelection();
    }

    /**
     * Public groups read a cache entry keyed by their getTargetOid(); all others share
     * BIZ_MsgBtnState_TAG. Only non-empty fields replace the current label and icons, so missing
     * fields keep their earlier values.
     */
    void initEntBtnData() {
        if ("Y".equals(act.gp.getIsPublic())) {
            btnStateBizCache = mApp.getCacheString("PCA_MsgBtnState_TAG_" + act.gp.getTargetOid());
        } else {
            btnStateBizCache = mApp.getCacheString("BIZ_MsgBtnState_TAG");
        }

        if (!StringUtils.isEmpty(btnStateBizCache)) {
            MsgBtnStateResp resp = MsgBtnStateResp.fromJson(btnStateBizCache);

            if (resp != null) {
                if (!StringUtils.isEmpty(resp.getGcname())) {
                    ent_text = resp.getGcname();
                }
                if (!StringUtils.isEmpty(resp.getIc())) {
                    ent_icon_unclick = resp.getIc();
                }
                if (!StringUtils.isEmpty(resp.getCic())) {
                    ent_icon_click = resp.getCic();
                }
            }
        }
    }

    /**
     * Shows or updates the popup in its recording look: mic background, running animation,
     * elapsed-time text and the slide-up hint. Called on press, on a restart after 60, and when
     * the finger moves back out of the cancel zone. The popup is shown only if not already
     * visible, so repeat calls just change its content.
     */
    private void didRecorderProgressing() {
        if (pWin == null) {
            pWin = new PopupWindow(vPop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }
        vPop.findViewById(R.id.fl_recording_bg_id).setVisibility(View.VISIBLE);
        ((FrameLayout) vPop.findViewById(R.id.fl_recording_bg_id)).setBackgroundResource(R.drawable.icon_mic_icon);
        vPop.findViewById(R.id.fl_recording_countTime_id).setVisibility(View.INVISIBLE);
        vPop.findViewById(R.id.tv_recording_count_down).setVisibility(View.VISIBLE);
        ((TextView) vPop.findViewById(R.id.tv_recording_count_down)).setTextColor(getActivity().getResources().getColor(R.color.color_ffffff));
        vPop.findViewById(R.id.fl_recording_progress_id).setVisibility(View.VISIBLE);
        vPop.findViewById(R.id.iv_recording_progress_id).setVisibility(View.VISIBLE);
        // Attached with setAnimation; didRecorderCancel detaches it again by setting null.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.recorder_status);
        LinearInterpolator lnInter = new LinearInterpolator();
        anim.setInterpolator(lnInter);
        vPop.findViewById(R.id.iv_recording_progress_id).setAnimation(anim);
        vPop.findViewById(R.id.tv_recording_note_id).setVisibility(View.VISIBLE);
        ((TextView) vPop.findViewById(R.id.tv_recording_note_id)).setText(getString(R.string.lb_scroll_to_cancel));
        ((TextView) vPop.findViewById(R.id.tv_recording_note_id)).setTextColor(getActivity().getResources().getColor(R.color.color_ffffff));
        if (!pWin.isShowing()) {
            pWin.showAtLocation(mView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Only dismisses the popup; the callers reset the talk button's text and background
     * themselves.
     */
    private void didRecorderFinish() {
        if (pWin != null && pWin.isShowing()) {
            pWin.dismiss();
        }
    }

    /**
     * Switches the same popup to its cancel look: cancel icon, progress hidden, hint in red. If no
     * popup exists yet, this creates it with outside touches allowed.
     */
    private void didRecorderCancel() {
        if (pWin == null) {
            pWin = new PopupWindow(vPop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            pWin.setOutsideTouchable(true);
        }
        vPop.findViewById(R.id.fl_recording_bg_id).setVisibility(View.VISIBLE);
        ((FrameLayout) vPop.findViewById(R.id.fl_recording_bg_id)).setBackgroundResource(R.drawable.icon_recordcancel_icon);
        vPop.findViewById(R.id.fl_recording_countTime_id).setVisibility(View.INVISIBLE);
        vPop.findViewById(R.id.fl_recording_progress_id).setVisibility(View.INVISIBLE);
        vPop.findViewById(R.id.iv_recording_progress_id).setVisibility(View.INVISIBLE);
        vPop.findViewById(R.id.iv_recording_progress_id).setAnimation(null);
        vPop.findViewById(R.id.tv_recording_note_id).setVisibility(View.VISIBLE);
        ((TextView) vPop.findViewById(R.id.tv_recording_note_id)).setText(getString(R.string.lb_move_hands_cancel));
        ((TextView) vPop.findViewById(R.id.tv_recording_note_id)).setTextColor(getActivity().getResources().getColor(R.color.color_ff0000));
        if (!pWin.isShowing()) {
            pWin.showAtLocation(mView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Selected panel tab: 0, 1, 2 or 3, matching ll_common, ll_pdu, ll_disport and ll_ent_cmt in
     * pageSelectListen. It is set by taps, by initView and initBtnState, and by
     * ACTION_SENDMSG_BTN_PANEL_2.
     */
    private int index = 0;

    /**
     * Shared listener for the four tabs; it maps the tapped view to index and shows that page.
     */
    View.OnClickListener pageSelectListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_common:
                    index = 0;
                    break;
                case R.id.ll_pdu:
                    index = 1;
                    break;
                case R.id.ll_disport:
                    index = 2;
                    break;
                case R.id.ll_ent_cmt:
                    index = 3;
                    break;
                default:
                    break;
            }
            setTabSelection();
        }
    };

    /**
     * Starts a transaction and hides every created page except the one for index. It then adds
     * that page on first use or shows it if hidden; each page fragment is built once, with this
     * fragment as argument, and reused. Only 0 and 1 are saved under LAST_SELECT_TAG. Index 2 has
     * no case, so for it the transaction only hides.
     */
    public void setTabSelection() {
        if (fragmentManager != null) {
            transaction = fragmentManager.beginTransaction();
        }
        hideFragments();
        switch (index) {
            case 0:
                mApp.saveCache(LAST_SELECT_TAG, "0");
                if (allFmt == null) {
                    // Redraws the tab icons and colours for the new selection before the page is
                    // first added.
                    setTabState();
                    allFmt = new SendMsgTypeAllFmt(this);
                    transaction.add(R.id.fl_main_content, allFmt);
                } else {
                    // A page that is already visible is left as it is, and the tab look is not
                    // redrawn.
                    if (allFmt.isHidden()) {
                        setTabState();
                        transaction.show(allFmt);
                    }
                }
                break;
            case 1:
                mApp.saveCache(LAST_SELECT_TAG, "1");
                if (pduFmt == null) {
                    setTabState();
                    pduFmt = new SendMsgTypePduFmt(this);
                    transaction.add(R.id.fl_main_content, pduFmt);
                } else {
                    if (pduFmt.isHidden()) {
                        setTabState();
                        transaction.show(pduFmt);
                    }
                }
                break;
            case 3:
                if (entCmtFmt == null) {
                    setTabState();
                    entCmtFmt = new SendMsgTypeEntCmtFmt(this);
                    transaction.add(R.id.fl_main_content, entCmtFmt);
                } else if (entCmtFmt.isHidden()) {
                    setTabState();
                    transaction.show(entCmtFmt);
                }
                break;
            default:
                break;
        }
        // commitAllowingStateLoss lets this run after the host has saved its state, at the cost
        // that such a change is not part of that saved state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds hide operations to the open transaction, so it must be called after beginTransaction.
     */
    private void hideFragments() {
        if (allFmt != null && index != 0) {
            transaction.hide(allFmt);
        }
        if (pduFmt != null && index != 1) {
            transaction.hide(pduFmt);
        }
        if (disportFmt != null && index != 2) {
            transaction.hide(disportFmt);
        }
        if (entCmtFmt != null && index != 3) {
            transaction.hide(entCmtFmt);
        }
    }

    /**
     * Opens the panel: refreshes the selected page, closes the keyboard, shows title, overlay and
     * arrow, hides the face panel, swaps the host's dividers and scrolls to the last message.
     */
    public void showPush() {
        setTabSelection();
        et_content.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(
                pdView.getWindowToken(), 0);
        iv_hidden.setImageResource(R.drawable.icon_gray_down_arrow);
        ll_push.setVisibility(View.VISIBLE);
        ll_title.setVisibility(View.VISIBLE);
        view_hide.setVisibility(View.VISIBLE);
        iv_hidden.setVisibility(View.VISIBLE);
        mExpressionContainer.setVisibility(View.GONE);

        act.v_divider.setVisibility(View.GONE);
        act.v_divider1.setVisibility(View.VISIBLE);

        try {
            if (act.msgs.size() > 0) {
                act.mLayoutManager.scrollToPositionWithOffset(act.msgs.size() - 1, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Closes the keyboard and, 500 ms later, shows the face panel while hiding the send-type panel
     * and title.
     */
    public void showEmojiPush() {
        et_content.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(pdView.getWindowToken(), 0);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_push.setVisibility(View.GONE);
                ll_title.setVisibility(View.GONE);
                view_hide.setVisibility(View.VISIBLE);
                mExpressionContainer.setVisibility(View.VISIBLE);
            }
        }, 500);


    }

    /**
     * Unlike hidePush, this leaves the tab page, the arrow and the host's dividers as they are.
     */
    public void hideEmojiPush() {
        ll_push.setVisibility(View.GONE);
        ll_title.setVisibility(View.GONE);
        view_hide.setVisibility(View.INVISIBLE);
        mExpressionContainer.setVisibility(View.GONE);
    }

    /**
     * Closes the panels and restores the host's dividers. It also calls setTabSelection, so a
     * commit runs even while hiding, and it scrolls the list to its last message.
     */
    public void hidePush() {
        setTabSelection();
        ll_push.setVisibility(View.GONE);
        ll_title.setVisibility(View.GONE);
        view_hide.setVisibility(View.INVISIBLE);
        iv_hidden.setVisibility(View.INVISIBLE);
        mExpressionContainer.setVisibility(View.GONE);
        act.v_divider.setVisibility(View.VISIBLE);
        act.v_divider1.setVisibility(View.GONE);

        try {
            if (act.msgs.size() > 0) {
                act.mLayoutManager.scrollToPositionWithOffset(act.msgs.size() - 1, 0);
            }
        } catch (Exception e) {
        }

    }

    /**
     * The null checks cover calls made before ButterKnife has bound the views.
     */
    public void hideBottomBoard() {
        if (ll_chat_board != null)
            ll_chat_board.setVisibility(View.GONE);
    }

    public void showBottomBoard() {
        if (ll_chat_board != null)
            ll_chat_board.setVisibility(View.VISIBLE);
    }

    /**
     * Draws every tab as unselected, then highlights index. The fourth tab uses the cached icon
     * URLs when present and bundled drawables otherwise; for index 2 only the text colour changes.
     */
    private void setTabState() {
        iv_common.setImageResource(R.drawable.ic_msg_top_all);
        tv_common.setTextColor(getResources().getColor(R.color.color_7a7e83));
        iv_pdu.setImageResource(R.drawable.ic_msg_type_pdu_unclick);
        tv_pdu.setTextColor(getResources().getColor(R.color.color_7a7e83));
        tv_disport.setTextColor(getResources().getColor(R.color.color_7a7e83));
        if (!StringUtils.isEmpty(ent_icon_unclick)) {
            ImageLoader.getInstance().displayImage(ent_icon_unclick, iv_ent_cmt,
                    ImageUtil.getSendMsgBtnTabBizUnclickOptionsInstance());
        } else {
            iv_ent_cmt.setImageResource(R.drawable.ic_top_orther);
        }
        tv_ent_cmt.setTextColor(getResources().getColor(R.color.color_7a7e83));
        tv_ent_cmt.setText(ent_text);

        switch (index) {
            case 0:
                iv_common.setImageResource(R.drawable.ic_msg_top_all_select);
                tv_common.setTextColor(getResources().getColor(R.color.color_theme));
                break;
            case 1:
                iv_pdu.setImageResource(R.drawable.ic_msg_type_pdu_click);
                tv_pdu.setTextColor(getResources().getColor(R.color.color_theme));
                break;
            case 2:
                tv_disport.setTextColor(getResources().getColor(R.color.color_theme));
                break;
            case 3:
                if (!StringUtils.isEmpty(ent_icon_click)) {
                    ImageLoader.getInstance().displayImage(ent_icon_click, iv_ent_cmt,
                            ImageUtil.getSendMsgBtnTabBizClickOptionsInstance());
                } else {
                    iv_ent_cmt.setImageResource(R.drawable.ic_top_orther_select);
                }
                tv_ent_cmt.setTextColor(getResources().getColor(R.color.color_theme));
                break;
            default:
                break;
        }
    }

    /**
     * Focuses the text box now and shows the keyboard 300 ms later. In that delayed step,
     * non-empty text swaps the more-type button for the send button and moves the cursor to the
     * end. The list scroll runs at once, not after the delay.
     */
    public void popupSoftKeyBoard() {
        et_content.requestFocus();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(et_content, 2);
                if (et_content != null && et_content.getText() != null) {
                    if (et_content.getText().length() > 0) {
                        iv_more_type.setVisibility(View.GONE);
                        tv_send_text.setVisibility(View.VISIBLE);
                    }
                    et_content.setSelection(et_content.getText().toString().length());
                }
            }
        }, 300);
        try {
            if (act.msgs.size() > 0) {
                act.mLayoutManager.scrollToPositionWithOffset(act.msgs.size() - 1, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Used when switching to voice mode and before opening the @ picker.
     */
    public void hideSoftKeyBoard() {
        et_content.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(pdView.getWindowToken(), 0);
    }

    /**
     * Saves or deletes the draft on every change and opens the @ picker when an "@" is typed at
     * the end. For one edit, beforeTextChanged and onTextChanged run before afterTextChanged, so
     * beforeCount, addedChar and beCall describe that edit when afterTextChanged reads them.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Marks that an edit arrived; the picker branch clears it after opening the picker.
            beCall = true;
            Log.i(TAG, "=======" + s);
            // count is the number of new characters and beforeCount the number replaced. Typing
            // "@" gives 1 > 0, so addedChar is true; deleting back to a trailing "@" gives 0 > 1,
            // false, so the picker stays closed.
            if (count > beforeCount)
                addedChar = true;
            else {
                addedChar = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i(TAG, "=====" + s);
            // Stores how many characters this edit replaces, for the comparison in onTextChanged.
            beforeCount = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text shows the send button in place of the more-type button.
            if (!StringUtils.isEmpty(s.toString())) {
                iv_more_type.setVisibility(View.GONE);
                tv_send_text.setVisibility(View.VISIBLE);
                //群tp,公有群Og时的管理
                if ((act.gp.getTp().equals("25") || act.gp.getTp().equals("20"))) {
                    //判断是否输入@
                    if ((s.toString().lastIndexOf("@") == s.toString().length() - 1) && beCall && addedChar) {
                        // Reached only when act.gp.getTp() is "25" or "20", the last character is
                        // "@" and it was just added, e.g. "hi@" typed key by key. The keyboard
                        // closes and AtPersonAct starts 200 ms later with act.gp and the current
                        // admin flag.
                        beCall = false;
                        hideSoftKeyBoard();
                        isadmin = act.isAdmin;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(act, AtPersonAct.class);
                                intent.putExtra("gp", act.gp);
                                intent.putExtra("isAdmin", isadmin);
                                act.startActivity(intent);
                            }
                        }, 200);
                    }
                }

                // The draft is written on every non-empty change with the whole current text and
                // the current atOid. A draft-update broadcast carrying act's gno follows.
                DraftMsg draft = new DraftMsg();
                draft.setGno(act.gp.getGno());
                draft.setTxt(s.toString());
                if (atOid != null) {
                    draft.setAtOid(atOid);
                }
                DraftMsgDao.save(mApp.db, draft);
                Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_DRAFT ");
                String gno = ((GroupChatAct) act).gno;
                intent.putExtra("gno", gno);
                LocalBroadcastManager.getInstance(((GroupChatAct) act).mContext).sendBroadcast(intent);

            } else {
                // Empty text: non-admins still see the send button, while admins get the more-type
                // button back; the draft for this group is deleted either way.
                if (!act.isAdmin) {
                    iv_more_type.setVisibility(View.GONE);
                    tv_send_text.setVisibility(View.VISIBLE);
                } else {
                    iv_more_type.setVisibility(View.VISIBLE);
                    tv_send_text.setVisibility(View.GONE);
                }
                DraftMsgDao.deleteDraft(mApp.db, act.gp.getGno());
                Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_DRAFT ");
                String gno = ((GroupChatAct) act).gno;
                intent.putExtra("gno", gno);
                LocalBroadcastManager.getInstance(((GroupChatAct) act).mContext).sendBroadcast(intent);

            }
        }
    };

    /**
     * Characters the current edit replaces, set in beforeTextChanged.
     */
    private int beforeCount = 0;
    private boolean beCall = false;
    ViewPager mViewPager;
    /**
     * True when the latest edit added more characters than it replaced.
     */
    private boolean addedChar = false; //判断是输入@
    private LocalReceiver localReceiver;

    /**
     * Hold-to-talk handler. DOWN checks permissions, then starts recording and the 60-second
     * count; MOVE switches between the recording and cancel looks; UP ends with FINISH or CANCEL.
     * Returning true on DOWN is what lets this view receive the MOVE and UP events of the same
     * gesture; a permission failure returns false, so the rest of that gesture is not delivered
     * here.
     */
    private class AudioTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v != null) {
                TextView av = (TextView) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // When PermissionUtils.getRecordState() returns -2, the press stops here. On
                    // API 23 and above, a missing microphone permission is requested with code 8;
                    // below that, the settings dialog is shown.
                    if (PermissionUtils.getRecordState() == -2) {
                        if (!PermissionUtils.hasCanRecordAudio(getActivity())) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                String[] permissions = {Manifest.permission.RECORD_AUDIO};
                                requestPermissions(permissions, 8);
                            } else {
                                toPermissionSettingDialog(getActivity(), getString(R.string.lb_permission_record_audio));
                            }
                        }
                        return false;
                    }
                    // Storage read and write are also needed: request code 2 on API 23 and above,
                    // the settings dialog below. The press ends in both cases.
                    if (!MyAlbumAct.checkReadPermissions(getActivity())) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                            requestPermissions(permissions, 2);
                            return false;
                        } else {
                            toPermissionSettingDialog(getActivity(), getString(R.string.lb_permission_read_external_storage));
                            return false;
                        }
                    }

                    // Set only after both permission checks pass. A second DOWN while already
                    // recording skips the block below and returns false.
                    isPressRecorder = true;
                    //非录音状态
                    if (!isActiveRecorder) {
                        // The screen is kept on for the length of the recording; UP and UI_FINISH
                        // clear the flag.
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        isActiveRecorder = true;
                        //Changing text
                        av.setText(getString(R.string.lb_move_end));
                        av.setBackgroundResource(R.drawable.btn_record_audio_selector_active);
                        didRecorderProgressing();
                        // Broadcasts a pause first, then the record request, and restarts the
                        // 60-second count from zero.
                        Intent stopIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_PAUSE");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(stopIntent);
                        Intent player = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_RECORD");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(player);
                        if (audioCountDown != null) {
                            audioCountDown.cancel();
                            audioCountDown = null;
                        }
                        audioCountDown = new AudioCountDown(60 * 1000, 1000);
                        audioCountDown.start();
                        return true;
                    }
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    // Release always clears isPressRecorder, so a later UI_FINISH at 60 does not
                    // restart recording.
                    isPressRecorder = false;
                    if (isActiveRecorder) {
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        didRecorderFinish();
                        Intent player;
                        // isCancel from the last MOVE decides the action; only FINISH carries the
                        // group number.
                        if (isCancel) {
                            player = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_CANCEL");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(player);
                        } else {
                            player = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_FINISH");
                            player.putExtra("gno", ((GroupChatAct) act).gno);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(player);
                        }
                        // Resets the talk button's label and background for the next press.
                        av.setBackgroundResource(R.drawable.btn_record_audio_selector);
                        av.setText(getString(R.string.lb_clicking_talk));
                        isActiveRecorder = false;
                        // The ten-second countdown stops together with the recording.
                        if (recorderCountDown != null) {
                            recorderCountDown.cancel();
                            recorderCountDown = null;
                        }
                        return true;
                    }
                } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    // v.getY() is the button's top in its parent and event.getY() is relative to
                    // the button. With a top at 0, a finger 100 px above the button gives 0 -
                    // (-100) = 100 > 90 and switches to cancel.
                    if (isActiveRecorder) {
                        float ly = event.getY();
                        if (v.getY() - ly > 90) {
                            isCancel = true;
                            didRecorderCancel();
                            return true;
                        } else {
                            // Moving back under the threshold restores the recording look once,
                            // then isCancel is cleared.
                            if (isCancel) {
                                didRecorderProgressing();
                            }
                            isCancel = false;
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    public boolean isActiveRecorder() {
        return isActiveRecorder;
    }

    public void setActiveRecorder(boolean isActiveRecorder) {
        this.isActiveRecorder = isActiveRecorder;
    }

    /**
     * Ends an active recording as a release does: popup dismissed, CANCEL or FINISH broadcast
     * according to isCancel, talk button reset. Does nothing when no recording is active.
     */
    public void finishRecorder() {
        if (isActiveRecorder) {
            didRecorderFinish();
            Intent player;
            if (isCancel) {
                player = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_CANCEL");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(player);
            } else {
                player = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_FINISH");
                player.putExtra("gno", ((GroupChatAct) act).gno);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(player);
            }
            et_content_audio_id.setBackgroundResource(R.drawable.btn_record_audio_selector);
            et_content_audio_id.setText(getString(R.string.lb_clicking_talk));
            isActiveRecorder = false;
        }
    }

    /**
     * Handles the actions registered in initView. Local broadcasts are delivered on the main
     * thread, so these branches share fields with the touch and click handlers without locking.
     */
    protected class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_UI_START".equals(intent.getAction())) {

            } else if ("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_UI_FINISH".equals(intent.getAction())) {
                Log.i(TAG, "服务通知UI结束录音");
                // The screen-on flag is cleared even when no recording is marked active.
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (isActiveRecorder) {
                    didRecorderFinish();
                    isActiveRecorder = false;
                }
                // amrTime defaults to 0 when absent. A missing gno is accepted; a present one must
                // equal act's gno for the clip to be handled.
                String uri = intent.getStringExtra("amrUri");
                int time = intent.getIntExtra("amrTime", 0);
                String cancel = intent.getStringExtra("cancel");
                String gno = intent.getStringExtra("gno");
                if (gno == null || gno.equals(((GroupChatAct) act).gno)) {
                    // A time of 0 or 1 sends nothing. A "cancel" extra of "Y" shows the cancelled
                    // message; anything else shows the too-short message.
                    if (time <= 1) {
                        if ("Y".equals(cancel)) {
                            DialogUtils.showMessage(act, getString(R.string.lb_audio_cancel));
                        } else {
                            DialogUtils.showMessage(act, getString(R.string.lb_short_time));
                        }
                    } else {
                        // Longer clips become an audio GMsg that is saved as a temporary row and
                        // announced through act.sendBroadcast rather than the local manager. A
                        // local per-group refresh follows, and the clip is handed to
                        // GroupMsgSendAudioService with its gno.
                        GMsg mm = GetMsgUtils.createAudioMsg(uri, time, act.gp);
                        MsgDao.saveTempGmsg(mApp.db, mm);
                        Intent audioIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENDING_AUDIO");
                        audioIntent.putExtra("msg", mm);
                        act.sendBroadcast(audioIntent);

                        Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + act.gp.getGno());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(sMsgIntent);

                        Intent sendingIntent = new Intent(act, GroupMsgSendAudioService.class);
                        sendingIntent.putExtra("gno", mm.getGno());
                        act.startService(sendingIntent);
                    }
                    // If the finger is still down when a clip of time 60 finishes, a new recording
                    // starts at once with the same steps as a press, so holding the button
                    // continues in a fresh clip.
                    if (isPressRecorder && time == 60) {
                        isActiveRecorder = true;
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        //Changing text
                        et_content_audio_id.setText(getString(R.string.lb_move_end));
                        et_content_audio_id.setBackgroundResource(R.drawable.btn_record_audio_selector_active);
                        didRecorderProgressing();
                        Intent stopIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_PAUSE");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(stopIntent);
                        Intent player = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_RECORD");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(player);
                        if (audioCountDown != null) {
                            audioCountDown.cancel();
                            audioCountDown = null;
                        }
                        audioCountDown = new AudioCountDown(60 * 1000, 1000);
                        audioCountDown.start();
                    }
                }
            } else if ("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_UI_COUNTDOWN".equals(intent.getAction())) {
                // Each countdown broadcast restarts a ten-second RecorderCountDown from the full
                // count.
                if (recorderCountDown != null) {
                    recorderCountDown.cancel();
                    recorderCountDown = null;
                }
                recorderCountDown = new RecorderCountDown(10 * 1000, 1000);
                recorderCountDown.start();
            } else if ("com.dalvadex.shangm.action.ACTION_UPDATE_SENDMSG_BTN_STATE".equals(intent.getAction())) {
                // Rereads the cache before initBtnState, since initBtnState parses btnStateCache.
                btnStateCache = mApp.getCacheString("MsgBtnState_TAG");
                initBtnState();
            } else if ("com.dalvadex.shangm.action.ACTION_SENDMSG_BTN_PANEL_2".equals(intent.getAction())) {
                // Switches to the second tab only when at least one of the first three page
                // fragments has been created.
                if (allFmt == null && pduFmt == null && disportFmt == null) {
                } else {
                    index = 1;
                    setTabSelection();
                }
            } else if ("com.dalvadex.shangm.action.ACTION_CHAT_CHANCE_MEMNER".equals(intent.getAction())) {
                // For a picked member, its oid becomes atOid and its name plus a space is appended
                // to the trimmed text, so an "@" already at the end stays in front of the name.
                contact = (Contact) intent.getSerializableExtra("contact");
                if (contact != null) {
                    atOid = contact.getOid();
                    atPeopleBack = true;
                    popupSoftKeyBoard();
                    String oldString = et_content.getText().toString().trim();
                    if (!StringUtils.isEmpty(oldString)) {
                        et_content.setText(oldString + contact.getNm() + " ");
                    } else {
                        et_content.setText(contact.getNm() + " ");
                    }
                }

                // Installed after every pick: the first key event with code 67 clears the whole
                // text, and the listener then removes itself.
                et_content.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == 67) {
                            et_content.getText().clear();
                            et_content.setOnKeyListener(null);
                        }
                        return false;
                    }
                });
            } else if (("com.dalvadex.shangm.action.ACTION_CHAT_LONG_LISTENNER" + act.gp.getGno()).equals(intent.getAction())) {
                // An "nm" extra such as "abc##x1" splits into name "abc" and atOid "x1" and clears
                // contact. Without "##", or with nothing after it, the whole value is used as the
                // name and atOid keeps its value.
                name = (String) intent.getSerializableExtra("nm");
                if (name.indexOf("##") > -1) {
                    String[] ss = name.split("##");
                    if (ss.length > 1) {
                        contact = null;
                        name = ss[0];
                        atOid = ss[1];
                    }
                }
                // Forces text mode and appends "@name " to the trimmed text before raising the
                // keyboard.
                et_content.setVisibility(View.VISIBLE);
                et_content_audio_id.setVisibility(View.GONE);
                iv_audio_switch_id.setImageResource(R.drawable.icon_audiorecord_btn);
                String oldString = et_content.getText().toString().trim();
                if (!StringUtils.isEmpty(oldString)) {
                    et_content.setText(oldString + "@" + name + " ");
                } else {
                    et_content.setText("@" + name + " ");
                }
                popupSoftKeyBoard();
            } else if ("com.dalvadex.shangm.action.ACTION_NO_PERMISSION".equals(intent.getAction())) {
                // pms defaults to 0 and is passed on to PermissionUtils.showPermissionMsg.
                int pms = intent.getIntExtra("pms", 0);
                PermissionUtils.showPermissionMsg(getActivity(), pms);
            } else if ("com.dalvadex.shangm.action.ACTION_SEND_MSG_VOTE_TO_PERSON_OR_GROPU".equals(intent.getAction())) {
                // The vote message is saved as a full row, a draft-update broadcast without extras
                // is sent, and GroupReceiveService is started with act's gno.
                GMsg msg = (GMsg) intent.getSerializableExtra("msg");
                MsgDao.saveGmsg(mApp.db, msg);
                List<GMsg> mlist = new ArrayList<GMsg>();
                mlist.add(msg);
                Intent msgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_DRAFT ");
                LocalBroadcastManager.getInstance(act).sendBroadcast(msgIntent);
                Intent groupIntent = new Intent(act, GroupReceiveService.class);
                groupIntent.putExtra("gno", ((GroupChatAct) act).gno);
                act.startService(groupIntent);
            } else if ("com.dalvadex.shangm.action.ACTION_GAG".equals(intent.getAction())) {
            }
        }
    }


    /**
     * Every focus change, gained or lost, closes the emoji panel. Users with token type "anony"
     * are sent to LoginAct and lose focus. For other users, gaining focus closes the send-type
     * panel unless act.gp.getTp() is "25".
     */
    private class EtChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            hideEmojiPush();
            if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                startActivity(new Intent(getActivity(), LoginAct.class));
                et_content.clearFocus();
            } else {
                if (!"25".equals(act.gp.getTp())) {
                    if (hasFocus) {
                        hidePush();
                    }

                }
            }
        }
    }

    //动画效果
    private Animation bShowAction = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1.0f,
            Animation.RELATIVE_TO_SELF, 0);

    /**
     * Moves from 14% to 100% of the view's own height downward, while its pair above moves from
     * 100% to 0. Both get aminDuration in initView.
     */
    private Animation bHiddenAction = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.14f,
            Animation.RELATIVE_TO_SELF, 1.0f);

    /**
     * Starts the vote screen with bcType set to the action that LocalReceiver handles by saving
     * the vote message and starting GroupReceiveService.
     */
    public void publishVote() {
        Intent intent = new Intent(getActivity(), MyCallVoteAct.class);
        intent.putExtra("bcType", "com.dalvadex.shangm.action.ACTION_SEND_MSG_VOTE_TO_PERSON_OR_GROPU");
        intent.putExtra("gno", ((GroupChatAct) act).gno);
        getActivity().startActivity(intent);
    }

    /**
     * With camera access the recorder opens directly. Otherwise, API 23 and above request it with
     * code 321, whose grant opens the recorder in onRequestPermissionsResult; older versions get
     * the settings dialog.
     */
    public void selectVideo() {
        // 跳转到视频拍摄界面
        if (!PermissionUtils.hasCanRecordVideo(act)) {
            if (Build.VERSION.SDK_INT >= 23) {
                String[] permissions = {Manifest.permission.CAMERA};
                requestPermissions(permissions, 321);
            } else {
                toPermissionSettingDialog(act, getString(R.string.lb_canmra_permmision));
            }
        } else {
            toVideoRecordAct();
        }
    }

    /**
     * Passes act.gp with fixed bc and bcType extras to the recording screen.
     */
    private void toVideoRecordAct() {
        Intent intent = new Intent(getActivity(), VideoRecordAct.class);
        intent.putExtra("gp", act.gp);
        intent.putExtra("bc", "takeVideo");
        intent.putExtra("bcType", "com.dalvadex.shangm.action.ACTION_PUBLISH_TRIP_SHARE_GROUP_MSG");
        getActivity().startActivity(intent);
    }

    public void selectLocation() {
        Intent intent = new Intent(getActivity(), CreateLocationAct.class);
        intent.putExtra("gp", act.gp);
        getActivity().startActivity(intent);
    }

    /**
     * This and the next two methods forward to IntentUtils with token_type and act.gp.
     */
    public void sendRedPacket() {
        IntentUtils.enterCreateRedPacket(act, token_type, act.gp);
    }

    public void sendTw() {
        IntentUtils.enterTw(act, token_type, act.gp);
    }

    public void sendNews() {
        IntentUtils.enterCreateNews(act, token_type, act.gp);
    }

    /**
     * Needs a network connection and a host with act.gp; otherwise an error message is shown. When
     * getTp() is "10" and getTargetOid() is empty, the oid comes from the contact stored for this
     * group number, and if none is found the method returns without starting anything.
     */
    public void sendReward() {
        if (mApp.isNetworkConnected() && act != null && act.gp != null) {
            Intent sendRewardIntent = new Intent(act, SendRewardAct.class);
            sendRewardIntent.putExtra("gno", act.gp.getGno());
            sendRewardIntent.putExtra("tp", act.gp.getTp());
            if ("10".equals(act.gp.getTp()) && StringUtils.isEmpty(act.gp.getTargetOid())) {
                Contact cc = ContactDao.getContactByGno(mApp.db, act.gp.getGno());
                if (cc != null && !StringUtils.isEmpty(cc.getOid())) {
                    sendRewardIntent.putExtra("oid", cc.getOid());
                } else {
                    return;
                }
            } else {
                sendRewardIntent.putExtra("oid", act.gp.getTargetOid());
            }
            startActivity(sendRewardIntent);
        } else {
            DialogUtils.showMessage(getActivity(), getString(R.string.msg_err_1000));
        }
    }

    /**
     * When the keyboard is visible, v_divider becomes 110 dp tall and the host's content area
     * takes clicks; the list scrolls to the end only on the first report since popSoftKey was
     * cleared. When hidden, the divider is 45 dp and the area is not clickable. A reported height
     * below the previous one, e.g. 720 then 0 on closing, resets the bar to the more-type button.
     */
    @Override
    public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
        if (visible) {
            Log.i(TAG, "显示键盘" + softKeybardHeight);
            ViewGroup.LayoutParams lp = act.v_divider.getLayoutParams();
            lp.height = (int) (110 * scale + 0.5f);
            act.v_divider.setLayoutParams(lp);
            act.ll_main_content.setOnClickListener(act);
            if (!act.popSoftKey) {
                try {
                    if (act.msgs.size() > 0) {
                        act.mLayoutManager.scrollToPositionWithOffset(act.msgs.size() - 1, 0);
                    }
                } catch (Exception e) {
                }
            }
            act.popSoftKey = true;
        } else {
            ViewGroup.LayoutParams lp = act.v_divider.getLayoutParams();
            lp.height = (int) (45 * scale + 0.5f);
            act.v_divider.setLayoutParams(lp);
            act.ll_main_content.setClickable(false);
            act.popSoftKey = false;
        }

        // When the keyboard is visible, the list view also scrolls to the last message on every
        // report, whatever popSoftKey holds.
        if (visible && act.msgs.size() > 0) {
            act.listView.scrollToPosition(act.msgs.size() - 1);
        }

        if (tempSoftKeybardHeight > softKeybardHeight) {
            ll_push_nomal_temp.setVisibility(View.VISIBLE);
            iv_more_type.setVisibility(View.VISIBLE);
            tv_send_text.setVisibility(View.GONE);
        }
        tempSoftKeybardHeight = softKeybardHeight;
    }

    /**
     * Elapsed-time display for a recording: 60 s in 1 s ticks, drawn only while the finger is
     * down.
     */
    private class AudioCountDown extends CountDownTimer {

        public AudioCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (isPressRecorder) {
                // Elapsed seconds: with 54,300 ms left, 54,300 / 1000 = 54 and 60 - 54 = 6, shown
                // as "00:06". With 48,000 ms left it is 12, shown as "00:12".
                long count = 60 - millisUntilFinished / 1000;
                if (count < 10) {
                    ((TextView) vPop.findViewById(R.id.tv_recording_count_down)).setText("00:0" + String.valueOf(count));
                } else {
                    ((TextView) vPop.findViewById(R.id.tv_recording_count_down)).setText("00:" + String.valueOf(count));
                }
            }
        }

        @Override
        public void onFinish() {
        }
    }

    private AudioCountDown audioCountDown;

    /**
     * Shows the whole seconds left, out of ten, in the popup's countdown view while a recording is
     * active.
     */
    private class RecorderCountDown extends CountDownTimer {

        public RecorderCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // With 7,600 ms left, 7,600 / 1000 gives "7".
            if (isActiveRecorder) {
                vPop.findViewById(R.id.fl_recording_countTime_id).setVisibility(View.VISIBLE);
                ((TextView) vPop.findViewById(R.id.fl_recording_countTime_id)).setText(String.valueOf(millisUntilFinished / 1000));
            }
        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Overrides the BaseFmt hook and keeps one AlertDialog for reuse. show() runs before
     * setContentView on its window, and the views are looked up after that. The confirm button
     * closes the dialog and opens RichScanAct.
     */
    @Override
    public void showPermissionDialog(final Context mContext, String tip) {
        if (mContext != null) {
            if (permissionDialog == null) {
                permissionDialog = new AlertDialog.Builder(mContext).create();
            }
            permissionDialog.show();
            permissionDialog.getWindow().setContentView(R.layout.dialog_pull_ts_data_confirm);
            permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            TextView content = (TextView) permissionDialog.findViewById(R.id.tv_content);
            content.setText(tip);
            TextView tv_sure = (TextView) permissionDialog.getWindow().findViewById(R.id.tv_sure);
            tv_sure.setText(mContext.getString(R.string.lb_ts_pull_adialog_ok));
            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();
                    Intent intent = new Intent(mContext, RichScanAct.class);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Only the first result is checked, and an empty result array is ignored. Code 321 opens the
     * video recorder when granted; codes 2, 6 and 8 react only to a denial, each with its matching
     * settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            if (requestCode == 321) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toPermissionSettingDialog(getActivity(), getString(R.string.lb_canmra_permmision));
                } else {
                    //跳转到视频拍摄界面
                    toVideoRecordAct();
                }
            } else if (requestCode == 2) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toPermissionSettingDialog(getActivity(), getString(R.string.lb_permission_read_external_storage));
                }
            } else if (requestCode == 6) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toPermissionSettingDialog(getActivity(), getString(R.string.lb_permission_record_audio_new));
                }
            } else if (requestCode == 8) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toPermissionSettingDialog(getActivity(), getString(R.string.lb_permission_record_audio));
                }
            }
        }
    }

}
