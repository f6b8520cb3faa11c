package com.dalvadex.shangm.me;

import com.dalvadex.shangm.AppRunner;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.recomment.RecommentAct;
import com.dalvadex.shangm.act.recomment.theme.RecommentThemeAct;
import com.dalvadex.shangm.service.ScanAndPullRecommentDataService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A #topic# tapped in a feed post lists the posts of that topic, and a search narrows them. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {
	@Test
	public void listsTheTopicsPostsAndSearchesThem() throws Exception {
		FollowAct home = Me.login("13910005101", "杜甫");
		String[] li = AppRunner.user("13910005102", "李白");
		AppRunner.api(li[0], "/god/group/973538", "gno", FeedTest.ROOM, "oids", li[1]);
		for (String con : new String[]{"#西湖# 断桥残雪", "#西湖# 苏堤春晓", "#故宫# 角楼"}) {
			AppRunner.api(li[0], "/god/groupMsg/756656", "gno", FeedTest.ROOM, "con", con, "igs", "lake.jpg");
		}
		Me.click(home, R.id.iv_recomment);
		RecommentAct feed = (RecommentAct) Me.await(RecommentAct.class);
		Me.services(ScanAndPullRecommentDataService.class);
		RecyclerView list = feed.findViewById(R.id.rc_list);
		Me.until("posts", 20000, () -> FeedTest.rows(list).contains("断桥残雪"));
		topic(list, "断桥残雪").onClick(list);

		RecommentThemeAct theme = (RecommentThemeAct) Me.await(RecommentThemeAct.class);
		assertEquals("#西湖#", Me.text(theme, R.id.tv_title));
		PullToRefreshListView posts = theme.findViewById(R.id.nslv_comment);
		Me.until("topic posts", 20000, () -> rows(posts).size() == 2);
		assertTrue(rows(posts).toString(), rows(posts).get(0).contains("苏堤春晓") && rows(posts).get(1).contains("断桥残雪"));

		EditText search = posts.getRefreshableView().findViewById(R.id.et_search);
		search.setText("断桥");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Me.until("found", 20000, () -> rows(posts).size() == 1 && rows(posts).get(0).contains("断桥残雪"));
	}

	/** The #topic# link of the feed row whose post says this. */
	@SuppressWarnings("unchecked")
	private static ClickableSpan topic(RecyclerView list, String text) {
		RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
		for (int i = 0; i < a.getItemCount(); i++) {
			RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
			a.bindViewHolder(h, i);
			TextView t = h.itemView.findViewById(R.id.tv_comment_all);
			if (t != null && t.getText().toString().contains(text)) {
				Spanned s = (Spanned) t.getText();
				return s.getSpans(0, 1, ClickableSpan.class)[0];
			}
		}
		throw new AssertionError("no post " + text);
	}

	/** The texts of the topic's post rows (without the search header), one string per post. */
	private static java.util.List<String> rows(PullToRefreshListView posts) {
		ListAdapter a = ((HeaderViewListAdapter) posts.getRefreshableView().getAdapter()).getWrappedAdapter();
		java.util.List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			StringBuilder s = new StringBuilder();
			collect(a.getView(i, null, posts.getRefreshableView()), s);
			out.add(s.toString());
		}
		return out;
	}

	private static void collect(View v, StringBuilder s) {
		if (v instanceof TextView) {
			s.append(((TextView) v).getText()).append(' ');
		} else if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), s);
			}
		}
	}
}
