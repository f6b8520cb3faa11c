/*
 * Lets the signed-in user edit a profile self-introduction text and up to nine attached photos,
 * then saves them to the server. The text and the photo list are loaded from the local user
 * profile database, and new photos come from the camera or from MyAlbumAct. Before joining
 * psImgUrls, each new photo is copied or shrunk into PHOTO_DIR. On save, any entries that are
 * existing local files are first uploaded to an OSS bucket one at a time on a pool thread. Once
 * every upload has succeeded, commitToServer posts the text and the comma-joined file names.
 * Upload results and the HTTP response come back through Handler messages on the main thread, and
 * a successful response updates the database and finishes with RESULT_OK.
 */
package com.dalvadex.shangm.act.my.myinfo;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.act.view.MyGridView;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.pesonIntr.PersonIntr;
import com.dalvadex.shangm.utils.BitmapUtil;
import com.dalvadex.shangm.utils.CameraUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.FileUtil;
import org.xutils.http.RequestParams;

/**
 * 修改自我介绍的Act
 */
@SuppressLint("HandlerLeak")
public class SelfIntroductionAct extends BaseAct implements HttpUtil.HttpCallBack {
	public static final String TAG = "SelfIntroductionAct";
	private static final File PHOTO_DIR = new File(Const.IMG_SAVE_PATH);// 相机拍照的路径
	public static final int CAMERA_WITH_DATA = 3054;
	/**
	 * Same value as CAMERA_WITH_DATA, so both camera launches arrive at the single
	 * CAMERA_WITH_DATA case in onActivityResult.
	 */
	public static final int CAMERA_WITH_DATA1 = 3054;

	public static final int AlBUM_WITH_DATA_CUSTOM = 3056;
	
	
	private TextView tv_title, tv_right, tv_photograph, tv_album, tv_return;
	private ImageView iv_left, iv_right;
	LoginUser login;
	private EditText et_introduction;
	private MyGridView gv_photo;
	/**
	 * Backing list for the grid: psImgUrls in order, plus a trailing "" slot when fewer than
	 * MAX_IMG photos are shown.
	 */
	private List<String> imgUrl = new ArrayList<>();
	private String http_url;
	
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	
	private AlertDialog myDialog;// 选择提示框
	
	SelfIntroductionAdapter adapter;
	
	List<PersonIntr> backImgs;
	
	/**
	 * Caps the grid size and sets the album quota: with 3 photos shown, MyAlbumAct is allowed 9 -
	 * 3 = 6 more.
	 */
	public static final int MAX_IMG = 9;
	public Bitmap pickupBitmap;// 暂存处理过的bitmap
	
	/**
	 * Ordered source of truth for the photos: it feeds the grid, the upload filter and the "img"
	 * request parameter.
	 */
	public List<String> psImgUrls = new ArrayList<>();// 需要呈现出来的图片
	
	/**
	 * Tracks the edited text, but commitToServer reads the EditText directly rather than this
	 * field.
	 */
	private String message;
	
	private boolean isStop = false;
	
	MyProgressDialog progressDialog;
	
	RequestParams params;
	
	/**
	 * Set through getHttp so onDestroy and OssErrorHandler can cancel a request that is still
	 * running.
	 */
	org.xutils.common.Callback.Cancelable canceable;// http请求的对象
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化数据
		login = UserProfileDao.getLoginUserInfo(mApp.db);
		
		// 初始化视图
		setContentView(R.layout.act_self_introduction);
		
		http_url = getString(R.string.http_service_url);
		
		initView();
		
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		
		if (savedInstanceState != null) {
			// Restores the camera target file before showData runs, so a photo taken while the
			// Activity was recreated can still be found.
			recoverData(savedInstanceState);
		}
		
		showData();
		
	}
	
	private void recoverData(Bundle savedState) {
		String path = savedState.getString("mCurrentPhotoPath");
		if (!StringUtils.isEmpty(path)) {
			mCurrentPhotoFile = new File(path);
		}
	}
	
	void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		
		super.initView(getString(R.string.lb_self_introduction), tv_title, iv_left, null, this);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setImageResource(R.drawable.sy_top_arrow_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.GONE);
		et_introduction = (EditText) findViewById(R.id.et_introduction);
		et_introduction.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				message = s.toString();
			}
		});
		
		// 加载图片列表
		gv_photo = (MyGridView) findViewById(R.id.gv_photo);
		imgUrl = new ArrayList<>();
		// The adapter gets the same list object that resetPicGridView later clears and refills in
		// place.
		adapter = new SelfIntroductionAdapter(this, imgUrl, ImageUtil.getImageOptionsInstance());
		gv_photo.setAdapter(adapter);
		
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(getString(R.string.lb_save));
		tv_right.setTextColor(getResources().getColor(R.color.color_3d4245));
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only paths that exist as files on the device are uploaded; entries loaded from
				// the profile that are not local files skip the OSS step.
				List<String> img = new ArrayList<>();
				for (String s : psImgUrls) {
					File f = new File(s);
					if (f.exists()) {
						img.add(s);
					}
				}
				
				if (img.size() > 0) {
					DialogUtils.showMessage(mContext, getString(R.string.lb_is_loading));
					// 图片上传
					new Thread(new Runnable() {
						@Override
						public void run() {
							uploadImg();
						}
					}).start();
				} else {
					// With nothing to upload, the text and current names are posted straight away.
					commitToServer();
				}
			}
		});
	}
	
	/**
	 * Reloads the text and photo list from the profile in the database, replacing whatever
	 * psImgUrls held, and puts the cursor at the end of the text.
	 */
	private void showData() {
		// 最多不能超过九张图片
		if (psImgUrls.size() > MAX_IMG) {
			return;
		}
		psImgUrls.clear();
		LoginUser temp = UserProfileDao.getLoginUserInfo(mApp.db);
		et_introduction.setText(temp.getIntr());
		if (temp.getIntr() != null) {
			et_introduction.setSelection(temp.getIntr().toString().length());
		}
		List<PersonIntr> tem = temp.getImgs();
		if (tem != null) {
			for (PersonIntr tt : tem) {
				// Each PersonIntr contributes its getIg value as a photo entry, in the stored
				// order.
				psImgUrls.add(tt.getIg());
			}
		}
		resetPicGridView();
		
		adapter.notifyDataSetChanged();
	}
	
	// 显示 从相册 拍照 取消
	public void showGetPhotoDiaolg() {
		myDialog = new AlertDialog.Builder(mContext).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_photograph);
		// 实例化提示框的控件
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		tv_photograph = (TextView) myDialog.getWindow().findViewById(R.id.tv_photograph);
		tv_album = (TextView) myDialog.getWindow().findViewById(R.id.tv_album);
		tv_return = (TextView) myDialog.getWindow().findViewById(R.id.tv_return);
		myDialog.setCanceledOnTouchOutside(true);
		
		tv_photograph.setOnClickListener(new AlertDialogOnClickListener());
		tv_album.setOnClickListener(new AlertDialogOnClickListener());
		tv_return.setOnClickListener(new AlertDialogOnClickListener());
	}
	
	/**
	 * A single listener class serves all three dialog options and tells them apart by view id;
	 * each choice also dismisses the dialog.
	 */
	class AlertDialogOnClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_return:
				myDialog.dismiss();
				break;
			case R.id.tv_photograph:// 拍照
				doPickPhotoFromCamera();
				myDialog.dismiss();
				break;
			case R.id.tv_album:// 相册
				doPickPhotoFromAlbum();
				myDialog.dismiss();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 拍照
	 */
	private void doPickPhotoFromCamera() {
		// 动态申请权限
		if (PermissionUtils.hasCanRecordVideo(mContext)) {
			// When external storage is not mounted, nothing happens and no message is shown.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				try {
					if (PHOTO_DIR != null && !PHOTO_DIR.exists()) {
						PHOTO_DIR.mkdirs();// 创建照片的存储目录
					}
					// Kept in a field because the camera writes to this file, and onActivityResult
					// and onSaveInstanceState read it back later.
					mCurrentPhotoFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());// 给新照的照片文件命名
					if (!mCurrentPhotoFile.exists()) {
						mCurrentPhotoFile.createNewFile();
					}
					mCurrentPhotoFile.setWritable(true, false);
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						// 直接调用系统相机
						Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", mCurrentPhotoFile);
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						startActivityForResult(intent, CAMERA_WITH_DATA1);
					} else {
						Uri uri = Uri.fromFile(mCurrentPhotoFile);
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						startActivityForResult(intent, CAMERA_WITH_DATA);
					}
					
				} catch (Exception e) {
					Log.e("DATA", e.getMessage(), e);
					// A failure to create the file is shown as a storage permission problem when
					// read access is missing, and as a path-creation failure otherwise.
					if (!MyAlbumAct.checkReadPermissions(this)) {
						toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
					} else {
						DialogUtils.showMessage(mContext, getString(R.string.msg_create_path_fail));
						myDialog.dismiss();
					}
				}
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String[] permissions = { Manifest.permission.CAMERA };
				// Code 321 is checked again in onRequestPermissionsResult.
				requestPermissions(permissions, 321);// 相机权限请求码
			} else {
				toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
			}
		}
	}
	
	/**
	 * 选择相册
	 */
	private void doPickPhotoFromAlbum() {
		// 动态申请权限
		if (MyAlbumAct.checkReadPermissions(this)) {
			try {
				
				if (PHOTO_DIR != null && !PHOTO_DIR.exists()) {
					PHOTO_DIR.mkdirs();// 创建照片的存储目录
				}
				Intent intentMyAlbumAct2 = new Intent(mContext, MyAlbumAct.class);
				intentMyAlbumAct2.putExtra("ALBUM_MAX_PIC", MAX_IMG - psImgUrls.size());
				startActivityForResult(intentMyAlbumAct2, AlBUM_WITH_DATA_CUSTOM);
			} catch (Exception e) {
				Log.e("DATA", e.getMessage(), e);
				DialogUtils.showMessage(mContext, getString(R.string.msg_photograph_unload_photo));
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
				// Code 2 is handled in onRequestPermissionsResult, which only checks the first
				// grant result, the write permission.
				requestPermissions(permissions, 2);// 存储权限请求码
			} else {
				toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
			}
		}
	}
	
	// 拿到某种类型的图片后显示在界面上
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored, so the grid and psImgUrls stay as they were.
		if (resultCode == RESULT_OK) {
			List<String> urls = new ArrayList<>();
			try {
				switch (requestCode) {
				case CAMERA_WITH_DATA:// 照相机
					if (mCurrentPhotoFile == null) {
						DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
						return;
					}
					// The camera wrote its output into mCurrentPhotoFile, so that path is
					// processed as the new photo.
					if (!StringUtils.isEmpty(mCurrentPhotoFile.getAbsolutePath())) {
						urls.add(mCurrentPhotoFile.getAbsolutePath());
						dealWithBmp(urls, CAMERA_WITH_DATA);
					} else {
						DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
					}
					break;
				case AlBUM_WITH_DATA_CUSTOM:
					
					if (data != null) {
						// MyAlbumAct returns the chosen absolute paths under "IMG_LIST"; a null
						// Intent is ignored silently.
						List<String> imgs = data.getStringArrayListExtra("IMG_LIST");
						if (imgs != null && imgs.size() > 0) {
							dealWithBmp(imgs, AlBUM_WITH_DATA_CUSTOM);
						} else {
							DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
						}
					}
					break;
				}
			} catch (Exception e) {
				if (requestCode == CAMERA_WITH_DATA) {
					Log.e("DATA", "camera=>" + e.getMessage(), e);
				} else if (requestCode == AlBUM_WITH_DATA_CUSTOM) {
					Log.e("DATA", "album=>" + e.getMessage(), e);
				}
				DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
			}
		}
		
	}
	
	/**
	 * 处理照相得到的图片或者从相册中获取的图片
	 * 
	 * @param paths 获取到的图片的绝对路径
	 * @param picType 获取到图片的方式 (如相机,相册等)
	 * @throws Exception 可能值为空，或者图片找不到
	 */
	public void dealWithBmp(List<String> paths, int picType) throws Exception {
		
		// Builds one new path for each source file that exists, then appends them all to the grid
		// at once; missing files are skipped.
		List<String> urls = new ArrayList<>();
		for (int i = 0; i < paths.size(); i++) {
			String path = paths.get(i);
			// 根据路径压缩获取到的图片到临时目录中
			mCurrentPhotoFile = new File(path);
			// 检查图片是否存在
			if (!mCurrentPhotoFile.exists()) {
				continue;
			}
			// 检查图片是否大于100K，大于则进行压缩处理
			if (mCurrentPhotoFile.length() > 100 * 1024) {
				// The resized bitmap is written to a fresh file in PHOTO_DIR and recycled right
				// after, so only one decoded bitmap is held at a time.
				pickupBitmap = BitmapUtil.resizeAndRotateImage(path, 600);// 压缩图片
				if (CAMERA_WITH_DATA == picType) {
					File newFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());// 给新照的照片文件命名
					CameraUtil.saveBitmap(newFile.getAbsolutePath(), pickupBitmap);
					urls.add(newFile.getAbsolutePath());
				} else if (AlBUM_WITH_DATA_CUSTOM == picType) {
					File newFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());// 给新照的照片文件命名
					CameraUtil.saveBitmap(newFile.getAbsolutePath(), pickupBitmap);
					urls.add(newFile.getAbsolutePath());
				}
				
				if (pickupBitmap != null && !pickupBitmap.isRecycled()) {
					pickupBitmap.recycle();
				}
			} else {
				if (CAMERA_WITH_DATA == picType) {
					// A small camera photo is already in PHOTO_DIR, so its own path is used; a
					// small album image is copied there under a new name so the original is never
					// uploaded or renamed.
					urls.add(mCurrentPhotoFile.getAbsolutePath());
				} else if (AlBUM_WITH_DATA_CUSTOM == picType) {
					File newFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());// 给新照的照片文件命名
					FileUtil.copy(mCurrentPhotoFile.getAbsolutePath(), newFile.getAbsolutePath());
					urls.add(newFile.getAbsolutePath());
				}
			}
			
		}
		addPicToShow(urls);
	}
	
	/**
	 * 将选中的图片显示在视图上。
	 * 
	 * 图片的来源如下: 新增，从拍照或者相册中选择得到 编辑，原来就存在，然后可以进行删除等操作
	 * 
	 */
	private void addPicToShow(List<String> urls) {
		// 显示新选中的图片
		if (urls != null && urls.size() > 0) {
			// Empty strings are skipped, because "" marks the add slot in the grid.
			for (String url : urls) {
				if (!StringUtils.isEmpty(url)) {
					psImgUrls.add(url);
				}
			}
		}
		// 重新加载需要呈现出来的图片
		resetPicGridView();
	}
	
	/**
	 * 重新加载需要呈现在视图上的图片
	 */
	private void resetPicGridView() {
		// 清空之前缓存的图片
		if (imgUrl == null) {
			imgUrl = new ArrayList<>();
		}
		imgUrl.clear();
		// 加载后来选中的图片到缓存列表
		if (psImgUrls != null && psImgUrls.size() > 0 && psImgUrls.size() <= MAX_IMG) {
			// The list is refilled only when it holds 1 to MAX_IMG entries; with 10 or more, only
			// the "" slot would be shown.
			imgUrl.addAll(psImgUrls.subList(0, psImgUrls.size()));
		}
		// 加载一张空图片，用于检查是否需要增加图片使用
		if (imgUrl.size() < MAX_IMG) {
			imgUrl.add("");
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 数据改变后重新加载视图
	 * 
	 * @param index 当前删除的图片的索引
	 */
	public void delPic(int index) {
		// An out-of-range index changes nothing, but the grid is still rebuilt.
		if (index > -1 && index < psImgUrls.size()) {
			psImgUrls.remove(index);
		}
		// 重新加载需要呈现出来的图片
		resetPicGridView();
	}
	
	/**
	 * 图片上传至服务器
	 */
	private void uploadImg() {
		List<String> upImg = new ArrayList<>();
		for (String s : psImgUrls) {
			File f = new File(s);
			if (f.exists()) {
				upImg.add(s);
			}
		}
		
		// Runs on the executor so the blocking OSS putObject calls stay off the main thread.
		HttpUtil.getInstance().getExecutorService().execute(new sendDataOSSRunnable(upImg));
		
	}
	
	/**
	 * Sends only each entry's file name, which matches the object key used for the OSS upload:
	 * ["/x/a.jpg", "b.jpg"] gives "a.jpg,b.jpg"; an empty list gives "".
	 */
	private String getImgPath() {
		StringBuilder sb = new StringBuilder();
		int size = psImgUrls.size();
		for (int i = 0; i < size; i++) {
			File file = new File(psImgUrls.get(i));
			sb.append(file.getName());
			if (i < size - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * 提交修改后的个人介绍到服务器
	 */
	public void commitToServer() {
		// The response is delivered to commitImageHandler, and passing this lets HttpUtil report
		// back through onSuccess, onFail and getHttp.
		params = new RequestParams(http_url + "/base/profile/v2/eIntrd");
		params.addBodyParameter("img", getImgPath());
		params.addBodyParameter("intr", et_introduction.getText().toString());
		HttpUtil.getInstance().HttpPost(params, commitImageHandler, null, this);
	}
	
	/* 保存拍照文件路径，防止打开相机后Activity被系统销毁而丢失 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentPhotoFile != null) {
			// Read back under the same key in recoverData.
			outState.putString("mCurrentPhotoPath", mCurrentPhotoFile.getAbsolutePath());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myDialog != null) {
			myDialog.dismiss();
		}
		myDialog = null;
		// 如果临时的图片不存在，回收资源
		if (pickupBitmap != null && !pickupBitmap.isRecycled()) {
			pickupBitmap.recycle();
			pickupBitmap = null;
		}
		// 这个字段一直没有被使用过
		if (cFirstImgs != null) {
			cFirstImgs.clear();
			cFirstImgs = null;
		}
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Uses TAG, the same tag OssErrorHandler uses to close the progress dialog.
		DialogUtils.disProgress(TAG);
		
		if (canceable != null) {
			canceable.cancel();
			canceable = null;
		}
	}
	
	private Handler commitImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages without a body are dropped.
			if (isStop || msg.obj == null) {
				return;
			}
			switch (msg.what) {
			case 0:// 提交基本信息成功
				// what 0 carries the raw JSON reply; an error code of "0" means success, "-1" gets
				// its own centred message, and any other code is shown as an input error.
				LoginUser result = LoginUser.fromJson(msg.obj.toString());
				if ("0".equals(result.getError())) {
					login.setIntr(result.getIntr());
					// 提交成功后修改本地数据库的值
					UserProfileDao.saveLoginUserInfo(mApp.db, result);
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				} else if ("-1".equals(result.getError())) {
					DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
				} else {
					DialogUtils.showMessage(mContext, getString(R.string.lb_input_error));
				}
				break;
			case 1: // 提交发生异常时的回调
				// what 1 carries the failure payload, which BaseAct.handleSyMessage turns into
				// user feedback.
				handleSyMessage(msg.obj);
				break;
			}
		}
	};
	
	public Handler ossSuccessHandler = new OssSucessHandler();
	public Handler ossErrorHandler = new OssErrorHandler();
	
	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {
		isStop = false;
	}
	
	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData respData) {
		// Posts the same params and handler again through the three-argument overload, without
		// this callback.
		HttpUtil.getInstance().HttpPost(params, handler, null);
	}
	
	@Override
	public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
		this.canceable = canceable;
	}
	
	OSSAsyncTask ossTask;
	List<String> cFirstImgs = new ArrayList<>();
	private int sImg = 0;// 成功上传的图片数量
	
	/**
	 * Runs on each failed image upload: it closes the progress dialog, cancels any pending HTTP
	 * request and OSS task, and shows the failure dialog, so commitToServer is never reached from
	 * this path.
	 */
	class OssErrorHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			DialogUtils.disProgress(TAG);
			progressDialog = null;
			if (canceable != null) {
				canceable.cancel();
				canceable = null;
			}
			if (ossTask != null) {
				ossTask.cancel();
				ossTask = null;
			}
			DialogUtils.ShowConfirmDialog(mContext, getString(R.string.lb_submit_fail));
		}
	}
	
	/**
	 * Created on the main thread with the Activity, so sImg is only incremented on that thread
	 * even though the uploads run on the pool.
	 */
	class OssSucessHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			if (msg.what == 0) {
				@SuppressWarnings("unchecked")
				List<String> upImg = (List<String>) msg.obj;
				
				// Each message carries the whole upload list, so the count can be compared with
				// its size: with 3 images, the third success calls commitToServer exactly once.
				sImg++;
				if (upImg != null && sImg == upImg.size()) {
					commitToServer();
				}
			}
		}
	}
	
	/**
	 * Uploads the given files in order, one blocking request at a time, and reports each result to
	 * the success or error handler.
	 */
	class sendDataOSSRunnable implements Runnable {
		
		File file;
		List<String> upImg;
		
		public sendDataOSSRunnable(List<String> upImg) {
			this.upImg = upImg;
		}
		
		@Override
		public void run() {
			// 图片上传
			
			sImg = 0;
			
			// A Looper is prepared only if this pool thread has none, so the quit call at the end
			// always has one to act on.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			try {
				for (String path : upImg) {
					file = new File(path);
					// Each object key is the bare file name, which is the same value getImgPath
					// sends in the "img" parameter.
					PutObjectRequest put = new PutObjectRequest(mContext.getString(R.string.oss_bucket_headimg_name), file.getName(), file.getAbsolutePath());
					PutObjectResult rs = mApp.oss.putObject(put);
					// Only HTTP 200 counts as success; any other status sends an error message,
					// and the loop goes on with the remaining files.
					if (rs != null && 200 == rs.getStatusCode()) {
						ossSuccessHandler.obtainMessage(0, upImg).sendToTarget();
					} else {
						ossErrorHandler.obtainMessage(1, upImg).sendToTarget();
					}
				}
			} catch (ClientException | ServiceException e) {
				// 上传失败
				ossErrorHandler.obtainMessage(1, upImg).sendToTarget();
			}
			// The looper is quit here so this pool thread is not held and can be reused.
			Looper.myLooper().quit();
		}
		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0) {
			// Only the first result is examined; a grant does nothing further here, so the user
			// has to choose the option again.
			if (requestCode == 321) {
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
				}
			} else if (requestCode == 2) {
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
				}
			}
		}
	}
	
}
