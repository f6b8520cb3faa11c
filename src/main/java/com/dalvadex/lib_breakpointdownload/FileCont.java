/*
 * Holds the constants the downloader shares, namely the local download folder, MIME types and the
 * broadcast action names, and opens a downloaded file in a viewing app. openFile maps a file
 * extension to a MIME type, generateCommonIntent builds an ACTION_VIEW intent for it, and getUri
 * picks a FileProvider content URI on API 24 and above or a plain file URI below that.
 */
package com.dalvadex.lib_breakpointdownload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 文件规则系统
 */

public class FileCont {
    //下载文件本地存储路径
    public static final String DOWNLOAD_PATH= Environment.getExternalStorageDirectory()+"/sydown/";

    //文件类型
    private static final String DATA_TYPE_ALL = "*/*";
    private static final String DATA_TYPE_APK = "application/vnd.android.package-archive";
    private static final String DATA_TYPE_CHM = "application/x-chm";
    private static final String DATA_TYPE_EXCEL = "application/vnd.ms-excel";
    private static final String DATA_TYPE_HTML = "text/html";
    private static final String DATA_TYPE_IMAGE = "image/*";
    private static final String DATA_TYPE_PDF = "application/pdf";
    private static final String DATA_TYPE_PPT = "application/vnd.ms-powerpoint";
    private static final String DATA_TYPE_TXT = "text/plain";
    private static final String DATA_TYPE_WORD = "application/msword";

    //广播名
    public static final String ACTION_DOWN_FINISH = "com.dalvadex.lib_breakpointdownload.ACTION_DOWN_FINISH";
    /**
     * Receivers must register for these exact strings. UPDATE carries the float extra "now", a
     * percentage.
     */
    public static final String ACTION_DOWN_UPDATE ="com.dalvadex.lib_breakpointdownload.ACTION_DOWN_UPDATE";
    public static final String ACTION_DOWN_ERRO ="com.dalvadex.lib_breakpointdownload.ACTION_DOWN_ERRO";
    public static final String ACTION_DOWN_STOP ="com.dalvadex.lib_breakpointdownload.ACTION_DOWN_STOP";

    /**
     * 打开本地文件
     */
    public static void openFile(Context context, String filePath, String tp){
        // Does nothing when the file is missing or when tp is not one of the six lowercase
        // extensions, so "PDF" opens nothing. A null tp throws NullPointerException.
        File file=new File(filePath);
        if (file.exists()){
            Intent intent=null;
            if (tp.equals("ppt")){
                intent=generateCommonIntent(context,filePath,DATA_TYPE_PPT);
            }else  if (tp.equals("xls")){
                intent=generateCommonIntent(context,filePath,DATA_TYPE_EXCEL);
            }else  if (tp.equals("doc")){
                intent=generateCommonIntent(context,filePath,DATA_TYPE_WORD);
            }else  if (tp.equals("pdf")){
                intent=generateCommonIntent(context,filePath,DATA_TYPE_PDF);
            }else  if (tp.equals("chm")){
                intent=generateCommonIntent(context,filePath,DATA_TYPE_CHM);
            }else  if (tp.equals("txt")){
                intent=generateCommonIntent(context,filePath,DATA_TYPE_TXT);
            }
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * 本地打开文件
     */
    private static Intent generateCommonIntent(Context context,String filePath,String tp){
        Intent intent=new Intent();
        // Needed because startActivity from a Context that is not an Activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        File file=new File(filePath);
        Uri uri = getUri(context,intent,file);
        intent.setDataAndType(uri, tp);
        return intent;
    }

    /**
     * 兼容7.0文件跳转
     * @param context
     * @param intent
     * @param file
     * @return
     */
    private static Uri getUri(Context context, Intent intent, File file) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {//android 7.0以上需要兼容
            // The authority must match a provider declared in the manifest. getUriForFile throws
            // IllegalArgumentException for a file outside the provider's configured paths, and the
            // read grant lets the receiving app open the content URI.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//同样需要设置此参数
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }
}
