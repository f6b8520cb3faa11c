package com.dalvadex.shangm.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Version and device facts the app reports to the backend.
 */
public class AppInfoUtil {

    /**
     * The installed versionCode, 0 if the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * "Android <release>,<maker> <model>,<versionName>", e.g. "Android 9,Xiaomi MI 8,1.0".
     */
    public static String getMechineInfo(Context context) {
        PackageInfo info = getPackageInfo(context);
        return "Android " + Build.VERSION.RELEASE + "," + Build.MANUFACTURER + " " + Build.MODEL + ","
                + (info == null ? "" : info.versionName);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
