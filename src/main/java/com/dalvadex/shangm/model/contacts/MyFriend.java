/*
 * Describes a friend or account row that xUtils maps to the MyFriend table, and converts it to and
 * from JSON through the shared DataGson instance. Each accessor only reads or writes its field.
 * Every column is a String, including counts and yes/no values, so callers compare or parse text
 * rather than numbers or booleans.
 */
package com.dalvadex.shangm.model.contacts;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 好友和账号实体类
 * 
 */
@Table(name = "MyFriend")
public class MyFriend extends EntityData {
	private static final long serialVersionUID = -8026296291160735135L;

	/**
	 * The column names are given in the annotations, so renaming a field leaves its stored column
	 * unchanged.
	 */
	@Column(name = "img")
	private String img;

	@Column(name = "nm")
	private String nm;

	@Column(name = "oid")
	private String oid;

	@Column(name = "no")
	private String no;

	@Column(name = "tel")
	private String tel;

	@Column(name = "gno")
	private String gno;

	@Column(name = "note")
	private String note;

	@Column(name = "isPublic")
	private String isPublic;

	private List<String> imgs;

	@Column(name = "isf")
	private String isf;

	/**
	 * sJson is stored as a plain text column; nothing here parses its content.
	 */
	@Column(name = "sJson")
	private String sJson;

	@Column(name = "intr")
	private String intr;

	/**
	 * Stored as text, so checks compare strings such as 1 or 0, not ints.
	 */
	@Column(name = "shareType")
	private String shareType;//分享1, 不分享0

	@Column(name = "bkImg")
	private String bkImg;

	/**
	 * A count held as a String, so adding to it needs parsing and then writing back as text.
	 */
	@Column(name = "favCnt")
	private String favCnt;

	@Column(name = "tips")
	private String tips;


	@Column(name = "accMain") //关联账号
	private String accMain;
	/**
	 * isViewAll and isAdmin are String flags; nothing here restricts them to particular values.
	 */
	@Column(name = "isViewAll") //管理员是否可见此群所有人
	private String isViewAll;
	@Column(name = "isAdmin") //是否是管理员
	private String isAdmin;

	@Column(name = "csTel")
	private String csTel; //客服tel

	@Column(name = "viewAllTips")
	private String viewAllTips; // 群成员可见提示

	@Column(name = "funcIntro")
	private String funcIntro; //群功能功能介绍

	public void setTips(String tips) {
		this.tips = tips;
	}
	public String getTips() {
		return tips;
	}

	public void setViewAllTips(String viewAllTips) {
		this.viewAllTips = viewAllTips;
	}
	public String getViewAllTips() {
		return viewAllTips;
	}

	public String getFavCnt() {
		return favCnt;
	}

	public void setFavCnt(String favCnt) {
		this.favCnt = favCnt;
	}

	public String getShareType() {
		return shareType;
	}

	public void setShareType(String shareType) {
		this.shareType = shareType;
	}

	public String getBkImg() {
		return bkImg;
	}

	public void setBkImg(String bkImg) {
		this.bkImg = bkImg;
	}

	public String getIntr() {
		return intr;
	}

	public void setIntr(String intr) {
		this.intr = intr;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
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

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	/**
	 * isf is text like the other flags, with no check on what value it holds.
	 */
	public String getIsf() {
		return isf;
	}

	public void setIsf(String isf) {
		this.isf = isf;
	}

	public List<String> getImgs() {
		return imgs;
	}

	public void setImgs(List<String> imgs) {
		this.imgs = imgs;
	}

	public String getsJson() {
		return sJson;
	}

	public void setsJson(String sJson) {
		this.sJson = sJson;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getGno() {
		return gno;
	}

	public void setGno(String gno) {
		this.gno = gno;
	}

	public String getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(String isPublic) {
		this.isPublic = isPublic;
	}

	public String getFuncIntro() {
		return funcIntro;
	}

	public void setFuncIntro(String funcIntro) {
		this.funcIntro = funcIntro;
	}

	public String getAccMain() {
		return accMain;
	}

	public void setAccMain(String accMain) {
		this.accMain = accMain;
	}

	public String getCsTel() {
		return csTel;
	}

	public void setCsTel(String csTel) {
		this.csTel = csTel;
	}

	public String getIsViewAll() {
		return isViewAll;
	}

	public void setIsViewAll(String isViewAll) {
		this.isViewAll = isViewAll;
	}

	public String getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(String isAdmin) {
		this.isAdmin = isAdmin;
	}

	/**
	 * Parsing only builds an object; saving it as a row is a separate step not done here.
	 */
	public static MyFriend fromJson(String json) {
		return DataGson.getInstance().fromJson(json, MyFriend.class);
	}

	public static String toJson(MyFriend myFriend) {
		return DataGson.getInstance().toJson(myFriend);
	}

}
