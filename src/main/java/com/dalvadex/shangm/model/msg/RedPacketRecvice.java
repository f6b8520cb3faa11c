package com.dalvadex.shangm.model.msg;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

/**
 * Body of a red packet received message (tp 121).
 */
public class RedPacketRecvice extends EntityData {
	private static final long serialVersionUID = 1L;

	private String gNm;
	private String gOid;
	private String pType;

	public String getgNm() {
		return gNm;
	}

	public String getgOid() {
		return gOid;
	}

	public String getpType() {
		return pType;
	}

	public static RedPacketRecvice fromJson(String json) {
		return DataGson.getInstance().fromJson(json, RedPacketRecvice.class);
	}
}
