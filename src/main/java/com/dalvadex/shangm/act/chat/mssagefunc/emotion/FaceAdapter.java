package com.dalvadex.shangm.act.chat.mssagefunc.emotion;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.send.SendMsgPushFmt;
import com.dalvadex.shangm.model.group.expression.Expression;

import java.util.List;

/**
 * One page of the 7 x 3 emoji grid. Null entries pad a short page and stay blank; tapping an
 * emoji puts it into the input field through SendMsgPushFmt.sendGenerExpression.
 */
public class FaceAdapter extends BaseAdapter {
	private List<Expression> list;
	private SendMsgPushFmt fmt;
	private LayoutInflater mInflater;
	private int layout;

	public FaceAdapter(List<Expression> list, SendMsgPushFmt fmt) {
		this(list, fmt, R.layout.item_face);
	}

	/** A grid page of the same kind whose cells use another layout (with a tv_text). */
	protected FaceAdapter(List<Expression> list, SendMsgPushFmt fmt, int layout) {
		this.list = list;
		this.fmt = fmt;
		this.layout = layout;
		mInflater = LayoutInflater.from(fmt.getActivity());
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
			convertView = mInflater.inflate(layout, null);
			holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Expression expression = list.get(position);
		if (expression != null) {
			holder.tv_text.setText(FaceConversionUtil.getInstace().addFace(fmt.getActivity(),
					expression.getId(), expression.getCharacter()));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fmt.sendGenerExpression(expression);
				}
			});
		} else {
			holder.tv_text.setText("");
			convertView.setOnClickListener(null);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_text;
	}
}
