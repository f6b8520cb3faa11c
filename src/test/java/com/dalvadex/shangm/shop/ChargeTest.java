package com.dalvadex.shangm.shop;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.my.Charge.ChargeAct;
import com.dalvadex.shangm.act.pay.PaymentChannelAct;
import com.dalvadex.shangm.contacts.Run;
import com.dalvadex.shangm.model.pay.Payment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The recharge screen shows the stand-in's options and sends the chosen one to payment. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {
	@Test
	public void sendsTheChosenOptionToPayment() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13880000001", "潘安");
		Run.drawer(Run.login("13880000001"), R.id.menu_charge);
		ChargeAct charge = (ChargeAct) Run.await(ChargeAct.class);
		RecyclerView options = charge.findViewById(R.id.rc_charge);
		Run.until("options", 30000, () -> options.getAdapter().getItemCount() == 4 && options.findViewHolderForAdapterPosition(3) != null);
		assertEquals("52币", ((TextView) options.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_disp)).getText().toString());

		options.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_pay).performClick();
		assertEquals("请选择充值金额", Run.toast());
		options.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ll_item).performClick();
		AppRunner.idle(300);
		options.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_pay).performClick();
		Intent next = Run.awaitForResult(charge, PaymentChannelAct.class);
		Payment p = (Payment) next.getSerializableExtra("payData");
		assertEquals("50.00", p.getAmount());

		PaymentChannelAct pay = Robolectric.buildActivity(PaymentChannelAct.class, next).setup().get();
		assertFalse(pay.findViewById(R.id.ll_opt_wall_id).performClick());
		Run.click(pay, R.id.ll_opt_alipay_id);
		Run.click(pay, R.id.tv_did_pay_action);
		AppRunner.idle(500);
		assertEquals("0.00 币", AppRunner.api(me[0], "/god/order/v2/gcf").get("coinStr").getAsString());
		BackendServer.markPaid(p.getOc());
		assertEquals("52.00 币", AppRunner.api(me[0], "/god/order/v2/gcf").get("coinStr").getAsString());
	}
}
