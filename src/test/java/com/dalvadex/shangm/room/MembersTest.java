package com.dalvadex.shangm.room;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.setting.admin.AdminHandlerAct;
import com.dalvadex.shangm.act.chat.setting.gpsetting.GpSettingAct;
import com.dalvadex.shangm.act.chat.setting.gpsetting.contacts.RemoveMemListAct;
import com.dalvadex.shangm.act.chat.setting.gpsetting.contacts.RemoveSearchMemAct;
import com.dalvadex.shangm.act.follow.FollowAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The owner lists, searches and removes members; appoints and removes an admin. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MembersTest {
	private String[] me, wang, liu;
	private String gno;

	private GpSettingAct groupSettings() throws Exception {
		AppRunner.startBackend();
		me = AppRunner.user("13700000051", "小李");
		wang = AppRunner.user("13700000052", "老王");
		liu = AppRunner.user("13700000053", "老刘");
		gno = AppRunner.api(me[0], "/god/group/193327", "oids", wang[1] + "##" + liu[1]).get("gno").getAsString();
		FollowAct home = Rig.login("13700000051");
		return (GpSettingAct) Rig.settings(home, "小李、老王、老刘", GpSettingAct.class);
	}

	@Test
	public void listsSearchesAndRemovesMembers() throws Exception {
		GpSettingAct settings = groupSettings();
		Rig.click(settings, R.id.ll_all_mem);
		RemoveMemListAct list = (RemoveMemListAct) Rig.await(RemoveMemListAct.class);
		AppRunner.idle(1000);
		List<String> shown = AppRunner.texts(list);
		assertTrue(shown.toString(), shown.contains("小李") && shown.contains("老王") && shown.contains("老刘"));
		Rig.click(list, R.id.ll_search);
		Activity search = Rig.await(RemoveSearchMemAct.class);
		Rig.type(search, R.id.et_search, "刘");
		AppRunner.idle(300);
		shown = AppRunner.texts(search);
		assertTrue(shown.toString(), shown.contains("老刘") && !shown.contains("老王"));
		search.finish();
		Rig.longClickText(list, "老王");
		Rig.clickDialog(R.id.tv_sure);
		AppRunner.idle(1000);
		assertFalse(AppRunner.texts(list).contains("老王"));
		assertFalse(AppRunner.api(me[0], "/god/group/896566", "gno", gno).toString().contains(wang[1]));
	}

	@Test
	public void appointsAndRemovesAnAdmin() throws Exception {
		GpSettingAct settings = groupSettings();
		GridView admins = settings.findViewById(R.id.gv_admin);
		admins.getChildAt(0).findViewById(R.id.iv_no).performClick();
		AdminHandlerAct handler = (AdminHandlerAct) Rig.child(settings);
		Rig.click(handler, R.id.ll_search);
		Activity search = Rig.child(handler);
		Rig.type(search, R.id.et_search, "刘");
		((android.widget.EditText) search.findViewById(R.id.et_search)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		AppRunner.idle(1000);
		Rig.clickText(search, "老刘");
		Rig.click(search, R.id.tv_cancel);
		Rig.back(handler, search);
		Rig.click(handler, R.id.tv_right);
		Rig.back(settings, handler);
		assertEquals(liu[1], AppRunner.api(me[0], "/god/group/896566", "gno", gno).get("adminIdsStr").getAsString());

		ImageView remove = admins.getChildAt(admins.getCount() - 1).findViewById(R.id.iv_no);
		remove.performClick();
		handler = (AdminHandlerAct) Rig.child(settings);
		Rig.clickText(handler, "老刘");
		Rig.click(handler, R.id.tv_right);
		Rig.back(settings, handler);
		assertEquals("", AppRunner.api(me[0], "/god/group/896566", "gno", gno).get("adminIdsStr").getAsString());
	}
}
