package com.dalvadex.shangm.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.TextToast;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.model.msg.AudioMsg;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.service.AudioMsgPlayerService;
import com.dalvadex.shangm.service.AudioMsgRecorderService;
import com.dalvadex.shangm.service.GroupMsgSendAudioService;
import com.dalvadex.shangm.service.SecurityContextService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice messages, recorded with the host's recorder stand-in and played with its player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TextToast.class, Microphone.class})
public class VoiceTest {
	private static final byte[] CLIP = "#!AMR\n voice".getBytes();

	/** A device with a microphone that hears something, a mounted card with room, and the permissions granted. */
	@Before
	public void device() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	private static void touch(View v, int action, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	/** Holds the talk button for the given time while the microphone fills the recorder's file; lifts at y. */
	private static void hold(GroupChatAct chat, Service recorder, long ms, float upY) throws Exception {
		View talk = chat.findViewById(R.id.et_content_audio_id);
		touch(talk, MotionEvent.ACTION_DOWN, 10);
		shadowOf(Looper.getMainLooper()).idle();
		MediaRecorder mr = AppRunner.get(recorder, "mediaRecorder");
		try (FileOutputStream out = new FileOutputStream(shadowOf(mr).getOutputPath())) {
			out.write(CLIP);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		touch(talk, MotionEvent.ACTION_MOVE, upY);
		touch(talk, MotionEvent.ACTION_UP, upY);
		AppRunner.idle(300);
	}

	private static String audio(GMsg m) {
		return AudioMsg.fromJson(m.getMsg()).getAudio();
	}

	/** A held clip is uploaded, stored by the stand-in and shown; tapping a received clip plays it. */
	@Test
	public void recordsSendsAndPlaysVoice() throws Exception {
		AppRunner.startBackend();
		Activity home = ChatRun.login("小李");
		Object wang = AppRunner.newUser("老王");
		String gno = ChatRun.newGroup("20", wang, "茶友群", ChatRun.me());
		ChatRun.api(wang, "/god/groupMsg/933913", "gno", gno, "audio", "hello.amr", "sec", "3");
		GroupChatAct chat = ChatRun.open(home, gno);
		Map<Class<?>, Service> services = ChatRun.runServices(AudioMsgRecorderService.class, AudioMsgPlayerService.class, SecurityContextService.class);

		chat.findViewById(R.id.iv_audio_switch_id).performClick();
		hold(chat, services.get(AudioMsgRecorderService.class), 4000, 10);
		ChatRun.runServices(GroupMsgSendAudioService.class);
		AppRunner.idle(3000);

		List<Object> stored = ChatRun.msgs(gno);
		assertEquals(2, stored.size());
		assertEquals("190", AppRunner.get(stored.get(1), "tp"));
		JSONObject voice = new JSONObject((String) AppRunner.get(stored.get(1), "msg"));
		assertTrue(voice.getInt("sec") >= 3);
		assertArrayEquals(CLIP, ChatRun.fetch(voice.getString("audio")));
		assertEquals(2, chat.msgs.size());
		assertEquals(AppRunner.get(stored.get(1), "gmid"), chat.msgs.get(1).getGmid());

		ChatRun.rows(chat).get(0).findViewById(R.id.ll_left_audio_id).performClick();
		AppRunner.idle(500);
		MediaPlayer player = AppRunner.get(services.get(AudioMsgPlayerService.class), "mediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertEquals(DataSource.toDataSource(audio(chat.msgs.get(0))), shadowOf(player).getDataSource());
		assertEquals(1, chat.msgs.get(0).getIsPlay());
	}

	/** A clip of one second or less, or one cancelled by sliding up, is not sent. */
	@Test
	public void dropsShortAndCancelledClips() throws Exception {
		AppRunner.startBackend();
		Activity home = ChatRun.login("小李");
		String gno = ChatRun.newGroup("20", AppRunner.newUser("老王"), "茶友群", ChatRun.me());
		GroupChatAct chat = ChatRun.open(home, gno);
		Service recorder = ChatRun.runServices(AudioMsgRecorderService.class).get(AudioMsgRecorderService.class);
		chat.findViewById(R.id.iv_audio_switch_id).performClick();

		hold(chat, recorder, 100, 10);
		assertEquals(chat.getString(R.string.lb_short_time), ShadowToast.getTextOfLatestToast());
		hold(chat, recorder, 4000, -200);
		assertEquals(chat.getString(R.string.lb_audio_cancel), ShadowToast.getTextOfLatestToast());
		ChatRun.runServices(GroupMsgSendAudioService.class);
		AppRunner.idle(1000);
		assertEquals(0, ChatRun.msgs(gno).size());
		assertEquals(0, chat.msgs.size());
	}

	/** When a clip ends, the next voice message after it plays on. */
	@Test
	public void playsNextClipWhenOneEnds() throws Exception {
		AppRunner.startBackend();
		Activity home = ChatRun.login("小李");
		Object wang = AppRunner.newUser("老王");
		String gno = ChatRun.newGroup("20", wang, "茶友群", ChatRun.me());
		ChatRun.api(wang, "/god/groupMsg/933913", "gno", gno, "audio", "one.amr", "sec", "3");
		ChatRun.api(wang, "/god/groupMsg/133865", "gno", gno, "text", "听听这个");
		ChatRun.api(wang, "/god/groupMsg/933913", "gno", gno, "audio", "two.amr", "sec", "3");
		GroupChatAct chat = ChatRun.open(home, gno);
		Service playing = ChatRun.runServices(AudioMsgPlayerService.class).get(AudioMsgPlayerService.class);

		ChatRun.rows(chat).get(0).findViewById(R.id.ll_left_audio_id).performClick();
		AppRunner.idle(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		AppRunner.idle(300);
		MediaPlayer player = AppRunner.get(playing, "mediaPlayer");
		assertEquals(DataSource.toDataSource(audio(chat.msgs.get(2))), shadowOf(player).getDataSource());
		assertEquals(0, chat.msgs.get(0).getIsPlay());
		assertEquals(1, chat.msgs.get(2).getIsPlay());
	}
}
