package com.dalvadex.shangm.utils;

import java.io.File;

/**
 * Size of a file or folder in a chosen unit.
 */
public class FileSizeUtil {

	/**
	 * Size of the file, or of everything inside the folder, in B (1), KB (2), MB (3) or GB (4),
	 * 1024-based and rounded to two decimals: 5,242,880 bytes as type 3 gives 5.0, and 1,500 bytes
	 * as type 2 gives 1.46. A missing path has size 0.
	 */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		long bytes = sizeOf(new File(filePath));
		double value;
		switch (sizeType) {
		case 2:
			value = bytes / 1024.0;
			break;
		case 3:
			value = bytes / 1048576.0;
			break;
		case 4:
			value = bytes / 1073741824.0;
			break;
		default:
			value = bytes;
			break;
		}
		return Math.round(value * 100) / 100.0;
	}

	private static long sizeOf(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long total = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				total += sizeOf(child);
			}
		}
		return total;
	}
}
