package com.dalvadex.shangm.me;

import android.app.Activity;
import android.content.Intent;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.act.qrc.RichScanAct;
import com.dalvadex.shangm.func.scanning.zxing.encoding.EncodingHandler;
import com.dalvadex.shangm.model.contacts.MyFriend;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QR pictures picked from the album in RichScanAct lead to the friend, the group, the goods' room, a function code's goods, or the web page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
	static int pictures;

	/** Opens the scanner from the home screen's menu and picks the QR picture of text from the album; returns the scanner. */
	static RichScanAct scan(FollowAct home, String text) throws Exception {
		Me.Gallery.add("qr" + (++pictures) + ".jpg", text == null ? android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888)
				: EncodingHandler.createQRCode(text, 400));
		RichScanAct scanner = Me.scanner(home);
		Me.click(scanner, R.id.tv_right_scan);
		MyAlbumAct album = (MyAlbumAct) Me.awaitFor(scanner, MyAlbumAct.class);
		GridView grid = album.findViewById(R.id.gridview);
		Me.until("album", 10000, () -> grid.getAdapter().getCount() > 0);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Me.result(scanner, album);
		return scanner;
	}

	@Test
	public void friendGroupGoodsAndWebCodesLeadWhereTheySay() throws Exception {
		AppRunner.startBackend();
		String[] du = AppRunner.user("13910009102", "杜牧");
		String duNo = Me.profile(du[0]).get("bno").getAsString();
		AppRunner.user("13910009101", "杜甫");
		FollowAct home = Me.login("13910009101");
		String base = "http://127.0.0.1:" + AppRunner.PORT;

		scan(home, base + "/god/card/p/" + duNo);
		FriendInfoAct friend = (FriendInfoAct) Me.await(FriendInfoAct.class);
		assertEquals(du[1], ((MyFriend) friend.getIntent().getSerializableExtra("myFriend")).getOid());

		scan(home, base + "/god/card/g/" + FeedTest.ROOM);
		Activity room = Me.await(ChatAct.class);
		assertEquals(FeedTest.ROOM, room.getIntent().getStringExtra("gno"));
		String token = com.dalvadex.shangm.db.LoginDao.getToken(Me.db());
		assertEquals("0", AppRunner.api(token, "/god/group/896566", "gno", FeedTest.ROOM).get("error").getAsString());

		scan(home, "6901234567892");
		assertEquals(FeedTest.ROOM, Me.await(ChatAct.class).getIntent().getStringExtra("gno"));

		// a function code of the stand-in's seed: its goods item opens the item's chat
		scan(home, base + "/god/QR/fun/Q1002");
		assertEquals("P1001", Me.await(GroupChatAct.class).getIntent().getStringExtra("gno"));

		scan(home, base + "/files/ad1.html");
		Intent[] web = new Intent[1];
		Me.until("web page", 20000, () -> {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				web[0] = Intent.ACTION_VIEW.equals(i.getAction()) ? i : web[0];
			}
			return web[0] != null;
		});
		assertEquals(base + "/files/ad1.html", web[0].getDataString());
	}

	@Test
	public void aPictureWithoutACodeSaysSo() throws Exception {
		FollowAct home = Me.login("13910009201", "杜甫");
		RichScanAct scanner = scan(home, null);
		Me.until("cannot scan", 20000, () -> "无法识别该二维码".equals(Me.toast()));
		assertTrue(!scanner.isFinishing());
	}
}
