package com.dalvadex.shangm.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.app.MyApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;


import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the contacts and shop tests: other users act through the stand-in's HTTP API, the
 * user of the device logs in through LoginAct by SMS code and walks the screens. The stand-in
 * keeps its state for the whole run, so every test uses phone numbers of its own.
 */
public final class Run {
	private Run() {
	}

	public static DbManager db() {
		return x.getDb(MyApp.daoConfig);
	}

	/** Posts a form to the stand-in as the holder of token (null: none) and returns the body it answers (JSON or a web page). */
	public static String page(String token, String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder(token == null ? "" : "access_token=" + token);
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
			return new String(b.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** Makes a and b friends as they would on their devices: a asks, b accepts. */
	public static void befriend(String[] a, String[] b) throws Exception {
		AppRunner.api(a[0], "/god/friend/838825", "oid", b[1], "ds", "hi");
		AppRunner.api(b[0], "/god/friend/967258", "reqid", lastRequest(b, a[1]));
	}

	/** The id of the last friend request that b got from the user with open id from. */
	public static String lastRequest(String[] b, String from) throws Exception {
		String rid = null;
		for (com.google.gson.JsonElement e : AppRunner.api(b[0], "/god/friend/761208", "lts", "0").getAsJsonArray("rfs")) {
			if (from.equals(e.getAsJsonObject().get("oid").getAsString())) {
				rid = e.getAsJsonObject().get("rid").getAsString();
			}
		}
		return rid;
	}

	/** Logs in (an account with a name) through LoginAct by SMS code and returns the home screen. */
	public static FollowAct login(String phone) throws Exception {
		Activity login = Robolectric.buildActivity(LoginAct.class).setup().get();
		AppRunner.phoneLogin(login, phone);
		FollowAct home = (FollowAct) await(FollowAct.class);
		AppRunner.idle(1000);
		return home;
	}

	/** Clicks an entry of the home screen's side drawer. */
	public static void drawer(FollowAct home, int id) {
		NavigationView nav = home.findViewById(R.id.follow_nav);
		assertTrue(nav.getHeaderView(0).findViewById(id).performClick());
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds; fails after ms. */
	public static void until(String what, long ms, BooleanSupplier done) {
		AppRunner.until(() -> what, ms, done);
	}

	/** The class of the next activity the app asked for, without taking it, or null. */
	public static String nextActivity() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
	}

	/** Waits for the app to ask for an activity of this class (dropping others) and starts it as the system would. */
	public static Activity await(Class<? extends Activity> c) throws Exception {
		until(c.getSimpleName(), 40000, () -> {
			String n = nextActivity();
			if (n != null && !n.equals(c.getName())) {
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			return c.getName().equals(n);
		});
		return AppRunner.startNext();
	}

	/** Waits for the activity to ask for another one for a result and returns that intent. */
	public static Intent awaitForResult(Activity a, Class<? extends Activity> c) {
		Intent[] got = new Intent[1];
		until(c.getSimpleName() + " for result", 40000, () -> {
			org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).peekNextStartedActivityForResult();
			if (r != null && !c.getName().equals(r.intent.getComponent().getClassName())) {
				shadowOf(a).getNextStartedActivityForResult();
				return false;
			}
			got[0] = r == null ? null : r.intent;
			return r != null;
		});
		shadowOf(a).getNextStartedActivityForResult();
		return got[0];
	}

	/** The text of the last toast (DialogUtils.showMessage). */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The last dialog the app showed. */
	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks a view of the last dialog the app showed. */
	public static void clickDialog(int id) {
		assertTrue(dialog().findViewById(id).performClick());
	}

	/** The row view that the list's adapter makes for a position (the way the list draws it). */
	public static View row(ListView list, int position) {
		ListAdapter a = list.getAdapter();
		return a.getView(position, null, list);
	}

	/** The visible texts of the list's rows, one string per row. */
	public static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> t = new ArrayList<>();
			collect(row(list, i), t);
			out.add(String.join(" ", t));
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Runs, as the system would, the started IntentServices of these simple names; the rest are dropped. */
	@SuppressWarnings("unchecked")
	public static void services(String... names) throws Exception {
		List<String> run = Arrays.asList(names);
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			String cls = i.getComponent().getClassName();
			if (run.contains(cls.substring(cls.lastIndexOf('.') + 1))) {
				Robolectric.buildIntentService((Class<? extends IntentService>) Class.forName(cls), i).create().handleIntent();
			}
		}
		AppRunner.idle(300);
	}
}
