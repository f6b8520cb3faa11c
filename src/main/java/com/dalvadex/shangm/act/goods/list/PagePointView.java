/*
 * Draws a row of page dots and rebuilds all its children on each screenChange call. Each call
 * removes every existing child before adding new ones.
 */
package com.dalvadex.shangm.act.goods.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvadex.shangm.R;

public class PagePointView extends LinearLayout {

	
	private Context context;

	public PagePointView(Context context) {
		super(context);
		this.context = context;
	}

	public PagePointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * @brief 根据当前页刷新页码小圆点
	 * @param currentTab
	 *            激活的页面为高亮的小圆点
	 * @param buttonTotal
	 *            页面总数
	 */
	public void screenChange(int currentTab,int buttonTotal) {
		this.removeAllViews();
		//给每个小圆点后面添加一个空白的图片
		for (int i = 0; i <buttonTotal*2; i++) {
			ImageView cursor = new ImageView(context);
			if (i%2==0) {
				if (i == currentTab*2) {
					cursor.setImageResource(R.drawable.point_select);
				} else {
					cursor.setImageResource(R.drawable.point_white);
				}
			}else{
				cursor.setImageResource(R.drawable.point_normal);
				cursor.setVisibility(View.INVISIBLE);
			}
			this.addView(cursor);
		}
	}

	

}
