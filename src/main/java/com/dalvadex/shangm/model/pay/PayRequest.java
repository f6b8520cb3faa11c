package com.dalvadex.shangm.model.pay;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

/**
 * 微信支付参数 for the WeChat PayReq.
 */
public class PayRequest extends EntityData {

	private static final long serialVersionUID = 1L;

	private String partnerid;
	private String prepayid;
	private String noncestr;
	private String timestamp;
	private String sign;

	public String getPartnerid() {
		return partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}

	public static PayRequest fromJson(String json) {
		return DataGson.getInstance().fromJson(json, PayRequest.class);
	}
}
