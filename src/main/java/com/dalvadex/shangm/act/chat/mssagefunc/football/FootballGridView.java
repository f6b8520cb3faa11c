package com.dalvadex.shangm.act.chat.mssagefunc.football;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvadex.shangm.act.view.MyGridView;

/**
 * The goal grid of the football game; all six cells are shown without scrolling.
 */
public class FootballGridView extends MyGridView {

	public FootballGridView(Context context) {
		super(context);
	}

	public FootballGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
