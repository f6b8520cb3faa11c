package com.dalvadex.shangm.msgfunc;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.viewholder.VideoMessageView;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Watching a video message that another member sent. */
@RunWith(RobolectricTestRunner.class)
public class WatchVideoTest {

	/** 老王's clip, stored in the stand-in's storage, plays fullscreen from its storage address when I tap it (on wifi). */
	@Test
	public void playsMembersVideoFromStorage() throws Exception {
		AppRunner.startBackend();
		Activity login = Func.login("老李");
		Object wang = AppRunner.newUser("老王");
		String gno = Func.group("20", Func.me(), "茶友群", wang);
		byte[] clip = new byte[90 * 1024];
		for (int i = 0; i < clip.length; i++) {
			clip[i] = (byte) (i % 253);
		}
		Func.publish(wang, "VID_20260103_tea.mp4", clip, "video/mp4");
		Func.api(wang, "/god/groupMsg/691126", "gno", gno, "video", "VID_20260103_tea.mp4?tm=8.0&size=0.1", "pic", "v_tea.jpg",
				"isLocal", "Y");
		String video = JsonParser.parseString(AppRunner.<String>get(Func.lastMsg(gno), "msg")).getAsJsonObject().get("video").getAsString();

		GroupChatAct chat = Func.open(login, gno);
		VideoMessageView row = null;
		for (RecyclerView.ViewHolder h : Func.rows(chat)) {
			if (h instanceof VideoMessageView) {
				row = (VideoMessageView) h;
			}
		}
		assertNotNull("no video row", row);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(row.iv_left_play.performClick());
		AppRunner.idle(300);

		JCVideoPlayer player = chat.findViewById(JCVideoPlayer.FULLSCREEN_ID);
		assertNotNull("no fullscreen player", player);
		assertEquals(video, player.url);
		assertEquals(JCVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
		assertEquals(video, JCMediaManager.CURRENT_PLAYING_URL);
		assertArrayEquals(clip, Func.fetch(video));
	}
}
