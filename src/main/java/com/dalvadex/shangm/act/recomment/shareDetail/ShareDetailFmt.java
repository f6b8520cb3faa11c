/*
 * Shows one shared group message in full, picked by the "mid" intent extra, along with its likes
 * and its reply thread. onCreate binds every section's views, then posts the detail request.
 * GetDataHandler reads the message type tp and reveals just one of seven hidden sections through
 * the matching bind method. After that it requests the replies. Those are written to the local
 * database on a worker thread by UpdateRpRun, and updateHandler redraws the reply list on the main
 * thread. The fields mid, tp, tempMsg and tRpsArr are the shared state that the like, comment,
 * reply, copy and delete actions all read and update.
 */
package com.dalvadex.shangm.act.recomment.shareDetail;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.mssagefunc.file.OpenFileAct;
import com.dalvadex.shangm.act.chat.mssagefunc.location.LocationDetailAct;
import com.dalvadex.shangm.act.chat.mssagefunc.vote.ResultForVoteAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.chat.viewholder.MsgConViewAct;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.goods.order.CreatePreOrderAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.publicfunc.adapter.RecommentTripImageGridAdapter;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallAct;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallUtils;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.act.view.LinkMovementClickMethod;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.act.view.MyRcmtGridView;
import com.dalvadex.shangm.act.view.SquareImageView;
import com.dalvadex.shangm.act.web.TourNewsWebActivity;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.MsgRpDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.MyFile;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.MsgLocation;
import com.dalvadex.shangm.model.msg.TripShare;
import com.dalvadex.shangm.model.msg.TsRp;
import com.dalvadex.shangm.model.msg.TsRpResp;
import com.dalvadex.shangm.model.news.NewsMsg;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.model.vote.VoteRes;
import com.dalvadex.shangm.service.AudioMsgPlayerService;
import com.dalvadex.shangm.service.AudioMsgRecorderService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.LoadTimeCount;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.SoftKeyboardUtil;
import com.dalvadex.shangm.utils.StringUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements the soft keyboard listener so it can track keyboard visibility and close the comment
 * bar when the keyboard shrinks (see onSoftKeyBoardChange).
 */
public class ShareDetailFmt extends BaseAct implements SoftKeyboardUtil.OnSoftKeyboardChangeListener {
    public static final String TAG = "ShareDetailFmt";
    /**
     * Filled from the stored login info in onCreate. The value "anony" makes the discuss buttons
     * of the trip, map and news sections open LoginAct instead of the comment bar.
     */
    public String token_type = null;
    /**
     * Message id from the launching intent. It is the key for the detail, reply and like requests,
     * for the database lookups and for the mid extra in every broadcast this screen sends.
     */
    private String mid;
    private TextView tv_top_tip;

    private EditText et_input;
    private TextView tv_send_text;
    private InputMethodManager inputMethodManager;
    private LinearLayout ll_input;
    private LinearLayout ll_out;

    private LinearLayout ll_share_detial_nav;
    private LinearLayout ll_share_detial_prod;
    private LinearLayout ll_share_detial_web;
    private LinearLayout ll_share_detial_video;
    private LinearLayout ll_share_detial_ts;
    private LinearLayout ll_share_detial_file;
    private LinearLayout ll_share_detial_vote;

    private TextView tv_comment_copy;
    private TextView tv_comment_del;
    private TextView tv_comment_cancel;
    private View tv_del_line_cancel;


    /**
     * Confirmation dialog created anew on each showDelDialog call. The dismiss handlers reach it
     * through this field.
     */
    private AlertDialog myDialog;
    /**
     * Parsed detail message, kept so that later reply redraws can parse its body again and check
     * whether a type 10 share has a video.
     */
    public GMsg tempMsg;
    /**
     * Message type string set by GetDataHandler. While it is null, updateHandler draws nothing.
     * Each reply redraw switches on its parsed value to pick the section's reply container.
     */
    public String tp;
    /**
     * Owner oid taken from the TripShare body of a type 10 message. showClickCommentDialog
     * compares it with the open id to decide whether to offer delete.
     */
    public String oid;

    /**
     * Receives the detail response. It holds this activity only weakly, so a late response never
     * keeps a closed screen alive.
     */
    GetDataHandler getMsgHandler = new GetDataHandler(this);
    /**
     * Static and assigned only while still null, so every instance of this screen shares the first
     * Application reference. That is where the db handle and the network check come from.
     */
    protected static MyApp mApp;
    DisplayImageOptions options;
    DisplayImageOptions head_options;
    ImageLoader mLoader;
    /**
     * Line limit for the collapsed post text in the trip and video sections. The map section uses
     * a fixed 4 instead.
     */
    int lines = 6;

    /**
     * Filled by PicWallUtils from the current message. It is handed to PicWallAct inside a
     * PicWallResp when a photo is tapped.
     */
    public List<PicWall> pics;//当前消息所有图片
    /**
     * Maps an image url to its position in pics, so the picture wall can open at the tapped image.
     */
    public Map<String, Integer> picIdexMap;

    PicWallResp pwr;
    public File file;
    public ArrayMap<String, LoadTimeCount> countMap;

    RecommentTripImageGridAdapter tigAdapter;

    LoginUser user;

    GetMsgRpHandler getMsgRpHandler = new GetMsgRpHandler(this);

    /**
     * Reply list currently on screen. updateHandler replaces it from the database,
     * CommitReplyHandler appends to it and delRp removes from it by position. Positions here must
     * match the row index that setReply hands to the long-press dialog.
     */
    private List<TsRp> tRpsArr = new ArrayList<TsRp>();

    /**
     * Reply targeted by the next send. inputCmt sets it to null for a top-level comment, and then
     * no cid goes to commitReply.
     */
    private TsRp tsRp;
    private LayoutInflater mInflater;

    /**
     * Created on the main thread with no explicit looper, so messages posted from the UpdateRpRun
     * worker run here on the UI thread. It reloads every reply stored for mid and redraws the
     * container that belongs to the current type. Types 50, 180 and 300 have no case, so their
     * containers are left as they are.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            tRpsArr = MsgRpDao.getTsRpsByGmid(mApp.db, mid);

            // The detail response must have arrived before tp is set, and an empty database result
            // leaves the earlier reply rows untouched instead of clearing them.
            if (tp == null || tRpsArr.size() == 0) return;

            // Type 10 has two layouts: without a video field the replies go under the trip share,
            // otherwise under the video player. The same split is made in bindTsData and
            // bindVideoData.
            switch (Integer.parseInt(tp)) {
                case 10:
                    TripShare ts = null;
                    if (!StringUtils.isEmpty(tempMsg.getMsg())) {
                        ts = TripShare.fromJson(tempMsg.getMsg());
                    }
                    if (StringUtils.isEmpty(ts.getVideo())) {
                        setReply(ll_t_replys, tRpsArr, user);
                        ll_t_replys.setVisibility(View.VISIBLE);
                    } else {
                        setReply(ll_v_replys, tRpsArr, user);
                        ll_v_replys.setVisibility(View.VISIBLE);
                    }
                    break;
                case 30:
                    setReply(ll_m_replys, tRpsArr, user);
                    ll_m_replys.setVisibility(View.VISIBLE);
                    break;
                case 90:
                    setReply(ll_n_replys, tRpsArr, user);
                    ll_n_replys.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    public TextView tv_size;
    public TextView tv_name;
    public TextView tv_tm;


    public TextView tv_t_name;
    public TextView tv_t_comment_all;
    public ImageView iv_t_head;
    public ImageView iv_t_photo_1;// 图片
    public MyRcmtGridView gv_photo;
    public LinearLayout ll_t_replys;
    public LinearLayout ll_t_fv;
    public LinearLayout ll_t_discuss;
    public LinearLayout ll_t_share;
    public TextView tv_t_comment_show_all;
    public TextView tv_t_fv_cnt;
    public ImageView iv_t_fv;
    public LinearLayout ll_left_audio_dis_id;
    public ImageView iv_left_audio_speeker_id;
    public TextView tv_left_audio_time_id;
    public ImageView iv_left_audio_ani;
    public View v_t_line_s;
    public LinearLayout ll_t_into_group;

    public ImageView iv_v_head;
    public TextView tv_v_name;
    public LinearLayout ll_v_fv, ll_v_discuss, ll_v_share;
    public ImageView iv_v_fv;
    public TextView tv_v_fv_cnt;
    public LinearLayout ll_v_replys;
    public TextView tv_v_comment_all;
    public TextView tv_v_comment_show_all;
    JCVideoPlayerStandard jcVideoPlayerStandard;
    public View v_v_line_s;
    public LinearLayout ll_v_into_group;

    public ImageView iv_n_head;
    public TextView tv_n_name, tv_n_content;
    public ImageView iv_n_img;
    public LinearLayout ll_n_fv, ll_n_share, ll_n_discuss;
    public ImageView iv_n_fv;
    public TextView tv_n_fv_cnt;
    public LinearLayout ll_n_replys;
    public LinearLayout ll_n_url;
    public LinearLayout ll_n_into_group;

    public ImageView iv_m_head;
    public TextView tv_m_name;
    public TextView tv_m_comment_all;
    public ImageView iv_m_map_pic;
    public TextView tv_m_desc_location;
    public LinearLayout ll_m_fv, ll_m_share, ll_m_discuss;
    public ImageView iv_m_fv;
    public TextView tv_m_fv_cnt;
    public LinearLayout ll_m_replys;
    public TextView tv_m_comment_show_all;
    public LinearLayout ll_m_into_group;

    public ImageView iv_goods;
    public ImageView iv_id_like;
    public TextView tv_id_from;
    public TextView lb_price;
    public TextView tv_con;
    public TextView tv_tag_title;
    public TextView tv_sugest_price_id;
    public LinearLayout ll_order_id;

    public TextView tv_detail_vote_title, tv_detail_vote;


    /**
     * header
     */
    public ImageView iv_head;

    public LinearLayout ll_fv, ll_share, ll_discuss;
    public ImageView iv_fv;
    public TextView tv_fv_cnt;
    public LinearLayout ll_replys;

    public ImageView iv_img;
    public TextView tv_file_content;

    public LinearLayout ll_url;
    public LinearLayout ll_bottom;

    public LinearLayout ll_share_fv;

    private ImageView iv_left;
    private TextView tv_title;

    public ImageView iv_head_vote;
    public TextView tv_name_vote;
    public LinearLayout ll_detail_vote;
    public TextView tv_vote_option1, tv_vote_option2, tv_vote_option3, tv_vote_option4, tv_vote_option5;
    public ImageView iv_vote_option1, iv_vote_option2, iv_vote_option3, iv_vote_option4, iv_vote_option5;

    public LinearLayout ll_m_share_fv, ll_n_share_fv, ll_t_share_fv, ll_v_share_fv;

    public LinearLayout ll_share_vote;


    public SquareImageView iv_image_vote;

    /**
     * Startup order matters. mApp and the login state are read first, the views are bound by
     * init(), and only then is the detail request posted, because its handler writes straight into
     * those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fmt_share_detail);
        // mApp is static, so this assignment happens only for the first instance in the process.
        // Later instances reuse it.
        if (mApp == null) {
            mApp = (MyApp) getApplication();

        }
        LoginResponse info = LoginDao.getLoginInfo(mApp.db);
        // Only a non-empty token type replaces the null default. Without stored login info the
        // discuss buttons open the comment bar directly.
        if (info != null && !StringUtils.isEmpty(info.getToken_type())) {
            token_type = info.getToken_type();
        }
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // ADJUST_RESIZE lets the layout shrink above the keyboard so the comment bar stays
        // visible. STATE_ALWAYS_HIDDEN keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Registers this activity for keyboard height changes. Those changes feed kbVisible and
        // the auto-hide of the comment bar.
        SoftKeyboardUtil.observeSoftKeyboard(this, ShareDetailFmt.this);

        // If the extra is missing or empty, getDetailData sends nothing and every section stays
        // hidden.
        mid = getIntent().getStringExtra("mid");
        mLoader = ImageLoader.getInstance();

        user = UserProfileDao.getLoginUserInfo(mApp.db);
        mInflater = LayoutInflater.from(mContext);
        init();

        // The response arrives asynchronously through getMsgHandler, which binds the section and
        // then asks for the replies.
        getDetailData(mid);

        // Starts the audio player service that receives the play broadcast from playAudio.
        // onResume starts it again and onPause stops it.
        Intent playerIntent = new Intent(mContext,
                AudioMsgPlayerService.class);
        mContext.startService(playerIntent);

        // The receiver is registered with LocalBroadcastManager, so only broadcasts sent inside
        // this app process reach it. onDestroy unregisters it.
        audioReceiver = new AudioReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_FINISH");
        intentFilter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START");
        intentFilter.setPriority(Integer.MAX_VALUE);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                audioReceiver, intentFilter);
    }

    /**
     * Reflects the player service state on the voice row of the trip section. The START action
     * switches to the pause icon and runs the speaker frame animation. The FINISH action puts back
     * the play icon and the static voice frame.
     */
    protected class AudioReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {

            if ("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START".equals(intent
                    .getAction())) {
                iv_left_audio_speeker_id
                        .setImageResource(R.drawable.icon_chat_audio_pause);
                iv_left_audio_ani
                        .setImageResource(R.drawable.anim_audio_share_speeker);
                // getDrawable returns the animation list just set as the image, and it has to be
                // started explicitly before its frames advance.
                AnimationDrawable dd = (AnimationDrawable) iv_left_audio_ani
                        .getDrawable();
                dd.start();
            } else if ("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_FINISH".equals(intent
                    .getAction())) {
                iv_left_audio_speeker_id
                        .setImageResource(R.drawable.icon_chat_a_p);

                // Replacing the image with the static voice frame is what ends the visible
                // animation. Clearing the view animation alone would leave the animated drawable
                // in place.
                iv_left_audio_ani.setAnimation(null);
                iv_left_audio_ani.setImageResource(R.drawable.icon_voice_1);
            }
        }
    }

    AudioReceiver audioReceiver;

    /**
     * These three listeners are rebuilt on every getClickableSpan call. Each Clickable span keeps
     * the listener it was built with, so reassigning the fields does not change spans already
     * placed on earlier reply rows.
     */
    View.OnClickListener replyNameCilck;
    View.OnClickListener replyContentCilck;
    View.OnClickListener relNameCilck;


    /**
     * Each initX call looks up the views of one section. All of them must run after setContentView
     * and before any bind method, because the bind methods use these fields without null checks.
     */
    void init() {
        initTitleBar();
        initAllView();
        initTsView();
        initVideoView();
        initWebView();
        initProdView();
        initNavView();
        initFileView();
        initVoteView();
    }

    /**
     * Title text, back arrow and divider come from the shared title bar set up in
     * BaseAct.initView.
     */
    private void initTitleBar() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        super.initView(getString(R.string.lb_detail_share), tv_title, iv_left, null, this);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setImageResource(R.drawable.sy_top_arrow_left);

        findViewById(R.id.v_line).setVisibility(View.VISIBLE);
    }

    /**
     * All seven type sections start hidden, and each bind method makes only its own section
     * visible. If the type is unknown or the request fails, the page stays empty apart from the
     * input bar.
     */
    private void initAllView() {
        ll_share_detial_nav = (LinearLayout) findViewById(R.id.ll_share_detial_nav);
        ll_share_detial_prod = (LinearLayout) findViewById(R.id.ll_share_detial_prod);
        ll_share_detial_web = (LinearLayout) findViewById(R.id.ll_share_detial_web);
        ll_share_detial_video = (LinearLayout) findViewById(R.id.ll_share_detial_video);
        ll_share_detial_ts = (LinearLayout) findViewById(R.id.ll_share_detial_ts);
        ll_share_detial_file = (LinearLayout) findViewById(R.id.ll_share_detial_file);
        ll_share_detial_vote = (LinearLayout) findViewById(R.id.ll_share_detial_vote);
        ll_share_detial_nav.setVisibility(View.GONE);
        ll_share_detial_prod.setVisibility(View.GONE);
        ll_share_detial_web.setVisibility(View.GONE);
        ll_share_detial_video.setVisibility(View.GONE);
        ll_share_detial_ts.setVisibility(View.GONE);
        ll_share_detial_file.setVisibility(View.GONE);
        ll_share_detial_vote.setVisibility(View.GONE);
        ll_input = (LinearLayout) findViewById(R.id.ll_input);
        et_input = (EditText) findViewById(R.id.et_input);
        tv_send_text = (TextView) findViewById(R.id.tv_send_text);
        tv_top_tip = (TextView) findViewById(R.id.tv_top_tip);
    }

    /**
     * Posts the detail request only when the network is up and mid is non-empty. Nothing retries
     * later, so opening the screen offline leaves it blank.
     */
    private void getDetailData(String mid) {
        if (mApp.isNetworkConnected() && !StringUtils.isEmpty(mid)) {
            RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/272702");
            params.addBodyParameter("mid", mid);
            HttpUtil.getInstance().HttpPost(params, getMsgHandler, null);
        }
    }

    /**
     * Runs on the main thread with the detail response. It stores the parsed message and type on
     * the activity, binds the matching section, and then asks for the reply thread.
     */
    private static class GetDataHandler extends Handler {

        WeakReference<ShareDetailFmt> mFmtReference;

        GetDataHandler(ShareDetailFmt act) {
            mFmtReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity may already have been collected when the response arrives, and then the
            // response is dropped.
            ShareDetailFmt act = mFmtReference.get();
            if (act == null) {
                return;
            }
            // what 0 carries a successful body. Any other what value, or a null body, is ignored
            // here without a message to the user.
            if (msg.obj != null && msg.what == 0) {
                GMsg msgRp = GMsg.fromJson(msg.obj.toString());
                // An error code of "0" marks success. Only then are tempMsg and tp updated.
                if (msgRp != null && "0".equals(msgRp.getError())) {
                    act.tempMsg = msgRp;
                    if (!StringUtils.isEmpty(msgRp.getTp())) {
                        act.tp = msgRp.getTp();
                        // Dispatch by type: 10 goes to bindTsData or bindVideoData, 30 to
                        // bindMapData, 50 to bindGoodsData, 90 to bindNewData, 180 to bindVoteData
                        // and 300 to bindFileData. Any other number binds nothing, but the replies
                        // are still requested.
                        switch (Integer.parseInt(msgRp.getTp())) {
                            case 10:
                                TripShare ts = null;
                                if (!StringUtils.isEmpty(msgRp.getMsg())) {
                                    ts = TripShare.fromJson(msgRp.getMsg());
                                }
                                if (ts != null) {
                                    // Kept on the activity so the comment dialog can later let the
                                    // share owner delete replies.
                                    act.oid = ts.getOid();
                                }
                                if (StringUtils.isEmpty(ts.getVideo())) {
                                    act.bindTsData(msgRp);
                                } else {
                                    act.bindVideoData(msgRp);
                                }
                                break;
                            case 30:
                                act.bindMapData(msgRp);
                                break;
                            case 50:
                                act.bindGoodsData(msgRp);
                                break;
                            case 90:
                                act.bindNewData(msgRp);
                                break;
                            case 180:
                                act.bindVoteData(msgRp);
                                break;
                            case 300:
                                act.bindFileData(msgRp);
                                break;
                            default:
                                break;
                        }
                        // Replies are requested only after tp is set, because GetMsgRpHandler and
                        // updateHandler both switch on it to find the container.
                        msgRp.setMid(act.mid);
                        act.getMsgReplys(act.mid);
                    }
                }
            }
        }
    }

    /**
     * Binds the trip share section and also creates the picture-wall collections and the image
     * display options that the other bind methods reuse.
     */
    private void initTsView() {
        iv_t_head = (ImageView) findViewById(R.id.iv_t_head);
        tv_t_name = (TextView) findViewById(R.id.tv_t_name);
        tv_t_comment_all = (TextView) findViewById(R.id.tv_t_comment_all);
        tv_t_comment_show_all = (TextView) findViewById(R.id.tv_t_comment_show_all);
        iv_t_photo_1 = (ImageView) findViewById(R.id.iv_photo_1);
        gv_photo = (MyRcmtGridView) findViewById(R.id.gv_photo);
        ll_t_fv = (LinearLayout) findViewById(R.id.ll_t_fv);
        tv_t_fv_cnt = (TextView) findViewById(R.id.tv_t_fv_cnt);
        ll_t_discuss = (LinearLayout) findViewById(R.id.ll_t_discuss);
        ll_t_share = (LinearLayout) findViewById(R.id.ll_t_share);
        iv_t_fv = (ImageView) findViewById(R.id.iv_t_fv);
        ll_t_replys = (LinearLayout) findViewById(R.id.ll_t_replys);
        ll_t_into_group = (LinearLayout) findViewById(R.id.ll_t_into_group);
        ll_left_audio_dis_id = (LinearLayout) findViewById(R.id.ll_left_audio_dis_id);
        iv_left_audio_speeker_id = (ImageView) findViewById(R.id.iv_left_audio_speeker_id);
        tv_left_audio_time_id = (TextView) findViewById(R.id.tv_left_audio_time_id);
        iv_left_audio_ani = (ImageView) findViewById(R.id.iv_left_audio_ani);

        pics = new ArrayList<>();
        picIdexMap = new HashMap<>();
        options = ImageUtil.getImageOptionsInstance();
        head_options = ImageUtil.getHeadFOptionsInstance();
    }

    /**
     * Body of the current type 10 message, shared by bindTsData and bindVideoData. Click listeners
     * read it at click time, not at bind time.
     */
    TripShare ts;

    /**
     * Fills the trip share section: avatar and name, collapsible text, a single photo or a photo
     * grid, the optional voice clip, the live group entry, the replies and the like, share and
     * discuss actions. The GMsg is stored as a view tag so each listener reads the message from
     * the clicked view.
     */
    private void bindTsData(final GMsg msg) {

        ll_share_detial_ts.setVisibility(View.VISIBLE);
        ts = TripShare.fromJson(msg.getMsg());
        iv_t_photo_1.setVisibility(View.GONE);
        gv_photo.setVisibility(View.GONE);
        tv_t_comment_show_all.setVisibility(View.GONE);

        iv_t_head.setTag(msg);
        // Avatars load from a thumbnail url derived from msg.getImg(). An empty image falls back
        // to the head_no drawable.
        if (!StringUtils.isEmpty(msg.getImg())) {
            String headUrl = StringUtils.getThumbBmpUrl(msg.getImg());
            mLoader.displayImage(headUrl, iv_t_head, head_options);
        } else {
            iv_t_head.setImageResource(R.drawable.head_no);
        }

        iv_t_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GMsg gm = (GMsg) v.getTag();
                if (gm == null) return;
                if (gm.getOid() != null) {
                    Intent intent = new Intent(mContext, FriendInfoAct.class);
                    intent.putExtra("oid", gm.getOid());
                    mContext.startActivity(intent);
                }

            }
        });
        tv_t_name.setTag(msg);
        // Name rule: the message's own name if present. Otherwise, if the author oid equals the
        // logged-in user's uoid, the user's profile name. Otherwise an empty, non-clickable label.
        if (!StringUtils.isEmpty(msg.getNm())) {
            tv_t_name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GMsg s = (GMsg) v.getTag();
                    if (s.getOid() != null) {
                        Intent intent = new Intent(mContext, FriendInfoAct.class);
                        if (s != null && s.getOid() != null)
                            intent.putExtra("oid", s.getOid());
                        mContext.startActivity(intent);
                    }
                }
            });

            tv_t_name.setText(msg.getNm());
        } else {
            if (user != null && !StringUtils.isEmpty(msg.getOid()) && !StringUtils.isEmpty(user.getUoid()) && user.getUoid().equals(msg.getOid())) {
                tv_t_name.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GMsg s = (GMsg) v.getTag();
                        if (s.getOid() != null) {
                            Intent intent = new Intent(mContext, FriendInfoAct.class);
                            if (s != null && s.getOid() != null)
                                intent.putExtra("oid", s.getOid());
                            mContext.startActivity(intent);
                        }
                    }
                });
                tv_t_name.setText(user.getNm());
            } else {
                tv_t_name.setOnClickListener(null);
                tv_t_name.setText("");
            }
        }

        if (ts != null) {
            lines = 6;
            // Line counts are only known after layout, so the check runs in a one-shot pre-draw
            // listener that removes itself on the first call. Example: a text that lays out to 9
            // lines gets clamped to 6 and shows the expand label, while a 4-line text keeps the
            // label hidden.
            tv_t_comment_all.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            tv_t_comment_all.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);

                            if (tv_t_comment_all.getLineCount() > lines) {
                                tv_t_comment_all.setMaxLines(lines);
                                tv_t_comment_show_all.setVisibility(View.VISIBLE);
                                tv_t_comment_show_all.setText("全文");
                            } else {
                                tv_t_comment_show_all.setVisibility(View.GONE);
                            }
                            return true;
                        }
                    });
            // The limit is set before the text so the first draw is already clamped to the
            // collapsed height.
            tv_t_comment_all.setMaxLines(lines);
            tv_t_comment_all.setText(ts.getCon());
            tv_t_comment_all.setTag(ts.getCon());

            // The toggle reads its own label to know the state. The expand label lifts the limit
            // to Integer.MAX_VALUE, and the other label restores the limit. setShowAllText records
            // the choice on the TripShare.
            tv_t_comment_show_all.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String tg = (String) ((TextView) v).getText();
                    if (tg.equals("全文")) {
                        tv_t_comment_all.setMaxLines(Integer.MAX_VALUE);
                        tv_t_comment_show_all.setText("收起");
                        ts.setShowAllText(true);
                    } else {
                        tv_t_comment_all.setMaxLines(lines);
                        tv_t_comment_show_all.setText("全文");
                        ts.setShowAllText(false);
                    }
                }
            });

            // Tapping the text opens MsgConViewAct with the full text, read back from the tag set
            // above.
            tv_t_comment_all.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent webIntent = new Intent(mContext, MsgConViewAct.class);
                    webIntent.putExtra("txt", v.getTag().toString());
                    mContext.startActivity(webIntent);
                }
            });

            // Remote image urls in imgs take priority. Local file paths in paths are used only
            // when imgs is null or empty.
            List imgs = null;
            if (ts.getImgs() != null && ts.getImgs().size() > 0) {
                imgs = ts.getImgs();
            } else if (ts.getPaths() != null && ts.getPaths().size() > 0) {
                imgs = ts.getPaths();
            }

            if (imgs != null && imgs.size() == 1) {
                if (StringUtils.isHttp((String) imgs.get(0))) {
                    mLoader.displayImage(StringUtils.getThumbBmpUrl((String) imgs.get(0)), iv_t_photo_1
                            , options);
                } else {
                    file = new File((String) imgs.get(0));
                    if (file.exists()) {
                        mLoader.displayImage("file://" + (String) imgs.get(0), iv_t_photo_1
                                , options);
                    } else {
                        iv_t_photo_1.setImageResource(R.drawable.head_no);
                    }
                }
                iv_t_photo_1.setVisibility(View.VISIBLE);
                gv_photo.setVisibility(View.GONE);

                iv_t_photo_1.setTag(imgs.get(0));
                // On tap, the picture-wall list is rebuilt from the message and the tapped url is
                // looked up in picIdexMap. If the url is not found, no index extra is sent and
                // PicWallAct gets just the list.
                iv_t_photo_1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String u = v.getTag().toString();
                        pics = new ArrayList<>();
                        picIdexMap = new HashMap<>();
                        PicWallUtils.setPicWallFromMsgTripShare(msg, pics, picIdexMap);
                        pwr = new PicWallResp();
                        pwr.setPics(pics);
                        Intent intent = new Intent(mContext, PicWallAct.class);
                        intent.putExtra("pics", pwr);
                        if (!StringUtils.isEmpty(u) && picIdexMap.containsKey(u)) {
                            intent.putExtra("index", picIdexMap.get(u));
                        }
                        intent.putExtra("type", "TYPE_SHARE");
                        mContext.startActivity(intent);
                    }
                });
            } else if (imgs != null) {
                if (imgs.size() == 4) {
                    // With exactly four images an empty string is inserted at position 2, so
                    // [a,b,c,d] becomes [a,b,"",c,d]. That lays out as a, b and an empty cell on
                    // the first row, then c, d. The list changed here is the one returned by the
                    // TripShare.
                    imgs.add(2, "");
                }
                pics = new ArrayList<>();
                picIdexMap = new HashMap<>();
                PicWallUtils.setPicWallFromMsgTripShare(msg, pics, picIdexMap);


                gv_photo.setNumColumns(3);
                iv_t_photo_1.setVisibility(View.GONE);
                // The adapter receives pics and picIdexMap so that a tap on any grid cell opens
                // the picture wall at the right index.
                tigAdapter = new RecommentTripImageGridAdapter(this, mContext, msg, imgs, options, pics, picIdexMap, "TYPE_SHARE");
                gv_photo.setAdapter(tigAdapter);
                gv_photo.setVisibility(View.VISIBLE);
                gv_photo.setTag(imgs);
            }


            // The voice row starts hidden. It is shown with the play icon and static voice frame
            // only when the share has a voice url in vc. The length is shown as sec followed by
            // two apostrophes, e.g. 12 becomes 12''.
            ll_left_audio_dis_id.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(ts.getVc())) {
                ll_left_audio_dis_id.setVisibility(View.VISIBLE);

                iv_left_audio_speeker_id
                        .setImageResource(R.drawable.icon_chat_a_p);

                iv_left_audio_ani.setAnimation(null);
                iv_left_audio_ani.setImageResource(R.drawable.icon_voice_1);

                tv_left_audio_time_id.setText(ts.getSec() + "''");
                ll_left_audio_dis_id.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        playAudio(ts, msg);
                    }
                });
            }

            if (!StringUtils.isEmpty(ts.getLiveGno())) {
                ll_t_into_group.setTag(ts.getLiveGno());
                ll_t_into_group.setVisibility(View.VISIBLE);
            } else {
                ll_t_into_group.setVisibility(View.GONE);
            }

            ll_t_into_group.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String tag = (String) v.getTag();
                }
            });

            if (!StringUtils.isEmpty(ts.getLiveGno())) {
                ll_t_into_group.setTag(ts.getLiveGno());
                ll_t_into_group.setVisibility(View.VISIBLE);
            } else {
                ll_t_into_group.setVisibility(View.GONE);
            }

            // The entry row is visible only when the share names a live group. A tap enters that
            // chat room using the group number stored in the tag.
            ll_t_into_group.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String gno = (String) v.getTag();
                    LoadChatDataUtils.enterRoom(mContext, gno);
                }
            });


            // The first reply rows come from the replies embedded in the detail response. They are
            // replaced by the database copy once the reply request has been saved.
            ll_t_replys.setTag(msg);
            if (msg.getRps() != null && msg.getRps().size() > 0) {
                setReply(ll_t_replys, msg.getRps(), user);
                ll_t_replys.setVisibility(View.VISIBLE);
            } else {
                ll_t_replys.setVisibility(View.GONE);
            }

            tv_fv_cnt.setTag(msg);
            // The count is capped for display: 1000 likes show as "999+", while 999 still shows as
            // "999".
            if (msg.getFvr() > 999) {
                tv_t_fv_cnt.setText("999+");
            } else {
                tv_t_fv_cnt.setText(String.valueOf(msg.getFvr()));
            }
            // "Y" in bf marks the message as already liked, shown by the selected icon and the
            // highlight color.
            if ("Y".equals(msg.getBf())) {
                iv_t_fv.setImageResource(R.drawable.icon_chat_l_select);
                tv_t_fv_cnt.setTextColor(mContext.getResources().getColor(R.color.color_7390F3));
            } else {

                iv_t_fv.setImageResource(R.drawable.icon_chat_l);
                tv_t_fv_cnt.setTextColor(mContext.getResources().getColor(R.color.color_E0DDDB));
            }

            ll_t_fv.setTag(msg);
            // Likes only go one way. A click on an already liked message does nothing, and the
            // first click goes through updateFv, which updates the UI before the server is asked.
            ll_t_fv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    if (!"Y".equals(gm.getBf())) {
                        updateFv(gm, ll_t_fv, iv_t_fv, tv_t_fv_cnt);
                    }
                }
            });
            ll_t_share.setTag(msg);
            // Sharing needs a non-empty message id. The message itself is passed to
            // ShareForPullAct with the SHARE_TYPE_MSG type.
            ll_t_share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    if (!StringUtils.isEmpty(gm.getMid())) {
                        Intent intent = new Intent(mContext, ShareForPullAct.class);
                        intent.putExtra("msg", gm);
                        intent.putExtra("type", "SHARE_TYPE_MSG");
                        mContext.startActivity(intent);
                    }
                }
            });

            ll_t_discuss.setTag(msg);
            // Anonymous sessions are sent to LoginAct. Otherwise the comment bar opens for a
            // top-level comment, passing the button's on-screen y position.
            ll_t_discuss.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                        mContext.startActivity(new Intent(mContext, LoginAct.class));
                    } else {
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        GMsg msg = (GMsg) v.getTag();
                        inputCmt(msg.getMid(), v, location[1], null);
                    }
                }
            });

        }

    }


    /**
     * Starts playback of the share's voice clip only once the permission checks pass. If
     * getRecordState returns -2 and the app cannot record audio, it asks for RECORD_AUDIO with
     * request code 8 on Android M and later, or shows the settings dialog on older versions.
     * Missing storage read permission is handled the same way with request code 2. Otherwise a
     * play broadcast with the clip url and mid goes to the player service.
     */
    public void playAudio(TripShare share, GMsg msg) {

        final int permissionRes = PermissionUtils.getRecordState();
        if (permissionRes == -2) {
            if (!PermissionUtils.hasCanRecordAudio(mContext)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = new String[]{
                            Manifest.permission.RECORD_AUDIO
                    };
                    requestPermissions(permissions, 8);
                } else {
                    toPermissionSettingDialog(mContext,
                            getString(R.string.lb_permission_record_audio));
                }
            }
        } else if (!MyAlbumAct.checkReadPermissions(mContext)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                requestPermissions(permissions, 2);
            } else {
                toPermissionSettingDialog(mContext,
                        getString(R.string.lb_permission_read_external_storage));
            }
        } else {
            // The service answers with the START and FINISH broadcasts handled by AudioReceiver.
            Intent player = new Intent(
                    "com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_PLAY");
            player.putExtra("amrUri", share.getVc());
            player.putExtra("gmid", mid);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                    player);
        }

    }

    /**
     * Rebuilds the reply container from scratch, one inflated row per reply. The loop stops at the
     * first null entry, so replies after a null are not shown.
     */
    private void setReply(LinearLayout ll, final List<TsRp> rps, final LoginUser user) {
        final int size = rps.size();
        ll.removeAllViews();

        for (int i = 0; i < size; i++) {
            TsRp rp = (TsRp) rps.get(i);
            if (rp == null) break;
            View vReply = mInflater.inflate(R.layout.list_item_comment_reply, null);
            TextView tv_reply = (TextView) vReply.findViewById(R.id.tv_reply);
            // Both the span listeners and the long-press handler read the reply from this tag, not
            // from the loop variable.
            tv_reply.setTag(rp);
            if (!StringUtils.isEmpty(rp.getTxt())) {
                tv_reply.setText(getClickableSpan(rp, i, user));
            }
            // Without a movement method, the ClickableSpan regions inside the text would not
            // receive taps.
            tv_reply.setMovementMethod(LinkMovementClickMethod.getInstance());
            // The row index is handed to the comment dialog and later to delRp. delRp removes the
            // same position from tRpsArr, so the rows must be built from that list in order.
            final int finalI = i;

            tv_reply.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    TsRp tsRp = (TsRp) view.getTag();
                    showClickCommentDialog(tsRp, finalI);
                    // Returning false leaves the long press unconsumed, so other handlers on the
                    // view can still react.
                    return false;
                }
            });
            ll.addView(vReply);
        }
    }


    /**
     * Builds one reply line. A reply to someone reads as "name", the lb_comment_reply text,
     * "relName", a full-width colon and then the text. A plain reply reads as "name", the colon
     * and the text. Names and text get separate click spans and colors.
     */
    private SpannableString getClickableSpan(TsRp rp, int index, LoginUser user) {
        // 创建一个 SpannableString对象
        SpannableString spanableInfo = null;
        String nm;
        String nmRel = null;
        String content = null;

        // A reply counts as a reply to someone only when both the target oid and the target name
        // are present. Otherwise it is laid out as a plain comment.
        if (rp != null && rp.getOidRel() != null && rp.getMnRel() != null) {
            // Display name rule, applied to both the author and the target: the lb_mine string for
            // the logged-in user, then the saved contact note if the oid is a contact that has
            // one, then the name sent with the reply.
            if (user != null && !StringUtils.isEmpty(user.getUoid()) && !StringUtils.isEmpty(rp.getOid()) && user.getUoid().equals(rp.getOid())) {
                nm = mContext.getString(R.string.lb_mine);
            } else {
                Contact contact = ContactDao.getContactByOid(mApp.db, rp.getOid());
                if (contact != null) {
                    if (contact.getNote() != null) {
                        nm = contact.getNote();
                    } else {
                        nm = rp.getMn();
                    }
                } else {
                    nm = rp.getMn();
                }
            }
            if (user != null && !StringUtils.isEmpty(user.getUoid()) && !StringUtils.isEmpty(rp.getOidRel()) && user.getUoid().equals(rp.getOidRel())) {
                nmRel = mContext.getString(R.string.lb_mine);
            } else {
                Contact contact = ContactDao.getContactByOid(mApp.db, rp.getOidRel());
                if (contact != null) {
                    if (contact.getNote() != null) {
                        nmRel = contact.getNote();
                    } else {
                        nmRel = rp.getMnRel();
                    }
                } else {
                    nmRel = rp.getMnRel();
                }
            }
            // The span offsets below are computed from the lengths of nm and nmRel, so the pieces
            // must be joined in exactly this order.
            content = nm + mContext.getString(R.string.lb_comment_reply) + nmRel + "：" + rp.getTxt();
            spanableInfo = new SpannableString(content);

        } else {
            if (user != null && !StringUtils.isEmpty(user.getUoid()) && !StringUtils.isEmpty(rp.getOid()) && user.getUoid().equals(rp.getOid())) {
                nm = mContext.getString(R.string.lb_mine);
            } else {
                Contact contact = ContactDao.getContactByOid(mApp.db, rp.getOid());
                if (contact != null) {
                    if (contact.getNote() != null) {
                        nm = contact.getNote();
                    } else {
                        nm = rp.getMn();
                    }
                } else {
                    nm = rp.getMn();
                }
            }

            content = nm + "：" + rp.getTxt();
            spanableInfo = new SpannableString(content);
        }


        // The author name opens the author's FriendInfoAct, the target name opens the target's,
        // and the text opens the comment bar as a reply to this row.
        replyNameCilck = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TsRp rp = (TsRp) v.getTag();
                Intent intent = new Intent(mContext, FriendInfoAct.class);
                intent.putExtra("oid", rp.getOid());
                mContext.startActivity(intent);
            }
        };

        relNameCilck = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TsRp rp = (TsRp) v.getTag();
                Intent intent = new Intent(mContext, FriendInfoAct.class);
                intent.putExtra("oid", rp.getOidRel());
                mContext.startActivity(intent);
            }
        };

        replyContentCilck = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TsRp rp = (TsRp) v.getTag();
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                inputCmt(rp.getMid(), v, location[1], rp);
            }
        };

        if (rp != null && rp.getOidRel() != null && rp.getMnRel() != null) {
            int name_start = 0;
            int name_end = nm.length();
            spanableInfo.setSpan(new Clickable(replyNameCilck), name_start, name_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_576b95)), name_start, name_end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            // The fixed 2 stands for the characters of lb_comment_reply between the two names.
            // Example: nm "Ann" spans 0-3, the target "Bo" spans 5-7, and the content span runs
            // from 7 to the end, including the colon.
            int rel_name_start = nm.length() + 2;
            int rel_name_end = nm.length() + 2 + nmRel.length();
            spanableInfo.setSpan(new Clickable(relNameCilck), rel_name_start, rel_name_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_576b95)), rel_name_start, rel_name_end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            // The content span starts right after the target name, so tapping the colon also
            // starts a reply.
            spanableInfo.setSpan(new Clickable(replyContentCilck), nm.length() + 2 + nmRel.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_000000)), nm.length() + 2 + nmRel.length(), content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            // Plain comment: the name span covers only nm, and everything after it, colon
            // included, is the reply-to-this span.
            int name_start = 0, name_end = nm.length();

            spanableInfo.setSpan(new Clickable(replyNameCilck), name_start, name_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_576b95)), name_start, name_end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            spanableInfo.setSpan(new Clickable(replyContentCilck), name_end, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_000000)), name_end, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spanableInfo;
    }

    /**
     * Adapts a View.OnClickListener to a ClickableSpan. The view passed in is the reply TextView,
     * whose tag holds the TsRp, so the shared listeners know which reply was tapped.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false); // 去掉下划线
        }
    }


    /**
     * Binds the video share section, including the player widget and the size and duration labels
     * drawn over it.
     */
    private void initVideoView() {
        iv_v_head = (ImageView) findViewById(R.id.iv_v_head);
        tv_v_name = (TextView) findViewById(R.id.tv_v_name);
        tv_v_comment_all = (TextView) findViewById(R.id.tv_v_comment_all);
        tv_v_comment_show_all = (TextView) findViewById(R.id.tv_v_comment_show_all);
        ll_v_fv = (LinearLayout) findViewById(R.id.ll_v_fv);
        tv_v_fv_cnt = (TextView) findViewById(R.id.tv_v_fv_cnt);
        ll_v_discuss = (LinearLayout) findViewById(R.id.ll_v_discuss);
        ll_v_share = (LinearLayout) findViewById(R.id.ll_v_share);
        iv_v_fv = (ImageView) findViewById(R.id.iv_v_fv);
        ll_v_replys = (LinearLayout) findViewById(R.id.ll_v_replys);
        jcVideoPlayerStandard = (JCVideoPlayerStandard) findViewById(R.id.jiecao_videoplayer_item);
        tv_size = (TextView) findViewById(R.id.tv_v_size);
        tv_tm = (TextView) findViewById(R.id.tv_v_tm);

        ll_v_into_group = (LinearLayout) findViewById(R.id.ll_v_into_group);

    }


    /**
     * Fills the video variant of a type 10 share. Header, collapsible text, live group entry and
     * actions work as in bindTsData, while the first image becomes the player thumbnail.
     */
    private void bindVideoData(final GMsg msg) {
        ll_share_detial_video.setVisibility(View.VISIBLE);
        ts = TripShare.fromJson(msg.getMsg());

        iv_v_head.setTag(msg);
        if (!StringUtils.isEmpty(msg.getImg())) {
            String headUrl = StringUtils.getThumbBmpUrl(msg.getImg());
            mLoader.displayImage(headUrl, iv_v_head, head_options);
        } else {
            iv_v_head.setImageResource(R.drawable.head_no);
        }

        iv_v_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GMsg gm = (GMsg) v.getTag();
                if (gm.getOid() != null) {
                    Intent intent = new Intent(mContext, FriendInfoAct.class);
                    intent.putExtra("oid", gm.getOid());
                    mContext.startActivity(intent);
                }
            }
        });

        if (!StringUtils.isEmpty(msg.getNm())) {
            tv_v_name.setTag(msg);
            tv_v_name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GMsg s = (GMsg) v.getTag();
                    if (s.getOid() != null) {
                        Intent intent = new Intent(mContext, FriendInfoAct.class);
                        intent.putExtra("oid", s.getOid());
                        mContext.startActivity(intent);
                    }
                }
            });
            tv_v_name.setText(msg.getNm());
        } else {
            // When the message has no name but has an oid, the label stays clickable and is set to
            // the same empty name, so the click area shows no text.
            tv_v_name.setTag(msg);
            if (!StringUtils.isEmpty(msg.getOid())) {
                tv_v_name.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GMsg s = (GMsg) v.getTag();
                        if (s.getOid() != null) {
                            Intent intent = new Intent(mContext, FriendInfoAct.class);
                            intent.putExtra("oid", s.getOid());
                            mContext.startActivity(intent);
                        }
                    }
                });
                tv_v_name.setText(msg.getNm());
            } else {
                tv_v_name.setOnClickListener(null);
                tv_v_name.setText("");
            }
        }

        if (ts != null) {
            if (!StringUtils.isEmpty(ts.getLiveGno())) {
                ll_v_into_group.setTag(ts.getLiveGno());
                ll_v_into_group.setVisibility(View.VISIBLE);
            } else {
                ll_v_into_group.setVisibility(View.GONE);
            }

            ll_v_into_group.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String gno = (String) v.getTag();
                    LoadChatDataUtils.enterRoom(mContext, gno);
                }
            });
            // Same one-shot pre-draw check as in bindTsData, using the shared lines limit.
            tv_v_comment_all.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            tv_v_comment_all.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);

                            if (tv_v_comment_all.getLineCount() > lines) {
                                tv_v_comment_all.setMaxLines(lines);
                                tv_v_comment_show_all.setVisibility(View.VISIBLE);
                                tv_v_comment_show_all.setText("全文");
                            } else {
                                tv_v_comment_show_all.setVisibility(View.GONE);
                            }
                            return true;
                        }
                    });
            tv_v_comment_all.setMaxLines(lines);
            tv_v_comment_all.setText(ts.getCon());
            // Empty text hides the view, and no tag is set in that case.
            if (ts.getCon() != null && ts.getCon().length() > 0) {
                tv_v_comment_all.setTag(ts.getCon());
                tv_v_comment_all.setVisibility(View.VISIBLE);
            } else {
                tv_v_comment_all.setVisibility(View.GONE);
            }

            tv_v_comment_show_all.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String tg = (String) ((TextView) v).getText();
                    if (tg.equals("全文")) {
                        tv_v_comment_all.setMaxLines(Integer.MAX_VALUE);
                        tv_v_comment_show_all.setText("收起");
                        ts.setShowAllText(true);
                    } else {
                        tv_v_comment_all.setMaxLines(lines);
                        tv_v_comment_show_all.setText("全文");
                        ts.setShowAllText(false);
                    }
                }
            });

            tv_v_comment_all.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent webIntent = new Intent(mContext, MsgConViewAct.class);
                    webIntent.putExtra("txt", v.getTag().toString());
                    mContext.startActivity(webIntent);
                }
            });

            // The player gets the video url, the fixed value 1, an empty title and the size
            // string. onPause, onStop and onBackPressed release or hand control to the player.
            jcVideoPlayerStandard.setUp(ts.getVideo(), 1, "", ts.getSize());

            List imgs = null;
            if (ts.getImgs() != null && ts.getImgs().size() > 0) {
                imgs = ts.getImgs();
            } else if (ts.getPaths() != null && ts.getPaths().size() > 0) {
                imgs = ts.getPaths();
            }
            // The first entry of imgs, or of paths if imgs is empty, is the thumbnail. Http urls
            // use their thumb variant, local files need to exist, and anything else shows the
            // empty drawable.
            if (imgs != null && imgs.size() > 0) {
                String url = (String) imgs.get(0);

                if (StringUtils.isHttp(url)) {
                    String thumbUrl = StringUtils.getThumbBmpUrl(url);
                    mLoader.displayImage(thumbUrl, jcVideoPlayerStandard.thumbImageView, options);
                } else {
                    File file = new File(url);
                    if (file.exists()) {
                        mLoader.displayImage("file://" + url, jcVideoPlayerStandard.thumbImageView, options);
                    } else {
                        jcVideoPlayerStandard.thumbImageView.setImageResource(R.drawable.empty);
                    }
                }

            } else {
                jcVideoPlayerStandard.thumbImageView.setImageResource(R.drawable.empty);
            }
            // The size is shown as given with "M" appended, e.g. "3.5" becomes "3.5M".
            if (!StringUtils.isEmpty(ts.getSize())) {
                tv_size.setText(ts.getSize() + "M");
            } else {
                tv_size.setText("");
            }
            // tm must be numeric text in seconds. It is truncated to whole seconds and converted
            // to milliseconds for formatting, e.g. "65.4" becomes 65000 ms. An empty formatted
            // result leaves the previous label text.
            if (!StringUtils.isEmpty(ts.getTm())) {
                String tm = FormatUitl
                        .getTimeFromMillisecond(Double
                                .valueOf(ts.getTm()).longValue() * 1000);
                if(!StringUtils.isEmpty(tm))
                tv_tm.setText(tm);
            } else {
                tv_tm.setText("");
            }

            tv_v_fv_cnt.setTag(msg);
            if (msg.getFvr() > 999) {
                tv_v_fv_cnt.setText("999+");
            } else {
                tv_v_fv_cnt.setText(String.valueOf(msg.getFvr()));
            }
            if ("Y".equals(msg.getBf())) {
                iv_v_fv.setImageResource(R.drawable.icon_chat_l_select);
                tv_v_fv_cnt.setTextColor(mContext.getResources().getColor(R.color.color_7390F3));
            } else {

                iv_v_fv.setImageResource(R.drawable.icon_chat_l);
                tv_v_fv_cnt.setTextColor(mContext.getResources().getColor(R.color.color_E0DDDB));
            }
            ll_v_fv.setTag(msg);
            // After updateFv the icon and count are set again from the updated message, so the
            // label shows the count after the local increment.
            ll_v_fv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    if (!"Y".equals(gm.getBf())) {
                        updateFv(gm, ll_v_fv, iv_v_fv, tv_v_fv_cnt);

                        iv_v_fv.setImageResource(R.drawable.icon_chat_l_select);
                        tv_fv_cnt.setTextColor(mContext.getResources().getColor(R.color.color_7390F3));
                        if (tv_v_fv_cnt != null) {
                            if (gm.getFvr() > 999) {
                                tv_v_fv_cnt.setText("999+");
                            } else {
                                tv_v_fv_cnt.setText(String.valueOf(gm.getFvr()));
                            }
                        }
                    }
                }
            });
            ll_v_share.setTag(msg);
            ll_v_share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    if (!StringUtils.isEmpty(gm.getMid())) {
                        Intent intent = new Intent(mContext, ShareForPullAct.class);
                        intent.putExtra("msg", gm);
                        intent.putExtra("type", "SHARE_TYPE_MSG");
                        mContext.startActivity(intent);
                    }
                }
            });

            ll_v_discuss.setTag(msg);
            // Opens the comment bar for a top-level comment on this message, placed by the
            // button's screen position.
            ll_v_discuss.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    GMsg msg = (GMsg) v.getTag();
                    inputCmt(msg.getMid(), v, location[1], null);
                }
            });

        }
    }

    private void initWebView() {
        iv_n_head = (ImageView) findViewById(R.id.iv_n_head);
        tv_n_name = (TextView) findViewById(R.id.tv_n_name);
        ll_n_fv = (LinearLayout) findViewById(R.id.ll_n_fv);
        tv_n_fv_cnt = (TextView) findViewById(R.id.tv_n_fv_cnt);
        ll_n_discuss = (LinearLayout) findViewById(R.id.ll_n_discuss);
        ll_n_share = (LinearLayout) findViewById(R.id.ll_n_share);
        iv_n_fv = (ImageView) findViewById(R.id.iv_n_fv);
        ll_n_replys = (LinearLayout) findViewById(R.id.ll_n_replys);
        iv_n_img = (ImageView) findViewById(R.id.iv_n_img);
        tv_n_content = (TextView) findViewById(R.id.tv_n_con);
        ll_n_url = (LinearLayout) findViewById(R.id.ll_n_url);
    }

    /**
     * Fills the news section for type 90. The message body must parse as a NewsMsg, otherwise the
     * section becomes visible but nothing else is bound.
     */
    private void bindNewData(final GMsg msg) {
        ll_share_detial_web.setVisibility(View.VISIBLE);
        NewsMsg news = null;
        if (!StringUtils.isEmpty(msg.getMsg())) {
            news = NewsMsg.fromJson(msg.getMsg());
        }
        if (news == null) return;

        iv_n_head.setTag(msg);
        if (!StringUtils.isEmpty(msg.getImg())) {
            // Unlike the trip and map sections, the avatar url is loaded as given, with no
            // thumbnail conversion.
            mLoader.displayImage(msg.getImg(), iv_n_head, head_options);
        } else {
            iv_n_head.setImageResource(R.drawable.head_no);
        }

        iv_n_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GMsg gm = (GMsg) v.getTag();
                if (gm.getOid() != null) {
                    Intent intent = new Intent(mContext, FriendInfoAct.class);
                    intent.putExtra("oid", gm.getOid());
                    mContext.startActivity(intent);
                }
            }
        });

        tv_n_name.setTag(msg);
        if (!StringUtils.isEmpty(msg.getNm())) {
            tv_n_name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GMsg s = (GMsg) v.getTag();
                    if (s.getOid() != null) {
                        Intent intent = new Intent(mContext, FriendInfoAct.class);
                        intent.putExtra("oid", s.getOid());
                        mContext.startActivity(intent);
                    }
                }
            });
            tv_n_name.setText(msg.getNm());
        } else {
            // Without a sender name the publisher name is shown. A message that has no oid either
            // ends with an empty label.
            if (!StringUtils.isEmpty(news.getPub())) {
                tv_n_name.setText(news.getPub());
            }
            if (!StringUtils.isEmpty(msg.getOid())) {
                tv_n_name.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GMsg s = (GMsg) v.getTag();
                        if (s.getOid() != null) {
                            Intent intent = new Intent(mContext, FriendInfoAct.class);
                            intent.putExtra("oid", s.getOid());
                            mContext.startActivity(intent);
                        }
                    }
                });
            } else {
                tv_n_name.setOnClickListener(null);
                tv_n_name.setText("");
            }
        }

        // The link row becomes clickable only for a non-empty url that passes isHttp2, so other
        // urls leave it inert.
        if (!StringUtils.isEmpty(news.getUrl()) && StringUtils.isHttp2(news.getUrl())) {
            final NewsMsg msg1 = news;
            ll_n_url.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TourNewsWebActivity.class);
                    intent.putExtra("msg", msg);
                    // The stored login token is appended only when "access_token" appears after
                    // the first character of the url and the host matches the service host.
                    // Example: a service-host page url ending in "?access_token=" gets the token
                    // appended, while the same url on another host opens unchanged.
                    if (msg1.getUrl().indexOf("access_token") > 0 && isServiceHost(msg1.getUrl())) {
                        intent.putExtra("url", msg1.getUrl() + LoginDao.getToken(mApp.db));
                    } else {
                        intent.putExtra("url", msg1.getUrl());
                    }
                    // An optional group number in the news body is forwarded to
                    // TourNewsWebActivity as the gno extra.
                    if (!StringUtils.isEmpty(msg1.getGno())) {
                        intent.putExtra("gno", msg1.getGno());
                    }
                    mContext.startActivity(intent);
                }
            });
        }

        if (!StringUtils.isEmpty(news.getTitle())) {
            tv_n_content.setText(news.getTitle());
        } else {
            tv_n_content.setText("");
        }

        if (!StringUtils.isEmpty(news.getPic())) {
            mLoader.displayImage(news.getPic(), iv_n_img, options);
        } else {
            iv_n_img.setImageResource(R.drawable.empty);
        }

        tv_n_fv_cnt.setTag(msg);
        if (msg.getFvr() > 999) {
            tv_n_fv_cnt.setText("999+");
        } else {
            tv_n_fv_cnt.setText(String.valueOf(msg.getFvr()));
        }
        if ("Y".equals(msg.getBf())) {
            iv_n_fv.setImageResource(R.drawable.icon_chat_l_select);
            tv_n_fv_cnt.setTextColor(mContext.getResources().getColor(R.color.color_7390F3));
        } else {
            iv_n_fv.setImageResource(R.drawable.icon_chat_l);
            tv_n_fv_cnt.setTextColor(mContext.getResources().getColor(R.color.color_E0DDDB));
        }

        ll_n_fv.setTag(msg);
        ll_n_fv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GMsg gm = (GMsg) v.getTag();
                if (!"Y".equals(gm.getBf())) {
                    updateFv(gm, ll_n_fv, iv_n_fv, tv_n_fv_cnt);
                    tv_n_fv_cnt.setTextColor(mContext.getResources().getColor(R.color.color_7390F3));
                    iv_n_fv.setImageResource(R.drawable.icon_chat_l_select);
                    if (tv_n_fv_cnt != null) {
                        if (gm.getFvr() > 999) {
                            tv_n_fv_cnt.setText("999+");
                        } else {
                            tv_n_fv_cnt.setText(String.valueOf(gm.getFvr()));
                        }
                    }
                }
            }
        });
        ll_n_share.setTag(msg);
        ll_n_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GMsg gm = (GMsg) v.getTag();
                if (!StringUtils.isEmpty(gm.getMid())) {
                    Intent intent = new Intent(mContext, ShareForPullAct.class);
                    intent.putExtra("msg", gm);
                    intent.putExtra("type", "SHARE_TYPE_MSG");
                    mContext.startActivity(intent);
                }
            }
        });
        ll_n_discuss.setTag(msg);
        ll_n_discuss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    mContext.startActivity(new Intent(mContext, LoginAct.class));
                } else {

                    GMsg msg = (GMsg) v.getTag();
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    inputCmt(msg.getMid(), v, location[1], null);
                }
            }
        });


    }

    /**
     * Compares hosts without regard to case. A url with no parsable host, such as a relative one,
     * never matches.
     */
    private boolean isServiceHost(String url) {
        String host = Uri.parse(url).getHost();
        String serviceHost = Uri.parse(getString(R.string.http_service_url)).getHost();
        return host != null && host.equalsIgnoreCase(serviceHost);
    }

    private void initProdView() {
        iv_goods = (ImageView) findViewById(R.id.iv_id_goods);
        iv_id_like = (ImageView) findViewById(R.id.iv_id_like);
        tv_tag_title = (TextView) findViewById(R.id.tv_id_tag_title);
        tv_id_from = (TextView) findViewById(R.id.tv_id_tag_from);
        tv_con = (TextView) findViewById(R.id.tv_con);
        lb_price = (TextView) findViewById(R.id.tv_id_price);
        tv_sugest_price_id = (TextView) findViewById(R.id.tv_sugest_price_id);
        ll_order_id = (LinearLayout) findViewById(R.id.ll_order_id);

    }

    /**
     * Fills the product section for type 50 from the SyGoods body. The first image is the product
     * picture, and the sale price, crossed-out cost price and order button come from the same
     * object.
     */
    private void bindGoodsData(final GMsg msg) {

        ll_share_detial_prod.setVisibility(View.VISIBLE);

        final SyGoods goods = SyGoods.fromJson(msg.getMsg());
        // The goods body must contain at least one image entry, because index 0 is read before any
        // check.
        String imageUrl = (String) goods.getImgs().get(0);
        if (!StringUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage(imageUrl, iv_goods, ImageUtil.getImageOptionsInstance());
        } else {
            iv_goods.setImageResource(R.drawable.empty_ad);
        }

        if (!StringUtils.isEmpty(goods.getRateImg())) {
            ImageLoader.getInstance().displayImage(goods.getRateImg(), iv_id_like, ImageUtil.getImageOptionsInstance());
        }
        if (!StringUtils.isEmpty(goods.getExt())) {
            tv_tag_title.setText(goods.getExt());
        }
        if (!StringUtils.isEmpty(goods.getNm())) {
            tv_id_from.setText(goods.getNm());
        }
        if (!StringUtils.isEmpty(goods.getCon())) {
            tv_con.setText(goods.getCon());
        }

        SpannableString ss;
        // Prices are shown as whole numbers with the fraction dropped, e.g. 12.9 becomes "12".
        // When there is no positive suggested price, the lb_price format gets 0.
        if (goods.getSuggestPrice() > 0) {
            lb_price.setText(mContext.getResources().getString(R.string.lb_rmb, String.valueOf(Double.valueOf(goods.getSuggestPrice()).intValue())));
            ss = new SpannableString(
                    mContext.getResources().getString(R.string.lb_price, String.valueOf(Double.valueOf(goods.getSuggestPrice()).intValue())));
        } else {
            lb_price.setText("");
            ss = new SpannableString(
                    mContext.getResources().getString(R.string.lb_price, Integer.valueOf(0)));
        }
        // Scales only the first character of the price text to 70 percent of the normal size.
        // lb_price is then overwritten with this styled text.
        ss.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lb_price.setText(ss);

        tv_sugest_price_id.setText(mContext.getResources().getString(R.string.lb_rmb, String.valueOf(Double.valueOf(goods.getCostPrice()).intValue())));
        // The second setFlags replaces the first, leaving anti-aliasing plus strike-through on the
        // cost price.
        tv_sugest_price_id.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_sugest_price_id.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        ll_order_id.setTag(goods);
        ll_order_id.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {


                // A product with no stock shows the lb_goods_un_buy message and never reaches
                // orderGoods.
                if (goods.getStoreCnt() <= 0) {
                    DialogUtils.showMessage(mContext, mContext.getResources().getString(R.string.lb_goods_un_buy));
                    return;
                }
                SyGoods goods = (SyGoods) v.getTag();
                orderGoods(goods);
            }
        });


    }

    /**
     * goodsIsEmpty gets the final say. If it passes, CreatePreOrderAct opens with the product and
     * its group number.
     */
    private void orderGoods(SyGoods goods) {
        if (SyGoods.goodsIsEmpty(goods)) {
            DialogUtils.showMessage(mContext, getString(R.string.lb_goods_un_buy));
        } else {

            Intent orderIntent = new Intent(mContext, CreatePreOrderAct.class);

            orderIntent.putExtra("prod", goods);
            orderIntent.putExtra("gno", goods.getGno());

            startActivity(orderIntent);
        }
    }

    /**
     * Binds the location share section: avatar, name, description text, map image and actions.
     */
    private void initNavView() {
        iv_m_head = (ImageView) findViewById(R.id.iv_m_head);
        tv_m_name = (TextView) findViewById(R.id.tv_m_name);
        tv_m_comment_all = (TextView) findViewById(R.id.tv_m_comment_all);
        tv_m_comment_show_all = (TextView) findViewById(R.id.tv_m_comment_show_all);
        iv_m_map_pic = (ImageView) findViewById(R.id.iv_m_map_pic);
        tv_m_desc_location = (TextView) findViewById(R.id.tv_m_desc_location);
        ll_m_fv = (LinearLayout) findViewById(R.id.ll_m_fv);
        tv_m_fv_cnt = (TextView) findViewById(R.id.tv_m_fv_cnt);
        ll_m_discuss = (LinearLayout) findViewById(R.id.ll_m_discuss);
        ll_m_share = (LinearLayout) findViewById(R.id.ll_m_share);
        iv_m_fv = (ImageView) findViewById(R.id.iv_m_fv);
        ll_m_replys = (LinearLayout) findViewById(R.id.ll_m_replys);
        ll_m_into_group = (LinearLayout) findViewById(R.id.ll_m_into_group);
    }


    /**
     * Fills the location section for type 30. The body is parsed as a TripShare for the live group
     * entry and as a MsgLocation for the text, address and map image. Nothing below is bound if
     * the TripShare parse fails.
     */
    private void bindMapData(final GMsg msg) {
        ll_share_detial_nav.setVisibility(View.VISIBLE);
        tv_m_comment_show_all.setVisibility(View.GONE);
        tv_m_desc_location.setVisibility(View.GONE);

        TripShare ts = null;
        if (!StringUtils.isEmpty(msg.getMsg())) {
            ts = TripShare.fromJson(msg.getMsg());
        }

        iv_m_head.setTag(msg);
        if (!StringUtils.isEmpty(msg.getImg())) {
            String headUrl = StringUtils.getThumbBmpUrl(msg.getImg());
            mLoader.displayImage(headUrl, iv_m_head, head_options);
        } else {
            iv_m_head.setImageResource(R.drawable.head_no);
        }

        iv_m_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GMsg gm = (GMsg) v.getTag();
                if (gm.getOid() != null) {
                    Intent intent = new Intent(mContext, FriendInfoAct.class);
                    intent.putExtra("oid", gm.getOid());
                    mContext.startActivity(intent);
                }
            }
        });

        if (!StringUtils.isEmpty(msg.getNm())) {
            tv_m_name.setTag(msg);
            tv_m_name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GMsg s = (GMsg) v.getTag();
                    if (s.getOid() != null) {
                        Intent intent = new Intent(mContext, FriendInfoAct.class);
                        intent.putExtra("oid", s.getOid());
                        mContext.startActivity(intent);
                    }
                }
            });
            tv_m_name.setText(msg.getNm());
        } else {
            tv_m_name.setTag(msg);
            if (!StringUtils.isEmpty(msg.getOid())) {
                tv_m_name.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GMsg s = (GMsg) v.getTag();
                        if (s.getOid() != null) {
                            Intent intent = new Intent(mContext, FriendInfoAct.class);
                            intent.putExtra("oid", s.getOid());
                            mContext.startActivity(intent);
                        }
                    }
                });
                tv_m_name.setText(msg.getNm());
            } else {
                tv_m_name.setOnClickListener(null);
                tv_m_name.setText("");
            }
        }


        if (ts != null) {
            if (!StringUtils.isEmpty(ts.getLiveGno())) {
                ll_m_into_group.setTag(ts.getLiveGno());
                ll_m_into_group.setVisibility(View.VISIBLE);
            } else {
                ll_m_into_group.setVisibility(View.GONE);
            }

            ll_m_into_group.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String gno = (String) v.getTag();
                    LoadChatDataUtils.enterRoom(mContext, gno);
                }
            });

            // bindMapData is reached only through the type 30 case of the dispatch, so this branch
            // runs whenever the TripShare parse succeeded.
            if ("30".equals(msg.getTp())) {
                MsgLocation location = null;
                if (!StringUtils.isEmpty(msg.getMsg())) {
                    location = MsgLocation.fromJson(msg.getMsg());
                }
                // Returning here also skips the like, share and discuss bindings further down.
                if (location == null) return;
                // Same one-shot overflow check as the trip text, with a fixed limit of 4 lines.
                tv_m_comment_all.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                tv_m_comment_all.getViewTreeObserver()
                                        .removeOnPreDrawListener(this);

                                if (tv_m_comment_all.getLineCount() > 4) {
                                    tv_m_comment_all.setMaxLines(4);
                                    tv_m_comment_show_all.setVisibility(View.VISIBLE);
                                    tv_m_comment_show_all.setText("全文");
                                } else {
                                    tv_m_comment_show_all.setVisibility(View.GONE);
                                }
                                return true;
                            }
                        });
                tv_m_comment_all.setMaxLines(4);
                tv_m_comment_all.setText(location.getDes());
                if (location.getDes() != null && location.getDes().length() > 0) {
                    tv_m_comment_all.setTag(location.getDes());
                    tv_m_comment_all.setVisibility(View.VISIBLE);
                } else {
                    tv_m_comment_all.setVisibility(View.GONE);
                }

                final TripShare share = ts;
                tv_m_comment_show_all.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String tg = (String) ((TextView) v).getText();
                        if (tg.equals("全文")) {
                            tv_m_comment_all.setMaxLines(Integer.MAX_VALUE);
                            tv_m_comment_show_all.setText("收起");
                            share.setShowAllText(true);
                        } else {
                            tv_m_comment_all.setMaxLines(4);
                            tv_m_comment_show_all.setText("全文");
                            share.setShowAllText(false);
                        }
                    }
                });

                if (!StringUtils.isEmpty(location.getStr())) {
                    tv_m_desc_location.setVisibility(View.VISIBLE);
                    tv_m_desc_location.setText(location.getStr());
                } else {
                    tv_m_desc_location.setVisibility(View.GONE);
                }

                // The map image loads like the trip photos, and only a present image makes the
                // picture open LocationDetailAct.
                if (!StringUtils.isEmpty(location.getImg())) {
                    if (StringUtils.isHttp(location.getImg())) {
                        String thumbUrl = StringUtils.getThumbBmpUrl(location.getImg());
                        mLoader.displayImage(thumbUrl, iv_m_map_pic, ImageUtil.getImageOptionsInstance());
                    } else {
                        File file = new File(location.getImg());
                        if (file.exists()) {
                            mLoader.displayImage("file://" + location.getImg(), iv_m_map_pic, ImageUtil.getImageOptionsInstance());
                        } else {
                            iv_m_map_pic.setImageResource(R.drawable.empty);
                        }
                    }

                    iv_m_map_pic.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            pushToDetail(msg);
                        }
                    });
                } else {
                    iv_m_map_pic.setImageResource(R.drawable.empty);
                }

            }

            tv_m_comment_all.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent webIntent = new Intent(mContext, MsgConViewAct.class);
                    webIntent.putExtra("txt", v.getTag().toString());
                    mContext.startActivity(webIntent);
                }
            });

            // Like count, highlight and one-way like click follow the same rules as the trip
            // section.
            tv_m_fv_cnt.setTag(msg);
            if (msg.getFvr() > 999) {
                tv_m_fv_cnt.setText("999+");
            } else {
                tv_m_fv_cnt.setText(String.valueOf(msg.getFvr()));
            }
            if ("Y".equals(msg.getBf())) {
                iv_m_fv.setImageResource(R.drawable.icon_chat_l_select);
                tv_m_fv_cnt.setTextColor(mContext.getResources().getColor(R.color.color_7390F3));
            } else {
                iv_m_fv.setImageResource(R.drawable.icon_chat_l);
                tv_m_fv_cnt.setTextColor(mContext.getResources().getColor(R.color.color_E0DDDB));
            }

            ll_m_fv.setTag(msg);
            ll_m_fv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    if (!"Y".equals(gm.getBf())) {
                        updateFv(gm, ll_m_fv, iv_m_fv, tv_m_fv_cnt);

                        iv_m_fv.setImageResource(R.drawable.icon_chat_l_select);
                        tv_m_fv_cnt.setTextColor(mContext.getResources().getColor(R.color.color_7390F3));


                        if (tv_m_fv_cnt != null) {
                            if (gm.getFvr() > 999) {
                                tv_m_fv_cnt.setText("999+");
                            } else {
                                tv_m_fv_cnt.setText(String.valueOf(gm.getFvr()));
                            }
                        }
                    }
                }
            });
            ll_m_share.setTag(msg);
            ll_m_share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    if (!StringUtils.isEmpty(gm.getMid())) {
                        Intent intent = new Intent(mContext, ShareForPullAct.class);
                        intent.putExtra("msg", gm);
                        intent.putExtra("type", "SHARE_TYPE_MSG");
                        mContext.startActivity(intent);
                    }
                }
            });

            ll_m_discuss.setTag(msg);
            ll_m_discuss.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                        mContext.startActivity(new Intent(mContext, LoginAct.class));
                    } else {
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        GMsg msg = (GMsg) v.getTag();
                        inputCmt(msg.getMid(), v, location[1], null);
                    }
                }
            });
        }
    }

    /**
     * Passes the whole message as a Serializable bundle extra to LocationDetailAct. A null message
     * is ignored.
     */
    private void pushToDetail(GMsg msg) {
        if (msg == null) return;
        Bundle b = new Bundle();
        b.putSerializable("msg", msg);
        Intent intent = new Intent(mContext, LocationDetailAct.class);
        intent.putExtras(b);
        mContext.startActivity(intent);
    }


    /**
     * Binds the file share section, which also supplies ll_replys, the reply container used for
     * type 300.
     */
    private void initFileView() {
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        ll_fv = (LinearLayout) findViewById(R.id.ll_fv);
        tv_fv_cnt = (TextView) findViewById(R.id.tv_fv_cnt);
        ll_discuss = (LinearLayout) findViewById(R.id.ll_discuss);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        iv_fv = (ImageView) findViewById(R.id.iv_fv);
        ll_share_fv = (LinearLayout) findViewById(R.id.ll_share_fv);
        ll_replys = (LinearLayout) findViewById(R.id.ll_replys);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        tv_file_content = (TextView) findViewById(R.id.tv_file_content);
        ll_url = (LinearLayout) findViewById(R.id.ll_url);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
    }


    /**
     * Fills the file section for type 300 from a MyFile body. Replies come from the message right
     * away, and the link row opens OpenFileAct.
     */
    private void bindFileData(final GMsg msg) {
        ll_share_detial_file.setVisibility(View.VISIBLE);

        MyFile myFile = null;
        if (!StringUtils.isEmpty(msg.getMsg())) {
            myFile = MyFile.fromJson(msg.getMsg());
        }
        if (myFile == null) return;

        // The discuss click below uses this handle to re-read the login info on every click
        // instead of using token_type.
        final DbManager db = x.getDb(MyApp.daoConfig);

        iv_head.setTag(msg);
        if (!StringUtils.isEmpty(msg.getImg())) {
            mLoader.displayImage(msg.getImg(), iv_head, head_options);
        } else {
            iv_head.setImageResource(R.drawable.head_no);
        }

        iv_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GMsg gm = (GMsg) v.getTag();
                Intent intent = new Intent(mContext, FriendInfoAct.class);
                intent.putExtra("oid", gm.getOid());
                mContext.startActivity(intent);

            }
        });

        if (msg.getRps() != null && msg.getRps().size() > 0) {
            setReply(ll_replys, msg.getRps(), user);
            ll_replys.setVisibility(View.VISIBLE);
        } else {
            ll_replys.setVisibility(View.GONE);
        }

        if (msg != null) {
            tv_name.setTag(msg);
        }

        if (!StringUtils.isEmpty(msg.getNm())) {
            tv_name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GMsg s = (GMsg) v.getTag();
                    Intent intent = new Intent(mContext, FriendInfoAct.class);
                    intent.putExtra("oid", s.getOid());
                    mContext.startActivity(intent);
                }
            });
            tv_name.setText(msg.getNm());
        } else {
            if (!StringUtils.isEmpty(msg.getOid())) {
                tv_name.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GMsg s = (GMsg) v.getTag();
                        Intent intent = new Intent(mContext, FriendInfoAct.class);
                        intent.putExtra("oid", s.getOid());
                        mContext.startActivity(intent);
                    }
                });
            } else {
                tv_name.setOnClickListener(null);
                tv_name.setText("");
            }

        }

        // The file link row becomes clickable only when the url name passes isHttp2. The message's
        // gmid is copied into the file object right before OpenFileAct starts.
        if (!StringUtils.isEmpty(myFile.getUrlName()) && StringUtils.isHttp2(myFile.getUrlName())) {
            final MyFile file = myFile;
            ll_url.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!StringUtils.isEmpty(msg.getGmid())) {
                        file.setGmid(msg.getGmid());
                    }
                    Intent intent = new Intent(mContext, OpenFileAct.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("file", file);
                    bundle.putSerializable("gMsg", msg);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
        }

        // An empty file name clears the label but leaves its visibility unchanged.
        if (!StringUtils.isEmpty(myFile.getNm())) {
            tv_file_content.setVisibility(View.VISIBLE);
            tv_file_content.setText(myFile.getNm());
        } else {
            tv_file_content.setText("");
        }

        if (!StringUtils.isEmpty(myFile.getIcon())) {
            mLoader.displayImage(myFile.getIcon(), iv_img, options);
        } else {
            iv_img.setImageResource(R.drawable.empty);
        }

        tv_fv_cnt.setTag(msg);
        if (msg.getFvr() > 999) {
            tv_fv_cnt.setText("999+");
        } else {
            tv_fv_cnt.setText(String.valueOf(msg.getFvr()));
        }
        if ("Y".equals(msg.getBf())) {
            iv_fv.setImageResource(R.drawable.icon_chat_l_select);
            tv_fv_cnt.setTextColor(mContext.getResources().getColor(R.color.color_7390F3));
        } else {
            iv_fv.setImageResource(R.drawable.icon_chat_l);
            tv_fv_cnt.setTextColor(mContext.getResources().getColor(R.color.color_E0DDDB));
        }

        ll_fv.setTag(msg);
        ll_fv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GMsg gm = (GMsg) v.getTag();
                if (!"Y".equals(gm.getBf())) {
                    updateFv(gm, ll_fv, iv_fv, tv_fv_cnt);

                    tv_fv_cnt.setTextColor(mContext.getResources().getColor(R.color.color_7390F3));
                    iv_fv.setImageResource(R.drawable.icon_chat_l_select);
                    if (tv_fv_cnt != null) {
                        if (gm.getFvr() > 999) {
                            tv_fv_cnt.setText("999+");
                        } else {
                            tv_fv_cnt.setText(String.valueOf(gm.getFvr()));
                        }
                    }
                }
            }
        });
        ll_share.setTag(msg);
        // Unlike the other sections, sharing a file passes shareLr "Y" instead of the
        // SHARE_TYPE_MSG type.
        ll_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GMsg gm = (GMsg) v.getTag();
                if (!StringUtils.isEmpty(gm.getMid())) {
                    Intent intent = new Intent(mContext, ShareForPullAct.class);
                    intent.putExtra("msg", gm);
                    intent.putExtra("shareLr", "Y");
                    mContext.startActivity(intent);
                }
            }
        });

        ll_discuss.setTag(msg);
        ll_discuss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String token_type = null;
                LoginResponse info = LoginDao.getLoginInfo(db);
                if (info != null && !StringUtils.isEmpty(info
                        .getToken_type())) {
                    token_type = info
                            .getToken_type();
                }
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    mContext.startActivity(new Intent(mContext, LoginAct.class));
                } else {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    inputCmt(msg.getMid(), v, location[1], null);
                }
            }
        });
    }

    private void initVoteView() {
        iv_head_vote = (ImageView) findViewById(R.id.iv_head_vote);
        tv_name_vote = (TextView) findViewById(R.id.tv_name_vote);
        ll_detail_vote = (LinearLayout) findViewById(R.id.ll_detail_vote);
        iv_image_vote = (SquareImageView) findViewById(R.id.iv_image_vote);
        tv_detail_vote = (TextView) findViewById(R.id.tv_detail_vote);
        tv_detail_vote_title = (TextView) findViewById(R.id.tv_detail_vote_title);
        iv_vote_option1 = (ImageView) findViewById(R.id.iv_vote_option1);
        tv_vote_option1 = (TextView) findViewById(R.id.tv_vote_option1);
        iv_vote_option2 = (ImageView) findViewById(R.id.iv_vote_option2);
        tv_vote_option2 = (TextView) findViewById(R.id.tv_vote_option2);
        iv_vote_option3 = (ImageView) findViewById(R.id.iv_vote_option3);
        tv_vote_option3 = (TextView) findViewById(R.id.tv_vote_option3);
        iv_vote_option4 = (ImageView) findViewById(R.id.iv_vote_option4);
        tv_vote_option4 = (TextView) findViewById(R.id.tv_vote_option4);
        iv_vote_option5 = (ImageView) findViewById(R.id.iv_vote_option5);
        tv_vote_option5 = (TextView) findViewById(R.id.tv_vote_option5);

        ll_share_vote = (LinearLayout) findViewById(R.id.ll_share_vote);

    }

    /**
     * Fills the vote section for type 180. The body must parse as a VoteRes: title, image and up
     * to five option labels are shown, and a tap on the detail row opens the result page.
     */
    private void bindVoteData(final GMsg msg) {
        ll_share_detial_vote.setVisibility(View.VISIBLE);

        VoteRes voteRes = null;
        if (!StringUtils.isEmpty(msg.getMsg())) {
            voteRes = VoteRes.fromJson(msg.getMsg());
        }
        if (voteRes == null) return;

        x.getDb(MyApp.daoConfig);

        iv_head.setTag(msg);
        if (!StringUtils.isEmpty(msg.getImg())) {
            mLoader.displayImage(msg.getImg(), iv_head_vote, head_options);
        } else {
            iv_head_vote.setImageResource(R.drawable.head_no);
        }

        tv_name_vote.setTag(msg);
        if (!StringUtils.isEmpty(msg.getNm())) {
            tv_name_vote.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GMsg s = (GMsg) v.getTag();
                    Intent intent = new Intent(mContext, FriendInfoAct.class);
                    intent.putExtra("oid", s.getOid());
                    mContext.startActivity(intent);
                }
            });
            tv_name_vote.setText(msg.getNm());
        } else {
            if (!StringUtils.isEmpty(msg.getOid())) {
                tv_name_vote.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GMsg s = (GMsg) v.getTag();
                        Intent intent = new Intent(mContext, FriendInfoAct.class);
                        intent.putExtra("oid", s.getOid());
                        mContext.startActivity(intent);
                    }
                });
            } else {
                tv_name_vote.setOnClickListener(null);
                tv_name_vote.setText("");
            }

        }
        iv_image_vote.setTag(msg);
        if (!StringUtils.isEmpty(voteRes.getTitle())) {
            tv_detail_vote_title.setText(voteRes.getTitle());
        }
        iv_image_vote.setTag(msg);
        if (!StringUtils.isEmpty(voteRes.getImg())) {
            mLoader.displayImage(voteRes.getImg(), iv_image_vote, ImageUtil.getImageOptionsInstance());
        }


        tv_vote_option1.setTag(msg);
        tv_vote_option2.setTag(msg);
        tv_vote_option3.setTag(msg);
        tv_vote_option4.setTag(msg);
        tv_vote_option5.setTag(msg);

        // A non-empty option list must have at least two entries, because entries 0 and 1 are read
        // unconditionally. Options three to five are blank when missing, so with three options the
        // fourth and fifth labels show "".
        if (voteRes.getOps().size() > 0) {
            tv_vote_option1.setText(voteRes.getOps().get(0).toString());
            tv_vote_option2.setText(voteRes.getOps().get(1).toString());
            tv_vote_option3.setText(voteRes.getOps().size() > 2 ? voteRes.getOps().get(2).toString() : "");
            tv_vote_option4.setText(voteRes.getOps().size() > 3 ? voteRes.getOps().get(3).toString() : "");
            tv_vote_option5.setText(voteRes.getOps().size() > 4 ? voteRes.getOps().get(4).toString() : "");
        }

        ll_share_vote.setTag(msg);
        ll_share_vote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                GMsg m = (GMsg) v.getTag();
                Intent intent = new Intent(mContext, ShareForPullAct.class);
                intent.putExtra("msg", m);
                intent.putExtra("type", "SHARE_TYPE_MSG");
                mContext.startActivity(intent);
            }
        });

        ll_detail_vote.setTag(msg);
        final String urld = voteRes.getUrl();
        ll_detail_vote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                GMsg m = (GMsg) v.getTag();
                String openid = LoginDao.getOpenId(mApp.db);
                String oid = "&oid=";
                // The result url is the vote url followed by the oid, isapp and fromApp query
                // parts, e.g. urld + "&oid=" + openid + "&isapp=Y&fromApp=" + from_app. The vote
                // url must already contain a query string for the appended "&" parts to be read as
                // parameters.
                String url = (urld + oid + openid + "&isapp=Y" + "&fromApp=" + getString(R.string.from_app));
                Intent intent = new Intent(ShareDetailFmt.this, ResultForVoteAct.class);
                intent.putExtra("url", url);
                intent.putExtra("msg", m);
                mContext.startActivity(intent);
            }
        });

    }


    /**
     * Posts the reply list request for the message, with the response handled by GetMsgRpHandler.
     * Nothing is sent offline or for a null mid.
     */
    private void getMsgReplys(String mid) {
        if (mApp.isNetworkConnected() && mid != null) {
            RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/635967");
            params.addBodyParameter("mid", mid);
            HttpUtil.getInstance().HttpPost(params, getMsgRpHandler, null);
        }
    }

    private AlertDialog commentDialog;

    /**
     * Handles the reply list response. A non-empty list is handed to saveRpData, which stores it
     * and later triggers a redraw through updateHandler. An empty list leaves the replies from the
     * detail response on screen, and what 1 goes to the shared exception handling.
     */
    private static class GetMsgRpHandler extends Handler {

        WeakReference<ShareDetailFmt> mFmtReference;

        GetMsgRpHandler(ShareDetailFmt act) {

            mFmtReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            ShareDetailFmt act = mFmtReference.get();
            if (act == null) {
                return;
            }
            if (msg.obj != null) {


                switch (msg.what) {
                    case 0:
                        TsRpResp msgRp = TsRpResp.fromJson(msg.obj.toString());
                        if (msgRp != null
                                && "0".equals(msgRp.getError())
                                ) {
                            if (msgRp.getComs() == null || msgRp.getComs().size() == 0)
                                break;
                            if (msgRp.getComs() != null
                                    && msgRp.getComs().size() > 0) {
                                act.saveRpData(msgRp);
                            } else {
                                if (act.tp != null) {
                                    switch (Integer.parseInt(act.tp)) {
                                        case 10:
                                            TripShare ts = null;
                                            if (!StringUtils.isEmpty(act.tempMsg.getMsg())) {
                                                ts = TripShare.fromJson(act.tempMsg.getMsg());
                                            }
                                            if (StringUtils.isEmpty(ts.getVideo())) {
                                                act.ll_t_replys.setVisibility(View.GONE);
                                            } else {
                                                act.ll_v_replys.setVisibility(View.GONE);
                                            }
                                            break;
                                        case 30:
                                            act.ll_m_replys.setVisibility(View.GONE);
                                            break;
                                        case 90:
                                            act.ll_n_replys.setVisibility(View.GONE);
                                            break;
                                        default:
                                            break;
                                    }
                                }

                            }

                        }
                        break;
                    case 1:
                        act.handleSyException(msg.obj);
                        break;

                }
            }

        }

    }

    /**
     * Database writes run on HttpUtil's executor to keep them off the main thread. The redraw is
     * posted back by UpdateRpRun when it finishes.
     */
    private void saveRpData(TsRpResp msgRp) {
        List<TsRp> rps = msgRp.getComs();
        if (rps == null || rps.size() == 0) return;
        HttpUtil.getInstance().getExecutorService().execute(new UpdateRpRun(rps));

    }

    /**
     * Worker task that stores each fetched reply by deleting any existing copy and saving the new
     * one. It then attaches the stored replies to the local copy of the message, records the time
     * of the last one, and always finishes by posting to updateHandler.
     */
    private class UpdateRpRun implements Runnable {

        public UpdateRpRun(List<TsRp> rps) {
            super();
            this.rps = rps;
            msgRpsMap = new HashMap<>();
        }

        private List<TsRp> rps;
        List<TsRp> tRps;
        Map<String, List<TsRp>> msgRpsMap;

        public void run() {
            for (TsRp msg : rps) {

                if (MsgRpDao.isExitsRp(mApp.db, msg)) {
                    MsgRpDao.delRp(mApp.db, msg);
                }
                MsgRpDao.saveRp(mApp.db, msg);

                // The map is used only as a set of the reply mids that were seen. Its values stay
                // null.
                msgRpsMap.put(msg.getMid(), null);
            }
            if (msgRpsMap != null && msgRpsMap.size() > 0) {
                // The lookup always uses this screen's mid, not the keys collected above.
                GMsg m = MsgDao.getMsgMid(mApp.db, mid);
                if (m != null) {
                    tRps = MsgRpDao.getTsRpsByGmid(mApp.db, m.getMid());
                    m.setRps(tRps);
                    if (tRps != null && tRps.size() > 0) {
                        // The lts of the last entry in the stored list becomes the message's
                        // latest reply time, both on the object and in the database.
                        long rlts = tRps.get(tRps.size() - 1).getLts();
                        m.setRlts(rlts);
                        MsgDao.updateMsgLastRpLst(mApp.db, m.getMid(), rlts);
                    }

                }
            }

            // Posted even when the message is not found locally, so the UI still reloads the
            // replies from the database.
            updateHandler.obtainMessage().sendToTarget();
        }
    }


    /**
     * The dialog is shown before its content view is set, because the window's layout is replaced
     * after show. The confirm button deletes the reply and then closes the dialog.
     */
    public void showDelDialog(final TsRp rp, final int index) {
        myDialog = new AlertDialog.Builder(mContext).create();
        myDialog.show();
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        myDialog.getWindow().setContentView(R.layout.dialog_del_confirm);

        TextView tv_cancel = (TextView) myDialog.getWindow().findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) myDialog.getWindow().findViewById(R.id.tv_sure);

        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                delRp(rp, index);
                myDialog.dismiss();
            }
        });
    }

    /**
     * Deletes a reply when online. It posts the delete request without a result handler and
     * removes the row at index from tRpsArr. It then redraws the type's container, hiding it when
     * empty, deletes the local database copy and broadcasts the change with mid. Offline, only the
     * msg_err_1000 message is shown.
     */
    private void delRp(TsRp rp, int index) {
        if (mApp.isNetworkConnected()) {
            RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/597392");
            params.addBodyParameter("cid", rp.getCid());
            HttpUtil.getInstance().HttpPost(params, null, null);
            // The bounds check keeps a stale index from throwing. The list is then redrawn from
            // whatever remains.
            if (tRpsArr != null && index < tRpsArr.size())
                tRpsArr.remove(index);


            switch (Integer.parseInt(tp)) {
                case 10:
                    TripShare ts = null;
                    if (!StringUtils.isEmpty(tempMsg.getMsg())) {
                        ts = TripShare.fromJson(tempMsg.getMsg());
                    }
                    if (StringUtils.isEmpty(ts.getVideo())) {
                        setReply(ll_t_replys, tRpsArr, user);
                        if (tRpsArr != null && tRpsArr.size() == 0)
                            ll_t_replys.setVisibility(View.GONE);
                        else ll_t_replys.setVisibility(View.VISIBLE);
                    } else {
                        setReply(ll_v_replys, tRpsArr, user);
                        if (tRpsArr != null && tRpsArr.size() == 0)
                            ll_v_replys.setVisibility(View.GONE);
                        else ll_v_replys.setVisibility(View.VISIBLE);
                    }
                    break;
                case 30:
                    setReply(ll_m_replys, tRpsArr, user);
                    if (tRpsArr != null && tRpsArr.size() == 0)
                        ll_m_replys.setVisibility(View.GONE);
                    else ll_m_replys.setVisibility(View.VISIBLE);
                    break;
                case 90:
                    setReply(ll_n_replys, tRpsArr, user);
                    if (tRpsArr != null && tRpsArr.size() == 0)
                        ll_n_replys.setVisibility(View.GONE);
                    else ll_n_replys.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // The local copy is removed right away, without waiting for the server, so a failed
            // server delete is not reflected on screen.
            MsgRpDao.delRp(mApp.db, rp);
            Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_RECOMMENT_DEL_COMMNET");
            groupIntent.putExtra("mid", mid);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }

    }

    boolean kbVisible = false;

    /**
     * Opens the comment bar for the message mid, as a reply to rp when it is non-null. Calls are
     * ignored while the keyboard is already up, so a second tap does not reset the text being
     * typed.
     */
    public void inputCmt(final String mid, View v, int y, TsRp rp) {
        if (kbVisible) {
            return;
        }
        if (rp != null) {
            tsRp = rp;
        } else {
            tsRp = null;
        }
        // The message id travels on the send button's tag, and the click handler reads it back at
        // send time.
        tv_send_text.setTag(mid);

        // The hint names the reply target only when the reply has both a name and an oid.
        // Otherwise it shows the generic prompt.
        if (rp != null && rp.getMn() != null && rp.getOid() != null) {
            et_input.setHint(getString(R.string.lb_comment_reply) + rp.getMn());
        } else
            et_input.setHint(getString(R.string.lb_say_something));
        if (rp != null) {
            String cid = rp.getCid();
        }
        // Any unsent text from an earlier open is cleared, and focus is requested before the
        // keyboard is asked to show.
        et_input.setText("");
        et_input.setFocusable(true);
        et_input.requestFocus();
        et_input.setFocusableInTouchMode(true);

        ll_input.setVisibility(View.VISIBLE);

        // Blank input is never sent. The cid of tsRp, when set, makes the server treat the text as
        // a reply to that comment.
        tv_send_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String mid = (String) v.getTag();

                if (!StringUtils.isEmpty(et_input.getText().toString())) {
                    if (tsRp != null) {
                        commitReply(mid, et_input.getText().toString(), tsRp.getCid());
                    } else {
                        commitReply(mid, et_input.getText().toString(), null);
                    }
                }

            }
        });
        pdView = getWindow().peekDecorView();
        inputMethodManager.showSoftInput(et_input, 0);
    }

    private View pdView;

    /**
     * Hides the bar and closes the keyboard using the decor view's window token.
     */
    private void hiddentIntput() {
        ll_input.setVisibility(View.GONE);
        pdView = getWindow().peekDecorView();
        inputMethodManager.hideSoftInputFromWindow(pdView.getWindowToken(), 0);//隐藏键盘

    }

    /**
     * Progress dialog shown during commitReply. CommitReplyHandler dismisses it through
     * DialogUtils under the same "ShareDetailFmt" key.
     */
    MyProgressDialog progressDialog;
    CommitReplyHandler commitReplyHandler = new CommitReplyHandler(this);


    /**
     * Handles the send result. The reply returned by the server is appended to tRpsArr and drawn
     * into the type's container, and a broadcast with mid is sent. The progress dialog is
     * dismissed in every case, including a null body.
     */
    private static class CommitReplyHandler extends Handler {

        WeakReference<ShareDetailFmt> mFmtReference;

        CommitReplyHandler(ShareDetailFmt act) {
            mFmtReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {

            ShareDetailFmt act = mFmtReference.get();
            if (act == null) {
                return;
            }
            if (msg.obj != null) {
                switch (msg.what) {
                    case 0:
                        TsRp msgRp = TsRp.fromJson(msg
                                .obj.toString());

                        if (msgRp != null
                                && "0".equals(msgRp.getError())) {
                            // The first redraw always targets the trip reply container. The type
                            // switch that follows draws the list into the container that belongs
                            // to tp.
                            act.tRpsArr.add(msgRp);
                            act.ll_t_replys.setTag(msg);
                            if (act.tRpsArr != null && act.tRpsArr.size() > 0) {
                                act.setReply(act.ll_t_replys, act.tRpsArr, act.user);
                                act.ll_t_replys.setVisibility(View.VISIBLE);
                            } else {
                                act.ll_t_replys.setVisibility(View.GONE);
                            }
                            switch (Integer.parseInt(act.tp)) {
                                case 10:
                                    TripShare ts = null;
                                    if (!StringUtils.isEmpty(act.tempMsg.getMsg())) {
                                        ts = TripShare.fromJson(act.tempMsg.getMsg());
                                    }
                                    if (StringUtils.isEmpty(ts.getVideo())) {
                                        act.setReply(act.ll_t_replys, act.tRpsArr, act.user);
                                        act.ll_t_replys.setVisibility(View.VISIBLE);
                                    } else {
                                        act.setReply(act.ll_v_replys, act.tRpsArr, act.user);
                                        act.ll_v_replys.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 30:
                                    act.setReply(act.ll_m_replys, act.tRpsArr, act.user);
                                    act.ll_m_replys.setVisibility(View.VISIBLE);
                                    break;
                                case 90:
                                    act.setReply(act.ll_n_replys, act.tRpsArr, act.user);
                                    act.ll_n_replys.setVisibility(View.VISIBLE);
                                    break;
                                // Type 300 is handled here but not in updateHandler or delRp, so a
                                // new reply on a file share appears immediately in ll_replys.
                                case 300:
                                    act.setReply(act.ll_replys, act.tRpsArr, act.user);
                                    act.ll_replys.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    break;
                            }

                            Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_RECOMMENT_LIKE");
                            groupIntent.putExtra("mid", act.mid);
                            LocalBroadcastManager.getInstance(act).sendBroadcast(groupIntent);
                        }
                        break;
                    case 1:
                        act.handleSyMessage(msg.obj);

                        break;
                }
            }
            DialogUtils.disProgress("ShareDetailFmt");
        }
    }



    /**
     * Posts a new comment, or a reply when cid is non-null. The progress dialog is shown and the
     * input bar hidden right away, before the response comes back. Offline, only an error message
     * is shown and the typed text stays in the field.
     */
    private void commitReply(String mid, String context, String cid) {
        if (mApp.isNetworkConnected()) {
            RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/568516");
            params.addBodyParameter("mid", mid);
            params.addBodyParameter("txt", context);
            if (cid != null)
                params.addBodyParameter("cid", cid);
            progressDialog = DialogUtils.showProgress("ShareDetailFmt", mContext, "", false);
            HttpUtil.getInstance().HttpPost(params, commitReplyHandler, null
                    , null);
            hiddentIntput();
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }

    }


    /**
     * Last reported keyboard height, used to detect when the keyboard shrinks.
     */
    private float tempSoftKeybardHeight;

    /**
     * A smaller height than before means the keyboard is going down, so the comment bar is hidden
     * too. Example: 800 to 0 hides the bar, while 0 to 800 only updates kbVisible and the stored
     * height.
     */
    @Override
    public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
        kbVisible = visible;

        if (tempSoftKeybardHeight > softKeybardHeight) {
            hiddentIntput();
        }
        tempSoftKeybardHeight = softKeybardHeight;
    }

    /**
     * Applies a like before the server confirms it: the count goes up by one and bf becomes "Y" on
     * the message, then the icon, color and count label update. The label reads the message from
     * the row's tag, which is the same object here, so a count of 5 shows as 6. clickFv then sends
     * the request.
     */
    public void updateFv(GMsg gm, LinearLayout ll_fv, ImageView iv_fv, TextView tv_fv_cnt) {
        gm.setFvr(gm.getFvr() + 1);
        gm.setBf("Y");
        GMsg msg = (GMsg) ll_fv.getTag();
        // A row without a tag skips the UI refresh but still sends the request.
        if (msg != null) {

            ll_fv.setTag(gm);
            if (iv_fv != null) {
                iv_fv.setImageResource(R.drawable.icon_chat_l_select);
            }
            tv_fv_cnt.setTextColor(mContext.getResources().getColor(R.color.color_7390F3));


            if (tv_fv_cnt != null) {
                if (msg.getFvr() > 999) {
                    tv_fv_cnt.setText("999+");
                } else {
                    tv_fv_cnt.setText(String.valueOf(msg.getFvr()));
                }
            }

        }
        clickFv(gm);
    }

    RespData rData;

    GetFvHandler getFvHandler = new GetFvHandler(this);

    /**
     * Handles the like response. On success the stored message, looked up with the fixed key
     * "S1000001" and mid, gets bf "Y" and one more like, is saved, and a broadcast with mid is
     * sent. what 1 goes to the shared exception handling.
     */
    private static class GetFvHandler extends Handler {


        WeakReference<ShareDetailFmt> mFmtReference;

        GetFvHandler(ShareDetailFmt act) {

            mFmtReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            ShareDetailFmt act = mFmtReference.get();
            if (act == null) {
                return;
            }
            if (msg.obj == null) return;
            RespData rData = (RespData) msg.obj;
            switch (msg.what) {
                case 0:
                    EntityData data = null;
                    if (rData != null) {
                        data = EntityData.fromJson(rData.getResultJson());
                    }
                    if (data != null
                            && "0".equals(data.getError())) {
                        GMsg tempMsg = MsgDao.getMsgWithMid(mApp.db, "S1000001", act.mid);
                        if (tempMsg != null) {
                            tempMsg.setBf("Y");
                            tempMsg.setFvr(tempMsg.getFvr() + 1);
                            MsgDao.saveGmsg(mApp.db, tempMsg);
                            Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_RECOMMENT_LIKE");
                            groupIntent.putExtra("mid", act.mid);
                            LocalBroadcastManager.getInstance(act).sendBroadcast(groupIntent);
                        }

                    }
                    break;
                case 1:
                    act.handleSyException(msg.obj);
                    break;
            }
        }
    }

    /**
     * Posts the like for the message, with a RespData holding the message passed along to the
     * handler. Offline nothing is sent, and the local count increase from updateFv stays on
     * screen.
     */
    public void clickFv(GMsg gm) {
        if (mApp.isNetworkConnected()) {
            RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/fvr/172229");
            params.addBodyParameter("mid", gm.getMid());
            rData = new RespData();
            rData.setObj(gm);
            HttpUtil.getInstance().HttpPost(params, getFvHandler, rData, null);
        }

    }

    /**
     * Opens the copy, delete and cancel menu for a reply. Delete is offered only when the open id
     * matches the share owner oid or the reply author, and it calls delRp directly without the
     * confirmation dialog. Every button dismisses the dialog and clears the field.
     */
    public void showClickCommentDialog(final TsRp rp, final int index) {
        if (rp != null) {
            commentDialog = new AlertDialog.Builder(mContext).create();
            commentDialog.show();
            // Content and background are set after show, when the dialog window exists. The
            // transparent background lets the custom layout draw its own shape.
            commentDialog.getWindow().setContentView(R.layout.dialog_comment);
            commentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            tv_comment_copy = (TextView) commentDialog.getWindow().findViewById(R.id.tv_comment_copy);
            tv_comment_del = (TextView) commentDialog.getWindow().findViewById(R.id.tv_comment_del);
            tv_comment_cancel = (TextView) commentDialog.getWindow().findViewById(R.id.tv_comment_cancel);
            tv_del_line_cancel = commentDialog.getWindow().findViewById(R.id.tv_del_line_cancel);
            commentDialog.setCanceledOnTouchOutside(true);


            if ((oid != null && oid.equals(LoginDao.getOpenId(mApp.db))) ||
                    (rp.getOid() != null && rp.getOid().equals(LoginDao.getOpenId(mApp.db)))) {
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
                    delRp(rp, index);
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
    }

    /**
     * Copies only the reply text, without the author names added by getClickableSpan.
     */
    private void copyToclipboard(TsRp rp) {
        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText(null, rp.getTxt());
        clipboard.setPrimaryClip(clip);
    }
    /**
     * Starts the player service again when the screen returns, since onPause stops it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent playerIntent = new Intent(mContext,
                AudioMsgPlayerService.class);
        mContext.startService(playerIntent);
    }

    /**
     * Leaving the foreground stops every video and the player service, so no sound keeps playing
     * behind another screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
        Intent playerIntent = new Intent(mContext,
                AudioMsgPlayerService.class);
        stopService(playerIntent);
    }

    /**
     * The video player handles back first, for example to leave full screen. Only when it declines
     * does the activity close.
     */
    @Override
    public void onBackPressed() {
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Stops the recorder service and releases the videos again when the screen is no longer
     * visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Intent recorderIntent = new Intent(mContext,
                AudioMsgRecorderService.class);
        stopService(recorderIntent);
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * Unregisters the audio receiver so LocalBroadcastManager drops its reference to this
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                    audioReceiver);
        }

    }
}
