package com.dalvadex.shangm.model.msg;

import com.dalvadex.shangm.model.EntityData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Unsent input text of a chat, one row per gno (DraftMsgDao), with the @-mentioned open id.
 */
@Table(name = "DraftMsg")
public class DraftMsg extends EntityData {
	private static final long serialVersionUID = 1L;

	@Column(name = "gno")
	private String gno;

	@Column(name = "txt")
	private String txt;

	@Column(name = "atOid")
	private String atOid;

	public String getGno() {
		return gno;
	}

	public void setGno(String gno) {
		this.gno = gno;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getAtOid() {
		return atOid;
	}

	public void setAtOid(String atOid) {
		this.atOid = atOid;
	}
}
