package com.dalvadex.shangm.act.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The square cell picture of feed and goods grids; measures like SquareImageView.
 */
public class SquareRecmtImageView extends SquareImageView {

	public SquareRecmtImageView(Context context) {
		super(context);
	}

	public SquareRecmtImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
