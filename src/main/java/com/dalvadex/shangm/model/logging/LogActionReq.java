package com.dalvadex.shangm.model.logging;

import com.dalvadex.shangm.model.DataGson;

import java.util.List;

/**
 * 行为日志上传的请求体: sent as the JSON {"txt":[...]} in the db parameter.
 */
public class LogActionReq {

	private List<LogAction> txt;

	public void setTxt(List<LogAction> txt) {
		this.txt = txt;
	}

	public static String toJson(LogActionReq req) {
		return DataGson.getInstance().toJson(req);
	}
}
