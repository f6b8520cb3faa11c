/*
 * Shows the person's pictures as a read-only grid of square thumbnails loaded by ImageLoader. Its
 * pics list and url-to-index map are filled by PicWallUtils.setPicWallFromPersonImg at
 * construction and again after each notifyDataSetChanged. Tapping a thumbnail opens PicWallAct at
 * that picture.
 */
package com.dalvadex.shangm.act.my.myinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallAct;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallUtils;
import com.dalvadex.shangm.act.view.SquareRecmtImageView;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class personInformationAdapter extends BaseAdapter {
	PersonInformationAct act;
	Context mContext;
	private LayoutInflater mInflater;
	DisplayImageOptions options;
	List<String> images;
	List<PicWall> pics;
	/**
	 * Maps an image string to its index in pics. It is used only to choose the starting "index"
	 * extra for PicWallAct.
	 */
	Map<String, Integer> picIdexMap;
	private ImageLoader mLoader = ImageLoader.getInstance();
	PicWallResp pwr;
	public personInformationAdapter(PersonInformationAct act, List<String> images, DisplayImageOptions options) {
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
		// The refresh runs after observers are notified. This still works because clicks read pics
		// and the map only at tap time.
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

	/**
	 * A fresh item_grid_img row is inflated on every call without reusing convertView, which is
	 * why the ViewHolder lint warning is suppressed.
	 */
	@SuppressLint("ViewHolder") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		
		convertView = mInflater.inflate(R.layout.item_grid_img, null);
		holder.iv_img = (SquareRecmtImageView) convertView.findViewById(R.id.iv_img);
		convertView.setTag(holder);
		
		String url = images.get(position);
		
		// For an empty string, the inflated row is returned with no image, tag or click listener
		// set.
		if(!StringUtils.isEmpty(url)){
			mLoader.displayImage(url, holder.iv_img, options);
			holder.iv_img.setTag(url);
			
			holder.iv_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The tag set above is the URL. If it has no entry in picIdexMap, PicWallAct
					// is started without an "index" extra.
					String u = v.getTag().toString();
					pwr = new PicWallResp();
					pwr.setPics(pics);
					Intent intent = new Intent(mContext, PicWallAct.class);
					intent.putExtra("pics", pwr);
					
					if(!StringUtils.isEmpty(u)){
						if(picIdexMap.containsKey(u)){
							intent.putExtra("index", picIdexMap.get(u));
						}
					}
					mContext.startActivity(intent);
				}
			});
			holder.iv_img.setVisibility(View.VISIBLE);

		}
		
		return convertView;
	}
	
	static class ViewHolder {
		File file;
		SquareRecmtImageView iv_img;
	}

}
