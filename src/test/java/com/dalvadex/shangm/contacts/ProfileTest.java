package com.dalvadex.shangm.contacts;

import android.widget.ListView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.contact.ContactsAct;
import com.dalvadex.shangm.act.contact.friendinfo.ChangeRemarkNameAct;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A friend's profile from the list: a remark name, a chat, then the friend is deleted. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	@Test
	public void remarksChatsAndDeletesAFriend() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13840000201", "温和");
		String[] du = AppRunner.user("13840000202", "杜甫");
		Run.befriend(me, du);
		Run.drawer(Run.login("13840000201"), R.id.menu_friend);
		ContactsAct contacts = (ContactsAct) Run.await(ContactsAct.class);
		Run.services("FriendsReceiveService");
		ListView list = contacts.findViewById(R.id.prlv_contacts);
		Run.row(list, 2).findViewById(R.id.ll_contact_info).performClick();
		FriendInfoAct info = (FriendInfoAct) Run.await(FriendInfoAct.class);
		AppRunner.idle(1500);
		assertEquals("杜甫", Run.text(info, R.id.tv_user_name));

		Run.click(info, R.id.ll_setting_nick);
		ChangeRemarkNameAct remark = (ChangeRemarkNameAct) Run.await(ChangeRemarkNameAct.class);
		Run.type(remark, R.id.et_content, "诗圣");
		Run.click(remark, R.id.tv_right);
		AppRunner.idle(300);
		assertEquals("诗圣", Run.text(info, R.id.tv_nick));
		assertTrue(Run.rows(list).get(2), Run.rows(list).get(2).contains("诗圣"));

		Run.click(info, R.id.tv_chat_to_friend);
		GroupChatAct chat = (GroupChatAct) Run.await(GroupChatAct.class);
		assertEquals(Run.db().selector(com.dalvadex.shangm.model.contacts.Contact.class).where("oid", "=", du[1]).findFirst().getGno(),
				chat.getIntent().getStringExtra("gno"));

		FriendInfoAct again = (FriendInfoAct) org.robolectric.Robolectric.buildActivity(FriendInfoAct.class,
				new android.content.Intent().putExtra("oid", du[1])).setup().get();
		AppRunner.idle(1500);
		Run.click(again, R.id.iv_right);
		Run.clickDialog(R.id.tv_del);
		Run.clickDialog(R.id.tv_sure);
		Run.until("deleted", 30000, () -> Run.rows(list).size() == 3);
		for (JsonElement e : AppRunner.api(me[0], "/god/friend/075572", "lts", "0").getAsJsonArray("fds")) {
			assertEquals("N", e.getAsJsonObject().get("st").getAsString());
		}
	}
}
