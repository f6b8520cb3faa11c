/*
 * Drives the legacy android.hardware.Camera and MediaRecorder to show a live preview and record
 * portrait video. The expected order is setSurfaceView, which opens the camera and adds a
 * CameraPreview to the layout, then record, then one of the stop methods, with releaseCamera at
 * the end. The camera, preview, recorder and isRecording are shared state, and
 * prepareVideoRecorder reads mPreview, so setSurfaceView must run before record. switchCamera
 * swaps between front and back cameras and updates two position flags. Those flags pick the
 * preview rotation, the recorder orientation hint, the size selector and the quality profile.
 */
package com.dalvadex.videorecord_lib;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class VideoRecorder {
    private static final String TAG = "VideoRecorder";

    private Camera mCamera;
    private CameraPreview mPreview;
    private MediaRecorder mMediaRecorder;
    /**
     * Set true only after MediaRecorder.start succeeds, and cleared by both stop methods.
     */
    private boolean isRecording = false;
    private FrameLayout preview;
    /**
     * Replaced by a new output file each time prepareVideoRecorder reaches step 4, and null until
     * then, so the three getters below need a prior call to record.
     */
    private File videoPath = null;
    /**
     * cameraPosition sets rotation (0 gives 270 degrees, anything else gives 90). cameraPositionA
     * picks the size helper and profile. Both start at 1, matching Camera.open(), which opens the
     * first back-facing camera.
     */
    private int cameraPosition=1,//1是后置，0是前置
    		    cameraPositionA=1;
    
    private Activity activity;
    
    public VideoRecorder(Activity activity) {
    	this.activity = activity;
	}
    
    public boolean isRecording(){
        return isRecording;
    }
    
    public String getTargetFilePath(){
        return videoPath.getPath();
    }
    
    public File getTargetFile(){
        return videoPath;
    }
    
    public boolean deleteTargetFile(){
        return videoPath.exists() ? videoPath.delete() : false;
    }
    
    /**
     * Only stores the layout if no camera can be opened. Each call that gets a camera adds another
     * CameraPreview to the layout.
     */
    public void setSurfaceView(Context context,FrameLayout preview){
    	this.preview = preview;
    	 // Create an instance of Camera
        if (mCamera == null) {
            mCamera = getCameraInstance();
        }
        if (mCamera!=null) {
        	int WIDTH, HEIGHT;
	    	 WIDTH = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	         HEIGHT= ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
	         
	         Camera.Parameters parameter = mCamera.getParameters();
	         parameter.set("orientation", "portrait");

            // Sizes are chosen by CameraHelper from the supported video and preview sizes,
            // compared against the display's width and height in pixels.
            Camera.Size videoSize = CameraHelper.getOptimalVideoSize(parameter.getSupportedVideoSizes(),
                    parameter.getSupportedPreviewSizes(), WIDTH, HEIGHT);  
            parameter.setPreviewSize(videoSize.width, videoSize.height);
	        
	        List<String> focusModes = parameter.getSupportedFocusModes();  
         if (focusModes != null) {  
	         // Any supported mode containing "continuous-video" selects that focus mode, and later
	         // matches just set it again.
	         for (String mode : focusModes) {  
		         if (mode.contains("continuous-video")) {  
		             parameter.setFocusMode("continuous-video");  
		             }  
	         }  
         }  
        mCamera.setParameters(parameter);

         // Front (0) is rotated 270 degrees and back 90, so the portrait preview appears upright
         // for either facing.
         if (cameraPosition==0) {
        	 mCamera.setDisplayOrientation(270);
        	 }else{
        		 mCamera.setDisplayOrientation(90);
        	 }
         
        // Create our Preview view and set it as the content of our activity.  
        mPreview = new CameraPreview(context, mCamera);
        preview.addView(mPreview); 
        }
    }

    /** A safe way to get an instance of the Camera object. */
    public static Camera getCameraInstance(){
        // Returns null rather than throwing when the camera is busy or absent, and callers check
        // for null.
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e){
            // Camera is not available (in use or does not exist)
        	Log.d(TAG, "Camera is not available (in use or does not exist): " + e.getMessage());
        }
        return c; // returns null if camera is unavailable
    }
    
    /**
     * If start throws, the recorder is released and isRecording stays false. A failed prepare also
     * leaves the flag false.
     */
    public void record(){
        if (prepareVideoRecorder()) {
            // Camera is available and unlocked, MediaRecorder is prepared,
            // now you can start recording
        	try {
				mMediaRecorder.start();
         } catch (Throwable t) {
        	 t.printStackTrace();
        	 Log.w(TAG, t);
        	 releaseMediaRecorder();
        	 return;
         }
            
            isRecording = true;
        } else {
            // prepare didn't work, release the camera
            isRecording = false;
            // Does nothing when prepare already released the recorder and set it to null.
            releaseMediaRecorder();
        }
    }
    
    /**
     * Listeners and the preview surface are detached before stop. Any exception from stop, such as
     * the RuntimeException MediaRecorder throws when stopped before it has received data, is
     * logged and swallowed. The output file is left in place either way.
     */
    public void stopRecordSave(){
        if (isRecording) {
            // stop recording and release camera
            try {
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setOnInfoListener(null);
                mMediaRecorder.setPreviewDisplay(null);
            	mMediaRecorder.stop();  // stop the recording
            }catch(final IllegalStateException e){
            	Log.i("Exception", Log.getStackTraceString(e));
            }catch (final RuntimeException e) {
                Log.i("Exception", Log.getStackTraceString(e));
            } catch (Exception e) {
                Log.i("Exception", Log.getStackTraceString(e));
            }
            releaseMediaRecorder(); // release the MediaRecorder object
            mCamera.lock();         // take camera access back from MediaRecorder

            isRecording = false;
        }
        }
    
    /**
     * Same sequence as stopRecordSave but null-checks the recorder first. The output file is not
     * removed here; deleteTargetFile does that separately.
     */
    public void stopRecordUnSave(){
        if (isRecording) {
            // stop recording and release camera
        	if (mMediaRecorder != null) {
        	try {
        		mMediaRecorder.setOnErrorListener(null);
        		mMediaRecorder.setOnInfoListener(null);
        		mMediaRecorder.setPreviewDisplay(null);
        		mMediaRecorder.stop();  // stop the recording
        	}catch(final IllegalStateException e){
        		Log.i("Exception", Log.getStackTraceString(e));
        	}catch (final RuntimeException e) {
                Log.i("Exception", Log.getStackTraceString(e));
            } catch (Exception e) {
                Log.i("Exception", Log.getStackTraceString(e));
            }
        	}
            releaseMediaRecorder(); // release the MediaRecorder object
            mCamera.lock();         // take camera access back from MediaRecorder

            isRecording = false;
        }
        }
    
    /**
     * Returns false while recording or when no camera opens. Otherwise it reapplies camera
     * parameters for the current facing, then configures the recorder in the order MediaRecorder
     * requires: camera and sources, then profile, then size and output, then prepare.
     */
    private boolean prepareVideoRecorder(){
    	boolean prepare = true;
    	if (!isRecording) {
    		if (mCamera==null) {
    			mCamera = getCameraInstance();
			}
    		if (mCamera==null) {
    			return false;
			}
    		int WIDTH, HEIGHT;
        	 WIDTH = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
             HEIGHT= ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        	 
        	 	Camera.Parameters parameters = mCamera.getParameters();
        	 	parameters.set("orientation", "portrait");
	            
	            Camera.Size videoSize;
	            if (cameraPositionA == 0) {
	            	videoSize = CameraHelper.getFrontOptimalVideoSize(parameters.getSupportedVideoSizes(),
	                        parameters.getSupportedPreviewSizes(), WIDTH, HEIGHT);
				}else{
					videoSize = CameraHelper.getOptimalVideoSize(parameters.getSupportedVideoSizes(),
	                        parameters.getSupportedPreviewSizes(), WIDTH, HEIGHT);
				}
            	parameters.setPreviewSize(videoSize.width, videoSize.height);

            	
            	List<String> focusModes = parameters.getSupportedFocusModes();  
            	if (focusModes != null) {  
                	for (String mode : focusModes) {  
                		if (mode.contains("continuous-video")) {  
                			parameters.setFocusMode("continuous-video");  
	                	}  
	                }  
            	}
            	mCamera.setParameters(parameters);
    		
    		mMediaRecorder = new MediaRecorder();
            // Step 1: Unlock and set camera to MediaRecorder
            try {
				// Unlocking must come before setCamera so the recorder can take over the camera.
				// If unlocking fails, the recorder is released.
				mCamera.unlock();
			} catch (IllegalStateException e) {
				Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
	            releaseMediaRecorder();
	            return false;
			}
            mMediaRecorder.setCamera(mCamera);

            // Step 2: Set sources
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Step 3: Set a CamcorderProfile
            CamcorderProfile camcorderProfile;
            // For the front camera, one specific device brand gets QVGA and all others get HIGH,
            // with no availability check. For the back camera, the first available profile wins,
            // in the order HIGH, 480P, 720P, 1080P, QVGA, LOW.
            if (cameraPositionA == 0) {
            	String brand = android.os.Build.BRAND;
            	if (brand!=null && brand.equals("HUAWEI")) {
            		camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
				}else{
					camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
				}
			}else{
				if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
            		camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            	}else if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            		camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            		}else if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                		camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                	}else if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
                		camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
                	}else if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA)) {
                		camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
                	}else{
                		camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
                	}
			}
            // The bitrate is set to the pixel count of the chosen size, for example 1280 x 720
            // gives 921,600 bps.
            camcorderProfile.videoBitRate = videoSize.width * videoSize.height;
            mMediaRecorder.setProfile(camcorderProfile);
            // Recording uses the same size chosen for the preview above.
            mMediaRecorder.setVideoSize(videoSize.width, videoSize.height);
            
	        // Step 4: Set output file (2 为视频类型)
            videoPath = CameraHelper.getOutputMediaFile(2);	       
	        mMediaRecorder.setOutputFile(videoPath.toString());
	        // Step 5: Set the preview output
	        mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
            	// These calls come after setProfile, so this fixed 1,920,000 bps and 30 fps take
            	// the place of the profile's bitrate and frame rate.
            	mMediaRecorder.setVideoEncodingBitRate(1920000);
            	mMediaRecorder.setVideoFrameRate(30);
	        	// The orientation hint matches the preview rotation, 270 degrees for front and 90
	        	// for back, so players rotate the saved video upright.
	        	if (cameraPosition==0) {
	        		mMediaRecorder.setOrientationHint(270);
	        		}else{
	        			mMediaRecorder.setOrientationHint(90);
	        		}

	         //Step 6: Prepare configured MediaRecorder
	        try {
		        	// On failure the recorder is released and false is returned. The release
		        	// record then calls finds it null and does nothing.
		        	mMediaRecorder.prepare();
		        } catch (IllegalStateException e) {
		            Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
		            releaseMediaRecorder();
		            prepare = false;
		        } catch (IOException e) {
		            Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
		            releaseMediaRecorder();
		            prepare = false;
		        }
    	}else{
			prepare = false;
		}
        return prepare;
    }
    
    /**
     * Does nothing when no recorder exists. Otherwise it resets and releases the recorder and
     * relocks the camera for preview use.
     */
    public void releaseMediaRecorder(){
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();			// clear recorder configuration
            mMediaRecorder.release();		// release the recorder object
            mMediaRecorder = null;
            mCamera.lock();					// lock camera for later use
        }
    }
    
    /**
     * After this, setSurfaceView or prepareVideoRecorder opens a fresh camera through
     * getCameraInstance.
     */
    public void releaseCamera(){
        if (mCamera != null){
            mCamera.release();				// release the camera for other applications
            mCamera = null;
        }
    }
    
    /**
     * Picks the first camera id facing away from the current one, releases the current camera and
     * opens that id. If no such camera exists, nothing changes. RuntimeException from
     * Camera.open(i) is not caught here.
     */
    public void switchCamera() {
        //获取摄像头个数
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
			  Camera.getCameraInfo(i, cameraInfo);
			  if (cameraPosition == 1) {
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						 mCamera.stopPreview();
						 mCamera.release();
						 mCamera = null;
						 mCamera = Camera.open(i);
						 // cameraPositionA is updated before changeCamera so the new facing's size
						 // helper is used. cameraPosition is updated after.
						 cameraPositionA = 0;
						 changeCamera();
						 cameraPosition = 0;
					     break;
					}
				}else{
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						 mCamera.stopPreview();
						 mCamera.release();
						 mCamera = null;
						 mCamera = Camera.open(i);
						 cameraPositionA = 1;
						 changeCamera();
						 cameraPosition = 1;
					     break;
					}
				}
           }
	}
    
    /**
     * Reattaches the existing preview holder to the newly opened camera and reapplies size and
     * focus for the facing in cameraPositionA. Display orientation is fixed at 90 degrees here for
     * both facings before the preview restarts.
     */
    private void changeCamera(){
        try {
			mCamera.setPreviewDisplay(mPreview.getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}

	        int WIDTH, HEIGHT;
	        WIDTH = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	        HEIGHT= ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

            Camera.Parameters parameter = mCamera.getParameters();
            parameter.set("orientation", "portrait");

            Camera.Size videoSize;
            if (cameraPositionA == 0) {
            	videoSize = CameraHelper.getFrontOptimalVideoSize(parameter.getSupportedVideoSizes(),
                        parameter.getSupportedPreviewSizes(), WIDTH, HEIGHT);
			}else{
				videoSize = CameraHelper.getOptimalVideoSize(parameter.getSupportedVideoSizes(),
                        parameter.getSupportedPreviewSizes(), WIDTH, HEIGHT);
			}
            parameter.setPreviewSize(videoSize.width, videoSize.height);
            
        List<String> focusModes = parameter.getSupportedFocusModes();  
        if (focusModes != null) {  
            for (String mode : focusModes) {  
                if (mode.contains("continuous-video")) {  
                    parameter.setFocusMode("continuous-video");  
                    }  
                }  
            }               
       mCamera.setParameters(parameter);
	 
         mCamera.setDisplayOrientation(90);
        mCamera.startPreview();
    }
    
    /**
     * Toggles the flash. It returns 0 when a torch or on mode is turned off and 1 when one is
     * turned on, preferring torch over on. It returns -1 when there is no camera or neither mode
     * is supported. For example, mode off with supported [off, torch] sets torch and returns 1.
     */
    public int didChangeLight(){
    	//闪光灯
    	int res = -1;
		if (mCamera!=null) {
			Camera.Parameters parameter = mCamera.getParameters();
            List<String> flashModes = parameter.getSupportedFlashModes();
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameter.getFlashMode()) || Camera.Parameters.FLASH_MODE_ON.equals(parameter.getFlashMode())) {
			// 关闭闪光灯
				parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(parameter);
				res = 0;
            }else if(flashModes!=null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            	parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(parameter);
                res = 1;
            }else if(flashModes!=null && flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    parameter.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    mCamera.setParameters(parameter);
                    res = 1;
            }
		}
		return res;
    }
}
