package com.dalvadex.shangm.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.TextToast;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.game.CreateGameAct;
import com.dalvadex.shangm.act.chat.mssagefunc.location.CreateLocationAct;
import com.dalvadex.shangm.act.chat.mssagefunc.news.CreateNewsAct;
import com.dalvadex.shangm.act.chat.mssagefunc.reward.SendRewardAct;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.PublishPhotoAct;
import com.dalvadex.shangm.act.chat.mssagefunc.video.VideoRecordAct;
import com.dalvadex.shangm.act.chat.mssagefunc.vote.MyCallVoteAct;
import com.dalvadex.shangm.act.chat.send.BtnWebAct;
import com.dalvadex.shangm.model.group.MsgBtnState;
import com.dalvadex.shangm.service.MsgBtnStateBizService;
import com.dalvadex.shangm.service.MsgBtnStatePublicBizService;
import com.dalvadex.shangm.service.MsgBtnStateService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "+" panel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToast.class)
public class PanelTest {

	private static void openPanel(GroupChatAct chat) {
		chat.findViewById(R.id.iv_more_type).performClick();
		AppRunner.idle(600);
	}

	/** The panel's button for this message type, or null. */
	private static View button(GroupChatAct chat, String tp) {
		return ChatRun.tagged(chat.findViewById(R.id.ll_push), t -> t instanceof MsgBtnState && tp.equals(((MsgBtnState) t).getTp()));
	}

	/** The message types the panel's function grid shows. */
	private static Set<String> shownTypes(GroupChatAct chat) {
		Set<String> tps = new TreeSet<>();
		for (String tp : Arrays.asList("10", "230", "60", "160", "30", "110", "90", "180")) {
			if (button(chat, tp) != null) {
				tps.add(tp);
			}
		}
		return tps;
	}

	/** The panel shows the buttons the stand-in's config enables, each opens its function, and a business button its page. */
	@Test
	public void showsConfiguredButtonsThatOpenTheirFunctions() throws Exception {
		AppRunner.startBackend();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Activity home = ChatRun.login("小李");
		ChatRun.runServices(MsgBtnStateService.class, MsgBtnStateBizService.class, MsgBtnStatePublicBizService.class);
		AppRunner.idle(1500);
		String gno = ChatRun.newGroup("20", AppRunner.newUser("老王"), "茶友群", ChatRun.me());
		GroupChatAct chat = ChatRun.open(home, gno);

		openPanel(chat);
		assertEquals(new TreeSet<>(Arrays.asList("10", "230", "60", "160", "30", "110", "90", "180")), shownTypes(chat));
		Map<String, Class<? extends Activity>> opens = new LinkedHashMap<>();
		opens.put("10", PublishPhotoAct.class);
		opens.put("230", VideoRecordAct.class);
		opens.put("60", CreateGameAct.class);
		opens.put("160", SendRewardAct.class);
		opens.put("30", CreateLocationAct.class);
		opens.put("90", CreateNewsAct.class);
		opens.put("180", MyCallVoteAct.class);
		for (Map.Entry<String, Class<? extends Activity>> e : opens.entrySet()) {
			openPanel(chat);
			button(chat, e.getKey()).performClick();
			AppRunner.idle(300);
			assertNotNull(ChatRun.started(e.getValue()));
		}

		openPanel(chat);
		chat.findViewById(R.id.ll_ent_cmt).performClick();
		AppRunner.idle(500);
		button(chat, "9999002").performClick();
		assertEquals("http://127.0.0.1:" + AppRunner.PORT + "/files/biz.html", ChatRun.started(BtnWebAct.class).getStringExtra("url"));
	}

	/** A config that arrives while the chat is open fills the panel, without the buttons it hides. */
	@Test
	public void configArrivingLaterFillsPanelWithoutHiddenButtons() throws Exception {
		AppRunner.startBackend();
		for (JsonElement b : ((JsonObject) AppRunner.store("seed")).getAsJsonObject("buttons").getAsJsonObject("gp").getAsJsonArray("gmts")) {
			if ("180".equals(b.getAsJsonObject().get("tp").getAsString())) {
				b.getAsJsonObject().addProperty("ost", "H");
			}
		}
		Activity home = ChatRun.login("小李");
		String gno = ChatRun.newGroup("20", AppRunner.newUser("老王"), "茶友群", ChatRun.me());
		GroupChatAct chat = ChatRun.open(home, gno);
		ChatRun.runServices(MsgBtnStateService.class);
		AppRunner.idle(1500);
		openPanel(chat);
		assertEquals(new TreeSet<>(Arrays.asList("10", "230", "60", "160", "30", "110", "90")), shownTypes(chat));
	}

	/** A business button's page, moved on to its next step, is still on that step when the user leaves the screen and comes back. */
	@Test
	public void businessPageKeepsItsStepWhenShownAgain() throws Exception {
		AppRunner.startBackend();
		String biz = "http://127.0.0.1:" + AppRunner.PORT + "/files/biz.html";
		ActivityController<BtnWebAct> page = Robolectric.buildActivity(BtnWebAct.class,
				new Intent(RuntimeEnvironment.getApplication(), BtnWebAct.class).putExtra("url", biz)).setup();
		WebView web = page.get().findViewById(R.id.web_help);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, biz + "?step=2");
		page.pause().stop().restart().start().resume();
		assertEquals(biz + "?step=2", shadowOf(web).getLastLoadedUrl());
	}

	/** A form sent on the business page (seen by the page's worker thread) closes the page with the notice, on the screen's own thread. */
	@Test
	public void sentFormClosesBusinessPageFromScreenThread() throws Exception {
		AppRunner.startBackend();
		String base = "http://127.0.0.1:" + AppRunner.PORT;
		BtnWebAct page = Robolectric.buildActivity(BtnWebAct.class,
				new Intent(RuntimeEnvironment.getApplication(), BtnWebAct.class).putExtra("url", base + "/files/biz.html")).setup().get();
		WebView web = page.findViewById(R.id.web_help);
		ShadowToast.reset();
		Thread worker = new Thread(() -> shadowOf(web).getWebViewClient().shouldInterceptRequest(web, base + "/app/gp/v2/saveGdPay"));
		worker.start();
		worker.join();
		assertFalse(page.isFinishing());
		AppRunner.idle(300);
		assertTrue(page.isFinishing());
		assertEquals("信息提交成功", ShadowToast.getTextOfLatestToast());
	}
}
