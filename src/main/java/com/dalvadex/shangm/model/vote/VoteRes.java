package com.dalvadex.shangm.model.vote;

import com.dalvadex.shangm.model.DataGson;

import java.io.Serializable;
import java.util.List;

/**
 * 投票消息的内容 (the msg JSON of a message of type 180): title, picture img, the options ops,
 * the end time text ot, the state st ("Y" open, "E" ended) and the vote page url.
 */
public class VoteRes implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String img;
	private List<String> ops;
	private String ot;
	private String st;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public List<String> getOps() {
		return ops;
	}

	public String getOt() {
		return ot;
	}

	public String getSt() {
		return st;
	}

	public String getUrl() {
		return url;
	}

	public static VoteRes fromJson(String json) {
		return DataGson.getInstance().fromJson(json, VoteRes.class);
	}
}
