package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Relays the "msg" extra as a local ACTION_FAN_DISA_SENDMSG broadcast. A missing extra is
 * forwarded as null.
 */
public class FansDisaSendMsgService   extends IntentService{
    private Context mContext=this;
    public FansDisaSendMsgService() {
        super(FansDisaSendMsgService.class.getName());
    }
    @Override
    protected void onHandleIntent(Intent intent) {

        String msg=intent.getStringExtra("msg");
        try{
            Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_FAN_DISA_SENDMSG");
            groupIntent.putExtra("msg", msg);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);
        }catch(Exception e){}
    }
}
