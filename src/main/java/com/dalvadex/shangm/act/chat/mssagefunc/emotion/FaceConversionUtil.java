package com.dalvadex.shangm.act.chat.mssagefunc.emotion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * Puts expressions into typed text. An expression is its text (e.g. "[微笑]") with, where the
 * app bundles the picture drawable "emoji_&lt;id&gt;", that picture shown in its place.
 */
public class FaceConversionUtil {

	private static FaceConversionUtil instance;

	public static FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/** The expression's text, drawn as its 20dp picture when drawable "emoji_&lt;id&gt;" exists. */
	public SpannableStringBuilder addFace(Context context, String id, String character) {
		SpannableStringBuilder builder = new SpannableStringBuilder(character);
		int resId = context.getResources().getIdentifier("emoji_" + id, "drawable", context.getPackageName());
		if (resId != 0 && character.length() > 0) {
			Drawable face = context.getResources().getDrawable(resId);
			int size = (int) (20 * context.getResources().getDisplayMetrics().density);
			face.setBounds(0, 0, size, size);
			builder.setSpan(new ImageSpan(face), 0, character.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
