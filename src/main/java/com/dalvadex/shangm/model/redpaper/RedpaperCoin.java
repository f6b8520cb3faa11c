/*
 * Carries a coin value in two separate string fields, built from JSON by fromJson.
 */
package com.dalvadex.shangm.model.redpaper;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

public class RedpaperCoin extends EntityData{

	private String coin;
	/**
	 * Set independently of coin, and nothing here keeps the two fields in step.
	 */
	private String coinStr;

	public void setCoin(String coin) {
		this.coin = coin;
	}

	public String getCoin() {
		return coin;
	}
	

    public String getCoinStr() {
		return coinStr;
	}

	public void setCoinStr(String coinStr) {
		this.coinStr = coinStr;
	}

	public  static RedpaperCoin  fromJson(String json){
		return   DataGson.getInstance().fromJson(json, RedpaperCoin.class);
	} 
}
