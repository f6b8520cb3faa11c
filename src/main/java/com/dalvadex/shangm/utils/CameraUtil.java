package com.dalvadex.shangm.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera permission check and saving of taken or edited pictures.
 */
public class CameraUtil {

	/** Whether the app may use the camera. */
	public static boolean checkCameraPermission(Context context) {
		return PermissionUtils.hasCanRecordVideo(context);
	}

	/** Saves the bitmap as a JPEG at full quality, creating the folder when needed. */
	public static void saveBitmap(String path, Bitmap bitmap) {
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
