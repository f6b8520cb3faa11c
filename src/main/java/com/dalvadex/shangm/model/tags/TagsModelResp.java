package com.dalvadex.shangm.model.tags;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

/**
 * 标签列表接口的响应
 */
public class TagsModelResp extends EntityData {

	private static final long serialVersionUID = 1L;

	private List<TagModel> tags;

	public List<TagModel> getTags() {
		return tags;
	}

	public static TagsModelResp fromJson(String json) {
		return DataGson.getInstance().fromJson(json, TagsModelResp.class);
	}
}
