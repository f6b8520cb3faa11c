package com.dalvadex.shangm.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.contact.choosefriend.ComContactAct;
import com.dalvadex.shangm.constant.BCType;
import com.dalvadex.shangm.model.contacts.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The contact picker lists my friends from the stand-in; the one picked and confirmed is broadcast to the caller. */
@RunWith(RobolectricTestRunner.class)
public class PickContactTest {
	@Test
	public void broadcastsThePickedContact() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13840000301", "欧阳");
		Run.befriend(me, AppRunner.user("13840000302", "曹操"));
		Run.befriend(me, AppRunner.user("13840000303", "白起"));
		Run.login("13840000301");
		List<Contact> got = new ArrayList<>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add((Contact) intent.getSerializableExtra("cnt"));
			}
		}, new IntentFilter(BCType.ACTION_SEND_MSG_PERSON_NAME_CARD));

		ComContactAct pick = Robolectric.buildActivity(ComContactAct.class,
				new Intent().putExtra("bcType", BCType.ACTION_SEND_MSG_PERSON_NAME_CARD)).setup().get();
		ListView list = pick.findViewById(R.id.prlv_contacts);
		Run.until("friends", 30000, () -> list.getAdapter().getCount() == 2);
		assertTrue(Run.rows(list).get(0).contains("白起"));
		assertTrue(Run.rows(list).get(1).contains("曹操"));
		Run.row(list, 1).findViewById(R.id.ll_friend_info).performClick();
		Run.clickDialog(R.id.tv_sure);
		AppRunner.idle(300);
		assertEquals(1, got.size());
		assertEquals("曹操", got.get(0).getNm());
		assertTrue(pick.isFinishing());
	}
}
