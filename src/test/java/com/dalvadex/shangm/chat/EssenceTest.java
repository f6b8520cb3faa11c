package com.dalvadex.shangm.chat;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.TextToast;
import com.dalvadex.shangm.act.chat.best.BestGroupChatAct;
import com.dalvadex.shangm.act.qrc.RichScanAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.model.msg.GMsg;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A live room's essence messages on the timeline. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToast.class)
public class EssenceTest {

	/**
	 * Scanning a room's essence code opens the timeline at today with the marked messages and their
	 * likes; a like and a reply given there reach the stand-in and show.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void showsEssenceByDateWithLikesAndReplies() throws Exception {
		AppRunner.startBackend();
		Activity home = ChatRun.login("小李");
		Object wang = AppRunner.newUser("老王");
		Object zhang = AppRunner.newUser("老张");
		String room = ChatRun.newGroup("25", wang, "老王的茶室", ChatRun.me(), zhang);
		ChatRun.api(wang, "/god/groupMsg/133865", "gno", room, "text", "今日精华：新茶到店");
		ChatRun.api(wang, "/god/groupMsg/756656", "gno", room, "con", "店里新到的普洱", "igs", "tea.jpg");
		ChatRun.api(wang, "/god/groupMsg/133865", "gno", room, "text", "不是精华");
		List<Object> stored = ChatRun.msgs(room);
		ChatRun.api(zhang, "/god/fvr/172229", "mid", (String) AppRunner.get(stored.get(1), "mid"));
		ChatRun.api(wang, "/god/groupMsg/225887", "gmid", (String) AppRunner.get(stored.get(0), "gmid"), "st", "Y");
		ChatRun.api(wang, "/god/groupMsg/225887", "gmid", (String) AppRunner.get(stored.get(1), "gmid"), "st", "Y");

		RichScanAct scan = Robolectric.buildActivity(RichScanAct.class).setup().get();
		scan.handleDecode(new Result("http://127.0.0.1:" + AppRunner.PORT + "/g/" + room + "?selDate=1", null, null, null), null);
		AppRunner.idle(1500);
		BestGroupChatAct best = (BestGroupChatAct) ChatRun.start(BestGroupChatAct.class);
		AppRunner.idle(2500);

		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ((TextView) best.findViewById(R.id.tv_result)).getText().toString());
		List<View> rows = ChatRun.rows((RecyclerView) best.findViewById(R.id.lv_group));
		assertEquals(2, rows.size());
		View post = textsOf(rows.get(0)).contains("店里新到的普洱") ? rows.get(0) : rows.get(1);
		View text = post == rows.get(0) ? rows.get(1) : rows.get(0);
		assertTrue(textsOf(post).toString(), textsOf(post).contains("店里新到的普洱"));
		assertTrue(textsOf(text).toString(), textsOf(text).contains("今日精华：新茶到店"));
		assertEquals("1", ((TextView) post.findViewById(R.id.tv_fv_cnt)).getText().toString());

		post.findViewById(R.id.ll_fv).performClick();
		AppRunner.idle(1000);
		assertTrue(AppRunner.<Collection<String>>get(stored.get(1), "likes").contains(ChatRun.myOid()));

		post.findViewById(R.id.ll_discuss).performClick();
		AppRunner.idle(800);
		((EditText) best.findViewById(R.id.et_input)).setText("好想喝");
		best.findViewById(R.id.tv_send_text).performClick();
		AppRunner.idle(2000);
		boolean stood = false;
		for (Map<?, ?> c : ((Map<?, Map<?, ?>>) AppRunner.store("comments")).values()) {
			stood |= "好想喝".equals(c.get("txt")) && c.get("mid").equals(AppRunner.get(stored.get(1), "mid"));
		}
		assertTrue(stood);
		assertTrue(AppRunner.texts(best).toString(), String.join("", AppRunner.texts(best)).contains("好想喝"));
	}

	/** On a later visit, replies written earlier show under a post on the timeline; a blank reply is not sent. */
	@Test
	public void showsEarlierRepliesAndSendsNoBlankReply() throws Exception {
		AppRunner.startBackend();
		Activity home = ChatRun.login("小李");
		Object wang = AppRunner.newUser("老王");
		Object zhang = AppRunner.newUser("老张");
		String room = ChatRun.newGroup("25", wang, "老王的茶室", ChatRun.me(), zhang);
		ChatRun.api(wang, "/god/groupMsg/756656", "gno", room, "con", "店里新到的普洱", "igs", "tea.jpg");
		Object post = ChatRun.msgs(room).get(0);
		ChatRun.api(zhang, "/god/groupMsg/568516", "mid", (String) AppRunner.get(post, "mid"), "txt", "看着不错");
		ChatRun.api(wang, "/god/groupMsg/225887", "gmid", (String) AppRunner.get(post, "gmid"), "st", "Y");

		BestGroupChatAct best = null;
		for (int visit = 0; visit < 2; visit++) {
			loadRoom(home, room);
			if (best != null) {
				best.finish();
			}
			best = (BestGroupChatAct) ChatRun.start(BestGroupChatAct.class);
			AppRunner.idle(2500);
		}
		View row = ChatRun.rows((RecyclerView) best.findViewById(R.id.lv_group)).get(0);
		assertTrue(textsOf(row).toString(), String.join("", textsOf(row)).contains("看着不错"));

		row.findViewById(R.id.ll_discuss).performClick();
		AppRunner.idle(800);
		best.findViewById(R.id.tv_send_text).performClick();
		AppRunner.idle(1000);
		assertEquals(1, ((Map<?, ?>) AppRunner.store("comments")).size());
	}

	/** The timeline's share-to-group receiver takes the app's own broadcasts only: other apps cannot reach it. */
	@Test
	public void shareToGroupReceiverIsNotExported() throws Exception {
		AppRunner.startBackend();
		Activity home = ChatRun.login("小李");
		String room = ChatRun.newGroup("25", AppRunner.newUser("老王"), "老王的茶室", ChatRun.me());
		loadRoom(home, room);
		ChatRun.start(BestGroupChatAct.class);
		AppRunner.idle(1000);
		int shareReceivers = 0;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.getIntentFilter().hasAction("ACTION_LIVE_BEST_SHARE_TO_GROUP" + room)) {
				shareReceivers++;
				assertTrue((w.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
			}
		}
		assertEquals(1, shareReceivers);
	}

	private static List<String> textsOf(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				out.addAll(textsOf(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** Loads the room's timeline data as the room screen does before it opens the timeline. */
	private static void loadRoom(Activity home, String room) {
		LoadChatDataUtils.getLiveRoomDatas(home, room, new ActionCallbackListener<List<GMsg>>() {
			@Override
			public void onSuccess(List<GMsg> data) {
			}

			@Override
			public void onFailure(String errorEvent, String message) {
			}
		});
		AppRunner.idle(1500);
	}
}
