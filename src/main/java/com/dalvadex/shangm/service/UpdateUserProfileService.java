/*
 * Refreshes the logged-in user's profile from the SSL service URL. It saves the profile as the
 * login user, broadcasts that loading has finished and writes the user's head image and name into
 * the contact table. The "token" extra takes precedence over the stored token. With neither, no
 * request is sent. Every exception in the method is caught and dropped.
 */
package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 
 * <p>
 * 更新用户资料
 * </p>
 * 
 */
public class UpdateUserProfileService extends IntentService {
	private static final String TAG = "UpdateUserProfileService";
	private static final String AD_API = "/base/profile/v2/gUp";
	
	public UpdateUserProfileService() {
		super(UpdateUserProfileService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String token = intent.getStringExtra("token");
		try {
			String dbtoken = LoginDao.getToken(x.getDb(MyApp.daoConfig));
			RequestParams userReq = new RequestParams(
					getString(R.string.http_ssl_service_url) + AD_API);
			userReq.addHeader("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			userReq.setCacheMaxAge(30 * 1000);
			userReq.setConnectTimeout(60 * 1000);
			userReq.addBodyParameter("fromApp", MyApp.fromApp);
			if (!StringUtils.isEmpty(token)) {
				userReq.addBodyParameter("access_token", token);
			} else if (!StringUtils.isEmpty(dbtoken)) {
				userReq.addBodyParameter("access_token", dbtoken);
			} else {
				return;
			}
			String retContent;
			retContent = x.http().postSync(userReq, String.class);
			// A null or empty reply is skipped without parsing.
			if (retContent != null && retContent.length() > 0) {
				LoginUser user = LoginUser.fromJson(retContent);
				// Only an error value of "0" is saved. Any other reply leaves the stored profile
				// unchanged.
				if (user != null && "0".equals(user.getError())) {
					user.setBkImg(user.getBkImg());
					UserProfileDao.saveLoginUserInfo(x.getDb(MyApp.daoConfig),
							user);
					// 通知联系人刷新资料
					Intent profileIntent = new Intent(
							"com.dalvadex.shangm.action.ACTION_LOAD_USER_DATA_FINISH");
					// Receivers of this broadcast are only those registered within the app through
					// LocalBroadcastManager.
					LocalBroadcastManager.getInstance(this).sendBroadcast(profileIntent);
					// 更新通讯录
					ContactDao.setUserHeadImgAndName(x.getDb(MyApp.daoConfig),
							user.getUoid(), user.getImg(), user.getNm());
				}
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
