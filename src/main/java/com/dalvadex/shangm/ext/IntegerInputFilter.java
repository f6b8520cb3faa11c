package com.dalvadex.shangm.ext;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a field hold only a whole number of digits below the given bound; any edit that would
 * put another character in, or reach the bound, is refused. With a bound of 6, "5" is accepted
 * and "6" or "12" is not.
 */
public class IntegerInputFilter implements InputFilter {

	private final double maxValue;

	public IntegerInputFilter(double maxValue) {
		this.maxValue = maxValue;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		if (result.length() == 0) {
			return null;
		}
		if (!result.matches("\\d+") || Double.parseDouble(result) >= maxValue) {
			return dest.subSequence(dstart, dend);
		}
		return null;
	}
}
