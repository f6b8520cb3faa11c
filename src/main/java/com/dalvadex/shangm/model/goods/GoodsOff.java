package com.dalvadex.shangm.model.goods;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

/**
 * Body of a flash sale message (tp 55): the sale id, its goods, the pieces each buyer may take
 * and the two end times.
 */
public class GoodsOff extends EntityData {
	private static final long serialVersionUID = 1L;

	private String msId;
	private SyGoods product;
	private String des;
	private int lim;
	private long mEnd;
	private long bEnd;

	public String getMsId() {
		return msId;
	}

	public SyGoods getProduct() {
		return product;
	}

	public String getDes() {
		return des;
	}

	public int getLim() {
		return lim;
	}

	public long getmEnd() {
		return mEnd;
	}

	public long getbEnd() {
		return bEnd;
	}

	public static GoodsOff fromJson(String json) {
		return DataGson.getInstance().fromJson(json, GoodsOff.class);
	}
}
