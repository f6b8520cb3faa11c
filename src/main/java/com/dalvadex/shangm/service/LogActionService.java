/*
 * Turns one intent describing a user action into a LogAction row in the local database, which
 * LogActionSyncService later uploads. Each intent is handled on the IntentService worker thread.
 * The user's open id is read from the login table, and the action is dropped when either it or the
 * act extra is missing. Location fields come from the intent, while the latest stored LocationData
 * only decides which of the from fields are copied. Any failure is logged and the intent
 * discarded.
 */
package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LocationDataDao;
import com.dalvadex.shangm.db.LogActionDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.location.LocationData;
import com.dalvadex.shangm.model.logging.LogAction;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.Date;

import org.xutils.x;

public class LogActionService extends IntentService{

    private static final String TAG = "LogActionService";

    public LogActionService() {
        super(LogActionService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String act = intent.getStringExtra("act");
            String gno = intent.getStringExtra("gno");
             String  gmid= intent.getStringExtra("gmid");
            String sta = intent.getStringExtra("sta");
            double lng = intent.getDoubleExtra("lng", 0);
            double lat = intent.getDoubleExtra("lat", 0);
            String state = intent.getStringExtra("state");
            String city = intent.getStringExtra("city");
            String oid = LoginDao.getOpenId(x.getDb(MyApp.daoConfig));
            String fromCty = intent.getStringExtra("fromCty");
            String fromProv = intent.getStringExtra("fromProv");
            String fromCity = intent.getStringExtra("fromCity");
            double fromLng = intent.getDoubleExtra("fromLng", 0);
            double fromLat = intent.getDoubleExtra("fromLat", 0);
            String remark = intent.getStringExtra("remark");
            // Without an action name or a logged-in open id, nothing is saved.
            if (null == act || null == oid) {
                return;
            }
            long stm = intent.getLongExtra("stm", 0L);
            long etm = intent.getLongExtra("etm", 0L);
            // A missing or zero stm extra means the current time in GMT is used as the start; etm
            // stays 0 when not supplied.
            if (0L == stm) {
                stm = DateUtil.getDateTime_GMT(new Date());
            }
            LogAction logAction = new LogAction();
            logAction.setGno(gno);
            logAction.setGmid(gmid);
            logAction.setAct(act);
            logAction.setOid(oid);
            logAction.setsTm(stm);
            logAction.seteTm(etm);
            logAction.setLat(lat);
            logAction.setLng(lng);
            // sta takes precedence: when present it fills the country and the city is blanked. So
            // sta=X with state=Y and city=Z saves country X and an empty city; with neither extra,
            // both stay unset.
            if (!StringUtils.isEmpty(sta)) {
                logAction.setCty(sta);
                logAction.setCity("");
            } else if (!StringUtils.isEmpty(state)) {
                logAction.setCty(state);
                logAction.setCity(city);
            }

            LocationData location = LocationDataDao.getLatestLocation(x.getDb(MyApp.daoConfig));
            // The condition looks at the stored location's field, but the value written is the
            // fromCty extra from the intent; province and city below follow the same pattern.
            if (null != location && !StringUtils.isEmpty(location.getCty())) {
                logAction.setFromCty(fromCty);
            }
            if (null != location && !StringUtils.isEmpty(location.getProv())) {
                logAction.setFromProv(fromProv);
            }
            if (null != location && !StringUtils.isEmpty(location.getCity())) {
                logAction.setFromCity(fromCity);
            }
            // Coordinates are copied whenever any stored location exists, even if both extras
            // defaulted to 0.
            if (null != location) {
                logAction.setFromLng(fromLng);
                logAction.setFromLat(fromLat);
            }
            logAction.setRemark(remark);
            LogActionDao.save(x.getDb(MyApp.daoConfig), logAction);
        } catch (Throwable tr) {
            Log.i(TAG, "Throwable", tr);
        }
    }
}
