package com.dalvadex.shangm.model.msg;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

/**
 * Answer of the message list requests: msgs, or datas for the goods feed, and pt, the page total.
 */
public class GMsgResp extends EntityData {
	private static final long serialVersionUID = 1L;

	private List<GMsg> msgs;
	private List<GMsg> datas;
	private int pt;

	public List<GMsg> getMsgs() {
		return msgs;
	}

	public List<GMsg> getDatas() {
		return datas;
	}

	public int getPt() {
		return pt;
	}

	public static GMsgResp fromJson(String json) {
		return DataGson.getInstance().fromJson(json, GMsgResp.class);
	}
}
