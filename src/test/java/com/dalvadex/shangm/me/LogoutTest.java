package com.dalvadex.shangm.me;

import android.content.Intent;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.my.setting.SettingAct;
import com.dalvadex.shangm.act.qrc.RichScanAct;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.UserProfileDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Logging out from the settings, and being logged out when the stand-in answers HTTP 401 to an expired session. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
	@Test
	public void logsOutFromTheSettings() throws Exception {
		FollowAct home = Me.login("13910000501", "王维");
		assertNotNull(LoginDao.getToken(Me.db()));
		SettingAct setting = (SettingAct) Me.drawer(home, R.id.menu_setting, SettingAct.class);
		Me.click(setting, R.id.tv_exit);
		assertLoggedOut();
	}

	@Test
	public void anExpiredSessionLogsOut() throws Exception {
		FollowAct home = Me.login("13910000502", "王维");
		backend.BackendServer.expireToken(LoginDao.getToken(Me.db()));
		RichScanAct scanner = Me.scanner(home);
		Me.type(scanner, R.id.scan_et_input, FeedTest.ROOM);
		Me.click(scanner, R.id.tv_scan_search);
		Me.until("login screen", 20000, () -> LoginAct.class.getName().equals(Me.next()));
		assertEquals("Y", assertLoggedOut().getStringExtra("ex_logout"));
	}

	/** The stored login and profile are gone and LoginAct opens in a new task with the back stack cleared. */
	static Intent assertLoggedOut() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
				next.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
		assertNull(LoginDao.getLoginInfo(Me.db()));
		assertNull(UserProfileDao.getLoginUserInfo(Me.db()));
		return next;
	}
}
