/*
 * Abstract callback whose single method, onCountFinish, hands a string to implementers.
 */
package com.dalvadex.shangm.utils.abs;

/***
 *倒计时结束回调
 *  
 */
public abstract class CountDownCallBack {
	public abstract void onCountFinish(String s);
}
