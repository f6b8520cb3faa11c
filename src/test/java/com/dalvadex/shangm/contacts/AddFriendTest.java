package com.dalvadex.shangm.contacts;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.contact.addfriend.AddFriendsAct;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.contact.phonecontact.SearchAct;
import com.dalvadex.shangm.act.contact.phonecontact.SmsInviteAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A number is searched from the home menu's "add friend", his profile shows and the request reaches the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {
	@Test
	public void searchesANumberAndSendsARequest() throws Exception {
		AppRunner.startBackend();
		AppRunner.user("13820000001", "周杰");
		String[] wu = AppRunner.user("13820000002", "吴磊");
		AddFriendsAct add = open("13820000001");

		FriendInfoAct info = (FriendInfoAct) search(add, "13820000002", FriendInfoAct.class);
		AppRunner.idle(1500);
		assertEquals("吴磊", Run.text(info, R.id.tv_user_name));
		assertEquals("我是周杰", Run.text(info, R.id.et_remark));
		Run.click(info, R.id.tv_invite_add_friend);
		Run.until("request sent", 30000, info::isFinishing);
		JsonObject req = AppRunner.api(wu[0], "/god/friend/761208", "lts", "0").getAsJsonArray("rfs").get(0).getAsJsonObject();
		assertEquals("周杰", req.get("nm").getAsString());
		assertEquals("我是周杰", req.get("ds").getAsString());
		assertEquals("R", req.get("st").getAsString());
	}

	/** Numbers that reach no one: an unknown phone number offers an SMS invite, other inputs say why. */
	@Test
	public void refusesUnknownNumbersAndMyOwn() throws Exception {
		AppRunner.startBackend();
		AppRunner.user("13820000011", "冯波");
		AddFriendsAct add = open("13820000011");

		assertTrue(search(add, "13829999999", null) == null);
		assertEquals("13829999999", ((TextView) Run.dialog().findViewById(R.id.tv_content)).getText().toString());
		Run.clickDialog(R.id.tv_sure);
		Activity invite = Run.await(SmsInviteAct.class);
		assertEquals("13829999999", invite.getIntent().getStringExtra("mobile"));

		search(add, "12345", null);
		assertEquals(add.getString(R.string.lb_no_user), Run.toast());
		search(add, "13820000011", null);
		assertEquals(add.getString(R.string.lb_no_add_user), Run.toast());
	}

	/** A user who asks a fee to be added (the stand-in's seed addFriendFee): my empty wallet cannot pay it, so no request is sent and the profile stays. */
	@Test
	public void aFeeIsAskedThatAnEmptyWalletCannotPay() throws Exception {
		AppRunner.startBackend();
		AppRunner.user("13820000022", "韩梅");
		String[] lin = AppRunner.user("13820000021", "林涛");
		AddFriendsAct add = open("13820000022");

		FriendInfoAct info = (FriendInfoAct) search(add, "13820000021", FriendInfoAct.class);
		AppRunner.idle(1500);
		assertEquals("林涛", Run.text(info, R.id.tv_user_name));
		Run.click(info, R.id.tv_invite_add_friend);
		Run.until("fee refused", 30000, () -> info.getString(R.string.msg_err_600).equals(Run.toast()));
		assertFalse(info.isFinishing());
		assertEquals(0, AppRunner.api(lin[0], "/god/friend/761208", "lts", "0").getAsJsonArray("rfs").size());
	}

	/** Logs in and opens AddFriendsAct from the home screen's top-right menu. */
	private static AddFriendsAct open(String phone) throws Exception {
		FollowAct home = Run.login(phone);
		Run.click(home, R.id.iv_right);
		java.lang.reflect.Field pw = FollowAct.class.getDeclaredField("pw");
		pw.setAccessible(true);
		assertTrue(((android.widget.PopupWindow) pw.get(home)).getContentView().findViewById(R.id.ll_add_friend).performClick());
		return (AddFriendsAct) Run.await(AddFriendsAct.class);
	}

	/** Types the text into SearchAct as the keyboard's search key would send it; returns the screen it leads to, if one is asked for. */
	private static Activity search(AddFriendsAct add, String text, Class<? extends Activity> next) throws Exception {
		Run.click(add, R.id.ll_seach_box);
		SearchAct search = (SearchAct) Run.await(SearchAct.class);
		EditText box = search.findViewById(R.id.et_search);
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRunner.idle(1500);
		return next == null ? null : Run.await(next);
	}
}
