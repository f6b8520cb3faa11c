/*
 * Response with a title, content text, a list of head image strings, an openId and a jlId, parsed
 * from JSON through the shared DataGson. Its toJson takes a SingleText rather than a JlModel and
 * serializes whatever that object holds, using the same Gson settings.
 */
package com.dalvadex.shangm.model;

import com.google.gson.Gson;
import com.dalvadex.shangm.model.msg.SingleText;

import java.util.List;

public class JlModel extends EntityData {

	private static final long serialVersionUID = -3366052410565545640L;
	
	private String title;//标题
	private String content;//内容
	/**
	 * Null when the JSON omits the key; otherwise Gson builds the list from the JSON array.
	 */
	private List<String> jlHeads;//对象头像
	private String openId;
	private String jlId;//剧本id
	
	public String getTitle() {
		return title;
	}
	
	public String getContent() {
		return content;
	}
	
	public List<String> getJlHeads() {
		return jlHeads;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setJlHeads(List<String> jlHeads) {
		this.jlHeads = jlHeads;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getJlId() {
		return jlId;
	}

	public void setJlId(String jlId) {
		this.jlId = jlId;
	}
	
	public static JlModel fromJson(String json) {
		Gson gson = DataGson.getInstance();
		return gson.fromJson(json, JlModel.class);
	}

	/**
	 * Takes a SingleText, so the output has SingleText's fields, not this class's.
	 */
	public static String toJson(SingleText sp) {
		Gson gson = DataGson.getInstance();
		return gson.toJson(sp);
	}
}
