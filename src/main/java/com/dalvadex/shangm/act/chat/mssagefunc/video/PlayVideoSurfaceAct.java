/*
 * Plays one video from a web URL or a local path on a SurfaceView, with a bottom bar (play/pause
 * button, seek bar, time label) that slides in and out. onCreate reads the intent extras, wires
 * the views and animations, sends a view event to LogActionService chosen by the type extra, and
 * starts a 100 ms timer. onResume creates the MediaPlayer, and play() runs either from onResume or
 * from surfaceCreated once the surface exists. play() maps the URL to the local cache directory,
 * then prepares the player asynchronously and starts it when ready. The timer feeds
 * handleProgress, which updates the bar on the main thread; onPause releases the player, and a
 * downward drag closes the screen.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.TripShare;
import com.dalvadex.shangm.model.msg.VideoMsg;
import com.dalvadex.shangm.service.LogActionService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放小视频
 */
public class PlayVideoSurfaceAct extends BaseAct implements View.OnClickListener {

  private  static final  String TAG="PlayVideoSurfaceAct";
    private SurfaceView sfv_play_view;
    /**
     * Created in onResume, and released and nulled in onPause, so most uses check for null; play()
     * uses it without a check and must run after onResume has set it.
     */
    private MediaPlayer mediaPlayer; // 播放视频文件

    /**
     * play() may replace url with an absolute cache file path; type decides which log event
     * onCreate sends.
     */
    private String url, type;
    private GMsg msg;
    private VideoMsg vm;
    private TripShare ts;


    /**
     * Video size comes from onVideoSizeChanged and screen size in pixels; onConfigurationChanged
     * reuses these and does nothing while either video dimension is still zero.
     */
    private int mVideoWidth, mVideoHeight;
    private int mSurfaceViewWidth, mSurfaceViewHeight;
    private SeekBar seekBar;
    private TextView tv_time;
    /**
     * Runs mTimerTask every 100 ms from onCreate; cancelled and nulled in onDestroy.
     */
    private Timer mTimer = new Timer();
    private ImageView iv_video;
    private LinearLayout ll_bottom;
    /**
     * bShowAction slides the bar up from one bar-height below its place, and bHiddenAction slides
     * it down by one bar-height, each over aminDuration ms.
     */
    private Animation bShowAction;
    private Animation bHiddenAction;
    private int aminDuration = 300;
    /**
     * True while the user drags the seek bar; hiddenBottom does nothing then, so the bar cannot
     * vanish during a drag.
     */
    private Boolean touchSeebar = false;

    public static final String SMALL_VIDEO = "SMALL_VIDEO";//跳转到小视频详情页面
    public static final String TYPE_SHARE_VIDEO = "TYPE_SHARE_VIDEO";//跳转到小视频详情页面
    /**
     * Drag state for dispatchTouchEvent: finger Y and surface Y at ACTION_DOWN, the clamped
     * position, and the largest absolute offset seen so far.
     */
    private float downY;
    private float rlHeight;
    private FrameLayout rl_top_id;
    private float rl_top_idY;
    private float viewYdown;
    private float maxOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        type = getIntent().getStringExtra("type");
        msg = (GMsg) getIntent().getSerializableExtra("msg");
        // VideoMsg and TripShare are both parsed from the same message text; the type extra
        // decides which one feeds the log event.
        if (msg != null) {
            if (!StringUtils.isEmpty(msg.getMsg())) {
                vm = VideoMsg.fromJson(msg.getMsg());
                ts = TripShare.fromJson(msg.getMsg());
            }
        }


        // Drag distance in pixels: positions are clamped at -150, and the screen closes once the
        // drag passes 150 / 3 = 50.
        rlHeight = 150;
        setContentView(R.layout.act_play_video);
        sfv_play_view = findViewById(R.id.sfv_play_view);
        rl_top_id = findViewById(R.id.rl_top_id);
        seekBar = findViewById(R.id.seekBar);
        iv_video = findViewById(R.id.iv_video);
        tv_time = findViewById(R.id.tv_time);
        ll_bottom = findViewById(R.id.ll_bottm);
        iv_video.setOnClickListener(this);
        bShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        bHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

        bShowAction.setDuration(aminDuration);
        bHiddenAction.setDuration(aminDuration);

        // The bar starts visible, so it is hidden once after three seconds, unless a seek-bar drag
        // is under way at that moment.
        if (ll_bottom.getVisibility() == View.VISIBLE) {
            //三秒钟后隐藏
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hiddenBottom();
                }
            }, 3000);

        }


        // Each touch event that reaches the surface toggles the bar; returning false leaves the
        // event unconsumed.
        sfv_play_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (ll_bottom.getVisibility() == View.VISIBLE) {
                    hiddenBottom();
                } else {
                    showBottom();
                }
                return false;
            }
        });


        //点击视频上报

        if (!StringUtils.isEmpty(type) && type.equals(TYPE_SHARE_VIDEO)) {
            //位置分享的视频
            Intent logAction = new Intent(mContext, LogActionService.class);
            // Shared-location video: group number, message id and sta are added only when
            // non-empty, and the coordinates whenever a TripShare was parsed.
            logAction.putExtra("act", "PHOTO_100002");
            if (msg != null && !StringUtils.isEmpty(msg.getGno()))
                logAction.putExtra("gno", msg.getGno());

            if (msg != null && !StringUtils.isEmpty(msg.getGmid()))
                logAction.putExtra("gmid", msg.getGmid());

            if (ts != null && !StringUtils.isEmpty(ts.getSta()))
                logAction.putExtra("sta", ts.getSta());

            if (ts != null) {
                logAction.putExtra("lng", ts.getLng());
                logAction.putExtra("lat", ts.getLat());
            }
            mContext.startService(logAction);

        } else if (!StringUtils.isEmpty(type) && type.equals(SMALL_VIDEO)) {
            //小视频
            //聊天记录里面的视频和位置分享里面的视频预览，进行上报

            Intent logAction = new Intent(mContext, LogActionService.class);
            // Chat video: state and city from the VideoMsg are added only when non-empty; a type
            // other than the two constants sends no report.
            logAction.putExtra("act", "VIDEO_100001");

            if (msg != null && !StringUtils.isEmpty(msg.getGno()))
                logAction.putExtra("gno", msg.getGno());

            if (msg != null && !StringUtils.isEmpty(msg.getGmid()))
                logAction.putExtra("gmid", msg.getGmid());

            if (vm != null && !StringUtils.isEmpty(vm.getState()))
                logAction.putExtra("state", vm.getState());

            if (vm != null && !StringUtils.isEmpty(vm.getCity()))
                logAction.putExtra("city", vm.getCity());

            if (vm != null) {
                logAction.putExtra("lng", vm.getLng());
                logAction.putExtra("lat", vm.getLat());
            }
            mContext.startService(logAction);


        }


        // Starts polling at once; the task only posts while the player is playing, so it stays
        // idle until onPrepared starts playback.
        mTimer.schedule(mTimerTask, 0, 100);
    }

    // 隐藏
    private void hiddenBottom() {
        //判断正在拖动进度条不隐藏

        if (!touchSeebar) {
            // The slide-out runs first, and the bar is set GONE only after aminDuration ms so it
            // stays visible during the animation.
            ll_bottom.startAnimation(bHiddenAction);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ll_bottom.setVisibility(View.GONE);
                }
            }, aminDuration);
        }
    }


    // 显示
    private void showBottom() {
        // The bar is set VISIBLE only after aminDuration ms, once the slide-in animation has run.
        ll_bottom.startAnimation(bShowAction);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ll_bottom.setVisibility(View.VISIBLE);
            }
        }, aminDuration);


    }


    /**
     * Refits the surface to the video aspect ratio on rotation, using the screen width stored at
     * the last size change. Example: stored width 1080 and video 640x480 give a portrait height of
     * 1080*480/640 = 810, or a landscape width of 1080*640/480 = 1440.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mVideoHeight != 0 && mVideoWidth != 0) {
            if (null != newConfig && Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
                //竖屏
                int h = mSurfaceViewWidth * mVideoHeight / mVideoWidth;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, h);
                sfv_play_view.setLayoutParams(lp);
            } else if (null != newConfig && Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
                //横屏
                int w = mSurfaceViewWidth * mVideoWidth / mVideoHeight;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.FILL_PARENT);
                sfv_play_view.setLayoutParams(lp);
            }
        }
    }


    /**
     * A player is built only when none exists, as after onPause. If the surface is still valid,
     * surfaceCreated will not fire again, so play() is called here; otherwise the listener starts
     * it. Exceptions from play() are ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean freshPlayer = mediaPlayer == null;
        if (freshPlayer)
            mediaPlayer = new MediaPlayer();
        sfv_play_view.getHolder().setKeepScreenOn(true);
        sfv_play_view.getHolder().addCallback(new SurfaceViewListener());
        // The surface may have survived the pause, in which case surfaceCreated will not fire.
        if (freshPlayer && sfv_play_view.getHolder().getSurface() != null
                && sfv_play_view.getHolder().getSurface().isValid()) {
            try {
                play();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Drops the player completely, so the next onResume builds a new one and play() starts the
     * video from the beginning.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Pending progress messages are removed and the task and timer are cancelled, so no further
     * updates reach the views after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handleProgress.removeCallbacks(mTimerTask);
        handleProgress.removeMessages(0);
        if (mTimerTask != null)
            mTimerTask.cancel();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

    }

    /**
     * Only surfaceCreated acts: it starts playback once a surface exists for setDisplay to draw
     * on, and ignores any exception from play().
     */
    class SurfaceViewListener implements SurfaceHolder.Callback {


        @Override
        public void surfaceCreated(SurfaceHolder holder) {


            try {
                play();
            } catch (Exception e) {
            }

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }


    }

    /**
     * Works out what the player opens, then prepares it and registers the listeners. An empty url,
     * or an http URL with no text after its last slash, closes the progress dialog and returns
     * without playing.
     */
    public void play() throws Exception {

        Log.i(TAG, "url=" + url);

        if (url == null || url.length() == 0) {
            DialogUtils.disProgress(TAG);
            return;
        }

        File vrcRoot = new File(Const.VCR_SAVE_PATH);
        if (vrcRoot.exists() == false)
            vrcRoot.mkdirs();
        File vFile;
        // For http, the text after the last slash is the cache key; a URL ending in /v1.mp4 gives
        // v1.mp4. A cached file replaces url. Otherwise MyThread downloads it in the background
        // while the player streams the URL itself.
        if (url.startsWith("http")) {
            int idx = url.lastIndexOf("/");
            if (idx < 0) {
                Log.i(TAG, "key not found1");
                DialogUtils.disProgress(TAG);
                return;
            }
            String key = url.substring(idx + 1);
            if (key == null || key.length() == 0) {
                Log.i(TAG, "key not found2");
                DialogUtils.disProgress(TAG);
                return;
            }
            vFile = new File(vrcRoot, key);
            if (vFile.exists() == false) {
                new Thread(new MyThread()).start();
            } else {
                url = vFile.getAbsolutePath();
            }
        } else {
            int idx = url.lastIndexOf("/");
            if (idx < 0) {
                File amrFile = new File(vrcRoot, url);
                url = amrFile.getAbsolutePath();
            }
        }



        // reset() puts the player back into its idle state, which setDataSource requires.
        mediaPlayer.reset();// 重置DataSource

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDataSource(url);
        mediaPlayer.setLooping(false);

        // The picture goes to the surface's holder; prepareAsync returns at once, and onPrepared
        // starts playback later.
        mediaPlayer.setDisplay(sfv_play_view.getHolder());
        mediaPlayer.prepareAsync();

        mediaPlayer
                .setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });

        // 设置显示视频区域,播放的时候屏幕是亮的
        mediaPlayer.setScreenOnWhilePlaying(true);
        // The seek bar's maximum is the duration in milliseconds, so progress values are positions
        // that can go straight to seekTo.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                if (mp != null && mp.isPlaying()) {
                    seekBar.setMax(mp.getDuration());
                    tv_time.setText(getString(R.string.lb_page_pages,
                            StringUtils.getDuration(mp.getCurrentPosition()),
                            StringUtils.getDuration(mp.getDuration())));

                }

            }
        });


        // Only drags by the user call seekTo; setProgress from handleProgress arrives with
        // fromUser false, so it does not seek.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //结束拖动
                touchSeebar = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //开始拖动
                touchSeebar = true;

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }
            }
        });


        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }

        });
        // Zero sizes are ignored. Portrait keeps the full width: screen width 1080 with a 1280x720
        // video gives a height of 1080*720/1280 = 607. Landscape keeps the full height: screen
        // height 1080 gives a width of 1080*1280/720 = 1920.
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (width != 0 && height != 0) {
                    mVideoHeight = height;
                    mVideoWidth = width;
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    mSurfaceViewWidth = dm.widthPixels;
                    mSurfaceViewHeight = dm.heightPixels;
                    //根据视频尺寸比例，设置宽高
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        int h = mSurfaceViewWidth * height / width;
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, h);

                        sfv_play_view.setLayoutParams(lp);

                    } else {
                        int w = mSurfaceViewHeight * mVideoWidth / mVideoHeight;
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.FILL_PARENT);
                        sfv_play_view.setLayoutParams(lp);
                    }
                }
            }

        });

        // Resets the seek bar to 0 and shows the play icon, so the next tap on iv_video runs
        // start(), which plays a completed player again from the beginning.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                handleProgress.removeCallbacks(mTimerTask);
                if (mp != null && mp.isPlaying()) {
                    tv_time.setText(getString(R.string.lb_page_pages,
                            StringUtils.getDuration(0),StringUtils.getDuration(mp.getDuration())));
                }
                seekBar.setProgress(0);
                iv_video.setImageResource(R.drawable.video_play);
            }
        });
    }

    /**
     * Downloads url into the cache under the same key play() computes. The bytes go to key.tmp,
     * and the file is renamed to the key only when its length matches Content-Length, or when that
     * length is unknown (-1). A partial download therefore never takes the cached name, and any
     * exception is ignored.
     */
    public class MyThread implements Runnable {

        @Override
        public void run() {
            try {
                if (url == null)
                    return;
                File vrcRoot = new File(Const.VCR_SAVE_PATH);
                if (vrcRoot.exists() == false) vrcRoot.mkdirs();
                int idx = url.lastIndexOf("/");
                if (idx < 0) {
                    Log.i(TAG, "key not found1");
                    return;
                }
                String key = url.substring(idx + 1);
                if (key == null || key.length() == 0) {
                    Log.i(TAG, "key not found2");
                    return;
                }
                File vcrFile = new File(vrcRoot, key);
                if (vcrFile.exists() == false) {

                    URL dUrl = new URL(url);
                    URLConnection con = dUrl.openConnection();
                    InputStream inputStream = con.getInputStream();
                    // Copies in 2 KB chunks until read returns -1 at end of stream.
                    byte[] b = new byte[2048];
                    int len = 0;
                    File tmpFile = new File(vrcRoot, key + ".tmp");
                    OutputStream output = new FileOutputStream(tmpFile);
                    while ((len = inputStream.read(b)) != -1) {
                        output.write(b, 0, len);
                    }
                    output.close();
                    inputStream.close();
                    int total = con.getContentLength();
                    // Example: a Content-Length of 500000 with 500000 bytes written renames the
                    // file; 499000 bytes deletes the temp file instead.
                    if (total < 0 || tmpFile.length() == total) {
                        tmpFile.renameTo(vcrFile);
                    } else {
                        tmpFile.delete();
                    }

                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Does nothing once onPause has released the player.
     */
    private void start() {
        if (mediaPlayer != null)
            mediaPlayer.start();
    }

    private void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }


    /**
     * Runs on the Timer thread. It posts message 0 only while the player is playing and the seek
     * bar is not pressed, so the bar does not jump under the finger; the views are updated in
     * handleProgress.
     */
    TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying() && !seekBar.isPressed()) {
                    handleProgress.sendEmptyMessage(0);    // 发送消息
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Created on the main thread, so handleMessage runs there. It checks again that the player is
     * playing, since it may stop between send and handling, and skips updates while the duration
     * is not positive.
     */
    Handler handleProgress = new Handler() {

        public void handleMessage(Message msg) {

            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                return;
            }
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();

            if (duration > 0) {
                seekBar.setProgress(position);

                tv_time.setText(getString(R.string.lb_page_pages,
                        StringUtils.getDuration(position),
                        StringUtils.getDuration(duration)));
            }
        }

        ;
    };

    long firClick, secClick;
    int count;


    /**
     * Switches the icon as well: pausing shows the play icon, and starting shows the pause icon.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_video:
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    iv_video.setImageResource(R.drawable.video_play);
                    pause();
                } else {
                    iv_video.setImageResource(R.drawable.video_pause);
                    start();
                }
                break;


            default:
                break;
        }
    }

    /**
     * Every event first goes through normal dispatch, then a downward drag is tracked to close the
     * screen. For a downward move the position is the surface's start Y plus the offset, clamped
     * at no less than -rlHeight. Example: surface at 0, finger down at 400 and moved to 460 gives
     * 60 > 50, which finishes the activity. Upward moves only update maxOffset.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        boolean isMove = true;
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                viewYdown = sfv_play_view.getY();
                isMove = true;
                break;
            case MotionEvent.ACTION_MOVE:

                float offset = ev.getY() - downY;
                float posY = 0;
                posY = viewYdown + offset;

                maxOffset = maxOffset > Math.abs(offset) ? maxOffset : Math.abs(offset);

                if (offset > 0) {
                    //向下运动

                    rl_top_idY = posY > -Math.abs(rlHeight) ? posY : -Math.abs(rlHeight);
                    // When the position is at or below -rlHeight, downY moves by the overshoot,
                    // for example by -20 at -170, so later offsets count from the clamp.
                    if (posY <= -rlHeight) {
                        downY += rlHeight + posY;
                    }


                    //向下滑动超过三分之一高度时关闭
                    if (rl_top_idY > rlHeight / 3) {
                        finish();

                    }
                    isMove = true;

                } else {
                    isMove = false;
                }

                break;
            case MotionEvent.ACTION_UP:
                if (rl_top_id != null) {
                    if (rl_top_id.getY() > 0) {

                    }
                }
                isMove = true;

                break;
            default:
                isMove = false;
                break;
        }

        return isMove;
    }


}
