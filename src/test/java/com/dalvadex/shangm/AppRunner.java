package com.dalvadex.shangm;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: runs screens the way the app starts them, with the backend stand-in up. */
public final class AppRunner {
	/** The port that the app's base-URL strings name (a private build may move it). */
	public static final int PORT = Integer.getInteger("backend.port", 8765);

	private AppRunner() {
	}

	/** Classes of the app that keep the Application or the database in static fields. */
	private static final String[] STATIC_HOLDERS = {"fragment.BaseFmt", "act.BaseAct", "act.BaseFragmentAct",
			"act.WelcomeAct", "act.share.ShareForPullAct", "act.chat.mssagefunc.game.GameTakeAct",
			"act.chat.mssagefunc.reward.RewardDetailAct", "act.chat.mssagefunc.reward.MyRewardDetailAct",
			"act.chat.taddis.DisFragment", "act.chat.viewholder.ViewHolderUtils", "act.chat.tadSq.SqFragment",
			"act.chat.tadgoods.ProdFragment", "act.contact.phonecontact.SmsInviteAct",
			"act.recomment.shareDetail.ShareDetailFmt", "wxapi.WXEntryActivity", "service.PushLimitService",
			"service.NotiPushToChatActService", "service.GroupMsgReceiveService", "service.GroupLastMsgService"};

	/**
	 * Starts the backend stand-in, sets up the emulated device and forgets what an earlier test's app left in static fields, as a
	 * new process would: each test runs with a new Application and database.
	 */
	public static void startBackend() {
		// Each test starts on a fresh stand-in, as on a new device against a new server. Robolectric
		// loads the app, and the stand-in with it, once per test configuration: whichever copy runs is
		// stopped through the JVM-wide hook.
		// An earlier test's requests and threads still on their way are let finish against the server they were sent to,
		// and what they handed to the main looper is dropped: it belongs to the earlier test's screens, not to this
		// test's Application (on a device one process keeps its Application; here each test has a new one).
		// (The waits count pauses: Robolectric's clock, which System.currentTimeMillis reads here, stands still while nothing idles.)
		for (int i = 0; i < 1500 && (httpBusy() || appThreadRunning()); i++) {
			pause();
		}
		((org.robolectric.shadows.ShadowPausedMessageQueue) org.robolectric.shadow.api.Shadow.extract(Looper.getMainLooper().getQueue())).reset();
		java.util.Properties jvm = System.getProperties();
		if (jvm.get("backend.stop") != null) {
			((Runnable) jvm.get("backend.stop")).run();
		}
		backend.BackendServer.start(PORT);
		jvm.put("backend.stop", (Runnable) backend.BackendServer::shutdown);
		// The support library keeps LocalBroadcastManager, with the receivers of earlier tests' screens.
		org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
		// The emulated device reports an x86_64 CPU: Robolectric's default (armeabi-v7a) makes the
		// ffmpeg library ask a native helper that no host has.
		org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.class, "CPU_ABI", "x86_64");
		// The ffmpeg library's Util.isDebug writes "flags &= DEBUGGABLE" into the ApplicationInfo it is
		// given: on a device that is the process's own copy, under Robolectric the package manager's,
		// which would then take the app for uninstalled. It is made once per JVM against a copy.
		final android.content.Context app = RuntimeEnvironment.getApplication();
		com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(new android.content.ContextWrapper(app) {
			@Override
			public android.content.Context getApplicationContext() {
				return this;
			}

			@Override
			public android.content.pm.ApplicationInfo getApplicationInfo() {
				return new android.content.pm.ApplicationInfo(app.getApplicationInfo());
			}
		});
		// FileProvider and the app's storage paths (Const) keep the first test's folders in static
		// fields, as no new process would: the cache is emptied and external storage is that folder, emptied.
		((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
				android.support.v4.content.FileProvider.class, "sCache")).clear();
		java.io.File ext = new java.io.File(com.dalvadex.shangm.constant.Const.IMG_SAVE_PATH).getParentFile().getParentFile();
		deleteUnder(ext);
		ext.mkdirs();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(ext.toPath());
		// Flags and caches that the app keeps in static fields while it runs, as a new process starts them.
		com.dalvadex.shangm.act.login.LoginAct.isWxLogin = false;
		com.dalvadex.shangm.act.login.LoginAct.isQQLogin = false;
		com.dalvadex.shangm.act.login.LoginAct.isEmailLogin = false;
		com.dalvadex.shangm.act.login.LoginAct.isPhoneLogin = true;
		com.dalvadex.shangm.act.chat.viewholder.ViewHolderUtils.isLoading = false;
		com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils.isLoading = false;
		com.dalvadex.shangm.utils.ChatHeadUtil.nickNameMap.clear();
		com.dalvadex.shangm.utils.ChatFHeadUtil.nickNameMap.clear();
		com.dalvadex.shangm.utils.DialogUtils.progressMap.clear();
		for (String name : STATIC_HOLDERS) {
			try {
				for (java.lang.reflect.Field f : Class.forName("com.dalvadex.shangm." + name).getDeclaredFields()) {
					if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
						continue;
					}
					f.setAccessible(true);
					if (f.getName().equals("beActive")) {
						f.setBoolean(null, false);
					} else if (f.getType().getSimpleName().equals("MyApp") || f.getType().getSimpleName().equals("DbManager")) {
						f.set(null, null);
					}
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static void deleteUnder(java.io.File dir) {
		java.io.File[] files = dir.listFiles();
		if (files != null) {
			for (java.io.File f : files) {
				deleteUnder(f);
				f.delete();
			}
		}
	}

	/**
	 * Runs the main looper while background requests finish, for about the given time, and then for as long as the
	 * app's HTTP library still has requests queued or running (their answers are handed to the main looper as they come).
	 */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			pause();
		} while (System.currentTimeMillis() < end);
		for (int i = 0; i < 3000 && httpBusy(); i++, pause()) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pause() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Whether xutils' HTTP pool, which every request of the app goes through, has work queued or running. */
	private static boolean httpBusy() {
		java.util.concurrent.ThreadPoolExecutor pool = ((org.xutils.common.task.PriorityExecutor) org.robolectric.util.ReflectionHelpers
				.getStaticField(org.xutils.http.HttpTask.class, "HTTP_EXECUTOR")).getThreadPoolExecutor();
		return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
	}

	/**
	 * Whether a thread other than the test's own is running the app's code (the stack read from the top): one that a screen
	 * started, or one of the app's HTTP pool (HttpUtil) that has not handed its request on yet (then it waits in Looper.loop).
	 */
	private static boolean appThreadRunning() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			boolean app = false;
			for (StackTraceElement e : t.getValue()) {
				if (e.getClassName().equals("android.os.Looper") && e.getMethodName().equals("loop")) {
					break;
				}
				app |= e.getClassName().startsWith("com.dalvadex.");
			}
			if (app && t.getKey() != Thread.currentThread()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the main looper until the condition holds; fails after the given time, stretched fourfold for a loaded
	 * machine (the time only matters when the condition never holds).
	 */
	public static void until(java.util.function.Supplier<String> what, long ms, java.util.function.BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 4 * ms; !done.getAsBoolean(); idle(100)) {
			if (System.currentTimeMillis() > end) {
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
				throw new AssertionError("timed out waiting for " + what.get() + " (next activity " + (next == null ? null
						: next.getComponent()) + ", toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")");
			}
		}
	}

	/** Starts the activity that the app last asked for, as the system would, or returns null. */
	@SuppressWarnings("unchecked")
	public static Activity startNext() throws ClassNotFoundException {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			return null;
		}
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(c, next).setup().get();
	}

	/**
	 * Phone login on LoginAct: asks for the SMS code, reads it as the phone would get it (the stand-in keeps it), and once
	 * the screen has taken the answer (it takes no login while a request is on its way) types it and logs in.
	 */
	public static void phoneLogin(Activity login, String phone) {
		((android.widget.EditText) login.findViewById(R.id.et_phone)).setText(phone);
		org.robolectric.shadows.ShadowToast.reset();
		login.findViewById(R.id.tv_get_code_phone).performClick();
		until(() -> "SMS code", 10000, () -> login.getString(R.string.msg_code_success).equals(
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		((android.widget.EditText) login.findViewById(R.id.et_phone_code)).setText(backend.BackendServer.smsCode(phone));
		login.findViewById(R.id.tv_login).performClick();
	}

	/** Posts a form to the stand-in as the holder of token (null: none) and returns the answer. */
	public static com.google.gson.JsonObject api(String token, String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder(token == null ? "" : "access_token=" + token);
		for (int i = 0; i < kv.length; i += 2) {
			body.append(body.length() > 0 ? "&" : "").append(kv[i]).append('=').append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + PORT + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (java.io.OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		return com.google.gson.JsonParser.parseString(new String(fetch(c), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** The page (or other text) that the stand-in serves at this address. */
	public static String page(String url) throws java.io.IOException {
		return new String(fetch(new java.net.URL(url).openConnection()), java.nio.charset.StandardCharsets.UTF_8);
	}

	/** The bytes that the stand-in answers on this connection. */
	private static byte[] fetch(java.net.URLConnection c) throws java.io.IOException {
		try (java.io.InputStream in = c.getInputStream()) {
			java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				b.write(buf, 0, n);
			}
			return b.toByteArray();
		}
	}

	/** Someone on his own device: signs in by SMS code and sets his name; returns {token, oid}. */
	public static String[] user(String phone, String name) throws Exception {
		api(null, "/passport/v2/vsms", "phone", phone);
		com.google.gson.JsonObject t = api(null, "/oauth/token", "username", phone, "password", backend.BackendServer.smsCode(phone),
				"grant_type", "password");
		String token = t.get("access_token").getAsString();
		api(token, "/god/usr/752879", "nm", name);
		return new String[]{token, t.get("open_id").getAsString()};
	}

	/** A static field of the stand-in's store (its state in memory). */
	public static Object store(String field) throws Exception {
		java.lang.reflect.Field f = Class.forName("backend.Store").getDeclaredField(field);
		f.setAccessible(true);
		return f.get(null);
	}

	/** Calls a method of the stand-in's store, under its lock, as its request handlers do. */
	public static Object call(String method, Object... args) throws Exception {
		for (java.lang.reflect.Method m : Class.forName("backend.Store").getDeclaredMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				synchronized (Class.forName("backend.Store")) {
					return m.invoke(null, args);
				}
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** A field of one of the stand-in's records. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object o, String field) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	public static void set(Object o, String field, Object v) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, v);
	}

	/** Someone made on the stand-in only (another member, whose device the test does not play). */
	public static Object newUser(String nm) throws Exception {
		Object u = call("newUser", false);
		set(u, "nm", nm);
		return u;
	}

	/** The row of the home chat list (FollowAct's lv_group) named nm, or null; the list is laid out first. */
	public static View chatListRow(Activity home, String nm) {
		android.support.v7.widget.RecyclerView lv = home.findViewById(R.id.lv_group);
		lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 1080, 4000);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			if (nm.equals(((TextView) v.findViewById(R.id.tv_name)).getText().toString())) {
				return v;
			}
		}
		return null;
	}

	/** The last line that a chat-list row shows, or null for no row. */
	public static String lastLine(View row) {
		return row == null ? null : ((TextView) row.findViewById(R.id.tv_new_ctx)).getText().toString();
	}

	/** The texts that the screen shows, in view order. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
