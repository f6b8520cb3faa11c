/*
 * Server response that carries a success string and a gno string, on top of the code and error
 * fields inherited from EntityData.
 */
package com.dalvadex.shangm.model;

import com.google.gson.Gson;

public class BarCode extends EntityData{

	private static final long serialVersionUID = 8967814689537240777L;
	
	private String success;
	private String gno;
	
	
	public String getSuccess() {
		return success;
	}
	public void setSuccess(String success) {
		this.success = success;
	}
	public String getGno() {
		return gno;
	}
	public void setGno(String gno) {
		this.gno = gno;
	}
	
	/**
	 * Plain Gson parse with none of EntityData.fromJson's checks, so malformed text throws a Gson
	 * exception.
	 */
	public static BarCode fromJson(String json) {
		Gson gson = DataGson.getInstance();
		return gson.fromJson(json, BarCode.class);
	}
}
