package com.dalvadex.shangm.room;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;


import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps for the live-room and group-settings tests: other users through the stand-in's API, login, waiting. */
final class Rig {
	private Rig() {
	}

	static MyApp app() {
		return (MyApp) RuntimeEnvironment.getApplication();
	}

	/** Logs in (an account with a name) through LoginAct by SMS code and returns the home screen it opens. */
	static FollowAct login(String phone) throws Exception {
		Activity login = Robolectric.buildActivity(LoginAct.class).setup().get();
		AppRunner.phoneLogin(login, phone);
		FollowAct home = (FollowAct) await(FollowAct.class);
		AppRunner.idle(1000);
		services("GroupReceiveService", "GroupLastMsgService");
		return home;
	}

	/** A live room made by the holder of token through the create-and-pay paths (no fee due); returns its gno. */
	static String room(String token, String name) throws Exception {
		String oc = AppRunner.api(token, "/god/order/v2/cr", "nm", name, "igs", "", "ico", "", "enable", "Y").get("oc").getAsString();
		AppRunner.api(token, "/god/order/v2/wp", "oc", oc);
		AppRunner.api(token, "/god/order/v2/fp", "oc", oc);
		return AppRunner.api(token, "/god/groupLiveRoom/276129", "oc", oc).get("gno").getAsString();
	}

	/** The chat that settings() opened last. */
	static Activity chat;

	/** Opens a chat from the home list and its settings screen (the chat's top-right button). */
	static Activity settings(FollowAct home, String row, Class<? extends Activity> screen) throws Exception {
		clickText(home, row);
		chat = await(com.dalvadex.shangm.act.chat.GroupChatAct.class);
		click(chat, R.id.iv_right);
		Activity s = await(screen);
		AppRunner.idle(1000);
		return s;
	}

	/** Clicks the clickable view (a list row, a button) that holds the text shown. */
	static void clickText(Activity a, String text) {
		android.view.View v = find(a.getWindow().getDecorView(), text);
		assertTrue("no view shows " + text + " in " + AppRunner.texts(a), v != null);
		while (!v.hasOnClickListeners() && v.getParent() instanceof android.view.View) {
			v = (android.view.View) v.getParent();
		}
		assertTrue(v.performClick());
	}

	/** Long-presses the list row that shows the text. */
	static void longClickText(Activity a, String text) {
		android.view.View v = find(a.getWindow().getDecorView(), text);
		assertTrue("no view shows " + text + " in " + AppRunner.texts(a), v != null);
		Dialog before = ShadowDialog.getLatestDialog();
		while (!v.performLongClick() && ShadowDialog.getLatestDialog() == before) {
			assertTrue("nothing takes a long press on " + text, v.getParent() instanceof android.view.View);
			v = (android.view.View) v.getParent();
		}
	}

	private static android.view.View find(android.view.View v, String text) {
		if (v.getVisibility() != android.view.View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				android.view.View f = find(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	/** Runs the main looper until the condition holds; fails after ms. */
	static void until(String what, long ms, BooleanSupplier done) {
		AppRunner.until(() -> what + " (next " + nextActivity() + ", dialog " + dialogText() + ", toast "
				+ org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")", ms, done);
	}

	/** The class of the next activity the app asked for, without taking it, or null. */
	static String nextActivity() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
	}

	/** Waits for the app to ask for an activity of this class and starts it as the system would. */
	static Activity await(Class<? extends Activity> c) throws Exception {
		until(c.getSimpleName(), 15000, () -> {
			String n = nextActivity();
			if (n != null && !n.equals(c.getName())) {
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			return c.getName().equals(n);
		});
		return AppRunner.startNext();
	}

	/** Clicks a view of the last dialog the app showed. */
	static void clickDialog(int id) {
		assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
	}

	/** Starts the screen that parent asked for with startActivityForResult, as the system would. */
	static Activity child(Activity parent) throws Exception {
		org.robolectric.shadows.ShadowActivity.IntentForResult r = forResult(parent, null);
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(r.intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(c, r.intent).setup().get();
		REQUESTS.put(a, r.intent);
		return a;
	}

	/** The next screen that parent asked for with a request code (of this class, if given); plain starts are passed over. */
	static org.robolectric.shadows.ShadowActivity.IntentForResult forResult(Activity parent, Class<? extends Activity> c) {
		org.robolectric.shadows.ShadowActivity.IntentForResult[] found = {null};
		until("a screen for a result", 10000, () -> {
			org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(parent).getNextStartedActivityForResult();
			if (r != null && r.requestCode >= 0 && (c == null || c.getName().equals(r.intent.getComponent().getClassName()))) {
				found[0] = r;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static final java.util.Map<Activity, Intent> REQUESTS = new java.util.HashMap<>();

	/** Hands the result that a finished child screen set back to its parent, as the system would. */
	static void back(Activity parent, Activity child) {
		until(child.getClass().getSimpleName() + " to finish", 10000, child::isFinishing);
		shadowOf(parent).receiveResult(REQUESTS.remove(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppRunner.idle(300);
	}

	/** The message of the last dialog the app showed (tv_content), or null. */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.tv_content);
		return t == null ? null : t.getText().toString();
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

	/** Runs, as the system would, the started services of these simple names and returns them by name; the rest are dropped. */
	@SuppressWarnings("unchecked")
	static java.util.Map<String, android.app.Service> services(String... names) throws Exception {
		java.util.List<String> run = java.util.Arrays.asList(names);
		java.util.Map<String, android.app.Service> started = new java.util.HashMap<>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			String cls = i.getComponent().getClassName();
			String name = cls.substring(cls.lastIndexOf('.') + 1);
			Class<?> c = Class.forName(cls);
			if (run.contains(name) && IntentService.class.isAssignableFrom(c)) {
				Robolectric.buildIntentService((Class<? extends IntentService>) c, i).create().handleIntent();
			} else if (run.contains(name)) {
				started.put(name, Robolectric.buildService((Class<? extends android.app.Service>) c, i).create().startCommand(0, 1).get());
			}
		}
		AppRunner.idle(300);
		return started;
	}

	/** Grants the storage permissions that picking a picture asks for. */
	static void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Picks this picture in the album that caller opened for a result. */
	static void album(Activity caller, String path) {
		Intent req = forResult(caller, com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct.class).intent;
		shadowOf(caller).receiveResult(req, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("IMG_LIST", new java.util.ArrayList<>(java.util.Collections.singletonList(path))));
	}
}
