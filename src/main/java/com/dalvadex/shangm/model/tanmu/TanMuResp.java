/*
 * Converts a list of TanMu to and from JSON through DataGson.getInstance(), using the static
 * toJson and fromJson as a pair.
 */
package com.dalvadex.shangm.model.tanmu;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

public class TanMuResp extends EntityData {
	/**
	 * Null until it is set, and getTanmus returns this list itself rather than a copy.
	 */
	private List<TanMu> tanmus;

	public List<TanMu> getTanmus() {
		return tanmus;
	}

	public void setTanmus(List<TanMu> tanmus) {
		this.tanmus = tanmus;
	}
	
	public static String toJson(TanMuResp resp) {
		return DataGson.getInstance().toJson(resp);
	}
	
	public static TanMuResp fromJson(String json) {
		return DataGson.getInstance().fromJson(json, TanMuResp.class);
	}
}
