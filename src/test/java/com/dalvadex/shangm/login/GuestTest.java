package com.dalvadex.shangm.login;

import android.app.Activity;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.WelcomeAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.db.LoginDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first run browses as a guest with an anonymous token and the tourist groups; guest-only actions lead to login. */
@RunWith(RobolectricTestRunner.class)
public class GuestTest {
	/** Starts the app on its very first run and returns home once the tourist groups are shown. */
	static Activity guestHome() throws Exception {
		Robolectric.buildActivity(WelcomeAct.class).setup();
		Activity home = Steps.await(FollowAct.class);
		Steps.until("tourist groups", 15000, () -> AppRunner.texts(home).contains("商盟直播间"));
		return home;
	}

	@Test
	public void guestGetsAnonymousTokenAndTouristGroupsAndIsSentToLogin() throws Exception {
		Steps.start();
		Activity home = guestHome();
		assertEquals("anony", LoginDao.getLoginInfo(Steps.app().db).getToken_type());
		assertTrue(AppRunner.texts(home).contains("商盟服务号"));

		shadowOf(Steps.app()).clearNextStartedActivities();
		Steps.click(home, R.id.iv_head_left);
		assertEquals(LoginAct.class.getName(), shadowOf(Steps.app()).getNextStartedActivity().getComponent().getClassName());
		Steps.click(home, R.id.ll_top_create_lr);
		assertEquals(LoginAct.class.getName(), shadowOf(Steps.app()).getNextStartedActivity().getComponent().getClassName());
	}
}
