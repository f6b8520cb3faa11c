/*
 * Runs a hold-to-record video screen: pressing the shutter view starts the VideoRecorder, a
 * handler advances the progress bar every 100 ms, and a CountDownTimer shows elapsed seconds and
 * stops recording at the time limit. Releasing the shutter either discards a short or cancelled
 * clip, or saves it, plays it in a looping preview and shows the SendView. From there, back
 * deletes the file, while select extracts a JPEG thumbnail and passes both paths on, either to
 * CreateTwVideoAct or by a local broadcast. Meanwhile background threads load album videos into
 * fileList and put a thumbnail on the browse button, but only once checkPermission reports storage
 * access.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.video;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.CreateTwVideoAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.videorecord_lib.CameraHelper;
import com.dalvadex.shangm.utils.CameraUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.DiskUtils;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.video.GetVideoUtils;
import com.dalvadex.videorecord_lib.VideoRecordUtils;
import com.dalvadex.videorecord_lib.VideoRecorder;
import com.dalvadex.videorecord_lib.widget.SendView;
import com.dalvadex.videorecord_lib.widget.VideoProgressBar;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 
 * 录制 
 */  
@SuppressLint({ "ClickableViewAccessibility", "InlinedApi" })
public class VideoRecordAct extends BaseAct {  
	
	private static final String TAG = "Recorder";  
	private TextView btnInfo;  
	private TextView btn;
	private SendView send; 
	// Limit in milliseconds. onCreate may replace it with the cached seconds value, and initView
	// derives the progress bar maximum from it.
	private long recordTime = 60 * 1000L;// 录制时长 ,默认为60s 
	private RecorderCountDown recorderCountDown;  
	
	 
	private boolean isRecording = false;//记录录制状态  
	private int cameraPos = 0;// 前后摄像头切换标记  
	private VideoProgressBar progressBar;  
	private VideoRecorder videoRecorder; 
	private RelativeLayout recordLayout;
	private TextView btn_camera,btn_light;
	private LinearLayout ll_browse,ll_roll;
	private TextView view;
	private RelativeLayout btn_close;
	private ImageView btn_browse,iv_roll;
    private Animation operatingAnim;
    private String cache;
    private SyLR groupInfo;
    private String bcType;
    private String callMode;
    // Shared by the thumbnail worker thread and the UI runnables it posts; it is recycled in
    // onDestroy.
    private Bitmap browserBit=null ;
    // Filled by GetVideoThread on a worker thread and read by the browse click handler.
    List<EntityVideo> fileList = new ArrayList<EntityVideo>();
    JCVideoPlayerStandard jcVideoPlayerStandard;
	
    
	// 按钮触摸监听器  
	View.OnTouchListener btnTouch = new View.OnTouchListener() {  
		public boolean onTouch(View v, MotionEvent event) {  
			// With less than 500 MB free, every touch event is refused, so recording can never
			// start.
			if(DiskUtils.getSDFreeMBSize()<500){
				DialogUtils.showMessage(mContext, getString(R.string.lb_volume_less_500));
				return false;
			}
			// A local reset to 0 on each event, so the move test compares against the button's own
			// top edge, not the press point.
			float downY = 0;// 上滑取消的判定基准Y坐标  
			switch (v.getId()) {  
			case R.id.main_press_control:  
				// 按下按钮  
				if (event.getAction() == MotionEvent.ACTION_DOWN) {  
					// Recording starts before startView, because the progress handler only
					// advances while the recorder reports that it is recording.
					videoRecorder.record();
					startView();  
					return true;  
				} else if (event.getAction() == MotionEvent.ACTION_UP) {  
					if (!isCancel) {  
						// mProgress stays 0 when the handler never saw the recorder recording, so
						// there is nothing to stop or save.
						if (mProgress == 0) {  
							stopView(false);  
						} else if (countDown<6) {  
							videoRecorder.stopRecordUnSave();   
							DialogUtils.showMessage(mContext, "视频时间太短，至少6秒");  
							stopView(false);  
						} else {  
							videoRecorder.stopRecordSave();
							
							stopView(true); 
						
							 
							// The saved file is kept in mOutputFile, so the later select and back
							// actions work on the same clip.
							mOutputFile = videoRecorder.getTargetFile();
							jcVideoPlayerStandard.setVisibility(View.VISIBLE);
							jcVideoPlayerStandard.setUp(
									mOutputFile.getAbsolutePath(),
									2, "", 0);
							// The preview player is set up in mode 2 and started by a simulated
							// click on its start button. It loops because initView set loop.
							jcVideoPlayerStandard.startButton.performClick();
						}
					} else {
						// A cancelled gesture always drops the recording, whatever its length.
						videoRecorder.stopRecordUnSave();    
						DialogUtils.showMessage(mContext, "取消保存");  
						stopView(false);  
					}  
					// The timer is cancelled on every release, so its onFinish cannot save a clip
					// after a short or cancelled one.
					if (recorderCountDown != null) {  
						recorderCountDown.cancel();  
						recorderCountDown = null;  
					}  
					return false;  
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {  
					// Coordinates are relative to the button, so a negative Y means the finger is
					// above it.
					float currentY = event.getY(); 
					// Example: with downY 0, a touch at Y -10 gives 10 > 6, so cancel; a touch at
					// Y -3 does not.
					isCancel = (downY - currentY > 6); 
					moveView();   
				}  
				break;  
			default:  
				break;  
			}  
			return false;  
		}  
	};  
	
	VideoProgressBar.OnProgressEndListener listener = new VideoProgressBar.OnProgressEndListener() { 
		@Override  
		public void onProgressEndListener() { 
			// Called when the progress bar reaches its maximum; it stops and saves the recording
			// but leaves the views to the countdown's onFinish.
			progressBar.setCancel(true); 
			
			videoRecorder.stopRecordSave(); 

		}                                
	};  

	private int mProgress;// 记录进度条数值  
	private boolean isCancel;// 记录是否放弃录制  
	private File mOutputFile;

	// Message 0 drives the progress bar. It reschedules itself every 100 ms while the recorder
	// reports recording, so the bar stops on its own once recording ends.
	Handler handler = new Handler() {  
		@Override  
		public void handleMessage(Message msg) {  
			switch (msg.what) {  
			case 0:  
				progressBar.setProgress(mProgress);  
				if(videoRecorder.isRecording()){
					// 正在录制时进度条递增
					mProgress ++;  
					// 递归  
					handler.sendMessageDelayed(handler.obtainMessage(0), 100); 
					
				}
				break;  
			default:  
				break;  
			} 
		}  
	};  

	// Order matters: the scale animation, then a fresh progress loop, then a new countdown.
	private void startView() {  
		
		startAnim();  
		
		mProgress = 0;// 重置进度条  
		// Pending ticks are removed first, so only one progress loop runs at a time.
		handler.removeMessages(0);  
		handler.sendMessage(handler.obtainMessage(0));// 发送标志位开始滚动进度条  
		
		if (recorderCountDown != null) {  
			recorderCountDown.cancel();  
			recorderCountDown = null;  
		}  
		// Ticks once per second for recordTime milliseconds; onTick updates the label and onFinish
		// saves at the limit.
		recorderCountDown = new RecorderCountDown(recordTime, 1000);  
		recorderCountDown.start();  
	}  

	// Both values are written by RecorderCountDown.onTick and read by the touch handler and
	// moveView.
	long finishedInt=0;  
	long countDown=0;
	// Repaints the label with the current seconds and a hint that matches the cancel state, so the
	// text flips as soon as the finger crosses the threshold.
	private void moveView() {  
		
		
		if (isCancel) { 

			btnInfo.setText(countDown+getString(R.string.lb_unit_second)+"（松手取消）");  
		} else {   
			btnInfo.setText(countDown+getString(R.string.lb_unit_second)+"（上滑取消）");  
		}  
	}  

	// Resets the progress loop and countdown on every stop. Only a saved clip hides the recording
	// layout and shows the SendView.
	private void stopView(boolean isSave) {  
		stopAnim();  
		progressBar.setCancel(true);  
		mProgress = 0;  
		handler.removeMessages(0);  
		if (recorderCountDown != null) {  
			recorderCountDown.cancel();  
			recorderCountDown = null;  
		}  
		
		btnInfo.setText("");  
		if(isSave){
			recordLayout.setVisibility(View.GONE);
			send.startAnim(); 
		}
	}  

	/**
	 * 长按时，按钮缩小，进度条放大效果
	 */
	private void startAnim() {  
		AnimatorSet animatorSet = new AnimatorSet();  
		animatorSet.playTogether(ObjectAnimator.ofFloat(btn, "scaleX", 1, 0.5f),  
				ObjectAnimator.ofFloat(btn, "scaleY", 1, 0.5f),  
				ObjectAnimator.ofFloat(progressBar, "scaleX", 1, 1.3f),  
				ObjectAnimator.ofFloat(progressBar, "scaleY", 1, 1.3f));  
		animatorSet.setDuration(250).start(); 
		 
	}  

	/**
	 * 长按弹起时，按钮恢复，进度条缩小效果
	 */
	private void stopAnim() { 
		AnimatorSet animatorSet = new AnimatorSet();  
		animatorSet.playTogether(ObjectAnimator.ofFloat(btn, "scaleX", 0.5f, 1),  
				ObjectAnimator.ofFloat(btn, "scaleY", 0.5f, 1),  
				ObjectAnimator.ofFloat(progressBar, "scaleX", 1.3f, 1),  
				ObjectAnimator.ofFloat(progressBar, "scaleY", 1.3f, 1));  
		animatorSet.setDuration(250).start();  
	}  

	// Counts elapsed recording time; its interval is fixed at 1000 ms in startView.
	private  class RecorderCountDown extends CountDownTimer {  

		public RecorderCountDown(long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);  
		}  

		@Override  
		public void onFinish() { 
			Log.i(TAG, "===onFinish"); 
			videoRecorder.stopRecordSave();  
			stopView(true);   
		}  

		@Override  
		public void onTick(long millisUntilFinished) {   
			// Example with recordTime 60,000: at millisUntilFinished 55,000, finishedInt is 5,000
			// and countDown is 6.
			finishedInt = recordTime - millisUntilFinished ;  
			countDown= (finishedInt/1000) + 1;  
			 
			if (isCancel) {   
				btnInfo.setText(countDown+getString(R.string.lb_unit_second)+"（松手取消）");  
			} else {   
				btnInfo.setText(countDown+getString(R.string.lb_unit_second)+"（上滑取消）");  
			}  
		}  
	}  

	private MyReceiver myReceiver;
	// Reads the launch extras and the cached limit before initView, because initView sizes the
	// progress bar from recordTime. The album scan starts only when storage permission is already
	// held.
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.act_record_video); 
		
		bcType = getIntent().getStringExtra("bcType");
		callMode = getIntent().getStringExtra("bc");
		groupInfo = (SyLR) getIntent().getSerializableExtra("gp");
		// cache is read here but not used anywhere in this class.
		cache = mApp.getCacheString("MsgBtnState_TAG"); 
		String time= mApp.getCacheString("VDR_RECORED_TIME");
		if(!StringUtils.isEmpty(time)){
			// The cached limit is stored in seconds, e.g. "30" gives 30,000 ms. A non-numeric
			// value throws NumberFormatException here.
			recordTime=Integer.valueOf(time)*1000;
		}
		
		// On API 19 and above, the status bar is made translucent so the preview can draw behind
		// it.
		if (Build.VERSION.SDK_INT >= 19) {
			WindowManager.LayoutParams localLayoutParams = getWindow()
					.getAttributes();
			localLayoutParams.flags = (
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
		}
		
		// initView must run before initBoard and before the scan threads, because they use
		// videoRecorder, the views and the receiver field.
		initView();
		initBoard(); 
		
		if(checkPermission()){
			new Thread(new GetVideoThread()).start();
		}
	}  

	
	@Override
	protected void onPause() {  
		super.onPause();  
	}  


	
	// Back is always consumed, so it never closes the screen. It hides and stops the preview,
	// brings back the recording controls and deletes the current target file.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	
		
		
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			
			jcVideoPlayerStandard.setVisibility(View.GONE);
			JCVideoPlayer.releaseAllVideos();
			
			send.stopAnim();
			recordLayout.setVisibility(View.VISIBLE);
			
			videoRecorder.deleteTargetFile();
			
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	// Frees the thumbnail bitmap, the broadcast registration from initBoard, and the recorder and
	// camera.
	@Override  
	protected void onDestroy() {  
		super.onDestroy();
		 
		if (browserBit != null) {
			browserBit.recycle();
		}
		if (myReceiver != null)
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
		videoRecorder.releaseMediaRecorder();
		videoRecorder.releaseCamera();
	}  

	// Creates the recorder with its camera preview, finds the views and wires all listeners.
	private void initView() {  
		FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);   
		  
		// The recorder must exist before the touch listener can fire, since every press calls into
		// it.
		videoRecorder = new VideoRecorder(this);  
		videoRecorder.setSurfaceView(this, preview); 
		
		send = (SendView) findViewById(R.id.view_send);
		btnInfo = (TextView) findViewById(R.id.tv_info);  
		btn = (TextView) findViewById(R.id.main_press_control);  
		btn.setOnTouchListener(btnTouch);  
		send.backLayout.setOnClickListener(backClick);  
		send.selectLayout.setOnClickListener(selectClick); 
		recordLayout = (RelativeLayout) findViewById(R.id.record_layout);
		btn_camera=(TextView) findViewById(R.id.btn_camera);
		progressBar = (VideoProgressBar) findViewById(R.id.main_progress_bar);  
		progressBar.setOnProgressEndListener(listener);  
		progressBar.setCancel(true);
		// With the 100 ms progress step, this lets the bar fill at the time limit. Example: 60,000
		// ms / 100 = 600 steps.
		progressBar.mMaxProgress = recordTime / 100;
		
		btn_close=(RelativeLayout) findViewById(R.id.btn_close);
		btn_light=(TextView) findViewById(R.id.btn_light);
		btn_browse=(ImageView) findViewById(R.id.btn_browse);
		ll_browse=(LinearLayout) findViewById(R.id.ll_browse);
		ll_roll=(LinearLayout) findViewById(R.id.ll_roll);
		iv_roll=(ImageView) findViewById(R.id.iv_roll);
		iv_roll.setVisibility(View.VISIBLE);
		// The spinning tip animation runs on iv_roll until stopRollAni clears it after the album
		// scan.
		operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.tip);
		
		  
		LinearInterpolator lin = new LinearInterpolator();  
		operatingAnim.setInterpolator(lin); 
		 
		iv_roll.startAnimation(operatingAnim); 
		
		jcVideoPlayerStandard = (JCVideoPlayerStandard) findViewById(R.id.jiecao_videoplayer); 
		// The preview loops and hides the player's own progress bar.
		jcVideoPlayerStandard.loop=true;
		jcVideoPlayerStandard.progressBar.setVisibility(View.INVISIBLE);
		
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// Switching cameras is allowed only when checkPermission reports storage access.
		btn_camera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkPermission()){
					videoRecorder.switchCamera();
				}
				
			}
		});
		
		btn_light.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // didChangeLight result 0 sets the off label and 1 sets the on label; any other
				 // value leaves the text unchanged.
				 int r = videoRecorder.didChangeLight();
				 
				 if (0 == r) {
					 btn_light.setText(getResources().getString(R.string.lb_vdr_flash_light_off));
                 } else if (1 == r) {
                	 btn_light.setText(getResources().getString(R.string.lb_vdr_flash_light_on));
                 } 
			}
		});
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 finish();
			}
		});
		
		ll_browse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The album list goes to VideoListAct along with the same group, type and
				// call-mode extras this screen received.
				if(fileList!=null && fileList.size()>0){
					Intent intent=new Intent(mContext, VideoListAct.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("gp", groupInfo);
					bundle.putString("bcType", bcType);
					bundle.putString("bc", callMode);
					bundle.putSerializable("video_list", (Serializable) fileList);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					DialogUtils.showMessage(mContext, "暂无视频");
				}
				

			}
		});
		
	}
	 

	// Registers for the local finish action, so another screen can close this one after a video is
	// handled.
	private void initBoard() {
		myReceiver = new MyReceiver();
		IntentFilter recordEndFilte=new IntentFilter();
		recordEndFilte.addAction("com.dalvadex.shangm.action.ACTION_MSG_VIDEO_FINISH"); 
		LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, recordEndFilte);
	} 
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the video-finish action closes the screen; other actions are ignored.
			if ("com.dalvadex.shangm.action.ACTION_MSG_VIDEO_FINISH".equals(action)) { 
				finish();
			}
		}
	} 
    
	/**
	 * 停止动画
	 */
	private void stopRollAni(){
		
    	// Posted to the UI thread because it is called from the background scan threads.
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				 iv_roll.clearAnimation(); 
            	 iv_roll.setVisibility(View.GONE);
                 ll_roll.setVisibility(View.GONE);
				
			}
		});
	}
	
	// Discards the recorded clip: hides the send controls, restores recording and stops the
	// preview.
	private View.OnClickListener backClick=new View.OnClickListener() {

		@Override
		public void onClick(View v) { 
			send.stopAnim();
			recordLayout.setVisibility(View.VISIBLE);
			videoRecorder.deleteTargetFile();
			
			jcVideoPlayerStandard.setVisibility(View.GONE);
			JCVideoPlayer.releaseAllVideos();
		}
	};  
	 
	// Takes the current target file and sends it. sendVideo finishes the activity only if a
	// thumbnail was written.
	private View.OnClickListener selectClick=new View.OnClickListener() {

		@Override
		public void onClick(View v) { 
			mOutputFile = videoRecorder.getTargetFile(); 
			send.stopAnim();
			recordLayout.setVisibility(View.VISIBLE);
			sendVideo();   
		}
	}; 
	
	// Extracts a middle frame of mOutputFile as a JPEG thumbnail, makes the video known to the
	// media scanner, then either opens CreateTwVideoAct (call mode "takeVideo") or broadcasts the
	// record-end action. Any failure before the thumbnail is saved returns without sending.
	private void sendVideo() {   

		jcVideoPlayerStandard.setVisibility(View.GONE);
		JCVideoPlayer.releaseAllVideos();
		
		
		
		// The folder is created first so the thumbnail file can be written into it.
		new File(Const.VCR_SAVE_PATH).mkdirs();
		// The thumbnail reuses only the file name from CameraHelper.getOutputMediaFile(1) and
		// places it under VCR_SAVE_PATH.
		File file = new File(Const.VCR_SAVE_PATH, CameraHelper.getOutputMediaFile(1).getName());
		Bitmap localBitmap = null;
		Bitmap bm = null;
		try {
			MediaMetadataRetriever localMediaMetadataRetriever = new MediaMetadataRetriever();
			Log.i(TAG, mOutputFile.getAbsolutePath()); 
			// If the recording file is missing, nothing is sent and the activity stays open.
			if(mOutputFile.exists()){
				localMediaMetadataRetriever
				.setDataSource(mOutputFile.getAbsolutePath().toString());
			}else{
				return ;
			}
			
			// Duration is in milliseconds, while getFrameAtTime takes microseconds.
			String durationStr=localMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			
			if(!StringUtils.isEmpty(durationStr)){
				// Example: duration "12000" gives 12000 / 2 * 1000 = 6,000,000 µs, the frame at 6
				// s.
				if(Long.parseLong(durationStr)>0){
					localBitmap = localMediaMetadataRetriever
							.getFrameAtTime(Long.parseLong(durationStr)/2*1000);
				}else{
					// With a zero or missing duration, the frame at 2000 µs is used instead.
					localBitmap = localMediaMetadataRetriever
							.getFrameAtTime(2*1000);
				}
				
			}else{
				localBitmap = localMediaMetadataRetriever
						.getFrameAtTime(2*1000);
			}
			if (localBitmap != null) {
				int width = localBitmap.getWidth();
				int height = localBitmap.getHeight();
				
				// Builds a full-size bitmap from the frame with no matrix before compressing it at
				// JPEG quality 100.
				bm = Bitmap.createBitmap(localBitmap, 0, 0, width, height,  null , false);
				
				file.createNewFile();
				
				OutputStream fOut = new FileOutputStream(file);  
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);  
				fOut.flush();
				fOut.close();
			} else {
				// 未取到视频帧时不发送
				return;
			}
		} catch (Exception e) {
			// Any failure in extraction or writing is logged and aborts the send.
			Log.e("Recorder", "", e);
			return;
		} finally {
			// Both bitmaps are recycled on every path once the JPEG is written or the attempt
			// fails.
			if (localBitmap != null)
				localBitmap.recycle();
			if (bm != null)
				bm.recycle();
		}
		
		
		// The scan only logs its result; the send goes ahead without waiting for it.
		MediaScannerConnection.scanFile(mContext,
				new String[] { mOutputFile.getAbsolutePath() }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						Log.i("MediaScanWork", "mNewPhotoFile " + path
								+ " was scanned seccessfully: " + uri);
					}
				}); 
		
		// "takeVideo" callers continue into CreateTwVideoAct with the group and type. Other
		// callers get the video and image paths by local broadcast.
		if("takeVideo".equals(callMode)){
			Intent vIntent=new Intent(mContext, CreateTwVideoAct.class);
			vIntent.putExtra("video", mOutputFile.getAbsoluteFile().toString());
			vIntent.putExtra("img", file.getAbsolutePath());
			vIntent.putExtra("gp", groupInfo);
			vIntent.putExtra("bcType", bcType); 
			startActivity(vIntent);
			finish();
		}else{
			Intent vIntent=new Intent("com.dalvadex.shangm.action.ACTION_MSG_VIDEO_RECORD_END");
			vIntent.putExtra("video", mOutputFile.getAbsoluteFile().toString());
			vIntent.putExtra("img", file.getAbsolutePath());
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(vIntent);
			finish();
		}
		
		try {
			MediaScannerConnection.scanFile(this, new String[]{},null,new MediaScannerConnection.OnScanCompletedListener() {
			    public void onScanCompleted(String path, Uri uri) {
			    }
			}); 
		} catch (Exception e) {
		}
		
		
	}  
	
	// Walks the album videos and shows one thumbnail on the browse button, then stops the spinner.
	// It uses the system thumbnail, a cached copy under VCR_SAVE_PATH, or a frame taken from the
	// video.
	public class MyThread implements Runnable {  
        
        List<EntityVideo> files; 
        
        public MyThread(List<EntityVideo> files){
        	this.files=files;
        } 
      
        @Override  
        public void run() {  
        	
        	// A null or empty list only stops the spinner.
        	if(files==null || (files!=null && files.size()==0)){
        		stopRollAni();
        		return;
        	}
        	
            File file;
        	for (EntityVideo entityVideo : files) {
        		
        		file=new File(entityVideo.getVideoPath());
        		
        		// Missing files and names not ending in ".mp4" are skipped.
        		if(!new File(entityVideo.getVideoPath()).exists()){
        			continue;
        		}
        		if(!file.getName().endsWith(".mp4")){
        			continue;
        		}
        		// Cache name is "nh_" plus the video name. Example: a 40-character name gives a
        		// 47-character cache name; substring(30) then keeps its last 17 characters.
        		String name = new File(entityVideo.getVideoPath()).getName().replace(".mp4", "");
    			String fileName = "nh_"+name+".jpg";
    			
    			if (fileName.length() > 40) {
    				fileName = fileName.substring(30);
    			}
    			
        		File vrcRoot = new File(Const.VCR_SAVE_PATH);
				if (!vrcRoot.exists()) 
					vrcRoot.mkdirs();
				final File newFile = new File(Const.VCR_SAVE_PATH, fileName);
				
				// The first usable video with a thumbnail path always ends the loop, whether or
				// not an image could be shown.
				if(entityVideo.getThumbPath()!=null){
					
					if(new File(entityVideo.getThumbPath()).exists()){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ImageLoader.getInstance().displayImage("file://"+new File(entityVideo.getThumbPath()), btn_browse, ImageUtil.getImageOptionsInstance());
							}
						});
					}else{
						// When the system thumbnail file is gone, a copy named "vv_" plus the part
						// after "thumbnails/" is looked up, or written from frame 0 of the video.
						final String[] ss = entityVideo.getThumbPath().split("thumbnails/");
						
						if(ss.length>1){
							String filename = "vv_"+ss[1];
							final File newFile2 = new File(Const.VCR_SAVE_PATH, filename); 
							
		        			if(newFile2.exists()){
		        				runOnUiThread(new Runnable() {
		    						@Override
		    						public void run() {
		    							ImageLoader.getInstance().displayImage("file://" + String.valueOf(newFile2), btn_browse, ImageUtil.getImageOptionsInstance());
		    						}
		    					});
		        				
		        			}else{
		        				try {
									browserBit = VideoRecordUtils.retriveVideoSecFrameFromVideo(file.getAbsolutePath(), 0);
								} catch (Throwable e) {
									Log.i("error", String.valueOf(e.getMessage()));
									e.printStackTrace();
								}
		    					if (browserBit != null) { 
		    						CameraUtil.saveBitmap(newFile2.getAbsolutePath(), browserBit);
		    					}
		    					runOnUiThread(new Runnable() {
		    						@Override
		    						public void run() {
		    							btn_browse.setImageBitmap(browserBit);
		    						}
		    					});
		        			}
						}
					}
					
					stopRollAni();
					
					break;
				}
        		
    			
        		// Without a thumbnail path, a cached "nh_" image is used if present; otherwise
        		// frame 0 is extracted, shown and saved.
        		if(newFile.exists()){
        			runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ImageLoader.getInstance().displayImage("file://" + newFile.getAbsolutePath(), btn_browse, ImageUtil.getImageOptionsInstance());
						}
					});
        			
        			stopRollAni();
					
					break;
        		}else{ 
    				
    				// An Exception while extracting skips to the next video. Other Throwables are
    				// only printed, and browserBit keeps whatever value it already had.
    				try {
    					browserBit = VideoRecordUtils.retriveVideoSecFrameFromVideo(file.getAbsolutePath() ,0);
					} catch (Exception e) {
						continue;
					} catch (Throwable e) {
						e.printStackTrace();
					}
    				if (browserBit != null) {
    					
    					stopRollAni();
    					runOnUiThread(new Runnable() {
    						@Override
    						public void run() {
    							btn_browse.setImageBitmap(browserBit);
    						}
    					});
    					
    					CameraUtil.saveBitmap(newFile.getAbsolutePath(), browserBit);
    					break;
    				}
    			}
			}
        	
        		// Runs after the loop on every path, including when no video produced a thumbnail.
        		stopRollAni();
            
        }  
    }  
	
	/**
	 * 	动态权限检查
	 */
	private boolean checkPermission(){
		 
		// Returns true only when storage read access is held; missing audio permission triggers a
		// request but does not change the result.
		boolean status =false;
		boolean audioRequested = false;
		
		if(!PermissionUtils.hasCanRecordAudio(mContext)){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         		String[] mPermissionList = new String[] { Manifest.permission.RECORD_AUDIO };
         		requestPermissions(mPermissionList, 8);
         		audioRequested = true;
         	}else{
         		toPermissionSettingDialog(mContext,getString(R.string.lb_permission_record_audio)); 
         	}
		}
		// Before Android M, missing permissions lead to the settings dialog instead of a runtime
		// request.
		if(MyAlbumAct.checkReadPermissions(this)==false){// 询问权限
         	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         		String[] mPermissionList = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
         		// Request code 2 is matched as the storage result. Only the first grant, for write
         		// access, is checked there. While the audio request is pending, the storage
         		// request is made from its result instead.
         		if(!audioRequested){
         			requestPermissions(mPermissionList, 2);
         		}
         	}else{
         		toPermissionSettingDialog(mContext,getString(R.string.lb_permission_read_external_storage)); 
         	}
         }else{
        	 status=true;
         }
		
		return status;
	}
	/**
	 * 	权限请求返回 
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
        // An empty result array, which happens when the request is interrupted, is ignored.
        if (grantResults.length > 0) {
            // Code 321 is handled as a camera result and only shows the settings dialog on denial.
            if (requestCode == 321) { // 相机权限返回
                if(grantResults[0] != PackageManager.PERMISSION_GRANTED){// 没有授权
                	toPermissionSettingDialog(mContext,getString(R.string.lb_canmra_permmision)); 
                }
            }else if(requestCode == 2){// 存储权限返回  
                
            	if(grantResults[0]!=PackageManager.PERMISSION_GRANTED){
                	toPermissionSettingDialog(mContext,getString(R.string.lb_permission_read_external_storage)); 
                }
            }else if(requestCode == 8){// 录音权限返回  
                
            	if(grantResults[0]!=PackageManager.PERMISSION_GRANTED){
                	toPermissionSettingDialog(mContext,getString(R.string.lb_permission_record_audio)); 
                }
            	// After the audio result, whether granted or not, storage is requested if still
            	// missing, because checkPermission deferred it while audio was pending.
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && MyAlbumAct.checkReadPermissions(this)==false) {
            		requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, 2);
            	}
            } 
        }
    }
	
	// Loads album videos off the UI thread, fills fileList, and hands it to MyThread for the
	// browse thumbnail, or stops the spinner if there are none.
	public class GetVideoThread implements Runnable{
		
		public GetVideoThread() {  
			
        } 
		
		@Override
			public void run() {
			// The list is copied into fileList rather than replacing it, so the field keeps the
			// same object.
			List<EntityVideo> files= GetVideoUtils.getAlbumVideo(mContext, mApp);
			fileList.clear();
			fileList.addAll(files);
			if(fileList.size()>0){
				try {
					// A second thread does the thumbnail work; failures to start it stop the
					// spinner so it does not spin forever.
					new Thread(new MyThread(fileList)).start();
				} catch (Exception e) {
					Log.e("Recorder", "", e);
					stopRollAni();
				}catch (Throwable e) {
					e.printStackTrace();
					stopRollAni();
				}
				
			}else{
				stopRollAni();
			}
		     
			}
	}
}
