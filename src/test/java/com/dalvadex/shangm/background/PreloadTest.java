package com.dalvadex.shangm.background;

import android.app.Activity;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.db.SyGgDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.service.MsgBtnStateBizService;
import com.dalvadex.shangm.service.MsgBtnStatePublicBizService;
import com.dalvadex.shangm.service.MsgBtnStateService;
import com.dalvadex.shangm.service.PushLimitService;
import com.dalvadex.shangm.service.UpdateAdOnceService;
import com.dalvadex.shangm.service.UpdateUserProfileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** After login the button states, expressions, ads and profile are fetched and kept; leaving the app silences pushes. */
@RunWith(RobolectricTestRunner.class)
public class PreloadTest {

	@Test
	public void loginPreloadsConfigurationAndLeavingSilencesPushes() throws Exception {
		Bg.start();
		String[] me = AppRunner.user("13800000001", "小李");
		ActivityController<Activity> home = Bg.home("13800000001");
		AppRunner.idle(2500);
		Bg.run(MsgBtnStateService.class, MsgBtnStateBizService.class, MsgBtnStatePublicBizService.class, UpdateAdOnceService.class,
				UpdateUserProfileService.class);

		assertTrue(Bg.app().getCacheString("MsgBtnState_TAG").contains("\"tname\":\"视频\""));
		assertEquals("15", Bg.app().getCacheString("VDR_RECORED_TIME"));
		assertTrue(Bg.app().getCacheString("BIZ_MsgBtnState_TAG").contains("\"gcid\":\"biz\""));
		assertTrue(Bg.app().getCacheString("PCA_MsgBtnState_TAG_pub").contains("联系客服"));
		assertTrue(SyConfigDao.getData(Bg.db(), "GROUP_EXPRESSION").contains("[微笑]"));
		assertTrue(SyGgDao.getAd(Bg.db(), "ALL").getUrl().endsWith("/files/ad1.html"));
		assertTrue(SyConfigDao.getData(Bg.db(), "USER_TAG").contains("新人"));
		assertEquals("小李", UserProfileDao.getLoginUserInfo(Bg.db()).getNm());
		assertEquals(me[1], UserProfileDao.getLoginUserInfo(Bg.db()).getUoid());

		home.userLeaving();
		Bg.run(PushLimitService.class);
		assertArrayEquals(new int[]{0, 0, 0, 0}, JPushInterface.getSilenceTime(Bg.app()));
		assertEquals("Y", Bg.app().getCacheString(PushLimitService.STOP_PULL));
		assertEquals(1, Bg.logs("background").size());
	}

	/** Offline, leaving the app still marks the pull stopped, without telling the server. */
	@Test
	public void leavingOfflineMarksThePullStoppedWithoutTheServer() throws Exception {
		Bg.start();
		AppRunner.user("13800000001", "小李");
		ActivityController<Activity> home = Bg.home("13800000001");
		Bg.network(false);
		home.userLeaving();
		Bg.run(PushLimitService.class);
		assertEquals("Y", Bg.app().getCacheString(PushLimitService.STOP_PULL));
		AppRunner.idle(500);
		assertEquals(0, Bg.logs("background").size());
	}
}
