package com.dalvadex.shangm.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * External storage state and free space.
 */
public class DiskUtils {

	/** Whether external storage is mounted and writable. */
	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free space on external storage in whole megabytes (1024 × 1024 bytes). */
	public static long getSDFreeMBSize() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return sf.getAvailableBlocksLong() * sf.getBlockSizeLong() / 1024 / 1024;
	}
}
