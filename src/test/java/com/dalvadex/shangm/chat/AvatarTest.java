package com.dalvadex.shangm.chat;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.TextToast;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.reward.SendRewardAct;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A member's avatar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToast.class)
public class AvatarTest {

	/** Taps the avatar of a row, on whichever side the row shows it. */
	private static Dialog tapAvatar(RecyclerView list, int row) {
		View r = ChatRun.rows(list).get(row);
		(r.findViewById(R.id.ll_left_msg).getVisibility() == View.VISIBLE ? r.findViewById(R.id.iv_head_left_offical)
				: r.findViewById(R.id.iv_head_right_offical)).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** The avatar opens his profile; in a live room its owner's menu rewards him or mutes him. */
	@Test
	public void opensProfileAndOwnerRewardsOrMutes() throws Exception {
		AppRunner.startBackend();
		Activity home = ChatRun.login("小李");
		Object wang = AppRunner.newUser("老王");
		String wangOid = AppRunner.get(wang, "oid");
		String gno = ChatRun.newGroup("20", wang, "茶友群", ChatRun.me());
		ChatRun.api(wang, "/god/groupMsg/133865", "gno", gno, "text", "好茶");
		GroupChatAct chat = ChatRun.open(home, gno);
		ChatRun.rows(chat).get(0).findViewById(R.id.iv_head_left_offical).performClick();
		assertEquals(wangOid, ChatRun.started(FriendInfoAct.class).getStringExtra("oid"));

		String room = ChatRun.newGroup("25", ChatRun.me(), "小李的茶室", wang);
		ChatRun.api(wang, "/god/groupMsg/133865", "gno", room, "text", "来一斤");
		RecyclerView list = ChatRun.openRoom(home, room);
		tapAvatar(list, 0).findViewById(R.id.tv_chat_reward_him).performClick();
		assertEquals(wangOid, ChatRun.started(SendRewardAct.class).getStringExtra("fOid"));

		tapAvatar(list, 0).findViewById(R.id.tv_chat_gag_him).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		AppRunner.idle(1500);
		assertTrue(AppRunner.<Collection<String>>get(AppRunner.call("group", room), "bans").contains(wangOid));
		assertEquals(home.getString(R.string.lb_live_fans_dissmsg), ShadowToast.getTextOfLatestToast());
	}

	/** In a live room a plain member's tap on another member opens the profile, with no menu. */
	@Test
	public void memberGetsProfileNotMenu() throws Exception {
		AppRunner.startBackend();
		Activity home = ChatRun.login("小李");
		Object wang = AppRunner.newUser("老王");
		String room = ChatRun.newGroup("25", AppRunner.newUser("老板"), "茶室", wang, ChatRun.me());
		ChatRun.api(wang, "/god/groupMsg/133865", "gno", room, "text", "来一斤");
		RecyclerView list = ChatRun.openRoom(home, room);
		Dialog before = ShadowDialog.getLatestDialog();
		tapAvatar(list, 0);
		assertEquals(AppRunner.get(wang, "oid"), ChatRun.started(FriendInfoAct.class).getStringExtra("oid"));
		assertTrue(ShadowDialog.getLatestDialog() == before || ShadowDialog.getLatestDialog().findViewById(R.id.tv_chat_gag_him) == null);
		assertFalse(AppRunner.<Collection<String>>get(AppRunner.call("group", room), "bans").contains(AppRunner.get(wang, "oid")));
	}
}
