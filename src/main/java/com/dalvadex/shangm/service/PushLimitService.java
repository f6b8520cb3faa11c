/*
 * Sets the JPush silence time to 0:00–0:00 and saves a local STOP_PULL flag of "Y". When the
 * network is up and a login token is stored, it posts a blocking form request to a groupMsg URL
 * and only logs the reply. Any Throwable is caught and logged, so the intent always ends without
 * crashing the worker.
 */
package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class PushLimitService extends IntentService {
    private static final String TAG = "PushLimitService";
    /**
     * Static and filled lazily on the first intent, so it is shared by every instance of this
     * service.
     */
    protected static MyApp mApp;
    public final static String STOP_PULL = "STOP_PULL";

    public PushLimitService() {
        super(PushLimitService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if(mApp == null){
                mApp = (MyApp) getApplication();
            }
            JPushInterface.setSilenceTime(getApplicationContext(), 0, 0, 0, 0);
            // 记录本地的动态推送拉取标识
            mApp.saveCache(STOP_PULL, "Y");
            if (MyApp.getInstance().isNetworkConnected()) {
                StringBuilder urlBuilder = new StringBuilder(getString(R.string.http_service_url));
                urlBuilder.append("/god/");
                urlBuilder.append("groupMsg");
                urlBuilder.append("/395082");
                RequestParams params = new RequestParams(urlBuilder.toString());
                params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                // 1000 * 30 ms keeps a cached reply for 30 seconds; the connect timeout of 60000
                // ms is 60 seconds.
                params.setCacheMaxAge(1000 * 30);
                params.setConnectTimeout(60000);
                params.addBodyParameter("fromApp", MyApp.fromApp);
                String oldToken = LoginDao.getToken(x.getDb(MyApp.daoConfig));
                // With no stored token the request is skipped entirely.
                if (!StringUtils.isEmpty(oldToken)) {
                    params.addBodyParameter("access_token", oldToken);

                    // postSync blocks, which is allowed here because IntentService runs this on
                    // its own worker thread.
                    String response = x.http().postSync(params, String.class);
                    Log.i(TAG, "response=" + response);
                }
            }
        } catch (Throwable e) {
            Log.i(TAG, "onHandleIntent", e);
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "PushLimitService");
        super.onDestroy();
    }
}
