/*
 * Fetches the general message-button state and caches the raw reply in MyApp under
 * MsgBtnState_TAG. On the first successful fetch, it also tells local listeners to refresh the
 * send-message button and the main advert. It takes the ADR_NEW entry from the reply's ext list
 * and caches its time as VDR_RECORED_TIME. The request is made only when a stored access token
 * exists, and errors are printed and logged.
 */
package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.group.ExtConfig;
import com.dalvadex.shangm.model.group.MsgBtnStateResp;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class MsgBtnStateService extends IntentService {
    private static final String MSG_BTN_API      = "/god/groupMsgTemp/537872";
    private Context mContext;
    private MyApp mApp;
    public MsgBtnStateService() {
        super(MsgBtnStateService.class.getName());
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // The service itself serves as the context for the local broadcasts.
        mContext=this;
        mApp = (MyApp)getApplication();
        RequestParams params = new RequestParams(getString(R.string.http_service_url) + MSG_BTN_API);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        params.setCacheMaxAge(30 * 1000);
        params.setConnectTimeout(60 * 1000);
        params.addBodyParameter("fromApp", MyApp.fromApp);
        String token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
        if(!StringUtils.isEmpty(token)) {
            params.addBodyParameter("access_token", token);
            String response;
            try {
                Log.i("","参数"+params.getUri());
                response = x.http().postSync(params, String.class);
                Log.i("d","MsgBtnStateService=>"+response);
                if (!StringUtils.isEmpty(response)) {
                    MsgBtnStateResp data = MsgBtnStateResp.fromJson(response);
                    if (data != null && "0".equals(data.getError())) {
                        //更新
                        String str=mApp.getCacheString("MsgBtnState_TAG");
                        mApp.saveCache("MsgBtnState_TAG", response);
                        // Broadcasts go out only when nothing was cached before, for example after
                        // a fresh install; later fetches only update the cache.
                        if (StringUtils.isEmpty(str)) {
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.shangm.action.ACTION_UPDATE_SENDMSG_BTN_STATE"));
                            // The parsed reply travels with the advert broadcast under the key
                            // adverts.
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.shangm.action.ACTION_UPDATE_MAIN_AD").putExtra("adverts",data));
                        }
                        mApp.getCacheString("MsgBtnState_TAG");
                        if (data.getExt() != null && data.getExt().size() > 0) {
                            for (int ii = 0; ii < data.getExt().size(); ii++) {
                                ExtConfig config = data.getExt().get(ii);
                                // The first ext entry whose app is ADR_NEW wins, and the break
                                // ignores any later match; with no match, the cached time is left
                                // as it was.
                                if ("ADR_NEW".equals(config.getApp())) {
                                    mApp.saveCache("VDR_RECORED_TIME", String.valueOf(config.getTime()));
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (final Throwable tr) {
                tr.printStackTrace();
                Log.e("DATA",tr.getMessage(), tr);
            }
        }
    }
}
