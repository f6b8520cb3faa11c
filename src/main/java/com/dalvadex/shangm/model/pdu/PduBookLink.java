package com.dalvadex.shangm.model.pdu;

import com.dalvadex.shangm.model.EntityData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 商品书签: a saved link (name, url) to the product tid, kept by MartketDao.
 */
@Table(name = "PduBookLink")
public class PduBookLink extends EntityData {

	private static final long serialVersionUID = 1L;

	@Column(name = "tid")
	private String tid;

	@Column(name = "name")
	private String name;

	@Column(name = "url")
	private String url;

	public String getTid() {
		return tid;
	}
}
