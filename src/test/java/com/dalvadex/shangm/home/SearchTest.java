package com.dalvadex.shangm.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.MainAct;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.follow.search.SearchFollowAct;
import com.dalvadex.shangm.act.follow.search.SearchFollowMrGpAct;
import com.dalvadex.shangm.act.goods.list.SyGoodsLrAct;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.model.goods.SyGoods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Searching groups, contacts and goods from the chats tab (SearchFollowAct). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	static List<String> names(Activity a, int list) {
		ListAdapter ad = ((ListView) a.findViewById(list)).getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < ad.getCount(); i++) {
			out.add(((TextView) ad.getView(i, null, null).findViewById(R.id.tv_name)).getText().toString());
		}
		return out;
	}

	static void tap(Activity a, int list, int row) {
		ListAdapter ad = ((ListView) a.findViewById(list)).getAdapter();
		ad.getView(row, null, null).findViewById(R.id.ll_contact_info).performClick();
	}

	static boolean shows(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Logged in, MainAct as the host starts it, on its chats tab. */
	static MainAct chatsTab(String phone) throws Exception {
		HomeRig.login(phone);
		HomeRig.services();
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		main.findViewById(R.id.ll_sy).performClick();
		HomeRig.services();
		return main;
	}

	/** The search screen, from the chats tab's search button. */
	static Activity search(MainAct main) throws Exception {
		main.findViewById(R.id.iv_search_id).performClick();
		Activity search = AppRunner.startNext();
		assertEquals(SearchFollowAct.class, search.getClass());
		return search;
	}

	@Test
	public void findsContactsGroupsAndGoodsAndShowsNothingForNoMatch() throws Exception {
		HomeRig.start();
		String[] wang = AppRunner.user("13800401002", "老王");
		String[] me = AppRunner.user("13800401001", "小李");
		AppRunner.api(wang[0], "/god/friend/qjFdScan", "fid", me[1]);
		AppRunner.api(wang[0], "/god/group/193327", "oids", me[1]);
		String service = AppRunner.api(me[0], "/god/friend/769175").getAsJsonArray("topGnos").get(1).getAsString();
		AppRunner.api(me[0], "/god/group/973538", "gno", service, "oids", me[1]);
		MainAct main = chatsTab("13800401001");
		Activity search = search(main);
		EditText et = search.findViewById(R.id.et_search);

		et.setText("老王");
		assertEquals(Collections.singletonList("老王"), names(search, R.id.lv_contacts));
		assertEquals(Collections.singletonList("老王、小李"), names(search, R.id.lv_groups));
		assertEquals(Arrays.asList(true, true), Arrays.asList(shows(search, R.id.tv_contact), shows(search, R.id.tv_group)));

		et.setText("没有这个");
		assertEquals(0, names(search, R.id.lv_contacts).size() + names(search, R.id.lv_groups).size());
		assertEquals(Arrays.asList(false, false), Arrays.asList(shows(search, R.id.tv_contact), shows(search, R.id.tv_group)));

		// The service account's row leads to its goods.
		et.setText("服务");
		assertEquals(Collections.singletonList("商盟服务号"), names(search, R.id.lv_groups));
		tap(search, R.id.lv_groups, 0);
		Intent goods = HomeRig.started(SyGoodsLrAct.class);
		@SuppressWarnings("unchecked")
		List<SyGoods> prods = (List<SyGoods>) goods.getSerializableExtra("prod");
		assertEquals("绿茶", prods.get(0).getNm());

		// A contact opens the chat with him.
		Activity again = search(main);
		((EditText) again.findViewById(R.id.et_search)).setText("老王");
		tap(again, R.id.lv_contacts, 0);
		Intent chat = HomeRig.started(GroupChatAct.class);
		assertEquals("10", GpDao.getSyGp(HomeRig.db(), chat.getStringExtra("gno")).getTp());
	}

	@Test
	public void moreThanFiveMatchesShowFiveAndTheRestBehindMore() throws Exception {
		HomeRig.start();
		String[] wang = AppRunner.user("13800402002", "老王");
		String[] me = AppRunner.user("13800402001", "小李");
		for (int i = 0; i < 6; i++) {
			AppRunner.api(wang[0], "/god/group/193327", "oids", me[1]);
		}
		Activity search = search(chatsTab("13800402001"));
		((EditText) search.findViewById(R.id.et_search)).setText("老王");
		assertEquals(5, names(search, R.id.lv_groups).size());
		search.findViewById(R.id.rl_more_groups).performClick();
		Activity more = AppRunner.startNext();
		assertEquals(SearchFollowMrGpAct.class, more.getClass());
		assertEquals(6, ((List<?>) more.getIntent().getSerializableExtra("result")).size());
	}
}
