package com.dalvadex.shangm.model.pdu;

import com.dalvadex.shangm.model.EntityData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 已发布的商品: the JSON of a published product, kept by PduDao under its tid.
 */
@Table(name = "PublishedPdu")
public class PublishedPdu extends EntityData {

	private static final long serialVersionUID = 1L;

	@Column(name = "tid")
	private String tid;

	@Column(name = "json")
	private String json;

	public String getTid() {
		return tid;
	}

	public String getJson() {
		return json;
	}
}
