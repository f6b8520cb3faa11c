/*
 * Activity that shows one group's selected messages and lets the user jump between days with a
 * scale ruler. onCreate builds the group descriptor from intent extras and requests the day list;
 * getTimeHandler hands it to showTimeLine, which expands it into one entry per calendar day, shows
 * cached messages through showData or fetches them with loadMoreData, and reloads on each ruler
 * stop. LoadHandler stores fetched messages in MsgBestDao and merges them into msgs, the list the
 * adapter renders; replies are then fetched and merged on a background executor. The isLoading
 * flag serializes requests, and onPause saves a resume timestamp under BEST_ plus the group
 * number.
 */
package com.dalvadex.shangm.act.chat.best;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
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
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseFragmentAct;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallUtils;
import com.dalvadex.shangm.act.recomment.commentList.TripShareCommentFmt;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.act.view.ruler.ScaleRulerView;
import com.dalvadex.shangm.act.web.CommonWebAct;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.DoneAudioDao;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgBestDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.MsgRpDao;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.AppConfig;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.goods.SyGoodsMap;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.LiveAds;
import com.dalvadex.shangm.model.group.LiveAdsPurl;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.group.time.BestGroupTime;
import com.dalvadex.shangm.model.group.time.TimeLine;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.AudioMsg;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.GMsgBest;
import com.dalvadex.shangm.model.msg.GMsgResp;
import com.dalvadex.shangm.model.msg.GMsgRespBest;
import com.dalvadex.shangm.model.msg.TripShare;
import com.dalvadex.shangm.model.msg.TsRp;
import com.dalvadex.shangm.model.msg.TsRpResp;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.service.AudioMsgPlayerService;
import com.dalvadex.shangm.service.GroupMsgReceiveService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.DisplayUtil;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.SoftKeyboardUtil;
import com.dalvadex.shangm.utils.StringUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;

/**
 * 群精选消息界面，按时间轴浏览精选消息
 */
public class BestGroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack, SoftKeyboardUtil.OnSoftKeyboardChangeListener {
    /**
     * Also the key passed to DialogUtils when showing and dismissing the progress dialog, so every
     * show and disProgress pair in this class must use the same value.
     */
    private static final String TAG = "BestGroupChatAct";

    private RecyclerView lv_group;
    private LinearLayoutManager mLayoutManager;

    private LinearLayout ll_input;
    private EditText et_input;
    private TextView tv_send_text, tv_forward_friend;
    private TextView tv_result, tv_tilte_best, tv_title;
    private FrameLayout fr_ruler;
    private ScaleRulerView ruler_view;
    /**
     * Day entries from the timeline response, in the order the server sent them; getTimeHandler
     * appends to it and showTimeLine reads its first and last entries as the range ends.
     */
    private List<TimeLine> times;

    private InputMethodManager inputMethodManager;
    private View pdView;

    private AlertDialog myDialog;
    private TextView tv_not_best;
    private TextView tv_return;

    /**
     * Request handle that the progress dialog's dismiss listener cancels and clears.
     */
    private Cancelable canceable;
    /**
     * Set by shareLRtoGroup, loadGoodsData and commitReply; setProgressDialogDismissListen only
     * attaches its listener when this is non-null.
     */
    private MyProgressDialog progressDialog;

    private MsgReceive msgReceiver;
    private MyReceive myReceiver;

    private RelativeLayout rl_live_ad;
    private ImageView iv_close_ad;
    private RoundAngleFImageView rv_ad;
    private LinearLayout ll_commemnnt;
    private TextView tv_comment_msg;
    private ImageView iv_head, iv_right, iv_left;
    private ImageView iv_action_arrow;

    private TextView tv_comment_copy, tv_comment_del, tv_comment_cancel;
    private View tv_del_line_cancel;
    private AlertDialog commentDialog;
    /**
     * Replaced by the category lists of each successful timeline response in getTimeHandler.
     */
    private List<String> prodCata = new ArrayList<>();
    private List<String> mapCata = new ArrayList<>();

    /**
     * Comment being answered, set by inputCmt; when it has a cid, the send button passes that cid
     * to commitReply so the text is posted as a reply to that comment.
     */
    private TsRp tsRp;
    /**
     * 时间轴上的每一天
     */
    private List<TimeLine> day_times;
    private String gno, oid, title;
    private List<GMsg> msgs;
    /**
     * onPause saves the lts of msgs at visibleFirstIndex as the resume point, after checking it is
     * a valid index.
     */
    private int visibleFirstIndex = 0, visibCount, visibleLastIndex; // 首个可见条目的位置,当前一屏可见数量,屏幕中最后一个可见子项的位置
    private boolean isLoading = false;
    /**
     * String flag "YES" or "NO"; set to "YES" when a single picture is opened so the next onPause
     * keeps the audio player service alive, then reset to "NO" there.
     */
    private String isKeepGoing = "NO";
    /**
     * "Y" lets showMoreDialog offer removing a message from the selection; taken from the
     * changeSelected extra when present.
     */
    public String changeSelected = "N";
    /**
     * "Y" shows the share button in the title bar; overridden by a non-empty isShare extra.
     */
    private String isShare = "Y";//默认不隐藏
    /**
     * Day index the ruler stopped on, stored by onScrollingFinished.
     */
    public int value = 0;
    /**
     * Type reported by the ruler's last value change; onScrollingFinished only loads messages when
     * it is 0.
     */
    private int mType = 0;
    /**
     * 是否是下拉拉取数据
     */
    private boolean isFresh = false;
    /**
     * 用户信息
     */
    public LoginUser user;
    /**
     * Group descriptor; its gno is the key for every request, the SyConfigDao resume key, the ad
     * cache keys and the share broadcast action.
     */
    public SyLR gp;
    private String gpNm, ico, pdu;
    /**
     * 输入评论时要滚动到的位置
     */
    private int selectPos;
    /**
     * Token type from the stored login response, left null when none is stored.
     */
    public String token_type = null;
    /**
     * 当前屏幕第一个可见条目的位置
     */
    private int lastVisibleItem = 30;
    /**
     * Admin ids from the intent, or an empty list, so readers never see null.
     */
    public List<String> adminIds;
    private String isShowMap;
    public GroupForbidden forbidden;
    /**
     * Public so the adapter and other callers can reach it; it renders msgs, which must stay the
     * same list object because handlers clear and refill it in place.
     */
    public BestGroupAdapter adapter;
    /**
     * Message whose audio was last requested; andioView uses its gmid to reset the play state when
     * a playing row scrolls away.
     */
    private GMsg tempGmsg;
    /**
     * While true, the reload at the top of the list in MyScrollListener is skipped.
     */
    private boolean isStartInsertMsgsRunnable = false;

    /**
     * sPiclist and sPicIdexMap below are rebuilt by updateSinglePicWallData from picture messages
     * in msgs.
     */
    public SyGoodsMap map;
    public List<PicWall> sPiclist;
    public Map<String, Integer> sPicIdexMap;
    private List<SyGoods> prods;
    private String trips;

    /**
     * Updated by onSoftKeyBoardChange; inputCmt only opens the input bar while it is false and
     * only scrolls once it becomes true.
     */
    boolean kbVisible = false;
    /**
     * Height from the previous keyboard callback; a smaller new height is taken as the keyboard
     * closing.
     */
    private float tempSoftKeybardHeight;

    /**
     * Reads the launch extras, builds the group descriptor and sharing rules, loads the login
     * token, then sends the timeline request and builds the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_chat_best);
        Window w = getWindow();
        w.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager
                .LayoutParams.FLAG_HARDWARE_ACCELERATED);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Registers this activity as the keyboard listener, so onSoftKeyBoardChange drives
        // kbVisible and the input bar.
        SoftKeyboardUtil.observeSoftKeyboard(this, this);

        gno = getIntent().getStringExtra("gno");
        oid = getIntent().getStringExtra("oid");
        title = getIntent().getStringExtra("title");

        gp = (SyLR) getIntent().getSerializableExtra("gp");

        pdu = getIntent().getStringExtra("pdu");
        gpNm = getIntent().getStringExtra("gpNm");
        ico = getIntent().getStringExtra("ico");
        // Without a serialized descriptor one is built from plain extras; gno and oid have isEmpty
        // called on them directly, so both extras must be present in that case.
        if (gp == null) {
            gp = new SyLR();
            if (gno.isEmpty()) {
                gp.setGno("");
            } else {
                gp.setGno(gno);
            }
            if (oid.isEmpty()) {
                gp.setOid("");
            } else {
                gp.setOid(oid);

            }
            if (StringUtils.isEmpty(title)) {
                title = "";
                gp.setNm("");
            } else {
                gp.setNm(title);

            }
            if (!StringUtils.isEmpty(ico)) {
                gp.setIco(ico);
            }
            gp.setTp("25");
        }
        // Only a non-null extra overrides the default "N".
        String isCanDelete = getIntent().getStringExtra("changeSelected");
        if (isCanDelete != null) {
            changeSelected = isCanDelete;
        }
        // A missing list becomes empty so forbidden and later readers can iterate it without a
        // null check.
        adminIds = (List<String>) getIntent().getSerializableExtra("adminIds");
        if (adminIds == null) {
            adminIds = new ArrayList<>();
        }
        // Bundles the admin ids and the selection-edit flag into one object held in a public
        // field.
        forbidden = new GroupForbidden();
        forbidden.setAdminIds(adminIds);
        forbidden.setChangeSelected(changeSelected);
        String isCanShare = getIntent().getStringExtra("isShare");
        if (!StringUtils.isEmpty(isCanShare)) {
            isShare = isCanShare;
        }

        LoginResponse loginResponse = LoginDao.getLoginInfo(mApp.db);
        if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())) {
            token_type = loginResponse.getToken_type();
        }
        // getTimeHandler uses times, day_times and the ruler views created in initView, so its
        // response must be handled after initView has run.
        loadTimeLineData();
        initView();

    }

    /**
     * Finds views, wires the click handlers, creates the empty message list and its adapter, and
     * registers the two broadcast receivers.
     */
    void initView() {
        tv_tilte_best = (TextView) findViewById(R.id.tilte_best_id);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        // An empty title extra falls back to the descriptor's name, which onCreate may also have
        // left empty.
        if (StringUtils.isEmpty(title)) {
            super.initView(gp.getNm(), tv_title, iv_left, null);
        } else {
            super.initView(title, tv_title, iv_left, null);
        }
        tv_tilte_best.setText(getString(R.string.lb_best));

        lv_group = (RecyclerView) findViewById(R.id.lv_group);
        tv_result = (TextView) findViewById(R.id.tv_result);
        fr_ruler = (FrameLayout) findViewById(R.id.fl_ruler);
        rl_live_ad = (RelativeLayout) findViewById(R.id.rl_live_ad_view);
        iv_close_ad = (ImageView) findViewById(R.id.iv_close_ad);
        rv_ad = (RoundAngleFImageView) findViewById(R.id.rv_ad);
        ruler_view = (ScaleRulerView) findViewById(R.id.scale_ruler);
        ll_commemnnt = (LinearLayout) findViewById(R.id.ll_commemnnt);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_comment_msg = (TextView) findViewById(R.id.tv_comment_msg);
        iv_action_arrow = (ImageView) findViewById(R.id.iv_action_arrow);
        // Blinking arrow: alpha runs from 1 to 0 over 500 ms and then back, reversing forever.
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator()); //为匀速效果
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        iv_action_arrow.setAnimation(animation);
        // Opens the comment list, then 10 ms later hides the new-comment bar and broadcasts
        // RecommentNew "N" so other screens clear their badge too.
        ll_commemnnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent Intent = new Intent(mContext, TripShareCommentFmt.class);
                mContext.startActivity(Intent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ll_commemnnt.setVisibility(View.GONE);
                        Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_RECOMMENT_NEW");
                        groupIntent.putExtra("RecommentNew", "N");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);
                    }
                }, 10l);
            }
        });

        times = new ArrayList<>();
        day_times = new ArrayList<>();

        iv_left.setImageResource(R.drawable.title_bar_return_selector);

        // 左侧返回按钮动作
        iv_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // Tapping the ad container or its close button hides the ad.
        rl_live_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_live_ad.setVisibility(View.GONE);
            }
        });

        iv_close_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_live_ad.setVisibility(View.GONE);
            }
        });

        // 输入框
        ll_input = (LinearLayout) findViewById(R.id.ll_input);
        // The send button takes its target message from the tag inputCmt sets; empty text sends
        // nothing.
        et_input = (EditText) findViewById(R.id.et_input);
        tv_send_text = (TextView) findViewById(R.id.tv_send_text);
        tv_send_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GMsg msg = (GMsg) v.getTag();
                if (!StringUtils.isEmpty(et_input.getText().toString())) {
                    if (tsRp != null && tsRp.getCid() != null) {
                        commitReply(msg, et_input.getText().toString(), tsRp.getCid());
                    } else {
                        commitReply(msg, et_input.getText().toString(), null);
                    }
                }
            }
        });
        // The share button stays in its layout state unless sharing is allowed, and the click
        // forwards the group descriptor to the share screen.
        if ("Y".equals(isShare)) {
            iv_right.setVisibility(View.VISIBLE);
            // 右侧按钮动作
            iv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ShareForPullAct.class);
                    intent.putExtra("TYPE_SHARE", "TYPE_LIVEROOM_SHARE_BEST_GROUP");
                    intent.putExtra("gp", gp);
                    intent.putExtra("type", "SHARE_TYPE_LR");
                    startActivity(intent);
                }
            });
        }

        // Loaded only once, on first initView.
        if (user == null) {
            user = UserProfileDao.getLoginUserInfo(mApp.db);
        }

        // msgs is the adapter's backing list; every loader mutates it in place and then calls
        // notifyDataSetChanged.
        msgs = new ArrayList<>();
        adapter = new BestGroupAdapter(mApp, this, mContext, msgs);
        mLayoutManager = new LinearLayoutManager(this);
        lv_group.setLayoutManager(mLayoutManager);

        lv_group.setAdapter(adapter);
        lv_group.setOnScrollListener(new MyScrollListener());

        // Local receiver for audio start and finish, single picture and new comment notices,
        // unregistered in onDestroy.
        msgReceiver = new MsgReceive();
        IntentFilter msgFilter = new IntentFilter();
        msgFilter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_FINISH");
        msgFilter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START");
        msgFilter.addAction("com.dalvadex.shangm.action.ACTION_MSG_SINGLE_PIC");
        msgFilter.addAction("com.dalvadex.shangm.action.ACTION_RECOMMENT_NOTI");
        LocalBroadcastManager.getInstance(this).registerReceiver(msgReceiver, msgFilter);

        // 分享到群的广播
        myReceiver = new MyReceive();
        // The action name ends with this group's gno, so the receiver only reacts to share
        // requests for the group shown; from API 33 it is registered as not exported, so only this
        // app can deliver it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_LIVE_BEST_SHARE_TO_GROUP" + gp.getGno());
        filter.setPriority(Integer.MAX_VALUE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, filter);
        }
    }

    /**
     * Lists every day from start to end inclusive as yyyy-MM-dd strings; an end three days after
     * the start gives four strings, and a start after the end gives an empty list.
     */
    public List<String> getBetweenDates(String start, String end) {
        Date startDate = null;
        Date endDate = null;
        // Both arguments must match this pattern; a parse failure is only printed and leaves its
        // Date null before setTime is called.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            startDate = (Date) sdf.parse(start);
            endDate = (Date) sdf.parse(end);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        List<String> dates = new ArrayList<>(0);
        Calendar c_start = new GregorianCalendar();
        Calendar c_end = new GregorianCalendar();
        c_start.setTime(startDate);
        c_end.setTime(endDate);
        // Using not-after keeps the end day in the list.
        while (!c_start.after(c_end)) {
            dates.add(sdf.format(c_start.getTime()));
            c_start.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    /**
     * Expands the server's day list into day_times, one entry per calendar day, and sets up the
     * ruler and its listener.
     */
    private void showTimeLine(List<TimeLine> times) {
        if (times != null) {
            // showData runs before day_times is filled, so it sees an empty day list.
            showData();
            List<TimeLine> _times = new ArrayList<>();
            if (times != null && times.size() > 0) {
                // Only the first and last entries are used as range ends, so times must be in
                // ascending date order.
                List<String> list = getBetweenDates(times.get(0).getDate(), times.get(times.size() - 1).getDate());
                if (list != null && list.size() > 0) {
                    // Every day gets a placeholder with count 0, lts 0 and not selected; days
                    // without selected messages keep these values.
                    for (String date : list) {
                        TimeLine timeLine = new TimeLine();
                        timeLine.setDatCnt(0);
                        timeLine.setLts(0l);
                        timeLine.setDate(date);
                        timeLine.setSelected(false);
                        day_times.add(timeLine);
                    }
                }

                // Copies count and lts from the matching server entry and marks the day selected;
                // with duplicate dates the last match in times wins because the inner loop does
                // not stop.
                for (TimeLine line : day_times) {
                    String date = line.getDate();
                    Boolean flag = false;
                    TimeLine temp = new TimeLine();
                    for (TimeLine _line : times) {
                        if (date.equals(_line.getDate())) {
                            temp = _line;
                            flag = true;
                        }
                    }
                    if (flag) {
                        line.setDatCnt(temp.getDatCnt());
                        line.setLts(temp.getLts());
                        line.setDate(date);
                        line.setSelected(true);
                    }

                }

            }
            // Resume point saved by onPause: a message lts under BEST_ plus gno, or empty when
            // nothing was saved.
            String vIndex = SyConfigDao.getData(mApp.db, "BEST_" + gp.getGno());
            String stop_date = null;
            long lts = 0;
            if (!StringUtils.isEmpty(vIndex)) {
                lts = Long.valueOf(vIndex);
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (lts > 0) {
                stop_date = dateFormat.format(new Date(lts));
            }


            // Defaults to the last day; a saved timestamp selects the day whose date string is
            // contained in its yyyy-MM-dd HH:mm:ss form.
            int position = day_times.size() - 1;
            for (int i = 0; i < day_times.size(); i++) {
                String date = day_times.get(i).getDate();
                if (stop_date != null && stop_date.contains(date)) {
                    position = i;
                    break;
                }
            }


            // The ruler receives the server list and the chosen index, and the label shows that
            // day from day_times.
            ruler_view.initDatas(this, times, position);
            tv_result.setText(day_times.get(position).getDate());
            // onValueChange only updates the label and type while dragging; loading happens once
            // scrolling stops.
            ruler_view.setValueChangeListener(new ScaleRulerView.OnValueChangeListener() {
                @Override
                public void onValueChange(int value, int type) {
                    tv_result.setText(day_times.get(value).getDate());
                    mType = type;
                }

                @Override
                public void onScrollingFinished(ScaleRulerView view) {
                    // value is an index into day_times, so the ruler must report positions within
                    // its range.
                    value = view.getValue();
                    String last_day = null;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // Placeholder days have lts 0, which leaves last_day null so no stored message
                    // matches and a type 0 stop falls through to loadMoreData(0).
                    long lts = day_times.get(view.getValue()).getLts();
                    if (lts > 0) {
                        last_day = sdf.format(new Date(lts));
                    }
                    // Copies every stored selected message of this group into a GMsg, field by
                    // field, without reading stored replies.
                    List<GMsgBest> gMsgBests = MsgBestDao.getGMsgBests(mApp.db, gp.getGno());
                    List<GMsg> gMsgs = new ArrayList<>();
                    if (gMsgBests != null && gMsgBests.size() > 0) {
                        for (int ii = 0; ii < gMsgBests.size(); ii++) {
                            GMsgBest best = gMsgBests.get(ii);
                            GMsg msg = new GMsg();
                            msg.setBf(best.getBf());
                            msg.setCol(best.getCol());
                            msg.setFvr(best.getFvr());
                            msg.setGlts(best.getGlts());
                            msg.setGmid(best.getGmid());
                            msg.setGno(best.getGno());
                            msg.setGpType(best.getGpType());
                            msg.setIco(best.getIco());
                            msg.setImg(best.getImg());
                            msg.setIsBs(best.getIsBs());
                            msg.setIsReq(best.getIsReq());
                            msg.setIsVl(best.getIsVl());
                            msg.setLeft(best.getLeft());
                            msg.setLts(best.getLts());
                            msg.setMid(best.getMid());
                            msg.setMsg(best.getMsg());
                            msg.setNm(best.getNm());
                            msg.setOid(best.getOid());
                            msg.setOrgTags(best.getOrgTags());
                            msg.setRank(best.getRank());
                            msg.setRlts(best.getRlts());
                            msg.setRps(best.getRps());
                            msg.setSid(best.getSid());
                            msg.setSt(best.getSt());
                            msg.setTags(best.getTags());
                            msg.setTitle(best.getTitle());
                            msg.setTp(best.getTp());
                            msg.setUlts(best.getUlts());
                            msg.setVer(best.getVer());
                            msg.setIsAdmin(best.getIsAdmin());
                            gMsgs.add(msg);
                        }
                    }
                    // Keeps messages whose ults day equals the chosen day; messages with ults 0
                    // get no new udate in this pass.
                    String udate = null;
                    List<GMsg> searchMsgs = new ArrayList<>();
                    if (gMsgs != null && gMsgs.size() > 0) {
                        for (int index = 0; index < gMsgs.size(); index++) {
                            GMsg gMsg = gMsgs.get(index);
                            long ults = gMsg.getUlts();
                            if (ults > 0) {
                                udate = sdf.format(new Date(ults));
                            }
                            if (last_day != null && udate != null && udate.contains(last_day)) {
                                searchMsgs.add(gMsg);
                            }
                        }
                    }
                    // A day with stored messages replaces msgs with them, attaches stored replies
                    // and asks the server for newer ones; otherwise the messages are requested
                    // from the server around that day's lts.
                    if (mType == 0) {
                        if (searchMsgs != null && searchMsgs.size() > 0) {
                            List<GMsg> localArr = new ArrayList<>();
                            for (int i = 0; i < searchMsgs.size(); i++) {
                                GMsg msg = searchMsgs.get(i);
                                msg.setRps(MsgRpDao.getTsRpsByGmid(mApp.db, msg.getMid()));
                                localArr.add(msg);
                            }
                            msgs.clear();
                            msgs.addAll(localArr);
                            adapter.notifyDataSetChanged();
                            getMsgReplys(msgs);
                        } else {
                            loadMoreData(lts);
                        }
                    }

                }
            });
        }

    }

    /**
     * Appends every stored selected message with its stored replies to msgs; with none stored,
     * requests messages from the server instead.
     */
    private void showData() {
        List<GMsgBest> msgBests = MsgBestDao.getGMsgBests(mApp.db, gp.getGno());
        if (msgBests != null && msgBests.size() > 0) {
            for (int ii = 0; ii < msgBests.size(); ii++) {
                GMsgBest best = msgBests.get(ii);
                GMsg msg = new GMsg();
                msg.setBf(best.getBf());
                msg.setCol(best.getCol());
                msg.setFvr(best.getFvr());
                msg.setGlts(best.getGlts());
                msg.setGmid(best.getGmid());
                msg.setGno(best.getGno());
                msg.setGpType(best.getGpType());
                msg.setIco(best.getIco());
                msg.setImg(best.getImg());
                msg.setIsBs(best.getIsBs());
                msg.setIsReq(best.getIsReq());
                msg.setIsVl(best.getIsVl());
                msg.setLeft(best.getLeft());
                msg.setLts(best.getLts());
                msg.setMid(best.getMid());
                msg.setMsg(best.getMsg());
                msg.setNm(best.getNm());
                msg.setOid(best.getOid());
                msg.setOrgTags(best.getOrgTags());
                msg.setRank(best.getRank());
                msg.setRlts(best.getRlts());
                msg.setRps(best.getRps());
                msg.setSid(best.getSid());
                msg.setSt(best.getSt());
                msg.setTags(best.getTags());
                msg.setTitle(best.getTitle());
                msg.setTp(best.getTp());
                msg.setUlts(best.getUlts());
                msg.setVer(best.getVer());
                msg.setIsAdmin(best.getIsAdmin());
                // Replaces the copied reply list with replies read from MsgRpDao for the message
                // mid.
                msg.setRps(MsgRpDao.getTsRpsByGmid(mApp.db, msg.getMid()));
                msgs.add(msg);
            }
            adapter.notifyDataSetChanged();
            // After one second, if the group has a number, refreshes the list and requests newer
            // replies for all loaded messages.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                        String vIndex = SyConfigDao.getData(mApp.db, "BEST_" + gp.getGno());
                        String stop_date = null;
                        long lts = 0;
                        if (!StringUtils.isEmpty(vIndex)) {
                            lts = Long.valueOf(vIndex);
                        }
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        if (lts > 0) {
                            stop_date = dateFormat.format(new Date(lts));
                        }

                        int position = 0;
                        for (int i = 0; i < msgs.size(); i++) {
                            GMsg gMsg = msgs.get(i);
                            String date = dateFormat.format(new Date(gMsg.getLts()));
                            if (stop_date != null && stop_date.equals(date)) {
                                position = i;
                                break;
                            }
                        }

                        adapter.notifyDataSetChanged();
                        getMsgReplys(msgs);
                    }
                }
            }, 1000);
        } else {
            // times is non-empty here because getTimeHandler only calls showTimeLine when the
            // response had days, so its last entry gives the lts to load.
            Log.i("size", "" + day_times.size());
            loadMoreData(times.get(times.size() - 1).getLts());
        }
    }

    /**
     * Requests selected messages with f "N", sending an ults value; the response goes to a
     * LoadHandler that remembers this lts to decide how to merge.
     */
    private void loadMoreData(long lts) {

        if (mApp.isNetworkConnected()) {

            // A request already in flight or a missing group number ends here, clearing the footer
            // state.
            if (isLoading || gp == null || StringUtils.isEmpty(gp.getGno())) {
                removeFooteLoadingView();
                return;
            }

            isLoading = true;
            RequestParams params = new RequestParams(getString(R.string.http_service_url)
                    + "/god/groupMsg/896928");
            params.addBodyParameter("gno", gp.getGno());
            params.addBodyParameter("f", "N");
            // A positive lts is sent as is with a loading text; otherwise the ults of the last
            // loaded message is sent, so with 20 loaded messages msgs[19].getUlts() is used; with
            // nothing loaded no ults is sent.
            if (lts > 0) {
                params.addBodyParameter("ults", String.valueOf(lts));
                DialogUtils.showProgressWithContent(TAG, mContext, getString(R.string.lb_loading), true);
            } else if (msgs != null && msgs.size() > 0) {
                params.addBodyParameter("ults", String.valueOf(msgs.get(msgs.size() - 1).getUlts()));
            } else {
                DialogUtils.showProgressWithContent(TAG, mContext, "", true);
            }

            setProgressDialogDismissListen();
            HttpUtil.getInstance().HttpPost(params, new LoadHandler(this, lts), null, this);
        } else {
            removeFooteLoadingView();
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * Requests messages with f "O" around the given lts; called by MyScrollListener when the list
     * reaches its top, with no progress dialog and a busy message if a load is running.
     */
    void reloadData(long lts) {
        if (mApp.isNetworkConnected()) {

            if (isLoading || gp == null || StringUtils.isEmpty(gp.getGno())) {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                return;
            }
            isLoading = true;
            RequestParams params = new RequestParams(getString(R.string.http_service_url)
                    + "/god/groupMsg/896928");
            params.addBodyParameter("gno", gp.getGno());
            params.addBodyParameter("f", "O");
            params.addBodyParameter("ults", String.valueOf(lts));
            setProgressDialogDismissListen();
            HttpUtil.getInstance().HttpPost(params, new LoadHandler(this, lts), null, this);
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * Requests the day list for the timeline; without a group number it returns silently, and the
     * response goes to getTimeHandler.
     */
    private void loadTimeLineData() {

        if (mApp.isNetworkConnected()) {

            if (gp == null || StringUtils.isEmpty(gp.getGno())) {
                return;
            }
            RequestParams params = new RequestParams(getString(R.string.http_service_url)
                    + "/god/groupMsg/769699");
            params.addBodyParameter("gno", gp.getGno());
            HttpUtil.getInstance().HttpPost(params, getTimeHandler, null, this);
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * Dismissing the progress dialog cancels the pending request and clears isLoading, so a new
     * request can start.
     */
    private void setProgressDialogDismissListen() {
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // 关闭进度框时取消正在进行的请求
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
     * Handles the timeline response: with an error code "0" and days it fills times and shows the
     * ruler, otherwise shows the empty view; categories and ads are applied on every "0" response,
     * and any other outcome shows a server error.
     */
    private Handler getTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && msg.obj != null) {
                BestGroupTime bestGroupTime = BestGroupTime.fromJson(msg.obj.toString());
                if (bestGroupTime != null) {
                    if ("0".equals(bestGroupTime.getError())) {
                        if (bestGroupTime.getDatas() != null && bestGroupTime.getDatas().size() > 0) {
                            times.addAll(bestGroupTime.getDatas());
                            showTimeLine(times);
                            fr_ruler.setVisibility(View.VISIBLE);
                            tv_result.setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_no_data).setVisibility(View.GONE);
                        } else {
                            fr_ruler.setVisibility(View.GONE);
                            tv_result.setVisibility(View.GONE);
                            findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
                        }
                        prodCata = bestGroupTime.getProdCata();
                        mapCata = bestGroupTime.getProdMapCata();
                        showAdView(bestGroupTime.getAds());
                    } else if ("-1".equals(bestGroupTime.getError())) {
                        DialogUtils.showMessage(mContext,
                                mContext.getString(R.string.msg_err_server));
                    } else {
                        DialogUtils.showMessage(mContext,
                                mContext.getString(R.string.msg_err_server));
                    }
                } else {
                    DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
                }
            } else {
                DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
            }
        }
    };

    /**
     * Merges one message page into msgs; lts is the value the request was made with and, with
     * isFresh, chooses between replacing, prepending and appending.
     */
    class LoadHandler extends Handler {
        private long lts;
        /**
         * Index of the message whose lts matches the request lts to the second, found after a
         * prepend.
         */
        int position_l = 0;

        WeakReference<BestGroupChatAct> mFmtReference;

        LoadHandler(BestGroupChatAct act, long lts) {
            this.lts = lts;
            this.mFmtReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            BestGroupChatAct act = mFmtReference.get();
            if (act != null) {
                if (msg != null && msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            // Parsed once as selected messages to store them and again as GMsgResp
                            // for display, from the same JSON text.
                            GMsgRespBest msgResp = GMsgRespBest.fromJson(msg.obj
                                    .toString());
                            if (msgResp != null && "0".equals(msgResp.getError())
                                    && msgResp.getMsgs() != null && msgResp.getMsgs().size() > 0) {

                                // 保存到本地精选消息库
                                for (int ii = 0; ii < msgResp.getMsgs().size(); ii++) {
                                    // Every message in the page is saved to the selected message
                                    // store before any display branch runs.
                                    GMsgBest best = msgResp.getMsgs().get(ii);
                                    MsgBestDao.saveGmsg(mApp.db, best);
                                }

                                // Jump to a day: msgs is replaced by the page with stored replies,
                                // and the adapter is notified 500 ms later.
                                if (lts > 0 && !isFresh) {
                                    GMsgResp msgRespG = GMsgResp.fromJson(msg.obj
                                            .toString());
                                    if (msgRespG.getMsgs() != null && msgRespG.getMsgs().size() > 0) {
                                        List<GMsg> localArr = new ArrayList<>();
                                        for (int i = 0; i < msgRespG.getMsgs().size(); i++) {
                                            GMsg m = msgRespG.getMsgs().get(i);
                                            m.setRps(MsgRpDao.getTsRpsByGmid(mApp.db, m.getMid()));
                                            localArr.add(m);
                                        }
                                        act.msgs.clear();
                                        act.msgs.addAll(localArr);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                adapter.notifyDataSetChanged();
                                            }
                                        }, 500);
                                    }
                                } else if (isFresh && lts > 0) {
                                    GMsgResp msgRespG = GMsgResp.fromJson(msg.obj
                                            .toString());
                                    if (msgRespG.getMsgs() != null && msgRespG.getMsgs().size() > 0) {
                                        List<GMsg> orders = new ArrayList<>();
                                        orders.addAll(msgRespG.getMsgs());
                                        Collections.reverse(orders);
                                        act.msgs.addAll(0, orders);
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        String stop_date = dateFormat.format(new Date(lts));


                                        for (int i = 0; i < msgs.size(); i++) {
                                            GMsg omsg = msgs.get(i);
                                            String date = dateFormat.format(new Date(omsg.getLts()));
                                            if (stop_date != null && stop_date.equals(date)) {
                                                position_l = i;
                                                break;
                                            }
                                        }


                                        if (position_l < msgs.size()) {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {

                                                    adapter.notifyDataSetChanged();
                                                }
                                            }, 500);


                                        }
                                    }
                                    getMsgReplys(msgs);
                                } else {
                                    GMsgResp msgRespG = GMsgResp.fromJson(msg.obj
                                            .toString());
                                    if (msgRespG.getMsgs() != null && msgRespG.getMsgs().size() > 0) {
                                        act.msgs.addAll(msgRespG.getMsgs());
                                        act.adapter.notifyDataSetChanged();
                                    }
                                }

                                // An empty list also hides the date label.
                                if (act.msgs!=null && act.msgs.size()==0){
                                    tv_result.setVisibility(View.GONE);
                                }

                            }
                            break;

                        // A failure result is handed to handleSyMessage.
                        case 1:
                            act.handleSyMessage(msg.obj);
                            break;
                    }
                }
                // Runs for every delivered result: dismisses the progress dialog, refreshes the
                // list and shows the empty view only when msgs has no rows.
                DialogUtils.disProgress(TAG);
                act.adapter.notifyDataSetChanged();
                if (act.msgs != null && act.msgs.size() > 0) {
                    act.findViewById(R.id.tv_no_data).setVisibility(View.GONE);
                } else {
                    act.findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
                }
            }
            // Reset after every response, success or error, so the next load is not blocked and a
            // later jump is not taken for a pull.
            act.isLoading = false;
            isFresh = false;
            act.removeFooteLoadingView();
        }
    }

    /**
     * Removes a message from the selection: the first row with the same gmid is dropped from msgs,
     * the selected store and the message table's status, and other screens are told by
     * ACTION_UPDATE_SELECT_DEL; the server is then sent st "N" whether or not a row matched.
     */
    private void updateNotBestMsg(GMsg msg) {
        if (msg != null) {
            for (int ii = 0; ii < msgs.size(); ii++) {
                GMsg gMsg = msgs.get(ii);
                if (gMsg != null && gMsg.getGmid().equals(msg.getGmid())) {
                    msgs.remove(ii);
                    MsgBestDao.delGMsgBest(mApp.db, gMsg.getGmid());
                    MsgDao.updateSelectedStatus(mApp.db, gMsg.getGmid());
                    adapter.notifyDataSetChanged();
                    Intent update = new Intent("com.dalvadex.shangm.action.ACTION_UPDATE_SELECT_DEL");
                    update.putExtra("gmid", msg.getGmid());
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(update);
                    break;
                }
            }
            RequestParams params = new RequestParams(
                    getString(R.string.http_service_url) + "/god/groupMsg/225887");
            params.addBodyParameter("gmid", msg.getGmid());
            params.addBodyParameter("gno", msg.getGno());
            params.addBodyParameter("st", "N");
            HttpUtil.getInstance().HttpPost(params, null, null, this);
        }
    }


    /**
     * Shows at most one ad per group: once an ad has been shown, time and count are cached, so
     * later calls return early within 24 hours (86,400,000 ms) by the time check and after that by
     * the count of 1.
     */
    protected void showAdView(List<LiveAds> liveAds) {
        String gno = gp.getGno();
        String adCount = mApp.getCacheString("best_ad_count" + gno);
        String time = mApp.getCacheString("best_ad_time" + gno);
        if (!StringUtils.isEmpty(time)) {
            if (System.currentTimeMillis() - Long.valueOf(time)
                    <= 24 * 60 * 60 * 1000) {
                rl_live_ad.setVisibility(View.GONE);
                return;
            } else {
                if (!StringUtils.isEmpty(adCount) && Integer.valueOf(adCount) >= 1) {
                    rl_live_ad.setVisibility(View.GONE);
                    return;
                } else {
                    rl_live_ad.setVisibility(View.VISIBLE);
                }
            }
        } else {
            rl_live_ad.setVisibility(View.VISIBLE);
        }
        // With several ads, entries whose image equals the last shown image for this group are
        // removed before a random pick, so the same ad is less likely to repeat.
        if (liveAds != null && liveAds.size() > 0) {
            String img = mApp.getCacheString("ad_img" + gno);
            if (liveAds.size() > 1) {
                for (int i = 0; i < liveAds.size(); i++) {
                    LiveAds ads = liveAds.get(i);
                    if (ads.getImg().equals(img)) {
                        liveAds.remove(i);
                        continue;
                    }
                }
            }
            Random rand = new Random();
            int index = rand.nextInt(liveAds.size());
            if (index >= liveAds.size()) {
                index = 0;
            }
            // Records the display time and count before showing, so leaving the screen does not
            // reset the limit.
            mApp.saveCache("best_ad_count" + gno, "1");
            mApp.saveCache("best_ad_time" + gno, String.valueOf(System.currentTimeMillis()));
            rl_live_ad.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(liveAds.get(index).getImg())) {
                mApp.saveCache("ad_img" + gno, liveAds.get(index).getImg());
            }
            if (!StringUtils.isEmpty(liveAds.get(index).getImg())) {
                ImageLoader.getInstance().displayImage(liveAds.get(index).getImg(), rv_ad, ImageUtil.getAdOptionsInstance());
            }
            // Width is the screen width minus 60 dp on each side and height is width times 1.214;
            // on a 1080 px screen where 60 dp is 180 px this gives 720 by 874 px.
            WindowManager manager = getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(outMetrics);
            ViewGroup.LayoutParams params = rv_ad.getLayoutParams();
            params.width = outMetrics.widthPixels - DisplayUtil.dip2px(mContext, 60) * 2;
            params.height = (int) (params.width * 1.214);
            rv_ad.setLayoutParams(params);
            if (liveAds.get(index) != null) {
                rv_ad.setTag(liveAds.get(index));
                // Type U ads open their url in a web page, type P ads with an oid and product id
                // load that product; clicks with an ad id are recorded, and the ad is hidden in
                // every case.
                rv_ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                                    loadGoodsData(purl);
                                }
                            }
                            if (ad.getAdId() != null) {
                                clickAdRecord(ad.getAdId());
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
     * Marks a message as liked: the first row with the same gmid gets its count raised by one and
     * bf "Y", saved to both the message and selected stores; the like is then posted with the
     * message mid whenever the network is up.
     */
    public void clickFv(GMsg gm, int position) {
        if (gm != null && gm.getGmid() != null && msgs != null && position < msgs.size()) {
            for (int ii = 0; ii < msgs.size(); ii++) {
                GMsg msg = msgs.get(ii);
                if (gm.getGmid().equals(msg.getGmid())) {
                    msg.setFvr(msg.getFvr() + 1);
                    msg.setBf("Y");
                    MsgDao.saveGmsg(mApp.db, msg);
                    GMsgBest msgBest = MsgBestDao.getGMsgBest(mApp.db, gm.getGmid());
                    if (msgBest != null && !StringUtils.isEmpty(msgBest.getGmid())) {
                        msgBest.setBf("Y");
                        msgBest.setFvr(msgBest.getFvr() + 1);
                        MsgBestDao.saveGmsg(mApp.db, msgBest);
                    }

                    adapter.notifyDataSetChanged();
                    break;
                }

            }
        }
        if (mApp.isNetworkConnected()) {
            RequestParams params = new RequestParams(
                    getString(R.string.http_service_url) + "/god/fvr/172229");
            params.addBodyParameter("mid", gm.getMid());
            HttpUtil.getInstance().HttpPost(params, null, null, this);
        }


    }

    /**
     * Posted to the main thread: collects messages of type "110" and rebuilds sPiclist and
     * sPicIdexMap from them; with no such messages the old lists are kept.
     */
    public void updateSinglePicWallData() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                List<GMsg> temp = new ArrayList<>();
                if (msgs != null && msgs.size() > 0) {
                    for (GMsg gMsg : msgs) {
                        if ("110".equals(gMsg.getTp())) {
                            temp.add(gMsg);
                        }
                    }
                }
                if (sPiclist == null) {
                    sPiclist = new ArrayList<>();
                }
                if (sPicIdexMap == null) {
                    sPicIdexMap = new HashMap<>();
                }
                if (temp.size() > 0) {
                    sPiclist.clear();
                    sPicIdexMap.clear();
                    PicWallUtils.setPicWallFromMsgSinglePic(temp, sPiclist, sPicIdexMap);
                }
            }
        });
    }

    /**
     * Opens the more-actions dialog for a message; the remove-from-selection entry and its divider
     * are hidden unless changeSelected is "Y".
     */
    public void showMoreDialog(final GMsg msg) {
        myDialog = new AlertDialog.Builder(mContext).create();
        myDialog.show();
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.getWindow().setContentView(R.layout.dialog_best_more);
        tv_not_best = (TextView) myDialog.getWindow().findViewById(
                R.id.tv_not_best);
        tv_return = (TextView) myDialog.getWindow().findViewById(R.id.tv_return);
        myDialog.setCanceledOnTouchOutside(true);
        if ("Y".equals(changeSelected)) {
            tv_not_best.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateNotBestMsg(msg);
                    myDialog.dismiss();
                    myDialog = null;
                }
            });
        } else {
            tv_not_best.setVisibility(View.GONE);

            myDialog.getWindow().findViewById(R.id.vv_not_best).setVisibility(View.GONE);
        }
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                myDialog = null;
            }
        });
    }


    /**
     * Starts the audio player service and refreshes the new comment count each time the screen
     * returns.
     */
    @Override
    protected void onResume() {
        Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
        startService(playerIntent);
        getMsgReplyCount();
        super.onResume();
    }

    /**
     * Stops the player service unless a picture view asked to keep audio going, saves the first
     * visible message's lts as the resume point and releases any video.
     */
    @Override
    protected void onPause() {
        if ("YES".equals(isKeepGoing)) {
            Intent intent = new Intent(
                    "com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_UI_START");
            intent.putExtra("gmid", "");
            isKeepGoing = "NO";
        } else {
            Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
            stopService(playerIntent);

        }
        if (gp != null && gp.getGno() != null) {
            if (visibleFirstIndex >= 0 && visibleFirstIndex < msgs.size()) {
                AppConfig config = new AppConfig();
                config.setConfKey("BEST_" + gp.getGno());
                config.setConfVal(String.valueOf(msgs.get(visibleFirstIndex).getLts()));
                SyConfigDao.save(mApp.db, config);
            }

        }
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * JCVideoPlayer.backPress returns true when the video player handled the key, and then the
     * activity stays open.
     */
    @Override
    public void onBackPressed() {
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();

    }


    /**
     * Shares this group's selection to another group, sending fGno and tGno; called from
     * MyReceive, and gated by isLoading with a progress dialog.
     */
    private void shareLRtoGroup(String tGno) {
        if (mApp.isNetworkConnected()) {
            if (isLoading) {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                return;
            }
            isLoading = true;
            RequestParams params = new RequestParams(getString(R.string.http_service_url)
                    + "/god/groupMsg/796931");
            if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                params.addBodyParameter("fGno", gp.getGno());
            }
            if (!TextUtils.isEmpty(tGno)) {
                params.addBodyParameter("tGno", tGno);
            }
            progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
            setProgressDialogDismissListen();
            HttpUtil.getInstance().HttpPost(params, shareLRHandler, null, this);
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * ShareLiveRoomHandler and the other static handlers hold the activity weakly and do nothing
     * once it is gone.
     */
    ShareLiveRoomHandler shareLRHandler = new ShareLiveRoomHandler(this);

    /**
     * On success starts GroupMsgReceiveService for the returned gno with justLoading so that
     * group's messages are fetched, and confirms to the user; isLoading is cleared after any
     * result.
     */
    private static class ShareLiveRoomHandler extends Handler {

        WeakReference<BestGroupChatAct> mFmtReference;

        ShareLiveRoomHandler(BestGroupChatAct act) {
            this.mFmtReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            BestGroupChatAct act = mFmtReference.get();
            if (act != null) {
                if (msg != null && msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            GMsg gm = GMsg.fromJson(msg.obj
                                    .toString());
                            if (gm != null) {
                                if ("0".equals(gm.getError())) {
                                    String gno = gm.getGno();
                                    Intent msgIntent = new Intent();
                                    msgIntent.setClass(act, GroupMsgReceiveService.class);
                                    msgIntent.putExtra("justLoading", true);
                                    msgIntent.putExtra("gno", gno);
                                    act.startService(msgIntent);
                                    DialogUtils.showMessage(act
                                            , act.getString(R.string.lb_recommend_success));
                                } else {
                                    DialogUtils.showMessage(act
                                            , act.getString(R.string.msg_err_server));
                                }
                            } else {
                                DialogUtils.showMessage(act
                                        , act.getString(R.string.msg_err_server));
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

    /**
     * Unregisters the local and the global receiver registered in initView.
     */
    @Override
    protected void onDestroy() {
        if (msgReceiver != null) {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(msgReceiver);
        }
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
        super.onDestroy();
    }

    /**
     * onSuccess, onFail and getHttp are left empty; results in this class are handled by the
     * Handler given to each HttpPost call.
     */
    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {

    }

    @Override
    public void onFail(RequestParams params, Handler handler, RespData results) {

    }

    @Override
    public void getHttp(Cancelable canceable) {

    }

    /**
     * footerShowView and isLoadingFooterMore are set and cleared together by the two footer
     * methods.
     */
    View footerShowView = null;
    private boolean isLoadingFooterMore = false;

    /**
     * Returns false when the footer is already marked as loading; otherwise inflates the view,
     * marks it and returns true.
     */
    private boolean addFooteLoadingView() {
        if (lv_group == null || footerShowView != null || isLoadingFooterMore) {
            return false;
        }

        footerShowView = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_header_sy, lv_group, false);

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        footerShowView.setLayoutParams(layoutParams);
        isLoadingFooterMore = true;
        return true;
    }

    /**
     * Clears the footer state only when both fields show it as present.
     */
    private void removeFooteLoadingView() {
        if (lv_group == null || footerShowView == null || !isLoadingFooterMore) {
            return;
        }
        footerShowView.destroyDrawingCache();
        footerShowView = null;
        isLoadingFooterMore = false;
    }

    /**
     * Loads a product promoted by an ad; refuses with a busy message while a load is running or
     * when the product id or oid is missing, and shows a progress dialog until goodsDataHandler
     * answers.
     */
    public void loadGoodsData(final LiveAdsPurl purl) {
        if (mApp.isNetworkConnected()) {
            String prodId = purl.getProdid();
            String oid = purl.getOid();

            if (isLoading || prodId == null || oid == null) {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                return;
            }

            RequestParams params = new RequestParams(mContext.getString(R.string.http_service_url)
                    + "/god/prodNew/362576");
            params.addBodyParameter("prodId", prodId);
            params.addBodyParameter("oid", oid);
            progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
            setProgressDialogDismissListen();
            HttpUtil.getInstance().HttpPost(params, goodsDataHandler, null, this);
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }


    /**
     * On success makes sure a local group record keyed by the product id exists, then after 500 ms
     * finishes this screen and opens the product's chat; isLoading and the dialog are cleared
     * after any result.
     */
    private Handler goodsDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.obj.toString() != null) {
                switch (msg.what) {
                    case 0:
                        final SyGoods newGoods = SyGoods.fromJson(msg.obj.toString());
                        if (newGoods != null) {
                            SyLR syLR = GpDao.getSyGp(mApp.db, newGoods.getProdId());
                            if (syLR == null) {
                                syLR = new SyLR();
                                syLR.setGno(newGoods.getProdId());
                                syLR.setEp("Y");
                                syLR.setNm(newGoods.getCon());
                                syLR.setSt("N");
                                syLR.setTp("20");
                                syLR.setOtp("BS");
                                GpDao.saveSyGp(mApp.db, syLR);
                            }
                            syLR.setOtp("BS");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                    Intent intent = new Intent(mContext, GroupChatAct.class);
                                    intent.putExtra("gno",
                                            newGoods.getProdId());
                                    intent.putExtra("prod", newGoods);
                                    startActivity(intent);
                                }
                            }, 500);

                        }

                        break;

                    case 1:
                        DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
                        break;
                }
            }
            DialogUtils.disProgress(TAG);
            isLoading = false;
        }
    };

    /**
     * Records an ad click for this group; the request has no response handler.
     */
    private void clickAdRecord(String adId) {
        if (gp != null && gp.getGno() != null) {

            RequestParams para = new RequestParams(getString(R.string.http_service_url) + "/god/groupLiveRoom/861935");
            para.addBodyParameter("adId", adId);
            para.addBodyParameter("gno", gp.getGno());
            HttpUtil.getInstance().HttpPost(para, null, null);
        }
    }

    /**
     * position indexes msgs and index indexes that message's reply list; the delete entry shows
     * only when the current user wrote the message or the reply.
     */
    public void showClickCommentDialog(final TsRp rp, final int position, final int index) {
        GMsg msg = null;
        if (position < msgs.size() && msgs.size() > 0) {
            msg = msgs.get(position);
        }
        if (msg == null || rp == null) {
            return;
        }

        commentDialog = new AlertDialog.Builder(mContext).create();
        commentDialog.show();
        commentDialog.getWindow().setContentView(R.layout.dialog_comment);
        commentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tv_comment_copy = (TextView) commentDialog.getWindow().findViewById(R.id.tv_comment_copy);
        tv_comment_del = (TextView) commentDialog.getWindow().findViewById(R.id.tv_comment_del);
        tv_comment_cancel = (TextView) commentDialog.getWindow().findViewById(R.id.tv_comment_cancel);
        tv_del_line_cancel = commentDialog.getWindow().findViewById(R.id.tv_del_line_cancel);
        commentDialog.setCanceledOnTouchOutside(true);
        if ((msg.getOid() != null && msg.getOid().equals(LoginDao.getOpenId(mApp.db)))
                || (rp.getOid() != null && rp.getOid().equals(LoginDao.getOpenId(mApp.db)))) {
            tv_del_line_cancel.setVisibility(View.VISIBLE);
            tv_comment_del.setVisibility(View.VISIBLE);
        } else {
            tv_del_line_cancel.setVisibility(View.GONE);
            tv_comment_del.setVisibility(View.GONE);
        }

        tv_comment_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToclipboard(rp);
                commentDialog.dismiss();
                commentDialog = null;
            }
        });

        tv_comment_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delRp(rp, position, index);
                commentDialog.dismiss();
                commentDialog = null;

            }
        });
        tv_comment_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDialog.dismiss();
                commentDialog = null;
            }
        });
    }

    /**
     * Copies the reply text to the clipboard as plain text with no label.
     */
    private void copyToclipboard(TsRp rp) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, rp.getTxt());
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Sends the delete request without waiting for an answer, then removes the reply at index from
     * the row and from MsgRpDao; offline, nothing is changed.
     */
    private void delRp(TsRp rp, int position, int index) {
        if (mApp.isNetworkConnected()) {
            RequestParams params = new RequestParams(getString(R.string.http_service_url)
                    + "/god/groupMsg/597392");
            params.addBodyParameter("cid", rp.getCid());
            HttpUtil.getInstance().HttpPost(params, null, null);
            if (position < msgs.size()) {
                GMsg msg = msgs.get(position);
                if (msg != null) {
                    List<TsRp> rps = msg.getRps();
                    if (rps != null && index < rps.size()) {
                        rps.remove(index);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            MsgRpDao.delRp(mApp.db, rp);
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * Opens the comment input for the row at pos, answering rp when given; with the keyboard
     * already up only tsRp changes.
     */
    public void inputCmt(TsRp rp, final int pos, final View v, final int y) {
        if (rp != null) {
            tsRp = rp;
        } else {
            tsRp = null;
        }
        if (!kbVisible) {
            // Scrolls to the row after the commented one, so a comment on row 3 scrolls to
            // position 4.
            selectPos = pos + 1;
            final GMsg msg = msgs.get(pos);
            tv_send_text.setTag(msg);
            if (rp != null && rp.getMn() != null && rp.getOid() != null) {
                et_input.setHint(getString(R.string.lb_comment_reply) + rp.getMn());
            } else {
                et_input.setHint(getString(R.string.lb_say_something));
            }
            et_input.setText("");
            // The input bar is shown 500 ms later, and the list scrolls only if the keyboard has
            // appeared by then.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ll_input.setVisibility(View.VISIBLE);
                    et_input.setFocusable(true);
                    et_input.requestFocus();
                    et_input.setFocusableInTouchMode(true);
                    pdView = getWindow().peekDecorView();
                    inputMethodManager.showSoftInput(et_input, 0);

                    int[] location1 = new int[2];
                    ll_input.getLocationOnScreen(location1);
                    int[] location2 = new int[2];
                    v.getLocationOnScreen(location2);

                    int intputY = location1[1];
                    int btnY = location2[1] + v.getHeight();
                    if (intputY > btnY) {
                        int offset = btnY - intputY;
                    } else if (intputY < btnY) {
                        int offset = intputY - btnY;
                    }
                    if (kbVisible) {

                        lv_group.scrollToPosition(selectPos);
                    }
                }

            }, 500);
        }
    }

    /**
     * Hides the input bar and closes the keyboard using the decor view's window token.
     */
    private void hiddentIntput() {
        ll_input.setVisibility(View.GONE);
        this.pdView = getWindow().peekDecorView();
        inputMethodManager.hideSoftInputFromWindow(pdView.getWindowToken(), 0);
    }

    /**
     * Posts a comment on the message, or a reply when cid is given; the input closes as soon as
     * the request is sent, and commitReplyHandler handles the result.
     */
    private void commitReply(GMsg msg, String context, String cid) {
        if (mApp.isNetworkConnected()) {
            if (isLoading) {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                return;
            }
            isLoading = true;
            RequestParams params = new RequestParams(getString(R.string.http_service_url)
                    + "/god/groupMsg/568516");
            params.addBodyParameter("mid", msg.getMid());
            params.addBodyParameter("txt", context);
            if (cid != null) {
                params.addBodyParameter("cid", cid);
            }
            progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
            setProgressDialogDismissListen();
            HttpUtil.getInstance().HttpPost(params, commitReplyHandler, null, null);
            hiddentIntput();
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    CommitReplyHandler commitReplyHandler = new CommitReplyHandler(this);

    /**
     * On success wraps the single returned reply in a TsRpResp so it goes through the same merge
     * path as fetched replies.
     */
    private static class CommitReplyHandler extends Handler {
        WeakReference<BestGroupChatAct> mFmtReference;

        CommitReplyHandler(BestGroupChatAct act) {
            this.mFmtReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            BestGroupChatAct act = mFmtReference.get();
            if (act != null) {
                if (null != msg && null != msg.obj) {
                    switch (msg.what) {
                        case 0:
                            TsRp msgRp = TsRp
                                    .fromJson(msg.obj.toString());
                            if (msgRp != null && "0".equals(msgRp.getError())) {
                                TsRpResp rpsResp = new TsRpResp();
                                List<TsRp> rps = new ArrayList<>();
                                rps.add(msgRp);
                                rpsResp.setComs(rps);
                                act.saveRpData(rpsResp);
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

    /**
     * Nothing is merged for an empty reply list; otherwise the merge runs on the HttpUtil
     * executor.
     */
    private void saveRpData(TsRpResp msgRp) {
        List<TsRp> rps = msgRp.getComs();
        if (rps == null || rps.size() == 0) {
            return;
        }
        HttpUtil.getInstance().getExecutorService().execute(new UpdateRpRun(rps));
    }


    /**
     * Background merge of replies: tMsgs is a snapshot of msgs taken on the calling thread,
     * updated and then copied back into msgs.
     */
    private class UpdateRpRun implements Runnable {
        Map<String, List<TsRp>> msgRpsMap;
        List<GMsg> tMsgs;
        List<TsRp> rps;
        List<TsRp> tRps;

        public UpdateRpRun(List<TsRp> rps) {
            this.rps = rps;
            this.msgRpsMap = new HashMap<>();
            this.tMsgs = new ArrayList<>(msgs);
        }

        @Override
        public void run() {
            // An existing copy is deleted before saving, so each reply id is stored once; the map
            // only collects the message ids touched.
            for (TsRp r : rps) {
                if (MsgRpDao.isExitsRp(mApp.db, r)) {
                    MsgRpDao.delRp(mApp.db, r);
                }
                MsgRpDao.saveRp(mApp.db, r);
                msgRpsMap.put(r.getMid(), null);
            }

            if (msgRpsMap != null && msgRpsMap.size() > 0) {
                if (tMsgs != null && tMsgs.size() > 0) {
                    for (GMsg m : tMsgs) {
                        if (msgRpsMap.containsKey(m.getMid())) {
                            // Each touched message reloads its replies, and the last element's lts
                            // becomes its rlts, which getReqMids sends so the next fetch only asks
                            // for later replies.
                            tRps = MsgRpDao.getTsRpsByGmid(mApp.db, m.getMid());
                            m.setRps(tRps);
                            if (tRps != null && tRps.size() > 0) {
                                long rlts = tRps.get(tRps.size() - 1).getLts();
                                m.setRlts(rlts);
                                MsgDao.updateMsgLastRpLst(mApp.db, m.getMid(), rlts);
                            }
                        }
                    }
                }

            }

            // msgs is refilled from the snapshot here, and the adapter is notified through
            // updateHandler on the main thread.
            msgs.clear();
            msgs.addAll(tMsgs);
            updateHandler.obtainMessage().sendToTarget();
            isLoading = false;
        }
    }


    /**
     * Posts notifyDataSetChanged back to the main thread after UpdateRpRun.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
        }
    };


    /**
     * Stops videos, remembers the message, and when the record state check or storage check fails,
     * asks for the permission and returns; otherwise broadcasts a play request with the audio path
     * and gmid.
     */
    public void playAudio(TripShare ts, GMsg msg) {
        // 先释放正在播放的视频
        JCVideoPlayer.releaseAllVideos();
        tempGmsg = msg;
        // The record permission is requested with code 8 and storage with code 2; before API 23 a
        // dialog sends the user to settings instead.
        if (PermissionUtils.getRecordState() == -2) {
            if (!PermissionUtils.hasCanRecordAudio(mContext)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
                    requestPermissions(permissions, 8);
                } else {
                    toPermissionSettingDialog(mContext, getString(R.string.lb_permission_record_audio));
                }
            }
            return;
        }
        if (!MyAlbumAct.checkReadPermissions(mContext)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                requestPermissions(permissions, 2);
            } else {
                toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
            }
            return;
        }
        Intent player = new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_PLAY");
        player.putExtra("amrUri", ts.getVc());
        player.putExtra("gmid", msg.getGmid());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(player);
    }


    /**
     * Same permission and play steps as playAudio, taking the audio path from an AudioMsg.
     */
    public void playSingleAudio(AudioMsg audioMsg, GMsg msg) {
        JCVideoPlayer.releaseAllVideos();

        tempGmsg = msg;
        if (PermissionUtils.getRecordState() == -2) {
            if (!PermissionUtils.hasCanRecordAudio(mContext)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
                    requestPermissions(permissions, 8);
                } else {
                    toPermissionSettingDialog(mContext, getString(R.string.lb_permission_record_audio));
                }
            }
            return;
        }
        if (!MyAlbumAct.checkReadPermissions(mContext)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                requestPermissions(permissions, 2);
            } else {
                toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
            }
            return;
        }
        Intent player = new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_PLAY");
        player.putExtra("amrUri", audioMsg.getAudio());
        player.putExtra("gmid", msg.getGmid());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(player);
    }


    /**
     * Asks for replies newer than each message's rlts; the result goes to getRpHandler and then
     * saveRpData.
     */
    private void getMsgReplys(List<GMsg> ms) {
        if (mApp.isNetworkConnected() && ms != null && ms.size() > 0) {
            RequestParams params = new RequestParams(getString(R.string.http_service_url)
                    + "/god/groupMsg/285922");
            params.addBodyParameter("q", getReqMids(ms));
            HttpUtil.getInstance().HttpPost(params, getRpHandler, null);
        }
    }

    /**
     * Builds "mid,rlts" pairs joined by "##", skipping null messages or mids; two messages a with
     * rlts 5 and b with rlts 0 give "a,5##b,0".
     */
    private String getReqMids(List<GMsg> ms) {
        StringBuilder sb = new StringBuilder();
        int size = ms.size();
        for (int i = 0; i < size; i++) {
            GMsg m = ms.get(i);
            if (m != null && m.getMid() != null) {
                sb.append(m.getMid()).append(",").append(m.getRlts());
                if (i != size - 1) {
                    sb.append("##");
                }
            }
        }
        return sb.toString();
    }


    MgRpHandler getRpHandler = new MgRpHandler(this);

    /**
     * Saves non-empty reply lists from a successful response; a failure result is handed to
     * handleSyException and clears isLoading.
     */
    private static class MgRpHandler extends Handler {
        WeakReference<BestGroupChatAct> mFmtReference;

        MgRpHandler(BestGroupChatAct act) {
            this.mFmtReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            BestGroupChatAct act = mFmtReference.get();
            if (act != null) {
                if (msg != null && msg.obj != null && msg.what == 0) {
                    TsRpResp msgRp = TsRpResp
                            .fromJson(msg.obj.toString());
                    if (msgRp != null && "0".equals(msgRp.getError())) {
                        if (msgRp.getComs() != null && msgRp.getComs().size() > 0) {
                            act.saveRpData(msgRp);
                        }
                    }
                } else if (msg != null && msg.obj != null && 1 == msg.what) {
                    act.handleSyException(msg.obj);
                    act.isLoading = false;
                }
            }
        }
    }

    GetMsgReplyCount getMsgReplyCountHandler = new GetMsgReplyCount();

    /**
     * Shows the new comment bar when cnt is above 0, with labels capped as 9999+; a JSON error
     * leaves cnt null and hides it, and both branches broadcast RecommentNew "N".
     */
    private class GetMsgReplyCount extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.obj != null && msg.what == 0) {
                String cnt = null;
                String head = null;
                try {
                    JSONObject jsonResponse = new JSONObject(msg.obj.toString());
                    cnt = jsonResponse.getString("cnt");
                    head = jsonResponse.getString("head");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!StringUtils.isEmpty(cnt) && Integer.parseInt(cnt) > 0) {
                    ll_commemnnt.setVisibility(View.VISIBLE);
                    if (Integer.parseInt(cnt) > 9999) {
                        tv_comment_msg.setText("9999+条新消息");
                    } else {
                        tv_comment_msg.setText(cnt + "条新消息");
                    }
                    ImageLoader.getInstance().displayImage(head,
                            iv_head, ImageUtil.getHeadFOptionsInstance());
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
        }
    }


    /**
     * Requests the new comment count with no body parameters; skipped offline.
     */
    public void getMsgReplyCount() {
        if (MyApp.getInstance().isNetworkConnected()) {
            RequestParams params = new RequestParams(
                    getString(R.string.http_service_url) + "/god/groupMsg/092631");
            HttpUtil.getInstance().HttpPost(params, getMsgReplyCountHandler,
                    null);
        }
    }

    /**
     * Reacts to local notices by gmid on the first matching row: audio finish records the message
     * as played and clears its play flag, audio start sets it; a comment notice shows the bar only
     * with both a count and an avatar.
     */
    protected class MsgReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 各种通知。。。
            if ("com.dalvadex.shangm.action.ACTION_MSG_SINGLE_PIC".equals(intent.getAction())) {
                //查看图片回来后不暂停语音
                isKeepGoing = "YES";
            } else if ("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_FINISH".equals(intent.getAction())) {
                // 当语音播放结束，修改UI状态
                String gmid = intent.getStringExtra("gmid");
                if (gmid != null && msgs != null && msgs.size() > 0) {
                    for (int ii = 0; ii < msgs.size(); ii++) {
                        GMsg msg = msgs.get(ii);
                        if (gmid.equals(msg.getGmid())) {
                            DoneAudioDao.saveRecorder(mApp.db, msg.getGmid());
                            msg.setIsPlay(0);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }

            } else if ("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START".equals(intent.getAction())) {
                // 当语音播放开始，修改UI状态
                String gmid = intent.getStringExtra("gmid");
                if (gmid != null && msgs != null && msgs.size() > 0) {
                    for (int ii = 0; ii < msgs.size(); ii++) {
                        GMsg msg = msgs.get(ii);
                        if (gmid.equals(msg.getGmid())) {
                            msg.setIsPlay(1);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } else if ("com.dalvadex.shangm.action.ACTION_RECOMMENT_NOTI".equals(intent.getAction())) {
                String cnt = intent.getStringExtra("cnt");
                String head = intent.getStringExtra("head");
                if (!StringUtils.isEmpty(cnt) && Integer.parseInt(cnt) > 0 && !StringUtils.isEmpty(head)) {
                    ll_commemnnt.setVisibility(View.VISIBLE);
                    if (Integer.parseInt(cnt) > 9999) {
                        tv_comment_msg.setText("9999+条新消息");
                    } else {
                        tv_comment_msg.setText(cnt + "条新消息");
                    }

                    ImageLoader.getInstance().displayImage(head,
                            iv_head, ImageUtil.getHeadFOptionsInstance());
                }
            }
        }
    }

    /**
     * Starts a share to the target group named in the broadcast, only for this group's action and
     * a non-empty gno.
     */
    protected class MyReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (("ACTION_LIVE_BEST_SHARE_TO_GROUP" + gp.getGno()).equals(intent.getAction())) {
                String sGno = intent.getStringExtra("gno");
                if (!TextUtils.isEmpty(sGno)) {
                    shareLRtoGroup(sGno);
                }
            }
        }
    }

    /**
     * A smaller height than the last callback is treated as the keyboard closing: the input bar is
     * hidden and the date label returns; e.g. 800 then 0 closes it.
     */
    @Override
    public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
        kbVisible = visible;
        if (visible) {
            Log.i(TAG, "显示键盘" + softKeybardHeight);
            tv_result.setVisibility(View.GONE);
        } else {
            Log.i(TAG, "隐藏键盘" + softKeybardHeight);

        }
        if (tempSoftKeybardHeight > softKeybardHeight) {
            hiddentIntput();
            tv_result.setVisibility(View.VISIBLE);
        }
        tempSoftKeybardHeight = softKeybardHeight;
    }


    /**
     * Returns false, so touches are never consumed.
     */
    private class MyTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return false;
        }
    }

    /**
     * Loads older messages when the list rests at its first row, and stops audio or video in rows
     * that scroll out of view.
     */
    private class MyScrollListener extends RecyclerView.OnScrollListener {

        private View fistView, lastView;
        private int _firstItemPosition = -1;
        private int _lastItemPosition;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == 0 && !isStartInsertMsgsRunnable) {
                // 第一个条目显示，说明需要获取更多消息
                if (!isLoading) {
                    // isFresh is set before reloadData and then takes the value of isLoading, so
                    // it stays true only when the request was actually sent.
                    isFresh = true;
                    long lts = msgs.get(lastVisibleItem).getLts();
                    reloadData(lts);
                    isFresh = isLoading;
                }
                ImageLoader.getInstance().resume();
                // The top message's ults picks the ruler day whose date it contains, falling back
                // to day 0.
                GMsg msg = msgs.get(lastVisibleItem);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String stop_date = dateFormat.format(new Date(msg.getUlts()));
                int position = 0;
                for (int i = 0; i < day_times.size(); i++) {
                    String date = day_times.get(i).getDate();
                    if (stop_date.contains(date)) {
                        position = i;
                        break;
                    }
                }
                ruler_view.initViewParam(position, day_times.size() - 1, 0, 1);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // lastVisibleItem holds the first visible position, or -1 for an empty list, which
            // keeps the idle check from reading msgs.
            lastVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                int lastItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                int firstItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                int visibleItemCount = ((LinearLayoutManager) layoutManager).getChildCount();
                // When the first position grows, the old first row has scrolled off the top; when
                // the last position shrinks, the old last row has left the bottom; e.g. first
                // moving 3 to 5 passes the view that held row 3.
                if (_firstItemPosition < firstItemPosition) {
                    _firstItemPosition = firstItemPosition;
                    _lastItemPosition = lastItemPosition;
                    GCView(fistView);
                    andioView(fistView);
                    fistView = recyclerView.getChildAt(0);
                    lastView = recyclerView.getChildAt(visibleItemCount - 1);
                } else if (_lastItemPosition > lastItemPosition) {
                    _firstItemPosition = firstItemPosition;
                    _lastItemPosition = lastItemPosition;
                    GCView(lastView);
                    andioView(lastView);
                    fistView = recyclerView.getChildAt(0);
                    lastView = recyclerView.getChildAt(visibleItemCount - 1);
                }
            }

        }

        // 滑出屏幕的视频条目停止播放
        public void GCView(View gcView) {
            // Releases all videos when the row's player is in one of the two checked states, after
            // setting its UI state.
            if (gcView == null) {
                return;
            }
            if (gcView.findViewById(R.id.jiecao_videoplayer_item) != null) {
                JCVideoPlayerStandard video = (JCVideoPlayerStandard) gcView.findViewById(R.id.jiecao_videoplayer_item);
                if (video != null && (video.currentState == 2 || video.currentState == 7)) {
                    video.setUiWitStateAndScreen(6);
                    JCVideoPlayer.releaseAllVideos();
                }
            }
        }

        // 滑出屏幕的语音条目暂停播放
        public void andioView(View gcView) {
            // When the row's message is playing, broadcasts a pause and clears the play flag on
            // tempGmsg's row, recording it as played.
            if (gcView == null) {
                return;
            }
            if (gcView.findViewById(R.id.ll_left_audio_dis_id) != null) {
                LinearLayout linearLayout = (LinearLayout) gcView.findViewById(R.id.ll_left_audio_dis_id);
                GMsg msg = (GMsg) linearLayout.getTag();
                if (linearLayout != null && msg != null) {
                    if (msg.getIsPlay() == 1) {
                        Intent stopIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_PAUSE");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(stopIntent);
                        if (tempGmsg != null && tempGmsg.getGmid() != null && msgs != null && msgs.size() > 0) {
                            for (int ii = 0; ii < msgs.size(); ii++) {
                                GMsg msg1 = msgs.get(ii);
                                if (tempGmsg.getGmid().equals(msg1.getGmid())) {
                                    DoneAudioDao.saveRecorder(mApp.db, msg1.getGmid());
                                    msg1.setIsPlay(0);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
