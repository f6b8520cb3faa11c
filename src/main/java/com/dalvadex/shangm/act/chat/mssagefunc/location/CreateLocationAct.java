/*
 * Lets the user pick a place on an AMap map and send it to a group chat as a location message with
 * a map snapshot. Location permission gates setUpMap, which registers the activity as the location
 * source; the first fix is stored in amapLocat and locating then stops. Each map tap, finished
 * camera move or picked search result sets lp, redraws the markers and runs a nearby POI search
 * whose first hit becomes currentItem. Sending takes a screenshot, saves and shrinks it, uploads
 * it to OSS on a pool thread, then posts the message fields over HTTP. Handlers bring each stage
 * back to the main thread, and a successful reply is stored, broadcast and closes the screen.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.location;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.service.LocatedFromAmapService;
import com.dalvadex.shangm.utils.BitmapUtil;
import com.dalvadex.shangm.utils.CameraUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CreateLocationAct extends BaseAct implements
        LocationSource, AMapLocationListener,
        AMap.OnMapClickListener,
        AMap.OnCameraChangeListener,
        PoiSearch.OnPoiSearchListener,
        AMap.OnMapScreenShotListener,
        HttpUtil.HttpCallBack {
    public static final String TAG = "CreateLocationAct";
    /**
     * Folder for the saved map screenshots; onMapScreenShot creates it on demand when it does not
     * exist yet.
     */
    private static final File PHOTO_DIR = new File(Const.IMG_SAVE_PATH);

    private MapView mapView;
    private AMap aMap;
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private TextView tv_title, tv_right;
    private ImageView iv_right, iv_left;
    private EditText et_content;
    private ListView lvAddress;
    private CreateLocationAdapter adapter;
    /**
     * Results of the latest accepted POI search; list row positions index straight into this list,
     * so it must stay in step with the adapter.
     */
    private List<PoiItem> poiItems;// poi数据
    /**
     * The place that will be sent. It is set to the first search hit or to a tapped row, and
     * upLoadData refuses to send while it is null.
     */
    private PoiItem currentItem; // 当前选择条目
    private PoiResult poiResult; // poi返回的结果
    private int currentPage = 0;// 当前页面，从0开始计数
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    private LinearLayout ll_search;// 去搜索位置界面布局
    private MarkerOptions markerOption;
    /**
     * latLng is the picked map point and localatLng the device fix; lp mirrors latLng in the
     * search library's point type and is what doSearchQuery searches around.
     */
    private LatLng latLng, localatLng;
    private LatLonPoint lp;
    private String city;
    /**
     * Last successful location fix. While it is null, sending, searching, re-centering and drawing
     * the own-position marker all do nothing.
     */
    private AMapLocation amapLocat;
    private Marker mlastMarker;
    private ProgressDialog progDialog = null;// 进度框
    private InputMethodManager inputMethodManager;
    /**
     * Group number taken from the "gp" extra; upLoadData only posts the message when it is set.
     */
    private String gno;
    private SyLR gp;
    private ImageView iv_location;
    /**
     * True while a permission request or settings dialog is outstanding, so onResume knows to
     * retry setUpMap once permission has been granted.
     */
    private boolean locationPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_amap_location);
        // gp is also read in uploadHandler for its type, so the screen expects to be opened with a
        // "gp" extra.
        gp = (SyLR) getIntent().getSerializableExtra("gp");
        if (gp != null) {
            if (gp.getGno() != null) {
                gno = gp.getGno();
            }
        }

        mapView = (MapView) findViewById(R.id.map);

        // The map view must receive onCreate with the saved state before getMap is used in
        // initView; the other lifecycle methods forward to it in the same way.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        initView();
    }


    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_right = (TextView) findViewById(R.id.tv_right);
        iv_right.setVisibility(View.GONE);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.lb_send));
        et_content = (EditText) findViewById(R.id.et_content);
        lvAddress = (ListView) findViewById(R.id.list_location);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        iv_location = (ImageView) findViewById(R.id.iv_location);
        super.initView(getResources().getString(R.string.lb_title_location), tv_title, iv_left, null, this);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLocation();
            }
        });

        // The map is only set up once. Without permission the setup waits for
        // onRequestPermissionsResult or onResume instead of running here.
        if (aMap == null) {
            aMap = mapView.getMap();


            if (LocatedFromAmapService.checkLocationPermission(this)) {
                setUpMap();
            }else {
                // Set before asking so that returning from the system dialog or the settings
                // screen triggers a new check in onResume.
                locationPermission =true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = {
                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION
                    };
                    //申请权限
                    requestPermissions(permissions, 8);
                } else {
                    // Below API 23 permissions cannot be asked for at runtime, so the user is sent
                    // to a dialog leading to the settings instead.
                    toPermissionSettingDialog(mContext, getString(R.string.lb_permission_location));
                }
            }
        }
        lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the tapped row and makes that POI the one to send; the position is
                // used directly on poiItems, which backs the same adapter.
                adapter.setSelectItem(position);
                adapter.notifyDataSetChanged();
                currentItem = poiItems.get(position);

            }
        });
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLocation();
            }
        });
        iv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyLocation();
            }
        });

    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker));
        aMap.setMyLocationStyle(myLocationStyle);
        // Registering the activity as location source makes the map call activate, which starts
        // the location client that delivers the first fix.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15.5f));
        aMap.getUiSettings().setScaleControlsEnabled(true);// 显示比例尺
        // lp is still null on first setup, so this search only runs when a point has already been
        // chosen.
        doSearchQuery();
        aMap.setOnMapClickListener(this);
        aMap.setOnCameraChangeListener(this);

        // The progress dialog exists only after setUpMap has run, and showDialog depends on this.
        progDialog = new ProgressDialog(this);// 定位进度框

    }

    /**
     * 将地理位置定位到屏幕中间
     * 当前位置 按钮
     */
    private void showMyLocation() {
        if (amapLocat != null) {
            // Two separate camera moves: first center on the stored fix, then restore zoom level
            // 15.5.
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
                    amapLocat.getLatitude(), amapLocat.getLongitude())));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(15.5f));
        }
    }

    /**
     * Needs a fix, location permission and a network connection. The screenshot callback
     * onMapScreenShot then continues the send chain.
     */
    void sendLocation() {
        if (amapLocat != null) {
            if (LocatedFromAmapService.checkLocationPermission(this)) {
                if (mApp.isNetworkConnected()) {
                    getMapScreenShot();
                } else {
                    DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
                }
            }
        }
    }

    /**
     * Runs on the main thread once the OSS upload has succeeded. The img field holds only the file
     * name, which matches the object key used for the upload in sendOSSRunnable.
     */
    void upLoadData() {
        if (imgUrl != null && currentItem != null) {
            String http_url = getString(R.string.http_ssl_service_url);
            RequestParams params = new RequestParams(http_url + "/god/groupMsg/855591");
            if (et_content.getText().length() > 0) {
                // The description is optional and only sent when the text box holds at least one
                // character.
                params.addBodyParameter("des", et_content.getText().toString());
            }
            if (gno != null) {
                params.addBodyParameter("gno", gno);
                params.addBodyParameter("tp", "10");
                params.addBodyParameter("img", new File(imgUrl).getName());
                params.addBodyParameter("nm", currentItem.getAdName());
                params.addBodyParameter("ct", currentItem.getCityName());
                params.addBodyParameter("sta", getString(R.string.lb_china));
                // Coordinates come from the selected POI, not from the map center, and are sent as
                // decimal strings.
                params.addBodyParameter("lat", currentItem.getLatLonPoint().getLatitude() + "");
                params.addBodyParameter("lng", currentItem.getLatLonPoint().getLongitude() + "");
                params.addBodyParameter("str", currentItem.getSnippet());
                // The server reply comes back to uploadHandler; the HttpCallBack methods of this
                // class have empty bodies.
                HttpUtil.getInstance().HttpPost(params, uploadHandler, null, this);
            }
        } else {
            // The tag matches the one potoHanlder used when it showed the progress dialog, so that
            // dialog is closed before the error is shown.
            DialogUtils.disProgress("CreateLocationAct");
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
        }

    }

    void searchLocation() {
        if (amapLocat != null) {
            Intent intent = new Intent(mContext, SearchLocationAct.class);
            intent.putExtra("city", "");
            // Request code 1 is matched in onActivityResult, which reads the chosen PoiItem from
            // the result.
            startActivityForResult(intent, 1);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 1:
                    // A picked search result is handled like a map tap: move there, redraw both
                    // markers and search nearby.
                    PoiItem item = data.getParcelableExtra("PoiItem");
                    if (item != null) {
                        LatLonPoint point = item.getLatLonPoint();
                        LatLng newLa = new LatLng(point.getLatitude(), point.getLongitude());
                        latLng = newLa;
                        lp = new LatLonPoint(latLng.latitude, latLng.longitude);
                        // clear removes every marker, so the picked marker and the own-position
                        // marker are both added again after it.
                        aMap.clear();
                        addMarkersToMap(latLng);
                        addLocaMarkers();
                        doSearchQuery();
                    }
                    break;
            }
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Besides forwarding the lifecycle call to the map, this retries setUpMap when permission
        // was granted outside the app while locationPermission was set.
        mapView.onResume();
        if (locationPermission){
            if (LocatedFromAmapService.checkLocationPermission(this)) {
                setUpMap();
            }
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        et_content.clearFocus();
        // Hides the keyboard of the description box so it is not left open when the screen goes to
        // the background.
        inputMethodManager.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();

    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are only used while a map listener is attached; stopLocation clears it, so
        // anything arriving after the first handled fix is ignored.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                tv_right.setVisibility(View.VISIBLE);
                amapLocat = amapLocation;
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                localatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // A successful fix makes the send label visible, draws the blue dot through the
                // map listener and zooms in, but it does not move the camera to the fix.
                aMap.moveCamera(CameraUpdateFactory.zoomTo(15.5f));
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.lb_get_location_fail));
                tv_right.setVisibility(View.VISIBLE);
                // On failure the send label stays visible but changes colour. amapLocat stays
                // null, so sendLocation will do nothing.
                tv_right.setTextColor(getResources().getColor(R.color.color_3d4245));
            }
            // Locating stops after the first answer, whether it succeeded or not, so the screen
            // works with a single fix.
            stopLocation();
        }

    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // A client is only created when none exists. stopLocation sets it back to null, so a later
        // activate starts a fresh client.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    void stopLocation() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            // The client is destroyed rather than only stopped, which is why the field is set to
            // null afterwards.
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        stopLocation();
    }

    /**
     * 监听地图位置改变
     * camera.latlng     为当前地图的理心位置
     */
    @Override
    public void onCameraChange(CameraPosition arg0) {
        Log.i("DATA", "Map Location change");
    }

    /**
     * 监听地图位置改变
     * 手动移动地图完成后，插标【mark】到地理中心点
     */
    @Override
    public void onCameraChangeFinish(CameraPosition arg0) {
        Log.i("DATA", "Map Location changeFinish ");
        // The camera target becomes the picked point. This path adds a plain marker without moving
        // the camera, while a tap uses addMarkersToMap, which also re-centers.
        latLng = arg0.target;
        lp = new LatLonPoint(latLng.latitude, latLng.longitude);
        aMap.clear();
        addLocaMarkers();
        aMap.addMarker(addMarker(latLng));
        doSearchQuery();
    }

    /**
     * 监听地图点击
     *
     * @param ltLng 点击的位置
     */
    @Override
    public void onMapClick(LatLng ltLng) {
        latLng = ltLng;
        lp = new LatLonPoint(latLng.latitude, latLng.longitude);
        aMap.clear();
        addMarkersToMap(ltLng);
        addLocaMarkers();
        doSearchQuery();
    }

    /**
     * 添加定位图标
     */
    private MarkerOptions addMarker(LatLng latLng) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.glow_marker2));
        return markerOptions;
    }

    /**
     * Adds a draggable marker for the picked point and centers the camera on it at zoom 15.5.
     */
    private void addMarkersToMap(LatLng aLng) {
        markerOption = new MarkerOptions();
        markerOption.position(aLng);
        markerOption.draggable(true);
        markerOption.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.glow_marker2));
        aMap.addMarker(markerOption);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(aLng, 15.5f));
    }

    private void addLocaMarkers() {
        // 尚未定位成功时没有当前位置可标记
        if (amapLocat == null) {
            return;
        }
        // Marks the stored device fix with the own-location icon, so it stays visible next to the
        // picked point after each clear.
        LatLng lng = new LatLng(amapLocat.getLatitude(), amapLocat.getLongitude());
        markerOption = new MarkerOptions();
        markerOption.position(lng);
        markerOption.draggable(true);
        markerOption.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker));
        aMap.addMarker(markerOption);
    }

    /**
     * 开始搜索
     */
    protected void doSearchQuery() {
        // Each call starts a new first-page query and replaces query, so onPoiSearched can drop
        // answers that belong to older searches.
        currentPage = 0;
        // Empty keyword and type mean an open search, bounded below by the circle around lp; the
        // city field is passed as region.
        query = new PoiSearch.Query("", "", city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查询页码
        if (lp != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // 设置搜索区域为以lp点为圆心，其周围5000米范围
            poiSearch.setBound(new PoiSearch.SearchBound(lp, 5000, true));
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiItemSearched(PoiItem item, int rcode) {

    }

    /**
     * POI信息查询回调方法
     */

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // Only rcode 1000 is handled, and any other code is dropped without a message; inside it,
        // a null result or query shows the no-data notice.
        if (rcode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Compares against the latest query, so a slower answer to an earlier tap cannot
                // overwrite the list of a newer one.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    Log.i("搜索数据", poiItems.toString());
                    if (poiItems != null && poiItems.size() > 0) {
                        if (mlastMarker != null) {
                        }
                        // A new adapter per search. The first row is highlighted and preselected
                        // as currentItem, so the user can send without tapping a row.
                        adapter = new CreateLocationAdapter(poiItems, mContext);
                        lvAddress.setAdapter(adapter);
                        adapter.setSelectItem(0);
                        if (poiItems.size() > 0) {
                            currentItem = poiItems.get(0);
                        }
                    } else {
                        DialogUtils.showMessage(mContext, getString(R.string.lb_no_search_data));
                    }

                }
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.lb_no_search_data));
            }
        }
    }

    /**
     * 显示进度条
     */
    public void showDialog() {
        // Uses progDialog, which only exists after setUpMap has run.
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setMessage(getString(R.string.lb_getting_location));
        progDialog.show();
    }

    /**
     * 隐藏进度条
     */
    public void dismissDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    ///////////////////////////////////////////获取地图截图//////////////////////////////////////////////////////////////////////////

    public void getMapScreenShot() {
        // The map answers through onMapScreenShot on this activity.
        aMap.getMapScreenShot(this);
    }

    /**
     * 对获取截屏的回调重写
     */
    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        // Without mounted external storage the snapshot cannot be saved, so the not-enough-space
        // message is shown and the send chain stops.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            DialogUtils.showMessage(mContext, getString(R.string.msg_not_enough_space));
        } else {
            sdcardDir = Environment.getExternalStorageDirectory();
            sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            // Free space in KB is compared with 2048. For example, 4096-byte blocks with 400
            // available give 1,638,400 bytes, or 1600 KB, which is below 2048, so the send is
            // refused.
            if ((blockSize * availCount) / 1024 < 2 * 1024) {// 2M
                DialogUtils.showMessage(mContext, getString(R.string.msg_not_enough_space));
            } else {
                if (PHOTO_DIR != null && !PHOTO_DIR.exists()) {
                    PHOTO_DIR.mkdirs();
                }
                if (bitmap != null) {
                    mCropPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
                    // The full-size snapshot is written first; potoHanlder then reads that file
                    // back, shrinks it and overwrites the same path.
                    CameraUtil.saveBitmap(mCropPhotoFile.getAbsolutePath(), bitmap);
                    potoHanlder();
                } else {
                    saveFail();
                }
            }
        }
    }

    @Override
    public void onMapScreenShot(Bitmap arg0, int arg1) {
    }

    private File mCropPhotoFile;
    File sdcardDir;
    StatFs sf;
    OSSAsyncTask task;

    /**
     * Shows a blocking progress dialog, shrinks the saved snapshot, records its path in imgUrl and
     * hands the upload to the HttpUtil thread pool.
     */
    void potoHanlder() {
        if (mCropPhotoFile != null) {
            DialogUtils.showProgress("CreateLocationAct", mContext, "", false);
            //进行第二步压缩
            Bitmap pickupBitmap = BitmapUtil.resizeAndRotateImage(mCropPhotoFile.getAbsolutePath(), 800);
            if (pickupBitmap != null) {
                if (mCropPhotoFile != null) {
                    CameraUtil.saveBitmap(mCropPhotoFile.getAbsolutePath(), pickupBitmap);
                    imgUrl = mCropPhotoFile.getAbsolutePath();
                    // The field is cleared once the path has moved to imgUrl, so a second call
                    // without a new screenshot only dismisses the progress dialog.
                    mCropPhotoFile = null;
                    if (pickupBitmap != null && !pickupBitmap.isRecycled()) {
                        // The bitmap has already been written to disk, so its pixel memory is
                        // released here before the upload starts.
                        pickupBitmap.recycle();
                    }
                    File f = new File(imgUrl);
                    if (mApp.isNetworkConnected()) {
                        HttpUtil.getInstance().getExecutorService().execute(new sendOSSRunnable(f));
                    } else {
                        // Without a network connection the upload is skipped and the error message
                        // is shown.
                        DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
                    }
                }
            } else {
                DialogUtils.disProgress();
            }
        } else {
            DialogUtils.disProgress();
        }
    }

    private void saveFail() {
        DialogUtils.showMessageCenter(this, getString(R.string.msg_bmp_saved_failed));
    }

    private String getPhotoFileName() {
        StringBuilder rdm = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            rdm.append(new Random().nextInt(10));
        }
        // A UUID with its hyphens removed is 32 hex characters, so for example 32 characters plus
        // 4 random digits such as 0427 plus ".jpg" give a 40-character name; the name also serves
        // as the OSS object key.
        return UUID.randomUUID().toString().replaceAll("-", "") + rdm + ".jpg";
    }

    /**
     * Runs on a pool thread. The OSS callbacks only post empty messages to the main-thread
     * handlers and quit this thread's Looper, which ends loop() and returns the thread to the
     * pool.
     */
    class sendOSSRunnable implements Runnable {
        File file;

        public sendOSSRunnable(File file) {
            this.file = file;
        }

        @Override
        public void run() {
            // Gives this pool thread its own Looper. loop() below then keeps the thread running it
            // until the upload completes.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            final Looper looper = Looper.myLooper();
            Log.i("DATA", "sendDataOSSRunnable");
            // The bucket name comes from resources and the object key is the bare file name, which
            // upLoadData later sends as img.
            PutObjectRequest put = new PutObjectRequest(mContext.getString(R.string.oss_bucket_name),
                    file.getName(), file.getAbsolutePath());
            // 异步上传，可以设置进度回调
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    Log.d("DATA", "currentSize: " + currentSize + "=totalSize: " + totalSize);
                }
            });
            // The task handle is kept in the task field; the completion callbacks below drive the
            // rest of the send.
            task = mApp.oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    ossSuccessHandler.obtainMessage().sendToTarget();
                    // Quitting ends the Looper.loop() call below; without it this pool thread
                    // would stay blocked after the upload.
                    looper.quit();
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

                    ossErrorHandler.obtainMessage().sendToTarget();
                    looper.quit();
                }
            });
            Looper.loop();
        }
    }


    /**
     * Created while the activity is being constructed, so messages from the upload thread are
     * handled on the main thread, where upLoadData touches views.
     */
    public Handler ossSuccessHandler = new OssSucessHandler();

    @SuppressLint("HandlerLeak")
    class OssSucessHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.i("DATA", "upload pic success");
            upLoadData();
        }
    }

    public Handler ossErrorHandler = new OssErrorHandler();

    @SuppressLint("HandlerLeak")
    class OssErrorHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Closes the progress dialog; the confirm dialog only appears when the message carries
            // an object.
            DialogUtils.disProgress();
            if (msg.obj != null) {
                DialogUtils.ShowConfirmDialog(mContext, getString(R.string.lb_submit_fail));
            }
        }
    }

    private String imgUrl;

    /**
     * Receives the HTTP reply from HttpUtil. what 0 carries the JSON body and what 1 a failure,
     * and the progress dialog is closed in every case.
     */
    private Handler uploadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.obj != null) {
                switch (msg.what) {
                    case 0:
                        //{"error":"0"}
                        GMsg gMsg = GMsg.fromJson(msg.obj.toString());
                        // Only an error value of "0" counts as success; a missing or different
                        // value shows the submit-failed message and the screen stays open.
                        if (gMsg != null && "0".equals(gMsg.getError())) {
                            LoadChatDataUtils.updateGmsgType(gMsg,gp.getTp());
                            // The committing mark is cleared before the message is saved to the
                            // local database as finished.
                            gMsg.setIsCommitting(null);

                            MsgDao.saveGmsg(x.getDb(MyApp.daoConfig), gMsg);
                            //发送群聊信息
                            Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_FINISH_MSG_REFRESH_DATA");
                            intent.putExtra("msg", msg);
                            intent.putExtra("tmpid", gMsg.getTmpid());
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                            intent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + gMsg.getGno());
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                            intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_TO_KF_ACT" + gMsg.getGno());
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            // The screen closes only after the message has been saved and the
                            // broadcasts have been sent.
                            finish();
                        } else {
                            DialogUtils.showMessage(mContext, getString(R.string.lb_submit_fail));
                        }
                        break;
                    case 1:
                        DialogUtils.showMessage(mContext, getString(R.string.lb_submit_fail));
                        break;
                    default:
                        break;
                }

            }
            DialogUtils.disProgress("CreateLocationAct");
        }

    };

    @Override
    public void getHttp(Callback.Cancelable canceable) {

    }

    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {

    }

    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {

    }

    /**
     * 权限请求数据返回
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            // Only the first result is checked, which is coarse location in the array built in
            // initView.
            if (requestCode == 8) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toPermissionSettingDialog(mContext, getString(R.string.lb_permission_location));
                } else {
                    // Clearing the flag stops onResume from running setUpMap a second time once it
                    // has run here.
                    locationPermission = false;
                    setUpMap();
                }
            }
        }
    }
}
