/*
 * Sends pending single-picture group messages. It loads the uncommitted messages stored under the
 * given temp id and uploads each message's image file to the OSS bucket, using the file's name as
 * the object key. It then posts that name to the group-message endpoint. When the server answers
 * with error "0", the temp record is replaced by the server's message, the local image is deleted,
 * and listeners are told through local broadcasts. Because this is an IntentService, each intent
 * runs on one worker thread, one after another, so the blocking upload and post calls do not block
 * the UI.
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
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.SinglePic;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class GroupMsgSinglePicCommitService extends IntentService{

	private Context mContext;
	private MyApp mApp;
	private String http_url;
	
	RequestParams params;
	
	public GroupMsgSinglePicCommitService() {
		super(GroupMsgSinglePicCommitService.class.getName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.mContext = this;
		// Read once in onCreate, which runs before any onHandleIntent, so commitMsg can always
		// build URLs from it.
		this.http_url = getString(R.string.http_service_url);
		this.mApp = (MyApp)getApplicationContext();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String gno = intent.getStringExtra("gno");
		String tmpid = intent.getStringExtra("tmpid");
		commitMsg(gno,tmpid);
	}
	
	private void commitMsg(String gno,String tmpid){
		// Only messages stored under this temp id are loaded; a null or empty result means nothing
		// is sent and the method returns at once.
		List<GMsg> msgs = MsgDao.getUnCommitMsgsWithTempId(x.getDb(MyApp.daoConfig),"110",tmpid);
		// With no network nothing is tried, and the messages stay uncommitted in the database for
		// a later attempt.
		if(mApp.isNetworkConnected() && msgs != null && msgs.size() > 0 ){
			SinglePic sp;
			String upImg = null;
			File file = null;
			for (GMsg gMsg : msgs) {
				// Messages whose group no longer exists in the local group table are skipped
				// entirely.
				if(GpDao.isExistGp(x.getDb(MyApp.daoConfig),gMsg.getGno())){
					sp = SinglePic.fromJson(gMsg.getMsg());
					if(sp != null){
						upImg = sp.getImg();
					}
					if(!StringUtils.isEmpty(upImg)){
						file = new File(upImg);
					}
					// Only an existing, non-empty file is uploaded; without one the message is
					// left uncommitted.
					if(file != null && file.exists() && file.length() > 0){
						// The object key is the file's bare name, and the same name is later sent
						// as "img", which is how the post refers to the uploaded object.
						PutObjectRequest put = new PutObjectRequest(
								mContext.getString(R.string.oss_bucket_name),
								file.getName(),
								file.getAbsolutePath());
						try {
							// This is a synchronous upload; a client or service failure skips the
							// post below and leaves the message uncommitted.
							mApp.oss.putObject(put);
							params = new RequestParams(http_url+"/god/groupMsg/977177");
							params.addHeader("Content-Type",
							"application/x-www-form-urlencoded;charset=UTF-8");
							// 30 * 1000 = 30000 ms of cache age, and a 60000 ms connect timeout.
							params.setCacheMaxAge(30 * 1000);
							params.setConnectTimeout(60 * 1000);
							params.addBodyParameter("fromApp", MyApp.fromApp);
							String token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
							if (!StringUtils.isEmpty(token)) {
								params.addBodyParameter("access_token", token);
							}
							if(!StringUtils.isEmpty(gMsg.getGno())){
								params.addBodyParameter("gno",gMsg.getGno());
							}
							if(file.exists()){
								params.addBodyParameter("img", file.getName());
							}
							if(gMsg.getTmpid() != null){
								params.addBodyParameter("mark",gMsg.getTmpid());
							}
							params.addBodyParameter("fromApp", mContext.getString(R.string.from_app));
							
							try {
								// Blocks the worker thread until the server answers; any failure
								// here is only logged, and the message keeps its temp record.
								String result1 = x.http().postSync(params, String.class);
								if (!StringUtils.isEmpty(result1)) {
									GMsg data = GMsg.fromJson(result1);
									// Only error code "0" counts as success; any other reply or
									// unparsable JSON leaves the local state untouched.
									if (data != null && "0".equals(data.getError())) {
										// The temp record is removed before the server copy is
										// saved, so the list does not hold both entries for one
										// message.
										MsgDao.delTempMsg(x.getDb(MyApp.daoConfig),gMsg.getTmpid());
										if(gMsg.getMsgType() != null){
											data.setMsgType(gMsg.getMsgType());
										}
										
										// Clears the in-progress marker so the saved copy is shown
										// as sent.
										data.setIsCommitting(null);
										//判断发送成功后删除原图
										File delFile = new File(file.getAbsolutePath());
										if (delFile.exists()) {
											delFile.delete();
										}
										MsgDao.saveGmsg(x.getDb(MyApp.daoConfig), data);
										
										// Carries both the saved message and the temp id it
										// replaces.
										Intent intent = new Intent(
												"com.dalvadex.shangm.action.ACTION_GP_SENT_FINISH_MSG_REFRESH_DATA");
										intent.putExtra("msg", data);
										intent.putExtra("tmpid",gMsg.getTmpid());
										LocalBroadcastManager.getInstance(mContext).sendBroadcast(
												intent);

										// The group number is appended to the action name, so only
										// receivers registered for this group's action get it.
										Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA"+data.getGno());
										LocalBroadcastManager.getInstance(mContext).sendBroadcast(
												sMsgIntent);

										Intent newIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_TO_KF_ACT" +data.getGno());
										LocalBroadcastManager.getInstance(mContext).sendBroadcast(
												newIntent);
									}
								}
							} catch (Throwable e) {
								Log.e("DATA", " x.http().postSync=>"+e.getMessage(),e);
							}
						} catch (ClientException e) {
							Log.e("DATA", "oss.putObject=ClientException="+e.getMessage(),e);
						} catch (ServiceException e) {
							Log.e("DATA", "oss.putObject=ServiceException="+e.getMessage(),e);
						}
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("DATA", "GroupMsgSinglePicCommitService##onDestroy");
	}
}
