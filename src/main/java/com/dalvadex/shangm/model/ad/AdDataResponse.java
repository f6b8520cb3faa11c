/*
 * Carries an error string and a list of AdData parsed from JSON by the shared DataGson instance;
 * it only parses, with no toJson counterpart.
 */
package com.dalvadex.shangm.model.ad;

import com.dalvadex.shangm.model.DataGson;

import java.io.Serializable;
import java.util.List;

/**
 * 广告实体类
 * 
 */
public class AdDataResponse implements Serializable {
	/**
	 * Java deserialization rejects data written under a different value.
	 */
	private static final long serialVersionUID = 1L;

	private String error;

	private List<AdData> datas;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public List<AdData> getDatas() {
		return datas;
	}

	public void setDatas(List<AdData> datas) {
		this.datas = datas;
	}

	public static AdDataResponse fromJson(String json) {
		return DataGson.getInstance().fromJson(json, AdDataResponse.class);
	}

}
