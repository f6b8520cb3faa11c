package com.dalvadex.shangm.model.phonecontacts;

import com.dalvadex.shangm.model.EntityData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 手机通讯录联系人. One row per phone number (tel), kept by PhoneContactsDAO. name and contactId
 * come from the phone book; oid, nm, img, no, isFriend, tag and tagImg from the server match.
 * dType: 1 a friend request (built from NewInvite, not stored), 2 a phone book entry, 3 a
 * recommended friend.
 */
@Table(name = "PhoneContact")
public class PhoneContact extends EntityData {

	private static final long serialVersionUID = 1L;

	@Column(name = "contactId")
	private long contactId;

	@Column(name = "name")
	private String name;

	@Column(name = "tel")
	private String tel;

	@Column(name = "oid")
	private String oid;

	@Column(name = "nm")
	private String nm;

	@Column(name = "img")
	private String img;

	@Column(name = "no")
	private String no;

	@Column(name = "isFriend")
	private String isFriend;

	@Column(name = "st")
	private String st;

	@Column(name = "rid")
	private String rid;

	@Column(name = "ds")
	private String ds;

	@Column(name = "tag")
	private String tag;

	@Column(name = "tagImg")
	private String tagImg;

	@Column(name = "sortLetters")
	private String sortLetters;

	@Column(name = "spelling")
	private String spelling;

	@Column(name = "dType")
	private int dType;

	/**
	 * 0 keeps a recommended friend, any other value removes it. Not a column.
	 */
	private int isDel;

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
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

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(String isFriend) {
		this.isFriend = isFriend;
	}

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getDs() {
		return ds;
	}

	public void setDs(String ds) {
		this.ds = ds;
	}

	public String getTag() {
		return tag;
	}

	public String getTagImg() {
		return tagImg;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public void setSpelling(String spelling) {
		this.spelling = spelling;
	}

	/**
	 * The lowercase "d" after "get" keeps the bean property name as dType, as in Contact.
	 */
	public int getdType() {
		return dType;
	}

	public void setdType(int dType) {
		this.dType = dType;
	}

	public int getIsDel() {
		return isDel;
	}
}
