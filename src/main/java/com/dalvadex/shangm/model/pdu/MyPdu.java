package com.dalvadex.shangm.model.pdu;

import com.dalvadex.shangm.model.EntityData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 我的商品: a product of mine, kept by PduDao, one row per tid and listed newest tm first. open
 * is its open state.
 */
@Table(name = "MyPdu")
public class MyPdu extends EntityData {

	private static final long serialVersionUID = 1L;

	@Column(name = "tid")
	private String tid;

	@Column(name = "tm")
	private long tm;

	@Column(name = "open")
	private String open;

	public String getTid() {
		return tid;
	}
}
