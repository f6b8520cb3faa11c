package com.dalvadex.shangm.shop;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.chat.viewholder.GoodsOffView;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.goods.goodsoff.GoodsOffAct;
import com.dalvadex.shangm.act.goods.order.CreatePreOrderAct;
import com.dalvadex.shangm.contacts.Run;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A group owner starts a timed flash sale of an item; a member grabs it from the chat, unless it is taken. */
@RunWith(RobolectricTestRunner.class)
public class FlashSaleTest {
	@Test
	public void ownerStartsAFlashSale() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13880000701", "孙权");
		String[] zhou = AppRunner.user("13880000702", "周瑜");
		String gno = AppRunner.api(me[0], "/god/group/193327", "oids", zhou[1]).get("gno").getAsString();
		Run.login("13880000701");
		SyGoods tea = SyGoods.fromJson(Run.page(me[0], "/god/prodNew/362576", "prodId", "P1001"));
		// The goods list in flash-sale mode opens the screen with the item and the group.
		GoodsOffAct off = Robolectric.buildActivity(GoodsOffAct.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsOffAct.class).putExtra("prod", tea).putExtra("gno", gno)).setup().get();
		Run.type(off, R.id.et_off_price, "200");
		Run.type(off, R.id.et_off_cnt, "1");
		Run.click(off, R.id.tv_send_off_id);
		assertEquals("优惠价不能大于零售价！", Run.toast());

		Run.type(off, R.id.et_off_price, "99");
		pick(off, R.id.rl_off_q_time, 10);
		pick(off, R.id.rl_off_g_time, 12);
		Run.type(off, R.id.et_order_note_id, "限时秒杀");
		Run.click(off, R.id.tv_send_off_id);
		Run.until("published", 30000, off::isFinishing);
		List<String> sales = new ArrayList<>();
		for (JsonElement e : AppRunner.api(zhou[0], "/god/groupMsg/263213", "gno", gno, "f", "N").getAsJsonArray("msgs")) {
			if ("55".equals(e.getAsJsonObject().get("tp").getAsString())) {
				sales.add(e.getAsJsonObject().get("msg").getAsString());
			}
		}
		assertEquals(1, sales.size());
		assertTrue(sales.get(0), sales.get(0).contains("限时秒杀") && sales.get(0).contains("P1001"));
	}

	/** Goods that come without SKUs take the price and stock limits from the goods itself. */
	@Test
	public void goodsWithoutSkusCanBePutOnSale() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13880000721", "孙策");
		String gno = AppRunner.api(me[0], "/god/group/193327", "oids", AppRunner.user("13880000722", "太史慈")[1]).get("gno").getAsString();
		Run.login("13880000721");
		SyGoods tea = SyGoods.fromJson(Run.page(me[0], "/god/prodNew/362576", "prodId", "P1001"));
		tea.setSkus(null);
		tea.setKinds(null);
		GoodsOffAct off = Robolectric.buildActivity(GoodsOffAct.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsOffAct.class).putExtra("prod", tea).putExtra("gno", gno)).setup().get();
		Run.type(off, R.id.et_off_price, "99");
		Run.type(off, R.id.et_off_cnt, "1");
		pick(off, R.id.rl_off_q_time, 10);
		pick(off, R.id.rl_off_g_time, 12);
		Run.type(off, R.id.et_order_note_id, "限时秒杀");
		Run.click(off, R.id.tv_send_off_id);
		Run.until("published", 30000, off::isFinishing);
	}

	@Test
	public void memberGrabsOneSaleButNotATakenOne() throws Exception {
		AppRunner.startBackend();
		String[] owner = AppRunner.user("13880000711", "曹丕");
		String[] me = AppRunner.user("13880000712", "曹植");
		String[] quick = AppRunner.user("13880000713", "曹冲");
		String gno = AppRunner.api(owner[0], "/god/group/193327", "oids", me[1] + "##" + quick[1]).get("gno").getAsString();
		String taken = sale(owner[0], gno, "1");
		AppRunner.api(quick[0], "/god/groupMsg/toMs", "msId", taken);
		sale(owner[0], gno, "5");
		FollowAct home = Run.login("13880000712");
		LoadChatDataUtils.enterRoom(home, gno);
		GroupChatAct chat = (GroupChatAct) Run.await(GroupChatAct.class);
		AppRunner.idle(2000);
		List<View> cards = cards(chat);
		assertEquals(2, cards.size());

		cards.get(0).findViewById(R.id.ll_tv_off_left).performClick();
		Run.until("taken", 30000, () -> "已被抢完".equals(Run.toast()));
		cards.get(1).findViewById(R.id.ll_tv_off_left).performClick();
		Run.until("grabbed", 30000, () -> Run.dialog().findViewById(R.id.tv_content) != null
				&& "你抢到了购买资格，是否购买？".equals(((android.widget.TextView) Run.dialog().findViewById(R.id.tv_content)).getText().toString()));
		Run.clickDialog(R.id.tv_sure);
		CreatePreOrderAct order = (CreatePreOrderAct) Run.await(CreatePreOrderAct.class);
		assertEquals("手工红糖 500克", Run.text(order, R.id.tv_title_id));
	}

	/** The owner's flash sale of the red sugar for 20 yuan, limited to lim buyers, open until tomorrow; returns its id. */
	private static String sale(String token, String gno, String lim) throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		String end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(c.getTime());
		String msg = AppRunner.api(token, "/god/groupMsg/saveMs", "gno", gno, "prodId", "P1002", "skuId", "S2001", "price", "20", "limCnt", lim,
				"msEnd", end, "buyEnd", end, "des", "红糖秒杀").getAsJsonArray("msgs").get(0).getAsJsonObject().get("msg").getAsString();
		return com.google.gson.JsonParser.parseString(msg).getAsJsonObject().get("msId").getAsString();
	}

	/** Picks tomorrow at the given hour in the screen's date dialog opened by the row. */
	private static void pick(GoodsOffAct off, int row, int hour) {
		Run.click(off, row);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		((DatePicker) Run.dialog().findViewById(R.id.dp)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		((TimePicker) Run.dialog().findViewById(R.id.tp)).setHour(hour);
		Run.clickDialog(R.id.tv_save_date);
	}

	/** The flash-sale cards of the chat, laid out, in order. */
	private static List<View> cards(GroupChatAct chat) {
		RecyclerView list = chat.listView;
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 100000);
		List<View> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildViewHolder(list.getChildAt(i)) instanceof GoodsOffView) {
				out.add(list.getChildAt(i));
			}
		}
		return out;
	}
}
