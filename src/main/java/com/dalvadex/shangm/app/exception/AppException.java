/*
 * Plays two roles: an exception that carries an int code, and a thread uncaught-exception handler.
 * The factories build coded instances: noNetwork gives 1000, noAuth gives 401, and httpError takes
 * any code. handle(Context) turns the code into a user-facing action. The instance from
 * getAppExceptionHandler captures the default handler when it is created and forwards every
 * uncaught exception to it; coded instances never capture one.
 */
package com.dalvadex.shangm.app.exception;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.utils.DialogUtils;

public class AppException extends Exception implements Thread.UncaughtExceptionHandler {
    private static final long serialVersionUID = 311900620322547220L;
    private Thread.UncaughtExceptionHandler mDefaultHandler; //默认异常处理器
    private int code;

    private AppException() {
        this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Leaves mDefaultHandler null, so uncaughtException on a coded instance does nothing.
     */
    private AppException(int code, Exception excp) {
        super(excp);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static AppException httpError(int code, Exception e) {
        return new AppException(code, e);
    }

    public static AppException noNetwork() {
        return new AppException(1000, null);
    }

    public static AppException noAuth() {
        return new AppException(401, null);
    }

    public static AppException getAppExceptionHandler() {
        return new AppException();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Codes other than 401, -1 and 1000 fall through with no action. For 401 the order is: clear
     * the login, unregister api, log out mTencent, broadcast the index-delete action, then open
     * LoginAct with ex_logout set to "Y".
     */
    public void handle(Context mContext) {
        switch (getCode()) {
            case 401:
                MyApp.loginOut();
                MyApp.getInstance().api.unregisterApp();
                MyApp.getInstance().mTencent.logout(mContext);

                //手动删除首页tab数据
                Intent msgIntent = new Intent("com.dalvadex.shangm.action.ACTION_DELETE_INDEX");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(msgIntent);

                Intent intent401 = new Intent(mContext, LoginAct.class);
                intent401.putExtra("ex_logout", "Y");
                // CLEAR_TASK together with NEW_TASK empties the task so LoginAct becomes its only
                // activity. NEW_TASK also lets a non-activity context start it.
                intent401.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent401.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent401);
                break;
            case -1:
                DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
                break;
            case 1000:
                Log.i("msg_err_1000", mContext.getString(R.string.msg_err_1000));
                DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_1000));
                break;
        }
    }
}
