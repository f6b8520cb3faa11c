package com.dalvadex.shangm.room;

import android.Manifest;
import android.app.Service;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.chat.Microphone;
import com.dalvadex.shangm.model.msg.GMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a member sends in a live room's discussion tab shows there and reaches the room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class DiscussTest {
	@Test
	public void textSentInDiscussionShows() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13700000021", "小李");
		String gno = Rig.room(me[0], "小李的水果直播间欢迎光临");
		FollowAct home = Rig.login("13700000021");
		Rig.clickText(home, "小李的水果直播间欢迎光临");
		ChatAct room = (ChatAct) Rig.await(ChatAct.class);
		AppRunner.idle(1500);
		((ViewPager) room.findViewById(R.id.viewpager)).setCurrentItem(1);
		AppRunner.idle(800);
		Rig.type(room, R.id.et_content_b, "新到的荔枝很甜");
		Rig.click(room, R.id.tv_send_text);
		AppRunner.idle(2000);
		assertTrue(AppRunner.texts(room).toString(), AppRunner.texts(room).contains("新到的荔枝很甜"));
		assertEquals("新到的荔枝很甜", AppRunner.api(me[0], "/god/groupMsg/ggmd", "gno", gno, "f", "O").getAsJsonArray("msgs")
				.get(0).getAsJsonObject().get("msg").getAsString().replaceAll(".*\"text\":\"([^\"]*)\".*", "$1"));
	}

	@Test
	@Config(shadows = Microphone.class)
	public void voiceHeldInDiscussionIsSentAndShows() throws Exception {
		AppRunner.startBackend();
		shadowOf(Rig.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		String[] me = AppRunner.user("13700000022", "小李");
		String gno = Rig.room(me[0], "小李的水果直播间欢迎光临");
		FollowAct home = Rig.login("13700000022");
		Rig.clickText(home, "小李的水果直播间欢迎光临");
		ChatAct room = (ChatAct) Rig.await(ChatAct.class);
		Service recorder = Rig.services("AudioMsgRecorderService").get("AudioMsgRecorderService");
		AppRunner.idle(1500);
		((ViewPager) room.findViewById(R.id.viewpager)).setCurrentItem(1);
		Rig.click(room, R.id.ll_audio);
		AppRunner.idle(800);
		View talk = room.findViewById(R.id.tv_record);
		talk.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		java.lang.reflect.Field f = recorder.getClass().getDeclaredField("mediaRecorder");
		f.setAccessible(true);
		try (FileOutputStream out = new FileOutputStream(shadowOf((MediaRecorder) f.get(recorder)).getOutputPath())) {
			out.write("#!AMR\n voice".getBytes());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		talk.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		AppRunner.idle(300);
		Rig.services("GroupMsgSendAudioService");
		java.lang.reflect.Field shown = room.diFragment.getClass().getDeclaredField("msgs");
		shown.setAccessible(true);
		Rig.until("voice shown", 10000, () -> ((List<?>) get(shown, room.diFragment)).stream()
				.anyMatch(m -> "190".equals(((GMsg) m).getTp()) && ((GMsg) m).getGmid() != null));
		assertTrue(AppRunner.api(me[0], "/god/groupMsg/ggmd", "gno", gno, "f", "O").getAsJsonArray("msgs")
				.get(0).getAsJsonObject().get("msg").getAsString().contains("\"sec\":"));
	}

	private static Object get(java.lang.reflect.Field f, Object o) {
		try {
			return f.get(o);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}
