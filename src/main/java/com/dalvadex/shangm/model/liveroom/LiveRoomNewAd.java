package com.dalvadex.shangm.model.liveroom;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

/**
 * An ad block of the featured lists: cp "T" or "U" is a picture ad, "L" a grid of entries (lrg).
 */
public class LiveRoomNewAd extends EntityData {
	private static final long serialVersionUID = 1L;

	private String title;
	private String cp;
	private List<NewAdLrg> lrg;

	public String getTitle() {
		return title;
	}

	public String getCp() {
		return cp;
	}

	public List<NewAdLrg> getLrg() {
		return lrg;
	}

	public static LiveRoomNewAd fromJson(String json) {
		return DataGson.getInstance().fromJson(json, LiveRoomNewAd.class);
	}
}
