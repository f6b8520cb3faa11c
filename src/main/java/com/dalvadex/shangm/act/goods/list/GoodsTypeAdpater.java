/*
 * Lists goods categories as rows with an icon and a title. The icon and title colour depend on
 * each item's isSelete flag: unselected rows show icon in grey (color_666666) and selected rows
 * show cIcon in black (color_000000). Every row with a non-empty clId is recorded in viewMap under
 * that id each time it is bound, so callers can find the view later.
 */
package com.dalvadex.shangm.act.goods.list;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.model.goods.ad_type.GoodsTypeMsg;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

public class GoodsTypeAdpater extends BaseAdapter {
	public GoodsTypeAdpater(Context mContext, List<GoodsTypeMsg> list,
			DisplayImageOptions options) {
		this.mContext = mContext;
		this.options = options;
		this.list = list;
		mInflater = LayoutInflater.from(this.mContext); // 获得视图构造器对象
		// viewMap is filled only by getView.
		viewMap = new ArrayMap<String, View>();
	}

	/**
	 * The stored value is the last view bound for that clId. Because convertView is recycled, that
	 * view may later be showing a different item.
	 */
	public ArrayMap<String, View> viewMap;

	public static class ViewHolder {
		public ImageView iv_icon;
		public ImageView iv_icon_selete;
		public TextView tv_title;
	}

	Context mContext;// 上下文对象
	DisplayImageOptions options;// 图片显示选项
	List<GoodsTypeMsg> list;

	private LayoutInflater mInflater;// 构造列表项视图

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.act_goods_type, null);
			holder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			holder.iv_icon_selete = (ImageView) convertView
					.findViewById(R.id.iv_icon_selete);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsTypeMsg item = null;
		item = list.get(position);
		if (item.getClId() != null
				&& !StringUtils.isEmpty(item.getClId())) {
			viewMap.put(item.getClId(), convertView);
			// If the icon string for the item's current state is empty, neither branch runs. The
			// visibilities and colour then stay as the recycled view left them.
			if (!StringUtils.isEmpty(item.getIcon()) && !item.isSelete) {
				holder.iv_icon.setVisibility(View.VISIBLE);
				holder.iv_icon_selete.setVisibility(View.GONE);
				holder.tv_title.setTextColor(mContext.getResources().getColor(
						R.color.color_666666));
				ImageLoader.getInstance().displayImage(
						StringUtils.getThumbBmpUrl(item.getIcon()),
						holder.iv_icon, ImageUtil.getImageOptionsInstance());
			}
			if (!StringUtils.isEmpty(item.getcIcon()) && item.isSelete) {
				holder.iv_icon.setVisibility(View.GONE);
				holder.iv_icon_selete.setVisibility(View.VISIBLE);
				holder.tv_title.setTextColor(mContext.getResources().getColor(
						R.color.color_000000));
				ImageLoader.getInstance().displayImage(
						StringUtils.getThumbBmpUrl(item.getcIcon()),
						holder.iv_icon_selete, ImageUtil.getImageOptionsInstance());
			}
			// An empty cName leaves the previous title text in a recycled view.
			if (!StringUtils.isEmpty(item.getcName()))
				holder.tv_title.setText(item.getcName());
		} else {
			// Rows without a clId hide both icons and clear the title, and are not added to
			// viewMap.
			holder.iv_icon.setVisibility(View.GONE);
			holder.iv_icon_selete.setVisibility(View.GONE);
			holder.tv_title.setText("");
		}
		return convertView;
	}

}
