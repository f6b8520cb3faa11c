package com.dalvadex.shangm.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.utils.DiskUtils;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.UUID;

/**
 * 录制amr
 *
 */
public class AudioMsgRecorderService extends Service {
    /**
     * Records AMR voice messages when local broadcasts ask for it. Results go back as local
     * broadcasts to the group or the share screen.
     */
    private static final String TAG = "AudioMsgRecorderService";

    /**
     * Elapsed whole seconds of the current recording. The timer ticks set it, max duration forces
     * it to 60, and it is sent as amrTime.
     */
    private int ms = 0;

    private MediaRecorder mediaRecorder;
    private Context mContext;
    /**
     * File name of the current recording under Const.AMR_SAVE_PATH. It is cleared at each start
     * and sent as amrUri.
     */
    private String key;
    private MyReceiver myReceiver;

    /**
     * Guards stop(). MediaRecorder throws if stop() is called on a recorder that is not recording.
     */
    private boolean isRecord = false;

    private RecorderCountDown recorderCountDown;

    /**
     * Set by the receiver before every dispatch, so the last action received decides which UI
     * family gets the result.
     */
    private int notifyUI = 0;   // 0:群组 ，1:分享

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // Registered once per service instance and unregistered in onDestroy. Only broadcasts from
        // this process reach it.
        if (myReceiver == null) {
            myReceiver = new MyReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_RECORD");
            intentFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_FINISH");
            intentFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_CANCEL");
            intentFilter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_R_RECORD");
            intentFilter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_R_FINISH");
            intentFilter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_R_CANCEL");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, intentFilter);
        }
        // 60 s with 1 s ticks, matching setMaxDuration(60000). The same timer is restarted for
        // each recording.
        recorderCountDown = new RecorderCountDown(60 * 1000, 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("MSG", "AudioMsgRecorderService#onStartCommand");
        return 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("MSG", "AudioMsgRecorderService#onBind");
        // Binding is not supported. All work is driven by local broadcasts.
        return null;
    }

    /**
     * 开始录音（包括初始化）
     */
    private void record(String gno) {
        try {
            Log.i(TAG, "record");
            // Per-recording state is cleared first, so a rejected start carries no earlier key or
            // duration.
            key = null;
            ms = 0;
            // Codes sent as "pms": 10 means no record permission, 20 means no SD card, 30 means
            // less than 10 MB free.
            if (!PermissionUtils.hasCanRecordAudio(mContext)) {
                cancel(10, null);
                return;
            }

            if (!DiskUtils.ExistSDCard()) {
                cancel(20, null);
                return;
            }
            if (DiskUtils.getSDFreeMBSize() < 10) {
                cancel(30, null);
                return;
            }

            // The recorder is reused. finish() resets it to idle, so it must be configured again
            // here, with the source set before the format and the format before the encoder.
            if (mediaRecorder == null) {
                mediaRecorder = new MediaRecorder();
            }
            // 这里我们还可以设置一些参数
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 录制源
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB); // 文件输出格式
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); // 录音的编码格式

            mediaRecorder.setAudioSamplingRate(8000); // 录音的采样频率

            mediaRecorder.setAudioEncodingBitRate(16); // 录制的音频编码比特率
            // Hitting this limit fires MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, handled in the
            // info listener.
            mediaRecorder.setMaxDuration(60000); // 最长录制1分钟


            String amrDir = Const.AMR_SAVE_PATH;

            File amrDirFile = new File(amrDir);
            if (!amrDirFile.exists()) {
                amrDirFile.mkdirs(); // 创建该文件夹
            }


            // 32 hex characters from the UUID without hyphens, plus
            // StringUtils.getRandomString(4). The name has no extension.
            key = UUID.randomUUID().toString().replaceAll("-", "")
                    + StringUtils.getRandomString(4);

            File amrFile = new File(amrDirFile, key);
            // Removes any file with the same name so the recorder writes a new one.
            if (amrFile.exists()) {
                amrFile.delete();
            }
            Intent intent = null;
            if (1 == notifyUI) {
                intent = new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_R_UI_START");
            } else {
                intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_UI_START");
            }

            // The start broadcast goes out before prepare(). If prepare() throws, isRecord is
            // still false and finish() only resets the recorder.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);


            mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    finish(gno);
                }
            });
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // The last tick reports about 59, so ms is set to 60 for a full-length
                    // recording.
                    if (MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED == what) {
                        if (recorderCountDown != null) {
                            recorderCountDown.cancel();
                        }
                        ms = 60;

                        finish(gno);
                    }

                }
            });

            mediaRecorder.setOutputFile(amrFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecord = true;
            recorderCountDown.start();
        } catch (Exception e) {
            Log.i(TAG, "", e);
            finish(gno);
        }


    }

    /**
     * 完成录音，发送录音
     */
    private void finish(String gno) {
        // Sends a result only for an active recording. The broadcast goes out before stop().
        if (mediaRecorder != null) {
            if (isRecord) {
                Intent recordIntent = null;
                if (1 == notifyUI) {
                    recordIntent = new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_R_UI_FINISH");
                } else {
                    recordIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_UI_FINISH");
                }
                recordIntent.putExtra("amrUri", key);

                // Keeps the reported length within the 60 s limit.
                if (ms > 60) {
                    ms = 60;
                }
                recordIntent.putExtra("amrTime", ms);
                // gno is attached only when present.
                if (!StringUtils.isEmpty(gno)) {
                    recordIntent.putExtra("gno", gno);
                }
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(recordIntent);
                if (recorderCountDown != null) {
                    recorderCountDown.cancel();
                }
                // 停止录音
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    Log.i(TAG, "", e);
                }

            }
            isRecord = false;
            // Returns the recorder to idle for reuse. It is released only in onDestroy.
            mediaRecorder.reset();// 关闭资源
        }
    }

    /**
     * 取消取消录音
     */
    private void cancel(int pms, String cancel) {
        Log.i(TAG, "cancel");
        if (pms > 0) {
            Intent recordIntent = new Intent("com.dalvadex.shangm.action.ACTION_NO_PERMISSION");
            recordIntent.putExtra("pms", pms);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(recordIntent);
        } else if (mediaRecorder != null) {
            if (isRecord) {
                if (recorderCountDown != null) {
                    recorderCountDown.cancel();
                }
                // 停止录音
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    Log.i(TAG, "", e);
                    mediaRecorder.reset();
                }

            }
            Intent recordIntent = null;
            // Both receiver paths pass "Y", which builds the finish intent marked as cancelled.
            if ("Y".equals(cancel)) {

                if (1 == notifyUI) {
                    recordIntent = new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_R_UI_FINISH");
                    recordIntent.putExtra("cancel", "Y");
                } else {
                    recordIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_UI_FINISH");
                    recordIntent.putExtra("cancel", "Y");
                }

            }
            recordIntent.putExtra("amrUri", key);
            recordIntent.putExtra("amrTime", 0);

            LocalBroadcastManager.getInstance(mContext).sendBroadcast(recordIntent);
            isRecord = false;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaRecorder != null) {
            // Frees the native recorder. Nulling it makes later finish or cancel calls skip it.
            mediaRecorder.release();// 释放mediaRecorder
            mediaRecorder = null;
        }
        if (myReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
            myReceiver = null;
        }
        if (recorderCountDown != null) {
            recorderCountDown.cancel();
            recorderCountDown = null;
        }

    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Read for every action, but used only by record and finish.
                String sGno = intent.getStringExtra("gno");
                if ("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_RECORD".equals(intent.getAction())) {
                    notifyUI = 0;
                    record(sGno);
                } else if ("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_CANCEL".equals(intent.getAction())) {
                    notifyUI = 0;

                    cancel(0, "Y");
                } else if ("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_FINISH".equals(intent.getAction())) {
                    notifyUI = 0;
                    // A finish with no active recording is ignored.
                    if (isRecord) {
                        finish(sGno);
                    }

                } else if ("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_R_RECORD".equals(intent.getAction())) {
                    notifyUI = 1;
                    record(sGno);
                } else if ("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_R_CANCEL".equals(intent.getAction())) {
                    notifyUI = 1;
                    cancel(0, "Y");
                } else if ("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_R_FINISH".equals(intent.getAction())) {
                    notifyUI = 1;
                    if (isRecord) {
                        finish(sGno);
                    }

                }
            } catch (Exception e) {
                Log.i(TAG, "", e);
            }


        }

    }

    /**
     * 录音计时器
     *
     */
    private class RecorderCountDown extends CountDownTimer {
        public RecorderCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 60 minus the whole seconds left, truncated. For example, 42500 ms left gives 42, so
            // ms is 18.
            ms = 60 - (int) (millisUntilFinished / 1000);
            // Fires once, with 10 s left. It always uses the group action, whatever notifyUI is.
            if (ms == 50) {
                Intent recordIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_UI_COUNTDOWN");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(recordIntent);
            }
        }

        @Override
        public void onFinish() {
        }
    }
}
