package com.dalvadex.shangm.msgfunc;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.CreateTwAct;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.PublishPhotoAct;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.TwHistoryPositionAct;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.tags.SearchTagsAct;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.tags.TagsChooseAct;
import com.dalvadex.shangm.service.AudioMsgRecorderService;
import com.dalvadex.shangm.service.ShareCommitService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A "tw" post (text, photos, place, tag). */
@RunWith(RobolectricTestRunner.class)
public class TwTest {

	/** Text, two album photos, a place from my earlier posts and a tag: the photos are stored and the post shows in the group. */
	@Test
	public void postsTextPhotosPlaceAndTag() throws Exception {
		AppRunner.startBackend();
		Activity login = Func.login("老李");
		String gno = Func.group("20", Func.me(), "茶友群", AppRunner.newUser("老王"));
		Func.api(Func.me(), "/god/groupMsg/506369", "gno", Func.group("20", Func.me(), "旅行群"), "con", "上次来过",
				"des", "西湖", "ct", "杭州", "sta", "中国", "dist", "西湖区", "lat", "30.25", "lng", "120.16");
		Func.grantStorage();
		GroupChatAct chat = Func.open(login, gno);
		CreateTwAct tw = compose(chat, Func.picture("a.jpg", 0xff2196f3), Func.picture("b.jpg", 0xffff9800));
		Func.type(tw, R.id.et_coment, "西湖边喝茶");
		Func.click(tw, R.id.rl_selete_location);
		Func.forResult(tw, TwHistoryPositionAct.class, h -> {
			ListView lv = h.findViewById(R.id.lv);
			lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		});
		Func.click(tw, R.id.rl_tag);
		Func.chooseTag(tw, "旅行");
		JsonObject post = publish(tw, chat, gno, "西湖边喝茶");
		assertEquals(2, post.getAsJsonArray("imgs").size());
		assertTrue(Func.fetch(post.getAsJsonArray("imgs").get(1).getAsString()).length > 0);
		assertEquals("西湖", post.get("des").getAsString());
		assertEquals("杭州", post.get("ct").getAsString());
		assertEquals("旅行", post.get("tgs").getAsString());
	}

	/** Text and a voice clip, the one picked photo removed: the publish button stays usable and the post reaches the group. */
	@Test
	public void postsTextAndVoiceWithoutPhotos() throws Exception {
		AppRunner.startBackend();
		Activity login = Func.login("老李");
		String gno = Func.group("20", Func.me(), "茶友群", AppRunner.newUser("老王"));
		Func.grantStorage();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		GroupChatAct chat = Func.open(login, gno);
		CreateTwAct tw = compose(chat, Func.picture("a.jpg", 0xff2196f3));
		GridView grid = tw.findViewById(R.id.gv_photo);
		assertTrue(grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_del).performClick());
		Func.type(tw, R.id.et_coment, "西湖边喝茶");
		Func.services(AudioMsgRecorderService.class);
		View mic = tw.findViewById(R.id.iv_share_recorder_id);
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		AppRunner.idle(500);
		assertTrue(tw.findViewById(R.id.tv_right).isEnabled());
		JsonObject post = publish(tw, chat, gno, "西湖边喝茶");
		assertTrue(post.get("sec").getAsInt() >= 5);
	}

	/** In the tag search, a word that matched a tag and was then typed on to a new word lists nothing, and Search offers it as a new tag. */
	@Test
	public void searchOffersNewTagOnceTypedPastMatches() throws Exception {
		AppRunner.startBackend();
		Func.login("老李");
		TagsChooseAct choose = Robolectric.buildActivity(TagsChooseAct.class).setup().get();
		AppRunner.idle(1000);
		Func.click(choose, R.id.iv_search_id);
		SearchTagsAct search = Func.forResult(choose, SearchTagsAct.class, s -> {
			Func.type(s, R.id.et_search, "旅");
			assertEquals(1, ((RecyclerView) s.findViewById(R.id.rc_tags)).getAdapter().getItemCount());
			Func.type(s, R.id.et_search, "旅馆");
			assertEquals(0, ((RecyclerView) s.findViewById(R.id.rc_tags)).getAdapter().getItemCount());
			((EditText) s.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			assertEquals("是否将【旅馆】设置为标签？", Func.dialogText());
			Func.clickDialog(R.id.tv_sure);
		});
		assertEquals("旅馆", shadowOf(search).getResultIntent().getStringExtra("result"));
	}

	/** Opens the post editor from the group chat's "+" panel with these album pictures picked. */
	private static CreateTwAct compose(GroupChatAct chat, String... pictures) throws Exception {
		Func.panel(chat, "10");
		PublishPhotoAct pick = (PublishPhotoAct) Func.await(PublishPhotoAct.class);
		Func.clickDialog(R.id.tv_album);
		Func.album(pick, pictures);
		CreateTwAct tw = (CreateTwAct) Func.await(CreateTwAct.class);
		AppRunner.idle(2500);
		return tw;
	}

	/** Publishes the post, checks that the stand-in and the group chat show its text, and returns the post as stored. */
	private static JsonObject publish(CreateTwAct tw, GroupChatAct chat, String gno, String text) throws Exception {
		Func.click(tw, R.id.tv_right);
		Func.services(ShareCommitService.class);
		Func.until("post", 15000, () -> {
			try {
				return "10".equals(AppRunner.get(Func.lastMsg(gno), "tp"));
			} catch (Exception e) {
				return false;
			}
		});

		JsonObject post = JsonParser.parseString(AppRunner.<String>get(Func.lastMsg(gno), "msg")).getAsJsonObject();
		assertEquals(text, post.get("con").getAsString());
		AppRunner.idle(1000);
		assertTrue(AppRunner.texts(chat).toString(), AppRunner.texts(chat).contains(text));
		return post;
	}
}
