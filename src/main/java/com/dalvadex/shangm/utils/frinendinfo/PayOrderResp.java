/*
 * Reply model for the FriendinfoUtils requests. It adds one string field, oc, to the fields
 * inherited from EntityData, including the error code read by getError. Both directions of JSON
 * conversion go through the shared DataGson instance.
 */
package com.dalvadex.shangm.utils.frinendinfo;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

public class PayOrderResp extends EntityData{
	private String oc;

	public void setOc(String oc) {
		this.oc = oc;
	}

	public String getOc() {
		return oc;
	}
	
	/**
	 * FriendinfoUtils callers treat a null return as a server error.
	 */
	public static PayOrderResp fromJson(String json) {
		return DataGson.getInstance().fromJson(json, PayOrderResp.class);
	}

	public static String toJson(PayOrderResp cvgi) {
		return DataGson.getInstance().toJson(cvgi);
	}
}
