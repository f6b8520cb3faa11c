/*
 * Reports an event, identified by mid, tp and an optional tid, to the SSL service endpoint on the
 * worker thread. Nothing is sent unless mid and the stored access token are both non-empty. The
 * reply is parsed into EntityData but causes no further local change, and errors are only logged.
 */
package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class LogShareService extends IntentService {

    private static final String TAG = "LogShareService";

    public LogShareService() {
        super(LogShareService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String mid  = intent.getStringExtra("mid");
            String tp   = intent.getStringExtra("tp");
            String tid  = intent.getStringExtra("tid");
            if (!StringUtils.isEmpty(mid)) {
                // Uses the SSL service base URL, unlike the message-button services, which post to
                // http_service_url.
                RequestParams params = new RequestParams(getString(R.string.http_ssl_service_url) + "/god/groupMsg/735371");
                params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                params.setCacheMaxAge(30 * 1000);
                params.setConnectTimeout(60 * 1000);
                params.addBodyParameter("fromApp", MyApp.fromApp);
                String token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
                if(!StringUtils.isEmpty(token)) {
                    params.addBodyParameter("access_token", token);
                    params.addBodyParameter("mid", mid);
                    params.addBodyParameter("tp",   tp  );
                    // tid is sent only when present, while tp is always added even when its extra
                    // is missing.
                    if (tid!=null){
                        params.addBodyParameter("tid", tid);
                    }

                    String response    = x.http().postSync(params, String.class);
                    if(null != response) {
                        EntityData entityData = EntityData.fromJson(response);
                        if (null != entityData && "0".equals(entityData.getError())) {

                        }
                    }
                }
            }
        } catch (Throwable tr) {
            Log.i(TAG, "Throwable", tr);
        }
    }

}
