/*
 * Lets the user pick one contact from the locally stored contact list and then, depending on the
 * extras the screen was started with, either hands the pick back, forwards to it, or posts a
 * product, card, message or goods share to that contact's group. onCreate copies the extras into
 * fields, and each onResume rebuilds the list through initView and showData. A click in
 * MyContactSelectListener picks one path, and some paths first create a two-person group whose
 * reply handler then continues the share. Every request goes through HttpUtil with a Handler that
 * parses the reply, stores it through the DAOs, starts GroupMsgReceiveService and usually finishes
 * the screen. The field gno is shared state: it is set on click or from a created group, and later
 * handlers read it.
 */
package com.dalvadex.shangm.act.share;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.service.FriendsReceiveService;
import com.dalvadex.shangm.service.GroupMsgReceiveService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.SideBar;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 通讯录联系人选择
 */
@SuppressLint("HandlerLeak")
public class MyContactSelectAct extends BaseAct implements HttpUtil.HttpCallBack {

    /**
     * Used both as the log tag and as the key given to DialogUtils.showProgress and disProgress,
     * so any handler can close a dialog opened by another method.
     */
    public static final String TAG = "MyContactSelectAct";

    private ListView srcListView;
    private MyContactSelectAdapter adapter;
    /**
     * Message to forward, taken from the "msg" extra; its tp selects the click branch and its mid
     * is sent by didShare.
     */
    private GMsg mm;
    private String oid;
    private String tid;
    /**
     * Target group number, taken from the clicked contact and replaced by the new group's gno in
     * the createFriendChat handler; the reply handlers send it to GroupMsgReceiveService.
     */
    private String gno;
    /**
     * Created once in initView and kept across resumes; sorted in showData.
     */
    List<String> letterList;
    private Contact contact;
    /**
     * Path appended to http_service_url by shareToGp.
     */
    private static final String SHARE_API = "/god/groupMsg/276522";
    private TextView tv_title;
    private ImageView iv_left;
    private String shareType;
    private org.xutils.common.Callback.Cancelable canceable;
    private SyGoods goods;
    /**
     * Source group number for group card sharing, sent as fGno by shareGroupCard and passed on to
     * the search screen.
     */
    private String fGno;
    LoginUser login;
    /**
     * A non-empty value turns a click into a buyer choice that is returned by local broadcast.
     */
    private String chooseBuyer;
    private LocalReceiver localReceiver;
    /**
     * Backing list of the adapter; click positions index into it, so it must hold the same items
     * the adapter shows.
     */
    private List<Contact> showList;
    private SideBar sidebar;
    private TextView tv_dialog;
    /**
     * Set by didCardShare, didShare and didProductShare and dismissed in onFail and onSuccess;
     * shareToGp does not store its dialog, so only the TAG-based disProgress closes that one.
     */
    private MyProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_contact_select);
        MyApp.getInstance().register(this);
        mApp.register(this);
        mm = (GMsg) getIntent().getSerializableExtra("msg");
        tid = getIntent().getStringExtra("tid");
        oid = getIntent().getStringExtra("oid");
        shareType = getIntent().getStringExtra("TYPE_SHARE");
        goods = (SyGoods) getIntent().getSerializableExtra("goods");
        fGno = getIntent().getStringExtra("fGno");
        chooseBuyer = getIntent().getStringExtra("chooseBuyer");
        // Read once here; its uoid is the first half of the "##"-joined oids sent when a group
        // must be created.
        login = UserProfileDao.getLoginUserInfo(mApp.db);
        // 如果联系列表为空，则从后台获取下列表
        if (ContactDao.getAllContactsCount(mApp.db) == 0) {
            Intent intent = new Intent(this, FriendsReceiveService.class);
            startService(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list, adapter and receiver are rebuilt whenever the screen
        // returns to the front, for example after the search screen closes.
        initView();
    }

    /**
     * Handles the reply to createFriendChat(oids, type). On error "0" it caches the group if
     * unseen and stores its gno, then uses type to decide: the group card type continues with
     * shareGroupCard, otherwise an mm with tp "11" has its msg decoded as SyGoods and shared with
     * shareToGp.
     */
    private class createFriendChat extends Handler {
        private String type;

        public createFriendChat(String type) {
            this.type = type;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                SyLR gp = SyLR.fromJson(msg.obj.toString());
                if (gp != null && "0".equals(gp.getError())) {
                    // Looking the group up by gno first keeps a known group from being saved a
                    // second time.
                    SyLR old_gp = GpDao.getSyGp(mApp.db, gp.getGno());
                    if (old_gp == null) {
                        GpDao.saveSyGp(mApp.db, gp);
                    }
                    // Must be assigned before shareGroupCard and shareToGp run, since they send
                    // gno as the target.
                    gno = gp.getGno();
                    if ("TYPE_GROUP_CARD_SHARE_OTHER_GROUP".equals(type)) {
                        shareGroupCard();
                    } else if ("11".equals(mm.getTp())) {
                        SyGoods goods = DataGson.getInstance().fromJson(mm.getMsg(), SyGoods.class);
                        if (goods != null && (!StringUtils.isEmpty(goods.getSid()))) {
                            shareToGp(gno, goods.getSid());
                        }
                    }
                }
            }

        }

    }

    /**
     * Handles the reply to shareGroupCard: a "0" reply is saved, GroupMsgReceiveService is started
     * with justLoading and gno, and a success message is shown. finish runs for every reply,
     * including one with no body.
     */
    private class ShareGroupCardHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                GMsg gm = GMsg.fromJson(msg.obj.toString());
                if (gm != null && "0".equals(gm.getError())) {
                    MsgDao.saveGmsg(mApp.db, gm);
                    // 通知聊天界面有新消息发送
                    Intent msgIntent = new Intent(mContext,
                            GroupMsgReceiveService.class);
                    msgIntent.putExtra("justLoading", true);
                    msgIntent.putExtra("gno", gno);
                    startService(msgIntent);
                    DialogUtils.showMessage(mContext,
                            getString(R.string.lb_recommend_success));
                }
            }
            finish();
        }
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        super.initView(getString(R.string.lb_choose_friend), tv_title, iv_left,
                null, this);
        // Only created when missing, so the same list survives repeated onResume calls.
        if (letterList == null)
            letterList = new ArrayList<String>();
        srcListView = (ListView) findViewById(R.id.prlv_contacts);
        // A fresh list on each resume keeps showData from appending the same contacts a second
        // time.
        showList = new ArrayList<Contact>();
        adapter = new MyContactSelectAdapter(mContext, showList,
                new MyContactSelectListener());
        srcListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        tv_dialog = (TextView) findViewById(R.id.tv_dialog);
        sidebar = (SideBar) findViewById(R.id.sidebar);
        sidebar.setTextView(tv_dialog);
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (!StringUtils.isEmpty(s)) {
                    // 该字母首次出现的位置
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        srcListView.setSelection(position);
                    }
                }

            }
        });
        findViewById(R.id.iv_search_id).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The search screen gets the same extras so it can run the same share
                        // paths; TYPE_SHARE and bcType are copied only when shareType is set, and
                        // fGno only when it is non-empty.
                        Intent searchIntent = new Intent(mContext,
                                MySearchContactAct.class);
                        searchIntent.putExtra("msg", mm);
                        searchIntent.putExtra("tid", tid);
                        searchIntent.putExtra("oid", oid);
                        searchIntent.putExtra("chooseBuyer", chooseBuyer);
                        if (!StringUtils.isEmpty(shareType)) {
                            searchIntent.putExtra("TYPE_SHARE", shareType);
                            searchIntent.putExtra("bcType", getIntent()
                                    .getStringExtra("bcType"));
                        }
                        if (!StringUtils.isEmpty(fGno)) {
                            searchIntent.putExtra("fGno", fGno);
                        }
                        startActivity(searchIntent);
                    }
                });
        showData();
        // The receiver from an earlier resume is removed first, so each resume leaves exactly one
        // registered receiver rather than several that would each call finish.
        if (localReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                    localReceiver);
        }
        localReceiver = new LocalReceiver();
        IntentFilter localfilter = new IntentFilter();
        localfilter.addAction("com.dalvadex.shangm.action.ACTION_CLOSE_CHOOSE_BUYER");
        localfilter.setPriority(Integer.MAX_VALUE);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                localReceiver, localfilter);
    }

    /**
     * Closes this picker when the close-choose-buyer action is broadcast through
     * LocalBroadcastManager.
     */
    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dalvadex.shangm.action.ACTION_CLOSE_CHOOSE_BUYER".equals(intent.getAction())) {
                finish();
            }
        }
    }

    /**
     * Copies every stored contact into showList and refreshes the adapter; a null or empty result
     * leaves the list empty.
     */
    private void showData() {
        List<Contact> dbList = ContactDao.getAllContacts(mApp.db);
        if (dbList != null && dbList.size() > 0) {
            showList.addAll(dbList);
            // Entries containing "#" sort after the others, and the rest sort by String.compareTo,
            // e.g. ["B", "#", "A"] becomes ["A", "B", "#"].
            Collections.sort(letterList, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    if (lhs.contains("#"))
                        return 1;
                    if (rhs.contains("#"))
                        return -1;
                    return (lhs.compareTo(rhs));
                }
            });
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Routes a click to one action. The checks run in order: group card share, forward by bcType,
     * then buyer choice followed by tid, oid, tp "11", goods and finally didShare.
     */
    class MyContactSelectListener implements MyContactSelectAdapter.IMyContactSelectListener {

        @Override
        public void onItemClick(int position, String action) {
            // gno comes from the clicked contact and is the target for every request sent from
            // this click.
            contact = showList.get(position);
            if (contact != null)
                gno = contact.getGno();
            // Joins the user's uoid and the contact's oid with "##", e.g. "u1" and "o2" give
            // "u1##o2", and requests a group for them. The screen finishes without waiting; the
            // handler goes on with shareGroupCard.
            if ("TYPE_GROUP_CARD_SHARE_OTHER_GROUP".equals(shareType)) {
                if (login != null && (!StringUtils.isEmpty(login.getUoid()))
                        && (!StringUtils.isEmpty(contact.getOid()))) {
                    String oids = login.getUoid().concat("##")
                            .concat(contact.getOid());
                    createFriendChat(oids, shareType);
                }
                finish();
                return;
            } else if (!StringUtils.isEmpty(shareType)) {
                // 点击某人转发
                String bcType = getIntent().getStringExtra("bcType");
                // bcType is used as the action of a global broadcast carrying gno; without it
                // nothing is sent and the screen stays open.
                if (!StringUtils.isEmpty(bcType)) {
                    Intent i = new Intent(bcType);
                    i.putExtra("gno", gno);
                    sendBroadcast(i);
                    mApp.intentToChat(mApp);
                    finish();
                }
            }
            else {
                // No return follows the broadcast, so the share checks below still run on the same
                // click.
                if (!StringUtils.isEmpty(chooseBuyer)) { // 选择购物者
                    Intent msgIntent = new Intent("com.dalvadex.shangm.action.ACTION_CHOOSE_BUYER");
                    msgIntent.putExtra("contact", contact);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                            msgIntent);
                    finish();
                }
                // The first matching source wins: tid means a product share, oid a card share, tp
                // "11" a goods message that first needs a group, goods a direct goods share, and
                // anything else a message forward.
                if (tid != null && !StringUtils.isEmpty(tid)) {// 来自产品分享
                    didProductShare();

                } else if (oid != null && !StringUtils.isEmpty(oid)) {// 来自名片
                    didCardShare(gno, oid);
                } else if (mm != null && !StringUtils.isEmpty(mm.getTp())
                        && "11".equals(mm.getTp())) {
                    if (login != null && (!StringUtils.isEmpty(login.getUoid()))
                            && (!StringUtils.isEmpty(contact.getOid()))) {
                        String oids = login.getUoid().concat("##")
                                .concat(contact.getOid());
                        // Passing mm's tp as the type makes the createFriendChat handler take its
                        // goods branch.
                        createFriendChat(oids, mm.getTp());
                    }
                } else if (goods != null) {
                    shareToGp(gno, goods.getSid());
                } else { // 来自图文消息
                    didShare();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (localReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                    localReceiver);
        }
        // Closes any progress dialog still registered under TAG.
        DialogUtils.disProgress(TAG);
    }

    /**
     * Handles the reply to didShare. A "0" reply is saved and FriendInfoAct opens for the
     * contact's oid while this screen stays open; any other parsed reply shows a failure message
     * and finishes. A reply with no body only closes the dialog.
     */
    @SuppressLint("HandlerLeak")
    class DidShareHandler extends Handler {

        public DidShareHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            DialogUtils.disProgress(TAG);
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        GMsg msg1 = GMsg.fromJson(msg.obj.toString());
                        if (msg1 != null && "0".equals(msg1.getError())) {
                            MsgDao.saveGmsg(mApp.db, msg1);
                            Intent intent = new Intent(mContext,
                                    FriendInfoAct.class);
                            intent.putExtra("oid", contact.getOid());
                            mContext.startActivity(intent);
                        } else {
                            DialogUtils.showMessage(mContext,
                                    getString(R.string.lb_share_undone));
                            finish();
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the reply to didCardShare. When a body is present the screen finishes either way,
     * after either storing the message and starting GroupMsgReceiveService or showing the failure
     * message.
     */
    @SuppressLint("HandlerLeak")
    class DidCardShareHandler extends Handler {

        public DidCardShareHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            DialogUtils.disProgress(TAG);
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        GMsg msg1 = GMsg.fromJson(msg.obj.toString());
                        if (msg1 != null && "0".equals(msg1.getError())) {
                            MsgDao.saveGmsg(mApp.db, msg1);
                            // 通知聊天界面有新消息发送
                            Intent msgIntent = new Intent(mContext,
                                    GroupMsgReceiveService.class);
                            msgIntent.putExtra("justLoading", true);
                            msgIntent.putExtra("gno", gno);
                            startService(msgIntent);
                            DialogUtils.showMessage(mContext,
                                    getString(R.string.lb_recommend_success));
                            finish();
                        } else {
                            DialogUtils.showMessage(mContext,
                                    getString(R.string.lb_recommend_undone));
                            finish();
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts the target gno and the card owner's oid. Unlike the other requests, HttpPost gets no
     * fourth argument here, so this activity is not passed in as the HttpCallBack.
     */
    private void didCardShare(String gno, String oid) {
        RequestParams params = new RequestParams(getResources().getString(
                R.string.http_service_url)
                + "/god/groupMsg/555993");
        params.addBodyParameter("gno", gno);
        params.addBodyParameter("oid", oid);
        progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
        HttpUtil.getInstance().HttpPost(params, new DidCardShareHandler(),
                null);

    }

    /**
     * Handles the reply to shareToGp and logs the raw body first. Only what 0 with a "0" reply is
     * saved, starts GroupMsgReceiveService, shows success and finishes; every other case shows
     * msg_err_600 and keeps the screen open. The dialog is closed in all cases.
     */
    private Handler shareToGpHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "shareToGpHandler=" + String.valueOf(msg.obj));
            if (msg.what == 0 && msg.obj != null) {
                GMsg m = GMsg.fromJson(msg.obj.toString());
                if (m != null && "0".equals(m.getError())) {
                    MsgDao.saveGmsg(mApp.db, m);
                    // 通知聊天界面有新消息发送
                    Intent msgIntent = new Intent(mContext,
                            GroupMsgReceiveService.class);
                    msgIntent.putExtra("justLoading", true);
                    msgIntent.putExtra("gno", gno);
                    startService(msgIntent);
                    DialogUtils.showMessage(mContext,
                            getString(R.string.msg_sms_success));
                    finish();

                } else {
                    DialogUtils.showMessage(mContext,
                            getString(R.string.msg_err_600));
                }
            } else {
                DialogUtils.showMessage(mContext,
                        getString(R.string.msg_err_600));
            }
            DialogUtils.disProgress(TAG);
        }
    };

    /**
     * Does nothing when no message was passed in; otherwise posts the target gno and the message's
     * mid.
     */
    private void didShare() {
        if (mm != null) {
            RequestParams rParams = new RequestParams(getResources()
                    .getString(R.string.http_service_url)
                    + "/god/groupMsg/526091");
            rParams.addBodyParameter("gno", gno);
            rParams.addBodyParameter("mid", mm.getMid());
            progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
            HttpUtil.getInstance().HttpPost(rParams, new DidShareHandler(),
                    null, this);
        }

    }

    /**
     * Handles the reply to didProductShare: a "0" reply is saved and FriendInfoAct opens for the
     * contact, any other parsed reply shows a failure message and finishes.
     */
    @SuppressLint("HandlerLeak")
    class DidProductShareHandler extends Handler {

        public DidProductShareHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            DialogUtils.disProgress(TAG);
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        GMsg msg1 = GMsg.fromJson(msg.obj.toString());
                        if (msg1 != null && "0".equals(msg1.getError())) {
                            MsgDao.saveGmsg(mApp.db, msg1);
                            Intent intent = new Intent(mContext,
                                    FriendInfoAct.class);
                            intent.putExtra("oid", contact.getOid());
                            mContext.startActivity(intent);
                        } else {
                            DialogUtils.showMessage(mContext,
                                    getString(R.string.lb_share_undone));
                            finish();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts the target gno and the product tid.
     */
    private void didProductShare() {
        RequestParams rParams = new RequestParams(getResources().getString(
                R.string.http_service_url)
                + "/god/groupMsg/v2/snc");
        rParams.addBodyParameter("gno", gno);
        rParams.addBodyParameter("tid", tid);
        progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
        HttpUtil.getInstance().HttpPost(rParams, new DidProductShareHandler(),
                null, this);
    }

    /**
     * Without a network it shows msg_err_1000 and sends nothing. Otherwise it posts the source
     * group fGno and the target tGno, with no progress dialog.
     */
    private void shareGroupCard() {
        if (!mApp.isNetworkConnected()) {
            DialogUtils.showMessage(mContext,
                    getString(R.string.msg_err_1000));
            return;
        }
        RequestParams params = new RequestParams(getResources().getString(
                R.string.http_service_url)
                + "/god/groupMsg/723327");
        params.addBodyParameter("fGno", fGno);// 群名片分享
        params.addBodyParameter("tGno", gno);
        HttpUtil.getInstance().HttpPost(params, new ShareGroupCardHandler(),
                null, this);
    }

    /**
     * Stops with msg_err_1000 when offline. The handler keeps type, so the reply, not this method,
     * decides which share follows.
     */
    private void createFriendChat(String oids, String type) {
        if (!mApp.isNetworkConnected()) {
            DialogUtils.showMessage(mContext,
                    getString(R.string.msg_err_1000));
            return;
        }
        RequestParams params = new RequestParams(getResources().getString(
                R.string.http_service_url)
                + "/god/group/136329");
        params.addBodyParameter("oids", oids);
        HttpUtil.getInstance().HttpPost(params,
                new createFriendChat(type), null, this);
    }

    /**
     * Posts target gno and goods sid; stops with msg_err_1000 when offline.
     */
    private void shareToGp(String gno, String sid) {
        if (!mApp.isNetworkConnected()) {
            DialogUtils.showMessage(mContext,
                    getString(R.string.msg_err_1000));
            return;
        }
        RequestParams rParams = new RequestParams(getResources().getString(
                R.string.http_service_url)
                + SHARE_API);
        rParams.addBodyParameter("gno", gno);
        rParams.addBodyParameter("sid", sid);
        DialogUtils.showProgress(MyContactSelectAct.TAG, mContext, "", false);
        HttpUtil.getInstance().HttpPost(rParams, shareToGpHandler, null, this);

    }

    @Override
    public void onFail(RequestParams params, Handler handler, RespData respdata) {
        Log.e(TAG, "onFail");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(RequestParams params, Handler handler,
                          RespData respdata) {
        Log.i(TAG, "onSuccess");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
        Log.i(TAG, "getHttp");
        this.canceable = canceable;
    }

}
