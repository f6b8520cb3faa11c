package com.dalvadex.shangm.contacts;

import android.widget.ListView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.contact.ContactsAct;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.contact.newfriend.NewFriendAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Two friend requests: one is accepted in the list, the other rejected on the requester's profile; the new friend is listed and a chat opens. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
	@Test
	public void acceptsOneRejectsAnotherAndChats() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13830000001", "孙丽");
		String[] qian = AppRunner.user("13830000002", "钱多");
		String[] zheng = AppRunner.user("13830000003", "郑好");
		AppRunner.api(qian[0], "/god/friend/838825", "oid", me[1], "ds", "我是钱多");
		AppRunner.api(zheng[0], "/god/friend/838825", "oid", me[1], "ds", "我是郑好");

		FollowAct home = Run.login("13830000001");
		Run.drawer(home, R.id.menu_friend);
		ContactsAct contacts = (ContactsAct) Run.await(ContactsAct.class);
		Run.services("FriendsReceiveService");
		ListView list = contacts.findViewById(R.id.prlv_contacts);
		assertEquals("新的朋友 2", Run.rows(list).get(0));
		Run.row(list, 0).findViewById(R.id.ll_contact_info).performClick();
		NewFriendAct requests = (NewFriendAct) Run.await(NewFriendAct.class);
		ListView rows = requests.findViewById(R.id.lv_new_contacts);
		int q = Run.rows(rows).get(0).contains("钱多") ? 0 : 1;
		assertTrue(Run.rows(rows).get(q).endsWith("我是钱多 同意"));

		Run.row(rows, q).findViewById(R.id.tv_add_agree).performClick();
		Run.until("accepted", 30000, () -> Run.rows(rows).get(q).endsWith("已添加"));
		Run.services("FriendsReceiveService");
		assertEquals(Arrays.asList("Q 钱多 13830000002", "1位联系人"), Run.rows(list).subList(2, Run.rows(list).size()));

		Run.row(rows, 1 - q).findViewById(R.id.ll_item).performClick();
		FriendInfoAct info = (FriendInfoAct) Run.await(FriendInfoAct.class);
		AppRunner.idle(1000);
		assertEquals("我是郑好", Run.text(info, R.id.tv_mark));
		Run.click(info, R.id.tv_add_reject);
		Run.until("rejected", 30000, () -> Run.rows(rows).get(1 - q).endsWith("已拒绝"));
		for (JsonElement e : AppRunner.api(me[0], "/god/friend/761208", "lts", "0").getAsJsonArray("rfs")) {
			assertEquals(e.getAsJsonObject().get("nm").getAsString().equals("钱多") ? "Y" : "N", e.getAsJsonObject().get("st").getAsString());
		}

		Run.row(rows, q).findViewById(R.id.ll_item).performClick();
		GroupChatAct chat = (GroupChatAct) Run.await(GroupChatAct.class);
		assertEquals(Run.db().selector(com.dalvadex.shangm.model.contacts.Contact.class).where("oid", "=", qian[1]).findFirst().getGno(),
				chat.getIntent().getStringExtra("gno"));
	}
}
