package com.dalvadex.shangm.model.picwall;

import java.io.Serializable;

/**
 * 图片墙的一张图: shown from url, or from the local file path when there is no url, with its
 * title and an optional caption (conTitel, content).
 */
public class PicWall implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private String path;
	private String title;
	private String conTitel;
	private String content;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getConTitel() {
		return conTitel;
	}

	public void setConTitel(String conTitel) {
		this.conTitel = conTitel;
	}

	public String getContent() {
		return content;
	}
}
