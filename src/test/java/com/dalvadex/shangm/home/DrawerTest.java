package com.dalvadex.shangm.home;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.contact.ContactsAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.my.Charge.ChargeAct;
import com.dalvadex.shangm.act.my.MyWalletWebAct;
import com.dalvadex.shangm.act.my.myinfo.PersonInformationAct;
import com.dalvadex.shangm.act.my.order.MineOrderAct;
import com.dalvadex.shangm.act.my.setting.SettingAct;
import com.dalvadex.shangm.act.recomment.commentList.TripShareCommentFmt;
import com.dalvadex.shangm.db.LoginDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home screen's drawer and the screens its entries open. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	@Test
	public void drawerEntriesOpenTheirScreens() throws Exception {
		HomeRig.start();
		AppRunner.user("13800201001", "小李");
		Activity home = HomeRig.login("13800201001");
		HomeRig.services();
		DrawerLayout dl = home.findViewById(R.id.activity_dl);
		home.findViewById(R.id.iv_head_left).performClick();
		HomeRig.frames(home, 1000);
		NavigationView nav = home.findViewById(R.id.follow_nav);
		assertTrue(dl.isDrawerOpen(nav));
		View header = nav.getHeaderView(0);
		assertTrue(AppRunner.texts(home).contains("小李"));

		int[] entries = {R.id.iv_nav_head, R.id.menu_friend, R.id.menu_action, R.id.menu_wallet, R.id.menu_charge, R.id.menu_oder,
				R.id.menu_setting};
		Class<?>[] screens = {PersonInformationAct.class, ContactsAct.class, TripShareCommentFmt.class, MyWalletWebAct.class,
				ChargeAct.class, MineOrderAct.class, SettingAct.class};
		for (int i = 0; i < entries.length; i++) {
			header.findViewById(entries[i]).performClick();
			Activity screen = AppRunner.startNext();
			AppRunner.idle(500);
			assertEquals(screens[i], screen.getClass());
			assertFalse(screen.isFinishing());
		}
		// The wallet screen's page is the stand-in's wallet of this user.
		header.findViewById(R.id.menu_wallet).performClick();
		String page = new String(HomeRig.get(HomeRig.started(MyWalletWebAct.class).getStringExtra("url")), "UTF-8");
		assertTrue(page.contains("余额 0.00"));
	}

	@Test
	public void guestIsSentToLoginFromTheDrawerButton() throws Exception {
		HomeRig.start();
		Activity home = Robolectric.buildActivity(FollowAct.class).setup().get();
		HomeRig.until("guest token", 10000, () -> LoginDao.getToken(HomeRig.db()) != null);
		HomeRig.services();
		home.findViewById(R.id.iv_head_left).performClick();
		DrawerLayout dl = home.findViewById(R.id.activity_dl);
		assertFalse(dl.isDrawerOpen(home.findViewById(R.id.follow_nav)));
		assertEquals(LoginAct.class, AppRunner.startNext().getClass());
	}
}
