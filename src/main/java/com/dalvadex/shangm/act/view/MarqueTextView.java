package com.dalvadex.shangm.act.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvadex.shangm.utils.AutoHorizontalScrollTextView;

/**
 * The scrolling one-line text of the football card; it behaves as AutoHorizontalScrollTextView.
 */
public class MarqueTextView extends AutoHorizontalScrollTextView {

	public MarqueTextView(Context context) {
		super(context);
	}

	public MarqueTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
