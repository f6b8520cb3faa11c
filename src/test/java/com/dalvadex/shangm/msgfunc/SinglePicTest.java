package com.dalvadex.shangm.msgfunc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.PublishPhotoAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.service.GroupMsgSinglePicCommitService;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo sent from a posting live room's discussion goes up and shows; one whose upload the storage refused goes up on the next try. */
@RunWith(RobolectricTestRunner.class)
public class SinglePicTest {

	@Test
	public void photoGoesUpAndARefusedUploadIsRetried() throws Exception {
		AppRunner.startBackend();
		Func.grantStorage();
		Activity login = Func.login("小李");
		String gno = Func.group("25", AppRunner.newUser("老王"), "老王的茶叶直播间", Func.me());
		// a posting room: the back office has set its tfInfo
		AppRunner.set(AppRunner.call("group", gno), "tfInfo", new HashMap<String, String>());
		LoadChatDataUtils.enterRoom(login, gno);
		ChatAct room = (ChatAct) Func.await(ChatAct.class);
		AppRunner.idle(1500);

		String tea = Func.picture("tea.jpg", 0xff4caf50);
		byte[] teaBytes = Files.readAllBytes(Paths.get(tea));
		send(room, tea);
		Func.until("upload", 15000, () -> !Func.services(GroupMsgSinglePicCommitService.class).isEmpty());
		assertArrayEquals(teaBytes, Func.fetch(img(Func.lastMsg(gno))));
		Func.until("photo shown", 10000, () -> shown(room) == 1);

		// the storage refuses the app's token for a while: the next upload fails and its photo waits
		@SuppressWarnings("unchecked")
		Map<String, Long> sts = (Map<String, Long>) AppRunner.store("stsTokens");
		Map<String, Long> held;
		synchronized (Class.forName("backend.Store")) {
			held = new HashMap<>(sts);
			sts.clear();
		}
		String cup = Func.picture("cup.jpg", 0xffff9800);
		byte[] cupBytes = Files.readAllBytes(Paths.get(cup));
		send(room, cup);
		Func.until("refused upload", 15000, () -> !Func.services(GroupMsgSinglePicCommitService.class).isEmpty());
		assertEquals(1, MsgDao.getUnCommitMsgsWithTempId(Func.db(), "110", null).size());
		assertEquals(1, Func.msgs(gno).size());

		synchronized (Class.forName("backend.Store")) {
			sts.putAll(held);
		}
		Func.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, Func.services(GroupMsgSinglePicCommitService.class).size());
		assertEquals(2, Func.msgs(gno).size());
		assertArrayEquals(cupBytes, Func.fetch(img(Func.lastMsg(gno))));
		assertEquals(0, MsgDao.getUnCommitMsgsWithTempId(Func.db(), "110", null).size());
		Func.until("both photos shown", 10000, () -> shown(room) == 2);
	}

	/**
	 * Taps the discussion's picture button and picks this picture from the album, in the picker's own dialog: the hop to
	 * the service chat that follows a sent photo shows its progress dialog whenever the server answers.
	 */
	private static void send(ChatAct room, String path) throws Exception {
		assertTrue(room.findViewById(R.id.ll_singPic).isShown());
		Func.click(room, R.id.ll_singPic);
		PublishPhotoAct pick = (PublishPhotoAct) Func.await(PublishPhotoAct.class);
		assertTrue(AppRunner.<Dialog>get(pick, "myDialog").findViewById(R.id.tv_album).performClick());
		Func.album(pick, path);
	}

	private static String img(Object msg) throws Exception {
		return JsonParser.parseString(AppRunner.<String>get(msg, "msg")).getAsJsonObject().get("img").getAsString();
	}

	/** The committed photos the discussion tab shows. */
	private static int shown(ChatAct room) {
		try {
			int n = 0;
			for (GMsg m : AppRunner.<List<GMsg>>get(room.diFragment, "msgs")) {
				n += "110".equals(m.getTp()) && m.getGmid() != null ? 1 : 0;
			}
			return n;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
