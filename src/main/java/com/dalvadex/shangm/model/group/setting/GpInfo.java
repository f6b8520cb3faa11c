package com.dalvadex.shangm.model.group.setting;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.contacts.Contact;

import java.util.List;
import java.util.Map;

/**
 * Settings of a group or live room as the settings screens show them.
 */
public class GpInfo extends EntityData {
	private static final long serialVersionUID = 1L;

	private String gno;
	private String nm;
	private String ico;
	private String oid;
	private int pc;
	/**
	 * My nickname in the group.
	 */
	private String nk;
	private List<String> igs;
	private List<String> tags;
	private List<Contact> mem;
	private List<Contact> admins;
	/**
	 * Entries with the keys nm and url.
	 */
	private List<Map<String, String>> menus;
	private GpInform notice;
	private String tipsUrl;
	private String pushStatus;
	private String addUserStatus;
	private String creatorOnly;
	private String isEditName;
	private int minCoin;
	/**
	 * Entry price; null when the answer carries none.
	 */
	private Double ePrice;
	private String payNotifyStr1;
	private String payNotifyStr2;

	public String getGno() {
		return gno;
	}

	public void setGno(String gno) {
		this.gno = gno;
	}

	public String getNm() {
		return nm;
	}

	public String getIco() {
		return ico;
	}

	public String getOid() {
		return oid;
	}

	public int getPc() {
		return pc;
	}

	public String getNk() {
		return nk;
	}

	public void setNk(String nk) {
		this.nk = nk;
	}

	public List<String> getIgs() {
		return igs;
	}

	public List<String> getTags() {
		return tags;
	}

	public List<Contact> getMem() {
		return mem;
	}

	public void setMem(List<Contact> mem) {
		this.mem = mem;
	}

	public List<Contact> getAdmins() {
		return admins;
	}

	public List<Map<String, String>> getMenus() {
		return menus;
	}

	public GpInform getNotice() {
		return notice;
	}

	public void setNotice(GpInform notice) {
		this.notice = notice;
	}

	public String getTipsUrl() {
		return tipsUrl;
	}

	public String getPushStatus() {
		return pushStatus;
	}

	public String getAddUserStatus() {
		return addUserStatus;
	}

	public void setAddUserStatus(String addUserStatus) {
		this.addUserStatus = addUserStatus;
	}

	public String getCreatorOnly() {
		return creatorOnly;
	}

	public void setCreatorOnly(String creatorOnly) {
		this.creatorOnly = creatorOnly;
	}

	public String getIsEditName() {
		return isEditName;
	}

	public int getMinCoin() {
		return minCoin;
	}

	public Double getePrice() {
		return ePrice;
	}

	public String getPayNotifyStr1() {
		return payNotifyStr1;
	}

	public String getPayNotifyStr2() {
		return payNotifyStr2;
	}

	public static GpInfo fromJson(String json) {
		return DataGson.getInstance().fromJson(json, GpInfo.class);
	}
}
