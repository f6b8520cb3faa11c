package com.dalvadex.shangm.model.login;

import com.dalvadex.shangm.model.DataGson;

import java.io.Serializable;

/**
 * QQ用户信息 (the user info answer of the QQ SDK).
 */
public class LoginQQUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nickname;
	private String figureurl_qq_2;

	public String getNickname() {
		return nickname;
	}

	public String getFigureurl_qq_2() {
		return figureurl_qq_2;
	}

	public static LoginQQUser fromJson(String json) {
		return DataGson.getInstance().fromJson(json, LoginQQUser.class);
	}
}
