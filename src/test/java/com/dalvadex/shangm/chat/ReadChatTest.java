package com.dalvadex.shangm.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.TextToast;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.viewholder.AudioMessageView;
import com.dalvadex.shangm.act.chat.viewholder.LRMessageView;
import com.dalvadex.shangm.act.chat.viewholder.NewsMessageView;
import com.dalvadex.shangm.act.chat.viewholder.PersonCardMessageView;
import com.dalvadex.shangm.act.chat.viewholder.PictureMessageView;
import com.dalvadex.shangm.act.chat.viewholder.TextMessageView;
import com.dalvadex.shangm.service.GroupMsgReceiveService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Reading a group chat. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToast.class)
public class ReadChatTest {

	/** Every stored type is shown by its own row, and a message that arrives by push is added. */
	@Test
	public void showsEachTypeAndPushedMessage() throws Exception {
		AppRunner.startBackend();
		Activity home = ChatRun.login("小李");
		Object wang = AppRunner.newUser("老王");
		String gno = ChatRun.newGroup("20", wang, "茶友群", ChatRun.me());
		ChatRun.api(wang, "/god/groupMsg/133865", "gno", gno, "text", "早上好");
		ChatRun.api(wang, "/god/groupMsg/977177", "gno", gno, "img", "tea.jpg");
		ChatRun.api(wang, "/god/groupMsg/933913", "gno", gno, "audio", "a1.amr", "sec", "5");
		ChatRun.api(wang, "/god/groupMsg/195162", "gno", gno, "url", "http://127.0.0.1:" + AppRunner.PORT + "/files/news.html", "title", "新茶上市");
		ChatRun.api(wang, "/god/groupMsg/555993", "gno", gno, "oid", ChatRun.myOid());
		ChatRun.api(wang, "/god/groupMsg/796931", "tGno", gno, "fGno", "S1000009");

		GroupChatAct chat = ChatRun.open(home, gno);
		List<Class<?>> holders = new ArrayList<>();
		for (View row : ChatRun.rows(chat)) {
			holders.add(chat.listView.getChildViewHolder(row).getClass());
		}
		assertEquals(java.util.Arrays.asList(TextMessageView.class, PictureMessageView.class, AudioMessageView.class,
				NewsMessageView.class, PersonCardMessageView.class, LRMessageView.class), holders);
		assertTrue(AppRunner.texts(chat).toString(), AppRunner.texts(chat).contains("早上好"));
		assertTrue(AppRunner.texts(chat).toString(), AppRunner.texts(chat).contains("新茶上市"));

		ChatRun.api(wang, "/god/groupMsg/133865", "gno", gno, "text", "有新茶了");
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.dalvadex.shangm")
				.setPackage("com.dalvadex.shangm").putExtra(JPushInterface.EXTRA_MESSAGE, gno)
				.putExtra(JPushInterface.EXTRA_CONTENT_TYPE, "M1");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		AppRunner.idle(300);
		ChatRun.runServices(GroupMsgReceiveService.class);
		AppRunner.idle(1500);
		ChatRun.rows(chat);
		assertEquals(7, chat.msgs.size());
		assertTrue(AppRunner.texts(chat).toString(), AppRunner.texts(chat).contains("有新茶了"));
	}

	/** Scrolling to the top shows 20 older messages at a time, from the local store first, then from the stand-in. */
	@Test
	public void loadsOlderPagesFromStoreThenServer() throws Exception {
		AppRunner.startBackend();
		Activity home = ChatRun.login("小李");
		Object wang = AppRunner.newUser("老王");
		String gno = ChatRun.newGroup("20", wang, "茶友群", ChatRun.me());
		for (int i = 1; i <= 70; i++) {
			ChatRun.post(wang, gno, "80", "{\"text\":\"第" + i + "条\"}");
		}
		GroupChatAct chat = ChatRun.open(home, gno);
		assertEquals(20, chat.msgs.size());
		for (int shown : new int[]{40, 60, 70}) {
			chat.listView.smoothScrollToPosition(0);
			ChatRun.until(shown + " messages", () -> chat.msgs.size() >= shown);
			assertEquals(shown, chat.msgs.size());
		}
		assertTrue(chat.msgs.get(0).getMsg().contains("第1条"));
		assertTrue(chat.msgs.get(69).getMsg().contains("第70条"));
	}
}
