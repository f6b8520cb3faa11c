package com.dalvadex.shangm.login;

import android.os.Looper;

import com.dalvadex.shangm.act.WelcomeAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.login.LoginAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash routes after 1.5 s: home as a guest on the very first run, later to login while logged out. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void firstRunGoesHomeAsGuestAfterTheSplashThenLoginWhileLoggedOut() throws Exception {
		Steps.start();
		WelcomeAct splash = Robolectric.buildActivity(WelcomeAct.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(Steps.nextActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertEquals(FollowAct.class.getName(), Steps.nextActivity());
		assertTrue(splash.isFinishing());

		// The guide flag is spent: the next start without a login goes to the login screen.
		shadowOf(Steps.app()).getNextStartedActivity();
		Robolectric.buildActivity(WelcomeAct.class).setup();
		assertEquals(LoginAct.class.getName(), Steps.nextActivity());
	}
}
