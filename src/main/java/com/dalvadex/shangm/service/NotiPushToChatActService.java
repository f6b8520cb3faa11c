/*
 * Fetches the details of group gno, stores the group locally when it is not yet known, broadcasts
 * two group-update actions and then opens that group's chat screen. ChatAct is chosen for groups
 * of type 25, and GroupChatAct for all others. Nothing happens without a network connection or a
 * stored access token, and a failed or unsuccessful request opens no screen.
 */
package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 *
 * <p> 新消息
 * </p>
 */
public class NotiPushToChatActService extends IntentService {

    private static final String TAG = "msg";
    private static final String GROUP_MSG_API = "/god/group/973538";
    /**
     * Static, so it is assigned by the first intent and shared by every later instance of the
     * service.
     */
    protected static MyApp mApp;
    private Context mContext;

    public NotiPushToChatActService() {
        super(NotiPushToChatActService.class.getName());
        // The service itself, kept as the context for broadcasts and for starting activities.
        mContext = this;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null == mApp) {
            mApp = (MyApp) getApplication();
        }
        String gno = intent.getStringExtra("gno");
        if (mApp.isNetworkConnected()) {
            RequestParams params = new RequestParams(getString(R.string.http_service_url) + GROUP_MSG_API);
            params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            params.setCacheMaxAge(30 * 1000);
            params.setConnectTimeout(60 * 1000);
            params.addBodyParameter("fromApp", MyApp.fromApp);
            String token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
            if (!StringUtils.isEmpty(token)) {
                params.addBodyParameter("access_token", token);
                // oids carries the current user's open id, read through mApp.db, while the token
                // comes from the x.getDb handle.
                params.addBodyParameter("gno", gno);
                params.addBodyParameter("oids", LoginDao.getOpenId(mApp.db));
                params.addBodyParameter("fav", "Y");

                try {
                    String response = x.http().postSync(params, String.class);
                    // A null reply fails here and ends in the catch below, so no screen opens.
                    SyLR gf = SyLR.fromJson(response.toString());
                    if ("0".equals(gf.getError())) {
                        SyLR old = GpDao.getSyGp(mApp.db, gf.getGno());
                        // Existing local group rows are not overwritten; only unknown groups are
                        // inserted.
                        if (old == null) {//插入本地 群数据
                            GpDao.saveSyGp(mApp.db, gf);
                        }
                        // Both broadcasts use the gno returned by the server, while the chat
                        // screen below is opened with the gno from the intent.
                        Intent groupIntent2 = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_HIDE_UPDATE");
                        groupIntent2.putExtra("gno", gf.getGno());
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent2);
                        Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
                        groupIntent.putExtra("gno", gf.getGno());
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);

                        // gf is already known to be non-null here, so the choice depends only on
                        // tp.
                        if (gf != null&&"25".equals(gf.getTp())) {
                            Intent msgIntent = new Intent(mContext, ChatAct.class);
                            msgIntent.putExtra("gno", gno);
                            // NEW_TASK is needed because the activity is started from a service
                            // rather than an activity; CLEAR_TOP reuses a chat screen already in
                            // the task and closes the screens above it.
                            msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(msgIntent);
                        } else {
                            Intent msgIntent = new Intent(mContext, GroupChatAct.class);
                            msgIntent.putExtra("gno", gno);
                            msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(msgIntent);
                        }
                    }
                } catch (final Throwable tr) {
                    Log.i(TAG, "GroupMsgReceiveService#postSync@Throwable", tr);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "GroupMsgReceiveService#onDestroy");
        super.onDestroy();
    }
}
