package com.dalvadex.shangm.shop;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.goods.list.SyGoodsLrAct;
import com.dalvadex.shangm.contacts.Run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A live room's goods come from the stand-in; the category tabs and a keyword narrow them. */
@RunWith(RobolectricTestRunner.class)
public class GoodsListTest {
	@Test
	public void listsRoomGoodsByCategoryAndKeyword() throws Exception {
		AppRunner.startBackend();
		AppRunner.user("13840000001", "陈晨");
		SyGoodsLrAct goods = Steps.roomGoods(Run.login("13840000001"));
		RadioGroup tabs = goods.findViewById(R.id.rgChannel);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			names.add(((RadioButton) tabs.getChildAt(i)).getText().toString());
		}
		assertEquals(Arrays.asList("全部", "茶叶", "特产"), names);
		assertEquals(2, Steps.list(goods).getAdapter().getCount());

		tabs.check(2);
		assertEquals(1, Steps.list(goods).getAdapter().getCount());
		assertTrue(Run.rows(Steps.list(goods)).get(0).contains("手工红糖 500克"));
		tabs.check(0);
		assertEquals(2, Steps.list(goods).getAdapter().getCount());

		// A keyword link in a chat of the room opens the list with the keyword (TextMessageView).
		Intent keyword = new Intent(RuntimeEnvironment.getApplication(), SyGoodsLrAct.class).putExtra("gno", Steps.ROOM).putExtra("title", "普洱");
		SyGoodsLrAct found = Robolectric.buildActivity(SyGoodsLrAct.class, keyword).setup().get();
		Run.until("keyword goods", 30000, () -> Steps.list(found).getAdapter().getCount() > 0);
		assertEquals(1, Steps.list(found).getAdapter().getCount());
		assertTrue(Run.rows(Steps.list(found)).get(0).contains("云南普洱茶 357克"));
	}
}
