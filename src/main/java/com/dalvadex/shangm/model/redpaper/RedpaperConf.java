/*
 * Holds five optional values that fromJson reads through DataGson.getInstance(). Every field is a
 * boxed or reference type, so any of them may be null.
 */
package com.dalvadex.shangm.model.redpaper;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

 public class RedpaperConf extends EntityData {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Boxed, so an absent value stays null. Unboxing the result of getMax, getwLeft, getmCount or
	 * getLts into a primitive then throws NullPointerException.
	 */
	private Double max;
    private Double wLeft;
    private String sign;
    private Integer mCount;
	private Long  lts;
	

	
	public Double getMax() {
		return max;
	}
	public void setMax(Double max) {
		this.max = max;
	}
	public Double getwLeft() {
		return wLeft;
	}
	public void setwLeft(Double wLeft) {
		this.wLeft = wLeft;
	}
	public Integer getmCount() {
		return mCount;
	}
	public void setmCount(Integer mCount) {
		this.mCount = mCount;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	
	public Long getLts() {
		return lts;
	}
	public void setLts(Long lts) {
		this.lts = lts;
	}
	public static RedpaperConf fromJson(String json){
		return   DataGson.getInstance().fromJson(json, RedpaperConf.class);
	}
  
}
