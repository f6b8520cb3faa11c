package com.dalvadex.shangm.room;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.follow.CreateLrAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.pay.PaymentChannelAct;
import com.dalvadex.shangm.act.web.TourNewsWebActivity;
import com.dalvadex.shangm.model.pay.Payment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A live room is named, given a photo and a phone, and created (no fee) or held at payment (fee due); its tips page opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CreateRoomTest {
	private static final String NAME = "老张的茶叶直播间欢迎光临";
	private String[] me;

	private CreateLrAct createScreen() throws Exception {
		AppRunner.startBackend();
		me = AppRunner.user("13700000001", "老张");
		FollowAct home = Rig.login("13700000001");
		Rig.click(home, R.id.ll_top_create_lr);
		CreateLrAct create = (CreateLrAct) Rig.await(CreateLrAct.class);
		AppRunner.idle(500);
		return create;
	}

	/** Picks a picture through the grid's add cell and the album, as the user does. */
	private static void addPicture(CreateLrAct create) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GridView grid = create.findViewById(R.id.gv_room);
		grid.getChildAt(0).findViewById(R.id.iv_img).performClick();
		Rig.clickDialog(R.id.tv_album);
		Intent pick = Rig.forResult(create, null).intent;
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent picked = new Intent().putStringArrayListExtra("IMG_LIST", new ArrayList<>(Arrays.asList(Rig.picture("tea.jpg", 0xff8bc34a))));
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, picked);
		AppRunner.idle(2000);
	}

	@Test
	public void createsRoomAndEntersIt() throws Exception {
		CreateLrAct create = createScreen();
		// the tips: the title of the stand-in's page on the screen, and the page itself in the web screen
		TextView tip = create.findViewById(R.id.tv_top_tip);
		Rig.until("tips title", 15000, () -> "创建直播间须知".equals(tip.getText().toString()));
		Rig.click(create, R.id.tv_top_tip);
		String tips = shadowOf((WebView) Rig.await(TourNewsWebActivity.class).findViewById(R.id.wv)).getLastLoadedUrl();
		assertEquals(create.getString(R.string.http_share_url) + "/room_create.html?fromApp=android", tips);
		assertTrue(AppRunner.page(tips).contains("联系电话只能填写数字"));
		Rig.type(create, R.id.et_room_describe, NAME);
		Rig.type(create, R.id.et_room_phone, "13700000001");
		addPicture(create);
		Rig.click(create, R.id.tv_right);
		ChatAct room = (ChatAct) Rig.await(ChatAct.class);
		AppRunner.idle(1000);
		assertTrue(AppRunner.texts(room).contains(NAME));
		JsonObject made = AppRunner.api(me[0], "/god/group/gGpb", "gno", room.gno);
		assertEquals(me[1], made.get("oid").getAsString());
		assertEquals(1, made.getAsJsonArray("igs").size());
		assertTrue(made.getAsJsonArray("igs").get(0).getAsString().endsWith(".jpg"));
	}

	@Test
	public void feeDueStopsAtPaymentUntilPaid() throws Exception {
		CreateLrAct create = createScreen();
		BackendServer.setFee("roomFee", 30);
		Rig.type(create, R.id.et_room_describe, NAME);
		addPicture(create);
		Rig.click(create, R.id.tv_right);
		Rig.until("fee dialog", 15000, () -> create.getString(R.string.lb_create_room_free, "30.00").equals(Rig.dialogText()));
		Rig.clickDialog(R.id.tv_sure);
		Payment pay = (Payment) Rig.await(PaymentChannelAct.class).getIntent().getSerializableExtra("payData");
		assertEquals("RM", pay.getTp());
		assertEquals("-1", AppRunner.api(me[0], "/god/groupLiveRoom/276129", "oc", pay.getOc()).get("error").getAsString());

		assertTrue(BackendServer.markPaid(pay.getOc()));
		LocalBroadcastManager.getInstance(create).sendBroadcast(new Intent("com.dalvadex.shangm.action.ACTION_CREATE_ROOM_PAY").putExtra("oc", pay.getOc()));
		ChatAct room = (ChatAct) Rig.await(ChatAct.class);
		AppRunner.idle(1000);
		assertTrue(AppRunner.texts(room).contains(NAME));
	}

	@Test
	public void refusesShortNameMissingPictureAndNonNumericPhone() throws Exception {
		CreateLrAct create = createScreen();
		Rig.type(create, R.id.et_room_describe, "老张的茶");
		Rig.click(create, R.id.tv_right);
		assertEquals(create.getString(R.string.msg_live_name_at_least_10), ShadowToast.getTextOfLatestToast());
		Rig.type(create, R.id.et_room_describe, NAME);
		Rig.click(create, R.id.tv_right);
		assertEquals(create.getString(R.string.lb_create_room_commit_image), ShadowToast.getTextOfLatestToast());
		addPicture(create);
		Rig.type(create, R.id.et_room_phone, "137-0000");
		Rig.click(create, R.id.tv_right);
		assertEquals("请填写数字", ShadowToast.getTextOfLatestToast());
		AppRunner.idle(1500);
		assertNull(Rig.nextActivity());
	}
}
