package com.dalvadex.shangm.msgfunc;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.news.CreateNewsAct;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.news.NewsMsg;
import com.dalvadex.shangm.service.ShareNewsCommitService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A web link (news) shared into a group. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/** A page's title and image are fetched from its URL, a tag is added, and the link is posted and shown in the group. */
	@Test
	public void sharesPageWithTitleImageAndTag() throws Exception {
		AppRunner.startBackend();
		Activity login = Func.login("老李");
		String gno = Func.group("20", Func.me(), "茶友群", AppRunner.newUser("老王"));
		String page = page("春茶上市了");
		GroupChatAct chat = Func.open(login, gno);
		Func.panel(chat, "90");
		CreateNewsAct news = (CreateNewsAct) Func.await(CreateNewsAct.class);
		Func.type(news, R.id.et_news_url, page);
		Func.click(news, R.id.ll_click);
		Func.until("title", 10000, () -> "春茶上市了".equals(((EditText) news.findViewById(R.id.et_title)).getText().toString()));
		Func.click(news, R.id.rl_tag);
		Func.chooseTag(news, "好物");
		Func.click(news, R.id.tv_right);
		Func.until("posted", 10000, news::isFinishing);

		JsonObject sent = JsonParser.parseString(AppRunner.<String>get(Func.lastMsg(gno), "msg")).getAsJsonObject();
		assertEquals("春茶上市了", sent.get("title").getAsString());
		assertEquals(page, sent.get("url").getAsString());
		assertTrue(Func.fetch(sent.get("pic").getAsString()).length > 0);
		assertEquals("好物", sent.get("tgs").getAsString());
		AppRunner.idle(1000);
		assertTrue(AppRunner.texts(chat).toString(), AppRunner.texts(chat).contains("春茶上市了"));
	}

	/** A link shared into a group through ShareNewsCommitService: posted, then kept here as the user's own message. */
	@Test
	public void sharedLinkIsKeptAsMine() throws Exception {
		AppRunner.startBackend();
		Func.login("老李");
		String gno = Func.group("20", Func.me(), "茶友群", AppRunner.newUser("老王"));
		NewsMsg sent = NewsMsg.fromJson("{\"title\":\"春茶上市了\",\"gno\":\"" + gno + "\",\"url\":\"" + page("春茶上市了") + "\"}");
		Robolectric.buildIntentService(ShareNewsCommitService.class, new Intent().putExtra("news", sent)).create().handleIntent();
		GMsg kept = MsgDao.getLastestMsg(Func.db(), gno);
		assertEquals("老李", kept == null ? null : kept.getNm());
		assertTrue(kept.getMsg(), kept.getMsg().contains(Func.myOid()));
	}

	/** No URL: the app's message and no request; a page the server cannot read: its reason is shown and nothing is posted. */
	@Test
	public void refusesMissingOrUnreadableLink() throws Exception {
		AppRunner.startBackend();
		Func.login("老李");
		String gno = Func.group("20", Func.me(), "茶友群", AppRunner.newUser("老王"));
		CreateNewsAct news = composer(gno);
		Func.click(news, R.id.ll_click);
		assertEquals(Func.str(R.string.msg_news_url), Func.toast());
		Func.click(news, R.id.tv_right);
		assertEquals(Func.str(R.string.msg_news_url), Func.toast());

		Func.type(news, R.id.et_news_url, "http://127.0.0.1:" + AppRunner.PORT + "/web/none.html");
		Func.click(news, R.id.ll_click);
		Func.until("reason", 10000, () -> "链接无效".equals(Func.dialogText()));
		assertTrue(Func.msgs(gno).isEmpty());
	}

	/** A link the server refuses on sending: its reason is shown and the progress dialog is gone, so the screen can be used again. */
	@Test
	public void failedSendClosesProgress() throws Exception {
		AppRunner.startBackend();
		Func.login("老李");
		String gno = Func.group("20", Func.me(), "茶友群", AppRunner.newUser("老王"));
		CreateNewsAct news = composer(gno);
		Func.type(news, R.id.et_news_url, "www.example.com/news.html");
		Func.click(news, R.id.tv_right);
		Func.until("reason", 10000, () -> "链接无效".equals(Func.dialogText()));
		noProgressShows();
		assertTrue(Func.msgs(gno).isEmpty());
	}

	/** A picked file that is no picture (decoded as a device does): the app's message shows and the loading dialog is gone. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void unreadablePictureClosesLoading() throws Exception {
		AppRunner.startBackend();
		Func.login("老李");
		Func.grantStorage();
		CreateNewsAct news = composer(Func.group("20", Func.me(), "茶友群", AppRunner.newUser("老王")));
		Func.click(news, R.id.rl_imag);
		Func.clickDialog(R.id.tv_album);
		java.io.File broken = new java.io.File(news.getCacheDir(), "broken.jpg");
		java.nio.file.Files.write(broken.toPath(), new byte[200 * 1024]);
		Func.album(news, broken.getAbsolutePath());
		AppRunner.idle(2000);
		assertEquals(Func.str(R.string.msg_non_photo), Func.toast());
		noProgressShows();
	}

	private static void noProgressShows() {
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			assertTrue(!(d instanceof com.dalvadex.shangm.act.view.MyProgressDialog) || !d.isShowing());
		}
	}

	/** A page in the stand-in's storage with this title and an og:image beside it; returns its URL. */
	static String page(String title) throws Exception {
		Object me = Func.me();
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff4caf50);
		b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpg);
		String img = Func.publish(me, "spring.jpg", jpg.toByteArray(), "image/jpeg");
		return Func.publish(me, "spring.html", ("<html><head><title>" + title + "</title><meta property=\"og:image\" content=\""
				+ img + "\"></head><body><p>" + title + "</p></body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
	}

	/** The link composer of a group, as its input bar opens it. */
	private static CreateNewsAct composer(String gno) {
		SyLR gp = new SyLR();
		gp.setGno(gno);
		gp.setTp("20");
		return Robolectric.buildActivity(CreateNewsAct.class, new Intent()
				.putExtra("bcType", "com.dalvadex.shangm.action.ACTION_PUBLISH_TRIP_SHARE_NEWS").putExtra("gno", gno).putExtra("gp", gp))
				.setup().get();
	}
}
