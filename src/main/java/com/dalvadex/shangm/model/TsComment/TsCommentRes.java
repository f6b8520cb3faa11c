/*
 * Wraps a list of TsComment records with a nextLts value, and turns the whole response to and from
 * JSON through the shared DataGson instance.
 */
package com.dalvadex.shangm.model.TsComment;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

/**
 * 从服务端获取评论响应
 * 
 */
public class TsCommentRes extends EntityData {

	private List<TsComment> datas;
	/**
	 * Held as a String, while TsComment.lts is a long, so moving the value between them needs
	 * conversion.
	 */
	private String nextLts;

	public List<TsComment> getDatas() {
		return datas;
	}

	public void setDatas(List<TsComment> datas) {
		this.datas = datas;
	}

	public String getNextLts() {
		return nextLts;
	}

	public void setNextLts(String nextLts) {
		this.nextLts = nextLts;
	}

	public static TsCommentRes fromJson(String json) {
		return DataGson.getInstance().fromJson(json, TsCommentRes.class);
	}

	public static String toJson(TsCommentRes product) {
		return DataGson.getInstance().toJson(product);
	}

}
