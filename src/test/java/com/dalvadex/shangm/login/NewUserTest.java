package com.dalvadex.shangm.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.login.LoginInputInfoAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.login.LoginUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new user (met first as a guest) sets nickname and avatar after login and lands home with the starter groups. */
@RunWith(RobolectricTestRunner.class)
public class NewUserTest {
	@Before
	public void device() throws Exception {
		Steps.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(Steps.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** From the guest's home to the new user's profile screen. */
	private static Activity newUserInfo(String phone) throws Exception {
		Activity home = GuestTest.guestHome();
		Steps.click(home, R.id.iv_head_left);
		AppRunner.phoneLogin(Steps.await(LoginAct.class), phone);
		return Steps.await(LoginInputInfoAct.class);
	}

	/** Waits for the profile to load (the random head is shown), as the user would before tapping next. */
	private static void loaded(Activity info) {
		Steps.until("profile loaded", 10000, () -> ((ImageView) info.findViewById(R.id.iv_head)).getDrawable() != null);
	}

	/** Picks a photo in the album and crops it, as the album screen and the crop app would answer; returns the cropped file. */
	private static File pickAvatar(Activity info) throws Exception {
		Steps.click(info, R.id.iv_head);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
		ShadowActivity screen = shadowOf(info);
		ShadowActivity.IntentForResult album = nextForResult(screen,
				i -> i.getComponent() != null && MyAlbumAct.class.getName().equals(i.getComponent().getClassName()));
		File photo = new File(Steps.app().getCacheDir(), "photo.png");
		Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		screen.receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("IMG_LIST", new ArrayList<>(Arrays.asList(photo.getAbsolutePath()))));
		ShadowActivity.IntentForResult crop = nextForResult(screen, i -> "com.android.camera.action.CROP".equals(i.getAction()));
		File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(photo.toPath(), cropped.toPath());
		screen.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		return cropped;
	}

	/** The next activity this screen started for a result that matches, skipping others (e.g. plain starts). */
	private static ShadowActivity.IntentForResult nextForResult(ShadowActivity screen, java.util.function.Predicate<Intent> which) {
		for (ShadowActivity.IntentForResult r; (r = screen.getNextStartedActivityForResult()) != null; ) {
			if (r.requestCode >= 0 && which.test(r.intent)) {
				return r;
			}
		}
		throw new AssertionError("no such activity started for a result");
	}

	@Test
	public void newUserSetsNicknameAndAvatarAndGetsStarterGroups() throws Exception {
		Activity info = newUserInfo("13900000041");
		loaded(info);
		Steps.type(info, R.id.et_nick, "小李");
		File avatar = pickAvatar(info);
		Steps.click(info, R.id.tv_next);
		Steps.await(FollowAct.class);

		LoginUser me = UserProfileDao.getLoginUserInfo(Steps.app().db);
		assertEquals("小李", me.getNm());
		assertArrayEquals(Files.readAllBytes(avatar.toPath()), Steps.get(me.getImg()));
		assertEquals("LOGIN_TYPE_PHONE", LoginDao.getLoginInfo(Steps.app().db).getLoginType());
		// The product live room met as a guest is joined as the new user's starter group.
		Steps.until("starter group", 15000, () -> GpDao.getSyGp(Steps.app().db, "S1000009") != null);
		assertEquals("N", Steps.post("/god/friend/769175", "access_token", LoginDao.getToken(Steps.app().db)).get("isNewUsr").getAsString());
	}

	@Test
	public void missingAvatarOrShortNicknameIsRefusedAndBackAbandonsTheLogin() throws Exception {
		Activity info = newUserInfo("13900000042");
		loaded(info);
		Steps.click(info, R.id.tv_next);
		assertEquals(info.getString(R.string.lb_select_head_img), ShadowToast.getTextOfLatestToast());
		pickAvatar(info);
		Steps.click(info, R.id.tv_next);
		assertEquals(info.getString(R.string.lb_input_nick), ShadowToast.getTextOfLatestToast());
		Steps.type(info, R.id.et_nick, "李");
		Steps.click(info, R.id.tv_next);
		assertEquals(info.getString(R.string.lb_nickname_2_least), ShadowToast.getTextOfLatestToast());
		AppRunner.idle(500);
		assertNull(Steps.nextActivity());

		info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(info.isFinishing());
		assertNull(LoginDao.getToken(Steps.app().db));
	}
}
