/*
 * Shows a grid of the user's pictures, each with a delete button, where an empty entry becomes an
 * "add picture" tile. The images list holds local file paths or remote URLs. It is passed with
 * pics and picIdexMap to PicWallUtils.setPicWallFromPersonImg at construction and again after each
 * notifyDataSetChanged. Tapping a thumbnail opens PicWallAct with pics and the tapped image's
 * index. Delete and add taps call back into SelfIntroductionAct through delPic and
 * showGetPhotoDiaolg.
 */
package com.dalvadex.shangm.act.my.myinfo;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallAct;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallUtils;
import com.dalvadex.shangm.act.view.SquareImageView;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.utils.BitmapUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelfIntroductionAdapter extends BaseAdapter {
	SelfIntroductionAct act;
	Context mContext;
	private LayoutInflater mInflater;
	DisplayImageOptions options;
	List<String> images;
	List<PicWall> pics;
	/**
	 * Maps an image string to its index in pics. The click handler looks it up, and "index" is
	 * only added to the intent when the tapped string is a key.
	 */
	Map<String, Integer> picIdexMap;
	private ImageLoader mLoader = ImageLoader.getInstance();
	/**
	 * Rebuilt on every thumbnail tap, so PicWallAct always gets the current pics list.
	 */
	PicWallResp pwr;
	public SelfIntroductionAdapter(SelfIntroductionAct act, List<String> images, DisplayImageOptions options) {
		this.act = act;
		this.mContext = act;
		this.options = options;
		this.images = images;
		this.pics = new ArrayList<>();
		this.picIdexMap = new HashMap<>();
		mInflater = LayoutInflater.from(mContext);
		
		PicWallUtils.setPicWallFromPersonImg(images, pics, picIdexMap);
		
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Runs after super.notifyDataSetChanged(). The click listeners read pics and picIdexMap
		// only when tapped, so they still see the refreshed values.
		PicWallUtils.setPicWallFromPersonImg(images, pics, picIdexMap);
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
		// A new row is inflated on every call and convertView is ignored. Listeners and visibility
		// from an earlier position therefore never carry over to this one.
		ViewHolder holder = new ViewHolder();
		
		convertView = mInflater.inflate(R.layout.publish_ts_item_grid_img_del, null);
		holder.iv_img = (SquareImageView) convertView.findViewById(R.id.iv_img);
		holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
		convertView.setTag(holder);
		
		String url = images.get(position);
		
		if(!StringUtils.isEmpty(url)){
			holder.file = new File(url);
			// An existing local path is decoded and scaled through BitmapUtil with 200 as the size
			// argument. Anything else is passed to ImageLoader as a URL.
			if(holder.file.exists()){
				
					holder.iv_img.setImageBitmap(BitmapUtil.resizeAndRotateImage(url,200));
			}else{
				mLoader.displayImage(url, holder.iv_img, options);
			}
			
			holder.iv_img.setTag(url);
			holder.iv_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the string stored as the tag, which is the same string used as the key
					// in picIdexMap.
					String u = v.getTag().toString();
					
					pwr = new PicWallResp();
					pwr.setPics(pics);
					Intent intent = new Intent(mContext, PicWallAct.class);
					intent.putExtra("pics", pwr);
					
					if(!StringUtils.isEmpty(u)){
						if(picIdexMap.containsKey(u)){
							intent.putExtra("index",picIdexMap.get(u));
						}
					}
					mContext.startActivity(intent);
				}
			});
			
			holder.iv_img.setVisibility(View.VISIBLE);
			holder.iv_del.setVisibility(View.VISIBLE);
			holder.iv_del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The position captured from getView is passed back so the activity can remove
					// that entry.
					act.delPic(position);
				}
			});
		}else{
			// An empty entry is the add slot: it shows the add icon, its tap opens the photo
			// dialog, and its delete button is hidden but still takes up space.
			holder.iv_img.setImageResource(R.drawable.sy_add_pic_w);
			
			holder.iv_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					act.showGetPhotoDiaolg();
				}
			});
			holder.iv_del.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		File file;
		SquareImageView iv_img;
		ImageView iv_del;
	}

}
