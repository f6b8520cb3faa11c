package com.dalvadex.shangm.shop;

import android.support.v7.widget.RecyclerView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.goods.introduce.GoodsIntroduceAct;
import com.dalvadex.shangm.act.goods.list.SyGoodsLrAct;
import com.dalvadex.shangm.act.goods.order.CreatePreOrderAct;
import com.dalvadex.shangm.contacts.Run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An item's page from the goods list shows its intro, price and the buyers' messages, and leads to buying. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {
	@Test
	public void showsIntroPriceAndBuyerMessages() throws Exception {
		AppRunner.startBackend();
		String[] buyer = AppRunner.user("13880000402", "乔峰");
		AppRunner.api(buyer[0], "/god/prodNew/267573", "prodId", "P1002");
		AppRunner.api(buyer[0], "/god/groupMsg/756656", "gno", "P1002", "con", "红糖很香，回购了", "igs", "share/sugar.jpg");
		AppRunner.user("13880000401", "阿朱");
		SyGoodsLrAct goods = Steps.roomGoods(Run.login("13880000401"));
		Run.row(Steps.list(goods), Steps.rowOf(goods, "手工红糖")).findViewById(R.id.ll_goods_item).performClick();
		GoodsIntroduceAct item = (GoodsIntroduceAct) Run.await(GoodsIntroduceAct.class);
		assertEquals("手工红糖 500克", Run.text(item, R.id.tv_goods_intro));
		assertEquals("39元", Run.text(item, R.id.tv_goods_price));
		RecyclerView said = item.findViewById(R.id.lv_group);
		Run.until("buyer messages", 30000, () -> said.getAdapter().getItemCount() > 0);
		AppRunner.idle(1000);
		assertTrue(AppRunner.texts(item).toString(), AppRunner.texts(item).contains("红糖很香，回购了"));

		Run.click(item, R.id.tv_buy);
		CreatePreOrderAct order = (CreatePreOrderAct) Run.await(CreatePreOrderAct.class);
		assertEquals("手工红糖 500克", Run.text(order, R.id.tv_title_id));
	}
}
