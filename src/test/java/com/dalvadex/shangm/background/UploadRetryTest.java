package com.dalvadex.shangm.background;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.CreateTwAct;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.PublishPhotoAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.model.group.MsgBtnState;
import com.dalvadex.shangm.service.GroupLastMsgService;
import com.dalvadex.shangm.service.GroupMsgReceiveService;
import com.dalvadex.shangm.service.GroupMsgSinglePicCommitService;
import com.dalvadex.shangm.service.GroupReceiveService;
import com.dalvadex.shangm.service.MsgBtnStateService;
import com.dalvadex.shangm.service.SecurityContextService;
import com.dalvadex.shangm.service.ShareCommitService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The storage token from the stand-in; a picture sent offline goes up when the network comes back. */
@RunWith(RobolectricTestRunner.class)
public class UploadRetryTest {

	/** A JPEG picture in the app's files, as the album would give it. */
	static String picture(String name) throws Exception {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff2196f3);
		File f = new File(Bg.app().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getAbsolutePath();
	}

	static View button(View v, String tp) {
		if (v.getTag() instanceof MsgBtnState && tp.equals(((MsgBtnState) v.getTag()).getTp())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = button(((ViewGroup) v).getChildAt(i), tp);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Sends one album picture from the chat's "+" panel (the journey screen, no text). */
	static void sendPicture(GroupChatAct chat, String path) throws Exception {
		chat.findViewById(R.id.iv_more_type).performClick();
		AppRunner.idle(600);
		assertTrue(button(chat.getWindow().getDecorView(), "10").performClick());
		Bg.until("photo screen", () -> shadowOf(Bg.app()).peekNextStartedActivity() != null);
		Activity pick = AppRunner.startNext();
		assertTrue(pick instanceof PublishPhotoAct);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick());
		Intent album = shadowOf(pick).getNextStartedActivityForResult().intent;
		assertEquals(MyAlbumAct.class.getName(), album.getComponent().getClassName());
		shadowOf(pick).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("IMG_LIST", new ArrayList<>(Arrays.asList(path))));
		Bg.until("journey screen", () -> shadowOf(Bg.app()).peekNextStartedActivity() != null);
		Activity tw = AppRunner.startNext();
		assertTrue(tw instanceof CreateTwAct);
		AppRunner.idle(1500);
		assertTrue(tw.findViewById(R.id.tv_right).performClick());
	}

	@Test
	public void pictureSentOfflineGoesUpWhenTheNetworkIsBack() throws Exception {
		Bg.start();
		shadowOf(Bg.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		String[] wang = AppRunner.user("13800000002", "老王");
		String[] me = AppRunner.user("13800000001", "小李");
		String gno = Bg.group(wang, me, "发张照片");
		Activity home = Bg.login("13800000001");
		Bg.run(GroupReceiveService.class, GroupLastMsgService.class, GroupMsgReceiveService.class, MsgBtnStateService.class);
		GroupChatAct chat = Bg.open(home, "老王、小李");
		Bg.run(SecurityContextService.class);
		assertNotNull(Bg.app().oss);

		String path = picture("tea.jpg");
		byte[] taken = Files.readAllBytes(new File(path).toPath());
		Bg.network(false);
		sendPicture(chat, path);
		Bg.until("picture waiting", () -> Bg.started().stream().anyMatch(i -> i.getComponent().getClassName().endsWith("SinglePicCommitService")));
		Bg.run(GroupMsgSinglePicCommitService.class);
		assertEquals(1, MsgDao.getUnCommitMsgsWithTempId(Bg.db(), "110", null).size());
		assertEquals(1, Bg.msgs(wang[0], gno).size());

		Bg.network(true);
		Bg.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Bg.run(GroupMsgSinglePicCommitService.class, ShareCommitService.class);
		JsonArray stored = Bg.msgs(wang[0], gno);
		assertEquals(2, stored.size());
		JsonObject pic = stored.get(1).getAsJsonObject();
		assertEquals("110", pic.get("tp").getAsString());
		String img = JsonParser.parseString(pic.get("msg").getAsString()).getAsJsonObject().get("img").getAsString();
		assertArrayEquals(taken, Bg.read(new URL(img).openStream()));
		assertEquals(0, MsgDao.getUnCommitMsgsWithTempId(Bg.db(), "110", null).size());
		Bg.until("picture in the chat", () -> chat.msgs.size() == 2 && "110".equals(chat.msgs.get(1).getTp()));
	}

	/** A network change without a network starts no upload; with one the uploads start ten seconds later; screens hear the state. */
	@Test
	public void networkChangesStartUploadsOnlyWhenOnline() throws Exception {
		Bg.start();
		List<String> heard = new ArrayList<>();
		IntentFilter f = new IntentFilter("com.dalvadex.shangm.action.ACTION_DALVADEX_NET");
		f.addAction("com.dalvadex.shangm.action.ACTION_DALVADEX_NO_NET");
		LocalBroadcastManager.getInstance(Bg.app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction().replace("com.dalvadex.shangm.action.ACTION_DALVADEX_", ""));
			}
		}, f);

		Bg.network(false);
		Bg.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertNull(Bg.startedOf(GroupMsgSinglePicCommitService.class));
		assertEquals(Arrays.asList("NO_NET"), heard);

		Bg.network(true);
		Bg.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertNull(Bg.startedOf(GroupMsgSinglePicCommitService.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotNull(Bg.startedOf(GroupMsgSinglePicCommitService.class));
		assertNotNull(Bg.startedOf(ShareCommitService.class));
		assertEquals(Arrays.asList("NO_NET", "NET"), heard);
	}
}
