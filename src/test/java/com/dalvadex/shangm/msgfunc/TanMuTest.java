package com.dalvadex.shangm.msgfunc;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.tanmu.GroupTanMuView;
import com.dalvadex.shangm.model.tanmu.TanMu;
import com.dalvadex.shangm.model.tanmu.TanMuResp;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.utils.tanmuUtils.TanMuUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bullet comments over a group; nothing in the tree calls TanMuUtils, so the test calls it as a chat screen would. */
@RunWith(RobolectricTestRunner.class)
public class TanMuTest {

	/** One is sent from the chat, the group's are loaded (老王's and mine), and each is shown as a row and as a popup over the chat. */
	@Test
	public void sendsLoadsAndShowsBulletComments() throws Exception {
		AppRunner.startBackend();
		Activity login = Func.login("老李");
		Object wang = AppRunner.newUser("老王");
		String gno = Func.group("20", Func.me(), "茶友群", wang);
		Func.api(wang, "/god/tanmu/626769", "gno", gno, "con", "先来一杯");
		GroupChatAct chat = Func.open(login, gno);

		List<TanMu> sent = new ArrayList<>();
		TanMuUtils.sentTanMuTextMsg(Func.app(), chat, gno, "好茶！", into(sent));
		Func.until("sent", 10000, () -> !sent.isEmpty());
		assertEquals("老李", sent.get(0).getNm());
		List<TanMu> all = new ArrayList<>();
		TanMuUtils.getTanMuContent(Func.app(), chat, gno, into(all));
		Func.until("loaded", 10000, () -> !all.isEmpty());
		assertEquals(2, all.size());

		for (int i = 0; i < all.size(); i++) {
			GroupTanMuView row = new GroupTanMuView(LayoutInflater.from(chat).inflate(R.layout.act_chat_tanmu_ani, null));
			row.fillData(chat, ImageLoader.getInstance(), all.get(i), i);
			assertEquals(new String[]{"老王：先来一杯", "老李：好茶！"}[i], row.tv_content_tanmu.getText().toString());
			TanMuUtils.showPopwindow(chat, all.get(i).getNm(), all.get(i).getContent());
			AppRunner.idle(100);
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(pop.isShowing());
			assertEquals(row.tv_content_tanmu.getText().toString(),
					((TextView) pop.getContentView().findViewById(R.id.tv_content_tanmu)).getText().toString());
		}
		AppRunner.idle(5500);
		assertTrue(!shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	/** An empty bullet comment is refused: the app's server-error message, and the caller hears nothing. */
	@Test
	public void refusesEmptyBulletComment() throws Exception {
		AppRunner.startBackend();
		Activity login = Func.login("老李");
		String gno = Func.group("20", Func.me(), "茶友群", AppRunner.newUser("老王"));
		GroupChatAct chat = Func.open(login, gno);
		List<TanMu> sent = new ArrayList<>();
		TanMuUtils.sentTanMuTextMsg(Func.app(), chat, gno, " ", into(sent));
		Func.until("refused", 10000, () -> Func.str(R.string.msg_err_server).equals(Func.toast()));
		assertTrue(sent.isEmpty());
	}

	private static ActionCallbackListener<TanMuResp> into(List<TanMu> out) {
		return new ActionCallbackListener<TanMuResp>() {
			@Override
			public void onSuccess(TanMuResp data) {
				out.addAll(data.getTanmus());
			}

			@Override
			public void onFailure(String errorEvent, String message) {
			}
		};
	}
}
