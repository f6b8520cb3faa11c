package com.dalvadex.shangm.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.utils.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK of version ver from <http_service_url>/apk/<ver>.apk into the public Download
 * folder, shows the progress in KB on the caller's dialog, then hands the file to the package
 * installer through the FileProvider.
 */
public class DownloadAppService extends AsyncTask<String, Integer, File> {

    private static final String TAG = "DownloadAppService";
    private final String ver;
    private final Context context;
    private final ProgressDialog pd;

    public DownloadAppService(String ver, Context context, ProgressDialog pd) {
        this.ver = ver;
        this.context = context;
        this.pd = pd;
    }

    @Override
    protected File doInBackground(String... params) {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        File apk = new File(dir, context.getPackageName() + "_" + ver + ".apk");
        HttpURLConnection conn = null;
        try {
            URL url = new URL(context.getString(R.string.http_service_url) + "/apk/" + ver + ".apk");
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(60 * 1000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "HTTP " + conn.getResponseCode() + " for " + url);
                return null;
            }
            int totalKb = conn.getContentLength() / 1024;
            dir.mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            byte[] buf = new byte[8192];
            long done = 0;
            int n;
            try {
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    publishProgress((int) (done / 1024), totalKb);
                }
            } finally {
                out.close();
                in.close();
            }
            return apk;
        } catch (Exception e) {
            Log.e(TAG, "download " + ver, e);
            apk.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values[1] > 0) {
            pd.setMax(values[1]);
        }
        pd.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(File apk) {
        pd.dismiss();
        if (apk == null) {
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
