package com.dalvadex.shangm.msgfunc;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.game.CreateGameAct;
import com.dalvadex.shangm.act.chat.mssagefunc.game.GameTakeAct;
import com.dalvadex.shangm.act.chat.viewholder.GameMessageView;
import com.dalvadex.shangm.act.my.Charge.ChargeAct;
import com.dalvadex.shangm.act.web.RedPacketWebActivity;
import com.dalvadex.shangm.model.group.SyLR;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.nio.charset.StandardCharsets;
import java.util.Map;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rock-paper-scissors red packet. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/** I put 2 from my balance into a one-share packet with "rock", paying with my pay password; it shows in the group. */
	@Test
	public void createsPaidPacketInGroup() throws Exception {
		AppRunner.startBackend();
		Activity login = Func.login("老李");
		String gno = Func.group("20", Func.me(), "茶友群", AppRunner.newUser("老王"));
		Func.payPasswordIs(Func.me(), "246810");
		Func.topUp(Func.me(), "R1");
		GroupChatAct chat = Func.open(login, gno);
		Func.panel(chat, "60");
		CreateGameAct create = (CreateGameAct) Func.await(CreateGameAct.class);
		AppRunner.idle(1000);
		Func.type(create, R.id.et_amount_id, "2");
		Func.type(create, R.id.et_rps_count_id, "1");
		Func.type(create, R.id.et_rps_note_id, "来猜拳");
		Func.click(create, R.id.et_rps_rock_id);
		Func.click(create, R.id.tv_send_rps_id);
		Func.payPassword(create, "246810");
		Func.until("packet sent", 10000, create::isFinishing);

		assertEquals("120", AppRunner.get(Func.lastMsg(gno), "tp"));
		assertEquals(8.0, AppRunner.<Double>get(Func.me(), "coin"), 0.001);
		Map<?, ?> packet = (Map<?, ?>) ((Map<?, ?>) AppRunner.store("redPackets")).get(AppRunner.get(Func.lastMsg(gno), "mid"));
		assertEquals(1, packet.get("ptype"));
		AppRunner.idle(1000);
		boolean shown = false;
		for (RecyclerView.ViewHolder h : Func.rows(chat)) {
			shown |= h instanceof GameMessageView;
		}
		assertTrue(AppRunner.texts(chat).toString(), shown && AppRunner.texts(chat).contains("来猜拳"));
	}

	/** 老王's packet ("rock") is taken with "paper" in GameTakeAct: I win its amount and the result page says so. */
	@Test
	public void takesPacketAndSeesOutcome() throws Exception {
		AppRunner.startBackend();
		Activity login = Func.login("老李");
		Object wang = AppRunner.newUser("老王");
		String gno = Func.group("20", Func.me(), "茶友群", wang);
		Func.payPasswordIs(wang, "135790");
		Func.topUp(wang, "R1");
		Func.api(wang, "/base/pay/v2/dCkPa", "pwp", Func.md5("135790"));
		JsonObject conf = Func.api(wang, "/god/rPaper/191252", "gno", gno);
		assertEquals("0", Func.api(wang, "/god/rPaper/521257", "gno", gno, "ptype", "1", "rwds", "2", "mcnt", "1", "nt", "来猜拳",
				"sign", conf.get("sign").getAsString(), "lts", conf.get("lts").getAsString()).get("error").getAsString());

		GroupChatAct chat = Func.open(login, gno);
		GameMessageView row = null;
		for (RecyclerView.ViewHolder h : Func.rows(chat)) {
			if (h instanceof GameMessageView) {
				row = (GameMessageView) h;
			}
		}
		assertNotNull("no packet row", row);
		assertTrue(row.ll_rp_left.performClick());
		Func.await(GameTakeAct.class);
		AppRunner.idle(1000);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.et_rps_paper_id).performClick());
		RedPacketWebActivity result = (RedPacketWebActivity) Func.await(RedPacketWebActivity.class);
		String page = new String(Func.fetch(shadowOf((WebView) result.findViewById(R.id.wv)).getLastLoadedUrl()), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("老李 出布，赢了"));
		assertEquals(2.0, AppRunner.<Double>get(Func.me(), "coin"), 0.001);
	}

	/** The amount, hand and count checks, each with the app's message, and a balance too small, which leads to ChargeAct. */
	@Test
	public void refusesIncompletePacketAndShortBalance() throws Exception {
		AppRunner.startBackend();
		Func.login("老李");
		String gno = Func.group("20", Func.me(), "茶友群", AppRunner.newUser("老王"));
		SyLR gp = new SyLR();
		gp.setGno(gno);
		gp.setTp("20");
		CreateGameAct create = Robolectric.buildActivity(CreateGameAct.class,
				new Intent().putExtra("gno", gno).putExtra("gp", gp).putExtra("tp", "20")).setup().get();
		AppRunner.idle(1000);
		Func.click(create, R.id.tv_send_rps_id);
		assertEquals(Func.str(R.string.lb_please_fill_in_money), Func.toast());
		Func.type(create, R.id.et_amount_id, "2");
		Func.type(create, R.id.et_rps_count_id, "3");
		Func.click(create, R.id.tv_send_rps_id);
		assertEquals(Func.str(R.string.lb_please_fill_in_count_correct), Func.toast());
		Func.type(create, R.id.et_rps_count_id, "1");
		Func.click(create, R.id.tv_send_rps_id);
		assertEquals(Func.str(R.string.lb_red_tip), Func.toast());
		Func.click(create, R.id.et_rps_paper_id);
		Func.click(create, R.id.tv_send_rps_id);
		Func.awaitIntent(ChargeAct.class);
		assertTrue(Func.msgs(gno).isEmpty());
	}

	/** A decimal amount typed with the keyboard up: when the keyboard hides, the send button shows it in points. */
	@Test
	public void showsDecimalAmountInPointsWhenKeyboardHides() throws Exception {
		AppRunner.startBackend();
		Activity login = Func.login("老李");
		String gno = Func.group("20", Func.me(), "茶友群", AppRunner.newUser("老王"));
		GroupChatAct chat = Func.open(login, gno);
		Func.panel(chat, "60");
		CreateGameAct create = (CreateGameAct) Func.await(CreateGameAct.class);
		AppRunner.idle(1000);
		Display display = ShadowDisplay.getDefaultDisplay();
		int height = display.getHeight();
		ViewTreeObserver window = create.getWindow().getDecorView().getViewTreeObserver();
		shadowOf(display).setHeight(height / 2); // the keyboard comes up over the lower half
		window.dispatchOnGlobalLayout();
		Func.type(create, R.id.et_amount_id, "8.11");
		shadowOf(display).setHeight(height); // and hides
		window.dispatchOnGlobalLayout();
		AppRunner.idle(300);
		assertEquals("发 8110 积分", ((TextView) create.findViewById(R.id.tv_send_rps_id)).getText().toString());
	}
}
