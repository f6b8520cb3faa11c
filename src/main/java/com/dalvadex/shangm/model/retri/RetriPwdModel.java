/*
 * Holds chk and sign, parsed from JSON with a Gson instance that the caller passes in.
 */
package com.dalvadex.shangm.model.retri;

import com.google.gson.Gson;
import com.dalvadex.shangm.model.EntityData;

public class RetriPwdModel extends EntityData {

	private static final long serialVersionUID = -6115849434222065869L;

	public String chk;

	public String sign;

	public String getChk() {
		return chk;
	}

	public void setChk(String chk) {
		this.chk = chk;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * Gson fills the fields by reflection without calling the setters. It returns null for a null
	 * or empty json string and throws JsonSyntaxException when the string is malformed.
	 */
	public static RetriPwdModel fromJson(Gson son, String json) {
		return son.fromJson(json, RetriPwdModel.class);
	}
}
