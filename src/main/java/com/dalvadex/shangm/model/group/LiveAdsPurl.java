/*
 * Pairs an oid with a prodid string, both null in a new object, and builds the pair from JSON
 * through DataGson; nothing ties one value to the other.
 */
package com.dalvadex.shangm.model.group;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

public class LiveAdsPurl extends EntityData {

	private static final long serialVersionUID = 1411555746115293569L;

	private String oid;
	private String prodid;


	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getProdid() {
		return prodid;
	}

	public void setProdid(String prodid) {
		this.prodid = prodid;
	}

	public static LiveAdsPurl fromJson(String json) {
		return DataGson.getInstance().fromJson(json, LiveAdsPurl.class);
	}
}
