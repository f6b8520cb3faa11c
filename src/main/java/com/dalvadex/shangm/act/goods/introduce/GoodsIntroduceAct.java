/*
 * Shows one product (image, description, shipping fee, price and a buy button) above a paged list
 * of group messages for the group named by the "gno" extra, and lets the user share or buy the
 * product. Messages are read from the local database a page at a time; a network request for newer
 * messages runs on open, and reaching the top of the list first prepends an older stored page, or
 * asks the server for older messages when none is left. Each fetched batch is stored through
 * MsgDao, and per-group timestamp bookmarks in AppDao are moved so the next request continues
 * where the last one stopped. Audio playback state travels between this screen and the audio
 * service as local broadcasts, and scrolling an audio or video row off the screen stops its
 * playback.
 */
package com.dalvadex.shangm.act.goods.introduce;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseFragmentAct;
import com.dalvadex.shangm.act.goods.order.CreatePreOrderAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.act.recomment.RecommentAdapter;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.db.AppDao;
import com.dalvadex.shangm.db.DoneAudioDao;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.TimeStamp;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.GMsgResp;
import com.dalvadex.shangm.model.msg.TripShare;
import com.dalvadex.shangm.service.AudioMsgPlayerService;
import com.dalvadex.shangm.utils.AutoHorizontalScrollTextView;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.NunberUtils;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.StringUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;

public class GoodsIntroduceAct extends BaseFragmentAct implements View.OnClickListener {

    public static final String TAG = "GoodsIntroduceAct";

    /**
     * Shown only while the first load runs with an empty list; its dismiss listener resets
     * isLoading so a new request can start.
     */
    MyProgressDialog progressDialog;

    /**
     * The product from the "prod" extra; initView, showBuyView and the share and buy actions all
     * dereference it.
     */
    SyGoods goods;


    private RecyclerView lv_group;
    /**
     * The same list object is handed to the adapter, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    public List<GMsg> msgs;
    /**
     * The group looked up by gno; its name becomes the title and its type ("BS" or not) decides
     * isMoveLastItem when nothing is stored.
     */
    public SyLR gp;
    private RecommentAdapter adapter;

    /**
     * Each key is the prefix plus gno. This one keeps the largest ults seen, which is sent as
     * "ults" when asking for newer messages.
     */
    public static final String NEW_MSG_ULTS_TAG = "/god/groupMsg/v2/gl_";
    /**
     * Keeps the smallest ults seen, which is sent as "ults" when asking the server for older
     * messages.
     */
    public static final String OLD_MSG_ULTS_TAG = "/god/groupMsg/v2/gl_old_";
    /**
     * Keeps the smallest lts seen in a batch of newer messages, written by saveData.
     */
    public static final String OLD_MSG_LTS_TAG = "/god/groupMsg/v2/gl_updata_old_";
    /**
     * Upper bound on the number of rows one getPageData call returns.
     */
    public static final int PAGE_ITEM_CNT = 20;

    /**
     * Stored timestamp for the newer-message request; "0" is turned into "" so that no "ults"
     * parameter is sent.
     */
    private String lts;
    RespData rData;
    public LoginUser user;
    private RelativeLayout rl_bs_bottom;

    private LinearLayoutManager mLayoutManager;

    /**
     * Set when the newer-message request starts and cleared by its handler or by dismissing the
     * progress dialog; while set, loadData only shows a message.
     */
    private boolean isLoading = false;
    private String gno;
    private String http_url;

    /**
     * Holds the first visible adapter position, refreshed on each scroll. Starting at 30 means an
     * idle scroll state before any movement cannot trigger addBeforeData.
     */
    private int lastVisibleItem = 30;
    /**
     * True while an older page is being prepended or fetched, so reaching the top again does not
     * start a second insert.
     */
    private boolean isStartInsertMsgsRunnable = false;

    /**
     * "anony" sends the buy button to the login screen instead of the order screen.
     */
    private String token_type;


    private ImageView iv_left, iv_right,iv_right_share;
    private AutoHorizontalScrollTextView tv_title;

    private String title;

    private AudioReceiver audioReceiver;
    /**
     * Last message passed to playAudio; andioView uses its gmid to find the row to mark as played.
     */
    private GMsg tempGmsg;

    private ImageView iv_goods_img;
    private TextView tv_goods_intro,tv_goods_post_fee, tv_goods_store, tv_goods_price_intro;
    private TextView tv_goods_price, tv_goods_no_price;
    private TextView tv_buy;

    private ImageView  ivShare;
    /**
     * Product panel that is hidden on touch or scroll and restored five seconds later.
     */
    private LinearLayout ll_goods_introduce;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: gp and msgs must exist before initView builds the title and adapter, and
        // the adapter must exist before showData fills it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_goods_introduce);
        Window w = getWindow();
        w.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        goods = (SyGoods) getIntent().getSerializableExtra("prod");
        title = getIntent().getStringExtra("title");

        // Group number; it keys the group lookup, every message query and the timestamp bookmarks.
        gno = getIntent().getStringExtra("gno");

        //token type of the current login
        LoginResponse loginResponse = LoginDao.getLoginInfo(mApp.db);
        // token_type stays null when no login record or no token type is stored, which lets the
        // buy button go straight to ordering.
        if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())) {
            this.token_type = loginResponse.getToken_type();
        }

        // The group is only looked up when a group number was passed.
        if (!StringUtils.isEmpty(gno)) {
            gp = GpDao.getSyGp(mApp.db, gno);
        }

        if (user == null) {
            user = UserProfileDao.getLoginUserInfo(mApp.db);
        }
        // Created before initView because the adapter keeps a reference to this list.
        msgs = new ArrayList<>();

        http_url = getString(R.string.http_service_url);
        initView();
        setLocalBroad();
        // Local rows are shown first, then loadData asks the server for anything newer;
        // showBuyView runs now and runs again if getSendBarState marks the user as a buyer.
        showData();
        loadData();
        showBuyView();
        getSendBarState();
    }

    /**
     * Binds the views, attaches the adapter to msgs and installs the scroll and touch listeners
     * that drive paging, playback stopping and hiding the panel.
     */
    void initView() {
        tv_title = (AutoHorizontalScrollTextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right_share = (ImageView) findViewById(R.id.iv_right_share);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        super.initView(title, tv_title, iv_left, null);
        iv_right.setVisibility(View.GONE);
        mLayoutManager = new LinearLayoutManager(this);

        lv_group = (RecyclerView) findViewById(R.id.lv_group);
        lv_group.setLayoutManager(mLayoutManager);
        adapter = new RecommentAdapter(mApp,this, this.mContext, msgs);
        lv_group.setAdapter(adapter);
        rl_bs_bottom = (RelativeLayout) findViewById(R.id.rl_bs_bottom);

        tv_goods_price  = (TextView) findViewById(R.id.tv_goods_price);
        tv_goods_no_price = (TextView) findViewById(R.id.tv_goods_no_price);
        tv_buy = (TextView) findViewById(R.id.tv_buy);

        ll_goods_introduce = (LinearLayout) findViewById(R.id.goods_introduce);

        iv_goods_img = (ImageView) findViewById(R.id.iv_goods_img);
        tv_goods_intro = (TextView) findViewById(R.id.tv_goods_intro);
        tv_goods_post_fee = (TextView) findViewById(R.id.tv_post_fee);
        tv_goods_store = (TextView) findViewById(R.id.tv_goods_sale_store);

        tv_goods_price_intro = (TextView) findViewById(R.id.tv_goods_price_intro);

        rl_bs_bottom.setVisibility(View.VISIBLE);

        // A repeat limit of -1 keeps the marquee scrolling the group name without end.
        tv_title.setText(gp.getNm());
        tv_title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv_title.setHorizontallyScrolling(true);
        tv_title.setMarqueeRepeatLimit(-1);

        iv_left.setOnClickListener(this);

        // The scroll listener handles paging to older messages and stopping playback; the touch
        // listener only hides the product panel.
        lv_group.setOnScrollListener(new MyScrollListener());

        lv_group.setOnTouchListener(new MyTouchListener());

        // The share icon is only made visible and clickable when the product has a URL.
        if (goods.getProdUrl() != null) {
            iv_right_share.setVisibility(View.VISIBLE);
            iv_right_share.setOnClickListener(this);
        }

    }

    /**
     * Registers the audio receiver with LocalBroadcastManager, so only broadcasts sent inside this
     * app reach it; onDestroy unregisters it.
     */
    private void setLocalBroad() {
        audioReceiver = new AudioReceiver();
        IntentFilter heartFilter = new IntentFilter();
        heartFilter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_FINISH");
        heartFilter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START");
        heartFilter.addAction("com.dalvadex.shangm.action.ACTION_MSG_SINGLE_PIC_GLOBAL");
        heartFilter.setPriority(Integer.MAX_VALUE);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(audioReceiver, heartFilter);
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; share opens the share screen with the group, the product, its
        // URL and, when there is one, its first image URL.
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right_share:
                Intent intent = new Intent(mContext, ShareForPullAct.class);
                intent.putExtra("type", "SHARE_TYPE_PRO");
                intent.putExtra("gp",gp);
                intent.putExtra("goods", goods);
                intent.putExtra("prodUrl",goods.getProdUrl());
                if(goods.getImgs() != null && goods.getImgs().size()>0){
                    intent.putExtra("prodImageUrl",(String) goods.getImgs().get(0));
                }
                startActivity(intent);
                break;
        }
    }

    /**
     * Receives the result of getSendBarState. An error value of "-2" marks the user as a buyer and
     * redraws the buy view; "0" and every other value change nothing.
     */
    @SuppressLint("HandlerLeak")
    Handler sendBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null)
                switch (msg.what) {
                    case 0:
                        EntityData data = EntityData.fromJson(msg.obj.toString());

                        if (data != null && !"0".equals(data.getError())) {
                            if("-2".equals(data.getError())){
                                isBuyer = true;
                                showBuyView();
                            }
                        }
                        break;

                }
        }
    };
    /**
     * Posts to the group endpoint with no body parameters; without a network only an error message
     * is shown.
     */
    private void getSendBarState(){
        if (mApp.isNetworkConnected()) {
            RequestParams params = new RequestParams(http_url + "/god/group/196615");
            HttpUtil.getInstance().HttpPost(params, sendBarHandler, null, null);
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * Set only by sendBarHandler.
     */
    public boolean isBuyer=false;
    /**
     * Fills the product panel and bottom bar from goods. The price is truncated to an int first:
     * 0.5 gives 0, so the "no price" label shows; 12.5 is formatted with its unit, "元" unless the
     * pay way is "WALLET", which uses "积分".
     */
    protected void showBuyView(){
        if(goods!=null){
            ll_goods_introduce.setVisibility(View.VISIBLE);//hidden while the list is touched or scrolled, shown again after 5 seconds
            rl_bs_bottom.setVisibility(View.VISIBLE);//价格及立即购买等
            if (Double.valueOf(goods.getSuggestPrice()).intValue() == 0) {
                tv_goods_price.setVisibility(View.INVISIBLE);
                tv_goods_no_price.setVisibility(View.VISIBLE);
            } else {

                String priceStr =null;
                String unitStr ="元";

                if(!"WALLET".equals(goods.getPayWay())){
                    unitStr = "元";
                }else{
                    unitStr = "积分";
                }

                // Example: price text "12.5" with unit "积分" gives "12.5积分", length 6, so the
                // smaller size covers characters 4 to 6, the unit alone.
                if (goods != null && goods.getSuggestPrice() > 0) {
                    double pricePrice = Double.parseDouble(NunberUtils.formatFloatNumber(goods.getSuggestPrice()));

                    priceStr = NunberUtils.numberFormat(pricePrice);
                    SpannableString ss = new SpannableString(priceStr + unitStr);

                    ss.setSpan(new RelativeSizeSpan(0.7f), (priceStr + unitStr).length() - unitStr.length(), (priceStr + unitStr).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // set the unit text smaller
                    tv_goods_price.setText(ss);
                    tv_goods_price_intro.setText(ss);

                } else {
                    // Reached only for a price of -1 or less, since a truncated 0 takes the "no
                    // price" branch above; it shows "0" with the unit.
                    priceStr ="0";

                    SpannableString ss = new SpannableString(priceStr + unitStr);
                    tv_goods_price.setText(ss);
                    tv_goods_price_intro.setText(ss);

                }
                tv_goods_price.setVisibility(View.VISIBLE);

                tv_goods_price_intro.setVisibility(View.VISIBLE);
                tv_goods_no_price.setVisibility(View.INVISIBLE);
            }
            // Image source in order: the first entry of the image list, else the first entry of
            // the "pics" JSON array parsed with Gson, else the empty placeholder.
            if(goods.getImgs()!=null&& goods.getImgs().size()>0){

                ImageLoader.getInstance().displayImage((String) goods.getImgs().get(0), iv_goods_img, ImageUtil.getImageOptionsInstance());
            }else if (!StringUtils.isEmpty(goods.getPics())) {

                ArrayList<String> imgList = new ArrayList<>();
                Type type = new TypeToken<ArrayList<String>>(){}.getType();
                imgList = DataGson.getInstance().fromJson(goods.getPics(), type);

                if(imgList!=null&&imgList.size()>0){
                    ImageLoader.getInstance().displayImage(imgList.get(0), iv_goods_img, ImageUtil.getImageOptionsInstance());
                }else{
                    iv_goods_img.setImageResource(R.drawable.empty);
                }
            }else{
                iv_goods_img.setImageResource(R.drawable.empty);
            }

            if(goods.getCon()!=null){
                tv_goods_intro.setText(goods.getCon());
            }else{
                tv_goods_intro.setText("");
            }
            // The post fee string is filled with the shipping value, or with the "ask seller" text
            // when none is set.
            if(goods.getShipping() !=null) {
                tv_goods_post_fee.setText(mContext.getResources().getString(R.string.lb_post_fee, goods.getShipping()));
            }else{
                tv_goods_post_fee.setText(mContext.getResources().getString(R.string.lb_post_fee, getString(R.string.lb_ask_seller)));
            }
            tv_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Anonymous users are sent to login and this screen stays open; everyone else
                    // goes to the order screen with the product, and this screen closes.
                    if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                        Intent intent = new Intent(mContext, LoginAct.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, CreatePreOrderAct.class);
                        intent.putExtra("prod",goods);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }

    }

    /**
     * Any touch on the list hides the visible product panel and schedules it to reappear after
     * 5000 ms. Touches while it is hidden schedule nothing more, so only one restore is pending
     * per hide. Returning false lets the list still handle the touch.
     */
    private class MyTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(ll_goods_introduce.getVisibility() == View.VISIBLE){
                ll_goods_introduce.setVisibility(View.GONE);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ll_goods_introduce.setVisibility(View.VISIBLE);
                    }
                }, 5000);
            }

            return false;
        }
    }


    /**
     * Tracks the first and last visible positions and the child views at both edges. When the
     * first position grows the old top view has scrolled away; when the last position shrinks the
     * old bottom view has; either one gets its video and audio stopped.
     */
    private class MyScrollListener extends RecyclerView.OnScrollListener{

        private int _lastItemPosition;
        private int _firstItemPosition = -1;
        private View fistView;
        private View lastView;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // list scrolled to the top: prepend older messages
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == 0 && !isStartInsertMsgsRunnable) {
                addBeforeData();
            }

            // Every scroll state change hides the product panel the same way the touch listener
            // does.
            if(ll_goods_introduce.getVisibility() == View.VISIBLE){
                ll_goods_introduce.setVisibility(View.GONE);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ll_goods_introduce.setVisibility(View.VISIBLE);
                    }
                }, 5000);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            lastVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                int lastItemPosition = linearManager.findLastVisibleItemPosition();
                int firstItemPosition = linearManager.findFirstVisibleItemPosition();
                int visibleItemCount = linearManager.getChildCount();

                // _firstItemPosition starts at -1, so the first call always takes this branch
                // while fistView is still null, which GCView and andioView skip. Example: edges
                // 3..8 moving to 4..9 stops the view that was at position 3.
                if (_firstItemPosition < firstItemPosition) {
                    _firstItemPosition = firstItemPosition;
                    _lastItemPosition = lastItemPosition;
                    GCView(fistView);


                    andioView(fistView);
                    // Child 0 and child count-1 are the attached views at the two edges, which may
                    // be only partly on screen.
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

        /**
         * When the view holds a video player whose currentState is 2 or 7, its UI state is set to
         * 6 and every video player is released.
         */
        public void GCView(View gcView) {
            if(gcView!=null){
                if(gcView.findViewById(R.id.jiecao_videoplayer_item)!=null) {
                    JCVideoPlayerStandard video = (JCVideoPlayerStandard) gcView.findViewById(R.id.jiecao_videoplayer_item);

                    if (video != null && (video.currentState == 2 || video.currentState == 7)) {
                        video.setUiWitStateAndScreen(6);
                        JCVideoPlayer.releaseAllVideos();
                    }
                }
            }
        }

        /**
         * When the view holds the left audio layout tagged with a message whose isPlay is 1, a
         * pause broadcast is sent. The row then updated is the one matching tempGmsg by gmid: it
         * is recorded in DoneAudioDao and its playing flag cleared.
         */
        public void andioView(View gcView) {
            if(gcView!=null){
                if(gcView!=null){
                    if (gcView.findViewById(R.id.ll_left_audio_dis_id) != null) {
                        LinearLayout linearLayout = (LinearLayout) gcView.findViewById(R.id.ll_left_audio_dis_id);
                        GMsg msg = (GMsg) linearLayout.getTag();
                        if (linearLayout != null && msg != null) {
                            if (msg.getIsPlay() == 1) {
                                //停止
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
    }


    /**
     * Fills the list from the database when the group has stored messages; with none, a group
     * whose type is not "BS" sets isMoveLastItem.
     */
    private void showData() {
        msgs.clear();
        totleSize = MsgDao.getGMsgCnt(mApp.db, gno, 0L);
        if (totleSize > 0) {
            msgsDb = getPageData();
        } else {
            if (!"BS".equals(gp.getOtp())) isMoveLastItem = true;
        }

        // msgsDb is still null when nothing was stored, hence the guard.
        if (msgsDb != null && msgsDb.size() > 0) {
            msgs.addAll(msgsDb);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Message count for the group, overwritten by each count query below.
     */
    private int totleSize = 0;
    public boolean isMoveLastItem = false;

    /**
     * Reads the page just above the current top message: the bound is the top message's lts minus
     * 1, or Long.MAX_VALUE for an empty list. limit is the smaller of the count and 20, offset is
     * count minus limit; with 45 rows under the bound it reads rows 25 to 44, with 7 rows 0 to 6.
     */
    private List<GMsg> getPageData() {
        long lts = Long.MAX_VALUE;

        if (msgs != null && msgs.size() > 0) {
            lts = msgs.get(0).getLts() - 1;

        }

        totleSize = MsgDao.getGMsgCnt(mApp.db, gno, lts);
        int limit = 0;
        if (totleSize > PAGE_ITEM_CNT) {
            limit = PAGE_ITEM_CNT;
        } else {
            limit = totleSize;
        }

        int offset = totleSize - limit;

        return MsgDao.getGMsgByPage(mApp.db, gno, offset, limit, lts, false);
    }

    /**
     * Requests messages newer than the stored bookmark with f "N". The progress dialog appears
     * only when the list is empty, so later refreshes run without it.
     */
    void loadData() {
        String url = NEW_MSG_ULTS_TAG + gno;
        lts = AppDao.getTimeStamp(mApp.db, url);
        if (lts.equals("0")) lts = "";

        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                RequestParams params = new RequestParams(http_url + "/god/groupMsg/263213");
                if (!StringUtils.isEmpty(lts)) params.addBodyParameter("ults", lts);
                params.addBodyParameter("f", "N");
                params.addBodyParameter("gno", gno);
                if (msgs != null && msgs.size() == 0) {
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        progressDialog = DialogUtils.showProgress("GoodsIntroduceAct", this.mContext, "", false);
                    }
                    setProgressDialogDismissListen();
                }
                HttpUtil.getInstance().HttpPost(params, getMsgHandler, null, null);
            } else {
                DialogUtils.showMessage(this.mContext, getString(R.string.msg_err_600));
            }
        } else {
            DialogUtils.showMessage(this.mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * Dismissing the dialog, including by cancel, clears isLoading and isMoveLastItem so loadData
     * can run again.
     */
    private void setProgressDialogDismissListen() {
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isLoading = false;

                    isMoveLastItem = false;
                }
            });
        }
    }

    @SuppressLint("HandlerLeak")
    LoadHandler getMsgHandler = new LoadHandler(this);
    /**
     * Static with a weak reference so a pending response does not hold the activity. what 0
     * carries the response JSON, what 1 the failure; isLoading is cleared and the dialog dismissed
     * after every message, even one with no object.
     */
    private static class LoadHandler extends Handler {
        WeakReference<GoodsIntroduceAct> mFmtReference;
        LoadHandler(GoodsIntroduceAct act) {
            mFmtReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            GoodsIntroduceAct act = mFmtReference.get();
            if (act != null) {
                if (msg.obj != null)
                    switch (msg.what) {
                        case 0:
                            GMsgResp msgResp = GMsgResp.fromJson(msg.obj.toString());
                            if (msgResp != null) {
                                // A batch is saved only for error "0" with a non-empty list; "-1",
                                // any other error and unparsable JSON all show the server error
                                // message.
                                if ("0".equals(msgResp.getError())) {
                                    if (msgResp.getMsgs() != null && msgResp.getMsgs().size() > 0) {
                                        act.saveData(msgResp.getMsgs());
                                    }
                                } else if ("-1".equals(msgResp.getError())) {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));

                                } else {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                }

                            } else {
                                DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            }
                            break;


                        case 1:
                            act.handleSyException(msg.obj);
                            break;
                    }

                act.isLoading = false;
                DialogUtils.disProgress("GoodsIntroduceAct");

            }
        }
    }

    /**
     * Last page read from the database; showData, saveData, refreshData and addBeforeData pass
     * pages through it.
     */
    List<GMsg> msgsDb;

    /**
     * Stores a batch of newer messages, moves the three bookmarks and rebuilds the list from the
     * database rather than from the response.
     */
    private void saveData(List<GMsg> msgss) {
        if (msgss != null && msgss.size() > 0) {
            String key = NEW_MSG_ULTS_TAG + gno;
            String oldkey = OLD_MSG_ULTS_TAG + gno;
            String minkey = OLD_MSG_LTS_TAG + gno;
            // The stored value is parsed directly, so it must be numeric text; "0" counts as unset
            // here.
            long lt = Long.parseLong(AppDao.getTimeStamp(mApp.db, key));

            long oldLt = Long.MAX_VALUE;
            long minLts = Long.MAX_VALUE;
            if (!StringUtils.isEmpty(AppDao.getTimeStamp(mApp.db, oldkey)) && !"0".equals(AppDao.getTimeStamp(mApp.db, oldkey)))
                oldLt = Long.parseLong(AppDao.getTimeStamp(mApp.db, oldkey));

            Iterator<GMsg> its = msgss.iterator();
            while (its.hasNext()) {
                GMsg msg = its.next();
                // orgTags is serialized to JSON into the tags field before storing.
                if (msg.getOrgTags() != null) {
                    msg.setTags(DataGson.getInstance().toJson(msg.getOrgTags()));
                }
                MsgDao.saveGmsg(mApp.db, msg);
                // Rows whose st is not "Y" are stored and then dropped from the batch, but the
                // lines below still read them, so they still move the bookmarks.
                if (!"Y".equals(msg.getSt())) {
                    its.remove();
                }

                // The NEW key keeps the largest ults, the OLD key the smallest ults and the min
                // key the smallest lts. Example: stored 100 and 50 with batch ults 120 and 90
                // gives NEW 120 and OLD 50.
                if (lt <= msg.getUlts()) lt = msg.getUlts();
                if (oldLt >= msg.getUlts()) oldLt = msg.getUlts();
                if (minLts >= msg.getLts()) minLts = msg.getLts();
            }

            TimeStamp ts = new TimeStamp();
            ts.seturl(key);
            ts.setLts(String.valueOf(lt));
            AppDao.saveTimeStamp(mApp.db, ts);

            // Long.MAX_VALUE means no value was found, so nothing is written.
            if (oldLt < Long.MAX_VALUE) {
                ts = new TimeStamp();
                ts.seturl(oldkey);
                ts.setLts(String.valueOf(oldLt));
                AppDao.saveTimeStamp(mApp.db, ts);
            }

            if (minLts < Long.MAX_VALUE) {
                ts = new TimeStamp();
                ts.seturl(minkey);
                ts.setLts(String.valueOf(minLts));
                AppDao.saveTimeStamp(mApp.db, ts);
            }

            // msgs is emptied only when rows exist, then refreshData appends the newest stored
            // page.
            totleSize = MsgDao.getGMsgCnt(mApp.db, gno, 0L);
            if (totleSize > 0) {
                msgs.clear();
                msgsDb = getPageData();
            } else {
                if (!"BS".equals(gp.getOtp())) isMoveLastItem = true;
            }

            refreshData();
        }
    }

    /**
     * Appends msgsDb to msgs; callers empty msgs first when a full rebuild is wanted.
     */
    private void refreshData() {
        if (msgsDb != null && msgsDb.size() > 0) {
            msgs.addAll(msgsDb);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Prepends the stored page above the current top message, keeping the shown rows after it.
     * When the database has nothing older it asks the server instead, and the insert flag stays
     * set until that response arrives.
     */
    private void addBeforeData() {
        isStartInsertMsgsRunnable = true;
        msgsDb = getPageData();

        if (msgsDb != null && msgsDb.size() > 0) {

            List<GMsg> temp = new ArrayList<>(msgs);

            msgs.clear();

            if (msgsDb != null && msgsDb.size() > 0) {
                dbSize = msgsDb.size();
                msgs.addAll(msgsDb);
            }
            if (temp != null && temp.size() > 0) msgs.addAll(temp);
            adapter.notifyDataSetChanged();

            // Example: 20 prepended rows move the former first message to index 20, and the list
            // is placed at index 21.
            if (dbSize > 0) {
                mLayoutManager.scrollToPositionWithOffset(dbSize + 1, 0);
            }

            isStartInsertMsgsRunnable = false;

        } else {
            loadOldData();
        }
    }

    /**
     * Size of the last prepended page, kept between calls.
     */
    int dbSize = 0;

    /**
     * Asks for older messages with f "O". The OLD bookmark is sent as "ults" only when above 0, so
     * a stored "0" sends none. Without a network the insert flag is cleared so the next scroll to
     * the top can try again.
     */
    private void loadOldData() {
        String oldkey = OLD_MSG_ULTS_TAG + gno;
        long oldLt = 0L;
        if (!StringUtils.isEmpty(AppDao.getTimeStamp(mApp.db, oldkey)))
            oldLt = Long.parseLong(AppDao.getTimeStamp(mApp.db, oldkey));

        if (mApp.isNetworkConnected()) {
            RequestParams params = new RequestParams(http_url + "/god/groupMsg/263213");
            if (oldLt > 0) {
                params.addBodyParameter("ults", "" + oldLt);
            }
            params.addBodyParameter("gno", gno);
            params.addBodyParameter("f", "O");
            HttpUtil.getInstance().HttpPost(params, getOldMsgHandler, null, null);
        } else {
            isStartInsertMsgsRunnable = false;
        }
    }

    @SuppressLint("HandlerLeak")
    LoadOldHandler getOldMsgHandler = new LoadOldHandler(this);

    /**
     * Same pattern as LoadHandler for older messages: a non-empty success list goes to
     * saveOldData, and the insert flag is cleared after every message.
     */
    private static class LoadOldHandler extends Handler {
        WeakReference<GoodsIntroduceAct> mFmtReference;

        LoadOldHandler(GoodsIntroduceAct act) {
            mFmtReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            GoodsIntroduceAct act = mFmtReference.get();
            if (act != null) {


                if (msg.obj != null)
                    switch (msg.what) {
                        case 0:
                            GMsgResp msgResp = GMsgResp.fromJson(msg.obj.toString());
                            if (msgResp != null) {
                                if ("0".equals(msgResp.getError())) {
                                    if (msgResp.getMsgs() != null && msgResp.getMsgs().size() > 0) {
                                        act.saveOldData(msgResp.getMsgs());
                                    }
                                } else if ("-1".equals(msgResp.getError())) {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));

                                } else {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                }

                            } else {
                                DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            }

                            break;

                    }

                act.isStartInsertMsgsRunnable = false;
            }
        }
    }

    /**
     * Stores a batch of older messages (no st filter), moves the NEW and OLD bookmarks, then
     * prepends the page above the current top message.
     */
    private void saveOldData(List<GMsg> gms) {
        if (gms != null && gms.size() > 0) {
            int size = gms.size();

            String key = NEW_MSG_ULTS_TAG + gno;
            String oldkey = OLD_MSG_ULTS_TAG + gno;
            long lt = Long.parseLong(AppDao.getTimeStamp(mApp.db, key));

            long oldLt = Long.MAX_VALUE;
            if (!StringUtils.isEmpty(AppDao.getTimeStamp(mApp.db, oldkey)) && !"0".equals(AppDao.getTimeStamp(mApp.db, oldkey)))
                oldLt = Long.parseLong(AppDao.getTimeStamp(mApp.db, oldkey));

            for (int i = 0; i < size; i++) {
                GMsg msg = gms.get(i);
                if (msg.getOrgTags() != null) {
                    msg.setTags(DataGson.getInstance().toJson(msg.getOrgTags()));
                }
                MsgDao.saveGmsg(mApp.db, msg);
                if (lt <= msg.getUlts()) lt = msg.getUlts();
                if (oldLt >= msg.getUlts()) oldLt = msg.getUlts();
            }

            TimeStamp ts = new TimeStamp();
            ts.seturl(key);
            ts.setLts(String.valueOf(lt));
            AppDao.saveTimeStamp(mApp.db, ts);

            if (oldLt < Long.MAX_VALUE) {
                ts = new TimeStamp();
                ts.seturl(oldkey);
                ts.setLts(String.valueOf(oldLt));
                AppDao.saveTimeStamp(mApp.db, ts);
            }
            // The fresh page goes into a local list that shadows the field, so the field is left
            // empty.
            this.msgsDb.clear();
            List<GMsg> msgsDb = getPageData();

            if (msgsDb != null && msgsDb.size() > 0) {
                List<GMsg> temp = new ArrayList<>(msgs);

                msgs.clear();

                if (msgsDb != null && msgsDb.size() > 0) {
                    dbSize = msgsDb.size();
                    msgs.addAll(msgsDb);
                }
                if (temp != null && temp.size() > 0) msgs.addAll(temp);
                adapter.notifyDataSetChanged();

                // Example: 20 prepended rows put the former first message at index 20, which is
                // scrolled to the top.
                if (dbSize > 0) {
                    mLayoutManager.scrollToPositionWithOffset(dbSize, 0);
                }

            }

            isStartInsertMsgsRunnable = false;

        }
    }

    /**
     * Posts the message mid; rData carries the position and the message so the handler can update
     * that message. Without a network nothing happens.
     */
    public void clickFv(GMsg gm, int position) {
        if (mApp.isNetworkConnected()) {
            RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/fvr/172229");
            params.addBodyParameter("mid", gm.getMid());
            rData = new RespData();
            rData.setIndex(position);
            rData.setObj(gm);
            HttpUtil.getInstance().HttpPost(params, getFvHandler, rData, null);
        }
    }

    @SuppressLint("HandlerLeak")
    GetFvHandler getFvHandler = new GetFvHandler(this);

    /**
     * On error "0" the carried message gets bf "Y" and is stored again; on failure the error goes
     * to handleSyException and isLoading is cleared.
     */
    private static class GetFvHandler extends Handler {
        WeakReference<GoodsIntroduceAct> mFmtReference;

        GetFvHandler(GoodsIntroduceAct fmt) {
            mFmtReference = new WeakReference<>(fmt);
        }

        @Override
        public void handleMessage(Message msg) {
            GoodsIntroduceAct fmt = mFmtReference.get();
            if (fmt != null) {
                if (msg.obj != null) {
                    RespData rData = (RespData) msg.obj;
                    switch (msg.what) {
                        case 0:
                            EntityData data = null;

                            if (rData != null)
                                data = EntityData.fromJson(rData.getResultJson());

                            if (data != null && "0".equals(data.getError())) {
                                GMsg gm = (GMsg) rData.getObj();
                                gm.setBf("Y");

                                MsgDao.saveGmsg(mApp.db, gm);
                            }

                            break;
                        case 1:
                            fmt.handleSyException(msg.obj);
                            fmt.isLoading = false;
                            break;
                    }
                }
            }
        }
    }

    /**
     * All videos are released first so audio and video don't overlap, and the message is kept in
     * tempGmsg for andioView. A record state of -2 checks record-audio permission; otherwise
     * storage permission is checked and, if granted, a play broadcast sends the vc value and gmid
     * to the audio service.
     */
    public void playAudio(TripShare ts, GMsg msg) {
        JCVideoPlayer.releaseAllVideos();

        tempGmsg = msg;
        if (PermissionUtils.getRecordState() == -2) {
            if (!PermissionUtils.hasCanRecordAudio(mContext)) {
                if (Build.VERSION.SDK_INT >= 23) {
                    String[] permissions = {
                            Manifest.permission.RECORD_AUDIO
                    };
                    // API 23 and up ask at runtime with request code 8; older versions open the
                    // settings dialog.
                    requestPermissions(permissions, 8);
                } else {
                    toPermissionSettingDialog(mContext, getString(R.string.lb_permission_record_audio));
                }
            }
        } else {
            if (!MyAlbumAct.checkReadPermissions(mContext)) {
                if (Build.VERSION.SDK_INT >= 23) {
                    String[] permissions = {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                    // Request code 2 asks for both storage permissions together.
                    requestPermissions(permissions, 2);
                } else {
                    toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
                }

            } else {
                Intent player = new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_PLAY");
                player.putExtra("amrUri", ts.getVc());
                player.putExtra("gmid", msg.getGmid());
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(player);
            }
        }
    }

    /**
     * Turns a failure into a message for exceptionHandler: an HttpException gives its code,
     * anything else is parsed as EntityData JSON whose code must be numeric text. With no handler
     * nothing is sent.
     */
    @Override
    protected void handleSyException(Object exception) {
        if (exception != null) {
            if (exception instanceof HttpException) {
                HttpException he = (HttpException) exception;
                if (exceptionHandler != null) {
                    Message msg = exceptionHandler.obtainMessage(he.getCode(), null);
                    msg.sendToTarget();
                }
            } else {
                EntityData res = EntityData.fromJson(exception.toString());
                if (res != null)
                    if (exceptionHandler != null) {
                        Message msg = exceptionHandler.obtainMessage(Integer.valueOf(res.getCode()), null);
                        msg.sendToTarget();
                    }

            }
        }
    }

    @Override
    public void onResume() {

        // The audio service runs only while this screen is in front; onPause stops it and releases
        // all videos.
        Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
        mContext.startService(playerIntent);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        JCVideoPlayer.releaseAllVideos();

        Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
        mContext.stopService(playerIntent);
    }

    @Override
    public void onBackPressed() {
        // When the video player handles the back press the screen stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (audioReceiver != null) LocalBroadcastManager.getInstance(mContext).unregisterReceiver(audioReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event, not auto-repeats, goes to the video player first.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (JCVideoPlayer.backPress()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps each row's playing flag in line with the audio service. START sets isPlay 1 on the row
     * whose gmid matches; FINISH records it as played and sets 0. The delete action removes the
     * first row with the same mid and stores its st as "N"; the single-picture action does
     * nothing.
     */
    protected class AudioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START".equals(intent.getAction())) {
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
            } else if ("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_FINISH".equals(intent.getAction())) {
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
            } else if ("com.dalvadex.shangm.action.ACTION_MINE_TRIPSHARE_DELETE".equals(intent.getAction())) {
                GMsg msg = (GMsg) intent.getSerializableExtra("GMsg");
                if (msg != null) {
                    GMsg m;
                    // The loop stops at the first match, so removing index i never shifts a row it
                    // still has to visit.
                    for (int i = 0; i < msgs.size(); i++) {
                        m = msgs.get(i);
                        if (m.getMid().equals(msg.getMid())) {
                            msgs.remove(i);
                            adapter.notifyDataSetChanged();
                            MsgDao.setGMsgSt(mApp.db, m.getGmid(), "N");
                            break;
                        }
                    }
                }
            } else if ("com.dalvadex.shangm.action.ACTION_MSG_SINGLE_PIC_GLOBAL".equals(intent.getAction())) {
            }
        }
    }
}
