package com.dalvadex.shangm.room;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.follow.CreateLrAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** L1: a live room is named, given a photo and a phone, and (no fee due) created and entered. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToast.class)
public class CreateRoomTest {
	@Test
	public void createsRoomAndEntersIt() throws Exception {
		AppRunner.startBackend();
		Rig.user("13700000001", "老张");
		FollowAct home = Rig.login("13700000001");
		CreateLrAct create = org.robolectric.Robolectric.buildActivity(CreateLrAct.class).setup().get(); // TEMP
		AppRunner.idle(500);
		System.out.println("TEXTS " + AppRunner.texts(create));
		Rig.type(create, R.id.et_room_describe, "老张的茶叶直播间欢迎光临");
		Rig.type(create, R.id.et_room_phone, "13700000001");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GridView grid = create.findViewById(R.id.gv_room);
		grid.getChildAt(0).findViewById(R.id.iv_img).performClick();
		Rig.clickDialog(R.id.tv_album);
		Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals(MyAlbumAct.class.getName(), pick.getComponent().getClassName());
		Intent picked = new Intent().putStringArrayListExtra("IMG_LIST", new ArrayList<>(Arrays.asList(Rig.picture("tea.jpg", 0xff8bc34a))));
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, picked);
		AppRunner.idle(2000);
		Rig.click(create, R.id.tv_right);
		ChatAct room = (ChatAct) Rig.await(ChatAct.class);
		AppRunner.idle(1500);
		System.out.println("ROOM " + AppRunner.texts(room));
	}
}
