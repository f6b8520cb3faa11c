/*
 * Wraps a list of MyGp entries and two int values, pn and pt, all filled from JSON by fromJson via
 * DataGson.
 */
package com.dalvadex.shangm.model.group;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

public class MyGpResp extends EntityData{
	private static final long serialVersionUID = -4041425948194623474L;
	private int pn;
	private int pt;
	/**
	 * Package-private rather than private, so classes in this package can read or replace the list
	 * without the accessors; it is null when the JSON has no such array.
	 */
	List<MyGp> lgs;
	public int getPn() {
		return pn;
	}
	public void setPn(int pn) {
		this.pn = pn;
	}
	public int getPt() {
		return pt;
	}
	public void setPt(int pt) {
		this.pt = pt;
	}
	public List<MyGp> getLgs() {
		return lgs;
	}
	public void setLgs(List<MyGp> lgs) {
		this.lgs = lgs;
	}

	public static MyGpResp fromJson(String json){
		return DataGson.getInstance().fromJson(json, MyGpResp.class);
	}

}
