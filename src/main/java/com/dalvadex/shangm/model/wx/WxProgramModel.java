/*
 * Keeps a key string and a tm string, filled from JSON via DataGson and stored through xUtils in a
 * table named "WxProgramModel".
 */
package com.dalvadex.shangm.model.wx;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "WxProgramModel")
public class WxProgramModel extends EntityData {
	/**
	 * Each column name is given explicitly here, so renaming the field without its annotation
	 * keeps the old column.
	 */
	@Column(name = "wxAppKey")
	private String wxAppKey;
	@Column(name = "tm")
	private String tm;

	public String getWxAppKey() {
		return wxAppKey;
	}

	public void setWxAppKey(String wxAppKey) {
		this.wxAppKey = wxAppKey;
	}

	public String getTm() {
		return tm;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}

	public static WxProgramModel fromJson(String json) {
		return DataGson.getInstance().fromJson(json, WxProgramModel.class);
	}

}
