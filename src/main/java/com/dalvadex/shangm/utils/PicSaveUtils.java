/*
 * Resolves a content Uri to a file path by querying its MediaStore DATA column and reading the
 * first row. Any failure returns null, including a null cursor or an empty result where getString
 * throws, and the cursor is closed in every case.
 */
package com.dalvadex.shangm.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class PicSaveUtils {

    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        String locationPath = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null,
                    null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            locationPath = cursor.getString(column_index);
        } catch (Exception e) {
            // 查询失败时返回已取得的路径
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return locationPath;
    }
}
