/*
 * Lets a user build and submit a new live room: a name, up to three photos, an optional contact
 * number and an open-to-others flag, then follows the server's order and payment steps until the
 * room exists and its chat screen opens. Photos from the camera or a custom album screen are
 * shrunk or copied into PHOTO_DIR and kept in psImgUrls, which the grid mirrors through imgUrl. On
 * submit the first photo is compressed and uploaded as the cover, then every selected photo that
 * still exists is uploaded on a pool thread, and only when all succeed is the create request
 * posted. The create reply yields a Payment that leads to a confirm dialog, the wallet or the
 * payment screen; an order code from the wallet path or from a local broadcast then leads to
 * fetching the room details. Worker threads post to Handler fields built on the main thread, and
 * those handlers share state such as sImg, isLoading, firstImg and canceable.
 */
package com.dalvadex.shangm.act.follow;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.liveroom.LrGridViewAdapter;
import com.dalvadex.shangm.act.pay.PaymentChannelAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.act.view.MyGridView;
import com.dalvadex.shangm.act.web.TourNewsWebActivity;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.liveroom.CheckLiveOn;
import com.dalvadex.shangm.model.pay.Payment;
import com.dalvadex.shangm.model.play.PduAreaChildCountry;
import com.dalvadex.shangm.model.recomment.RecomTopTips;
import com.dalvadex.shangm.model.recomment.RecomTopTipsRsp;
import com.dalvadex.shangm.utils.BitmapUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.HttpUtil.HttpCallBack;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.xutils.common.Callback.Cancelable;
import org.xutils.common.util.FileUtil;
import org.xutils.http.RequestParams;

public class CreateLrAct extends BaseAct implements HttpCallBack, OnClickListener {
	/**
	 * Built when the class loads, from the application context, so that context must already
	 * exist; the same page is opened by the top tip link and fetched in the background for its
	 * title.
	 */
	private static final String CreateTOPTipURL = com.dalvadex.shangm.app.MyApp.getContext().getString(R.string.http_share_url) + "/room_create.html";
	/**
	 * Every temporary image this screen writes goes into this directory: camera shots, compressed
	 * or copied album picks, and the compressed cover.
	 */
	private static final File PHOTO_DIR = new File(Const.IMG_SAVE_PATH);
	public static final String TAG = "CreateLrAct";
	/**
	 * XXX 拍照
	 */
	public static final int CAMERA_WITH_DATA = 3054;
	/**
	 * XXX 打开相册
	 */
	public static final int AlBUM_WITH_DATA_CUSTOM = 3056;
	/**
	 * Upper bound on photos per room; it caps the grid, the album picker's quota and the extra
	 * slot added in resetPicGridView.
	 */
	public static final int MAX_IMG = 3;
	private ImageView iv_left, iv_right;
	private TextView tv_title;
	private TextView tv_photograph, tv_album, tv_return, tv_right;
	private LrGridViewAdapter adapter;
	private MyGridView gv_room;
	/**
	 * Adapter-backed list holding the selected paths plus, while fewer than MAX_IMG are chosen,
	 * one trailing empty entry; it is rebuilt from psImgUrls, not edited directly.
	 */
	private List<String> imgUrl = new ArrayList<String>();
	/**
	 * Absolute paths of the processed photos, in pick order; index 0 becomes the cover on submit,
	 * and the files are deleted on back or after the room is created.
	 */
	private List<String> psImgUrls = new ArrayList<String>();
	/**
	 * sImg counts successful uploads in the current batch; it is reset on the upload thread and
	 * incremented on the main thread by OssSucessHandler.
	 */
	private int sImg = 0, number = 0;
	private EditText et_room_describe, et_room_phone;
	private LinearLayout ll_allow_open;
	private AlertDialog myDialog;
	private RelativeLayout rl_create_tip;
	private File firstImg, mCurrentPhotoFile;
	private Cancelable canceable;
	/**
	 * isLoading blocks a second cover upload or overlapping wallet requests while one is in
	 * flight; while isStop is true the create and room handlers ignore their replies.
	 */
	private boolean isLoading = false, isStop = false, isRunning = true;
	/**
	 * liveRoomOpen holds "Y" or "N" from the toggle and is sent as the enable parameter.
	 */
	private String areaId, firstUrl, roomName, topTipTitle,
			liveRoomOpen, create_live;
	private String http_url;
	private Bitmap pickupBitmap;
	// 上传到服务器
	private RequestParams params;
	private TextView tv_top_tip;
	private AlertDialog createGpAuthorityDialog;
	/**
	 * Last create-order reply; its amount and order code drive the confirm dialog and both payment
	 * calls.
	 */
	private Payment pay;
	private PduAreaChildCountry area;
	private ToggleButton tgl_allow_open;
    /**
     * Reply from didCheckLiveOn; when its tips2 text is present, the confirm dialog shows that
     * text first.
     */
    private CheckLiveOn checkLive;
	
    @BindView(R.id.tv_tips)
	TextView tv_tips;

	/**
	 * These handlers are created with the activity on the main thread, so the upload runnables on
	 * pool threads can post results that are then handled where views may be touched.
	 */
	public Handler ossFirstSuccessHandler = new ossFirstSuccessHandler();
	public Handler ossFirstFailHandler = new ossFirstFailHandler();
	public Handler ossSuccessHandler = new OssSucessHandler();
	public Handler ossErrorHandler = new OssErrorHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_broadcast_room);
		ButterKnife.bind(this);
        
		http_url = getString(R.string.http_service_url);
		create_live = "create_live";
		// initView must run before showData, which notifies the adapter that initView creates; the
		// two network calls after them update views that initView has bound.
		initView();
		showData();
		didCheckLiveOn();
		getDoucmentByUrl();
	}

	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		iv_left.setVisibility(View.VISIBLE);
		super.initView(getString(R.string.lb_create_broadcast_room), tv_title,
				iv_left, null, this);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.GONE);

		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(getString(R.string.lb_broadcast_finish));
		gv_room = (MyGridView) findViewById(R.id.gv_room);
		// A fresh list is made before the adapter is built, so the adapter and resetPicGridView
		// work on the same instance.
		imgUrl = new ArrayList<String>();
		adapter = new LrGridViewAdapter(this, imgUrl,
				ImageUtil.getImageOptionsInstance());
		gv_room.setAdapter(adapter);
		et_room_describe = (EditText) findViewById(R.id.et_room_describe);
		et_room_phone = (EditText) findViewById(R.id.et_room_phone);
		ll_allow_open = (LinearLayout) findViewById(R.id.ll_allow_open);
		tgl_allow_open = (ToggleButton) findViewById(R.id.tgl_allow_open);
		rl_create_tip = (RelativeLayout) findViewById(R.id.rl_tip);
		// Value sent when the toggle is never switched.
		liveRoomOpen = "N";
		tv_top_tip = (TextView) findViewById(R.id.tv_top_tip);
		tv_top_tip.setOnClickListener(this);
		tgl_allow_open.setOnCheckedChangeListener(new MyCheckedChangeListener());

		iv_left.setOnClickListener(this);
		rl_create_tip.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		et_room_describe.addTextChangedListener(new MyTextChangedListener());
		// Registered on the local broadcast bus, so only intents sent through
		// LocalBroadcastManager in this app arrive; onDestroy unregisters it.
		myReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dalvadex.shangm.action.ACTION_SEND_PURCHASE_NEW");
		intentFilter.addAction("com.dalvadex.shangm.action.ACTION_CREATE_ROOM_PAY");
		intentFilter.setPriority(Integer.MAX_VALUE);
		LocalBroadcastManager.getInstance(this).registerReceiver(
				myReceiver, intentFilter);
	}

	/**
	 * Handles two actions: a chosen area sets area and areaId, and a payment result carrying a
	 * non-empty order code "oc" triggers getRoomDetail, the same step the wallet path reaches
	 * after payment finishes.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.dalvadex.shangm.action.ACTION_SEND_PURCHASE_NEW".equals(intent.getAction())) {
				area = (PduAreaChildCountry) intent.getSerializableExtra("area");
				areaId = area.getAid();
			} else if ("com.dalvadex.shangm.action.ACTION_CREATE_ROOM_PAY".equals(intent.getAction())) {
				String oc = intent.getStringExtra("oc");
				if (!StringUtils.isEmpty(oc)) {
					getRoomDetail(oc);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			// finish only schedules the close, so the loop below still runs and deletes every
			// temporary photo this screen made; the tip row closes the screen without this
			// cleanup.
			CreateLrAct.this.finish();
			if (psImgUrls != null && psImgUrls.size() > 0) {
				for (int ii = 0; ii < psImgUrls.size(); ii++) {
					File nFile = new File(psImgUrls.get(ii));
					if (nFile.exists()) {
						nFile.delete();
					}
				}
			}
			break;
		case R.id.tv_top_tip:
			Intent intent = new Intent(mContext, TourNewsWebActivity.class);
			intent.putExtra("url", CreateTOPTipURL);
			mContext.startActivity(intent);
			break;
		case R.id.rl_tip:
			CreateLrAct.this.finish();
			break;
		case R.id.tv_right:
			// Checks run in order and stop at the first failure: the name measured by
			// getWordCharLong must be 16 to 40, roomName must have been set by the text watcher,
			// at least one photo must be chosen, and a filled phone must be numeric.
			if (StringUtils.getWordCharLong(et_room_describe.getText().toString()) < 16) {
				DialogUtils.showMessageCenter(mContext, getString(R.string.msg_live_name_at_least_10));
            } else if (StringUtils.getWordCharLong(et_room_describe.getText().toString()) > 40) {
                DialogUtils.showMessageCenter(mContext, getString(R.string.msg_live_name_at_more_40));
			} else if (StringUtils.isEmpty(roomName)) {
				DialogUtils.showMessage(mContext, getString(R.string.lb_pelease_input_room_name));
			} else if (psImgUrls == null || psImgUrls.size() == 0) {
				DialogUtils.showMessage(mContext, getString(R.string.lb_create_room_commit_image));
			} else if ((et_room_phone.getText() != null && et_room_phone.length() > 0) && !StringUtils.isNumber(et_room_phone.getText().toString())) {
				DialogUtils.showMessage(mContext, "请填写数字");
			} else {
				// This progress dialog stays up through both upload stages and is closed by the
				// failure handlers or by CreateRoomHandler.
				DialogUtils.showProgressWithContent("CreateLrAct", mContext, getString(R.string.lb_is_create), false);
				List<String> img = new ArrayList<String>();
				for (String s : psImgUrls) {
					File f = new File(s);
					if (f.exists()) {
						img.add(s);
					}
				}

                // The upload chain starts only when at least one selected file still exists; the
                // cover is the first entry of psImgUrls.
                if(img.size() > 0){
                	firstUrl = psImgUrls.get(0);
			    	doCropFirstPhoto(firstUrl);
                }
				
			}
			break;
		default:
			break;
		}
	}
		
	/**
	 * XXX 检查是否允许直播权限
	 */
    private void didCheckLiveOn() {
    	RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url) + "/god/groupLiveRoom/293952");
    	HttpUtil.getInstance().HttpPost(rParams, new Handler (){
    		public void handleMessage(Message msg) {

    			// A reply is handled only when what is 0 and a body exists; with error "0" the
    			// toggle row is shown only if open is "Y", and tips and tips3 replace the defaults
    			// only when non-empty; any other error hides the row.
    			if (msg.what == 0) {
					if (msg.obj != null) {
						checkLive = CheckLiveOn.fromJson(msg.obj.toString());
						if (checkLive != null && "0".equals(checkLive.getError())) {
							if ("Y".equals(checkLive.getOpen())) {
								ll_allow_open.setVisibility(View.VISIBLE);
							} else {
								ll_allow_open.setVisibility(View.GONE);
							}
							if (!StringUtils.isEmpty(checkLive.getTips())) {
								tv_tips.setVisibility(View.VISIBLE);
								tv_tips.setText(checkLive.getTips());
							}
							if (!StringUtils.isEmpty(checkLive.getTips3())) {
								et_room_phone.setHint(checkLive.getTips3());
							}
						} else {
							ll_allow_open.setVisibility(View.GONE);
						}
					}
				}
    		};
    	}, null, this);
    }
	
	/**
	 * Clears the selection when it holds at most MAX_IMG paths, which at start leaves it empty,
	 * then rebuilds the grid.
	 */
	public void showData() {
		if (psImgUrls.size() <= MAX_IMG) {
			psImgUrls.clear();
		}
		resetPicGridView();

		adapter.notifyDataSetChanged();
	}

	/**
	 * Examples: two photos give [a, b, ""]; three give [a, b, c] with no extra entry; none gives
	 * [""]. A list longer than MAX_IMG is not copied at all, leaving only [""].
	 */
	private void resetPicGridView() {
		if (imgUrl == null) {
			imgUrl = new ArrayList<String>();
		}
		imgUrl.clear();
		if (psImgUrls != null && psImgUrls.size() > 0
				&& psImgUrls.size() <= MAX_IMG) {
			imgUrl.addAll(psImgUrls.subList(0, psImgUrls.size()));
		}
		if (imgUrl.size() < MAX_IMG) {
			imgUrl.add("");
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * TODO 删除选定的缩略图
	 * 
	 * @param index
	 */
	public void delPic(int index) {
		// An index outside the list is ignored, but the grid is still rebuilt.
		if (index > -1 && index < psImgUrls.size()) {
			psImgUrls.remove(index);
		}
		resetPicGridView();
	}

	/**
	 * TODO 获取传照片
	 */
	public void showGetPhotoDiaolg() {
		// A new dialog is built on every call; it is shown before its window's content is set,
		// because an AlertDialog installs its own layout when first shown and would replace one
		// set earlier.
		myDialog = new AlertDialog.Builder(mContext).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_photograph);
		myDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		tv_photograph = (TextView) myDialog.getWindow().findViewById(
				R.id.tv_photograph);
		tv_album = (TextView) myDialog.getWindow().findViewById(R.id.tv_album);
		tv_return = (TextView) myDialog.getWindow().findViewById(R.id.tv_return);
		myDialog.setCanceledOnTouchOutside(true);

		tv_photograph.setOnClickListener(new AlertDialogOnClickListener());// 打开相机
		tv_album.setOnClickListener(new AlertDialogOnClickListener());// 打开相册
		tv_return.setOnClickListener(new AlertDialogOnClickListener());// 返回

	}

	/**
	 * One listener class serves the three dialog rows; each picker action closes the dialog after
	 * starting its picker.
	 */
	class AlertDialogOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_return:
				myDialog.dismiss();
				break;
			case R.id.tv_photograph:
				doPickPhotoFromCamera();
				myDialog.dismiss();
				break;
			case R.id.tv_album:
				doPickPhotoFromAlbum();
				myDialog.dismiss();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 相机照相
	 */
	private void doPickPhotoFromCamera() {
		// Permission gates come in order: camera (request code 321), then storage (code 2). On API
		// 23 and above a runtime request is made, and below that the settings dialog is shown;
		// either way the method returns, so the user taps again after granting.
		if (!PermissionUtils.hasCanRecordVideo(mContext)) {
			if (Build.VERSION.SDK_INT >= 23) {
				String[] permissions = { Manifest.permission.CAMERA };
				requestPermissions(permissions, 321);
			}else{
				toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
			}
			return;
		}
		if(!MyAlbumAct.checkReadPermissions(this)){
			if (Build.VERSION.SDK_INT >= 23) {
				String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
				requestPermissions(permissions, 2);
			}else{
				toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
			}
			return;
		}

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				if (PHOTO_DIR != null && !PHOTO_DIR.exists()) {
					PHOTO_DIR.mkdirs();
				}
				// An empty file is created up front and made writable by all, so the camera app
				// can write the full-size image into it.
				mCurrentPhotoFile = new File(PHOTO_DIR,
						StringUtils.getPhotoFileName());
				if (!mCurrentPhotoFile.exists()) {
					mCurrentPhotoFile.createNewFile();
				}
				mCurrentPhotoFile.setWritable(true, false);
				Uri uri;
				if (Build.VERSION.SDK_INT >= 24) {   //android 7.0,这里用了support v4的包
					uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", mCurrentPhotoFile);
				} else {
					uri = Uri.fromFile(mCurrentPhotoFile);
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				startActivityForResult(intent, CAMERA_WITH_DATA);
			} catch (Exception e) {
				Log.e("DATA", e.getMessage(), e);
				// The error message is shown only while storage permission is held.
				if(MyAlbumAct.checkReadPermissions(this)){
					DialogUtils.showMessage(mContext, getString(R.string.msg_create_path_fail));
				}
			}
		} else {
			DialogUtils.showMessage(mContext,
					getString(R.string.msg_not_enough_space));
		}
	}

	/**
	 * TODO 打开相册
	 */
	private void doPickPhotoFromAlbum() {
		if(!MyAlbumAct.checkReadPermissions(this)){
			if (Build.VERSION.SDK_INT >= 23) {
				String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
				requestPermissions(permissions, 2);
			}else{
				toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
			}
			return;
		}
		try {
			if (PHOTO_DIR != null && !PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}
			Intent intent = new Intent(mContext, MyAlbumAct.class);
			// The album screen gets the remaining quota: with one photo already picked it may
			// return at most 2.
			intent.putExtra("ALBUM_MAX_PIC", MAX_IMG - psImgUrls.size());
			startActivityForResult(intent, AlBUM_WITH_DATA_CUSTOM);
		} catch (Exception e) {
			Log.e("DATA", e.getMessage(), e);
			DialogUtils.showMessage(mContext,
					getString(R.string.msg_photograph_unload_photo));
		}
	}

	/**
	 * TODO 第一张图片
	 * 
	 * @param fist
	 */
	private void doCropFirstPhoto(String fist) {
		// Recompresses the cover at quality 30 into a fresh file in PHOTO_DIR; the original path
		// stays in psImgUrls and is uploaded again with the rest.
		File newFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());
		BitmapUtil.qualityCompress(BitmapFactory.decodeFile(fist), newFile, 30);

		if (pickupBitmap != null && !pickupBitmap.isRecycled()) {
			pickupBitmap.recycle();
		}
		// Without network, or while isLoading is set, the submit progress dialog is closed and a
		// network message is shown instead.
		if (mApp.isNetworkConnected() && !isLoading) {
			HttpUtil.getInstance().getExecutorService()
			.execute(new sendFirstImgOssRunnable(newFile));
		} else {
			DialogUtils.disProgress("CreateLrAct");
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed picker is ignored.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		List<String> urls = new ArrayList<String>();
		switch (requestCode) {
		// 拍照
		case CAMERA_WITH_DATA:
			try {
				// Set by doPickPhotoFromCamera before the camera is launched; without it there is
				// no file to read.
				if (mCurrentPhotoFile == null) {
					DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
					return;
				}
				if (!StringUtils.isEmpty(mCurrentPhotoFile.getAbsolutePath())) {
					urls.add(mCurrentPhotoFile.getAbsolutePath());
					DialogUtils.showProgressWithContent("CreateLrAct", mContext, mContext.getResources().getString(R.string.lb_loading), false);
					// The work runs on the main thread 1.5 s later, after the progress dialog has
					// been shown. imageResizeHandler then dismisses that dialog, or the catch on failure.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							   try {
								   dealWithBmp(urls, CAMERA_WITH_DATA);
								   imageResizeHandler.obtainMessage(0).sendToTarget();
							   } catch (Exception e) {
								   DialogUtils.disProgress("CreateLrAct");
								   Log.e("DATA", "", e);
								   DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
							   }							
						}
					}, 1500);				
				} else {
					DialogUtils.showMessage(mContext,
							getString(R.string.msg_non_photo));
				}
			} catch (Exception e) {
				Log.e("DATA", "camera=>" + e.getMessage(), e);
				DialogUtils.showMessage(mContext,
						getString(R.string.msg_non_photo));
			}
			break;
		// 从相册中取
		case AlBUM_WITH_DATA_CUSTOM:
			if (data != null) {
				try {
					// The album screen returns its picks as a string list under "IMG_LIST"; an
					// empty or missing list shows the no-photo message.
					List<String> imgs = data.getStringArrayListExtra("IMG_LIST");
					if (imgs != null && imgs.size() > 0) {
						DialogUtils.showProgressWithContent("CreateLrAct", mContext, mContext.getResources().getString(R.string.lb_loading), false);
						// Same delayed processing as the camera branch, here with every returned
						// path.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
							   try {
								   dealWithBmp(imgs, AlBUM_WITH_DATA_CUSTOM);
								   imageResizeHandler.obtainMessage(0).sendToTarget();
							   } catch (Exception e) {
								   DialogUtils.disProgress("CreateLrAct");
								   Log.e("DATA", "", e);
								   DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
							   }
							}
						}, 1500);					
					} else {
						DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
					}
				} catch (Exception e) {
					Log.e("DATA", "album=>" + e.getMessage(), e);
					DialogUtils.showMessage(mContext,
							getString(R.string.msg_non_photo));
				}
			}
			break;
		default:
			break;
		}
	}
		
	/**
	 * 图片处理完成后关闭进度框
	 */
	protected Handler imageResizeHandler = new Handler(){
		// Any message closes the "CreateLrAct" progress dialog opened before image processing.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			DialogUtils.disProgress("CreateLrAct");
		};
	};

	// 压缩图片，生成新的图片名，保存新图片，并加入待显示列表
	public void dealWithBmp(List<String> paths, int picType) throws Exception {
		// Per path: missing files are skipped; files over 102400 bytes are recompressed at quality
		// 30 into a new file; smaller camera shots are kept as they are, since they already sit in
		// PHOTO_DIR; smaller album picks are copied there. For example, a 250 KB album image
		// yields a compressed file and a 60 KB one yields a plain copy. Later cleanup deletes
		// every stored path, so the stored album paths are always new files in PHOTO_DIR.
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < paths.size(); i++) {
			String path = paths.get(i);
			// Overwritten with each path in turn, so after the loop it points at the last path
			// processed.
			mCurrentPhotoFile = new File(path);
            if (mCurrentPhotoFile.exists()) {
    			if(mCurrentPhotoFile.length()>102400L){    				
    				File newFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());
    				BitmapUtil.qualityCompress(
    						BitmapFactory.decodeFile(path), newFile, 30);
    				if (CAMERA_WITH_DATA == picType) {
    					urls.add(newFile.getAbsolutePath());
    				} else if (AlBUM_WITH_DATA_CUSTOM == picType) {
    					urls.add(newFile.getAbsolutePath());
    				}
    				if (pickupBitmap != null && !pickupBitmap.isRecycled()) {
    					pickupBitmap.recycle();
    				}
    			}else{	
                   if (CAMERA_WITH_DATA == picType) {
        				urls.add(mCurrentPhotoFile.getAbsolutePath());
        			} else if (AlBUM_WITH_DATA_CUSTOM == picType) {
        				File newFile =new File(PHOTO_DIR, StringUtils.getPhotoFileName());
        				FileUtil.copy(mCurrentPhotoFile.getAbsolutePath(), newFile.getAbsolutePath());
        				urls.add(newFile.getAbsolutePath());
        			}
    			}  
            }
		}
		addPicToShow(urls);
	}

	private void addPicToShow(List<String> urls) {
		// Empty entries are dropped; no count limit is applied here.
		if (urls != null && urls.size() > 0) {
			for (String url : urls) {
				if (!StringUtils.isEmpty(url)) {
					psImgUrls.add(url);
				}
			}
		}
		resetPicGridView();
	}

	/**
	 * Only files that still exist are sent, so OssSucessHandler compares its count against this
	 * filtered list.
	 */
	private void uploadImg() {
		List<String> upImg = new ArrayList<String>();
		for (String s : psImgUrls) {
			File f = new File(s);
			if (f.exists()) {
				upImg.add(s);
			}
		}
	    HttpUtil.getInstance().getExecutorService().execute(new sendDataOSSRunnable(upImg));
	}

	/**
	 * Joins bare file names, which match the object keys used on upload, with "##": [/d/a.jpg,
	 * /d/b.jpg] gives "a.jpg##b.jpg", and a single path gives no separator.
	 */
	private String getImgPath() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0, size = psImgUrls.size(); i < size; i++) {
			File file = new File(psImgUrls.get(i));
			sb.append(file.getName());
			if (i < size - 1) {
				sb.append("##");
			}
		}
		return sb.toString();
	}

	@Override
	public void getHttp(Cancelable cancelable) {
		// HttpUtil hands over each request's Cancelable here; only the latest is kept, and the
		// failure handlers cancel it.
		canceable = cancelable;
	}

	// 提交到服务器
	public void commitToServer() {
		// Reached after the cover and all photos are uploaded, so firstImg is set and its name
		// goes out as ico; nm comes from roomName, enable from liveRoomOpen, and suggestPhone is
		// sent only when the field is not empty.
		if (mApp.isNetworkConnected()) {
			params = new RequestParams(http_url + "/god/order/v2/cr");//创建直播
			params.addBodyParameter("nm", roomName);
			params.addBodyParameter("igs", getImgPath());
			params.addBodyParameter("areaName", "");
			params.addBodyParameter("ico", firstImg.getName());
			params.addBodyParameter("enable", liveRoomOpen);
			if (et_room_phone.getText().toString() != null
					&& et_room_phone.getText().length() > 0) {
				params.addBodyParameter("suggestPhone", et_room_phone.getText()
						.toString());
			}
			// The reply goes to CreateRoomHandler, with this activity passed as the HttpCallBack.
			HttpUtil.getInstance().HttpPost(params, CreateRoomHandler, null, this);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver from initView so the local bus no longer holds this activity.
		if (myReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
		}
	}
	

	/**
	 * Uploads each path in order, using the file name as the object key. A non-200 result posts an
	 * error and shows a dialog, but the loop goes on to the next file; a client or service
	 * exception ends the loop. Each success posts the whole list, so the handler can compare its
	 * count with the list size.
	 */
	class sendDataOSSRunnable implements Runnable {
		List<String> upImg;
		File file;
		PutObjectRequest put;

		public sendDataOSSRunnable(List<String> upImg) {
			super();
			this.upImg = upImg;
		}

		@Override
		public void run() {
			// Reset before any upload, so successes from an earlier attempt do not count toward
			// this batch.
			sImg = 0;
			// Looper.prepare gives this pool thread a looper of its own, so code that needs one
			// (such as the dialog helper) can run here. Looper.loop then keeps the thread
			// processing that looper's messages after the uploads end, until it is quit below.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			try {
				for (String path : upImg) {
					file = new File(path);
					put = new PutObjectRequest(mContext.getString(R.string.oss_bucket_name), file.getName(), file.getAbsolutePath());
					PutObjectResult rs = mApp.oss.putObject(put);
					if (rs != null && 200 == rs.getStatusCode()) {
						ossSuccessHandler.obtainMessage(1, upImg).sendToTarget();
					} else {
						ossErrorHandler.obtainMessage(1, upImg).sendToTarget();
						DialogUtils.ShowConfirmDialog(mContext,
								getString(R.string.lb_image_commit_fail));
					}
					file = null;
				}
			} catch (ClientException e) {
				ossErrorHandler.obtainMessage(1, upImg).sendToTarget();
				DialogUtils.ShowConfirmDialog(
						mContext,
						getString(R.string.lb_image_commit_fail));
			} catch (ServiceException e) {
				ossErrorHandler.obtainMessage(1, upImg).sendToTarget();
				DialogUtils.ShowConfirmDialog(
						mContext,
						getString(R.string.lb_image_commit_fail));
			}
			
			// quitLooperWhenClosed receives this thread's looper; loop() then blocks until that
			// looper quits.
			DialogUtils.quitLooperWhenClosed(Looper.myLooper());
			Looper.loop();
		}

	}

	// 图片上传成功
	@SuppressLint("HandlerLeak")
	class OssSucessHandler extends Handler {
		/**
		 * With three files, the third success makes sImg 3 and commitToServer runs once; if any
		 * file fails the count stays short and no create request is made.
		 */
		public void handleMessage(Message msg) {
			List<String> upImg = (List<String>) msg.obj;
			sImg++;
			if (upImg != null && sImg == upImg.size()) {
				commitToServer();
			}
		}
	}

	private RecomTopTipsRsp rsp;
	private RecomTopTips recomTopTips;

	@SuppressLint("HandlerLeak")
	class OssErrorHandler extends Handler {
		/**
		 * Clears isLoading so submit can start again, closes progress, cancels the pending request
		 * and shows the failure dialog; both upload stages post here on exceptions, and the photo
		 * stage also posts here on non-200 results.
		 */
		public void handleMessage(Message msg) {
			isLoading = false;
			DialogUtils.disProgress("CreateLrAct");
			if (canceable != null) {
				canceable.cancel();
				canceable = null;
			}
			DialogUtils.ShowConfirmDialog(mContext,
					getString(R.string.lb_submit_fail));
		}
	}

	@SuppressLint("HandlerLeak")
	class ossFirstSuccessHandler extends Handler {
		/**
		 * The message carries the uploaded cover file; storing it in firstImg before uploadImg
		 * lets commitToServer send its name later.
		 */
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				firstImg = (File) msg.obj;
				uploadImg();
			} else {
				if (canceable != null) {
					canceable.cancel();
					canceable = null;
				}
				DialogUtils.ShowConfirmDialog(mContext,
						getString(R.string.lb_submit_fail));
			}
		}
	}

	/**
	 * Uploads the compressed cover to the head-image bucket: a 200 result goes to
	 * ossFirstSuccessHandler, any other result to ossFirstFailHandler, and exceptions to
	 * ossErrorHandler.
	 */
	class sendFirstImgOssRunnable implements Runnable {
		File file;

		public sendFirstImgOssRunnable(File file) {
			super();
			this.file = file;
		}

		@Override
		public void run() {
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			try {
				PutObjectRequest put = new PutObjectRequest(
						getString(R.string.oss_bucket_headimg_name),
						file.getName(), file.getAbsolutePath());
				PutObjectResult rs = mApp.oss.putObject(put);
				if (rs != null && 200 == rs.getStatusCode()) {
					ossFirstSuccessHandler.obtainMessage(1, file).sendToTarget();
				} else {
					ossFirstFailHandler.obtainMessage(1, file).sendToTarget();
					DialogUtils.ShowConfirmDialog(
							mContext,
							getString(R.string.lb_image_commit_fail));
				}
			} catch (ClientException e) {
				ossErrorHandler.obtainMessage(1, file).sendToTarget();
				DialogUtils.ShowConfirmDialog(
						mContext,
						getString(R.string.lb_image_commit_fail));
			} catch (ServiceException e) {
				ossErrorHandler.obtainMessage(1, file).sendToTarget();
				DialogUtils.ShowConfirmDialog(
						mContext,
						getString(R.string.lb_image_commit_fail));
			}
			DialogUtils.quitLooperWhenClosed(Looper.myLooper());
			Looper.loop();
		}
	}

	@SuppressLint("HandlerLeak")
	class ossFirstFailHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Closes progress; when a request can be cancelled it cancels it, otherwise it shows
			// the submit-failure dialog. Unlike OssErrorHandler it leaves isLoading as it is.
			DialogUtils.disProgress("CreateLrAct");
			if (canceable != null) {
				canceable.cancel();
				canceable = null;
			} else {
				DialogUtils.ShowConfirmDialog(mContext,
						getString(R.string.lb_submit_fail));
			}
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {
		// Resets both flags so a later attempt or reply is not blocked; progress dialogs are left
		// to the handlers.
		isLoading = false;
		isStop = false;
	}

	@Override
	public void onSuccess(RequestParams params, Handler handler,
			RespData respData) {
		// Only requests whose URI contains the create path get past here; for those, HttpPost is
		// called again with the same params and handler through the overload that takes no
		// callback.
		if (params == null || StringUtils.isEmpty(params.getUri())
				|| params.getUri().indexOf("/god/order/v2/cr") <= -1) {
			return;
		}
		HttpUtil.getInstance().HttpPost(params, handler, null);
	}

	private class MyTextChangedListener implements TextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void afterTextChanged(Editable s) {
			// roomName follows every edit. Past 40 units the text is cut with cutUtf8StringByByte,
			// written back and the cursor put at the end, since setText would otherwise move it;
			// setText also runs this method again with the shorter text.
			roomName = s.toString();
			if (StringUtils.getWordCharLong(roomName) > 40) {
				roomName = StringUtils.cutUtf8StringByByte(roomName, 
						40);
				et_room_describe.setText(roomName);
				et_room_describe.setSelection(roomName.length());
				DialogUtils.showMessage(
						mContext,
						CreateLrAct.this
								.getString(R.string.lb_broadcast_room_name_more));
			}
		}
	}

	MyReceiver myReceiver;

	private class MyCheckedChangeListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// commitToServer sends this value as enable.
			if (isChecked) {
				liveRoomOpen = "Y";
			} else {
				liveRoomOpen = "N";
			}
		}
	}

	public void showCreateGpAuthorityDialog() {
		// The dialog is built once and reused, with its content set after show on every call.
		// Message priority: checkLive's tips2 if present, else a priced message with pay's amount
		// when above 0, else the not-free message.
		if (mContext != null) {
			if (createGpAuthorityDialog == null) {
				createGpAuthorityDialog = new AlertDialog.Builder(mContext).create();
			}
			createGpAuthorityDialog.show();
			createGpAuthorityDialog.getWindow().setContentView(R.layout.dialog_create_room_confirm);
			createGpAuthorityDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			if (checkLive != null && checkLive.getTips2() != null) {
				TextView tv_content = (TextView) createGpAuthorityDialog
						.findViewById(R.id.tv_content);
				tv_content.setText(checkLive.getTips2());
			} else if(pay != null && !StringUtils.isEmpty(pay.getAmount()) && Double.valueOf(pay.getAmount()) > 0){
				TextView tv_content = (TextView) createGpAuthorityDialog.findViewById(R.id.tv_content);
				tv_content.setText(getString(R.string.lb_create_room_free, pay.getAmount()));
			} else {
				TextView tv_content = (TextView) createGpAuthorityDialog.findViewById(R.id.tv_content);
				tv_content.setText(getString(R.string.lb_create_room_not_free));
			}
			TextView tv_sure = (TextView) createGpAuthorityDialog.getWindow()
					.findViewById(R.id.tv_sure);
			TextView tv_cancel = (TextView) createGpAuthorityDialog
					.getWindow().findViewById(R.id.tv_cancel);
			tv_sure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					createGpAuthorityDialog.dismiss();

					// Confirm routes by amount: below 1, such as "0.5", pays from the wallet here;
					// 1 or more, such as "12", or no amount at all, opens PaymentChannelAct with
					// pay.
					if(pay!= null && !StringUtils.isEmpty(pay.getAmount()) && Double.valueOf(pay.getAmount()) < 1){
						didPayByWallet(pay);
					}else{
						Intent payIntent = new Intent(mContext, PaymentChannelAct.class);
						payIntent.putExtra("payData", pay);
						payIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(payIntent);
					}
				}
			});
			tv_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					createGpAuthorityDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Skipped while isLoading is set or when there is no order code; isLoading is set before
	 * posting and cleared by PayHandler.
	 */
	private void didPayByWallet(Payment pay) {
		// 钱包支付
		if (!isLoading && pay != null && pay.getOc() != null) {
			RequestParams rParams = new RequestParams(getResources().getString(R.string.http_ssl_service_url) + "/god/order/v2/wp");
			rParams.addBodyParameter("oc", pay.getOc());
			isLoading = true;
			HttpUtil.getInstance().HttpPost(rParams, new PayHandler(pay), null, this);
		}
	}

	private class PayHandler extends Handler {
		private Payment pay;

		public PayHandler(Payment pay) {
			this.pay = pay;
		}

		@Override
		public void handleMessage(Message msg) {
			// isLoading is cleared first because didPayFinish refuses to run while it is set.
			isLoading = false;
			if (msg != null && msg.what == 0 && msg.obj != null) {
				EntityData ed = EntityData.fromJson(msg.obj.toString());
				// Error "0" moves on to the finish-payment call; any other reply shows a payment
				// error and closes progress.
				if ("0".equals(ed.getError())) { // 扣款成功
					didPayFinish(pay);
				} else { // 扣款失败
					DialogUtils.showMessage(mContext, getResources().getString(R.string.lb_pay_error));
					DialogUtils.disProgress("CreateLrAct");
				}
			} else {
				DialogUtils.showMessage(mContext, getResources().getString(R.string.lb_pay_error));
				DialogUtils.disProgress("CreateLrAct");
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private void didPayFinish(Payment pay) {
		// Tells the server that payment is done for the order code; PayFinishHandler then loads
		// the room with the same code.
		if (!isLoading && pay != null && pay.getOc() != null) {
			RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url) + "/god/order/v2/fp");//创建直播支付完成
			rParams.addBodyParameter("oc", pay.getOc());
			isLoading = true;
			HttpUtil.getInstance().HttpPost(rParams, new PayFinishHandler(pay), null, this);
		}
	}

	private class PayFinishHandler extends Handler {
		private Payment payment;

		public PayFinishHandler(Payment pay) {
			payment = pay;
		}

		@Override
		public void handleMessage(Message msg) {
			// Every branch closes progress; only an error "0" reply with an order code leads on to
			// getRoomDetail.
			isLoading = false;
			if (msg != null && msg.what == 0 && msg.obj != null) {
				EntityData ed = EntityData.fromJson(msg.obj.toString());
				if ("0".equals(ed.getError())) { // 扣款成功
					DialogUtils.disProgress("CreateLrAct");
					if (payment != null && !StringUtils.isEmpty(payment.getOc())) {
						getRoomDetail(payment.getOc());
					}
				} else { // 扣款失败
					DialogUtils.disProgress("CreateLrAct");
				}
			} else {
				DialogUtils.disProgress("CreateLrAct");
			}
		}
	}
	
	//---------------------------------- topTips-----------------------------------------------
	@SuppressLint("HandlerLeak")
	private class JsoupHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Shows the fetched page title only if it is longer than 2 characters, and hides the
			// view otherwise.
			if (topTipTitle != null && topTipTitle.length() > 2) {
				tv_top_tip.setVisibility(View.VISIBLE);
				tv_top_tip.setText(topTipTitle);
			} else {
				tv_top_tip.setVisibility(View.GONE);
			}
		}
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Runs on a plain thread, since network calls may not run on the main thread; it
			// fetches the page with a desktop browser User-Agent and posts to jsoupHandler only
			// when a document came back, so on failure the view is left as it is.
			Connection conn = Jsoup.connect(CreateTOPTipURL);
			conn.header("User-Agent",
					"Mozilla/5.0 (X11; Linux x86_64; rv:32.0) Gecko/    20100101 Firefox/32.0");
			Document doc = null;
			try {
				doc = conn.get();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (doc != null) {
				topTipTitle = doc.title();
				jsoupHandler.sendEmptyMessage(0);
			}
		}
	};
	public void getDoucmentByUrl() {
		// Without network no thread is started.
		if (mApp.isNetworkConnected()) {
			new Thread(runnable).start();
		}
	}
	/**
	 * Declared after runnable, but runnable reads this field only when it runs, after construction
	 * has finished.
	 */
	JsoupHandler jsoupHandler = new JsoupHandler();

	@SuppressLint("HandlerLeak")
	private Handler CreateRoomHandler = new Handler() {
		public void handleMessage(Message msg) {

			// what 0 carries the create reply: error "0" with an amount above 0, such as "5",
			// opens the confirm dialog, while "0" or no amount goes straight to the wallet call; a
			// non-zero error shows the server's description or a generic failure. what 1 goes to
			// handleSyMessage, and progress is closed after any reply unless isStop is set.
			if (!isStop) {
				if (msg.obj != null) {
					switch (msg.what) {
					case 0:
						pay = Payment.fromJson(msg.obj.toString());
						if ("0".equals(pay.getError())) {
							if (pay != null && !StringUtils.isEmpty(pay.getAmount()) && Double.valueOf(pay.getAmount()) > 0) {
								showCreateGpAuthorityDialog();
							}else{
								didPayByWallet(pay);
							}
						} else {
							if (pay.getError_description() != null
									&& pay.getError_description().length() > 0) {
								DialogUtils.showMessage(mContext,
										pay.getError_description());
							} else {
								DialogUtils.showMessage(mContext,
										getString(R.string.lb_submit_fail));
							}
						}
						break;
					case 1:
						handleSyMessage(msg.obj);
						break;
					default:
						break;
					}
				}
				DialogUtils.disProgress();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler getRoomHandler = new Handler() {
		public void handleMessage(Message msg) {
			// On error "0": the room is tagged with the current user's open id and push "Y", the
			// cover and every temporary photo are deleted, the room is stored only if no row with
			// that gno exists, ACTION_GROUP_UPDATE is broadcast with gno, then ChatAct opens and
			// this screen closes. "-1" and other errors show different messages.
			if (!isStop) {
				if (msg.obj != null) {
					switch (msg.what) {
					case 0:
						SyLR result = SyLR.fromJson(msg.obj.toString());
						if (result != null&& "0".equals(result.getError())) {
							DialogUtils.showMessage(mContext, getString(R.string.lb_create_room_success));
							result.setOid(LoginDao.getOpenId(mApp.db));
							result.setPushSt("Y");
							if (firstImg != null && firstImg.exists()) {
								firstImg.delete();
							}
							if (psImgUrls != null && psImgUrls.size() > 0) {
								for (int ii = 0; ii < psImgUrls.size(); ii++) {
									File nFile = new File(psImgUrls.get(ii));
									if (nFile.exists()) {
										nFile.delete();
									}
								}
							}
							SyLR old = GpDao.getSyGp(mApp.db, result.getGno());
							if (old == null) {
								GpDao.saveSyGp(mApp.db, result);
							}
							Intent bcintent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
							bcintent.putExtra("gno", result.getGno());
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(bcintent);

							Intent intent = new Intent(mContext, ChatAct.class);
							intent.putExtra("gno", result.getGno());
							intent.putExtra("new_live", "new_live");
							mContext.startActivity(intent);				
							CreateLrAct.this.finish();
						} else if ("-1".equals(result.getError())) {
							DialogUtils.showMessage(mContext,
									getString(R.string.lb_submit_fail));
						} else {
							DialogUtils.showMessage(mContext,
									getString(R.string.msg_err_600));
						}
						break;
					case 1:
						handleSyMessage(msg.obj);
						break;
					default:
						break;
					}
				}
				DialogUtils.disProgress();
			}
		};
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked: a denial shows the settings dialog and a grant
		// does nothing more, so the user repeats the action. Code 321 is the camera request and 2
		// the storage request.
		if(grantResults.length > 0){
			if(requestCode == 321){
				if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
					toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
				}
				return;
			}
			if(requestCode == 2){
				if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
					toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
				}
				return;
			}
		}
	}
		
	private void getTopTips() {
		// The reply goes to getTopTipsHanlder, which shows one tip or hides the view.
		RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url) + "/god/groupMsg/263167");
		HttpUtil.getInstance().HttpPost(rParams, getTopTipsHanlder, null, this);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler getTopTipsHanlder = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 0 && msg.obj != null){
				rsp = RecomTopTipsRsp.fromJson((String) msg.obj);
				if (rsp != null && "0".equals(rsp.getError())) {
					if (rsp.getDatas() != null && rsp.getDatas().size() > 0) {
						tv_top_tip.setVisibility(View.VISIBLE);
						List<RecomTopTips> tips = rsp.getDatas();
						// Shuffling the returned list in place and taking its first entry shows a
						// random tip each time.
						Collections.shuffle(tips);
						RecomTopTips tip = tips.get(0);
						tv_top_tip.setText(tip.getTxt());
					} else {
						tv_top_tip.setVisibility(View.GONE);
					}
				}else{
					tv_top_tip.setVisibility(View.GONE);
				}
			}else{
				tv_top_tip.setVisibility(View.GONE);
			}
		};
	};
	
	private void getRoomDetail(String oc) {
		// Reached from the pay broadcast and from PayFinishHandler; it replaces any create request
		// kept in params.
		if (mApp.isNetworkConnected()) {
			params = new RequestParams(http_url + "/god/groupLiveRoom/276129");
			params.addBodyParameter("oc", oc);
			HttpUtil.getInstance().HttpPost(params, getRoomHandler, null, this);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}
	
}
