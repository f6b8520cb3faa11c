/*
 * Wraps a list of RecomTopTips for a response that fromJson builds from a JSON string.
 */
package com.dalvadex.shangm.model.recomment;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

public class RecomTopTipsRsp extends EntityData {

	private static final long serialVersionUID = 3518437808456781203L;

	/**
	 * Null until it is set or parsed, and the getter returns this same list rather than a copy.
	 */
	private List<RecomTopTips> datas;

	public List<RecomTopTips> getDatas() {
		return datas;
	}

	public void setDatas(List<RecomTopTips> datas) {
		this.datas = datas;
	}


    public static RecomTopTipsRsp fromJson(String json) {
        return DataGson.getInstance().fromJson(json, RecomTopTipsRsp.class);
    }
}
