package com.dalvadex.shangm.model.logging;

import com.dalvadex.shangm.model.EntityData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 直播间停留统计: the time lvTime reported to the server for the live room gno on the day lvDate.
 */
@Table(name = "LogStat")
public class LogStat extends EntityData {

	private static final long serialVersionUID = 1L;

	@Column(name = "gno")
	private String gno;
	@Column(name = "lvDate")
	private long lvDate;
	@Column(name = "lvTime")
	private long lvTime;

	public void setGno(String gno) {
		this.gno = gno;
	}

	public long getLvDate() {
		return lvDate;
	}

	public void setLvDate(long lvDate) {
		this.lvDate = lvDate;
	}

	public void setLvTime(long lvTime) {
		this.lvTime = lvTime;
	}
}
