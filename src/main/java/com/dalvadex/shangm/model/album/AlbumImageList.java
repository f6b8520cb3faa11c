/*
 * Holds the imgs list of ImageItem, filled from JSON by whichever Gson instance the caller
 * supplies.
 */
package com.dalvadex.shangm.model.album;

import com.google.gson.Gson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

/**
 * 离线式播放的 列表形式
 */
public class AlbumImageList extends EntityData {

	private static final long serialVersionUID = -3046586447378277836L;


	/**
	 * Package-private, so classes in this package may set it without setImgs.
	 */
	List<ImageItem> imgs;

	public List<ImageItem> getImgs() {
		return imgs;
	}

	public void setImgs(List<ImageItem> imgs) {
		this.imgs = imgs;
	}

	public static AlbumImageList fromJson(Gson gson, String json){
		return gson.fromJson(json, AlbumImageList.class);
	}
}
