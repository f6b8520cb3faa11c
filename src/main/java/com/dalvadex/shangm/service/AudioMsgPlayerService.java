/*
 * Plays voice messages for two UI areas, group and share, driven by local broadcasts rather than
 * by start commands or binding. The inner receiver sets notifyUI to pick which UI_START and
 * UI_FINISH actions go out, then calls play or didPause. play toggles pause and resume for the
 * same "gmid", or loads a new message from "amrUri", mapping file names and remote keys under
 * Const.AMR_SAVE_PATH. One MediaPlayer and the currentId and localUri pair are shared by play,
 * didPause, didFinish and the download thread. A proximity sensor listener switches the audio mode
 * for as long as the service lives.
 */
package com.dalvadex.shangm.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.constant.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class AudioMsgPlayerService extends Service implements SensorEventListener {

    private static final String TAG = "AudioMsgPlayerService";

    private Context mContext;

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy; it is the
     * only way playback requests reach this service.
     */
    private MyReceiver myReceiver;
    /**
     * Created lazily on the first play, reused for every later message, and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    /**
     * The "gmid" of the message now loaded, or null once didFinish has run. notifyUIFinish sends
     * nothing while it is null.
     */
    private String currentId;
    /**
     * Path or URL handed to setDataSource; MyThread reads this field when it runs to know what to
     * download.
     */
    private String localUri;


    private SensorManager _sensorManager = null;
    private Sensor mProximiny = null;
    private AudioManager audioManager = null;


    /**
     * 1 selects the SHARE UI actions and any other value the GROUP ones. The receiver overwrites
     * it before every play or pause, so the kind of the latest request decides which UI gets later
     * finish broadcasts.
     */
    private int notifyUI = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        if (myReceiver == null) {
            myReceiver = new MyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_PLAY");
            filter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_PAUSE");
            filter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_PLAY");
            filter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_PAUSE");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, filter);

        }
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        _sensorManager = (SensorManager) getSystemService(Service.SENSOR_SERVICE);
        mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // The listener gets onSensorChanged until onDestroy unregisters it.
        _sensorManager.registerListener(this, mProximiny,  SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("MSG", "AudioMsgPlayerService#onStartCommand");
        // Start intents carry no work here, since requests come by broadcast. 0 equals
        // START_STICKY_COMPATIBILITY.
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // didPause runs before release so the UI still gets a finish broadcast for the current
        // message.
        if(mediaPlayer != null) {
            didPause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(myReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
        }
        if(_sensorManager != null) {
            _sensorManager.unregisterListener(this);
        }
        // Puts the audio mode back to normal so the in-call mode chosen by the sensor does not
        // outlast the service.
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        audioManager = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("MSG", "AudioMsgPlayerService#onBind");
        // Returning null means clients cannot bind.
        return null;
    }


    /**
     * Does nothing, not even a UI broadcast, when the read-permission check fails. Otherwise three
     * cases keyed on "gmid": same message and playing pauses it, same message paused mid-way
     * resumes it, anything else loads and starts a new one.
     */
    private void play(Intent intent) {
        Log.i(TAG, "play");
        if(MyAlbumAct.checkReadPermissions(mContext)) {
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                String currentIdTmp = intent.getStringExtra("gmid");
                String localUriTmp = intent.getStringExtra("amrUri");
                // Example: a first tap on message A loads and starts it, and a second tap on A
                // while it plays lands here and pauses it.
                if (currentIdTmp != null && currentId != null && currentId.equals(currentIdTmp)
                        && mediaPlayer.isPlaying()) {
                    //暂停播放
                    mediaPlayer.pause();

                    //通知UI
                    notifyUIFinish();
                } else if (currentIdTmp != null && currentId != null && currentId.equals(currentIdTmp)
                        && ! mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() > 0) {
                    // A position above 0 is required, so only a paused player resumes here; a
                    // reset player falls through and reloads.
                    Intent uiIntent;
                    if (1 == notifyUI) {
                        uiIntent = new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START");
                    } else {
                        uiIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_UI_START");
                    }
                    uiIntent.putExtra("gmid", currentId);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(uiIntent);

                    mediaPlayer.start();
                } else {
                    // Switching messages: the old one is stopped and its finish is sent before
                    // currentId is overwritten, because notifyUIFinish reads currentId.
                    if(currentIdTmp != null && currentId != null && !currentId.equals(currentIdTmp)) {
                        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                        }
                        notifyUIFinish(); //上一个消息结束
                    }
                    currentId = currentIdTmp;
                    localUri = localUriTmp;
                    // A null or empty uri only sends the finish broadcast.
                    if (localUri != null && localUri.length() != 0) {
                        File amrRoot = new File(Const.AMR_SAVE_PATH);
                        if (!amrRoot.exists()) {
                            amrRoot.mkdirs();
                        }
                        // For a remote URI the cache key is the text after the last '/': a URI
                        // ending in "/x.amr" gives key "x.amr", looked up in the audio directory.
                        if (localUri.startsWith("http")) {
                            int index = localUri.lastIndexOf("/");
                            if (index < 0) {
                                Log.i(TAG, "key not found1");
                                notifyUIFinish();
                                return;
                            }
                            String key = localUri.substring(index + 1);
                            if (key == null || key.length() == 0) {
                                Log.i(TAG, "key not found2");
                                notifyUIFinish();
                                return;
                            }
                            File localFile = new File(amrRoot, key);
                            // When not cached, a download thread starts and localUri stays the
                            // remote URI, so this play streams from it while MyThread writes the
                            // copy that later plays use.
                            if (!localFile.exists()) {
                                //从云空间下载
                                new Thread(new MyThread()).start();
                            } else {
                                localUri = localFile.getAbsolutePath();
                            }
                        } else {
                            //只有文件名时，放在音频目录下
                            int index = localUri.lastIndexOf("/");
                            if (index < 0) {
                                File localFile = new File(amrRoot, localUri);
                                localUri = localFile.getAbsolutePath();
                            }
                        }
                        // UI start is broadcast before prepare, so if prepare throws, the catch
                        // below still ends with a finish broadcast through didFinish.
                        Intent uiIntent;
                        if (1 == notifyUI) {
                            uiIntent = new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START");
                        } else {
                            uiIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_UI_START");
                        }
                        uiIntent.putExtra("gmid", currentId);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(uiIntent);

                        //开始播放
                        mediaPlayer.reset();

                        mediaPlayer.setDataSource(localUri); //设置数据源
                        // Completion and error both end in didFinish. Because onError returns
                        // false, MediaPlayer then also calls the completion listener, but the
                        // second didFinish sends nothing since currentId is already null.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                didFinish();
                            }
                        });
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                didFinish();
                                return false;
                            }
                        });

                        // prepare() is the synchronous form, so a failure to load throws into the
                        // catch below.
                        mediaPlayer.prepare(); //准备播放
                        mediaPlayer.start();
                    } else {
                        //localUri空,通知UI结束
                        notifyUIFinish();
                    }
                }
            } catch (Exception ex) {
                // Any failure ends in didFinish, which sends the UI a finish and clears currentId
                // and localUri.
                Log.i(TAG, "", ex);
                didFinish();
            }
        }
    }

    /**
     * Keeps currentId, so a later play with the same "gmid" resumes instead of reloading. The
     * finish broadcast is sent whenever a player exists, even if it was not playing.
     */
    private void didPause() {
        if (mediaPlayer != null) {
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            notifyUIFinish();
        }
    }

    /**
     * Resets only a playing player. notifyUIFinish runs before currentId is cleared, because it
     * needs the id to address the broadcast.
     */
    private void didFinish() {
        if(mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.reset();
            }
            notifyUIFinish();
            currentId = null;
            localUri = null;
        }
    }

    /**
     * The SHARE or GROUP action follows notifyUI, and the broadcast carries the message id as
     * "gmid".
     */
    private void notifyUIFinish(){
        if(currentId != null) {
            Intent uiIntent;
            if (1 == notifyUI) {
                uiIntent = new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_FINISH");
            } else {
                uiIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_UI_FINISH");
            }
            uiIntent.putExtra("gmid", currentId);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(uiIntent);
        }
    }

    /**
     * Sets notifyUI before each call so the UI actions match the request's kind. Exceptions are
     * logged and dropped, so one bad request leaves the receiver working.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_PLAY".equals(intent.getAction())) {
                    notifyUI = 0;
                    play(intent);
                } else if ("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_PAUSE".equals(intent.getAction())) {
                    notifyUI = 0;
                    didPause();
                } else if ("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_PLAY".equals(intent.getAction())) {
                    notifyUI = 1;
                    play(intent);
                } else if ("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_PAUSE".equals(intent.getAction())) {
                    notifyUI = 1;
                    didPause();
                }
            } catch (Exception ex) {
                Log.i(TAG, "", ex);
            }
        }
    }

    /**
     * Downloads the remote audio into the audio directory under the same key play computes,
     * reading the shared localUri field when it runs. All failures are silently ignored.
     */
    public class MyThread implements Runnable {

        @Override
        public void run() {
            try {
                if (localUri != null) {
                    File amrRoot = new File(Const.AMR_SAVE_PATH);
                    if (!amrRoot.exists()) {
                        amrRoot.mkdirs();
                    }
                    int index = localUri.lastIndexOf("/");
                    if (index < 0) {
                        Log.i(TAG, "key not found1");
                    } else {
                        String key = localUri.substring(index + 1);
                        if (key == null || key.length() == 0) {
                            Log.i(TAG, "key not found2");
                        } else {
                            File localFile = new File(amrRoot, key);
                            // Skipped when the file already exists, so a repeated request does not
                            // download again.
                            if (!localFile.exists()) {
                                URL url = new URL(localUri);
                                URLConnection conn = url.openConnection();
                                InputStream input = conn.getInputStream();
                                byte[] bytes = new byte[2048];
                                int len = 0;
                                OutputStream os = new FileOutputStream(localFile);
                                // If reading or writing fails, the partial file is deleted, so
                                // play's exists check never treats it as a cached copy. The stream
                                // is closed again only on that path, because success already
                                // closed it.
                                boolean complete = false;
                                try {
                                    while ((len = input.read(bytes)) != -1) {
                                        os.write(bytes, 0, len);
                                    }
                                    os.close();
                                    complete = true;
                                } finally {
                                    if (!complete) {
                                        localFile.delete();
                                        os.close();
                                    }
                                }
                                input.close();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Accuracy changes need no handling here.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Latest proximity reading, in the same unit as the sensor's maximum range.
     */
    private float f_proximiny;
    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event != null && event.values != null && event.values.length > 0) {
            f_proximiny = event.values[0];
            Log.v("tag", "--> " + f_proximiny + " | " + mProximiny.getMaximumRange());
            if (null != audioManager) {
                // A reading equal to the maximum range means nothing is near, giving normal mode.
                // Any other value gives MODE_IN_CALL: with a maximum of 5.0, a reading of 0.0
                // switches to in-call.
                if(f_proximiny == mProximiny.getMaximumRange()) {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                } else {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                }
            }
        }
    }

}
