/*
 * Abstract callback whose single method, setectDate, hands a Date to implementers.
 */
package com.dalvadex.shangm.utils.abs;

import java.util.Date;

/***
 *日期选择回调方法 
 *  
 */
public abstract class DateSelectCallBack {
	public abstract void setectDate(Date date);
}
