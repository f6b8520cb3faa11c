package com.dalvadex.shangm.model.msg;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

/**
 * Body of an ad message (tp 100). cp "T" marks a goods ad.
 */
public class AdMsg extends EntityData {
	private static final long serialVersionUID = 1L;

	private String title;
	private String pic;
	private String pic2;
	private String pic3;
	private String url;
	private String cp;
	private String pub;

	public String getTitle() {
		return title;
	}

	public String getPic() {
		return pic;
	}

	public String getPic2() {
		return pic2;
	}

	public String getPic3() {
		return pic3;
	}

	public String getUrl() {
		return url;
	}

	public String getCp() {
		return cp;
	}

	public String getPub() {
		return pub;
	}

	public static AdMsg fromJson(String json) {
		return DataGson.getInstance().fromJson(json, AdMsg.class);
	}
}
