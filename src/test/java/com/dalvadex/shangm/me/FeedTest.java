package com.dalvadex.shangm.me;

import android.support.v7.widget.RecyclerView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.recomment.RecommentAct;
import com.dalvadex.shangm.act.recomment.AdWebActivity;
import com.dalvadex.shangm.act.recomment.RecommentAdapter;
import com.dalvadex.shangm.act.web.TourNewsWebActivity;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.service.ScanAndPullRecommentDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

	/** A news post's link that asks for the reader's token gets it on the app's own server, not on another site. */
	@Test
	@SuppressWarnings("unchecked")
	public void newsLinkGetsTheTokenOnlyOnTheAppsOwnServer() throws Exception {
		FollowAct home = Me.login("13910001103", "杜甫");
		String[] li = AppRunner.user("13910001104", "李白");
		AppRunner.api(li[0], "/god/group/973538", "gno", ROOM, "oids", li[1]);
		String own = "http://127.0.0.1:" + AppRunner.PORT + "/files/news.html?access_token=";
		String other = "http://news.example.com/westlake.html?access_token=";
		AppRunner.api(li[0], "/god/groupMsg/195162", "gno", ROOM, "url", own, "title", "西湖新闻");
		AppRunner.api(li[0], "/god/groupMsg/195162", "gno", ROOM, "url", other, "title", "西湖游记");
		Me.click(home, R.id.iv_recomment);
		RecommentAct feed = (RecommentAct) Me.await(RecommentAct.class);
		Me.services(ScanAndPullRecommentDataService.class);
		RecyclerView list = feed.findViewById(R.id.rc_list);
		RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
		Me.until("posts", 20000, () -> a.getItemCount() >= 2);
		List<String> opened = new ArrayList<>();
		for (int i = 0; i < a.getItemCount(); i++) {
			if (a.getItemViewType(i) == RecommentAdapter.TRIP_SHARE_NEW) {
				RecyclerView.ViewHolder h = a.createViewHolder(list, RecommentAdapter.TRIP_SHARE_NEW);
				a.bindViewHolder(h, i);
				shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
				h.itemView.findViewById(R.id.ll_url).performClick();
				android.content.Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				assertEquals(TourNewsWebActivity.class.getName(), web.getComponent().getClassName());
				opened.add(web.getStringExtra("url"));
			}
		}
		String token = LoginDao.getToken(Me.db());
		assertTrue(opened.toString(), opened.contains(own + token) && opened.contains(other));
	}

	/** An ad page on the ubive site gets the user's number; one on a site whose name only contains it does not. */
	@Test
	public void adPageGetsTheUserNumberOnlyOnTheUbiveSite() throws Exception {
		Me.login("13910001105", "杜甫");
		String bno = UserProfileDao.getLoginUserInfo(Me.db()).getBno();
		assertEquals("http://m.ubive.com/ad.html?bno=" + bno + "&fromApp=android", adPage("http://m.ubive.com/ad.html?bno="));
		assertEquals("http://www.tubiver.com/ad.html?bno=&fromApp=android", adPage("http://www.tubiver.com/ad.html?bno="));
	}

	/** The address that the ad screen loads for an ad's url, as a feed ad opens it. */
	private static String adPage(String url) {
		AdWebActivity ad = Robolectric.buildActivity(AdWebActivity.class, new android.content.Intent().putExtra("url", url)).setup().get();
		return shadowOf((android.webkit.WebView) ad.findViewById(R.id.wv)).getLastLoadedUrl();
	}

	/** A like given to a map post in the feed is sent to the server. */
	@Test
	public void likeOnAMapPostReachesTheServer() throws Exception {
		FollowAct home = Me.login("13910001103", "杜甫");
		String[] li = AppRunner.user("13910001104", "李白");
		AppRunner.api(li[0], "/god/group/973538", "gno", ROOM, "oids", li[1]);
		AppRunner.api(li[0], "/god/groupMsg/855591", "gno", ROOM, "img", "map.jpg", "des", "杭州西湖", "lat", "30.25", "lng", "120.14");
		Me.click(home, R.id.iv_recomment);
		RecommentAct feed = (RecommentAct) Me.await(RecommentAct.class);
		Me.services(ScanAndPullRecommentDataService.class);
		RecyclerView list = feed.findViewById(R.id.rc_list);
		Me.until("map post", 20000, () -> mapRow(list) >= 0);
		@SuppressWarnings("unchecked")
		RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
		RecyclerView.ViewHolder h = a.createViewHolder(list, RecommentAdapter.TRIP_SHARE_MAP);
		a.bindViewHolder(h, mapRow(list));
		String mid = ((com.dalvadex.shangm.model.msg.GMsg) h.itemView.findViewById(R.id.ll_fv).getTag()).getMid();
		assertTrue(h.itemView.findViewById(R.id.ll_fv).performClick());
		AppRunner.idle(1500);
		boolean liked = false;
		for (Object m : ((java.util.Map<?, ?>) AppRunner.store("msgs")).values()) {
			liked |= mid.equals(AppRunner.get(m, "mid")) && !AppRunner.<java.util.Set<?>>get(m, "likes").isEmpty();
		}
		assertTrue(liked);
	}

	private static int mapRow(RecyclerView list) {
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			if (list.getAdapter().getItemViewType(i) == RecommentAdapter.TRIP_SHARE_MAP) {
				return i;
			}
		}
		return -1;
	}
}
