package com.dalvadex.shangm.model.msg;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

/**
 * Body of a location message (tp 30): map snapshot, place texts and the coordinates as strings.
 */
public class MsgLocation extends EntityData {
	private static final long serialVersionUID = 1L;

	private String img;
	private String des;
	private String str;
	private String gno;
	private String nm;
	private String lat;
	private String lng;

	public String getImg() {
		return img;
	}

	public String getDes() {
		return des;
	}

	public String getStr() {
		return str;
	}

	public String getGno() {
		return gno;
	}

	public String getNm() {
		return nm;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public static MsgLocation fromJson(String json) {
		return DataGson.getInstance().fromJson(json, MsgLocation.class);
	}
}
