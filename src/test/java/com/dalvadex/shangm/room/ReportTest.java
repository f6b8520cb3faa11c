package com.dalvadex.shangm.room;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.setting.gpsetting.GpSettingAct;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.web.ReportWebAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A group, a user and a message are reported on the report page, which names what is reported. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ReportTest {
	@Test
	public void reportsGroupUserAndMessage() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13700000071", "小李");
		String[] wang = AppRunner.user("13700000072", "老王");
		String gno = AppRunner.api(me[0], "/god/group/193327", "oids", wang[1]).get("gno").getAsString();
		String gmid = AppRunner.api(wang[0], "/god/groupMsg/133865", "gno", gno, "text", "加我微信买便宜货").get("gmid").getAsString();
		FollowAct home = Rig.login("13700000071");
		Rig.clickText(home, "小李、老王");
		Activity chat = Rig.await(GroupChatAct.class);
		AppRunner.idle(1500);
		Rig.longClickText(chat, "加我微信买便宜货");
		Rig.clickDialog(R.id.tv_report);
		assertReports(Rig.await(ReportWebAct.class), gmid, "80");

		Rig.click(chat, R.id.iv_right);
		GpSettingAct settings = (GpSettingAct) Rig.await(GpSettingAct.class);
		AppRunner.idle(1000);
		Rig.click(settings, R.id.ll_report);
		assertReports(Rig.await(ReportWebAct.class), gno, "group");

		android.widget.GridView heads = settings.findViewById(R.id.gv_head);
		heads.performItemClick(heads.getChildAt(1), 1, 1);
		Activity friend = Rig.await(FriendInfoAct.class);
		AppRunner.idle(1000);
		Rig.click(friend, R.id.iv_right);
		Rig.clickDialog(R.id.tv_report);
		assertReports(Rig.await(ReportWebAct.class), wang[1], "user");
	}

	private static void assertReports(Activity report, String what, String type) {
		Uri url = Uri.parse(shadowOf((WebView) findWeb(report.getWindow().getDecorView())).getLastLoadedUrl());
		assertEquals(what, url.getQueryParameter("gmid"));
		assertEquals(type, url.getQueryParameter("rtype"));
		report.finish();
	}

	private static android.view.View findWeb(android.view.View v) {
		if (v instanceof WebView) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View w = findWeb(((android.view.ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}
}
