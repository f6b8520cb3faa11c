package com.dalvadex.shangm.act.view.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvadex.shangm.model.group.time.TimeLine;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Horizontal day ruler. Each tick is one value from min to max in steps of the set step; the
 * value under the centre line is the picked one. After initDatas the ticks are the days from the
 * first to the last time line date, and days that have messages are drawn long and labelled.
 * Dragging reports each new value with type 0, a value set by initViewParam is reported with
 * type 1, and lifting the finger reports the end of scrolling.
 */
public class ScaleRulerView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<String> days = new ArrayList<String>();
	private final Set<String> daysWithData = new HashSet<String>();
	private int value, minValue, maxValue, perValue = 1;
	private float tickSpace;
	private float lastX, dragged;
	private OnValueChangeListener listener;

	public ScaleRulerView(Context context) {
		this(context, null);
	}

	public ScaleRulerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tickSpace = 12 * getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void initDatas(Context context, List<TimeLine> times, int position) {
		days.clear();
		daysWithData.clear();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		if (times != null && times.size() > 0) {
			try {
				Calendar day = Calendar.getInstance();
				day.setTime(sdf.parse(times.get(0).getDate()));
				Calendar last = Calendar.getInstance();
				last.setTime(sdf.parse(times.get(times.size() - 1).getDate()));
				while (!day.after(last)) {
					days.add(sdf.format(day.getTime()));
					day.add(Calendar.DAY_OF_MONTH, 1);
				}
			} catch (ParseException e) {
				days.clear();
			}
			for (TimeLine t : times) {
				daysWithData.add(t.getDate());
			}
		}
		minValue = 0;
		maxValue = Math.max(0, days.size() - 1);
		perValue = 1;
		value = Math.max(minValue, Math.min(maxValue, position));
		invalidate();
	}

	public void initViewParam(int defaultValue, int maxValue, int minValue, int perValue) {
		this.maxValue = maxValue;
		this.minValue = minValue;
		this.perValue = perValue;
		setValue(defaultValue, 1);
	}

	public int getValue() {
		return value;
	}

	public void setValueChangeListener(OnValueChangeListener listener) {
		this.listener = listener;
	}

	private void setValue(int newValue, int type) {
		newValue = Math.max(minValue, Math.min(maxValue, newValue));
		if (newValue != value) {
			value = newValue;
			if (listener != null) {
				listener.onValueChange(value, type);
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			dragged = 0;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left brings later days under the centre line.
			dragged += lastX - event.getX();
			lastX = event.getX();
			int steps = (int) (dragged / tickSpace);
			if (steps != 0) {
				dragged -= steps * tickSpace;
				setValue(value + steps * perValue, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragged = 0;
			invalidate();
			if (listener != null) {
				listener.onScrollingFinished(this);
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getWidth() / 2f;
		float height = getHeight();
		float shortTick = height / 5;
		float longTick = height / 3;
		paint.setStrokeWidth(getResources().getDisplayMetrics().density);
		for (int v = minValue; v <= maxValue; v += Math.max(1, perValue)) {
			float x = center + (v - value) / (float) Math.max(1, perValue) * tickSpace - dragged;
			if (x < -tickSpace || x > getWidth() + tickSpace) {
				continue;
			}
			String day = v < days.size() ? days.get(v) : null;
			boolean hasData = day != null && daysWithData.contains(day);
			paint.setColor(hasData ? Color.parseColor("#3F7ECC") : Color.parseColor("#BBBBBB"));
			canvas.drawLine(x, 0, x, hasData ? longTick : shortTick, paint);
			if (hasData) {
				canvas.drawText(day.substring(5), x, longTick - paint.ascent() + 2, paint);
			}
		}
		paint.setColor(Color.parseColor("#FF5000"));
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		canvas.drawLine(center, 0, center, height / 2, paint);
	}

	public interface OnValueChangeListener {
		void onValueChange(int value, int type);

		void onScrollingFinished(ScaleRulerView view);
	}
}
