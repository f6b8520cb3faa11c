package com.dalvadex.shangm.room;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.PublishPhotoAct;
import com.dalvadex.shangm.act.chat.setting.ChooseUserAct;
import com.dalvadex.shangm.act.chat.setting.EditLiveRoomBgAct;
import com.dalvadex.shangm.act.chat.setting.LiveRoomSettingAct;
import com.dalvadex.shangm.act.chat.setting.gpsetting.GpPaymentAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.pay.PaymentChannelAct;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.model.pay.Payment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The live-room settings: name, nickname, intro picture, background, push, creator-only speaking, notices, entry fee. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class LiveRoomSettingsTest {
	private String[] me, fan;
	private String gno;
	private ChatAct room;

	/** The settings of a live room with a fan, as the owner (or, made an admin, the fan) sees them. */
	private LiveRoomSettingAct roomSettings(boolean asAdmin) throws Exception {
		AppRunner.startBackend();
		Rig.grantStorage();
		me = AppRunner.user("13700000081", "小李");
		fan = AppRunner.user("13700000082", "老王");
		gno = Rig.room(me[0], "小李的水果直播间欢迎光临");
		AppRunner.api(fan[0], "/god/group/973538", "gno", gno, "oids", fan[1]);
		if (asAdmin) {
			AppRunner.api(me[0], "/god/group/757957", "gno", gno, "adminIds", fan[1]);
		}
		FollowAct home = Rig.login(asAdmin ? "13700000082" : "13700000081");
		Rig.clickText(home, "小李的水果直播间欢迎光临");
		room = (ChatAct) Rig.await(ChatAct.class);
		AppRunner.idle(1000);
		Rig.click(room, R.id.iv_setting);
		LiveRoomSettingAct settings = (LiveRoomSettingAct) Rig.await(LiveRoomSettingAct.class);
		AppRunner.idle(1000);
		return settings;
	}

	@Test
	public void renamesRoomSetsMyNicknameAndAddsAnIntroPicture() throws Exception {
		LiveRoomSettingAct settings = roomSettings(false);
		Rig.click(settings, R.id.tv_gp_name);
		Activity edit = Rig.child(settings);
		Rig.type(edit, R.id.et_content, "小李的热带水果直播间");
		Rig.click(edit, R.id.tv_right);
		Rig.back(settings, edit);
		Rig.click(settings, R.id.ll_gp_nick);
		edit = Rig.child(settings);
		Rig.type(edit, R.id.et_content, "水果小李");
		Rig.click(edit, R.id.tv_right);
		Rig.back(settings, edit);
		assertEquals("小李的热带水果直播间", ((TextView) settings.findViewById(R.id.tv_gp_name)).getText().toString());
		assertEquals("小李的热带水果直播间", ((TextView) room.findViewById(R.id.tv_gp_nm)).getText().toString());
		assertEquals("水果小李", ((TextView) settings.findViewById(R.id.tv_gp_nick)).getText().toString());
		JsonObject info = AppRunner.api(me[0], "/god/group/896566", "gno", gno);
		assertEquals("小李的热带水果直播间", info.get("nm").getAsString());
		assertEquals("水果小李", info.get("nk").getAsString());
		// the owner's nav row opens the room's nav page, which the stand-in serves with the room's name
		Rig.click(settings, R.id.ll_choose);
		String nav = Rig.forResult(settings, ChooseUserAct.class).intent.getStringExtra("url");
		assertTrue(nav, nav.startsWith(settings.getString(R.string.http_service_url) + "/god/webGroup/v2/nav?access_token="));
		assertTrue(AppRunner.page(nav).contains("<title>小李的热带水果直播间</title>"));

		GridView pics = settings.findViewById(R.id.gv_intr_pics);
		pics.getAdapter().getView(0, null, pics).findViewById(R.id.iv_img).performClick();
		Activity pick = Rig.await(PublishPhotoAct.class);
		Rig.clickDialog(R.id.tv_album);
		Rig.album(pick, Rig.picture("lychee.jpg", 0xffe91e63));
		Rig.until("intro picture shown", 20000, () -> settings.gpInfo.getIgs() != null && settings.gpInfo.getIgs().size() == 1
				&& settings.gpInfo.getIgs().get(0).equals(pics.getAdapter().getItem(0)));
		assertEquals(settings.gpInfo.getIgs().get(0), AppRunner.api(me[0], "/god/group/896566", "gno", gno).getAsJsonArray("igs").get(0).getAsString());
	}

	/** The background row is an admin's (the owner's screen hides it). */
	@Test
	public void anAdminSetsTheBackground() throws Exception {
		LiveRoomSettingAct settings = roomSettings(true);
		Rig.click(settings, R.id.ll_chat_bg);
		Activity bg = Rig.await(EditLiveRoomBgAct.class);
		Rig.click(bg, R.id.tv_right);
		Rig.clickDialog(R.id.tv_album);
		Rig.album(bg, Rig.picture("stall.jpg", 0xff4caf50));
		AppRunner.idle(800);
		Rig.click(bg, R.id.rl_set);
		Rig.until("background stored", 20000, () -> GpDao.getSyGp(Rig.app().db, gno).getBg() != null
				&& GpDao.getSyGp(Rig.app().db, gno).getBg().startsWith("http"));
		assertEquals(GpDao.getSyGp(Rig.app().db, gno).getBg(),
				AppRunner.api(me[0], "/god/group/896566", "gno", gno).getAsJsonObject("notice").get("bg").getAsString());
	}

	@Test
	public void permissionsAreStoredAndNoticesGoToPayment() throws Exception {
		LiveRoomSettingAct settings = roomSettings(false);
		settings.findViewById(R.id.tgl_msg_rec_btn).performClick();
		AppRunner.idle(800);
		settings.findViewById(R.id.tgl_forbid_send_msg_btn).performClick();
		AppRunner.idle(800);
		JsonObject info = AppRunner.api(me[0], "/god/group/896566", "gno", gno);
		assertEquals("N", info.get("pushStatus").getAsString());
		assertEquals("Y", info.get("creatorOnly").getAsString());
		assertEquals("-2", AppRunner.api(fan[0], "/god/groupMsg/133865", "gno", gno, "text", "有人吗").get("error").getAsString());

		Rig.click(settings, R.id.ll_group_wxservice);
		Intent pay = Rig.forResult(settings, PaymentChannelAct.class).intent;
		assertEquals("PD", ((Payment) pay.getSerializableExtra("payData")).getTp());
	}

	@Test
	public void setsTheEntryFeeNewMembersPay() throws Exception {
		LiveRoomSettingAct settings = roomSettings(false);
		Rig.click(settings, R.id.ll_pay);
		Activity fee = Rig.await(GpPaymentAct.class);
		AppRunner.idle(500);
		Rig.type(fee, R.id.et_group_id, "10000");
		Rig.click(fee, R.id.tv_right);
		assertEquals(fee.getString(R.string.lb_reward_not_more_9999), ShadowToast.getTextOfLatestToast());
		Rig.type(fee, R.id.et_group_id, "25");
		Rig.click(fee, R.id.tv_right);
		Rig.until("saved", 10000, fee::isFinishing);
		assertEquals(25000, AppRunner.api(me[0], "/god/group/896566", "gno", gno).get("ePrice").getAsInt());
		Rig.until("room info reloaded", 10000, () -> settings.gpInfo.getePrice() == 25000);
		Rig.click(settings, R.id.ll_pay);
		fee = Rig.await(GpPaymentAct.class);
		assertEquals("25", ((EditText) fee.findViewById(R.id.et_group_id)).getText().toString());
		String[] late = AppRunner.user("13700000083", "老刘");
		assertEquals("N", AppRunner.api(late[0], "/god/group/gGpb", "gno", gno).get("ep").getAsString());
	}

	/** A fee of 100 reopens as 100, so saving it again keeps 100. */
	@Test
	public void aFeeOfAHundredReopensAsAHundred() throws Exception {
		LiveRoomSettingAct settings = roomSettings(false);
		Rig.click(settings, R.id.ll_pay);
		Activity fee = Rig.await(GpPaymentAct.class);
		Rig.type(fee, R.id.et_group_id, "100");
		Rig.click(fee, R.id.tv_right);
		Rig.until("saved", 10000, fee::isFinishing);
		Rig.until("room info reloaded", 10000, () -> settings.gpInfo.getePrice() == 100000);
		Rig.click(settings, R.id.ll_pay);
		fee = Rig.await(GpPaymentAct.class);
		assertEquals("100", ((EditText) fee.findViewById(R.id.et_group_id)).getText().toString());
		Rig.click(fee, R.id.tv_right);
		Rig.until("saved again", 10000, fee::isFinishing);
		assertEquals(100000, AppRunner.api(me[0], "/god/group/896566", "gno", gno).get("ePrice").getAsInt());
	}
}
