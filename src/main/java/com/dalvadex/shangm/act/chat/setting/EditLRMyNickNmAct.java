/*
 * Lets the user change their own nickname inside one group, starting from the "nk" and "gp" extras
 * of the launching intent. Tapping the right-hand "complete" label hides the keyboard and posts
 * the trimmed text, plus the group number when known, through HttpUtil with a RespData whose
 * request id is that text. EditGpNkHandler receives the reply; when the server's error code is "0"
 * and the request id is non-empty, saveResult returns the field's trimmed text as "result" with
 * RESULT_OK. Back and the left icon close the screen without posting.
 */
package com.dalvadex.shangm.act.chat.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.group.setting.ComTravelLetter;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.lang.ref.WeakReference;

import org.xutils.http.RequestParams;

/**
 * 修改 个人在本结伴里的 昵称
 */
@SuppressLint("HandlerLeak")
public class EditLRMyNickNmAct extends BaseAct {
    public static final String TAG = "EditLRMyNickNmAct";
    private ImageView iv_left, iv_right;
    private TextView tv_title, tv_right;

    private EditText et_content;
    private TextView tv_length;
    private ImageView iv_del;
    private String nickName;

    /**
     * Used only for the "length / max" counter and for the warning when the length reaches exactly
     * this value; nothing in this class shortens longer text.
     */
    private static final int MAX_LENGTH = 15;
    InputMethodManager imm;

    ComTravelLetter letter;
    private SyLR group;
    private MyProgressDialog progressDialog;

    private String http_url = null;
    RespData respData;
    /**
     * Created at field initialisation and holds the activity weakly, so a reply arriving after the
     * activity is gone does not keep it alive.
     */
    EditGpNkHandler editGpNkHandler = new EditGpNkHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_gp_my_nickname);
        nickName = getIntent().getStringExtra("nk");
        group = (SyLR) getIntent().getSerializableExtra("gp");
        http_url = getString(R.string.http_service_url);
        initView();
    }

    void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_right = (TextView) findViewById(R.id.tv_right);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_length = (TextView) findViewById(R.id.tv_length);
        iv_del = (ImageView) findViewById(R.id.iv_del);
        tv_right.setText(getString(R.string.lb_complete));
        iv_right.setVisibility(View.GONE);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imm != null) {
                    imm.hideSoftInputFromWindow(et_content.getWindowToken(),
                            0);
                }
                // Whitespace is trimmed before posting, so "  Tom " is sent as "Tom"; an all-blank
                // field is sent as an empty string.
                editGpMyNickName(et_content.getText().toString().trim());
            }
        });
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        int length = 0;
        String title = getString(R.string.lb_lr_my_nick);
        if (!StringUtils.isEmpty(nickName)) {
            et_content.setText(nickName);
            length = nickName.length();
            et_content.setSelection(length);
        }
        // Shows the starting count, e.g. a nickname "Tom" gives 3 against 15, or 0 when no
        // nickname was passed in.
        tv_length.setText(getString(R.string.lb_page_pages, length, MAX_LENGTH));
        // Flags 2 and 1 are InputMethodManager.SHOW_FORCED and HIDE_IMPLICIT_ONLY, opening the
        // keyboard as the screen appears.
        imm.showSoftInput(et_content, 2);
        imm.toggleSoftInput(2, 1);
        super.initView(title, tv_title, iv_left, null, this);
        // Set after super.initView, so this listener replaces any click listener already on
        // iv_left; the result stays RESULT_CANCELED because none is set.
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imm != null) {
                    imm.hideSoftInputFromWindow(et_content.getWindowToken(),
                            0);
                }
                finish();
            }
        });
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_content.setText("");
                // setText("") also triggers afterTextChanged, which writes the same zero count.
                tv_length.setText(getString(R.string.lb_page_pages, 0, MAX_LENGTH));
            }
        });

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                tv_length.setText(getString(R.string.lb_page_pages, length,
                        MAX_LENGTH));
                // Fires only when the length equals the limit exactly, e.g. typing the 15th
                // character, not when a longer value is pasted.
                if (length==MAX_LENGTH){
                    DialogUtils.showMessage(mContext, getString(R.string.msg_most_text_60));
                }
            }
        });
    }

    /***
     * 设置 我的 本结伴的 昵称
     *
     * @param nick
     */
    private void editGpMyNickName(String nick) {
        // When offline, an error message is shown and no request or progress dialog is started.
        if (mApp.isNetworkConnected()) {
            RequestParams params = new RequestParams(http_url
                     + "/god/group/736967");
            // The group number is sent only when the group extra was present and has a non-empty
            // number.
            if (group != null && !StringUtils.isEmpty(group.getGno())) {
                params.addBodyParameter("gno", group.getGno());
            }
            params.addBodyParameter("nk", nick);
            // Not cancelable; the handler closes it by the same TAG once a reply message arrives.
            progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);

            respData = new RespData();
            // The handler checks this id, so a successful reply for an empty nickname leaves the
            // screen open instead of returning a result.
            respData.setReqId(nick);
            HttpUtil.getInstance().HttpPost(params, editGpNkHandler, respData,
                    null);
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * 成功后 处理结果
     */
    private void saveResult() {
        Intent i = new Intent();
        // Reads the field again when the reply arrives, trimming it the same way as the posted
        // value.
        i.putExtra("result", et_content.getText().toString().trim());
        setResult(RESULT_OK, i);
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back leaves as RESULT_CANCELED without posting the text to the server.
            setResult(RESULT_CANCELED);
            finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog still showing if the activity is destroyed before a reply
        // arrives.
        DialogUtils.disProgress();
        mContext = null;
    }

    private static class EditGpNkHandler extends Handler{
        WeakReference<EditLRMyNickNmAct> mFmtReference;
        EditGpNkHandler(EditLRMyNickNmAct fmt){
            mFmtReference=new WeakReference<>(fmt);
        }
        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is ignored, including the
            // progress dismissal below.
            EditLRMyNickNmAct fmt=mFmtReference.get();
            if (fmt!=null){
                // A message without a RespData skips the result handling but still reaches the
                // progress dismissal.
                if (msg.obj!=null) {
                    fmt.respData = (RespData) msg.obj;
                    switch (msg.what) {
                        // what 0 means the HTTP call itself returned, but the body still has to be
                        // parsed and checked.
                        case 0:// 网络获取成功
                            EntityData entityData = null;
                            if (fmt.respData != null
                                    && !StringUtils.isEmpty(fmt.respData
                                    .getResultJson())) {
                                entityData = EntityData
                                        .fromJson(fmt.respData.getResultJson());
                            }
                            if (entityData != null) {
                                // Success requires the parsed error field to be the string "0"; a
                                // missing body, an unparsable body or any other code shows the
                                // server error message.
                                if ("0".equals(entityData.getError())) {// 业务处理成功
                                    if (!StringUtils.isEmpty(fmt.respData.getReqId())) {
                                        fmt.saveResult();
                                    }
                                } else {// 业务处理失败
                                    DialogUtils.showMessage(fmt, fmt.getString(R.string.msg_err_server));
                                }
                            } else {// 业务处理失败
                                DialogUtils.showMessage(fmt, fmt.getString(R.string.msg_err_server));
                            }
                            break;
                        // what 1 means the request itself failed; the user sees the same server
                        // error message.
                        case 1:// 网络获取失败

                            DialogUtils.showMessage(fmt, fmt.getString(R.string.msg_err_server));
                            break;
                        default:
                            break;
                    }

                }
                // Runs for every outcome of a delivered message, so the dialog never stays up
                // after a reply.
                DialogUtils.disProgress(TAG);
            }

        }


    }

}
