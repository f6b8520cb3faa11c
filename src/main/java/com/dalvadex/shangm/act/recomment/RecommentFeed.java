package com.dalvadex.shangm.act.recomment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.constant.MsgType;
import com.dalvadex.shangm.db.DoneAudioDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.MsgRpDao;
import com.dalvadex.shangm.model.group.BaseGroup;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.TsRp;
import com.dalvadex.shangm.model.msg.TsRpResp;
import com.dalvadex.shangm.service.ScanAndPullRecommentDataService;
import com.dalvadex.shangm.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.http.RequestParams;

/**
 * The recommendation list shared by RecommentAct and RecommentFmt. The posts are the ones
 * ScanAndPullRecommentDataService pulled (/god/groupMsg/367995) into the local room S1000001, shown
 * highest rank first. After a pull the list is read again, and when new posts came in above ones
 * already seen, a "430" row marks where the user stopped reading. Comments come from the local
 * table and are brought up to date with /god/groupMsg/285922.
 */
class RecommentFeed {
	final List<GMsg> msgs = new ArrayList<GMsg>();
	final RecommentAdapter adapter;
	private final MyApp mApp;
	private final Context mContext;
	private final Runnable onReloaded;
	/** The highest rank shown so far, 0 before anything was shown. */
	private int topRank = 0;
	private long lastShown = 0;
	private final FeedReceiver receiver = new FeedReceiver();

	/**
	 * @param host       the object the rows call back (RecommentAct or RecommentFmt)
	 * @param onReloaded run on the main thread after every reload, e.g. to stop a refresh spinner
	 */
	RecommentFeed(MyApp mApp, Context context, Object host, Runnable onReloaded) {
		this.mApp = mApp;
		this.mContext = context;
		this.onReloaded = onReloaded;
		adapter = new RecommentAdapter(mApp, host, context, msgs);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalvadex.shangm.action.ACTION_TRIP_SHARE_PULL_NEW_DATA_RFRESH");
		filter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START");
		filter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_FINISH");
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
	}

	void release() {
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
	}

	/** Asks the service to pull new posts; the list reloads when it reports them. */
	void pull() {
		mContext.startService(new Intent(mContext, ScanAndPullRecommentDataService.class));
	}

	/** Reads the stored posts again, with their stored comments, then asks for newer comments. */
	void reload() {
		List<GMsg> stored = MsgDao.getMsgShareLive(mApp.db);
		msgs.clear();
		if (stored != null) {
			int firstSeen = -1;
			for (int i = 0; i < stored.size(); i++) {
				GMsg m = stored.get(i);
				m.setRps(MsgRpDao.getTsRpsByGmid(mApp.db, m.getMid()));
				if (firstSeen < 0 && topRank > 0 && m.getRank() <= topRank) {
					firstSeen = i;
				}
				msgs.add(m);
			}
			if (firstSeen > 0) {
				GMsg record = new GMsg();
				record.setTp(MsgType.MSG_TYPE_RECOMMENT_RECORE);
				record.setLts(lastShown);
				msgs.add(firstSeen, record);
			}
			if (stored.size() > 0) {
				topRank = Math.max(topRank, stored.get(0).getRank());
				lastShown = System.currentTimeMillis();
			}
		}
		adapter.notifyDataSetChanged();
		getMsgReplys();
		onReloaded.run();
	}

	GMsg get(int position) {
		return position >= 0 && position < msgs.size() ? msgs.get(position) : null;
	}

	/** The row already counted the like on gm; it is stored and sent. */
	void clickFv(GMsg gm) {
		MsgDao.delMsgShareLive(mApp.db, BaseGroup.SYS_GLOBAL_SHARE_TRIP, gm.getGmid());
		MsgDao.saveMsgShareLive(mApp.db, gm);
		if (mApp.isNetworkConnected()) {
			RequestParams params = new RequestParams(mContext.getString(R.string.http_service_url) + "/god/fvr/172229");
			params.addBodyParameter("mid", gm.getMid());
			HttpUtil.getInstance().HttpPost(params, null, null);
		}
	}

	/** Drops a row from the list and, for a stored post, from the local room. */
	void removeAt(int position) {
		GMsg m = get(position);
		if (m != null) {
			msgs.remove(position);
			if (m.getGmid() != null) {
				MsgDao.delMsgShareLive(mApp.db, BaseGroup.SYS_GLOBAL_SHARE_TRIP, m.getGmid());
			}
			adapter.notifyDataSetChanged();
		}
	}

	/** One request for all posts: "mid,rlts" pairs joined by "##". */
	private void getMsgReplys() {
		StringBuilder q = new StringBuilder();
		for (GMsg m : msgs) {
			if (m.getMid() != null) {
				if (q.length() > 0) {
					q.append("##");
				}
				q.append(m.getMid()).append(",").append(m.getRlts());
			}
		}
		if (q.length() > 0 && mApp.isNetworkConnected()) {
			RequestParams params = new RequestParams(mContext.getString(R.string.http_service_url) + "/god/groupMsg/285922");
			params.addBodyParameter("q", q.toString());
			HttpUtil.getInstance().HttpPost(params, replyHandler, null);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler replyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && msg.obj != null) {
				TsRpResp resp = TsRpResp.fromJson(msg.obj.toString());
				if (resp != null && "0".equals(resp.getError())) {
					saveReplies(resp.getComs());
				}
			}
		}
	};

	/** Stores the comments and shows them under their posts; the newest one's time becomes the post's rlts. */
	void saveReplies(List<TsRp> rps) {
		if (rps == null || rps.isEmpty()) {
			return;
		}
		Set<String> mids = new HashSet<String>();
		for (TsRp r : rps) {
			if (MsgRpDao.isExitsRp(mApp.db, r)) {
				MsgRpDao.delRp(mApp.db, r);
			}
			MsgRpDao.saveRp(mApp.db, r);
			mids.add(r.getMid());
		}
		for (GMsg m : msgs) {
			if (m.getMid() != null && mids.contains(m.getMid())) {
				List<TsRp> all = MsgRpDao.getTsRpsByGmid(mApp.db, m.getMid());
				m.setRps(all);
				if (all != null && all.size() > 0) {
					long rlts = all.get(all.size() - 1).getLts();
					m.setRlts(rlts);
					MsgDao.updateMsgLastRpLst(mApp.db, m.getMid(), rlts);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private class FeedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.dalvadex.shangm.action.ACTION_TRIP_SHARE_PULL_NEW_DATA_RFRESH".equals(action)) {
				reload();
				return;
			}
			// Audio of a post: 1 while it plays, 0 when it ended (then it counts as heard).
			String gmid = intent.getStringExtra("gmid");
			for (GMsg m : msgs) {
				if (gmid != null && gmid.equals(m.getGmid())) {
					if ("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START".equals(action)) {
						m.setIsPlay(1);
					} else {
						DoneAudioDao.saveRecorder(mApp.db, m.getGmid());
						m.setIsPlay(0);
					}
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
}
