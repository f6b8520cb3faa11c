/*
 * Relays the "msg" string extra of each started intent to listeners in this process as an
 * ACTION_ADMIN_GAG_SENDMSG local broadcast, running on the IntentService worker thread.
 */
package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class AdminDesaFansSendMsgService extends IntentService {

    private Context mContext = this;

    public AdminDesaFansSendMsgService() {
        super(AdminDesaFansSendMsgService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra gives null, which is put into the broadcast unchanged.
        String msg = intent.getStringExtra("msg");

        try {
            Intent gagIntent = new Intent("com.dalvadex.shangm.action.ACTION_ADMIN_GAG_SENDMSG");
            gagIntent.putExtra("msg",  msg);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(gagIntent);
        } catch (Exception ex) {
        }
    }
}
