/*
 * Backs the image grid on the news-creation screen with a list of path-or-URL strings, where an
 * empty entry shows an add-picture tile. Existing local files are decoded through BitmapUtil, and
 * any other value goes to the shared ImageLoader with the caller's display options. PicWallUtils
 * is called with images, pics and picIdexMap at construction and again on each
 * notifyDataSetChanged. Tapping an image opens PicWallAct with pics and the index that picIdexMap
 * holds for the tapped string.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.tw;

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
import com.dalvadex.shangm.act.chat.mssagefunc.news.CreateNewsAct;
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

public class NewsGridViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ImageLoader mLoader = ImageLoader.getInstance();
	Context mContext ;
	List<String> images;
	PicWallResp pwr;
	List<PicWall> pics;
	/**
	 * Read on each image tap to pick the index passed to PicWallAct, keyed by the same string
	 * stored in images.
	 */
	Map<String, Integer> picIdexMap;
	CreateNewsAct act;
	DisplayImageOptions options;
	public NewsGridViewAdapter(CreateNewsAct act, List<String> images,DisplayImageOptions options) {
		this.act = act;
		mContext = act;
		this.options = options;
		this.images = images;
		pics = new ArrayList<PicWall>();
		picIdexMap = new HashMap<String, Integer>();
		mInflater = LayoutInflater.from(mContext);
		// Runs at construction so pics and picIdexMap are ready before the first tap, not only
		// after a data change.
		PicWallUtils.setPicWallFromPersonImg(this.images, pics, picIdexMap);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Called again on every change so the gallery list and index map follow the current images
		// list.
		PicWallUtils.setPicWallFromPersonImg(images, pics, picIdexMap);
	}
	@Override
	public int getCount() {
		// Empty entries count too, because each one is drawn as the add-picture tile.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View p_view = mInflater.inflate(R.layout.publish_ts_item_grid_img_del, null);
		holder.iv_img = (SquareImageView) p_view.findViewById(R.id.iv_img);
		holder.iv_del = (ImageView) p_view.findViewById(R.id.iv_del);
		p_view.setTag(holder);
		String imgUrl = images.get(position);
		// An empty entry falls to the else branch, which shows the add tile and hides the delete
		// icon.
		if (!StringUtils.isEmpty(imgUrl)) {
			holder.file = new File(imgUrl);
			// A string that names an existing file is decoded locally with 200 passed to
			// resizeAndRotateImage; anything else is handed to ImageLoader as a remote URL.
			if (holder.file.exists()) {
				holder.iv_img.setImageBitmap(BitmapUtil.resizeAndRotateImage(imgUrl, 200));
			} else {
				mLoader.displayImage(imgUrl, holder.iv_img,options);
			}
			// The tag carries the string to the click handler, which reads it back rather than
			// using position.
			holder.iv_img.setTag(imgUrl);
			holder.iv_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = v.getTag().toString();
					pwr = new PicWallResp();
					pwr.setPics(pics);
					Intent in = new Intent(mContext, PicWallAct.class);
					in.putExtra("pics", pwr);
					// When the string is empty or has no entry in picIdexMap, the intent carries
					// only pics and no index extra.
					if (!StringUtils.isEmpty(url)) {
						if (picIdexMap.containsKey(url)) {
							in.putExtra("index", picIdexMap.get(url));
						}
					}
					mContext.startActivity(in);
				}
			});
			holder.iv_img.setVisibility(View.VISIBLE);
			holder.iv_del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Deleting is not offered for news images
				}
			});
		} else {
			holder.iv_img.setImageResource(R.drawable.sy_add_pic_w);
			holder.iv_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The add tile asks the owning activity to show its photo dialog.
					act.showGetPhotoDiaolg();
				}
			});
			// INVISIBLE hides the delete icon but keeps its space in the layout, so add tiles stay
			// the same size as image tiles.
			holder.iv_del.setVisibility(View.INVISIBLE);
		}
		return p_view;
	}

	static class ViewHolder {
		SquareImageView iv_img;
		ImageView iv_del;
		File file;
	}
}
