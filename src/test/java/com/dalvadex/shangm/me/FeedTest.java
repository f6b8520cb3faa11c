package com.dalvadex.shangm.me;

import android.support.v7.widget.RecyclerView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.recomment.RecommentAct;
import com.dalvadex.shangm.act.recomment.RecommentAdapter;
import com.dalvadex.shangm.service.ScanAndPullRecommentDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertTrue;

/** The recommendation feed shows the public rooms' posts, each kind in its own row. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	static final String ROOM = "S1000009";

	/** A user who joined the public live room and posted one of each kind there. */
	static String[] posterOfEveryKind(String phone) throws Exception {
		String[] li = AppRunner.user(phone, "李白");
		AppRunner.api(li[0], "/god/group/973538", "gno", ROOM, "oids", li[1]);
		AppRunner.api(li[0], "/god/groupMsg/756656", "gno", ROOM, "con", "#西湖# 断桥残雪", "igs", "lake.jpg");
		AppRunner.api(li[0], "/god/groupMsg/756656", "gno", ROOM, "con", "雷峰塔夜景", "igs", "tower.jpg", "video", "tower.mp4?tm=12&size=300");
		AppRunner.api(li[0], "/god/groupMsg/855591", "gno", ROOM, "img", "map.jpg", "des", "杭州西湖", "lat", "30.25", "lng", "120.14");
		AppRunner.api(li[0], "/god/groupMsg/195162", "gno", ROOM, "url", "http://127.0.0.1:" + AppRunner.PORT + "/files/news.html", "title", "西湖新闻");
		AppRunner.api(li[0], "/god/groupMsg/276522", "gno", ROOM, "sid", "P1001");
		AppRunner.api(li[0], "/god/groupMsg/796931", "fGno", ROOM, "tGno", ROOM);
		return li;
	}

	/** The texts of every row of the list as its adapter binds them. */
	@SuppressWarnings("unchecked")
	static String rows(RecyclerView list) {
		RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.getItemCount(); i++) {
			RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
			a.bindViewHolder(h, i);
			collect(h.itemView, s);
			s.append('|');
		}
		return s.toString();
	}

	private static void collect(android.view.View v, StringBuilder s) {
		if (v instanceof android.widget.TextView) {
			s.append(((android.widget.TextView) v).getText()).append(' ');
		} else if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), s);
			}
		}
	}

	@Test
	public void showsThePublicPostsOfEveryKind() throws Exception {
		FollowAct home = Me.login("13910001101", "杜甫");
		posterOfEveryKind("13910001102");
		Me.click(home, R.id.iv_recomment);
		RecommentAct feed = (RecommentAct) Me.await(RecommentAct.class);
		Me.services(ScanAndPullRecommentDataService.class);
		RecyclerView list = feed.findViewById(R.id.rc_list);
		Me.until("posts", 20000, () -> list.getAdapter().getItemCount() >= 6);
		Set<Integer> kinds = new HashSet<>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			kinds.add(list.getAdapter().getItemViewType(i));
		}
		assertTrue(kinds.toString(), kinds.containsAll(java.util.Arrays.asList(RecommentAdapter.TRIP_SHARE_NOMAL, RecommentAdapter.TRIP_SHARE_VIDEO,
				RecommentAdapter.TRIP_SHARE_MAP, RecommentAdapter.TRIP_SHARE_NEW, RecommentAdapter.TRIP_SHARE_GOODS,
				RecommentAdapter.MSG_TYPE_TRAVEL_LIVE)));
		String texts = rows(list);
		for (String t : new String[]{"断桥残雪", "雷峰塔夜景", "杭州西湖", "西湖新闻", "云南普洱茶", "商盟直播间"}) {
			assertTrue(t + " in " + texts, texts.contains(t));
		}
	}
}
