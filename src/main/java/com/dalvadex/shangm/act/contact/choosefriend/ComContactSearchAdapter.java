package com.dalvadex.shangm.act.contact.choosefriend;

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

import java.util.List;

/**
 * Search results of ComSearchContactAct; a tap returns the contact through searchContact.
 */
public class ComContactSearchAdapter extends BaseAdapter {
	private ComSearchContactAct act;
	private List<Contact> list;
	private ImageLoader mLoader;
	private DisplayImageOptions head_options;

	public ComContactSearchAdapter(MyApp mApp, ComSearchContactAct act, List<Contact> list) {
		this.act = act;
		this.list = list;
		mLoader = ImageLoader.getInstance();
		head_options = ImageUtil.getHeadFOptionsInstance();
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(act).inflate(R.layout.item_search_contact, null);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
			holder.ll_contact_info = (LinearLayout) view.findViewById(R.id.ll_contact_info);
			holder.view_line = view.findViewById(R.id.view_line);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final Contact cnt = list.get(position);
		holder.view_line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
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
		holder.ll_contact_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.searchContact(cnt);
			}
		});
		return view;
	}

	static final class ViewHolder {
		TextView tv_name;
		ImageView iv_head;
		LinearLayout ll_contact_info;
		View view_line;
	}
}
