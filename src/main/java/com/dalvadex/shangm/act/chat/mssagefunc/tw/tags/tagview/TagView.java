package com.dalvadex.shangm.act.chat.mssagefunc.tw.tags.tagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A rounded chip showing one tag's title; in delete mode a "×" follows the title.
 */
public class TagView extends TextView {

	public TagView(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setStroke((int) density, Color.parseColor("#3F7ECC"));
		bg.setCornerRadius(12 * density);
		setBackground(bg);
		setTextColor(Color.parseColor("#3F7ECC"));
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		setSingleLine(true);
		setPadding((int) (10 * density), (int) (4 * density), (int) (10 * density), (int) (4 * density));
	}

	void show(Tag tag, boolean deleteMode) {
		String title = tag.getTitle() == null ? "" : tag.getTitle();
		setText(deleteMode ? title + " ×" : title);
	}
}
