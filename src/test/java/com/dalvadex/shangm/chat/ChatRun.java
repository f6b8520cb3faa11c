package com.dalvadex.shangm.chat;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LoginDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Chat tests' helper: logs in through LoginAct, sets up users, groups and messages in the backend
 * stand-in (its state is package-private, so it is reached by reflection), opens a chat the way a
 * chat-list row does (LoadChatDataUtils.enterRoom) and runs the services the app asked for.
 */
final class ChatRun {
	private static int phones;

	private ChatRun() {
	}

	static DbManager db() {
		return x.getDb(MyApp.daoConfig);
	}

	// ------------------------------------------------------------------ the stand-in's state

	static Object user(String oid) throws Exception {
		return AppRunner.call("user", oid);
	}

	/** A group of type tp owned by owner, with the given members; returns its gno. */
	static String newGroup(String tp, Object owner, String nm, Object... members) throws Exception {
		Object g = AppRunner.call("newGroup", tp, owner, nm);
		for (Object m : members) {
			AppRunner.<Collection<String>>get(g, "mem").add(AppRunner.get(m, "oid"));
		}
		return AppRunner.get(g, "gno");
	}

	/** Posts a message into a group as sender (the way another member's app would); returns its gmid. */
	static String post(Object sender, String gno, String tp, String json) throws Exception {
		return AppRunner.get(AppRunner.call("post", sender, AppRunner.call("group", gno), tp, json), "gmid");
	}

	/** The stand-in's stored messages of a group, oldest first. */
	static List<Object> msgs(String gno) throws Exception {
		List<Object> out = new ArrayList<>();
		for (Object m : ((Map<?, ?>) AppRunner.store("msgs")).values()) {
			if (gno.equals(AppRunner.get(m, "gno"))) {
				out.add(m);
			}
		}
		return out;
	}

	/** Calls the stand-in's API as user (another member's app); returns the JSON answer. */
	static org.json.JSONObject api(Object user, String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder("access_token=").append(((Map<?, ?>) AppRunner.call("issue", user, "bearer")).get("access_token"));
		for (int i = 0; i < kv.length; i += 2) {
			body.append('&').append(kv[i]).append('=').append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL("http://127.0.0.1:" + AppRunner.PORT + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return new org.json.JSONObject(new String(read(c.getInputStream()), "UTF-8"));
	}

	static byte[] fetch(String url) throws Exception {
		return read(new URL(url).openStream());
	}

	private static byte[] read(InputStream stream) throws Exception {
		try (InputStream in = stream) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				b.write(buf, 0, n);
			}
			return b.toByteArray();
		}
	}

	// ------------------------------------------------------------------ the app

	/** Logs in through LoginAct as a user who already has a nickname; returns the login screen. */
	static Activity login(String nm) throws Exception {
		String phone = String.format("139%08d", ++phones);
		AppRunner.set(AppRunner.newUser(nm), "tel", phone);
		LoginAct a = Robolectric.buildActivity(LoginAct.class).setup().get();
		AppRunner.phoneLogin(a, phone);
		until("login", () -> LoginDao.getOpenId(db()) != null);
		return a;
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	static void until(String what, java.util.function.BooleanSupplier done) {
		AppRunner.until(() -> what, 15000, done);
	}

	static String myOid() {
		return LoginDao.getOpenId(db());
	}

	static Object me() throws Exception {
		return user(myOid());
	}

	/** Opens a group's chat the way a chat-list row does, and returns the screen. */
	static GroupChatAct open(Activity from, String gno) throws Exception {
		LoadChatDataUtils.enterRoom(from, gno);
		AppRunner.idle(1500);
		GroupChatAct chat = (GroupChatAct) start(GroupChatAct.class);
		AppRunner.idle(1500);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// what the app asked for before the chat is not this test's concern
		}
		return chat;
	}

	/** The next activity of this class that the app asked for (others asked for before it are passed over). */
	static Intent started(Class<? extends Activity> c) {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		throw new AssertionError("the app did not ask for " + c.getSimpleName());
	}

	/** Starts, as the system would, the next activity of this class that the app asked for. */
	static Activity start(Class<? extends Activity> c) {
		return Robolectric.buildActivity(c, started(c)).setup().get();
	}

	/** The first view under root whose tag satisfies the test, or null. */
	static View tagged(View root, java.util.function.Predicate<Object> test) {
		if (root.getTag() != null && test.test(root.getTag())) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = tagged(g.getChildAt(i), test);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Starts, as the system would, the services of these classes that the app has asked for; returns them by class. */
	@SuppressWarnings("unchecked")
	static Map<Class<?>, Service> runServices(Class<?>... which) throws Exception {
		Map<Class<?>, Service> started = new java.util.HashMap<>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			for (Class<?> c : which) {
				if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) {
					started.put(c, Robolectric.buildService((Class<? extends Service>) c, i).create().startCommand(0, 1).get());
				}
			}
		}
		return started;
	}

	/** The rows the chat list shows, laid out. */
	static List<View> rows(GroupChatAct chat) {
		return rows(chat.listView);
	}

	/** The rows a message list shows, all laid out. */
	static List<View> rows(RecyclerView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 100000);
		List<View> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(list.getChildAt(i));
		}
		return out;
	}

	/** Opens a live room's chat (ChatAct) the way a chat-list row does, on its discussion tab; returns that tab's list. */
	static RecyclerView openRoom(Activity from, String gno) throws Exception {
		LoadChatDataUtils.enterRoom(from, gno);
		AppRunner.idle(1500);
		com.dalvadex.shangm.act.chat.ChatAct room = (com.dalvadex.shangm.act.chat.ChatAct) start(com.dalvadex.shangm.act.chat.ChatAct.class);
		AppRunner.idle(1500);
		((android.support.v4.view.ViewPager) room.findViewById(R.id.viewpager)).setCurrentItem(1);
		AppRunner.idle(1500);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// what the app asked for before the room is not this test's concern
		}
		return AppRunner.get(room.diFragment, "listView");
	}
}
