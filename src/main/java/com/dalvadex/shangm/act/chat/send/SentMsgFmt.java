/*
 * Fragment built on BaseFmt that registers as an HttpUtil.HttpCallBack. Its onSuccess, onFail and
 * getHttp overrides take no action, so responses and the cancelable request handle are not used
 * here.
 */
package com.dalvadex.shangm.act.chat.send;

import android.os.Handler;

import com.dalvadex.shangm.fragment.BaseFmt;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.utils.HttpUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class SentMsgFmt extends BaseFmt implements HttpUtil.HttpCallBack{

	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {
		
	}

	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData respData) {
		
	}

	@Override
	public void getHttp(Callback.Cancelable canceable) {
		
	}

}
