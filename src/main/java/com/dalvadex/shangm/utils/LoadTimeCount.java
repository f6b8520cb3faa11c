/*
 * Runs an Android CountDownTimer that ignores ticks and, once start() has been called and the time
 * runs out, passes the stored id to the callback, or null when the id is empty; with a null
 * callback, finishing does nothing.
 */
package com.dalvadex.shangm.utils;

import android.os.CountDownTimer;

import com.dalvadex.shangm.utils.abs.CountDownCallBack;

//倒计时函数
public class LoadTimeCount extends CountDownTimer {
	private String tmpid;
	CountDownCallBack callback;
	public LoadTimeCount(long millisInFuture, long countDownInterval,
			String tmpid,CountDownCallBack callback) {
		super(millisInFuture, countDownInterval); // 参数millisInFuture表示以毫秒为单位倒计时的总数
		this.tmpid = tmpid;
		this.callback = callback;
		
	}

	@Override
	public void onTick(long millisUntilFinished) { // 计时过程ms

	}

	@Override
	public void onFinish() {
		if (callback != null) {
			if (!StringUtils.isEmpty(tmpid)) {
				callback.onCountFinish(tmpid);
			} else {
				callback.onCountFinish(null);
			}
		}
		
	}

}
