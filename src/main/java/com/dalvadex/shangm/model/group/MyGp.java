/*
 * Adds two string fields, trn and cn, to what BaseGroup carries, and builds an instance from JSON
 * through the shared DataGson instance; fields the JSON omits stay null.
 */
package com.dalvadex.shangm.model.group;

import com.dalvadex.shangm.model.DataGson;

public class MyGp extends BaseGroup {
	private static final long serialVersionUID = 498658547605423703L;

	private String trn;
	private String cn;

	public String getTrn() {
		return trn;
	}

	public void setTrn(String trn) {
		this.trn = trn;
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public static MyGp fromJson(String json){
		return DataGson.getInstance().fromJson(json, MyGp.class);
	}
}
