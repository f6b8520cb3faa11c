package com.dalvadex.shangm.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.dalvadex.shangm.receiver.GroupMsgLocalReceiver;

/**
 * Long-lived service that schedules the periodic message pull and listens for wake-up broadcasts.
 */
public class GroupMsgBootService extends Service {
    private static final String TAG = "boot";

    Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    @Override
    public void onStart(Intent intent, int startId) {

        IntentFilter localIntentFilter = new IntentFilter(
                "android.intent.action.BOOT_COMPLETED");
        localIntentFilter.addAction("android.intent.action.USER_PRESENT");
        localIntentFilter.addAction("android.media.RINGER_MODE_CHANGED");
        localIntentFilter.addAction("com.dalvadex.shangm.APP_WAKEUP");
        // Highest priority puts this receiver first among receivers of ordered broadcasts for
        // these actions.
        localIntentFilter.setPriority(Integer.MAX_VALUE);
        GroupMsgLocalReceiver localNetStateReceiver = new GroupMsgLocalReceiver();
        registerReceiver(localNetStateReceiver, localIntentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i(TAG, "GroupMsgBootService#onStartCommand");
        didReceiveMessage();
        // Asks the system to recreate the service after it is killed, without the promise that
        // onStartCommand is called again.
        return START_STICKY_COMPATIBILITY;
    }

    private void didReceiveMessage() {
        //设定一个2分钟后开始、每3分钟重复的闹钟
        AlarmManager am = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
        Intent i = new Intent(mContext, GroupMsgReceiveService.class);
        i.setAction("com.dalvadex.shangm.msg.boot");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each start replaces
        // the alarm instead of adding another.
        PendingIntent pi = PendingIntent.getService(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME does not wake the device. The first run is at now + 120,000 ms, then
        // every 180,000 ms.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000 * 60 * 2,
                1000 * 60 * 3, pi);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Starts itself again when destroyed, which re-registers the receiver and re-arms the
        // alarm.
        Intent localIntent = new Intent();
        localIntent.setClass(this, GroupMsgBootService.class);
        startService(localIntent);
        super.onDestroy();
    }

}
