/*
 * Describes one SKU: an id, a name, a suggested retail price, a peer price and an int storeCnt.
 * Unlike the other models here it implements Serializable directly, without EntityData, and has no
 * JSON helper.
 */
package com.dalvadex.shangm.model.goods;

import java.io.Serializable;

public class SyGoodsSkuModel implements Serializable {

	/**
	 * Fixed id; Java serialization refuses a stream whose id differs, so changing it breaks
	 * reading previously serialized SKUs.
	 */
	private static final long serialVersionUID = 3926038835121741550L;

	/**
	 * sku规则
	 */
	private String skuId;
	/**
	 * sku名称
	 */
	private String skuName;
	/**
	 * 建议零售价
	 */
	private double suggestPrice;
	/**同行价*/
	private double peerPrice;
	private int storeCnt;

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public String getSkuName() {
		return skuName;
	}

	public void setSkuName(String skuName) {
		this.skuName = skuName;
	}

	public double getSuggestPrice() {
		return suggestPrice;
	}

	public void setSuggestPrice(double suggestPrice) {
		this.suggestPrice = suggestPrice;
	}

	public double getPeerPrice() {
		return peerPrice;
	}

	public void setPeerPrice(double peerPrice) {
		this.peerPrice = peerPrice;
	}

	public int getStoreCnt() {
		return storeCnt;
	}

	public void setStoreCnt(int storeCnt) {
		this.storeCnt = storeCnt;
	}
}
