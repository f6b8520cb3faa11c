package com.dalvadex.shangm.model.group.time;

import com.dalvadex.shangm.model.EntityData;

/**
 * A day of the featured-messages timeline and how many messages it has.
 */
public class TimeLine extends EntityData {
	private static final long serialVersionUID = 1L;

	private String date;
	private long lts;
	private int datCnt;
	private boolean selected;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public long getLts() {
		return lts;
	}

	public void setLts(long lts) {
		this.lts = lts;
	}

	public int getDatCnt() {
		return datCnt;
	}

	public void setDatCnt(int datCnt) {
		this.datCnt = datCnt;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
