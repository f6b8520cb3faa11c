package com.dalvadex.shangm.model.goods;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

/**
 * Body of the paid and confirmed order messages (tp 210, 211).
 */
public class SyGoodsPaySuccessful extends EntityData {
	private static final long serialVersionUID = 1L;

	private String ordId;
	private String ordCode;
	private String orderCode;
	private Double amt;
	private String recName;
	private String tips;
	private String confirmUrl;

	public String getOrdId() {
		return ordId;
	}

	public String getOrdCode() {
		return ordCode;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public Double getAmt() {
		return amt;
	}

	public String getRecName() {
		return recName;
	}

	public String getTips() {
		return tips;
	}

	public String getConfirmUrl() {
		return confirmUrl;
	}

	public static SyGoodsPaySuccessful fromJson(String json) {
		return DataGson.getInstance().fromJson(json, SyGoodsPaySuccessful.class);
	}
}
