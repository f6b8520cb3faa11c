/*
 * Shows a shared TripShare location and, once the device's own latest stored location is known,
 * the distance between the two. When no location is stored yet, it either asks for permission or
 * starts LocatedFromAmapService, then waits for the ACTION_LOCATED_CHINA local broadcast, whose
 * receiver re-reads LocationDataDao and redraws the distance. The hadLocation flag is set when
 * initView starts the service, checked in onResume and cleared in onPause, so the service is not
 * started twice on the first resume. Tapping the location row opens LocationDetailAct, or for a
 * sender who is not a contact, an add-friend prompt leading to FriendInfoAct.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.location;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.LocationDataDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.location.LocationData;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.TripShare;
import com.dalvadex.shangm.service.LocatedFromAmapService;
import com.dalvadex.shangm.utils.StringUtils;

import java.math.BigDecimal;

public class TwLocationDetailAct extends BaseAct {

    public static final String TAG = "TwLocationDetailAct";
    private ImageView iv_right;
    private ImageView iv_left;
    private TextView tv_des;
    private RelativeLayout rl_loc;
    private TextView tv_str;
    private TextView tv_title;
    /**
     * Shared location from the "ts" extra; when it is null, no text, click handler or distance is
     * set up.
     */
    private TripShare ts;
    private TextView tv_right;
    private TextView tv_distance;
    /**
     * Latest stored device location; null until one has been saved, then replaced on each located
     * broadcast.
     */
    private LocationData locationData;
    /**
     * gpName and gpType come from the "name" and "gpType" extras and are only forwarded to
     * FriendInfoAct.
     */
    private String gpName;
    private String gpType;
    private AlertDialog addDialog;
    private TextView tv_cancel;
    private TextView tv_content;
    private TextView tv_sure;

    /**
     * Earth's equatorial radius in metres (WGS-84), so getDistance returns metres.
     */
    private static final double EARTH_RADIUS = 6378137;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tripshare_location_detail);
        ts = (TripShare) getIntent().getSerializableExtra("ts");
        gpName = getIntent().getStringExtra("name");
        gpType = getIntent().getStringExtra("gpType");
        initView();
    }

    void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_right = (TextView) findViewById(R.id.tv_right);
        super.initView(getString(R.string.lb_location_detail), tv_title, iv_left, null, this);
        iv_right.setVisibility(View.GONE);
        tv_right.setVisibility(View.GONE);
        tv_des = (TextView) findViewById(R.id.tv_desc);
        tv_str = (TextView) findViewById(R.id.tv_str);
        rl_loc = (RelativeLayout) findViewById(R.id.rl_location);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        // Read before the ts checks so the branch below can choose between drawing the distance
        // now and fetching a location first.
        locationData = LocationDataDao.getLatestLocation(mApp.db);
        if (ts != null) {
            // Text needs a non-empty getSta(); with getDist() present, tv_str joins sta, ct and
            // dist but skips ct when sta already contains it, e.g. sta "AB", ct "B", dist "C"
            // gives "ABC", while ct "X" gives "ABXC"; without dist both views show sta alone.
            if (!StringUtils.isEmpty(ts.getSta())) {
                if (!StringUtils.isEmpty(ts.getDist())) {
                    if (!StringUtils.isEmpty(ts.getCt())) {
                        if (ts.getSta().contains(ts.getCt())) {
                            tv_str.setText(ts.getSta() + ts.getDist());
                        } else {
                            tv_str.setText(ts.getSta() + ts.getCt() + ts.getDist());
                        }
                    } else {
                        tv_str.setText(ts.getSta() + ts.getDist());
                    }
                    // tv_des prefers getDes(), but when des already contains dist it shows sta
                    // plus dist instead; with no des it shows dist alone.
                    if (!StringUtils.isEmpty(ts.getDes())) {
                        if (ts.getDes().contains(ts.getDist())) {
                            tv_des.setText(ts.getSta() + ts.getDist());
                        } else {
                            tv_des.setText(ts.getDes());
                        }
                    } else {
                        tv_des.setText(ts.getDist());
                    }
                } else {
                    tv_des.setText(ts.getSta());
                    tv_str.setText(ts.getSta());
                }
            }
            rl_loc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Needs an oid and a logged-in user with a uoid, otherwise the tap does
                    // nothing; the user's own shares and shares from saved contacts open the map
                    // detail, any other sender gets the add-friend prompt.
                    if (!StringUtils.isEmpty(ts.getOid())) {
                        LoginUser login = UserProfileDao.getLoginUserInfo(mApp.db);
                        Contact friend = ContactDao.getContactByOid(mApp.db, ts.getOid());
                        if (login != null && !StringUtils.isEmpty(login.getUoid())) {
                            if (!ts.getOid().equals(login.getUoid()) && friend == null) {
                                showConfirmDialog(ts.getOid());
                            } else {
                                Intent intent = new Intent(TwLocationDetailAct.this, LocationDetailAct.class);
                                intent.putExtra("ts", ts);
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
            if (locationData != null) {
                showDistinDesc();
            } else {
                tv_distance.setVisibility(View.INVISIBLE);
                // Below Android M permissions cannot be requested at run time, so the settings
                // dialog is shown instead; request code 8 must match the check in
                // onRequestPermissionsResult.
                if (!LocatedFromAmapService.checkLocationPermission(mContext)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                        requestPermissions(permissions, 8);
                    } else {
                        toPermissionSettingDialog(mContext, getString(R.string.lb_permission_location));
                    }
                } else {
                    // Marks the service as started so the onResume that follows onCreate does not
                    // start it again.
                    hadLocation = true;
                    Intent intent = new Intent(mContext, LocatedFromAmapService.class);
                    startService(intent);
                }
            }
        }
        // Registered whether or not ts is present and unregistered only in onDestroy, so located
        // broadcasts still arrive while the activity is stopped.
        localReceiver = new LocalReceive();
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_LOCATED_CHINA");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(localReceiver, localFilter);
    }

    /**
     * Shows the nearby label under 1000 m, otherwise kilometres to one decimal between the
     * distance and kilometre labels, e.g. 2345.6 m gives 2.3456 km, shown as 2.3.
     */
    private void showDistinDesc() {
        // The device pair stays at 0 when locationData is null; both callers check for null before
        // calling.
        double lat1 = 0;
        double lng1 = 0;
        double lat2 = 0;
        double lng2 = 0;
        if (locationData != null) {
            lat1 = locationData.getLat();
            lng1 = locationData.getLng();
        }
        lat2 = ts.getLat();
        lng2 = ts.getLng();
        double dis = getDistance(lng2, lat2, lng1, lat1);
        BigDecimal bg = new BigDecimal(dis / 1000);
        String disDes = "";
        if (dis < 1000) {
            //显示在附近
            disDes = getString(R.string.lb_distance_detail);
        } else {
            //保留1位小数点
            disDes = getString(R.string.lb_distance) + bg.setScale(1, BigDecimal.ROUND_HALF_DOWN).doubleValue() + getString(R.string.lb_kilometre);
        }
        tv_distance.setText(disDes);
        tv_distance.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, coarse location in the order requested, is checked; a denial
        // leads to the settings dialog, while a grant is handled by onResume, which starts the
        // service when no location is stored.
        if (grantResults.length > 0) {
            if (requestCode == 8) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toPermissionSettingDialog(mContext, getString(R.string.lb_permission_location));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts location fetching on each resume while permission holds and nothing is stored,
        // unless initView has just started it.
        if (LocatedFromAmapService.checkLocationPermission(mContext)) {
            LocationData loc = LocationDataDao.getLatestLocation(mApp.db);
            if (loc == null) {
                if (!hadLocation) {
                    Intent intent = new Intent(mContext, LocatedFromAmapService.class);
                    startService(intent);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    private LocalReceive localReceiver;

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(localReceiver);
        super.onDestroy();
    }

    private boolean hadLocation = false;

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so a later resume, such as returning from settings, may start the service again
        // if no location has arrived.
        hadLocation = false;
    }

    private void showConfirmDialog(final String oid) {
        // show() comes before setContentView on the window because an AlertDialog installs its own
        // content when first shown, which would replace a layout set earlier; the transparent
        // background lets dialog_confirm draw its own frame.
        addDialog = new AlertDialog.Builder(mContext).create();
        addDialog.show();
        addDialog.getWindow().setContentView(R.layout.dialog_confirm);
        addDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        tv_content = (TextView) addDialog.findViewById(R.id.tv_content);
        tv_cancel = (TextView) addDialog.getWindow().findViewById(R.id.tv_cancel);
        tv_sure = (TextView) addDialog.getWindow().findViewById(R.id.tv_sure);
        tv_sure.setText(R.string.lb_location_add_friend_confirm);
        tv_content.setText(R.string.lb_location_add_friend);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialog.dismiss();
            }
        });
        tv_sure.setTag(oid);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oid = (String) v.getTag();
                addDialog.dismiss();
                Intent intent = new Intent(TwLocationDetailAct.this, FriendInfoAct.class);
                intent.putExtra("oid", oid);
                intent.putExtra("name", gpName);
                intent.putExtra("gpType", gpType);
                startActivity(intent);
            }
        });
    }

    /*
     * 计算两地之间的距离
     * @param longitude1
     * @param latitude1
     * @param longitude2
     * @param latitude2
     * @return
     */
    public static double getDistance(
            double longitude1, double latitude1, double longitude2, double latitude2) {
        // Haversine formula: s is the central angle between the points, scaled to metres by
        // EARTH_RADIUS and rounded to 4 decimals. Example: one degree of latitude apart on one
        // meridian gives a = π/180 ≈ 0.0174533, b = 0, s = a, about 111319.49 m.
        double Lat1 = rad(latitude1); // 纬度  
        double Lat2 = rad(latitude2);
        double a = Lat1 - Lat2;//两点纬度之差  
        double b = rad(longitude1) - rad(longitude2); //经度之差  
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(Lat1) * Math.cos(Lat2) * Math.pow(Math.sin(b / 2), 2)));//计算两点距离的公式  
        s = s * EARTH_RADIUS;//弧长乘地球半径（半径为米）  
        s = (double) Math.round(s * 10000) / 10000;//精确距离的数值  
        return s;
    }

    /*
     * 把度（°）转为弧度
     * @param d
     * @return
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    //内部类 广播接收
    protected class LocalReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the location from the database rather than the intent, and redraws only when
            // one has been stored.
            if ("com.dalvadex.shangm.action.ACTION_LOCATED_CHINA".equals(intent.getAction())) {
                locationData = LocationDataDao.getLatestLocation(mApp.db);
                if (locationData != null) {
                    showDistinDesc();
                }
            }
        }
    }

}
