/*
 * Shares a news item. It uploads the item's local image files to an OSS bucket, then posts the
 * news to the group-message endpoint. On success it saves the server's reply as a local message,
 * broadcasts it inside the app and deletes the local images. onHandleIntent runs on the
 * IntentService worker thread, so the blocking upload and HTTP calls run off the main thread. It
 * fills the shared fields mContext, mApp and user before calling uploadImg and then uploadGMsg,
 * and both methods rely on them being set.
 */
package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.news.NewsMsg;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.UUID;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 
 * <p>
 * 分享提交服务
 * </p>
 * 
 */
public class ShareNewsCommitService extends IntentService {

	private static final String TAG = "ShareNewsCommitService";

	/**
	 * These three fields are assigned at the start of each onHandleIntent call and are read by
	 * uploadImg and uploadGMsg.
	 */
	private Context mContext;
	private MyApp mApp;
	private LoginUser user;

	public ShareNewsCommitService() {
		super(ShareNewsCommitService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mContext = this;
		mApp = (MyApp) getApplication();
		String token = intent.getStringExtra("gno");
		NewsMsg newMsg = (NewsMsg) intent.getSerializableExtra("news");
		// Only an intent carrying a "news" extra does any work; any other intent is ignored.
		if (newMsg != null) {
			// The user is loaded before posting because uploadGMsg copies its name and uoid onto
			// the returned message.
			user = UserProfileDao.getLoginUserInfo(x.getDb(MyApp.daoConfig));
			// Images are uploaded before the post, so the file names later sent as "pic" name
			// objects already in the bucket. The post goes ahead whatever count uploadImg returns.
			uploadImg(null, newMsg);
			uploadGMsg(null, newMsg);
		}
	}

	/**
	 * Returns how many files were stored. Missing or empty files are skipped, and a client or
	 * service error on one file is caught so the loop moves on. For example, with three paths
	 * where one file is missing and one upload fails, the result is 1.
	 */
	private int uploadImg(GMsg gmsg, NewsMsg msg) {
		int succ = 0;
		if (msg != null && msg.getPaths() != null
				&& msg.getPaths().size() > 0) {
			for (String path : msg.getPaths()) {
				File f = new File(path);
				if (f != null && f.exists() && f.length() > 0) {
					File file = new File(path);
					// The object key is the bare file name, not the full path, so files with the
					// same name in different folders share one key.
					PutObjectRequest put = new PutObjectRequest(
							mContext.getString(R.string.oss_bucket_name),
							file.getName(), file.getAbsolutePath());
					try {
						// putObject blocks until the upload ends, which is acceptable on this
						// worker thread.
						mApp.oss.putObject(put);
						succ++;
					} catch (ClientException e) {
						// client exception
					} catch (ServiceException e) {
						// service exception
					}
				}
			}
		}
		return succ;
	}

	/**
	 * Joins the names of the existing files with "##". For example, paths "a/x.jpg" and "b/y.jpg"
	 * give "x.jpg##y.jpg". Only the names go to the server, matching the keys used by uploadImg.
	 */
	private String getImgPath(NewsMsg msg) {
		StringBuilder sb = new StringBuilder();
		int count = msg.getPaths().size();
		for (int i = 0; i < count; i++) {
			File file = new File(msg.getPaths().get(i));
			if (file != null && file.exists()) {
				sb.append(file.getName());
				if (i < count - 1) {
					sb.append("##");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 上传消息
	 * 
	 * @param msg
	 */
	private void uploadGMsg(GMsg gmsg, NewsMsg msg) {
		String queryUrl = "/god/groupMsg/195162";
		RequestParams groupParams = new RequestParams(
				getString(R.string.http_service_url) + queryUrl);
		groupParams.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		// Both values are in milliseconds: a 30 second cache age and a 60 second connect timeout.
		groupParams.setCacheMaxAge(30 * 1000);
		groupParams.setConnectTimeout(60 * 1000);
		// 添加参数
		groupParams.addBodyParameter("fromApp", MyApp.fromApp);
		String tok = LoginDao.getToken(x.getDb(MyApp.daoConfig));
		// Nothing is posted unless a stored login token exists.
		if (!StringUtils.isEmpty(tok)) {
			groupParams.addBodyParameter("access_token", tok);
			if (!StringUtils.isEmpty(msg.getTitle())) {
				groupParams.addBodyParameter("title", msg.getTitle());
			}
			// gno
			if (!StringUtils.isEmpty(msg.getGno())) {
				groupParams.addBodyParameter("gno", msg.getGno());
			}
			// paths
			if (msg != null && msg.getPaths() != null
					&& msg.getPaths().size() > 0) {
				groupParams.addBodyParameter("pic", getImgPath(msg));
			}
			if (!StringUtils.isEmpty(msg.getUrl())) {
				groupParams.addBodyParameter("url", msg.getUrl());
			}
			// A fresh random UUID is sent as "mark", so each call carries a different value.
			UUID uid = UUID.randomUUID();
			groupParams.addBodyParameter("mark", uid.toString());
			String retContent = null;
			try {
				// postSync blocks for the reply. Any exception from the request or from parsing
				// the reply is caught below, and the share is dropped without notice.
				retContent = x.http().postSync(groupParams, String.class);
				GMsg retGmsg = GMsg.fromJson(retContent);
				// Only an error value of "0" counts as success. The reply's msg field holds the
				// news as JSON, which is parsed, stamped with the publisher's uoid and serialized
				// back before the message is saved.
				if (retGmsg != null && "0".equals(retGmsg.getError())) {
					retGmsg.setNm(user.getNm());
					NewsMsg nt = NewsMsg.fromJson(retGmsg.getMsg());
					nt.setPubOid(user.getUoid());
					retGmsg.setMsg(NewsMsg.toJson(nt));
					MsgDao.saveGmsg(x.getDb(MyApp.daoConfig), retGmsg);
					Intent intent = new Intent(
							"com.dalvadex.shangm.action.ACTION_GP_SENT_FINISH_MSG_REFRESH_DATA");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("msg", retGmsg);
					// 广播发送完成消息
					LocalBroadcastManager.getInstance(mContext)
							.sendBroadcast(intent);
					// Local image files are deleted only after a successful post, so a failed
					// share leaves them on disk.
					if (msg != null && msg.getPaths() != null
							&& msg.getPaths().size() > 0) {
						for (String path : msg.getPaths()) {
							File ii = new File(path);
							if (ii.exists()) {
								ii.delete();
							}
						}
					}
				}
			} catch (Throwable e) {
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "ShareCommitService=onDestroy");
		super.onDestroy();
	}
}
