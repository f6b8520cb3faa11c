package com.dalvadex.shangm.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the start-up and login tests: typing, waiting, phone login, the server over HTTP. */
final class Steps {
	private Steps() {
	}

	static void start() {
		AppRunner.startBackend();
	}

	static MyApp app() {
		return (MyApp) RuntimeEnvironment.getApplication();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	/** Runs the main looper until the condition holds; fails after ms. */
	static void until(String what, long ms, BooleanSupplier done) {
		AppRunner.until(() -> what, ms, done);
	}

	/** The class of the next activity the app asked for, without taking it, or null. */
	static String nextActivity() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
	}

	/** Waits for the app to ask for an activity of this class and starts it as the system would. */
	static Activity await(Class<? extends Activity> c) throws Exception {
		until(c.getSimpleName(), 15000, () -> c.getName().equals(nextActivity()));
		return AppRunner.startNext();
	}

	/** The message of the last tip dialog (DialogUtils.ShowConfirmDialog), or null. */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.tv_content);
		return t == null ? null : t.getText().toString();
	}

	/** An account that already has a nickname, made on another device through the same server paths. */
	static void registerElsewhere(String phone, String nick) throws Exception {
		post("/passport/v2/vsms", "phone", phone);
		String token = post("/oauth/token", "username", phone, "password", BackendServer.smsCode(phone),
				"grant_type", "password").get("access_token").getAsString();
		post("/base/profile/v2/eUp", "access_token", token, "nm", nick);
	}

	static JsonObject post(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppRunner.PORT + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return JsonParser.parseString(new String(read(c), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** The bytes that the server serves at this URL (an OSS object or a file). */
	static byte[] get(String url) throws Exception {
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	private static byte[] read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				b.write(buf, 0, n);
			}
			return b.toByteArray();
		}
	}
}
