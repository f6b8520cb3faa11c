package com.dalvadex.shangm.model.goods;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

/**
 * Answer of the order limit check.
 */
public class CheckLimitResp extends EntityData {
	private static final long serialVersionUID = 1L;

	/**
	 * Most pieces one order may take.
	 */
	private String limit;
	private String tips;

	public String getLimit() {
		return limit;
	}

	public String getTips() {
		return tips;
	}

	public static CheckLimitResp fromJson(String json) {
		return DataGson.getInstance().fromJson(json, CheckLimitResp.class);
	}
}
