package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.chat.viewholder.ViewHolderUtils;
import com.dalvadex.shangm.act.follow.utils.FollowUtils;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.AppDao;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.msg.GMsgResp;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.DbManager;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * IntentService that pulls new messages for the one group named by the "gno" extra. It picks the
 * endpoint by group type, or hands off to GroupReceiveService when the group is not stored
 * locally.
 */
public class GroupMsgReceiveService extends IntentService {

    private static final String TAG = "msg";
    /*
    接收群消息接口
     */
    private static final String GROUP_MSG_API = "/god/groupMsg/263213";
    protected static MyApp mApp;
    private Context mContext = this;

    public GroupMsgReceiveService() {
        super(GroupMsgReceiveService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // mApp is static, so it is set by the first handled intent and shared afterwards.
        if (mApp == null) {
            mApp = (MyApp) getApplication();
        }

        String gno = intent.getStringExtra("gno");
        String fromPush = intent.getStringExtra("fromPush");
        String msgTp = intent.getStringExtra("msgTp");
        // Null-safe check: a gno containing "8888" sets the STOP_PULL cache entry to "N".
        if (gno != null && gno.contains("8888")) {
            mApp.saveCache("STOP_PULL", "N");
        }

        //是否接收过此群组
        SyLR gp = GpDao.getSyGp(ViewHolderUtils.getDb(), gno);
        if (gp != null) {
            //广播显示或隐藏
            Intent localIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_HIDE_UPDATE");
            localIntent.putExtra("gno", gno);
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(localIntent);

            // Type "25" goes to the sq endpoint only for an "sq" message on a group with no
            // tfInfoStr yet. Every other type "25" case goes to the di endpoint.
            if ("25".equals(gp.getTp())) {
                if ("sq".equals(msgTp) && gp.getTfInfoStr() == null) {
                    //申请
                    getSqData(gp);
                } else {
                    //请柬
                    getDiData(gp);
                }

            } else {
                //群
                getGpData(gp);
            }
        } else {

            // For a group not yet stored, the show/hide broadcast is sent only when the intent
            // came from a push.
            if (fromPush != null && fromPush.equals("Y")) {

                //广播显示或隐藏
                Intent localIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_HIDE_UPDATE");
                localIntent.putExtra("gno", gno);
                LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(localIntent);
            }

            //新建群，重新加载群资料加入数据库
            Intent msgIntent = new Intent();
            // The gno is not forwarded, only fromPush, and only when it is "Y".
            msgIntent.setClass(this, GroupReceiveService.class);
            if (fromPush != null && fromPush.equals("Y")) {
                msgIntent.putExtra("fromPush", fromPush);
            }
            startService(msgIntent);
        }

    }

    /**
     * [保存多条消息]
     */
    private void getGpData(final SyLR gp) {

        //本地未更新消息的时间戳
        String localMsgLts = AppDao.getTimeStamp(mApp.db, "com.dalvadex.shangm.action.ACTION_GP_REFRSH_NEW_DATA_LTS" + gp.getGno());
        // The timestamp key is per group (prefix + gno). A missing value is sent as an empty ults.
        if (StringUtils.isEmpty(localMsgLts)) {
            localMsgLts = "";
        }

        //保存消息
        RequestParams params = new RequestParams(getString(R.string.http_service_url) + GROUP_MSG_API);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        params.setCacheMaxAge(1000 * 30);
        //设置请求超时为60秒
        params.setConnectTimeout(60000);
        params.addBodyParameter("fromApp", MyApp.fromApp);

        DbManager db = x.getDb(MyApp.daoConfig);
        String token = LoginDao.getToken(db);
        // Without a token nothing is requested, saved or broadcast.
        if (StringUtils.isEmpty(token)) return;
        params.addBodyParameter("access_token", token);
        params.addBodyParameter("ults", localMsgLts);
        params.addBodyParameter("f", "N");
        params.addBodyParameter("gno", gp.getGno());
        // Asks for at most 60 messages per call. Anything beyond that waits for the next run.
        params.addBodyParameter("limit", "60");

        try {
            String s = x.http().postSync(params, String.class);
            Log.i(TAG, "\u4fdd\u5b58\u6d88\u606f=" + s);

            GMsgResp msgResp = GMsgResp.fromJson(s);

            // Nothing is saved or broadcast unless error is "0" and the list is non-empty.
            if ("0".equals(msgResp.getError()) && msgResp.getMsgs() != null && msgResp.getMsgs().size() > 0) {
                //加载入库
                if (msgResp.getMsgs() != null && msgResp.getMsgs().size() > 0) {
                    LoadChatDataUtils.saveListData(mContext, msgResp.getMsgs(), gp.getGno(), "gp", "N");
                }
                //接完消息，再更新群信息，主要是最近的数据
                FollowUtils.updateGroup(mContext, gp, true);

                //加载所有最近的聊天记录
                Intent msgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_FINISH");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(msgIntent);

                //通知窗口更新
                //只有接好了消息了才刷新数据
                Intent msgIntent1 = new Intent("com.dalvadex.shangm.action.ACTION_JPUSH_REFRSH_NEW_DATA_LTS" + gp.getGno());
                // cnt is the message count as a string, e.g. "60" when a full page came back.
                msgIntent1.putExtra("cnt", msgResp.getMsgs().size() + "");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(msgIntent1);

            }
        } catch (Throwable e) {
            // Request, parse and save errors are logged and swallowed. The group is retried on the
            // next intent.
            Log.i(TAG, "GroupMsgReceiveService#postSync@Throwable", e);
        }
    }

    /**
     * [保存多条消息]
     */
    private void getSqData(final SyLR gp) {

        //本地未更新消息的时间戳
        String localMsgLts = AppDao.getTimeStamp(mApp.db, "com.dalvadex.shangm.action.ACTION_SQ_REFRSH_NEW_DATA_LTS" + gp.getGno());
        // Same flow as getGpData, with the sq timestamp key, endpoint and "sq" save type.
        if (StringUtils.isEmpty(localMsgLts)) {
            localMsgLts = "";
        }

        //保存消息
        RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/ggmsq");
        params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        params.setCacheMaxAge(1000 * 30);
        //设置请求超时为60秒
        params.setConnectTimeout(60000);
        params.addBodyParameter("fromApp", MyApp.fromApp);

        DbManager db = x.getDb(MyApp.daoConfig);
        String token = LoginDao.getToken(db);
        if (StringUtils.isEmpty(token)) return;
        params.addBodyParameter("access_token", token);
        params.addBodyParameter("ults", localMsgLts);
        params.addBodyParameter("f", "N");
        params.addBodyParameter("gno", gp.getGno());
        params.addBodyParameter("limit", "60");

        try {
            String s = x.http().postSync(params, String.class);
            Log.i(TAG, "\u4fdd\u5b58\u6d88\u606f=" + s);

            GMsgResp msgResp = GMsgResp.fromJson(s);

            if ("0".equals(msgResp.getError()) && msgResp.getMsgs() != null && msgResp.getMsgs().size() > 0) {
                //加载入库
                if (msgResp.getMsgs() != null && msgResp.getMsgs().size() > 0) {
                    LoadChatDataUtils.saveListData(mContext, msgResp.getMsgs(), gp.getGno(), "sq", "N");
                }
                //接完消息，再更新群信息，主要是最近的数据
                FollowUtils.updateGroup(mContext, gp, true);

                //加载所有最近的聊天记录
                Intent msgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_FINISH");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(msgIntent);

                //通知窗口更新
                //只有接好了消息了才刷新数据
                Intent msgIntent1 = new Intent("com.dalvadex.shangm.action.ACTION_JPUSH_REFRSH_NEW_DATA_LTS" + gp.getGno());
                msgIntent1.putExtra("cnt", msgResp.getMsgs().size() + "");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(msgIntent1);

            }
        } catch (Throwable e) {
            Log.i(TAG, "GroupMsgReceiveService#postSync@Throwable", e);
        }
    }

    /**
     * [保存多条消息]
     */
    private void getDiData(final SyLR gp) {

        //本地未更新消息的时间戳
        String localMsgLts = AppDao.getTimeStamp(mApp.db, "com.dalvadex.shangm.action.ACTION_DI_REFRSH_NEW_DATA_LTS" + gp.getGno());
        // Same flow as getGpData, with the di timestamp key, endpoint and "di" save type. It adds
        // a di broadcast and an unread save at the end.
        if (StringUtils.isEmpty(localMsgLts)) {
            localMsgLts = "";
        }

        //保存消息
        RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/ggmd");
        params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        params.setCacheMaxAge(1000 * 30);
        //设置请求超时为60秒
        params.setConnectTimeout(60000);
        params.addBodyParameter("fromApp", MyApp.fromApp);

        DbManager db = x.getDb(MyApp.daoConfig);
        String token = LoginDao.getToken(db);
        if (StringUtils.isEmpty(token)) return;
        params.addBodyParameter("access_token", token);
        params.addBodyParameter("ults", localMsgLts);
        params.addBodyParameter("f", "N");
        params.addBodyParameter("gno", gp.getGno());
        params.addBodyParameter("limit", "60");

        try {
            String s = x.http().postSync(params, String.class);
            Log.i(TAG, "\u4fdd\u5b58\u6d88\u606f=" + s);

            GMsgResp msgResp = GMsgResp.fromJson(s);

            if ("0".equals(msgResp.getError()) && msgResp.getMsgs() != null && msgResp.getMsgs().size() > 0) {
                //加载入库
                if (msgResp.getMsgs() != null && msgResp.getMsgs().size() > 0) {
                    LoadChatDataUtils.saveListData(mContext, msgResp.getMsgs(), gp.getGno(), "di", "N");
                }
                //接完消息，再更新群信息，主要是最近的数据
                FollowUtils.updateGroup(mContext, gp, true);

                //加载所有最近的聊天记录
                Intent msgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_FINISH");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(msgIntent);

                //通知窗口更新
                //只有接好了消息了才刷新数据
                Intent msgIntent1 = new Intent("com.dalvadex.shangm.action.ACTION_JPUSH_REFRSH_NEW_DATA_LTS" + gp.getGno());
                msgIntent1.putExtra("cnt", msgResp.getMsgs().size() + "");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(msgIntent1);

                //只有接好了请柬消息了，才刷新相关数据
                Intent msgIntent2 = new Intent("com.dalvadex.shangm.action.ACTION_JPUSH_REFRSH_DI_NEW_DATA_LTS" + gp.getGno());
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(msgIntent2);

                // Runs only after the di messages are saved and both refresh broadcasts are sent.
                FollowUtils.saveDiUnRead();

            }
        } catch (Throwable e) {
            Log.i(TAG, "GroupMsgReceiveService#postSync@Throwable", e);
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "GroupMsgReceiveService#onDestroy");
        super.onDestroy();
    }
}
