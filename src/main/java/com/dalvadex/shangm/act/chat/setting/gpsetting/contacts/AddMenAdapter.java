package com.dalvadex.shangm.act.chat.setting.gpsetting.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

/**
 * 添加群成员 -- friends sorted A-Z with a letter header on the first row of each letter and a
 * check box. A contact is checked while its oid is in AddMemListAct.imgMap; a tap goes to
 * changeFriend.
 */
public class AddMenAdapter extends BaseAdapter implements SectionIndexer {
	private AddMemListAct act;
	private List<Contact> list;
	private ImageLoader mLoader;
	private DisplayImageOptions head_options;
	private LayoutInflater mInflater;

	public AddMenAdapter(MyApp mApp, AddMemListAct act, List<Contact> list) {
		this(act, list);
		this.act = act;
	}

	protected AddMenAdapter(Context mContext, List<Contact> list) {
		this.list = list;
		mLoader = ImageLoader.getInstance();
		head_options = ImageUtil.getHeadFOptionsInstance();
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Whether the contact is picked.
	 */
	protected boolean isChecked(Contact cnt) {
		return act.imgMap.containsKey(cnt.getOid());
	}

	/**
	 * Picks the contact or drops it again.
	 */
	protected void changeFriend(Contact cnt) {
		act.changeFriend(cnt);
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_add_men, null);
			holder.tv_first_char = (TextView) convertView.findViewById(R.id.tv_first_char);
			holder.ll_contact_info = (LinearLayout) convertView.findViewById(R.id.ll_contact_info);
			holder.iv_selete = (ImageView) convertView.findViewById(R.id.iv_selete);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.view_line = convertView.findViewById(R.id.view_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Contact cnt = list.get(position);
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.tv_first_char.setVisibility(View.VISIBLE);
			holder.tv_first_char.setText(sortLetter(cnt));
			holder.view_line.setVisibility(View.GONE);
		} else {
			holder.tv_first_char.setVisibility(View.GONE);
			holder.view_line.setVisibility(View.VISIBLE);
		}
		if (!StringUtils.isEmpty(cnt.getNote())) {
			holder.tv_name.setText(cnt.getNote());
		} else if (!StringUtils.isEmpty(cnt.getNm())) {
			holder.tv_name.setText(cnt.getNm());
		} else if (!StringUtils.isEmpty(cnt.getTel())) {
			holder.tv_name.setText(cnt.getTel());
		} else {
			holder.tv_name.setText("");
		}
		if (!StringUtils.isEmpty(cnt.getImg())) {
			mLoader.displayImage(cnt.getImg(), holder.iv_head, head_options);
		} else {
			holder.iv_head.setImageResource(R.drawable.head_no);
		}
		holder.iv_selete.setImageResource(isChecked(cnt)
				? R.drawable.icon_admin_checkbox_selected : R.drawable.icon_checkbox);
		holder.ll_contact_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFriend(cnt);
			}
		});
		return convertView;
	}

	/**
	 * The contact's sort letter, "#" when it has none or it is not A-Z.
	 */
	private static String sortLetter(Contact cnt) {
		String s = cnt.getSortLetters();
		if (s == null || !s.matches("[A-Z]")) {
			return "#";
		}
		return s;
	}

	@Override
	public int getSectionForPosition(int position) {
		return sortLetter(list.get(position)).charAt(0);
	}

	/**
	 * The first row of the section, -1 when no contact has that letter.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (sortLetter(list.get(i)).charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	static class ViewHolder {
		TextView tv_first_char, tv_name;
		LinearLayout ll_contact_info;
		ImageView iv_head, iv_selete;
		View view_line;
	}
}
