package com.dalvadex.shangm.background;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the AMap location client under the host: AMap positions a device through its own
 * cloud, which no run here reaches, so a fix is the host's own (Robolectric's LocationManager: the
 * last known location of the network provider, else of GPS) and its address is the one that
 * {@link #place} says the cloud would give for it. Without permission or without any location the
 * listener gets AMap's error codes 12 and 13.
 */
@Implements(AMapLocationClient.class)
public class AmapHost {
	/** The address the location cloud gives for the fix (country, province, city, district, street), or null. */
	static Address place;

	private Context context;
	private AMapLocationListener listener;

	@Implementation
	protected void __constructor__(Context context) {
		this.context = context;
	}

	@Implementation
	protected void setLocationOption(AMapLocationClientOption option) {
	}

	@Implementation
	protected void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	@Implementation
	protected void startLocation() {
		final AMapLocation fix = fix();
		final AMapLocationListener to = listener;
		new Handler(Looper.getMainLooper()).post(() -> to.onLocationChanged(fix));
	}

	private AMapLocation fix() {
		if (context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			AMapLocation none = new AMapLocation("");
			none.setErrorCode(12);
			return none;
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (last == null) {
			last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (last == null) {
			AMapLocation none = new AMapLocation("");
			none.setErrorCode(13);
			return none;
		}
		AMapLocation fix = new AMapLocation(last);
		if (place != null) {
			fix.setCountry(place.getCountryName());
			fix.setProvince(place.getAdminArea());
			fix.setCity(place.getLocality());
			fix.setDistrict(place.getSubLocality());
			fix.setStreet(place.getThoroughfare());
		}
		return fix;
	}

	@Implementation
	protected void stopLocation() {
	}

	@Implementation
	protected void onDestroy() {
	}
}
