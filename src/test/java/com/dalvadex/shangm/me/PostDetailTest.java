package com.dalvadex.shangm.me;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.recomment.commentList.TripShareCommentFmt;
import com.dalvadex.shangm.act.recomment.shareDetail.ShareDetailFmt;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My post opened from the interaction messages: its comments, a like, a reply to a comment, and the reply deleted. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

	/** Makes the user join the public room and post there; returns the post's mid. */
	static String post(String[] user, String text) throws Exception {
		AppRunner.api(user[0], "/god/group/973538", "gno", FeedTest.ROOM, "oids", user[1]);
		return AppRunner.api(user[0], "/god/groupMsg/756656", "gno", FeedTest.ROOM, "con", text, "igs", "cottage.jpg").get("mid").getAsString();
	}

	static String replies(LinearLayout ll) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ll.getChildCount(); i++) {
			s.append(((TextView) ll.getChildAt(i).findViewById(R.id.tv_reply)).getText()).append('|');
		}
		return s.toString();
	}

	@Test
	public void showsMyPostWithItsCommentsLikesRepliesAndDeletes() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13910002101", "杜甫");
		String[] li = AppRunner.user("13910002102", "李白");
		String mid = post(me, "草堂春色");
		AppRunner.api(li[0], "/god/groupMsg/568516", "mid", mid, "txt", "好诗");

		FollowAct home = Me.login("13910002101");
		Me.until("interaction bar", 20000, () -> home.findViewById(R.id.ll_commemnnt).getVisibility() == View.VISIBLE);
		Me.click(home, R.id.ll_commemnnt);
		TripShareCommentFmt list = (TripShareCommentFmt) Me.await(TripShareCommentFmt.class);
		RecyclerView rows = list.findViewById(R.id.rc_list);
		Me.until("interaction rows", 20000, () -> rows.getChildCount() == 1);
		assertTrue(rows.getChildAt(0).findViewById(R.id.commment_all).performClick());

		ShareDetailFmt detail = (ShareDetailFmt) Me.await(ShareDetailFmt.class);
		LinearLayout ll = detail.findViewById(R.id.ll_t_replys);
		Me.until("comments", 20000, () -> replies(ll).equals("李白：好诗|"));
		assertEquals("草堂春色", Me.text(detail, R.id.tv_t_comment_all));

		Me.click(detail, R.id.ll_t_fv);
		Me.until("like stored", 20000, () -> {
			try {
				return AppRunner.api(li[0], "/god/groupMsg/272702", "mid", mid).get("fvr").getAsLong() == 1;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals("1", Me.text(detail, R.id.tv_t_fv_cnt));

		TextView comment = ll.getChildAt(0).findViewById(R.id.tv_reply);
		Spanned span = (Spanned) comment.getText();
		ClickableSpan[] parts = span.getSpans(span.length() - 1, span.length(), ClickableSpan.class);
		parts[0].onClick(comment);
		Me.type(detail, R.id.et_input, "谢谢");
		Me.click(detail, R.id.tv_send_text);
		Me.until("reply shown", 20000, () -> replies(ll).equals("李白：好诗|我回复李白：谢谢|"));
		JsonArray coms = AppRunner.api(li[0], "/god/groupMsg/635967", "mid", mid).getAsJsonArray("coms");
		assertEquals(2, coms.size());
		assertEquals(li[1], coms.get(1).getAsJsonObject().get("oidRel").getAsString());

		ll.getChildAt(1).findViewById(R.id.tv_reply).performLongClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_comment_del).performClick());
		AppRunner.idle(1500);
		assertEquals("李白：好诗|", replies(ll));
		coms = AppRunner.api(li[0], "/god/groupMsg/635967", "mid", mid).getAsJsonArray("coms");
		assertEquals(1, coms.size());
	}
}
