package com.dalvadex.shangm.me;

import android.app.Dialog;
import android.widget.GridView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.my.myinfo.PersonInformationAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.act.view.cropimage.CropImageAct;
import com.dalvadex.shangm.db.UserProfileDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A new avatar picked from the album, cropped to a square and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
	@Test
	public void picksCropsAndUploadsTheAvatar() throws Exception {
		FollowAct home = Me.login("13910000101", "白居易");
		Me.Gallery.add("tree.jpg", 400, 300, 0xff2e7d32);
		PersonInformationAct info = (PersonInformationAct) Me.drawer(home, R.id.iv_nav_head, PersonInformationAct.class);
		Me.click(info, R.id.rl_head);
		Dialog pick = ShadowDialog.getLatestDialog();
		assertTrue(pick.findViewById(R.id.tv_album).performClick());

		MyAlbumAct album = (MyAlbumAct) Me.awaitFor(info, MyAlbumAct.class);
		GridView grid = album.findViewById(R.id.gridview);
		Me.until("album pictures", 10000, () -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Me.result(info, album);

		CropImageAct crop = (CropImageAct) Me.awaitFor(info, CropImageAct.class);
		Me.click(crop, R.id.tv_right);
		Me.result(info, crop);

		Me.until("avatar stored", 30000, () -> UserProfileDao.getLoginUserInfo(Me.db()).getImg().endsWith(".jpg"));
		String img = UserProfileDao.getLoginUserInfo(Me.db()).getImg();
		android.graphics.Bitmap up = android.graphics.BitmapFactory.decodeStream(new URL(img).openStream());
		assertEquals(300, up.getWidth());
		assertEquals(300, up.getHeight());
		AppRunner.idle(500);
	}
}
