/*
 * Shows the logged-in user's avatar, name and a QR code built from the service URL and the user's
 * bno, and saves a snapshot of the code card as a JPEG. initView loads the login record, fills the
 * header and calls createScan, whose bitmap personCodeBmp is kept until onDestroy recycles it. The
 * "save" label calls saveScan, which checks storage, draws code_bg from its drawing cache into
 * pCodeBmp, writes it under DCIM/Camera, asks the media scanner to index it and then recycles the
 * copy. Tapping the code area opens the scanner after a camera permission check that uses request
 * code 321.
 */
package com.dalvadex.shangm.act.contact.addfriend;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.qrc.RichScanAct;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.func.scanning.zxing.encoding.EncodingHandler;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.utils.CameraUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.Random;
import java.util.UUID;

/**
 *我的二维码界面
 */
public class MyCodeAct extends BaseAct {

	private ImageView iv_left;
	private TextView tv_title;
	Bitmap pCodeBmp;
	private LinearLayout ll_show_my_code;
	private TextView tv_rishScan_add_friend;
	LoginUser login;
	private ImageLoader mLoader;
	DisplayImageOptions head_options;
	private TextView tv_user_name;
	private ImageView iv_right;
	private TextView tv_right;
	private ImageView iv_my_code_head;
	private ImageView iv_my_code;
	Bitmap personCodeBmp;
	private LinearLayout code_bg;
	private String http_url;
	/**
	 * Created in saveScan if it is missing; the saved image itself is written under DCIM/Camera.
	 */
	private static final File PHOTO_DIR = new File(Const.IMG_SAVE_PATH);
	File sdcardDir ;
	StatFs sf ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_my_code);
		http_url = getString(R.string.http_service_url);
		initView();
	}

	public void initView() {
		login = UserProfileDao.getLoginUserInfo(mApp.db);
		mLoader = ImageLoader.getInstance();
		head_options = ImageUtil.getHeadFOptionsInstance();
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_left.setImageResource(R.drawable.sy_top_arrow_left);
		iv_left.setVisibility(View.VISIBLE);
		code_bg = (LinearLayout) findViewById(R.id.code_bg);
		super.initView(getString(R.string.lb_my_code), tv_title, iv_left,
				null, this);
		iv_right.setVisibility(View.GONE);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(getString(R.string.lb_save));
		ll_show_my_code = (LinearLayout) findViewById(R.id.ll_show_my_code);
		tv_rishScan_add_friend = (TextView) findViewById(R.id.tv_rishScan_add_friend);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		iv_my_code_head = (ImageView) findViewById(R.id.iv_my_code_head);
		if (login != null) {
			if (login.getImg() != null) {
				mLoader.displayImage(login.getImg(), iv_my_code_head,
						head_options);
			}
			if (login.getNm() != null) {
				tv_user_name.setText(login.getNm());
			}
		}
		iv_my_code = (ImageView) findViewById(R.id.iv_my_code);
		createScan();
		ll_show_my_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(PermissionUtils.hasCanRecordVideo(mContext)){
					Intent intent = new Intent(mContext, RichScanAct.class);
					startActivity(intent);
				}else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						String[] mPermissionList = new String[]{Manifest.permission.CAMERA};
						requestPermissions(mPermissionList, 321);
					} else {
						toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
					}
				}
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveScan();
			}
		});
	}
	
	public void createScan() {
		// No code is drawn without a login record that has a bno. The text is the lb_qc_split
		// format filled with the service URL, the lb_qc_person string and the bno, and it is
		// passed to EncodingHandler with size 500.
		if (login != null && !StringUtils.isEmpty(login.getBno())) {
			String contentString = getString(R.string.lb_qc_split, http_url,
					getString(R.string.lb_qc_person), login.getBno());
			if (!StringUtils.isEmpty(contentString)) {
				try {
					personCodeBmp = EncodingHandler.createQRCode(
							contentString, 500);
				} catch (WriterException e) {
					// On WriterException personCodeBmp stays null, so the check below leaves the
					// image view empty.
					e.printStackTrace();
				}
				if (personCodeBmp != null) {
					iv_my_code.setDrawingCacheEnabled(true);// 开启缓存
					iv_my_code.buildDrawingCache();// 绘制缓存
					iv_my_code.setImageBitmap(personCodeBmp);
				}
			}
		}
	}

	/**
	 * Refuses to save when external storage is not mounted or has less than 2048 KB free;
	 * otherwise it captures the rendered card and writes it.
	 */
	public void saveScan() {
		// 判断SD卡是否存在
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			DialogUtils.showMessage(mContext, getString(R.string.msg_not_enough_space));
			return;
		}
		// 检查是否有足够的空间,最少需要2M
		sdcardDir = Environment.getExternalStorageDirectory();
		sf = new StatFs(sdcardDir.getPath());
		long BLOCK_SIZE = sf.getBlockSize();// block的size
		long availableBlocks = sf.getAvailableBlocks();// 可使用的Block的数量
		// Free space in KB: for example, 1000 available blocks of 4096 bytes give 4096000 / 1024 =
		// 4000 KB, which passes the 2048 check.
		long availableSpare = (availableBlocks * BLOCK_SIZE) / 1024; // 可用空间（KB）


		if (availableSpare < 2048) {// 小于2M
			DialogUtils.showMessage(mContext, getString(R.string.msg_not_enough_space));
			return;
		}

		code_bg.setDrawingCacheEnabled(true);// 开启缓存
		int mw = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int mh = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// code_bg is measured with UNSPECIFIED specs before its cache is read, and createBitmap
		// takes the image from the cache before the cache is switched off on the next line.
		code_bg.measure(mw, mh);
		pCodeBmp = Bitmap.createBitmap(code_bg.getDrawingCache());
		code_bg.setDrawingCacheEnabled(false);// 关闭缓存
		// 确保要存入的路径存在
		String bitPath = "";
		if (PHOTO_DIR != null && !PHOTO_DIR.exists()) {
			PHOTO_DIR.mkdirs();// 创建文件夹
		}
		if (pCodeBmp != null) {
			// 指定保存位置
			bitPath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/DCIM/Camera/" + getPhotoFileName();
			File mNewPhotoFile = new File(bitPath);

			// CameraUtil.saveBitmap writes the image to the generated path; the scan that follows
			// indexes the new file so gallery apps can see it.
			CameraUtil.saveBitmap(mNewPhotoFile.getAbsolutePath(), pCodeBmp);

			MediaScannerConnection.scanFile(this, new String[]{bitPath},
					null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							Log.i("MediaScanWork", "mNewPhotoFile " + path
									+ " was scanned seccessfully: " + uri);
						}
					});
			DialogUtils.showMessageCenter(this, getString(R.string.msg_bmp_saved, bitPath));
		} else {
			saveFail();
		}
		// pCodeBmp is needed only for the write, so it is recycled at once; personCodeBmp is still
		// on screen and is kept until onDestroy.
		if (pCodeBmp != null && !pCodeBmp.isRecycled()) {
			pCodeBmp.recycle();
			pCodeBmp = null;
		}
	}

	/**
	 * The name is the UUID's 32 hex digits with the dashes removed plus four random decimal
	 * digits, so 32 + 4 = 36 characters come before ".jpg".
	 */
	private String getPhotoFileName() {
		StringBuilder rdm = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			rdm.append(new Random().nextInt(10));
		}
		return UUID.randomUUID().toString().replaceAll("-", "") + rdm + ".jpg";
	}

	private void saveFail() {
		DialogUtils.showMessageCenter(this, getString(R.string.msg_bmp_saved_failed));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the QR bitmap created in createScan once the screen is gone.
		if (personCodeBmp != null && !personCodeBmp.isRecycled()) {
			personCodeBmp.recycle();
			personCodeBmp = null;
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only code 321, from the code-area tap, is handled here; a grant opens RichScanAct and a
		// refusal opens the settings dialog.
		if (grantResults.length > 0) {
			switch (requestCode) {
				case 321:
					if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
						toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
					}else {
						Intent intent = new Intent(mContext, RichScanAct.class);
						startActivity(intent);}
					break;
				default:
					break;
			}
		}
	}
}
