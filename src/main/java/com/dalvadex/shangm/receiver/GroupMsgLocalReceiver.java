/*
 * Does the same as GroupMsgBootReceiver and differs only in its log message: any broadcast it
 * receives starts GroupMsgBootService, whatever its action.
 */
package com.dalvadex.shangm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalvadex.shangm.service.GroupMsgBootService;

public class GroupMsgLocalReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("boot", "GroupMsgLocalReceiver");
		Intent intent0 = new Intent(context, GroupMsgBootService.class);
		context.startService(intent0);
	}
}
