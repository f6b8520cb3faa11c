package com.dalvadex.shangm.msgfunc;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.reward.MyRewardDetailAct;
import com.dalvadex.shangm.act.chat.mssagefunc.reward.RewardDetailAct;
import com.dalvadex.shangm.act.chat.mssagefunc.reward.SendRewardAct;
import com.dalvadex.shangm.act.chat.mssagefunc.reward.member.GroupMemberAct;
import com.dalvadex.shangm.act.chat.viewholder.RewardMessageView;
import com.dalvadex.shangm.act.my.Charge.ChargeAct;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Rewarding a member and the reward details. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

	/** I reward 老王 2 from my balance with my pay password; the details show the group's rewards and the one to me. */
	@Test
	public void rewardsMemberAndShowsWhoRewardedWhom() throws Exception {
		AppRunner.startBackend();
		Activity login = Func.login("老李");
		Object wang = AppRunner.newUser("老王");
		String gno = Func.group("20", Func.me(), "茶友群", wang);
		Func.payPasswordIs(wang, "135790");
		Func.topUp(wang, "R1");
		Func.api(wang, "/base/pay/v2/dCkPa", "pwp", Func.md5("135790"));
		assertEquals("0", Func.api(wang, "/god/gRwdMsg/775367", "gno", gno, "rwd", "3000", "toOid", Func.myOid()).get("error").getAsString());
		Func.payPasswordIs(Func.me(), "246810");
		Func.topUp(Func.me(), "R1");

		GroupChatAct chat = Func.open(login, gno);
		Func.panel(chat, "160");
		SendRewardAct send = (SendRewardAct) Func.await(SendRewardAct.class);
		Func.click(send, R.id.rl_rwd_mem);
		Func.forResult(send, GroupMemberAct.class, g -> Func.clickText(g, "老王"));
		Func.type(send, R.id.et_rwd_amount, "2");
		Func.click(send, R.id.tv_send_reward_id);
		Func.payPassword(send, "246810");
		Func.until("reward sent", 10000, send::isFinishing);

		JsonObject rwd = JsonParser.parseString(AppRunner.<String>get(Func.lastMsg(gno), "msg")).getAsJsonObject();
		assertEquals(Func.myOid(), rwd.get("oid").getAsString());
		assertEquals(AppRunner.<String>get(wang, "oid"), rwd.get("toOid").getAsString());
		assertEquals(11.0, AppRunner.<Double>get(Func.me(), "coin"), 0.001);
		assertEquals(9.0, AppRunner.<Double>get(wang, "coin"), 0.001);

		AppRunner.idle(1000);
		RewardMessageView mine = null;
		for (RecyclerView.ViewHolder h : Func.rows(chat)) {
			if (h instanceof RewardMessageView) {
				mine = (RewardMessageView) h;
			}
		}
		assertNotNull("no reward row", mine);
		assertEquals("2.0元", mine.iv_right_rwd_amount.getText().toString());
		assertTrue(mine.rl_rwd_right.performClick());
		RewardDetailAct detail = (RewardDetailAct) Func.await(RewardDetailAct.class);
		AppRunner.idle(1500);
		assertTrue(AppRunner.texts(detail).toString(), AppRunner.texts(detail).contains("总赏金 5.00"));
		assertTrue(AppRunner.texts(detail).toString(), AppRunner.texts(detail).contains("打赏我 3.00"));
		Func.click(detail, R.id.ll_right_title);
		MyRewardDetailAct my = (MyRewardDetailAct) Func.await(MyRewardDetailAct.class);
		AppRunner.idle(500);
		assertTrue(AppRunner.texts(my).toString(), AppRunner.texts(my).contains("老王"));
	}

	/**
	 * The amount checks (none, under 1, 1000 or more), no member chosen, a wrong pay password, and a
	 * balance too small, which leads to ChargeAct; nothing is sent.
	 */
	@Test
	public void refusesBadAmountsPasswordsAndShortBalance() throws Exception {
		AppRunner.startBackend();
		Func.login("老李");
		Object wang = AppRunner.newUser("老王");
		String gno = Func.group("20", Func.me(), "茶友群", wang);
		Func.payPasswordIs(Func.me(), "246810");
		SendRewardAct send = Robolectric.buildActivity(SendRewardAct.class,
				new Intent().putExtra("gno", gno).putExtra("tp", "20")).setup().get();
		Func.type(send, R.id.et_rwd_amount, "2");
		Func.click(send, R.id.tv_send_reward_id);
		assertEquals(Func.str(R.string.lb_not_find_reward_group_friend), Func.toast());
		Func.click(send, R.id.rl_rwd_mem);
		Func.forResult(send, GroupMemberAct.class, g -> Func.clickText(g, "老王"));
		for (String[] c : new String[][]{{"", "lb_please_fill_in_money"}, {"0", "lb_please_fill_in_correct"},
				{"0.5", "lb_reward_not_less_1"}, {"1000", "lb_reward_not_more_100000"}}) {
			Func.type(send, R.id.et_rwd_amount, c[0]);
			Func.click(send, R.id.tv_send_reward_id);
			assertEquals(c[0], Func.str(R.string.class.getField(c[1]).getInt(null)), Func.toast());
		}
		Func.type(send, R.id.et_rwd_amount, "2");
		Func.click(send, R.id.tv_send_reward_id);
		Func.payPassword(send, "111111");
		Func.until("password refused", 10000, () -> Func.str(R.string.lb_pay_test_fail).equals(Func.toast()));
		Func.click(send, R.id.tv_send_reward_id);
		Func.payPassword(send, "246810");
		Func.awaitIntent(ChargeAct.class);
		assertTrue(Func.msgs(gno).isEmpty());
	}
}
