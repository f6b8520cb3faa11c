package com.dalvadex.shangm.contacts;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.contact.ContactsAct;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.contact.searchcontact.SearchContactAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.utils.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The friends list shows my friends A to Z by pinyin with the new-friend badge; the side bar and search find one. */
@RunWith(RobolectricTestRunner.class)
public class FriendsListTest {
	@Test
	public void listsFriendsByPinyinAndOpensOneFromSearch() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13810000001", "王明");
		Run.befriend(me, AppRunner.user("13810000002", "张伟"));
		Run.befriend(me, AppRunner.user("13810000003", "李娜"));
		Run.befriend(me, AppRunner.user("13810000004", "阿强"));
		AppRunner.api(AppRunner.user("13810000005", "赵六")[0], "/god/friend/838825", "oid", me[1], "ds", "我是赵六");

		FollowAct home = Run.login("13810000001");
		Run.drawer(home, R.id.menu_friend);
		ContactsAct contacts = (ContactsAct) Run.await(ContactsAct.class);
		Run.services("FriendsReceiveService");
		ListView list = contacts.findViewById(R.id.prlv_contacts);
		assertEquals(Arrays.asList("新的朋友 1", "群聊", "A 阿强 13810000004", "L 李娜 13810000003", "Z 张伟 13810000002"),
				Run.rows(list).subList(0, 5));

		SideBar bar = contacts.findViewById(R.id.sidebar);
		touch(bar, 12, MotionEvent.ACTION_DOWN);
		assertEquals(3, list.getFirstVisiblePosition());
		touch(bar, 1, MotionEvent.ACTION_MOVE);
		assertEquals(2, list.getFirstVisiblePosition());

		Run.click(contacts, R.id.iv_search_id);
		SearchContactAct search = (SearchContactAct) Run.await(SearchContactAct.class);
		Run.type(search, R.id.et_search, "li");
		ListView found = search.findViewById(R.id.lv_contacts);
		assertEquals(Arrays.asList("李娜"), Run.rows(found));
		Run.row(found, 0).findViewById(R.id.ll_contact_info).performClick();
		FriendInfoAct info = (FriendInfoAct) Run.await(FriendInfoAct.class);
		AppRunner.idle(1500);
		assertEquals("李娜", Run.text(info, R.id.tv_user_name));
	}

	/** Touches the side bar on the label with this index ("↑", "A" … "Z", "#"). */
	private static void touch(SideBar bar, int label, int action) {
		float y = (label + 0.5f) / 28 * bar.getHeight();
		bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, y, 0));
		AppRunner.idle(300);
	}
}
