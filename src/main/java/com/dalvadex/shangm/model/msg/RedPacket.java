package com.dalvadex.shangm.model.msg;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

/**
 * Body of a red packet message (tp 120).
 */
public class RedPacket extends EntityData {
	private static final long serialVersionUID = 1L;

	private String pmid;
	private String sign;
	private long sts;
	private String nt;

	public String getPmid() {
		return pmid;
	}

	public String getSign() {
		return sign;
	}

	public long getSts() {
		return sts;
	}

	public String getNt() {
		return nt;
	}

	public static RedPacket fromJson(String json) {
		return DataGson.getInstance().fromJson(json, RedPacket.class);
	}
}
