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
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.GMsgResp;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.DbManager;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * IntentService that fetches the newest message of every group in one request, then rewrites each
 * group's last-message preview and unread flag. It runs on the worker thread, so the synchronous
 * HTTP call is allowed here.
 */
public class GroupLastMsgService extends IntentService {

    private static final String TAG = "";
    protected static MyApp mApp;
    private Context mContext = this;

    public GroupLastMsgService() {
        super(GroupMsgReceiveService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // mApp is static, so it is set by the first handled intent and shared by every later
        // instance.
        if (mApp == null) {
            mApp = (MyApp) getApplication();
        }
        getGpLastMsgData();
    }

    /**
     * [获取各群最新消息并更新最近消息]
     */
    private void getGpLastMsgData() {
        RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/gNmsg");
        params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        // 1000 * 30 = 30,000 ms, so a response may be served from cache for up to 30 seconds.
        params.setCacheMaxAge(1000 * 30);
        //设置请求超时为60秒
        params.setConnectTimeout(60000);
        params.addBodyParameter("fromApp", MyApp.fromApp);

        DbManager db = x.getDb(MyApp.daoConfig);
        String token = LoginDao.getToken(db);
        // Without a stored token no request is made and no broadcast is sent.
        if (StringUtils.isEmpty(token)) return;
        params.addBodyParameter("access_token", token);

        try {
            String s = x.http().postSync(params, String.class);
            Log.i(TAG, "\u4fdd\u5b58\u6d88\u606f=" + s);

            GMsgResp msgResp = GMsgResp.fromJson(s);

            // Only a reply with error "0" and at least one message changes anything. Otherwise not
            // even the finish broadcast below is sent.
            if ("0".equals(msgResp.getError()) && msgResp.getMsgs() != null && msgResp.getMsgs().size() > 0) {
                for (GMsg msg : msgResp.getMsgs()) {
                    // Each message has its own catch, so one failing group does not stop the rest.
                    // Such failures are dropped without logging.
                    try {
                        String lastMsgStr = "";
                        //广播显示或隐藏
                        Intent localIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_HIDE_UPDATE");
                        localIntent.putExtra("gno", msg.getGno());
                        LocalBroadcastManager.getInstance(this)
                                .sendBroadcast(localIntent);

                        // Hidden groups always get a fixed preview string instead of the converted
                        // message text.
                        if ("N".equals(msg.getIsShow())) {//不显示于最近
                            lastMsgStr = "\u4e0d\u662f\u597d\u53cb\u4e0d\u80fd\u770b\u6b64\u5185\u5bb9";
                            GpDao.updateGroupLastMsgAndUnReadStr(mApp.db, msg.getGno(), lastMsgStr, msg.getLts() + "", hasUnReadMsg(msg));
                        } else {
                            // For type "80", a null or empty converted tip is replaced by a fixed
                            // placeholder, so a preview is always written.
                            if ("80".equals(msg.getTp())) {//公众号

                                if (LoadChatDataUtils.getTextMsgAtSomebody(msg)) {
                                    lastMsgStr = FollowUtils.didConvertTip(mContext, msg);
                                    if (lastMsgStr != null && lastMsgStr.length() > 0) {

                                        GpDao.updateGroupLastMsgAndUnReadStr(mApp.db, msg.getGno(), lastMsgStr, msg.getLts() + "", hasUnReadMsg(msg));
                                    } else {

                                        GpDao.updateGroupLastMsgAndUnReadStr(mApp.db, msg.getGno(), "\u4f60\u6709\u4e00\u6761\u65b0\u6d88\u606f", msg.getLts() + "", hasUnReadMsg(msg));

                                    }
                                } else {
                                    lastMsgStr = FollowUtils.didConvertTip(mContext, msg);
                                    if (lastMsgStr != null && lastMsgStr.length() > 0) {
                                        GpDao.updateGroupLastMsgAndUnReadStr(mApp.db, msg.getGno(), lastMsgStr, msg.getLts() + "", hasUnReadMsg(msg));
                                    } else {

                                        GpDao.updateGroupLastMsgAndUnReadStr(mApp.db, msg.getGno(), "\u4f60\u6709\u4e00\u6761\u65b0\u6d88\u606f", msg.getLts() + "", hasUnReadMsg(msg));
                                    }
                                }

                            } else {
                                // Other types write nothing when the converted tip is null or
                                // empty, so the stored preview is kept.
                                lastMsgStr = FollowUtils.didConvertTip(mContext, msg);
                                if (lastMsgStr != null && lastMsgStr.length() > 0) {
                                    GpDao.updateGroupLastMsgAndUnReadStr(mApp.db, msg.getGno(), lastMsgStr, msg.getLts() + "", hasUnReadMsg(msg));
                                }
                            }

                        }
                    } catch (Exception e) {
                    }
                }

                //加载所有最近的聊天记录
                Intent msgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_LAST_MSG_FINISH");
                // Sent once, after the whole list is processed.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(msgIntent);
            }
        } catch (Throwable e) {
            // Request and parse errors are logged and swallowed, so the service still finishes
            // normally.
            Log.i(TAG, "GroupMsgReceiveService#postSync@Throwable", e);
        }
    }


    /**
     * [判断是否有未读消息]
     *
     * @param msg
     * @return
     */
    private int hasUnReadMsg(GMsg msg) {
        // Returns 1 or 0, and 0 for a null message.
        int hasUnRead = 0;
        if (msg != null) {
            //判断新消息的时间是否大于本地最新一条消息的时间,是则有未读消息,否则看群的未读数

            GMsg lastMsg = MsgDao.getLastestMsg(ViewHolderUtils.getDb(), msg.getGno());
            // A timestamp equal to the local latest one counts as not newer. That case, and a
            // group with no local messages, falls through to the group's stored unread count.
            if (lastMsg != null && msg != null && msg.getLts() > lastMsg.getLts()) {
                hasUnRead = 1;
            } else {
                SyLR syLr = GpDao.getSyGp(ViewHolderUtils.getDb(), msg.getGno());
                if (syLr != null && syLr.getUnRead() > 0) {
                    hasUnRead = 1;
                }
            }
        }
        return hasUnRead;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "GroupMsgReceiveService#onDestroy");
        super.onDestroy();
    }
}
