package com.dalvadex.shangm.model.mine;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

/**
 * 待处理订单数: payNum orders waiting for payment, recNum waiting for receipt.
 */
public class UnHdlerOrderNum extends EntityData {

	private static final long serialVersionUID = 1L;

	private int payNum;
	private int recNum;

	public int getPayNum() {
		return payNum;
	}

	public int getRecNum() {
		return recNum;
	}

	public static UnHdlerOrderNum fromJson(String json) {
		return DataGson.getInstance().fromJson(json, UnHdlerOrderNum.class);
	}

	public static String toJson(UnHdlerOrderNum num) {
		return DataGson.getInstance().toJson(num);
	}
}
