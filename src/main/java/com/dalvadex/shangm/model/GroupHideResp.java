/*
 * Response holding gnos as a single string. fromJson and toJson both go through the shared
 * DataGson, so a stored copy can be written and read back in the same shape.
 */
package com.dalvadex.shangm.model;

import com.google.gson.Gson;

public class GroupHideResp extends EntityData{


	private String gnos;

	public String getGnos() {
		return gnos;
	}

	public void setGnos(String gnos) {
		this.gnos = gnos;
	}
	
	public static GroupHideResp fromJson(String json) {
		Gson gson = DataGson.getInstance();
		return gson.fromJson(json, GroupHideResp.class);
	}

	public static String toJson(GroupHideResp contact) {
		Gson gson = DataGson.getInstance();
		return gson.toJson(contact);
	}
	
}
