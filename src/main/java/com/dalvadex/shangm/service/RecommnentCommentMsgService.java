/*
 * Passes the "msg" extra of each intent on to in-process receivers as a local broadcast under the
 * recommend-message action.
 */
package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class RecommnentCommentMsgService extends IntentService{
	private Context mContext = this;

	public RecommnentCommentMsgService() {
		super(RecommnentCommentMsgService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing extra yields null, which is forwarded unchanged.
		String msg = intent.getStringExtra("msg");
		try {
			Intent uiIntent = new Intent("com.dalvadex.shangm.action.ACTION_RECOMMENT_MSG");
			uiIntent.putExtra("msg", msg);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(uiIntent);
		} catch (Exception e) {
		}
	}

}
