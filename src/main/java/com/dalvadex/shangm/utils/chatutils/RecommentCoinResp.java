package com.dalvadex.shangm.utils.chatutils;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

/**
 * 刷新群豆接口的响应
 */
public class RecommentCoinResp extends EntityData {

	private static final long serialVersionUID = 1L;

	public static RecommentCoinResp fromJson(String json) {
		return DataGson.getInstance().fromJson(json, RecommentCoinResp.class);
	}
}
