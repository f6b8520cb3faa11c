/*
 * Adds no fields to BaseGMsg; it maps the inherited data to the xUtils table "VoteMsg" and
 * converts it to and from JSON via DataGson.
 */
package com.dalvadex.shangm.model.vote;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.msg.BaseGMsg;

import org.xutils.db.annotation.Table;

@Table(name = "VoteMsg")
public class VoteMsg extends BaseGMsg {
	private static final long serialVersionUID = 1L;
	
	public static VoteMsg fromJson(String json){
		return DataGson.getInstance().fromJson(json, VoteMsg.class);
	}
	
	public static String toJson(VoteMsg vm){
		return DataGson.getInstance().toJson(vm);
	}
	
}
