/*
 * Collects a nickname and head image from a user who has just logged in, submits them as the
 * user's profile and then hands off to FollowAct. onCreate takes the LoginResponse and the
 * optional wxUser and qqUser extras, then posts the access token to the gUp profile endpoint;
 * loadMineInfoHanlder fills in the nickname and avatar from the reply. Choosing an avatar goes
 * camera or album, then crop, through onActivityResult, and the final file path lands in headImg.
 * On next, checkInfo gates commit, which may first push the image to object storage on a worker
 * thread before upload posts the profile fields. A successful reply reaches LoadHandler, which
 * calls saveData to persist everything and leave. The isLoading flag and the canceable handle are
 * shared by all these steps to block double submits and to cancel the pending request.
 */
package com.dalvadex.shangm.act.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.AppConfig;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.group.SyLrResp;
import com.dalvadex.shangm.model.login.LoginQQUser;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.login.LoginWXUser;
import com.dalvadex.shangm.service.MsgBtnStateBizService;
import com.dalvadex.shangm.service.MsgBtnStatePublicBizService;
import com.dalvadex.shangm.service.MsgBtnStateService;
import com.dalvadex.shangm.service.UpdateAdOnceService;
import com.dalvadex.shangm.utils.AppInfoUtil;
import com.dalvadex.shangm.utils.BitmapUtil;
import com.dalvadex.shangm.utils.CameraUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.NetUtils;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.http.RequestParams;

public class LoginInputInfoAct extends BaseAct implements HttpUtil.HttpCallBack {
	public static final String TAG = "LoginInputInfoAct";
	/** 临时文件存放位置 */
	private static final File PHOTO_DIR = new File(Const.IMG_SAVE_PATH);
	/* 请求码 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;// 裁剪后展现数据
	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult; permission
	 * requests use the separate codes 321 and 2.
	 */
	private static final int CAMERA_WITH_DATA = 3023;// 相机拍照获取数据
	private static final int AlBUM_WITH_DATA_CUSTOM = 3025;// 相册获取数据

	/**
	 * True while the profile load or the submit is in flight; commit refuses to start while it is
	 * set, and the handlers and the progress dialog's dismiss listener clear it.
	 */
	private boolean isLoading = false;
	private String http_url;
	private String https_url;
	private TextView tv_title;
	private ImageView iv_left;
	private ImageView iv_right;
	private TextView tv_right;
	private TextView tv_next;
	private ImageView iv_head;
	private TextView tv_change_head;
	private EditText et_nick;
	private LinearLayout ll_take_photo;
	/**
	 * Profile parsed from the gUp reply. checkInfo returns false while this is null, so the form
	 * cannot be submitted until the load succeeds.
	 */
	LoginUser userInfo;
	private LoginQQUser qqUser;
	private LoginWXUser wxUser;
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	private File mCropPhotoFile;// 裁剪后的文件数据
	/**
	 * Temporary file holding a snapshot of whatever avatar iv_head shows, used when the user
	 * picked no image of their own.
	 */
	private File headPhotoFile;
	private Bitmap headBitmap;
	private String headImg;
	/**
	 * Kept equal to et_nick's text by the TextWatcher in initData, and also restored from saved
	 * state.
	 */
	private String nick;
	private String uType;
	/**
	 * Profile fields for the eUp request, built in commit; the upload paths add "img" to it before
	 * passing it along.
	 */
	Map<String, String> reqMap;
	RequestParams params;
	/**
	 * Handle of the most recent HttpUtil request, delivered through getHttp. It is cancelled and
	 * nulled on dialog dismiss, on back or home, on destroy and on failure.
	 */
	Callback.Cancelable canceable;
	LoginResponse loginResp;
	MyProgressDialog progressDialog;
	private AlertDialog myDialog;
	private Bitmap pickupBitmap;
	InputMethodManager inputMethodManager;
	/**
	 * "Y" or "N", set from the loaded profile and passed to FollowAct as the new_user extra.
	 */
	private String new_user="N";
	View pdView;
	/**
	 * Handles the gUp reply on the main thread. A message with what 0 and a body fills in the
	 * form; anything else just shows a random built-in avatar. The nickname comes from wxUser
	 * first, then qqUser, then the server's nm. The avatar comes from headImg first, then wxUser's
	 * image URL, then qqUser's, and otherwise from setUserHead.
	 */
	@SuppressLint("HandlerLeak")
	private Handler loadMineInfoHanlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			DialogUtils.disProgress(TAG);
			if (msg.what == 0 && msg.obj != null) {
				userInfo = LoginUser.fromJson(msg.obj.toString());
				if (userInfo != null) {
					nick = userInfo.getNm();
					uType = userInfo.getUt();
					// An empty server nickname marks a new user. NEW_USER is stored as "Y" here,
					// and below the cache key new_user is set to "0".
					if(StringUtils.isEmpty(nick)){
						AppConfig config=new AppConfig();
						config.setConfKey("NEW_USER");
						config.setConfVal("Y");
						SyConfigDao.save(mApp.db, config);
						new_user="Y";
					}else{
						AppConfig config=new AppConfig();
						config.setConfKey("NEW_USER");
						config.setConfVal("N");
						SyConfigDao.save(mApp.db, config);
						new_user="N";
					}
				}
				if(StringUtils.isEmpty(nick)){
					mApp.saveCache("new_user", "0");	
				}
				// A missing type defaults to "G", the only value initBtnState and setBtnState act
				// on.
				if (uType == null) {
					uType = "G";
				}
				initBtnState(uType);
				if (wxUser != null && !StringUtils.isEmpty(wxUser.getNickname())) {
					et_nick.setText(wxUser.getNickname());
				} else if (qqUser != null && !StringUtils.isEmpty(qqUser.getNickname())) {
					et_nick.setText(qqUser.getNickname());
				} else {
					et_nick.setText(nick);
				}
				if (!StringUtils.isEmpty(headImg)) {
					ImageLoader.getInstance().displayImage("file://" + headImg, iv_head, ImageUtil
							.getHeadFOptionsInstance());
				} else if (wxUser != null && !StringUtils.isEmpty(wxUser.getHeadimgurl())) {
					ImageLoader.getInstance().displayImage(wxUser.getHeadimgurl(), iv_head,
							ImageUtil.getHeadFOptionsInstance());
				} else if (qqUser != null && !StringUtils.isEmpty(qqUser.getFigureurl_qq_2())) {
					ImageLoader.getInstance().displayImage(qqUser.getFigureurl_qq_2(), iv_head,
							ImageUtil.getHeadFOptionsInstance());
				} else if (userInfo != null && !TextUtils.isEmpty(userInfo.getImg())) {
					setUserHead();
				} else {
					setUserHead();
				}
			} else {
				setUserHead();
			}
			// Cleared on both branches so that commit becomes possible once the load has answered.
			isLoading = false;
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Everything except loadAdData depends on the LoginResponse extra. Without it the views
		// are not bound and no listeners are set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login_input_info);
		https_url = getString(R.string.http_ssl_service_url);
		http_url = getString(R.string.http_service_url);
		loginResp = (LoginResponse) getIntent().getSerializableExtra("LoginResponse");
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		wxUser = (LoginWXUser) getIntent().getSerializableExtra("wxUser");
		qqUser = (LoginQQUser) getIntent().getSerializableExtra("qqUser");
		if (loginResp != null) {
			// The token is cached only while this screen lives; onDestroy removes TEMP_TOKEN
			// again.
			mApp.saveCache("TEMP_TOKEN", loginResp.getAccess_token());
			initView();
			// State is restored before initData, so initData can already show a restored headImg.
			if (savedInstanceState != null) {
				recoverState(savedInstanceState);
			}
			initData();
			loadMineInfo(loginResp);
		}
		loadAdData();
	}

	void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_right = (TextView) findViewById(R.id.tv_right);
		// BaseAct sets the title and the back arrow, and then every title-bar button is hidden.
		// tv_right gets its text and colour even though it stays gone.
		super.initView(getString(R.string.lb_input_base_info), tv_title, iv_left, null, this);
		iv_left.setVisibility(View.GONE);
		iv_right.setVisibility(View.GONE);
		tv_right.setVisibility(View.GONE);
		tv_right.setText(getString(R.string.lb_next_step));
		tv_right.setTextColor(getResources().getColor(R.color.color_ffffff));
		tv_next = (TextView) findViewById(R.id.tv_next);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_change_head = (TextView) findViewById(R.id.tv_change_head);
		et_nick = (EditText) findViewById(R.id.et_nick);

	}

	private void setUserHead() {
		// Random.nextInt(n) returns a value from 0 to n-1, so with 8 heads hID is 0 to 7. An empty
		// Const.userHead makes nextInt throw an IllegalArgumentException.
		int hID = new Random().nextInt(Const.userHead.size());
		if (hID >= Const.userHead.size()) {
			hID = 0;
		}
		iv_head.setImageResource(Const.userHead.get(hID));
	}

	private void loadMineInfo(LoginResponse requestData) {
		if (mApp.isNetworkConnected()) {
			// The reply goes to loadMineInfoHanlder, and passing this as the HttpCallBack lets
			// getHttp store the cancel handle. When offline, userInfo stays null, so checkInfo
			// will block the submit.
			isLoading = true;
			final RequestParams param = new RequestParams(https_url + "/base/profile/v2/gUp");
			param.addBodyParameter("access_token", requestData.getAccess_token());
			progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
			isLoading = true;
			HttpUtil.getInstance().HttpPost(param, loadMineInfoHanlder, null, this);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
			isLoading = false;
			DialogUtils.disProgress(TAG);
			setUserHead();
		}
	}

	private void recoverState(Bundle savedState) {
		// The keys match those written in onSaveInstanceState. Any absent key yields null, which
		// leaves the field unset or null.
		String path = savedState.getString("mCurrentPhotoPath");
		if (!StringUtils.isEmpty(path)) {
			mCurrentPhotoFile = new File(path);
		}
		String cropPath = savedState.getString("mCropPhotoFile");
		if (!StringUtils.isEmpty(cropPath)) {
			mCropPhotoFile = new File(cropPath);
		}
		headImg = savedState.getString("headImg");
		nick = savedState.getString("nick");
		uType = savedState.getString("uType");
	}

	private void initData() {
		// iv_left is hidden by initView, but if it were shown it would abandon the login the same
		// way the back key does.
		iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏键盘
				if (inputMethodManager != null) {
					pdView = LoginInputInfoAct.this.getWindow().peekDecorView();
					inputMethodManager.hideSoftInputFromWindow(pdView.getWindowToken(), 0);
				}
				// Logs out the app session, mTencent and api before closing, so leaving this
				// screen discards the login in progress.
				MyApp.loginOut();
				MyApp.getInstance().mTencent.logout(mApp);
				MyApp.getInstance().api.unregisterApp();
				finish();
			}
		});
		tv_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏键盘
				if (inputMethodManager != null) {
					pdView = LoginInputInfoAct.this.getWindow().peekDecorView();
					inputMethodManager.hideSoftInputFromWindow(pdView.getWindowToken(), 0);
				}
				if (checkInfo()) {
					commit();
				}
			}
		});

		iv_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlertDialog();
			}
		});

		tv_change_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlertDialog();
			}
		});

		// Only afterTextChanged matters: it copies the full text, even an empty one, into nick for
		// checkInfo and commit.
		et_nick.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				nick = s.toString();
			}
		});

		// Shows an image restored after recreation right away, before the profile reply arrives;
		// that reply displays the same headImg first.
		if (!StringUtils.isEmpty(headImg)) {
			ImageLoader.getInstance().displayImage("file://" + headImg, iv_head, ImageUtil
					.getHeadFOptionsInstance());
		}
	}

	private void initBtnState(String type) {
		// Only "G" changes uType; any other value leaves the current uType as it was.
		if ("G".equals(type)) {
			uType = "G";
		}
	}

	/**
	 * Called by CheckBoxClickListen with the tapped view's tag, using the same rule as
	 * initBtnState.
	 */
	private void setBtnState(String type) {
		if ("G".equals(type)) {
			uType = "G";
		}
	}

	private boolean checkInfo() {
		// The checks run in order: a head image, local or from the server, then a non-empty
		// nickname, then at least two characters, then a user type. The first failure shows its
		// message. For example, nick "a" has length 1 and gets lb_nickname_2_least. When userInfo
		// is null it returns false and shows nothing.
		boolean isOK = false;
		if (userInfo != null) {
			if (StringUtils.isEmpty(headImg) && TextUtils.isEmpty(userInfo.getImg())) {
				DialogUtils.showMessage(mContext, getString(R.string.lb_select_head_img));
			} else if (StringUtils.isEmpty(nick)) {
				DialogUtils.showMessage(mContext, getString(R.string.lb_input_nick));
			} else if (nick.length() <= 1) {
				DialogUtils.showMessage(mContext, getString(R.string.lb_nickname_2_least));
			} else if (StringUtils.isEmpty(uType)) {
				DialogUtils.showMessage(mContext, getString(R.string.lb_input_u_type));
			} else {
				isOK = true;
			}
		}
		return isOK;
	}

	// 弹出获取头像方式
	private void showAlertDialog() {
		// The custom layout is set on the dialog window after show(), once that window exists; the
		// buttons are then looked up in that window.
		myDialog = new AlertDialog.Builder(mContext).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_photograph);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		tv_photograph = (TextView) myDialog.getWindow().findViewById(R.id.tv_photograph);
		tv_album = (TextView) myDialog.getWindow().findViewById(R.id.tv_album);
		tv_return = (TextView) myDialog.getWindow().findViewById(R.id.tv_return);
		tv_photograph.setOnClickListener(new AlertDialogOnClickListener());
		tv_album.setOnClickListener(new AlertDialogOnClickListener());
		tv_return.setOnClickListener(new AlertDialogOnClickListener());
	}

	TextView tv_photograph;
	TextView tv_album;
	TextView tv_return;

	/**
	 * Each choice dismisses the dialog first and then starts its action; tv_return only dismisses
	 * it.
	 */
	class AlertDialogOnClickListener implements View.OnClickListener {
		/**
		 * 点击监听
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_photograph:
					if (myDialog != null)
						myDialog.dismiss();
					doPickPhotoFromCamera();
					break;
				case R.id.tv_album:
					if (myDialog != null)
						myDialog.dismiss();
					doPickPhotoFromAlbum();
					break;
				case R.id.tv_return:
					if (myDialog != null)
						myDialog.dismiss();
					break;
			}
		}
	}

	/**
	 * Builds a unique name from the UUID's 32 hex characters with the dashes removed, plus 4
	 * random digits and ".jpg", which gives 40 characters in all.
	 */
	private String getPhotoFileName() {
		StringBuilder rdm = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			rdm.append(new Random().nextInt(10));
		}
		String head = UUID.randomUUID().toString().replaceAll("-", "");
		String fullName = head + rdm + ".jpg";
		return fullName;
	}

	// 调用摄像头拍照
	private void doPickPhotoFromCamera() {

		// Without the permission, API 23 and up requests CAMERA with code 321 and returns without
		// opening the camera. The user taps again after granting. Older versions send the user to
		// a settings dialog instead.
		if (!PermissionUtils.hasCanRecordVideo(mContext)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String[] permissions = new String[] { Manifest.permission.CAMERA };
				requestPermissions(permissions, 321);
			} else {
				toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
			}
		} else {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				try {
					if (PHOTO_DIR != null && !PHOTO_DIR.exists()) {
						PHOTO_DIR.mkdirs();
					}
					// The camera writes into a fresh empty file. Its path is kept in
					// mCurrentPhotoFile and survives recreation through the saved state, so the
					// CAMERA_WITH_DATA result can find it.
					mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 照相机图片临时存放路径
					if (!mCurrentPhotoFile.exists()) {
						mCurrentPhotoFile.createNewFile();
					}
					mCurrentPhotoFile.setWritable(true, false);
					Uri headPhotoUri;
					// From API 24 on, the camera gets a FileProvider content URI with the
					// authority packageName + ".fileprovider"; earlier versions get a plain file
					// URI.
					if (Build.VERSION.SDK_INT >= 24) {
						headPhotoUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", mCurrentPhotoFile);
					} else {
						headPhotoUri = Uri.fromFile(mCurrentPhotoFile);
					}
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, headPhotoUri);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					startActivityForResult(intent, CAMERA_WITH_DATA);
				} catch (Exception e) {
					Log.e("DATA", e.getMessage(), e);
					// The failure message appears only when read permission is held; otherwise the
					// error is just logged.
					if (MyAlbumAct.checkReadPermissions(this)) {
						DialogUtils.showMessage(mContext, getString(R.string.msg_create_path_fail));
					}
				}
			} else {
				DialogUtils.showMessage(mContext, getString(R.string.msg_not_enough_space));
			}
		}
	}

	// custom***相册获取图片
	private void doPickPhotoFromAlbum() {
		// Without read permission, API 23 and up asks for both storage permissions under request
		// code 2 and returns; the album opens on the next tap.
		if (!MyAlbumAct.checkReadPermissions(this)) {
			if (Build.VERSION.SDK_INT >= 23) {
				String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
				requestPermissions(permissions, 2);
			} else {
				toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
			}

		} else {
			try {
				if (PHOTO_DIR != null && !PHOTO_DIR.exists()) {
					PHOTO_DIR.mkdirs();
				}
				Intent intent = new Intent(mContext, MyAlbumAct.class);
				// Limits MyAlbumAct to a single image; the chosen paths come back in the IMG_LIST
				// extra.
				intent.putExtra("ALBUM_MAX_PIC", 1);
				startActivityForResult(intent, AlBUM_WITH_DATA_CUSTOM);
			} catch (Exception e) {
				Log.e("DATA", e.getMessage(), e);
				DialogUtils.showMessage(mContext, getString(R.string.msg_photograph_unload_photo));
			}
		}
	}

	/**
	 * 裁剪图片
	 *
	 * @param f
	 */
	private void doCropPhoto(File f) {
		try {
			if (Build.VERSION.SDK_INT >= 24) {
				// The read and write URI grants let the crop activity open the content URI for the
				// source file.
				Uri uri = FileProvider.getUriForFile(mContext, "com.dalvadex.shangm.fileprovider", f);
				Intent intent = getCropImageIntent(uri, f.getName());
				//添加Uri访问权限
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			} else {
				Intent intent = getCropImageIntent(Uri.fromFile(f), f.getName());
				startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			}
		} catch (Exception e) {
			Log.e("DATA", e.getMessage(), e);
			Toast.makeText(this, getString(R.string.msg_non_photo), Toast.LENGTH_LONG).show();
		}
	}

	public Intent getCropImageIntent(Uri photoUri, String fName) {
		// Side effect: this replaces mCropPhotoFile with a new name in PHOTO_DIR. The
		// PHOTO_PICKED_WITH_DATA result reads that field, so this must run before the crop starts.
		mCropPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 随意取个名字
		mCropPhotoFile.setWritable(true, false);

		Uri mDestinationUri = Uri.fromFile(mCropPhotoFile);

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		// Crop settings read by the crop activity: an aspect of 1 by 0, a 480 by 480 output and
		// scaling allowed, written to the file URI of mCropPhotoFile.
		intent.putExtra("aspectX", 1);// 裁切的宽比例
		intent.putExtra("aspectY", 0);// 裁切的高比例
		intent.putExtra("outputX", 480);// 输出图片大小
		intent.putExtra("outputY", 480);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mDestinationUri);// 输出文件
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the last chosen headImg stays in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// The captured file is decoded and written back to the same path with
				// CameraUtil.saveBitmap. The bitmap is recycled before the crop starts. A file
				// that does not decode shows msg_non_photo.
				case CAMERA_WITH_DATA:
					try {
						if (mCurrentPhotoFile == null) {
							DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
							return;
						}
						if (!StringUtils.isEmpty(mCurrentPhotoFile.getAbsolutePath())) {
							pickupBitmap = BitmapFactory.decodeFile(mCurrentPhotoFile.getAbsolutePath());
							if (pickupBitmap != null) {
								CameraUtil.saveBitmap(mCurrentPhotoFile.getAbsolutePath(), pickupBitmap);
								if (pickupBitmap != null && !pickupBitmap.isRecycled()) {
									pickupBitmap.recycle();
								}
								Uri headPhotoUri;
								if (Build.VERSION.SDK_INT >= 24) {
									headPhotoUri = FileProvider.getUriForFile(mContext, "com.dalvadex.shangm.fileprovider", mCurrentPhotoFile);
								} else {
									headPhotoUri = Uri.fromFile(mCurrentPhotoFile);
								}
								doCropPhoto(mCurrentPhotoFile);
							} else {
								DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
							}

						} else {
							DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
						}
					} catch (Exception e) {
						Log.e("DATA", "camera=>" + e.getMessage(), e);
						DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
					}
					break;
				// Only the first returned path is used. It is decoded and saved as a new file in
				// PHOTO_DIR, and that copy, not the album original, is handed to the crop.
				case AlBUM_WITH_DATA_CUSTOM:
					if (data != null) {
						try {
							List<String> imgs = data.getStringArrayListExtra("IMG_LIST");
							if (imgs != null && imgs.size() > 0) {
								String url = imgs.get(0);
								if (!StringUtils.isEmpty(url)) {
									pickupBitmap = BitmapFactory.decodeFile(url);
									if (pickupBitmap != null) {
										File mNewPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 随意取个名字
										CameraUtil.saveBitmap(mNewPhotoFile.getAbsolutePath(), pickupBitmap);
										if (pickupBitmap != null && !pickupBitmap.isRecycled()) {
											pickupBitmap.recycle();
										}
										doCropPhoto(mNewPhotoFile);
									} else {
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
				// The crop output is copied to yet another fresh name, and that copy becomes
				// headImg and is shown in iv_head.
				case PHOTO_PICKED_WITH_DATA:
					Log.i("DATA", "PHOTO_PICKED_WITH_DATA");
					if (mCropPhotoFile != null && !StringUtils.isEmpty(mCropPhotoFile.getAbsolutePath())) {
						File mNewPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 随意取个名字
						FileUtil.copy(mCropPhotoFile.getAbsolutePath(), mNewPhotoFile.getAbsolutePath());
						headImg = mNewPhotoFile.getAbsolutePath();
						ImageLoader.getInstance().displayImage(
								"file://" + headImg, iv_head, ImageUtil.getHeadFOptionsInstance());
					} else {
						DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
					}
					break;
			}
		}
	}

	/**
	 * Looks up the DATA column of the first row for the URI. It returns null when there is no row
	 * or on any exception, and the finally block closes the cursor in every case.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		Cursor cursor = null;
		try {

			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = getContentResolver().query(contentUri, proj, null, null, null);
			if (cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				res = cursor.getString(column_index);
			}
		} catch (Exception e) {
			Log.e("DATA", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return res;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (mCurrentPhotoFile != null) {
			outState.putString("mCurrentPhotoPath", mCurrentPhotoFile.getAbsolutePath());
		}
		if (mCropPhotoFile != null) {
			outState.putString("mCropPhotoFile", mCropPhotoFile.getAbsolutePath());
		}
		if (!StringUtils.isEmpty(headImg)) {
			outState.putString("headImg", headImg);
		}
		if (!StringUtils.isEmpty(nick)) {
			outState.putString("nick", nick);
		}
		if (!StringUtils.isEmpty(uType)) {
			outState.putString("uType", uType);
		}
	}

	// 提交用户资料，有选定头像时先上传头像
	private void commit() {
		// Requires a network and no request in flight. Three paths follow: if headImg points to an
		// existing file it is uploaded first; if the path is set but the file is gone, the profile
		// goes without an image; with no headImg, the avatar on screen is captured and uploaded.
		if (mApp.isNetworkConnected()) {
			if (!isLoading) {
				reqMap = new HashMap<String, String>();
				if (!StringUtils.isEmpty(nick)) {
					reqMap.put("nm", nick);
				}
				if (!StringUtils.isEmpty(uType)) {
					reqMap.put("ut", uType);
				}
				// userInfo is non-null here because checkInfo returned true before commit was
				// called.
				reqMap.put("intr", userInfo.getIntr());

				if (!StringUtils.isEmpty(headImg)) {
					File f = new File(headImg);
					if (f != null && f.exists()) {
						// Only the file name is sent as img; sendDataOSSRunnable uses the same
						// name as the storage object key.
						reqMap.put("img", f.getName());
						isLoading = true;
						progressDialog = DialogUtils.showProgress(TAG, mContext, null, false);
						setProgressDialogDismissListen();
						// The blocking storage upload runs on HttpUtil's executor. Its outcome
						// returns to the main thread through ossSuccessHandler or ossErrorHandler.
						HttpUtil.getInstance().getExecutorService().execute(new sendDataOSSRunnable(f, reqMap));
					} else {
						upWithOutHead();
					}
				} else {
					upWXOrRandomHead();
				}
			}else{
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
			}
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/**
	 * Posts the current reqMap straight to eUp, without an img entry, showing the same cancellable
	 * progress dialog as the image paths.
	 */
	private void upWithOutHead() {
		isLoading = true;
		progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
		setProgressDialogDismissListen();
		upload(reqMap);
	}

	/**
	 * Captures whatever iv_head currently draws (the wxUser or qqUser image, or a random built-in
	 * head) through its drawing cache. It saves that to a new file, then resizes it with
	 * BitmapUtil at 200 and saves it again. The result is uploaded like a user-picked image. If
	 * the resize returns null, the profile is sent without an image. When storage is not mounted
	 * the method returns without submitting.
	 */
	private void upWXOrRandomHead() {
		iv_head.setDrawingCacheEnabled(true);
		headBitmap = iv_head.getDrawingCache();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		    try {
				if (PHOTO_DIR != null && !PHOTO_DIR.exists()) {
					PHOTO_DIR.mkdirs();
				}
				headPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 随意取个名字
				if (!headPhotoFile.exists()) {
					headPhotoFile.createNewFile();
				}
				headPhotoFile.setWritable(true, false);
				CameraUtil.saveBitmap(headPhotoFile.getAbsolutePath(), headBitmap);
				Bitmap pickupBitmap = BitmapUtil.resizeAndRotateImage(headPhotoFile.getAbsolutePath(), 200);
				if (pickupBitmap != null) {
					CameraUtil.saveBitmap(headPhotoFile.getAbsolutePath(), pickupBitmap);
					String f = headPhotoFile.getAbsolutePath();
					// The field is cleared and the path kept in the local f for the upload below.
					headPhotoFile = null;
					if (pickupBitmap != null && !pickupBitmap.isRecycled()) {
						pickupBitmap.recycle();
					}

					File ff = new File(f);
					if (ff != null && ff.exists()) {
						reqMap.put("img", ff.getName());
						isLoading = true;
						progressDialog = DialogUtils.showProgress(TAG, mContext, null, false);
						setProgressDialogDismissListen();
						HttpUtil.getInstance().getExecutorService().execute(new sendDataOSSRunnable(ff, reqMap));
					} else {
						upWithOutHead();
					}

				} else {
					upWithOutHead();
				}
			} catch (Exception e) {
				Log.e("DATA", e.getMessage(), e);
				if (MyAlbumAct.checkReadPermissions(this)) {
					DialogUtils.showMessage(mContext, getString(R.string.msg_create_path_fail));
				}
			}
		}
	}

	/**
	 * Any dismissal of the progress dialog cancels the stored request and clears isLoading; this
	 * includes the disProgress calls in the handlers.
	 */
	private void setProgressDialogDismissListen() {
		// 对话框关闭监听
		if (progressDialog != null) {
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

					if (canceable != null) {
						canceable.cancel();
						canceable = null;
					}
					isLoading = false;
				}
			});
		}
	}

	/**
	 * Runs on the executor and puts the file into the bucket named by oss_bucket_headimg_name,
	 * keyed by the file name. A result with status 200 sends rMap to ossSuccessHandler. Any other
	 * status, or a client or service exception, goes to ossErrorHandler.
	 */
	class sendDataOSSRunnable implements Runnable {

		public sendDataOSSRunnable(File file, Map<String, String> reqMap) {
			this.file = file;
			rMap = reqMap;
		}

		File file;
		Map<String, String> rMap;

		@Override
		public void run() {
			PutObjectRequest put = new PutObjectRequest(getString(R.string.oss_bucket_headimg_name),
					file.getName(), file.getAbsolutePath());
			try {

				// putObject blocks this worker thread until the storage service answers.
				PutObjectResult por = mApp.oss.putObject(put);
				if (por != null && 200 == por.getStatusCode()) {
					ossSuccessHandler.obtainMessage(1, rMap).sendToTarget();
				} else {
					ossErrorHandler.obtainMessage(1, rMap).sendToTarget();
				}
			} catch (ClientException e) {
				ossErrorHandler.obtainMessage(1, rMap).sendToTarget();
			} catch (ServiceException e) {
				ossErrorHandler.obtainMessage(1, rMap).sendToTarget();
			}
		}

	}
	/**
	 * Both handlers are created during field initialisation on the main thread, so the worker's
	 * messages are handled there.
	 */
	public Handler ossSuccessHandler = new OssSucessHandler();
	public Handler ossErrorHandler = new OssErrorHandler();

	/**
	 * On success it continues with upload using the map carried in msg.obj. A missing map resets
	 * the loading state and reports a failed submit.
	 */
	class OssSucessHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				@SuppressWarnings("unchecked")
				Map<String, String> reqMap = (Map<String, String>) msg.obj;
				if (reqMap != null) {
					upload(reqMap);
				} else {
					isLoading = false;
					DialogUtils.disProgress(TAG);
					progressDialog = null;
					if (canceable != null) {
						canceable.cancel();
						canceable = null;
					}
					DialogUtils.ShowConfirmDialog(mContext, getString(R.string.lb_submit_fail));
				}
			} else {
				isLoading = false;
				DialogUtils.disProgress(TAG);
				progressDialog = null;
				if (canceable != null) {
					canceable.cancel();
					canceable = null;
				}
				DialogUtils.ShowConfirmDialog(mContext, getString(R.string.lb_submit_fail));
			}

		}
	}

	@SuppressLint("HandlerLeak")
	class OssErrorHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			isLoading = false;
			DialogUtils.disProgress(TAG);
			progressDialog = null;
			if (canceable != null) {
				canceable.cancel();
				canceable = null;
			}
			DialogUtils.ShowConfirmDialog(mContext, getString(R.string.lb_submit_fail));

		}
	}

	/**
	 * Copies every reqMap entry into the POST body and then adds the access token from loginResp.
	 * The reply goes to getMineHandler, which is a LoadHandler.
	 */
	private void upload(Map<String, String> reqMap) {
		params = new RequestParams(https_url + "/base/profile/v2/eUp");
		for (String key : reqMap.keySet()) {
			params.addBodyParameter(key, reqMap.get(key));
		}
		params.addBodyParameter("access_token", loginResp.getAccess_token());
		HttpUtil.getInstance().HttpPost(params, getMineHandler, null, this);
	}

	/**
	 * Passes the tapped view's tag as a type to setBtnState; the view must carry a non-null tag.
	 */
	class CheckBoxClickListen implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String type = v.getTag().toString();
			setBtnState(type);
		}
	}

	/**
	 * Static, holding only a weak reference, so a pending reply does not keep the activity alive;
	 * if the activity is gone the message is dropped. With what 0 the body is parsed, and error
	 * "0" leads to saveData while any other result shows msg_err_server. With what 1 it goes to
	 * handleSyException. Afterwards it always clears isLoading, canceable and the progress dialog.
	 */
	private static class LoadHandler extends Handler {
		WeakReference<LoginInputInfoAct> mFmtReference;

		LoadHandler(LoginInputInfoAct act) {
			mFmtReference = new WeakReference<LoginInputInfoAct>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginInputInfoAct act = mFmtReference.get();
			if (act != null) {
				if (msg.obj != null) {
					switch (msg.what) {
						case 0:
							LoginUser obj = LoginUser.fromJson(msg.obj.toString());
							if (obj != null) {
								if ("0".equals(obj.getError())) {
									act.saveData(obj);
								} else if ("-1".equals(obj.getError())) {
									DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
								} else {
									DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
								}
							} else {
								DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
							}
							break;
						case 1:
							act.handleSyException(msg.obj);
							break;
						default:
							break;
					}
				}
				act.isLoading = false;
				act.canceable = null;
				DialogUtils.disProgress(TAG);
				act.progressDialog = null;
			}
		}
	}

	/**
	 * Picks a random background index when the user has no background image, in the range 0 to
	 * size-1 of Const.userBgs. It then saves the user and loginResp to the local database and
	 * starts the three state services.
	 */
	private void saveData(LoginUser user) {
		int bgId = new Random().nextInt(Const.userBgs.size());
		if (bgId >= Const.userBgs.size())
			bgId = 0;
		if(!StringUtils.isEmpty(user.getBkImg())){
			user.setBkImg(user.getBkImg());
		}else{
			user.setBg(bgId);
		}
		UserProfileDao.saveLoginUserInfo(mApp.db, user);
		LoginDao.saveLoginInfo(mApp.db, loginResp);
		//更新加群的状态值
		mContext.startService(new Intent(mContext,MsgBtnStateService.class));
		mContext.startService(new Intent(mContext,MsgBtnStateBizService.class));
		mContext.startService(new Intent(mContext,MsgBtnStatePublicBizService.class));

		// Fire-and-forget: no handler is passed, so its reply is not read here.
		RequestParams preq = new RequestParams(http_url+"/god/friend/769175");
		preq.addBodyParameter("access_token",loginResp.getAccess_token());
		preq.addBodyParameter("ver", AppInfoUtil.getMechineInfo(mContext));
		preq.addBodyParameter("ip",NetUtils.getPhoneIp());
		HttpUtil.getInstance().HttpPost(preq,null,null);

		// 记录新用户的产品圈子
		List<SyLR> gps = GpDao.findSyGp(mApp.db);
		// Collects the gno of groups with tp "25" and isProduct "Y". For example, groups (25, Y,
		// g1), (25, N, g2) and (3, Y, g3) give ["g1"], which is stored as JSON under
		// NEW_USER_GNOS.
		List<String> gnos = new ArrayList<String>();
		if (gps != null && gps.size() > 0) {
			for (SyLR syLR : gps) {
				if (syLR.getTp().equals("25") && syLR.getIsProduct().equals("Y")) {
					gnos.add(syLR.getGno());
				}
			}
		}

		// Any existing NEW_USER_GNOS entry is removed before the new list is saved.
		if (SyConfigDao.getData(mApp.db, "NEW_USER_GNOS")!=null) {
			SyConfigDao.delete(mApp.db,"NEW_USER_GNOS");
		}

		AppConfig appConfig = new AppConfig();
		appConfig.setConfKey("NEW_USER_GNOS");
		appConfig.setConfVal(DataGson.getInstance().toJson(gnos));
		SyConfigDao.save(mApp.db,appConfig);

		GpDao.deleteSpeGroup(mApp.db);

		// Removes the raw camera capture; the cropped copies in PHOTO_DIR are left in place.
		if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists()) {
			mCurrentPhotoFile.delete();
		}
		// intentToChat runs before FollowAct starts. This activity finishes, so back from
		// FollowAct does not return to this form.
		Intent intent = new Intent(mContext, FollowAct.class);
		MyApp.getInstance().intentToChat(mApp);
		intent.putExtra("islogin", "islogin");
		intent.putExtra("new_user", new_user);
		startActivity(intent);
		finish();

	}

	/**
	 * 获取新用户加入圈子
	 *
	 * @param loginResp2
	 */
	private void loadNewUser(LoginResponse loginResp2) {
		if (MyApp.getInstance().isNetworkConnected()) {
			final RequestParams param = new RequestParams(http_url + "/god/friend/769175");
			param.addBodyParameter("access_token", loginResp2.getAccess_token());
			param.addBodyParameter("ver", AppInfoUtil.getMechineInfo(mContext));
			param.addBodyParameter("ip", NetUtils.getPhoneIp());
			HttpUtil.getInstance().HttpPost(param, getApfInfo,
					null);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}
	/**
	 * With what 0 and error "0", stores the server's isNewUsr as NEW_USER and in new_user. Other
	 * errors show msg_err_600, and what 1 goes to handleSyException.
	 */
	private Handler getApfInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				SyLrResp gpr = null;
				switch (msg.what) {
					case 0:
						gpr = SyLrResp.fromJson(msg.obj.toString());
						if (gpr != null) {
							if ("0".equals(gpr.getError())) {
								AppConfig config = new AppConfig();
								config.setConfKey("NEW_USER");
								config.setConfVal(gpr.getIsNewUsr());
								SyConfigDao.save(mApp.db, config);

								new_user = gpr.getIsNewUsr();
							} else if ("-1".equals(gpr.getError())) {
								DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
							} else {
								DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
							}
						} else {
							DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
						}
						break;
					case 1:
						handleSyException(msg.obj);
						break;
					default:
						break;
				}

			}
		}
	};


	/**
	 * Waits 2000 ms on the main looper, then starts UpdateAdOnceService with the access token;
	 * nothing is scheduled without a LoginResponse.
	 */
	private void loadAdData() {
		if (loginResp != null) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent updateAd = new Intent(mContext, UpdateAdOnceService.class);
					updateAd.putExtra("token", loginResp.getAccess_token());
					LoginInputInfoAct.this.startService(updateAd);
				}
			}, 2000);
		}
	}

	/**
	 * Back or home cancels the request, logs out every session and finishes, which abandons the
	 * login; returning true consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isRet;
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			if (canceable != null) {
				canceable.cancel();
				canceable = null;
			}
			MyApp.loginOut();
			MyApp.getInstance().mTencent.logout(mApp);
			MyApp.getInstance().api.unregisterApp();
			finish();
			isRet = true;
		} else {
			isRet = super.onKeyDown(keyCode, event);
		}
		return isRet;
	}

	/**
	 * Frees the picked bitmap, drops the temporary token and cancels any request still running.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pickupBitmap != null && !pickupBitmap.isRecycled()) {
			pickupBitmap.recycle();
			pickupBitmap = null;
		}
		mApp.removeCache("TEMP_TOKEN");
		if (canceable != null) {
			canceable.cancel();
			canceable = null;
		}
	}

	/**
	 * HttpUtil calls this with the handle of each new request; only the most recent one is kept.
	 */
	@Override
	public void getHttp(Callback.Cancelable canceable) {
		this.canceable = canceable;
	}

	/**
	 * Left empty because replies are handled by the Handler passed with each request.
	 */
	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData obj) {

	}

	/**
	 * Only drops the request handle; resetting isLoading and the dialog is left to the handlers.
	 */
	@Override
	public void onFail(RequestParams params, Handler handler, RespData obj) {
		if (canceable != null) {
			canceable.cancel();
			canceable = null;
		}
	}
	/**
	 * Only the first grant result is checked; for code 2 that is WRITE_EXTERNAL_STORAGE. A denial
	 * opens the settings dialog. A grant resumes nothing, so the user taps the camera or album
	 * option again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		/**
		 * 所有申请权限的处理逻辑(包括相机权限/存储权限等)统一在onRequestPermissionsResult中,
		 * 处理授权结果(即是否授权成功)
		 * */
		if (grantResults.length > 0) {
			switch (requestCode) {
				case 321:
					if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
						//"相机权限申请失败";
						toPermissionSettingDialog(mContext,getString(R.string.lb_canmra_permmision));
					}
					break;
				case 2:
					if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
						//"读取权限申请失败，无法查看图片";
						toPermissionSettingDialog(mContext,getString(R.string.lb_permission_read_external_storage));
					}
					break;
			}
		}

	}

	// ===========================上传个人信息======================================

	LoadHandler getMineHandler = new LoadHandler(this);

}
