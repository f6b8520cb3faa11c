/*
 * Holds a WxProgramModel in the local database. getLocalData returns the first stored row, or
 * null. saveLoginInfo replaces the table contents with the given model and ignores failures
 * silently.
 */
package com.dalvadex.shangm.db;

import android.util.Log;

import com.dalvadex.shangm.model.wx.WxProgramModel;

import org.xutils.DbManager;

/**
 * 微信小程序 Dao
 */
public class WxProgramDao {

    public static WxProgramModel getLocalData(DbManager db) {
        WxProgramModel response = null;
        try {
            response = db.findFirst(WxProgramModel.class);
        } catch (Exception ex) {
            Log.e("DATA", "LoginDao=>" + ex.getMessage(), ex);
        }
        return response;
    }

    /**
     * 保存登录信息
     */
    public static void saveLoginInfo(DbManager db, WxProgramModel response) {
        try {
            // Deleting first means getLocalData afterwards finds the newly saved model.
            db.delete(WxProgramModel.class);
            db.save(response);
        } catch (Exception ex) {

        }
    }
}
