package com.dalvadex.shangm.shop;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.my.Charge.ChargeAct;
import com.dalvadex.shangm.act.pay.PaymentChannelAct;
import com.dalvadex.shangm.contacts.Run;
import com.dalvadex.shangm.model.pay.Payment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A group with an entry fee asks for it on opening; declining leaves the group, paying takes it from the wallet. */
@RunWith(RobolectricTestRunner.class)
public class EntryFeeTest {
	@Test
	public void declinesOneGroupAndPaysAnother() throws Exception {
		AppRunner.startBackend();
		String[] owner = AppRunner.user("13880000601", "岳飞");
		String[] me = AppRunner.user("13880000602", "韩信");
		String left = paidGroup(owner, me[1]);
		String joined = paidGroup(owner, me[1]);
		Steps.fundWallet(me[0], "20");
		FollowAct home = Run.login("13880000602");

		GroupChatAct chat = open(home, left);
		assertEquals("入群费 5.00 元", ((TextView) Run.dialog().findViewById(R.id.tv_payment_title)).getText().toString());
		Run.clickDialog(R.id.tv_payment_exit);
		Run.until("left", 30000, chat::isFinishing);
		assertEquals("-1", AppRunner.api(me[0], "/god/group/896566", "gno", left).get("error").getAsString());

		open(home, joined);
		Run.clickDialog(R.id.tv_payment_action);
		Run.until("paid", 30000, () -> "支付成功".equals(Run.toast()));
		assertEquals("15.00 币", AppRunner.api(me[0], "/god/order/v2/gcf").get("coinStr").getAsString());
		assertEquals("Y", AppRunner.api(me[0], "/god/group/725652", "gno", joined).get("ep").getAsString());
	}

	/** Without the fee in the wallet the user is offered the recharge screen; nothing is paid. */
	@Test
	public void offersRechargeWhenTheWalletIsShort() throws Exception {
		AppRunner.startBackend();
		String[] owner = AppRunner.user("13880000611", "李广");
		String[] me = AppRunner.user("13880000612", "卫青");
		String gno = paidGroup(owner, me[1]);
		FollowAct home = Run.login("13880000612");
		GroupChatAct chat = open(home, gno);
		Run.clickDialog(R.id.tv_payment_action);
		Run.until("recharge offer", 30000, () -> Run.dialog().findViewById(R.id.tv_content) != null
				&& chat.getString(R.string.lb_goods_charge).equals(((TextView) Run.dialog().findViewById(R.id.tv_content)).getText().toString()));
		Run.clickDialog(R.id.tv_sure);
		Run.awaitForResult(chat, ChargeAct.class);
		assertFalse(chat.isFinishing());
		assertEquals("N", AppRunner.api(me[0], "/god/group/725652", "gno", gno).get("ep").getAsString());
	}

	/** The seed's expert room (S1000010, fee 5) shows the app's fee rules page from the share host; paying leads to the payment channels. */
	@Test
	public void expertRoomShowsFeeRulesAndPaysThroughChannels() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13880000621", "霍去病");
		FollowAct home = Run.login("13880000621");
		LoadChatDataUtils.enterRoom(home, "S1000010");
		ChatAct room = (ChatAct) Run.await(ChatAct.class);
		Run.until("fee rules", 30000, () -> room.findViewById(R.id.wb_fee) != null);
		String url = shadowOf((WebView) room.findViewById(R.id.wb_fee)).getLastLoadedUrl();
		assertEquals(room.getString(R.string.http_share_url) + "/play_sq.html", url);
		assertTrue(AppRunner.page(url).contains("入群收费说明"));

		// the order is left unpaid for the channel step; once paid there (here by the test) the room opens
		Run.click(room, R.id.tv_payment_action);
		Intent channel = Run.awaitForResult(room, PaymentChannelAct.class);
		Payment pay = (Payment) channel.getSerializableExtra("payData");
		assertEquals("EG", pay.getTp());
		assertEquals("N", AppRunner.api(me[0], "/god/group/725652", "gno", "S1000010").get("ep").getAsString());
		assertTrue(BackendServer.markPaid(pay.getOc()));
		shadowOf(room).receiveResult(channel, Activity.RESULT_OK, new Intent());
		Run.until("fee rules gone", 30000, () -> room.findViewById(R.id.wb_fee) == null);
		assertEquals("Y", AppRunner.api(me[0], "/god/group/725652", "gno", "S1000010").get("ep").getAsString());
	}

	/** A group chat of owner with the user, whose owner set an entry fee of 5 yuan (in thousandths, as GpPaymentAct sends it). */
	private static String paidGroup(String[] owner, String member) throws Exception {
		String gno = AppRunner.api(owner[0], "/god/group/193327", "oids", member).get("gno").getAsString();
		AppRunner.api(owner[0], "/god/group/018310", "gno", gno, "ep", "5000");
		return gno;
	}

	private static GroupChatAct open(FollowAct home, String gno) throws Exception {
		LoadChatDataUtils.enterRoom(home, gno);
		GroupChatAct chat = (GroupChatAct) Run.await(GroupChatAct.class);
		Run.until("fee dialog", 30000, () -> Run.dialog() != null && Run.dialog().isShowing() && Run.dialog().findViewById(R.id.tv_payment_title) != null);
		return chat;
	}
}
