package com.dalvadex.shangm.msgfunc;

import android.Manifest;
import android.app.Activity;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.CreateTwVideoAct;
import com.dalvadex.shangm.act.chat.mssagefunc.video.VideoListAct;
import com.dalvadex.shangm.act.chat.mssagefunc.video.VideoRecordAct;
import com.dalvadex.shangm.act.chat.viewholder.VideoMessageView;
import com.dalvadex.shangm.service.GroupMsgSendVideoService;
import com.dalvadex.shangm.service.ShareCommitService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A short video picked from the phone and sent into the group. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	/** A clip from the phone's videos, chosen in VideoListAct, is uploaded by GroupMsgSendVideoService and shows as a video message. */
	@Test
	public void picksClipAndSendsIt() throws Exception {
		AppRunner.startBackend();
		Activity login = Func.login("老李");
		String gno = Func.group("20", Func.me(), "茶友群", AppRunner.newUser("老王"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		Func.grantStorage();
		byte[] clip = new byte[150 * 1024];
		for (int i = 0; i < clip.length; i++) {
			clip[i] = (byte) (i % 251);
		}
		phoneVideo("VID_20260101_tea.mp4", clip);

		GroupChatAct chat = Func.open(login, gno);
		CreateTwVideoAct share = pick(chat);
		Func.click(share, R.id.tv_right);
		Func.services(GroupMsgSendVideoService.class);
		Func.until("video sent", 15000, () -> {
			try {
				return Func.lastMsg(gno) != null && "230".equals(AppRunner.get(Func.lastMsg(gno), "tp"));
			} catch (Exception e) {
				return false;
			}
		});

		JsonObject sent = JsonParser.parseString(AppRunner.<String>get(Func.lastMsg(gno), "msg")).getAsJsonObject();
		assertArrayEquals(clip, Func.fetch(sent.get("video").getAsString()));
		assertTrue(Func.fetch(sent.get("pic").getAsString()).length > 0);
		AppRunner.idle(1000);
		boolean shown = false;
		for (RecyclerView.ViewHolder h : Func.rows(chat)) {
			shown |= h instanceof VideoMessageView;
		}
		assertTrue("no video row", shown);
	}

	/** A clip with a comment and a tag goes out as a post with the video (through ShareCommitService). */
	@Test
	public void picksClipWithCommentAndTag() throws Exception {
		AppRunner.startBackend();
		Activity login = Func.login("老李");
		String gno = Func.group("20", Func.me(), "茶友群", AppRunner.newUser("老王"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		Func.grantStorage();
		byte[] clip = new byte[120 * 1024];
		java.util.Arrays.fill(clip, (byte) 7);
		phoneVideo("VID_20260102_cup.mp4", clip);
		GroupChatAct chat = Func.open(login, gno);
		CreateTwVideoAct share = pick(chat);
		Func.type(share, R.id.et_coment, "新茶开泡");
		Func.click(share, R.id.rl_tag);
		Func.chooseTag(share, "美食");
		Func.click(share, R.id.tv_right);
		Func.services(ShareCommitService.class);
		Func.until("post sent", 15000, () -> {
			try {
				return Func.lastMsg(gno) != null && "10".equals(AppRunner.get(Func.lastMsg(gno), "tp"));
			} catch (Exception e) {
				return false;
			}
		});
		JsonObject post = JsonParser.parseString(AppRunner.<String>get(Func.lastMsg(gno), "msg")).getAsJsonObject();
		assertEquals("新茶开泡", post.get("con").getAsString());
		assertEquals("美食", post.get("tgs").getAsString());
		assertArrayEquals(clip, Func.fetch(post.get("video").getAsString()));
		AppRunner.idle(1000);
		assertTrue(AppRunner.texts(chat).toString(), AppRunner.texts(chat).contains("新茶开泡"));
	}

	/** From the chat's "+" panel through the recorder's list of the phone's videos to the post screen with the first clip. */
	private static CreateTwVideoAct pick(GroupChatAct chat) throws Exception {
		Func.panel(chat, "230");
		VideoRecordAct record = (VideoRecordAct) Func.await(VideoRecordAct.class);
		AppRunner.idle(1500);
		Func.click(record, R.id.ll_browse);
		VideoListAct list = (VideoListAct) Func.await(VideoListAct.class);
		AppRunner.idle(500);
		GridView grid = list.findViewById(R.id.gv_list);
		View item = grid.getAdapter().getView(0, null, grid);
		grid.performItemClick(item, 0, 0);
		grid.performItemClick(item, 0, 0);
		CreateTwVideoAct share = (CreateTwVideoAct) Func.await(CreateTwVideoAct.class);
		AppRunner.idle(500);
		return share;
	}

	/** An 8-second video on the phone as the media store lists it, with its thumbnail and frames; returns its path. */
	static String phoneVideo(String name, byte[] clip) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		File video = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(video)) {
			out.write(clip);
		}
		Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		frame.eraseColor(0xff795548);
		File thumb = new File(dir, name + ".jpg");
		try (FileOutputStream out = new FileOutputStream(thumb)) {
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
		for (long ms = 0; ms <= 8000; ms++) {
			ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), ms * 1000, frame);
		}
		PhoneMedia.video = video.getAbsolutePath();
		PhoneMedia.thumb = thumb.getAbsolutePath();
		org.robolectric.Robolectric.setupContentProvider(PhoneMedia.class, "media");
		return video.getAbsolutePath();
	}

	/** The phone's media store as the device's provider answers it: one video and its thumbnail. */
	public static class PhoneMedia extends android.content.ContentProvider {
		static String video, thumb;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.getPath().endsWith("thumbnails")) {
				MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID});
				c.addRow(new Object[]{thumb, 7});
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
					MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION});
			c.addRow(new Object[]{7, new File(video).getName(), video, 8000});
			return c;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
