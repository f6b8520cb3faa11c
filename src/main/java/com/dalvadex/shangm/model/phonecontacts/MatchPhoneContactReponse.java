package com.dalvadex.shangm.model.phonecontacts;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

/**
 * 通讯录匹配 / 推荐好友接口的响应
 */
public class MatchPhoneContactReponse extends EntityData {

	private static final long serialVersionUID = 1L;

	private List<PhoneContact> matchFriends;

	public List<PhoneContact> getMatchFriends() {
		return matchFriends;
	}

	public static MatchPhoneContactReponse fromJson(String json) {
		return DataGson.getInstance().fromJson(json, MatchPhoneContactReponse.class);
	}
}
