package com.dalvadex.shangm.model.vote;

import com.dalvadex.shangm.model.EntityData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 拉票频度: the time vTime of a vote call in the group gno, kept by VoteIntervalDao.
 */
@Table(name = "VoteInterval")
public class VoteInterval extends EntityData {

	private static final long serialVersionUID = 1L;

	@Column(name = "gno")
	private String gno;

	@Column(name = "vTime")
	private long vTime;

	public long getvTime() {
		return vTime;
	}
}
