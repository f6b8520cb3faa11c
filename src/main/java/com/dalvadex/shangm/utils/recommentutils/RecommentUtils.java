/*
 * Asks the service for a refreshed value, with no body parameters, and hands the parsed
 * RecommentCoinResp to the listener only when its error is "0"; every other outcome shows a
 * message instead.
 */
package com.dalvadex.shangm.utils.recommentutils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.chatutils.RecommentCoinResp;

import org.xutils.http.RequestParams;

public class RecommentUtils {
	/**
	 * 刷新群豆
	 */
	public static void refreshForNoti(final MyApp mApp, final Context mContext, final ActionCallbackListener<RecommentCoinResp> listener) {
		// Without a network the request is skipped and only the msg_err_600 message is shown; the
		// listener is not called.
		if (mApp.isNetworkConnected())
		{
			RequestParams params = new RequestParams(mContext.getString(R.string.http_service_url) + "/god/groupMsg/656338");
			HttpUtil.getInstance().HttpPost(params, new Handler() {
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);

					if (msg != null && msg.toString() != null) {
						// Only what 0 is handled; other values end silently, with no message and
						// no callback.
						switch (msg.what) {
							case 0: {
								RecommentCoinResp recommentCoinResp = RecommentCoinResp.fromJson(msg.obj.toString());
								// A null parse and a non-zero error both show the same server
								// error message, and neither reaches the listener.
								if (recommentCoinResp != null) {
									if ("0".equals(recommentCoinResp.getError())) {
										listener.onSuccess(recommentCoinResp);
									}else {
										DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
									}
								}else {
									DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
								}
								break;
							}
						}
					}
				}
			}, null, null);

		}else
		{
			DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_600));
		}
	}
}
