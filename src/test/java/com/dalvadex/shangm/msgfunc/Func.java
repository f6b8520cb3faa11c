package com.dalvadex.shangm.msgfunc;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.tags.TagsChooseAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.act.view.PasswordInputText;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.group.MsgBtnState;
import com.dalvadex.shangm.service.GroupMsgReceiveService;
import com.dalvadex.shangm.service.MsgBtnStateService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the message-function tests: log in through LoginAct, set up other members and groups in
 * the stand-in (its state is package-private: reached by reflection), open a chat as a chat-list row
 * does, press a "+" panel button, and wait for the screens and services the app asks for.
 */
final class Func {
	private static int phones;

	private Func() {
	}

	static MyApp app() {
		return (MyApp) RuntimeEnvironment.getApplication();
	}

	static DbManager db() {
		return x.getDb(MyApp.daoConfig);
	}

	// ------------------------------------------------------------------ the stand-in's state

	static Object me() throws Exception {
		return AppRunner.call("user", myOid());
	}

	/** A group of type tp owned by owner with these members; returns its gno. */
	static String group(String tp, Object owner, String nm, Object... members) throws Exception {
		Object g = AppRunner.call("newGroup", tp, owner, nm);
		for (Object m : members) {
			AppRunner.<Collection<String>>get(g, "mem").add(AppRunner.get(m, "oid"));
		}
		return AppRunner.get(g, "gno");
	}

	/** The stand-in's messages of a group, oldest first. */
	static List<Object> msgs(String gno) throws Exception {
		List<Object> out = new ArrayList<>();
		for (Object m : ((Map<?, ?>) AppRunner.store("msgs")).values()) {
			if (gno.equals(AppRunner.get(m, "gno"))) {
				out.add(m);
			}
		}
		return out;
	}

	/** The last message of a group in the stand-in, as {tp, msg}. */
	static Object lastMsg(String gno) throws Exception {
		List<Object> all = msgs(gno);
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	/** Calls the stand-in over HTTP as a user (their app), with a fresh token. */
	static JsonObject api(Object user, String path, String... kv) throws Exception {
		String[] all = Arrays.copyOf(kv, kv.length + 2);
		all[kv.length] = "access_token";
		all[kv.length + 1] = (String) ((Map<?, ?>) AppRunner.call("issue", user, "bearer")).get("access_token");
		return post(path, all);
	}

	static JsonObject post(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppRunner.PORT + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		return JsonParser.parseString(new String(read(c.getInputStream()), StandardCharsets.UTF_8)).getAsJsonObject();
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

	/** An account with this name, made on the user's phone by SMS code, then logged in here through LoginAct; returns LoginAct. */
	static Activity login(String name) throws Exception {
		// a new process starts with no local receivers: an earlier test's screens would still hear broadcasts
		org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
		String phone = String.format("136%08d", ++phones * 1000 + (int) (System.nanoTime() % 1000));
		post("/passport/v2/vsms", "phone", phone);
		String token = post("/oauth/token", "username", phone, "password", backend.BackendServer.smsCode(phone),
				"grant_type", "password").get("access_token").getAsString();
		post("/god/usr/752879", "access_token", token, "nm", name);
		LoginAct a = Robolectric.buildActivity(LoginAct.class).setup().get();
		AppRunner.phoneLogin(a, phone);
		until("login", 60000, () -> LoginDao.getOpenId(db()) != null);
		services(MsgBtnStateService.class);
		return a;
	}

	static String myOid() {
		return LoginDao.getOpenId(db());
	}

	/** Opens a group's chat the way a chat-list row does. */
	static GroupChatAct open(Activity from, String gno) throws Exception {
		LoadChatDataUtils.enterRoom(from, gno);
		GroupChatAct chat = (GroupChatAct) await(GroupChatAct.class);
		AppRunner.idle(1500);
		return chat;
	}

	/** Opens the chat's "+" panel and presses the button of this message type. */
	static void panel(GroupChatAct chat, String tp) {
		click(chat, R.id.iv_more_type);
		AppRunner.idle(600);
		View b = find(chat.getWindow().getDecorView(), tp);
		assertNotNull("no panel button " + tp, b);
		assertTrue(b.performClick());
		AppRunner.idle(300);
	}

	private static View find(View v, String tp) {
		if (v.getTag() instanceof MsgBtnState && tp.equals(((MsgBtnState) v.getTag()).getTp())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), tp);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Delivers the push that the server sends for a new message of the group, as JPush does, and runs the fetch it starts. */
	static void push(String gno) {
		push(gno, null);
	}

	/** The same push with JPush's extra (e.g. {"msgTp":"sq"} for a post of the room), or none for null. */
	static void push(String gno, String extra) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.addCategory("com.dalvadex.shangm").setPackage("com.dalvadex.shangm")
				.putExtra(JPushInterface.EXTRA_MESSAGE, gno).putExtra(JPushInterface.EXTRA_CONTENT_TYPE, "M1")
				.putExtra(JPushInterface.EXTRA_EXTRA, extra));
		AppRunner.idle(300);
		services(GroupMsgReceiveService.class);
		AppRunner.idle(1500);
	}

	/** The rows the chat list shows, laid out. */
	static List<RecyclerView.ViewHolder> rows(GroupChatAct chat) {
		RecyclerView list = chat.listView;
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 100000);
		List<RecyclerView.ViewHolder> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(list.getChildViewHolder(list.getChildAt(i)));
		}
		return out;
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

	/** Waits for the app to ask for an activity of this class (dropping others) and starts it as the system would. */
	static Activity await(Class<? extends Activity> c) throws Exception {
		until(c.getSimpleName(), 15000, () -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (next != null && !c.getName().equals(next.getComponent().getClassName())) {
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return false;
			}
			return next != null;
		});
		return AppRunner.startNext();
	}

	/** Waits for the app to ask for an activity of this class (dropping others) and returns its Intent, not started. */
	static Intent awaitIntent(Class<? extends Activity> c) {
		until(c.getSimpleName(), 15000, () -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (next != null && !c.getName().equals(next.getComponent().getClassName())) {
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return false;
			}
			return next != null;
		});
		return next();
	}

	/** The Intent of the next activity the app asked for, taken, or null. */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts, as the system would, the services of these classes that the app has asked for; drops the rest. */
	@SuppressWarnings("unchecked")
	static List<Service> services(Class<?>... which) {
		List<Service> started = new ArrayList<>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			for (Class<?> c : which) {
				if (i.getComponent() == null || !c.getName().equals(i.getComponent().getClassName())) {
					continue;
				}
				if (IntentService.class.isAssignableFrom(c)) {
					started.add(Robolectric.buildIntentService((Class<? extends IntentService>) c, i).create().handleIntent().get());
				} else {
					started.add(Robolectric.buildService((Class<? extends Service>) c, i).create().startCommand(0, 1).get());
				}
			}
		}
		return started;
	}

	/** The text of the last toast, or null. */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The message of the last dialog the app showed (tv_content), or null. */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.tv_content);
		return t == null ? null : t.getText().toString();
	}

	static void clickDialog(int id) {
		assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
	}

	/** A JPEG picture in the app's files, as the camera or album would leave it. */
	static String picture(String name, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(app().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getAbsolutePath();
	}

	/** Stores a file in the stand-in's storage as a web publisher would (an OSS put); returns its URL. */
	static String publish(Object user, String key, byte[] body, String type) throws Exception {
		JsonObject sts = api(user, "/base/aliy/oss/gStsTk");
		String url = "http://127.0.0.1:" + AppRunner.PORT + "/web/" + key;
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		c.setRequestProperty("x-oss-security-token", sts.get("securityToken").getAsString());
		c.getOutputStream().write(body);
		assertTrue(c.getResponseCode() < 300);
		return url;
	}

	/** Sets a user's first pay password, as the wallet's password screen does. */
	static void payPasswordIs(Object user, String pwd) throws Exception {
		assertEquals("0", api(user, "/base/pay/v2/sPa", "pwp", md5(pwd)).get("error").getAsString());
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** Buys coins for a user: a recharge order that the test itself marks paid. */
	static void topUp(Object user, String optId) throws Exception {
		assertTrue(backend.BackendServer.markPaid(api(user, "/god/order/v2/rchg", "optId", optId).get("oc").getAsString()));
	}

	/** Answers the album screen that the caller opened for a result with these pictures. */
	static void album(Activity caller, String... paths) {
		Intent req = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(MyAlbumAct.class.getName(), req.getComponent().getClassName());
		shadowOf(caller).receiveResult(req, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("IMG_LIST", new ArrayList<>(Arrays.asList(paths))));
	}

	/** Runs the screen that the caller opened for a result: starts it, lets steps act on it, hands its result back. */
	static <T extends Activity> T forResult(Activity caller, Class<T> c, java.util.function.Consumer<T> steps) {
		Intent req = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(c.getName(), req.getComponent().getClassName());
		T a = Robolectric.buildActivity(c, req).setup().get();
		AppRunner.idle(1000);
		steps.accept(a);
		AppRunner.idle(300);
		assertTrue(c.getSimpleName() + " did not finish", a.isFinishing());
		shadowOf(caller).receiveResult(req, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		AppRunner.idle(300);
		return a;
	}

	/** Picks a tag in TagsChooseAct, opened for a result by the caller. */
	static void chooseTag(Activity caller, String tag) {
		forResult(caller, TagsChooseAct.class, t -> {
			clickText(t, tag);
			click(t, R.id.tv_right);
		});
	}

	/** Clicks the nearest clickable view holding (or being) the visible text. */
	static void clickText(Activity a, String text) {
		View v = findText(a.getWindow().getDecorView(), text);
		assertNotNull("no text " + text + " in " + AppRunner.texts(a), v);
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		assertTrue(v.performClick());
		AppRunner.idle(300);
	}

	static View findText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Types the pay password into the password dialog that the screen shows. */
	static void payPassword(android.support.v4.app.FragmentActivity a, String pwd) {
		AppRunner.idle(300);
		android.support.v4.app.DialogFragment f = (android.support.v4.app.DialogFragment)
				a.getSupportFragmentManager().findFragmentByTag("creditFragment");
		assertNotNull("no pay password dialog", f);
		((PasswordInputText) f.getDialog().findViewById(R.id.ll_pit_id)).getInputEdit().setText(pwd);
		AppRunner.idle(300);
	}

	/** Grants the storage permissions that the album and camera screens ask for. */
	static void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	static String str(int id) {
		return app().getString(id);
	}
}
