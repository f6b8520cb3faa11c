package com.dalvadex.shangm.model.msg;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

/**
 * Answer of the shared-posts pull: the posts as messages.
 */
public class TripShareAndTipsResp extends EntityData {
	private static final long serialVersionUID = 1L;

	private List<GMsg> msgs;

	public List<GMsg> getMsgs() {
		return msgs;
	}

	public static TripShareAndTipsResp fromJson(String json) {
		return DataGson.getInstance().fromJson(json, TripShareAndTipsResp.class);
	}
}
