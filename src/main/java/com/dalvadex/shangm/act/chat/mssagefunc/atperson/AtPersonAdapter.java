/*
 * Adapts the activity's Contact list to rows showing an avatar and a display name. Tapping a row
 * sends the chosen Contact as a local broadcast with the chat member action and then finishes the
 * activity. It holds the same list instance the activity appends to, so its count follows that
 * list after notifyDataSetChanged.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.atperson;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

public class AtPersonAdapter extends BaseAdapter {

	private AtPersonAct act;
	/**
	 * Shared with the activity, not copied; getCount and getView read it directly.
	 */
	private List<Contact> list = null;
	private ImageLoader mLoader;

	public AtPersonAdapter(AtPersonAct act, List<Contact> list) {
		super();
		this.act = act;
		this.list = list;
		mLoader = ImageLoader.getInstance();
	}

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
		final Contact mem = list.get(position);
		ViewHolder holder;
		// Rows are recycled: a new row is inflated only when none is supplied, and its views are
		// cached in a ViewHolder stored as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(R.layout.item_remove_mem, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.ll_contact_info = (LinearLayout) convertView.findViewById(R.id.ll_contact_info);
			holder.view_line = convertView.findViewById(R.id.view_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The divider is hidden on the first row and shown on all others, which also resets
		// recycled rows.
		if (position == 0) {
			holder.view_line.setVisibility(View.GONE);
		} else {
			holder.view_line.setVisibility(View.VISIBLE);
		}
		// Display name falls back from note to nm to tel; with an empty note and a set nm the nm
		// is shown, and with all three empty the text is cleared.
		if (!StringUtils.isEmpty(mem.getNote())) {
			holder.tv_name.setText(mem.getNote());
		} else if (!StringUtils.isEmpty(mem.getNm())) {
			holder.tv_name.setText(mem.getNm());
		} else if (!StringUtils.isEmpty(mem.getTel())) {
			holder.tv_name.setText(mem.getTel());
		} else {
			holder.tv_name.setText("");
		}
		// Loads the avatar URL through the shared ImageLoader, or shows head_no when there is
		// none.
		if (!StringUtils.isEmpty(mem.getImg())) {
			mLoader.displayImage(mem.getImg(), holder.iv_head, ImageUtil.getHeadFOptionsInstance());
		} else {
			holder.iv_head.setImageResource(R.drawable.head_no);
		}

		// The row's current contact is stored on the view tag and read back on click, so a
		// recycled row sends the contact it now shows.
		holder.ll_contact_info.setTag(mem);
		holder.ll_contact_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent chance_it = new Intent("com.dalvadex.shangm.action.ACTION_CHAT_CHANCE_MEMNER");
				chance_it.putExtra("contact", (Contact) v.getTag());
				LocalBroadcastManager.getInstance(act).sendBroadcast(chance_it);
				// The activity is closed right after the broadcast; any receiver must be
				// registered with LocalBroadcastManager to get the contact.
				act.finish();
			}
		});
		return convertView;
	}

	static final class ViewHolder {
		TextView tv_name;
		ImageView iv_head;
		LinearLayout ll_contact_info;
		View view_line;
	}

}
