/*
 * Holds two Doubles, two strings and two lists, gw and mw, of SendReward. fromJson fills all of
 * them from one JSON string, so the nested entries are parsed in the same call.
 */
package com.dalvadex.shangm.model.reward;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

public class SendRewardStat extends EntityData {

	private static final long serialVersionUID = 1L;
	/**
	 * Boxed and may be null. The Double and String fields are set separately, and nothing here
	 * keeps them consistent.
	 */
	private Double gRwd;
	private Double mRwd;
	private String gRwdStr; 
	private String mRwdStr;


	/**
	 * These lists stay null rather than empty when unset, so callers that iterate over them need a
	 * null check.
	 */
	private List<SendReward> gw;
	private List<SendReward> mw;
    
	public Double getgRwd() {
		return gRwd;
	}
	public void setgRwd(Double gRwd) {
		this.gRwd = gRwd;
	}
	public Double getmRwd() {
		return mRwd;
	}
	public void setmRwd(Double mRwd) {
		this.mRwd = mRwd;
	}
	public List<SendReward> getGw() {
		return gw;
	}
	public void setGw(List<SendReward> gw) {
		this.gw = gw;
	}
	public List<SendReward> getMw() {
		return mw;
	}
	public void setMw(List<SendReward> mw) {
		this.mw = mw;
	}
	
	public String getgRwdStr() {
		return gRwdStr;
	}
	public String getmRwdStr() {
		return mRwdStr;
	}
	public void setgRwdStr(String gRwdStr) {
		this.gRwdStr = gRwdStr;
	}
	public void setmRwdStr(String mRwdStr) {
		this.mRwdStr = mRwdStr;
	}
	public static SendRewardStat  fromJson(String json){
		return   DataGson.getInstance().fromJson(json, SendRewardStat.class);
	} 
}
