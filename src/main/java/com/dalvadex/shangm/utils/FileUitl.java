package com.dalvadex.shangm.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUitl {

	/** Length of the file in bytes; 0 when it does not exist. */
	public static long getFileSize(File file) {
		return file.length();
	}
}
