package com.dalvadex.shangm.model.login;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;
import com.google.gson.JsonParseException;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 登录令牌: the answer of the token endpoints (/oauth/token, /passport/.../token), kept in the
 * xUtils table LoginResponse by LoginDao. loginType and loginTimeStamp are set by the app, not
 * sent by the server.
 */
@Table(name = "LoginResponse")
public class LoginResponse extends EntityData {

	private static final long serialVersionUID = 1L;

	@Column(name = "access_token")
	private String access_token;

	@Column(name = "refresh_token")
	private String refresh_token;

	/**
	 * "anony" for a tourist token.
	 */
	@Column(name = "token_type")
	private String token_type;

	@Column(name = "open_id")
	private String open_id;

	/**
	 * Push alias of this user.
	 */
	@Column(name = "push_id")
	private String push_id;

	/**
	 * LOGIN_TYPE_PHONE, LOGIN_TYPE_WX or LOGIN_TYPE_QQ; empty for a tourist token.
	 */
	@Column(name = "loginType")
	private String loginType;

	@Column(name = "loginTimeStamp")
	private long loginTimeStamp;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getToken_type() {
		return token_type;
	}

	public String getOpen_id() {
		return open_id;
	}

	public String getPush_id() {
		return push_id;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public long getLoginTimeStamp() {
		return loginTimeStamp;
	}

	public void setLoginTimeStamp(long loginTimeStamp) {
		this.loginTimeStamp = loginTimeStamp;
	}

	/**
	 * Returns null when the text is empty or is not a JSON object of this shape.
	 */
	public static LoginResponse toObject(String json) {
		try {
			return DataGson.getInstance().fromJson(json, LoginResponse.class);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
