/*
 * Holds a single string field, ls, filled from JSON with the shared DataGson instance; a missing
 * key leaves it null.
 */
package com.dalvadex.shangm.model.voipower;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

public class VoicePower extends EntityData
{
	private static final long serialVersionUID = -5776041470270537710L;
	
	private String ls;

	public String getLs() {
		return ls;
	}
	public void setLs(String ls) {
		this.ls = ls;
	}
	
	public static VoicePower fromJson(String json) {
		return DataGson.getInstance().fromJson(json, VoicePower.class);
	}
	
}
