package com.dalvadex.shangm.model.msg;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

/**
 * Body of a system notice (tp 9999).
 */
public class SysMsg extends EntityData {
	private static final long serialVersionUID = 1L;

	private String notify;

	public String getNotify() {
		return notify;
	}

	public static SysMsg fromJson(String json) {
		return DataGson.getInstance().fromJson(json, SysMsg.class);
	}
}
