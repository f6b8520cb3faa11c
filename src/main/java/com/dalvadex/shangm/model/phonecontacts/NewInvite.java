package com.dalvadex.shangm.model.phonecontacts;

import com.dalvadex.shangm.model.EntityData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 新的好友请求 (an entry of NewFriendsResponse.rfs), kept by NewInviteDAO, one row per oid.
 * rid is the request id that accepting or refusing sends back, ds the greeting.
 */
@Table(name = "NewInvite")
public class NewInvite extends EntityData {

	private static final long serialVersionUID = 1L;

	@Column(name = "oid")
	private String oid;
	@Column(name = "rid")
	private String rid;
	@Column(name = "ds")
	private String ds;
	@Column(name = "img")
	private String img;
	@Column(name = "nm")
	private String nm;
	@Column(name = "no")
	private String no;
	@Column(name = "tel")
	private String tel;
	@Column(name = "st")
	private String st;

	public String getOid() {
		return oid;
	}

	public String getRid() {
		return rid;
	}

	public String getDs() {
		return ds;
	}

	public String getImg() {
		return img;
	}

	public String getNm() {
		return nm;
	}

	public String getNo() {
		return no;
	}

	public String getTel() {
		return tel;
	}

	public String getSt() {
		return st;
	}
}
