/*
 * Runs the settings screen: it wires each row to another screen or action, shows the user's
 * profile-visibility choice, clears cached media files and checks the server for a newer app
 * version. onCreate loads the logged-in user from the local database, initView binds the rows and
 * registers a local receiver, and didCheckUpdate posts the version request whose answer arrives in
 * didCheckUpdateHanlder. The fields type, ver and desc are shared state: type comes from the
 * stored user and from broadcasts, while ver and desc stay null until the handler sees a higher
 * server version code. The version JSON is also kept under the "UPD_VER" config key, so onResume
 * can label the row from an earlier check.
 */
package com.dalvadex.shangm.act.my.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.my.VerifyPhoneNumAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.app.DownloadAppService;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.AppDao;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.AppConfig;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.update.UpdateVersion;
import com.dalvadex.shangm.service.LogActionSyncService;
import com.dalvadex.shangm.utils.AppInfoUtil;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.io.FileFilter;

import org.xutils.http.RequestParams;

/**
 * 设置的Activity
 */
public class SettingAct extends BaseAct {
    public static final String TAG = "SettingAct";
    /**
     * Path appended to the http_service_url string resource to form the version-check URL in
     * didCheckUpdate.
     */
    private static final String UPDATE_API = "/base/profile/v2/gVer";
    private ImageView iv_left;
    private TextView tv_title;
    private RelativeLayout rl_change_pay_code, rl_forget_pay_code,rl_language,
            rl_permission, rl_change_login_pwd, rl_clear_cache
            , rl_check_update;

    private TextView tv_permission_type,tv_ver_info;
    /**
     * type holds the visibility code ("Y", "N", "F" or "" when unknown); ver and desc stay null
     * unless the handler finds a newer version, and the check-update row treats null as "already
     * latest".
     */
    private String type = "",ver,desc;
    private TypeReceiver typeRec;
    LoginUser loginuser;
    private TextView tv_exit;
    /**
     * Created once and reused by every call to showUpdateVersionDialog.
     */
    private AlertDialog updateVersionDialog;
    /**
     * Horizontal download progress dialog, handed to DownloadAppService when the user confirms an
     * update.
     */
    private ProgressDialog pd;
    private MyProgressDialog progressDialog;
    private int verCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        // Loaded before initView because initView reads it to set the permission label and the
        // initial type.
        loginuser = UserProfileDao.getLoginUserInfo(mApp.db);
        initView();
        // Runs after initView so tv_ver_info is bound before the response handler writes to it.
        didCheckUpdate();
    }

    public void initView() {
        this.tv_title = (TextView) findViewById(R.id.tv_title);
        this.iv_left = (ImageView) findViewById(R.id.iv_left);
        this.tv_exit = (TextView) findViewById(R.id.tv_exit);
        super.initView(getString(R.string.lb_mine_setting), tv_title, iv_left, null, this);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setImageResource(R.drawable.sy_top_arrow_left);
        this.rl_language=(RelativeLayout)findViewById(R.id.rl_language);
        this.rl_change_pay_code = (RelativeLayout) findViewById(R.id.rl_change_pay_code);
        this.rl_forget_pay_code = (RelativeLayout) findViewById(R.id.rl_forget_pay_code);
        this.rl_permission = (RelativeLayout) findViewById(R.id.rl_permission);
        this.tv_permission_type = (TextView) findViewById(R.id.tv_permission_type);
        this.rl_clear_cache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        this.rl_check_update = (RelativeLayout) findViewById(R.id.rl_check_update);
        this.tv_ver_info = (TextView) findViewById(R.id.tv_ver_info);
        // Maps the stored code to a label: "Y" gives everybody, "N" no one, "F" friends; any other
        // value leaves the layout's default text.
        if (loginuser != null && (!StringUtils.isEmpty(loginuser.getInfoOpenStatus()))) {
            type = loginuser.getInfoOpenStatus();
            if ("Y".equals(type)) {
                tv_permission_type.setText(getString(R.string.lb_everybody));
            } else if ("N".equals(type)) {
                tv_permission_type.setText(getString(R.string.lb_no_one));
            } else if ("F".equals(type)) {
                tv_permission_type.setText(getString(R.string.lb_friends));
            }
        }
        //语言
        this.rl_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, NotifySlienceAct.class));
            }
        });
        //退出
        this.tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout order: end the session, unregister the app's SDK client, log out the
                // third-party login, clear the stored "CONTACT_IS_TFADMIN" value, then tell local
                // receivers to drop their index.
                MyApp.loginOut();
                MyApp.getInstance().api.unregisterApp();
                MyApp.getInstance().mTencent.logout(mContext);
                AppDao.saveData("CONTACT_IS_TFADMIN", null);
                // 发送删除
                Intent msgIntent = new Intent("com.dalvadex.shangm.action.ACTION_DELETE_INDEX");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(msgIntent);
                Intent intent = new Intent(mContext, LoginAct.class);
                // CLEAR_TASK together with NEW_TASK removes the whole existing task, this screen
                // included, so Back cannot return to a logged-in page.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        //修改支付密码
        this.rl_change_pay_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChangPasswordAct.class);
                startActivity(intent);
            }
        });
        //忘记支付密码
        this.rl_forget_pay_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VerifyPhoneNumAct.class);
                startActivity(intent);
            }
        });
        //隐私权限
        this.rl_permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PermissionSetAct.class);
                // Passes the current code so the permission screen can preselect it; the chosen
                // value comes back through TypeReceiver.
                intent.putExtra("select_type", type);
                startActivity(intent);
            }
        });
        //检查版本
        this.rl_check_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ver and desc are set only when the handler saw a server code above the installed
                // one, so null here means no update is known.
                if (ver == null || desc == null) {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_new_version_last));
                } else {
                    showUpdateVersionDialog(mContext, ver, desc);
                }

            }
        });
        //清除缓存
        this.rl_clear_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing and downloading both need storage access; when checkReadPermissions
                // reports none, the action stops and the user must tap again after granting.
                if (!MyAlbumAct.checkReadPermissions(mContext)) {
                    //申请写入外部存储权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        final String[] permission = new String[]{
                                "android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.READ_EXTERNAL_STORAGE"};
                        // Request code 2 is shared with the update dialog's download button, and
                        // onRequestPermissionsResult handles only the denied case.
                        requestPermissions(permission, 2);
                    } else {
                        toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
                    }
                } else {
                    // The progress is shown under the key "TAG" so the matching disProgress("TAG")
                    // below closes the same dialog.
                    DialogUtils.showProgressWithContent("TAG", mContext, getString(R.string.lb_clearing), false);
                    // The handler is created on the UI thread, so the deletions run there after a
                    // fixed 2000 ms delay while the progress dialog stays on screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 清除缓存
                            //接受目录和超过一天的文件
                            FileFilter fileFilter = new FileFilter() {
                                @Override
                                public boolean accept(java.io.File pathname) {
                                    boolean isClear = true;
                                    // Directories skip the age test; java.io.File.delete below
                                    // removes a directory only if it is empty.
                                    if (!pathname.isDirectory()) {
                                        long thisTime = DateUtil.getSysTimeSecond();
                                        long fileTime = pathname.lastModified();
                                        if (thisTime - fileTime <= (24 * 60 * 60 * 1000)) {
                                            isClear = false;
                                        }
                                    }
                                    return isClear;
                                }
                            };
                            //清除图片缓存
                            ImageLoader.getInstance().clearMemoryCache();
                            ImageLoader.getInstance().clearDiskCache();
                            //清除聊天界面图片缓存
                            File imgFiles = new File(Const.IMG_SAVE_PATH);
                            // listFiles returns null when the path is not a readable directory,
                            // hence the null check before the loop.
                            File[] iFile = imgFiles.listFiles(fileFilter);
                            if (iFile != null && iFile.length > 0) {
                                for (int ii = 0; ii < iFile.length; ii++) {
                                    // Each entry is deleted only if it still exists and is
                                    // writable; failed deletes are ignored.
                                    if (iFile[ii].exists() && iFile[ii].canWrite()) {
                                        iFile[ii].delete();
                                    }
                                }
                            }
                            //清除聊天界面音乐下载缓存
                            File amrFiles = new File(Const.AMR_SAVE_PATH);
                            File[] aFile = amrFiles.listFiles(fileFilter);
                            if (aFile != null && aFile.length > 0) {
                                for (int ii = 0; ii < aFile.length; ii++) {
                                    if (aFile[ii].exists() && aFile[ii].canWrite()) {
                                        aFile[ii].delete();
                                    }
                                }
                            }
                            //清除录制的视频
                            File vdrFiles = new File(Const.VCR_SAVE_PATH);
                            File[] vFile = vdrFiles.listFiles(fileFilter);
                            if (vFile != null && vFile.length > 0) {
                                for (int ii = 0; ii < vFile.length; ii++) {
                                    if (vFile[ii].exists() && vFile[ii].canWrite()) {
                                        vFile[ii].delete();
                                    }
                                }
                            }
                            // Dismissed only after all three folders have been processed, then a
                            // completion message is shown.
                            DialogUtils.disProgress("TAG");
                            DialogUtils.showMessage(mContext, getString(R.string.lb_clear_done));
                        }
                    }, 2000);
                }
            }
        });
        // 广播接收器
        typeRec = new TypeReceiver();
        IntentFilter typeFilter = new IntentFilter();
        typeFilter.addAction("com.dalvadex.shangm.action.ACTION_SEND_PERMISSION_TYPE");
        // The receiver updates the permission label and the stored user whenever the permission
        // screen broadcasts a new choice.
        typeFilter.setPriority(Integer.MAX_VALUE);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(typeRec, typeFilter);

        // 启动服务
        Intent pushServiceInt = new Intent(mContext, LogActionSyncService.class);
        // Started each time initView runs, that is, once per creation of this screen.
        startService(pushServiceInt);

    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver no longer touches views of a
        // destroyed activity.
        if (typeRec != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(typeRec);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is cancelled, is ignored.
        if (grantResults.length > 0) {
            switch (requestCode) {

                case 2:
                    // Only the first result, the write permission, is checked; on a grant nothing
                    // runs, and the user repeats the tap.
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Receives the update-check response; what 0 is the only case handled, and any message first
     * closes the progress shown by didCheckUpdate.
     */
    @SuppressLint("HandlerLeak")
    private Handler didCheckUpdateHanlder = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            DialogUtils.disProgress();
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        UpdateVersion version = UpdateVersion.fromJson(msg.obj.toString());
                        // A missing or non-positive code counts as no update. Example: installed
                        // code 5 and server code 7 stores the JSON, sets ver and desc and shows
                        // the red "new version" text; server code 5 shows "latest".
                        if (version != null && version.getCode() > 0) {
                            if (AppInfoUtil.getVersionCode(mContext) < version.getCode()) {
                                //保存
                                AppConfig appConf = new AppConfig();
                                // The raw response is saved under "UPD_VER" so onResume can label
                                // the row on later visits without waiting for the network.
                                appConf.setConfKey("UPD_VER");
                                appConf.setConfVal(msg.obj.toString());
                                SyConfigDao.save(mApp.db, appConf);
                                ver = version.getVer();
                                desc = version.getDesc();
                                tv_ver_info.setTextColor(getResources().getColor(R.color.color_ff0000));
                                tv_ver_info.setText(getString(R.string.lb_find_new_version));
                            } else {
                                tv_ver_info.setText(getString(R.string.lb_new_version_last));
                            }
                        } else {
                            tv_ver_info.setText(getString(R.string.lb_new_version_last));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private void didCheckUpdate() {
        // The returned dialog stays open until didCheckUpdateHanlder calls disProgress.
        progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
        RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url) + UPDATE_API);
        // The handler receives the response on the UI thread, so it can update tv_ver_info
        // directly.
        HttpUtil.getInstance().HttpPost(rParams, didCheckUpdateHanlder, null);
    }


    /**
     * Builds the content as the new-version label plus ver and a blank line when ver is set, then
     * the update-content label plus desc, or a default text when desc is empty. Example: ver "2.1"
     * with an empty desc gives lb_new_version + "2.1\n\n" + lb_update_content +
     * lb_update_experience.
     */
    public void showUpdateVersionDialog(final Context mContext, final String ver, final String desc) {
        if (updateVersionDialog == null) {
            updateVersionDialog = new AlertDialog.Builder(mContext).create();
        }
        // The window's content view is replaced only after show(), so the dialog_confirm views
        // looked up below exist at that point.
        updateVersionDialog.show();
        updateVersionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        updateVersionDialog.getWindow().setContentView(R.layout.dialog_confirm);
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isEmpty(ver)) {
            sb.append(getResources().getString(R.string.lb_new_version)).append(ver).append("\n\n");
        }
        sb.append(getResources().getString(R.string.lb_update_content));
        if (!StringUtils.isEmpty(desc)) {
            sb.append(desc);
        } else {
            sb.append(getResources().getString(R.string.lb_update_experience));
        }

        ((TextView) updateVersionDialog.findViewById(R.id.tv_content)).setText(sb.toString());

        TextView tv_cancel = (TextView) updateVersionDialog.getWindow().findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) updateVersionDialog.getWindow().findViewById(R.id.tv_sure);
        tv_sure.setText(getString(R.string.lb_update_now));

        // Listeners are set again on each call, so they always use the ver and context of the
        // latest call.
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateVersionDialog.dismiss();

            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!MyAlbumAct.checkReadPermissions(mContext)) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        final String[] permission = new String[]{
                                "android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.READ_EXTERNAL_STORAGE"};
                        requestPermissions(permission, 2);
                    } else {
                        toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
                    }
                } else {
                    pd = new ProgressDialog(mContext);
                    pd.setCancelable(false);
                    pd.setCanceledOnTouchOutside(false);
                    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条的形式为水平样式.
                    pd.setMessage(getResources().getString(R.string.lb_down_new_apk_ing));
                    // 设置进度数字的显示格式
                    pd.setProgressNumberFormat("%dKB / %dKB");
                    pd.show();
                    // 下载新版本
                    DownloadAppService update = new DownloadAppService(ver, mContext, pd);
                    update.execute();
                }

            }
        });
    }


    @Override
    protected void onResume() {

        // 在页面显示之前判断是否升级
        String val = SyConfigDao.getData(mApp.db, "UPD_VER");
        if (val != null) {
            UpdateVersion version = UpdateVersion.fromJson(val);
            // Example: installed code 5 and stored code 7 shows the new-version label followed by
            // the stored ver; stored code 5 or lower shows "newest version".
            if (AppInfoUtil.getVersionCode(mContext) < version.getCode()) {
                tv_ver_info.setText(getString(R.string.lb_new_version) + version.getVer());
            } else {
                tv_ver_info.setVisibility(View.VISIBLE);
                tv_ver_info.setText(getString(R.string.lb_newest_version));
            }
        }
        super.onResume();
    }

    /**
     * Handles the permission screen's broadcast: updates type, relabels the row with the same
     * mapping as initView, and saves the new code on the stored login user.
     */
    private class TypeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dalvadex.shangm.action.ACTION_SEND_PERMISSION_TYPE".equals(intent.getAction())) {
                type = intent.getStringExtra("per_type");
                Log.e("typeCC", type);
                if ("Y".equals(type)) {
                    tv_permission_type.setText(getString(R.string.lb_everybody));

                } else if ("F".equals(type)) {
                    tv_permission_type.setText(getString(R.string.lb_friends));
                } else if ("N".equals(type)) {
                    tv_permission_type.setText(getString(R.string.lb_no_one));
                }
                // Without a loaded user the new code is shown but not persisted, so it is lost
                // when the screen is reopened.
                if (loginuser != null) {
                    loginuser.setInfoOpenStatus(type);
                    UserProfileDao.saveLoginUserInfo(mApp.db, loginuser);
                }
            }
        }
    }
}
