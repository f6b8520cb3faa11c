/*
 * Answers permission questions in three ways: by asking the Context whether named permissions are
 * granted, by probing hardware (opening the camera or starting an AudioRecord), and by showing a
 * message dialog for a numeric permission code. All methods are static except lacksPermissions and
 * its private helper. Only isHasPermission touches shared state: it reads the public static audio
 * settings and writes bufferSizeInBytes. The probe methods acquire the device, inspect its state
 * and release it before returning. Callers therefore get back a plain boolean or one of the STATE_
 * codes, never an open resource.
 */
package com.dalvadex.shangm.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.dalvadex.shangm.R;

/**
 * 权限 工具类
 */
public class PermissionUtils {
    public static final int STATE_NO_PERMISSION = -2;// 没有权限
    public static final int STATE_RECORDING = -1;// 正在录音
    public static final int STATE_SUCCESS = 1;// 允许使用麦克风
    /**
     * The source, rate, channel and encoding fields are read only by isHasPermission.
     * getRecordState hard-codes the same values instead.
     */
    public static int audioSource = MediaRecorder.AudioSource.MIC; // 获取麦克风声音的来源
    public static int sampleRateInHz = 44100; // 采样频率
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO; // 声音通道
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT; // 位
    /**
     * Zero until the first isHasPermission call, which then overwrites it with whatever
     * getMinBufferSize returns.
     */
    public static int bufferSizeInBytes = 0; // 声音录制的最小缓冲区大小


    /**
     * 是否有录音权限
     *
     * @return
     */
    public static boolean hasCanRecordAudio(Context mContext) {
        // The result is true only when both RECORD_AUDIO and MODIFY_AUDIO_SETTINGS are granted.
        // checkCallingOrSelfPermission also counts a permission held by the calling process during
        // IPC.
        int audio = mContext.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO);
        int audioSetting = mContext.checkCallingOrSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        return (audio == PackageManager.PERMISSION_GRANTED) && (audioSetting == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 是否有录像权限
     *
     * @return
     */
    public static boolean hasCanRecordVideo(Context mContext) {
        boolean hasVideoCamera = true;
        // From API 23 the runtime permission is asked directly, and any result other than
        // PERMISSION_DENIED counts as granted.
        if (Build.VERSION.SDK_INT >= 23) {
            hasVideoCamera = mContext.checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_DENIED;
        } else {
            // Below API 23 the camera is actually opened and its parameters read and written back.
            // Any exception there gives false, including the one raised when open() returns null
            // because no back camera exists.
            Camera mCamera = null;
            try {
                mCamera = Camera.open();
                Camera.Parameters mParameters = mCamera.getParameters();
                mCamera.setParameters(mParameters);
            } catch (Exception e) {
                hasVideoCamera = false;
            }
            // Release runs in its own try, so a failing release cannot change the result. The
            // camera is released whether or not the probe succeeded.
            try {
                if (mCamera != null) {
                    mCamera.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hasVideoCamera;
    }

    /**
     * 是否有读写权限
     */
    public static boolean hasCanWrite(Context mContext) {
        // True only when both external-storage write and read are granted.
        int write = mContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read = mContext.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        return (write == PackageManager.PERMISSION_GRANTED) && (read == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 访问通讯录权限判断
     */
    public static boolean checkPermissionAlums(Context mContext) {
        // Checks only READ_CONTACTS, the same permission checkPermissionContacts checks below API
        // 23.
        boolean hasContacts;
        int contcat = mContext.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS);
        hasContacts = (contcat == PackageManager.PERMISSION_GRANTED);
        return hasContacts;
    }

    /**
     * On API 23 and above, anything but DENIED from checkSelfPermission counts as granted. Older
     * versions use checkCallingOrSelfPermission and require GRANTED.
     */
    public static boolean checkPermissionContacts(Context mContext) {
        boolean hasContacts = true;
        if (Build.VERSION.SDK_INT >= 23) {
            hasContacts = mContext.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_DENIED;
        } else {
            int contcat = mContext.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS);
            hasContacts = (contcat == PackageManager.PERMISSION_GRANTED);
        }
        return hasContacts;
    }

    /**
     * 判断是否缺少权限
     */
    public boolean lacksPermissions(Context mContext, String... permissions) {
        // Stops at the first missing permission. An empty argument list returns false.
        for (String permission : permissions) {
            // 判断是否缺少权限，true-缺少权限
            if (lacksPermission(mContext, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否缺少权限
     */
    private boolean lacksPermission(Context mContext, String permission) {
        // Asks PackageManager about this app's own package name, so the answer is the package's
        // grant state and ignores any calling process.
        PackageManager pkm = mContext.getPackageManager();
        // 权限是否已经 授权 GRANTED---授权  DINIED---拒绝
        return pkm.checkPermission(permission, mContext.getPackageName()) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * 显示权限 Msg
     *
     * @param pms
     */
    public static void showPermissionMsg(Context mContext, int pms) {
        // Each code selects one message, and codes other than 10, 20, 30, 40, 50 and 60 show
        // nothing. Code 30 uses a literal string rather than a resource.
        switch (pms) {
            case 10:
                DialogUtils.showMessage(mContext, mContext.getResources().getString(R.string.lb_permission_record_audio));
                break;
            case 20:
                DialogUtils.showMessage(mContext, mContext.getResources().getString(R.string.lb_permission_read_external_storage));
                break;
            case 30:
                DialogUtils.showMessage(mContext, "SD卡空间不足");
                break;
            case 40:
                DialogUtils.showMessage(mContext, mContext.getResources().getString(R.string.lb_permission_camera));
                break;
            case 50:
                DialogUtils.showMessage(mContext, mContext.getResources().getString(R.string.lb_permission_contacts));
                break;
            case 60:
                DialogUtils.showMessage(mContext, mContext.getResources().getString(R.string.lb_permission_location));
                break;

        }
    }

    /**
     * 获取麦克风权限
     *
     * @return
     */
    public static int getRecordState() {
        // Opens a 44.1 kHz stereo 16-bit recorder with the minimum buffer and tries to read real
        // samples. It returns STATE_NO_PERMISSION when starting throws or the read yields nothing,
        // STATE_RECORDING when the state is neither recording nor stopped, and STATE_SUCCESS
        // otherwise.
        int minBuffer = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        int source = MediaRecorder.AudioSource.MIC;
        int rate = 44100;
        AudioRecord audioRecord = new AudioRecord(source, rate, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, minBuffer);

        // Sized in shorts from a byte count, so the array spans twice minBuffer bytes. One read
        // asks for at most point.length shorts.
        short[] point = new short[minBuffer];
        int readSize = 0;
        try {
            audioRecord.startRecording();// 检测是否可以进入初始化状态

        } catch (Exception e) {
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            return STATE_NO_PERMISSION;
        }

        // Reached only after startRecording returned without throwing. Any state other than
        // RECORDING or STOPPED is reported as STATE_RECORDING.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING
                && audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
            return STATE_RECORDING;
        } else {
            // 检测是否可以获取录音结果
            readSize = audioRecord.read(point, 0, point.length);
            // Zero or a negative error code from read means no audio arrived, which is reported
            // the same as a denied permission.
            if (readSize <= 0) {
                if (audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                }
                return STATE_NO_PERMISSION;
            } else {
                // Every exit path releases the recorder before returning, so the microphone is not
                // left held.
                if (audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                }
                return STATE_SUCCESS;
            }
        }
    }

    public static boolean isHasPermission(Context context) {
        boolean isHas = true;
        bufferSizeInBytes = 0;
        // The buffer size is rebuilt from the shared static settings, so changing those fields
        // changes what this probe opens.
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                channelConfig, audioFormat, bufferSizeInBytes);
        //开始录制音频
        try {
            // Only IllegalStateException is caught here. The recording-state check below then
            // decides the result.
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // A recorder that did not reach RECORDING means no microphone access. The recorder is
        // released in both branches, and stopped first only when it was recording.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            isHas = false;
            audioRecord.release();
        } else {
            audioRecord.stop();
            audioRecord.release();
        }
        return isHas;
    }
}
