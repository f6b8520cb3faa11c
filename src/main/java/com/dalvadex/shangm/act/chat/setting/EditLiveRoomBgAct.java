/*
 * Lets the user replace a group's live-room background picture and saves the new one on the
 * server. onCreate reads the stored background for the group from GpDao and shows it. The title's
 * right button opens a dialog to take a photo or pick one from MyAlbumAct. The result is processed
 * into a jpg under PHOTO_DIR and previewed by setBg, which slides in the rl_set panel. Tapping
 * that panel sends the file to OSS on HttpUtil's executor; the success handler then posts the file
 * name to the server, whose answer updates the database, the preview and other screens through a
 * broadcast. The isLoading and canceable fields are shared between the click listener, the
 * handlers and the HttpCallBack methods.
 */
package com.dalvadex.shangm.act.chat.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.group.setting.GpInform;
import com.dalvadex.shangm.utils.BitmapUtil;
import com.dalvadex.shangm.utils.CameraUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * @Description 修改直播间背景图
 */
public class EditLiveRoomBgAct extends BaseAct implements HttpUtil.HttpCallBack {

	public static final String TAG = "EditLiveRoomBgAct";

	/**
	 * gno comes from the intent extra "gno", keys the group row in GpDao and is sent with the
	 * upload; bg holds the stored background address and stays null when none is stored.
	 */
	private String gno,bg;
	/**
	 * Set true when an upload starts and cleared by both OSS handlers, loadBgImgHandler and
	 * onFail, so repeated taps on rl_set cannot start parallel uploads.
	 */
	private boolean isLoading = false;
	/**
	 * Set through getHttp by HttpUtil; the OSS handlers cancel and clear it when a submit fails.
	 */
	private Callback.Cancelable canceable;
	private TextView tv_title;
	private ImageView iv_left;
	private TextView tv_right;
	private ImageView iv_bg;
	private RelativeLayout rl_set;

	TextView tv_photograph;
	TextView tv_album;
	TextView tv_back;

	/**
	 * Target file handed to the camera app, read back in onActivityResult and set to null once the
	 * result has been handled there.
	 */
	private File mCurrentPhotoFile;

	/**
	 * 拍照的返回码
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * custom album activity return code
	 */
	private static final int AlBUM_WITH_DATA_CUSTOM = 3025;

	/**
	 * 照片临时存放路径
	 */
	private static final File PHOTO_DIR = new File(Const.IMG_SAVE_PATH);

	/**
	 * The photo-source dialog currently shown; each listener branch dismisses it before acting.
	 */
	private AlertDialog myDialog;
	/**
	 * 缩放后的图片
	 */
	private Bitmap pickupBitmap;


	private Animation bShowAction;
	private Animation bHiddenAction;

	/**
	 * When gno is empty, or the group has no stored background, bg stays null and the screen
	 * starts with no image.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_edit_gpbg);
		gno = getIntent().getStringExtra("gno");
		if(!StringUtils.isEmpty(gno)){
			SyLR group = GpDao.getSyGp(mApp.db, gno);
			if(group != null && !StringUtils.isEmpty(group.getBg())){
				bg = group.getBg();
			}
		}
		initView();
	}

	void initView(){
		tv_title = findViewById(R.id.tv_title);
		iv_left = findViewById(R.id.iv_left);
		tv_right = findViewById(R.id.tv_right);
		iv_bg = findViewById(R.id.iv_bg);
		rl_set = findViewById(R.id.rl_set);
		// Y moves from one full height of rl_set below its place up to its place in 300 ms;
		// bHiddenAction is the same move in reverse.
		bShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,
				0f,Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,0f);
		bShowAction.setDuration(300);
		bHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,
				0f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,1f);
		bHiddenAction.setDuration(300);
		if(!StringUtils.isEmpty(bg)){
			ImageLoader.getInstance().displayImage(bg, iv_bg, ImageUtil.getLiveBgOptionsInstance());
		}
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showAlertDialog();
			}
		});
	}

	/**
	 * 显示弹出框
	 */
	private void showAlertDialog() {
		// The custom layout is set on the window after show(), so it replaces the dialog's default
		// content; the views are then looked up in that window, and ColorDrawable(0) makes the
		// window background transparent.
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_photograph);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		tv_photograph = myDialog.getWindow().findViewById(R.id.tv_photograph);
		tv_album = myDialog.getWindow().findViewById(R.id.tv_album);
		tv_back = myDialog.getWindow().findViewById(R.id.tv_return);
		// Each view gets its own listener instance, and the listener tells the three apart by view
		// id.
		tv_photograph.setOnClickListener(new AlertDialogOnClickListener());
		tv_album.setOnClickListener(new AlertDialogOnClickListener());
		tv_back.setOnClickListener(new AlertDialogOnClickListener());
	}

	/**
	 * alertdialog点击事件监听器
	 */
	public class AlertDialogOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_photograph:
					if(myDialog!=null){
						myDialog.dismiss();
					}
					doPickPhotoFromCamera();
					break;
				case R.id.tv_album:
					if(myDialog!=null){
						myDialog.dismiss();
					}
					doPickPhotoFromAlbum();
					break;
				case R.id.tv_return:
					if(myDialog!=null){
						myDialog.dismiss();
					}
					break;
			}
		}
	}

	/**
	 * 拍照获取图片<br>
	 * 调用系统相机
	 */
	private void doPickPhotoFromCamera() {

		// Taking a photo needs camera permission. On Android 6.0 and later it is requested with
		// code 321 and the method returns without taking a photo, so the user must tap again after
		// granting. Older versions show a settings dialog.
		if (!PermissionUtils.hasCanRecordVideo(mContext)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String[] permissions = {
						Manifest.permission.CAMERA,
				};
				requestPermissions(permissions, 321);
			} else {
				toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
			}
		} else {
			// The photo is written to external storage, so a storage that is not mounted is
			// reported as lack of space.
			final String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				try {
					if (PHOTO_DIR != null && !PHOTO_DIR.exists()) {
						PHOTO_DIR.mkdirs();
					}
					// The empty target file is created first and made writable by all users so the
					// camera app can write into it.
					mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
					if (!mCurrentPhotoFile.exists()) {
						mCurrentPhotoFile.createNewFile();
					}
					mCurrentPhotoFile.setWritable(true, false);
					Uri uri;
					if (Build.VERSION.SDK_INT >= 24) {
						uri = FileProvider.getUriForFile(mContext,
								mContext.getPackageName() + ".fileprovider", mCurrentPhotoFile);
					} else {
						uri = Uri.fromFile(mCurrentPhotoFile);
					}
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					startActivityForResult(intent, CAMERA_WITH_DATA);
				} catch (Exception e) {
					// Any failure here is logged, but the message is shown only when read
					// permission is held.
					Log.e("DATA", e.getMessage(), e);
					if (MyAlbumAct.checkReadPermissions(mContext)) {
						DialogUtils.showMessage(mContext, getString(R.string.msg_create_path_fail));
					}
				}
			} else {
				DialogUtils.showMessage(mContext, getString(R.string.msg_not_enough_space));
			}
		}
	}

	/**
	 * 从相册获取图片
	 */
	private void doPickPhotoFromAlbum() {
		// Storage permissions are requested with code 2, and the method returns without opening
		// the album, as the camera path does.
		if (!MyAlbumAct.checkReadPermissions(this)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String[] permissions = {
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE,
				};
				requestPermissions(permissions, 2);
			} else {
				toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
			}
			return;
		}
		try {
			if (PHOTO_DIR != null && !PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}
			Intent intent = new Intent(mContext, MyAlbumAct.class);
			// Limits the custom album to one image; its answer comes back as the "IMG_LIST" extra.
			intent.putExtra("ALBUM_MAX_PIC", 1);
			startActivityForResult(intent, AlBUM_WITH_DATA_CUSTOM);
		} catch (Exception e) {
			Log.e("DATA", e.getMessage(), e);
			DialogUtils.showMessage(mContext, getString(R.string.msg_photograph_unload_photo));
		}
	}

	/**
	 * 照片名称
	 */
	private String getPhotoFileName() {
		// Yields 32 hex characters from the UUID without dashes, then four random digits, then
		// ".jpg", so 40 characters in all. The name also becomes the OSS object key and the "bg"
		// value sent to the server.
		StringBuilder rdm = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			rdm.append(new Random().nextInt(10));
		}
		return UUID.randomUUID().toString().replaceAll("-", "") + rdm + ".jpg";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// A cancelled pick is ignored; in that case mCurrentPhotoFile keeps its value.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case CAMERA_WITH_DATA:
				try {
					if(mCurrentPhotoFile == null){
						DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
						return;
					}
					if(StringUtils.isEmpty(mCurrentPhotoFile.getAbsolutePath())){
						DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
						return ;
					}
					// The processed bitmap overwrites the captured file itself; the bitmap is
					// recycled once saved, and only the path goes on to setBg.
					pickupBitmap = BitmapUtil.resizeAndRotateImage(mCurrentPhotoFile.getAbsolutePath(), 600);
					if(pickupBitmap!=null){
						CameraUtil.saveBitmap(mCurrentPhotoFile.getAbsolutePath(), pickupBitmap);
						if(pickupBitmap!=null&&!pickupBitmap.isRecycled()){
							pickupBitmap.recycle();
						}
						setBg(mCurrentPhotoFile.getAbsolutePath());
					}else{
						DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
					}
					// Reached after a preview or a null bitmap; when an exception is thrown above,
					// the field keeps its value.
					mCurrentPhotoFile = null;
				} catch (Exception e) {
					Log.e("DATA", "camera=>"+e.getMessage(), e);
					DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
				}
				break;
			case AlBUM_WITH_DATA_CUSTOM:
				// With no intent data nothing is shown at all.
				if (data != null) {
					try {
						List<String> imgs = data.getStringArrayListExtra("IMG_LIST");
						if (imgs != null && imgs.size() > 0) {
							String url = imgs.get(0);
							if (!StringUtils.isEmpty(url)) {
								pickupBitmap = BitmapUtil.resizeAndRotateImage(url, 600);
								if (pickupBitmap != null) {
									// The processed image goes to a new file in PHOTO_DIR, so
									// deleting it after upload leaves the user's original picture
									// untouched.
									File mNewPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
									CameraUtil.saveBitmap(mNewPhotoFile.getAbsolutePath(), pickupBitmap);
									if (pickupBitmap != null && !pickupBitmap.isRecycled()) {
										pickupBitmap.recycle();
									}
									setBg(mNewPhotoFile.getAbsolutePath());
								}else{
									DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
								}
							} else {
								Log.i("DATA", "custom_album=>uri null");
								DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
							}
						} else {
							Log.i("DATA", "custom_album=>uri null");
							DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
						}

					} catch (Exception e) {
						Log.e("DATA", "album=>" + e.getMessage(), e);
						DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
					}
				}
				break;
		}
	}

	private void setBg(String bg){
		if(!StringUtils.isEmpty(bg)){
			File f = new File(bg);
			if(f.exists()){
				ImageLoader.getInstance().displayImage("file://" + bg, iv_bg, ImageUtil.getLiveBgOptionsInstance());
			}else{
				if(!StringUtils.isEmpty(this.bg))
					ImageLoader.getInstance().displayImage(this.bg, iv_bg, ImageUtil.getLiveBgOptionsInstance());
			}
			// The panel slides in 500 ms after the preview starts.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showBottom();
				}
			},500);
			// The path is kept in the view's tag, so each call to setBg replaces both the tag and
			// the listener, and a tap uploads the most recent pick.
			rl_set.setTag(bg);
			rl_set.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					File f = new File(view.getTag().toString());
					// Without a network the tap does nothing and shows no message.
					if (!mApp.isNetworkConnected()) {
						return;
					}
					if(!isLoading){
						isLoading = true;
						DialogUtils.showProgress(TAG, mContext, null, false);
						HttpUtil.getInstance().getExecutorService().execute(new sendDataOssRunnable(f));
					}
				}
			});
		}
	}


	/**
	 * Created with the activity on the main thread, so it runs there; it receives the file from
	 * the worker and starts the server post. A message without a file is handled as a failure.
	 */
	public Handler ossSuccessHandler = new OssSucessHandler();
	class OssSucessHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if(msg.obj != null){
				upload((File)msg.obj);
			}else{
				isLoading = false;
				DialogUtils.disProgress(TAG);
				if(canceable != null) {
					canceable.cancel();
					canceable = null;
				}
				DialogUtils.showMessage(mContext, getString(R.string.lb_submit_fail));
			}
		}

	}

	/**
	 * Resets the upload state, cancels any request held in canceable and reports the failure.
	 */
	public Handler ossErrorHandler = new OssErrorHandler();
	@SuppressLint("HandlerLeak")
	class OssErrorHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			isLoading = false;
			DialogUtils.disProgress(TAG);
			if(canceable != null) {
				canceable.cancel();
				canceable = null;
			}
			DialogUtils.showMessage(mContext, getString(R.string.lb_submit_fail));
		}

	}

	/**
	 * Runs on HttpUtil's executor because putObject blocks until OSS answers; results go back to
	 * the main thread through the two handlers.
	 */
	class sendDataOssRunnable implements Runnable {

		File file;

		public sendDataOssRunnable(File file) {
			this.file = file;
		}

		@Override
		public void run() {
			// Prepares a Looper for the worker thread only when it has none yet.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			// The object key is the bare file name, in the bucket named by the oss_bucket_name
			// resource.
			PutObjectRequest put = new PutObjectRequest(getString(R.string.oss_bucket_name), file.getName(), file.getAbsolutePath());
			try {
				PutObjectResult rs = mApp.oss.putObject(put);
				// Only status 200 counts as success; any other status and both OSS exception types
				// go to ossErrorHandler.
				if (rs != null && 200 == rs.getStatusCode()) {
					ossSuccessHandler.obtainMessage(1, file).sendToTarget();
				} else {
					ossErrorHandler.obtainMessage(1, file).sendToTarget();
				}
			} catch (ClientException | ServiceException e) {
				ossErrorHandler.obtainMessage(1, file).sendToTarget();
			}
		}
	}

	private void upload(File f){
		// The server gets the object key as "bg" together with gno; its answer arrives in
		// loadBgImgHandler.
		RequestParams mRequestParams = new RequestParams(getString(R.string.http_ssl_service_url) + "/god/group/258691");
		mRequestParams.addBodyParameter("bg", f.getName());
		mRequestParams.addBodyParameter("gno", gno);
		HttpUtil.getInstance().HttpPost(mRequestParams, loadBgImgHandler, null);
		// The local file is deleted right after the post is queued, since OSS already holds a
		// copy.
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * what 0 carries the JSON answer, and an error value of "0" counts as success; only when it
	 * also carries a non-empty bg is the group updated in the database, shown, the panel hidden
	 * and the change broadcast. what 1 goes to handleSyMessage.
	 */
	private Handler loadBgImgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				switch (msg.what) {
					case 0:
						GpInform inform = GpInform.fromJson(msg.obj.toString());
						if (inform != null && !StringUtils.isEmpty(inform.getError())
								&& "0".equals(inform.getError())) {
							if (inform != null && !StringUtils.isEmpty(inform.getBg())) {
								GpDao.updateGpBg(mApp.db, gno, inform.getBg());
								ImageLoader.getInstance().displayImage(inform.getBg(), iv_bg, ImageUtil.getLiveBgOptionsInstance());
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										hideBottom();
									}
								},500);
								// Tells other screens of the new background through the "bg"
								// extra.
								Intent ig = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_EDIT_BG");
								ig.putExtra("bg",inform.getBg());
								sendBroadcast(ig);
								DialogUtils.showMessage(mContext, getString(R.string.lb_set_bg_success));
							}
						} else {
							DialogUtils.showMessage(mContext, getString(R.string.lb_set_bg_fail));
						}
						break;
					case 1:
						handleSyMessage(msg.obj);
						break;
				}
			}
			// Runs for every message, even one with no body, so the progress dialog is always
			// closed and another upload can start.
			isLoading = false;
			DialogUtils.disProgress(TAG);
		}
	};

	/**
	 * The animation starts at once and the panel is made visible after 300 ms, the length of
	 * bShowAction.
	 */
	private void showBottom() {
		rl_set.startAnimation(bShowAction);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				rl_set.setVisibility(View.VISIBLE);
			}
		}, 300);

	}

	/**
	 * Mirrors showBottom: the panel becomes GONE after the 300 ms hide animation.
	 */
	private void hideBottom() {
		rl_set.startAnimation(bHiddenAction);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				rl_set.setVisibility(View.GONE);
			}
		}, 300);
	}

	/**
	 * Closes any progress dialog and drops the context reference along with the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.disProgress();
		mContext = null;
	}

	/**
	 * Only clears isLoading, so a new tap can start another upload.
	 */
	@Override
	public void onFail(RequestParams request, Handler sucHandler, RespData data) {
		isLoading = false;
	}

	/**
	 * Hands the request, handler and data back to HttpUtil.HttpPost with this activity as the
	 * callback.
	 */
	@Override
	public void onSuccess(RequestParams request, Handler sucHandler, RespData data) {
		HttpUtil.getInstance().HttpPost(request,sucHandler, data, this);
	}

	/**
	 * Keeps the running request so the OSS handlers can cancel it on failure.
	 */
	@Override
	public void getHttp(Callback.Cancelable canceable) {
		this.canceable = canceable;
	}

	/**
	 * Only the first result is checked. A denial for code 321 or 2 leads to the settings dialog,
	 * and a grant does nothing more, so the user repeats the pick.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0) {
			if (requestCode == 321) {//相机
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
				}
			} else if (requestCode == 2) {//存储权限
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
				}
			}
		}
	}
}
