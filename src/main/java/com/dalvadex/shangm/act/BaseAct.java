/*
 * Base activity that keeps the MyApp instance in a static field, reports a missing network on
 * creation and paints a white status bar. On every resume, for a user whose token type is not
 * "anony", it reads plain-text clipboard content. Text holding the lb_copy_this_message string
 * plus a "^$no$^" code loads friend data. A "#$no$#" code loads live-room data, guarded by a
 * new-user flag and three counters. The clipboard is then emptied so a code is used once. Errors
 * go from handleSyException or handleSyMessage as message codes to exceptionHandler, which turns
 * them into an AppException; the class also offers reusable tip dialogs and one progress dialog at
 * a time.
 */
package com.dalvadex.shangm.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.qrc.RichScanAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.app.exception.AppException;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.liveroom.LRoom;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.service.PushLimitService;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.video.StatusBarUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import org.xutils.ex.HttpException;

public class BaseAct extends AppCompatActivity {
    private static final String TAG = "BaseAct";
    public Context mContext = this;
    /**
     * Shared by every BaseAct subclass and set by the first onCreate; onResume reads mApp.db, so
     * onCreate must have run first.
     */
    public static MyApp mApp;
    protected static boolean beActive = false;
    public GroupForbidden lForbidden;

    /**
     * Created with the activity, so it dispatches on the main thread; msg.what carries the error
     * code and msg.obj an optional Exception, which the senders in this class always leave null.
     */
    protected Handler exceptionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Exception exception = null;
            if (msg.obj != null) {
                exception = (Exception) msg.obj;
            }
            AppException ex = AppException.httpError(msg.what, exception);
            ex.handle(mContext);
        }
    };

    private MyProgressDialog progressDialog;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mApp == null)
            mApp = (MyApp) this.getApplication();

        //验证网络
        if (!mApp.isNetworkConnected()) {
            // Only reports the missing connection; creation continues either way.
            AppException.noNetwork().handle(mContext);
        }


        StatusBarUtil.setStatusBarColor(this, R.color.color_ffffff);

        StatusBarUtil.StatusBarLightMode(this);

    }

    /**
     * Sets the title only when it is non-empty and turns the left image into a back button that
     * finishes this activity.
     */
    public void initView(String title, TextView tv_title, ImageView iv_left, ImageView iv_right, Activity act) {
        //标题
        if (tv_title != null) {
            if (!StringUtils.isEmpty(title)) {
                tv_title.setText(title);
            }
        }
        if (iv_left != null) {
            iv_left.setImageResource(R.drawable.title_bar_return_selector);
            iv_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        }
    }


    @Override
    protected void onStop() {

        super.onStop();
    }


    private String new_user;
    private LRoom liveRoom;
    /**
     * Kept between resumes: it is overwritten only when stored login info has a token type, and is
     * never reset to null.
     */
    String token_type;
    ClipboardManager clipboard;
    String gno;
    @Override
    protected void onResume() {
        super.onResume();
        // NEW_USER is re-read on each resume; a value of "Y" blocks the live-room branch below.
        new_user = SyConfigDao.getData(mApp.db,"NEW_USER");
        LoginResponse loginReponse=LoginDao.getLoginInfo(mApp.db);
        if (loginReponse!=null&&loginReponse.getToken_type()!=null){
            token_type=loginReponse.getToken_type();
        }
        // A missing token or the "anony" type skips all clipboard handling.
        if (token_type!=null&&!token_type.equals("anony")){
            clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                // 获取剪贴板的内容
                if (!(mContext instanceof WelcomeAct) && !(mContext instanceof AdAct)) {
                    // The welcome and ad screens leave the clipboard untouched, so a copied code
                    // waits for the next screen to resume.
                    ClipData cdText = clipboard.getPrimaryClip();
                    if (cdText.getItemCount() != 0) {
                        ClipData.Item item = cdText.getItemAt(0);
                        if (item.getText() != null) {
                            String code = item.getText().toString(); //需要将剪贴板的内容转化为string，因为cdText是Clipdata类型
                            // Example: text with the copy message and "^$1024$^" puts start at the
                            // first '$' and end at the last '$', so no is "1024"; this holds only
                            // while '$' appears nowhere else in the text.
                            if (code.contains(getResources().getString(R.string.lb_copy_this_message)) && code.contains("^$") && code.contains("$^")) {
                                int start = code.indexOf("$");
                                int end = code.lastIndexOf("$");
                                String no = code.substring(start + 1, end);
                                LoadChatDataUtils.loadFriendData(mContext,no);
                                new_user = null;
                                // Replacing the clip with an empty plain-text clip stops the same
                                // code from being handled on the next resume.
                                clipboard.setPrimaryClip(ClipData.newPlainText(null, null));
                            }else if(code.contains(getResources().getString(R.string.lb_copy_this_message)) && code.contains("#$") && code.contains("$#")) {
                                int start = code.indexOf("$");
                                int end = code.lastIndexOf("$");
                                gno = code.substring(start + 1, end);
                                // The room loads only for a user not marked "Y" whose FIR_COUNT,
                                // SEC_COUNT and THI_COUNT are all stored and parse to at least 2;
                                // for example 2, 3, 2 passes while 2, 1, 5 does not.
                                if (new_user == null || !new_user.equals("Y")) {
                                    String firCount=SyConfigDao.getData(mApp.db,"FIR_COUNT");
                                    String secCount=SyConfigDao.getData(mApp.db,"SEC_COUNT");
                                    String thiCount=SyConfigDao.getData(mApp.db,"THI_COUNT");
                                    if(firCount !=null && Integer.valueOf(firCount)>=2 && secCount !=null &&  Integer.valueOf(secCount)>=2 && thiCount !=null && Integer.valueOf(thiCount)>=2){
                                        LoadChatDataUtils.loadLiveData(mContext, gno);
                                    }
                                }
                                new_user = null;
                                // The clipboard is emptied even when the check above fails, so a
                                // rejected group code is dropped, not retried.
                                clipboard.setPrimaryClip(ClipData.newPlainText(null, null));
                            }
                        }
                    }

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // JCVideoPlayer.backPress() returning true means the player handled the press, so the
        // default back handling, which finishes the activity, is skipped.
        if (!JCVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        // Runs each time the user leaves through a user action such as Home; a repeated
        // startService reaches the already running service instead of creating a second one.
        startService(new Intent(mContext, PushLimitService.class));
    }

    /**
     * An HttpException passes its HTTP code; any other object is converted with toString() and
     * parsed as EntityData JSON, whose code string must be a whole number for Integer.valueOf.
     */
    @SuppressWarnings("static-access")
    protected void handleSyException(Object exception) {


        if (exception != null && exception instanceof HttpException) {
            HttpException he = (HttpException) exception;

            //处理异常
            if (exceptionHandler != null) {
                exceptionHandler.obtainMessage(he.getCode(), null).sendToTarget();
            }
        } else {
            //处理异常

            EntityData res = EntityData.fromJson(exception.toString());
            if (res != null && exceptionHandler != null) {
                exceptionHandler.obtainMessage(Integer.valueOf(res.getCode()), null).sendToTarget();
            }
        }
    }

    /**
     * Ignores its argument and always posts code -1 to exceptionHandler.
     */
    protected void handleSyMessage(Object exception) {

        //处理异常
        if (exceptionHandler != null) {
            exceptionHandler.obtainMessage(-1, null).sendToTarget();
        }
    }

    private AlertDialog nomaiDialog;
    private AlertDialog permissionDialog;
    private AlertDialog toSettingDialog;



    /**
     * Reuses one dialog per activity, built with the first context passed in. show() runs before
     * setContentView so the custom layout replaces the one AlertDialog installs on first show. The
     * confirm button then opens RichScanAct.
     */
    public void showPermissionDialog(Context mContext, String tip) {
        if (mContext != null) {
            if (permissionDialog == null) {
                permissionDialog = new AlertDialog.Builder(mContext).create();
            }
            permissionDialog.show();
            permissionDialog.getWindow().setContentView(R.layout.dialog_pull_ts_data_confirm);
            // The transparent window background leaves only the custom layout visible.
            permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            ((TextView) permissionDialog.findViewById(R.id.tv_content)).setText(tip);
            TextView tv_sure = ((TextView) permissionDialog.getWindow().findViewById(R.id.tv_sure));
            tv_sure.setText(mContext.getString(R.string.lb_ts_pull_adialog_ok));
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
     * The confirm button opens this app's details page in system settings. From API 9 it uses the
     * APPLICATION_DETAILS_SETTINGS action with a package: URI; below that it uses the legacy
     * InstalledAppDetails activity with the package name as an extra.
     */
    public void toPermissionSettingDialog(Context mContext, String tip) {
        if (mContext != null) {
            if (toSettingDialog == null) {
                toSettingDialog = new AlertDialog.Builder(mContext).create();
            }
            toSettingDialog.show();
            toSettingDialog.getWindow().setContentView(R.layout.dialog_pull_ts_data_confirm);
            toSettingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            ((TextView) toSettingDialog.findViewById(R.id.tv_content)).setText(tip);
            TextView tv_sure = ((TextView) toSettingDialog.getWindow().findViewById(R.id.tv_sure));
            tv_sure.setText(mContext.getString(R.string.lb_ts_pull_adialog_ok));
            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toSettingDialog.dismiss();
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= 9) {
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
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


    /**
     * Shows the tip with a confirm button that only dismisses, reusing one dialog like the other
     * helpers.
     */
    public void showNomaiDialog(Context mContext, String tip) {
        if (mContext != null) {
            if (nomaiDialog == null) {
                nomaiDialog = new AlertDialog.Builder(mContext).create();
            }
            nomaiDialog.show();
            nomaiDialog.getWindow().setContentView(R.layout.dialog_pull_ts_data_confirm);
            nomaiDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            ((TextView) nomaiDialog.findViewById(R.id.tv_content)).setText(tip);
            TextView tv_sure = ((TextView) nomaiDialog.getWindow().findViewById(R.id.tv_sure));
            tv_sure.setText(mContext.getString(R.string.lb_ts_pull_adialog_ok));
            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nomaiDialog.dismiss();
                }
            });

        }
    }

    /**
     * Creates and shows a new dialog only when none is showing, and returns it. If one is already
     * up, nothing changes and null is returned, so callers must check for null.
     */
    public MyProgressDialog showProgress(Context mContext, String content) {
        MyProgressDialog dialog = null;
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new MyProgressDialog(mContext, content);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            dialog = progressDialog;
        }
        return dialog;
    }

    /**
     * clean() is called only on a showing dialog of a live activity; the reference is cleared in
     * every case so the next showProgress builds a fresh one.
     */
    public void disProgress() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.clean();
        }
        progressDialog = null;
    }
}
