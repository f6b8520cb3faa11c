/*
 * Supplies the cells of the group member head grid from a list of Contact entries that the caller
 * owns and may refill. Each entry with an oid shows an avatar and a name, and an entry without one
 * becomes the invite tile. Cells are recycled through a ViewHolder kept in the view's tag.
 */
package com.dalvadex.shangm.act.chat.setting.gpsetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

public class HeadGridAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Held by reference and not copied, so changes the caller makes to this list show once the
	 * grid redraws.
	 */
	List<Contact> mems;
	DisplayImageOptions options;
	private ImageLoader mLoader = ImageLoader.getInstance();
	private LayoutInflater mInflater;

	public HeadGridAdapter(Context mContext, List<Contact> mems, DisplayImageOptions options) {
		this.mContext = mContext;
		this.options = options;
		this.mems = mems;
		mInflater = LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		return mems.size();
	}

	@Override
	public Object getItem(int position) {
		return mems.get(position);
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
			// Inflated with a null parent, so layout params declared on the item's root are not
			// applied.
			convertView = mInflater.inflate(R.layout.item_circle_head_name, null);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Contact mem = mems.get(position);
		// An empty oid is what marks the invite tile, which is the blank Contact appended by
		// GpSingleSettingAct.setMemList.
		if (!StringUtils.isEmpty(mem.getOid())) {
			if (!StringUtils.isEmpty(mem.getImg())) {
				mLoader.displayImage(mem.getImg(), holder.iv_head, options);
			} else {
				holder.iv_head.setImageResource(R.drawable.head_no);
			}
			// The label prefers note, then nm; the empty fallback clears the text a recycled cell
			// may still hold.
			if (!StringUtils.isEmpty(mem.getNote())) {
				holder.tv_name.setText(mem.getNote());
			} else if (!StringUtils.isEmpty(mem.getNm())) {
				holder.tv_name.setText(mem.getNm());
			} else {
				holder.tv_name.setText("");
			}
			// Both branches set the visibility of both images because a recycled cell may come
			// from the other kind of entry.
			holder.iv_add.setVisibility(View.INVISIBLE);
			holder.iv_head.setVisibility(View.VISIBLE);
		} else {
			holder.iv_add.setImageResource(R.drawable.ic_add_mem);
			holder.tv_name.setText(mContext.getString(R.string.lb_invite));
			holder.iv_head.setVisibility(View.INVISIBLE);
			holder.iv_add.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Caches the three child views of a cell so getView skips findViewById on reuse.
	 */
	static class ViewHolder {
		public ImageView iv_add;
		public TextView tv_name;
		public ImageView iv_head;
	}
}
