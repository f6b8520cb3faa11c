package com.dalvadex.shangm.act.contact.mygroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

/**
 * 我的群组: one row per group (icon and name). Clicks report only the position, which the
 * listener resolves against its own list.
 */
public class MyGroupAdapter extends BaseAdapter {
	private Context mContext;
	private List<SyLR> list;
	private IMyGroupListener listener;

	public MyGroupAdapter(Context mContext, List<SyLR> list, IMyGroupListener listener) {
		this.mContext = mContext;
		this.list = list;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
			view = LayoutInflater.from(mContext).inflate(R.layout.item_search_contact, null);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
			holder.ll_contact_info = (LinearLayout) view.findViewById(R.id.ll_contact_info);
			holder.view_line = view.findViewById(R.id.view_line);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		SyLR gp = list.get(position);
		holder.view_line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		holder.tv_name.setText(StringUtils.isEmpty(gp.getNm()) ? "" : gp.getNm());
		if (!StringUtils.isEmpty(gp.getIco())) {
			ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(gp.getIco()), holder.iv_head,
					ImageUtil.getHeadFOptionsInstance());
		} else {
			holder.iv_head.setImageResource(R.drawable.icon_my_groups);
		}
		holder.ll_contact_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(position, "");
			}
		});
		return view;
	}

	public interface IMyGroupListener {
		void onItemClick(int position, String values);
	}

	static final class ViewHolder {
		TextView tv_name;
		ImageView iv_head;
		LinearLayout ll_contact_info;
		View view_line;
	}
}
