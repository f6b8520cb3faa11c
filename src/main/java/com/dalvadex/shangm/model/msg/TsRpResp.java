package com.dalvadex.shangm.model.msg;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

/**
 * Comments answer.
 */
public class TsRpResp extends EntityData {
	private static final long serialVersionUID = 1L;

	private List<TsRp> coms;

	public List<TsRp> getComs() {
		return coms;
	}

	public void setComs(List<TsRp> coms) {
		this.coms = coms;
	}

	public static TsRpResp fromJson(String json) {
		return DataGson.getInstance().fromJson(json, TsRpResp.class);
	}
}
