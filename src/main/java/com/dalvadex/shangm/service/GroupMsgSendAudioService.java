/*
 * Uploads pending group voice messages in the background. onHandleIntent loads uncommitted rows
 * from the local database, either by temporary id or for a whole group, and passes each one to
 * uploadGMsg. uploadGMsg pushes the recorded file to the OSS audio bucket and then reports it to
 * the server with a blocking form POST. On success the temp row is replaced by the server's
 * message and local broadcasts ask the screens to refresh; if anything throws, the message is
 * stored as failed.
 */
package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.AudioMsg;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 群录音上传
 */
public class GroupMsgSendAudioService extends IntentService {
	private static final String TAG = "GroupMsgSendAudioService";
	private Context mContext;
	private LoginUser user;
	private MyApp mApp;

	/**
	 * The system creates the service through this no-argument constructor, and the class name
	 * becomes the name of the worker thread.
	 */
	public GroupMsgSendAudioService() {
		super(GroupMsgSendAudioService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the IntentService worker thread, one intent at a time, so the blocking upload
		// and POST never run on the UI thread.
		mContext = this;
		mApp = (MyApp) getApplication();
		String gno = intent.getStringExtra("gno");
		String tmpid = intent.getStringExtra("tmpid");
		List<GMsg> msgs = new ArrayList<GMsg>();
		// A temporary id takes precedence over a group number. With neither extra the list stays
		// empty and nothing is sent. "190" is the type code that both queries filter on.
		if (tmpid != null) {
			msgs = MsgDao.getUnCommitMsgsWithTempId(x.getDb(MyApp.daoConfig), "190", tmpid);
		} else if (gno != null) {
			msgs = MsgDao.getUnCommitMsgs(x.getDb(MyApp.daoConfig), gno, "190");
		}
		if (msgs != null) {
			user = UserProfileDao.getLoginUserInfo(x.getDb(MyApp.daoConfig));
			for (int ii = 0; ii < msgs.size(); ii++) {
				uploadGMsg(msgs.get(ii));
			}
		}
	}

	/**
	 * Returns without touching the row when the payload doesn't parse, has no file name, lasts 1
	 * second or less, the file is missing or no token is stored.
	 */
	private void uploadGMsg(GMsg msg) {
		AudioMsg audioMsg = AudioMsg.fromJson(msg.getMsg());
		if (audioMsg != null && !StringUtils.isEmpty(audioMsg.getAudio())&& audioMsg.getSec() > 1) {
			try {
				File amrRoot = new File(Const.AMR_SAVE_PATH);
				File amr = new File(amrRoot, audioMsg.getAudio());
				if (amr.exists()) {
					PutObjectRequest put = new PutObjectRequest(mContext.getString(R.string.oss_bucket_audio),
							audioMsg.getAudio(), amr.getAbsolutePath());
					// The upload blocks and uses the bare file name as its key. If it throws, the
					// catch below marks the message as failed before any POST is made.
					mApp.oss.putObject(put);
					RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/933913");
					params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
					params.setCacheMaxAge(1000L * 30);
					params.setConnectTimeout(1000 * 60);
					String token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
					if (!StringUtils.isEmpty(token)) {
						params.addBodyParameter("access_token", token);
						if (!StringUtils.isEmpty(msg.getGno())) {
							params.addBodyParameter("gno", msg.getGno());
						}
						if (!StringUtils.isEmpty(audioMsg.getAudio())) {
							params.addBodyParameter("audio", audioMsg.getAudio());
						}
						params.addBodyParameter("sec", String.valueOf(audioMsg.getSec()));
						if (msg.getTmpid() != null) {
							params.addBodyParameter("mark", msg.getTmpid());
						}
						params.addBodyParameter("fromApp", mContext.getString(R.string.from_app));
						String json = x.http().postSync(params, String.class);
						GMsg data = GMsg.fromJson(json);
						// Only an error field of "0" counts as success. Any other reply, or JSON
						// that doesn't parse, leaves the temp row as it is and sends no broadcast.
						if (data != null && "0".equals(data.getError())) {
							MsgDao.delTempMsg(x.getDb(MyApp.daoConfig), msg.getTmpid());
							data.setNm(user.getNm());
							if (msg.getMsgType() != null) {
								data.setMsgType(msg.getMsgType());
							}
							data.setIsCommitting(null);//空,发送成功，消除单独处理"N"证明没有发送成功
							MsgDao.saveGmsg(x.getDb(MyApp.daoConfig), data);
							
							// The finish broadcast carries both the saved message and the old temp
							// id. The two refresh actions that follow append the group number to
							// the action string.
							Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_FINISH_MSG_REFRESH_DATA");
							intent.putExtra("msg", data);
							intent.putExtra("tmpid", msg.getTmpid());
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
							//发送更新群消息通知
							Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + data.getGno());
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(sMsgIntent);
							Intent newIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_TO_KF_ACT" + data.getGno());
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(newIntent);
						}
					}
				}
			}  catch (Throwable e) {
				// Any throwable from the file, OSS, database or HTTP steps ends up here. The temp
				// row is removed, the original message is saved with isCommitting "N", and the
				// group list is told to refresh.
				Log.i("audio_service_sent", e.toString());
				MsgDao.delTempMsg(x.getDb(MyApp.daoConfig), msg.getTmpid());
				msg.setIsCommitting("N");
				MsgDao.saveGmsg(x.getDb(MyApp.daoConfig), msg);
				Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + msg.getGno());
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(sMsgIntent);
				
			} 
		} 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
