/*
 * Wraps a list of SecKillArea that fromJson parses from JSON.
 */
package com.dalvadex.shangm.model.seckill;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

public class SKAreaResp extends EntityData {

	private static final long serialVersionUID = -9198716758226995160L;

	/**
	 * Null until it is set, and the getter returns this list itself, so edits made through it show
	 * here.
	 */
	private List<SecKillArea> datas;

	public List<SecKillArea> getDatas() {
		return datas;
	}

	public void setDatas(List<SecKillArea> datas) {
		this.datas = datas;
	}
	
	public static SKAreaResp fromJson(String json){
		return   DataGson.getInstance().fromJson(json, SKAreaResp.class);
	} 
}
