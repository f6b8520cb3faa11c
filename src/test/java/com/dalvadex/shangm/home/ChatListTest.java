package com.dalvadex.shangm.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.receiver.MessagePushReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat list on the home screen (FollowAct). */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

	/** The names of the rows, top to bottom. */
	static List<String> names(Activity home) {
		AppRunner.chatListRow(home, "");
		RecyclerView lv = home.findViewById(R.id.lv_group);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			out.add(((TextView) lv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
		}
		return out;
	}

	/** Long-presses the row and taps the entry of the dialog that comes up; returns the entry's text. */
	static String longPress(Activity home, String nm, int entry) {
		AppRunner.chatListRow(home, nm).performLongClick();
		TextView t = ShadowDialog.getLatestDialog().findViewById(entry);
		String text = t.getText().toString();
		t.performClick();
		AppRunner.idle(300);
		return text;
	}

	static boolean unread(View row) {
		return row != null && row.findViewById(R.id.tv_unread).getVisibility() == View.VISIBLE;
	}

	/** The hide list that the stand-in keeps for the holder of token. */
	static String hidden(String token) {
		try {
			return AppRunner.api(token, "/god/group/ghgnos").get("gnos").getAsString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new-message push for gno, delivered the way JPush delivers it. */
	static void push(String gno) {
		Intent i = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		i.putExtra(JPushInterface.EXTRA_MESSAGE, gno);
		i.putExtra(JPushInterface.EXTRA_CONTENT_TYPE, MessagePushReceiver.MSG_NEW);
		i.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		AppRunner.idle(300);
	}

	@Test
	public void listsGroupsChatsAndRoomsWithUnreadAndOpensThem() throws Exception {
		HomeRig.start();
		String[] wang = AppRunner.user("13800101002", "老王");
		String[] zhang = AppRunner.user("13800101003", "小张");
		String[] me = AppRunner.user("13800101001", "小李");
		AppRunner.api(wang[0], "/god/friend/qjFdScan", "fid", me[1]);
		String gno = AppRunner.api(wang[0], "/god/group/193327", "oids", me[1] + "##" + zhang[1]).get("gno").getAsString();
		AppRunner.api(wang[0], "/god/groupMsg/133865", "gno", gno, "text", "晚上吃饭");
		AppRunner.api(me[0], "/god/group/973538", "gno", "S1000009", "oids", me[1]);

		Activity home = HomeRig.login("13800101001");
		HomeRig.services();
		HomeRig.until("list", 5000, () -> AppRunner.chatListRow(home, "老王") != null);
		assertEquals("老王：晚上吃饭", AppRunner.lastLine(AppRunner.chatListRow(home, "老王、小李、小张")));
		assertTrue(AppRunner.chatListRow(home, "商盟直播间") != null);

		AppRunner.api(zhang[0], "/god/groupMsg/133865", "gno", gno, "text", "好的");
		push(gno);
		HomeRig.services();
		HomeRig.until("unread new line", 5000, () -> "小张：好的".equals(AppRunner.lastLine(AppRunner.chatListRow(home, "老王、小李、小张"))) && unread(AppRunner.chatListRow(home, "老王、小李、小张")));

		View group = AppRunner.chatListRow(home, "老王、小李、小张");
		group.performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GroupChatAct.class.getName(), next.getComponent().getClassName());
		assertEquals(gno, next.getStringExtra("gno"));
		assertEquals(0, GpDao.getSyGp(HomeRig.db(), gno).getUnRead());

		AppRunner.chatListRow(home, "商盟直播间").performClick();
		next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatAct.class.getName(), next.getComponent().getClassName());
		assertEquals("S1000009", next.getStringExtra("gno"));
	}

	@Test
	public void pinMovesRowUpAndHiddenRowStaysHiddenUntilNewMessage() throws Exception {
		HomeRig.start();
		String[] wang = AppRunner.user("13800102002", "老王");
		String[] me = AppRunner.user("13800102001", "小李");
		AppRunner.api(wang[0], "/god/friend/qjFdScan", "fid", me[1]);
		String single = AppRunner.api(wang[0], "/god/group/136329", "oids", wang[1] + "##" + me[1]).get("gno").getAsString();
		String gno = AppRunner.api(wang[0], "/god/group/193327", "oids", me[1]).get("gno").getAsString();
		AppRunner.api(wang[0], "/god/groupMsg/133865", "gno", gno, "text", "在吗");

		org.robolectric.android.controller.ActivityController<FollowAct> first = HomeRig.home("13800102001");
		Activity home = first.get();
		HomeRig.services();
		HomeRig.until("list", 5000, () -> names(home).size() == 2);
		assertEquals(Arrays.asList("老王、小李", "老王"), names(home));

		assertEquals(home.getString(R.string.lb_to_top), longPress(home, "老王", R.id.tv_top));
		assertEquals(Arrays.asList("老王", "老王、小李"), names(home));
		assertEquals("Y", GpDao.getSyGp(HomeRig.db(), single).getIsTop());
		assertEquals(home.getString(R.string.lb_cancel_top), longPress(home, "老王", R.id.tv_top));
		assertEquals("N", GpDao.getSyGp(HomeRig.db(), single).getIsTop());

		longPress(home, "老王、小李", R.id.tv_del);
		assertEquals(Arrays.asList("老王"), names(home));
		HomeRig.until("hide list kept", 3000, () -> hidden(me[0]).equals(gno));

		// Home left and opened again: the hidden chat stays hidden, on the screen and on the stand-in.
		first.pause().stop().destroy();
		Activity again = Robolectric.buildActivity(home.getClass(), home.getIntent()).setup().get();
		HomeRig.services();
		AppRunner.idle(1500);
		assertEquals(Arrays.asList("老王"), names(again));
		assertEquals(gno, hidden(me[0]));

		// A new message in it brings it back and takes it off the hide list.
		AppRunner.api(wang[0], "/god/groupMsg/133865", "gno", gno, "text", "开会了");
		push(gno);
		HomeRig.services();
		HomeRig.until("shown again", 5000, () -> names(again).contains("老王、小李"));
		HomeRig.until("hide list emptied", 3000, () -> hidden(me[0]).isEmpty());
	}

	@Test
	public void guestMayHideButNotPinARow() throws Exception {
		HomeRig.start();
		Activity home = Robolectric.buildActivity(FollowAct.class).setup().get();
		HomeRig.until("tourist list", 10000, () -> AppRunner.chatListRow(home, "商盟直播间") != null);
		AppRunner.chatListRow(home, "商盟直播间").performLongClick();
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_top).getVisibility());
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_del).getVisibility());
	}
}
