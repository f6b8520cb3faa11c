package com.dalvadex.shangm.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.AdAct;
import com.dalvadex.shangm.act.WelcomeAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.web.CommonWebAct;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.SyGgDao;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.ad.AdData;
import com.dalvadex.shangm.service.UpdateAdOnceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ads fetched after the start pop up on the next start, and the ad opens its page. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
	private static final String BASE = "http://127.0.0.1:" + AppRunner.PORT;

	@Test
	public void adFromTheStoreShowsOnTheNextStartAndOpensItsPage() throws Exception {
		Steps.start();
		shadowOf(Steps.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GuestTest.guestHome();
		// Home asks for the ad update once its version check is answered; it runs as the system would run it.
		Steps.until("ad update", 10000, () -> adUpdate() != null);
		Robolectric.buildIntentService(UpdateAdOnceService.class, adUpdate()).create().startCommand(0, 1);
		Steps.until("ads stored", 10000, () -> SyGgDao.getAd(Steps.app().db, "ALL") != null);

		shadowOf(Steps.app()).clearNextStartedActivities();
		Robolectric.buildActivity(WelcomeAct.class).setup();
		Steps.await(FollowAct.class);
		Activity ad = Steps.await(AdAct.class);
		AdData shown = (AdData) ad.getIntent().getSerializableExtra("ad");
		assertEquals(BASE + "/files/ad1.jpg", shown.getImg());
		Steps.click(ad, R.id.rl_tv_id);
		Intent page = shadowOf(Steps.app()).getNextStartedActivity();
		assertEquals(CommonWebAct.class.getName(), page.getComponent().getClassName());
		assertEquals(shown.getUrl(), page.getStringExtra("url"));
	}

	@Test
	public void productAdAddsFromAppAndTheAdClosesAfterThreeSeconds() throws Exception {
		Steps.start();
		Activity ad = Robolectric.buildActivity(AdAct.class, adIntent("PRO", BASE + "/p")).setup().get();
		Steps.click(ad, R.id.rl_tv_id);
		assertEquals(BASE + "/p?fromApp=" + MyApp.fromApp, shadowOf(Steps.app()).getNextStartedActivity().getStringExtra("url"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertFalse(ad.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(ad.isFinishing());

		Activity second = Robolectric.buildActivity(AdAct.class, adIntent("PRO", BASE + "/p?x=1&")).setup().get();
		Steps.click(second, R.id.rl_tv_id);
		assertEquals(BASE + "/p?x=1&fromApp=" + MyApp.fromApp, shadowOf(Steps.app()).getNextStartedActivity().getStringExtra("url"));
	}

	private static Intent adUpdate() {
		for (Intent i : shadowOf(Steps.app()).getAllStartedServices()) {
			if (UpdateAdOnceService.class.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	private static Intent adIntent(String click, String url) {
		AdData ad = DataGson.getInstance().fromJson("{\"img\":\"" + BASE + "/files/ad1.jpg\",\"click\":\"" + click
				+ "\",\"url\":\"" + url + "\",\"locate\":\"ALL\"}", AdData.class);
		return new Intent(Steps.app(), AdAct.class).putExtra("ad", ad);
	}
}
