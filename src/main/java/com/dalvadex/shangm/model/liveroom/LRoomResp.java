package com.dalvadex.shangm.model.liveroom;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

/**
 * Live rooms answer.
 */
public class LRoomResp extends EntityData {
	private static final long serialVersionUID = 1L;

	private List<LRoom> datas;

	public List<LRoom> getDatas() {
		return datas;
	}

	public static LRoomResp fromJson(String json) {
		return DataGson.getInstance().fromJson(json, LRoomResp.class);
	}
}
