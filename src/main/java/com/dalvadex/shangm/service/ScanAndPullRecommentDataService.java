/*
 * Fetches a message list from a groupMsg URL and ranks each message above the highest stored rank.
 * It saves only messages not already stored, then broadcasts a refresh action so listeners reload.
 * Failures are swallowed silently.
 */
package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.TripShareAndTipsResp;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class ScanAndPullRecommentDataService extends IntentService{
	private static final String TAG = "ScanAndPullRecommentDataService";
	
	public ScanAndPullRecommentDataService() {
		super(ScanAndPullRecommentDataService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			StringBuilder urlBuilder = new StringBuilder(getString(R.string.http_service_url));
			urlBuilder.append("/god/");
			urlBuilder.append("groupMsg");
			urlBuilder.append("/367995");
			RequestParams params = new RequestParams(urlBuilder.toString());
			// Despite its name, this holds the raw JSON reply; no body parameters or token are
			// sent.
			String newToken = x.http().postSync(params, String.class);
			TripShareAndTipsResp msgResp = TripShareAndTipsResp.fromJson(newToken);
			if (msgResp != null && msgResp.getMsgs() != null) {
				int msgSize = msgResp.getMsgs().size();
				// An empty list means no database work and no broadcast.
				if (msgSize > 0) {
					int maxRank = MsgDao.getMsgShareLiveMaxRank(x.getDb(MyApp.daoConfig));
					// Walks from last to first: with maxRank 10 and three messages, index 2 gets
					// 11, index 1 gets 12 and index 0 gets 13.
					for (int i = msgSize - 1; i >= 0; i--) {
						GMsg nMsg = msgResp.getMsgs().get(i);
						// The rank advances for every message, including ones skipped below as
						// already stored.
						maxRank = maxRank + 1;
						nMsg.setRank(maxRank);
						long exists = MsgDao.findMsgShareLive(x.getDb(MyApp.daoConfig), "S1000001", nMsg.getMid());
						// Zero from the lookup on "S1000001" and this mid means the message is not
						// yet stored.
						if (exists == 0) {
							MsgDao.saveMsgShareLive(x.getDb(MyApp.daoConfig), nMsg);
						}
					}
					// Sent whenever the list was non-empty, even if every message already existed.
					Intent uiIntent = new Intent("com.dalvadex.shangm.action.ACTION_TRIP_SHARE_PULL_NEW_DATA_RFRESH");
					LocalBroadcastManager.getInstance(this).sendBroadcast(uiIntent);
				}		
			}	
		} catch (Throwable e) {

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	
}
