/*
 * Backs the image grid on the CreateTwAct posting screen with a list of path strings, where an
 * empty entry shows an add-picture tile. An existing local file is decoded at a quarter of its
 * width and height, and a path with no file shows a placeholder drawable instead. PicWallUtils is
 * called with images, pics and picIdexMap at construction and on each notifyDataSetChanged.
 * Tapping an image opens PicWallAct at its mapped index, and the delete icon passes the row
 * position back to the activity.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.tw;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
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
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicImgGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ImageLoader mLoader = ImageLoader.getInstance();
	private Context mContext;
	private List<String> images;
	private PicWallResp pwr;
	private List<PicWall> pics;
	/**
	 * Looked up by the tapped path to choose the starting index in PicWallAct.
	 */
	private Map<String, Integer> picIdexMap;
	private CreateTwAct act;
	private DisplayImageOptions options;

	public PublicImgGridAdapter(CreateTwAct act, List<String> images, DisplayImageOptions options) {
		this.act = act;
		mContext = act;
		this.options = options;
		this.images = images;
		pics = new ArrayList<PicWall>();
		picIdexMap = new HashMap<String, Integer>();
		mInflater = LayoutInflater.from(mContext);
		// Builds the gallery data up front so a tap works before any data change.
		PicWallUtils.setPicWallFromPublishTripShare(this.images, pics, picIdexMap);
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Runs again after each change so pics and picIdexMap match the current images list.
		PicWallUtils.setPicWallFromPublishTripShare(images, pics, picIdexMap);
	};

	public int getCount() {
		return images.size();
	}

	public Object getItem(int position) {
		return images.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View p_view = mInflater.inflate(R.layout.publish_ts_item_grid_img_del, null);
		holder.iv_img = (SquareImageView) p_view.findViewById(R.id.iv_img);
		holder.iv_del = (ImageView) p_view.findViewById(R.id.iv_del);
		p_view.setTag(holder);
		String imgUrl = images.get(position);
		if (!StringUtils.isEmpty(imgUrl)) {
			holder.file = new File(imgUrl);
			if (holder.file.exists()) {
				// This local shadows the options field, so the decode settings below do not touch
				// the caller's display options.
				BitmapFactory.Options options=new BitmapFactory.Options();
				// A sample size of 4 keeps every fourth pixel on each side, so a 4000x3000 photo
				// decodes as 1000x750, about a sixteenth of the memory.
				options.inSampleSize=4;
				holder.iv_img.setImageBitmap(BitmapFactory.decodeFile(imgUrl,options));
			} else {
				// A path whose file no longer exists gets the empty drawable, with no download
				// attempted.
				holder.iv_img.setImageResource(R.drawable.empty);
			}
			holder.iv_img.setTag(imgUrl);
			holder.iv_img.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					String url = v.getTag().toString();
					pwr = new PicWallResp();
					pwr.setPics(pics);
					Intent in = new Intent(mContext, PicWallAct.class);
					in.putExtra("pics", pwr);
					if (!StringUtils.isEmpty(url)) {
						if (picIdexMap.containsKey(url)) {
							// The cast selects the Serializable overload of putExtra, so the index
							// is stored as a Serializable extra.
							in.putExtra("index", (Serializable) picIdexMap.get(url));
						}
					}
					mContext.startActivity(in);
				}
			});
			holder.iv_img.setVisibility(View.VISIBLE);
			holder.iv_del.setVisibility(View.VISIBLE);
			holder.iv_del.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// position is fixed when the row is built, and the activity receives that
					// index into images.
					act.delPic(position);
				}
			});
		} else {
			holder.iv_img.setImageResource(R.drawable.sy_add_pic_w);
			holder.iv_img.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					act.showGetPhotoDiaolg();
				}
			});
			// The add tile keeps the delete icon's space while hiding it.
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
