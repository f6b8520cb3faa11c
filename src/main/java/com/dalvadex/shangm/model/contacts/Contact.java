/*
 * Describes one contact row that xUtils maps to the Contact table, with JSON conversion through
 * the shared DataGson instance. Only fields marked @Column are table columns, so icon, tip1, pic,
 * markUrl, markImg, dType and nCnt live only on the object.
 */
package com.dalvadex.shangm.model.contacts;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "Contact")
public class Contact extends EntityData {
	private static final long serialVersionUID = 7426864623083329981L;

	@Column(name = "img")
	private String img;

	@Column(name = "no")
	private String no;

	@Column(name = "tel")
	private String tel;

	@Column(name = "nm")
	private String nm;

	@Column(name = "oid")
	private String oid;

	/**
	 * Nothing in this class derives sortLetters or spelling from nm; they change only through
	 * their own setters.
	 */
	@Column(name = "sortLetters")
	private String sortLetters;

	@Column(name = "spelling")
	private String spelling;

	@Column(name = "st")
	private String st;

	@Column(name = "gno")
	private String gno;


	@Column(name = "note")
	private String note;

	private String icon;
	private String tip1;

	@Column(name = "pushSt")
	private String pushSt;

	@Column(name = "isPublic")
	private String isPublic;
	private String pic;

	private String markUrl;
	private String markImg;


	public String getMarkUrl() {
		return markUrl;
	}

	public void setMarkUrl(String markUrl) {
		this.markUrl = markUrl;
	}

	public String getMarkImg() {
		return markImg;
	}

	public void setMarkImg(String markImg) {
		this.markImg = markImg;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getSpelling() {
		return spelling;
	}

	public void setSpelling(String spelling) {
		this.spelling = spelling;
	}

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}

	/**
	 * Declared here among the methods but still an instance field; it starts at 0 and is not a
	 * table column.
	 */
	private int dType = 0; // 0 频道群 1仅回复群

	public String getGno() {
		return gno;
	}

	public void setGno(String gno) {
		this.gno = gno;
	}

	public int getdType() {
		return dType;
	}

	public void setdType(int dType) {
		this.dType = dType;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	private int nCnt = 0;

	public int getnCnt() {
		return nCnt;
	}

	public void setnCnt(int nCnt) {
		this.nCnt = nCnt;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTip1() {
		return tip1;
	}

	public void setTip1(String tip1) {
		this.tip1 = tip1;
	}

	public String getPushSt() {
		return pushSt;
	}

	public void setPushSt(String pushSt) {
		this.pushSt = pushSt;
	}

	public String getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(String isPublic) {
		this.isPublic = isPublic;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	/**
	 * Parsing only builds an object; nothing here writes it to the table.
	 */
	public static Contact fromJson(String json) {
		return DataGson.getInstance().fromJson(json, Contact.class);
	}

	public static String toJson(Contact contact) {
		return DataGson.getInstance().toJson(contact);
	}


}
