package com.dalvadex.shangm.model.wx;

import com.google.gson.Gson;

/**
 * 微信授权结果 (the sns/oauth2/access_token answer of WeChat).
 */
public class WxReaqCode {

	private String access_token;
	private String openid;

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}

	/**
	 * Uses the caller's Gson.
	 */
	public static WxReaqCode fromJson(Gson gson, String json) {
		return gson.fromJson(json, WxReaqCode.class);
	}
}
