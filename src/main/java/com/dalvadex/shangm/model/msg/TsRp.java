package com.dalvadex.shangm.model.msg;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A comment on a post: cid is its id, mid the post. oid/mn are the writer, oidRel/mnRel the
 * person replied to. Stored in the xUtils table TsRp (MsgRpDao).
 */
@Table(name = "TsRp")
public class TsRp extends EntityData {
	private static final long serialVersionUID = 1L;

	@Column(name = "cid")
	private String cid;

	@Column(name = "mid")
	private String mid;

	@Column(name = "oid")
	private String oid;

	@Column(name = "mn")
	private String mn;

	@Column(name = "oidRel")
	private String oidRel;

	@Column(name = "mnRel")
	private String mnRel;

	@Column(name = "txt")
	private String txt;

	@Column(name = "lts")
	private long lts;

	@Column(name = "st")
	private String st;

	public String getCid() {
		return cid;
	}

	public String getMid() {
		return mid;
	}

	public String getOid() {
		return oid;
	}

	public String getMn() {
		return mn;
	}

	public String getOidRel() {
		return oidRel;
	}

	public String getMnRel() {
		return mnRel;
	}

	public String getTxt() {
		return txt;
	}

	public long getLts() {
		return lts;
	}

	public static TsRp fromJson(String json) {
		return DataGson.getInstance().fromJson(json, TsRp.class);
	}
}
