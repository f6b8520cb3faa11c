/*
 * Holds one comment row that xUtils maps to the TsComment table, with one column per annotated
 * field and getters and setters that only read or write each field. Every column is a String
 * except iid and lts, which are long and read as 0 when unset, while the String columns stay null.
 */
package com.dalvadex.shangm.model.TsComment;

import com.dalvadex.shangm.model.EntityData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 友圈评论实体类
 * oid-评论用户id
 * head-用户头像
 * nm-用户名称
 * ts-评论时间戳（13位）
 * txt-评论Id
 * tm-评论内容
 * img-[图片地址逗号分隔]
 * tp-T 表示文本,I 表示 图像
 *
 */
@Table(name = "TsComment")
public class TsComment extends EntityData {
	private static final long serialVersionUID = 8888547716598088254L;

	@Column(name = "oid")
	private String oid;

	@Column(name = "head")
	private String head;

	@Column(name = "nm")
	private String nm;

	/**
	 * Kept as text, so any ordering or arithmetic on this time needs parsing first.
	 */
	@Column(name = "ts")
	private String ts;

	@Column(name = "txt")
	private String txt;

	@Column(name = "tm")
	private String tm;

	@Column(name = "img")
	private String img;

	/**
	 * The class comment names only T and I, but the setter accepts any string without a check.
	 */
	@Column(name = "tp")
	private String tp;

	@Column(name = "mid")
	private String mid;

	@Column(name = "gno")
	private String gno;

	/**
	 * Protected rather than private, so subclasses can read and write iid directly without going
	 * through setIid.
	 */
	@Column(name = "iid")
	protected long iid;

	/**
	 * Numeric, unlike ts, so it compares directly; an unset value reads as 0.
	 */
	@Column(name = "lts")
	private long lts;

	@Column(name = "coinStr")
	private String coinStr;

	@Column(name = "url")
	private String url;

	public String getOid() {
		return oid;
	}

	public String getHead() {
		return head;
	}

	public String getNm() {
		return nm;
	}

	public String getTs() {
		return ts;
	}

	public String getTxt() {
		return txt;
	}

	public String getTm() {
		return tm;
	}

	public String getImg() {
		return img;
	}

	public String getTp() {
		return tp;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setTp(String tp) {
		this.tp = tp;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public long getIid() {
		return iid;
	}

	public void setIid(long iid) {
		this.iid = iid;
	}

	public long getLts() {
		return lts;
	}

	public void setLts(long lts) {
		this.lts = lts;
	}

	public void setCoinStr(String coinStr) {
		this.coinStr = coinStr;
	}

	public String getCoinStr() {
		return coinStr;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getGno() {
		return gno;
	}

	public void setGno(String gno) {
		this.gno = gno;
	}


}
