package com.dalvadex.shangm.model.goods.ad_type;

import com.dalvadex.shangm.model.EntityData;

/**
 * An ad of a goods page (GoodsAdTypeMsg.ads).
 */
public class GoodsAdMsg extends EntityData {
	private static final long serialVersionUID = 1L;
}
