/*
 * Groups mid, two parallel sets of fields (nm/oid/img and toNm/toOid/toImg), and rwd with two
 * string fields. All of them are filled from JSON by fromJson, and SendRewardStat keeps lists of
 * this type.
 */
package com.dalvadex.shangm.model.reward;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

public class SendReward extends EntityData {
    private String mid;
    private String nm;
    private String oid;
    private String img;
    private String toNm;
    private String toOid;
    private String toImg;
    /**
     * Boxed, so it is null when absent. rwdStr and rwdStrLst are separate fields, and nothing here
     * derives them from this value or from each other.
     */
    private Double rwd;
    private String rwdStr;
    private String rwdStrLst;
    
    
	/**
	 * Returns the stored string as it is, and no code here formats or splits it.
	 */
	public String getRwdStrLst() {
		return rwdStrLst;
	}

	public void setRwdStrLst(String rwdStrLst) {
		this.rwdStrLst = rwdStrLst;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getToNm() {
		return toNm;
	}

	public void setToNm(String toNm) {
		this.toNm = toNm;
	}

	public String getToOid() {
		return toOid;
	}

	public void setToOid(String toOid) {
		this.toOid = toOid;
	}

	public String getToImg() {
		return toImg;
	}

	public void setToImg(String toImg) {
		this.toImg = toImg;
	}

	public Double getRwd() {
		return rwd;
	}

	public void setRwd(Double rwd) {
		this.rwd = rwd;
	}

	public String getRwdStr() {
		return rwdStr;
	}

	public void setRwdStr(String rwdStr) {
		this.rwdStr = rwdStr;
	}

	public static SendReward fromJson(String json){
		return   DataGson.getInstance().fromJson(json, SendReward.class);
	} 
}
