package com.dalvadex.shangm.shop;

import android.content.Intent;
import android.widget.ListView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.goods.list.SyGoodsLrAct;
import com.dalvadex.shangm.act.pay.PaymentChannelAct;
import com.dalvadex.shangm.contacts.Run;
import com.dalvadex.shangm.model.liveroom.LRoom;
import com.dalvadex.shangm.model.pay.Payment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;

import backend.BackendServer;

/** Steps of the goods, order and payment tests. */
final class Steps {
	/** The seed's live room that sells goods. */
	static final String ROOM = "S1000009";

	private Steps() {
	}

	/** Opens the live room's goods list as a tap on the room's card in a chat does. */
	static SyGoodsLrAct roomGoods(FollowAct home) throws Exception {
		LRoom room = new LRoom();
		room.setGno(ROOM);
		room.setNm("商盟直播间");
		room.setIsService("Y");
		LoadChatDataUtils.enterLiveRoomProAct(home, room);
		SyGoodsLrAct goods = (SyGoodsLrAct) Run.await(SyGoodsLrAct.class);
		Run.until("goods", 30000, () -> list(goods).getAdapter().getCount() > 0);
		return goods;
	}

	static ListView list(SyGoodsLrAct goods) {
		return ((PullToRefreshListView) goods.findViewById(R.id.lv_goods_id)).getRefreshableView();
	}

	/** The row of the goods list that shows this text. */
	static int rowOf(SyGoodsLrAct goods, String text) {
		java.util.List<String> rows = Run.rows(list(goods));
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		throw new AssertionError(text + " not in " + rows);
	}

	/** A paid recharge of amt yuan in the user's wallet (paid by the test, as the outside payment would). */
	static void fundWallet(String token, String amt) throws Exception {
		BackendServer.markPaid(AppRunner.api(token, "/god/order/v2/rchg", "amt", amt).get("oc").getAsString());
	}

	/**
	 * Orders goods as the user (what CreatePreOrderAct sends) and starts PaymentChannelAct for it the
	 * way CreatePreOrderAct does, with the payment that /god/order/v2/pspo gives.
	 */
	static PaymentChannelAct pay(String token, String skuId, String cnt) throws Exception {
		com.google.gson.JsonObject o = AppRunner.api(token, "/god/prod/392036", "skuId", skuId, "cnt", cnt, "uName", "收货人",
				"mobile", "13900000000", "addr", "北京市朝阳区一号");
		Payment p = Payment.fromJson(AppRunner.api(token, "/god/order/v2/pspo", "poid", o.get("ordId").getAsString()).toString());
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PaymentChannelAct.class);
		i.putExtra("payData", p).putExtra("gno", o.get("gno").getAsString()).putExtra("payGoods", "Y");
		PaymentChannelAct act = Robolectric.buildActivity(PaymentChannelAct.class, i).setup().get();
		AppRunner.idle(300);
		return act;
	}

	/** Whether the stand-in holds the order as paid (its order page, as the user sees it). */
	static boolean paid(String token, String oc) throws Exception {
		return Run.page(token, "/god/orderSuccess/567923", "ordid", oc).contains("已支付");
	}
}
