/*
 * Wraps a list of UserTagData and an error string, both filled from JSON by fromJson using the
 * Gson from DataGson.getInstance().
 */
package com.dalvadex.shangm.model.usertag;

import com.dalvadex.shangm.model.DataGson;

import java.io.Serializable;
import java.util.List;

public class TagDataResponse implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private List<UserTagData> userLabels;
	private String error;
	
	public List<UserTagData> getUserLabels() {
		return userLabels;
	}

	public void setUserLabels(List<UserTagData> userLabels) {
		this.userLabels = userLabels;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
	
	/**
	 * A JSON without "userLabels" leaves the list null rather than empty, and error stays null
	 * when absent.
	 */
	public static TagDataResponse fromJson(String json) {
		return DataGson.getInstance().fromJson(json, TagDataResponse.class);
	}
	
}
