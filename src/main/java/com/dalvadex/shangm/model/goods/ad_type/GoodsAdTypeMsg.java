/*
 * Carries a background value, a tip text, an error tip and two lists, ads of GoodsAdMsg and cds of
 * GoodsTypeMsg, parsed together from one JSON string through DataGson.
 */
package com.dalvadex.shangm.model.goods.ad_type;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

public class GoodsAdTypeMsg extends EntityData {

	private static final long serialVersionUID = 7674745991059847717L;
	private String bg;
	private String tips;
	private String errTips;
	/**
	 * ads and cds are public as well as having accessors, so code can replace them without going
	 * through setAds or setCds.
	 */
	public List<GoodsAdMsg> ads;
	public List<GoodsTypeMsg> cds;

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getErrTips() {
		return errTips;
	}

	public void setErrTips(String errTips) {
		this.errTips = errTips;
	}

	public List<GoodsAdMsg> getAds() {
		return ads;
	}

	public void setAds(List<GoodsAdMsg> ads) {
		this.ads = ads;
	}

	public List<GoodsTypeMsg> getCds() {
		return cds;
	}

	public void setCds(List<GoodsTypeMsg> cds) {
		this.cds = cds;
	}

	public static GoodsAdTypeMsg fromJson(String json) {
		return DataGson.getInstance().fromJson(json, GoodsAdTypeMsg.class);
	}
}
