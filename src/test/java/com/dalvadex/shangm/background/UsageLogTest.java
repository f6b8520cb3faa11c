package com.dalvadex.shangm.background;

import com.dalvadex.shangm.AppRunner;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallAct;
import com.dalvadex.shangm.db.LogActionDao;
import com.dalvadex.shangm.model.logging.LogAction;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.service.LogActionService;
import com.dalvadex.shangm.service.LogActionSyncService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Taps and views are logged locally, uploaded to the stand-in by the home screen and then cleared. */
@RunWith(RobolectricTestRunner.class)
public class UsageLogTest {

	/** A field of a log row (the model has no getters: only the upload reads it, as JSON). */
	static String field(LogAction row, String name) {
		return ReflectionHelpers.getField(row, name);
	}

	/** The rows waiting in the local log (none while the table does not exist yet). */
	static int rows() {
		List<LogAction> l = LogActionDao.getLogActionsPage(Bg.db(), 0, 200);
		return l == null ? 0 : l.size();
	}

	/** The picture wall as a tap on a goods photo of the goods list opens it. */
	static Intent goodsPhoto(String url) {
		PicWall p = new PicWall();
		p.setUrl(url);
		PicWallResp pics = new PicWallResp();
		pics.setPics(new ArrayList<>(Arrays.asList(p)));
		return new Intent(Bg.app(), PicWallAct.class).putExtra("pics", pics).putExtra("type", PicWallAct.PIC_TYPE_GOODS);
	}

	@Test
	public void tapsAndViewsAreLoggedUploadedAndCleared() throws Exception {
		Bg.start();
		String[] wang = AppRunner.user("13800000002", "老王");
		String[] me = AppRunner.user("13800000001", "小李");
		String gno = Bg.group(wang, me, "在吗");
		Activity home = Bg.login("13800000001");
		Bg.run(PushTest.SYNC);
		GroupChatAct chat = Bg.open(home, "老王、小李");
		chat.findViewById(R.id.iv_right).performClick();
		chat.findViewById(R.id.iv_left).performClick();
		Robolectric.buildActivity(PicWallAct.class, goodsPhoto("http://127.0.0.1/files/tea.jpg")).setup();
		Bg.run(ClickActionTraceService.class, LogActionService.class);
		List<LogAction> kept = LogActionDao.getLogActionsPage(Bg.db(), 0, 200);
		List<String> acts = new ArrayList<>();
		for (LogAction a : kept) {
			acts.add(field(a, "act") + ":" + field(a, "remark"));
		}
		assertEquals(Arrays.asList("LOG_IN:null", "GPB_IN:" + gno, "TAP_SETTING:null", "GPB_OUT:" + gno, "PRODUCT_PHOTO_100001:null"), acts);
		assertEquals(me[1], field(kept.get(4), "oid"));

		// Half a minute after the home screen came up it uploads the log.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Bg.run(LogActionSyncService.class);
		List<Map<String, Object>> sent = Bg.logs("action");
		assertEquals(5, sent.size());
		assertEquals("GPB_IN", ((JsonObject) sent.get(1).get("data")).get("act").getAsString());
		assertEquals(gno, ((JsonObject) sent.get(1).get("data")).get("remark").getAsString());
		assertEquals(0, rows());
	}

	/** A tap before login is not recorded; offline the log stays for the next upload. */
	@Test
	public void nothingIsRecordedBeforeLoginAndTheLogWaitsWhileOffline() throws Exception {
		Bg.start();
		AppRunner.user("13800000001", "小李");
		Bg.run(ClickActionTraceService.class, new Intent(Bg.app(), ClickActionTraceService.class).putExtra("act", "TAP_ME"));
		assertEquals(0, rows());

		Bg.login("13800000001");
		Bg.run(ClickActionTraceService.class);
		int kept = rows();
		assertTrue(kept > 0);
		Bg.network(false);
		Bg.run(LogActionSyncService.class, new Intent(Bg.app(), LogActionSyncService.class));
		assertEquals(0, Bg.logs("action").size());
		assertEquals(kept, rows());
		Bg.network(true);
		Bg.run(LogActionSyncService.class, new Intent(Bg.app(), LogActionSyncService.class));
		assertEquals(kept, Bg.logs("action").size());
		assertEquals(0, rows());
	}
}
