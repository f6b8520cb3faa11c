/*
 * Fetches the business message-button state with the stored access token and caches the raw JSON
 * reply in MyApp under BIZ_MsgBtnState_TAG. The cache is replaced only when the reply parses and
 * its error field is 0, so a failed request leaves the earlier state in place. Without a token, no
 * request is made.
 */
package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Intent;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.group.MsgBtnStateResp;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class MsgBtnStateBizService extends IntentService {

    private static final String MSG_BTN_BIZ_API      = "/god/groupMsgTemp/930257";

    private MyApp mApp;

    public MsgBtnStateBizService() {
        super(MsgBtnStateBizService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Taken anew on each intent; its only use is saveCache below.
        mApp = (MyApp)getApplication();

        RequestParams params = new RequestParams(getString(R.string.http_service_url) + MSG_BTN_BIZ_API);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        params.setCacheMaxAge(30 * 1000);
        params.setConnectTimeout(60 * 1000);
        params.addBodyParameter("fromApp", MyApp.fromApp);
        String token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
        if(!StringUtils.isEmpty(token)) {
            params.addBodyParameter("access_token", token);
            String response;
            try {
                response = x.http().postSync(params, String.class);
                if (!StringUtils.isEmpty(response)) {
                    MsgBtnStateResp data = MsgBtnStateResp.fromJson(response);
                    if (data != null && "0".equals(data.getError())) {
                        //更新
                        mApp.saveCache("BIZ_MsgBtnState_TAG", response);
                    }
                }
            } catch (final Throwable tr) {
                tr.printStackTrace();
            }
        }
    }
}
