package com.dalvadex.shangm.model.msg;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

/**
 * Featured messages answer, read into GMsgBest rows for MsgBestDao.
 */
public class GMsgRespBest extends EntityData {
	private static final long serialVersionUID = 1L;

	private List<GMsgBest> msgs;

	public List<GMsgBest> getMsgs() {
		return msgs;
	}

	public static GMsgRespBest fromJson(String json) {
		return DataGson.getInstance().fromJson(json, GMsgRespBest.class);
	}
}
