/*
 * Wraps the opts list of ChargeModel options and converts the whole set to and from JSON through
 * the shared DataGson instance.
 */
package com.dalvadex.shangm.model.charge;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

public class Charges extends EntityData {

	/**
	 * Null until set or parsed; no empty list is created here.
	 */
	private List<ChargeModel> opts;

	public void setOpts(List<ChargeModel> opts) {
		this.opts = opts;
	}

	public List<ChargeModel> getOpts() {
		return opts;
	}

	public static Charges fromJson(String json) {
		return DataGson.getInstance().fromJson(json, Charges.class);
	}

	public static String toJson(Charges charge) {
		return DataGson.getInstance().toJson(charge);
	}
}
