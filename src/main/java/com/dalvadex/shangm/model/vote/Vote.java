/*
 * Holds two int values and a list of VoteMsg, converted both ways with the shared DataGson
 * instance. Gson binds each list entry through VoteMsg's own fields.
 */
package com.dalvadex.shangm.model.vote;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

public class Vote extends EntityData {
	private static final long serialVersionUID = 1L;
	/**
	 * Missing numeric keys leave pn and pt at 0, so a 0 can't be told apart from an absent value.
	 */
	private int pn;
	private int pt;
	
	private List<VoteMsg> msgs;
	
	public int getPn() {
		return pn;
	}
	public void setPn(int pn) {
		this.pn = pn;
	}
	public int getPt() {
		return pt;
	}
	public void setPt(int pt) {
		this.pt = pt;
	}
	public List<VoteMsg> getMsgs() {
		return msgs;
	}
	public void setMsgs(List<VoteMsg> msgs) {
		this.msgs = msgs;
	}
	public static Vote fromJson(String json){
		return DataGson.getInstance().fromJson(json, Vote.class);
	}

	public static String toJson(Vote contact){
		return DataGson.getInstance().toJson(contact);
	}
	
}
