package com.dalvadex.shangm.model.scanresult;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

/**
 * 功能二维码的解析结果: operType tells what val is (empty or "6" a web page, "2" a group to
 * enter, "3" a group to show with the title ext, "4" a search keyword, "5" a product).
 */
public class BlankQrResult extends EntityData {

	private static final long serialVersionUID = 1L;

	private String operType;
	private String val;
	private String ext;

	public String getOperType() {
		return operType;
	}

	public String getVal() {
		return val;
	}

	public String getExt() {
		return ext;
	}

	public static BlankQrResult fromJson(String json) {
		return DataGson.getInstance().fromJson(json, BlankQrResult.class);
	}
}
