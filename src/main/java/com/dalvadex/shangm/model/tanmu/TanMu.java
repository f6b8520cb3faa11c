/*
 * Holds five string fields for one entry in the list inside TanMuResp, each null until it is set.
 */
package com.dalvadex.shangm.model.tanmu;

import com.dalvadex.shangm.model.EntityData;

/**
 * Has no fromJson of its own, so instances come from TanMuResp parsing or from the setters below.
 */
public class TanMu extends EntityData {

	private String oid;
	private String nm;
	private String gno;
	private String content;
	private String msgId;

	public String getMsgId() {
		return msgId;
	}

	public String getContent() {
		return content;
	}

	public String getGno() {
		return gno;
	}

	public String getNm() {
		return nm;
	}

	public String getOid() {
		return oid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setGno(String gno) {
		this.gno = gno;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

}
