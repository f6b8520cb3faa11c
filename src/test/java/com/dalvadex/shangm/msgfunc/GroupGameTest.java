package com.dalvadex.shangm.msgfunc;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.game.jl.CreateJiAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The games of a live room's game list. */
@RunWith(RobolectricTestRunner.class)
public class GroupGameTest {

	/** A shooting round, then a keeping round in which I dive to where the ball goes: the stand-in counts both and the tips say so. */
	@Test
	public void playsShootThenSaveRounds() throws Exception {
		AppRunner.startBackend();
		ChatAct room = room(Func.login("老李"));
		String stats = Func.myOid() + "@" + room.getIntent().getStringExtra("gno");

		choose(room, "fb");
		Func.until("shooter's goal", 15000, () -> room.gameView != null && room.gameView.footballView != null
				&& room.gameView.footballView.getParent() != null);
		assertEquals("Y", room.gameView.isShot);
		cell(room, 3);
		tip(room, R.drawable.football_shot_w);
		Map<?, ?> st = (Map<?, ?>) ((Map<?, ?>) AppRunner.store("games")).get(stats);
		assertEquals(1, st.get("shootCnt"));

		int goals = (Integer) st.get("goalCnt");
		AppRunner.idle(3000);
		choose(room, "fb");
		Func.until("keeper's goal", 15000, () -> room.gameView.footballView.getParent() != null && room.gameView.isShot == null);
		cell(room, Integer.parseInt(room.gameView.shakeModel.getPos()));
		tip(room, R.drawable.football_fang_s);
		assertEquals(goals + 1, st.get("score"));
	}

	/** Jielong opens CreateJiAct on the stand-in's page; sending its form starts the chain as a jielong message of the room. */
	@Test
	public void startsJielongChain() throws Exception {
		AppRunner.startBackend();
		ChatAct room = room(Func.login("老李"));
		String gno = room.getIntent().getStringExtra("gno");
		choose(room, "jl");
		CreateJiAct page = (CreateJiAct) Func.await(CreateJiAct.class);
		String url = shadowOf((WebView) page.findViewById(R.id.web_help)).getLastLoadedUrl();
		assertTrue(new String(Func.fetch(url), StandardCharsets.UTF_8).contains("<form method=\"post\">"));

		String done = submit(url, "title", "周六品茶接龙", "content", "想来的接上");
		assertTrue(done, done.contains("接龙已发起"));
		assertEquals("500", AppRunner.get(Func.lastMsg(gno), "tp"));
		JsonObject jl = JsonParser.parseString(AppRunner.<String>get(Func.lastMsg(gno), "msg")).getAsJsonObject();
		assertEquals("周六品茶接龙", jl.get("title").getAsString());
		assertEquals(Func.myOid(), jl.get("openId").getAsString());

		// the chain's row opens its sign-up page on the stand-in; a name sent there joins the list that the row shows
		Func.push(gno, "{\"msgTp\":\"sq\"}");
		Func.until("jielong row", 15000, () -> AppRunner.texts(room).contains("周六品茶接龙"));
		Func.clickText(room, "周六品茶接龙");
		url = Func.awaitIntent(CreateJiAct.class).getStringExtra("url");
		assertTrue(url, url.startsWith(room.getString(R.string.http_share_url) + "/god/jielong/jielongBm?jlId="));
		assertTrue(submit(url, "nm", "老张").contains("已报名"));
		assertEquals("想来的接上\n老张", JsonParser.parseString(AppRunner.<String>get(Func.lastMsg(gno), "msg")).getAsJsonObject().get("content").getAsString());
		Func.push(gno, "{\"msgTp\":\"sq\"}");
		Func.until("name in the row", 15000, () -> AppRunner.texts(room).contains("想来的接上\n老张"));
	}

	/** My live room, opened as a chat-list row does. */
	private static ChatAct room(Activity from) throws Exception {
		String gno = Func.group("25", Func.me(), "老李的茶园");
		LoadChatDataUtils.enterRoom(from, gno);
		ChatAct room = (ChatAct) Func.await(ChatAct.class);
		AppRunner.idle(1500);
		return room;
	}

	/** Opens the room's game list and picks the game of this func. */
	private static void choose(ChatAct room, String func) {
		Func.click(room, R.id.ll_redp);
		AppRunner.idle(300);
		RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_list);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		int i = 0;
		while (!func.equals(room.forbidden.getFuncExt().get(i).get("func"))) {
			i++;
		}
		assertTrue(list.getChildAt(i).performClick());
		AppRunner.idle(1000);
	}

	/** Taps goal cell n (1-6). */
	private static void cell(ChatAct room, int n) {
		GridView grid = room.gameView.football_view;
		assertTrue(grid.getAdapter().getView(n - 1, null, grid).findViewById(R.id.tv_text).performClick());
	}

	private static void tip(ChatAct room, int image) {
		Func.until("result tip", 20000, () -> {
			ImageView con = room.findViewById(R.id.football_tip_con);
			return con != null && shadowOf(con.getDrawable()).getCreatedFromResId() == image;
		});
	}

	/** Sends a page's form as the web view would, to the page's own address; returns the answer page. */
	private static String submit(String url, String... kv) throws Exception {
		String page = new String(Func.fetch(url), StandardCharsets.UTF_8);
		StringBuilder body = new StringBuilder();
		java.util.regex.Matcher hidden = java.util.regex.Pattern.compile("name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(page);
		while (hidden.find()) {
			body.append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8")).append('&');
		}
		for (int i = 0; i < kv.length; i += 2) {
			body.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}
}
