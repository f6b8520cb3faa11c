package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LogActionDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.logging.LogAction;
import com.dalvadex.shangm.utils.DateUtil;

import java.util.Date;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * Records one tap into the local action log: extra "act" is the action (TAP_ME, MSG_IN, GPB_IN,
 * ...), extra "ext" its target (a gno, gmid or menu key), kept as the remark. LogActionSyncService
 * uploads the log later.
 */
public class ClickActionTraceService extends IntentService {

    private static final String TAG = "ClickActionTraceService";

    public ClickActionTraceService() {
        super(ClickActionTraceService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String act = intent.getStringExtra("act");
            DbManager db = x.getDb(MyApp.daoConfig);
            String oid = LoginDao.getOpenId(db);
            // Like LogActionService, a tap is dropped without an action or a stored open id.
            if (null == act || null == oid) {
                return;
            }
            LogAction logAction = new LogAction();
            logAction.setAct(act);
            logAction.setOid(oid);
            logAction.setsTm(DateUtil.getDateTime_GMT(new Date()));
            logAction.setRemark(intent.getStringExtra("ext"));
            LogActionDao.save(db, logAction);
        } catch (Throwable tr) {
            Log.i(TAG, "Throwable", tr);
        }
    }
}
