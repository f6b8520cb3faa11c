package com.dalvadex.shangm.act.web;

import android.os.Bundle;

/**
 * Order pages (order details, the goods help page): the "url" extra is opened as it comes (the
 * callers already put the token in it) and the "title" extra stays as the title.
 */
public class MyWebAct extends CommonWebAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		title = getIntent().getStringExtra("title");
		super.onCreate(savedInstanceState);
	}
}
