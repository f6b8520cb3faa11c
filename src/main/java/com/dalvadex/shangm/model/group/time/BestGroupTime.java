package com.dalvadex.shangm.model.group.time;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.group.LiveAds;

import java.util.List;

/**
 * Answer of the featured-messages timeline, with the goods catalogues and ads of the room.
 */
public class BestGroupTime extends EntityData {
	private static final long serialVersionUID = 1L;

	private List<TimeLine> datas;
	private List<String> prodCata;
	private List<String> prodMapCata;
	private List<LiveAds> ads;

	public List<TimeLine> getDatas() {
		return datas;
	}

	public List<String> getProdCata() {
		return prodCata;
	}

	public List<String> getProdMapCata() {
		return prodMapCata;
	}

	public List<LiveAds> getAds() {
		return ads;
	}

	public static BestGroupTime fromJson(String json) {
		return DataGson.getInstance().fromJson(json, BestGroupTime.class);
	}
}
