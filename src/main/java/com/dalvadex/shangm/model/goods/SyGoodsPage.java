/*
 * Wraps two ints, pn and pt, and a list of SyGoods, all built from one JSON string by fromJson
 * through DataGson.
 */
package com.dalvadex.shangm.model.goods;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

public class SyGoodsPage extends EntityData {
	private static final long serialVersionUID = 1L;

	private int pn;
	private int pt;
	/**
	 * Has no initial value, so it is null until setProds or parsing fills it.
	 */
	private List<SyGoods> prods;

	public int getPn() {
		return pn;
	}

	public void setPn(int pn) {
		this.pn = pn;
	}

	public int getPt() {
		return pt;
	}

	public void setPt(int pt) {
		this.pt = pt;
	}

	public List<SyGoods> getProds() {
		return prods;
	}

	public void setProds(List<SyGoods> prods) {
		this.prods = prods;
	}

	public static SyGoodsPage fromJson(String json) {
		return DataGson.getInstance().fromJson(json, SyGoodsPage.class);
	}
}
