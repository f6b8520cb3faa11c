package com.dalvadex.shangm.model.play;

import java.io.Serializable;

/**
 * 地区: an area (aid, name area) chosen for a live room.
 */
public class PduAreaChildCountry implements Serializable {

	private static final long serialVersionUID = 1L;

	private String aid;
	private String area;

	public String getAid() {
		return aid;
	}

	public String getArea() {
		return area;
	}
}
