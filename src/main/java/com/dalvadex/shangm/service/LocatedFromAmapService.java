/*
 * Obtains a single low-power location fix through the AMap location client each time the service
 * is started. It stores the fix as the saved LocationData row and tells local listeners whether
 * the fix lies where AMap coordinate data is available. onStartCommand builds a new listener on
 * every start but keeps the client and option objects across starts, so each start reconfigures
 * and restarts the same client. The listener clears the location table before saving, so readers
 * such as LogActionService see the newest fix. onDestroy stops and releases the client and clears
 * both fields, so a later start creates fresh ones.
 */
package com.dalvadex.shangm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LocationDataDao;
import com.dalvadex.shangm.model.location.LocationData;
import com.dalvadex.shangm.utils.DateUtil;

import org.xutils.x;

/** 
 * 
 * <p> 定位请求类<br>
 *  </p>
 */
public class LocatedFromAmapService extends Service {

    private static final String TAG = "LocatedFromAmapService";
    //声明mlocationClient对象
    private AMapLocationClient locationClient = null;
    //声明mLocationOption对象
    private AMapLocationClientOption locationOption = null;
    /**
     * Application context captured on each start; the listener uses it for the local broadcast,
     * and it is set before startLocation can deliver a callback.
     */
    private Context mContext;
    //判断坐标是否在国内
    private CoordinateConverter converter;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = getApplicationContext();
        converter = new CoordinateConverter(mContext);
        //声明定位回调监听器
        AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location != null) {
                    Log.i(TAG, "location code=" + location.getErrorCode() + ",  info=" + location.getErrorInfo());
                    // Only error code 0 counts as a usable fix; any other code is just logged
                    // above, and nothing is stored or broadcast.
                    if (location.getErrorCode() == 0) {
                        LocationData locationData = new LocationData();
                        locationData.setCty(location.getCountry());
                        locationData.setCity(location.getCity());
                        locationData.setProv(location.getProvince());
                        locationData.setLng(location.getLongitude());
                        locationData.setLat(location.getLatitude());
                        locationData.setStreet(location.getStreet());
                        // The stored timestamp comes from the device clock via DateUtil, not from
                        // the fix itself.
                        locationData.setLts(DateUtil.getSysTimeSecond());
                        locationData.setDistrict(location.getDistrict());
                        // Defaults to N and is raised to Y only below, so every saved row carries
                        // one of the two values.
                        locationData.setBeCn("N");
                        // Both coordinates must be positive before the converter is asked, so a
                        // fix at latitude -33.9 is marked N without the lookup, while 31.2, 121.5
                        // goes on to the converter check.
                        if (locationData.getLat() > 0 && locationData.getLng() > 0 &&
                                converter.isAMapDataAvailable(locationData.getLat(), locationData.getLng())) {
                            locationData.setBeCn("Y");
                        }
                        // Clearing the table before saving means later reads of the stored
                        // location see this fix rather than an older one.
                        LocationDataDao.delAllData(x.getDb(MyApp.daoConfig));
                        LocationDataDao.save(x.getDb(MyApp.daoConfig), locationData);

                        // Receivers registered for this action through LocalBroadcastManager get
                        // the Y or N flag under the key cn; nothing is sent when the fix fails.
                        Intent beChinaIntent = new Intent("com.dalvadex.shangm.action.ACTION_LOCATED_CHINA");
                        beChinaIntent.putExtra("cn", locationData.getBeCn());
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(beChinaIntent);
                    }
                }

            }
        };
        //初始化定位
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
        }
        //初始化定位参数
        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
        }
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving低功耗模式，Device_Sensors仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置是否返回地址信息（默认返回地址信息）
        locationOption.setNeedAddress(true);
        //设置是否只定位一次,默认为false
        locationOption.setOnceLocation(true);
        //设置是否强制刷新WIFI，默认为强制刷新
        locationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        locationOption.setMockEnable(false);
        // GPS is not given priority, in line with the Battery_Saving mode chosen above.
        locationOption.setGpsFirst(false);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //设置定位回调监听
        locationClient.setLocationListener(mAMapLocationListener);
        //启动定位
        locationClient.startLocation();
        return 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Stopping before onDestroy ends any pending request before the client is released; the
        // null check covers a service destroyed before any start.
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
        locationOption = null;
        super.onDestroy();
    }

    /**
     * 检查是否已授予定位相关权限
     */
    public static boolean checkLocationPermission(Context mContext) {
        PackageManager pkm = mContext.getPackageManager();
        // Returns true only when all three permissions are granted to this package; if any one is
        // missing, for example when only coarse location is granted, the result is false.
        return (pkm.checkPermission("android.permission.ACCESS_LOCATION_EXTRA_COMMANDS",
                mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED)
                && (pkm.checkPermission("android.permission.ACCESS_COARSE_LOCATION",
                mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED)
                && (pkm.checkPermission("android.permission.ACCESS_FINE_LOCATION",
                mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }
}
