/*
 * Abstract callback whose single method, updata, hands a string to implementers.
 */
package com.dalvadex.shangm.utils.abs;

/***
 *进度条数据更新 
 *  
 */
public abstract class ProgressUpdataCallBack {
	public abstract void updata(String s);
}
