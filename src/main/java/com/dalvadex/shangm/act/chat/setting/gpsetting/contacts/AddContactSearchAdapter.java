package com.dalvadex.shangm.act.chat.setting.gpsetting.contacts;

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
 * 搜索添加联系人 -- search results with a check box. The check comes from
 * AddSearchContactAct.isSelected, and a tap goes to its selectOrCancel.
 */
public class AddContactSearchAdapter extends BaseAdapter {
	private AddSearchContactAct act;
	private List<Contact> list;
	private ImageLoader mLoader;
	private DisplayImageOptions head_options;
	private LayoutInflater mInflater;

	public AddContactSearchAdapter(MyApp mApp, AddSearchContactAct act, List<Contact> list) {
		this.act = act;
		this.list = list;
		mLoader = ImageLoader.getInstance();
		head_options = ImageUtil.getHeadFOptionsInstance();
		mInflater = LayoutInflater.from(act);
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
			convertView = mInflater.inflate(R.layout.item_admin_handler, null);
			holder.ll_fans = (LinearLayout) convertView.findViewById(R.id.ll_fans);
			holder.iv_selete = (ImageView) convertView.findViewById(R.id.iv_selete);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Contact cnt = list.get(position);
		if (!StringUtils.isEmpty(cnt.getNm())) {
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
		holder.iv_selete.setImageResource(act.isSelected(cnt.getOid())
				? R.drawable.icon_admin_checkbox_selected : R.drawable.icon_checkbox);
		holder.ll_fans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.selectOrCancel(cnt);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		LinearLayout ll_fans;
		ImageView iv_head, iv_selete;
		TextView tv_name;
	}
}
