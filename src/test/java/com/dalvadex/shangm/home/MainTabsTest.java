package com.dalvadex.shangm.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.MainAct;
import com.dalvadex.shangm.act.contact.ContactsAct;
import com.dalvadex.shangm.act.follow.FollowFmt;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.my.Charge.ChargeAct;
import com.dalvadex.shangm.act.my.MineFmt;
import com.dalvadex.shangm.act.my.MyWalletWebAct;
import com.dalvadex.shangm.act.my.myinfo.PersonInformationAct;
import com.dalvadex.shangm.act.my.order.MineOrderAct;
import com.dalvadex.shangm.act.my.setting.SettingAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.act.recomment.RecommentFmt;
import com.dalvadex.shangm.act.recomment.commentList.TSCommentWebAct;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.UserProfileDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tabs of MainAct and the Me page. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	/** The tab fragments that show. */
	static List<Class<?>> shown(FragmentActivity main) {
		List<Class<?>> out = new ArrayList<>();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isAdded() && !f.isHidden()) {
				out.add(f.getClass());
			}
		}
		return out;
	}

	/** Logged in through LoginAct, then MainAct as the host starts it (nothing in the app does). */
	static MainAct main(String phone) throws Exception {
		HomeRig.login(phone);
		HomeRig.services();
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		HomeRig.services();
		return main;
	}

	@Test
	public void tabsSwitchBetweenRecommendChatsAndMe() throws Exception {
		HomeRig.start();
		String[] wang = AppRunner.user("13800301002", "老王");
		String[] me = AppRunner.user("13800301001", "小李");
		AppRunner.api(wang[0], "/god/group/193327", "oids", me[1]);
		MainAct main = main("13800301001");
		assertEquals(Collections.singletonList(RecommentFmt.class), shown(main));

		main.findViewById(R.id.ll_sy).performClick();
		HomeRig.services();
		assertEquals(Collections.singletonList(FollowFmt.class), shown(main));
		assertTrue(AppRunner.texts(main).contains("老王、小李"));

		main.findViewById(R.id.ll_mine).performClick();
		HomeRig.services();
		assertEquals(Collections.singletonList(MineFmt.class), shown(main));
		assertTrue(AppRunner.texts(main).contains("小李"));

		main.findViewById(R.id.ll_tripshare).performClick();
		AppRunner.idle(300);
		assertEquals(Collections.singletonList(RecommentFmt.class), shown(main));
	}

	@Test
	public void guestTappingMeIsSentToLoginAndStays() throws Exception {
		HomeRig.start();
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		HomeRig.until("guest token", 10000, () -> LoginDao.getToken(HomeRig.db()) != null);
		main.findViewById(R.id.ll_mine).performClick();
		AppRunner.idle(300);
		assertEquals(Collections.singletonList(RecommentFmt.class), shown(main));
		assertEquals(LoginAct.class, AppRunner.startNext().getClass());
	}

	@Test
	public void mePageShowsMeAndPendingOrdersOpensLinksAndReplacesCover() throws Exception {
		HomeRig.start();
		String[] me = AppRunner.user("13800303001", "小李");
		String head = "http://127.0.0.1:" + AppRunner.PORT + "/files/head.png";
		AppRunner.api(me[0], "/base/profile/v2/eUp", "img", head);
		AppRunner.api(me[0], "/god/prod/392036", "skuId", "S2001", "cnt", "1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainAct main = main("13800303001");
		main.findViewById(R.id.ll_mine).performClick();
		HomeRig.services();

		assertEquals(head, main.findViewById(R.id.iv_user_photo).getTag());
		assertTrue(AppRunner.texts(main).contains("小李"));
		HomeRig.until("pending order", 5000, () -> main.findViewById(R.id.iv_mine_order_unhandler).getVisibility() == View.VISIBLE);

		int[] links = {R.id.iv_user_photo, R.id.rl_mine_contacts, R.id.rl_mine_wallet, R.id.rl_mine_charge, R.id.rl_mine_msg,
				R.id.rl_mine_order, R.id.rl_mine_setting};
		Class<?>[] screens = {PersonInformationAct.class, ContactsAct.class, MyWalletWebAct.class, ChargeAct.class,
				TSCommentWebAct.class, MineOrderAct.class, SettingAct.class};
		for (int i = 0; i < links.length; i++) {
			main.findViewById(links[i]).performClick();
			Activity screen = AppRunner.startNext();
			assertEquals(screens[i], screen.getClass());
		}

		// The cover: the album, then the crop app, answer as they would; the picture goes to OSS and the profile.
		main.findViewById(R.id.iv_bg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
		ShadowActivity screen = shadowOf(main);
		ShadowActivity.IntentForResult album = screen.getNextStartedActivityForResult();
		assertEquals(MyAlbumAct.class.getName(), album.intent.getComponent().getClassName());
		File photo = new File(main.getCacheDir(), "photo.png");
		Bitmap b = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		screen.receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("IMG_LIST", new ArrayList<>(Arrays.asList(photo.getAbsolutePath()))));
		ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(photo.toPath(), cropped.toPath());
		screen.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		HomeRig.until("cover saved", 15000, () -> !UserProfileDao.getLoginUserInfo(HomeRig.db()).getBkImg().endsWith("bg_default.jpg"));
		String cover = UserProfileDao.getLoginUserInfo(HomeRig.db()).getBkImg();
		assertEquals(cover, AppRunner.api(me[0], "/base/profile/v2/gUp").get("bkImg").getAsString());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), HomeRig.get(cover));
	}
}
