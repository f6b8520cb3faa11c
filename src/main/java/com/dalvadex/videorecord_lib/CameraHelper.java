package com.dalvadex.videorecord_lib;

import android.hardware.Camera;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Camera helpers shared by the recorder and the app's camera view: opening a camera by facing,
 * choosing a preview/video size for a portrait screen, and naming output files.
 */
public class CameraHelper {

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/** Largest frame height used for the front camera, whose recorders commonly stop at 720p. */
	private static final int FRONT_MAX_HEIGHT = 720;

	/**
	 * Picks the size, among those both recordable and previewable, whose shape is closest to the
	 * screen's and whose height is closest to the screen's short side. Camera sizes are landscape
	 * while the screen is held upright, so the screen's long side over its short side is matched.
	 */
	public static Camera.Size getOptimalVideoSize(List<Camera.Size> supportedVideoSizes, List<Camera.Size> previewSizes, int w, int h) {
		return pickSize(candidates(supportedVideoSizes, previewSizes, Integer.MAX_VALUE), w, h);
	}

	/** As getOptimalVideoSize, among the sizes no taller than 720 lines where there are any. */
	public static Camera.Size getFrontOptimalVideoSize(List<Camera.Size> supportedVideoSizes, List<Camera.Size> previewSizes, int w, int h) {
		List<Camera.Size> sizes = candidates(supportedVideoSizes, previewSizes, FRONT_MAX_HEIGHT);
		if (sizes.isEmpty()) {
			sizes = candidates(supportedVideoSizes, previewSizes, Integer.MAX_VALUE);
		}
		return pickSize(sizes, w, h);
	}

	private static List<Camera.Size> candidates(List<Camera.Size> videoSizes, List<Camera.Size> previewSizes, int maxHeight) {
		List<Camera.Size> result = new ArrayList<Camera.Size>();
		for (Camera.Size size : previewSizes) {
			if ((videoSizes == null || videoSizes.contains(size)) && size.height <= maxHeight) {
				result.add(size);
			}
		}
		if (result.isEmpty()) {
			for (Camera.Size size : previewSizes) {
				if (size.height <= maxHeight) {
					result.add(size);
				}
			}
		}
		return result;
	}

	private static Camera.Size pickSize(List<Camera.Size> sizes, int w, int h) {
		final double aspectTolerance = 0.1;
		double targetRatio = (double) Math.max(w, h) / Math.min(w, h);
		int targetHeight = Math.min(w, h);
		Camera.Size best = null;
		double minDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) <= aspectTolerance && Math.abs(size.height - targetHeight) < minDiff) {
				best = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}
		if (best == null) {
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					best = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return best;
	}

	public static Camera getDefaultCameraInstance() {
		return Camera.open();
	}

	public static Camera getDefaultBackFacingCameraInstance() {
		return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	public static Camera getDefaultFrontFacingCameraInstance() {
		return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	/** Opens the first camera facing the given way, or null when there is none. */
	private static Camera getDefaultCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return Camera.open(i);
			}
		}
		return null;
	}

	/**
	 * A new file in the shared camera folder (DCIM/Camera): IMG_yyyyMMdd_HHmmss.jpg for
	 * MEDIA_TYPE_IMAGE, VID_yyyyMMdd_HHmmss.mp4 for MEDIA_TYPE_VIDEO, null for any other type.
	 */
	public static File getOutputMediaFile(int type) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		if (type == MEDIA_TYPE_IMAGE) {
			return new File(dir, "IMG_" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			return new File(dir, "VID_" + timeStamp + ".mp4");
		}
		return null;
	}
}
