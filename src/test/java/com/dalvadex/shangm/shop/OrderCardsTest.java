package com.dalvadex.shangm.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.chat.viewholder.GGoodsPayInfoView;
import com.dalvadex.shangm.act.chat.viewholder.GGoodsPaySuccessfulView;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.pay.PaymentChannelAct;
import com.dalvadex.shangm.contacts.Run;
import com.dalvadex.shangm.model.pay.Payment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An order's chat shows its pay card, which asks for payment; once paid, the success card shows. */
@RunWith(RobolectricTestRunner.class)
public class OrderCardsTest {
	@Test
	public void payCardAsksForPaymentAndSuccessFollows() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13880000501", "虚竹");
		JsonObject order = AppRunner.api(me[0], "/god/prod/392036", "skuId", "S1001", "cnt", "1", "uName", "虚竹", "mobile", "13880000501",
				"addr", "少林寺");
		String gno = order.get("gno").getAsString();
		FollowAct home = Run.login("13880000501");

		GroupChatAct chat = open(home, gno);
		View card = holder(chat, GGoodsPayInfoView.class);
		assertEquals("待支付  178.00", ((android.widget.TextView) card.findViewById(R.id.tv_pay_right)).getText().toString());
		card.findViewById(R.id.tv_pay_right).performClick();
		PaymentChannelAct pay = (PaymentChannelAct) Run.await(PaymentChannelAct.class);
		assertEquals(order.get("ordId").getAsString(), ((Payment) pay.getIntent().getSerializableExtra("payData")).getOc());

		BackendServer.markPaid(order.get("ordId").getAsString());
		pay.finish();
		GroupChatAct again = open(home, gno);
		holder(again, GGoodsPaySuccessfulView.class);
		assertTrue(AppRunner.texts(again).toString(), AppRunner.texts(again).contains("买家已付款 虚竹"));
	}

	/** Opens the chat as a chat-list row does. */
	private static GroupChatAct open(FollowAct home, String gno) throws Exception {
		LoadChatDataUtils.enterRoom(home, gno);
		GroupChatAct chat = (GroupChatAct) Run.await(GroupChatAct.class);
		AppRunner.idle(2000);
		return chat;
	}

	/** The laid-out row of the chat drawn by a view holder of this class. */
	private static View holder(GroupChatAct chat, Class<?> c) {
		RecyclerView list = chat.listView;
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 100000);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (c.isInstance(list.getChildViewHolder(list.getChildAt(i)))) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no " + c.getSimpleName() + " in the chat");
	}
}
