/*
 * Downloads one URL into a named file on external storage and can resume it later from a byte
 * offset kept in a database row keyed by gmid. download() loads or creates that row and hands it
 * to a MyThread. The thread asks for the remaining byte range, writes the received bytes into the
 * file at that offset, and reports progress, stop, error and completion as local broadcasts.
 * pause() sets a flag that the thread checks after each buffer; the thread then saves its byte
 * count as "now", which the next start() resumes from. The length field only serves as the divisor
 * of the progress percentage.
 */
package com.dalvadex.lib_breakpointdownload;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.xutils.DbManager;

/**
 * file download
 */
public class BreakpointDownload {

    private DbManager db;
    private Context mContext;

    private String url;
    private String fileName;
    /**
     * Read by the worker thread after every buffer it writes, so a call to pause() takes effect
     * only after the current read returns.
     */
    private boolean isPause;// pause the download if this var is true

    /**
     * Expected size in bytes. It is 1 when the size string is null or at most two characters long,
     * and the worker replaces it with the server's Content-Length when that is positive.
     */
    private float length;
    /**
     * Written only by the worker thread; the thread saves it to the row on pause and on success.
     */
    private int finished;
    private String gmid;

    /**
     * 构造函数
     *
     * @param mContext
     * @param db
     * @param gmid     唯一识别号
     * @param url      下载地址
     * @param fileName 下载文件名
     */
    public BreakpointDownload(Context mContext, DbManager db, String gmid, String url, String fileName, String fileLength) {
        this.mContext = mContext;
        this.db = db;
        this.gmid = gmid;
        this.url = url;
        this.fileName = fileName;
        // The unit is taken to be the last two characters, e.g. "1.5MB" gives "1.5", then
        // 1.5*1024*1024 = 1572864.0, formatted as "1572864.00" and parsed back.
        if (fileLength != null && fileLength.length() > 2) {
            if (fileLength.contains("MB")) {
                String maxFileTmp = fileLength.substring(0, fileLength.length() - 2);
                float b = 1024;
                float b3 = Float.valueOf(maxFileTmp) * b * b;
                this.length = Float.valueOf(formatFloatNumber(Double.valueOf(b3)));
            } else if (fileLength.contains("KB")) {
                String maxFileTmp = fileLength.substring(0, fileLength.length() - 2);
                float b = 1024;
                float b3 = Float.valueOf(maxFileTmp) * b;
                this.length = Float.valueOf(formatFloatNumber(Double.valueOf(b3)));
            }
        } else {
            this.length = 1;
        }
    }


    /**
     * 格式化单位
     *
     * @param value
     * @return
     */
    public static String formatFloatNumber(double value) {
        // Zero yields "0.00". Locale.US fixes '.' as the decimal separator, so Float.valueOf can
        // parse the result back whatever the default locale is. The pattern has no required
        // integer digit, so 0.5 formats as ".50".
        String str = "0.00";
        if (value != 0.0) {
            DecimalFormat df = new DecimalFormat("########.00", new DecimalFormatSymbols(Locale.US));
            str = df.format(value);
        }
        return str;
    }


    /**
     * 停止下载
     */
    public void pause() {
        // Does not interrupt the thread; the running thread stops after it writes its next buffer.
        this.isPause = true;
    }


    /**
     * 开始下载
     */
    public void start() {
        // Each call starts a new worker thread, so calling it again while a thread still runs
        // gives two writers to the same file.
        this.isPause = false;
        this.download();
    }


    /**
     * 下载开始
     */
    public void download() {
        // A null result from a database error is handled the same as no row. A new row has now =
        // 0, so its first run requests the file from byte 0.
        List<FileInfo> fileList = FileInfoDao.get(db, this.gmid);
        if (fileList == null || fileList.size() == 0) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setGmid(gmid);
            fileInfo.setUrl(url);
            new MyThread(fileInfo).start();
        } else {
            FileInfo fileInfo = fileList.get(0);
            new MyThread(fileInfo).start();
        }
    }

    /**
     * 本地文件删除
     */
    public void deleteLocalFile() {
        File file = null;
        // The path choice must match the one in MyThread.run so that the file deleted is the file
        // that was written.
        if (Build.VERSION.SDK_INT >= 24) {//android 7.0以上需要兼容
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        } else {
            file = new File(FileCont.DOWNLOAD_PATH, fileName);
        }
        if (file.isFile() && file.exists()) {
            file.delete();
        }
        // Removing the row makes the next download start again from byte 0.
        FileInfoDao.delete(db, gmid);
    }

    /**
     * 获取文件大小
     *
     * @return
     */
    private float getLength() {
        // Sends a separate GET only to read Content-Length. It returns 0 for a non-200 status, an
        // unknown length (-1) or any exception, and the caller then keeps the earlier length.
        HttpURLConnection conn = null;
        try {
            URL mUrl = new URL(url);
            conn = (HttpURLConnection) mUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(3 * 1000);
            int lenth = -1;
            if (conn.getResponseCode() == 200) {
                lenth = conn.getContentLength();
            }
            if (lenth <= 0) {
                return 0;
            }
            return (float) lenth;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 下载线程
     */
    class MyThread extends Thread {

        /**
         * The row this thread resumes from and writes its progress into.
         */
        private FileInfo info = null;

        public MyThread(FileInfo info){
            this.info = info;
        }

        @Override
        public void run() {
            //判断是否已经下载过
            if (!FileInfoDao.isExits(db, info.getGmid())) {
                // Inserts only when no row exists, so a resumed run does not add a second row for
                // the same gmid.
                FileInfoDao.insert(db, info);
            }
            HttpURLConnection conn = null;
            RandomAccessFile raf = null;
            InputStream input = null;
            boolean isSuc = false;
            try {
                URL url = new URL(info.getUrl());
                conn = (HttpURLConnection) url.openConnection();
                conn.setAllowUserInteraction(true);
                conn.setConnectTimeout(3 * 1000);
                conn.setRequestMethod("GET");
                //下载开始位置: where the last run stopped, kept by the pause as "now"
                int start = info.getNow();
                // Must be set before getResponseCode(), which sends the request. "bytes=4096-"
                // asks for everything from offset 4096 to the end.
                conn.setRequestProperty("Range", "bytes=" + start + "-");
                float getLength = getLength();
                if (getLength > 0) {
                    length = getLength;
                }
                //创建目录
                File mfile = new File(FileCont.DOWNLOAD_PATH);
                if (!mfile.exists()) {
                    mfile.mkdirs();
                }
                if (Build.VERSION.SDK_INT >= 24) {//android 7.0以上需要兼容
                    mfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
                } else {
                    mfile = new File(FileCont.DOWNLOAD_PATH, fileName);
                }
                // Mode "rwd" writes file content to storage synchronously on each write.
                raf = new RandomAccessFile(mfile, "rwd");

                //设置开始位置
                if (conn.getResponseCode() == 200) {
                    start = 0;
                }
                raf.seek(start);
                // Counts the bytes in the file: those kept from earlier runs, then those received.
                finished = start;
                Intent intent = new Intent(FileCont.ACTION_DOWN_UPDATE);

                //开始下载
                if (conn.getResponseCode() == 200 || conn.getResponseCode() == 206) {
                    input = conn.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    long time = System.currentTimeMillis();
                    while ((len = input.read(buffer)) != -1) {
                        raf.write(buffer, 0, len);
                        finished += len;
                        //修改发送频率 此处设置为500毫秒 (可根据网速情况)
                        if (System.currentTimeMillis() - time > 500) {
                            time = System.currentTimeMillis();
                            // Float percentage, e.g. 524288 * 100 / 1048576 = 50.0. Updates go out
                            // at most about every 500 ms, so the last bytes get no UPDATE; FINISH
                            // reports the end.
                            intent.putExtra("now", finished * 100 / length);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                        // Returning here still runs the finally block, which closes the stream and
                        // the file. isSuc stays false, so no FINISH is sent.
                        if (isPause) {
                            //把当前进度保存到数据库中
                            info.setFinished("N");
                            info.setNow(finished);
                            FileInfoDao.updateNow(db, info.getGmid(), finished);
                            FileInfoDao.updateFinished(db, info.getGmid(), "N");
                            Intent broadIntent=new Intent(FileCont.ACTION_DOWN_STOP);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadIntent);
                            return;
                        }
                    }
                    // Success needs status 200 or 206 (the requested range) and the end of the
                    // stream. Any other status ends the thread with no broadcast at all.
                    isSuc = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Leaves the row at its last saved offset, so a later start() resumes from there.
                Intent intent = new Intent(FileCont.ACTION_DOWN_ERRO);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (raf != null) {
                        raf.close();
                    }
                    // Runs only after the stream and the file are closed. The database gets only
                    // the "Y" flag; the new byte count is set on the in-memory row alone.
                    if (isSuc) {
                        //下载成功
                        info.setFinished("Y");
                        info.setNow(finished);
                        FileInfoDao.updateFinished(db, info.getGmid(), "Y");
                        Intent intent = new Intent(FileCont.ACTION_DOWN_FINISH);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failure while closing removes the row, so the next download starts from
                    // byte 0.
                    FileInfoDao.delete(db, gmid);
                    Intent intent = new Intent(FileCont.ACTION_DOWN_ERRO);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            }
            super.run();
        }
    }

    /**
     * Setting false does not restart a stopped thread; start() is what begins a new run.
     */
    public void setPause(boolean pause) {
        this.isPause = pause;
    }
}
