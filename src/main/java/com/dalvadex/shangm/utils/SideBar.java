package com.dalvadex.shangm.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Column of index labels ("↑", A–Z, "#" unless set otherwise) beside a contact list. Touching or
 * sliding over a label reports it and shows it in the given text view until the finger lifts.
 */
public class SideBar extends View {

	private String[] labels = { "↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int chosen = -1;
	private TextView textDialog;
	private OnTouchingLetterChangedListener listener;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setLabels(String[] labels) {
		this.labels = labels;
		chosen = -1;
		invalidate();
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (labels.length == 0) {
			return;
		}
		float slot = (float) getHeight() / labels.length;
		paint.setTextSize(Math.min(slot * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < labels.length; i++) {
			paint.setColor(i == chosen ? Color.parseColor("#3F7ECC") : Color.parseColor("#666666"));
			float baseline = slot * i + slot / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(labels[i], getWidth() / 2f, baseline, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (labels.length == 0) {
			return true;
		}
		int index = (int) (event.getY() / getHeight() * labels.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			chosen = -1;
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
		} else if (index != chosen && index >= 0 && index < labels.length) {
			chosen = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(labels[index]);
			}
			if (textDialog != null) {
				textDialog.setText(labels[index]);
				textDialog.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
