/*
 * Holds one goods category: an id, a name, two icon strings and an isSelete flag, all public
 * fields that also have accessors.
 */
package com.dalvadex.shangm.model.goods.ad_type;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

public class GoodsTypeMsg extends EntityData {

	private static final long serialVersionUID = 8058986824068766106L;
	public String clId;
	public String cName;
	public String icon;
	public String cIcon;
	public boolean isSelete;

	public String getClId() {
		return clId;
	}

	public void setClId(String clId) {
		this.clId = clId;
	}

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getcIcon() {
		return cIcon;
	}

	public void setcIcon(String cIcon) {
		this.cIcon = cIcon;
	}

	public boolean isSelete() {
		return isSelete;
	}

	public void setSelete(boolean isSelete) {
		this.isSelete = isSelete;
	}


	/**
	 * An instance method, unlike the static fromJson of the sibling models, so an object is needed
	 * to call it; the result is built by DataGson, not from this object's fields.
	 */
	public GoodsTypeMsg fromJson(String json) {
		return DataGson.getInstance().fromJson(json, GoodsTypeMsg.class);
	}
}
