package com.dalvadex.shangm.model.msg;

import com.dalvadex.shangm.model.EntityData;

import java.util.List;

import org.xutils.db.annotation.Column;

/**
 * The fields of a chat message as the server sends them. msg is the body as a JSON string
 * (its class follows tp), lts the display time, ults the update time the message lists page by,
 * glts the five-minute group of lts, rlts the time of the last comment. The subclasses are
 * xUtils tables, so every field but the two lists is a column.
 */
public class BaseGMsg extends EntityData {
	private static final long serialVersionUID = 1L;

	@Column(name = "gmid")
	private String gmid;

	@Column(name = "mid")
	private String mid;

	@Column(name = "gno")
	private String gno;

	@Column(name = "oid")
	private String oid;

	@Column(name = "nm")
	private String nm;

	@Column(name = "img")
	private String img;

	@Column(name = "ico")
	private String ico;

	@Column(name = "tp")
	private String tp;

	@Column(name = "msg")
	private String msg;

	@Column(name = "lts")
	private long lts;

	@Column(name = "ults")
	private long ults;

	@Column(name = "glts")
	private long glts;

	@Column(name = "rlts")
	private long rlts;

	@Column(name = "st")
	private String st;

	@Column(name = "title")
	private String title;

	@Column(name = "rank")
	private int rank;

	@Column(name = "fvr")
	private long fvr;

	@Column(name = "bf")
	private String bf;

	@Column(name = "isBs")
	private String isBs;

	@Column(name = "isVl")
	private String isVl;

	@Column(name = "isReq")
	private String isReq;

	@Column(name = "isAdmin")
	private String isAdmin;

	@Column(name = "gpType")
	private String gpType;

	@Column(name = "col")
	private String col;

	@Column(name = "left")
	private String left;

	@Column(name = "sid")
	private String sid;

	@Column(name = "ver")
	private String ver;

	/**
	 * The orgTags list as JSON, the form in which a row keeps it.
	 */
	@Column(name = "tags")
	private String tags;

	private List<OrgTags> orgTags;
	/**
	 * Comments, read from the TsRp table (MsgRpDao).
	 */
	private List<TsRp> rps;

	public String getGmid() {
		return gmid;
	}

	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getGno() {
		return gno;
	}

	public void setGno(String gno) {
		this.gno = gno;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getTp() {
		return tp;
	}

	public void setTp(String tp) {
		this.tp = tp;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public long getLts() {
		return lts;
	}

	public void setLts(long lts) {
		this.lts = lts;
	}

	public long getUlts() {
		return ults;
	}

	public void setUlts(long ults) {
		this.ults = ults;
	}

	public long getGlts() {
		return glts;
	}

	public void setGlts(long glts) {
		this.glts = glts;
	}

	public long getRlts() {
		return rlts;
	}

	public void setRlts(long rlts) {
		this.rlts = rlts;
	}

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public long getFvr() {
		return fvr;
	}

	public void setFvr(long fvr) {
		this.fvr = fvr;
	}

	public String getBf() {
		return bf;
	}

	public void setBf(String bf) {
		this.bf = bf;
	}

	public String getIsBs() {
		return isBs;
	}

	public void setIsBs(String isBs) {
		this.isBs = isBs;
	}

	public String getIsVl() {
		return isVl;
	}

	public void setIsVl(String isVl) {
		this.isVl = isVl;
	}

	public String getIsReq() {
		return isReq;
	}

	public void setIsReq(String isReq) {
		this.isReq = isReq;
	}

	public String getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(String isAdmin) {
		this.isAdmin = isAdmin;
	}

	public String getGpType() {
		return gpType;
	}

	public void setGpType(String gpType) {
		this.gpType = gpType;
	}

	public String getCol() {
		return col;
	}

	public void setCol(String col) {
		this.col = col;
	}

	public String getLeft() {
		return left;
	}

	public void setLeft(String left) {
		this.left = left;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public List<OrgTags> getOrgTags() {
		return orgTags;
	}

	public void setOrgTags(List<OrgTags> orgTags) {
		this.orgTags = orgTags;
	}

	public List<TsRp> getRps() {
		return rps;
	}

	public void setRps(List<TsRp> rps) {
		this.rps = rps;
	}
}
