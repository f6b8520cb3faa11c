/*
 * Shows contacts as rows with a name, falling back to the phone number, and an avatar, and reports
 * each row tap to a listener with the row position. The adapter holds the caller's list itself,
 * not a copy, so the caller can change that list and call notifyDataSetChanged. The listener then
 * looks up the contact by position in its own list, so both must be the same list.
 */
package com.dalvadex.shangm.act.share;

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

public class MySearchContactAdapter extends BaseAdapter {
	private Context mContext;
	private List<Contact> list = null;
	private ImageLoader mLoader;
	DisplayImageOptions head_options;
	public boolean isShowSearch = true;
	private IMyContactSearchListener myContactSearchListener;

	public MySearchContactAdapter(Context mContext, List<Contact> list, IMyContactSearchListener myContactSearchListener) {
		this.mContext = mContext;
		this.list = list;
		this.mLoader = ImageLoader.getInstance();
		this.head_options = ImageUtil.getHeadOptionsInstance();
		this.myContactSearchListener = myContactSearchListener;
	}

	/**
	 * Replaces the held list; after this, edits to the list given to the constructor no longer
	 * show.
	 */
	public void updateListView(List<Contact> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row id is the position itself.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder holder;
		Contact mContent = list.get(position);
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_search_contact, null);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
			holder.ll_contact_info = (LinearLayout) view.findViewById(R.id.ll_contact_info);
			holder.view_line = view.findViewById(R.id.view_line);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Stored for the row, but the click handler uses the position captured at bind time.
		holder.position = position;

		// 设置值
		if (position == 0) {
			holder.view_line.setVisibility(View.GONE);
		} else {
			holder.view_line.setVisibility(View.VISIBLE);
		}

		// 设置值
		if (!StringUtils.isEmpty(mContent.getNm())) {
			holder.tv_name.setText(mContent.getNm());
		} else if (!StringUtils.isEmpty(mContent.getTel())) {
			holder.tv_name.setText(mContent.getTel());
		} else {
			holder.tv_name.setText("");
		}
		// 设置值
		if (!StringUtils.isEmpty(mContent.getImg())) {
			mLoader.displayImage(mContent.getImg(), holder.iv_head, head_options);
		} else {
			// The placeholder replaces any avatar left on a recycled row.
			holder.iv_head.setImageResource(R.drawable.head_no);
		}

		// 列表项单击事件
		holder.ll_contact_info.setTag(mContent);
		// A new listener is bound on every getView, and it always reports the action "SHARE".
		holder.ll_contact_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myContactSearchListener.onItemClick(position, "SHARE");
			}
		});

		return view;
	}

	static final class ViewHolder {
		LinearLayout ll_contact_info;
		ImageView iv_head;
		TextView tv_name;
		View view_line;
		int position;
	}

	/**
	 * Callback for row taps; the second argument carries the action string.
	 */
	public interface IMyContactSearchListener {

		public void onItemClick(int position, String viewId);

	}
}
