package com.dalvadex.shangm.act.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The picture grid of feed rows; shows all its rows like MyGridView.
 */
public class MyRcmtGridView extends MyGridView {

	public MyRcmtGridView(Context context) {
		super(context);
	}

	public MyRcmtGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
