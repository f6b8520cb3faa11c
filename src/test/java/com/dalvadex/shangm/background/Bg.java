package com.dalvadex.shangm.background;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.app.MyApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;


import static org.robolectric.Shadows.shadowOf;

/** Steps for the background jobs: other users on the stand-in, phone login, running the services the app started. */
final class Bg {
	private Bg() {
	}

	/** Starts the stand-in; a new process also starts with no local receivers, which earlier tests' screens would keep. */
	static void start() {
		AppRunner.startBackend();
		pending.clear();
		org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
	}

	static MyApp app() {
		return (MyApp) RuntimeEnvironment.getApplication();
	}

	static DbManager db() {
		return x.getDb(MyApp.daoConfig);
	}

	static byte[] read(InputStream stream) throws Exception {
		try (InputStream in = stream) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				b.write(buf, 0, n);
			}
			return b.toByteArray();
		}
	}

	/** Logs in on LoginAct with the phone and the SMS code the stand-in sent, and starts the screen the app goes to. */
	static Activity login(String phone) throws Exception {
		return home(phone).get();
	}

	/** As login, and returns the controller of the home screen the app went to (to pause and resume it). */
	@SuppressWarnings("unchecked")
	static org.robolectric.android.controller.ActivityController<Activity> home(String phone) throws Exception {
		Activity login = Robolectric.buildActivity(LoginAct.class).setup().get();
		AppRunner.phoneLogin(login, phone);
		until("home", () -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent next = shadowOf(app()).getNextStartedActivity();
		return Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
	}

	/** Turns the device's network (one Wi-Fi connection) on or off, as the host reports it. */
	static void network(boolean on) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(android.net.ConnectivityManager.class);
		shadowOf(cm).clearAllNetworks();
		if (on) {
			android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
					android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
			shadowOf(cm).addNetwork(org.robolectric.shadows.ShadowNetwork.newInstance(1), wifi);
			shadowOf(cm).setActiveNetworkInfo(wifi);
		} else {
			shadowOf(cm).setActiveNetworkInfo(null);
		}
	}

	/** The next screen of the app that it asked to open (requests for the system's permission screen are passed over), or null. */
	static Intent opened() {
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
			if (i.getComponent() != null && app().getPackageName().equals(i.getComponent().getPackageName())) {
				return i;
			}
		}
		return null;
	}

	/** A JPush broadcast as JPush delivers it to the app. */
	static void push(String action, String type, String msg, String extra) {
		Intent i = new Intent(action);
		i.putExtra(cn.jpush.android.api.JPushInterface.EXTRA_CONTENT_TYPE, type);
		i.putExtra(cn.jpush.android.api.JPushInterface.EXTRA_MESSAGE, msg);
		i.putExtra(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA, extra);
		i.setPackage(app().getPackageName());
		app().sendBroadcast(i);
		AppRunner.idle(200);
	}

	/** A group that wang makes with me (after adding me as a friend), with one message of his; returns its gno. */
	static String group(String[] wang, String[] me, String text) throws Exception {
		AppRunner.api(wang[0], "/god/friend/qjFdScan", "fid", me[1]);
		String gno = AppRunner.api(wang[0], "/god/group/193327", "oids", me[1]).get("gno").getAsString();
		AppRunner.api(wang[0], "/god/groupMsg/133865", "gno", gno, "text", text);
		return gno;
	}

	/** Opens the chat from its row of the home list, as a tap does. */
	static com.dalvadex.shangm.act.chat.GroupChatAct open(Activity home, String rowName) throws Exception {
		until("chat row " + rowName, () -> AppRunner.chatListRow(home, rowName) != null);
		AppRunner.chatListRow(home, rowName).performClick();
		until("chat", () -> {
			Intent next = shadowOf(app()).peekNextStartedActivity();
			if (next != null && !com.dalvadex.shangm.act.chat.GroupChatAct.class.getName().equals(next.getComponent().getClassName())) {
				shadowOf(app()).getNextStartedActivity();
				return false;
			}
			return next != null;
		});
		com.dalvadex.shangm.act.chat.GroupChatAct chat = (com.dalvadex.shangm.act.chat.GroupChatAct) AppRunner.startNext();
		AppRunner.idle(1000);
		return chat;
	}

	/** The messages the stand-in holds for the group, as a member's app fetches them. */
	static com.google.gson.JsonArray msgs(String token, String gno) throws Exception {
		return AppRunner.api(token, "/god/groupMsg/263213", "gno", gno, "ults", "", "limit", "60").getAsJsonArray("msgs");
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	static void until(String what, java.util.function.BooleanSupplier done) {
		AppRunner.until(() -> what, 30000, done);
	}

	/** Services the app asked to start that no step has run yet (the system would run them all; a test runs those it follows). */
	private static final List<Intent> pending = new ArrayList<>();

	/** The intents of the services the app asked to start and that have not been run, in order. */
	static List<Intent> started() {
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
			pending.add(i);
		}
		return new ArrayList<>(pending);
	}

	/**
	 * Runs, as the system would, the started services of these classes (an IntentService handles its
	 * intent, any other service gets its start command), again for those they start in turn.
	 */
	@SuppressWarnings("unchecked")
	static List<Service> run(Class<?>... which) {
		List<Service> ran = new ArrayList<>();
		for (boolean more = true; more; ) {
			more = false;
			for (Intent i : started()) {
				for (Class<?> c : which) {
					if (c.getName().equals(i.getComponent().getClassName())) {
						pending.remove(i);
						ran.add(run((Class<? extends Service>) c, i));
						more = true;
					}
				}
			}
			AppRunner.idle(200);
		}
		return ran;
	}

	/** The last intent of a service of this class that the app asked to start (taken with the others of the class), or null. */
	static Intent startedOf(Class<?> c) {
		Intent found = null;
		for (Intent i : started()) {
			if (c.getName().equals(i.getComponent().getClassName())) {
				pending.remove(i);
				found = i;
			}
		}
		return found;
	}

	@SuppressWarnings("unchecked")
	static Service run(Class<? extends Service> c, Intent i) {
		if (IntentService.class.isAssignableFrom(c)) {
			return Robolectric.buildIntentService((Class<? extends IntentService>) c, i).create().handleIntent().get();
		}
		return Robolectric.buildService(c, i).create().startCommand(0, 1).get();
	}

	/** What the stand-in logged of the given kind (locations, clicks, shares...), oldest first. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> logs(String kind) throws Exception {
		Class<?> store = Class.forName("backend.Store");
		java.lang.reflect.Field f = store.getDeclaredField("logs");
		f.setAccessible(true);
		List<Map<String, Object>> out = new ArrayList<>();
		synchronized (store) {
			for (Map<String, Object> e : (List<Map<String, Object>>) f.get(null)) {
				if (kind.equals(e.get("kind"))) {
					out.add(e);
				}
			}
		}
		return out;
	}
}
