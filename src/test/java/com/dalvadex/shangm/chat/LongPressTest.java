package com.dalvadex.shangm.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.TextToast;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.share.MyChatAct;
import com.dalvadex.shangm.act.web.ReportWebAct;
import com.dalvadex.shangm.model.msg.GMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The long-press menu and the like button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToast.class)
public class LongPressTest {

	/** Long-presses the view and returns the menu that opens. */
	private static Dialog menu(View v) {
		v.performLongClick();
		return ShadowDialog.getLatestDialog();
	}

	private static void choose(Dialog menu, int item) {
		menu.findViewById(item).performClick();
		AppRunner.idle(1000);
	}

	private static int shown(Dialog menu, int item) {
		return menu.findViewById(item).getVisibility();
	}

	/** Copy, forward, report, like and delete each reach the clipboard, the screen or the stand-in. */
	@Test
	public void copiesForwardsReportsLikesAndDeletes() throws Exception {
		AppRunner.startBackend();
		Activity home = ChatRun.login("小李");
		Object wang = AppRunner.newUser("老王");
		String gno = ChatRun.newGroup("20", wang, "茶友群", ChatRun.me());
		ChatRun.api(wang, "/god/groupMsg/133865", "gno", gno, "text", "好茶");
		ChatRun.api(wang, "/god/groupMsg/977177", "gno", gno, "img", "tea.jpg");
		ChatRun.api(wang, "/god/groupMsg/195162", "gno", gno, "url", "http://127.0.0.1/files/news.html", "title", "新茶上市");
		ChatRun.api(ChatRun.me(), "/god/groupMsg/133865", "gno", gno, "text", "我的消息");
		GroupChatAct chat = ChatRun.open(home, gno);
		List<View> rows = ChatRun.rows(chat);
		List<Object> stored = ChatRun.msgs(gno);

		choose(menu(rows.get(0).findViewById(R.id.tv_left_text)), R.id.tv_cp_txt);
		assertEquals("好茶", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		choose(menu(rows.get(1).findViewById(R.id.iv_left_pic)), R.id.tv_share_to);
		assertEquals(AppRunner.get(stored.get(1), "gmid"), ((GMsg) ChatRun.started(MyChatAct.class).getSerializableExtra("msg")).getGmid());

		choose(menu(rows.get(0).findViewById(R.id.tv_left_text)), R.id.tv_report);
		assertEquals(AppRunner.get(stored.get(0), "gmid"), ((GMsg) ChatRun.started(ReportWebAct.class).getSerializableExtra("msg")).getGmid());

		rows.get(2).findViewById(R.id.ll_fv_left).performClick();
		AppRunner.idle(1000);
		assertTrue(AppRunner.<Collection<String>>get(stored.get(2), "likes").contains(ChatRun.myOid()));
		assertEquals("1", ((TextView) ChatRun.rows(chat).get(2).findViewById(R.id.tv_fv_cnt_left)).getText().toString());

		choose(menu(rows.get(3).findViewById(R.id.tv_right_text)), R.id.tv_del);
		assertEquals("N", AppRunner.get(stored.get(3), "st"));
		assertEquals(3, chat.msgs.size());
	}

	/**
	 * A member may delete others' messages only on this phone, and may report them; the owner may delete
	 * them for everyone and has no report; nobody gets "to essence" in a group chat.
	 */
	@Test
	public void menuFollowsRole() throws Exception {
		AppRunner.startBackend();
		Activity home = ChatRun.login("小李");
		Object wang = AppRunner.newUser("老王");
		String theirs = ChatRun.newGroup("20", wang, "茶友群", ChatRun.me());
		String mine = ChatRun.newGroup("20", ChatRun.me(), "我的群", wang);
		ChatRun.api(wang, "/god/groupMsg/133865", "gno", theirs, "text", "好茶");
		ChatRun.api(wang, "/god/groupMsg/133865", "gno", mine, "text", "好水");

		GroupChatAct chat = ChatRun.open(home, theirs);
		Dialog member = menu(ChatRun.rows(chat).get(0).findViewById(R.id.tv_left_text));
		assertEquals(View.GONE, shown(member, R.id.tv_del));
		assertEquals(View.VISIBLE, shown(member, R.id.tv_report));
		assertEquals(View.GONE, shown(member, R.id.ll__turn_to_essence));
		choose(member, R.id.tv_del_local);
		assertEquals(0, chat.msgs.size());
		assertEquals("Y", AppRunner.get(ChatRun.msgs(theirs).get(0), "st"));
		chat.finish();
		assertEquals(0, ChatRun.open(home, theirs).msgs.size());

		Dialog owner = menu(ChatRun.rows(ChatRun.open(home, mine)).get(0).findViewById(R.id.tv_left_text));
		assertEquals(View.VISIBLE, shown(owner, R.id.tv_del));
		assertEquals(View.GONE, shown(owner, R.id.tv_report));
		assertEquals(View.GONE, shown(owner, R.id.ll__turn_to_essence));
	}

	/** In a live room its owner sends a discussion message to the essence channel. */
	@Test
	public void ownerSendsRoomMessageToEssence() throws Exception {
		AppRunner.startBackend();
		Activity home = ChatRun.login("小李");
		Object wang = AppRunner.newUser("老王");
		String room = ChatRun.newGroup("25", ChatRun.me(), "小李的茶室", wang);
		ChatRun.api(wang, "/god/groupMsg/133865", "gno", room, "text", "这茶真香");
		Dialog owner = menu(ChatRun.rows(ChatRun.openRoom(home, room)).get(0).findViewById(R.id.tv_left_text));
		choose(owner, R.id.ll__turn_to_essence);
		List<Object> stored = ChatRun.msgs(room);
		assertEquals(2, stored.size());
		assertEquals("sq", AppRunner.<String>get(stored.get(1), "ch"));
		assertEquals(AppRunner.<String>get(stored.get(0), "mid"), AppRunner.<String>get(stored.get(1), "mid"));
		assertEquals("转发成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
