package com.dalvadex.shangm.me;

import android.widget.GridView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.my.myinfo.PersonInformationAct;
import com.dalvadex.shangm.act.my.myinfo.SelfIntroductionAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.db.LoginDao;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A self-introduction written with a photo from the album, uploaded and stored with the profile. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
	@Test
	public void writesAnIntroductionWithAPhoto() throws Exception {
		FollowAct home = Me.login("13910003101", "王昌龄");
		String token = LoginDao.getToken(Me.db());
		Me.Gallery.add("pass.jpg", 320, 240, 0xff1565c0);
		PersonInformationAct info = (PersonInformationAct) Me.drawer(home, R.id.iv_nav_head, PersonInformationAct.class);
		Me.click(info, R.id.ll_self_introduction);
		SelfIntroductionAct intro = (SelfIntroductionAct) Me.awaitFor(info, SelfIntroductionAct.class);
		Me.type(intro, R.id.et_introduction, "秦时明月汉时关");
		GridView photos = intro.findViewById(R.id.gv_photo);
		assertTrue(photos.getAdapter().getView(photos.getAdapter().getCount() - 1, null, photos).findViewById(R.id.iv_img).performClick());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick());
		MyAlbumAct album = (MyAlbumAct) Me.awaitFor(intro, MyAlbumAct.class);
		GridView grid = album.findViewById(R.id.gridview);
		Me.until("album pictures", 10000, () -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Me.click(album, R.id.tv_right);
		Me.result(intro, album);
		assertEquals(2, photos.getAdapter().getCount());

		Me.click(intro, R.id.tv_right);
		Me.until("introduction saved", 30000, intro::isFinishing);
		Me.result(info, intro);
		assertEquals("秦时明月汉时关", Me.text(info, R.id.tv_peson_introduction));
		JsonObject p = Me.profile(token);
		assertEquals("秦时明月汉时关", p.get("intr").getAsString());
		assertEquals(1, p.getAsJsonArray("imgs").size());
		assertTrue(p.getAsJsonArray("imgs").get(0).getAsJsonObject().get("ig").getAsString().endsWith(".jpg"));
	}
}
