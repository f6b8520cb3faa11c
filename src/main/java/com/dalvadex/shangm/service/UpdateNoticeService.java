/*
 * Checks the server for a newer app version. If the server's version code is positive and greater
 * than the installed one, it stores the full reply under "UPD_VER" and broadcasts the version name
 * and description inside the app. The request is made only when a stored login token exists.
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
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.model.AppConfig;
import com.dalvadex.shangm.model.update.UpdateVersion;
import com.dalvadex.shangm.utils.AppInfoUtil;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 
 * <p>
 * 升级提醒服务
 * </p>
 * 
 */
public class UpdateNoticeService extends IntentService {

	private static final String TAG = "UpdateNoticeService";
	private Context mContext;
	private static final String UPDATE_API = "/base/profile/v2/gVer";

	public UpdateNoticeService() {
		super(UpdateNoticeService.class.getName());
		// mContext is used to read the installed version code and to obtain the
		// LocalBroadcastManager.
		mContext = this;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG, "UpdateNoticeService");
		updateVersion();
	}

	/*
	 * 检查版本更新
	 */
	private void updateVersion() {
		RequestParams groupParams = new RequestParams(
				getString(R.string.http_service_url) + UPDATE_API);
		groupParams.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		groupParams.setCacheMaxAge(30 * 1000);
		groupParams.setConnectTimeout(60 * 1000);
		// 添加参数
		groupParams.addBodyParameter("fromApp", MyApp.fromApp);
		String tok = LoginDao.getToken(x.getDb(MyApp.daoConfig));
		if (!StringUtils.isEmpty(tok)) {
			groupParams.addBodyParameter("access_token", tok);
			String retContent;
			try {
				retContent = x.http().postSync(groupParams, String.class);
				UpdateVersion version = UpdateVersion.fromJson(retContent);
				// For example, with installed code 12, a server code of 13 triggers the save and
				// broadcast, while 12 or 0 does nothing.
				if (version != null
						&& version.getCode() > 0
						&& AppInfoUtil.getVersionCode(mContext) < version
								.getCode()) {
					AppConfig appConf = new AppConfig();
					appConf.setConfKey("UPD_VER");
					// The raw server reply is stored, not only the version number.
					appConf.setConfVal(retContent);
					SyConfigDao.save(x.getDb(MyApp.daoConfig), appConf);
					// 广播通知显示更新
					Intent uIntent = new Intent(
							"com.dalvadex.shangm.action.ACTION_MAIN_UPD_VER_ADD");
					uIntent.putExtra("ver", version.getVer());
					uIntent.putExtra("desc", version.getDesc());
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(
							uIntent);
				}
			} catch (Throwable e) {
				// A failure is only logged, and the check waits until the service is started
				// again.
				Log.i(TAG, "UpdateNoticeService@Throwable", e);
			}
		}
	}
}
