/*
 * Uploads pending group video messages in the background. onHandleIntent selects uncommitted rows
 * by temporary id or by group and passes each to uploadGMsg. uploadGMsg marks the row as
 * committing and uploads the video to OSS twice: once plainly, then again with a resume record
 * while broadcasting percent progress. It then uploads the thumbnail and makes a blocking POST of
 * the message, together with the latest stored location, to the server. The progress and size
 * fields are shared between uploadGMsg and the OSS callbacks. Most failure paths store the row
 * with isCommitting "N" and broadcast a send-fail action carrying the message.
 */
package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.LocationDataDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.AppConfig;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.location.LocationData;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.VideoMsg;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.FileUitl;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

/***
 * 群视频上传
 * 
 */
public class GroupMsgSendVideoService extends IntentService {
	private static final String TAG = "GroupMsgSendVideoService";
	private Context mContext;
	private LoginUser user;
	private MyApp mApp;
	/**
	 * Group taken from the "gp" extra. Its tp value sets the saved message type after a successful
	 * post.
	 */
	private SyLR gp;
	/**
	 * Last percentage reported by the record upload's progress callback, which onFailure compares
	 * with the stored UPLOAD_VIDEO_PROGRESS value. It is not reset between messages.
	 */
	private int progress=0;
	/**
	 * Holds the file size in bytes, then is overwritten with the rounded figure that gets appended
	 * to the video parameter.
	 */
	double size;
	public GroupMsgSendVideoService() {
		super(GroupMsgSendVideoService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the IntentService worker thread, so the blocking waits and the synchronous POST
		// below never run on the UI thread.
		mContext = this;
		mApp = (MyApp) getApplication();
		List<GMsg> msgs = new ArrayList<GMsg>();
		String gno = intent.getStringExtra("gno");
		gp = (SyLR) intent.getSerializableExtra("gp");
		String tmpid = intent.getStringExtra("tmpid");
		// A temporary id takes precedence over a group number. "230" is the type code passed to
		// both queries.
		if (tmpid != null) {
			msgs = MsgDao.getUnCommitMsgsWithTempId(x.getDb(MyApp.daoConfig), "230", tmpid);
		} else if (gno != null) {
			msgs = MsgDao.getUnCommitMsgs(x.getDb(MyApp.daoConfig), gno, "230");
		}
		if (msgs != null) {
			user = UserProfileDao.getLoginUserInfo(x.getDb(MyApp.daoConfig));
			for (int ii = 0; ii < msgs.size(); ii++) {
				uploadGMsg(msgs.get(ii));
			}
		}
	}

	/**
	 * Every message is first saved as committing "Y". If its payload then fails to parse or has no
	 * video path, nothing else happens and the row stays "Y".
	 */
	private void uploadGMsg(final GMsg msg) {
		VideoMsg videoMsg = VideoMsg.fromJson(msg.getMsg());
		msg.setIsCommitting("Y");
		MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig), msg);
		if (videoMsg != null && !StringUtils.isEmpty(videoMsg.getVideo())) {
			try {
				File vdr = new File(videoMsg.getVideo());
				File vdrRoot = new File(Const.VCR_SAVE_PATH);
				String videoPath=videoMsg.getVideo();
				// 只保留文件名
				if(videoPath.indexOf("/")>-1){
					int start=videoPath.lastIndexOf("/");
					int end=videoPath.length();
					videoPath=videoPath.substring(start+1, end);
				}
				// The key is fixed here, before the tm/size query is appended, so both uploads
				// store the video under the bare file name.
				final String objKey=videoPath;
				// A missing file fails straight away: the row is saved as "N", the fail broadcast
				// goes out and a message is shown, and nothing is uploaded.
				if(!vdr.exists()){
					msg.setIsCommitting("N");
					MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig), msg);
					Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_FAIL");
					intent.putExtra("msg", msg);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
					DialogUtils.showMessage(mContext,getString(R.string.lb_video_not_null));
				}else{
					//判断是否是SD中的视频
					String  name=videoPath.replace(".mp4", "");//是否是网络中视频
					//组装isLocal数据
					String isLocal;
					// isLocal is "N" only when "mp4" is still present after every ".mp4" is
					// removed. "clip.mp4" gives "clip" and "Y", while "mp4clip.mp4" gives
					// "mp4clip" and "N".
					if(StringUtils.isEmpty(name)||!name.contains("mp4")){
						isLocal="Y";
					}else{
						isLocal="N";
					}
					//组装视频url参数
					if(!videoPath.contains("tm")&&!videoPath.contains("size")){
						//视频时长
						MediaMetadataRetriever mmr = new MediaMetadataRetriever();
						mmr.setDataSource(vdr.getAbsolutePath());
						String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
						//获取视频大小
						
						try {
							// If reading the size throws, size keeps its earlier value (0 for the
							// first message of the service) and the method carries on.
							size = FileUitl.getFileSize(new File(vdr.getAbsolutePath()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The byte count is divided by 1,024,000 and rounded half-up to one
						// decimal, so 2,048,000 bytes gives 2.0.
						size=new BigDecimal(size/(1024*1000)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
						// A duration string of "12340" ms gives 12.34, so "clip.mp4" becomes
						// "clip.mp4?tm=12.34&size=2.0". A null duration makes Double.valueOf
						// throw, which ends in the outer catch.
						double time=new BigDecimal((Double.valueOf(duration)/1000)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						videoPath=videoPath.toString()+"?tm="+time+"&size="+size;
					}
					
					//上传视频资源至OSS
					ResumableUploadRequest upRequest=new ResumableUploadRequest(mContext.getString(R.string.oss_bucket_audio),
							objKey, vdr.getAbsolutePath());
					
					upRequest.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
			            @Override
			            public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
			                Log.d("resumableUpload", "currentSize: " + currentSize + " totalSize: " + totalSize);
			            }
			        });
					
					  // This first upload has no record directory. Its failure callback only marks
					  // the row "N" when a service exception is present.
					  OSSAsyncTask task=mApp.oss.asyncResumableUpload(upRequest,
				       		 new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
				             @Override
				             public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
				                 Log.d("resumableUpload", "success!");
				             }
	
				             @Override
				             public void onFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
				                 // 请求异常
				                 if (clientExcepion != null) {
				                     // 本地异常如网络异常等
				                     clientExcepion.printStackTrace();
				                 }
				                 if (serviceException != null) {
				                     // 服务异常
				                     Log.e("ErrorCode", serviceException.getErrorCode());
				                     Log.e("RequestId", serviceException.getRequestId());
				                     Log.e("HostId", serviceException.getHostId());
				                     Log.e("RawMessage", serviceException.getRawMessage());
				                     msg.setIsCommitting("N");
									 MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig), msg);
									 Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_FAIL");
									 intent.putExtra("msg", msg);
									 LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				                 }
				             }
				        });
					// 等待结束
					task.waitUntilFinished();
					// waitUntilFinished blocks this worker thread, so the steps below start only
					// after the upload ends. getResult can raise the upload's error into the outer
					// catch.
					task.getResult();
					
					//分块上传
					String recordDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/oss_record/";
					File recordDir = new File(recordDirectory);
					// 要保证目录存在，如果不存在则主动创建
					if (!recordDir.exists()) {
					    recordDir.mkdirs();
					}
					// The same file is uploaded again under the same key, this time with a record
					// directory where the SDK keeps its checkpoints so that an interrupted upload
					// can continue.
					ResumableUploadRequest recordRequest=new ResumableUploadRequest(mContext.getString(R.string.oss_bucket_audio),
							objKey, vdr.getAbsolutePath(),recordDirectory);
					recordRequest.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
			            @Override
			            public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
			                Log.d("resumableUpload", "currentSize: " + currentSize + " totalSize: " + totalSize);
			                // The fraction is rounded down to two decimals and then scaled: 2,500
			                // of 10,000 bytes gives 0.25, which becomes rank 25.
			                BigDecimal bigDecimal=new BigDecimal((double)currentSize/totalSize).setScale(2, BigDecimal.ROUND_DOWN);
			                progress = (int)(bigDecimal.doubleValue()*100);
			               
			                msg.setRank(progress);
			                msg.setIsCommitting("Y");
			                Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_VIDEO_PROGRESS");
							intent.putExtra("msg", msg);
							LocalBroadcastManager.getInstance(GroupMsgSendVideoService.this.mContext).sendBroadcast(intent);
							
			            }
			        });
					
					 OSSAsyncTask recordTask=mApp.oss.asyncResumableUpload(recordRequest,
				       		 new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
				             @Override
				             public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
				                 Log.d("resumableUpload", "success!");
				             }
	
				             @Override
				             public void onFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
				                 // 请求异常
				                 if (clientExcepion != null) {
				                     // 本地异常如网络异常等
				                     clientExcepion.printStackTrace();
				                 }
				                 if (serviceException != null) {
				                     // 服务异常
				                     Log.e("ErrorCode", serviceException.getErrorCode());
				                     Log.e("RequestId", serviceException.getRequestId());
				                     Log.e("HostId", serviceException.getHostId());
				                     Log.e("RawMessage", serviceException.getRawMessage());
				                     msg.setIsCommitting("N");
									 MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig), msg);
									 Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_FAIL");
									 intent.putExtra("msg", msg);
									 LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				                 }
				                 //上传失败，更新进度
								int rank_sucsess=0;
								if(SyConfigDao.getData(x.getDb(MyApp.daoConfig), "UPLOAD_VIDEO_PROGRESS")!=null){
									rank_sucsess=Integer.valueOf(SyConfigDao.getData(x.getDb(MyApp.daoConfig), "UPLOAD_VIDEO_PROGRESS"));
								}
								
								if(rank_sucsess>progress){
									msg.setRank(rank_sucsess);
								}else{
				                	msg.setRank(progress);
								}
				                msg.setIsCommitting(serviceException != null ? "N" : "Y");
				                Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_VIDEO_PROGRESS");
								intent.putExtra("msg", msg);
								LocalBroadcastManager.getInstance(GroupMsgSendVideoService.this.mContext).sendBroadcast(intent);
								
								MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig), msg);
								
								//保留上传进度
								AppConfig config=new AppConfig();
								config.setConfKey("UPLOAD_VIDEO_PROGRESS");
								if(rank_sucsess>progress){
									config.setConfVal(""+rank_sucsess);
								}else{
									config.setConfVal(""+progress);
								}
								
							   	SyConfigDao.save(x.getDb(MyApp.daoConfig), config);
				             }
				        });
					// 等待结束
					recordTask.waitUntilFinished();
					recordTask.getResult();
					//上传图片
					File vdrImg = new File(vdrRoot, videoMsg.getPic());
					// The thumbnail goes to the general bucket, read from the video save folder by
					// its pic name. The call blocks, so if it throws, the POST is skipped.
					PutObjectRequest putThum = new PutObjectRequest(mContext.getString(R.string.oss_bucket_name),
							videoMsg.getPic(), vdrImg.getAbsolutePath());
					mApp.oss.putObject(putThum);
					
					
						// The form POST sends the video name with its tm/size query, the thumbnail
						// name, the isLocal flag and, when one is stored, the latest location.
						RequestParams params = new RequestParams(getString(R.string.http_service_url)
								+ "/god/groupMsg/691126");
						params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
						params.setCacheMaxAge(1000L * 30);
						params.setConnectTimeout(1000 * 60);
						params.addBodyParameter("fromApp", MyApp.fromApp);
						String token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
						// Without a stored token nothing is posted, and the row is marked as
						// failed in the else branch.
						if (!StringUtils.isEmpty(token)) {
							params.addBodyParameter("access_token", token);
							if (!StringUtils.isEmpty(msg.getGno())) {
								params.addBodyParameter("gno", msg.getGno());
							}
							if (!StringUtils.isEmpty(videoMsg.getVideo())) {
								params.addBodyParameter("video", videoPath);
							}
							params.addBodyParameter("pic", String.valueOf(videoMsg.getPic()));
							params.addBodyParameter("isLocal", isLocal);
							LocationData ld = LocationDataDao.getLatestLocation(x.getDb(MyApp.daoConfig));
							if (ld != null) {
								params.addBodyParameter("lng", String.valueOf(ld.getLng()));
								params.addBodyParameter("lat", String.valueOf(ld.getLat()));
								params.addBodyParameter("str", ld.getStreet());
								params.addBodyParameter("prov", ld.getProv());
								params.addBodyParameter("ct", ld.getCity());
								params.addBodyParameter("sta", ld.getCty());
							}
							String json = x.http().postSync(params, String.class);
							GMsg data = GMsg.fromJson(json);
							// On an accepted reply, the temp row is removed, the sender name is
							// copied, the local thumbnail file is deleted, the type is set from
							// the group's tp, and the server's message is saved.
							if (data != null && "0".equals(data.getError())) {
								MsgDao.delTempMsg(x.getDb(MyApp.daoConfig),msg.getTmpid());
								data.setNm(user.getNm());
								File delFile = new File(vdrImg.getAbsolutePath());
								if (delFile.exists()) {
									delFile.delete();
								}
								LoadChatDataUtils.updateGmsgType(data, gp.getTp());
								MsgDao.saveGmsg(x.getDb(MyApp.daoConfig),data);
								Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_VIDEO");
								intent.putExtra("msg", data);
								intent.putExtra("tmpid", msg.getTmpid());
								// This notice goes out as a Context broadcast limited to this
								// package, unlike the local broadcasts used elsewhere. Receivers
								// registered only with LocalBroadcastManager won't get it.
								intent.setPackage(mContext.getPackageName());
								mContext.sendBroadcast(intent);
								Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + data.getGno());
								LocalBroadcastManager.getInstance(mContext).sendBroadcast(sMsgIntent);
								// 发送更新群消息通知
								Intent newIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_TO_KF_ACT" + data.getGno());
								LocalBroadcastManager.getInstance(mContext).sendBroadcast(newIntent);
							}else{
								// A rejected reply, or one that doesn't parse, shows the server's
								// error description when there is one, then marks the row as
								// failed.
								if(data!=null&&data.getError_description()!=null&&data.getError_description().length()>0){
									DialogUtils.showMessage(mContext, data.getError_description());
								}
								msg.setIsCommitting("N");
								MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig), msg);
								Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_FAIL");
								intent.putExtra("msg", msg);
								LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
								
							}
						} else {
							msg.setIsCommitting("N");
							MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig), msg);
							Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_FAIL");
							intent.putExtra("msg", msg);
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						}
					} 
			} catch (Throwable e1) {
				// Anything thrown in the steps above ends here with the same fail handling, and
				// the broadcast carries the original message with its current rank.
				msg.setIsCommitting("N");
				MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig), msg);
				Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_FAIL");
				intent.putExtra("msg", msg);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
