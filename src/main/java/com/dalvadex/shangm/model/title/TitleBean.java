/*
 * Holds three lists of tip strings read from JSON. The Gson returned by DataGson.getInstance()
 * fills them through fromJson, and the accessors only read or replace the lists.
 */
package com.dalvadex.shangm.model.title;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

public class TitleBean extends EntityData {

	private static final long serialVersionUID = 1L;
	private List<String> liveRmTips;
	private List<String> liveRmSearchTips;
	private List<String> shareTips;

	public List<String> getLiveRmTips() {
		return liveRmTips;
	}

	public void setLiveRmTips(List<String> liveRmTips) {
		this.liveRmTips = liveRmTips;
	}

	public List<String> getLiveRmSearchTips() {
		return liveRmSearchTips;
	}

	public void setLiveRmSearchTips(List<String> liveRmSearchTips) {
		this.liveRmSearchTips = liveRmSearchTips;
	}

	public List<String> getShareTips() {
		return shareTips;
	}

	public void setShareTips(List<String> shareTips) {
		this.shareTips = shareTips;
	}

	/**
	 * A key missing from the JSON leaves its list null, not empty, so callers must null-check
	 * before iterating; a null or empty json string returns null.
	 */
	public static TitleBean fromJson(String json) {
		return DataGson.getInstance().fromJson(json, TitleBean.class);
	}

}
