package com.dalvadex.shangm.shop;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.my.VerifyPhoneNumAct;
import com.dalvadex.shangm.act.my.setting.BindPhoneActivity;
import com.dalvadex.shangm.act.my.setting.ChangPasswordAct;
import com.dalvadex.shangm.act.my.setting.SettingAct;
import com.dalvadex.shangm.contacts.Run;
import com.dalvadex.shangm.db.UserProfileDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.common.util.MD5;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The pay password is set, changed and reset by SMS code from the settings; a phone is bound. */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest {
	@Test
	public void setsChangesAndResetsThePayPasswordAndBindsAPhone() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13890000001", "包青");
		FollowAct home = Run.login("13890000001");
		Run.drawer(home, R.id.menu_setting);
		SettingAct setting = (SettingAct) Run.await(SettingAct.class);

		password(setting, null, "123456");
		assertTrue(checks(me[0], "123456"));
		password(setting, "123456", "654321");
		assertTrue(checks(me[0], "654321"));

		Run.click(setting, R.id.rl_forget_pay_code);
		VerifyPhoneNumAct verify = (VerifyPhoneNumAct) Run.await(VerifyPhoneNumAct.class);
		assertEquals("13890000001", Run.text(verify, R.id.et_phone));
		Run.click(verify, R.id.tv_get_code_phone);
		Run.until("SMS code", 30000, () -> "验证码已发送".equals(Run.toast()) && BackendServer.smsCode("13890000001") != null);
		Run.type(verify, R.id.et_phone_code, BackendServer.smsCode("13890000001"));
		Run.click(verify, R.id.tv_sure);
		ChangPasswordAct reset = (ChangPasswordAct) Run.await(ChangPasswordAct.class);
		assertFalse(reset.findViewById(R.id.ll_pay_pwd_old).isShown());
		Run.type(reset, R.id.et_pay_pwd_new, "112233");
		Run.type(reset, R.id.et_pay_pwd_confirm, "112233");
		Run.click(reset, R.id.tv_sure);
		Run.until("reset", 30000, reset::isFinishing);
		assertTrue(checks(me[0], "112233"));

		Run.drawer(home, R.id.iv_nav_bind_phone);
		BindPhoneActivity bind = (BindPhoneActivity) Run.await(BindPhoneActivity.class);
		Run.type(bind, R.id.et_phone, "13890000002");
		Run.click(bind, R.id.tv_get_code_phone);
		Run.until("SMS code", 30000, () -> "验证码已发送".equals(Run.toast()) && BackendServer.smsCode("13890000002") != null);
		Run.type(bind, R.id.et_phone_code, BackendServer.smsCode("13890000002"));
		Run.click(bind, R.id.tv_sure);
		Run.until("bound", 30000, bind::isFinishing);
		assertEquals("13890000002", AppRunner.api(me[0], "/base/profile/v2/gUp").get("mp").getAsString());
		assertEquals("13890000002", UserProfileDao.getLoginUserInfo(Run.db()).getMp());
	}

	/** A password that is not six digits, a confirmation that differs, a wrong old password, a wrong SMS code. */
	@Test
	public void refusesBadPasswordsAndCodes() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13890000011", "司马");
		FollowAct home = Run.login("13890000011");
		Run.drawer(home, R.id.menu_setting);
		SettingAct setting = (SettingAct) Run.await(SettingAct.class);
		password(setting, null, "123456");

		Run.click(setting, R.id.rl_change_pay_code);
		ChangPasswordAct change = (ChangPasswordAct) Run.await(ChangPasswordAct.class);
		Run.type(change, R.id.et_pay_pwd_new, "12345");
		Run.type(change, R.id.et_pay_pwd_confirm, "12345");
		Run.click(change, R.id.tv_sure);
		assertEquals("支付密码为6位数字", Run.toast());
		Run.type(change, R.id.et_pay_pwd_new, "222222");
		Run.click(change, R.id.tv_sure);
		assertEquals("两次输入的支付密码不一致", Run.toast());
		Run.type(change, R.id.et_pay_pwd_confirm, "222222");
		Run.type(change, R.id.et_pay_pwd_old, "000000");
		Run.click(change, R.id.tv_sure);
		Run.until("wrong old password", 30000, () -> "原支付密码错误".equals(Run.toast()));
		assertFalse(change.isFinishing());
		assertTrue(checks(me[0], "123456"));

		Run.drawer(home, R.id.iv_nav_bind_phone);
		BindPhoneActivity bind = (BindPhoneActivity) Run.await(BindPhoneActivity.class);
		Run.type(bind, R.id.et_phone, "13890000012");
		Run.click(bind, R.id.tv_get_code_phone);
		Run.until("SMS code", 30000, () -> "验证码已发送".equals(Run.toast()) && BackendServer.smsCode("13890000012") != null);
		Run.type(bind, R.id.et_phone_code, "999999".equals(BackendServer.smsCode("13890000012")) ? "888888" : "999999");
		Run.click(bind, R.id.tv_sure);
		Run.until("wrong code", 30000, () -> "验证码错误".equals(Run.toast()));
		assertEquals("13890000011", AppRunner.api(me[0], "/base/profile/v2/gUp").get("mp").getAsString());
	}

	/** Changes the pay password on ChangPasswordAct opened from the settings (old null: none set yet). */
	private static void password(SettingAct setting, String old, String pwd) throws Exception {
		Run.click(setting, R.id.rl_change_pay_code);
		ChangPasswordAct change = (ChangPasswordAct) Run.await(ChangPasswordAct.class);
		if (old != null) {
			Run.type(change, R.id.et_pay_pwd_old, old);
		}
		Run.type(change, R.id.et_pay_pwd_new, pwd);
		Run.type(change, R.id.et_pay_pwd_confirm, pwd);
		Run.click(change, R.id.tv_sure);
		Run.until("pay password saved", 30000, change::isFinishing);
		assertEquals("支付密码设置成功", Run.toast());
	}

	/** Whether the stand-in takes this pay password (the check PaymentChannelAct makes). */
	private static boolean checks(String token, String pwd) throws Exception {
		return "0".equals(AppRunner.api(token, "/base/pay/v2/dCkPa", "pwp", MD5.md5(pwd)).get("error").getAsString());
	}
}
