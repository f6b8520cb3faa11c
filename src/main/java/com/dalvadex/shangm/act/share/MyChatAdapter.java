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
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

/**
 * The chats a message can be shared into (single chats, groups, live rooms). The adapter keeps
 * the caller's list, so the caller changes it in place and calls notifyDataSetChanged. A tap
 * reports the row's position with the action "SHARE".
 */
public class MyChatAdapter extends BaseAdapter {
	private Context mContext;
	private List<SyLR> list;
	private ImageLoader mLoader;
	private DisplayImageOptions head_options;
	private IMyChatListener myChatListener;

	public MyChatAdapter(Context mContext, List<SyLR> list, IMyChatListener myChatListener) {
		this.mContext = mContext;
		this.list = list;
		this.mLoader = ImageLoader.getInstance();
		this.head_options = ImageUtil.getHeadOptionsInstance();
		this.myChatListener = myChatListener;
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
		holder.tv_name.setText(gp.getNm() != null ? gp.getNm() : "");
		if (!StringUtils.isEmpty(gp.getIco())) {
			mLoader.displayImage(StringUtils.getThumbBmpUrl(gp.getIco()), holder.iv_head, head_options);
		} else {
			// Reset, so a recycled row does not keep another chat's picture.
			holder.iv_head.setImageResource("10".equals(gp.getTp()) ? R.drawable.head_no : R.drawable.icon_my_groups);
		}
		holder.ll_contact_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myChatListener.onItemClick(position, "SHARE");
			}
		});
		return view;
	}

	static final class ViewHolder {
		LinearLayout ll_contact_info;
		ImageView iv_head;
		TextView tv_name;
		View view_line;
	}

	public interface IMyChatListener {
		/** position is the tapped row; the action is always "SHARE". */
		void onItemClick(int position, String action);
	}
}
