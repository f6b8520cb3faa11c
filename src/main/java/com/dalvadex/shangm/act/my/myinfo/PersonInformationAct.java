/*
 * Lets the signed-in user view and edit their profile: head image, nickname, gender,
 * self-introduction and a grid of profile images, all read from the local profile store by
 * showData. A new head image is taken by camera or picked from MyAlbumAct, written into PHOTO_DIR,
 * cropped by CropImageAct, then put to OSS on an executor thread by sendDataOssRunnable. The OSS
 * callbacks post to ossSuccessHandler or ossErrorHandler on the main thread; on success upload
 * sends only the file name to the server, and loadHeadImgHandler saves the returned URL locally
 * and broadcasts the change. The isLoading flag, the shared task and canceable fields, and the
 * progress dialog tagged "PersonInformationAct" tie these steps together and are reset on every
 * ending path.
 */
package com.dalvadex.shangm.act.my.myinfo;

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
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.contact.addfriend.MyCodeAct;
import com.dalvadex.shangm.act.goods.order.CutPriceWebActivity;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallAct;
import com.dalvadex.shangm.act.view.MyGridView;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.act.view.cropimage.CropImageAct;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.goods.GoodsShare;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.pesonIntr.PersonIntr;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.service.AudioMsgPlayerService;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.utils.CameraUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.xutils.common.util.FileUtil;
import org.xutils.http.RequestParams;

/**
 * Handlers are inner classes here, so each holds the activity; the lint warning for that is
 * suppressed on the class.
 */
@SuppressLint("HandlerLeak")
public class PersonInformationAct extends BaseAct implements HttpUtil.HttpCallBack{

	public static final String TAG = "PersonInformationAct";
	public static final int MAX_IMG = 9;
	/**
	 * Set to null in onDestroy; the error and failure paths test it before showing a dialog, so a
	 * late OSS or HTTP reply after destruction shows nothing.
	 */
	Context mContext = PersonInformationAct.this;
	
	/**
	 * Written by sendDataOssRunnable on the executor thread and cancelled and cleared by both OSS
	 * handlers on the main thread.
	 */
	OSSAsyncTask task;
	
	private MyGridView gv_image;
	
	
	
	private static final int PHOTO_CROP_IMAGE = 3022;
	/**
	 * Shared by every instance; camera output, album copies, crop targets and copied head images
	 * are all created here, and the callers create the directory when it is missing.
	 */
	private static final File PHOTO_DIR = new File(Const.IMG_SAVE_PATH);
	/**
	 * Camera output file; its path goes into the saved instance state so a result that arrives
	 * after the activity was recreated can still find it.
	 */
	private File mCurrentPhotoFile;
	
	/**
	 * Only set by getCropImageIntent; the PHOTO_PICKED_WITH_DATA result copies it before
	 * uploading.
	 */
	private File mCropPhotoFile;

	private static final int AlBUM_WITH_DATA_CUSTOM = 3025;
	private static final int SELF_INTRO = 3026;

	private Bitmap pickupBitmap;

	private LoginUser Login;
	private TextView tv_nike;

	private TextView tv_phone;
	
	private TextView tv_peson_introduction;
	private LinearLayout ll_self_introduction;

	private LinearLayout ll_nikename;
	
	/**
	 * Backs personInformationAdapter; showData clears and refills it from the stored profile
	 * images.
	 */
	private List<String> imgUrl = new ArrayList<String>();

	private ImageLoader mLoader;
	DisplayImageOptions options;

	private ImageView iv_head;
	private RelativeLayout rl_head;

	MyProgressDialog progressDialog;
	
	private TextView tv_gender;
	private LinearLayout ll_gender;
	/**
	 * True from the moment an upload is queued until a handler ends it; while set, a further crop
	 * result is dropped with no message.
	 */
	private boolean isLoading = false;
	
	private LinearLayout ll_my_code;
	
	
	private static final int PHOTO_PICKED_WITH_DATA =  3021;
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int EDIT_NICK_CODE = 1000;
	
	private static final int EDIT_SEX = 1029;
	
	/**
	 * Read once from the login store; getCutUrl treats null or "anony" as not signed in.
	 */
	private String token_type = null;
	
	private ImageView iv_left;
	private TextView tv_title;

	RequestParams params;
	org.xutils.common.Callback.Cancelable canceable;
	private String http_url;

	/**
	 * The "user" extra is read first, but initView then replaces Login with the profile from the
	 * local store. Views must exist before showData, and saved photo paths are restored only after
	 * both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_person_information);
		
		Login = (LoginUser) getIntent().getSerializableExtra("user");
     	
     	http_url = getString(R.string.http_service_url);
     	
     	// Only a non-empty token type is kept; otherwise token_type stays null.
     	LoginResponse loginResponse = LoginDao.getLoginInfo(mApp.db);
		if(loginResponse!=null && !StringUtils.isEmpty(loginResponse.getToken_type())){
			token_type = loginResponse.getToken_type();
		}
		initView();
		showData();
		
		if(savedInstanceState!=null){
			recoverState(savedInstanceState);
		}
	}

	/**
	 * Binds views and click listeners, and gives the grid an empty adapter that showData later
	 * replaces.
	 */
	public void initView() {
		Login = UserProfileDao.getLoginUserInfo(mApp.db);
		
		options = ImageUtil.getHeadFOptionsInstance();
		mLoader = ImageLoader.getInstance();
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		super.initView(getString(R.string.lb_person_information),tv_title,iv_left, null, this);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setImageResource(R.drawable.sy_top_arrow_left);
		
		tv_peson_introduction = (TextView) findViewById(R.id.tv_peson_introduction);
		
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		ll_nikename = (LinearLayout) findViewById(R.id.ll_nikename);
		tv_nike = (TextView) findViewById(R.id.tv_nike);
		
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		
		ll_gender = (LinearLayout) findViewById(R.id.ll_gender);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		
		gv_image = (MyGridView) findViewById(R.id.gv_image);
		imgUrl=new ArrayList<String>();
		adapter = new personInformationAdapter(this, imgUrl,
				ImageUtil.getImageOptionsInstance());
		gv_image.setAdapter(adapter);
		
		ll_self_introduction = (LinearLayout) findViewById(R.id.ll_self_introduction);
		ll_self_introduction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SelfIntroductionAct.class);
				startActivityForResult(intent, SELF_INTRO);
			}
		});
		
		
		iv_head.setImageResource(R.drawable.head_no);
		rl_head.setBackgroundColor(getResources().getColor(R.color.color_ffffff));

		
		pw = new PicWall();
		pwr = new PicWallResp();
		pwr.setPics(new ArrayList<PicWall>());
		iv_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The profile is reread on each tap so the viewer shows the image saved by the
				// latest upload; pw and pwr are reused as a one-entry list titled "1/1".
				Login = UserProfileDao.getLoginUserInfo(mApp.db);
				pw.setUrl(Login.getImg());
				pw.setTitle("1/1");
				pwr.getPics().clear();
				pwr.getPics().add(pw);
				Intent intent = new Intent(mContext, PicWallAct.class);
				intent.putExtra("pics", pwr);
				mContext.startActivity(intent);
			}
		});
		
		// The row around the head opens the photo-source dialog, while the image itself opens the
		// viewer above.
		rl_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAlertDialog();
			}
		}); 
		
		ll_nikename.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonInformationAct.this, EditNameAct.class);
				intent.putExtra("nick", UserProfileDao.getLoginUserInfo(mApp.db).getNm());
				intent.putExtra("loginUser", UserProfileDao.getLoginUserInfo(mApp.db));
				startActivityForResult(intent, EDIT_NICK_CODE);
			}
		});
		
		ll_my_code = (LinearLayout) findViewById(R.id.ll_my_code);
		
		ll_my_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyCodeAct.class);
				startActivity(intent);
			}
		});
		
		// Reports a tap event to the trace service each time initView runs, which is once per
		// creation.
		Intent intent = new Intent(mContext, ClickActionTraceService.class);
    	intent.putExtra("act", "TAP_ME");
    	intent.putExtra("ext", "grxx");
    	mContext.startService(intent);
	}
	
	/**
	 * Restores only the camera and crop file paths; an empty or missing key leaves the field
	 * unchanged.
	 */
	private void recoverState(Bundle savedState){
		String path = savedState.getString("mCurrentPhotoPath");
		if(!StringUtils.isEmpty(path)){
			mCurrentPhotoFile=new File(path);
		}
		String cropPath = savedState.getString("mCropPhotoFile");
		if(!StringUtils.isEmpty(cropPath)){
			mCropPhotoFile = new File(cropPath);
		}
		
	}
	
	
	private AlertDialog myDialog;
	TextView tv_photograph;
	TextView tv_album;
	TextView tv_back;

	private LinearLayout ll_phone;
	PicWall pw;
	personInformationAdapter adapter;
	private PicWallResp pwr;
	private String headImg;
	
	/**
	 * Builds a fresh dialog on each call and replaces myDialog, so the listeners dismiss the
	 * latest one.
	 */
	private void showAlertDialog() {
		myDialog = new AlertDialog.Builder(mContext).create();
		// The layout is set after show because an AlertDialog builds its own content when first
		// shown and would replace content set earlier.
		myDialog.show();
		myDialog.getWindow()
				.setContentView(R.layout.dialog_photograph);
		// A ColorDrawable with color 0 is fully transparent, so only the custom layout is visible.
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		tv_photograph = (TextView) myDialog.getWindow().findViewById(R.id.tv_photograph);
		tv_album = (TextView) myDialog.getWindow().findViewById(R.id.tv_album);
		tv_back = (TextView) myDialog.getWindow().findViewById(R.id.tv_return);
		
		tv_photograph.setOnClickListener(new AlertDialogOnClickListener());
		tv_album.setOnClickListener(new AlertDialogOnClickListener());
		tv_back.setOnClickListener(new AlertDialogOnClickListener());
	}
	
	/**
	 * One class serves all three dialog buttons and switches on the clicked view id.
	 */
	class AlertDialogOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_return:
				if(myDialog!=null){
					myDialog.dismiss();
				}
				break;
			case R.id.tv_photograph:
				// Without permission the dialog stays open: from API 23 the camera permission is
				// requested with code 321, and on older systems only the settings dialog is shown.
				if(!PermissionUtils.hasCanRecordVideo(mContext)) {
					if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
						String[] permissions={"android.permission.CAMERA"};
						requestPermissions(permissions, 321);
					}else{
						toPermissionSettingDialog(mContext,getString(R.string.lb_canmra_permmision));
					}
				}else {
					if(myDialog!=null){
						myDialog.dismiss();	
					}
					doPickPhotoFromCamera();
				}
				break;
			case R.id.tv_album:
				if(myDialog!=null){
					myDialog.dismiss();	
				}
				doPickPhotoFromAlbum();
				break;
			
			default:
				break;
			}
		}
	}
	
	/**
	 * Refreshes every field from the stored profile. A null profile skips the text fields but
	 * still hides the introduction; an empty image list hides the grid, and a null list leaves it
	 * as it was.
	 */
	public void showData() {
		Login = UserProfileDao.getLoginUserInfo(mApp.db);
		if (Login != null) {
			if(!StringUtils.isEmpty(Login.getImg())){
				mLoader.displayImage(Login.getImg(), iv_head, options);
			}
			
			if(!StringUtils.isEmpty(Login.getNm())){
				tv_nike.setText(Login.getNm());
			}
			
			if(!StringUtils.isEmpty(Login.getMp())){
			}
			// The phone text is set even when empty, so a blank number clears the field.
			tv_phone.setText(Login.getMp());
			
			// Only "M" and "F" map to a gender label; null or any other value shows the not-set
			// label.
			if(("M").equals(Login.getSx())){
				tv_gender.setText(getString(R.string.lb_male));
			}else if("F".equals(Login.getSx())){
				tv_gender.setText(getString(R.string.lb_female));
			}else{
				tv_gender.setText(getString(R.string.lb_not_setting));
			}
			
			// The gender row gets its listener only when a profile exists; the GenderAct result
			// comes back as EDIT_SEX.
			ll_gender.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, GenderAct.class);
					startActivityForResult(intent, EDIT_SEX);
				}
			});
			
		}
		LoginUser temp = UserProfileDao.getLoginUserInfo(mApp.db);
		List<PersonIntr> tem=null;
		if (temp!=null) {
			tem = temp.getImgs();
		}
		if (tem!=null) {
			imgUrl.clear();
			for (PersonIntr tt : tem) {
				imgUrl.add(tt.getIg());
			}
			// A new adapter is built over the refilled list instead of notifying the existing one.
			if (imgUrl.size() > 0) {
				adapter = new personInformationAdapter(this, imgUrl,
						ImageUtil.getImageOptionsInstance());
				gv_image.setAdapter(adapter);
				gv_image.setVisibility(View.VISIBLE);
			}else{
				gv_image.setVisibility(View.GONE);
			}
		}
		if (temp!=null&&!StringUtils.isEmpty(temp.getIntr())) {
			tv_peson_introduction.setText( temp.getIntr());
			tv_peson_introduction.setVisibility(View.VISIBLE);
		} else {
			tv_peson_introduction.setVisibility(View.GONE);
		}
	}

	

    /**
     * With storage permission missing it asks for it with code 2, or shows the settings dialog
     * below API 23, and returns; the user must pick again once it is granted.
     */
    private void doPickPhotoFromAlbum(){
    	if (!MyAlbumAct.checkReadPermissions(this)) {
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
    			String []permissions={"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE"};
    			requestPermissions(permissions, 2);
    		}else{
    			toPermissionSettingDialog(mContext, 
    					getString(R.string.lb_permission_read_external_storage));
    		}
			return;
		}
    	
    	try {
    		if (PHOTO_DIR != null && !PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}
    		
    		Intent album_intent = new Intent(this, MyAlbumAct.class);
			
			 // Limits the custom album to a single picture; the choice returns under
			 // AlBUM_WITH_DATA_CUSTOM.
			 album_intent.putExtra("ALBUM_MAX_PIC", 1);
			  startActivityForResult(album_intent, AlBUM_WITH_DATA_CUSTOM);
		} catch (Exception e) {
			Log.e("DATA", e.getMessage(), e);
			DialogUtils.showMessage(mContext, getString(R.string.msg_photograph_unload_photo));
		}
    }
    
    /**
     * Builds a name from the 32 hex digits of a random UUID with its dashes removed, plus four
     * random digits, giving a 40-character name such as 32 hex digits, then "0472.jpg".
     */
    private String getPhotoFileName(){
    	StringBuilder rdm = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			rdm.append(new Random().nextInt(10));
		}
		return UUID.randomUUID().toString().replaceAll("-", "") + rdm
				+ ".jpg";
    }
    
	/**
	 * Creates an empty target file in PHOTO_DIR and asks the camera app to write into it; the
	 * result arrives as CAMERA_WITH_DATA with the path kept in mCurrentPhotoFile.
	 */
	private void doPickPhotoFromCamera() {
		if (!CameraUtil.checkCameraPermission(mContext)) {
			DialogUtils.showMessage(mContext, getString(R.string.lb_permission_camera));
			return;
		}
		
		// Anything other than a mounted external storage state stops here with the
		// not-enough-space message.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			DialogUtils.showMessage(mContext, getString(R.string.msg_not_enough_space));
			return;
		}
		
		try {
			if (PHOTO_DIR != null && !PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			if(!mCurrentPhotoFile.exists()){
				mCurrentPhotoFile.createNewFile();
			}
			
			// Passing false as the second argument makes the file writable by all users, not only
			// the owner, so the camera app can write to it.
			mCurrentPhotoFile.setWritable(true, false);
			Uri uri = null;
			// From API 24 a file URI passed to another app throws FileUriExposedException, so a
			// content URI from this package's FileProvider authority is used.
			if(Build.VERSION.SDK_INT >= 24){
				uri = FileProvider.getUriForFile(mContext, mContext.getPackageName()+".fileprovider",mCurrentPhotoFile);
			}else{
				uri = Uri.fromFile(mCurrentPhotoFile);
			}
			
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			Log.e("DATA", e.getMessage(), e);
			// The create-path message appears only when read permission is held; otherwise the
			// failure is only logged.
			if(MyAlbumAct.checkReadPermissions(this)){
				DialogUtils.showMessage(mContext,
						getString(R.string.msg_create_path_fail));
			}
		}
	}
    
    
    /**
     * CropImageAct gets the source path and returns the cropped file path in "result" under
     * PHOTO_CROP_IMAGE.
     */
    private void doCropPhoto(File f){
    	Intent intent = new Intent(mContext, CropImageAct.class);
    	intent.putExtra("picPath", f.getPath());
		startActivityForResult(intent, PHOTO_CROP_IMAGE);
    }
	
	/**
	 * Creates a new target in PHOTO_DIR and stores it in mCropPhotoFile before building the
	 * intent; photoUri is the source and fName is not read.
	 */
	public Intent getCropImageIntent(Uri photoUri,String fName) {
		mCropPhotoFile = new File(PHOTO_DIR,getPhotoFileName());
		mCropPhotoFile.setWritable(true, false);
		Uri uri = Uri.fromFile(mCropPhotoFile);
		
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");

		// Devices whose model string contains the checked name get aspect values 9998 and 9999
		// rather than 1 and 1.
		if(Build.MODEL.contains("HUAWEI")) {
			intent.putExtra("aspectX", 9998);
			intent.putExtra("aspectY", 9999);
		}else{
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
		}
		
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

		return intent;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any result other than RESULT_OK, including a cancelled camera or crop, is ignored for
		// every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			
			case EDIT_NICK_CODE:
				String result = data.getStringExtra("result");
				if(!StringUtils.isEmpty(result)){
					tv_nike.setText(result);
				}
				Login = UserProfileDao.getLoginUserInfo(mApp.db);
				break;
				
			case EDIT_SEX:
				String rus = data.getStringExtra("result");
				if(!StringUtils.isEmpty(rus)){
					tv_gender.setText(rus);
				}
				break;
				
			case PHOTO_PICKED_WITH_DATA:

				// Copies the crop output to a fresh name and uploads that copy; the upload starts
				// only when online and idle, and otherwise the result is dropped with no message.
				if(mCropPhotoFile!=null &&!StringUtils.isEmpty(mCropPhotoFile.getAbsolutePath())){
					File mNewPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
					FileUtil.copy(mCropPhotoFile.getAbsolutePath(), mNewPhotoFile.getAbsolutePath());
					headImg = mNewPhotoFile.getAbsolutePath();
					File f = new File(headImg);
					if(mApp.isNetworkConnected() && !isLoading) {
						isLoading = true;
						DialogUtils.showProgress("PersonInformationAct",mContext,null,false);
						HttpUtil.getInstance().getExecutorService().execute(new sendDataOssRunnable(f));
					}
				}else{
					DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
				}
				
				break;
			// The cropped path from CropImageAct is uploaded as is; after a successful server
			// reply, upload deletes that local file.
			case PHOTO_CROP_IMAGE:
				String path = data.getStringExtra("result");
				if(path!=null){
					File f = new File(path);
					if(mApp.isNetworkConnected() && !isLoading) {
						isLoading = true;
						DialogUtils.showProgress("PersonInformationAct",mContext,null,false);
						HttpUtil.getInstance().getExecutorService().execute(new sendDataOssRunnable(f));
					}
				}else{
					DialogUtils.showMessage(mContext, "剪切图片出现错误");
				}
				
				break;
			case CAMERA_WITH_DATA:
				try {
					// Each early return shows the no-photo message; a null file can come from a
					// recreated activity without saved state.
					if(mCurrentPhotoFile == null){
						DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
						return;
					}
					
					if(StringUtils.isEmpty(mCurrentPhotoFile.getAbsolutePath())){
						DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
						return;
					}
					
					// Decoding first rejects an empty or unreadable capture before anything is
					// written back.
					pickupBitmap = BitmapFactory.decodeFile(mCurrentPhotoFile.getAbsolutePath());
					if(pickupBitmap==null){
						DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
						return;
					}
					
					// The decoded bitmap is written back to the same path through
					// CameraUtil.saveBitmap, then recycled at once to free its memory before
					// cropping starts.
					CameraUtil.saveBitmap(mCurrentPhotoFile.getAbsolutePath(),pickupBitmap);
					
					if(pickupBitmap!=null && !pickupBitmap.isRecycled()) {
						pickupBitmap.recycle();
					}
					
					Uri uri = null;
					if(Build.VERSION.SDK_INT >= 24){
						uri = FileProvider.getUriForFile(mContext, mContext.getPackageName()+".fileprovider",mCurrentPhotoFile);
					}else{
						uri = Uri.fromFile(mCurrentPhotoFile);
					}
					
					// Only the file is passed on; cropping then leads to the PHOTO_CROP_IMAGE
					// upload.
					doCropPhoto(mCurrentPhotoFile);
				} catch (Exception e) {
					Log.e("DATA", "camera=>",e);
					DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
					return;
				}
				break;
				
			// The album returns paths in "IMG_LIST"; only the first is used, which matches the
			// one-picture limit.
			case AlBUM_WITH_DATA_CUSTOM:
				if (data == null) {
					return;
				}
				
				try {
					List<String> imgs = data.getStringArrayListExtra("IMG_LIST");
					if(imgs==null || imgs.size()<=0) {
						Log.i("DATA", "custom_album=>uri null");
						DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
						return;
					}
					
					String url = imgs.get(0);
					if(StringUtils.isEmpty(url)){
						Log.i("DATA", "custom_album=>uri null");
						DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
						return;
					}
					
					
					pickupBitmap = BitmapFactory.decodeFile(url);
					if(pickupBitmap==null){
						DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
						return;
					}
					// The chosen image is saved as a new file in PHOTO_DIR, so cropping and the
					// later delete act on this copy and not on the album source.
					File mNewPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
					CameraUtil.saveBitmap(mNewPhotoFile.getAbsolutePath(),pickupBitmap);
					if(pickupBitmap!=null && !pickupBitmap.isRecycled()) {
						pickupBitmap.recycle();
					}
					doCropPhoto(mNewPhotoFile);
				} catch (Exception e) {
					Log.e("DATA", "album=>" ,e);
					DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
					return;
				}
				break;
			// SelfIntroductionAct returns no data here; the introduction is reread from the
			// profile store.
			case SELF_INTRO:

				showData();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns the DATA column of the first row, or null when there is no row or the query fails; a
	 * null cursor throws inside the try and also yields null.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		Cursor cursor = null;
		try{
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = getContentResolver()
					.query(contentUri, proj, null, null, null);
			// Only the first row is read; with no rows res stays null.
			if (cursor.moveToFirst()) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				res = cursor.getString(column_index);
			}
		}catch (Exception e){
			Log.e("DATA", e.getMessage(), e);
		}finally{
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return res;
	}
		
		/**
		 * Sends only the file name as "img", the same key the OSS put used; the reply goes to
		 * loadHeadImgHandler.
		 */
		private void upload(File f) {
			params = new RequestParams(http_url + "/base/profile/v2/eUp");
			params.addBodyParameter("img", f.getName());
			HttpUtil.getInstance().HttpPost(params,loadHeadImgHandler,null);
			// The local file is deleted right after the request is queued; the request carries
			// only the name, not the file content.
			if(f.exists()) {
				f.delete();
			}
		}
		
		
		

	
		/**
		 * True when a profile is loaded and Bs is "Y", Zb is "Y" or Ut is "1"; a null Login gives
		 * false.
		 */
		private boolean isPUser(){
			return Login !=null 
					&& ((Login.getBs()!=null && "Y".equals(Login.getBs())) 
							|| (Login.getZb()!=null && "Y".equals(Login.getZb())) 
					|| (Login.getUt()!=null && "1".equals(Login.getUt())));
		}
		
		/**
		 * Runs on the main thread for the eUp reply: what 0 carries the server JSON and what 1 is
		 * passed to handleSyMessage.
		 */
		private Handler loadHeadImgHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				if(msg.obj!=null){
					switch (msg.what) {
					case 0:
						LoginUser result = LoginUser.fromJson(msg.obj.toString());
						// An error field equal to "0" is success; a null result, empty error or
						// any other code shows the failure dialog.
						if(result!=null && !StringUtils.isEmpty(result.getError()) && ("0").equals(result.getError())){
							LoginUser login = UserProfileDao.getLoginUserInfo(mApp.db);
							if(!StringUtils.isEmpty(result.getImg())){
								login.setImg(result.getImg());
								UserProfileDao.saveLoginUserInfo(mApp.db,login);
								mLoader.displayImage(result.getImg(),iv_head,options);
								// The new head URL and the current name are also written to the
								// contact store under the user's own id.
								ContactDao.setUserHeadImgAndName(mApp.db,login.getUoid(),login.getImg(),login.getNm());
								if(mCurrentPhotoFile!=null && mCurrentPhotoFile.exists()){
									mCurrentPhotoFile.delete();
								}
							}
							// Sent even when the reply had no image URL, as long as the error code
							// was "0".
							Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_EDIT_HEADIMG");
							LocalBroadcastManager.getInstance(PersonInformationAct.this).sendBroadcast(intent);
						}else if(mContext!=null){
							DialogUtils.ShowConfirmDialog(mContext,getString(R.string.lb_submit_fail));
						}
						// Login is cleared after each what-0 reply.
						Login = null;
						break;
					case 1:
						handleSyMessage(msg.obj);
						break;
					default:
						break;
					}
				}
				
				// Runs for every reply, even when msg.obj is null, so a finished request always
				// unlocks the next upload and closes the progress dialog.
				isLoading = false;
				DialogUtils.disProgress("PersonInformationAct");
			}
			
		};
		
		/**
		 * When the dialog is dismissed it cancels any pending xUtils request and clears isLoading;
		 * nothing happens while progressDialog is null.
		 */
		private void setProgressDialogDismissListen(){
			if(progressDialog!=null){
    			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    				
    				@Override
    				public void onDismiss(DialogInterface dialog) {
    					if(canceable!=null){
    						canceable.cancel();
    						canceable = null;
    					}
    					isLoading = false;
    				}
    			});
    		}
		}

	
	/**
	 * Only the first grant result is checked. A denial of camera (321) or storage (2) opens the
	 * settings dialog; a grant starts nothing here.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0) {
			if (requestCode == 321) {
				if (grantResults[0]!=PackageManager.PERMISSION_GRANTED) {
					toPermissionSettingDialog(mContext,getString(R.string.lb_canmra_permmision));
				}
			}else if(requestCode == 2){
				if (grantResults[0]!=PackageManager.PERMISSION_GRANTED) {
					toPermissionSettingDialog(mContext,getString(R.string.lb_permission_read_external_storage));
				}
			}
		}
	}

	/**
	 * Only non-null paths are written; headImg is saved under its own key, but recoverState reads
	 * back only the two file paths.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(mCurrentPhotoFile!=null){
			outState.putString("mCurrentPhotoPath",mCurrentPhotoFile.getAbsolutePath());
		}
		
		if(mCropPhotoFile!=null){
			outState.putString("mCropPhotoFile",mCropPhotoFile.getAbsolutePath());
		}
		
		if(!StringUtils.isEmpty(headImg)) {
			outState.putString("headImg", headImg);
		}
	}

	/**
	 * Anonymous or missing tokens go to login first; otherwise, when online, it posts prodId to
	 * the cut-price endpoint, leaving prodId out when empty.
	 */
	private void getCutUrl(SyGoods goods) {
		
		if((token_type!=null && token_type.equals("anony")) || token_type==null){
			startActivity(new Intent(mContext, LoginAct.class));
		}else{
			if(mApp.isNetworkConnected()){
				RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/prodCut/v2/spc");
				if(!StringUtils.isEmpty(goods.getProdId())){
					params.addBodyParameter("prodId",goods.getProdId());
				}
				HttpUtil.getInstance().HttpPost(params, new LoadUrlHandler(goods),null,this);
			}else{
				DialogUtils.showMessage(mContext,getString(R.string.msg_err_1000));
			}
		}
		
	}
	
	/**
	 * Keeps the goods object so it can be sent on to the web page together with the returned URL.
	 */
	private class LoadUrlHandler extends Handler{
		
		SyGoods goods = null;

		public LoadUrlHandler(SyGoods goods) {
			this.goods = goods;
		}

		@Override
		public void handleMessage(Message msg) {
			if(msg.obj!=null){
				switch (msg.what) {
				case 0:
					GoodsShare share = DataGson.getInstance().fromJson(msg.obj.toString(),GoodsShare.class);
					// Opens the web page only when error is "0" and a URL is present; other
					// replies just close the progress dialog.
					if(share!=null && ("0").equals(share.getError()) && !StringUtils.isEmpty(share.getUrl())){
						Intent intent = new Intent(mContext, CutPriceWebActivity.class);
						intent.putExtra("url", share.getUrl());
						if( !StringUtils.isEmpty(share.getShareTips())){
							intent.putExtra("shareTips", share.getShareTips());
						}
						
						intent.putExtra("goods", goods);
						
						startActivity(intent);
					}
					break;
				case 1:
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
					break;
				default:
					break;
				}
			}
			
			// Runs for every message, so the progress dialog closes whatever the reply.
			DialogUtils.disProgress("PersonInformationAct");
		}
	}
	
	@SuppressLint("HandlerLeak")
	class OssSucessHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Any message carrying the file starts the server step, whatever its what value; a
			// message without a file is treated as failure, with the same reset as
			// OssErrorHandler.
			if(msg.obj!=null) {
				upload((File)msg.obj);
			}else if(mContext!=null) {
				isLoading = false;
				DialogUtils.disProgress("PersonInformationAct");
				progressDialog = null;
				if(canceable!=null){
					canceable.cancel();
					canceable = null;
				}
				if(task!=null) {
					task.cancel();
					task=null;
				}
				DialogUtils.ShowConfirmDialog(mContext,getString(R.string.lb_submit_fail));
			}
		}
	}
	
	/**
	 * Runs on the HttpUtil executor so the OSS put does not block the main thread; its callbacks
	 * post back through ossSuccessHandler or ossErrorHandler.
	 */
	class sendDataOssRunnable implements Runnable{
		File file;
		
		
		public sendDataOssRunnable(File file) {
			this.file = file;
		}

		/**
		 * Looper.prepare gives this executor thread a message queue and must come before
		 * Looper.loop, which then blocks the thread until the put ends. The OSS object key is the bare file name, and
		 * upload later sends only that same name to the server, so the two must stay equal.
		 */
		@Override
		public void run() {
			if(Looper.myLooper()==null){
				Looper.prepare();
			}
			final Looper looper = Looper.myLooper();
			final PutObjectRequest put = new PutObjectRequest(getString(R.string.oss_bucket_headimg_name), file.getName(), file.getAbsolutePath());
			put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
				@Override
				public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
					Log.d("DATA", "currentSize: "+currentSize+"=totalSize: "+totalSize);
				}
			});
			
			// Stored in the shared field so either handler can cancel it once the put has ended or
			// failed.
			task = mApp.oss.asyncPutObject(
					put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
						@Override
						public void onSuccess(PutObjectRequest request, PutObjectResult result) {
							Log.i("DATA", "OSS=upload=pic=>onSuccess");
							// The file goes back as msg.obj; the loop is then quit so run returns
							// and the executor thread is free.
							ossSuccessHandler.obtainMessage(1, file).sendToTarget();
							looper.quit();
						}

						@Override
						public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
							ossErrorHandler.obtainMessage(1, file).sendToTarget();
							looper.quit();
						}
					});
			Looper.loop();
		}
	}
	
	
	/**
	 * Resets all upload state (isLoading, progress dialog, pending request and OSS task) before
	 * showing the failure dialog, and does nothing once the activity is destroyed.
	 */
	@SuppressLint("HandlerLeak")
	class OssErrorHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(mContext==null){
				return;
			}
			isLoading = false;
			DialogUtils.disProgress("PersonInformationAct");
			progressDialog = null;
			if(canceable!=null){
				canceable.cancel();
				canceable = null;
			}
			if(task!=null) {
				task.cancel();
				task=null;
			}
			DialogUtils.ShowConfirmDialog(mContext,getString(R.string.lb_submit_fail));
		}
	}
	
	/**
	 * Created on the main thread during construction, so messages from the OSS thread are handled
	 * on the main thread.
	 */
	public Handler ossSuccessHandler = new OssSucessHandler();
	public Handler ossErrorHandler = new OssErrorHandler();

	/**
	 * The audio player service runs only while this screen is in the foreground; onPause stops it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
        mContext.startService(playerIntent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
        mContext.stopService(playerIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uploads still in flight check this to skip their dialogs after the screen is gone.
		mContext = null;
		if(pickupBitmap!=null && !pickupBitmap.isRecycled()) {
			pickupBitmap.recycle();
			pickupBitmap=null;
		}
	}
	/**
	 * Empty body: replies reach this class through the Handler given with each request, and these
	 * callback hooks add nothing.
	 */
	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData respData) {

		
	}

	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {

	}

	/**
	 * Ignores the cancelable; canceable is never set here, so the cancel calls on it find null.
	 */
	@Override
	public void getHttp(org.xutils.common.Callback.Cancelable canceable) {

		
	}

	
}
