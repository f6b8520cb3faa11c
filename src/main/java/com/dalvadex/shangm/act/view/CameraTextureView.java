/*
 * Shows a live camera preview on a TextureView and lets the caller switch between the back and
 * front cameras and toggle the flash. The view is its own surface listener. It opens and starts
 * the camera when the surface becomes available, and releases it when the surface is destroyed.
 * initCamera is the setup path shared by that callback and didChangeCamera, and it records the
 * chosen size in f_width and f_height. The camera and cameraPos fields carry the state between
 * these calls.
 */
package com.dalvadex.shangm.act.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.TextureView;
import android.view.WindowManager;

import com.dalvadex.videorecord_lib.CameraHelper;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.PermissionUtils;

import java.util.List;

public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener {
	
	
	private static final int EXPECTED_WIDTH = 640;
	private static final int EXPECTED_HEIGHT = 480;
	
	/**
	 * Reported by getF_width and getF_height until initCamera replaces it with a size the camera
	 * supports.
	 */
	private int f_width = EXPECTED_WIDTH;
	private int f_height = EXPECTED_HEIGHT;
	public static final String TAG = CameraTextureView.class.getSimpleName();
	private Camera camera;
	/**
	 * 0 selects the back camera and 1 the front one; didChangeCamera flips it and initCamera reads
	 * it.
	 */
	private int cameraPos = 0;

	public CameraTextureView(Context context) {
		super(context);
		setSurfaceTextureListener(this);
		setKeepScreenOn(true);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		try {
			// Any exception while opening the camera or attaching the texture releases whatever
			// was opened and leaves camera null, so preview starts only on success.
			initCamera(cameraPos);
			if (camera != null) {
				camera.setPreviewTexture(surfaceTexture);
			}
		} catch (Exception error) {
			Log.e(TAG, "onSurfaceTextureAvailable", error);
			if (camera != null) {
				camera.stopPreview();
				camera.release();
			}
			camera = null;
		}
		if (camera != null) {
			camera.startPreview();
		}
		this.setAlpha(1.0f);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
		}
		camera = null;
		// Returning true lets the TextureView release the SurfaceTexture itself, after the camera
		// has stopped using it.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

	}

	public Camera getCamera() {
		return camera;
	}

	
	
	public int getF_width() {
		return f_width;
	}

	public int getF_height() {
		return f_height;
	}

	private void initCamera(int pos) {
		// Without video permission a message dialog is shown and no camera is opened, so camera
		// keeps its previous value, which is null on both calling paths.
		if(!PermissionUtils.hasCanRecordVideo(this.getContext()))
		{
			DialogUtils.showMessage(this.getContext(), "请设置授权拍照或使用摄像头");
			return;
		}
		// With a single camera the default instance is used whatever pos says.
		if (Camera.getNumberOfCameras() > 1) {
			if (pos == 0) {
				camera = CameraHelper.getDefaultBackFacingCameraInstance();
			} else {
				camera = CameraHelper.getDefaultFrontFacingCameraInstance();
			}
		} else {
			camera = CameraHelper.getDefaultCameraInstance();
		}
		if (pos == 0) {
			camera.setDisplayOrientation(90);
		} else {
			camera.setDisplayOrientation(90);
		}
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// 获取屏幕长宽
		int w = wm.getDefaultDisplay().getWidth();
		int h = wm.getDefaultDisplay().getHeight();
		Camera.Parameters cameraParams = camera.getParameters();
		cameraParams.set("orientation", "portrait");

		// The helper picks from the supported video and preview sizes against the screen width and
		// height, and that pick becomes f_width and f_height.
		Camera.Size size = CameraHelper.getOptimalVideoSize(cameraParams.getSupportedVideoSizes(),cameraParams.getSupportedPreviewSizes(), w, h);

		f_width = size.width;
		f_height = size.height;
		CamcorderProfile profile = null;
		if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
		} else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
		} else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
		} else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_2160P)) {
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_2160P);
		} else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		} else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA)) {
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
		} else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_CIF)) {
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_CIF);
		} else {
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
		}
		profile.videoFrameWidth = size.width;
		profile.videoFrameHeight = size.height;
		profile.videoCodec = MediaRecorder.VideoEncoder.H264; // 视频编码格式
		profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4; // 文件格式
		profile.audioChannels = 2;
		profile.audioBitRate = 32;
		profile.audioCodec = MediaRecorder.AudioEncoder.HE_AAC;
		profile.audioSampleRate = 44100;
		profile.videoBitRate = 50 * 1024 * 1024;
		// 自动对焦
		List<String> focusModes = cameraParams.getSupportedFocusModes();
		// Continuous-picture focus is set only when the list is non-null and contains it;
		// otherwise the focus mode is left as it was.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		camera.setParameters(cameraParams);
	}

	/**
	 * Returns -1 with no camera or no usable flash mode, 0 after switching off a flash in torch or
	 * on mode, and 1 after switching it on. Torch is preferred over on, so a device supporting
	 * both lands in torch.
	 */
	public int didChangeLight() {
		int state = -1;
		if (camera != null) {
			
			Camera.Parameters parameters = camera.getParameters();
			List<String> flashes = parameters.getSupportedFlashModes();
			if ("torch".equals(parameters.getFlashMode()) || "on".equals(parameters.getFlashMode())) {
				parameters.setFlashMode("off");
				camera.setParameters(parameters);
				state = 0;
			} else if(flashes != null && flashes.contains("torch")){
				parameters.setFlashMode("torch");
				camera.setParameters(parameters);
				state = 1;
			}
			else if(flashes != null && flashes.contains("on")){
				parameters.setFlashMode("on");
				camera.setParameters(parameters);
				state = 1;
			}
		}
		return state;

	}

	/**
	 * Returns -1 without changing cameraPos when no camera is open. Otherwise the old camera is
	 * released before the other one is opened. The new cameraPos is returned even if reopening
	 * fails, and in that case camera is left null.
	 */
	public int didChangeCamera() {
		if (camera == null)
			return -1;
		if (cameraPos == 0) {
			cameraPos = 1;
		} else {
			cameraPos = 0;
		}

		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}

		try {

			initCamera(cameraPos);

			// Reuses the view's existing SurfaceTexture, since onSurfaceTextureAvailable does not
			// fire again for a switch.
			camera.setPreviewTexture(this.getSurfaceTexture());
			camera.startPreview();
			this.setAlpha(1.0f);
		} catch (Exception error) {
			Log.e(TAG, "didChangeCamera", error);
			if (camera != null) {
				camera.stopPreview();
				camera.release();
			}
			camera = null;
		}

		return cameraPos;
	}
}
