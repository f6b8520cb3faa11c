/*
 * Builds one OSS client and stores it on the application object. Its credential provider fetches
 * temporary STS credentials from the server whenever the SDK asks for them. The provider posts the
 * stored login token, or the cached TEMP_TOKEN when none is stored, and maps the JSON reply to an
 * OSSFederationToken. Once mApp.oss is set, later intents do nothing.
 */
package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.oss.FederationToken;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 获取OSS 上传 STS服务
 */
public class SecurityContextService extends IntentService{
	private MyApp mApp;
	private static final String TAG = "SecurityContextService";

	public SecurityContextService() {
		super(SecurityContextService.class.getName());
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs as a foreground service with notification id 1 and an empty Notification.
		startForeground(1, new Notification());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mApp = (MyApp) getApplication();
		// Called only for its side effect; the returned instance is discarded.
		HttpUtil.getInstance();
		if (mApp.oss == null) {
			ClientConfiguration conf = new ClientConfiguration();
			// Both timeouts are 30 * 1000 ms, i.e. 30 seconds.
			conf.setConnectionTimeout(30 * 1000); // 连接超时
			conf.setSocketTimeout(30 * 1000); // socket超时
			conf.setMaxConcurrentRequest(6); // 最大并发请求数
			conf.setMaxErrorRetry(3); // 失败后最大重试次数
			OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
				// Kept across calls: if a later fetch throws before reassignment, the previous
				// token is checked and reused.
				FederationToken tempToken;
				@Override
				public OSSFederationToken getFederationToken() {
					try {
						StringBuilder urlBuilder = new StringBuilder(MyApp.getContext().getString(R.string.http_ssl_service_url));
						urlBuilder.append("/base/aliy");
						urlBuilder.append("/oss/gStsTk");
						RequestParams params = new RequestParams(urlBuilder.toString());
						params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
						params.addBodyParameter("fromApp", MyApp.fromApp);
						String token = "";
						String oldToken = LoginDao.getToken(x.getDb(MyApp.daoConfig));
						if (!StringUtils.isEmpty(oldToken)) {
							token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
						} else {
							token = mApp.getCacheString("TEMP_TOKEN");
						}
						// With no token available the provider returns null and sends no request.
						if(token == null){
							return null;
						}
						params.addBodyParameter("access_token", token);
						// 发送请求
						String response = x.http().postSync(params, String.class);
						tempToken = FederationToken.fromJson(response);
					} catch (Exception e) {
						Log.e("tag", " Exception generateToken=" + e.getMessage());
					} catch (Throwable e) {
						Log.e("tag", " Throwable generateToken=" + e.getMessage());
					}
					// Only an error field of exactly "0" counts as success; anything else, or no
					// token, yields fixed "1" values with expiration 1L.
					if (tempToken != null && "0".equals(tempToken.getError())) {
						return new OSSFederationToken(tempToken.getAccessKeyId(), tempToken.getAccessKeySecret(),
								tempToken.getSecurityToken(), tempToken.getExpiration());
					} else {
						return new OSSFederationToken("1", "1", "1", 1L);
					}
				}
			};
			// The client endpoint comes from the oss_host_id string resource.
			mApp.oss = new OSSClient(mApp, MyApp.getContext().getString(R.string.oss_host_id), credentialProvider, conf);
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "SecurityContextService=onDestroy");
		super.onDestroy();
	}
}
