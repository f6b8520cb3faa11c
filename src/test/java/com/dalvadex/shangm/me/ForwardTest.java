package com.dalvadex.shangm.me;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.recomment.shareDetail.ShareDetailFmt;
import com.dalvadex.shangm.act.share.MyChatAct;
import com.dalvadex.shangm.act.share.MyContactSelectAct;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.service.FriendsReceiveService;
import com.dalvadex.shangm.service.GroupReceiveService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A post forwarded into one of my chats (MyChatAct) and to a contact (MyContactSelectAct); it shows there. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {

	/** Clicks the row of the list whose name reads name. */
	static void pick(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
				assertTrue(row.findViewById(R.id.ll_contact_info).performClick());
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** From the post's detail, the share panel's in-app share button. */
	static void shareFromDetail(ShareDetailFmt detail) throws Exception {
		Me.click(detail, R.id.ll_t_share);
		ShareForPullAct share = (ShareForPullAct) Me.await(ShareForPullAct.class);
		LinearLayout btns = share.findViewById(R.id.ll_nml_btns);
		assertTrue(btns.getChildAt(0).performClick());
	}

	@Test
	public void forwardsAPostIntoAChatAndToAContact() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13910008101", "杜甫");
		String[] du = AppRunner.user("13910008102", "杜牧");
		String[] wang = AppRunner.user("13910008103", "王维");
		Me.befriend(me, du);
		Me.befriend(me, wang);
		String mid = PostDetailTest.post(me, "春夜喜雨");
		Me.login("13910008101");
		Me.services(GroupReceiveService.class, FriendsReceiveService.class);
		ShareDetailFmt detail = Robolectric.buildActivity(ShareDetailFmt.class, new Intent().putExtra("mid", mid)).setup().get();
		Me.until("post", 20000, () -> "春夜喜雨".equals(Me.text(detail, R.id.tv_t_comment_all)));

		shareFromDetail(detail);
		MyChatAct chats = (MyChatAct) Me.await(MyChatAct.class);
		pick((ListView) chats.findViewById(R.id.lv_my_chat), "杜牧");
		Me.until("forwarded", 20000, chats::isFinishing);
		String duGno = ContactDao.getContactByOid(Me.db(), du[1]).getGno();
		assertTrue(Me.chat(du[0], duGno).contains("春夜喜雨"));

		shareFromDetail(detail);
		chats = (MyChatAct) Me.await(MyChatAct.class);
		Me.click(chats, R.id.rl_mine_setting);
		MyContactSelectAct contacts = (MyContactSelectAct) Me.await(MyContactSelectAct.class);
		pick((ListView) contacts.findViewById(R.id.prlv_contacts), "王维");
		FriendInfoAct friend = (FriendInfoAct) Me.await(FriendInfoAct.class);
		assertEquals(wang[1], friend.getIntent().getStringExtra("oid"));
		String wangGno = ContactDao.getContactByOid(Me.db(), wang[1]).getGno();
		assertTrue(Me.chat(wang[0], wangGno).contains("春夜喜雨"));
	}
}
