/*
 * Adapts a list of SelectOption to rows of a ListView, showing each option's value text and a
 * divider under every row except the last. Rows are recycled through a SelectItemHolder kept as
 * the view tag. Each bind installs a click listener that passes the row's position to
 * IOnSelectItemListener. The list is held by reference, so changes the owner makes appear after
 * notifyDataSetChanged.
 */
package com.dalvadex.shangm.act.publicfunc.selection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.model.selection.SelectOption;

import java.util.List;

public class SelectDialogFragmentAdapter extends BaseAdapter {

	private Context mContext;
	private List<SelectOption> options;
	private IOnSelectItemListener onSelectItemListener;
	private boolean beIcon;

	public SelectDialogFragmentAdapter(Context mContext,
			List<SelectOption> options, IOnSelectItemListener onSelectItemListener,boolean beIcon) {
		this.mContext = mContext;
		this.options = options;
		this.onSelectItemListener = onSelectItemListener;
		this.beIcon = beIcon;
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SelectItemHolder holder;

		// Only a newly inflated row looks up its child views; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			holder = new SelectItemHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.act_select_option_item, null);
			holder.ll_item_id = (LinearLayout) convertView
					.findViewById(R.id.ll_item_id);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_val = (TextView) convertView.findViewById(R.id.tv_val);
			holder.view_line = (View) convertView.findViewById(R.id.view_line);
			convertView.setTag(holder);
		} else {
			holder = (SelectItemHolder) convertView.getTag();
		}
		SelectOption option = options.get(position);
		holder.iv_icon.setVisibility(View.GONE);
		holder.tv_val.setText(option.getVal());

		// A new listener is set on every bind, so a recycled row reports its current position
		// rather than the one it was first built for.
		holder.ll_item_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelectItemListener.onSelectItem(position);
			}
		});
		// hide the divider under the last item
		if(options.size()>0&&position==options.size()-1){
			holder.view_line.setVisibility(View.GONE);			
		}else {
			// Both branches are needed because a recycled row may still have its divider hidden.
			// With 3 options, position 2 hides the divider and positions 0 and 1 show it.
			holder.view_line.setVisibility(View.VISIBLE);			
		}
		return convertView;
	}

	class SelectItemHolder {
		private LinearLayout ll_item_id;
		private ImageView iv_icon;
		private TextView tv_val;
		private View view_line;
	}

	public interface IOnSelectItemListener {
		public void onSelectItem(int pos);
	}
}
