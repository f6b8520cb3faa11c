package com.dalvadex.shangm.model.login;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.pesonIntr.PersonIntr;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 登录用户的资料 (/base/profile/v2/gUp and the profile edit answers), kept in the xUtils table
 * LoginUser by UserProfileDao. The album imgs is not a column: it is stored as PersonIntr rows.
 */
@Table(name = "LoginUser")
public class LoginUser extends EntityData {

	private static final long serialVersionUID = 1L;

	@Column(name = "uoid")
	private String uoid;
	@Column(name = "nm")
	private String nm;
	@Column(name = "img")
	private String img;
	@Column(name = "bkImg")
	private String bkImg;
	/**
	 * Index of the default background, set by the app when there is no bkImg.
	 */
	@Column(name = "bg")
	private int bg;
	@Column(name = "sx")
	private String sx;
	@Column(name = "ut")
	private String ut;
	@Column(name = "intr")
	private String intr;
	@Column(name = "em")
	private String em;
	@Column(name = "mp")
	private String mp;
	@Column(name = "bno")
	private String bno;
	@Column(name = "bs")
	private String bs;
	@Column(name = "bv")
	private String bv;
	@Column(name = "zb")
	private String zb;
	@Column(name = "szb")
	private String szb;
	@Column(name = "tips")
	private String tips;
	@Column(name = "isSilent")
	private String isSilent;
	@Column(name = "infoOpenStatus")
	private String infoOpenStatus;
	@Column(name = "hurl")
	private String hurl;
	@Column(name = "wurl")
	private String wurl;
	@Column(name = "ourl")
	private String ourl;
	@Column(name = "produrl")
	private String produrl;
	@Column(name = "bsHelpUrl")
	private String bsHelpUrl;

	private List<PersonIntr> imgs;

	public String getUoid() {
		return uoid;
	}

	public void setUoid(String uoid) {
		this.uoid = uoid;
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

	public String getBkImg() {
		return bkImg;
	}

	public void setBkImg(String bkImg) {
		this.bkImg = bkImg;
	}

	public void setBg(int bg) {
		this.bg = bg;
	}

	public String getSx() {
		return sx;
	}

	public void setSx(String sx) {
		this.sx = sx;
	}

	public String getUt() {
		return ut;
	}

	public void setUt(String ut) {
		this.ut = ut;
	}

	public String getIntr() {
		return intr;
	}

	public void setIntr(String intr) {
		this.intr = intr;
	}

	public String getEm() {
		return em;
	}

	public void setEm(String em) {
		this.em = em;
	}

	public String getMp() {
		return mp;
	}

	public void setMp(String mp) {
		this.mp = mp;
	}

	public String getBno() {
		return bno;
	}

	public void setBno(String bno) {
		this.bno = bno;
	}

	public String getBs() {
		return bs;
	}

	public void setBs(String bs) {
		this.bs = bs;
	}

	public String getBv() {
		return bv;
	}

	public void setBv(String bv) {
		this.bv = bv;
	}

	public String getZb() {
		return zb;
	}

	public void setZb(String zb) {
		this.zb = zb;
	}

	public String getSzb() {
		return szb;
	}

	public String getTips() {
		return tips;
	}

	public String getIsSilent() {
		return isSilent;
	}

	public void setIsSilent(String isSilent) {
		this.isSilent = isSilent;
	}

	public String getInfoOpenStatus() {
		return infoOpenStatus;
	}

	public void setInfoOpenStatus(String infoOpenStatus) {
		this.infoOpenStatus = infoOpenStatus;
	}

	public String getHurl() {
		return hurl;
	}

	public void setHurl(String hurl) {
		this.hurl = hurl;
	}

	public String getWurl() {
		return wurl;
	}

	public void setWurl(String wurl) {
		this.wurl = wurl;
	}

	public String getOurl() {
		return ourl;
	}

	public void setOurl(String ourl) {
		this.ourl = ourl;
	}

	public String getProdurl() {
		return produrl;
	}

	public void setProdurl(String produrl) {
		this.produrl = produrl;
	}

	public String getBsHelpUrl() {
		return bsHelpUrl;
	}

	public List<PersonIntr> getImgs() {
		return imgs;
	}

	public void setImgs(List<PersonIntr> imgs) {
		this.imgs = imgs;
	}

	public static LoginUser fromJson(String json) {
		return DataGson.getInstance().fromJson(json, LoginUser.class);
	}
}
