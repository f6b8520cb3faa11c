/*
 * Fetches friend recommendations matched against phone contacts and syncs them into the local
 * phone-contact table. An entry with isDel 0 is saved, and any other entry is deleted by its tel.
 * When at least one entry was returned, it sets config "RECOMMEND_FRIENDS" to "1" and sends two
 * local broadcasts so the friend and invite views refresh. The request uses only the stored login
 * token; without one, nothing happens.
 */
package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.PhoneContactsDAO;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.model.AppConfig;
import com.dalvadex.shangm.model.phonecontacts.MatchPhoneContactReponse;
import com.dalvadex.shangm.model.phonecontacts.PhoneContact;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Description:推荐朋友
 */
public class recommdFriendsService extends IntentService {
    private static final String TAG = "recommdFriendsService";


    public recommdFriendsService() {
        super(recommdFriendsService.class.getName());
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Log.i(TAG, "推荐朋友");
            String contactUrl = "/god/friend/a/658911";
            RequestParams contactParams = new RequestParams(getString(R.string.http_ssl_service_url) + contactUrl);
            contactParams.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            contactParams.setCacheMaxAge(30 * 1000);
            contactParams.setConnectTimeout(60 * 1000);
            contactParams.addBodyParameter("fromApp", MyApp.fromApp);
            // Unlike the other services, no token is read from the intent, only the stored one.
            String token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
            if (!StringUtils.isEmpty(token)) {
                contactParams.addBodyParameter("access_token", token);
                String response;
                response = x.http().postSync(contactParams, String.class);
                MatchPhoneContactReponse conRes = MatchPhoneContactReponse.fromJson(response);
                if (conRes != null && conRes.getMatchFriends() != null && conRes.getMatchFriends().size() > 0) {
                    for (int ii = 0; ii < conRes.getMatchFriends().size(); ii++) {//保存入库
                        PhoneContact pc = conRes.getMatchFriends().get(ii);
                        // isDel 0 means keep. Any other value, for example 1, removes the stored
                        // contact with that telephone number.
                        if (pc.getIsDel() == 0) {
                            PhoneContactsDAO.savePhoneContact(x.getDb(MyApp.daoConfig), pc);
                        } else {
                            PhoneContactsDAO.deletePhoneContact(x.getDb(MyApp.daoConfig), pc.getTel());//推荐好友过程中, 如果遇到已删除的好友, 则删除通讯录中对应的好友
                        }
                    }
                    // The flag and both broadcasts happen only when the reply held at least one
                    // entry. An empty or null list changes nothing.
                    AppConfig appConfig = new AppConfig();
                    appConfig.setConfKey("RECOMMEND_FRIENDS");
                    appConfig.setConfVal("1");
                    SyConfigDao.save(x.getDb(MyApp.daoConfig), appConfig);
                    // 广播通知联系人任务刷新显示朋友圈更新
                    Intent newFriendIntent = new Intent(
                            "com.dalvadex.shangm.action.ACTION_MAIN_NEW_FRINED_ADD");
                    LocalBroadcastManager.getInstance(getApplicationContext())
                            .sendBroadcast(newFriendIntent);
                    // 通知邀请更新联系人数据
                    Intent newFriendIntent2 = new Intent(
                            "com.dalvadex.shangm.action.ACTION_UPDATE_INVITE");
                    LocalBroadcastManager.getInstance(getApplicationContext())
                            .sendBroadcast(newFriendIntent2);
                }
            }
        } catch (Throwable e) {
            // An exception partway through the loop leaves the entries already handled in place,
            // and it skips the flag and broadcasts.
            Log.i(TAG, "Throwable", e);
        }
    }

}
