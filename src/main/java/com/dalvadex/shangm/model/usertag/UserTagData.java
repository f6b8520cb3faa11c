/*
 * Describes one user tag as six string fields, filled from JSON by fromJson and passed around as
 * Serializable, for example inside TagDataResponse's list.
 */
package com.dalvadex.shangm.model.usertag;

import com.dalvadex.shangm.model.DataGson;

import java.io.Serializable;

public class UserTagData implements Serializable {
	
	/**
	 * A fixed value keeps serialized instances readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 8888547716598088264L;
	/**
	 * Gson binds by field name, subject to any naming policy in DataGson, so renaming a field such
	 * as abelId or boder changes the JSON key it reads.
	 */
	private String abelId;
	private String labelName;
	private String img;
	private String shape;
	private String boder;
	private String oid;
	
	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getAbelId() {
		return abelId;
	}

	public void setAbelId(String abelId) {
		this.abelId = abelId;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getShape() {
		return shape;
	}

	public void setShape(String shape) {
		this.shape = shape;
	}

	public String getBoder() {
		return boder;
	}

	public void setBoder(String boder) {
		this.boder = boder;
	}

	public static UserTagData fromJson(String json) {
		return DataGson.getInstance().fromJson(json, UserTagData.class);
	}

}
