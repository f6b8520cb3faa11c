/*
 * Binds a list of contacts to item_admin_handler rows for AdminHandlerAct: an avatar from getPic,
 * the name, and a checkbox drawable set from the activity's isAdmin and isSeleted. Like the search
 * adapter, it maps each contact's oid to its row view in viewMap so the activity can reach a row
 * directly. Row clicks are forwarded with their position through AdminSubHandlerListener.
 */
package com.dalvadex.shangm.act.chat.setting.admin;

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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群组管理员设置 -- 管理员、群主适配器
 * 
 */
public class AdminSubAdapter extends BaseAdapter {
	private AdminHandlerAct act;
	private List<Contact> mems = null;
	private ImageLoader mLoader;
	private DisplayImageOptions head_options;
	private LayoutInflater mInflater;
	/**
	 * Maps oid to row view and is written on every getView; when a view is reused, the entry for
	 * it is overwritten by whichever contact was bound last.
	 */
	public Map<String, View> viewMap;
	private AdminSubHandlerListener lister;
	
	public AdminSubAdapter(AdminHandlerAct act, List<Contact> mems, AdminSubHandlerListener lister) {
		this.act = act;
		// Holds the caller's list object, so the caller must change that list in place and call
		// notifyDataSetChanged for the rows to update.
		this.mems = mems;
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
		final SubViewHolder holder;
		// A row view is inflated only when ListView has none to reuse; otherwise the holder stored
		// in its tag is used.
		if (convertView == null) {
			holder = new SubViewHolder();
			convertView = mInflater.inflate(R.layout.item_admin_handler, null);
			holder.ll_fans = (LinearLayout) convertView.findViewById(R.id.ll_fans);
			holder.iv_selete = (ImageView) convertView.findViewById(R.id.iv_selete);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (SubViewHolder) convertView.getTag();
		}
		
		Contact contact = mems.get(position);
		if (contact != null) {
			if (!StringUtils.isEmpty(contact.getPic())) {
				mLoader.displayImage(contact.getPic(), holder.iv_head, head_options);
			}
			if (!StringUtils.isEmpty(contact.getNm())) {
				holder.tv_name.setText(contact.getNm());
			}
			if (act.isAdmin(contact)) {
				holder.iv_selete.setImageResource(R.drawable.icon_admin_checkbox_selected);
			}
			if (act.isSeleted(contact)) {
				holder.iv_selete.setImageResource(R.drawable.icon_checkbox);
			} else {
				holder.iv_selete.setImageResource(R.drawable.icon_admin_checkbox_selected);
			}
			// The click listener is rebound on each call so it carries this row's current
			// position.
			holder.ll_fans.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lister.onItemClick(position, "");
				}
			});
		}
		viewMap.put(contact.getOid(), convertView);
		return convertView;
	}
	
	public class SubViewHolder {
		public LinearLayout ll_fans;
		public ImageView iv_head, iv_selete;
		public TextView tv_name;
	}
	
	/**
	 * Implemented by the owner to receive row taps; this adapter always passes "" as word.
	 */
	public interface AdminSubHandlerListener {
		void onItemClick(int position, String word);
	}
}
