package com.dalvadex.shangm.model.pdu;

import com.dalvadex.shangm.model.EntityData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 推荐商品: a shared product, kept by PduDao, one row per tid and listed newest tm first.
 */
@Table(name = "SharePdu")
public class SharePdu extends EntityData {

	private static final long serialVersionUID = 1L;

	@Column(name = "tid")
	private String tid;

	@Column(name = "tm")
	private long tm;

	public String getTid() {
		return tid;
	}
}
