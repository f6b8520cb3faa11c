package com.dalvadex.shangm;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * A text toast as the device makes it for an app that targets SDK 28: with its view (the framework's
 * transient_notification layout), which the app's DialogUtils styles. Robolectric's own makes none.
 */
@Implements(Toast.class)
public class TextToast extends ShadowToast {
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		Resources sys = Resources.getSystem();
		View view = LayoutInflater.from(context).inflate(sys.getIdentifier("transient_notification", "layout", "android"), null);
		((TextView) view.findViewById(sys.getIdentifier("message", "id", "android"))).setText(text);
		toast.setView(view);
		return toast;
	}
}
