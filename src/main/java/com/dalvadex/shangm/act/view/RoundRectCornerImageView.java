package com.dalvadex.shangm.act.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Head pictures of the game cards; drawn with rounded corners like RoundAngleFImageView.
 */
public class RoundRectCornerImageView extends RoundAngleFImageView {

	public RoundRectCornerImageView(Context context) {
		super(context);
	}

	public RoundRectCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
