/*
 * Lets the user change their nickname and save it to the server. onCreate reads the current name
 * and the LoginUser from the intent, prefills an 8-character field and opens the keyboard. Save
 * runs check, then saveResult, which posts the name through HttpUtil with this activity as
 * callback and loadNickHandler as reply handler. isLoading blocks a second post until a reply, a
 * failure or a dialog dismissal clears it. On a successful reply the handler stores the new name
 * in the local database, sends a local broadcast and returns the name to the caller as the
 * "result" extra.
 */
package com.dalvadex.shangm.act.my.myinfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.lang.ref.WeakReference;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class EditNameAct extends BaseAct implements HttpUtil.HttpCallBack {
    public static final String TAG = "EditNameAct";
    /**
     * 头部--标题
     */
    private ImageView iv_left;
    private ImageView iv_right;
    private TextView tv_title;
    private TextView tv_right;

    private EditText et_content;
    /**
     * Current nickname from the "nick" extra; when it is null or empty the field starts empty.
     */
    private String nickName;
    RespData rData;

    /**
     * True while a save request is in flight; cleared by onFail, MyHandler and the progress
     * dialog's dismiss listener.
     */
    private boolean isLoading = false;
    private String http_url;
    /**
     * Updated in place with the new name on success; if the intent carried none, a successful
     * reply still shows the failure message.
     */
    private LoginUser loginUser;
    /**
     * 异步请求
     */
    RequestParams params;
    /**
     * Handle of the running request, handed over in getHttp; lets onDestroy and the dialog
     * dismissal cancel it.
     */
    Callback.Cancelable canceable;
    InputMethodManager imm;

    MyProgressDialog progressDialog;
    /**
     * MyHandler holds the activity only weakly, so a late reply does not keep a finished screen
     * alive.
     */
    private Handler loadNickHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_edit_name);
        nickName = getIntent().getStringExtra("nick");
        loginUser = (LoginUser)getIntent().getSerializableExtra("loginUser");
        http_url = getString(R.string.http_service_url);
        initView();
    }

    void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_right = (TextView) findViewById(R.id.tv_right);

        et_content = (EditText) findViewById(R.id.et_content);

        iv_left.setImageResource(R.drawable.sy_top_arrow_left);

        iv_left.setVisibility(View.VISIBLE);


        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        String title = getString(R.string.lb_edit_nikename);
        if (!StringUtils.isEmpty(nickName)) {
            et_content.setText(nickName);
            // The caret is placed after the existing text so typing appends to it.
            et_content.setSelection(nickName.length());
        }
        // Caps input at 8 characters; check requires at least 2, so accepted names are 2 to 8
        // characters long.
        et_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        // Both calls ask the input method to show the keyboard for the field as the screen opens.
        imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        super.initView(title, tv_title, iv_left, null, this);

        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imm != null) {
                    // The keyboard is hidden before finishing so it does not stay up over the
                    // previous screen.
                    imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
                }
                finish();
            }
        });
        iv_right.setVisibility(View.GONE);

        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.lb_save));
        // The save text starts grey and turns black only when the field holds text, matching the
        // watcher below.
        tv_right.setTextColor(getResources().getColor(R.color.color_a6a6a6));
        if (!StringUtils.isEmpty(et_content.getText().toString())){
            tv_right.setTextColor(getResources().getColor(R.color.color_000000));
        }
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check()) {
                    // The keyboard is hidden only when the input method is active; the request is
                    // sent either way.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(et_content.getApplicationWindowToken(), 0);
                    }

                    saveResult();
                }
            }
        });

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recolours on every edit: grey for empty text, black otherwise. The button stays
                // clickable either way, and check rejects empty input.
                tv_right.setTextColor(getResources().getColor(R.color.color_a6a6a6));
                if (!StringUtils.isEmpty(et_content.getText().toString())){
                    tv_right.setTextColor(getResources().getColor(R.color.color_000000));
                }
            }
        });
    }

    private boolean check() {
        String content = et_content.getText().toString();
        // Empty text gives the empty-nick error and a single character gives the two-character
        // minimum error; for example "a" fails and "ab" passes.
        if (StringUtils.isEmpty(content)) {
            et_content.setError(getString(R.string.msg_nick_empty));
            return false;
        } else if(content.length() <= 1) {
            et_content.setError(getString(R.string.lb_nickname_2_least));
            return false;
        } else {
            return true;
        }

    }

    private void saveResult() {
        // Repeated taps while a request is running are ignored.
        if(!isLoading) {
            isLoading = true;
            params = new RequestParams(http_url + "/god/usr/752879");
            params.addBodyParameter("nm", et_content.getText().toString());
            rData = new RespData();
            // The new name is carried as the request id of the RespData handed to HttpUtil.
            rData.setReqId(et_content.getText().toString());
            progressDialog = DialogUtils.showProgress(TAG,mContext, "", false);
            // Must follow showProgress, since the listener is attached to the dialog it just
            // returned.
            setProgressDialogDismissListen();
            HttpUtil.getInstance().HttpPost(params, loadNickHandler, rData, this);
        }
    }

    // progress dialog 被关闭时，需要进行的操作
    private void setProgressDialogDismissListen() {
        if(progressDialog != null) {
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissing the dialog cancels the pending request and re-enables saving.
                    if(canceable != null) {
                        canceable.cancel();
                        canceable = null;
                    }
                    isLoading = false;
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pending replies are dropped first so the handler does not touch the destroyed screen.
        loadNickHandler.removeCallbacksAndMessages(null);
        mContext = null;
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogUtils.disProgress(TAG);
        if(canceable != null) {
            canceable.cancel();
            canceable = null;
        }
    }

    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        isLoading = false;
        DialogUtils.showMessage(mContext,getString(R.string.lb_submit_fail));
        DialogUtils.disProgress(TAG);
    }

    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {
        // Issues the same request again through HttpUtil, passing null in place of the RespData.
        HttpUtil.getInstance().HttpPost(params, handler, null, this);
    }

    @Override
    public void getHttp(Callback.Cancelable canceable) {
        // Kept so the request can be cancelled later.
        this.canceable = canceable;
    }

    private static class MyHandler extends Handler {
        WeakReference<EditNameAct> mActivityReference;
        MyHandler(EditNameAct activity) {
            mActivityReference = new WeakReference<EditNameAct>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Nothing is done once the activity has been collected.
            EditNameAct activity = mActivityReference.get();
            EntityData data;
            if(activity != null) {
                if(msg.obj != null)
                {
                    RespData rData = (RespData) msg.obj;
                    switch (msg.what) {
                        case 0:
                            data = null;
                            if (rData != null) {
                                // The reply body is parsed from the RespData's result JSON; error
                                // "0" means the rename succeeded.
                                data = EntityData.fromJson(rData.getResultJson());
                            }
                            if(data != null && "0".equals(data.getError())) {
                                if(activity.loginUser != null) {
                                    // The saved name is read back from the field, not from the
                                    // reply.
                                    activity.loginUser.setNm(activity.et_content.getText().toString());
                                    // Persists the profile, then updates the user's own contact
                                    // row with the new name, passing null for the image argument.
                                    UserProfileDao.saveLoginUserInfo(mApp.db, activity.loginUser);
                                    ContactDao.setUserHeadImgAndName(mApp.db, activity.loginUser.getUoid(), null, activity.loginUser.getNm());
                                    Intent inentNick = new Intent("com.dalvadex.shangm.action.ACTION_EDIT_NICK");
                                    // Tells in-app receivers registered for ACTION_EDIT_NICK that
                                    // the name changed.
                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(inentNick);
                                    Intent intent = new Intent();
                                    intent.putExtra("result",activity.loginUser.getNm());
                                    activity.setResult(RESULT_OK, intent);
                                    activity.finish();

                                } else {
                                    DialogUtils.showMessage(activity, activity.getString(R.string.lb_submit_fail));
                                }
                            } else {
                                DialogUtils.showMessage(activity,activity.getString(R.string.lb_submit_fail));
                            }
                            break;
                        case 1:
                            activity.handleSyMessage(msg.obj);
                            break;
                    }

                }
                // Runs for every message that reaches a live activity, so the loading flag and the
                // progress dialog are cleared whatever the outcome.
                activity.isLoading = false;
                DialogUtils.disProgress(TAG);
            }
        }
    }

}
