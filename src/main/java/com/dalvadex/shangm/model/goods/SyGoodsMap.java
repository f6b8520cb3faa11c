package com.dalvadex.shangm.model.goods;

import com.dalvadex.shangm.model.EntityData;

/**
 * A catalogue the goods are listed under; the goods lists keep the names joined in their type
 * column.
 */
public class SyGoodsMap extends EntityData {
	private static final long serialVersionUID = 1L;

	private String nm;

	public String getNm() {
		return nm;
	}
}
