package com.dalvadex.shangm.act.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture that fits the view and can be zoomed from 1x to 3x by pinching or double-tapping, and
 * panned while zoomed. A single tap is a click and a long press a long click.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 3f;

	private final Matrix imageMatrix = new Matrix();
	private final RectF bounds = new RectF();
	private float zoom = 1f;
	private float lastX, lastY;
	private int lastPointerCount;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomBy((zoom > 1f ? 1f : 2f) / zoom, e.getX(), e.getY());
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** Centres the whole picture in the view at zoom 1. */
	private void fitImage() {
		// ImageView's constructor sets a drawable from the layout before this class's fields
		// exist; onSizeChanged fits it later.
		if (imageMatrix == null) {
			return;
		}
		Drawable d = getDrawable();
		zoom = 1f;
		imageMatrix.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
			float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
			imageMatrix.postScale(scale, scale);
			imageMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2f, (getHeight() - d.getIntrinsicHeight() * scale) / 2f);
		}
		setImageMatrix(imageMatrix);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
		factor = target / zoom;
		zoom = target;
		imageMatrix.postScale(factor, factor, focusX, focusY);
		keepInView();
	}

	/** A picture smaller than the view stays centred; a larger one leaves no gap at its edges. */
	private void keepInView() {
		Drawable d = getDrawable();
		if (d != null) {
			bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			imageMatrix.mapRect(bounds);
			imageMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()), correction(bounds.top, bounds.bottom, getHeight()));
		}
		setImageMatrix(imageMatrix);
	}

	private static float correction(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		Drawable d = getDrawable();
		if (d == null) {
			return false;
		}
		bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		imageMatrix.mapRect(bounds);
		return direction < 0 ? bounds.left < -0.5f : bounds.right > getWidth() + 0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// The pan follows the centre of all fingers; it restarts when a finger is added or lifted.
		float x = 0, y = 0;
		int count = event.getPointerCount();
		int up = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		int used = 0;
		for (int i = 0; i < count; i++) {
			if (i != up) {
				x += event.getX(i);
				y += event.getY(i);
				used++;
			}
		}
		x /= used;
		y /= used;
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && used == lastPointerCount && zoom > 1f) {
			imageMatrix.postTranslate(x - lastX, y - lastY);
			keepInView();
		}
		lastX = x;
		lastY = y;
		lastPointerCount = used;
		return true;
	}
}
