package com.dalvadex.shangm.home;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.app.MyApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;


import static org.robolectric.Shadows.shadowOf;

/** Test helper for the home jobs: other users acting through the stand-in's API, login, started services. */
final class HomeRig {
	private HomeRig() {
	}

	static void start() {
		AppRunner.startBackend();
	}

	static DbManager db() {
		return x.getDb(MyApp.daoConfig);
	}

	/** The bytes the stand-in serves at url. */
	static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				b.write(buf, 0, n);
			}
			return b.toByteArray();
		}
	}

	/** Logs in through LoginAct with phone and the SMS code the stand-in sent, and starts the home screen the app goes to. */
	static Activity login(String phone) throws Exception {
		return home(phone).get();
	}

	/** The same login; returns the home screen's controller, so that a test can close the screen as the user would. */
	static org.robolectric.android.controller.ActivityController<FollowAct> home(String phone) throws Exception {
		Activity login = Robolectric.buildActivity(LoginAct.class).setup().get();
		AppRunner.phoneLogin(login, phone);
		return Robolectric.buildActivity(FollowAct.class, started(FollowAct.class)).setup();
	}

	/** Runs the main looper and draws the screen each step, as the device's frames do (drawer slides move on draw). */
	static void frames(Activity a, long ms) {
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			AppRunner.idle(20);
			root.draw(new Canvas(b));
		}
	}

	/** Waits for the app to ask for an activity of this class and returns its Intent (taking it). */
	static Intent started(Class<? extends Activity> c) {
		until(c.getSimpleName(), 8000, () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return i != null && i.getComponent() != null && c.getName().equals(i.getComponent().getClassName());
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds; fails after ms. */
	static void until(String what, long ms, java.util.function.BooleanSupplier done) {
		AppRunner.until(() -> what, ms, done);
	}

	/** The services that these jobs rest on: run, as the system would, those the app has started. */
	private static final List<String> RUN = Arrays.asList("GroupReceiveService", "GroupLastMsgService", "UpdateUserProfileService",
			"FriendsReceiveService", "GroupMsgReceiveService");

	/** Runs the started services (those above; the rest are dropped), then lets the screens take their broadcasts. */
	@SuppressWarnings("unchecked")
	static void services() throws Exception {
		for (int round = 0; round < 3; round++) {
			boolean ran = false;
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
				String cls = i.getComponent().getClassName();
				if (RUN.contains(cls.substring(cls.lastIndexOf('.') + 1))) {
					Robolectric.buildIntentService((Class<? extends IntentService>) Class.forName(cls), i).create().handleIntent();
					ran = true;
				}
			}
			AppRunner.idle(600);
			if (!ran) {
				return;
			}
		}
	}
}
