package com.dalvadex.shangm.act.publicfunc;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * In a full-screen (translucent status bar) window the window does not shrink for the soft
 * keyboard, so an input at the bottom would be covered. This sizes the given content view to the
 * part of the window left visible while the keyboard is up, and gives it back its own height when
 * the keyboard goes.
 */
public class AndroidBug5497Workaround {

	private final View content;
	private final int originalHeight;
	private int usableHeightPrevious;

	public static void assistActivity(View content) {
		new AndroidBug5497Workaround(content);
	}

	private AndroidBug5497Workaround(View content) {
		this.content = content;
		this.originalHeight = content.getLayoutParams().height;
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resizeContent();
			}
		});
	}

	private void resizeContent() {
		Rect r = new Rect();
		content.getWindowVisibleDisplayFrame(r);
		int usableHeightNow = r.bottom;
		if (usableHeightNow == usableHeightPrevious) {
			return;
		}
		usableHeightPrevious = usableHeightNow;
		int fullHeight = content.getRootView().getHeight();
		ViewGroup.LayoutParams lp = content.getLayoutParams();
		// A covered quarter of the window or more means the keyboard is up.
		if (fullHeight - usableHeightNow > fullHeight / 4) {
			int[] location = new int[2];
			content.getLocationInWindow(location);
			lp.height = usableHeightNow - location[1];
		} else {
			lp.height = originalHeight;
		}
		content.requestLayout();
	}
}
