/*
 * Shows a list of pictures full screen in a swipeable pager, one page per picture, with that
 * picture's title in the header. The pictures come in through the launching intent as a
 * PicWallResp. The user can save the current picture to the device's camera folder, or long-press
 * a web picture to open a dialog that can scan a QR code in it. A decoded code is routed by its
 * scan type to a friend, group, product, barcode, text or web target. Trip-share walls page in
 * more pictures by sending a broadcast and waiting for a reply broadcast that replaces the list.
 * pics, index and curCP are shared by the pager, the header and the save code. The receiver
 * registered in initView is unregistered in onDestroy.
 */
package com.dalvadex.shangm.act.publicfunc.picwall;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.chat.viewholder.MsgConViewAct;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.act.view.ExtendedViewPager;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.act.view.TouchImageView;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.func.scanning.zxing.encoding.RGBLuminanceSource;
import com.dalvadex.shangm.model.BarCode;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.model.scanresult.BlankQrResult;
import com.dalvadex.shangm.service.LogActionService;
import com.dalvadex.shangm.utils.CameraUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * mContext and mApp come from BaseAct, as does the initView overload that sets up the title bar.
 */
public class PicWallAct extends BaseAct {

	/**
	 * picType is compared against these; only PIC_TYPE_TRIPSHARE requests further pages, and
	 * PIC_TYPE_GOODS starts the action logging service in onCreate.
	 */
	public static final String PIC_TYPE_TRIPSHARE = "PIC_TYPE_TRIPSHARE";// 个人拼车分享图片滑动刷新
	public static final String PIC_TYPE_AD = "PIC_TYPE_AD";// 底部广告图片
	public static final String PIC_TYPE_GOODS = "PIC_TYPE_GOODS";// 通用图片
	public static final String TAG = "PicWallAct";
	
	/**
	 * 当前停留到第几页
	 */
	private int index = 0;
	/**
	 * The most recent response, replaced by each update broadcast; pics holds its own copy of the
	 * items.
	 */
	private PicWallResp pwr;
	/**
	 * Backing list for the adapter; the receiver clears and refills it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<PicWall> pics;
	private TextView tv_title;
	private TextView tv_content;
	private ImageView iv_left;
	private ImageView iv_right;
	private ExtendedViewPager vp_photo_wall;
	private DisplayImageOptions options;
	private ImageLoader mLoader;
	private DiskCache imgDc;
	private LayoutInflater mInflater;
	private String picType;
	/**
	 * Set from the reply's "isEnd" extra; once true, no more page requests are sent.
	 */
	private boolean isEndPage = false;// 是否是最后一页
	/**
	 * Set when a page request goes out and cleared by the receiver, so swiping back and forth does
	 * not send duplicate requests.
	 */
	private boolean isLoading = false;// 是否在加载下一页
	private TextView tv_right;
	private TextView tv_trn;
	/**
	 * Picture of the current page, set only by changeTitleAndContent; stays null while index is
	 * outside pics, which makes saveBmp fail.
	 */
	private PicWall curCP;
	private TextView tv_qrc_cancel;
	private TextView tv_dialog_finish;
	private TextView tv_dialog_save;
	private TextView tv_dialog_qrc;
	private AlertDialog qrcDialog;
	private MyProgressDialog progressDialog;
	/**
	 * Filled on the UI thread just before loadData(String) reads it.
	 */
	private String scanType = null;
	private View v_line;
	private LinearLayout ll_bg;
	File cachedFile;
	/**
	 * Created on demand in saveBmp; the saved image itself is written under DCIM/Camera on
	 * external storage.
	 */
	private static final File PHOTO_DIR = new File(Const.IMG_SAVE_PATH);
	StatFs storageStat;
	private LinearLayout ll_top;
	/**
	 * Registered in initView and unregistered in onDestroy.
	 */
	private MyReceive myReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pic_wall);
		
		Window w = getWindow();
		// Enables hardware-accelerated drawing for this window.
		w.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		
		// 获取数据
		pwr = (PicWallResp) getIntent().getSerializableExtra("pics");
		// Page to open first; if it is not below pics.size(), changeTitleAndContent leaves the
		// header untouched.
		index = getIntent().getIntExtra("index", 0);
		picType = getIntent().getStringExtra("type");
		pics = new ArrayList<PicWall>();
		// Copies the items into a separate list, so later clear() calls never touch the list
		// inside pwr.
		if(pwr != null && pwr.getPics() != null &&pwr.getPics().size()>0){
			pics.addAll(pwr.getPics());
		}
		
		mLoader = ImageLoader.getInstance();
		// Used by saveBmp to find the downloaded file of a web picture; when it is null every save
		// fails.
		imgDc = mLoader.getDiskCache();
		options = ImageUtil.getPicWallOptionsInstance();
		
		//商品图通用图片
		if(picType!=null&&"PIC_TYPE_GOODS".equals(picType)){
			// 开启一个服务去记录用户行为
			Intent inLog = new Intent(mContext, LogActionService.class);
			inLog.putExtra("act", "PRODUCT_PHOTO_100001");
			mContext.startService(inLog);
		}
		
		// Runs last because initView calls loadData, which needs pics, the loader and its options.
		initView();
	}

	/**
	 * Binds the views and restyles the title bar for a dark background, wires the save button,
	 * builds the pager, then registers the update receiver.
	 */
	void initView() {
		mInflater = LayoutInflater.from(mContext);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_right = (TextView) findViewById(R.id.tv_right);
		ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
		v_line = findViewById(R.id.v_line);
		v_line.setVisibility(View.GONE);
		
		// Passes an empty title; changeTitleAndContent fills in the real title per page.
		super.initView( "" , tv_title, iv_left, iv_right, this);
		ll_bg.setBackgroundColor(getResources().getColor(R.color.viewfinder_mask));
		iv_right.setVisibility(View.GONE);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setTextColor(getResources().getColor(R.color.color_ffffff));
		tv_right.setText(getString(R.string.lb_save));
		tv_title.setTextColor(getResources().getColor(R.color.color_ffffff));
		iv_left.setImageResource(R.drawable.top_left_arrow_white);
		ll_top = (LinearLayout)findViewById(R.id.ll_top);
		ll_top.setVisibility(View.GONE);
		
		tv_trn = (TextView) findViewById(R.id.tv_trn);
		vp_photo_wall = (ExtendedViewPager) findViewById(R.id.vp_photo_wall);
		tv_content = (TextView) findViewById(R.id.tv_comment);
		tv_content.setVisibility(View.GONE);
		// Saves whichever picture is on screen (curCP), not a fixed one.
		tv_right.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				saveBmp();
				
			}
		});
		loadData();
		
		// 初始化广播
		myReceiver = new MyReceive();
		// Listens only for the trip-share update action, at the highest priority.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalvadex.shangm.action.ACTION_TRIPSHARE_UPDATA_PICWALL");
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(myReceiver, filter);
	}

	/**
	 * Builds a fresh adapter over pics. setCurrentItem runs before the listener is attached, so
	 * the opening page fires no onPageSelected; changeTitleAndContent is therefore called
	 * directly.
	 */
	void loadData() {
		adapter = new TouchImageAdapter();
		vp_photo_wall.setAdapter(adapter);
		vp_photo_wall.setCurrentItem(index);
		vp_photo_wall.setOnPageChangeListener(new PageChangeListener());
		changeTitleAndContent();
	}

	/**
	 * 根据ViewPager状态改变标题和内容
	 */
	private void changeTitleAndContent() {
		// With an empty list or an out-of-range index, nothing changes and curCP keeps its old
		// value.
		if (index < pics.size()) {
			curCP = pics.get(index);
			
			if(curCP!=null&& !StringUtils.isEmpty(curCP.getTitle())){				
				tv_title.setText(curCP.getTitle());
			}else{				
				tv_title.setText("");
			}
			
			// INVISIBLE rather than GONE keeps the subtitle's space in the layout when there is no
			// text.
			if(curCP!=null&& !StringUtils.isEmpty(curCP.getConTitel())){	
				tv_trn.setVisibility(View.VISIBLE);
				tv_trn.setText(curCP.getConTitel());
			}else{				
				tv_trn.setText("");
				tv_trn.setVisibility(View.INVISIBLE);
			}
			
			if(curCP!=null&& !StringUtils.isEmpty(curCP.getContent())){	
				tv_content.setText(curCP.getContent());
				if(ll_top.getVisibility()==View.VISIBLE){					
					tv_content.setVisibility(View.GONE);
				}else{
					tv_content.setVisibility(View.GONE);
				}
			}else{ 
				tv_content.setText("");
				tv_content.setVisibility(View.GONE);
			}
		}
	}

	class PageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int arg0) {
			// index must be updated before the header refresh, because changeTitleAndContent reads
			// it.
			index = arg0;
			changeTitleAndContent();
			// 滑到倒数第二页时通知加载下一页
			if (!StringUtils.isEmpty(picType) && ( index == pics.size() - 2 ) && !isEndPage && !isLoading) {
				isLoading = true;
				sendBroadcastToUpdata();
			}
		}
	}

	/**
	 * Builds a request intent only for PIC_TYPE_TRIPSHARE; any other type sends nothing.
	 */
	private void sendBroadcastToUpdata() {
		Intent intent = null;
		if (PIC_TYPE_TRIPSHARE.equals(picType)) {
			intent = new Intent("com.dalvadex.shangm.action.ACTION_PICWALL_UPDATA_TRIPSHARE");
		}
		if (intent != null) {
			sendBroadcast(intent);
		}
	}

	/**
	 * Attached to every page image, so a plain tap closes the wall.
	 */
	class MyClickListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	}

	protected class MyReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Cleared before the action check so a reply always reopens requests.
			isLoading = false;
			if (PIC_TYPE_TRIPSHARE.equals(picType) && "com.dalvadex.shangm.action.ACTION_TRIPSHARE_UPDATA_PICWALL".equals(arg1.getAction())) {
				// The received list replaces the whole current list, so the pager's current index
				// now points into the new list.
				isEndPage = arg1.getBooleanExtra("isEnd", false);
				pwr = (PicWallResp) arg1.getSerializableExtra("pics");
				// A missing or empty list keeps the old pictures, but isEndPage is still updated
				// and the adapter is still notified.
				if (pwr != null && pwr.getPics() != null && pwr.getPics().size() > 0) {
					pics.clear();
					pics.addAll(pwr.getPics());
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Pages are recycled: destroyItem puts views into mViewList and instantiateItem takes them
	 * back out.
	 */
	class TouchImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pics.size();
		}
		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			ViewHolder holder;
		    // Reuses a pooled page view with its ViewHolder tag, or inflates a new one when the
		    // pool is empty.
		    if(mViewList.isEmpty())
		    {
		        holder=new ViewHolder();
		        // Inflated without a parent; the container adds it at full size below.
		        view = mInflater.inflate(R.layout.item_pic_wall, null);
		        holder.img = (TouchImageView) view.findViewById(R.id.tiv);
				holder.iv_roll=(ImageView) view.findViewById(R.id.iv_roll);
				view.setTag(holder);
		    }
		    else
		    {
		        view=mViewList.remove(0);
		        holder=(ViewHolder) view.getTag();
		    }
			PicWall cpw = pics.get(position);
			// A fresh spinner animation is loaded for each page and stored in the shared
			// operatingAnim field.
			operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.tip);
			interpolator = new LinearInterpolator();
			operatingAnim.setInterpolator(interpolator); 
			// A web URL takes precedence over a local path.
			if (!StringUtils.isEmpty(cpw.getUrl())) {
				String url = cpw.getUrl();
				final ViewHolder	holder1=holder;
				// The spinner iv_roll is shown while loading and hidden again whether the load
				// succeeds, fails or is cancelled.
				mLoader.displayImage(url,holder.img,options, new ImageLoadingListener() {
					
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							holder1.iv_roll.setAnimation(operatingAnim);
							holder1.iv_roll.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							holder1.iv_roll.clearAnimation();
							holder1.iv_roll.setVisibility(View.INVISIBLE);
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							holder1.iv_roll.clearAnimation();
							holder1.iv_roll.setVisibility(View.INVISIBLE);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							holder1.iv_roll.clearAnimation();
							holder1.iv_roll.setVisibility(View.INVISIBLE);
						}
					});
				// The URL is stored as the image's tag so the long-press handler reads it from the
				// view. Only web pictures get the QR/save dialog.
				holder.img.setTag(url);
				holder.img.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View view) {
						String urlStr  =   (String) view.getTag();
						showClickCommentDialog(urlStr);
						return false;
					}
				});
			} else if (!StringUtils.isEmpty(cpw.getPath())) {
				// Local files are decoded in full on the calling thread; a missing file shows the
				// empty placeholder.
				String url = cpw.getPath();
				File f = new File(url);
				if(f.exists()){					
					holder.img.setImageBitmap(BitmapFactory.decodeFile(url));
				}else{					
					holder.img.setImageResource(R.drawable.empty);
				}
			}
			holder.img.setOnClickListener(new MyClickListener());
			
			// Returns false, so the view's own touch handling for zoom, tap and long-press still
			// receives every event.
			holder.img.setOnTouchListener(new OnTouchListener() {
				int lastX, lastY;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						lastX = (int) event.getRawX();
						lastY = (int) event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						int dy = (int) event.getRawY() - lastY;
						int dx = (int) event.getRawX() - lastX;
					}
					return false;
				}
			});
			// The returned view is the key object the pager hands back; isViewFromObject matches
			// it by identity.
			container.addView(view,  ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The removed page goes into the pool for the next instantiateItem.
			container.removeView((View) object);
			View view=(View) object;
		    mViewList.add(view);
		}
	}

	/**
	 * 保存当前图片到相册
	 */
	private void saveBmp() {
		if(curCP==null){
			saveFail();
			return;
		}
		if(!StringUtils.isEmpty(curCP.getUrl())){
			imgUrl = curCP.getUrl();
		}else if(! StringUtils.isEmpty(curCP.getPath())){
			imgUrl = curCP.getPath()    ;
		}
		if(StringUtils.isEmpty(imgUrl)){
			saveFail();
			return;
		}
		if(imgDc==null){
			saveFail();
			return;
		}
		
        // An unmounted card shows the same message as a full one.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
        {  
        	DialogUtils.showMessage(mContext, getString(R.string.msg_not_enough_space));
        	return;
        }
        
        // 计算sdcard上的剩余空间  
        sdcardDir = Environment.getExternalStorageDirectory();  
        storageStat = new StatFs(sdcardDir.getPath());  
        long blockSize = storageStat.getBlockSize();  
        long availCount = storageStat.getAvailableBlocks();
        // 保存数据到sdcard上之后sdcard的剩余空间不小于2M
        long leftSize = (((availCount * blockSize) / 1024));  
        if(leftSize < 2048)
        {
        	DialogUtils.showMessage(mContext, getString(R.string.msg_not_enough_space));
        	return;
        }
		
	
		// A file here means the picture was downloaded; local paths fall through to the else
		// branch when the cache returns nothing.
		cachedFile = imgDc.get(imgUrl);
		if(cachedFile!=null){//本身就是网络图
			saveBmp = BitmapFactory.decodeFile(cachedFile.getAbsolutePath() ) ;
			if(saveBmp == null ){
				saveFail();
				return;
			}
			if (PHOTO_DIR != null && !PHOTO_DIR.exists()) {
                PHOTO_DIR.mkdirs();
            }
			// Named by getPhotoFileName, so each save creates a new file.
			String bitPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/" + getPhotoFileName();
			File mNewPhotoFile = new File(bitPath);
	        CameraUtil.saveBitmap(mNewPhotoFile.getAbsolutePath(), saveBmp);
	        // Makes the new file known to the media index so gallery apps can list it; the
	        // callback only logs.
	        MediaScannerConnection.scanFile(this, new String[]{bitPath}, null,
	                new OnScanCompletedListener() {
	                    @Override
	                    public void onScanCompleted(String path, Uri uri)
	                    {
	                        Log.i("MediaScanWork", "mNewPhotoFile " + path
	                                + " was scanned seccessfully: " + uri);
	                    }
	                });
	        DialogUtils.showMessageCenter(this,getString(R.string.msg_bmp_saved,bitPath));
	        
		}else{
			// Local picture: nothing is written; the existing file's path is shown as the saved
			// location.
			File f = new File(imgUrl);
			if(f.exists()){
				 DialogUtils.showMessageCenter(this,getString(R.string.msg_bmp_saved,f.getAbsolutePath()));
				 
			}else{
				saveFail();
			}
		}
		
		// Frees the decoded copy once it has been written, and resets the scratch fields for the
		// next save.
		if(saveBmp!=null&&!saveBmp.isRecycled()){
			saveBmp.recycle();
			saveBmp = null;
		}
		cachedFile = null;
		imgUrl = null;
		
	}
	/**
	 * Scratch state for a single saveBmp call, reset at its end and by saveFail.
	 */
	String imgUrl;
	Bitmap saveBmp;
	File sdcardDir;
	/**
	 * Shows the failure message and clears the scratch fields; callers return right after it.
	 */
	private void saveFail() {
		DialogUtils.showMessageCenter(this,getString(R.string.msg_bmp_saved_failed));
		imgUrl = null;
		cachedFile = null;
	}

	// 生成由去掉横线的UUID加四位随机数字组成的jpg文件名
	private String getPhotoFileName() {
		StringBuilder rdm = new StringBuilder();
		for (int i = 0; i < 4; i++)
			rdm.append(new Random().nextInt(10));
		return UUID.randomUUID().toString().replaceAll("-", "") + rdm + ".jpg";
	}
	
	/**
	 * 获取图片并解析二维码
	 * 
	 * @param url
	 */
	private void scanQrc(final String url) {
		if(!StringUtils.isEmpty(url)){
			progressDialog = DialogUtils.showProgress("PicWallAct",mContext, "", false);
			new Thread(new Runnable() {
			@Override
			public void run() {
				
				Result result = scanningImage(url);
				if (result != null) {
					DialogUtils.disProgress("PicWallAct");
					// recode turns the raw result into the string that judgeScanType and
					// loadData(String) both work on.
					final String recode = LoadChatDataUtils.recode(result.toString());				
					 runOnUiThread(new Runnable() {					
			            	public void run(){
			            		scanType = LoadChatDataUtils.judgeScanType(recode);
			            		loadData(recode);
			            		   finish(); 
			            	}
			         });
				} else {
					// This runs on the worker thread, so the message is posted back to the UI
					// thread before it is shown.
					runOnUiThread(new Runnable() {
						public void run(){
							DialogUtils.disProgress("PicWallAct");
							DialogUtils.showMessage(mContext, getString(R.string.lb_canot_scan_qrcode));
						}
					});
				}
			}
		}).start();
	  }
	}
	
	/**
	 * Dispatches a decoded code by scanType. While offline it shows an error and closes. A null
	 * result or scanType, or a type with no branch here, does nothing. Most successful branches
	 * close the wall, some only inside an async success callback.
	 */
	void loadData(String result){
		
		if(mApp.isNetworkConnected()){
			if(result!=null&&scanType!=null){
				// Personal code: extracts the code and loads that friend.
				if (scanType.equals(TYPE_PERSON)) {
					String code = LoadChatDataUtils.scanPersonCode(result);
					LoadChatDataUtils.loadFriendData(mContext, code);
					finish();
				} else if(scanType.equals(TYPE_GROUP)){
					//活动群组二维码
					if(result.contains("selDate")){
						String liveEssenceCode = LoadChatDataUtils.scanLiveEssenceCode(result);
						if(liveEssenceCode!=null){
							LoadChatDataUtils.getLiveRoomDatas(mContext,liveEssenceCode,new ActionCallbackListener<List<GMsg>>() {
								
								@Override
								public void onSuccess(List<GMsg> data) {	
									finish();
								}
								
								@Override
								public void onFailure(String errorEvent, String message) {
						
								}
							});
						}else{
							DialogUtils.ShowConfirmDialog(mContext, mContext.getString(R.string.lb_canot_scan_qrcode));
						}				
					}else{
						String code = LoadChatDataUtils.scanPersonCode(result);
						LoginUser login = UserProfileDao.getLoginUserInfo(mApp.db);
						if(login != null  && login.getUoid() != null ){
							LoadChatDataUtils.addMemForScanCode(mContext, code,null, new ActionCallbackListener<SyLR>() {
								
								@Override
								public void onSuccess(SyLR data) {					
									finish();
								}
								
								@Override
								public void onFailure(String errorEvent, String message) {				
								}
							});
						}else{
							// Links containing this prefix open only if
							// mApp.api.isWXAppInstalled() is true; otherwise a confirm dialog is
							// shown and the wall stays open.
							if(result.contains("http://weixin")){
						     boolean wxIsHave = mApp.api.isWXAppInstalled();
						if(wxIsHave==false){
							DialogUtils.ShowConfirmDialog(mContext, mContext.getString(R.string.msg_wx_installed));
						}else{
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri.parse(result.toString());
							intent.setData(content_url);
							startActivity(intent);
							finish();
							}
						}else{
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri.parse(result.toString());
							intent.setData(content_url);
							startActivity(intent);
							finish();
						}
						}
					}
				
				} else if (scanType.equals(TYPE_URL)) {	
					// Links containing "QR/fun" are looked up through the service URL from
					// R.string.http_service_url with the extracted code.
					if(!StringUtils.isEmpty(result)&&result.contains("QR/fun")){
						String code = LoadChatDataUtils.scanPersonCode(result);
						String url = getString(R.string.http_service_url) + "/god/QR/funApp?qr="+code;
						LoadChatDataUtils.loadBlankCode(mContext,url, new ActionCallbackListener<BlankQrResult>() {

							@Override
							public void onSuccess(BlankQrResult data) {
								finish();
							}

							@Override
							public void onFailure(String errorEvent, String message) {
								
							}
						});
					}else if(!StringUtils.isEmpty(result)&&result.contains("/card/zf/")){		
						// Takes the text after the last "zf/" and splits it on "/".
						// ".../card/zf/123/45" gives codeGno "123" and codeProId "45"; without a
						// slash both stay null and the error message is shown.
						int start = result.lastIndexOf("zf/");
						int end = result.length();
						String s = result.substring(start+3, end);
						// 格式: .../card/zf/<单位号>/<消费类型Id>
						// 注意两者之间有一个"/"符号，此码也需要用户登录后扫才能成功
					
						String codeGno = null;
						String codeProId = null;
						if(s.indexOf("/")>-1){
							String[] ss = s.split("/");
							if(ss!=null&&ss.length>1){
								codeGno = ss[0];
								codeProId = ss[1];
								Log.i("DATA", "codeGno="+codeGno+";codeProId="+codeProId);
							}
						}
						if(codeGno!=null&&codeProId!=null){
							LoadChatDataUtils.getNearByProDataAndInterLiveRoom(mContext, codeGno, codeProId, new ActionCallbackListener<SyLR>() {
								
								@Override
								public void onSuccess(SyLR data) {
									finish();
								}
								
								@Override
								public void onFailure(String errorEvent, String message) {
									
									
								}
							}); 
						}else{
							DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_1000));
						}
					
					}else{
						// Other links: the same installed-app check for this prefix, else open
						// with ACTION_VIEW.
						if(result.contains("http://weixin")){
							 boolean wxIsHave = mApp.api.isWXAppInstalled();
						if(wxIsHave==false){
							DialogUtils.ShowConfirmDialog(mContext, mContext.getString(R.string.msg_wx_installed));
						}else{
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri.parse(result.toString());
							intent.setData(content_url);
							startActivity(intent);
							finish();
							}
						}else{
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri.parse(result.toString());
							intent.setData(content_url);
							startActivity(intent);
							finish();
						}
					}
				}else if (scanType.equals(TYPE_TEXT)) {
					// Plain text is shown in MsgConViewAct.
					Intent intent = new Intent(mContext, MsgConViewAct.class);
					intent.putExtra("txt", result.toString());
					startActivity(intent);
					finish();
				}else if (scanType.equals(TYPE_PRODUCT)) {	
					// Logged-in users get a product lookup; proTid may still be null if the code
					// lacks the pattern, and it is passed on as is. Other users have the code
					// opened as a link.
					LoginUser login = UserProfileDao.getLoginUserInfo(mApp.db);
					if(login != null){
						String proTid = null ;
						if(!StringUtils.isEmpty(result)&& (result.contains("/")) &&(result.contains("_"))){
							// The product id is the text between the last "/" and the first "_"
							// after it. For example, "a/b/P88_1" gives "P88". Without both
							// characters in that order, proTid stays null.
							int proStart = result.lastIndexOf("/")+1;
							int proEnd = result.indexOf("_", proStart);
							if(proEnd > -1){
								proTid = result.substring(proStart, proEnd);
							}
						}
						LoadChatDataUtils.getLineProduct(mContext, proTid, new ActionCallbackListener<EntityData>() {
							
							@Override
							public void onSuccess(EntityData entityData) {
								finish();
							}
							
							@Override
							public void onFailure(String errorEvent, String message) {
							}
						});
							}else{
								if(result.contains("http://weixin")){
									Log.i("DATA", "weixin");
									 boolean wxIsHave = mApp.api.isWXAppInstalled();
								if(wxIsHave==false){
									DialogUtils.ShowConfirmDialog(mContext, mContext.getString(R.string.msg_wx_installed));
								}else{
									Log.i("DATA", "已安裝微信");
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									Uri content_url = Uri.parse(result.toString());
									intent.setData(content_url);
									startActivity(intent);
									finish();
									}
								}else{
									Log.i("DATA", "其他URL");
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									Uri content_url = Uri.parse(result.toString());
									intent.setData(content_url);
									startActivity(intent);
									finish();
								}
							}
					}else if(scanType.equals(PURE_NUM)){
						// Barcodes are looked up using the raw decoded string.
						LoadChatDataUtils.getBarCode(mContext, result, new ActionCallbackListener<BarCode>() {
							@Override
							public void onSuccess(BarCode data) {
									finish();
							}
							@Override
							public void onFailure(String errorEvent, String message) {
							}
						});
					}
				}
		}else{
			DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_1000));
			finish();
		}
	
	}
	
	/**
	 * 加载图片并解析其中的二维码，解析失败返回null
	 */
	protected Result scanningImage(String path) {
	    if(TextUtils.isEmpty(path)){
	    		return null;
	    }
	   
	    Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
	    // Tells the reader to interpret the code's bytes as UTF-8.
	    hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    options.inJustDecodeBounds = false;
	    
	    int sampleSize = (int) (options.outHeight / (float) 200);
	    if (sampleSize <= 0)
	        sampleSize = 1;
	    options.inSampleSize = sampleSize;


	    Result result = null;
	    try {
	    	 Bitmap scanBitmap = mLoader.loadImageSync(path);
	    if (scanBitmap != null){
	 	      RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
	        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
	        MultiFormatReader multiFormatReader = new MultiFormatReader();
	        result = multiFormatReader.decode(bitmap1, hints);
	    	}
		} catch (NotFoundException e) {
			e.printStackTrace();
		} 
	    return result;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Builds the long-press dialog with scan, save, close-wall and cancel actions; each action
	 * dismisses it and clears qrcDialog.
	 */
	public void showClickCommentDialog(final String urlStr) {
		qrcDialog = new AlertDialog.Builder(mContext).create();
		// Shown before setting the content, because AlertDialog installs its own layout when it is
		// first shown and would replace an earlier setContentView.
		qrcDialog.show();
		qrcDialog.getWindow().setContentView(R.layout.dialog_qrc);
		// A fully transparent background lets the layout draw its own shape.
		qrcDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		tv_dialog_qrc = (TextView) qrcDialog.getWindow().findViewById(R.id.tv_dialog_qrc);
		tv_dialog_save = (TextView) qrcDialog.getWindow().findViewById(R.id.tv_dialog_save);
		tv_dialog_finish = (TextView) qrcDialog.getWindow().findViewById(R.id.tv_dialog_finish);
		tv_qrc_cancel = (TextView) qrcDialog.getWindow().findViewById(R.id.tv_qrc_cancel);

		qrcDialog.setCanceledOnTouchOutside(true);
		tv_dialog_qrc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scans the long-pressed picture's URL.
				if (urlStr != null) {
					scanQrc(urlStr);
				}
				qrcDialog.dismiss();
				qrcDialog = null;
			}
		});

		tv_dialog_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves the current page's picture (curCP), not necessarily the long-pressed one.
				saveBmp();
				qrcDialog.dismiss();;
				qrcDialog = null;
			}
		});

		tv_dialog_finish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				 qrcDialog.dismiss();
				 qrcDialog = null;
				
			}
		});

		tv_qrc_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				qrcDialog.dismiss();
				qrcDialog = null;
			}
		});

	}
	
	/**
	 * 缓存当前页中包含的view 
	 */
	List<View> mViewList=new ArrayList<View>();	
	/**
	 * Recreated by each loadData() call; the receiver notifies whichever instance is current.
	 */
	private TouchImageAdapter adapter;
	/**
	 * Values returned by judgeScanType. TYPE_LIVE, TYPE_SHARE and TYPE_TELECAST have no branch in
	 * loadData(String), so such codes do nothing.
	 */
	public static final String TYPE_PERSON = "TYPE_PERSON";//个人二维码
	public static final String TYPE_GROUP = "TYPE_GROUP";//群组二维码
	public static final String TYPE_TEXT = "TYPE_TEXT";//文本
	public static final String TYPE_URL = "TYPE_URL";//url
	public static final String TYPE_PRODUCT = "TYPE_PRODUCT";//单品二维码
	public static final String TYPE_LIVE = "TYPE_LIVE";//直播
	public static final String TYPE_SHARE = "TYPE_SHARE";//分享
	public static final String TYPE_TELECAST = "TYPE_TELECAST";//电讯
	public static final String PURE_NUM = "PURE_NUM";//商品条形码
	/**
	 * Page view being prepared by instantiateItem, shared as a field across calls.
	 */
	View view;
	/**
	 * Per-page view references stored as the page view's tag so recycled pages skip findViewById.
	 */
	static class ViewHolder
	{
	    TouchImageView img;
	    ImageView iv_roll;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContext = null ;
		if(saveBmp !=null&&!saveBmp.isRecycled()){
			saveBmp.recycle();
			saveBmp = null ;
		}
		if (myReceiver != null)
			unregisterReceiver(myReceiver);
		System.gc();
	}
	/**
	 * Spinner animation, replaced by each instantiateItem call.
	 */
	private Animation operatingAnim; 
	int aminDuration = 300;
	private Animation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0);
	private Animation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.0f);

	private Animation bShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
	private Animation bHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
	private LinearInterpolator interpolator;


}
