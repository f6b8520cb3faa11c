/*
 * Keeps the stored login response and answers whether a user is logged in. Login state lives in
 * the LoginResponse table and is read with findFirst. isLogin needs both an access token and an
 * open id. Clearing comes in two strengths: removeLoginInfo drops the LoginResponse and PersonIntr
 * rows, and deleteLoginInfo also drops the LoginUser rows.
 */
package com.dalvadex.shangm.db;

import android.util.Log;

import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.pesonIntr.PersonIntr;

import org.xutils.DbManager;

public class LoginDao {

    /**
     * 保存登录信息
     */
    public static void saveLoginInfo(DbManager db, LoginResponse lrs) {
        try {
            // Existing rows are cleared only when loginType is non-empty. Otherwise the new row is
            // added beside the old ones, and readers using findFirst may still get an older row.
            if (!StringUtils.isEmpty(lrs.getLoginType())) {
                db.delete(LoginResponse.class);
            }
            db.save(lrs);
        } catch (Exception e) {
        }
    }

    /**
     * 获取登录信息
     *
     * @return LoginResponse || null
     */
    public static LoginResponse getLoginInfo(DbManager db) {
        LoginResponse lp = null;
        try {
            lp = db.findFirst(LoginResponse.class);
        } catch (Exception e) {
            Log.e("DATA", "LoginDao=>" + e.getMessage(), e);
        }
        return lp;
    }

    /**
     * 删除登录信息
     */
    public static void removeLoginInfo(DbManager db) {
        try {
            // Deletes run in order and stop at the first failure, leaving later tables untouched.
            db.delete(LoginResponse.class);
            db.delete(PersonIntr.class);
        } catch (Exception e) {
            Log.e("DATA", "LoginDao=>" + e.getMessage(), e);
        }
    }

    public static void deleteLoginInfo(DbManager db) {
        try {
            db.delete(LoginResponse.class);
            db.delete(PersonIntr.class);
            db.delete(LoginUser.class);
        } catch (Exception e) {
            Log.e("DATA", "LoginDao=>" + e.getMessage(), e);
        }
    }

    /**
     * 验证登录
     */
    public static boolean isLogin(DbManager db) {
        // Reads the table twice, once per field; an empty string and null both count as missing.
        return !StringUtils.isEmpty(getToken(db))
                && !StringUtils.isEmpty(getOpenId(db));
    }


    /**
     * 验证登录返回LoginToken
     */
    public static String getToken(DbManager db) {
        try {
            LoginResponse l = db.findFirst(LoginResponse.class);
            // An empty token becomes null, so callers see only null or a non-empty value.
            if (l != null && !StringUtils.isEmpty(l.getAccess_token())) {
                return l.getAccess_token();
            }
        } catch (Exception e) {
            Log.e("DATA", "LoginDao=>" + e.getMessage(), e);
        }
        return null;
    }


    /**
     * 验证登录返回 openId
     */
    public static String getOpenId(DbManager db) {
        try {
            LoginResponse l = db.findFirst(LoginResponse.class);
            if (l != null && !StringUtils.isEmpty(l.getOpen_id())) {
                return l.getOpen_id();
            }
        } catch (Exception e) {
            Log.e("DATA", "LoginDao=>" + e.getMessage(), e);
        }
        return null;
    }
}
