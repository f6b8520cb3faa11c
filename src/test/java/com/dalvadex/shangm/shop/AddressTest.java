package com.dalvadex.shangm.shop;

import android.widget.ListView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.goods.address.AddressAct;
import com.dalvadex.shangm.act.goods.address.EditAddressAct;
import com.dalvadex.shangm.act.my.order.MineOrderAct;
import com.dalvadex.shangm.contacts.Run;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My addresses (from "my orders"): one is added, an incomplete one refused, then edited. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
	@Test
	public void addsRefusesAndEditsAddresses() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13870000001", "何静");
		com.dalvadex.shangm.act.follow.FollowAct home = Run.login("13870000001");
		Run.drawer(home, R.id.menu_oder);
		MineOrderAct orders = (MineOrderAct) Run.await(MineOrderAct.class);
		Run.click(orders, R.id.ll_address);
		AddressAct addresses = (AddressAct) Run.await(AddressAct.class);
		ListView list = addresses.findViewById(R.id.lv_address);
		AppRunner.idle(1000);
		assertEquals(0, list.getAdapter().getCount());

		Run.click(addresses, R.id.rl_add_address);
		EditAddressAct edit = (EditAddressAct) Run.await(EditAddressAct.class);
		Run.type(edit, R.id.et_addr_mobile, "13870000001");
		Run.type(edit, R.id.et_addr_area1, "浙江省杭州市");
		Run.type(edit, R.id.et_addr_detail, "文一路8号");
		Run.click(edit, R.id.tv_right);
		assertEquals("请填写完整的收货信息", Run.toast());
		Run.type(edit, R.id.et_addr_name, "何静");
		Run.type(edit, R.id.et_addr_mobile, "1387000");
		Run.click(edit, R.id.tv_right);
		assertEquals("手机号格式不正确", Run.toast());
		AppRunner.idle(500);
		assertEquals(0, AppRunner.api(me[0], "/god/prodAddr/613733").getAsJsonArray("addrs").size());
		Run.type(edit, R.id.et_addr_mobile, "13870000001");
		Run.click(edit, R.id.tv_right);
		Run.until("saved", 30000, edit::isFinishing);
		assertFalse(addresses.isFinishing());
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(Run.rows(list).get(0), Run.rows(list).get(0).contains("文一路8号"));

		Run.row(list, 0).findViewById(R.id.iv_address_edit).performClick();
		EditAddressAct change = (EditAddressAct) Run.await(EditAddressAct.class);
		assertEquals("文一路8号", Run.text(change, R.id.et_addr_detail));
		Run.type(change, R.id.et_addr_detail, "文二路9号");
		Run.click(change, R.id.tv_right);
		Run.until("edited", 30000, change::isFinishing);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(Run.rows(list).get(0).contains("文二路9号"));
		JsonArray stored = AppRunner.api(me[0], "/god/prodAddr/613733").getAsJsonArray("addrs");
		assertEquals(1, stored.size());
		assertEquals("文二路9号", stored.get(0).getAsJsonObject().get("addr").getAsString());
		assertEquals("Y", stored.get(0).getAsJsonObject().get("isDefault").getAsString());
	}
}
