package com.dalvadex.shangm.model.mems;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.contacts.Contact;

import java.util.List;

/**
 * A page of group members: pn the page, pt the page count.
 */
public class GpMember extends EntityData {
	private static final long serialVersionUID = 1L;

	private List<Contact> mem;
	private int pn;
	private int pt;

	public List<Contact> getMem() {
		return mem;
	}

	public int getPn() {
		return pn;
	}

	public int getPt() {
		return pt;
	}

	public static GpMember fromJson(String json) {
		return DataGson.getInstance().fromJson(json, GpMember.class);
	}
}
