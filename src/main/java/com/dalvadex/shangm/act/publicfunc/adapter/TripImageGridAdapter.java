/*
 * Binds a grid of image URLs or local paths to square image views and uses the picture type to
 * decide what a tap does. Http URLs marked with "_ll" and a query may be served from a picture
 * bundled under pic/ on the class path. Other http URLs load as thumbnails through ImageLoader,
 * and local files are decoded downsampled. On tap, TYPE_LIVE enters the live room described by the
 * message and PIC_TYPE_GOODS_PIC does nothing. Every other type opens PicWallAct at the tapped
 * picture, sends a local picture broadcast for two of the types, and reports the open to the
 * logging and tracing services.
 */
package com.dalvadex.shangm.act.publicfunc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallAct;
import com.dalvadex.shangm.act.view.SquareRecmtImageView;
import com.dalvadex.shangm.model.liveroom.LRoom;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.service.LogShareService;
import com.dalvadex.shangm.utils.BitmapUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class TripImageGridAdapter extends BaseAdapter {

	private ImageLoader mLoader = ImageLoader.getInstance();
	Context mContext;
	List<String> images;
	DisplayImageOptions options;
	private LayoutInflater mInflater;
	PicWallResp pwr;
	List<PicWall> pics;
	Map<String, Integer> picIdexMap;
	GMsg msg;
	private String picType;
	public static final String PIC_TYPE_GOODS_PIC = "PIC_TYPE_GOODS_PIC";
	
	/**
	 * No owning object is passed here; instead the context itself is type-checked on tap, and it
	 * must be a GroupChatAct when picType is TYPE_LIVE, because that branch casts it without a
	 * check.
	 */
	public TripImageGridAdapter(Context context,GMsg msg,List<String> images,DisplayImageOptions options,
			List<PicWall> pics,Map<String, Integer> picIdexMap, String picType) {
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
					R.layout.item_grid_img, null);
			holder.iv_img = (SquareRecmtImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String url = images.get(position);
		if(!StringUtils.isEmpty(url)){
			if (StringUtils.isHttp(url)) {
				// Only URLs containing both "_ll" and "?" try the bundled copy; when
				// getImageUrlWithX200 returns null, the normal network thumbnail is used instead.
				if (url.indexOf("_ll")>-1&&url.indexOf("?")>-1) {
					String urlNm=BitmapUtil.getImageUrlWithX200(url);
				     if(urlNm!=null){
				    	 String path="pic/"+urlNm;
				    	 // The name from BitmapUtil is looked up as a class path resource under
				    	 // pic/ rather than downloaded.
				    	 InputStream is=mContext.getClassLoader().getResourceAsStream(path);

						  Bitmap bitmap1=BitmapFactory.decodeStream(is);
						  holder.iv_img.setImageBitmap(bitmap1);
				     }else{
				    	 String thumbUrl = StringUtils.getThumbBmpUrl(url);
				    	 mLoader.displayImage(thumbUrl, holder.iv_img, options);
				     }
				}else{
				
				String thumbUrl = StringUtils.getThumbBmpUrl(url);
				mLoader.displayImage(thumbUrl, holder.iv_img, options);
				}
			} else {
				holder.file = new File(url);
				if (holder.file.exists()) {
					try{
						// With a sample size of 4, a 4000 by 3000 photo decodes to a 1000 by 750
						// bitmap; any exception during decoding falls back to the empty drawable.
						BitmapFactory.Options options=new BitmapFactory.Options();
				       options.inSampleSize = 4;//图片宽高都为原来的四分之一，即图片为原来的1/16   
				       Bitmap bm=BitmapFactory.decodeFile(url,options);
				       holder.iv_img.setImageBitmap(bm);
					}catch(Exception e){
						holder.iv_img.setImageResource(R.drawable.empty);
					}
				}else{
					holder.iv_img.setImageResource(R.drawable.empty);
				}
			}
			// The tag carries the URL to onClick, which reads it back to find the picture's index
			// in picIdexMap.
			holder.iv_img.setTag(url);
			holder.iv_img.setEnabled(true);
			holder.iv_img.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!StringUtils.isEmpty(picType)&&picType.equals("TYPE_LIVE")){
						GroupChatAct act = (GroupChatAct) mContext;
						
						LRoom room = LRoom.fromJson(msg.getMsg());
						// A message that parses to no room makes the tap do nothing.
						if (room != null) {
							// Rooms flagged "Y" by getIsService go through enterLiveRoomProAct;
							// all others are entered with enterRoom using getGno.
							if ("Y".equals(room.getIsService())) {
								LoadChatDataUtils.enterLiveRoomProAct(act, room);
							}else{
								LoadChatDataUtils.enterRoom(act, room.getGno());
							}
						}
					}else if(picType!=null&&picType.equals("PIC_TYPE_GOODS_PIC")){
						
					}else{
						// Clears stopPlayVoice on whichever chat activity hosts the grid before
						// the picture wall opens; other contexts are left alone.
						if(mContext instanceof GroupChatAct){
							GroupChatAct act = (GroupChatAct) mContext;
							act.stopPlayVoice = false;
						}
						
						if(mContext instanceof ChatAct){
							ChatAct act = (ChatAct) mContext;
							act.stopPlayVoice = false;
						}
					String u=v.getTag().toString();
					
					pwr=new PicWallResp();
					pwr.setPics(pics);
	
					Intent intent = new Intent(mContext, PicWallAct.class);
					intent.putExtra("pics", pwr);
					if (!StringUtils.isEmpty(u)&&picIdexMap.containsKey(u)) {
						intent.putExtra("index", picIdexMap.get(u));
					}
					if(!StringUtils.isEmpty(picType)){
						intent.putExtra("type", picType);
					}
					
					// Only these two types send a broadcast: TYPE_SHARE sends the single-picture
					// action and PIC_TYPE_TRIPSHARE the global one, in both cases before the
					// activity starts.
					if(!StringUtils.isEmpty(picType)&&(picType.equals("TYPE_SHARE")
							|| picType.equals("PIC_TYPE_TRIPSHARE")
							)){
						if(picType.equals("TYPE_SHARE")){
							Intent intentPic = new Intent("com.dalvadex.shangm.action.ACTION_MSG_SINGLE_PIC");
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentPic);
						}else if(picType.equals("PIC_TYPE_TRIPSHARE")){
							Intent intentPic = new Intent("com.dalvadex.shangm.action.ACTION_MSG_SINGLE_PIC_GLOBAL");
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentPic);
						}
					}
					mContext.startActivity(intent);
					// 记录日志 -- 开始 --
					if (msg!=null&&msg.getMid() != null && !"Y".equals(msg.getIsBs())) {
						logShareAction(msg.getMid(), "open_img");
					}
					// 记录日志 -- 结束 --
					
					// 记录统计情况 
					if(msg!=null&&msg.getGmid()!=null){
						
						Intent intent1 = new Intent(mContext, ClickActionTraceService.class);
						intent1.putExtra("act", "MSG_IN");
						intent1.putExtra("ext", msg.getGmid());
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
	

}
