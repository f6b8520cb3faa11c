package com.dalvadex.shangm.ext;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a field hold only an amount of money below the given bound: digits with at most one
 * decimal point and at most two digits after it. Any edit that would break this is refused:
 * "12.34" is accepted, "12.345", "1.2.3" and "a" are not, and with a bound of 20000 neither is
 * "20000".
 */
public class RMBInputFilter implements InputFilter {

	private final double maxValue;

	public RMBInputFilter(double maxValue) {
		this.maxValue = maxValue;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		if (result.length() == 0 || result.equals(".")) {
			return null;
		}
		if (!result.matches("\\d*(\\.\\d{0,2})?") || Double.parseDouble(result) >= maxValue) {
			return dest.subSequence(dstart, dend);
		}
		return null;
	}
}
