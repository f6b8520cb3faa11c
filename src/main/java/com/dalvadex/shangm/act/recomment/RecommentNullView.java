/*
 * A holder with one separator line and no data to bind; its fillData does nothing.
 */
package com.dalvadex.shangm.act.recomment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvadex.shangm.R;

public class RecommentNullView extends RecyclerView.ViewHolder {
	public View v_line_s;

	public RecommentNullView(View view) {
		super(view);
		v_line_s = view.findViewById(R.id.v_line_s);
	}

	public void fillData() {
	}
}
