package com.dalvadex.shangm.model.msg;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

/**
 * Body of a picture message (tp 110). isEmoji "Y" marks an expression picture.
 */
public class SinglePic extends EntityData {
	private static final long serialVersionUID = 1L;

	private String img;
	private String isEmoji;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getIsEmoji() {
		return isEmoji;
	}

	public static SinglePic fromJson(String json) {
		return DataGson.getInstance().fromJson(json, SinglePic.class);
	}

	public static String toJson(SinglePic singlePic) {
		return DataGson.getInstance().toJson(singlePic);
	}
}
