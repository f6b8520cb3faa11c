/*
 * Wraps one list, gcd, of MsgBtnStateResp items and parses it from JSON through DataGson.
 */
package com.dalvadex.shangm.model.group;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

public class MsgBtnPublicResp extends EntityData {
	private static final long serialVersionUID = -8513993775080608675L;
	/**
	 * Has no access modifier, so other classes in this package can reach it without the accessors.
	 */
	List<MsgBtnStateResp> gcd;

	public List<MsgBtnStateResp> getGcd() {
		return gcd;
	}

	public void setGcd(List<MsgBtnStateResp> gcd) {
		this.gcd = gcd;
	}

	public static MsgBtnPublicResp fromJson(String json) {
		return DataGson.getInstance().fromJson(json, MsgBtnPublicResp.class);
	}
}
