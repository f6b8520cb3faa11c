package com.dalvadex.shangm.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.liveroom.CreateLrChatAct;
import com.dalvadex.shangm.db.GpDao;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new group chat from the home screen's "+" menu (CreateLrChatAct). */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupTest {

	/** Ticks (or unticks) the friend named nm in the list. */
	static void tick(Activity a, String nm) {
		ListAdapter ad = ((ListView) a.findViewById(R.id.lv)).getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			View row = ad.getView(i, null, null);
			if (nm.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
				row.findViewById(R.id.ll_contact_info).performClick();
				return;
			}
		}
		throw new AssertionError("no friend " + nm);
	}

	/** A user with these friends, from the home screen's "+" menu to the new group chat screen; returns {token, oid}. */
	static String[] createScreen(String phone, String... friends) throws Exception {
		String[] me = AppRunner.user(phone, "小李");
		for (int i = 0; i < friends.length; i++) {
			String[] f = AppRunner.user(phone.substring(0, 10) + (i + 2), friends[i]);
			AppRunner.api(f[0], "/god/friend/qjFdScan", "fid", me[1]);
		}
		Activity home = HomeRig.login(phone);
		HomeRig.services();
		home.findViewById(R.id.iv_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_launch_group).performClick();
		return me;
	}

	@Test
	public void ticksTwoFriendsAndOpensTheNewGroupChat() throws Exception {
		HomeRig.start();
		String[] me = createScreen("13800501001", "老王", "小张", "阿强");
		Activity create = AppRunner.startNext();
		assertEquals(CreateLrChatAct.class, create.getClass());
		HomeRig.until("friends", 5000, () -> ((ListView) create.findViewById(R.id.lv)).getAdapter() != null);
		tick(create, "老王");
		tick(create, "小张");
		create.findViewById(R.id.tv_right).performClick();

		Intent chat = HomeRig.started(GroupChatAct.class);
		String gno = chat.getStringExtra("gno");
		assertEquals("20", GpDao.getSyGp(HomeRig.db(), gno).getTp());
		List<String> members = new ArrayList<>();
		for (JsonElement m : AppRunner.api(me[0], "/god/group/896566", "gno", gno).getAsJsonArray("mem")) {
			members.add(m.getAsJsonObject().get("nm").getAsString());
		}
		members.sort(null);
		List<String> want = new ArrayList<>(Arrays.asList("小李", "老王", "小张"));
		want.sort(null);
		assertEquals(want, members);
		assertTrue(create.isFinishing());
	}

	@Test
	public void friendTickedTwiceIsLeftOutAndNoPickIsRefused() throws Exception {
		HomeRig.start();
		createScreen("13800502001", "老王");
		Activity create = AppRunner.startNext();
		HomeRig.until("friends", 5000, () -> ((ListView) create.findViewById(R.id.lv)).getAdapter() != null);
		tick(create, "老王");
		tick(create, "老王");
		create.findViewById(R.id.tv_right).performClick();
		HomeRig.until("refusal", 5000, () -> create.getString(R.string.msg_err_server).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(AppRunner.startNext());
		assertFalse(create.isFinishing());
	}
}
