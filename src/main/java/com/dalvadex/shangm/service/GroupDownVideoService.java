/*
 * Downloads a video attachment of a group message into Const.VCR_SAVE_PATH, resuming from the size
 * of any partial local file. The service does nothing when it is started or bound. All of its work
 * is driven by local broadcasts that the receiver registers in onCreate. A download broadcast
 * calls downloadGMsg, which first sends an asynchronous HEAD request for the object size. It then
 * requests the missing byte range and appends it to the file, reporting progress and completion by
 * broadcasts. A pause broadcast cancels the most recent range download held in task.
 */
package com.dalvadex.shangm.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.Range;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.model.AppConfig;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.VideoMsg;
import com.dalvadex.shangm.utils.FileUitl;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.xutils.x;

public class GroupDownVideoService extends Service {
	private static final String TAG = "GroupDownVideoService";
	/**
	 * Running count of bytes written that is used for progress. It is shared by every download in
	 * this service and reset to 0 only when a download completes.
	 */
	private long bytes = 0;
	private Context mContext;
	private MyApp mApp;
	private MyReceiver myReceiver;
	/**
	 * Overwritten by each receiver broadcast; the download callbacks read downloadGMsg's own
	 * parameter instead.
	 */
	private GMsg msg;
	/*** 用于暂停 **/
	public static final String ACTION_PAUSE = "ACTION_PAUSE";
	long time = System.currentTimeMillis();
	/**
	 * Resume offset of the latest downloadGMsg call. Each call's async callbacks use their own
	 * copy of it.
	 */
	long start = 0;
	/**
	 * Holds only the latest range download, which the pause broadcast cancels. It stays null until
	 * a HEAD request has succeeded and a range request has started.
	 */
	OSSAsyncTask task = null;
	public String type = null;
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// Registers the receiver once; onDestroy unregisters it.
		if(myReceiver == null){
			myReceiver = new MyReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_VIDEO_DOWN");
			intentFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_VIDEO_DOWN_PAUSE");
			LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, intentFilter);
		}
		mApp = (MyApp) getApplication();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("MSG","GroupDownVideoService#onStartCommand");
		// 0 is START_STICKY_COMPATIBILITY. The start intent itself carries no work.
		return 0;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("MSG","GroupDownVideoService#onBind");
		return null;
	}

	/***
	 * 下载录像，视频文件
	 * @param msg
	 */
	private void downloadGMsg(GMsg msg,String dType){
		// Without a parsable video path, nothing is downloaded and no broadcast is sent.
		VideoMsg videoMsg = VideoMsg.fromJson(msg.getMsg());
		if (videoMsg == null || StringUtils.isEmpty(videoMsg.getVideo())) {
			return;
		}
		try {
			String videoPath = videoMsg.getVideo();
			File video = new File(Const.VCR_SAVE_PATH);
			if (!video.exists()) {
				video.mkdirs();
			}
			final File vcrFile;
			// 路径最后一段作为OSS的key
			int flag = videoPath.lastIndexOf("/");
			// The OSS key is the last path segment; for example, "a/b/clip.mp4" gives "clip.mp4",
			// and a path with no slash stops here.
			if (flag < 0) {
				Log.i(TAG,"key not found1");
				return;
			}
			final String key = videoPath.substring(flag + 1);
			// A path ending in "/" gives an empty key and stops the download.
			if (key == null || key.length() == 0) {
				Log.i(TAG,"key not found2");
				return;
			}
			vcrFile = new File(video, key);
			// An existing file's size becomes the resume offset; for example, a 3000-byte partial
			// file resumes at byte 3000.
			if(!vcrFile.exists()) {
				start = 0;
			}else {
				File file=new File(vcrFile.getAbsolutePath());
				start =FileUitl.getFileSize(file);
			}
			// Fixed copy for the callbacks, because a later call can overwrite the start field.
			final long startPos = start;

			// 构造头请求
			HeadObjectRequest headObject = new HeadObjectRequest(getString(R.string.oss_bucket_audio), key);
			// Returns at once; every later step runs in the OSS callbacks.
			mApp.oss.asyncHeadObject(headObject, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
				@Override
				public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
					Log.d("headObject", "object Size: " + result.getMetadata().getContentLength());
					Log.d("headObject", "object Content Type: " + result.getMetadata().getContentType());
					//文件最大size
					long maxSize = result.getMetadata().getContentLength();
					writeToFile(maxSize);

				}
				private void writeToFile(final long maxSize){
					// A download starts only when the object has a positive size and the local
					// file is shorter. Otherwise, such as a 5000-byte file against maxSize 5000,
					// or maxSize 0, the else branch reports completion at once.
					if(maxSize > 0 && startPos<maxSize) {
						GetObjectRequest get = new GetObjectRequest(getString(R.string.oss_bucket_audio), key);
						// Asks only for bytes from startPos onward.
						get.setRange(new Range(startPos, -1));
						task = mApp.oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
							@Override
							public void onSuccess(GetObjectRequest request, GetObjectResult result) {
								RandomAccessFile outputStream = null;
								//写入本地
								InputStream in = result.getObjectContent();
								int bufferSize = 1024 * 2;  //缓存
								byte[] buffer = new byte[bufferSize];
								int len = 0;
								try {
									// "rwd" writes file content to storage synchronously on every
									// write.
									outputStream = new RandomAccessFile(vcrFile, "rwd");
									//跳到还未下载的文件末端接着写
									outputStream.seek(startPos);
									// The loop is skipped if the file already reached maxSize
									// after the HEAD request returned.
									if(outputStream != null && outputStream.length() < maxSize) {
										while ((len = in.read(buffer)) != -1) {
											//写入文件
											outputStream.write(buffer, 0, len);
											// 计算已下载的总字节数
											bytes = bytes + len;
											// 更新下载进度
											if(!StringUtils.isEmpty(dType)) {
												Intent intentDownloading = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_VIDEO_DOWNING");
												intentDownloading.putExtra("filePath", vcrFile.getAbsolutePath());
												// Progress is bytes written in this run over the
												// full size; for example, 2048 of 8192 gives rank
												// 25.
												msg.setRank((int) ((bytes * 100) / maxSize));
												intentDownloading.putExtra("msg", msg);
												// Uses the context's global sendBroadcast, not
												// LocalBroadcastManager, and runs only when dType is
												// non-empty.
												sendBroadcast(intentDownloading);
											}

										}
									}
									// Completion depends on the file length, not on the loop
									// ending, so a short stream sends no finish broadcast.
									if(outputStream.length()>=maxSize)
									{
										bytes=0;
										Intent intentDownloaded;
										// An empty dType reports a group-video finish, and any
										// other value reports a trip-video finish.
										if(StringUtils.isEmpty(dType)) {
											intentDownloaded = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_VIDEO_DOWN_FINISH");
										}
										else {
											intentDownloaded = new Intent("com.dalvadex.shangm.action.ACTION_TRIP_VIDEO_DOWN_FINISH");
										}
										intentDownloaded.putExtra("filePath", vcrFile.getAbsolutePath());
										msg.setRank(100);
										intentDownloaded.putExtra("msg", msg);
										LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentDownloaded);
										// Records "Y" under DOWN_VIDEO_PROGRESS plus the message
										// id, marking this video as fully downloaded.
										if(msg != null && !StringUtils.isEmpty(msg.getGmid())) {
											AppConfig appConfig=new AppConfig();
											appConfig.setConfKey("DOWN_VIDEO_PROGRESS" + msg.getGmid());
											appConfig.setConfVal("Y");
											SyConfigDao.save(x.getDb(MyApp.daoConfig), appConfig);
										}
									}
									// The finally block closes both streams again if an exception
									// skipped these lines.
									outputStream.close();
									in.close();
								} catch (Exception e) {
									e.printStackTrace();
								}finally{
									try {
										if(outputStream!=null)outputStream.close();
										if(in!=null)in.close();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							}

							@Override
							public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
								// 请求异常
								if (clientExcepion != null) {
									// 本地异常如网络异常等
									clientExcepion.printStackTrace();
								}
								// Failures are only logged; no broadcast tells listeners the
								// download stopped.
								if (serviceException != null) {
									// 服务异常
									Log.e("ErrorCode", serviceException.getErrorCode());
									Log.e("RequestId", serviceException.getRequestId());
									Log.e("HostId", serviceException.getHostId());
									Log.e("RawMessage", serviceException.getRawMessage());
								}
							}
						});
					}
					else
					{
						// Same completion steps as after a full range download: counter reset,
						// finish broadcast, saved flag.
						bytes=0;
						Intent intentDownloaded;
						if(StringUtils.isEmpty(dType)) {
							intentDownloaded = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_VIDEO_DOWN_FINISH");
						}
						else {
							intentDownloaded = new Intent("com.dalvadex.shangm.action.ACTION_TRIP_VIDEO_DOWN_FINISH");
						}
						intentDownloaded.putExtra("filePath", vcrFile.getAbsolutePath());
						msg.setRank(100);
						intentDownloaded.putExtra("msg", msg);
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentDownloaded);
						if(msg != null && !StringUtils.isEmpty(msg.getGmid())) {
							AppConfig appConfig=new AppConfig();
							appConfig.setConfKey("DOWN_VIDEO_PROGRESS" + msg.getGmid());
							appConfig.setConfVal("Y");
							SyConfigDao.save(x.getDb(MyApp.daoConfig), appConfig);
						}
					}
				}
				@Override
				public void onFailure(HeadObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
					// 请求异常
					if (clientExcepion != null) {
						// 本地异常如网络异常等
						clientExcepion.printStackTrace();
					}
					// A failed HEAD request ends the download with log output only.
					if (serviceException != null) {
						// 服务异常
						Log.e("ErrorCode", serviceException.getErrorCode());
						Log.e("RequestId", serviceException.getRequestId());
						Log.e("HostId", serviceException.getHostId());
						Log.e("RawMessage", serviceException.getRawMessage());
					}
				}
			});
		} catch (Throwable t) {
			Log.i(TAG,"",t);
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG,"GroupDownVideoService=onDestroy");
		if(myReceiver != null){
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
		}
		super.onDestroy();
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("com.dalvadex.shangm.action.ACTION_GROUP_VIDEO_DOWN".equals(intent.getAction())) {
					// Each download broadcast starts a new download; downloads running at the same
					// time share bytes and task.
					msg = (GMsg) intent.getSerializableExtra("msg");
					type = intent.getStringExtra("type");
					String dType=intent.getStringExtra("dType");
					if (msg != null) {
						downloadGMsg(msg,dType);
					}
				}else if ("com.dalvadex.shangm.action.ACTION_GROUP_VIDEO_DOWN_PAUSE".equals(intent.getAction())) {
					msg= (GMsg) intent.getSerializableExtra("msg");
					// Cancels only the range download stored last; a HEAD request in flight is not
					// stopped.
					if(task != null){
						task.cancel();
					}
				}

			}catch (Exception e){
				Log.i(TAG,"",e);
			}
		}

	}
}
