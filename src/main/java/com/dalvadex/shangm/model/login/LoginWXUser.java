package com.dalvadex.shangm.model.login;

import com.dalvadex.shangm.model.DataGson;

import java.io.Serializable;

/**
 * 微信用户信息 (the sns/userinfo answer of WeChat).
 */
public class LoginWXUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nickname;
	private String headimgurl;

	public String getNickname() {
		return nickname;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public static LoginWXUser fromJson(String json) {
		return DataGson.getInstance().fromJson(json, LoginWXUser.class);
	}
}
