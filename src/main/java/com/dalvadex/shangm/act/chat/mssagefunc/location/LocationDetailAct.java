/*
 * Shows one shared location on an AMap map, together with its name and address, and offers driving
 * navigation to it in the AMap or Baidu apps. The location comes from the intent: a GMsg whose
 * text is parsed as a MsgLocation, a MsgLocation passed directly, or a TripShare, and msgLo takes
 * precedence over tripShare everywhere. Once location permission is available, setUpMap makes this
 * activity the map's location source. The map then calls activate, which starts a location client,
 * and the first callback stops the client again and places the marker at the shared point. The
 * last successful fix is kept as the origin for Baidu navigation, and the map view receives the
 * activity's lifecycle calls.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.location;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.MsgLocation;
import com.dalvadex.shangm.model.msg.TripShare;
import com.dalvadex.shangm.service.LocatedFromAmapService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.MapUtil;
import com.dalvadex.shangm.utils.StringUtils;

public class LocationDetailAct extends BaseAct implements LocationSource, AMapLocationListener {
    private MapView mv_map;
    private AMap aMap;
    private ImageView iv_back, iv_nav;
    private TextView tv_area, tv_area_sub;
    private GMsg msg;
    /**
     * msgLo is the resolved location, taken from either msg or msgLocation; msgLocation is only
     * the raw extra.
     */
    private MsgLocation msgLocation, msgLo;
    private TripShare tripShare;
    private AlertDialog myDialog;
    TextView tv_amap, tv_baidu, tv_back;
    /**
     * Supplied by the map in activate and cleared by deactivate and stopLocation; while it is
     * null, fixes are not drawn.
     */
    private OnLocationChangedListener mListener;
    /**
     * Last fix with error code 0, read later as the Baidu route origin; it stays null if no fix
     * succeeded.
     */
    AMapLocation amapLocat;
    private AMapLocationClient mlocationClient;//声明一个AMapLocationClient类对象
    private AMapLocationClientOption mLocationOption; // 声明mLocationOption对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.act_amap_location_detail );
        mv_map = (MapView) findViewById( R.id.mv_map );
        // The map view must receive the saved state in onCreate before initView reads its map.
        mv_map.onCreate( savedInstanceState );
        msg = (GMsg) getIntent().getSerializableExtra( "msg" );
        msgLocation = (MsgLocation) getIntent().getSerializableExtra( "msgLocation" );
        // A GMsg wins over a direct MsgLocation; if both are missing, msgLo stays null and only
        // the TripShare can supply the point.
        if (msg != null) {
            msgLo = MsgLocation.fromJson( msg.getMsg() );
        } else if (msgLocation != null) {
            msgLo = msgLocation;
        }
        // Must be read before initView, which falls back to it for the texts.
        tripShare = (TripShare) getIntent().getSerializableExtra( "ts" );
        initView();

    }

    void initView() {
        // The null guard keeps the map setup and the permission request from running more than
        // once.
        if (aMap == null) {
            aMap = mv_map.getMap();
            // From Android M on, permission is asked at runtime and the answer arrives in
            // onRequestPermissionsResult under request code 0x08; on older versions the user is
            // sent to a settings dialog instead.
            if (LocatedFromAmapService.checkLocationPermission( this )) {
                setUpMap();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                requestPermissions( perms, 0x08 );
            } else {
                toPermissionSettingDialog( mContext, getString( R.string.lb_permission_location ) );
            }
        }
        iv_back = (ImageView) findViewById( R.id.iv_back );
        iv_nav = (ImageView) findViewById( R.id.iv_nav );
        tv_area = (TextView) findViewById( R.id.tv_area );
        tv_area_sub = (TextView) findViewById( R.id.tv_area_sub );
        // TripShare texts are used only when msgLo is absent and the TripShare has a non-empty
        // sta.
        if (msgLo != null) {
            if (!StringUtils.isEmpty( msgLo.getNm() )) {
                tv_area.setText( msgLo.getNm() );
            }
            if (!StringUtils.isEmpty( msgLo.getStr() )) {
                tv_area_sub.setText( msgLo.getStr() );
            }
        } else if (tripShare != null && !StringUtils.isEmpty( tripShare.getSta() )) {
            if (!StringUtils.isEmpty( tripShare.getDist() )) {
                // dist is appended directly, with no separator, to sta.
                tv_area.setText( tripShare.getSta() + tripShare.getDist() );
            } else {
                tv_area.setText( tripShare.getSta() );
            }
            if (!StringUtils.isEmpty( tripShare.getStr() )) {
                tv_area_sub.setText( tripShare.getStr() );
            } else {
                // With no str, the subtitle repeats sta.
                tv_area_sub.setText( tripShare.getSta() );
            }
        }
        iv_back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        } );
        iv_nav.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog();
            }
        } );
    }

    /**
     * With this activity as the source and the my-location layer enabled, the map calls
     * activate(), which starts the client. The shared marker is placed from the first location
     * callback, or directly when the location permission is denied.
     */
    private void setUpMap() {
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.strokeColor( Color.WHITE );
        // Alpha 15 of 255 gives a faint blue accuracy circle.
        myLocationStyle.radiusFillColor( Color.argb( 15, 0, 108, 255 ) );
        // A stroke width of 0 draws no outline around the accuracy circle.
        myLocationStyle.strokeWidth( 0 );

        aMap.setMyLocationStyle( myLocationStyle );
        aMap.setLocationSource( this );// 设置定位监听
        // Initial zoom; showLocation later recenters on the shared point at the same level.
        aMap.moveCamera( CameraUpdateFactory.zoomTo( 15f ) );
        aMap.getUiSettings().setMyLocationButtonEnabled( true );// 设置默认定位按钮是否显示
        aMap.getUiSettings().setScaleControlsEnabled( true );
        aMap.setMyLocationEnabled( true );// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

    }

    private void showLocation() {
        LatLng latlng = null;
        if (msgLo != null) {
            // MsgLocation keeps its coordinates as strings, which are parsed here; a non-numeric
            // value throws NumberFormatException.
            latlng = new LatLng( Double.parseDouble( msgLo.getLat() ), Double.parseDouble( msgLo.getLng() ) );
        } else if (tripShare != null) {
            latlng = new LatLng( tripShare.getLat(), tripShare.getLng() );
        }
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position( latlng );
        markerOption.draggable( true );//设置Marker可拖动
        markerOption.icon( BitmapDescriptorFactory.fromResource( R.drawable.glow_marker2 ) );
        aMap.addMarker( markerOption );
        // This moves the camera from the device's position to the shared point, so the marker ends
        // up centered.
        aMap.moveCamera( CameraUpdateFactory.newLatLngZoom( latlng,
                15 ) );
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                // Only error code 0 counts as a fix; it is stored for the Baidu origin and passed
                // on so the map draws the blue dot.
                amapLocat = aMapLocation;
                mListener.onLocationChanged( aMapLocation );// 显示系统小蓝点
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                android.util.Log.e( "AmapErr", errText );
            }
        }
        // Runs after every callback, whether it succeeded or failed, so the client delivers one
        // result and the marker is then placed.
        stopLocation();
        showLocation();
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // A client is built only when none exists; stopLocation nulls it, so a later activate
        // creates a fresh one.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient( this );
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener( this );
            // 设置为高精度定位模式
            mLocationOption.setLocationMode( AMapLocationClientOption.AMapLocationMode.Hight_Accuracy );
            // 设置定位参数
            mlocationClient.setLocationOption( mLocationOption );
            // Started only after the listener and the options are set, so the first result reaches
            // onLocationChanged in high-accuracy mode.
            mlocationClient.startLocation();// 启动定位
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Called by the map when its location layer is turned off; it performs the same teardown
        // as stopLocation.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        // After onDestroy the client cannot be reused, so the reference is dropped and activate
        // can rebuild it.
        mlocationClient = null;
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so the map view resumes drawing along with the activity.
        mv_map.onResume();
        Log.i( "DATA", "Map onResume" );
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mv_map.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState( outState );
        // Forwarded so the map view can save its own state into the same bundle it reads in
        // onCreate.
        mv_map.onSaveInstanceState( outState );
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwarded so the map view releases its resources with the activity.
        mv_map.onDestroy();
    }

    /**
     * Ends location updates after the first callback; this mirrors deactivate, so clearing
     * mListener also stops further fixes from being drawn.
     */
    void stopLocation() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();

        }
        mlocationClient = null;

    }

    private void showAlertDialog()
    {
        myDialog = new AlertDialog.Builder( mContext ).create();
        // show() comes before setContentView, because AlertDialog installs its own content when it
        // is shown and would replace a layout set earlier.
        myDialog.show();
        myDialog.getWindow().setContentView( R.layout.dialog_photograph );
        // A transparent window background lets the custom layout's own shape show.
        myDialog.getWindow().setBackgroundDrawable( new ColorDrawable( 0 ) );

        // The layout's photograph and album entries are relabelled as the AMap and Baidu options,
        // and the return entry closes the dialog.
        tv_amap = (TextView) myDialog.getWindow().findViewById( R.id.tv_photograph );
        tv_baidu = (TextView) myDialog.getWindow().findViewById( R.id.tv_album );
        tv_back = (TextView) myDialog.getWindow().findViewById( R.id.tv_return );
        tv_amap.setText( getString( R.string.lb_amap_map ) );
        tv_baidu.setText( getString( R.string.lb_baidu_map ) );
        // One listener class handles all three entries and tells them apart by view id.
        tv_amap.setOnClickListener( new AlertDialogOnClickListener() );
        tv_baidu.setOnClickListener( new AlertDialogOnClickListener() );
        tv_back.setOnClickListener( new AlertDialogOnClickListener() );
    }
    public class AlertDialogOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each branch dismisses the dialog first, so it closes even when the chosen app is
            // missing or no location is present.
            switch (v.getId()) {
                case R.id.tv_return:
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    break;
                case R.id.tv_photograph:
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    // Navigation is handed to AMap only when its package is installed; otherwise
                    // the user is told to install it.
                    if (MapUtil.isInstallByRead( "com.autonavi.minimap" )) {
                        // 高德地图
                        if (msgLo != null) {
                            // msgLo is preferred over tripShare, matching the order used for the
                            // texts and the marker.
                            MapUtil.goToNaviActivity( mContext, getString( R.string.app_name ), null, String.valueOf( msgLo.getLat() ), String.valueOf( msgLo.getLng() ), "1", "2" );
                        } else if (tripShare != null) {
                            MapUtil.goToNaviActivity( mContext, getString( R.string.app_name ), null, String.valueOf( tripShare.getLat() ), String.valueOf( tripShare.getLng() ), "1", "2" );
                        } else {
                            DialogUtils.showMessage( mContext, getString( R.string.lb_data_error ) );
                        }
                    } else {
                        DialogUtils.showMessage( mContext, getString( R.string.lb_install_amap ) );
                    }
                    break;
                case R.id.tv_album:
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    if (MapUtil.isInstallByRead( "com.baidu.BaiduMap" )) {
                        // 百度地图
                        String origin = null;
                        String origin_region = null;
                        // The origin is "lat,lng" plus the city of the last successful fix, and
                        // both stay null when no fix arrived.
                        if (amapLocat != null) {
                            origin = amapLocat.getLatitude() + "," + amapLocat.getLongitude();
                            origin_region = amapLocat.getCity();
                        }
                        if (msgLo != null) {
                            // The destination is built as "lat,lng", for example "31.2,121.5", and
                            // the route mode is driving.
                            String destination = msgLo.getLat() + "," + msgLo.getLng();
                            MapUtil.goToBaiduActivity( mContext, origin, destination, "driving", "", origin_region, "", "", "", getString( R.string.app_name ) );
                        } else if (tripShare != null) {
                            String destination = tripShare.getLat() + "," + tripShare.getLng();
                            MapUtil.goToBaiduActivity( mContext, origin, destination, "driving", "", origin_region, "", "", "", getString( R.string.app_name ) );
                        } else {
                            DialogUtils.showMessage( mContext, getString( R.string.lb_data_error ) );
                        }
                    } else {
                        DialogUtils.showMessage( mContext, getString( R.string.lb_install_baidu_map ) );
                    }
                    break;
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        // An empty result array is ignored, so nothing further happens.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 0x08:
                    // Only the first entry, coarse location as ordered in the request, is checked.
                    // When it is denied the marker is placed directly and the settings dialog is
                    // shown; when it is granted, setUpMap leads to activate and the marker comes
                    // from the first location callback.
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        showLocation();
                        toPermissionSettingDialog( mContext, getString( R.string.lb_permission_location ) );
                    } else {
                        setUpMap();
                    }
                    break;
            }
        }
    }

}
