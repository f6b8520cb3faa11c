/*
 * Prepares an image file for sending by shrinking large ones and placing copies under PHOTO_DIR.
 * Files over 100 KB are decoded through BitmapUtil.resizeAndRotateImage with 600 as the size
 * argument, and for request codes 3054 or 3056 the result is saved as a new file. Smaller files
 * are only copied there, and only for 3056. The caller always gets back a path: the new file when
 * one was written, otherwise the input path unchanged.
 */
package com.dalvadex.shangm.act.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.utils.BitmapUtil;
import com.dalvadex.shangm.utils.CameraUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;

import org.xutils.common.util.FileUtil;

/**
 * 图片压缩处理
 */
public class DealImageUtils {

    public static final File PHOTO_DIR = new File(Const.IMG_SAVE_PATH);// 保存图片目录

    /**
     * 图片压缩
     *
     * @param pFile
     * @param requestCode
     */
    public static String dealWithBmp(Context context, String pFile, int requestCode) throws Exception {
        Bitmap bmp = null;
        File mCurrentPhotoFile = new File(pFile);
        if (mCurrentPhotoFile.exists()) {
            // The threshold is 100 * 1024 = 102400 bytes, so a 150000-byte file takes the resize
            // path and a 90000-byte file does not.
            if (mCurrentPhotoFile.length() > 100 * 1024) { // 大于100K
                // bmp is only assigned here, so on every other path the recycle check below sees
                // null and does nothing.
                bmp = BitmapUtil.resizeAndRotateImage(pFile, 600);
                if (3054 == requestCode) {
                    File photoFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());
                    CameraUtil.saveBitmap(photoFile.getAbsolutePath(), bmp);
                    mCurrentPhotoFile = photoFile;
                } else if (3056 == requestCode) {
                    File photoFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());
                    CameraUtil.saveBitmap(photoFile.getAbsolutePath(), bmp);
                    mCurrentPhotoFile = photoFile;
                }
            } else if (3056 == requestCode) {
                // 未超过100K时只复制一份到保存目录
                File photoFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());
                FileUtil.copy(mCurrentPhotoFile.getAbsolutePath(), photoFile.getAbsolutePath());
                mCurrentPhotoFile = photoFile;
            }
        } else {
            // A missing file is only logged, and its path is still returned below.
            Log.e("DealImageUtils", "not found=" + pFile);
        }
        // Recycling happens after any saveBitmap call has already written the pixels, freeing the
        // bitmap's memory once it is no longer needed.
        if (null != bmp && !bmp.isRecycled()) {
            bmp.recycle();
        }
        // For any request code other than 3054 or 3056, no file is written and this is the
        // original pFile path.
        return mCurrentPhotoFile.getAbsolutePath();
    }

}
