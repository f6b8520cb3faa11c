package com.dalvadex.shangm.room;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.setting.ChooseUserAct;
import com.dalvadex.shangm.act.chat.setting.gpsetting.GpSettingAct;
import com.dalvadex.shangm.act.chat.setting.gpsetting.GpSingleSettingAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.db.GpDao;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings of a group and of a one-to-one chat; leaving and dismissing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class GroupSettingsTest {
	@Test
	public void groupAndOneToOneSettingsAreStored() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13700000031", "小李");
		String[] wang = AppRunner.user("13700000032", "老王");
		String gno = AppRunner.api(me[0], "/god/group/193327", "oids", wang[1]).get("gno").getAsString();
		AppRunner.api(me[0], "/god/friend/qjFdScan", "fid", wang[1]);
		FollowAct home = Rig.login("13700000031");
		GpSettingAct settings = (GpSettingAct) Rig.settings(home, "小李、老王", GpSettingAct.class);
		Rig.click(settings, R.id.tv_gp_name);
		Activity edit = Rig.child(settings);
		Rig.type(edit, R.id.et_content, "钓鱼");
		Rig.click(edit, R.id.tv_right);
		assertEquals(edit.getString(R.string.lb_gp_name_edit), ShadowToast.getTextOfLatestToast());
		Rig.type(edit, R.id.et_content, "周末钓鱼群");
		Rig.click(edit, R.id.tv_right);
		Rig.back(settings, edit);
		Rig.click(settings, R.id.ll_gp_nick);
		edit = Rig.child(settings);
		Rig.type(edit, R.id.et_content, "钓鱼小李");
		Rig.click(edit, R.id.tv_right);
		Rig.back(settings, edit);
		settings.findViewById(R.id.tgl_msg_rec_btn).performClick();
		AppRunner.idle(1000);
		assertEquals("周末钓鱼群", ((TextView) settings.findViewById(R.id.tv_gp_name)).getText().toString());
		assertEquals("周末钓鱼群", ((TextView) Rig.chat.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("钓鱼小李", ((TextView) settings.findViewById(R.id.tv_gp_nick)).getText().toString());
		JsonObject info = AppRunner.api(me[0], "/god/group/896566", "gno", gno);
		assertEquals("周末钓鱼群", info.get("nm").getAsString());
		assertEquals("钓鱼小李", info.get("nk").getAsString());
		assertEquals("N", info.get("pushStatus").getAsString());
		// the owner's nav row opens the group's nav page, which the stand-in serves with the group's name
		Rig.click(settings, R.id.ll_choose);
		String nav = Rig.forResult(settings, ChooseUserAct.class).intent.getStringExtra("url");
		assertTrue(nav, nav.startsWith(settings.getString(R.string.http_service_url) + "/god/webGroup/v2/nav?access_token="));
		assertTrue(AppRunner.page(nav).contains("<title>周末钓鱼群</title>"));

		settings.finish();
		GpSingleSettingAct single = (GpSingleSettingAct) Rig.settings(home, "老王", GpSingleSettingAct.class);
		single.findViewById(R.id.tgl_msg_rec_btn).performClick();
		AppRunner.idle(1000);
		String pair = AppRunner.api(me[0], "/god/group/136329", "oids", me[1] + "##" + wang[1]).get("gno").getAsString();
		assertEquals("N", AppRunner.api(me[0], "/god/group/896566", "gno", pair).get("pushStatus").getAsString());
	}

	@Test
	public void leavingAndDismissingRemoveTheGroupAndGoHome() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13700000033", "小李");
		String[] wang = AppRunner.user("13700000034", "老王");
		String theirs = AppRunner.api(wang[0], "/god/group/193327", "oids", me[1]).get("gno").getAsString();
		String mine = AppRunner.api(me[0], "/god/group/193327", "oids", wang[1]).get("gno").getAsString();
		FollowAct home = Rig.login("13700000033");
		GpSettingAct settings = (GpSettingAct) Rig.settings(home, "老王、小李", GpSettingAct.class);
		Rig.click(settings, R.id.tv_del_exit_gp);
		Rig.clickDialog(R.id.tv_sure);
		home = (FollowAct) Rig.await(FollowAct.class);
		AppRunner.idle(1000);
		assertFalse(AppRunner.texts(home).contains("老王、小李"));
		assertFalse(AppRunner.api(wang[0], "/god/group/896566", "gno", theirs).toString().contains(me[1]));

		settings = (GpSettingAct) Rig.settings(home, "小李、老王", GpSettingAct.class);
		Rig.click(settings, R.id.tv_del_exit_gp);
		Rig.clickDialog(R.id.tv_sure);
		home = (FollowAct) Rig.await(FollowAct.class);
		AppRunner.idle(1000);
		assertFalse(AppRunner.texts(home).contains("小李、老王"));
		assertTrue(AppRunner.api(wang[0], "/god/group/896566", "gno", mine).get("error").getAsString().startsWith("-"));
	}

	@Test
	public void aMemberGetsNoOwnerControls() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13700000035", "小李");
		String[] wang = AppRunner.user("13700000036", "老王");
		AppRunner.api(wang[0], "/god/group/193327", "oids", me[1]);
		FollowAct home = Rig.login("13700000035");
		GpSettingAct settings = (GpSettingAct) Rig.settings(home, "老王、小李", GpSettingAct.class);
		assertEquals(settings.getString(R.string.lb_del_and_exit_gp), ((TextView) settings.findViewById(R.id.tv_del_exit_gp)).getText().toString());
		Rig.click(settings, R.id.tv_gp_name);
		assertEquals(0, ((android.widget.GridView) settings.findViewById(R.id.gv_admin)).getCount());
		Rig.click(settings, R.id.ll_all_mem);
		Activity list = Rig.await(com.dalvadex.shangm.act.chat.setting.gpsetting.contacts.RemoveMemListAct.class);
		AppRunner.idle(1000);
		android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		Rig.longClickText(list, "老王");
		assertEquals(before, org.robolectric.shadows.ShadowDialog.getLatestDialog());
		assertEquals(null, Rig.nextActivity());
	}

	/** Leaving the group-name editor by the back key keeps the old name on screen, in the db and on the server. */
	@Test
	public void backInTheNameEditorKeepsTheOldName() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13700000037", "小李");
		String[] wang = AppRunner.user("13700000038", "老王");
		String gno = AppRunner.api(me[0], "/god/group/193327", "oids", wang[1]).get("gno").getAsString();
		FollowAct home = Rig.login("13700000037");
		GpSettingAct settings = (GpSettingAct) Rig.settings(home, "小李、老王", GpSettingAct.class);
		Rig.click(settings, R.id.tv_gp_name);
		Activity edit = Rig.child(settings);
		Rig.type(edit, R.id.et_content, "周末钓鱼群");
		edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Rig.back(settings, edit);
		AppRunner.idle(1000);
		assertEquals("小李、老王", ((TextView) settings.findViewById(R.id.tv_gp_name)).getText().toString());
		assertEquals("小李、老王", GpDao.getSyGp(Rig.app().db, gno).getNm());
		assertEquals("小李、老王", AppRunner.api(me[0], "/god/group/896566", "gno", gno).get("nm").getAsString());
	}
}
