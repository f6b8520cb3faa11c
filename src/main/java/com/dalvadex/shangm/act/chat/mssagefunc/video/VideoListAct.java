/*
 * Lists the videos passed in by the launching Intent in a grid, previews one inline, and hands the
 * chosen file on for sending, re-encoding it first when the route calls for it. initData fills
 * fileList and starts MyThread, which fills in missing thumbnail paths in the background while the
 * UI thread refreshes the adapter. The first tap on an item selects it and reveals its player
 * surface and send button; a tap while that button is visible either calls toSendAct directly or
 * goes through the quality dialog and execVedioCommand. mediaPlayer, seletedFile and seleteHolder
 * are shared by the click handler, play(), stopMedia() and the pause path. toSendAct saves a cover
 * frame, broadcasts, either broadcasts the result or opens CreateTwVideoAct, and then finishes.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.video;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.CreateTwVideoAct;
import com.dalvadex.shangm.act.chat.mssagefunc.videocompress.CompressListener;
import com.dalvadex.shangm.act.chat.mssagefunc.videocompress.Compressor;
import com.dalvadex.shangm.act.chat.mssagefunc.videocompress.InitListener;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.utils.CameraUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.FileSizeUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class VideoListAct extends BaseAct implements SurfaceHolder.Callback {
    private final static String TAG = "VideoListAct";
    private ImageLoader mLoader;
    DisplayImageOptions options;
    private GridView gv_list;
    private TextView tv_close, tv_edit;
    /**
     * Backs the grid: the adapter is given this same list object, so changes show only after
     * notifyDataSetChanged. It is changed only on the UI thread: by initData, removeOnUi and
     * deleteFile.
     */
    private List<EntityVideo> fileList = new ArrayList<>();
    private VideoListAdapter adapter;
    /**
     * Public flag toggled by tv_edit; while it is true, item taps are ignored.
     */
    public boolean isEdit = false;
    /**
     * Starts true and is cleared on the UI thread once MyThread has gone through every entry.
     */
    public boolean loadPicing = true;
    SparseArray<String> imgMap = new SparseArray<>();
    //拿到要播放的视频对象  
    private MediaPlayer mediaPlayer;
    /**
     * Read from the "gp" extra and passed unchanged to CreateTwVideoAct.
     */
    private SyLR gp;
    /**
     * When this equals "justBc", toSendAct broadcasts the result instead of opening
     * CreateTwVideoAct.
     */
    private String bc = null;
    private String bcType;
    /**
     * The tap handler sets the selection state, and the edit toggle resets it; isSeletedVideo and
     * seletedPosition are public so other classes can read them.
     */
    public boolean isSeletedVideo = false;
    public int seletedPosition = 0;
    public VideoListAdapter.ViewHolder seleteHolder = null;
    /**
     * The file play() loads; while it is null or missing, play() does nothing.
     */
    private File seletedFile = null;
    private Compressor mCompressor;
    private MyProgressDialog progressDialog;
    /**
     * Output file of the current compression; the success callback in execVedioCommand reads this
     * field, not a local.
     */
    File tempFile;
    TextView tv_x_high, tv_high, tv_normal, tv_cancel;
    /**
     * myDialog is the quality picker, and myCompressDialog is the progress dialog shown while
     * encoding.
     */
    private AlertDialog myDialog, myCompressDialog;
    ImageView iv_roll;
    TextView tv_return;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 19 on, the status bar is made translucent so the layout can draw under it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        setContentView(R.layout.act_list_video);
        initView();
        initData();
        // The encoder binary is loaded once, as the activity is created; whether it loads or
        // fails, the outcome is only logged.
        mCompressor = new Compressor(this);
        mCompressor.loadBinary(new InitListener() {
            @Override
            public void onLoadSuccess() {
                Log.v(TAG, "load library succeed");
            }

            @Override
            public void onLoadFail(String reason) {
                Log.i(TAG, "load library fail:" + reason);
            }
        });
    }

    /**
     * 初始化
     */
    void initView() {
        // These extras are read here but used only later, in toSendAct.
        bcType = getIntent().getStringExtra("bcType");
        gp = (SyLR) getIntent().getSerializableExtra("gp");
        bc = getIntent().getStringExtra("bc");
        tv_close = (TextView) findViewById(R.id.tv_close);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        gv_list = (GridView) findViewById(R.id.gv_list);
        adapter = new VideoListAdapter(VideoListAct.this, fileList);
        gv_list.setAdapter(adapter);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The edit toggle starts hidden.
        tv_edit.setVisibility(View.INVISIBLE);
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped before the toggle because the selection reset below drops
                // the holder whose surface the player draws to.
                stopMedia();
                isEdit = !isEdit;
                if (isEdit) {
                    tv_edit.setText(R.string.lb_group_notice_end);
                } else {
                    tv_edit.setText(R.string.lb_edit_group_inform);
                }
                seleteHolder = null;
                seletedFile = null;
                seletedPosition = 0;
                isSeletedVideo = false;
                adapter.notifyDataSetChanged();
            }
        });
        clickItem();
    }

    private void clickItem() {
        gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap changes nothing.
                if (!isEdit) {
                    isSeletedVideo = true;
                    seletedPosition = position;
                    adapter.notifyDataSetChanged();
                    if (seleteHolder != null) {
                        seleteHolder = null;
                    }
                    if (seletedFile != null) {
                        seletedFile = null;
                    }
                    // The ViewHolder stored as the tapped view's tag gives access to that cell's
                    // thumbnail, surface and send button.
                    seleteHolder = (VideoListAdapter.ViewHolder) view.getTag();
                    if (seleteHolder != null) {
                        // A visible send button means this item was already selected on an earlier
                        // tap, so this tap sends it instead of previewing.
                        if (seleteHolder.tv_send.getVisibility() == View.VISIBLE) {
                            EntityVideo entityVideo = fileList.get(position);
                            File subFlie = new File(entityVideo.getVideoPath());
                            File thumgFile;
                            // A video with no thumbnail path gets an empty-path File instead of
                            // null, so exists() can still be called on it below.
                            if(entityVideo.getThumbPath()!=null){
                                thumgFile = new File(entityVideo.getThumbPath());
                            }else{
                                thumgFile = new File("");
                            }
                            // The video and its thumbnail must both exist on disk; otherwise the
                            // file-broken message is shown.
                            if (subFlie != null && subFlie.exists() && thumgFile.exists()) {
                                // Paths holding the app's package string, or either spelling of
                                // the second folder marker, are sent as they are. Any other .mp4
                                // goes to the quality dialog only when FileSizeUtil reports more
                                // than 50 (unit 3). For example, a reading of 30 sends directly
                                // and 80 opens the dialog. A file that is not .mp4 always opens
                                // the dialog.
                                if (subFlie.getPath().indexOf("com.dalvadex") > -1) {
                                    toSendAct(subFlie, thumgFile);
                                } else if (subFlie.getPath().indexOf("tencent") > -1 || subFlie.getPath().indexOf("Tencent") > -1) {
                                    toSendAct(subFlie, thumgFile);
                                } else if (subFlie.getPath().indexOf(".mp4") > -1) {
                                    if (FileSizeUtil.getFileOrFilesSize(subFlie.getPath(), 3) > 50) {
                                        showAlertDialog(subFlie, thumgFile);
                                    } else {
                                        toSendAct(subFlie, thumgFile);
                                    }
                                } else {
                                    showAlertDialog(subFlie, thumgFile);
                                }
                            } else {
                                DialogUtils.showMessage(mContext, getString(R.string.lb_file_broke));
                            }
                        } else {
                            // First tap on an item: any playback is stopped, the item's file
                            // becomes seletedFile, and its cell swaps the thumbnail for the
                            // SurfaceView and shows the send button. play() uses seletedFile and
                            // seleteHolder as set here.
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                            seletedFile = new File(fileList.get(position).getVideoPath());
                            if (seletedFile != null) {
                                seleteHolder.iv_img.setVisibility(View.GONE);
                                seleteHolder.sfv_play_view.setVisibility(View.VISIBLE);
                                seleteHolder.tv_send.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Re-encodes file into VCR_SAVE_PATH at the quality chosen in the dialog, and on success sends
     * the result with the original thumbnail.
     */
    private void execVedioCommand(File file, String size, File thumgFile) {
        stopMedia();
        String fileName = null;
        String compress = "24";
        String name = "video_" + new Date().getTime() + ".mp4";
        // The size label picks only the file-name prefix and the x264 CRF value; no scaling
        // argument goes into the command. For example, "640*360" gives
        // "Compress_h_video_<millis>.mp4" with -crf 30. A higher CRF yields a smaller,
        // lower-quality file: 24, 30 and 40 for the three labels.
        if ("1280*720".equals(size)) {
            fileName = "Compress_q_" + name;
            compress = "24";
        } else if ("640*360".equals(size)) {
            fileName = "Compress_h_" + name;
            compress = "30";
        } else if ("320*180".equals(size)) {
            fileName = "Compress_n_" + name;
            compress = "40";
        }
        // Any file already at the output name is removed first; the -y flag would also overwrite
        // it.
        tempFile = new File(Const.VCR_SAVE_PATH, fileName);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        // The progress dialog is given the output file so that its return button can delete a
        // partial result.
        showCompressDialog(tempFile);
        //路径含空格时先复制一份再压缩
        if (file.getAbsolutePath().contains(" ")) {
            File tempFile = new File(Const.VCR_SAVE_PATH, "1234r.mp4");
            copyfile(file, tempFile, true);
            file = tempFile;
        }
        String soucePath = file.getAbsolutePath();
        // The command uses -y to overwrite, libx264 with the ultrafast preset at the chosen CRF,
        // and AAC audio at 44.1 kHz, stereo, 96 kbit/s. "-strict -2" allows the built-in AAC
        // encoder on older ffmpeg builds.
        final String cmd = "-y -i " + soucePath + " -strict -2 -vcodec libx264 -preset ultrafast -crf " + compress + " -acodec aac -ar 44100 -ac 2 -b:a 96k " + tempFile.getAbsolutePath();
        // Success dismisses the progress dialog and hands the encoded file to toSendAct. Failure
        // only dismisses the dialog and leaves the user on the list. Progress messages are only
        // logged.
        mCompressor.execVCommand(cmd, new CompressListener() {
            @Override
            public void onExecSuccess(String message) {
                Log.i(TAG, "success " + message);
                if(myCompressDialog!=null){
                    myCompressDialog.dismiss();
                }
                toSendAct(tempFile, thumgFile);
            }

            @Override
            public void onExecFail(String reason) {
                Log.i(TAG, "fail " + reason);
                if(myCompressDialog!=null){
                    myCompressDialog.dismiss();
                }
            }


            @Override
            public void onExecProgress(String message) {
                Log.i(TAG, "progress " + message);
            }
        });
    }

    /**
     * Returns without copying when the source is missing, not a regular file, or unreadable. It
     * creates the target's parent directories, and deletes an existing target only when rewrite is
     * true. Copying goes in 1 KB chunks. IO errors are printed and swallowed, so the caller cannot
     * tell whether the copy completed.
     */
    public void copyfile(File fromFile, File toFile, Boolean rewrite) {
        if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
            return;
        }
        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }

        if (toFile.exists() && rewrite) {
            toFile.delete();
        }
        try {
            java.io.FileInputStream fosfrom = new java.io.FileInputStream(fromFile);
            java.io.FileOutputStream fosto = new FileOutputStream(toFile);
            byte bt[] = new byte[1024];
            int c;
            // read returns -1 at end of stream, so the loop stops there.
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
            fosfrom.close();
            fosto.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays seletedFile on the selected cell's surface, reusing one MediaPlayer between calls
     * until stopMedia releases it.
     */
    public void play() throws Exception {
        if (seletedFile != null && seletedFile.exists()) {
            String url = seletedFile.getAbsolutePath();//设置视频文件地址
            if (mediaPlayer == null) {    //当多次点击播放时防止创建多个mediaPlayer重复调用  
                mediaPlayer = new MediaPlayer();
            }
            // The display must be the selected holder's surface; seleteHolder must therefore be
            // non-null whenever seletedFile is set.
            mediaPlayer.setDisplay(seleteHolder.sfv_play_view.getHolder());
            // reset() returns a reused player to the idle state, which setDataSource requires.
            mediaPlayer.reset();//在音频播放准备前先调用  
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(false);//只播放一次
            try {
                mediaPlayer.setDataSource(url);//设置数据源  
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returning false from an error listener makes MediaPlayer also call its completion
            // listener.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    DialogUtils.disProgress(TAG);
                    return false;
                }
            });
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation runs off the UI thread; the prepared listener set next starts playback.
            // Because callbacks arrive later on the looper, setting the listeners after this call
            // still takes effect.
            mediaPlayer.prepareAsync();//异步准备，准备完成后开始播放  
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    DialogUtils.disProgress(TAG);
                    mp.start();
                }
            });
            // Setting the error listener again replaces the one set above.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    DialogUtils.disProgress(TAG);
                    return false;
                }
            });
        }
    }


    void initData() {
        // The list comes from the "video_list" extra. Without it the grid stays empty, MyThread
        // never runs, and loadPicing stays true.
        if (getIntent().getSerializableExtra("video_list") != null) {
            fileList.addAll((List<EntityVideo>) getIntent().getSerializableExtra("video_list"));
            // onCreate already runs on the UI thread, so runOnUiThread runs this refresh at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
            // The worker gets a copy of the list the adapter shows. Thumbnail paths it sets appear
            // on the adapter's next refresh, and entries it drops are removed on the UI thread.
            new Thread(new MyThread(new ArrayList<>(fileList))).start();
        }
    }

    /**
     * The worker calls this to drop an entry from the shown list; the change is made on the UI
     * thread because the adapter reads that list there.
     */
    private void removeOnUi(final EntityVideo entityVideo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fileList.remove(entityVideo);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fills in a thumbnail path for each existing .mp4 entry, reusing a saved JPEG in
     * VCR_SAVE_PATH when one exists and otherwise saving the video's first frame. An entry whose
     * frame cannot be read is removed from both this copy and the shown list.
     */
    public class MyThread implements Runnable {
        List<EntityVideo> files;

        public MyThread(List<EntityVideo> files) {
            this.files = files;
        }

        @Override
        public void run() {
            int cnt = 0;
            for (Iterator<EntityVideo> it = files.iterator(); it.hasNext(); ) {
                EntityVideo entityVideo = it.next();
                File subFile = new File(entityVideo.getVideoPath());
                // Entries whose file is missing or not .mp4 are skipped; they keep their path and
                // do not count toward the refresh batch.
                if (subFile.exists() && subFile.getName().endsWith(".mp4")) {
                    String name = subFile.getName().replace(".mp4", "");
                    // The default cover name comes from the video name; for example, clip.mp4
                    // becomes v_clip.jpg.
                    String fileName = "v_" + name + ".jpg";
                    File vrcRoot = new File(Const.VCR_SAVE_PATH);
                    if (!vrcRoot.exists()) vrcRoot.mkdirs();
                    File newFile = new File(Const.VCR_SAVE_PATH, fileName);
                    // A thumbnail path that is set and still exists is left as it is.
                    if (entityVideo.getThumbPath() != null) {
                        if (!new File(entityVideo.getThumbPath()).exists()) {
                            // When a stale thumbnail path holds "thumbnails/", the rest after it
                            // names the cover. For example, ".../thumbnails/123.jpg" maps to
                            // vv_123.jpg, which is reused if present and extracted otherwise.
                            String ss[] = entityVideo.getThumbPath().split("thumbnails/");
                            if (ss.length > 1) {
                                String fileName1 = "vv_" + ss[1];
                                File newFile1 = new File(Const.VCR_SAVE_PATH, fileName1);
                                if (newFile1.exists()) {
                                    entityVideo.setThumbPath(newFile1.getAbsolutePath());
                                } else {
                                    try {
                                        Bitmap bit = retriveFirstSecVideoFrameFromVideo(subFile.getAbsolutePath());
                                        if (bit != null) {
                                            CameraUtil.saveBitmap(newFile1.getAbsolutePath(), bit);
                                            entityVideo.setThumbPath(newFile1.getAbsolutePath());
                                        }
                                    } catch (Throwable e) {
                                        Log.i("error", e.getMessage());
                                        e.printStackTrace();
                                        // Removing through the iterator keeps this loop valid,
                                        // while removeOnUi drops the same entry from the shown
                                        // list.
                                        it.remove();
                                        removeOnUi(entityVideo);
                                    }
                                }
                            } else {
                                // A stale path without a "thumbnails/" part falls back to the
                                // default v_ name, always extracting a new frame.
                                try {
                                    Bitmap bit = retriveFirstSecVideoFrameFromVideo(subFile.getAbsolutePath());
                                    if (bit != null) {
                                        CameraUtil.saveBitmap(newFile.getAbsolutePath(), bit);
                                        entityVideo.setThumbPath(newFile.getAbsolutePath());
                                    }
                                } catch (Throwable e) {
                                    Log.i("error", e.getMessage());
                                    e.printStackTrace();
                                    it.remove();
                                    removeOnUi(entityVideo);
                                }
                            }
                        }
                    } else {
                        // With no thumbnail path at all, a v_ cover saved on an earlier run is
                        // reused.
                        if (newFile.exists()) {
                            entityVideo.setThumbPath(newFile.getAbsolutePath());
                        } else {
                            //开始截取文件
                            try {
                                Bitmap bit = retriveFirstSecVideoFrameFromVideo(subFile.getAbsolutePath());
                                if (bit != null) {
                                    CameraUtil.saveBitmap(newFile.getAbsolutePath(), bit);
                                    entityVideo.setThumbPath(newFile.getAbsolutePath());
                                }
                            } catch (Throwable e) {
                                Log.i("error", e.getMessage());
                                e.printStackTrace();
                                it.remove();
                                removeOnUi(entityVideo);
                            }
                        }
                    }
                    // Refreshes the grid once per 11 processed videos: the count reaches 11, a
                    // refresh is posted, and the count restarts at 0.
                    cnt++;
                    if (cnt > 10) {
                        cnt = 0;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
            // This final refresh runs after every entry has been handled, so covers from a partial
            // last batch appear and loadPicing clears.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.disProgress(TAG);
                    loadPicing = false;
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Picks a frame at a random time as a cover. METADATA_KEY_DURATION is in milliseconds.
     */
    public Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(videoPath);
        //取得视频的长度(单位为毫秒)
        String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (!StringUtils.isEmpty(time)) {
            if (Long.parseLong(time) > 0.0) {
                int max = Integer.parseInt(time);
                int min = 1;
                Random random = new Random();
                // nextInt(max) gives 0 to max-1; since "% max" leaves that unchanged, adding 1
                // yields 1 to max ms. For example, a 5000 ms video gives s from 1 to 5000, a time
                // of 1,000 to 5,000,000 µs.
                int s = random.nextInt(max) % (max - min + 1) + min;
                //随机取一帧（毫秒转微秒）
                bitmap = mediaMetadataRetriever.getFrameAtTime(s * 1000L);
            } else {
                // A missing or zero duration falls back to 2000 µs, which is 2 ms into the video.
                bitmap = mediaMetadataRetriever.getFrameAtTime(2000);
            }
        } else {
            bitmap = mediaMetadataRetriever.getFrameAtTime(2000);
        }
        if (mediaMetadataRetriever != null) {
            mediaMetadataRetriever.release();
        }
        return bitmap;
    }

    /**
     * Returns the frame at time 0, the video's first. Errors from setDataSource reach the callers,
     * which in MyThread drop the entry.
     */
    public Bitmap retriveFirstSecVideoFrameFromVideo(String videoPath) throws Throwable {
        Bitmap bitmap = null;
        int time = 0;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(videoPath);
        bitmap = mediaMetadataRetriever.getFrameAtTime(time * 1000);
        if (mediaMetadataRetriever != null) {
            mediaMetadataRetriever.release();
        }
        return bitmap;
    }

    /**
     * 方法描述：getVidioBitmap方法, 获取视频的缩略图
     *
     * @param filePath 视频的路径
     * @param width    指定输出视频缩略图的宽度
     * @param height   指定输出视频缩略图的高度度
     * @param kind     参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。
     *                 其中，MINI_KIND: 512 x 384，MICRO_KIND: 96 x 96
     * @return 视频的缩略图
     */
    public Bitmap getVidioBitmap(String filePath, int width, int height, int kind) {
        // 获取视频的缩略图
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        // OPTIONS_RECYCLE_INPUT recycles the intermediate thumbnail once the scaled copy exists,
        // so only the returned bitmap stays usable.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * 删除指定文件
     *
     * @param position
     */
    public void deleteFile(int position) {
        // Deletes the video file at position from disk; the entry leaves the grid only when that
        // delete succeeds, and a missing file just shows a message.
        EntityVideo fi = fileList.get(position);
        if (fi == null || !new File(fi.getVideoPath()).exists()) {
            DialogUtils.showMessage(mContext, getString(R.string.lb_file_not_exists));
        } else {
            if (new File(fi.getVideoPath()).delete()) {
                fileList.remove(fi);
                adapter.notifyDataSetChanged();
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.lb_file_del_fail));
            }
        }
        MediaScannerConnection.scanFile(this, new String[]{}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * Saves a fresh cover from a random frame under a random name, whatever imgFile holds. imgFile
     * only decides whether CreateTwVideoAct gets that cover or an empty "img" extra. Every path
     * ends by finishing this activity.
     */
    void toSendAct(File file, File imgFile) {
        String fileName = getPhotoFileName();
        File vrcRoot = new File(Const.VCR_SAVE_PATH);
        if (!vrcRoot.exists()) vrcRoot.mkdirs();
        File newFile = new File(Const.VCR_SAVE_PATH, fileName);
        if (newFile.exists()) {
            try {
                newFile.delete();
            } catch (Throwable e) {
                Log.i("error", e.getMessage());
                e.printStackTrace();
            }
        }
        try {
            // If the frame cannot be read, nothing is saved, yet newFile's path is still sent as
            // "img" below.
            Bitmap bit = retriveVideoFrameFromVideo(file.getAbsolutePath());
            if (bit != null) {
                CameraUtil.saveBitmap(newFile.getAbsolutePath(), bit);
            }
        } catch (Throwable e) {
            Log.i("error", e.getMessage());
            e.printStackTrace();
        }
        // The finish broadcast goes out before either route, so receivers hear of it even when an
        // activity is started next.
        Intent boadIntent = new Intent("com.dalvadex.shangm.action.ACTION_MSG_VIDEO_FINISH");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(boadIntent);
        // In the "justBc" route the video path and new cover go back only through a local
        // broadcast, and no activity is started.
        if ("justBc".equals(bc)) {
            Intent vIntent = new Intent("com.dalvadex.shangm.action.ACTION_MSG_VIDEO_RECORD_END");
            vIntent.putExtra("video", file.getPath());
            vIntent.putExtra("img", newFile.getAbsolutePath());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(vIntent);
        } else {
            Intent vIntent = new Intent(mContext, CreateTwVideoAct.class);
            if (file.getPath().contains("/Movies/")) {
                vIntent.putExtra("video", file.getPath());
            } else if (file.getPath().indexOf("tencent") > -1 || file.getPath().indexOf("Tencent") > -1) {
                vIntent.putExtra("video", file.getPath());
            } else {
                vIntent.putExtra("video", file.getPath());
            }
            // When imgFile's absolute path is the root "/", the "img" extra is empty; otherwise it
            // holds the new cover path.
            if (imgFile.getAbsolutePath().toString().equals("/")) {
                vIntent.putExtra("img", "");
            } else {
                vIntent.putExtra("img", newFile.getAbsolutePath());
            }
            vIntent.putExtra("gp", gp);
            vIntent.putExtra("bcType", bcType);
            startActivity(vIntent);
        }
        finish();
    }

    /**
     * Joins 32 hex characters from a random UUID, four random digits and ".jpg", so each cover
     * gets its own name, such as "<32 hex>4817.jpg".
     */
    private String getPhotoFileName() {
        StringBuilder rdm = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            rdm.append(new Random().nextInt(10));
        }
        return UUID.randomUUID().toString().replaceAll("-", "") + rdm + ".jpg";
    }

    /**
     * Releasing and nulling the player makes the next play() build a new one. The tap handler, the
     * edit toggle, onPause and execVedioCommand all call this.
     */
    void stopMedia() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Shows the quality picker. Each quality option carries the source file as its view tag and
     * shares the thumbnail through its listener; cancel needs neither.
     */
    private void showAlertDialog(File file, File thumgFile) {
        myDialog = new AlertDialog.Builder(mContext).create();
        myDialog.show();
        //为其指定对应的窗口样式
        myDialog.getWindow().setContentView(R.layout.dialog_video_compress);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tv_x_high = (TextView) myDialog.getWindow().findViewById(R.id.tv_x_high);
        tv_high = (TextView) myDialog.getWindow().findViewById(R.id.tv_high);
        tv_normal = (TextView) myDialog.getWindow().findViewById(R.id.tv_normal);
        tv_cancel = (TextView) myDialog.getWindow().findViewById(R.id.tv_cancel);
        tv_x_high.setTag(file);
        tv_high.setTag(file);
        tv_normal.setTag(file);
        tv_x_high.setOnClickListener(new AlertDialogOnClickListener(thumgFile));
        tv_high.setOnClickListener(new AlertDialogOnClickListener(thumgFile));
        tv_normal.setOnClickListener(new AlertDialogOnClickListener(thumgFile));
        tv_cancel.setOnClickListener(new AlertDialogOnClickListener(null));
    }

    /**
     * Shows the progress dialog, which cannot be dismissed by back or outside touches; only
     * tv_return or the encode callbacks close it.
     */
    private void showCompressDialog(File file) {
        myCompressDialog = new AlertDialog.Builder(mContext).create();
        myCompressDialog.show();
        myCompressDialog.setCanceledOnTouchOutside(false);
        myCompressDialog.setCancelable(false);
        //为其指定对应的窗口样式
        myCompressDialog.getWindow().setContentView(R.layout.progress_bar_compress);
        myCompressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        iv_roll = (ImageView) myCompressDialog.getWindow().findViewById(R.id.iv_roll);
        tv_return = (TextView) myCompressDialog.getWindow().findViewById(R.id.tv_return);
        Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        iv_roll.startAnimation(operatingAnim);
        // tv_return carries the output file so that a cancel can delete the partial result.
        tv_return.setTag(file);
        tv_return.setOnClickListener(new AlertDialogOnClickListener(null));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops and the player is released whenever the activity leaves the foreground.
        stopMedia();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // play() runs once a surface exists to draw to; any exception is logged, not shown to the
        // user.
        try {
            play();
        } catch (Exception e) {
            Log.i(TAG, "出错" + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Unregisters this activity from the destroyed surface so that it gets no further
        // callbacks from it.
        if (holder != null) holder.removeCallback(this);
    }

    /**
     * Dispatches by view id. thumgFile is passed on to execVedioCommand for the three quality
     * options and is null for cancel and return.
     */
    public class AlertDialogOnClickListener implements View.OnClickListener {
        File thumgFile;

        public AlertDialogOnClickListener(File thumgFile) {
            this.thumgFile = thumgFile;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    break;
                case R.id.tv_return:
                    // The partial output is deleted and the dialog closed before the running
                    // ffmpeg process is killed; the fail callback may then try to dismiss the
                    // dialog again.
                    File file = (File) v.getTag();
                    if (file.exists()) {
                        file.delete();
                    }
                    if (myCompressDialog != null) {
                        myCompressDialog.dismiss();
                    }
                    if (mCompressor != null && mCompressor.ffmpeg.isFFmpegCommandRunning()) {
                        mCompressor.ffmpeg.killRunningProcesses();
                    }
                    break;
                case R.id.tv_x_high:
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    File file1 = (File) v.getTag();
                    // "1280*720", "640*360" and "320*180" map to CRF 24, 30 and 40 in
                    // execVedioCommand.
                    execVedioCommand(file1, "1280*720", thumgFile);
                    break;
                case R.id.tv_high:
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    File file2 = (File) v.getTag();
                    execVedioCommand(file2, "640*360", thumgFile);
                    break;
                case R.id.tv_normal:
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    File file3 = (File) v.getTag();
                    execVedioCommand(file3, "320*180", thumgFile);
                    break;
            }
        }
    }
}
