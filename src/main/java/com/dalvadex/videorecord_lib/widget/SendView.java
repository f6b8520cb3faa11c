package com.dalvadex.videorecord_lib.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The two round buttons shown after a take: backLayout ("返回", discard) and selectLayout ("发送",
 * send). startAnim shows them and moves them apart from the centre by a quarter of the parent's
 * width; stopAnim hides them.
 */
public class SendView extends RelativeLayout {

	public RelativeLayout backLayout;
	public RelativeLayout selectLayout;

	public SendView(Context context) {
		this(context, null);
	}

	public SendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		backLayout = button(context, "返回", Color.WHITE, Color.BLACK);
		selectLayout = button(context, "发送", Color.parseColor("#3F7ECC"), Color.WHITE);
		setVisibility(GONE);
	}

	private RelativeLayout button(Context context, String label, int fill, int textColor) {
		int size = (int) (70 * getResources().getDisplayMetrics().density);
		RelativeLayout layout = new RelativeLayout(context);
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.OVAL);
		bg.setColor(fill);
		layout.setBackground(bg);
		TextView text = new TextView(context);
		text.setText(label);
		text.setTextColor(textColor);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		text.setGravity(Gravity.CENTER);
		layout.addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LayoutParams lp = new LayoutParams(size, size);
		lp.addRule(CENTER_IN_PARENT);
		addView(layout, lp);
		return layout;
	}

	public void startAnim() {
		setVisibility(VISIBLE);
		// Measured by the parent: a view hidden since it was built has not been laid out yet.
		float distance = ((View) getParent()).getWidth() / 4f;
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(backLayout, "translationX", 0, -distance),
				ObjectAnimator.ofFloat(selectLayout, "translationX", 0, distance));
		set.setDuration(250).start();
	}

	public void stopAnim() {
		backLayout.setTranslationX(0);
		selectLayout.setTranslationX(0);
		setVisibility(GONE);
	}
}
