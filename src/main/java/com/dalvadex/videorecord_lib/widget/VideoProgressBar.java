package com.dalvadex.videorecord_lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring around the record button that fills clockwise as progress goes from 0 to mMaxProgress.
 * Reaching mMaxProgress is reported once per run; a cancelled bar is empty until the next
 * progress is set.
 */
public class VideoProgressBar extends View {

	public long mMaxProgress = 600;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;
	private boolean cancel = true;
	private boolean endReported;
	private OnProgressEndListener onProgressEndListener;

	public VideoProgressBar(Context context) {
		this(context, null);
	}

	public VideoProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		paint.setColor(Color.parseColor("#3F7ECC"));
	}

	public void setProgress(int progress) {
		this.progress = progress;
		cancel = false;
		if (progress >= mMaxProgress && !endReported) {
			endReported = true;
			if (onProgressEndListener != null) {
				onProgressEndListener.onProgressEndListener();
			}
		}
		invalidate();
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
		if (cancel) {
			progress = 0;
			endReported = false;
		}
		invalidate();
	}

	public void setOnProgressEndListener(OnProgressEndListener listener) {
		onProgressEndListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cancel || mMaxProgress <= 0) {
			return;
		}
		float half = paint.getStrokeWidth() / 2;
		oval.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawArc(oval, -90, 360f * Math.min(progress, mMaxProgress) / mMaxProgress, false, paint);
	}

	public interface OnProgressEndListener {
		void onProgressEndListener();
	}
}
