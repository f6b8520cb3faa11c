package com.dalvadex.shangm.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.shangm.act.view.LinkMovementClickMethod;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the links, topics, phone numbers and keywords of a text into tappable coloured spans. A
 * tap hands over the span's text followed by a marker naming its kind:
 * "link111" for a web address with http:// or https://, "link112" for one starting with www.,
 * "subject111" for a topic written #topic# (the # signs included), "fixphone112" for a fixed
 * line with extension (010-12345678-123), "fixphone111" for any other fixed line (010-12345678)
 * or mobile number (13912345678), and "keyword111" for each given keyword. Kinds are found in
 * that order and a later kind never overlaps an earlier span.
 */
public class TextUrlUtil {

	private static final String URL_CHARS = "[A-Za-z0-9\\-._~:/?#@!$&'*+,;=%]";
	private static final Pattern LINK = Pattern.compile("https?://" + URL_CHARS + "+");
	private static final Pattern WWW = Pattern.compile("(?<![/.A-Za-z0-9])www\\.[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)+" + URL_CHARS + "*");
	private static final Pattern SUBJECT = Pattern.compile("#[^#\\s][^#\\n]*#");
	private static final Pattern EXT_PHONE = Pattern.compile("(?<!\\d)0\\d{2,3}-\\d{7,8}-\\d{1,6}(?!\\d)");
	private static final Pattern PHONE = Pattern.compile("(?<!\\d)(1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8})(?!\\d)");

	public static void dealContent(SpannableString s, TextView textView, int colorId, List<String> keywords, OnClickString onClickString) {
		int color = textView.getResources().getColor(colorId);
		mark(s, LINK, "link111", color, onClickString);
		mark(s, WWW, "link112", color, onClickString);
		mark(s, SUBJECT, "subject111", color, onClickString);
		mark(s, EXT_PHONE, "fixphone112", color, onClickString);
		mark(s, PHONE, "fixphone111", color, onClickString);
		if (keywords != null) {
			for (String keyword : keywords) {
				if (keyword != null && keyword.length() > 0) {
					mark(s, Pattern.compile(Pattern.quote(keyword)), "keyword111", color, onClickString);
				}
			}
		}
		textView.setText(s);
		textView.setMovementMethod(LinkMovementClickMethod.getInstance());
	}

	private static void mark(SpannableString s, Pattern pattern, final String marker, final int color, final OnClickString onClickString) {
		Matcher m = pattern.matcher(s);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			if (marker.startsWith("link")) {
				// Punctuation ending a sentence is not part of the address.
				while (end > start && ".,;:!?'".indexOf(s.charAt(end - 1)) >= 0) {
					end--;
				}
			}
			if (s.getSpans(start, end, ClickableSpan.class).length > 0) {
				continue;
			}
			final String text = s.subSequence(start, end).toString();
			s.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					onClickString.OnClick(text + marker);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(color);
					ds.setUnderlineText(false);
				}
			}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	public interface OnClickString {
		void OnClick(String s);
	}
}
