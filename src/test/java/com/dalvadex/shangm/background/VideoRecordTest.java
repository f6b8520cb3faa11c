package com.dalvadex.shangm.background;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.video.VideoRecordAct;
import com.dalvadex.shangm.service.GroupLastMsgService;
import com.dalvadex.shangm.service.GroupMsgReceiveService;
import com.dalvadex.shangm.service.GroupMsgSendVideoService;
import com.dalvadex.shangm.service.GroupReceiveService;
import com.dalvadex.shangm.service.MsgBtnStateService;
import com.dalvadex.videorecord_lib.VideoRecorder;
import com.dalvadex.videorecord_lib.widget.SendView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video recorder of the chat records with the front or back camera and stops at its time limit. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordTest {

	/** A phone with a back and a front camera, room on its storage and the permissions granted. */
	static void device() {
		for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			info.orientation = 90;
			ShadowCamera.addCameraInfo(facing, info);
		}
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_HIGH,
				2, 2, 2000000, 30, 1280, 720, 3, 96000, 44100, 2));
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
		shadowOf(Bg.app()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
				android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	static void touch(View v, int action, float y) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static ShadowMediaRecorder recorder(VideoRecordAct a) {
		VideoRecorder r = ReflectionHelpers.getField(a, "videoRecorder");
		MediaRecorder m = ReflectionHelpers.getField(r, "mMediaRecorder");
		return m == null ? null : shadowOf(m);
	}

	@Test
	public void recordsWithTheFrontCameraAndStopsAtTheLimit() throws Exception {
		Bg.start();
		device();
		String[] wang = AppRunner.user("13800000002", "老王");
		String[] me = AppRunner.user("13800000001", "小李");
		String gno = Bg.group(wang, me, "拍个视频");
		Activity home = Bg.login("13800000001");
		Bg.run(GroupReceiveService.class, GroupLastMsgService.class, GroupMsgReceiveService.class, MsgBtnStateService.class);
		GroupChatAct chat = Bg.open(home, "老王、小李");
		chat.findViewById(R.id.iv_more_type).performClick();
		AppRunner.idle(600);
		assertTrue(UploadRetryTest.button(chat.getWindow().getDecorView(), "230").performClick());
		Bg.until("recorder", () -> shadowOf(Bg.app()).peekNextStartedActivity() != null);
		VideoRecordAct rec = (VideoRecordAct) AppRunner.startNext();
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());

		rec.findViewById(R.id.btn_camera).performClick();
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
		View button = rec.findViewById(R.id.main_press_control);
		touch(button, MotionEvent.ACTION_DOWN, 10);
		ShadowMediaRecorder m = recorder(rec);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, m.getState());
		assertTrue(m.getVideoHeight() <= 720);
		assertTrue(m.getOutputPath().endsWith(".mp4"));

		// The stand-in's button settings give 15 s as the limit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, m.getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, m.getState());
		assertEquals(View.VISIBLE, rec.findViewById(R.id.view_send).getVisibility());
		assertEquals(View.GONE, rec.findViewById(R.id.record_layout).getVisibility());
		// The send panel's two buttons have moved apart from the centre.
		SendView send = ReflectionHelpers.getField(rec, "send");
		assertTrue(send.backLayout.getTranslationX() < 0 && send.selectLayout.getTranslationX() > 0);

		// Sent with no comment, the take and its thumbnail reach the stand-in and the chat offers no resend.
		String take = ReflectionHelpers.<VideoRecorder>getField(rec, "videoRecorder").getTargetFile().getAbsolutePath();
		byte[] clip = new byte[96 * 1024];
		java.util.Arrays.fill(clip, (byte) 9);
		java.nio.file.Files.write(java.nio.file.Paths.get(take), clip);
		ShadowMediaMetadataRetriever.addMetadata(take, MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
		ShadowMediaMetadataRetriever.addFrame(take, 7500 * 1000L, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
		assertTrue(send.selectLayout.performClick());
		Bg.until("post screen", () -> shadowOf(Bg.app()).peekNextStartedActivity() != null);
		assertTrue(AppRunner.startNext().findViewById(R.id.tv_right).performClick());
		Bg.run(GroupMsgSendVideoService.class);
		Bg.until("video sent", () -> {
			try {
				JsonArray all = Bg.msgs(wang[0], gno);
				return "230".equals(all.get(all.size() - 1).getAsJsonObject().get("tp").getAsString());
			} catch (Exception e) {
				return false;
			}
		});
		JsonArray all = Bg.msgs(wang[0], gno);
		JsonObject sent = JsonParser.parseString(all.get(all.size() - 1).getAsJsonObject().get("msg").getAsString()).getAsJsonObject();
		assertTrue(java.util.Arrays.equals(clip, Bg.read(new java.net.URL(sent.get("video").getAsString()).openStream())));
		assertTrue(Bg.read(new java.net.URL(sent.get("pic").getAsString()).openStream()).length > 0);
		AppRunner.idle(1000);
		// Once the upload is done the row shows neither its retry nor its sending label.
		String shown = AppRunner.texts(chat).toString();
		assertFalse(shown, AppRunner.texts(chat).contains(chat.getString(R.string.lb_retry)));
		assertFalse(shown, shown.contains(chat.getString(R.string.lb_sending)));
	}

	/**
	 * With under 500 MB free nothing is recorded; a take under six seconds is not kept, nor one that
	 * the finger slides up from; none shows the send panel.
	 */
	@Test
	public void refusesLowStorageAndDropsShortAndCancelledTakes() throws Exception {
		Bg.start();
		device();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 100, 100);
		VideoRecordAct rec = Robolectric.buildActivity(VideoRecordAct.class, new Intent(Bg.app(), VideoRecordAct.class)
				.putExtra("bc", "takeVideo")).setup().get();
		View button = rec.findViewById(R.id.main_press_control);
		touch(button, MotionEvent.ACTION_DOWN, 10);
		assertEquals(rec.getString(R.string.lb_volume_less_500), ShadowToast.getTextOfLatestToast());
		assertFalse(ReflectionHelpers.<VideoRecorder>getField(rec, "videoRecorder").isRecording());
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);

		touch(button, MotionEvent.ACTION_DOWN, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		touch(button, MotionEvent.ACTION_UP, 10);
		assertEquals("视频时间太短，至少6秒", ShadowToast.getTextOfLatestToast());
		assertFalse(ReflectionHelpers.<VideoRecorder>getField(rec, "videoRecorder").isRecording());
		assertEquals(View.GONE, rec.findViewById(R.id.view_send).getVisibility());

		touch(button, MotionEvent.ACTION_DOWN, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		touch(button, MotionEvent.ACTION_MOVE, -40);
		touch(button, MotionEvent.ACTION_UP, -40);
		assertEquals("取消保存", ShadowToast.getTextOfLatestToast());
		assertFalse(ReflectionHelpers.<VideoRecorder>getField(rec, "videoRecorder").isRecording());
		assertEquals(View.GONE, rec.findViewById(R.id.view_send).getVisibility());
	}
}
