/*
 * Holds one contact-list reply: three tip strings, an icon, the fds list of Contact, an lts value
 * and an admin flag, converted to and from JSON through the shared DataGson instance.
 */
package com.dalvadex.shangm.model.contacts;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

/**
 * 联系人列表接口的响应
 * 
 */
public class ContactResp extends EntityData {

	private static final long serialVersionUID = -7190425052759793184L;

	private String tips;
	private String icon;
	private String tips2;
	private String tips3;
	/**
	 * Filled in the same fromJson call as the rest of the reply, so a caller gets the Contacts
	 * without a second parse.
	 */
	private List<Contact> fds;
	private String lts;
	/**
	 * A String, not a boolean, so checks must compare its text value.
	 */
	private String isTfAdmin;

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getTips2() {
		return tips2;
	}

	public void setTips2(String tips2) {
		this.tips2 = tips2;
	}

	public String getTips3() {
		return tips3;
	}

	public void setTips3(String tips3) {
		this.tips3 = tips3;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<Contact> getFds() {
		return fds;
	}

	public void setFds(List<Contact> fds) {
		this.fds = fds;
	}

	public String getLts() {
		return lts;
	}

	public void setLts(String lts) {
		this.lts = lts;
	}

	public String getIsTfAdmin() {
		return isTfAdmin;
	}

	public void setIsTfAdmin(String isTfAdmin) {
		this.isTfAdmin = isTfAdmin;
	}

	public static ContactResp fromJson(String json) {
		return DataGson.getInstance().fromJson(json, ContactResp.class);
	}

	public static String toJson(ContactResp contact) {
		return DataGson.getInstance().toJson(contact);
	}
}
