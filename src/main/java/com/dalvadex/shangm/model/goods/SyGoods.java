/*
 * Goods record stored in the xUtils table SyGoods, with its fields inherited from BaseSyGoods;
 * fromJson and toJson convert it through the shared DataGson instance.
 */
package com.dalvadex.shangm.model.goods;

import com.dalvadex.shangm.model.DataGson;

import org.xutils.db.annotation.Table;

@Table(name = "SyGoods")
public class SyGoods extends BaseSyGoods {

	private static final long serialVersionUID = -8225360376383394334L;

	public static SyGoods fromJson(String json) {
		return DataGson.getInstance().fromJson(json, SyGoods.class);
	}

	public static String toJson(SyGoods syGoods) {
		return DataGson.getInstance().toJson(syGoods);
	}
}
