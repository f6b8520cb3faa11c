/*
 * Holds the share data for an order: its number, a red-packet amount as a double, a share link and
 * a prompt text. The static fromJson builds it from JSON through DataGson.
 */
package com.dalvadex.shangm.model.goods;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

public class GoodsShare extends EntityData {

	private static final long serialVersionUID = 4843284458711153850L;

	/**
	 * 订单号
	 */
	private String ordId;
	/**
	 * 分享红包
	 */
	private double amt;

	/**
	 * 分享连接
	 */
	private String url;
	/**
	 * 分享提示
	 */
	private String shareTips;

	public String getOrdId() {
		return ordId;
	}

	public void setOrdId(String ordId) {
		this.ordId = ordId;
	}

	public double getAmt() {
		return amt;
	}

	public void setAmt(double amt) {
		this.amt = amt;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getShareTips() {
		return shareTips;
	}

	public void setShareTips(String shareTips) {
		this.shareTips = shareTips;
	}

	/**
	 * Static, so no instance is needed; the result is whatever DataGson.getInstance() builds from
	 * the string.
	 */
	public static GoodsShare fromJson(String json) {
		return DataGson.getInstance().fromJson(json, GoodsShare.class);
	}
}
