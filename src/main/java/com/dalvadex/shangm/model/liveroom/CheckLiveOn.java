package com.dalvadex.shangm.model.liveroom;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

/**
 * Answer of the check made before a live room is created: open "Y" lets the user go on; the
 * tips are shown otherwise.
 */
public class CheckLiveOn extends EntityData {
	private static final long serialVersionUID = 1L;

	private String open;
	private String tips;
	private String tips2;
	private String tips3;

	public String getOpen() {
		return open;
	}

	public String getTips() {
		return tips;
	}

	public String getTips2() {
		return tips2;
	}

	public String getTips3() {
		return tips3;
	}

	public static CheckLiveOn fromJson(String json) {
		return DataGson.getInstance().fromJson(json, CheckLiveOn.class);
	}
}
