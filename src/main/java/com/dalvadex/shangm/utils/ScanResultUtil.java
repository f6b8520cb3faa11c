/*
 * Extracts identifiers from scanned QR text. scanCode takes the segment after the last "/p/", and
 * scanQcToGroupCode splits group text at the last "&g=" marker.
 */
package com.dalvadex.shangm.utils;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫码处理工具类
 *
 */
public class ScanResultUtil {
	public static Context mContext;
	public static String qrc;
	public static Intent intent;

	public static String scanCode(Context mContext, String result) {
		int start = result.lastIndexOf("/p/");
		int end = result.length();
		// Keeps the text after "/p/" and cuts it at the first "/" or, when there is none, at the
		// first "?". For example, ".../p/AB12/x" and ".../p/AB12?y=1" both give "AB12". Without
		// "/p/", lastIndexOf gives -1 and the substring starts at index 2, so "abcd" yields "cd".
		String s = result.substring(start + 3, end);
		String code = "";
		if (s.indexOf("/") > -1) {
			String[] ss = s.split("/");
			// A remainder of only slashes, such as "/", splits into an empty array, leaving code
			// empty.
			if (ss != null && ss.length > 0) {
				code = ss[0];
			}
		} else if (s.indexOf("?") > -1) {
			String[] ss = s.split("\\?");
			if (ss != null && ss.length > 0) {
				code = ss[0];
			}
		} else {
			code = s;
		}
		return code;
	}

	/**
	 * 生成圈子二维码，获取二维码中存储的数据（圈子code,圈子名称）
	 * 
	 * @param mContext
	 * @param qc
	 * @return
	 */
	public static List<String> scanQcToGroupCode(Context mContext, String qc) {
		List<String> result = new ArrayList<String>();
		int index = qc.lastIndexOf("&g=");
		if (index != -1) {
			// With the marker, the list holds the text before it and the decodeRole result of the
			// text after it. Without the marker, the list holds one element: the whole input.
			result.add(qc.substring(0, index));
			result.add(StringUtils.decodeRole(qc.substring(index + 3, qc.length()), 1));
		} else {
			result.add(qc);
		}
		return result;
	}
}
