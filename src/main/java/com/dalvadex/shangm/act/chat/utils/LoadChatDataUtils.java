/*
 * Static helpers that chat screens call to reach the server about groups, messages, goods,
 * payments, scanned codes and small games, and then to open the matching activity. Most methods
 * build an xUtils RequestParams for a path on a base URL read from string resources, post it
 * through HttpUtil, and handle the reply in an anonymous Handler. These handlers treat msg.what 0
 * as a reply body and 1 as a failure to pass to handleSyMessage. Parsed results go to the local
 * database through the Dao classes on ViewHolderUtils.getDb(), and changes are announced with
 * LocalBroadcastManager intents that carry or end in the group's gno. Callers get results through
 * ActionCallbackListener. The shared static isLoading flag lets several methods refuse a second
 * request while one is pending. saveListData records the newest ults per gno and message kind as a
 * TimeStamp, so later loads can resume from that point.
 */
package com.dalvadex.shangm.act.chat.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.best.BestGroupChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.LoadFuncUtils;
import com.dalvadex.shangm.act.chat.viewholder.ViewHolderUtils;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.follow.utils.FollowUtils;
import com.dalvadex.shangm.act.goods.introduce.GoodsIntroduceAct;
import com.dalvadex.shangm.act.goods.list.SyGoodsLrAct;
import com.dalvadex.shangm.act.goods.order.CreatePreOrderAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.pay.PaymentChannelAct;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.act.recomment.AdWebActivity;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.AppDao;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.DraftMsgDao;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LocationDataDao;
import com.dalvadex.shangm.db.LogLivingDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgBestDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.db.WxProgramDao;
import com.dalvadex.shangm.model.BarCode;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.PushContent;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.ShakeModel;
import com.dalvadex.shangm.model.TimeStamp;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.contacts.MyFriend;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.goods.SyGoodsPage;
import com.dalvadex.shangm.model.goods.SyGoodsPayInfoModel;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.GroupPayment;
import com.dalvadex.shangm.model.group.LiveAdsPurl;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.liveroom.LRoom;
import com.dalvadex.shangm.model.liveroom.LRoomResp;
import com.dalvadex.shangm.model.location.LocationData;
import com.dalvadex.shangm.model.logging.LogLiving;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.GMsgResp;
import com.dalvadex.shangm.model.pay.Payment;
import com.dalvadex.shangm.model.scanresult.BlankQrResult;
import com.dalvadex.shangm.model.wx.WxProgramModel;
import com.dalvadex.shangm.service.GroupMsgReceiveService;
import com.dalvadex.shangm.service.GroupMsgSendVideoService;
import com.dalvadex.shangm.service.GroupMsgSinglePicCommitService;
import com.dalvadex.shangm.service.GroupReceiveService;
import com.dalvadex.shangm.service.LiveVirtualLRService;
import com.dalvadex.shangm.service.LiveVirtualProService;
import com.dalvadex.shangm.service.ShareCommitService;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.NetUtils;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.likeUtils.LikeUtils;
import com.dalvadex.shangm.utils.orderutils.OrderUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Every member is static, so the class holds no per-instance state beyond the two static fields.
 * Most methods take a Context and use it for resources, progress dialogs, broadcasts, and starting
 * activities or services.
 */
public class LoadChatDataUtils {

    /**
     * Caches the http_ssl_service_url resource string after the first getSSL call. It is shared by
     * every later caller.
     */
    private static String ssl;
    /**
     * Busy flag shared by several request methods, including shareLRtoGroup, exitGp, enterRoom and
     * toPayProd. A guarded method that finds it true shows the busy text or returns quietly. Any
     * method that sets it depends on its reply handler to set it back to false; until then, every
     * guarded method refuses to start.
     */
    public static boolean isLoading;

    /**
     * Reads the resource only while the cache is null. After that the Context argument is ignored,
     * and every caller gets the same cached string.
     */
    public static String getSSL(Context context) {
        if (ssl == null) {
            ssl = context.getResources().getString(R.string.http_ssl_service_url);
        }
        return ssl;
    }

    /**
     * 判断是否是群管理员
     *
     * @param gp
     * @param adminIds
     * @param login
     * @return
     */
    public static boolean isAdminHandler(SyLR gp, List<String> adminIds, LoginUser login) {
        // The user counts as admin in two cases: the stored open id equals the group's oid (the
        // owner test), or the login's uoid is in adminIds. The second test reads login whenever
        // adminIds is non-null, so callers must then pass a non-null login. A null gp or null
        // adminIds only switches off its own half of the test.
        String openId = LoginDao.getOpenId(ViewHolderUtils.getDb());
        boolean isAdmin = (gp != null && gp.getOid() != null && openId != null && openId.equals(gp.getOid()))
                || (adminIds != null && login.getUoid() != null && adminIds.contains(login.getUoid()));
        return isAdmin;
    }

    /**
     * 保存聊天开始时间
     *
     * @param gno
     */
    public static void saveStartActionTime(final String gno) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread. The row is then written on that thread after the
        // current message finishes, not inside this call.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogLiving ll = new LogLiving();
                Date date = new Date();
                // The start time and the day key both come from one Date, so they always agree.
                // The day key is the GMT yyyyMMdd string parsed as a long, which is the key that
                // saveEndActionTime looks up later.
                ll.setsTime(DateUtil.getDateTime_GMT(date));
                ll.setLvDate(Long.valueOf(FormatUitl.getDate_yyyyMMdd_GMT(date)));
                ll.setGno(gno);
                // An end time of 0 marks the session as still open; saveEndActionTime fills in the
                // real end later.
                ll.seteTime(0L);
                LogLivingDao.save(ViewHolderUtils.getDb(), ll);
            }
        });

    }

    /**
     * 保存聊天结束时间
     *
     * @param gno
     */
    public static void saveEndActionTime(final String gno) {
        // Like the start method, this posts to a Handler bound to the caller's Looper. The lookup
        // and write happen later on that thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Date date = new Date();
                // Finds the open row for this gno under today's GMT day key. If the start was
                // saved under a different day key, for example before GMT midnight, nothing is
                // found and the else branch writes a new row.
                LogLiving ll = LogLivingDao.findCurrent(ViewHolderUtils.getDb(), Long.valueOf(FormatUitl.getDate_yyyyMMdd_GMT(date)), gno);
                if (ll != null && ll.getsTime() > 0) {
                    // A row with a positive start gets only its end time stamped, and is updated
                    // in place through updateEndTime.
                    ll.seteTime(DateUtil.getDateTime_GMT(date));
                    LogLivingDao.updateEndTime(ViewHolderUtils.getDb(), ll);
                } else {
                    // With no usable start row, a complete row is written instead. Its start is
                    // now, and its end is start plus 300 in getDateTime_GMT's unit, so a start of
                    // 1000 stores an end of 1300.
                    ll = new LogLiving();
                    ll.setsTime(DateUtil.getDateTime_GMT(date));
                    ll.setLvDate(Long.valueOf(FormatUitl.getDate_yyyyMMdd_GMT(date)));
                    ll.setGno(gno);
                    ll.seteTime(0L);
                    ll.seteTime(ll.getsTime() + 300L);
                    LogLivingDao.save(ViewHolderUtils.getDb(), ll);
                }
            }
        });
    }

    /**
     * 分享群直播间到各个群里
     *
     * @param context
     * @param fGno    //来源群号
     * @param tGno    //目标群号
     * @param msgType //群消息类型
     */
    public static void shareLRtoGroup(final Context context, String fGno, String tGno,
                                      final String msgType, final ActionCallbackListener<GMsg> listener) {
        // Sends fGno and tGno to the group message endpoint. On error "0" it starts
        // GroupMsgReceiveService for the returned gno with the page's message type, shows the
        // recommend-success toast and calls onSuccess with the parsed GMsg.
        if (NetUtils.isNetworkConnected(context)) {
            if (!isLoading) {
                // Set before the request is built, so a second call that arrives while this one is
                // pending takes the busy branch below.
                isLoading = true;
                RequestParams rParams = new RequestParams(getSSL(context) + "/god/groupMsg/796931");
                // fGno is sent whenever it is non-null, but tGno only when it is non-empty, so an
                // empty target group id is left out of the body entirely.
                if (fGno != null) {
                    rParams.addBodyParameter("fGno", fGno);
                }
                if (!TextUtils.isEmpty(tGno)) {
                    rParams.addBodyParameter("tGno", tGno);
                }
                // The progress dialog is keyed "justLoading", and the dismiss calls below use the
                // same key. A what-1 reply is passed to handleSyMessage without dismissing it
                // here.
                DialogUtils.showProgress("justLoading", context, "", false);
                // The reply Handler is created on the calling thread, so its handleMessage, and
                // with it both listener calls, run on that thread's Looper.
                HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // A null msg.obj skips the whole switch: neither listener method runs, and
                        // only isLoading is reset below.
                        if (msg.obj != null) {
                            switch (msg.what) {
                                case 0:
                                    // error "0" counts as success. A parse failure and any other
                                    // error code both show the server-error text and call
                                    // onFailure with nulls.
                                    GMsg gm = GMsg.fromJson(msg.obj.toString());
                                    if (gm != null) {
                                        if ("0".equals(gm.getError())) {
                                            String gno = gm.getGno();
                                            Intent msgIntent = new Intent();
                                            // The justLoading, gno and msgTp extras tell
                                            // GroupMsgReceiveService which group to pull and which
                                            // message type to store, before the success toast and
                                            // onSuccess run.
                                            msgIntent.setClass(context, GroupMsgReceiveService.class);
                                            msgIntent.putExtra("justLoading", true);
                                            msgIntent.putExtra("gno", gno);
                                            msgIntent.putExtra("msgTp", msgType);
                                            context.startService(msgIntent);
                                            DialogUtils.disProgress("justLoading");
                                            DialogUtils.showMessage(context, context.getString(R.string.lb_recommend_success));
                                            listener.onSuccess(gm);
                                        } else {
                                            DialogUtils.disProgress("justLoading");
                                            DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                            listener.onFailure(null, null);
                                        }
                                    } else {
                                        DialogUtils.disProgress("justLoading");
                                        DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                        listener.onFailure(null, null);
                                    }
                                    break;
                                // A transport failure also calls onFailure after handleSyMessage
                                // has shown its own notice, so the caller can still clean up.
                                case 1:
                                    LoadChatDataUtils.handleSyMessage(msg, context);
                                    listener.onFailure(null, null);
                                    break;
                            }
                        }
                        // Cleared after any reply that reaches the handler, whatever its what code
                        // or body, so the next guarded request can start.
                        isLoading = false;
                    }
                }, null, null);
            } else {
                // Busy branch: the flag is set to false here, any "justLoading" dialog is closed
                // and the busy text is shown. The listener is not called.
                isLoading = false;
                DialogUtils.disProgress("justLoading");
                DialogUtils.showMessage(context, context.getString(R.string.msg_err_600));
            }

        } else {
            // Offline branch: clears the flag and closes the dialog, then shows the network text.
            // No listener method runs.
            isLoading = false;
            DialogUtils.disProgress("justLoading");
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
        }
    }

    /**
     * isExit picks one of two group endpoints, and both are sent gno. On error "0" the local group
     * and its messages are removed through delGpFromDb before onSuccess runs. Failures only show a
     * message, and onFailure is never called from this method.
     */
    public static void exitGp(final Context context, boolean isExit, final String gno, final ActionCallbackListener<EntityData> listener) {
        if (NetUtils.isNetworkConnected(context)) {
            if (!isLoading) {
                isLoading = true;
                RequestParams rParams;
                // true posts to the path that didNotPay also uses; false posts to a second group
                // path with the same gno body.
                if (isExit) {
                    rParams = new RequestParams(getSSL(context) + "/god/group/331521");
                } else {
                    rParams = new RequestParams(getSSL(context) + "/god/group/175288");
                }
                if (gno != null) {
                    rParams.addBodyParameter("gno", gno);
                }
                DialogUtils.showProgress("exitGp", context, "", false);
                HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Dismissed before anything else, so the dialog closes on every reply,
                        // including one with a null body.
                        DialogUtils.disProgress("exitGp");
                        if (msg.obj != null) {
                            switch (msg.what) {
                                case 0:
                                    EntityData data = EntityData.fromJson(msg.obj.toString());
                                    if (data != null) {
                                        if ("0".equals(data.getError())) {
                                            // delGpFromDb only queues the deletes on an executor,
                                            // so onSuccess can run before the group and message
                                            // rows are actually gone.
                                            delGpFromDb(context, gno);
                                            listener.onSuccess(data);
                                        } else {
                                            // A non-"0" error and an unparseable body show the
                                            // same server-error text and leave the listener
                                            // uncalled.
                                            DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                        }
                                    } else {
                                        DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                    }
                                    break;
                                case 1:
                                    LoadChatDataUtils.handleSyMessage(msg, context);
                                    break;
                            }
                        }
                        // Reset for every reply, so the next guarded call can proceed.
                        isLoading = false;
                    }
                }, null, null);
            } else {
                // The busy branch leaves isLoading as it is, because the pending request will
                // clear it.
                DialogUtils.showMessage(context, context.getString(R.string.msg_err_600));
            }
        } else {
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
        }
    }

    /**
     * Runs on HttpUtil's executor so the database deletes stay off the calling thread. The
     * ACTION_GROUP_DELETE broadcast is sent only after both deletes, so receivers that reload from
     * the database no longer see the group.
     */
    private static void delGpFromDb(final Context context, final String gno) {
        HttpUtil.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Removes the group row first, then all messages stored under the same gno.
                GpDao.deleteGroup(ViewHolderUtils.getDb(), gno);
                MsgDao.delAllMsgByGno(ViewHolderUtils.getDb(), gno);
                Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_DELETE");
                intent.putExtra("gno", gno);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    /**
     * Maps a group tp to the local message kind: tp "25" gives "sq", and any other value,
     * including null, gives "gp", because "25".equals tolerates null. Any exception inside, such
     * as one from a null gMsg, is swallowed, and the message is left unchanged.
     */
    public static void updateGmsgType(GMsg gMsg, String tp) {
        try {
            if ("25".equals(tp)) {
                gMsg.setMsgType(("sq"));
            } else {
                gMsg.setMsgType(("gp"));
            }
        } catch (Exception e) {

        }
    }

    /**
     * 群付费确认服务
     *
     * @param context
     * @param gno
     * @param listener
     */
    public static void didGroupPaymentOrder(final Context context, final String gno, final ActionCallbackListener<Payment> listener) {
        // Guarded by isLoading but with no network check. Any what-0 body is handed to onSuccess
        // as Payment.fromJson returns it, which may be null or carry a non-"0" error, so the
        // listener has to check both.
        if (!isLoading) {
            RequestParams rParams = new RequestParams(getSSL(context) + "/god/order/v2/pego");
            rParams.addBodyParameter("gno", gno);
            // Uses the empty-string dialog key; the handler dismisses the same key.
            DialogUtils.showProgress("", context, "", false);
            isLoading = true;
            HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    DialogUtils.disProgress("");
                    if (msg.obj != null) {
                        switch (msg.what) {
                            case 0:
                                Payment pay = Payment.fromJson(msg.obj.toString());
                                listener.onSuccess(pay);
                                break;
                            case 1:
                                // On a failure the listener hears about it first, and then
                                // handleSyMessage shows or acts on the failure code.
                                listener.onFailure(null, null);
                                LoadChatDataUtils.handleSyMessage(msg, context);
                                break;
                        }
                    }
                    // Cleared for every reply, including one with a null body.
                    isLoading = false;
                }
            }, null, null);
        }
    }

    /**
     * 不参加，和退群
     *
     * @param context
     * @param gno
     * @param listener
     */
    public static void didNotPay(final Context context, final String gno, final ActionCallbackListener<EntityData> listener) {
        // Posts gno to the same endpoint as exitGp with isExit true. Unlike exitGp, it deletes the
        // group and its messages synchronously inside the reply handler before broadcasting and
        // calling onSuccess.
        if (!isLoading) {
            RequestParams rParams = new RequestParams(getSSL(context) + "/god/group/331521");
            rParams.addBodyParameter("gno", gno);
            DialogUtils.showProgress("didNotPay", context, "", false);
            isLoading = true;
            HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    DialogUtils.disProgress("didNotPay");
                    if (msg.obj != null) {
                        switch (msg.what) {
                            case 0:
                                // The what-0 branch does not read data's error code. The local
                                // deletes and the ACTION_GROUP_DELETE broadcast happen for any
                                // body, and data goes to onSuccess exactly as parsed.
                                EntityData data = EntityData.fromJson(msg.obj.toString());
                                GpDao.deleteGroup(ViewHolderUtils.getDb(), gno);
                                MsgDao.delAllMsgByGno(ViewHolderUtils.getDb(), gno);
                                // Also closes a dialog under the "exitGp" key, the key that exitGp
                                // uses for its progress.
                                DialogUtils.disProgress("exitGp");
                                Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_DELETE");
                                intent.putExtra("gno", gno);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                // Cleared before onSuccess, so the listener can start another
                                // isLoading-guarded request straight away.
                                isLoading = false;
                                listener.onSuccess(data);
                                break;
                            case 1:
                                LoadChatDataUtils.handleSyMessage(msg, context);
                                break;
                        }
                    } else {
                        // A null body shows the server-error text and calls no listener method;
                        // the flag is still reset below.
                        DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                    }
                    isLoading = false;
                }
            }, null, null);
        }
    }

    /**
     * 进群
     *
     * @param context
     * @param gno
     */
    public static void enterRoom(final Context context, String gno) {
        // Two routes. If the group is already in the local table, the chat opens at once with no
        // request. Otherwise the user's open id is joined to gno with fav "N", and the chat opens
        // from the reply.
        final boolean isExistGp = GpDao.isExistGp(ViewHolderUtils.getDb(), gno);
        if (isExistGp) {
            SyLR gp = GpDao.getSyGp(ViewHolderUtils.getDb(), gno);
            // tp "25" opens ChatAct. Any other tp, or no stored row, opens GroupChatAct; both get
            // gno as the only extra.
            if (gp != null && "25".equals(gp.getTp())) {
                Intent intent = new Intent(context, ChatAct.class);
                intent.putExtra("gno", gno);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, GroupChatAct.class);
                intent.putExtra("gno", gno);
                context.startActivity(intent);
            }

            // Sent after the activity is started, carrying the same gno.
            Intent groupIntent2 = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_HIDE_UPDATE");
            groupIntent2.putExtra("gno", gno);
            LocalBroadcastManager.getInstance(context).sendBroadcast(groupIntent2);
        } else {
            // The network and busy checks apply only to the join path; the local path above opens
            // even when offline.
            if (NetUtils.isNetworkConnected(context)) {
                if (!isLoading) {
                    isLoading = true;
                    RequestParams params = new RequestParams(getSSL(context) + "/god/group/973538");
                    params.addBodyParameter("gno", gno);
                    // The logged-in user's open id is sent as the single entry of oids.
                    params.addBodyParameter("oids", LoginDao.getOpenId(ViewHolderUtils.getDb()));
                    params.addBodyParameter("fav", "N");
                    DialogUtils.showProgress("enterRoom", context, "", false);
                    HttpUtil.getInstance().HttpPost(params, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            DialogUtils.disProgress("enterRoom");
                            if (msg.obj != null) {
                                switch (msg.what) {
                                    case 0:
                                        SyLR gf = SyLR.fromJson(msg.obj.toString());
                                        if (gf != null && "0".equals(gf.getError())) {
                                            // The reply is saved only when no row exists yet, so a
                                            // row already stored locally keeps its own fields.
                                            SyLR old = GpDao.getSyGp(ViewHolderUtils.getDb(), gf.getGno());
                                            if (old == null) {
                                                GpDao.saveSyGp(ViewHolderUtils.getDb(), gf);
                                            }

                                            // Two identical ACTION_GROUP_HIDE_UPDATE broadcasts go
                                            // out, then ACTION_GROUP_UPDATE, all before the chat
                                            // screen is started. Receivers therefore see the saved
                                            // row before the screen opens.
                                            Intent groupIntent2 = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_HIDE_UPDATE");
                                            groupIntent2.putExtra("gno", gf.getGno());
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(groupIntent2);

                                            Intent groupIntent1 = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_HIDE_UPDATE");
                                            groupIntent1.putExtra("gno", gf.getGno());
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(groupIntent1);

                                            Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
                                            groupIntent.putExtra("gno", gf.getGno());
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(groupIntent);

                                            // Routing follows the same tp "25" rule as the local
                                            // path, using the tp from the reply.
                                            if (gf != null && "25".equals(gf.getTp())) {
                                                Intent intent = new Intent(context, ChatAct.class);
                                                intent.putExtra("gno", gf.getGno());
                                                context.startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(context, GroupChatAct.class);
                                                intent.putExtra("gno", gf.getGno());
                                                context.startActivity(intent);
                                            }
                                            isLoading = false;
                                        } else if (gf != null && "-1".equals(gf.getError())) {
                                            DialogUtils.showMessageCenter(context, context.getString(R.string.msg_err_no_group));
                                            isLoading = false;
                                        } else {
                                            DialogUtils.showMessageCenter(context, context.getString(R.string.msg_err_no_group));
                                            isLoading = false;
                                        }
                                        break;
                                    // A transport failure is reported by handleSyMessage; the flag
                                    // is cleared at the end of the handler.
                                    case 1:
                                        LoadChatDataUtils.handleSyMessage(msg, context);
                                        break;
                                }
                            } else {
                                DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                            }
                            // This final reset covers every branch above, including those that
                            // already cleared the flag.
                            isLoading = false;
                        }
                    }, null, null);
                } else {
                    DialogUtils.showMessage(context, context.getString(R.string.msg_err_600));
                }
            } else {
                DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
            }
        }
    }

    /**
     * 进群
     *
     * @param context
     * @param gno
     */
    public static void enterRoom(final Context context, String gno, final ActionCallbackListener<SyLR> listener) {
        // Same routing as the two-argument overload, with a listener added. The local path calls
        // onSuccess with the stored row, which can be null. The join path calls it with the reply.
        // No path in this method calls onFailure, so when the device is offline, busy, or the join
        // fails, the listener hears nothing.
        final boolean isExistGp = GpDao.isExistGp(ViewHolderUtils.getDb(), gno);
        if (isExistGp) {
            // On the local path this overload broadcasts before starting the activity, the reverse
            // of the order used by the two-argument version.
            Intent groupIntent2 = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_HIDE_UPDATE");
            groupIntent2.putExtra("gno", gno);
            LocalBroadcastManager.getInstance(context).sendBroadcast(groupIntent2);
            SyLR gp = GpDao.getSyGp(ViewHolderUtils.getDb(), gno);
            if (gp != null && "25".equals(gp.getTp())) {
                Intent intent = new Intent(context, ChatAct.class);
                intent.putExtra("gno", gno);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, GroupChatAct.class);
                intent.putExtra("gno", gno);
                context.startActivity(intent);
            }
            // Reached after the chat activity has been started, so the listener runs while the new
            // screen is opening.
            listener.onSuccess(gp);
        } else {
            if (NetUtils.isNetworkConnected(context)) {
                if (!isLoading) {
                    isLoading = true;
                    RequestParams params = new RequestParams(getSSL(context) + "/god/group/973538");
                    params.addBodyParameter("gno", gno);
                    params.addBodyParameter("oids", LoginDao.getOpenId(ViewHolderUtils.getDb()));
                    params.addBodyParameter("fav", "N");
                    DialogUtils.showProgress("enterRoom", context, "", false);
                    HttpUtil.getInstance().HttpPost(params, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            DialogUtils.disProgress("enterRoom");
                            if (msg.obj != null) {
                                switch (msg.what) {
                                    case 0:
                                        SyLR gf = SyLR.fromJson(msg.obj.toString());
                                        if ("0".equals(gf.getError())) {
                                            SyLR old = GpDao.getSyGp(ViewHolderUtils.getDb(), gf.getGno());
                                            if (old == null) {
                                                GpDao.saveSyGp(ViewHolderUtils.getDb(), gf);
                                            }

                                            Intent groupIntent2 = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_HIDE_UPDATE");
                                            groupIntent2.putExtra("gno", gf.getGno());
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(groupIntent2);

                                            Intent groupIntent1 = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_HIDE_UPDATE");
                                            groupIntent1.putExtra("gno", gf.getGno());
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(groupIntent1);

                                            Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
                                            groupIntent.putExtra("gno", gf.getGno());
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(groupIntent);

                                            if (gf != null && "25".equals(gf.getTp())) {
                                                Intent intent = new Intent(context, ChatAct.class);
                                                intent.putExtra("gno", gf.getGno());
                                                context.startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(context, GroupChatAct.class);
                                                intent.putExtra("gno", gf.getGno());
                                                context.startActivity(intent);
                                            }
                                            // onSuccess runs before isLoading is cleared, so an
                                            // isLoading-guarded request started from inside the
                                            // listener is refused as busy.
                                            listener.onSuccess(gf);
                                            isLoading = false;
                                        } else if ("-1".equals(gf.getError())) {
                                            DialogUtils.showMessageCenter(context, context.getString(R.string.msg_err_no_group));
                                            isLoading = false;
                                        } else {
                                            DialogUtils.showMessageCenter(context, context.getString(R.string.msg_err_no_group));
                                            isLoading = false;
                                        }
                                        break;
                                    case 1:
                                        LoadChatDataUtils.handleSyMessage(msg, context);
                                        break;
                                }
                            } else {
                                DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                            }
                            // Clears the flag for what-1 and null-body replies, which reach no
                            // earlier reset.
                            isLoading = false;
                        }
                    }, null, null);
                } else {
                    DialogUtils.showMessage(context, context.getString(R.string.msg_err_600));
                }
            } else {
                DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
            }
        }
    }

    /**
     * 进入直播间前，查询是否需要跳转到商品列表
     */
    public static void enterLiveRoomProAct(final Context context, final LRoom rm) {
        // A what-0 body is parsed as GroupForbidden without checking the error code, and
        // toProListAct makes the decision. No network or isLoading check is made.
        RequestParams nearByparams = new RequestParams(getSSL(context) + "/god/prodNew/599813");
        // rm must be non-null, because its gno is read at once. No network or isLoading check is
        // made before posting.
        nearByparams.addBodyParameter("gno", rm.getGno());
        DialogUtils.showProgress("enterLiveRoomProAct", context, "", false);
        HttpUtil.getInstance().HttpPost(nearByparams, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                DialogUtils.disProgress("enterLiveRoomProAct");
                // Only a what-0 reply with a body is parsed. A what-1 reply or a null body gives
                // null, which leads to the server-error toast.
                GroupForbidden gForbidden = msg.what == 0 && msg.obj != null ? GroupForbidden.fromJson(msg.obj.toString()) : null;
                if (gForbidden != null) {
                    toProListAct(context, rm, gForbidden);
                } else {
                    DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                }
                // Resets the shared flag after every reply, even though this method never set it.
                isLoading = false;
            }
        }, null, null);
    }

    /**
     * 跳转到商品列表
     */
    public static void toProListAct(Context context, LRoom rm, GroupForbidden forbidden) {
        // One or more products open SyGoodsLrAct with the room, category list and products in a
        // Bundle. With no products, it falls back to the two-argument enterRoom on the room's gno.
        // forbidden and its prods list must be non-null, because size() is called before any null
        // check.
        List<SyGoods> prods = forbidden.getProds();
        List<String> prodCata = forbidden.getProdCata();
        if (prods.size() > 0) {
            // Closes a dialog under the "toProListAct" key. The progress shown by
            // enterLiveRoomProAct uses its own key and is closed in that handler.
            DialogUtils.disProgress("toProListAct");
            Intent intent = new Intent(context, SyGoodsLrAct.class);
            Bundle bundle = new Bundle();
            bundle.putString("gno", rm.getGno());
            bundle.putString("oid", rm.getOid());
            if (rm != null) {
                bundle.putSerializable("lRoom", rm);
            }
            if (prodCata != null) {
                // Both casts require the list objects to implement Serializable, as ArrayList
                // does; any other List type throws ClassCastException when the Bundle is filled.
                bundle.putSerializable("prodCata", (Serializable) prodCata);
            }
            if (prods != null) {
                bundle.putSerializable("prod", (Serializable) prods);
            }
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            // The fallback joins or opens the group through the listener-less enterRoom, so this
            // path reports nothing back.
            enterRoom(context, rm.getGno());
        }
    }

    /**
     * 上传视频
     *
     * @param context
     * @param gno
     * @param tmpid
     * @param type    type为0时用GroupMsgSendVideoService，否则用ShareCommitService
     */
    public static void startUpload(Context context, String gno, String tmpid, int type, SyLR gp) {
        Intent sendingIntent = null;
        // type 0 starts GroupMsgSendVideoService, and any other value starts ShareCommitService,
        // for example type 1.
        if (type == 0) {
            sendingIntent = new Intent(context, GroupMsgSendVideoService.class);
        } else {
            sendingIntent = new Intent(context, ShareCommitService.class);
        }
        // A non-null tmpid is sent instead of gno, so the service gets one key or the other, never
        // both; gp is attached in either case.
        if (tmpid != null) {
            sendingIntent.putExtra("tmpid", tmpid);
        } else {
            sendingIntent.putExtra("gno", gno);
        }
        sendingIntent.putExtra("gp", gp);
        context.startService(sendingIntent);
    }

    /**
     * 加入成员到群组
     *
     * @param context
     * @param gno
     * @param oid
     */
    public static void addMem(final Context context, final String gno, String oid, final String notEnterChat) {
        // Joins oid to group gno with fav "Y", under the isLoading guard. On error "0" it starts
        // GroupReceiveService. 500 ms later it broadcasts the hide update and, unless notEnterChat
        // is "Y", opens GroupChatAct.
        if (NetUtils.isNetworkConnected(context)) {
            if (!isLoading) {
                isLoading = true;
                RequestParams rParams = new RequestParams(getSSL(context) + "/god/group/973538");
                rParams.addBodyParameter("gno", gno);
                // Sends the caller's oid rather than the stored open id, so this method can add a
                // user other than the one logged in.
                rParams.addBodyParameter("fav", "Y");
                rParams.addBodyParameter("oids", oid);
                DialogUtils.showProgress("", context, "", false);
                HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        DialogUtils.disProgress("");
                        // Anything other than a what-0 reply with a body goes to handleSyMessage.
                        // A what-0 reply with a null obj also goes there and counts as code 1000.
                        if (msg.what == 0 && msg.obj != null) {
                            RespData data = RespData.fromJson(msg.obj.toString());
                            if (data != null && "0".equals(data.getError())) {
                                Intent groupIntent = new Intent(context, GroupReceiveService.class);
                                context.startService(groupIntent);

                                // The delayed runnable keeps the captured context, so it still
                                // broadcasts and starts the activity 500 ms later even if the
                                // calling screen has closed in the meantime.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent groupIntent2 = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_HIDE_UPDATE");
                                        groupIntent2.putExtra("gno", gno);
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(groupIntent2);
                                        // "Y".equals tolerates null, so a null or any other
                                        // notEnterChat value opens the chat.
                                        if (!"Y".equals(notEnterChat)) {
                                            Intent intent = new Intent(context, GroupChatAct.class);
                                            intent.putExtra("gno", gno);
                                            context.startActivity(intent);
                                        }
                                    }
                                }, 500L);
                            } else if (data != null && "-2".equals(data.getError())) {
                                DialogUtils.showMessage(context, context.getString(R.string.lb_no_gp));
                            }
                        } else {
                            LoadChatDataUtils.handleSyMessage(msg, context);
                        }
                        // Cleared for every reply, after the delayed task has been queued.
                        isLoading = false;
                    }
                }, null, null);
            } else {
                DialogUtils.showMessage(context, context.getString(R.string.msg_err_600));
            }
        } else {
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
        }
    }

    /**
     * 加入成员到群组
     *
     * @param context
     * @param gno
     * @param oid
     */
    public static void addMemOnBack(final Context context, final String gno, String oid, final String notEnterChat) {
        // Background variant of addMem. It has no isLoading guard and no dialog, and nothing is
        // shown offline. On error "0" it fills the group's preview text and time from lastMsg,
        // saves the row, starts GroupReceiveService and, 500 ms later, broadcasts the hide update
        // and ACTION_GROUP_UPDATE_FINISH.
        if (NetUtils.isNetworkConnected(context)) {
            RequestParams rParams = new RequestParams(getSSL(context) + "/god/group/973538");
            rParams.addBodyParameter("gno", gno);
            rParams.addBodyParameter("fav", "Y");
            rParams.addBodyParameter("oids", oid);
            HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 0 && msg.obj != null) {
                        SyLR gf = SyLR.fromJson(msg.obj.toString());
                        if ("0".equals(gf.getError())) {
                            if (gf.getLastMsg() != null) {
                                // A last message with isShow "N" gets a fixed notice as its
                                // preview text, and lt is not changed.
                                if ("N".equals(gf.getLastMsg().getIsShow())) {
                                    gf.setLtMsg("不是好友不能看此内容");
                                } else {
                                    // For a tp "80" message, preview and time are set only when
                                    // getTextMsgAtSomebody is false, that is, when the message
                                    // involves this user or names no aoid.
                                    if (gf.getLastMsg().getTp().equals("80")) {
                                        if (!getTextMsgAtSomebody(gf.getLastMsg())) {
                                            String lastStr = FollowUtils.didConvertTip(context, gf.getLastMsg());
                                            if (lastStr != null && lastStr.length() > 0) {
                                                gf.setLtMsg(lastStr);
                                            }
                                            gf.setLt(gf.getLastMsg().getLts());
                                        }
                                    } else {
                                        // Other types take the converted tip when it is non-empty,
                                        // and always take the message's lts as lt.
                                        String lastStr = FollowUtils.didConvertTip(context, gf.getLastMsg());
                                        if (lastStr != null && lastStr.length() > 0) {
                                            gf.setLtMsg(lastStr);
                                        }
                                        gf.setLt(gf.getLastMsg().getLts());
                                    }
                                }
                            }
                            // saveSyGp runs whatever row already exists. enterRoom, by contrast,
                            // saves only when none exists.
                            GpDao.saveSyGp(ViewHolderUtils.getDb(), gf);
                            Intent groupIntent = new Intent(context, GroupReceiveService.class);
                            context.startService(groupIntent);
                            // The delayed broadcasts follow the service start by 500 ms; the gno
                            // they carry is the caller's, not the one in the reply.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent groupIntent2 = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_HIDE_UPDATE");
                                    groupIntent2.putExtra("gno", gno);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(groupIntent2);

                                    Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_FINISH");
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(groupIntent);
                                }
                            }, 500L);
                        }
                    } else {
                        LoadChatDataUtils.handleSyMessage(msg, context);
                    }
                    // Resets the shared flag after every reply, even though this method never set
                    // it.
                    isLoading = false;
                }
            }, null, null);
        }
    }


    /**
     * 支付商品
     *
     * @param context
     * @param gpi
     */
    public static void reqGoodsPayOrder(final Context context, SyGoodsPayInfoModel gpi, final String gno) {
        // Does nothing when gpi is null or has no orderId, and no message is shown in that case.
        if (gpi != null && !StringUtils.isEmpty(gpi.getOrderId())) {
            if (NetUtils.isNetworkConnected(context)) {
                // Coin payments ask for confirmation first. A positive amt is shown as a whole
                // number because intValue truncates, so 12.7 reads as 12; an amt of 0 or less
                // shows the plain question.
                if (gpi.getIsCoin() != null && gpi.getIsCoin().equals("Y")) {
                    String str;
                    if (gpi.getAmt() > 0) {
                        str = "确认支付" + String.valueOf(gpi.getAmt().intValue()) + "积分吗？";
                    } else {
                        str = "确认支付吗？";
                    }
                    // The real request runs only when the user confirms. Dismissing the dialog any
                    // other way sends nothing.
                    DialogUtils.showNomalDelDialog(context, str, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.disNomalDialog();
                            toPayProd(context, gpi, gno);
                        }
                    });
                } else {
                    // Non-coin orders go straight to toPayProd without a dialog.
                    toPayProd(context, gpi, gno);
                }
            } else {
                DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
            }
        }
    }

    public static void toPayProd(final Context context, SyGoodsPayInfoModel gpi, final String gno) {
        // Posts the order id as poid, under the isLoading guard. A skuId containing "discount"
        // picks the ppdo path; any other skuId, including null, picks pspo.
        if (!isLoading) {
            isLoading = true;
            RequestParams rParams;
            if (gpi.getSkuId() != null && gpi.getSkuId().contains("discount")) {
                rParams = new RequestParams(getSSL(context) + "/god/order/v2/ppdo");
            } else {
                rParams = new RequestParams(getSSL(context) + "/god/order/v2/pspo");
            }
            rParams.addBodyParameter("poid", gpi.getOrderId());
            DialogUtils.showProgress("toPayProd", context, "", false);
            HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    DialogUtils.disProgress("toPayProd");
                    // A failed transport or a null body goes to handleSyMessage.
                    if (msg.what == 0 && msg.obj != null) {
                        Payment pay = Payment.fromJson(msg.obj.toString());
                        if (pay != null && "0".equals(pay.getError())) {
                            //跳转到支付方式选择页
                            if (pay != null && pay.getAmount() != null && Double.parseDouble(pay.getAmount()) > 0) {
                                // A positive amount opens PaymentChannelAct with the Payment, gno
                                // and payGoods "Y".
                                Intent payIntent = new Intent(context, PaymentChannelAct.class);
                                payIntent.putExtra("payData", pay);
                                payIntent.putExtra("gno", gno);
                                payIntent.putExtra("payGoods", "Y");
                                context.startActivity(payIntent);
                            } else {
                                // An amount of 0, such as "0.00", or a null amount settles the
                                // order directly through OrderUtils.didPayFinish with pay's oc,
                                // and only shows a result toast.
                                OrderUtils.didPayFinish(context, pay.getOc(), new ActionCallbackListener<EntityData>() {
                                    @Override
                                    public void onSuccess(EntityData data) {
                                        DialogUtils.showMessage(context, context.getString(R.string.lb_pay_success));
                                    }

                                    @Override
                                    public void onFailure(String errorEvent, String message) {
                                        DialogUtils.showMessage(context, context.getString(R.string.lb_pay_undone));
                                    }
                                });
                            }
                        } else if ("-7".equals(pay.getError())) {
                            // error "-7" offers a recharge. The Yes handler dismisses
                            // LikeUtils.myDialog and calls enterRechargeAct only if context is a
                            // GroupChatAct or ChatAct; from any other context it just closes the
                            // dialog.
                            LikeUtils.ShowConfirmDialog(context, context.getString(R.string.lb_goods_charge), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (LikeUtils.myDialog != null) {
                                        LikeUtils.myDialog.dismiss();
                                    }
                                    if (context instanceof GroupChatAct) {
                                        GroupChatAct act = (GroupChatAct) context;
                                        act.enterRechargeAct(gpi);
                                    } else if (context instanceof ChatAct) {
                                        ChatAct act = (ChatAct) context;
                                        act.enterRechargeAct(gpi);
                                    }
                                }
                            });
                        } else if (pay != null && "-2".equals(pay.getError())) {
                            // error "-2" shows the order-timeout text. Any remaining code shows
                            // the busy text.
                            DialogUtils.showMessage(context, context.getString(R.string.lb_order_out_time));
                        } else {
                            DialogUtils.showMessage(context, context.getString(R.string.msg_err_600));
                        }
                    } else {
                        LoadChatDataUtils.handleSyMessage(msg, context);
                    }
                    isLoading = false;
                }
            }, null, null);
        } else {
            // Busy branch: another guarded request is pending, so only the busy text is shown.
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_600));
        }
    }

    /**
     * 获取秒杀抢购
     *
     * @param context
     * @param msId
     */
    public static void getMiaoshaAction(final Context context, String msId, final SyGoods syGoods, final GMsg gmsg, final SyLR gp) {
        // Has a network check but no isLoading guard. It posts msId, and on error "0" asks the
        // user whether to buy; confirming opens CreatePreOrderAct with syGoods.
        if (NetUtils.isNetworkConnected(context)) {
            RequestParams rParams = new RequestParams(getSSL(context) + "/god/groupMsg/toMs");
            rParams.addBodyParameter("msId", msId);
            DialogUtils.showProgress("getMiaoshaAction", context, "", false);
            HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    DialogUtils.disProgress("getMiaoshaAction");
                    if (msg.obj != null) {
                        switch (msg.what) {
                            case 0:
                                EntityData entityData = EntityData.fromJson(msg.obj.toString());
                                if (entityData != null) {
                                    if ("0".equals(entityData.getError())) {
                                        DialogUtils.showNomalDelDialog(context, "你抢到了购买资格，是否购买？", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                DialogUtils.disNomalDialog();
                                                Intent orderIntent = new Intent(context, CreatePreOrderAct.class);
                                                // suggestOid is added only when gp's tp is "10" and
                                                // gmsg has a non-empty oid. Because of short-circuit
                                                // evaluation, gmsg is read only after the tp test
                                                // passes.
                                                if (gp != null && gp.getTp() != null && gp.getTp().equals("10") && !StringUtils.isEmpty(gmsg.getOid())) {
                                                    orderIntent.putExtra("suggestOid", gmsg.getOid());
                                                }
                                                orderIntent.putExtra("prod", syGoods);
                                                context.startActivity(orderIntent);
                                            }
                                        });
                                    } else {
                                        // A non-"0" error shows the server's own error_description
                                        // text.
                                        DialogUtils.showMessage(context, entityData.getError_description());
                                    }
                                } else {
                                    DialogUtils.showMessage(context, context.getString(R.string.msg_err_600));
                                }
                                break;
                            case 1:
                                // A transport failure shows the busy text, and then
                                // handleSyMessage may show its own notice on top of it.
                                DialogUtils.showMessage(context, context.getString(R.string.msg_err_600));
                                LoadChatDataUtils.handleSyMessage(msg, context);
                                break;
                        }
                    }
                    isLoading = false;
                }
            }, null, null);
        } else {
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
        }
    }

    /**
     * 查询群付费信息
     *
     * @param context
     * @param gp
     * @param listener
     */
    public static void checkPayment(final Context context, SyLR gp, final ActionCallbackListener<GroupPayment> listener) {
        // Reads the newest stored location before building the request, so the locate value
        // reflects whatever was last saved locally.
        LocationData locationData = LocationDataDao.getLatestLocation(ViewHolderUtils.getDb());
        // Uses the http_service_url base, not the getSSL one, and makes no network check.
        RequestParams rParams = new RequestParams(context.getResources().getString(R.string.http_service_url) + "/god/group/725652");
        rParams.addBodyParameter("gno", gp.getGno());
        // locate is country, province and city joined by commas, each part added only if the part
        // before it was added. cty "A", empty prov and city "C" give "A"; an empty cty gives an
        // empty locate, which is still sent.
        if (locationData != null) {
            StringBuilder strLocation = new StringBuilder();
            if (!StringUtils.isEmpty(locationData.getCty())) {
                strLocation.append(locationData.getCty());
                if (!StringUtils.isEmpty(locationData.getProv())) {
                    strLocation.append(",");
                    strLocation.append(locationData.getProv());
                    if (!StringUtils.isEmpty(locationData.getCity())) {
                        strLocation.append(",");
                        strLocation.append(locationData.getCity());
                    }
                }
            }
            rParams.addBodyParameter("locate", strLocation.toString());
        }
        HttpUtil.getInstance().HttpPost(rParams, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Dismisses the "getMiaoshaAction" key; this method shows no progress dialog of
                // its own.
                DialogUtils.disProgress("getMiaoshaAction");
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            GroupPayment group = GroupPayment.fromJson(msg.obj.toString());
                            // The parsed GroupPayment goes to onSuccess unchecked, so it may be
                            // null or carry an error code.
                            listener.onSuccess(group);
                            break;
                        case 1:
                            DialogUtils.showMessage(context, context.getString(R.string.msg_err_600));
                            LoadChatDataUtils.handleSyMessage(msg, context);
                            break;
                    }
                }
                isLoading = false;
            }
        }, null, null);
    }

    /**
     * 查询提示任务
     */
    public static void getTipTask(final Context context, String gno, String advert, final ActionCallbackListener<GroupForbidden> listener) {
        if (NetUtils.isNetworkConnected(context)) {
            // Builds the URL from the same resource that getSSL caches, read here directly.
            RequestParams rParams = new RequestParams(context.getResources().getString(R.string.http_ssl_service_url) + "/god/groupLiveRoom/118338");
            if (!StringUtils.isEmpty(gno)) {
            }
            // gno and advert are added whether or not they are empty.
            rParams.addBodyParameter("gno", gno);
            rParams.addBodyParameter("advert", advert);
            HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.obj != null) {
                        switch (msg.what) {
                            case 0:
                                GroupForbidden gForbidden = GroupForbidden.fromJson(msg.obj.toString());
                                if (gForbidden != null) {
                                    // isShowProdAd "Y" starts LiveVirtualProService with
                                    // prodAdStartSec as sta_time and prodAdSec as spa_time.
                                    if (gForbidden.getIsShowProdAd() != null && gForbidden.getIsShowProdAd().equals("Y")) {
                                        Intent virtulIntent = new Intent(context, LiveVirtualProService.class);
                                        virtulIntent.putExtra("sta_time", gForbidden.getProdAdStartSec());
                                        virtulIntent.putExtra("spa_time", gForbidden.getProdAdSec());
                                        context.startService(virtulIntent);
                                    }
                                    // A non-empty gpbs list starts LiveVirtualLRService with its
                                    // own start and interval pair. One reply can start both
                                    // services.
                                    if (gForbidden.getGpbs() != null && gForbidden.getGpbs().size() > 0) {
                                        Intent lrIntent = new Intent(context, LiveVirtualLRService.class);
                                        lrIntent.putExtra("sta_time", gForbidden.getGpbAdStartSec());
                                        lrIntent.putExtra("spa_time", gForbidden.getGpbAdSec());
                                        context.startService(lrIntent);
                                    }
                                    // onSuccess runs only for a parsed reply; a body that fails to
                                    // parse calls no listener method.
                                    listener.onSuccess(gForbidden);
                                }
                                break;
                            case 1:
                                DialogUtils.showMessage(context, context.getString(R.string.msg_err_600));
                                LoadChatDataUtils.handleSyMessage(msg, context);
                                break;
                        }
                    }
                    isLoading = false;
                }
            }, null, null);
        } else {
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
        }
    }

    /**
     * 获取回复总数
     *
     * @param context
     * @param listener
     */
    public static void getMsgReplyCount(final Context context, final ActionCallbackListener<JSONObject> listener) {
        // Posts with no body parameters and hands the raw JSONObject to onSuccess. Offline,
        // nothing is sent and nothing is shown.
        if (NetUtils.isNetworkConnected(context)) {
            RequestParams rParams = new RequestParams(context.getString(R.string.http_service_url) + "/god/groupMsg/092631");
            HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.obj != null) {
                        switch (msg.what) {
                            case 0:
                                try {
                                    JSONObject jsonResponse = new JSONObject(msg.obj.toString());
                                    listener.onSuccess(jsonResponse);
                                } catch (JSONException e) {
                                    // A body that is not valid JSON only prints the stack trace,
                                    // and neither listener method is called.
                                    e.printStackTrace();
                                }
                                break;
                            case 1:
                                LoadChatDataUtils.handleSyMessage(msg, context);
                                break;
                        }
                    }
                    isLoading = false;
                }
            }, null, null);
        }
    }

    /**
     * 摇一摇
     *
     * @param context
     * @param gno
     */
    public static void getShake(final Context context, String gno, final ActionCallbackListener<ShakeModel> listener) {
        // Both a network and a non-null gno are needed. A null gno takes the same branch as
        // offline and shows the network text.
        if (NetUtils.isNetworkConnected(context) && gno != null) {
            RequestParams rParams = new RequestParams(context.getString(R.string.http_service_url) + "/god/game/goal/shake");
            rParams.addBodyParameter("gno", gno);
            HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.obj != null) {
                        switch (msg.what) {
                            case 0:
                                // A parsed ShakeModel goes to the listener. A parse failure shows
                                // the busy text without calling onFailure.
                                ShakeModel shakeModel = ShakeModel.fromJson(msg.obj.toString());
                                if (shakeModel != null) {
                                    listener.onSuccess(shakeModel);
                                } else {
                                    DialogUtils.showMessage(context, context.getString(R.string.msg_err_600));
                                }
                                break;
                            case 1:
                                DialogUtils.showMessage(context, context.getString(R.string.msg_err_600));
                                LoadChatDataUtils.handleSyMessage(msg, context);
                                break;
                        }
                    }
                    isLoading = false;
                }
            }, null, null);
        } else {
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
        }
    }


    /**
     * No isLoading guard or dialog. Every what code that arrives with a body leads to exactly one
     * listener call; a null body calls neither.
     */
    public static void shot(final Context context, ShakeModel shakeModel, String pos, final ActionCallbackListener<ShakeModel> listener) {
        if (NetUtils.isNetworkConnected(context)) {
            RequestParams rParams = new RequestParams(context.getString(R.string.http_service_url) + "/god/game/goal/shoot");
            // shakeModel must be non-null, because only its playId is read and sent together with
            // pos.
            rParams.addBodyParameter("playId", shakeModel.getPlayId());
            rParams.addBodyParameter("pos", pos);
            HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.obj != null) {
                        switch (msg.what) {
                            case 0:
                                // This local hides the shakeModel parameter, so the listener gets
                                // the server's fresh state, not the one passed in.
                                ShakeModel shakeModel = ShakeModel.fromJson(msg.obj.toString());
                                if (shakeModel != null) {
                                    listener.onSuccess(shakeModel);
                                } else {
                                    // A body that fails to parse counts as failure here, unlike
                                    // getShake, which shows a toast instead.
                                    listener.onFailure(null, null);
                                }
                                break;
                            case 1:
                                listener.onFailure(null, null);

                                LoadChatDataUtils.handleSyMessage(msg, context);
                                break;
                            // Any what code other than 0 and 1 also fails the call.
                            default:
                                listener.onFailure(null, null);
                                break;
                        }
                    }
                }
            }, null, null);
        } else {
            // Offline, onFailure runs before the network toast.
            listener.onFailure(null, null);
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
        }
    }

    /**
     * 接球
     *
     * @param context
     * @param pos
     * @param shakeModel
     * @param listener
     */
    public static void catchFootball(final Context context, String pos, ShakeModel shakeModel, final ActionCallbackListener<ShakeModel> listener) {
        // Same shape as shot against the catchBall path, with playId and pos. Offline, it calls
        // onFailure but shows no toast.
        if (NetUtils.isNetworkConnected(context)) {
            RequestParams rParams = new RequestParams(context.getString(R.string.http_service_url) + "/god/game/goal/catchBall");
            rParams.addBodyParameter("playId", shakeModel.getPlayId());
            rParams.addBodyParameter("pos", pos);
            HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.obj != null) {
                        switch (msg.what) {
                            case 0:
                                // Hides the shakeModel parameter; the listener receives the parsed
                                // reply, or onFailure when parsing fails.
                                ShakeModel shakeModel = ShakeModel.fromJson(msg.obj.toString());
                                if (shakeModel != null) {
                                    listener.onSuccess(shakeModel);
                                } else {
                                    listener.onFailure(null, null);
                                }
                                break;
                            case 1:
                                listener.onFailure(null, null);

                                LoadChatDataUtils.handleSyMessage(msg, context);
                                break;
                            default:
                                listener.onFailure(null, null);
                                break;
                        }
                    }
                }
            }, null, null);
        } else {
            listener.onFailure(null, null);
        }
    }

    /**
     * 获取小程序id
     *
     * @param context
     */
    public static void getProgramId(Context context, final MyApp mApp) {
        // Reads the cached key row from mApp.db before deciding whether any request is needed.
        WxProgramModel wxProgramModel = WxProgramDao.getLocalData(mApp.db);
        // A stored key whose tm is today is used as is, with no request. A missing row, key, tm,
        // or a tm from another day fetches a new one.
        if (wxProgramModel != null && wxProgramModel.getTm() != null && wxProgramModel.getWxAppKey() != null && DateUtil.isToday(wxProgramModel.getTm())) {
            mApp.wxAppKey = wxProgramModel.getWxAppKey();
        } else {
            RequestParams rParams = new RequestParams(context.getString(R.string.http_service_url) + "/god/groupLiveRoom/getWxAppKey");
            HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.obj != null) {
                        switch (msg.what) {
                            case 0:
                                WxProgramModel wxProgramModel = WxProgramModel.fromJson(msg.obj.toString());
                                // Only error "0" updates mApp.wxAppKey and the stored row; other
                                // replies leave both as they were.
                                if (wxProgramModel != null && "0".equals(wxProgramModel.getError())) {
                                    mApp.wxAppKey = wxProgramModel.getWxAppKey();
                                    // Stamping tm with today's date makes later calls on the same
                                    // day take the local branch.
                                    wxProgramModel.setTm(DateUtil.getToday());
                                    WxProgramDao.saveLoginInfo(mApp.db, wxProgramModel);
                                }
                                break;
                            case 1:
                                LoadChatDataUtils.handleSyMessage(msg, context);
                                break;
                        }
                    }
                }
            }, null, null);
        }
    }

    /**
     * 客服
     *
     * @param context
     */
    public static void jumpToKf(final Context context, boolean kfTips, GroupForbidden forbidden, boolean isAdmin, SyLR gp) {
        // true sends the tips message through getJumpKf. false goes to getServiceAction, which may
        // do nothing.
        if (kfTips) {
            getJumpKf(context);
        } else {
            getServiceAction(context, forbidden, isAdmin, gp);
        }
    }

    //判断是否需要指引
    public static void getServiceAction(final Context context, GroupForbidden forbidden, boolean isAdmin, SyLR gp) {
        // All tests must pass: forbidden present with isYinLiu "N", the user is an admin, and gp's
        // tp is "25". gp and its tp must be non-null once the earlier tests pass, because they are
        // read without checks.
        if (forbidden != null && forbidden.getIsYinLiu() != null && forbidden.getIsYinLiu().equals("N") && isAdmin && gp.getTp().equals("25")) {
            getMyGpJumpKfWithGno(context, gp.getGno());
        }
    }

    /**
     * 跳转到与客服的会话
     *
     * @param context
     */
    public static void jumpToKfAct(final Context context) {
        // The progress uses a null key, and the delayed runnable dismisses that same null key 2000
        // ms later, just before opening the chat.
        DialogUtils.showProgressWithContent(null, context, "正在跳转中...", false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogUtils.disProgress(null);

                // 客服群处理，直接进群
                String openId = LoginDao.getOpenId(ViewHolderUtils.getDb());
                // The gno is the fixed prefix F_8888_ joined to the user's open id, so open id abc
                // gives F_8888_abc. A null open id makes concat throw inside the runnable.
                String gno = "F_8888_".concat(openId);

                // Opened straight as GroupChatAct, with no local row check and no join request.
                Intent intent = new Intent(context, GroupChatAct.class);
                intent.putExtra("gno", gno);
                context.startActivity(intent);
            }
        }, 2000);
    }

    /**
     * 发送"前往跳转会话"消息
     *
     * @param context
     */
    public static void getJumpKf(final Context context) {
        // Posts with no parameters. Only error "0" moves on to jumpToKfAct; anything else is
        // silent apart from what handleSyMessage shows for a what-1 reply.
        if (NetUtils.isNetworkConnected(context)) {
            RequestParams rParams = new RequestParams(context.getString(R.string.http_service_url) + "/god/groupMsg/sendKfTips");
            HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.obj != null) {
                        switch (msg.what) {
                            case 0:
                                EntityData entityData = EntityData.fromJson(msg.obj.toString());
                                // A body that fails to parse and a non-"0" error are both ignored
                                // here.
                                if (entityData != null && "0".equals(entityData.getError())) {
                                    jumpToKfAct(context);
                                }
                                break;
                            case 1:
                                LoadChatDataUtils.handleSyMessage(msg, context);
                                break;
                        }
                    }
                }
            }, null, null);
        }
    }

    /**
     * 发送消息指引入口客服消息
     *
     * @param context
     * @param gno
     */
    public static void getMyGpJumpKfWithGno(final Context context, String gno) {
        // Same flow as getJumpKf, but posts gno to the sendKfOrder path. Offline, it does nothing
        // and shows nothing.
        if (NetUtils.isNetworkConnected(context)) {
            RequestParams rParams = new RequestParams(context.getString(R.string.http_service_url) + "/god/groupMsg/sendKfOrder");
            rParams.addBodyParameter("gno", gno);
            HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.obj != null) {
                        switch (msg.what) {
                            case 0:
                                EntityData entityData = EntityData.fromJson(msg.obj.toString());
                                if (entityData != null && "0".equals(entityData.getError())) {
                                    jumpToKfAct(context);
                                }
                                break;
                            case 1:
                                LoadChatDataUtils.handleSyMessage(msg, context);
                                break;
                        }
                    }
                }
            }, null, null);
        }
    }

    /**
     * 加载消息数据
     *
     * @param context
     * @param lts
     * @param f
     * @param gno
     * @param listener
     */
    public static void loadSqData(final Context context, String lts, String f, final String gno, final ActionCallbackListener<List<GMsg>> listener) {
        // Loads a page of sq messages for gno. A non-empty lts is sent as ults and f is passed
        // through. Returned messages are stored through saveListData before the listener runs.
        if (NetUtils.isNetworkConnected(context)) {
            RequestParams rParams = new RequestParams(context.getString(R.string.http_service_url) + "/god/groupMsg/ggmsq");
            if (!StringUtils.isEmpty(lts)) {
                rParams.addBodyParameter("ults", lts);
            }
            // f is also given to saveListData, where only "N" makes it store the newest ults for
            // later loads.
            rParams.addBodyParameter("f", f);
            rParams.addBodyParameter("gno", gno);
            // Pages are capped at 60 messages each.
            rParams.addBodyParameter("limit", "60");
            HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.obj != null) {
                        switch (msg.what) {
                            case 0:
                                GMsgResp msgResp = GMsgResp.fromJson(msg.obj.toString());
                                if (msgResp != null) {
                                    if ("0".equals(msgResp.getError())) {
                                        // Messages are written to the database before onSuccess,
                                        // so the listener can read them back locally. An empty
                                        // list skips saving but still reaches onSuccess, and a
                                        // null list is passed on as null.
                                        if (msgResp.getMsgs() != null && msgResp.getMsgs().size() > 0) {
                                            LoadChatDataUtils.saveListData(context, msgResp.getMsgs(), gno, "sq", f);
                                        }
                                        listener.onSuccess(msgResp.getMsgs());
                                    } else {
                                        // On any non-"0" error, onFailure runs before the
                                        // server-error toast; both error codes show the same text.
                                        listener.onFailure(null, null);
                                        if ("-1".equals(msgResp.getError())) {
                                            DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                        } else {
                                            DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                        }
                                    }
                                } else {
                                    listener.onFailure(null, null);
                                    DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                }
                                break;
                            case 1:
                                listener.onFailure(null, null);
                                LoadChatDataUtils.handleSyMessage(msg, context);
                                break;
                            // Unknown what codes also fail, so every reply with a body reaches
                            // exactly one listener method.
                            default:
                                listener.onFailure(null, null);
                                break;
                        }
                    }
                }
            }, null, null);
        } else {
            // Offline: onFailure first, then the network toast.
            listener.onFailure(null, null);
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
        }
    }

    /**
     * 加载消息数据
     *
     * @param context
     * @param lts
     * @param f
     * @param gno
     * @param listener
     */
    public static void loadDiData(final Context context, String lts, String f, final String gno, final ActionCallbackListener<List<GMsg>> listener) {
        // Same request and save as loadSqData, for the di kind on the ggmd path. On any failure
        // the listener is not called, so a caller waiting for a callback gets none on error.
        if (NetUtils.isNetworkConnected(context)) {
            RequestParams rParams = new RequestParams(context.getString(R.string.http_service_url) + "/god/groupMsg/ggmd");
            if (!StringUtils.isEmpty(lts)) {
                rParams.addBodyParameter("ults", lts);
            }
            rParams.addBodyParameter("f", f);
            rParams.addBodyParameter("gno", gno);
            rParams.addBodyParameter("limit", "60");
            HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.obj != null) {
                        switch (msg.what) {
                            case 0:
                                GMsgResp msgResp = GMsgResp.fromJson(msg.obj.toString());
                                if (msgResp != null) {
                                    if ("0".equals(msgResp.getError())) {
                                        if (msgResp.getMsgs() != null && msgResp.getMsgs().size() > 0) {
                                            // Stored under the "di" kind and the DI timestamp key.
                                            LoadChatDataUtils.saveListData(context, msgResp.getMsgs(), gno, "di", f);
                                        }
                                        listener.onSuccess(msgResp.getMsgs());
                                    } else {
                                        if ("-1".equals(msgResp.getError())) {
                                            DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                        } else {
                                            DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                        }
                                    }
                                } else {
                                    DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                }
                                break;
                            case 1:
                                LoadChatDataUtils.handleSyMessage(msg, context);
                                break;
                        }
                    }
                }
            }, null, null);
        } else {
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
        }
    }

    /**
     * Same pattern for the gp kind. Like loadDiData, it leaves the listener uncalled on every
     * failure, including offline.
     */
    public static void loadGpData(final Context context, String lts, String f, final String gno, final ActionCallbackListener<List<GMsg>> listener) {
        if (NetUtils.isNetworkConnected(context)) {
            RequestParams rParams = new RequestParams(context.getString(R.string.http_service_url) + "/god/groupMsg/263213");
            if (!StringUtils.isEmpty(lts)) {
                rParams.addBodyParameter("ults", lts);
            }
            rParams.addBodyParameter("f", f);
            rParams.addBodyParameter("gno", gno);
            rParams.addBodyParameter("limit", "60");
            HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.obj != null) {
                        switch (msg.what) {
                            case 0:
                                GMsgResp msgResp = GMsgResp.fromJson(msg.obj.toString());
                                if (msgResp != null) {
                                    if ("0".equals(msgResp.getError())) {
                                        if (msgResp.getMsgs() != null && msgResp.getMsgs().size() > 0) {
                                            // Stored under the "gp" kind and the GP timestamp key.
                                            LoadChatDataUtils.saveListData(context, msgResp.getMsgs(), gno, "gp", f);
                                        }
                                        listener.onSuccess(msgResp.getMsgs());
                                    } else {
                                        if ("-1".equals(msgResp.getError())) {
                                            DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                        } else {
                                            DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                        }
                                    }
                                } else {
                                    DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                }
                                break;
                            case 1:
                                LoadChatDataUtils.handleSyMessage(msg, context);
                                break;
                        }
                    }
                }
            }, null, null);
        } else {
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
        }
    }

    /**
     * Stores one page of messages under msgType and tracks the largest ults seen. An empty or null
     * list does nothing.
     */
    public static void saveListData(Context context, List<GMsg> msgss, final String gno, String msgType, final String f) {
        if (msgss != null && msgss.size() > 0) {
            // The timestamp key is a fixed action prefix plus gno. GP is the default, so any
            // msgType other than "sq" or "di" uses it; for example gno 42 with "sq" gives the SQ
            // prefix followed by 42.
            String maxKey = "com.dalvadex.shangm.action.ACTION_GP_REFRSH_NEW_DATA_LTS" + gno;
            if (msgType.equals("sq")) {
                maxKey = "com.dalvadex.shangm.action.ACTION_SQ_REFRSH_NEW_DATA_LTS" + gno;
            } else if (msgType.equals("di")) {
                maxKey = "com.dalvadex.shangm.action.ACTION_DI_REFRSH_NEW_DATA_LTS" + gno;
            }

            // Starts from the stored newest ults, which must parse as a long.
            long lt = Long.parseLong(AppDao.getTimeStamp(ViewHolderUtils.getDb(), maxKey));
            Iterator<GMsg> its = msgss.iterator();
            while (its.hasNext()) {
                GMsg msg = its.next();
                // Each message is stamped with the caller's kind before it is saved.
                msg.setMsgType(msgType);
                // orgTags is serialized to a JSON string and kept in tags, so the saved row holds
                // the tags as text.
                if (msg.getOrgTags() != null) {
                    msg.setTags(DataGson.getInstance().toJson(msg.getOrgTags()));
                }
                // tp "205", "210" or "211" sends ACTION_GOODS_ORDER_LOADDATA once per such
                // message, so a page with three of them sends three broadcasts.
                if (msg.getTp() != null && ("205".equals(msg.getTp()) || "210".equals(msg.getTp()) || "211".equals(msg.getTp()))) {
                    Intent i = new Intent("ACTION_GOODS_ORDER_LOADDATA");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                }

                //如果消息类型为好友管理员操作并非自己或者对方的判断
                String openId = LoginDao.getOpenId(ViewHolderUtils.getDb());
                // tp "80" messages are filtered only when the message has an oid and an open id is
                // stored. Those with an aoid are kept when the aoid or the sender's oid equals the
                // user's open id; those without an aoid are kept whenever the content parses.
                if ("80".equals(msg.getTp())
                        && msg.getOid() != null
                        && !StringUtils.isEmpty(openId)) {
                    // A tp "80" message whose content fails to parse is dropped and not saved.
                    PushContent content = PushContent.fromJson(msg.getMsg());
                    if (content != null && content.getAoid() != null) {
                        if (content.getAoid().equals(openId) || msg.getOid().equals(openId)) {
                            MsgDao.saveGmsg(ViewHolderUtils.getDb(), msg);
                        }
                    } else if (content != null) {
                        MsgDao.saveGmsg(ViewHolderUtils.getDb(), msg);
                    }
                } else {
                    // Every other message, including a tp "80" message with no oid or no stored
                    // open id, is saved unfiltered.
                    MsgDao.saveGmsg(ViewHolderUtils.getDb(), msg);
                }

                // Keeps the largest ults. A stored value of 100 and messages with ults 90, 130 and
                // 120 leave lt at 130, because only 130 is not below the running value.
                if (lt > msg.getUlts()) {
                } else {
                    lt = msg.getUlts();
                }
            }
            // Only f "N" stores lt, and f must be non-null because equals is called on it.
            if (f.equals("N")) {
                saveGpMsgMaxTime(maxKey, lt);
            }
        }
    }

    /**
     * Writes lts directly under the key that saveListData uses for the same gno and kind, so it
     * can lower the stored time as well as raise it. A null msgType writes nothing.
     */
    public static void updateGpMsgMaxTime(long lts, String gno, String msgType) {
        if (msgType != null) {
            String maxKey = "com.dalvadex.shangm.action.ACTION_GP_REFRSH_NEW_DATA_LTS" + gno;
            // The same key mapping as saveListData: "sq" and "di" get their own prefixes, and
            // everything else uses GP.
            if ("sq".equals(msgType)) {
                maxKey = "com.dalvadex.shangm.action.ACTION_SQ_REFRSH_NEW_DATA_LTS" + gno;
            } else if ("di".equals(msgType)) {
                maxKey = "com.dalvadex.shangm.action.ACTION_DI_REFRSH_NEW_DATA_LTS" + gno;
            }
            saveGpMsgMaxTime(maxKey, lts);
        }
    }

    /**
     * Stores lts as a decimal string in a TimeStamp whose url field is the key, which is the
     * record that getTimeStamp reads back in saveListData.
     */
    public static void saveGpMsgMaxTime(String key, long lts) {
        new TimeStamp();
        // The key goes into the url field, and the time into lts as text.
        TimeStamp ts = new TimeStamp();
        ts.seturl(key);
        ts.setLts(String.valueOf(lts));
        AppDao.saveTimeStamp(ViewHolderUtils.getDb(), ts);
    }

    /**
     * @param context
     * @param text    消息内容
     * @param gno
     * @param msgType 当前页面消息类型
     */
    public static void sendTextMsg(final Context context, String text, final String gno, String msgType, Contact contact, String atOid, final GMsg tempMsg) {
        // Sends text to gno with fromApp and a mark. On error "0" it saves the server copy as
        // msgType, drops the pending copy and the draft, and sends three broadcasts. Failures mark
        // tempMsg as no longer committing and save it back, so tempMsg must be non-null on those
        // paths.
        if (NetUtils.isNetworkConnected(context)) {
            RequestParams rParams = new RequestParams(context.getString(R.string.http_service_url) + "/god/groupMsg/133865");
            rParams.addBodyParameter("fromApp", context.getString(R.string.from_app));
            rParams.addBodyParameter("gno", gno);
            rParams.addBodyParameter("text", text);
            // The contact's oid wins over atOid for aoid; with neither, no aoid is sent.
            if (contact != null && contact.getOid() != null) {
                rParams.addBodyParameter("aoid", contact.getOid());
            } else if (atOid != null) {
                rParams.addBodyParameter("aoid", atOid);
            }
            // The mark is tmpMid_ followed by the current millisecond count.
            String tmpid = "tmpMid_" + new Date().getTime();
            if (tmpid != null) {
                rParams.addBodyParameter("mark", tmpid);
            }
            // No isLoading guard is used, so several messages can be in flight at once.
            HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.obj != null) {
                        switch (msg.what) {
                            case 0:
                                GMsg gMsg = GMsg.fromJson(msg.obj.toString());
                                if (gMsg != null) {
                                    if ("0".equals(gMsg.getError())) {
                                        // The server copy takes the page's kind, so it shows in
                                        // the list the user sent it from.
                                        gMsg.setMsgType(msgType);
                                        MsgDao.saveGmsg(ViewHolderUtils.getDb(), gMsg);
                                        if (tempMsg != null && tempMsg.getTmpid() != null) {
                                            MsgDao.delTempMsg(ViewHolderUtils.getDb(), tempMsg.getTmpid());
                                        }
                                        // The draft for gno is deleted only after the send
                                        // succeeds; a failed send keeps it.
                                        DraftMsgDao.deleteDraft(ViewHolderUtils.getDb(), gno);
                                        // The action string ends in a space, and receivers must
                                        // register exactly that string to get this broadcast.
                                        Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_DRAFT ");
                                        groupIntent.putExtra("gno", gno);
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(groupIntent);

                                        // 回复客服通讯
                                        Intent newIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_TO_KF_ACT" + gno);
                                        // The action name carries the gno as a suffix, so only
                                        // receivers registered for this group get it.
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(newIntent);

                                        // Tells the open chat for gno to reload its list, which
                                        // now holds the server copy instead of the pending one.
                                        Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + gno);
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(sMsgIntent);

                                    } else {
                                        // Failure replaces the pending copy with one marked
                                        // isCommitting "N", through x.getDb(MyApp.daoConfig)
                                        // rather than ViewHolderUtils.getDb(), and refreshes that
                                        // message's gno.
                                        MsgDao.delTempMsg(x.getDb(MyApp.daoConfig), tempMsg.getTmpid());
                                        tempMsg.setIsCommitting("N");
                                        MsgDao.saveGmsg(x.getDb(MyApp.daoConfig), tempMsg);
                                        Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + tempMsg.getGno());
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(sMsgIntent);
                                        // Both error codes show the same text; "-1" also logs the
                                        // server's description when one is present.
                                        if ("-1".equals(gMsg.getError())) {
                                            DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                            if (!StringUtils.isEmpty(gMsg.getError_description())) {
                                                Log.e("DATA", "sendRpHandler=Error=>" + gMsg.getError_description());
                                            }
                                        } else {
                                            DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                        }
                                    }
                                } else {
                                    // A body that fails to parse takes the same rollback as an
                                    // error reply.
                                    MsgDao.delTempMsg(x.getDb(MyApp.daoConfig), tempMsg.getTmpid());
                                    tempMsg.setIsCommitting("N");
                                    MsgDao.saveGmsg(x.getDb(MyApp.daoConfig), tempMsg);
                                    Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + tempMsg.getGno());
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(sMsgIntent);
                                    DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                }
                                break;
                            // A what-1 reply only goes to handleSyMessage, and tempMsg keeps its
                            // committing state.
                            case 1:
                                LoadChatDataUtils.handleSyMessage(msg, context);
                                break;
                        }
                    }
                }
            }, null, null);
        } else {

            // Offline takes the same rollback and refresh before the network toast.
            MsgDao.delTempMsg(x.getDb(MyApp.daoConfig), tempMsg.getTmpid());
            tempMsg.setIsCommitting("N");
            MsgDao.saveGmsg(x.getDb(MyApp.daoConfig), tempMsg);
            Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + tempMsg.getGno());
            LocalBroadcastManager.getInstance(context).sendBroadcast(sMsgIntent);
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
        }
    }

    //    图片处理
    public static void sendSinglePic(final Context context, final List<String> urls, final int type, final boolean dealImg, final SyLR gp) {
        // Runs on HttpUtil's executor. It prepares the first url, through DealImageUtils when
        // dealImg is true, builds a temporary picture message and saves it, refreshes the chat,
        // then starts GroupMsgSinglePicCommitService with gno and tmpid. Only urls.get(0) is used.
        HttpUtil.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String img;
                    if (dealImg) {
                        img = DealImageUtils.dealWithBmp(context, urls.get(0), type);
                    } else {
                        img = urls.get(0);
                    }
                    // An empty image result from the preparation step sends nothing and shows
                    // nothing.
                    if (!StringUtils.isEmpty(img)) {
                        GMsg msg = GetMsgUtils.createSinglePicMsg(img, gp.getGno());
                        // The kind follows tp: "25" gives "sq", anything else "gp". A non-null
                        // tfInfoStr then overrides it to "di".
                        updateGmsgType(msg, gp.getTp());
                        if (gp.getTfInfoStr() != null) {
                            msg.setMsgType(("di"));
                        }
                        // Saved as a temporary message, so the commit service can find it by the
                        // tmpid passed below.
                        MsgDao.saveTempGmsg(ViewHolderUtils.getDb(), msg);
                        Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + gp.getGno());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(sMsgIntent);
                        // The service is started after the list refresh, so the pending picture is
                        // already visible while it uploads.
                        Intent intent = new Intent(context, GroupMsgSinglePicCommitService.class);
                        intent.putExtra("gno", gp.getGno());
                        if (msg.getTmpid() != null) {
                            intent.putExtra("tmpid", msg.getTmpid());
                        }
                        context.startService(intent);
                    }
                } catch (Exception e) {
                    // Any exception, such as an empty urls list or a null gp, is logged, and the
                    // picture is not sent.
                    Log.e("DATA", e.getMessage(), e);
                }
            }
        });
    }

    /**
     * 分享到圈子
     *
     * @param context
     * @param gno
     * @param mid
     * @param listener
     */
    public static void shareToSq(final Context context, final String gno, String mid, final ActionCallbackListener<GMsg> listener) {
        // Shares message mid from gno into the sq kind. On error "0" it saves the reply as "sq",
        // refreshes gno's list and calls onSuccess. Offline, it shows the server-error text and
        // calls no listener method.
        if (NetUtils.isNetworkConnected(context)) {
            RequestParams rParams = new RequestParams(context.getString(R.string.http_service_url) + "/god/groupMsg/526091");
            rParams.addBodyParameter("gno", gno);
            rParams.addBodyParameter("mid", mid);
            HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.obj != null) {
                        switch (msg.what) {
                            case 0:
                                GMsg gMsg = GMsg.fromJson(msg.obj.toString());
                                if (gMsg != null) {
                                    if ("0".equals(gMsg.getError())) {
                                        gMsg.setMsgType("sq");
                                        MsgDao.saveGmsg(ViewHolderUtils.getDb(), gMsg);
                                        Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + gno);
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(sMsgIntent);
                                        listener.onSuccess(gMsg);
                                    } else {
                                        // Prefers the server's description, and falls back to the
                                        // generic text when it is null.
                                        if (gMsg.getError_description() != null) {
                                            DialogUtils.showMessage(context, gMsg.getError_description());
                                        } else {
                                            DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                        }
                                        listener.onFailure(null, null);
                                    }
                                } else {
                                    listener.onFailure(null, null);
                                    DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                }
                                break;
                            // A what-1 reply calls no listener method; only handleSyMessage
                            // reacts.
                            case 1:
                                LoadChatDataUtils.handleSyMessage(msg, context);
                                break;
                            // Other what codes call onFailure and also pass the message to
                            // handleSyMessage.
                            default:
                                listener.onFailure(null, null);
                                LoadChatDataUtils.handleSyMessage(msg, context);
                                break;
                        }
                    }
                }
            }, null, null);
        } else {
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
        }
    }

    /**
     * 加载直播间数据
     *
     * @param context
     * @param gno
     */
    public static void loadLiveData(final Context context, String gno) {

        // Looks up live rooms with gno sent as gnos, and shows the first one in
        // GpDialogUtils.showLiveDialog.
        if (NetUtils.isNetworkConnected(context)) {
            RequestParams rParams = new RequestParams(context.getString(R.string.http_service_url) + "/god/groupLiveRoom/256733");
            // An empty gno sends no gnos at all; what that request returns is decided by the
            // server.
            if (!StringUtils.isEmpty(gno)) {
                rParams.addBodyParameter("gnos", gno);
            }
            DialogUtils.showProgressWithContent("", context, context.getResources().getString(R.string.lb_loading), false);
            HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.obj != null) {
                        switch (msg.what) {
                            case 0:
                                LRoomResp resp = LRoomResp.fromJson(msg.obj.toString());
                                if (resp != null) {
                                    if ("0".equals(resp.getError())) {
                                        if (resp.getDatas() != null && resp.getDatas().size() > 0) {
                                            GpDialogUtils.showLiveDialog(context, resp.getDatas().get(0));

                                        }
                                        // On error "0" the clipboard is replaced with an empty
                                        // plain-text clip, whether or not a room came back.
                                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboard.setPrimaryClip(ClipData.newPlainText(null, null));
                                    } else if ("-1".equals(resp.getError())) {
                                        DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                    }
                                } else {
                                    DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                }
                                break;
                            case 1:
                                LoadChatDataUtils.handleSyMessage(msg, context);
                                break;
                        }
                    }
                    // Dismissed after every reply, including one with a null body.
                    DialogUtils.disProgress("");
                }
            }, null, null);
        } else {
            DialogUtils.disProgress("");
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
        }
    }

    /**
     * 加载加为好友数据
     */
    public static void loadFriendData(final Context context, String no) {

        // Looks up a user by no and opens FriendInfoAct with the parsed MyFriend. Only what 0 is
        // handled; other codes just close the dialog.
        if (NetUtils.isNetworkConnected(context)) {
            RequestParams rParams = new RequestParams(context.getString(R.string.http_service_url) + "/god/friend/806971");
            if (!StringUtils.isEmpty(no)) {
                rParams.addBodyParameter("no", no);
            }
            DialogUtils.showProgressWithContent("", context, context.getResources().getString(R.string.lb_loading), false);
            HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.obj != null) {
                        switch (msg.what) {
                            case 0:
                                MyFriend mf = MyFriend.fromJson(msg.obj.toString());
                                if (mf != null) {
                                    if ("0".equals(mf.getError())) {
                                        Intent intent = new Intent(context, FriendInfoAct.class);
                                        intent.putExtra("myFriend", mf);
                                        context.startActivity(intent);
                                        // The clipboard is emptied the same way as in
                                        // loadLiveData, after the activity starts.
                                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboard.setPrimaryClip(ClipData.newPlainText(null, null));
                                    } else if ("-1".equals(mf.getError())) {
                                        DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                    }
                                } else {
                                    DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                }
                                break;
                        }
                    }
                    // Dismissed after every reply, whatever its code.
                    DialogUtils.disProgress("");
                }
            }, null, null);
        } else {
            DialogUtils.disProgress("");
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
        }
    }

    /**
     * 请求错误统一处理
     *
     * @param msg
     * @param mContext
     */
    public static void handleSyMessage(Message msg, Context mContext) {
        // Any exception thrown inside, such as from a Context that can no longer show dialogs, is
        // swallowed.
        try {
            int error = 1000;
            // An xUtils HttpException supplies its HTTP status. Any other obj, including null,
            // counts as 1000.
            if (msg.obj instanceof HttpException) {
                error = ((HttpException) msg.obj).getCode();
            }
            switch (error) {
                // 1000 is logged and shown as the network-error text.
                case 1000:
                    Log.i("msg_err_1000", mContext.getString(R.string.msg_err_1000));
                    DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_1000));
                    break;
                // 401 signs the user out completely and sends them to the login screen.
                case 401:
                    // Local login state is cleared first, then the api is unregistered and
                    // mTencent is logged out, before any screen changes.
                    MyApp.loginOut();
                    MyApp.getInstance().api.unregisterApp();
                    MyApp.getInstance().mTencent.logout(mContext);
                    Intent msgIntent = new Intent("com.dalvadex.shangm.action.ACTION_DELETE_INDEX");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(msgIntent);
                    // LoginAct starts in a new task with the old task cleared, so the back button
                    // cannot return to the signed-out screens; ex_logout "Y" is passed along.
                    Intent intent = new Intent(mContext, LoginAct.class);
                    intent.putExtra("ex_logout", "Y");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    break;
                // -1 shows the server text. Other codes, such as 500, show nothing.
                case -1:
                    DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * True only when the message's content has an aoid and neither that aoid nor the sender's oid
     * is the user's open id. For example, with own id A, aoid B and sender C the result is true,
     * while aoid A gives false. A missing oid, no stored open id, or no aoid all give false.
     */
    public static boolean getTextMsgAtSomebody(GMsg lastestMsg) {
        boolean isAtSomebody = false;
        String myOpenId = LoginDao.getOpenId(ViewHolderUtils.getDb());
        if (lastestMsg.getOid() != null && !StringUtils.isEmpty(myOpenId)) {
            PushContent content = PushContent.fromJson(lastestMsg.getMsg());
            // The message body is parsed as PushContent; if it fails to parse or has no aoid, the
            // result stays false.
            if (content != null && content.getAoid() != null) {
                if (!content.getAoid().equals(myOpenId) && !lastestMsg.getOid().equals(myOpenId)) {
                    isAtSomebody = true;
                }
            }
        }
        return isAtSomebody;
    }

    /**
     * 记录广告点击
     *
     * @param context
     * @param gp
     * @param adId
     */
    public static void clickAdRecord(Context context, SyLR gp, String adId) {
        // Nothing is sent when gp or its gno is null.
        if (gp != null && gp.getGno() != null) {
            RequestParams para = new RequestParams(context.getString(R.string.http_service_url) + "/god/groupLiveRoom/861935");
            para.addBodyParameter("adId", adId);
            para.addBodyParameter("gno", gp.getGno());
            // Uses the three-argument HttpPost with no reply handler of its own, and nothing is
            // read from the reply.
            HttpUtil.getInstance().HttpPost(para, null, null);
        }
    }

    /**
     * 加载商品信息
     *
     * @param context
     * @param msg
     * @param purl
     */
    public static void loadGoodsData(final Context context, GMsg msg, LiveAdsPurl purl) {
        // The product id and the recommender's oid come from the message's JSON when msg is given,
        // otherwise from purl; msg wins when both are passed.
        if (NetUtils.isNetworkConnected(context)) {
            String prodId = null;
            String oid = null;
            if (msg != null) {
                SyGoodsPayInfoModel gpi = SyGoodsPayInfoModel.fromJson(msg.getMsg());
                if (gpi == null) {
                    // A message body that fails to parse returns silently.
                    return;
                }
                prodId = gpi.getProdId();
                oid = gpi.getRecOpenId();
            } else if (purl != null) {
                // The LiveAdsPurl branch supplies both values directly, with no parsing.
                prodId = purl.getProdid();
                oid = purl.getOid();
            }

            // isLoading set, a null prodId or a null oid each show the busy text. The flag is read
            // here but never set by this method.
            if (!isLoading && prodId != null && oid != null) {
                RequestParams rParams = new RequestParams(context.getString(R.string.http_service_url) + "/god/prodNew/362576");
                rParams.addBodyParameter("prodId", prodId);
                rParams.addBodyParameter("oid", oid);
                DialogUtils.showProgressWithContent("", context, context.getResources().getString(R.string.lb_loading), false);
                HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.obj != null) {
                            switch (msg.what) {
                                case 0:
                                    final SyGoods newGoods = SyGoods.fromJson(msg.obj.toString());
                                    if (newGoods != null) {
                                        // A product gets a group row keyed by its prodId. A
                                        // missing row is created with tp "20", otp "BS", ep "Y",
                                        // st "N", and the product's con as its name.
                                        SyLR syLR = GpDao.getSyGp(ViewHolderUtils.getDb(), newGoods.getProdId());
                                        if (syLR == null) {
                                            syLR = new SyLR();
                                            syLR.setGno(newGoods.getProdId());
                                            syLR.setEp("Y");
                                            syLR.setNm(newGoods.getCon());
                                            syLR.setSt("N");
                                            syLR.setTp("20");
                                            syLR.setOtp("BS");
                                            GpDao.saveSyGp(ViewHolderUtils.getDb(), syLR);
                                        }

                                        syLR.setOtp("BS");
                                        // GoodsIntroduceAct opens 500 ms later with the product id
                                        // as gno and the parsed product.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = new Intent(context, GoodsIntroduceAct.class);
                                                intent.putExtra("gno", newGoods.getProdId());
                                                intent.putExtra("prod", newGoods);
                                                context.startActivity(intent);
                                            }
                                        }, 500);
                                    }
                                    break;
                                case 1:
                                    // A what-1 reply shows the server text without going through
                                    // handleSyMessage, so a 401 here does not sign the user out.
                                    DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                    break;
                            }
                        }
                        // Dismissed after every reply, including a null body.
                        DialogUtils.disProgress("");
                    }
                }, null, null);

            } else {
                DialogUtils.showMessage(context, context.getString(R.string.msg_err_600));
            }
        } else {
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
        }
    }


    /**
     * 最近的购物车，商品数据
     *
     * @param context
     */
    public static void getNearByProDataAndInterLiveRoom(final Context context, final String gno, final String proId, final ActionCallbackListener<SyLR> listener) {
        // A null gno does nothing. With a local row, proId and today's date are recorded on it,
        // product data is fetched, and the stored row is reported. Otherwise the user joins with
        // fav "Y", the row is saved or updated with proId and today, product data is fetched, and
        // the fetched row is reported.
        if (gno != null) {
            final boolean isExistGp = GpDao.isExistGp(ViewHolderUtils.getDb(), gno);
            if (isExistGp) {
                final SyLR old = GpDao.getSyGp(ViewHolderUtils.getDb(), gno);
                // The update uses old's gno, and old is read from the table right after isExistGp
                // found it.
                GpDao.updateServiceProId(ViewHolderUtils.getDb(), old.getGno(), proId, DateUtil.getToday());

                requestNearByProData(context, gno, proId, new ActionCallbackListener<SyLR>() {
                    @Override
                    public void onSuccess(SyLR data) {
                        // onSuccess gets old, the row read before the fetch, not the data the
                        // fetch returned.
                        listener.onSuccess(old);
                    }
                    @Override
                    public void onFailure(String errorEvent, String message) {
                        listener.onFailure(null, null);
                    }
                });
            } else {
                if (NetUtils.isNetworkConnected(context)) {
                    RequestParams params = new RequestParams(context.getString(R.string.http_service_url) + "/god/group/973538");
                    params.addBodyParameter("gno", gno);
                    params.addBodyParameter("oids", LoginDao.getOpenId(ViewHolderUtils.getDb()));
                    // Joining here uses fav "Y", unlike enterRoom, which sends "N".
                    params.addBodyParameter("fav", "Y");
                    DialogUtils.showProgressWithContent("", context, context.getResources().getString(R.string.lb_loading), false);
                    HttpUtil.getInstance().HttpPost(params, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            DialogUtils.disProgress("");
                            if (msg.obj != null) {
                                switch (msg.what) {
                                    case 0:
                                        SyLR gf = SyLR.fromJson(msg.obj.toString());
                                        if ("0".equals(gf.getError())) {
                                            SyLR old = GpDao.getSyGp(ViewHolderUtils.getDb(), gf.getGno());
                                            // A new row gets proId and today before its first
                                            // save; an existing row is updated in place with the
                                            // same values.
                                            if (old == null) {
                                                gf.setServiceProId(proId);
                                                gf.setServiceProDate(DateUtil.getToday());
                                                GpDao.saveSyGp(ViewHolderUtils.getDb(), gf);
                                            } else {
                                                GpDao.updateServiceProId(ViewHolderUtils.getDb(), gf.getGno(), proId, DateUtil.getToday());
                                            }

                                            // The product fetch runs only after the join
                                            // succeeded. Its result, not the join reply, goes to
                                            // the listener.
                                            requestNearByProData(context, gf.getGno(), proId, new ActionCallbackListener<SyLR>() {
                                                @Override
                                                public void onSuccess(SyLR data) {
                                                    listener.onSuccess(data);
                                                }

                                                @Override
                                                public void onFailure(String errorEvent, String message) {
                                                    listener.onFailure(null, null);
                                                }
                                            });
                                        } else if ("-1".equals(gf.getError())) {
                                            listener.onFailure(null, null);
                                            DialogUtils.showMessageCenter(context, context.getString(R.string.msg_err_600));
                                            DialogUtils.disProgress("");
                                        } else {
                                            listener.onFailure(null, null);
                                            DialogUtils.showMessageCenter(context, context.getString(R.string.msg_err_600));
                                            DialogUtils.disProgress("");
                                        }
                                        break;
                                    // A what-1 reply also lands here and only calls onFailure,
                                    // without handleSyMessage.
                                    default:
                                        listener.onFailure(null, null);
                                        break;
                                }
                            }
                        }
                    }, null, null);
                } else {
                    // Offline, the listener hears first and then the busy text is shown, not the
                    // network text.
                    listener.onFailure(null, null);
                    DialogUtils.showMessage(context, context.getString(R.string.msg_err_600));
                }
            }
        }
    }

    /**
     * 拉取最近的购物车间商品数据
     *
     * @param context
     * @param gno
     * @param proId
     * @param listener
     */
    public static void requestNearByProData(final Context context, final String gno, final String proId, final ActionCallbackListener<SyLR> listener) {
        // Posts prodId and gno with no network check. On error "0" it saves or updates the
        // returned row with proId and today's date, then calls onSuccess.
        RequestParams proDataParams = new RequestParams(context.getString(R.string.http_service_url) + "/god/prodNew/267573");
        proDataParams.addBodyParameter("prodId", proId);
        proDataParams.addBodyParameter("gno", gno);
        DialogUtils.showProgressWithContent("", context, context.getResources().getString(R.string.lb_loading), false);
        HttpUtil.getInstance().HttpPost(proDataParams, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                DialogUtils.disProgress("");
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            SyLR gf = SyLR.fromJson(msg.obj.toString());
                            if (gf != null && "0".equals(gf.getError())) {
                                // The same new-or-update rule as the join path: a new row gets the
                                // two service fields before its first save.
                                SyLR old = GpDao.getSyGp(ViewHolderUtils.getDb(), gf.getGno());
                                if (old == null) {
                                    gf.setServiceProId(proId);
                                    gf.setServiceProDate(DateUtil.getToday());
                                    GpDao.saveSyGp(ViewHolderUtils.getDb(), gf);
                                } else {
                                    GpDao.updateServiceProId(ViewHolderUtils.getDb(), gf.getGno(), proId, DateUtil.getToday());
                                }
                                DialogUtils.disProgress("");
                                listener.onSuccess(gf);
                            } else if (gf != null && "-1".equals(gf.getError())) {
                                listener.onFailure(null, null);
                                DialogUtils.showMessageCenter(context, context.getString(R.string.msg_err_600));
                                DialogUtils.disProgress("");
                            } else {
                                listener.onFailure(null, null);
                                DialogUtils.showMessageCenter(context, context.getString(R.string.msg_err_600));
                                DialogUtils.disProgress("");
                            }
                            break;
                        // A what-1 reply and any other code only call onFailure, with no toast or
                        // handleSyMessage.
                        default:
                            listener.onFailure(null, null);
                            break;
                    }
                }
            }
        }, null, null);
    }

    /**
     * 条码识别
     *
     * @param context
     * @param barcode
     */
    public static void getBarCode(final Context context, String barcode, final ActionCallbackListener<BarCode> listener) {
        // Resolves barcode bc to a group. Success is judged by getSuccess "0", while the failure
        // split reads getError.
        RequestParams proDataParams = new RequestParams(context.getString(R.string.http_service_url) + "/god/group/269899");
        proDataParams.addBodyParameter("bc", barcode);
        DialogUtils.showProgressWithContent("", context, context.getResources().getString(R.string.lb_loading), false);
        HttpUtil.getInstance().HttpPost(proDataParams, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                DialogUtils.disProgress("");
                if (msg.obj != null) {
                    // The body is parsed whatever msg.what is, so on a what-1 reply the failure
                    // object's text is fed to BarCode.fromJson.
                    final BarCode result = BarCode.fromJson(msg.obj.toString());
                    if (result != null && "0".equals(result.getSuccess())) {
                        // Enters through the three-argument enterRoom. That method never calls
                        // onFailure, so when it finds the device offline or busy, neither callback
                        // here runs.
                        enterRoom(context, result.getGno(), new ActionCallbackListener<SyLR>() {
                            @Override
                            public void onSuccess(SyLR data) {
                                listener.onSuccess(result);
                            }

                            @Override
                            public void onFailure(String errorEvent, String message) {
                                listener.onFailure(null, null);
                            }
                        });
                    } else if (result != null && "-1".equals(result.getError())) {
                        // error "-1" shows the scan-failure text; anything else that is not a
                        // success shows the busy text.
                        listener.onFailure(null, null);
                        DialogUtils.showMessageCenter(context, context.getString(R.string.lb_scan_fail));
                    } else {
                        listener.onFailure(null, null);
                        DialogUtils.showMessageCenter(context, context.getString(R.string.msg_err_600));
                    }
                } else {
                    listener.onFailure(null, null);
                }
            }
        }, null, null);
    }

    /**
     * Takes a product id directly. No oid is sent and no isLoading check is made. It creates the
     * same product row if missing and opens GroupChatAct 500 ms later.
     */
    public static void loadGoodsData(final Context context, String prodId, final ActionCallbackListener<SyGoods> listener) {
        if (NetUtils.isNetworkConnected(context)) {
            if (prodId != null) {
                RequestParams rParams = new RequestParams(context.getString(R.string.http_service_url) + "/god/prodNew/362576");
                rParams.addBodyParameter("prodId", prodId);
                DialogUtils.showProgressWithContent("", context, context.getResources().getString(R.string.lb_loading), false);
                HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        DialogUtils.disProgress("");
                        // msg is also checked for null; a null msg or body calls onFailure.
                        if (msg != null && msg.obj != null) {
                            switch (msg.what) {
                                case 0:
                                    final SyGoods newGoods = SyGoods.fromJson(msg.obj.toString());
                                    if (newGoods != null) {
                                        // Looks up or creates the product's group row, keyed by
                                        // prodId, exactly as the other loadGoodsData does.
                                        SyLR syLR = GpDao.getSyGp(ViewHolderUtils.getDb(), newGoods.getProdId());
                                        if (syLR == null) {
                                            syLR = new SyLR();
                                            syLR.setGno(newGoods.getProdId());
                                            syLR.setEp("Y");
                                            syLR.setNm(newGoods.getCon());
                                            syLR.setSt("N");
                                            syLR.setTp("20");
                                            syLR.setOtp("BS");
                                            GpDao.saveSyGp(ViewHolderUtils.getDb(), syLR);
                                        }

                                        syLR.setOtp("BS");
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = new Intent(context, GroupChatAct.class);
                                                intent.putExtra("gno", newGoods.getProdId());
                                                intent.putExtra("prod", newGoods);
                                                // A title extra is added only when the product's con
                                                // is non-empty.
                                                if (!StringUtils.isEmpty(newGoods.getCon())) {
                                                    intent.putExtra("title", newGoods.getCon());
                                                }
                                                context.startActivity(intent);
                                            }
                                        }, 500);
                                        // onSuccess runs at once, before the delayed activity
                                        // start.
                                        listener.onSuccess(newGoods);
                                    } else {
                                        listener.onFailure(null, null);
                                        DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                    }
                                    break;
                                case 1:
                                    listener.onFailure(null, null);
                                    DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                    break;
                                // A what-1 reply shows the server text above, and any other code
                                // only calls onFailure.
                                default:
                                    listener.onFailure(null, null);
                                    break;
                            }
                        } else {
                            listener.onFailure(null, null);
                        }
                    }
                }, null, null);
            } else {
                listener.onFailure(null, null);
                DialogUtils.showMessage(context, context.getString(R.string.msg_err_600));
            }
        } else {
            listener.onFailure(null, null);
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
        }
    }

    /**
     * 关键字查询商品数据
     *
     * @param context
     * @param keyword
     * @param listener
     */
    public static void getKeyData(final Context context, String keyword, final ActionCallbackListener<SyGoodsPage> listener) {
        // Searches products by keyword. A page with at least one product opens SyGoodsLrAct under
        // a fixed search title; an empty or missing list counts as failure and shows the server
        // text.
        if (NetUtils.isNetworkConnected(context)) {
            RequestParams rParams = new RequestParams(context.getResources().getString(R.string.http_service_url) + "/god/prodNew/689825");
            rParams.addBodyParameter("keyword", keyword);
            DialogUtils.showProgressWithContent("", context, context.getResources().getString(R.string.lb_loading), false);
            HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    DialogUtils.disProgress("");
                    if (msg != null && msg.obj != null) {
                        switch (msg.what) {
                            case 0:
                                SyGoodsPage goodsPage = SyGoodsPage.fromJson(msg.obj.toString());
                                if (goodsPage != null && goodsPage.getProds() != null && goodsPage.getProds().size() > 0) {
                                    Intent intent = new Intent(context, SyGoodsLrAct.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", "关键字搜索");
                                    // The product list must implement Serializable for this cast,
                                    // as ArrayList does.
                                    bundle.putSerializable("prod", (Serializable) goodsPage.getProds());
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                    listener.onSuccess(goodsPage);
                                } else {
                                    listener.onFailure(null, null);
                                    DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                }
                                break;
                            case 1:
                                listener.onFailure(null, null);
                                DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                break;
                            default:
                                listener.onFailure(null, null);
                                break;
                        }
                    } else {
                        listener.onFailure(null, null);
                    }
                }
            }, null, null);
        } else {
            listener.onFailure(null, null);
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
        }
    }

    /**
     * Posts to the scanned url itself rather than a service path, and on error "0" dispatches
     * through showBlankResult. An empty url does nothing and calls no listener method.
     */
    public static void loadBlankCode(final Context context, String url, final ActionCallbackListener<BlankQrResult> listener) {
        if (!StringUtils.isEmpty(url)) {
            RequestParams params = new RequestParams(url);
            DialogUtils.showProgressWithContent("", context, context.getResources().getString(R.string.lb_loading), false);
            HttpUtil.getInstance().HttpPost(params, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    DialogUtils.disProgress("");
                    if (msg.obj != null) {
                        switch (msg.what) {
                            case 0:
                                final BlankQrResult result = BlankQrResult.fromJson(msg.obj.toString());
                                if (result != null && "0".equals(result.getError())) {
                                    // The outer listener gets the parsed result only after the
                                    // dispatch reports success. A dispatch failure shows the
                                    // scan-failure text.
                                    showBlankResult(context, result, new ActionCallbackListener<EntityData>() {
                                        @Override
                                        public void onSuccess(EntityData data) {
                                            listener.onSuccess(result);
                                        }

                                        @Override
                                        public void onFailure(String errorEvent, String message) {
                                            DialogUtils.showMessageCenter(context, context.getString(R.string.lb_scan_fail));
                                            listener.onFailure(null, null);
                                        }
                                    });
                                } else if (result != null && "-1".equals(result.getError())) {
                                    listener.onFailure(null, null);
                                    DialogUtils.showMessageCenter(context, context.getString(R.string.lb_scan_fail));
                                } else {
                                    listener.onFailure(null, null);
                                    DialogUtils.showMessageCenter(context, context.getString(R.string.msg_err_600));
                                }
                                break;
                            case 1:
                                listener.onFailure(null, null);
                                // A what-1 reply shows the network text directly, without
                                // handleSyMessage.
                                DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
                                break;
                            default:
                                listener.onFailure(null, null);
                                break;
                        }
                    } else {
                        listener.onFailure(null, null);
                    }
                }
            }, null, null);
        }
    }

    /**
     * Acts on operType with val as its argument. An empty val does nothing and calls no listener
     * method.
     */
    public static void showBlankResult(final Context context, BlankQrResult blankResult, final ActionCallbackListener<EntityData> listener) {
        if (!StringUtils.isEmpty(blankResult.getVal())) {
            String val = blankResult.getVal();
            if (StringUtils.isEmpty(blankResult.getOperType())) {
                //跳转活动页
                Intent intent = new Intent(context, AdWebActivity.class);
                // No operType opens val as a web page.
                intent.putExtra("url", val);
                context.startActivity(intent);
                listener.onSuccess(null);
            } else {
                String blankCode = blankResult.getOperType();
                // The operType codes are compared as strings, so "02" or " 2" fall through to the
                // last else.
                if ("2".equals(blankCode)) {
                    //进群
                    enterRoom(context, val);
                    // Goes through the listener-less enterRoom, so success is reported at once,
                    // even if the later join fails.
                    listener.onSuccess(null);
                } else if ("3".equals(blankCode)) {
                    //最优群
                    Intent intent = new Intent(context, BestGroupChatAct.class);
                    // BestGroupChatAct gets val as gno and ext as its title.
                    intent.putExtra("gno", val);
                    intent.putExtra("title", blankResult.getExt());
                    context.startActivity(intent);
                    listener.onSuccess(null);
                } else if ("4".equals(blankCode)) {
                    //关键字查询数据
                    getKeyData(context, val, new ActionCallbackListener<SyGoodsPage>() {
                        // Search results from getKeyData decide the outcome; a search with no
                        // products reports failure.
                        @Override
                        public void onSuccess(SyGoodsPage data) {
                            listener.onSuccess(null);
                        }

                        @Override
                        public void onFailure(String errorEvent, String message) {
                            listener.onFailure(null, null);
                        }
                    });
                } else if ("5".equals(blankCode)) {
                    //查找商品数据
                    loadGoodsData(context, val, new ActionCallbackListener<SyGoods>() {
                        // Success follows loadGoodsData's listener, which reports before its
                        // delayed activity start.
                        @Override
                        public void onSuccess(SyGoods data) {
                            listener.onSuccess(null);
                        }

                        @Override
                        public void onFailure(String errorEvent, String message) {
                            listener.onFailure(null, null);
                        }
                    });
                } else if ("6".equals(blankCode)) {
                    //跳转活动页
                    Intent intent = new Intent(context, AdWebActivity.class);
                    // operType "6" opens val as a web page, the same as having no operType.
                    intent.putExtra("url", val);
                    context.startActivity(intent);
                    listener.onSuccess(null);
                } else {
                    // Any unlisted operType reports success without doing anything.
                    listener.onSuccess(null);
                }
            }
        }
    }

    /**
     * Fetches live room data for gno and opens the first room with enterBestGroup. A null gno does
     * nothing; offline shows the network text without calling onFailure.
     */
    public static void getLiveRoomDatas(final Context context, String gno, final ActionCallbackListener<List<GMsg>> listener) {
        if (NetUtils.isNetworkConnected(context)) {
            if (gno != null) {
                RequestParams params = new RequestParams(context.getString(R.string.http_service_url) + "/god/groupLiveRoom/256733");
                params.addBodyParameter("gnos", gno);
                DialogUtils.showProgressWithContent("", context, context.getResources().getString(R.string.lb_loading), false);
                HttpUtil.getInstance().HttpPost(params, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        DialogUtils.disProgress("");
                        if (msg.obj != null) {
                            switch (msg.what) {
                                case 0:
                                    LRoomResp liveResp = LRoomResp.fromJson(msg.obj.toString());
                                    // At least one room must come back. The error code is not
                                    // checked, only that data is present.
                                    if (liveResp != null && liveResp.getDatas() != null && liveResp.getDatas().size() > 0) {
                                        LRoom room = liveResp.getDatas().get(0);
                                        enterBestGroup(context, room, new ActionCallbackListener<EntityData>() {
                                            @Override
                                            public void onSuccess(EntityData data) {
                                                listener.onSuccess(null);
                                            }

                                            @Override
                                            public void onFailure(String errorEvent, String message) {
                                                listener.onFailure(null, null);
                                            }
                                        });
                                    } else {
                                        listener.onFailure(null, null);
                                        DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                    }
                                    break;
                                // A what-1 reply fails with the server text, not through
                                // handleSyMessage.
                                case 1:
                                    listener.onFailure(null, null);
                                    DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                    break;
                                default:
                                    listener.onFailure(null, null);
                                    break;
                            }
                        }
                    }
                }, null, null);
            }
        } else {
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
        }
    }

    /**
     * 转入最优群
     *
     * @param context
     * @param room
     */
    public static void enterBestGroup(final Context context, LRoom room, final ActionCallbackListener<EntityData> listener) {
        // Builds the BestGroupChatAct intent from the room: gno, oid, title, first image as ico
        // when there is one, changeSelected and adminIds. A null room calls onFailure.
        if (room != null) {
            Intent intent = new Intent(context, BestGroupChatAct.class);
            intent.putExtra("gno", room.getGno());
            intent.putExtra("oid", room.getOid());
            intent.putExtra("title", room.getNm());
            if (room.getIgs() != null && room.getIgs().size() > 0) {
                intent.putExtra("ico", room.getIgs().get(0));
            }
            intent.putExtra("changeSelected", room.getChangeSelected());
            // getAdminIds must return an ArrayList or null, because any other List type makes this
            // cast throw.
            intent.putStringArrayListExtra("adminIds", (ArrayList<String>) room.getAdminIds());

            // A minimal SyLR carrying only gno, name, oid and isService travels as the gp extra.
            // It is not saved to the database.
            SyLR gp = new SyLR();
            gp.setGno(room.getGno());
            gp.setNm(room.getNm());
            gp.setOid(room.getOid());
            gp.setIsService(room.getIsService());
            intent.putExtra("gp", gp);
            context.startActivity(intent);
            // Reported right after startActivity, before the new screen has run.
            listener.onSuccess(null);
        } else {
            listener.onFailure(null, null);
        }
    }

    public static void getLineProduct(final Context context, String proTid, final ActionCallbackListener<EntityData> listener) {
        // Posts tid to the gtd path and reads the reply as an LRoomResp, opening its first room
        // with enterBestGroup just as getLiveRoomDatas does. There is no network check and no
        // progress of its own, yet the handler dismisses the "" key.
        RequestParams params = new RequestParams(context.getString(R.string.http_service_url) + "/god/custrip/v2/gtd");
        params.addBodyParameter("tid", proTid);
        HttpUtil.getInstance().HttpPost(params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                DialogUtils.disProgress("");
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            // The error code is not checked; any reply with at least one room
                            // opens it.
                            LRoomResp liveResp = LRoomResp.fromJson(msg.obj.toString());
                            if (liveResp != null && liveResp.getDatas() != null && liveResp.getDatas().size() > 0) {
                                LRoom room = liveResp.getDatas().get(0);
                                enterBestGroup(context, room, new ActionCallbackListener<EntityData>() {
                                    @Override
                                    public void onSuccess(EntityData data) {
                                        listener.onSuccess(null);
                                    }

                                    @Override
                                    public void onFailure(String errorEvent, String message) {
                                        listener.onFailure(null, null);
                                    }
                                });
                            } else {
                                listener.onFailure(null, null);
                                DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                            }
                            break;
                        case 1:
                            listener.onFailure(null, null);
                            DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                            break;
                        default:
                            listener.onFailure(null, null);
                            break;
                    }
                }
            }
        }, null, null);
    }

    /**
     * 通过扫码加群
     *
     * @param context
     * @param code
     */
    public static void addMemForScanCode(final Context context, String code, String openId, final ActionCallbackListener<SyLR> listener) {
        // Joins the logged-in user, using the uoid from UserProfileDao, to group code with fav
        // "Y", adding cOid when openId is given. login must be non-null because its uoid is read
        // at once.
        LoginUser login = UserProfileDao.getLoginUserInfo(ViewHolderUtils.getDb());
        RequestParams params = new RequestParams(context.getString(R.string.http_service_url) + "/god/group/973538");
        params.addBodyParameter("gno", code);
        params.addBodyParameter("fav", "Y");
        params.addBodyParameter("oids", login.getUoid());
        if (openId != null) {
            params.addBodyParameter("cOid", openId);
        }
        DialogUtils.showProgressWithContent("", context, context.getResources().getString(R.string.lb_loading), false);
        HttpUtil.getInstance().HttpPost(params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                DialogUtils.disProgress("");
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            SyLR gf = SyLR.fromJson(msg.obj.toString());
                            // Only error "0" saves and enters; the row is saved only if it is not
                            // already stored.
                            if ("0".equals(gf.getError())) {
                                SyLR old = GpDao.getSyGp(ViewHolderUtils.getDb(), gf.getGno());
                                if (old == null) {
                                    GpDao.saveSyGp(ViewHolderUtils.getDb(), gf);
                                }

                                Intent groupIntent1 = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_HIDE_UPDATE");
                                groupIntent1.putExtra("gno", gf.getGno());
                                LocalBroadcastManager.getInstance(context).sendBroadcast(groupIntent1);

                                // A tp "25" group also sends ACTION_TRIP_SHARE_PULL_NEW_DATA
                                // before entering.
                                if (gf.getTp().equals("25")) {
                                    Intent mIntent = new Intent("com.dalvadex.shangm.action.ACTION_TRIP_SHARE_PULL_NEW_DATA");
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
                                }

                                // Entering goes through the three-argument enterRoom, so the tp
                                // "25" routing and the listener result come from there.
                                LoadChatDataUtils.enterRoom(context, gf.getGno(), new ActionCallbackListener<SyLR>() {
                                    @Override
                                    public void onSuccess(SyLR data) {
                                        listener.onSuccess(data);
                                    }

                                    @Override
                                    public void onFailure(String errorEvent, String message) {
                                        listener.onFailure(null, null);
                                    }
                                });
                            } else if ("-1".equals(gf.getError())) {
                                listener.onFailure(null, null);
                                DialogUtils.showMessageCenter(context, context.getString(R.string.msg_err_600));
                            } else {
                                listener.onFailure(null, null);
                                DialogUtils.showMessageCenter(context, context.getString(R.string.msg_err_600));
                            }
                            break;
                        // A what-1 reply shows the busy text directly, not through
                        // handleSyMessage.
                        case 1:
                            listener.onFailure(null, null);
                            DialogUtils.showMessageCenter(context, context.getString(R.string.msg_err_600));
                            break;
                        default:
                            listener.onFailure(null, null);
                            break;
                    }
                }
            }
        }, null, null);
    }

    /**
     * 二维码/条形码字符串编码转换
     *
     * @param str 扫码得到的字符串
     * @return String
     */
    public static String recode(String str) {
        // An UnsupportedEncodingException leaves formart as the empty string, which is then
        // returned.
        String formart = "";
        try {
            // Text made only of chars that fit ISO-8859-1 is re-read as GB2312: each char is
            // turned back into its single byte and the bytes are decoded again. Pure ASCII comes
            // back unchanged, because both charsets agree on it.
            boolean ISO = Charset.forName("ISO-8859-1").newEncoder().canEncode(str);
            if (ISO) {
                formart = new String(str.getBytes("ISO-8859-1"), "GB2312");
                Log.i("1234      ISO8859-1", formart);
            } else {
                // Text that contains a char outside ISO-8859-1 is returned as it is.
                formart = str;
                Log.i("1234      stringExtra", str);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return formart;
    }

    /**
     * 判断扫码的类型（是否是链接）
     *
     * @param resultString 扫码的路径
     * @return "PURE_NUM"是条形码 "TYPE_PERSON"个人 "TYPE_GROUP"群 "TYPE_PRODUCT"商品 "TYPE_URL"链接 "TYPE_TEXT"文本
     */
    public static String judgeScanType(String resultString) {
        // Links are classified by the first substring test that matches, in the order shown, so a
        // link containing both /p/ and /g/ is TYPE_PERSON. A null input returns null.
        String scanType = null;
        if (resultString != null) {
            if (resultString.contains("http://") || resultString.contains("https://")) {
                // The first keyword test sends such links to TYPE_URL before any path test is
                // made.
                if (resultString.contains("weixin")) {
                    scanType = "TYPE_URL";
                } else if (resultString.contains("/p/")) {
                    scanType = "TYPE_PERSON";
                } else if (resultString.contains("/g/")) {
                    scanType = "TYPE_GROUP";
                } else if (resultString.contains("/cl/")) {
                    scanType = "TYPE_PRODUCT";
                } else {
                    scanType = "TYPE_URL";
                }
            } else {
                // isPureNum accepts the empty string, so "" is classed PURE_NUM; "123" is PURE_NUM
                // and "12a" is TYPE_TEXT.
                if (isPureNum(resultString)) {
                    scanType = "PURE_NUM";
                } else {
                    scanType = "TYPE_TEXT";
                }
            }
        }
        return scanType;
    }


    /**
     * 截取扫描人的二维码url中的编码：先截取到最后一个"/"之后的部分，再判断是否含有"/"或"?"，有则分割后取第一段
     *
     * @param result （扫描人的二维码的url）
     * @return 扫描人二维码的openId
     */
    public static String scanPersonCode(String result) {
        // Takes the text after the last slash. For example, x/p/abc?y=1 gives abc?y=1, which the ?
        // branch below cuts to abc. A string with no slash is used whole.
        int start = result.lastIndexOf("/");
        int end = result.length();
        String s = result.substring(start + 1, end);

        String code = "";
        if (s.indexOf("/") > -1) {
            String[] ss = s.split("/");
            if (ss != null && ss.length > 0) {
                code = ss[0];
            }
        } else if (s.indexOf("?") > -1) {
            // split takes a regex, so ? is escaped; only the part before the first ? is kept.
            String[] ss = s.split("\\?");
            if (ss != null && ss.length > 0) {
                code = ss[0];
            }
        } else {
            code = s;
        }
        return code;
    }

    /**
     * 从该url中截取"/g/"之后的编码
     *
     * @param result
     * @return
     */
    public static String scanLiveEssenceCode(String result) {
        // Takes everything after the last /g/, so x/g/12?selDate=5 gives 12?selDate=5. With no
        // /g/, lastIndexOf gives -1 and the substring starts at index 2.
        int start = result.lastIndexOf("/g/");
        int end = result.length();
        String liveEssenceCode = result.substring(start + 3, end);
        // The ? cut happens only when selDate appears, so x/g/12?a=1 keeps 12?a=1 in full.
        if (liveEssenceCode.indexOf("selDate") > -1) {
            // [?] is a character class, which matches a literal ? without escaping; ss[0] is the
            // part before the first ?.
            String[] ss = liveEssenceCode.split("[?]");
            if (ss != null && ss.length > 0) {
                liveEssenceCode = ss[0];
            }
        }
        return liveEssenceCode;
    }


    /**
     * 判断是否是条形码
     *
     * @param str
     * @return
     */
    public static boolean isPureNum(String str) {
        // Matches zero or more ASCII digits over the whole string, so "" and "007" are true and
        // "1.5" is false. A null str throws.
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(str);
        return m.matches();
    }


    /**
     * 发新品
     *
     * @param context
     * @param gno
     */
    public static void getNewProd(Context context, final String gno, final ActionCallbackListener<List<GMsg>> listener) {
        // Fetches goods messages for gno and passes msgResp.getDatas() to onSuccess, rather than
        // getMsgs() as the load methods do. Nothing is stored locally.
        RequestParams params = new RequestParams(context.getString(R.string.http_service_url) + "/god/groupLiveRoom/getDianshang");
        params.addBodyParameter("gno", gno);
        HttpUtil.getInstance().HttpPost(params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            GMsgResp msgResp = GMsgResp.fromJson(msg.obj.toString());
                            if (msgResp != null) {
                                if ("0".equals(msgResp.getError())) {
                                    // The list goes straight to the listener and may be null.
                                    listener.onSuccess(msgResp.getDatas());
                                } else {
                                    listener.onFailure(null, null);
                                    if ("-1".equals(msgResp.getError())) {
                                        DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                    } else {
                                        DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                    }
                                }
                            } else {
                                listener.onFailure(null, null);
                                DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                            }
                            break;
                        case 1:
                            listener.onFailure(null, null);
                            DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                            break;
                        default:
                            listener.onFailure(null, null);
                            break;
                    }
                }
            }
        }, null, null);
    }

    /**
     * 删除发送消息
     *
     * @param gMsg
     */
    public static void deleteMsg(final Context context, final GMsg gMsg, final String gno, final ActionCallbackListener<EntityData> listener) {
        // Posts the message's gmid. On error "0" the message is marked st "N" locally rather than
        // deleted, removed from MsgBestDao, and ACTION_GP_REMOVE_CHAT_MSG plus gno is broadcast
        // with the gmid.
        RequestParams params = new RequestParams(getSSL(context) + "/god/groupMsg/779563");
        params.addBodyParameter("gmid", gMsg.getGmid());
        HttpUtil.getInstance().HttpPost(params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                DialogUtils.disProgress("");
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            EntityData msgResp = EntityData.fromJson(msg.obj.toString());
                            if (msgResp != null) {
                                if ("0".equals(msgResp.getError())) {
                                    // Local changes happen before the broadcast, so the open chat
                                    // for gno can drop the message by its gmid.
                                    MsgDao.setGMsgSt(ViewHolderUtils.getDb(), gMsg.getGmid(), "N");
                                    MsgBestDao.delGMsgBest(ViewHolderUtils.getDb(), gMsg.getGmid());
                                    Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_REMOVE_CHAT_MSG" + gno);
                                    groupIntent.putExtra("gmid", gMsg.getGmid());
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(groupIntent);
                                    listener.onSuccess(msgResp);
                                } else {
                                    listener.onFailure(null, null);
                                    // error "-1" shows a fixed failure notice; other error codes
                                    // show the server text.
                                    if ("-1".equals(msgResp.getError())) {
                                        DialogUtils.showMessage(context, "下架失败");
                                    } else {
                                        DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                    }
                                }
                            } else {
                                listener.onFailure(null, null);
                                DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                            }
                            break;
                        case 1:
                            listener.onFailure(null, null);
                            DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                            break;
                        default:
                            listener.onFailure(null, null);
                            break;
                    }
                }
            }
        }, null, null);
    }

    /**
     * 进入单聊
     *
     * @param context
     * @param listener
     */
    public static void jionInSingleChat(final Context context, String oid, final ActionCallbackListener<SyLR> listener) {
        // The progress is shown before the open-id check. With no stored open id nothing more
        // happens: the dialog stays up and no listener method runs.
        DialogUtils.showProgressWithContent("", context, context.getResources().getString(R.string.lb_loading), false);
        String userOid = LoginDao.getOpenId(ViewHolderUtils.getDb());
        if (!StringUtils.isEmpty(userOid)) {
            // A contact whose group row is stored locally opens that group with no request.
            Contact cc = ContactDao.getContactByOid(ViewHolderUtils.getDb(), oid);
            SyLR gp = null;
            if (cc != null) {
                gp = GpDao.getSyGp(ViewHolderUtils.getDb(), cc.getGno());
            }
            if (gp != null && cc != null && !StringUtils.isEmpty(cc.getGno())) {
                Intent updateIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
                updateIntent.putExtra("gno", cc.getGno());
                LocalBroadcastManager.getInstance(context).sendBroadcast(updateIntent);

                DialogUtils.disProgress("");

                // ACTION_FINSH_GROUPCHAT is sent first, and enterRoom runs 50 ms later on this
                // thread's Looper.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.dalvadex.shangm.action.ACTION_FINSH_GROUPCHAT"));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enterRoom(context, cc.getGno());
                    }
                }, 50);
                // onSuccess runs before the delayed enterRoom opens the chat.
                listener.onSuccess(gp);
            } else if (NetUtils.isNetworkConnected(context)) {
                RequestParams rParams = new RequestParams(getSSL(context) + "/god/group/136329");
                // oids joins both ids with ##, so a and b give a##b.
                rParams.addBodyParameter("oids", userOid + "##" + oid);
                HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.obj != null) {
                            switch (msg.what) {
                                case 0:
                                    final SyLR gp = SyLR.fromJson(msg.obj.toString());
                                    if (gp != null) {
                                        if ("0".equals(gp.getError())) {
                                            // lt is set to the current time in seconds and pushSt
                                            // to "Y" on the reply. The row is saved with ep "Y"
                                            // only when no row exists yet.
                                            gp.setLt(DateUtil.getSysTimeSecond());
                                            gp.setPushSt("Y");
                                            SyLR tGp = GpDao.getSyGp(ViewHolderUtils.getDb(), gp.getGno());
                                            if (tGp == null) {
                                                gp.setEp("Y");
                                                GpDao.saveSyGp(ViewHolderUtils.getDb(), gp);
                                            }

                                            Intent bcintent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
                                            bcintent.putExtra("gno", gp.getGno());
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(bcintent);

                                            // The same finish-then-open sequence as the local
                                            // path, with the 50 ms delay.
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.dalvadex.shangm.action.ACTION_FINSH_GROUPCHAT"));
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    enterRoom(context, gp.getGno());
                                                }
                                            }, 50);
                                            listener.onSuccess(gp);
                                        } else {
                                            // The server's description is shown when present, then
                                            // onFailure runs.
                                            if (gp.getError_description() != null) {
                                                DialogUtils.showMessage(context, gp.getError_description());
                                            } else {
                                                DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                            }
                                            listener.onFailure(null, null);
                                        }
                                    } else {
                                        listener.onFailure(null, null);
                                        DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                    }
                                    break;
                                case 1:
                                    listener.onFailure(null, null);
                                    DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                    break;
                            }
                        }
                        DialogUtils.disProgress("");
                    }
                }, null, null);
            } else {
                // Offline closes the dialog and fails with the network text.
                DialogUtils.disProgress("");
                listener.onFailure(null, null);
                DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
            }
        }
    }

    public static void qjAddFri(final Context context, String openid, final ActionCallbackListener<EntityData> listener) {
        // Posts the scanned id as fid. Offline, it calls onFailure and shows the server text
        // rather than the network text.
        if (NetUtils.isNetworkConnected(context)) {
            DialogUtils.showProgressWithContent("", context, context.getResources().getString(R.string.lb_loading), false);
            RequestParams params = new RequestParams(context.getString(R.string.http_service_url) + "/god/friend/qjFdScan");
            params.addBodyParameter("fid", openid);
            HttpUtil.getInstance().HttpPost(params, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    DialogUtils.disProgress("");
                    if (msg.obj != null) {
                        switch (msg.what) {
                            case 0:
                                EntityData entityData = EntityData.fromJson(msg.obj.toString());
                                if (entityData != null) {
                                    if ("0".equals(entityData.getError())) {
                                        listener.onSuccess(entityData);
                                    } else {
                                        if (entityData.getError_description() != null) {
                                            DialogUtils.showMessage(context, entityData.getError_description());
                                        } else {
                                            DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                        }
                                        listener.onFailure(null, null);
                                    }
                                } else {
                                    listener.onFailure(null, null);
                                    DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                }
                                break;
                            case 1:
                                listener.onFailure(null, null);
                                DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                break;
                        }

                    }
                }
            }, null, null);
        } else {
            listener.onFailure(null, null);
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
        }
    }

    /**
     * 付费通知
     *
     * @param context
     * @param listener
     */
    public static void payNotiService(final Context context, String gno, final ActionCallbackListener<Payment> listener) {
        // Posts gno to pnco with no network check. Error "0" calls onSuccess. Other errors show
        // the server description in a confirm dialog, or the invalid-url toast when there is none,
        // and call no listener method.
        RequestParams rParams = new RequestParams(getSSL(context) + "/god/order/v2/pnco");
        rParams.addBodyParameter("gno", gno);

        DialogUtils.showProgress("", context, "", false);
        HttpUtil.getInstance().HttpPost(rParams, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                DialogUtils.disProgress("");

                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            Payment pay = Payment.fromJson(msg.obj.toString());
                            if (pay != null) {
                                if ("0".equals(pay.getError())) {
                                    listener.onSuccess(pay);
                                } else {
                                    if (pay.getError_description() != null && pay.getError_description().length() > 0) {
                                        DialogUtils.showConfirmDialog(context, pay.getError_description());
                                    } else {
                                        DialogUtils.showMessage(context, context.getString(R.string.lb_invalid_url));
                                    }
                                }
                            } else {
                                // A body that fails to parse shows LoadFuncUtils' network tip
                                // without calling the listener.
                                LoadFuncUtils.showNetTip(context, null);
                            }
                            break;
                        // A what-1 reply calls onFailure, handleSyMessage and the network tip in
                        // turn, so two notices can appear.
                        case 1:
                            listener.onFailure(null, null);
                            LoadChatDataUtils.handleSyMessage(msg, context);
                            LoadFuncUtils.showNetTip(context, null);
                            break;
                        // Other what codes only show the network tip.
                        default:
                            LoadFuncUtils.showNetTip(context, null);
                            break;
                    }
                }
            }
        }, null, null);
    }

    /**
     * 验证卖家信息
     */
    public static void getSellerData(final Context context, String oid, final ActionCallbackListener<EntityData> listener) {
        // Same shape as payNotiService against the qrValid path, posting oid.
        RequestParams rParams = new RequestParams(getSSL(context) + "/god/card/xcx/qrValid");
        rParams.addBodyParameter("oid", oid);

        DialogUtils.showProgress("", context, "", false);
        HttpUtil.getInstance().HttpPost(rParams, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                DialogUtils.disProgress("");

                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            EntityData entityData = EntityData.fromJson(msg.obj.toString());
                            if (entityData != null) {
                                // error "-2" also counts as success, so the listener must read
                                // getError to tell the two cases apart.
                                if ("0".equals(entityData.getError()) || "-2".equals(entityData.getError())) {
                                    listener.onSuccess(entityData);
                                } else {
                                    if (entityData.getError_description() != null && entityData.getError_description().length() > 0) {
                                        DialogUtils.showConfirmDialog(context, entityData.getError_description());
                                    } else {
                                        DialogUtils.showMessage(context, context.getString(R.string.lb_canot_scan_qrcode));
                                    }
                                }
                            } else {
                                // A body that fails to parse shows the network tip and calls no
                                // listener method.
                                LoadFuncUtils.showNetTip(context, null);
                            }
                            break;
                        // A what-1 reply calls onFailure, then handleSyMessage, then the network
                        // tip.
                        case 1:
                            listener.onFailure(null, null);
                            LoadChatDataUtils.handleSyMessage(msg, context);
                            LoadFuncUtils.showNetTip(context, null);
                            break;
                        default:
                            LoadFuncUtils.showNetTip(context, null);
                            break;
                    }
                }
            }
        }, null, null);
    }
}
