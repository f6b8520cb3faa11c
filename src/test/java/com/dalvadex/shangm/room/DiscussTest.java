package com.dalvadex.shangm.room;

import android.support.v4.view.ViewPager;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.follow.FollowAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** L3: what a member sends in a live room's discussion tab shows there and reaches the room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class DiscussTest {
	@Test
	public void textSentInDiscussionShows() throws Exception {
		AppRunner.startBackend();
		String[] me = Rig.user("13700000021", "小李");
		String gno = Rig.room(me[0], "小李的水果直播间欢迎光临");
		FollowAct home = Rig.login("13700000021");
		Rig.clickText(home, "小李的水果直播间欢迎光临");
		ChatAct room = (ChatAct) Rig.await(ChatAct.class);
		AppRunner.idle(1500);
		((ViewPager) room.findViewById(R.id.viewpager)).setCurrentItem(1);
		AppRunner.idle(800);
		Rig.type(room, R.id.et_content_b, "新到的荔枝很甜");
		Rig.click(room, R.id.tv_send_text);
		AppRunner.idle(2000);
		assertTrue(AppRunner.texts(room).toString(), AppRunner.texts(room).contains("新到的荔枝很甜"));
		assertEquals("新到的荔枝很甜", Rig.api(me[0], "/god/groupMsg/ggmd", "gno", gno, "f", "O").getAsJsonArray("msgs")
				.get(0).getAsJsonObject().get("msg").getAsString().replaceAll(".*\"text\":\"([^\"]*)\".*", "$1"));
	}
}
