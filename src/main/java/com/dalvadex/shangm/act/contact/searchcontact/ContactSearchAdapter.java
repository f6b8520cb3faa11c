/*
 * Builds the rows for contact search results: a name, or the phone number when the name is empty,
 * and an avatar or a default head image. A row tap is not handled here. It is passed with its
 * position to the IMyContactListener given at construction, which decides what to open. The
 * divider line is hidden on the first row only.
 */
package com.dalvadex.shangm.act.contact.searchcontact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

public class ContactSearchAdapter extends BaseAdapter {

	private Context mContext;
	private IMyContactListener contactListener;
	private List<Contact> list = null;
	private ImageLoader mLoader;
	DisplayImageOptions head_options;
	public boolean isShowSearch = true;

	public ContactSearchAdapter(Context mContext, List<Contact> list,
			IMyContactListener contactListener) {
		this.mContext = mContext;
		this.list = list;
		this.contactListener = contactListener;
		mLoader = ImageLoader.getInstance();
		head_options = ImageUtil.getHeadFOptionsInstance();
	}

	/**
	 * Swaps the list reference; positions reported to the listener then index this new list.
	 */
	public void updateListView(List<Contact> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * position is final because the click listener captures it.
	 */
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		Contact mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_search_contact, null);
			viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
			viewHolder.ll_contact_info = (LinearLayout) view
					.findViewById(R.id.ll_contact_info);
			viewHolder.view_line = (View) view.findViewById(R.id.view_line);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Set both ways on every bind, since a recycled row may once have been the first.
		if (position == 0) {
			viewHolder.view_line.setVisibility(View.GONE);
		} else {
			viewHolder.view_line.setVisibility(View.VISIBLE);
		}

		if (!StringUtils.isEmpty(mContent.getNm())) {
			viewHolder.tv_name.setText(mContent.getNm());
		} else if (!StringUtils.isEmpty(mContent.getTel())) {
			viewHolder.tv_name.setText(mContent.getTel());
		} else {
			// Cleared when both values are empty, so a recycled row does not keep the previous
			// contact's text.
			viewHolder.tv_name.setText("");
		}

		if (!StringUtils.isEmpty(mContent.getImg())) {
			mLoader.displayImage(mContent.getImg(), viewHolder.iv_head,
					head_options);
		} else {
			viewHolder.iv_head.setImageResource(R.drawable.head_no);
		}

		viewHolder.ll_contact_info.setTag(mContent);
		viewHolder.ll_contact_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener gets only the position; values is always an empty string here.
				contactListener.onItemClick(position, "");
			}
		});

		return view;
	}

	/**
	 * Row tap callback; the owner resolves position against its own copy of the list.
	 */
	public interface IMyContactListener {
		void onItemClick(int position, String values);
	}

	final static class ViewHolder {
		TextView tv_name;
		ImageView iv_head;
		LinearLayout ll_contact_info;
		View view_line;
	}
}
