package com.dalvadex.shangm.model.msg;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

/**
 * Body of a text message (tp 80): the text, the @-mentioned open id and the keywords shown as
 * links.
 */
public class SingleText extends EntityData {
	private static final long serialVersionUID = 1L;

	private String text;
	private String atOid;
	private List<String> keywords;
	private boolean showAllText;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAtOid() {
		return atOid;
	}

	public void setAtOid(String atOid) {
		this.atOid = atOid;
	}

	public List<String> getKeywords() {
		return keywords;
	}

	public void setShowAllText(boolean showAllText) {
		this.showAllText = showAllText;
	}

	public static SingleText fromJson(String json) {
		return DataGson.getInstance().fromJson(json, SingleText.class);
	}

	public static String toJson(SingleText singleText) {
		return DataGson.getInstance().toJson(singleText);
	}
}
