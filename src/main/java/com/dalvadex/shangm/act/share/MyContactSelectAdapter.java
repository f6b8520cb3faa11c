package com.dalvadex.shangm.act.share;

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
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

/**
 * Friends to share to, with a letter header on the first row of each sort letter (for the
 * SideBar). The adapter keeps the caller's list. A tap reports the row's position with the action
 * "SHARE".
 */
public class MyContactSelectAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	private List<Contact> list;
	private ImageLoader mLoader;
	private DisplayImageOptions head_options;
	private IMyContactSelectListener myContactSelectListener;

	public MyContactSelectAdapter(Context mContext, List<Contact> list, IMyContactSelectListener myContactSelectListener) {
		this.mContext = mContext;
		this.list = list;
		this.mLoader = ImageLoader.getInstance();
		this.head_options = ImageUtil.getHeadOptionsInstance();
		this.myContactSelectListener = myContactSelectListener;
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_my_contacts, null);
			holder.tv_first_char = (TextView) view.findViewById(R.id.tv_first_char);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
			holder.ll_contact_info = (LinearLayout) view.findViewById(R.id.ll_contact_info);
			holder.view_line = view.findViewById(R.id.view_line);
			holder.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
			// The friend-list row also has a badge and a reward line, which this list never shows.
			view.findViewById(R.id.tv_new_friend_cnt).setVisibility(View.GONE);
			view.findViewById(R.id.ll_rwd_nf_id).setVisibility(View.GONE);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Contact contact = list.get(position);
		String sort = contact.getSortLetters();
		if (!StringUtils.isEmpty(sort) && position == getPositionForSection(getSectionForPosition(position))) {
			holder.tv_first_char.setVisibility(View.VISIBLE);
			holder.tv_first_char.setText(sort.substring(0, 1).toUpperCase());
			holder.view_line.setVisibility(View.GONE);
		} else {
			holder.tv_first_char.setVisibility(View.GONE);
			holder.view_line.setVisibility(View.VISIBLE);
		}
		holder.tv_name.setText(!StringUtils.isEmpty(contact.getNote()) ? contact.getNote()
				: (contact.getNm() != null ? contact.getNm() : ""));
		holder.tv_phone.setVisibility(View.GONE);
		if (!StringUtils.isEmpty(contact.getImg())) {
			mLoader.displayImage(contact.getImg(), holder.iv_head, head_options);
		} else {
			holder.iv_head.setImageResource(R.drawable.head_no);
		}
		holder.ll_contact_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myContactSelectListener.onItemClick(position, "SHARE");
			}
		});
		return view;
	}

	/** The upper-cased first sort letter of the row, 0 when it has none. */
	@Override
	public int getSectionForPosition(int position) {
		String sort = list.get(position).getSortLetters();
		return StringUtils.isEmpty(sort) ? 0 : Character.toUpperCase(sort.charAt(0));
	}

	/** The first row whose sort letter is the given character, or -1. */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sort = list.get(i).getSortLetters();
			if (!StringUtils.isEmpty(sort) && Character.toUpperCase(sort.charAt(0)) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	static final class ViewHolder {
		TextView tv_first_char;
		TextView tv_name;
		ImageView iv_head;
		LinearLayout ll_contact_info;
		View view_line;
		TextView tv_phone;
	}

	public interface IMyContactSelectListener {
		/** position is the tapped row; the action is always "SHARE". */
		void onItemClick(int position, String action);
	}
}
