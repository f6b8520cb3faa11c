/*
 * Lets the user pick one of their locally stored chats and send a shared item to it. The item can
 * be a forwarded message, a product, a card identified by oid, a group card or a live room,
 * depending on which intent extras started the activity. onCreate copies the extras into fields,
 * initView fills the list and routes the header rows to other pickers with the same extras, and
 * MyChatListener picks one share path per tap. Most paths post through HttpUtil and get the reply
 * on a Handler, which saves the returned GMsg, starts GroupMsgReceiveService for the tapped gno
 * and shows a result. The gno field, set on each tap, is shared by the request builders and those
 * handlers.
 */
package com.dalvadex.shangm.act.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.AdMsg;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.service.GroupMsgReceiveService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * Implements HttpUtil.HttpCallBack so that passing this to HttpPost sends onSuccess, onFail and
 * getHttp back here, alongside the per-request Handler that gets the reply body.
 */
public class MyChatAct extends BaseAct implements HttpUtil.HttpCallBack {

    /**
     * Used both as the log tag and as the key for DialogUtils.showProgress and disProgress, so any
     * handler here that calls disProgress(TAG) closes whichever spinner a request opened.
     */
    private static final String TAG = "MyGroupAct";
    /**
     * Appended to http_service_url by shareToGp, which posts a goods sid to a group.
     */
    private static final String SHARE_API = "/god/groupMsg/276522";
    private Context mContext;
    private ImageView iv_left;
    private TextView tv_title;
    /**
     * Message being forwarded, from the "msg" extra; it may be null, and its tp decides which rows
     * show and which share path a tap takes.
     */
    private GMsg mm;
    /**
     * Product id from the "tid" extra; when non-empty, a tap goes through didProductShare unless
     * an earlier branch in onItemClick applies.
     */
    private String tid;
    /**
     * Value of the "TYPE_SHARE" extra, compared against the constants at the end of the class.
     */
    private String shareType;
    /**
     * Source group for a group-card share; it is sent as fGno while the tapped row's gno is sent
     * as tGno.
     */
    private String fGno;
    /**
     * When present with a non-empty sid, any valid tap shares it through shareToGp, unless the
     * group-card branch in onItemClick runs first.
     */
    private SyGoods goods;
    private LoginUser user;
    private ListView lv_my_chat;
    private List<SyLR> showList;
    private MyChatAdapter adapter;
    /**
     * Target group, overwritten on each tap; the reply handlers read it later to tell
     * GroupMsgReceiveService which group to load.
     */
    private String gno;
    /**
     * Last tapped row; LoadTipHandler reads its tp when the reply arrives.
     */
    private SyLR group;
    /**
     * Set by getHttp and cancelled in onDestroy, so only the most recently handed-over request can
     * be cancelled.
     */
    private org.xutils.common.Callback.Cancelable canceable;
    /**
     * Assigned by didShare, didShareProductAd, didProductShare, didCardShare and shareGroupCard,
     * but not by shareToGp, whose spinner is closed only through disProgress(TAG).
     */
    private MyProgressDialog progressDialog;

    private LinearLayout iv_search_id;
    private GroupForbidden forbidden;
    private RelativeLayout rl_share_to_pro;
    private View v_share_to_pro_line;
    /**
     * Live-room group from the "gp" extra; its gno is the source passed to shareLRtoGroup on the
     * live-room paths.
     */
    private SyLR gp;

    /**
     * Card id from the "oid" extra; when non-empty, a tap shares the card through didCardShare.
     */
    private String oid;

    /**
     * Handles the reply to shareToGp. Only what 0 with a body whose error is "0" counts as
     * success: it saves the message, starts the fetch service and finishes. Any other reply shows
     * msg_err_600 and leaves the picker open so the user can choose again.
     */
    private Handler shareToGpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "shareToGpHandler=" + msg.obj);
            if (msg.what == 0 && msg.obj != null) {
                GMsg m = GMsg.fromJson(msg.obj.toString());
                if (m != null && "0".equals(m.getError())) {
                    // The returned message is stored locally before the service is asked to load
                    // the group, so the local copy exists first.
                    MsgDao.saveGmsg(mApp.db, m);
                    // 群消息拉取
                    Intent msgIntent = new Intent(mContext, GroupMsgReceiveService.class);
                    msgIntent.putExtra("justLoading", true);
                    msgIntent.putExtra("gno", gno);
                    startService(msgIntent);

                    DialogUtils.showMessage(mContext, getString(R.string.msg_sms_success));
                    finish();
                } else {
                    DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                }
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
            // Runs on every branch, so the spinner opened by shareToGp closes whether the share
            // worked or not.
            DialogUtils.disProgress(TAG);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_chat);
        mApp.register(this);
        mContext = this;
        // Any of these extras may be absent; the resulting nulls and empty strings are what
        // onItemClick tests to choose a share path.
        mm = (GMsg) getIntent().getSerializableExtra("msg");
        tid = getIntent().getStringExtra("tid");
        oid = getIntent().getStringExtra("oid");
        shareType = getIntent().getStringExtra("TYPE_SHARE");
        fGno = getIntent().getStringExtra("fGno");
        goods = (SyGoods) getIntent().getSerializableExtra("goods");
        user = UserProfileDao.getLoginUserInfo(mApp.db);
        gp = (SyLR) getIntent().getSerializableExtra("gp");
        initView();
    }

    void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        super.initView(getString(R.string.lb_choose_friend), tv_title, iv_left, null, this);

        rl_share_to_pro = (RelativeLayout) findViewById(R.id.rl_share_to_pro);
        v_share_to_pro_line = findViewById(R.id.v_share_to_pro_line);
        // The share-to-pro row and its divider appear only when mm exists and its tp is "10" or
        // "230"; in every other case both are gone.
        if (mm != null && mm.getTp()!=null &&(mm.getTp().equals("10") || mm.getTp().equals("230"))) {
            rl_share_to_pro.setVisibility(View.VISIBLE);
            v_share_to_pro_line.setVisibility(View.VISIBLE);
        } else {
            rl_share_to_pro.setVisibility(View.GONE);
            v_share_to_pro_line.setVisibility(View.GONE);
        }

        iv_search_id = (LinearLayout) findViewById(R.id.iv_search_id);
        iv_search_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShareForwardSearchAct.class);
                intent.putExtra("msg", mm);
                intent.putExtra("tid", tid);
                // For tp "100" with a cp of "T", the ad's url overwrites the tid extra already put
                // above, so the search screen treats the ad as a product share.
                if (mm != null && !StringUtils.isEmpty(mm.getTp()) && "100".equals(mm.getTp())) {
                    //广告消息为商品时,以其url作为tid
                    AdMsg ad = AdMsg.fromJson(mm.getMsg());
                    if ("T".equals(ad.getCp())) {//商品分享
                        intent.putExtra("tid", ad.getUrl());
                    }
                }
                // bcType is forwarded only together with a non-empty shareType, mirroring the
                // check on the other picker row.
                if (!StringUtils.isEmpty(shareType)) {
                    intent.putExtra("TYPE_SHARE", shareType);
                    intent.putExtra("bcType", getIntent().getStringExtra("bcType"));
                }
                if (!StringUtils.isEmpty(fGno)) {
                    intent.putExtra("fGno", fGno);
                }
                // oid is put even when null, so the search screen receives the same absent value
                // this screen got.
                intent.putExtra("oid", oid);
                startActivity(intent);
            }
        });

        rl_share_to_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the message is passed on; tid, oid, shareType and goods are not forwarded
                // to this screen.
                Intent intent = new Intent(MyChatAct.this, MyProAct.class);
                intent.putExtra("msg", mm);
                startActivity(intent);
            }
        });

        lv_my_chat = (ListView) findViewById(R.id.lv_my_chat);
        // Opens the contact picker with the same extras as the search row, plus goods, so sharing
        // can continue to a contact instead of a group.
        findViewById(R.id.rl_mine_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contactIntent = new Intent(mContext, MyContactSelectAct.class);
                contactIntent.putExtra("msg", mm);
                contactIntent.putExtra("tid", tid);
                contactIntent.putExtra("goods", goods);
                if (mm != null && !StringUtils.isEmpty(mm.getTp()) && "100".equals(mm.getTp())) {
                    //广告消息为商品时,以其url作为tid
                    AdMsg ad = AdMsg.fromJson(mm.getMsg());
                    if ("T".equals(ad.getCp())) {//商品分享
                        contactIntent.putExtra("tid", ad.getUrl());
                    }
                }
                contactIntent.putExtra("oid", oid);
                if (!StringUtils.isEmpty(shareType)) {
                    contactIntent.putExtra("TYPE_SHARE", shareType);
                    contactIntent.putExtra("bcType", getIntent().getStringExtra("bcType"));
                }
                if (!StringUtils.isEmpty(fGno)) {
                    contactIntent.putExtra("fGno", fGno);
                }
                mContext.startActivity(contactIntent);
            }
        });

        showList = new ArrayList<SyLR>();
        // The live-room-to-other-group share type loads findMyChatNoOtherLR; every other case
        // loads findMyChat.
        if(!StringUtils.isEmpty(shareType) && TYPE_LIVEROOM_SHARE_OTHER_GROUP.equals(shareType)){
            showList.addAll(GpDao.findMyChatNoOtherLR(mApp.db));
        } else {
            showList.addAll(GpDao.findMyChat(mApp.db));
        }
        // A tp of "11" overrides the choice above. For example, shareType
        // LIVEROOM_SHARE_OTHER_GROUP with an mm of tp "11" ends with the findMyChat rows.
        if (mm != null && mm.getTp() != null && "11".equals(mm.getTp())) {//商品分享
            showList.clear();
            showList.addAll(GpDao.findMyChat(mApp.db));
        }
        // The adapter is given the same showList instance that MyChatListener indexes, so a row
        // position maps directly to its SyLR.
        adapter = new MyChatAdapter(mContext, showList, new MyChatListener());
        lv_my_chat.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Picks one share path per tap, checked in this order: group-card share type, goods with a
     * sid, group tp "25" (checked through getTipTask first), non-empty shareType (live room), tid,
     * oid, mm tp "11", then didShare. A tap is ignored if the row has an empty gno or tp.
     */
    class MyChatListener implements MyChatAdapter.IMyChatListener {
        @Override
        public void onItemClick(int position, String action) {
        // Positions at or past the end of the list are ignored.
        if (showList != null && showList.size()>0 && showList.size() > position) {
            group = showList.get(position);
            if (group != null) {
                // Stored in the field rather than a local, because the reply handlers read gno
                // after this method has returned.
                gno = group.getGno();
            }
            if (!StringUtils.isEmpty(gno) && group != null && !StringUtils.isEmpty(group.getTp())) {
                if (TYPE_GROUP_CARD_SHARE_OTHER_GROUP.equals(shareType)) {//群名片分享到其它群
                    // The request is sent and the activity finishes straight away without waiting;
                    // ShareGroupCardHandler also calls finish when the reply comes.
                    shareGroupCard(gno, fGno);
                    finish();
                    return;
                }

                // A goods extra with a sid takes priority over tid, oid and mm, and the screen
                // closes right after the request is sent.
                if (goods != null && !StringUtils.isEmpty(goods.getSid())) {
                    if (goods != null) {
                        shareToGp(gno, goods.getSid());
                    }
                    finish();
                    return;
                }

               // For tp "25" the share is not sent here; getTipTask first asks the server about
               // ban status, and LoadTipHandler then runs the same kind of branch chain.
               if ("25".equals(group.getTp())) {
                    getTipTask(gno);
                } else if (!StringUtils.isEmpty(shareType)) {//直播间分享
                    if (!TextUtils.isEmpty(gno)) {
                        String msgType = "gp";
                        if ("25".equals(group.getTp())) {
                            msgType = "sq";
                        }
                        // Sends from the live room's group to the tapped group. The screen
                        // finishes only on success; a failure leaves it open with no message.
                        LoadChatDataUtils.shareLRtoGroup(mContext, gp.getGno(), gno, msgType, new ActionCallbackListener<GMsg>() {
                            @Override
                            public void onSuccess(GMsg m) {
                                finish();
                            }

                            @Override
                            public void onFailure(String message, String message1) {
                            }
                        });
                    }
                } else if (tid != null && !StringUtils.isEmpty(tid)) {//商品分享
                    // Sends tid to the tapped group; didProductShare reads gno from the field just
                    // set.
                    didProductShare();
                } else if (oid != null && !StringUtils.isEmpty(oid)) {//名片分享
                    didCardShare(gno,oid);
                } else if (mm != null && !StringUtils.isEmpty(mm.getTp())
                        && "11".equals(mm.getTp())) {
                    // Parses the forwarded message body as SyGoods with Gson and shares its sid;
                    // this local goods hides the field of the same name.
                    SyGoods goods = DataGson.getInstance().fromJson(mm.getMsg(), SyGoods.class);
                    if (goods != null) {
                        shareToGp(gno, goods.getSid());
                    }
                } else {
                    // Fallback for any other case, including a null mm, in which case didShare
                    // sends nothing.
                    didShare();
                }
            }
        }
     }
}

    /**
     * Handles the reply to a plain forward. The spinner is closed first, then a body whose error
     * is "0" is saved, the fetch service is started and success is shown. Any other parsed reply
     * shows failure. Both outcomes finish, but what other than 0 or a null body does nothing and
     * leaves the screen open.
     */
    @SuppressLint("HandlerLeak")
    class DidShareHandler extends Handler {
        public DidShareHandler() {
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            DialogUtils.disProgress(TAG);
            if (msg.what == 0) {
                if (msg.obj != null) {
                    GMsg msgx = GMsg.fromJson(msg.obj.toString());
                    if (msgx != null && "0".equals(msgx.getError())) {
                        MsgDao.saveGmsg(mApp.db, msgx);

                        Intent msgIntent = new Intent();
                        msgIntent.setClass(mContext, GroupMsgReceiveService.class);
                        msgIntent.putExtra("justLoading", true);
                        msgIntent.putExtra("gno", gno);
                        startService(msgIntent);

                        DialogUtils.showMessage(mContext, getString(R.string.lb_share_to_friend_successful));
                        finish();
                    } else {
                        DialogUtils.showMessage(mContext, getString(R.string.lb_share_to_friend_fail));
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Same handling as DidShareHandler, used for the product-share requests sent by
     * didProductShare and didShareProductAd.
     */
    @SuppressLint("HandlerLeak")
    class DidProductShareHandler extends Handler {
        public DidProductShareHandler() {
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            DialogUtils.disProgress(TAG);
            if (msg.what == 0) {
                if (msg.obj != null) {
                    GMsg msgx = GMsg.fromJson(msg.obj.toString());
                    if (msgx != null && "0".equals(msgx.getError())) {
                        MsgDao.saveGmsg(mApp.db, msgx);

                        Intent msgIntent = new Intent();
                        msgIntent.setClass(mContext, GroupMsgReceiveService.class);
                        msgIntent.putExtra("justLoading", true);
                        msgIntent.putExtra("gno", gno);
                        startService(msgIntent);

                        DialogUtils.showMessage(mContext, getString(R.string.lb_share_to_friend_successful));
                        finish();
                    } else {
                        DialogUtils.showMessage(mContext, getString(R.string.lb_share_to_friend_fail));
                        finish();
                    }
                }
            }
        }
    }

    /**
     * With a null mm nothing is sent. A tp of "100" is treated as an ad and goes to
     * didShareProductAd; otherwise the message's mid is forwarded to the tapped group.
     */
    private void didShare() {
        if (mm != null) {
            if (mm != null && !StringUtils.isEmpty(mm.getTp()) && "100".equals(mm.getTp())) {
                didShareProductAd();
            } else {
                RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url)
                        + "/god/groupMsg/526091");
                rParams.addBodyParameter("gno", gno);
                rParams.addBodyParameter("mid", mm.getMid());
                progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
                HttpUtil.getInstance().HttpPost(rParams, new DidShareHandler(), null, this);
            }
        }
    }

    /**
     * Only an ad whose cp is "T" is sent, with its url as tid. Any other cp sends nothing and
     * shows nothing, and the picker stays open.
     */
    private void didShareProductAd() {//分享商品广告
        AdMsg ad = AdMsg.fromJson(mm.getMsg());
        if ("T".equals(ad.getCp())) {//商品分享
            RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url)
                    + "/god/groupMsg/v2/snc");
            rParams.addBodyParameter("gno", gno);
            rParams.addBodyParameter("tid", ad.getUrl());
            progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
            HttpUtil.getInstance().HttpPost(rParams, new DidProductShareHandler(), null, this);
        }
    }

    /**
     * Uses the field gno, the last tapped row, as the target for the tid share.
     */
    private void didProductShare() {
        RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url)
                + "/god/groupMsg/v2/snc");
        rParams.addBodyParameter("gno", gno);
        rParams.addBodyParameter("tid", tid);
        progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
        HttpUtil.getInstance().HttpPost(rParams, new DidProductShareHandler(), null, this);
    }

    /**
     * Checks network first and shows msg_err_1000 when offline. No spinner is shown for this
     * check, and the reply goes to a LoadTipHandler carrying the same gno.
     */
    private void getTipTask(String gno) {
        if (mApp.isNetworkConnected()) {
            RequestParams params = new RequestParams(getString(R.string.http_service_url)
                    + "/god/groupLiveRoom/118338");
            if (!StringUtils.isEmpty(gno)) {
            }
            params.addBodyParameter("gno", gno);
            HttpUtil.getInstance().HttpPost(params, new LoadTipHandler(gno), null, this);
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    @SuppressLint("HandlerLeak")
    private class LoadTipHandler extends Handler {

        /**
         * Copy of the target fixed when the request was made; didCardShare, shareLRtoGroup and
         * shareToGp use this copy, while didProductShare and didShare read the activity field.
         */
        private String gno;

        private LoadTipHandler(String gno) {
            super();
            this.gno = gno;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                switch (msg.what) {
                    case 0:
                        // 查看禁言信息,如果禁言了,就弹窗禁言信息
                        forbidden = GroupForbidden.fromJson(msg.obj.toString());
                        // Under error "-2", ban level 0 or 1 shows the forbidden message and level
                        // 2 the protection message, and either case stops there. Any other level,
                        // for example 3, goes on to share, but this chain has no tp "11" case, so
                        // such a message goes to didShare.
                        if (forbidden != null && "-2".equals(forbidden.getError())) {
                            if (1 == forbidden.getBanLevel() || 0 == forbidden.getBanLevel()) {
                                DialogUtils.showMessage(mContext, getString(R.string.lb_live_forbidden));
                                return;
                            }
                            if (2 == forbidden.getBanLevel()) {//被禁言保护中
                                DialogUtils.showMessage(mContext, getString(R.string.lb_live_forbidden_protect));
                                return;
                            }
                            if (!StringUtils.isEmpty(shareType)) {//直播间分享
                                String msgType = "gp";
                                // Reads the row tapped before the request, which is still in the
                                // field unless another tap has replaced it.
                                if ("25".equals(group.getTp())) {
                                    msgType = "sq";
                                }
                                LoadChatDataUtils.shareLRtoGroup(mContext, gp.getGno(), gno, msgType, new ActionCallbackListener<GMsg>() {
                                    @Override
                                    public void onSuccess(GMsg m) {
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(String message, String message1) {
                                    }
                                });
                            } else if (tid != null && !StringUtils.isEmpty(tid)) {//商品分享
                                didProductShare();
                            } else if (oid != null && !StringUtils.isEmpty(oid)) {//名片分享
                                didCardShare(gno, oid);
                            } else {
                                didShare();
                            }
                        } else {
                            // Any reply whose error is not "-2", or a null parse result, is
                            // treated as not banned and shares straight away.
                            if (!StringUtils.isEmpty(shareType)) {//直播间分享
                                String appId = getIntent().getStringExtra("bcType");
                                String msgType = "gp";
                                if ("25".equals(group.getTp())) {
                                    msgType = "sq";
                                }
                                LoadChatDataUtils.shareLRtoGroup(mContext, gp.getGno(), gno, msgType, new ActionCallbackListener<GMsg>() {
                                    @Override
                                    public void onSuccess(GMsg m) {
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(String message, String message1) {
                                    }
                                });
                            } else if (tid != null && !StringUtils.isEmpty(tid)) {//商品分享
                                didProductShare();
                            } else if (oid != null && !StringUtils.isEmpty(oid)) {//名片分享
                                didCardShare(gno, oid);
                            } else if (mm != null && !StringUtils.isEmpty(mm.getTp())
                                    && "11".equals(mm.getTp())) {//商品分享
                                SyGoods goods = DataGson.getInstance().fromJson(mm.getMsg(), SyGoods.class);
                                if (goods != null && goods.getSid() != null) {
                                    shareToGp(gno, goods.getSid());
                                }
                            } else {
                                didShare();
                            }
                        }
                        break;
                    case 1:
                        // what 1 passes the raw reply object on to handleSyMessage; any other what
                        // value is ignored.
                        handleSyMessage(msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Posts gno and oid with the three-argument HttpPost, so no Cancelable is stored for this
     * request; DidCardShareHandler closes the spinner by tag.
     */
    private void didCardShare(String gno, String oid) {
        RequestParams params = new RequestParams(getResources().getString(R.string.http_service_url) + "/god/groupMsg/555993");
        params.addBodyParameter("gno", gno);
        params.addBodyParameter("oid", oid);
        progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
        HttpUtil.getInstance().HttpPost(params, new DidCardShareHandler(),null);
    }

    /**
     * Same shape as DidShareHandler, but shows the recommend success or undone messages and
     * finishes after either.
     */
    @SuppressLint("HandlerLeak")
    class DidCardShareHandler extends Handler {
        public DidCardShareHandler() {
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            DialogUtils.disProgress(TAG);
            if (msg.what == 0) {
                if (msg.obj != null) {
                    GMsg msgx = GMsg.fromJson(msg.obj.toString());
                    if (msgx != null && "0".equals(msgx.getError())) {
                        MsgDao.saveGmsg(mApp.db, msgx);

                        Intent msgIntent = new Intent();
                        msgIntent.setClass(mContext, GroupMsgReceiveService.class);
                        msgIntent.putExtra("justLoading", true);
                        msgIntent.putExtra("gno", gno);
                        startService(msgIntent);

                        DialogUtils.showMessage(mContext, getString(R.string.lb_recommend_success));
                        finish();
                    } else {
                        DialogUtils.showMessage(mContext, getString(R.string.lb_recommend_undone));
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Sends the source group fGno and the target tGno; when offline it shows msg_err_1000 and
     * sends nothing, although onItemClick finishes anyway.
     */
    private void shareGroupCard(String tGno, String fGno) {
        if (mApp.isNetworkConnected()) {
            RequestParams params = new RequestParams(getResources().getString(R.string.http_service_url)
                    + "/god/groupMsg/723327");
            params.addBodyParameter("fGno", fGno);
            params.addBodyParameter("tGno", tGno);
            progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
            HttpUtil.getInstance().HttpPost(params, new ShareGroupCardHandler(), null, this);
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * Shows success only when the error is "0", and finishes on every reply. It never calls
     * disProgress, so the spinner is closed by onSuccess, onFail or onDestroy.
     */
    private class ShareGroupCardHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.obj != null) {
                GMsg gm = GMsg.fromJson(msg.obj.toString());
                if (gm != null && "0".equals(gm.getError())) {
                    MsgDao.saveGmsg(mApp.db, gm);
                    // 群消息拉取
                    Intent msgIntent = new Intent(mContext, GroupMsgReceiveService.class);
                    msgIntent.putExtra("justLoading", true);
                    msgIntent.putExtra("gno", gno);
                    startService(msgIntent);

                    DialogUtils.showMessage(mContext, getString(R.string.lb_recommend_success));
                }
            }
            finish();
        }
    }

    /**
     * Shows the tag-keyed spinner without keeping the dialog in progressDialog; shareToGpHandler
     * closes it with disProgress(TAG).
     */
    private void shareToGp(String gno, String sid) {
        if (mApp.isNetworkConnected()) {
            RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url)
                    + SHARE_API);
            rParams.addBodyParameter("gno", gno);
            rParams.addBodyParameter("sid", sid);
            DialogUtils.showProgress(TAG, mContext, "", false);
            HttpUtil.getInstance().HttpPost(rParams, shareToGpHandler, null, this);
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * Cancels the last in-flight request, then closes both the stored dialog and any spinner
     * registered under TAG, so nothing stays open after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (canceable != null) {
            canceable.cancel();
            canceable = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogUtils.disProgress(TAG);
    }

    /**
     * Only closes the stored dialog; user-facing messages come from the per-request Handlers.
     */
    @Override
    public void onFail(final RequestParams rParams, Handler handler, final RespData resp) {
        Log.e(TAG, "onFail");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(RequestParams rParams, Handler handler, final RespData resp) {
        Log.i(TAG, "onSuccess");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * HttpUtil hands over the request's Cancelable here; each new request replaces the previous
     * one.
     */
    @Override
    public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
        Log.i(TAG, "getHttp");
        this.canceable = canceable;
    }

    /**
     * Also the intent extra key that onCreate reads into shareType.
     */
    public static final String TYPE_SHARE = "TYPE_SHARE";//直播间分享标示
    public static final String TYPE_PRO_INTRO = "TYPE_PRO_INTRO";
    /**
     * Must be sent with exactly this value for initView to load the list without other live rooms.
     */
    public static final String TYPE_LIVEROOM_SHARE_OTHER_GROUP = "LIVEROOM_SHARE_OTHER_GROUP";//分享直播间到其它群
    public static final String TYPE_LIVEROOM_SHARE_BEST_GROUP = "TYPE_LIVEROOM_SHARE_BEST_GROUP";//分享直播间到推荐群
    /**
     * When shareType equals this, a tap sends a group card from fGno to the tapped group before
     * any other branch is checked.
     */
    public static final String TYPE_GROUP_CARD_SHARE_OTHER_GROUP = "TYPE_GROUP_CARD_SHARE_OTHER_GROUP";//分享群名片到其它群
}
