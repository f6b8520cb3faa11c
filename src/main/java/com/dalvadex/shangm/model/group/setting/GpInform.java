package com.dalvadex.shangm.model.group.setting;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

/**
 * A group notice: its text, who wrote it (un, hd the avatar) and when (tm); bg is the room
 * background.
 */
public class GpInform extends EntityData {
	private static final long serialVersionUID = 1L;

	private String notice;
	private String bg;
	private String hd;
	private String tm;
	private String un;

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getBg() {
		return bg;
	}

	public void setHd(String hd) {
		this.hd = hd;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}

	public void setUn(String un) {
		this.un = un;
	}

	public static GpInform fromJson(String json) {
		return DataGson.getInstance().fromJson(json, GpInform.class);
	}
}
