package com.dalvadex.shangm.contacts;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.contact.addfriend.AddFriendsAct;
import com.dalvadex.shangm.act.contact.phonecontact.PhoneContactAct;
import com.dalvadex.shangm.act.contact.phonecontact.SmsInviteAct;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My phone's address book is matched against the stand-in; a user found is added and chatted with, a non-user invited by SMS. */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest {
	/** The device's address book (what the contacts provider of a phone answers for its phone numbers). */
	public static class AddressBook extends ContentProvider {
		static final String[][] PEOPLE = {{"1", "孔明", "13840000402"}, {"2", "庞统", "13840000403"}, {"3", "吕蒙", "13840000499"}};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] p : PEOPLE) {
				if (Long.parseLong(p[0]) > Long.parseLong(args[0])) {
					c.addRow(p);
				}
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void matchesAddsAndInvites() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13840000401", "甘宁");
		String[] kong = AppRunner.user("13840000402", "孔明");
		Run.befriend(me, AppRunner.user("13840000403", "庞统"));
		Run.login("13840000401");
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

		AddFriendsAct add = Robolectric.buildActivity(AddFriendsAct.class).setup().get();
		Run.click(add, R.id.rl_phone_contacts);
		PhoneContactAct phone = (PhoneContactAct) Run.await(PhoneContactAct.class);
		ListView list = phone.findViewById(R.id.lv_phone_contacts);
		Run.until("matched", 30000, () -> list.getAdapter().getCount() == 3 && Run.rows(list).get(0).contains("对话"));
		List<String> rows = Run.rows(list);
		assertTrue(rows.toString(), rows.get(0).startsWith("K 孔明") && rows.get(0).endsWith("对话"));
		assertTrue(rows.toString(), rows.get(1).startsWith("L 吕蒙") && rows.get(1).endsWith("邀请"));
		assertTrue(rows.toString(), rows.get(2).startsWith("P 庞统") && rows.get(2).endsWith("已添加"));

		Run.row(list, 1).findViewById(R.id.tv_add_agree).performClick();
		SmsInviteAct invite = (SmsInviteAct) Run.await(SmsInviteAct.class);
		Run.click(invite, R.id.iv_sms_icon);
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13840000499", sms.getDataString());
		assertEquals("我在用商盟聊天购物，快来加入吧！", sms.getStringExtra("sms_body"));

		Run.row(list, 0).findViewById(R.id.tv_add_agree).performClick();
		GroupChatAct chat = (GroupChatAct) Run.await(GroupChatAct.class);
		List<String> friends = new ArrayList<>();
		for (JsonElement e : AppRunner.api(me[0], "/god/friend/075572", "lts", "0").getAsJsonArray("fds")) {
			friends.add(e.getAsJsonObject().get("nm").getAsString() + e.getAsJsonObject().get("st").getAsString());
		}
		assertTrue(friends.toString(), friends.contains("孔明Y"));
		assertTrue(chat.getIntent().getStringExtra("gno") != null);
	}
}
