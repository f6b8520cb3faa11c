package com.dalvadex.shangm.model.phonecontacts;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

/**
 * 新的好友请求列表接口的响应
 */
public class NewFriendsResponse extends EntityData {

	private static final long serialVersionUID = 1L;

	private List<NewInvite> rfs;

	public List<NewInvite> getRfs() {
		return rfs;
	}

	public static NewFriendsResponse fromJson(String json) {
		return DataGson.getInstance().fromJson(json, NewFriendsResponse.class);
	}
}
