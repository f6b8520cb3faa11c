/*
 * Refreshes the discovery-page ads and the user tag list. It sends the latest stored location to
 * the ad endpoint, preloads each ad image into the image loader cache and saves each ad. It then
 * fetches the user labels and stores them as JSON config under "USER_TAG". The "token" intent
 * extra takes precedence over the stored login token. If neither is present the method returns
 * before either request. A failed ad request is only logged, and the tag request still runs.
 */
package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LocationDataDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.db.SyGgDao;
import com.dalvadex.shangm.model.AppConfig;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.ad.AdDataResponse;
import com.dalvadex.shangm.model.location.LocationData;
import com.dalvadex.shangm.model.usertag.TagDataResponse;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 
 * <p>
 * 处理广告
 * </p>
 * 
 */
public class UpdateAdOnceService extends IntentService {

	private static final String TAG = "UpdateAdOnceService";
	private static final String AD_API = "/god/ads/007226";
	private static final String TAG_API = "/god/friend/612231";

	public UpdateAdOnceService() {
		super(UpdateAdOnceService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String token = intent.getStringExtra("token");
		// 发现页广告
		Log.i(TAG, "UpdateAdOnceService@onHandleIntent");
		LocationData loData = LocationDataDao.getLatestLocation(x
				.getDb(MyApp.daoConfig));
		// Builds "cty,prov,city," from the non-empty fields, keeping the trailing comma. For
		// example, if only prov "P" and city "C" are set, the result is "P,C,". With no stored
		// location it is "".
		StringBuilder loc = new StringBuilder();
		if (loData != null) {
			if (!TextUtils.isEmpty(loData.getCty())) {
				loc.append(loData.getCty()).append(",");
			}
			if (!TextUtils.isEmpty(loData.getProv())) {
				loc.append(loData.getProv()).append(",");
			}
			if (!TextUtils.isEmpty(loData.getCity())) {
				loc.append(loData.getCity()).append(",");
			}
		}
		RequestParams groupParams = new RequestParams(
				getString(R.string.http_service_url) + AD_API);
		groupParams.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		groupParams.setCacheMaxAge(30 * 1000);
		groupParams.setConnectTimeout(60 * 1000);
		// 添加参数
		groupParams.addBodyParameter("fromApp", MyApp.fromApp);
		String dbtoken = LoginDao.getToken(x.getDb(MyApp.daoConfig));
		if (!StringUtils.isEmpty(token)) {
			groupParams.addBodyParameter("access_token", token);
		} else if (!StringUtils.isEmpty(dbtoken)) {
			groupParams.addBodyParameter("access_token", dbtoken);
		} else {
			// Returning here also skips loadTagData, so without any token neither request is made.
			return;
		}
		groupParams.addBodyParameter("loc", loc.toString());
		String ss;
		try {
			ss = x.http().postSync(groupParams, String.class);
			AdDataResponse adRes = AdDataResponse.fromJson(ss);
			// Ads are handled only when error is "0" and the list is non-empty.
			if ("0".equals(adRes.getError()) && adRes.getDatas() != null
					&& adRes.getDatas().size() > 0) {
				for (int ii = 0; ii < adRes.getDatas().size(); ii++) {
					if (adRes.getDatas().get(ii) != null
							&& adRes.getDatas().get(ii).getImg() != null) {
						// 同步
						ImageLoader.getInstance().loadImageSync(
								adRes.getDatas().get(ii).getImg(),
								ImageUtil.getAdOptionsInstance());
					}
					// Each entry is saved whether or not it had an image to preload.
					SyGgDao.save(x.getDb(MyApp.daoConfig), adRes.getDatas()
							.get(ii));
				}
			}
		} catch (Throwable e) {
			Log.i(TAG, "UpdateAdOnceService#postSync@Throwable", e);
		}
		// 更新用户标签数据到configDao
		loadTagData(intent);
	}

	/*
	 * 更新用户标签数据到configDao
	 */
	private void loadTagData(Intent intent) {
		// Repeats the same token precedence as onHandleIntent. This request sets no fromApp,
		// header, cache age or timeout.
		final String token = intent.getStringExtra("token");
		// 发现页用户标签
		RequestParams groupParams = new RequestParams(
				getString(R.string.http_service_url) + TAG_API);
		String dbtoken = LoginDao.getToken(x.getDb(MyApp.daoConfig));
		if (!StringUtils.isEmpty(token)) {
			groupParams.addBodyParameter("access_token", token);
		} else if (!StringUtils.isEmpty(dbtoken)) {
			groupParams.addBodyParameter("access_token", dbtoken);
		} else {
			return;
		}
		String ss;
		try {
			ss = x.http().postSync(groupParams, String.class);
			TagDataResponse adRes = TagDataResponse.fromJson(ss);
			// On error "0", the user labels are serialized with DataGson and saved as an AppConfig
			// entry.
			if ("0".equals(adRes.getError())) {
				AppConfig appConf = new AppConfig();
				appConf.setConfKey("USER_TAG");
				appConf.setConfVal(DataGson.getInstance().toJson(
						adRes.getUserLabels()));
				SyConfigDao.save(x.getDb(MyApp.daoConfig), appConf);
			}
		} catch (Throwable e) {
			Log.i(TAG, "UpdateAdOnceService#postSync@Throwable", e);
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "UpdateAdOnceService@onDestroy");
		super.onDestroy();
	}
}
