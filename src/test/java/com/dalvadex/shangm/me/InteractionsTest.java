package com.dalvadex.shangm.me;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.recomment.commentList.TripShareCommentFmt;
import com.dalvadex.shangm.act.recomment.shareDetail.ShareDetailFmt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The interaction messages show who liked and commented on my post; the drawer's activity log shows what I did, and leads to that post. */
@RunWith(RobolectricTestRunner.class)
public class InteractionsTest {
	@Test
	public void showsLikesAndCommentsOnMyPostsAndMyLog() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13910006101", "杜甫");
		String[] li = AppRunner.user("13910006102", "李白");
		String mine = PostDetailTest.post(me, "草堂春色");
		String his = PostDetailTest.post(li, "静夜思");
		AppRunner.api(li[0], "/god/fvr/172229", "mid", mine);
		AppRunner.api(li[0], "/god/groupMsg/568516", "mid", mine, "txt", "好诗");
		AppRunner.api(me[0], "/god/groupMsg/568516", "mid", his, "txt", "床前明月光");

		FollowAct home = Me.login("13910006101");
		Me.until("interaction bar", 20000, () -> home.findViewById(R.id.ll_commemnnt).getVisibility() == View.VISIBLE);
		Me.click(home, R.id.ll_commemnnt);
		TripShareCommentFmt replies = (TripShareCommentFmt) Me.await(TripShareCommentFmt.class);
		RecyclerView list = replies.findViewById(R.id.rc_list);
		Me.until("interactions", 20000, () -> list.getAdapter().getItemCount() == 2);
		assertEquals(Arrays.asList("李白 好诗", "李白 ♥"), Arrays.asList(row(list, 0).getTag(), row(list, 1).getTag()));

		TripShareCommentFmt log = (TripShareCommentFmt) Me.drawer(home, R.id.menu_action, TripShareCommentFmt.class);
		assertEquals(log.getString(R.string.lb_mine_msg), Me.text(log, R.id.tv_title));
		RecyclerView mineList = log.findViewById(R.id.rc_list);
		Me.until("my log", 20000, () -> mineList.getAdapter().getItemCount() == 1);
		View done = row(mineList, 0);
		assertEquals("杜甫 床前明月光", done.getTag());
		done.findViewById(R.id.commment_all).performClick();
		assertEquals(ShareDetailFmt.class.getName(), Me.next());
		assertEquals(his, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("mid"));
	}

	/** The row view the list's adapter binds for a position, tagged "name content" (a heart for a like's icon). */
	@SuppressWarnings("unchecked")
	private static View row(RecyclerView list, int i) {
		RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
		RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
		a.bindViewHolder(h, i);
		View v = h.itemView;
		TextView content = v.findViewById(R.id.tv_content);
		v.setTag(((TextView) v.findViewById(R.id.tv_name)).getText() + " "
				+ (v.findViewById(R.id.iv_like).getVisibility() == View.VISIBLE ? "♥" : "") + content.getText());
		return v;
	}
}
