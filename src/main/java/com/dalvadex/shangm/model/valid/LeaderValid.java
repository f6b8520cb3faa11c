/*
 * Carries nine string fields and four string status codes. It converts to and from JSON with a
 * Gson that the caller passes in, not the shared DataGson instance, so how keys map depends on
 * that caller.
 */
package com.dalvadex.shangm.model.valid;

import com.google.gson.Gson;
import com.dalvadex.shangm.model.EntityData;

public class LeaderValid extends EntityData {
	private static final long serialVersionUID = 2438427221343228081L;

	/**
	 * The codes are strings, so any comparison with them must use equals, not ==.
	 */
	public static final String AUDITING = "0";
	public static final String AUTHED = "1";
	public static final String UN_AUTH = "2";
	public static final String ADD = "3";
	
	/**
	 * Gson reads and writes these fields directly, not through the accessors, so JSON keys follow
	 * these field names under the given Gson's naming policy.
	 */
	private String nm;
	private String gId;
	private String dId;
	private String pId;
	private String rPh;
	private String gUrl;
	private String dUrl;
	private String pUrl;
	private String bv;

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getgId() {
		return gId;
	}

	public void setgId(String gId) {
		this.gId = gId;
	}

	public String getdId() {
		return dId;
	}

	public void setdId(String dId) {
		this.dId = dId;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getrPh() {
		return rPh;
	}

	public void setrPh(String rPh) {
		this.rPh = rPh;
	}

	public String getgUrl() {
		return gUrl;
	}

	public void setgUrl(String gUrl) {
		this.gUrl = gUrl;
	}

	public String getdUrl() {
		return dUrl;
	}

	public void setdUrl(String dUrl) {
		this.dUrl = dUrl;
	}

	public String getpUrl() {
		return pUrl;
	}

	public void setpUrl(String pUrl) {
		this.pUrl = pUrl;
	}

	public String getBv() {
		return bv;
	}

	public void setBv(String bv) {
		this.bv = bv;
	}

	/**
	 * The passed Gson decides the mapping; a null or empty json string returns null.
	 */
	public static LeaderValid fromJson(Gson gson, String json) {
		return gson.fromJson(json, LeaderValid.class);
	}

	public static String toJson(Gson gson, LeaderValid valid) {
		return gson.toJson(valid);
	}
}
