package com.dalvadex.shangm.room;

import android.support.v4.view.ViewPager;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.web.TourNewsWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A live room opened from the chat list shows its members, posts, discussion and products. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class EnterRoomTest {
	@Test
	public void opensRoomFromChatListWithItsTabs() throws Exception {
		AppRunner.startBackend();
		String[] fan = AppRunner.user("13700000011", "老王");
		String[] me = AppRunner.user("13700000012", "小李");
		String gno = "S1000009";
		AppRunner.api(fan[0], "/god/group/973538", "gno", gno, "oids", fan[1]);
		AppRunner.api(fan[0], "/god/groupMsg/756656", "gno", gno, "con", "今天到了新茶");
		AppRunner.api(fan[0], "/god/groupMsg/133865", "gno", gno, "text", "大家好");
		AppRunner.api(me[0], "/god/group/973538", "gno", gno, "oids", me[1]);
		FollowAct home = Rig.login("13700000012");
		Rig.clickText(home, "商盟直播间");
		ChatAct room = (ChatAct) Rig.await(ChatAct.class);
		AppRunner.idle(2000);
		List<String> shown = AppRunner.texts(room);
		assertTrue(shown.toString(), shown.contains("3人") && shown.contains("今天到了新茶"));
		ViewPager pager = room.findViewById(R.id.viewpager);
		pager.setCurrentItem(1);
		AppRunner.idle(1000);
		assertTrue(AppRunner.texts(room).contains("大家好"));
		pager.setCurrentItem(2);
		AppRunner.idle(1500);
		shown = AppRunner.texts(room);
		assertTrue(shown.toString(), shown.contains("云南普洱茶 357克"));

		// the member count of a room with messages opens its rank page: the members by their messages in the room, most first
		Rig.until("rank count", 10000, () -> room.findViewById(R.id.tv_lt_cnt).getVisibility() == android.view.View.VISIBLE);
		Rig.click(room, R.id.tv_lt_cnt);
		String url = Rig.await(TourNewsWebActivity.class).getIntent().getStringExtra("url");
		assertTrue(url, url.startsWith(room.getString(R.string.http_ssl_service_url) + "/god/card/rank/" + gno + "?access_token="));
		String page = AppRunner.page(url);
		assertTrue(page, page.contains("<ol><li>老王 2 条</li>") && page.contains("<li>小李 0 条</li>"));
	}

	/** In a room where only the owner speaks, a fan's input bar stays hidden when the fan comes back to the first tab. */
	@Test
	public void creatorOnlyRoomKeepsFanInputHiddenBackOnFirstTab() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13700000013", "小李");
		String[] fan = AppRunner.user("13700000014", "老王");
		String gno = Rig.room(me[0], "小李的水果直播间欢迎光临");
		AppRunner.api(fan[0], "/god/group/973538", "gno", gno, "oids", fan[1]);
		AppRunner.api(me[0], "/god/groupLiveRoom/563795", "gno", gno, "st", "Y");
		FollowAct home = Rig.login("13700000014");
		Rig.clickText(home, "小李的水果直播间欢迎光临");
		ChatAct room = (ChatAct) Rig.await(ChatAct.class);
		AppRunner.idle(2000);
		assertEquals(android.view.View.GONE, room.findViewById(R.id.ll_bt_sq).getVisibility());
		ViewPager pager = room.findViewById(R.id.viewpager);
		pager.setCurrentItem(1);
		AppRunner.idle(800);
		pager.setCurrentItem(0);
		AppRunner.idle(800);
		assertEquals(android.view.View.GONE, room.findViewById(R.id.ll_bt_sq).getVisibility());
	}
}
