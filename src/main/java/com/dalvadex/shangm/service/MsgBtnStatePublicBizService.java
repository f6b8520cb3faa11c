/*
 * Refreshes two sets of cached data in one intent: per-group public message-button state first,
 * then the group expression catalog. Both requests run only when a stored access token exists, and
 * the expression request follows the button request whatever its result. Button states are cached
 * in MyApp as one entry per group id, while the catalog is saved as an AppConfig row through
 * SyConfigDao. Failures in either request are dropped without logging.
 */
package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Intent;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.model.AppConfig;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.group.MsgBtnPublicResp;
import com.dalvadex.shangm.model.group.MsgBtnStateResp;
import com.dalvadex.shangm.model.group.expression.ExpressionCataLog;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class MsgBtnStatePublicBizService extends IntentService {

    private static final String MSG_BTN_BIZ_API = "/god/groupMsgTemp/726957";
    private static final String MSG_EXPRESSION_API = "/god/groupMsg/163928";

    private MyApp mApp;

    public MsgBtnStatePublicBizService() {
        super(MsgBtnStatePublicBizService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mApp = (MyApp) getApplication();
        String gzid = intent.getStringExtra("gzid");
        RequestParams params = new RequestParams(getString(R.string.http_service_url) + MSG_BTN_BIZ_API);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        params.setCacheMaxAge(30 * 1000);
        params.setConnectTimeout(60 * 1000);
        String token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
        if (!StringUtils.isEmpty(token)) {
            params.addBodyParameter("access_token", token);
            // gzid is optional; without it, the request carries only the token and fromApp.
            if (!StringUtils.isEmpty(gzid)) {
                params.addBodyParameter("gzid", gzid);
            }
            params.addBodyParameter("fromApp", MyApp.fromApp);
            String response;
            try {
                response = x.http().postSync(params, String.class);
                if (!StringUtils.isEmpty(response)) {
                    MsgBtnPublicResp data = MsgBtnPublicResp.fromJson(response);
                    // Only a successful reply with a non-empty gcd list updates the cache.
                    if (data != null && "0".equals(data.getError()) && data.getGcd() != null && data.getGcd().size() > 0) {
                        //更新
                        for (MsgBtnStateResp item : data.getGcd()) {
                            // Each item is stored under its own key, so gcid abc becomes
                            // PCA_MsgBtnState_TAG_abc holding that item's JSON. Items without a
                            // gcid are skipped, and entries for groups absent from the reply are
                            // left untouched.
                            if (!StringUtils.isEmpty(item.getGcid())) {
                                mApp.saveCache("PCA_MsgBtnState_TAG_" + item.getGcid(), DataGson.getInstance().toJson(item));
                            }
                        }
                    }
                }
            } catch (final Throwable tr) {
            }
            // Runs even when the button request failed, because that request's exceptions are
            // caught just above.
            loadExpressionData(intent);
        }
    }

    private void loadExpressionData(Intent intent){
        // A token passed in the intent takes precedence, and the stored token is the fallback;
        // with neither, the catalog is not requested.
        String token = intent.getStringExtra("token");
        RequestParams params = new RequestParams(getString(R.string.http_service_url) + MSG_EXPRESSION_API);
        params.addBodyParameter("fromApp", MyApp.fromApp);
        String dbtoken = LoginDao.getToken(x.getDb(MyApp.daoConfig));
        if (!StringUtils.isEmpty(token)) {
            params.addBodyParameter("access_token", token);
        } else {
            if (StringUtils.isEmpty(dbtoken)) {
                return;
            }
            params.addBodyParameter("access_token", dbtoken);
        }
        try {
            String response = x.http().postSync(params, String.class);
            // A null or malformed reply makes parsing or getError fail, which ends in the silent
            // catch below.
            ExpressionCataLog exLog = ExpressionCataLog.fromJson(response);
            if("0".equals(exLog.getError()) && exLog.getCatalog() != null && exLog.getCatalog().size() > 0) {
                AppConfig config = new AppConfig();
                // Written only when the catalog is non-empty, so an empty or failed reply writes
                // nothing.
                config.setConfKey("GROUP_EXPRESSION");
                config.setConfVal(DataGson.getInstance().toJson(exLog.getCatalog()));
                SyConfigDao.save(x.getDb(MyApp.daoConfig), config);
            }
        } catch (final Throwable tr) {

        }
    }

}
