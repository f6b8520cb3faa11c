/*
 * Collects lists of local videos: MediaStore videos with their thumbnails, thumbnail paths alone,
 * and .mp4 files from the app's own save folder. The album list is gated by a cached server
 * setting read from the app and stays empty unless that setting's enableLocal is "Y". Both
 * MediaStore methods list videos newest first by DATE_TAKEN and run one thumbnail query per video,
 * matched by VIDEO_ID. Each method builds and returns a new list and keeps no state between calls.
 */
package com.dalvadex.shangm.utils.video;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.dalvadex.shangm.act.chat.mssagefunc.video.EntityVideo;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.group.MsgBtnStateResp;
import com.dalvadex.shangm.model.group.video.VideoLocalSetting;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.x;

public class GetVideoUtils {

    /** 取得相册视频 **/
    public static List<EntityVideo> getAlbumVideo(Context context, MyApp mApp) {
        // The cached MsgBtnStateResp JSON decides whether album videos may be listed; an empty
        // cache or a null parse returns an empty list.
        String cache = mApp.getCacheString("MsgBtnState_TAG");
        List<EntityVideo> fileList = new ArrayList<>();
        if (!StringUtils.isEmpty(cache)) {
            MsgBtnStateResp resp = MsgBtnStateResp.fromJson(cache);
            if (resp != null) {
                VideoLocalSetting video = new VideoLocalSetting();
                // A missing setting falls back to a freshly built one, so the "Y" check below runs
                // against its defaults.
                if (resp.getVideoLocalSetting() != null) {
                    video = resp.getVideoLocalSetting();
                }
                if (video != null && !StringUtils.isEmpty(video.getEnableLocal()) && "Y".equals(video.getEnableLocal())) {
                    // Column positions follow this array: index 1 is DISPLAY_NAME and index 2 is
                    // DATA, which the loop reads by position.
                    String[] str = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
                    Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, str, null, null,
                            MediaStore.Video.Media.DATE_TAKEN+ " DESC");

                    // The try covers one row at a time, so a row that throws, such as one with a
                    // null name, is logged and skipped while later rows are still read.
                    while (cursor.moveToNext()) {
                        try {
                            // The match is case-sensitive, so clip.MP4 is left out.
                            if (cursor.getString(1).endsWith(".mp4" )) {
                                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                                String[] thumbColumns = { MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID };
                                Cursor thumbCursor = context.getContentResolver()
                                        .query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
                                                MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null, null);
                                EntityVideo entityVideo = new EntityVideo();
                                // A video with no thumbnail row is still added, just without a
                                // thumb path.
                                if (thumbCursor.moveToFirst()) {
                                    String thumPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                                    entityVideo.setThumbPath(thumPath);
                                }
                                thumbCursor.close();
                                String videoPath = cursor.getString(2);
                                entityVideo.setVideoPath(videoPath);
                                fileList.add(entityVideo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    cursor.close();
                }
            }

        }
        return fileList;
    }

    /**
     * Returns thumbnail paths for every MediaStore video, newest first, without the enableLocal
     * gate used by getAlbumVideo.
     */
    public static List<String> getVideoThumList(Context context) {
        List<String> sysVideoList = new ArrayList<>();
        String[] thumbColumns = { MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID };
        String[] mediaColumns = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION };
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null,
                MediaStore.Video.Media.DATE_TAKEN+ " DESC");
        // A null cursor yields an empty list.
        if (cursor == null) {
            return sysVideoList;
        }
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                Cursor thumbCursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
                        MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null, null);
                // Only found thumbnails are added, so the list can be shorter than the number of
                // videos, and entry i need not belong to the i-th video.
                if (thumbCursor.moveToFirst()) {
                    sysVideoList.add(thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA)));
                }
                thumbCursor.close();
            } while (cursor.moveToNext());
        }
        cursor.close();
        return sysVideoList;
    }

    /** app缓存视频  **/
    public static List<File> getAppVideo() {
        List<File>  fileList = new ArrayList();
        // A missing folder is created and the empty list is returned.
        File vdrRoot = new File(Const.VCR_SAVE_PATH);
        if (vdrRoot.exists()) {
            File[] files = vdrRoot.listFiles();
            List<File> new_files = Arrays.asList(files);
            if (new_files != null && new_files.size() > 0) {
                for (File subFile : new_files) {
                    // Names must end in .mp4, case-sensitively.
                    if (subFile.exists() && subFile.getName().endsWith(".mp4")) {
                        // A file is kept when its name lacks Compress_ and either starts with the
                        // logged-in openId, which is read from the login database and used only
                        // when non-empty, or has a path containing Camera and a name starting with
                        // VID. With openId abc, abc_1.mp4 is kept, while Compress_abc_1.mp4 and
                        // abc_1.MP4 are not.
                        if (!subFile.getName().contains("Compress_") && ((!StringUtils.isEmpty(LoginDao.getOpenId(x.getDb(MyApp.daoConfig)))&&subFile.getName().startsWith(LoginDao.getOpenId(x.getDb(MyApp.daoConfig))))
                                || (subFile.getAbsolutePath().contains("Camera") && subFile.getName().startsWith("VID")))) {
                            fileList.add(subFile);
                        }
                    }
                }
            }

        } else if (!vdrRoot.exists()) {
            vdrRoot.mkdirs();
        }
        return fileList;
    }
}
