package com.dalvadex.shangm.api.net;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.DataGson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking form POST to the backend (base http_service_url), answer parsed with Gson. Call it off
 * the main thread.
 */
public class HttpEngine {

    private static final int TIMEOUT = 30 * 1000;
    private static HttpEngine instance;

    public static synchronized HttpEngine getInstance() {
        if (instance == null) {
            instance = new HttpEngine();
        }
        return instance;
    }

    /**
     * Posts paramMap to path and returns the answer parsed into typeOfT. A failed connection or
     * an HTTP status other than 200 throws IOException.
     */
    public <T> T postHandle(Map<String, String> paramMap, Type typeOfT, String path) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : paramMap.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        URL url = new URL(MyApp.getContext().getString(R.string.http_service_url) + path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + path);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return DataGson.getInstance().fromJson(bytes.toString("UTF-8"), typeOfT);
        } finally {
            conn.disconnect();
        }
    }
}
