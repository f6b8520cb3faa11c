package com.dalvadex.shangm.model.logging;

import com.dalvadex.shangm.model.EntityData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 直播间停留记录: one stay in the live room gno on the day lvDate (yyyyMMdd as a number), from
 * sTime to eTime; eTime 0 while the stay is open.
 */
@Table(name = "LogLiving")
public class LogLiving extends EntityData {

	private static final long serialVersionUID = 1L;

	@Column(name = "gno")
	private String gno;
	@Column(name = "lvDate")
	private long lvDate;
	@Column(name = "sTime")
	private long sTime;
	@Column(name = "eTime")
	private long eTime;

	public String getGno() {
		return gno;
	}

	public void setGno(String gno) {
		this.gno = gno;
	}

	public long getLvDate() {
		return lvDate;
	}

	public void setLvDate(long lvDate) {
		this.lvDate = lvDate;
	}

	public long getsTime() {
		return sTime;
	}

	public void setsTime(long sTime) {
		this.sTime = sTime;
	}

	public void seteTime(long eTime) {
		this.eTime = eTime;
	}
}
