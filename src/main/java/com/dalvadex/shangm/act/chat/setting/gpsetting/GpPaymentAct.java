/*
 * Screen where a group owner sets a group's joining fee, or a live room's fee when the group type
 * is "25". The price from the intent is shown divided by 1000, and saving posts the typed amount
 * multiplied by 1000 together with the group number and name. On create, a second request loads a
 * wallet URL, and tapping the status text opens that URL in a web screen. The isLoading flag, the
 * progress dialog and the stored cancelable work together so that only one save runs at a time and
 * a pending request is cancelled when the dialog closes or the screen is destroyed. A successful
 * save sends a broadcast so other screens can reload the group, and every save result closes the
 * screen.
 */
package com.dalvadex.shangm.act.chat.setting.gpsetting;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.my.MyWalletWebAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.http.RequestParams;

public class GpPaymentAct extends BaseAct implements HttpUtil.HttpCallBack {
    private static final String TAG = "GpPaymentAct";
    private TextView tv_title;
    private String gno;
    private SyLR gp;
    private ImageView iv_left;
    private ImageView iv_right;
    private TextView tv_right;
    private EditText et_group_id;
    private TextView tv_pay_stat;
    private String price;
    private boolean isLoading = false;
    private org.xutils.common.Callback.Cancelable canceable;
    MyProgressDialog progressDialog;
    /**
     * Warns as the user types once the parsed amount passes 9999, but does not block the input;
     * saveGrpPayment repeats the check before sending. The length test skips the empty field, so
     * clearing the text shows nothing.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (s.length() > 0
                    && Float.parseFloat(s + "") > 9999) {
                DialogUtils.showMessage(mContext,
                        getString(R.string.lb_reward_not_more_9999));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Handles the wallet profile reply; only a message with what 0 and a non-null obj is acted on,
     * and any other reply leaves the status text without a click action.
     */
    @SuppressLint("HandlerLeak")
    private Handler loadWallHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && msg.obj != null) {
                LoginUser loginUser = LoginUser.fromJson(msg.obj.toString());
                if (loginUser != null && !StringUtils.isEmpty(loginUser.getWurl())) {
                    // The wallet URL and the login token from the local database are joined and
                    // kept as the view's tag, so the click listener reads the finished URL from
                    // the tag instead of from a field.
                    tv_pay_stat.setTag(loginUser.getWurl() + LoginDao.getToken(mApp.db));
                    tv_pay_stat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent toWeb = new Intent(mContext, MyWalletWebAct.class);
                            toWeb.putExtra("url", v.getTag().toString());
                            startActivity(toWeb);
                        }
                    });
                }
            }
        }
    };

    /**
     * Handles the save reply; whatever the result, it clears the progress dialog and the loading
     * flag and then closes the screen.
     */
    @SuppressLint("HandlerLeak")
    private Handler saveGrpPaymentHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogUtils.disProgress(TAG);
            isLoading = false;
            // The reload broadcast is sent only for what 0 with a response object, so a failed
            // save closes the screen without telling others to refresh.
            if (msg.what == 0 && msg.obj != null) {
                // 广播通知
                Intent reloadGroup = new Intent("com.dalvadex.shangm.action.ACTION_GP_UPD_GROUP_PAY");
                sendBroadcast(reloadGroup);
            }
            GpPaymentAct.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gp_setting_payment);
        // gno and price arrive as strings and gp as a serialized object; any of them may be null,
        // and each later use checks for that.
        gno = getIntent().getStringExtra("gno");
        price = getIntent().getStringExtra("price");
        gp = (SyLR) getIntent().getSerializableExtra("gp");
        initView();
    }

    void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_right = (TextView) findViewById(R.id.tv_right);
        // Group type "25" selects the live-fee title; a null gp falls back to the group-fee title.
        if (gp != null && "25".equals(gp.getTp())) {
            super.initView(getString(R.string.lb_live_fee_set), tv_title, iv_left, iv_right, this);
        } else {
            super.initView(getString(R.string.lb_group_fee_set), tv_title, iv_left, iv_right, this);
        }
        tv_pay_stat = (TextView) findViewById(R.id.tv_pay_stat);
        et_group_id = (EditText) findViewById(R.id.et_group_id);
        et_group_id.addTextChangedListener(textWatcher);
        et_group_id.setFocusable(true);
        et_group_id.setFocusableInTouchMode(true);
        et_group_id.requestFocus();
        // A missing price is treated as zero, so the field shows 0.
        if (price == null)
            price = "0";
        // The whole stored value is parsed and then divided by 1000 with integer division. For
        // example, "50000" shows 50, "8000" shows 8, and "123456" shows 123.
        if (price.length() >= 5) {
            et_group_id.setText(Integer.parseInt(price) / 1000
                    + "");
        } else {
            et_group_id.setText(Integer.parseInt(price) / 1000 + "");
        }
        // Places the cursor after the last digit so the user can edit the amount straight away.
        et_group_id.setSelection(et_group_id.getText().toString().length());
        iv_left.setImageResource(R.drawable.title_bar_return_selector);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        iv_right.setVisibility(View.GONE);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.lb_fee_save));
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveGrpPayment();
            }
        });
        // Starts the wallet request when the view is built; its answer arrives later through
        // loadWallHanlder.
        loadWall();
    }

    private void loadWall() {
        RequestParams params = new RequestParams(getResources().getString(R.string.http_service_url)
                + "/base/profile/v2/gUp");
        HttpUtil.getInstance().HttpPost(params, loadWallHanlder, null, this);
    }

    /**
     * Sends the new fee, or closes the screen when there is nothing to save.
     */
    private void saveGrpPayment() {
        // A second tap while a save is pending does nothing, which keeps duplicate requests from
        // being sent.
        if (isLoading) {
            return;
        }
        // Without a group number the request would have no target, so the screen just closes; an
        // empty amount field also closes it without saving.
        if (gno == null || gno.length() == 0) {
            finish();
            return;
        }
        if (StringUtils.isEmpty(et_group_id.getText().toString())) {
            finish();
            return;
        }
        if (Float.parseFloat(et_group_id.getText().toString()) > 9999) {
            DialogUtils.showMessage(GpPaymentAct.this.mContext,
                    getString(R.string.lb_reward_not_more_9999));
        } else {
            RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url)
                    + "/god/group/018310");
            rParams.addBodyParameter("gno", gno);
            // The group name comes from the local database and is only added when that group is
            // stored there.
            SyLR sy = GpDao.getSyGp(mApp.db, gno);
            if (sy != null)
                rParams.addBodyParameter("gn", sy.getNm());
            // The typed whole amount is scaled back to stored units, for example 50 becomes
            // "50000", which matches the division by 1000 used when the field is filled.
            rParams.addBodyParameter("ep", Integer.parseInt(et_group_id.getText().toString())
                    * 1000 + "");
            // The dismiss listener has to be attached before the request starts, so that closing
            // the dialog cancels that request and clears isLoading.
            progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
            setProgressDialogDismissListener();
            isLoading = true;
            HttpUtil.getInstance().HttpPost(rParams, saveGrpPaymentHanlder, null, this);
        }
    }

    /**
     * Ties the progress dialog's dismissal to cancelling the pending request stored by getHttp and
     * clearing isLoading.
     */
    private void setProgressDialogDismissListener() {
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.i(TAG, "setOnDismissListener");
                    if (canceable != null) {
                        canceable.cancel();
                        canceable = null;
                    }
                    isLoading = false;
                }
            });
        }
    }

    /**
     * A failed request clears the loading state and the dialog, shows a server error and keeps the
     * screen open so the user can try again.
     */
    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        isLoading = false;
        DialogUtils.disProgress(TAG);
        DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
    }

    /**
     * Passes the response back into HttpUtil.HttpPost with the same params and handler as the
     * original request.
     */
    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {
        HttpUtil.getInstance().HttpPost(params, handler, respData, this);
    }

    /**
     * Keeps the handle of the current request so the dismiss listener and onDestroy can cancel it.
     */
    @Override
    public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
        this.canceable = canceable;
    }

    /**
     * Closes any dialog and cancels a pending request so no reply is handled after the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogUtils.disProgress(TAG);
        if (canceable != null) {
            canceable.cancel();
            canceable = null;
        }
    }
}
