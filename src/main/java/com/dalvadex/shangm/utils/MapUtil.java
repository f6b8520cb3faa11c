package com.dalvadex.shangm.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalvadex.shangm.app.MyApp;

import java.io.File;

/**
 * Hands a route to an installed map app (AMap or Baidu Map) through the URIs those apps accept.
 */
public class MapUtil {

	/** Whether the app with this package is installed, judged by its data folder beside this app's own (/data/data on a device). */
	public static boolean isInstallByRead(String packageName) {
		return new File(new File(MyApp.getContext().getApplicationInfo().dataDir).getParentFile(), packageName).exists();
	}

	/**
	 * Opens AMap navigation to lat/lon:
	 * androidamap://navi?sourceApplication=…&poiname=…&lat=…&lon=…&dev=…&style=…
	 */
	public static void goToNaviActivity(Context context, String sourceApplication, String poiname, String lat, String lon,
			String dev, String style) {
		StringBuilder uri = new StringBuilder("androidamap://navi?");
		append(uri, "sourceApplication", sourceApplication);
		append(uri, "poiname", poiname);
		append(uri, "lat", lat);
		append(uri, "lon", lon);
		append(uri, "dev", dev);
		append(uri, "style", style);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage("com.autonavi.minimap");
		context.startActivity(intent);
	}

	/**
	 * Opens a Baidu Map route from origin to destination ("lat,lng" or a place name):
	 * baidumap://map/direction?origin=…&destination=…&mode=…&…&src=…
	 */
	public static void goToBaiduActivity(Context context, String origin, String destination, String mode, String region,
			String originRegion, String destinationRegion, String coordType, String zoom, String src) {
		StringBuilder uri = new StringBuilder("baidumap://map/direction?");
		append(uri, "origin", origin);
		append(uri, "destination", destination);
		append(uri, "mode", mode);
		append(uri, "region", region);
		append(uri, "origin_region", originRegion);
		append(uri, "destination_region", destinationRegion);
		append(uri, "coord_type", coordType);
		append(uri, "zoom", zoom);
		append(uri, "src", src);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
		intent.setPackage("com.baidu.BaiduMap");
		context.startActivity(intent);
	}

	/** Adds name=value, encoded; null or empty values are left out. */
	private static void append(StringBuilder uri, String name, String value) {
		if (value == null || value.length() == 0) {
			return;
		}
		if (uri.charAt(uri.length() - 1) != '?') {
			uri.append('&');
		}
		uri.append(name).append('=').append(Uri.encode(value));
	}
}
