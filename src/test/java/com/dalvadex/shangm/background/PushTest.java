package com.dalvadex.shangm.background;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.receiver.MessagePushReceiver;
import com.dalvadex.shangm.service.AdminDesaFansSendMsgService;
import com.dalvadex.shangm.service.GroupLastMsgService;
import com.dalvadex.shangm.service.GroupMsgBootService;
import com.dalvadex.shangm.service.GroupMsgReceiveService;
import com.dalvadex.shangm.service.GroupReceiveService;
import com.dalvadex.shangm.service.NotiPushToChatActService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JPush broadcasts bring new messages into the chat list and the open chat; a tapped notification opens the chat; boot arms the pull. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	static final Class<?>[] SYNC = {GroupReceiveService.class, GroupLastMsgService.class, GroupMsgReceiveService.class};

	@Test
	public void newMessagePushReachesListAndChatAndTapOpensIt() throws Exception {
		Bg.start();
		String[] wang = AppRunner.user("13800000002", "老王");
		String[] me = AppRunner.user("13800000001", "小李");
		String gno = Bg.group(wang, me, "在吗");
		Activity home = Bg.login("13800000001");
		Bg.run(SYNC);
		GroupChatAct chat = Bg.open(home, "老王、小李");
		Bg.run(SYNC);
		Bg.until("chat shows the message", () -> AppRunner.texts(chat).contains("在吗"));

		AppRunner.api(wang[0], "/god/groupMsg/133865", "gno", gno, "text", "晚上吃饭");
		Bg.push(JPushInterface.ACTION_MESSAGE_RECEIVED, MessagePushReceiver.MSG_NEW, gno, "{\"msgTp\":\"gp\"}");
		Bg.run(SYNC);
		Bg.until("message in the chat", () -> AppRunner.texts(chat).contains("晚上吃饭"));
		Bg.until("message in the list", () -> "老王：晚上吃饭".equals(AppRunner.lastLine(AppRunner.chatListRow(home, "老王、小李"))));

		Bg.push(JPushInterface.ACTION_NOTIFICATION_OPENED, null, null, "{\"gno\":\"" + gno + "\"}");
		Intent open = Bg.opened();
		assertEquals(GroupChatAct.class.getName(), open.getComponent().getClassName());
		assertEquals(gno, open.getStringExtra("gno"));
		GroupChatAct again = Robolectric.buildActivity(GroupChatAct.class, open).setup().get();
		Bg.until("opened chat shows the message", () -> AppRunner.texts(again).contains("晚上吃饭"));
	}

	/** At boot the receiver starts the boot service, which arms a repeating pull; the pull brings groups made meanwhile. */
	@Test
	public void bootArmsThePullThatBringsNewGroups() throws Exception {
		Bg.start();
		String[] wang = AppRunner.user("13800000002", "老王");
		String[] me = AppRunner.user("13800000001", "小李");
		AppRunner.api(wang[0], "/god/friend/qjFdScan", "fid", me[1]);
		Activity home = Bg.login("13800000001");
		Bg.run(SYNC);

		Bg.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(Bg.app().getPackageName()));
		AppRunner.idle(200);
		Intent boot = Bg.startedOf(GroupMsgBootService.class);
		assertNotNull(boot);
		Bg.run(GroupMsgBootService.class, boot);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) Bg.app().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(3 * 60 * 1000, alarm.getIntervalMs());
		Intent pull = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(GroupMsgReceiveService.class.getName(), pull.getComponent().getClassName());

		String gno = AppRunner.api(wang[0], "/god/group/193327", "oids", me[1]).get("gno").getAsString();
		AppRunner.api(wang[0], "/god/groupMsg/133865", "gno", gno, "text", "开会了");
		Bg.run(GroupMsgReceiveService.class, pull);
		Bg.run(SYNC);
		Bg.until("group from the pull", () -> AppRunner.chatListRow(home, "老王、小李") != null);
		assertNotNull(GpDao.getSyGp(Bg.db(), gno));
	}

	/**
	 * A push for a group not stored yet brings the group into the list; a tapped notification of a group
	 * not stored fetches it and opens its chat, and one of a live room opens the room.
	 */
	@Test
	public void groupsNotStoredYetAreFetchedAndLiveRoomsOpenAsRooms() throws Exception {
		Bg.start();
		String[] wang = AppRunner.user("13800000002", "老王");
		String[] me = AppRunner.user("13800000001", "小李");
		String[] zhang = AppRunner.user("13800000003", "小张");
		AppRunner.api(wang[0], "/god/friend/qjFdScan", "fid", me[1]);
		Activity home = Bg.login("13800000001");
		Bg.run(SYNC);
		String gno = AppRunner.api(wang[0], "/god/group/193327", "oids", me[1]).get("gno").getAsString();
		AppRunner.api(wang[0], "/god/groupMsg/133865", "gno", gno, "text", "新群来了");
		Bg.push(JPushInterface.ACTION_MESSAGE_RECEIVED, MessagePushReceiver.MSG_NEW, gno, null);
		Bg.run(SYNC);
		Bg.until("new group in the list", () -> "老王：新群来了".equals(AppRunner.lastLine(AppRunner.chatListRow(home, "老王、小李"))));

		String other = AppRunner.api(wang[0], "/god/group/193327", "oids", me[1] + "##" + zhang[1]).get("gno").getAsString();
		assertNull(GpDao.getSyGp(Bg.db(), other));
		Bg.push(JPushInterface.ACTION_NOTIFICATION_OPENED, null, null, "{\"gno\":\"" + other + "\"}");
		Bg.run(NotiPushToChatActService.class);
		Intent open = Bg.opened();
		assertEquals(GroupChatAct.class.getName(), open.getComponent().getClassName());
		assertEquals(other, open.getStringExtra("gno"));
		assertEquals("老王、小李、小张", GpDao.getSyGp(Bg.db(), other).getNm());

		Bg.push(JPushInterface.ACTION_NOTIFICATION_OPENED, null, null, "{\"gno\":\"S1000009\"}");
		Bg.run(NotiPushToChatActService.class);
		open = Bg.opened();
		assertEquals(ChatAct.class.getName(), open.getComponent().getClassName());
		assertEquals("S1000009", open.getStringExtra("gno"));
	}

	/** The owner's gag push, arriving while a member has the group chat open, shows the gag tip on that chat. */
	@Test
	public void adminGagPushShowsTipInOpenChat() throws Exception {
		Bg.start();
		String[] wang = AppRunner.user("13800000002", "老王");
		String[] me = AppRunner.user("13800000001", "小李");
		String gno = Bg.group(wang, me, "在吗");
		Activity home = Bg.login("13800000001");
		Bg.run(SYNC);
		GroupChatAct chat = Bg.open(home, "老王、小李");

		AppRunner.api(wang[0], "/god/groupLiveRoom/563795", "gno", gno, "st", "Y");
		Bg.push(JPushInterface.ACTION_MESSAGE_RECEIVED, MessagePushReceiver.GROUP_DISA_FROM_ADMIN_SENDMSG,
				"{\"gno\":\"" + gno + "\",\"content\":\"Y\"}", null);
		Bg.run(AdminDesaFansSendMsgService.class);
		PopupWindow tip = AppRunner.get(chat, "window");
		assertNotNull("no gag tip built", tip);
		assertTrue(tip.isShowing());
		assertEquals("禁止普通群友发言", ((TextView) tip.getContentView().findViewById(R.id.tv_gag_ani_content)).getText().toString());
	}

	/** Before login a push starts nothing; after it, a notification that names no group opens nothing. */
	@Test
	public void pushesBeforeLoginAndNotificationsWithoutAGroupDoNothing() throws Exception {
		Bg.start();
		String[] wang = AppRunner.user("13800000002", "老王");
		String[] me = AppRunner.user("13800000001", "小李");
		String gno = Bg.group(wang, me, "在吗");
		Bg.push(JPushInterface.ACTION_MESSAGE_RECEIVED, MessagePushReceiver.MSG_NEW, gno, null);
		Bg.push(JPushInterface.ACTION_MESSAGE_RECEIVED, MessagePushReceiver.FRIEND_INVITE, wang[1], null);
		assertTrue(Bg.started().isEmpty());

		Bg.login("13800000001");
		Bg.run(SYNC);
		int services = Bg.started().size();
		while (shadowOf(Bg.app()).getNextStartedActivity() != null) {
			// what the home screen asked for (its permission requests)
		}
		Bg.push(JPushInterface.ACTION_NOTIFICATION_OPENED, null, null, "{\"msgTp\":\"gp\"}");
		assertNull(Bg.opened());
		assertEquals(services, Bg.started().size());
	}
}
