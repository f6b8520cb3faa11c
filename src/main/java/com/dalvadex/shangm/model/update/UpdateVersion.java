package com.dalvadex.shangm.model.update;

import com.dalvadex.shangm.model.DataGson;

/**
 * 最新版本: code is the version code compared with the installed one, ver the version name and
 * desc what is new. Not an EntityData: its int code would clash with EntityData's String code.
 */
public class UpdateVersion {

	private int code;
	private String ver;
	private String desc;

	public int getCode() {
		return code;
	}

	public String getVer() {
		return ver;
	}

	public String getDesc() {
		return desc;
	}

	public static UpdateVersion fromJson(String json) {
		return DataGson.getInstance().fromJson(json, UpdateVersion.class);
	}
}
