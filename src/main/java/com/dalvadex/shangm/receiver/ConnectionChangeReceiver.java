/*
 * Reacts to every broadcast this receiver gets except screen-off. It checks for an active network
 * and, ten seconds later, starts ShareCommitService and GroupMsgSinglePicCommitService.
 */
package com.dalvadex.shangm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.dalvadex.shangm.service.GroupMsgSinglePicCommitService;
import com.dalvadex.shangm.service.ShareCommitService;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.i("connect", "监听网络状态");
		String strAction = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(strAction)) {
			// screen turned off: nothing to resend
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active, and that is the only
			// case here that starts nothing.
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();

			if (activeNetInfo != null) {
				// The Handler uses the calling thread's looper, the main thread for a receiver.
				// The delay is 10 * 1000 = 10000 ms, and each qualifying broadcast schedules its
				// own pair of starts.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(context,
								ShareCommitService.class);
						context.startService(intent);

						Intent intent2 = new Intent(context,
								GroupMsgSinglePicCommitService.class);
						context.startService(intent2);
					}
				}, 10 * 1000);
			}
		}
	}
}
