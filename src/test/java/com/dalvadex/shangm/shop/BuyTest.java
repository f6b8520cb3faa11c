package com.dalvadex.shangm.shop;

import android.content.Intent;
import android.widget.ListView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.goods.address.AddressAct;
import com.dalvadex.shangm.act.goods.address.EditAddressAct;
import com.dalvadex.shangm.act.goods.list.SyGoodsLrAct;
import com.dalvadex.shangm.act.goods.order.CreatePreOrderAct;
import com.dalvadex.shangm.act.pay.PaymentChannelAct;
import com.dalvadex.shangm.act.publicfunc.selection.SelectDialogFragment;
import com.dalvadex.shangm.contacts.Run;
import com.dalvadex.shangm.model.pay.Payment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An item of the goods list is bought: address, SKU and quantity, the order on the stand-in, then the pay screen. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {
	@Test
	public void ordersASkuAndGoesToPayment() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13850000001", "林峰");
		CreatePreOrderAct order = open("13850000001", "云南普洱茶");
		EditAddressAct edit = (EditAddressAct) Run.await(EditAddressAct.class);
		address(edit, "林峰", "13850000001", "文三路100号");
		Run.until("address shown", 30000, () -> "林峰".equals(Run.text(order, R.id.tv_order_name)));
		assertEquals("收货地址：浙江省杭州市西湖区文三路100号", Run.text(order, R.id.tv_address_detail));

		sku(order, 1);
		assertEquals("熟茶", Run.text(order, R.id.tv_goods_type));
		Run.type(order, R.id.et_order_amount, "2");
		assertTrue(Run.text(order, R.id.tv_profit_id).contains("386"));
		Run.click(order, R.id.tv_send_order_id);
		Run.clickDialog(R.id.tv_sure);
		Intent pay = Run.awaitForResult(order, PaymentChannelAct.class);
		Payment p = (Payment) pay.getSerializableExtra("payData");
		assertEquals("386.00", p.getAmount());
		String page = Run.page(me[0], "/god/orderSuccess/567923", "ordid", p.getOc());
		assertTrue(page, page.contains("云南普洱茶 357克 × 2") && page.contains("待支付") && page.contains("林峰 13850000001 浙江省杭州市西湖区文三路100号"));
	}

	/** What the order screen refuses: no address, more than the stock, a SKU the stand-in has sold out meanwhile. */
	@Test
	public void refusesMissingAddressTooManyAndSoldOut() throws Exception {
		AppRunner.startBackend();
		String[] other = AppRunner.user("13850000012", "马可");
		AppRunner.user("13850000011", "高远");
		CreatePreOrderAct order = open("13850000011", "手工红糖");
		Run.await(EditAddressAct.class).finish();
		Run.type(order, R.id.et_order_amount, "1");
		Run.click(order, R.id.tv_send_order_id);
		assertEquals("请填写收货地址", Run.toast());

		Run.click(order, R.id.ll_order_address);
		AddressAct list = (AddressAct) Run.await(AddressAct.class);
		Run.click(list, R.id.rl_add_address);
		address((EditAddressAct) Run.await(EditAddressAct.class), "高远", "13850000011", "延安路1号");
		Run.until("address chosen", 30000, () -> "高远".equals(Run.text(order, R.id.tv_order_name)));
		assertTrue(list.isFinishing());

		((android.widget.EditText) order.findViewById(R.id.et_order_amount)).getText().append("01");
		assertEquals("1", Run.text(order, R.id.et_order_amount));

		String left = AppRunner.api(other[0], "/god/prod/321937", "skuId", "S2001").get("limit").getAsString();
		AppRunner.api(other[0], "/god/prod/392036", "skuId", "S2001", "cnt", left, "uName", "马可", "mobile", "13850000012", "addr", "某地");
		sku(order, 0);
		Run.click(order, R.id.tv_send_order_id);
		assertEquals("已售罄", Run.toast());
	}

	/** Logs in, opens the live room's goods list and taps "buy" on the item. */
	static CreatePreOrderAct open(String phone, String item) throws Exception {
		SyGoodsLrAct goods = Steps.roomGoods(Run.login(phone));
		Run.row(Steps.list(goods), Steps.rowOf(goods, item)).findViewById(R.id.ll_order_id).performClick();
		return (CreatePreOrderAct) Run.await(CreatePreOrderAct.class);
	}

	static void address(EditAddressAct edit, String name, String mobile, String street) {
		Run.type(edit, R.id.et_addr_name, name);
		Run.type(edit, R.id.et_addr_mobile, mobile);
		Run.type(edit, R.id.et_addr_area1, "浙江省杭州市");
		Run.type(edit, R.id.et_addr_area2, "西湖区");
		Run.type(edit, R.id.et_addr_detail, street);
		Run.click(edit, R.id.tv_right);
		Run.until("address saved", 30000, edit::isFinishing);
	}

	/** Picks a SKU in the order screen's SKU dialog; the buy limit is asked for again. */
	private static void sku(CreatePreOrderAct order, int pos) {
		Run.click(order, R.id.rl_select_type);
		AppRunner.idle(300);
		SelectDialogFragment f = (SelectDialogFragment) order.getFragmentManager().findFragmentByTag("selectDialog");
		ListView options = f.getView().findViewById(R.id.lv_select_list);
		Run.row(options, pos).findViewById(R.id.ll_item_id).performClick();
		AppRunner.idle(1500);
	}
}
