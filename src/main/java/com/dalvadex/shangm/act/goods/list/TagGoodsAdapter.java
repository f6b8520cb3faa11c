/*
 * Shows up to three tags from a list as text labels. Each label gets a solid background colour
 * taken from the tag's col value.
 */
package com.dalvadex.shangm.act.goods.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.model.liveroom.LRoomTag;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

public class TagGoodsAdapter extends BaseAdapter{
	private List<LRoomTag> mData = null;
	private Context mContext;
	
	public TagGoodsAdapter(List<LRoomTag> data, Context context) {
		mData = data;
		mContext = context;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, and lists longer than three are cut to three. For
		// example, five tags give 3.
		int count = 0;
		if (mData == null) {
			count = 0;
		} else {
			if (mData.size() < 3) {
				count = mData.size();
			} else {
				count = 3;
			}
		}
		
		return count;
	}
 
	@Override
	public Object getItem(int position) {
		// getItem is not bounded by the cap; it indexes mData directly.
		return mData.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		return position;
	}
 
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int pos, View convertView, ViewGroup arg2) {
		ViewHolder mHolder = null;
		// The item is read before the view is set up. This relies on getCount never exceeding
		// mData's size.
		LRoomTag item = mData.get(pos);
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_discovery_goods_tag, null);
			mHolder.tvTag = (TextView) convertView.findViewById(R.id.tv_tag_name);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// An empty tag leaves the recycled view's text and background unchanged.
		if(!StringUtils.isEmpty(item.getTag())){
			mHolder.tvTag.setText(item.getTag());
			int fillColor = 0;
			// col is a hex colour without '#', for example "ff5000" → "#ff5000". A value that
			// Color.parseColor cannot parse falls back to the default "#ff5000".
			if(!StringUtils.isEmpty(item.getCol())){
				try {
					fillColor = Color.parseColor("#"+item.getCol());
				} catch (IllegalArgumentException e) {
					fillColor = Color.parseColor("#ff5000");
				}
			} else {
				fillColor = Color.parseColor("#ff5000");
			}
			// A new drawable is built on every bind, so labels never share one background
			// instance.
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(fillColor);
			mHolder.tvTag.setBackground(gd);
		}
		return convertView;
	}
	/**
	 * Caches the label view so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private TextView tvTag;
	}
}
