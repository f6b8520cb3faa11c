package com.dalvadex.shangm.model.hispositon;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

/**
 * 历史位置列表接口的响应
 */
public class TripPosition extends EntityData {

	private static final long serialVersionUID = 1L;

	private List<TripHisPosition> datas;

	public List<TripHisPosition> getDatas() {
		return datas;
	}

	public static TripPosition fromJson(String json) {
		return DataGson.getInstance().fromJson(json, TripPosition.class);
	}
}
