package com.dalvadex.shangm.home;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.login.LoginAct;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Test helper for the home jobs: other users acting through the stand-in's API, login, started services. */
final class HomeRig {
	private HomeRig() {
	}

	static org.xutils.DbManager db() {
		return org.xutils.x.getDb(com.dalvadex.shangm.app.MyApp.daoConfig);
	}

	/** Posts a form to the stand-in as the holder of token (null: none) and returns the answer. */
	static JsonObject api(String token, String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		if (token != null) {
			body.append("access_token=").append(token);
		}
		for (int i = 0; i < kv.length; i += 2) {
			body.append(body.length() > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppRunner.PORT + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				b.write(buf, 0, n);
			}
			return JsonParser.parseString(new String(b.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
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

	/** The SMS code the stand-in last issued to phone (its state, read as its log prints it). */
	@SuppressWarnings("unchecked")
	static String smsCode(String phone) throws Exception {
		Class<?> store = Class.forName("backend.Store");
		java.lang.reflect.Field f = store.getDeclaredField("sms");
		f.setAccessible(true);
		synchronized (store) {
			return ((Map<String, String>) f.get(null)).get(phone);
		}
	}

	/** Another user on his own device: signs in by SMS code and sets his name; returns {token, oid}. */
	static String[] user(String phone, String name) throws Exception {
		api(null, "/passport/v2/vsms", "phone", phone);
		JsonObject t = api(null, "/oauth/token", "username", phone, "password", smsCode(phone), "grant_type", "password");
		String token = t.get("access_token").getAsString();
		api(token, "/god/usr/752879", "nm", name);
		return new String[]{token, t.get("open_id").getAsString()};
	}

	/** Logs in through LoginAct with phone and the SMS code, and returns the screen the app goes to. */
	static Activity login(String phone) throws Exception {
		Activity login = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		login.findViewById(R.id.tv_get_code_phone).performClick();
		AppRunner.idle(800);
		((EditText) login.findViewById(R.id.et_phone_code)).setText(smsCode(phone));
		login.findViewById(R.id.tv_login).performClick();
		for (long end = System.currentTimeMillis() + 15000; shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null
				&& System.currentTimeMillis() < end; ) {
			AppRunner.idle(100);
		}
		return AppRunner.startNext();
	}

	/** Runs the main looper and draws the screen each step, as the device's frames do (drawer slides move on draw). */
	static void frames(Activity a, long ms) {
		View root = a.getWindow().getDecorView();
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				android.graphics.Bitmap.Config.ARGB_8888);
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			AppRunner.idle(20);
			root.draw(new android.graphics.Canvas(b));
		}
	}

	/** Runs the main looper until the condition holds; fails after ms. */
	static void until(String what, long ms, java.util.function.BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean(); ) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			AppRunner.idle(100);
		}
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
