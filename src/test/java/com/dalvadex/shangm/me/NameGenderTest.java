package com.dalvadex.shangm.me;

import android.widget.EditText;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.my.myinfo.EditNameAct;
import com.dalvadex.shangm.act.my.myinfo.GenderAct;
import com.dalvadex.shangm.act.my.myinfo.PersonInformationAct;
import com.dalvadex.shangm.db.UserProfileDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The nickname and gender changed from the profile screen; a name of fewer than two characters is refused. */
@RunWith(RobolectricTestRunner.class)
public class NameGenderTest {
	@Test
	public void changesNameAndGender() throws Exception {
		FollowAct home = Me.login("13910000201", "杜牧");
		String token = com.dalvadex.shangm.db.LoginDao.getToken(Me.db());
		PersonInformationAct info = (PersonInformationAct) Me.drawer(home, R.id.iv_nav_head, PersonInformationAct.class);
		assertEquals("杜牧", Me.text(info, R.id.tv_nike));

		Me.click(info, R.id.ll_nikename);
		EditNameAct edit = (EditNameAct) Me.awaitFor(info, EditNameAct.class);
		assertEquals("杜牧", Me.text(edit, R.id.et_content));
		Me.type(edit, R.id.et_content, "小杜");
		Me.click(edit, R.id.tv_right);
		Me.until("name saved", 20000, edit::isFinishing);
		Me.result(info, edit);
		assertEquals("小杜", Me.text(info, R.id.tv_nike));
		assertEquals("小杜", Me.profile(token).get("nm").getAsString());
		assertEquals("小杜", UserProfileDao.getLoginUserInfo(Me.db()).getNm());

		Me.click(info, R.id.ll_gender);
		GenderAct gender = (GenderAct) Me.awaitFor(info, GenderAct.class);
		Me.click(gender, R.id.ll_gender_female);
		Me.click(gender, R.id.iv_left);
		Me.until("gender saved", 20000, gender::isFinishing);
		Me.result(info, gender);
		assertEquals("女", Me.text(info, R.id.tv_gender));
		assertEquals("F", Me.profile(token).get("sx").getAsString());
		assertEquals("F", UserProfileDao.getLoginUserInfo(Me.db()).getSx());
	}

	@Test
	public void refusesAnEmptyOrOneCharacterName() throws Exception {
		FollowAct home = Me.login("13910000202", "杜甫");
		String token = com.dalvadex.shangm.db.LoginDao.getToken(Me.db());
		PersonInformationAct info = (PersonInformationAct) Me.drawer(home, R.id.iv_nav_head, PersonInformationAct.class);
		Me.click(info, R.id.ll_nikename);
		EditNameAct edit = (EditNameAct) Me.awaitFor(info, EditNameAct.class);
		EditText field = edit.findViewById(R.id.et_content);
		String[] names = {"", "甫"};
		String[] errors = {"昵称不能为空", "昵称至少2个字"};
		for (int i = 0; i < names.length; i++) {
			Me.type(edit, R.id.et_content, names[i]);
			Me.click(edit, R.id.tv_right);
			com.dalvadex.shangm.AppRunner.idle(1500);
			assertEquals(errors[i], String.valueOf(field.getError()));
			assertFalse(edit.isFinishing());
			assertEquals("杜甫", Me.profile(token).get("nm").getAsString());
		}
	}
}
