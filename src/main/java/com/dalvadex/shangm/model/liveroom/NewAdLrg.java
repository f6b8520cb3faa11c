package com.dalvadex.shangm.model.liveroom;

import com.dalvadex.shangm.model.EntityData;

/**
 * One ad entry: a picture, and what a tap does (aType "U" opens cont as a web page).
 */
public class NewAdLrg extends EntityData {
	private static final long serialVersionUID = 1L;

	private String pic;
	private String cont;
	private String go;
	private String aType;

	public String getPic() {
		return pic;
	}

	public String getCont() {
		return cont;
	}

	public String getGo() {
		return go;
	}

	public String getaType() {
		return aType;
	}
}
