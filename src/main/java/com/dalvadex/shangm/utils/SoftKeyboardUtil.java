package com.dalvadex.shangm.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window for the soft keyboard coming and going.
 */
public class SoftKeyboardUtil {

	/**
	 * Reports every change of the height the keyboard covers at the bottom of the window. The
	 * keyboard counts as shown while the visible part of the window is less than 80% of it.
	 */
	public static void observeSoftKeyboard(Activity activity, final OnSoftKeyboardChangeListener listener) {
		final View decorView = activity.getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			int previousKeyboardHeight = -1;

			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				int height = decorView.getHeight();
				int keyboardHeight = height - rect.bottom;
				if (keyboardHeight != previousKeyboardHeight) {
					previousKeyboardHeight = keyboardHeight;
					boolean visible = height > 0 && (double) (rect.bottom - rect.top) / height < 0.8;
					listener.onSoftKeyBoardChange(keyboardHeight, visible);
				}
			}
		});
	}

	public interface OnSoftKeyboardChangeListener {
		void onSoftKeyBoardChange(int softKeybardHeight, boolean visible);
	}
}
