package com.dalvadex.shangm.login;

import android.app.Activity;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.WelcomeAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.login.LoginResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Phone number and SMS code log in, store the token and profile, and open home. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
	@Test
	public void phoneLoginStoresTokenAndProfileAndOpensHome() throws Exception {
		Steps.start();
		Steps.registerElsewhere("13900000021", "老王");
		Activity login = Robolectric.buildActivity(LoginAct.class).setup().get();
		AppRunner.phoneLogin(login, "13900000021");
		Steps.await(FollowAct.class);

		LoginResponse saved = LoginDao.getLoginInfo(Steps.app().db);
		assertEquals("LOGIN_TYPE_PHONE", saved.getLoginType());
		assertEquals("老王", UserProfileDao.getLoginUserInfo(Steps.app().db).getNm());
		// The stored token is the live one the server handed out on refresh.
		assertEquals("老王", Steps.post("/base/profile/v2/gUp", "access_token", saved.getAccess_token()).get("nm").getAsString());

		// a start while logged in goes home.
		Robolectric.buildActivity(WelcomeAct.class).setup();
		Steps.await(FollowAct.class);
	}

	@Test
	public void refusesEmptyOrShortNumberMissingOrWrongCode() throws Exception {
		Steps.start();
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		Steps.click(login, R.id.tv_get_code_phone);
		assertEquals(login.getString(R.string.lb_tel_no_empty), Steps.dialogText());
		Steps.type(login, R.id.et_phone, "1390000");
		Steps.click(login, R.id.tv_get_code_phone);
		assertEquals(login.getString(R.string.lb_tel_err), Steps.dialogText());
		AppRunner.idle(500);
		assertNull(BackendServer.smsCode("1390000"));

		String phone = "13900000022";
		Steps.type(login, R.id.et_phone, phone);
		Steps.click(login, R.id.tv_login);
		assertEquals(login.getString(R.string.lb_identify_no_empty), Steps.dialogText());
		Steps.click(login, R.id.tv_get_code_phone);
		Steps.until("SMS code", 10000, () -> BackendServer.smsCode(phone) != null);
		Steps.until("code sent", 5000, () -> login.getString(R.string.msg_code_success).equals(ShadowToast.getTextOfLatestToast()));
		String code = BackendServer.smsCode(phone);
		Steps.type(login, R.id.et_phone_code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
		Steps.click(login, R.id.tv_login);
		Steps.until("refusal", 10000, () -> login.getString(R.string.msg_identify_invalid_tips).equals(Steps.dialogText()));
		assertNull(LoginDao.getToken(Steps.app().db));
		assertNull(Steps.nextActivity());
	}
}
