/*
 * Feeds a grid of vote pictures for CreateVoteAct, one cell per string in the images list it
 * shares with that activity. A non-empty entry is shown as a picture with a delete badge, and an
 * empty one becomes the add-picture tile. Picture taps open PicWallAct at the tapped image, delete
 * taps call act.delPic, and add taps call act.showGetPhotoDiaolg. pics and picIdexMap are rebuilt
 * from images by PicWallUtils at construction and on every notifyDataSetChanged, so the viewer
 * list follows the grid.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.vote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 选择投票图片
 *
 */
@SuppressLint({"ViewHolder", "InflateParams"})
public class VoteGrideAdapter extends BaseAdapter {

	private ImageLoader mLoader = ImageLoader.getInstance();
	
	Context mContext;
	CreateVoteAct act;
	DisplayImageOptions options;
	
	// Held by reference, not copied, so changes CreateVoteAct makes to this list show after
	// notifyDataSetChanged.
	List<String> images;
	List<PicWall> pics;
	// Keys are the image strings and values their index for PicWallAct; looked up with the view's
	// tag on tap.
	Map<String, Integer> picIdexMap;
	PicWallResp pwr;
	private LayoutInflater mInflater;
	
	public VoteGrideAdapter(CreateVoteAct act,List<String> images,DisplayImageOptions options){
		this.act = act;
		mContext = act;
		this.options = options;
		this.images = images;
		pics = new ArrayList<PicWall>();
		picIdexMap = new HashMap<String, Integer>();
		mInflater = LayoutInflater.from(mContext);
		PicWallUtils.setPicWallFromPersonImg(this.images, pics,picIdexMap);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Rebuilds the viewer list and index map from the current images so later taps open the
		// right picture.
		PicWallUtils.setPicWallFromPersonImg(images, pics,picIdexMap);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Each call inflates a fresh cell and ignores convertView, so the holder is only stored as
		// a tag.
		ViewHolder holder = new ViewHolder();
		View view = mInflater.inflate(R.layout.publish_ts_item_grid_img_del, null);
		holder.iv_img = (SquareImageView)view.findViewById(R.id.iv_img);
		holder.iv_del = (ImageView) view.findViewById(R.id.iv_del);
		view.setTag(holder);
		final String url = images.get(position);
		// A null or empty entry marks the add slot; otherwise an existing local path is decoded
		// here and any other string goes to ImageLoader as a remote address.
		if (!StringUtils.isEmpty(url)) {//本地文件直接显示，否则从网络加载
			holder.file = new File(url);
			if (holder.file.exists()) {
				// resizeAndRotateImage is given the path and 200.
				holder.iv_img.setImageBitmap(BitmapUtil.resizeAndRotateImage(url, 200));
			} else {
				mLoader.displayImage(url,holder.iv_img, options);
			}	
			// The url tag lets the click handler find the picture's index in picIdexMap.
			holder.iv_img.setTag(url);
			holder.iv_img.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					String u = v.getTag().toString();
					pwr = new PicWallResp();
					pwr.setPics(pics);
					Intent i = new Intent(mContext,PicWallAct.class);
					i.putExtra("pics", pwr);
					// With no matching key, "index" is left off and PicWallAct gets only the list.
					if(!StringUtils.isEmpty(u) && picIdexMap.containsKey(u)){
						i.putExtra("index", picIdexMap.get(u));
					}
					mContext.startActivity(i);
				}});
			holder.iv_del.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is captured when the cell is bound, so the delete removes the item
					// at that grid index.
					act.delPic(position);
				}
			});
		} else {//添加图片
			holder.iv_img.setImageResource(R.drawable.sy_add_pic_w);
			holder.iv_img.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					act.showGetPhotoDiaolg();
				}
				
			});

			// INVISIBLE rather than GONE keeps the badge's space in the add tile.
			holder.iv_del.setVisibility(View.INVISIBLE);
			
		}

		return view;
	}
	static class ViewHolder {
		SquareImageView iv_img;
		ImageView iv_del;
		File file;
	}
}
