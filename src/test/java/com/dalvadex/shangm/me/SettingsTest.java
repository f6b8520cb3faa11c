package com.dalvadex.shangm.me;

import android.widget.ToggleButton;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.my.setting.NotifySlienceAct;
import com.dalvadex.shangm.act.my.setting.PermissionSetAct;
import com.dalvadex.shangm.act.my.setting.SettingAct;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.UserProfileDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The settings: notification silence, who sees my profile, and the update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void setsSilenceAndPrivacyAndFindsAnUpdate() throws Exception {
		FollowAct home = Me.login("13910004101", "孟浩然");
		String token = LoginDao.getToken(Me.db());
		BackendServer.publishVersion(2, "1.1.0", "修复问题", new byte[16]);
		try {
			SettingAct setting = (SettingAct) Me.drawer(home, R.id.menu_setting, SettingAct.class);
			Me.until("update found", 20000, () -> "发现新版本".equals(Me.text(setting, R.id.tv_ver_info)));
			Me.click(setting, R.id.rl_check_update);
			assertTrue(Me.dialogText(), Me.dialogText().startsWith("新版本：1.1.0\n\n更新内容：\n修复问题"));

			Me.click(setting, R.id.rl_language);
			NotifySlienceAct silence = (NotifySlienceAct) Me.await(NotifySlienceAct.class);
			ToggleButton toggle = silence.findViewById(R.id.tgl_btn);
			assertTrue(toggle.performClick());
			Me.until("silenced", 20000, () -> "Y".equals(UserProfileDao.getLoginUserInfo(Me.db()).getIsSilent()));
			assertEquals("Y", Me.profile(token).get("isSilent").getAsString());

			Me.click(setting, R.id.rl_permission);
			PermissionSetAct privacy = (PermissionSetAct) Me.await(PermissionSetAct.class);
			Me.click(privacy, R.id.ll_perm_friend);
			Me.until("privacy saved", 20000, privacy::isFinishing);
			assertEquals("仅好友", Me.text(setting, R.id.tv_permission_type));
			assertEquals("F", Me.profile(token).get("infoOpenStatus").getAsString());
			assertEquals("F", UserProfileDao.getLoginUserInfo(Me.db()).getInfoOpenStatus());
		} finally {
			BackendServer.publishVersion(1, "1.0.0", "", new byte[0]);
		}
	}
}
