package com.dalvadex.shangm.model.group.expression;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

/**
 * Answer with the expression sets.
 */
public class ExpressionCataLog extends EntityData {
	private static final long serialVersionUID = 1L;

	private List<ExpressionEmos> catalog;

	public List<ExpressionEmos> getCatalog() {
		return catalog;
	}

	public static ExpressionCataLog fromJson(String json) {
		return DataGson.getInstance().fromJson(json, ExpressionCataLog.class);
	}
}
