/*
 * Base activity set up like BaseAct, with a static MyApp, a white status bar and the same
 * exceptionHandler path, but with no network check on creation. On every resume it turns a cached
 * STOP_PULL of "Y" back to "N" and scans the clipboard for the same shared codes. A group code
 * opens the room directly when GpDao already knows the group, and does nothing when the current
 * chat screen already shows that group. Otherwise it loads live-room data. The class also has
 * status-bar helpers, a settings dialog built fresh on each call, and the EnterLrCallBack
 * interface.
 */
package com.dalvadex.shangm.act;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.app.exception.AppException;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.liveroom.LRoom;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.service.PushLimitService;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.video.StatusBarUtil;

import org.xutils.ex.HttpException;

public class BaseFragmentAct extends AppCompatActivity {

    private static final String TAG = "BaseFragmentAct";
    public Context mContext = this;
    /**
     * A static separate from BaseAct.mApp, filled the same way by the first onCreate here and
     * needed by onResume for its cache and database.
     */
    public static MyApp mApp;

    /**
     * Same path as in BaseAct: msg.what is the error code, msg.obj an optional Exception, and the
     * result is handled on the main thread through AppException.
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

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断初始化核心数据的application类是否为空
        if (mApp == null)
            mApp = (MyApp) this.getApplication();
        StatusBarUtil.setStatusBarColor(this, R.color.color_ffffff);
        StatusBarUtil.StatusBarLightMode(this);

    }

    /**
     * Does nothing for a null window or below KitKat; from Lollipop the bar is coloured white, and
     * on KitKat it is made translucent with a window flag.
     */
    public static void setTranslucentStatusBar(Window window) {
        if (window != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                setTranslucentStatusBarLollipop(window);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                setTranslucentStatusBarKiKat(window);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void setTranslucentStatusBarLollipop(Window window) {
        // Resolves color_ffffff through the window's own context, so the method needs no activity
        // reference.
        window.setStatusBarColor(window.getContext().getResources().getColor(R.color.color_ffffff));
    }

    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatusBarKiKat(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }


    /**
     * Reads the platform's status_bar_height dimension in pixels; getIdentifier returns 0 when the
     * resource is absent, and then 0 is returned.
     */
    public int getStatusBarHeight() {
        int result = 0;

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {

            result = getResources().getDimensionPixelSize(resourceId);

        }

        return result;

    }

    /**
     * Same as BaseAct.initView: a non-empty title is set and the left image finishes this activity
     * when tapped.
     */
    public void initView(String title, TextView tv_title, ImageView iv_left, ImageView iv_right) {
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
    /**
     * Public fields; token_type is overwritten only when stored login info has a type and keeps
     * its old value otherwise.
     */
    public String token_type;
    public GroupForbidden forbidden;
    private LRoom lRoom;
    public ClipboardManager clipboard;
    private String new_user;
    public String gno;
    @Override
    protected void onResume() {
        super.onResume();
        String isStopPush = mApp.getCacheString("STOP_PULL");
        // Any other STOP_PULL value, including none, is left unchanged, so each foregrounding of
        // such a screen turns a "Y" off.
        if(isStopPush !=null && "Y".equals(isStopPush)){
            mApp.saveCache("STOP_PULL", "N");
        }
        new_user = SyConfigDao.getData(mApp.db,"NEW_USER");
        LoginResponse loginReponse=LoginDao.getLoginInfo(mApp.db);
        if (loginReponse!=null&&loginReponse.getToken_type()!=null){
            token_type=loginReponse.getToken_type();
        }
        // Clipboard handling runs only for a known, non-"anony" token, and never on the welcome or
        // ad screens.
        if (token_type!=null&&!token_type.equals("anony")){
            clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                // 获取剪贴板的内容
                if (!(mContext instanceof WelcomeAct)&&!(mContext instanceof AdAct)) {
                    ClipData cdText = clipboard.getPrimaryClip();
                    if (cdText.getItemCount() != 0) {
                        ClipData.Item item = cdText.getItemAt(0);
                        if (item.getText() != null) {
                            String code = item.getText().toString(); //需要将剪贴板的内容转化为string，因为cdText是Clipdata类型
                            // Example: "^$1024$^" after the copy message yields no = "1024", taken
                            // between the first and last '$' of the whole text.
                            if (code.contains(getResources().getString(R.string.lb_copy_this_message)) && code.contains("^$") && code.contains("$^")) {
                                int start = code.indexOf("$");
                                int end = code.lastIndexOf("$");
                                String no = code.substring(start + 1, end);
                                LoadChatDataUtils.loadFriendData(mContext,no);
                                new_user = null;
                                clipboard.setPrimaryClip(ClipData.newPlainText(null, null));
                            }else if(code.contains(getResources().getString(R.string.lb_copy_this_message)) && code.contains("#$") && code.contains("$#")) {
                                int start = code.indexOf("$");
                                int end = code.lastIndexOf("$");
                                gno = code.substring(start + 1, end);
                                // The clipboard is emptied before any navigation, so the code is
                                // consumed whichever branch follows.
                                new_user = null;
                                clipboard.setPrimaryClip(ClipData.newPlainText(null, null));
                                // A group already stored locally is entered directly; an unknown
                                // one goes through loadLiveData instead.
                                if (GpDao.isExistGp(mApp.db, gno)) {
                                    if (mContext instanceof GroupChatAct) {//聊天室
                                        GroupChatAct activity = ((GroupChatAct) mContext);
                                        // Empty branch: this chat already shows the same group, so
                                        // nothing happens. Otherwise the room opens and this chat
                                        // screen finishes so it is replaced.
                                        if (activity.gno != null && activity.gno.equals(gno)) {
                                        } else {
                                            LoadChatDataUtils.enterRoom(mContext,gno);
                                            finish();
                                        }
                                    } else if (mContext instanceof ChatAct) {//聊天室
                                        ChatAct activity = ((ChatAct) mContext);
                                        if (activity.gno != null && activity.gno.equals(gno)) {
                                        } else {
                                            LoadChatDataUtils.enterRoom(mContext,gno);
                                            finish();
                                        }
                                    } else {
                                        // From any other screen the room opens on top and the
                                        // current screen stays in the back stack.
                                        LoadChatDataUtils.enterRoom(mContext,gno);
                                    }
                                } else {
                                    LoadChatDataUtils.loadLiveData(mContext,gno);
                                }

                            }
                        }
                    }

                }
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }


    @Override
    protected void onUserLeaveHint() {
        // Starts PushLimitService whenever the user leaves by a user action such as Home.
        startService(new Intent(mContext, PushLimitService.class));
    }


    @SuppressWarnings("static-access")
    protected void handleSyException(Object exception) {


        // HttpException supplies its code directly; anything else is parsed from its toString() as
        // EntityData JSON with an integer code string.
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
     * Posts code -1 whatever is passed in.
     */
    protected void handleSyMessage(Object exception) {
        //处理异常
        if (exceptionHandler != null) {
            exceptionHandler.obtainMessage(-1, null).sendToTarget();
        }
    }


    /**
     * Builds a new dialog on every call, unlike BaseAct's reused one. The parameter shadows the
     * mContext field, while startActivity runs on this activity with FLAG_ACTIVITY_NEW_TASK.
     */
    public void toPermissionSettingDialog(final Context mContext, String tip) {
        if (mContext != null) {
            final AlertDialog toSettingDialog = new AlertDialog.Builder(mContext).create();
            toSettingDialog.show();
            // show() precedes setContentView so the custom layout replaces the one AlertDialog
            // installs when first shown.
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
                    // API 9 and up use the APPLICATION_DETAILS_SETTINGS page for this package;
                    // older releases fall back to the InstalledAppDetails activity.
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
     * Callback with one no-argument method for success and one for failure.
     */
    public interface EnterLrCallBack {
        public void onSuccess();

        public void onFail();
    }


}
