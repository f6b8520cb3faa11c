/*
 * Keeps a repeating broadcast alarm for the live anchor action. The start intent gives an initial
 * delay, sta_time (default 60 s), and a period, spa_time (default 300 s). These are turned into
 * milliseconds and passed to AlarmManager.
 */
package com.dalvadex.shangm.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

public class LiveVirtualProService extends Service{
	private static final String TAG = "LiveVirtualProService";

	private Context mContext;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.mContext = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Example: extras of sta_time 10 and spa_time 120 give a first alarm 10000 ms from now,
		// then one every 120000 ms.
		int spa_time = intent.getIntExtra("spa_time", 300);
		int sta_time = intent.getIntExtra("sta_time", 60);
		didStartGag(sta_time,spa_time);
		return START_STICKY_COMPATIBILITY;
	}
	
	private void didStartGag(int sta_time ,int spa_time){
		AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_LIVE_ANCHOR_SERVICE");
		// Request code 0 and FLAG_UPDATE_CURRENT reuse one PendingIntent, so setRepeating on a
		// later start replaces the previous alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The elapsed-realtime clock ignores wall-clock changes and does not wake a sleeping
		// device.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, 
								SystemClock.elapsedRealtime() + sta_time*1000, 
								spa_time*1000,//设置发送的时间间隔
								pendingIntent);
	}
}
