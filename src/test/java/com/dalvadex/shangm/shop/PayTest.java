package com.dalvadex.shangm.shop;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.my.setting.ChangPasswordAct;
import com.dalvadex.shangm.act.pay.PaymentChannelAct;
import com.dalvadex.shangm.act.view.PasswordInputText;
import com.dalvadex.shangm.contacts.Run;
import com.dalvadex.shangm.model.pay.Payment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A goods order is paid from the wallet with the pay password; WeChat Pay and Alipay answer unpaid here. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	@Test
	public void paysFromTheWalletWithThePayPassword() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13860000001", "罗兰");
		Run.login("13860000001");
		setPassword("135790");
		Steps.fundWallet(me[0], "200");

		PaymentChannelAct pay = Steps.pay(me[0], "S1001", "1");
		String oc = ((Payment) pay.getIntent().getSerializableExtra("payData")).getOc();
		assertTrue(Run.text(pay, R.id.tv_pay_amount_id).contains("178.00"));
		assertTrue(Run.text(pay, R.id.tv_wall_left_id).contains("200.00"));
		Run.click(pay, R.id.ll_opt_wall_id);
		Run.click(pay, R.id.tv_did_pay_action);
		password(pay, "135790");
		Run.until("paid", 30000, pay::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		assertEquals("支付成功", Run.toast());
		assertTrue(Steps.paid(me[0], oc));
		assertEquals("22.00 币", AppRunner.api(me[0], "/god/order/v2/gcf").get("coinStr").getAsString());
	}

	/** The pay screen is recreated (rotation, process restore) while the password dialog shows: it comes back without it, and pays. */
	@Test
	public void recreatedWhileThePasswordDialogShows() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13860000021", "青鸟");
		Run.login("13860000021");
		setPassword("135790");
		Steps.fundWallet(me[0], "200");
		PaymentChannelAct pay = Steps.pay(me[0], "S1001", "1");
		Run.click(pay, R.id.ll_opt_wall_id);
		Run.click(pay, R.id.tv_did_pay_action);
		Run.until("password dialog", 30000, () -> pay.getSupportFragmentManager().findFragmentByTag("creditFragment") != null);
		android.os.Bundle state = new android.os.Bundle();
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(pay, state);
		PaymentChannelAct again = Robolectric.buildActivity(PaymentChannelAct.class, pay.getIntent()).setup(state).get();
		AppRunner.idle(300);
		assertEquals(null, again.getSupportFragmentManager().findFragmentByTag("creditFragment"));
		Run.click(again, R.id.ll_opt_wall_id);
		Run.click(again, R.id.tv_did_pay_action);
		password(again, "135790");
		Run.until("paid", 30000, again::isFinishing);
		assertTrue(Steps.paid(me[0], ((Payment) pay.getIntent().getSerializableExtra("payData")).getOc()));
	}

	/** No channel chosen, no pay password yet, a wrong one, and WeChat Pay / Alipay without their apps: the order stays unpaid. */
	@Test
	public void leavesTheOrderUnpaidOtherwise() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13860000011", "白雪");
		Run.login("13860000011");
		PaymentChannelAct broke = Steps.pay(me[0], "S1001", "1");
		assertFalse(broke.findViewById(R.id.ll_opt_wall_id).performClick());
		Steps.fundWallet(me[0], "200");
		PaymentChannelAct pay = Steps.pay(me[0], "S1001", "1");
		String oc = ((Payment) pay.getIntent().getSerializableExtra("payData")).getOc();

		Run.click(pay, R.id.tv_did_pay_action);
		assertEquals("请选择有效的支付方式", Run.toast());

		Run.click(pay, R.id.ll_opt_wall_id);
		Run.click(pay, R.id.tv_did_pay_action);
		password(pay, "111111");
		Run.until("no password", 30000, () -> "请先设置支付密码".equals(Run.toast()));
		assertEquals("Y", Run.await(ChangPasswordAct.class).getIntent().getStringExtra("pay"));
		setPassword("246810");
		Run.click(pay, R.id.tv_did_pay_action);
		password(pay, "111111");
		Run.until("wrong password", 30000, () -> "支付密码验证失败".equals(Run.toast()));

		Run.click(pay, R.id.ll_opt_wechat_id);
		Run.click(pay, R.id.tv_did_pay_action);
		assertEquals("请先安装微信", ((TextView) Run.dialog().findViewById(R.id.tv_content)).getText().toString());
		Run.click(pay, R.id.ll_opt_alipay_id);
		Run.click(pay, R.id.tv_did_pay_action);
		assertEquals("请先安装支付宝", ((TextView) Run.dialog().findViewById(R.id.tv_content)).getText().toString());
		assertFalse(pay.isFinishing());
		assertFalse(Steps.paid(me[0], oc));
		assertEquals("200.00 币", AppRunner.api(me[0], "/god/order/v2/gcf").get("coinStr").getAsString());
	}

	/** Sets the pay password on ChangPasswordAct, as the settings screen opens it (none set yet). */
	static void setPassword(String pwd) {
		ChangPasswordAct set = Robolectric.buildActivity(ChangPasswordAct.class).setup().get();
		Run.type(set, R.id.et_pay_pwd_new, pwd);
		Run.type(set, R.id.et_pay_pwd_confirm, pwd);
		Run.click(set, R.id.tv_sure);
		Run.until("pay password set", 30000, set::isFinishing);
	}

	/** Types the password into the wallet's password dialog once it shows. */
	private static void password(PaymentChannelAct pay, String pwd) {
		DialogFragment[] f = new DialogFragment[1];
		Run.until("password dialog", 30000, () -> (f[0] = (DialogFragment) pay.getSupportFragmentManager().findFragmentByTag("creditFragment")) != null
				&& f[0].getView() != null);
		((PasswordInputText) f[0].getView().findViewById(R.id.ll_pit_id)).getInputEdit().setText(pwd);
		AppRunner.idle(500);
	}
}
