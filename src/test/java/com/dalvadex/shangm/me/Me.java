package com.dalvadex.shangm.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;


import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the me/feed/share/scan tests: other users act over the stand-in's HTTP API, the device's user through the screens. */
final class Me {
	private Me() {
	}

	static org.xutils.DbManager db() {
		return org.xutils.x.getDb(com.dalvadex.shangm.app.MyApp.daoConfig);
	}

	/** Makes a and b friends as they would on their devices: a asks, b accepts. */
	static void befriend(String[] a, String[] b) throws Exception {
		AppRunner.api(a[0], "/god/friend/838825", "oid", b[1], "ds", "hi");
		for (com.google.gson.JsonElement e : AppRunner.api(b[0], "/god/friend/761208", "lts", "0").getAsJsonArray("rfs")) {
			if (a[1].equals(e.getAsJsonObject().get("oid").getAsString())) {
				AppRunner.api(b[0], "/god/friend/967258", "reqid", e.getAsJsonObject().get("rid").getAsString());
			}
		}
	}

	/** The texts of the messages of a chat as the stand-in gives them to the holder of token. */
	static String chat(String token, String gno) throws Exception {
		StringBuilder s = new StringBuilder();
		for (com.google.gson.JsonElement e : AppRunner.api(token, "/god/groupMsg/263213", "gno", gno).getAsJsonArray("msgs")) {
			s.append(e.getAsJsonObject().get("tp").getAsString()).append(':').append(e.getAsJsonObject().get("msg").getAsString()).append('\n');
		}
		return s.toString();
	}

	/** The profile that the stand-in holds for the holder of token. */
	static JsonObject profile(String token) throws Exception {
		return AppRunner.api(token, "/base/profile/v2/gUp");
	}

	/** Starts the stand-in, makes the account and logs it in on this device through LoginAct; returns the home screen. */
	static FollowAct login(String phone, String name) throws Exception {
		AppRunner.startBackend();
		AppRunner.user(phone, name);
		return login(phone);
	}

	/** Logs an existing account in on this device through LoginAct by SMS code; returns the home screen. */
	static FollowAct login(String phone) throws Exception {
		Activity login = Robolectric.buildActivity(LoginAct.class).setup().get();
		AppRunner.phoneLogin(login, phone);
		FollowAct home = (FollowAct) await(FollowAct.class);
		AppRunner.idle(1000);
		return home;
	}

	/** Clicks an entry of the home screen's side drawer and starts the screen it asks for. */
	static Activity drawer(FollowAct home, int id, Class<? extends Activity> screen) throws Exception {
		NavigationView nav = home.findViewById(R.id.follow_nav);
		assertTrue(nav.getHeaderView(0).findViewById(id).performClick());
		return await(screen);
	}

	/** Opens the scanner from the home screen's top-right menu, on a device with a camera the app may use. */
	static com.dalvadex.shangm.act.qrc.RichScanAct scanner(FollowAct home) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		click(home, R.id.iv_right);
		android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.getContentView().findViewById(R.id.ll_my_scan).performClick());
		return (com.dalvadex.shangm.act.qrc.RichScanAct) await(com.dalvadex.shangm.act.qrc.RichScanAct.class);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds; fails after ms. */
	static void until(String what, long ms, BooleanSupplier done) {
		AppRunner.until(() -> what + "; toast " + toast() + "; dialog " + dialogText(), ms, done);
	}

	/** The class of the next activity the app asked for, without taking it, or null. */
	static String next() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
	}

	/** Waits for the app to ask for an activity of this class (dropping others) and starts it as the system would. */
	static Activity await(Class<? extends Activity> c) throws Exception {
		until(c.getSimpleName(), 60000, () -> {
			String n = next();
			if (n != null && !n.equals(c.getName())) {
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			return c.getName().equals(n);
		});
		return AppRunner.startNext();
	}

	/** Waits for a started-for-result activity of this class, starts it as the system would and returns it. */
	static Activity awaitFor(Activity from, Class<? extends Activity> c) throws Exception {
		until(c.getSimpleName() + " for result", 60000, () -> {
			org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(from).peekNextStartedActivityForResult();
			if (r != null && (r.intent.getComponent() == null || !c.getName().equals(r.intent.getComponent().getClassName()))) {
				shadowOf(from).getNextStartedActivityForResult();
				return false;
			}
			return r != null;
		});
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(c, r.intent).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it for one (awaitFor), as the system would. */
	static void result(Activity from, Activity done) {
		assertTrue(done.getClass().getSimpleName() + " finished", done.isFinishing());
		shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Runs, as the system would, the started IntentServices of these classes; other started services are dropped. */
	@SuppressWarnings("unchecked")
	static void services(Class<?>... run) throws Exception {
		java.util.List<Class<?>> wanted = java.util.Arrays.asList(run);
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			Class<?> c = Class.forName(i.getComponent().getClassName());
			if (wanted.contains(c)) {
				Robolectric.buildIntentService((Class<? extends android.app.IntentService>) c, i).create().handleIntent();
			}
		}
		AppRunner.idle(300);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The message of the last tip dialog (DialogUtils.ShowConfirmDialog), or null. */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.tv_content);
		return t == null ? null : t.getText().toString();
	}

	/** The device's picture gallery (the media store), answering MediaStore image queries with the pictures put in it. */
	static final class Gallery extends android.content.ContentProvider {
		private static final java.util.List<String> PATHS = new java.util.ArrayList<>();

		/** Saves a plain picture of this size and colour to the gallery and returns its path. */
		static String add(String name, int w, int h, int color) throws Exception {
			android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
			b.eraseColor(color);
			return add(name, b);
		}

		/** Saves this picture under the device's DCIM folder, adds it to the gallery and returns its path. */
		static String add(String name, android.graphics.Bitmap b) throws Exception {
			java.io.File f = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), name);
			PATHS.removeIf(p -> !new java.io.File(p).getParentFile().equals(f.getParentFile()));
			Robolectric.buildContentProvider(Gallery.class).create(android.provider.MediaStore.AUTHORITY);
			f.getParentFile().mkdirs();
			try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
				b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
			}
			PATHS.add(0, f.getAbsolutePath());
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			return f.getAbsolutePath();
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.Media.DATA});
			for (String p : PATHS) {
				c.addRow(new Object[]{p});
			}
			return c;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return "image/jpeg";
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
