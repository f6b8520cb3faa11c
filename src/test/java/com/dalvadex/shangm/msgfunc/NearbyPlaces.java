package com.dalvadex.shangm.msgfunc;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * AMap's place search, a web service of the map maker that cannot be reached here, answered by the
 * host: the places a test lays out, those within the searched circle, nearest first.
 */
@Implements(value = PoiSearch.class, isInAndroidSdk = false)
public class NearbyPlaces {
	static final List<PoiItem> PLACES = new ArrayList<>();

	private PoiSearch.Query query;
	private PoiSearch.SearchBound bound;
	private PoiSearch.OnPoiSearchListener listener;

	/** A place with its district, city and street. */
	static void add(String name, double lat, double lng, String district, String city, String street) {
		PoiItem p = new PoiItem("P" + PLACES.size(), new LatLonPoint(lat, lng), name, street);
		p.setAdName(district);
		p.setCityName(city);
		PLACES.add(p);
	}

	@Implementation
	protected void __constructor__(Context context, PoiSearch.Query query) {
		this.query = query;
	}

	@Implementation
	protected void setOnPoiSearchListener(PoiSearch.OnPoiSearchListener listener) {
		this.listener = listener;
	}

	@Implementation
	protected void setBound(PoiSearch.SearchBound bound) {
		this.bound = bound;
	}

	@Implementation
	protected void searchPOIAsyn() {
		final ArrayList<PoiItem> hits = new ArrayList<>();
		for (PoiItem p : PLACES) {
			if (meters(p.getLatLonPoint(), bound.getCenter()) <= bound.getRange()) {
				hits.add(p);
			}
		}
		hits.sort((a, b) -> Float.compare(meters(a.getLatLonPoint(), bound.getCenter()), meters(b.getLatLonPoint(), bound.getCenter())));
		new Handler(Looper.getMainLooper()).post(() -> listener.onPoiSearched(
				PoiResult.createPagedResult(query, bound, null, null, query.getPageSize(), 1, hits), 1000));
	}

	private static float meters(LatLonPoint a, LatLonPoint b) {
		float[] d = new float[1];
		Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), d);
		return d[0];
	}
}
