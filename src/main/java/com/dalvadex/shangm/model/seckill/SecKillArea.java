/*
 * Plain Serializable holder for letter, lid and nm, used as the element type of SKAreaResp.
 */
package com.dalvadex.shangm.model.seckill;

import java.io.Serializable;

public class SecKillArea implements Serializable {

	public static final String TYPE_ALL = "SecKillArea_All";

	/**
	 * Keep this value fixed, because changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 6559788858646738470L;

	private String letter;
	private String lid;
	private String nm;

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public String getLid() {
		return lid;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

}
