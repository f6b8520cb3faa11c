package com.dalvadex.shangm.act.liveroom;

import com.dalvadex.shangm.act.chat.setting.gpsetting.contacts.AddMenAdapter;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.contacts.Contact;

import java.util.List;

/**
 * 发起群聊 -- the friends to pick, drawn like the add-member list. A contact is checked while its
 * oid is in CreateLrChatAct.imgMap; a tap goes to changeFriend.
 */
public class ContactAdapter extends AddMenAdapter {
	private CreateLrChatAct act;

	public ContactAdapter(MyApp mApp, CreateLrChatAct act, List<Contact> list) {
		super(act, list);
		this.act = act;
	}

	@Override
	protected boolean isChecked(Contact cnt) {
		return act.imgMap.containsKey(cnt.getOid());
	}

	@Override
	protected void changeFriend(Contact cnt) {
		act.changeFriend(cnt);
	}
}
