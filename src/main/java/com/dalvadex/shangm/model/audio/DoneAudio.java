/*
 * Stores one gmid string per row in the DoneAudio table through xUtils, and can be built from JSON
 * through DataGson, with no method for writing JSON back.
 */
package com.dalvadex.shangm.model.audio;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 已听过的tts
 */
@Table(name = "DoneAudio")
public class DoneAudio extends EntityData {

	private static final long serialVersionUID = 2307275474244959688L;

	@Column(name = "gmid")
	private String gmid;

	public String getGmid() {
		return gmid;
	}

	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	public static DoneAudio fromJson(String json) {
		return DataGson.getInstance().fromJson(json, DoneAudio.class);

	}
}
