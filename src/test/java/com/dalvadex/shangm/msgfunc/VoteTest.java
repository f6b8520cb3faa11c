package com.dalvadex.shangm.msgfunc;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.vote.CreateVoteAct;
import com.dalvadex.shangm.act.chat.mssagefunc.vote.MyCallVoteAct;
import com.dalvadex.shangm.act.chat.mssagefunc.vote.ResultForVoteAct;
import com.dalvadex.shangm.act.chat.viewholder.VoteMessageView;
import com.dalvadex.shangm.act.pay.PaymentChannelAct;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Votes. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {
	private static final String TO_GROUP = "com.dalvadex.shangm.action.ACTION_SEND_MSG_VOTE_TO_PERSON_OR_GROPU";

	/** From the "+" panel a vote with a picture and two options is written, published and shown in the group. */
	@Test
	public void createsVoteAndShowsItInGroup() throws Exception {
		AppRunner.startBackend();
		Activity login = Func.login("老李");
		String gno = Func.group("20", Func.me(), "茶友群", AppRunner.newUser("老王"));
		GroupChatAct chat = Func.open(login, gno);
		Func.panel(chat, "180");
		MyCallVoteAct mine = (MyCallVoteAct) Func.await(MyCallVoteAct.class);
		Func.click(mine, R.id.tv_right_scan);
		CreateVoteAct create = (CreateVoteAct) Func.await(CreateVoteAct.class);
		Func.type(create, R.id.et_vote_content, "周末喝什么茶");
		Func.type(create, R.id.et_vote_option1, "普洱");
		Func.type(create, R.id.et_vote_option2, "红茶");
		addPicture(create);
		Func.click(create, R.id.tv_right);
		Func.until("vote in group", 15000, create::isFinishing);

		Object sent = Func.lastMsg(gno);
		assertEquals("180", AppRunner.get(sent, "tp"));
		JsonObject vote = JsonParser.parseString(AppRunner.<String>get(sent, "msg")).getAsJsonObject();
		assertEquals("周末喝什么茶", vote.get("title").getAsString());
		assertEquals("[\"普洱\",\"红茶\"]", vote.get("ops").toString());
		assertTrue(Func.fetch(vote.get("img").getAsString()).length > 0);
		Func.push(gno);
		assertTrue(AppRunner.texts(chat).toString(), AppRunner.texts(chat).contains("周末喝什么茶"));
		List<?> rows = Func.rows(chat);
		assertTrue(rows.get(rows.size() - 1) instanceof VoteMessageView);
	}

	/**
	 * The checks before publishing, in the app's order (title, picture, options), each with its
	 * message; a vote that costs goes to payment and is not sent into the group while unpaid.
	 */
	@Test
	public void refusesIncompleteVoteAndPaysForCostlyOne() throws Exception {
		AppRunner.startBackend();
		Func.login("老李");
		String gno = Func.group("20", Func.me(), "茶友群", AppRunner.newUser("老王"));
		CreateVoteAct create = Robolectric.buildActivity(CreateVoteAct.class,
				new Intent().putExtra("bcType", TO_GROUP).putExtra("gno", gno)).setup().get();
		Func.click(create, R.id.tv_right);
		assertEquals(Func.str(R.string.lb_mine_vote_input_title), Func.toast());
		Func.type(create, R.id.et_vote_content, "周末喝什么茶");
		Func.click(create, R.id.tv_right);
		assertEquals(Func.str(R.string.lb_mine_vote_commit_image), Func.toast());
		addPicture(create);
		Func.click(create, R.id.tv_right);
		assertEquals(Func.str(R.string.lb_mine_vote_commit_option1), Func.toast());
		Func.type(create, R.id.et_vote_option1, "普洱");
		Func.click(create, R.id.tv_right);
		assertEquals(Func.str(R.string.lb_mine_vote_commit_option2), Func.toast());

		JsonObject seed = (JsonObject) AppRunner.store("seed");
		seed.addProperty("voteFee", 2);
		try {
			Func.type(create, R.id.et_vote_option2, "红茶");
			Func.click(create, R.id.tv_right);
			Intent pay = Func.awaitIntent(PaymentChannelAct.class);
			assertEquals("2.00", AppRunner.get(pay.getSerializableExtra("payData"), "amount"));
			assertTrue(Func.msgs(gno).isEmpty());
		} finally {
			seed.addProperty("voteFee", 0);
		}
	}

	/** My votes are listed from the server, the result page counts the members' votes, and a vote is sent again into the group. */
	@Test
	public void listsMyVotesShowsResultAndResends() throws Exception {
		AppRunner.startBackend();
		Activity login = Func.login("老李");
		Object wang = AppRunner.newUser("老王");
		Object zhang = AppRunner.newUser("老张");
		String gno = Func.group("20", Func.me(), "茶友群", wang, zhang);
		String mid = Func.api(Func.me(), "/god/order/v2/psv", "title", "明天去哪喝茶", "option", "茶馆##公园##",
				"igs", "", "vt", "S", "ot", "2099-01-01 10:00", "rtype", "F").get("mid").getAsString();
		String page = "http://127.0.0.1:" + AppRunner.PORT + "/god/vote/v?mid=" + mid;
		Func.fetch(page + "&oid=" + AppRunner.<String>get(wang, "oid") + "&op=1");
		Func.fetch(page + "&oid=" + AppRunner.<String>get(zhang, "oid") + "&op=1");
		// A vote whose end time has passed.
		String ended = Func.api(Func.me(), "/god/order/v2/psv", "title", "昨天喝了什么", "option", "绿茶##白茶##", "igs", "", "vt", "S",
				"ot", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(System.currentTimeMillis() - 120000)),
				"rtype", "F").get("mid").getAsString();

		GroupChatAct chat = Func.open(login, gno);
		Func.panel(chat, "180");
		MyCallVoteAct mine = (MyCallVoteAct) Func.await(MyCallVoteAct.class);
		Func.until("my votes", 10000, () -> AppRunner.texts(mine).contains("明天去哪喝茶"));
		android.view.View row = row(mine, "明天去哪喝茶");
		// A running vote shows neither "已结束" nor "查看结果".
		assertEquals(android.view.View.GONE, row.findViewById(R.id.tv_my_vote_end).getVisibility());
		assertEquals(android.view.View.GONE, row.findViewById(R.id.tv_my_vote_relult).getVisibility());
		assertTrue(row.findViewById(R.id.ll_vote).performClick());
		ResultForVoteAct result = (ResultForVoteAct) Func.await(ResultForVoteAct.class);
		String shown = new String(Func.fetch(shadowOf((WebView) result.findViewById(R.id.web_help)).getLastLoadedUrl()), "UTF-8");
		assertTrue(shown, shown.contains("公园 <b>2</b>") && shown.contains("共 2 人参与"));
		// The ended one lists as 已结束, and 查看结果 opens its closed result.
		row = row(mine, "昨天喝了什么");
		assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.tv_my_vote_end).getVisibility());
		assertTrue(row.findViewById(R.id.tv_my_vote_relult).performClick());
		result = (ResultForVoteAct) Func.await(ResultForVoteAct.class);
		String url = shadowOf((WebView) result.findViewById(R.id.web_help)).getLastLoadedUrl();
		assertTrue(url, url.contains("mid=" + ended) && new String(Func.fetch(url), "UTF-8").contains("已结束"));

		Func.clickText(mine, Func.str(R.string.lb_mine_vote_group_send));
		Func.until("resent", 10000, () -> {
			try {
				return Func.lastMsg(gno) != null;
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals("180", AppRunner.get(Func.lastMsg(gno), "tp"));
		assertEquals(mid, AppRunner.get(Func.lastMsg(gno), "mid"));
		Func.push(gno);
		assertTrue(AppRunner.texts(chat).toString(), AppRunner.texts(chat).contains("明天去哪喝茶"));
	}

	/** Votes of three options, mine and 老王's, show every option in the group. */
	@Test
	public void showsEveryOptionOfVotesInGroup() throws Exception {
		AppRunner.startBackend();
		Activity login = Func.login("老李");
		Object wang = AppRunner.newUser("老王");
		String gno = Func.group("20", Func.me(), "茶友群", wang);
		for (Object u : new Object[]{Func.me(), wang}) {
			String mid = Func.api(u, "/god/order/v2/psv", "title", "明天去哪喝茶", "option", u == wang ? "绿茶##白茶##乌龙##" : "茶馆##公园##河边##",
					"igs", "", "vt", "S", "ot", "2099-01-01 10:00", "rtype", "F").get("mid").getAsString();
			Func.api(u, "/god/groupMsg/526091", "gno", gno, "mid", mid);
		}
		GroupChatAct chat = Func.open(login, gno);
		Func.push(gno);
		Func.rows(chat);
		List<String> shown = AppRunner.texts(chat);
		assertTrue(shown.toString(), shown.contains("河边") && shown.contains("乌龙"));
	}

	/** The list row that shows the given vote title. */
	private static android.view.View row(Activity list, String title) {
		android.view.View row = Func.findText(list.getWindow().getDecorView(), title);
		while (!(row.getParent() instanceof android.widget.ListView)) {
			row = (android.view.View) row.getParent();
		}
		return row;
	}

	private static void addPicture(CreateVoteAct create) throws Exception {
		Func.grantStorage();
		((GridView) create.findViewById(R.id.gv_image)).getAdapter().getView(0, null, null).findViewById(R.id.iv_img).performClick();
		Func.clickDialog(R.id.tv_album);
		Func.album(create, Func.picture("tea.jpg", 0xff8bc34a));
		AppRunner.idle(300);
	}
}
