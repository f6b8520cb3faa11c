package com.dalvadex.shangm.model.hispositon;

import java.io.Serializable;

/**
 * 历史位置: a place used before in a trip share (country ct, state sta, district dist and the
 * description des, with its coordinates).
 */
public class TripHisPosition implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ct;
	private String sta;
	private String dist;
	private String des;
	private double lat;
	private double lng;

	public String getCt() {
		return ct;
	}

	public String getSta() {
		return sta;
	}

	public String getDist() {
		return dist;
	}

	public String getDes() {
		return des;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
