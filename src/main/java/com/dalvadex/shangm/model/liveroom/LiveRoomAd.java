package com.dalvadex.shangm.model.liveroom;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

/**
 * An ad in the recommendation feed, opened as a web page.
 */
public class LiveRoomAd extends EntityData {
	private static final long serialVersionUID = 1L;

	private String url;

	public String getUrl() {
		return url;
	}

	public static LiveRoomAd fromJson(String json) {
		return DataGson.getInstance().fromJson(json, LiveRoomAd.class);
	}
}
