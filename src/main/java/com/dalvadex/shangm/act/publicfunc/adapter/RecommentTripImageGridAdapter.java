/*
 * Binds a grid of image URLs or local file paths to square image views, loading http images as
 * thumbnails through the shared ImageLoader and local files through BitmapUtil. Each bound view
 * stores its URL as its tag, which lets a later bind skip reloading an http image already shown
 * and tells the click handler which picture was tapped. A tap does one of two things. When the
 * picture type is PIC_TYPE_AD, it opens the ad page built from the message payload. Otherwise it
 * sends two local picture broadcasts, opens PicWallAct at the tapped picture's index, and reports
 * the open to the logging and click-tracing services.
 */
package com.dalvadex.shangm.act.publicfunc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.best.BestGroupChatAct;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallAct;
import com.dalvadex.shangm.act.recomment.AdWebActivity;
import com.dalvadex.shangm.act.recomment.RecommentAct;
import com.dalvadex.shangm.act.view.SquareRecmtImageView;
import com.dalvadex.shangm.model.liveroom.LiveRoomAd;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.service.LogShareService;
import com.dalvadex.shangm.utils.BitmapUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class RecommentTripImageGridAdapter extends BaseAdapter {

	private ImageLoader mLoader = ImageLoader.getInstance();
	Context mContext;
	/**
	 * Only tested with instanceof when a tap is logged; a RecommentAct or BestGroupChatAct here
	 * turns on the open_img share log.
	 */
	Object act;
	List<String> images;
	DisplayImageOptions options;
	private LayoutInflater mInflater;
	PicWallResp pwr;
	List<PicWall> pics;
	/**
	 * Maps each image URL to its position in pics, so the tapped URL can look up the index passed
	 * to PicWallAct.
	 */
	Map<String, Integer> picIdexMap;
	GMsg msg;
	private String picType;
	public static final String PIC_TYPE_GOODS_PIC = "PIC_TYPE_GOODS_PIC";
	
	/**
	 * images sets the grid's size and content, while pics and picIdexMap feed the picture wall
	 * opened on tap; msg must be non-null for any tap, since both click branches read from it.
	 */
	public RecommentTripImageGridAdapter(Object act, Context context,GMsg msg,List<String> images,DisplayImageOptions options,
			List<PicWall> pics,Map<String, Integer> picIdexMap, String picType) {
		this.act=act;
		mContext = context;
		this.options = options;
		this.images = images;
		this.msg=msg;
		this.pics=pics;
		this.picIdexMap=picIdexMap;
		this.picType = picType;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_recomment_grid_img, null);
			holder.iv_img = (SquareRecmtImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String url = images.get(position);
		if(!StringUtils.isEmpty(url)){
			if (StringUtils.isHttp(url)) {
				// A tag equal to the URL means this recycled view already shows this image, so the
				// thumbnail request is skipped.
				if (!url.equals(holder.iv_img
						.getTag())
						) {
					
					String thumbUrl = StringUtils.getThumbBmpUrl(url);
					mLoader.displayImage(
							thumbUrl,
							holder.iv_img,
							options);
					
					
				}
			} else {
				// Paths that isHttp does not accept are treated as local files; a file that does
				// not exist shows the empty placeholder.
				holder.file = new File(url);
				if (holder.file.exists()) {
					Bitmap bm=BitmapUtil.resizeAndRotateImage(url, 160);
					holder.iv_img.setImageBitmap(bm);
				}else{
					holder.iv_img.setImageResource(R.drawable.empty);
				}
			}
			
			// Set after loading so the next bind can compare against it and onClick can read the
			// tapped URL back from the view.
			holder.iv_img.setTag(url);
			
			holder.iv_img.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Ad pictures ignore the tapped URL and open the page whose url comes from the
					// LiveRoomAd parsed out of the message text.
					if(picType!=null&&picType.equals("PIC_TYPE_AD")){
						LiveRoomAd liveRoomAD = LiveRoomAd.fromJson(msg.getMsg());
						toAdDetailAct(liveRoomAD, msg);
						
					}else{
					String u=v.getTag().toString();
					
					// Rebuilt on each tap from the current pics list before it is put into the
					// intent.
					pwr=new PicWallResp();
					pwr.setPics(pics);
					
					Intent intentPic1 = new Intent("com.dalvadex.shangm.action.ACTION_MSG_SINGLE_PIC_GLOBAL");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentPic1);
	
					Intent intent = new Intent(mContext, PicWallAct.class);
					intent.putExtra("pics", pwr);
					// The index extra is added only when the tapped URL is a key; for example,
					// with URL B mapped to 1, tapping B opens the wall at 1, while an unmapped URL
					// adds no index.
					if (!StringUtils.isEmpty(u)&&picIdexMap.containsKey(u)) {
						intent.putExtra("index", picIdexMap.get(u));
					}
					if(!StringUtils.isEmpty(picType)){
						intent.putExtra("type", picType);
					}
					Intent intentPic = new Intent("com.dalvadex.shangm.action.ACTION_MSG_SINGLE_PIC");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentPic);
					mContext.startActivity(intent);
					// 记录日志 -- 开始 --
					if(act instanceof RecommentAct ){
						logShareAction(msg.getMid(), "open_img");
					}else if(act instanceof BestGroupChatAct){
						
						logShareAction(msg.getMid(), "open_img");
					}
					// 记录日志 -- 结束 --
					// 记录统计情况 
					if(msg.getMid()!=null){
						
						Intent intent1 = new Intent(mContext, ClickActionTraceService.class);
						intent1.putExtra("act", "TJ_IN");
						intent1.putExtra("ext", msg.getMid());
						mContext.startService(intent1);
					}
					}
				}
			});
			holder.iv_img.setVisibility(View.VISIBLE);
		}else{
			holder.iv_img.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	static class ViewHolder {
		SquareRecmtImageView iv_img;
		File file;
	}
	
	// 记录日志 -- 开始 --
	private void logShareAction(String mid,String tp){
		if(!StringUtils.isEmpty(mid)){
			Intent intent = new Intent(mContext, LogShareService.class);
			intent.putExtra("mid", mid);
			intent.putExtra("tp", tp);
			mContext.startService(intent);
		}
	}
	// 记录日志 -- 结束 --
	
	void toAdDetailAct(LiveRoomAd liveRoomAD, GMsg grpMselfMsgResp){
		Intent webIntent = new Intent(mContext, AdWebActivity.class);
		{
			webIntent.putExtra("url", liveRoomAD.getUrl());
			
		}
		webIntent.putExtra("msg", grpMselfMsgResp);
		mContext.startActivity(webIntent);
	}

}
