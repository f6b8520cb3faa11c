package com.dalvadex.shangm.act.contact.addfriend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.model.contacts.label.FriendLabel;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

/**
 * 好友标签: one chip per label, showing its image and/or its name, whichever it has.
 */
public class FriendTagsAdapter extends BaseAdapter {
	private List<FriendLabel> mData;
	private Context mContext;

	public FriendTagsAdapter(List<FriendLabel> data, Context context) {
		mData = data;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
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
			convertView = View.inflate(mContext, R.layout.item_friend_tags, null);
			holder.iv_tag_img = (ImageView) convertView.findViewById(R.id.iv_tag_img);
			holder.tv_tag_name = (TextView) convertView.findViewById(R.id.tv_tag_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FriendLabel label = mData.get(position);
		if (!StringUtils.isEmpty(label.getImg())) {
			holder.iv_tag_img.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(label.getImg(), holder.iv_tag_img, ImageUtil.getImageOptionsInstance());
		} else {
			holder.iv_tag_img.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(label.getName())) {
			holder.tv_tag_name.setVisibility(View.VISIBLE);
			holder.tv_tag_name.setText(label.getName());
		} else {
			holder.tv_tag_name.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_tag_img;
		TextView tv_tag_name;
	}
}
