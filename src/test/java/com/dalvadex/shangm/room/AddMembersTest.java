package com.dalvadex.shangm.room;

import android.app.Activity;
import android.widget.GridView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.setting.gpsetting.GpSingleSettingAct;
import com.dalvadex.shangm.act.chat.setting.gpsetting.contacts.AddMemListAct;
import com.dalvadex.shangm.act.follow.FollowAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Two friends added to a one-to-one chat make a new group with the three of us. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class AddMembersTest {
	@Test
	public void oneToOneChatBecomesGroup() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13700000041", "小李");
		for (String[] f : new String[][]{AppRunner.user("13700000042", "老王"), AppRunner.user("13700000043", "老刘"), AppRunner.user("13700000044", "老赵")}) {
			AppRunner.api(me[0], "/god/friend/qjFdScan", "fid", f[1]);
		}
		FollowAct home = Rig.login("13700000041");
		Rig.clickText(home, "老王");
		Activity chat = Rig.await(GroupChatAct.class);
		Rig.click(chat, R.id.iv_right);
		GpSingleSettingAct settings = (GpSingleSettingAct) Rig.await(GpSingleSettingAct.class);
		AppRunner.idle(1000);
		GridView heads = settings.findViewById(R.id.gv_head);
		int plus = heads.getCount() - 1;
		heads.performItemClick(heads.getChildAt(plus), plus, plus);
		AddMemListAct add = (AddMemListAct) Rig.await(AddMemListAct.class);
		AppRunner.idle(1000);
		Rig.clickText(add, "老刘");
		Rig.clickText(add, "老赵");
		Rig.click(add, R.id.tv_right);
		Activity group = Rig.await(GroupChatAct.class);
		AppRunner.idle(1000);
		com.google.gson.JsonObject made = AppRunner.api(me[0], "/god/group/896566", "gno", group.getIntent().getStringExtra("gno"));
		assertEquals("20", made.get("tp").getAsString());
		assertEquals(4, made.getAsJsonArray("mem").size());
		assertTrue(AppRunner.texts(group).contains(made.get("nm").getAsString()));
	}
}
