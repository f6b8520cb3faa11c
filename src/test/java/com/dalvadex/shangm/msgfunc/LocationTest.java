package com.dalvadex.shangm.msgfunc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.location.CreateLocationAct;
import com.dalvadex.shangm.act.chat.mssagefunc.location.LocationDetailAct;
import com.dalvadex.shangm.act.chat.viewholder.LocationMessageView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending my location, and opening a location message. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.amap.api.services.poisearch", shadows = NearbyPlaces.class)
public class LocationTest {

	@Before
	public void device() {
		NearbyPlaces.PLACES.clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** The fix from the device's GPS, the nearest place found around it, a note: the location message shows in the group; it opens at its place, navigation asks for AMap until it is installed, then hands the place to it. */
	@Test
	public void sendsMyPlaceAndOpensIt() throws Exception {
		AppRunner.startBackend();
		storage();
		Activity login = Func.login("老李");
		String gno = Func.group("20", Func.me(), "茶友群", AppRunner.newUser("老王"));
		NearbyPlaces.add("西湖文化广场", 30.2765, 120.1657, "下城区", "杭州市", "中山北路");
		NearbyPlaces.add("南京路", 31.2353, 121.4778, "黄浦区", "上海市", "南京东路");
		GroupChatAct chat = Func.open(login, gno);
		Func.panel(chat, "30");
		CreateLocationAct create = (CreateLocationAct) Func.await(CreateLocationAct.class);
		gps(30.2741, 120.1551);
		Func.until("nearby place", 10000, () -> AppRunner.texts(create).contains("西湖文化广场"));
		assertTrue(!AppRunner.texts(create).contains("南京路"));
		Func.type(create, R.id.et_content, "在这等你");
		Func.click(create, R.id.tv_right);
		Func.until("sent", 15000, create::isFinishing);

		Object sent = Func.lastMsg(gno);
		assertEquals("30", AppRunner.get(sent, "tp"));
		JsonObject loc = JsonParser.parseString(AppRunner.<String>get(sent, "msg")).getAsJsonObject();
		assertEquals("在这等你", loc.get("des").getAsString());
		assertEquals("下城区", loc.get("nm").getAsString());
		assertEquals("30.2765", loc.get("lat").getAsString());
		assertTrue(Func.fetch(loc.get("img").getAsString()).length > 0);
		AppRunner.idle(1000);
		LocationMessageView row = null;
		for (RecyclerView.ViewHolder h : Func.rows(chat)) {
			if (h instanceof LocationMessageView) {
				row = (LocationMessageView) h;
			}
		}
		assertNotNull("no location row", row);
		assertTrue(AppRunner.texts(chat).toString(), AppRunner.texts(chat).contains("在这等你"));

		assertTrue(row.ll_msg_right.performClick());
		LocationDetailAct detail = (LocationDetailAct) Func.await(LocationDetailAct.class);
		AppRunner.idle(500);
		assertTrue(AppRunner.texts(detail).toString(), AppRunner.texts(detail).contains("中山北路"));
		Func.click(detail, R.id.iv_nav);
		Func.clickDialog(R.id.tv_photograph);
		assertEquals(Func.str(R.string.lb_install_amap), Func.toast());
		assertNull(Func.next());

		// with AMap installed (its data folder beside the app's) navigation goes to it, to the message's place
		File amap = new File(new File(detail.getApplicationInfo().dataDir).getParentFile(), "com.autonavi.minimap");
		assertTrue(amap.mkdirs());
		Func.click(detail, R.id.iv_nav);
		Func.clickDialog(R.id.tv_photograph);
		Intent nav = Func.next();
		assertEquals("com.autonavi.minimap", nav.getPackage());
		assertEquals(Intent.ACTION_VIEW, nav.getAction());
		assertTrue(nav.getDataString(), nav.getDataString().startsWith("androidamap://navi?"));
		assertEquals("30.2765", nav.getData().getQueryParameter("lat"));
		assertEquals("120.1657", nav.getData().getQueryParameter("lon"));
	}

	/** With no place found around the fix the app says so, and sending is refused with its message. */
	@Test
	public void refusesWithoutNearbyPlace() throws Exception {
		AppRunner.startBackend();
		storage();
		Activity login = Func.login("老李");
		String gno = Func.group("20", Func.me(), "茶友群", AppRunner.newUser("老王"));
		NearbyPlaces.add("南京路", 31.2353, 121.4778, "黄浦区", "上海市", "南京东路");
		GroupChatAct chat = Func.open(login, gno);
		Func.panel(chat, "30");
		CreateLocationAct create = (CreateLocationAct) Func.await(CreateLocationAct.class);
		gps(30.2741, 120.1551);
		Func.until("no places", 10000, () -> Func.str(R.string.lb_no_search_data).equals(Func.toast()));
		Func.click(create, R.id.tv_right);
		Func.until("refused", 10000, () -> Func.str(R.string.msg_err_600).equals(Func.toast()));
		assertTrue(Func.msgs(gno).isEmpty());
	}

	/** Storage mounted, with room for the map picture. */
	static void storage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	/** The device's GPS reports this position. */
	static void gps(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		AppRunner.idle(500);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
		AppRunner.idle(1000);
	}
}
