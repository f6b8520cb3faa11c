/*
 * Formats doubles as text: numberFormat rounds to a whole number with thousands grouping
 * (1234567.6 gives "1,234,568" in a US locale), while formatFloatNumber always shows two decimals
 * with a dot, and "0.00" for zero.
 */
package com.dalvadex.shangm.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NunberUtils {
	public static String numberFormat(double num){
		DecimalFormat df = new DecimalFormat("###,###");
		System.out.println(df.format(num));
		return df.format(num);
	}
	
	public static String formatFloatNumber(double value) {
		String str = "0.00";
		if (value != 0.00) {
			DecimalFormat df = new DecimalFormat("########0.00", new DecimalFormatSymbols(Locale.US));
			str = df.format(value);
		}
		return str;
	}
}
