package com.dalvadex.shangm.model.news;

import com.dalvadex.shangm.model.DataGson;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻 / 网页链接消息的内容 (the msg JSON of a message of type 90). paths are the local picture
 * files of a post being sent; lm and ls are the label text and label image of the link, pub the
 * publisher's name and pubOid its open id.
 */
public class NewsMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String url;
	private String pic;
	private List<String> paths;
	private String pub;
	private String pubOid;
	private String gno;
	private String lm;
	private String ls;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getPic() {
		return pic;
	}

	public List<String> getPaths() {
		return paths;
	}

	public String getPub() {
		return pub;
	}

	public void setPubOid(String pubOid) {
		this.pubOid = pubOid;
	}

	public String getGno() {
		return gno;
	}

	public String getLm() {
		return lm;
	}

	public String getLs() {
		return ls;
	}

	public static NewsMsg fromJson(String json) {
		return DataGson.getInstance().fromJson(json, NewsMsg.class);
	}

	public static String toJson(NewsMsg msg) {
		return DataGson.getInstance().toJson(msg);
	}
}
