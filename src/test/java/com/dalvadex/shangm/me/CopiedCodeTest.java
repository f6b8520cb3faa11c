package com.dalvadex.shangm.me;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.my.setting.SettingAct;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.model.AppConfig;
import com.dalvadex.shangm.model.contacts.MyFriend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A friend or group code copied in another app opens the profile or the room when a screen of the app resumes (here the settings). */
@RunWith(RobolectricTestRunner.class)
public class CopiedCodeTest {
	static ClipboardManager clipboard() {
		return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/** Another app copies text; back in the app the user opens the settings screen from the drawer. */
	static void copyAndResume(FollowAct home, String text) throws Exception {
		clipboard().setPrimaryClip(ClipData.newPlainText(null, text));
		Me.drawer(home, R.id.menu_setting, SettingAct.class);
	}

	/** The showing dialog that offers a live room (GpDialogUtils.showLiveDialog), or null. */
	static Dialog liveRoomOffer() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.rl_live_bg) != null) {
				return d;
			}
		}
		return null;
	}

	static String clip() {
		CharSequence t = clipboard().getPrimaryClip().getItemAt(0).getText();
		return t == null ? null : t.toString();
	}

	@Test
	public void aCopiedFriendCodeOpensTheProfile() throws Exception {
		AppRunner.startBackend();
		String[] du = AppRunner.user("13910010102", "杜牧");
		String duNo = Me.profile(du[0]).get("bno").getAsString();
		AppRunner.user("13910010101", "杜甫");
		FollowAct home = Me.login("13910010101");
		copyAndResume(home, "复制这条消息 ^$" + duNo + "$^ 打开商盟加我好友");
		FriendInfoAct friend = (FriendInfoAct) Me.await(FriendInfoAct.class);
		assertEquals(du[1], ((MyFriend) friend.getIntent().getSerializableExtra("myFriend")).getOid());
		assertNull(clip());
	}

	@Test
	public void aCopiedGroupCodeOffersTheRoomOnlyPastTheCounters() throws Exception {
		FollowAct home = Me.login("13910010201", "杜甫");
		copyAndResume(home, "复制这条消息 #$" + FeedTest.ROOM + "$# 来商盟直播间");
		AppRunner.idle(1500);
		assertNull(clip());
		assertNull(liveRoomOffer());

		for (String k : new String[]{AppConfig.FIR_COUNT, AppConfig.SEC_COUNT, AppConfig.THI_COUNT}) {
			AppConfig c = new AppConfig();
			c.setConfKey(k);
			c.setConfVal("2");
			SyConfigDao.save(Me.db(), c);
		}
		copyAndResume(home, "复制这条消息 #$" + FeedTest.ROOM + "$# 来商盟直播间");
		Me.until("room offered", 20000, () -> liveRoomOffer() != null);
		assertEquals("社群号：" + FeedTest.ROOM, ((android.widget.TextView) liveRoomOffer().findViewById(R.id.tv_bt_gno)).getText().toString());
		assertTrue(liveRoomOffer().findViewById(R.id.rl_live_bg).performClick());
		assertEquals(FeedTest.ROOM, Me.await(ChatAct.class).getIntent().getStringExtra("gno"));
	}
}
