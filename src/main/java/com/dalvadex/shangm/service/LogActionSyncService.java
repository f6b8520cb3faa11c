/*
 * Uploads locally stored LogAction rows to the data endpoint in pages of 200 and removes each page
 * after posting it. It runs only while the app reports a network connection, and it drains the
 * table that LogActionService fills.
 */
package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LogActionDao;
import com.dalvadex.shangm.model.logging.LogAction;
import com.dalvadex.shangm.model.logging.LogActionReq;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class LogActionSyncService extends IntentService {

    private static final String TAG = "LogActionSyncService";

    public LogActionSyncService() {
        super(LogActionSyncService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            MyApp mApp = (MyApp)getApplication();
            if (mApp.isNetworkConnected()) {
                // fetchCount is the page size; lastFetchCount is how many rows the current page
                // held, and it drives the loop.
                int lastFetchCount, fetchCount = 200;
                long lts;
                // Every page is read from offset 0 because the previous page is deleted before the
                // next read. For example, 450 rows give pages of 200, 200 and 50, and the loop
                // stops after the 50.
                List<LogAction> logs = LogActionDao.getLogActionsPage(x.getDb(MyApp.daoConfig), 0, fetchCount);
                lastFetchCount = (null == logs?
                        0 : logs.size());
                for (; lastFetchCount > 0; ) {
                    LogActionReq logReq = new LogActionReq();
                    logReq.setTxt(logs);
                    // The start time of the page's last row is the value handed to deleteLogAction
                    // after the post.
                    lts = logs.get(lastFetchCount - 1).getsTm();
                    RequestParams params = new RequestParams(getString(R.string.http_data_url) + "bd/data/v1/send");
                    params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    params.setCacheMaxAge(30 * 1000);
                    params.setConnectTimeout(60 * 1000);
                    params.addBodyParameter("fromApp", MyApp.fromApp);
                    params.addBodyParameter("db", LogActionReq.toJson(logReq));
                    // The reply is only logged, and the page is deleted once postSync returns. If
                    // postSync throws, the catch ends the whole run and the page stays stored for
                    // a later start.
                    String response = x.http().postSync(params, String.class);
                    Log.i(TAG, "response="+response );
                    LogActionDao.deleteLogAction(x.getDb(MyApp.daoConfig), lts);
                    logs.clear();
                    // A page shorter than fetchCount means the table is drained, so no further
                    // read is made.
                    if (lastFetchCount < fetchCount) {
                        lastFetchCount = 0;
                        break;
                    }

                    logs = LogActionDao.getLogActionsPage(x.getDb(MyApp.daoConfig), 0, fetchCount);
                    lastFetchCount = (null == logs ?
                            0 : logs.size());
                }
            }
        } catch (Throwable tr) {
            Log.i(TAG, "Throwable", tr);
        }
    }
}
