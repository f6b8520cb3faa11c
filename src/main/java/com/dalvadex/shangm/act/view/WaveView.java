package com.dalvadex.shangm.act.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ripple of circles: while running, a new circle starts every duration / 3 ms at the initial
 * radius and grows to the edge of the view over the duration, fading out as it grows.
 */
public class WaveView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<Long> circleStarts = new ArrayList<Long>();
	private float initialRadius;
	private long duration = 2000;
	private Interpolator interpolator = new LinearInterpolator();
	private boolean running;

	private final Runnable createCircle = new Runnable() {
		@Override
		public void run() {
			if (running) {
				circleStarts.add(System.currentTimeMillis());
				invalidate();
				postDelayed(this, duration / 3);
			}
		}
	};

	public WaveView(Context context) {
		super(context);
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setInitialRadius(float radius) {
		initialRadius = radius;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void setStyle(Paint.Style style) {
		paint.setStyle(style);
	}

	public void start() {
		if (!running) {
			running = true;
			createCircle.run();
		}
	}

	/** Stops new circles; those already growing finish their run. */
	public void stop() {
		running = false;
		removeCallbacks(createCircle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long now = System.currentTimeMillis();
		float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
		int baseAlpha = paint.getAlpha();
		Iterator<Long> it = circleStarts.iterator();
		while (it.hasNext()) {
			float fraction = (now - it.next()) / (float) duration;
			if (fraction >= 1f) {
				it.remove();
				continue;
			}
			float radius = initialRadius + interpolator.getInterpolation(fraction) * (maxRadius - initialRadius);
			paint.setAlpha((int) (baseAlpha * (1f - fraction)));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
			paint.setAlpha(baseAlpha);
		}
		if (!circleStarts.isEmpty()) {
			postInvalidateDelayed(16);
		}
	}
}
