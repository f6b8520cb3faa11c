/*
 * Feeds a list view with a caller-supplied list of TripHisPosition entries, one row per entry, and
 * reuses inflated rows through a ViewHolder kept in each row view's tag. Each row's text is the
 * entry's sta, ct, dist and des values joined in that order with no separator, with empty values
 * skipped.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.tw;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.model.hispositon.TripHisPosition;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

public class TwHistoryPositionActAdapter extends BaseAdapter {

	private TwHistoryPositionAct act;
	private List<TripHisPosition> list = null;
	/**
	 * The list is stored as given, so changes the owner makes to it show up after
	 * notifyDataSetChanged; the activity serves as the context for inflating rows.
	 */
	public TwHistoryPositionActAdapter(TwHistoryPositionAct act, List<TripHisPosition> list) {
		this.act = act;
		this.list = list;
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
		ViewHolder hodler = null;
		// A null convertView means no row can be recycled, so a new one is inflated and its holder
		// is attached; otherwise the holder saved in the tag avoids another findViewById.
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(R.layout.item_his_position, null);
			hodler.tv_title = convertView.findViewById(R.id.tv_title);
			
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		TripHisPosition hisPosition = list.get(position);
		if (hisPosition != null) {
			StringBuilder posi = new StringBuilder();
			// For example, sta "A", an empty ct, dist "B" and des "C" give "ABC"; the text is set
			// only when the joined result is non-empty.
			if (!StringUtils.isEmpty(hisPosition.getSta())) posi.append(hisPosition.getSta());
			if (!StringUtils.isEmpty(hisPosition.getCt())) posi.append(hisPosition.getCt());
			if (!StringUtils.isEmpty(hisPosition.getDist())) posi.append(hisPosition.getDist());
			if (!StringUtils.isEmpty(hisPosition.getDes())) posi.append(hisPosition.getDes());
			if (posi != null && !StringUtils.isEmpty(posi.toString())) {
				hodler.tv_title.setText(posi.toString());
			}
		}
		return convertView;
	}
	
	static final class ViewHolder {
		public TextView tv_title;
	}
}
