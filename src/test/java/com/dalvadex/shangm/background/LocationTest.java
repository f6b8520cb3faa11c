package com.dalvadex.shangm.background;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.db.LocationDataDao;
import com.dalvadex.shangm.model.location.LocationData;
import com.dalvadex.shangm.service.LocatedFromAmapService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home screen keeps the last location fix and reports it for live rooms. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AmapHost.class)
public class LocationTest {

	/** The device is at lat/lng, in the place the location cloud names. */
	static void at(double lat, double lng, String country, String prov, String city, String street) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) Bg.app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
		Address a = new Address(Locale.CHINA);
		a.setCountryName(country);
		a.setAdminArea(prov);
		a.setLocality(city);
		a.setThoroughfare(street);
		AmapHost.place = a;
	}

	static void grantLocation() {
		shadowOf(Bg.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
				"android.permission.ACCESS_LOCATION_EXTRA_COMMANDS", android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Test
	public void homeKeepsTheFixAndReportsIt() throws Exception {
		Bg.start();
		grantLocation();
		at(30.25, 120.16, "中国", "浙江省", "杭州市", "西湖大道");
		AppRunner.user("13800000001", "小李");
		Bg.login("13800000001");
		Bg.until("location service", () -> Bg.run(LocatedFromAmapService.class).size() > 0);
		Bg.until("fix stored", () -> LocationDataDao.getLatestLocation(Bg.db()) != null);
		LocationData fix = LocationDataDao.getLatestLocation(Bg.db());
		assertEquals(30.25, fix.getLat(), 1e-9);
		assertEquals("杭州市", fix.getCity());
		assertEquals("Y", fix.getBeCn());

		Bg.until("location reported", () -> logs("location") == 1);
		Map<String, Object> sent = Bg.logs("location").get(0);
		assertEquals("120.16", sent.get("lng"));
		assertEquals("杭州市", sent.get("city"));
		assertEquals("西湖大道", sent.get("street"));
		assertEquals("中国", sent.get("state"));
	}

	/**
	 * Each new fix is reported; the home screen reports the last fix again each time it comes back,
	 * until that fix is a recent one in China; a failed fix keeps the last one and reports nothing.
	 */
	@Test
	public void reportsAgainOnReturnUntilAFixInChinaAndKeepsTheLastFix() throws Exception {
		Bg.start();
		grantLocation();
		at(48.85, 2.35, "France", "Île-de-France", "Paris", "Rue de Rivoli");
		AppRunner.user("13800000001", "小李");
		ActivityController<Activity> home = Bg.home("13800000001");
		Bg.until("location service", () -> Bg.run(LocatedFromAmapService.class).size() > 0);
		Bg.until("abroad fix reported", () -> logs("location") == 1);
		assertEquals("N", LocationDataDao.getLatestLocation(Bg.db()).getBeCn());
		home.pause().resume();
		home.pause().resume();
		Bg.until("reported on each return", () -> logs("location") == 3);

		at(30.25, 120.16, "中国", "浙江省", "杭州市", "西湖大道");
		Bg.run(LocatedFromAmapService.class, new Intent(Bg.app(), LocatedFromAmapService.class));
		Bg.until("new fix reported", () -> logs("location") == 4);
		assertEquals("Y", LocationDataDao.getLatestLocation(Bg.db()).getBeCn());
		home.pause().resume();
		Bg.until("reported on return", () -> logs("location") == 5);
		home.pause().resume();

		shadowOf(Bg.app()).denyPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
		Bg.run(LocatedFromAmapService.class, new Intent(Bg.app(), LocatedFromAmapService.class));
		AppRunner.idle(1500);
		assertEquals(5, logs("location"));
		assertEquals("杭州市", LocationDataDao.getLatestLocation(Bg.db()).getCity());
	}

	static int logs(String kind) {
		try {
			return Bg.logs(kind).size();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
