/*
 * Base fragment with shared helpers. It caches the MyApp instance and turns HTTP and remote-data
 * error codes into Handler messages, which AppException handles against the host activity. It also
 * reads the status bar height, wires a title bar whose left icon finishes the activity, and checks
 * whether the app is in the foreground. Two reusable dialogs complete it: one leads to the QR scan
 * screen, the other to this app's system settings page.
 */
package com.dalvadex.shangm.fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.qrc.RichScanAct;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.app.exception.AppException;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

import org.xutils.ex.HttpException;

/**
 * 基础的Fragment
 */
@SuppressLint("HandlerLeak")
public class BaseFmt extends Fragment {

    /**
     * Static, so every fragment instance shares it. It is set once, by the first fragment's
     * onCreate.
     */
    public static MyApp mApp;

    // 状态栏
    private View state_bar;


    // 动态权限申请扫码权限
    private AlertDialog permissionDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mApp == null) {
            mApp = (MyApp) getActivity().getApplication();
        }
    }

    /**
     * 统一处理返回错误
     */
    protected Handler exceptionHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages arriving after the fragment has detached are dropped. what carries the
            // error code, and obj, when set, must be an Exception. The Handler binds to the looper
            // of the thread that constructs the fragment.
            if (getActivity() != null) {
                AppException.httpError(msg.what, (msg.obj != null ? ((Exception) msg.obj) : null))
                        .handle(getActivity());
            }
        }
    };

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the framework's status_bar_height dimension by name. The result is 0 when that
        // resource id is not found.
        int resourceId = this.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The title is set only when non-empty, and null views are skipped. mView must not be null,
     * since findViewById is called on it unconditionally.
     */
    public void initView(String title, TextView tv_title, ImageView iv_left, ImageView iv_right, View mView) {
        if (!StringUtils.isEmpty(title) && tv_title != null) {
            tv_title.setText(title);
        }
        if (iv_left != null) {
            iv_left.setImageResource(R.drawable.title_bar_return_selector);
            iv_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        state_bar = mView.findViewById(R.id.state_bar);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * 检查应用是否处于前台
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getActivity().getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getActivity().getApplicationContext().getPackageName();
        // A null process list counts as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // True only if a process named exactly like this package has foreground importance.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 异常处理：xutils框架异常与远程数据返回错误
     */
    protected void handleSyException(Object exception) {
        // For HttpException, its code is sent as the message's what.
        if (exception != null && exception instanceof HttpException) {
            HttpException he = (HttpException) exception;
            if (exceptionHandler != null) {
                exceptionHandler.obtainMessage(he.getCode(), null).sendToTarget();
            }
        } else if (exception != null) {
			/* 远程数据返回错误 */
            EntityData res = EntityData.fromJson(exception.toString());
            if (res != null) {
                if (exceptionHandler != null) {
                    exceptionHandler.obtainMessage(Integer.valueOf(res.getCode()), null).sendToTarget();
                }
                return;
            }
        }
    }

    /**
     * The argument is ignored; the handler always receives code -1.
     */
    protected void handleSyMessage(Object exception) {
        if (exceptionHandler != null) {
            exceptionHandler.obtainMessage(-1, null).sendToTarget();
        }
    }

    /**
     * 首次动态权限申请提示框
     */
    public void showPermissionDialog(final Context mContext, String tip) {
        if (mContext != null) {
            // The dialog is built once with the first context and reused by later calls.
            if (permissionDialog == null) {
                permissionDialog = new AlertDialog.Builder(mContext).create();
            }
            // The content view is set after show(), and the views below are looked up inside it.
            permissionDialog.show();
            permissionDialog.getWindow().setContentView(R.layout.dialog_pull_ts_data_confirm);
            permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView tv_content = (TextView) permissionDialog.findViewById(R.id.tv_content);
            tv_content.setText(tip);

            TextView tv_sure = (TextView) permissionDialog.getWindow().findViewById(R.id.tv_sure);
            tv_sure.setText(mContext.getString(R.string.lb_ts_pull_adialog_ok));
            // The listener is reattached on each call, so it starts the scan screen with the
            // context of the latest call.
            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();
                    Intent intent = new Intent(mContext, RichScanAct.class);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Built lazily by toPermissionSettingDialog and reused, like permissionDialog.
     */
    private AlertDialog toSettingDialog;

    /**
     * 动态权限提示跳转到权限设置页面的对话框
     */
    public void toPermissionSettingDialog(final Context mContext, String tip) {
        if (mContext != null) {
            if (toSettingDialog == null) {
                toSettingDialog = new AlertDialog.Builder(mContext).create();
            }
            toSettingDialog.show();
            toSettingDialog.getWindow().setContentView(R.layout.dialog_pull_ts_data_confirm);
            toSettingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView tv_content = (TextView) toSettingDialog.findViewById(R.id.tv_content);
            tv_content.setText(tip);

            TextView tv_sure = (TextView) toSettingDialog.getWindow().findViewById(R.id.tv_sure);
            tv_sure.setText(mContext.getString(R.string.lb_ts_pull_adialog_ok));
            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toSettingDialog.dismiss();
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // API 9 and above open this package's app-details settings. Older versions
                    // target the InstalledAppDetails activity with the package as an extra. The
                    // two branches cover every version.
                    if (Build.VERSION.SDK_INT >= 9) {
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                        // Starts through the fragment rather than mContext, so the fragment must
                        // still be attached when the button is tapped.
                        startActivity(intent);
                    } else if (Build.VERSION.SDK_INT <= 8) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        intent.putExtra("com.android.settings.ApplicationPkgName", mContext.getPackageName());
                        startActivity(intent);
                    }
                }
            });
        }
    }


}
