package com.dalvadex.shangm.model.pay;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

/**
 * 支付宝支付参数: the order string body and its sign.
 */
public class AlipayRequest extends EntityData {

	private static final long serialVersionUID = 1L;

	private String body;
	private String sign;

	public String getBody() {
		return body;
	}

	public String getSign() {
		return sign;
	}

	public static AlipayRequest fromJson(String json) {
		return DataGson.getInstance().fromJson(json, AlipayRequest.class);
	}
}
