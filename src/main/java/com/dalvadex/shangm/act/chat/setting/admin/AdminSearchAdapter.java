/*
 * Binds the activity's showList to item_admin_handler rows. Each row shows a name (falling back to
 * the phone number), an avatar or the default head, and a checkbox whose drawable comes from
 * AdminSearchAct.isAdmin and isSeleted. While binding, it records each contact's row view under
 * its oid in viewMap so the activity can repaint a single checkbox on tap. Every row click is
 * forwarded with its position to the AdminSearchHandlerListener.
 */
package com.dalvadex.shangm.act.chat.setting.admin;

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
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群组管理员设置 -- 搜索列表适配器
 * 
 */
public class AdminSearchAdapter extends BaseAdapter {
	private Context mContext;
	private AdminSearchAct act;
	private List<Contact> mems = null;
	private ImageLoader mLoader;
	private DisplayImageOptions head_options;
	private LayoutInflater mInflater;
	/**
	 * Maps oid to row view and is filled in getView; because ListView reuses views, one view can
	 * end up under several oids, and only the latest binding is current.
	 */
	public Map<String, View> viewMap;
	private AdminSearchHandlerListener lister;

	public AdminSearchAdapter(MyApp mApp, AdminSearchAct act, List<Contact> list,
			AdminSearchHandlerListener lister) {
		this.act = act;
		this.mContext = act;
		// Keeps the caller's list object, so the activity updates the rows by calling clear and
		// addAll on it and then notifyDataSetChanged.
		this.mems = list;
		mLoader = ImageLoader.getInstance();
		head_options = ImageUtil.getHeadFOptionsInstance();
		mInflater = LayoutInflater.from(this.act);
		this.lister = lister;
		viewMap = new HashMap<String, View>();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SearchViewHolder holder;
		// Inflates a new row only when ListView has none to reuse; the holder saved in the tag
		// avoids repeated findViewById calls.
		if (convertView == null) {
			holder = new SearchViewHolder();
			convertView = mInflater.inflate(R.layout.item_admin_handler, null);
			holder.ll_fans = (LinearLayout) convertView.findViewById(R.id.ll_fans);
			holder.iv_selete = (ImageView) convertView.findViewById(R.id.iv_selete);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (SearchViewHolder) convertView.getTag();
		}

		final Contact contact = mems.get(position);
		if (!StringUtils.isEmpty(contact.getNm())) {
			holder.tv_name.setText(contact.getNm());
		} else if (!StringUtils.isEmpty(contact.getTel())) {
			holder.tv_name.setText(contact.getTel());
		} else {
			holder.tv_name.setText("");
		}

		if (!StringUtils.isEmpty(contact.getImg())) {
			mLoader.displayImage(contact.getImg(), holder.iv_head, head_options);
		} else {
			// The default head is set explicitly because a reused view may still show another
			// contact's avatar.
			holder.iv_head.setImageResource(R.drawable.head_no);
		}

		if (contact != null) {
			if (!StringUtils.isEmpty(contact.getImg())) {
				mLoader.displayImage(contact.getImg(), holder.iv_head, head_options);
			}
			if (!StringUtils.isEmpty(contact.getNm())) {
				holder.tv_name.setText(contact.getNm());
			}
			//管理员显示为禁选状态
			if (act.isAdmin(contact)) {
				holder.iv_selete.setImageResource(R.drawable.icon_checkbox_disable);
			} else if (act.isSeleted(contact)) {
				holder.iv_selete.setImageResource(R.drawable.icon_admin_checkbox_selected);
			} else {
				holder.iv_selete.setImageResource(R.drawable.icon_checkbox);
			}
			viewMap.put(contact.getOid(), convertView);

			// The listener is replaced on every bind so it reports this row's current position,
			// which the activity uses as an index into showList.
			holder.ll_fans.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lister.onItemClick(position, "");
				}
			});
		}
		return convertView;
	}

	public class SearchViewHolder {
		public LinearLayout ll_fans;
		public ImageView iv_head, iv_selete;
		public TextView tv_name;
	}

	/**
	 * Callback for row taps; position indexes the adapter's list, and this adapter always passes
	 * "" as word.
	 */
	public interface AdminSearchHandlerListener {
		void onItemClick(int position, String word);
	}
}
