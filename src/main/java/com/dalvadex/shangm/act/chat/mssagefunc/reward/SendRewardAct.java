/*
 * Lets the user send a reward of points in a chat, to a member picked from a group, to a target
 * passed in the launch intent, or to oid. The send button opens a payment-password dialog. The
 * password is checked by one POST, and only an error "0" reply leads to the reward POST. A
 * successful reward reply is stored, announced through local broadcasts, and closes the activity.
 * Every request goes through HttpUtil with this activity as callback, and the steps share the
 * isLoading flag, the canceable handle and progressDialog. A recharge-finished broadcast re-runs
 * the send flow after two seconds, and the wallet balance is fetched once at creation.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.reward;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseFragmentAct;
import com.dalvadex.shangm.act.chat.mssagefunc.reward.member.GroupMemberAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.my.Charge.ChargeAct;
import com.dalvadex.shangm.act.my.VerifyPhoneNumAct;
import com.dalvadex.shangm.act.my.setting.ChangPasswordAct;
import com.dalvadex.shangm.act.pay.PaymentChannelAct;
import com.dalvadex.shangm.act.pay.WalletPayCreditFragment;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.pay.Payment;
import com.dalvadex.shangm.model.redpaper.RedpaperCoin;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.SoftKeyboardUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.regex.Pattern;

import org.xutils.common.Callback.Cancelable;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

/**
 * HttpUtil reports each request's cancel handle and outcome back here, and keyboard show/hide
 * events drive the points preview.
 */
public class SendRewardAct extends BaseFragmentAct implements HttpUtil.HttpCallBack, SoftKeyboardUtil.OnSoftKeyboardChangeListener {
    public static final String TAG = "SendRewardAct";
    private Context mContext;
    private FragmentManager fragmentManager;
    private ImageView iv_left;
    private ImageView iv_right;
    private TextView tv_title;
    private TextView tv_rwd_mem_name;
    private TextView tvMaster;
    private EditText et_rwd_amount;
    private TextView tv_send_reward_id;

    /**
     * Set true while a request is in flight. sentReward and didRecharge return early while it is
     * set; the response handlers and the progress dialog's dismiss listener clear it.
     */
    private boolean isLoading = false;

    @BindView(R.id.tv_coin)
    TextView tv_coin;    //当前积分

    @BindView(R.id.tv_coin_amount)
    TextView tv_coin_amount;    //即将发出积分
    private String gno;
    private String tp;
    private String oid;
    private String goid;
    private String fOid;
    private String fName;
    /**
     * Handle of the most recent request, stored by getHttp; cancelled and cleared when the
     * progress dialog is dismissed or the activity is destroyed.
     */
    private Cancelable canceable;
    /**
     * Amount parsed in sendReward in the units the user typed; sentReward sends the typed text
     * times 1000, while didRecharge posts this value as is.
     */
    private Double rwd = 0.0;
    private static final int REQ_CODE_SELECT_MEMBER = 20001;
    /**
     * Path appended to http_service_url by sentReward.
     */
    private static final String SEND_API = "/god/gRwdMsg/775367";
    InputMethodManager imm;
    private PayReceiver payReceiver;
    /**
     * Password dialog created anew on each valid send attempt and set back to null by
     * InputCreditActionListener when it is closed.
     */
    WalletPayCreditFragment creditFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_send_reward);
        // Keyboard visibility changes arrive in onSoftKeyBoardChange, which refreshes the preview
        // of points to be sent and the send button state.
        SoftKeyboardUtil.observeSoftKeyboard(this, this);
        ButterKnife.bind(this);
        mContext = this;

        // These extras decide which rows initView shows and which target sentReward posts to; oid
        // can later be replaced by the member chosen in onActivityResult.
        gno = this.getIntent().getStringExtra("gno");
        tp = this.getIntent().getStringExtra("tp");
        oid = this.getIntent().getStringExtra("oid");
        goid = this.getIntent().getStringExtra("goid");
        fOid = this.getIntent().getStringExtra("fOid");
        fName = this.getIntent().getStringExtra("fName");

        initView();
        // Fills tv_coin with the current balance; this request opens no progress dialog of its
        // own.
        getWelletLeft();    //钱包数据

    }


    void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        super.initView(getResources().getString(R.string.lb_send_reward), tv_title, iv_left, iv_right);
        tvMaster = (TextView) findViewById(R.id.tv_master);
        et_rwd_amount = (EditText) findViewById(R.id.et_rwd_amount);
        imm = ((InputMethodManager) et_rwd_amount.getContext().getSystemService(INPUT_METHOD_SERVICE));
        // Tapping the amount row or the field itself focuses the field and toggles the keyboard
        // open when the input method is not active.
        findViewById(R.id.rl_rwd_amount).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //另外的方式，获取光标
                et_rwd_amount.setFocusable(true);
                et_rwd_amount.setFocusableInTouchMode(true);
                et_rwd_amount.requestFocus();//获取焦点 光标出现

                if (!imm.isActive()) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }
        });
        et_rwd_amount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //另外的方式，获取光标
                et_rwd_amount.setFocusable(true);
                et_rwd_amount.setFocusableInTouchMode(true);
                et_rwd_amount.requestFocus();//获取焦点 光标出现

                if (!imm.isActive()) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }
        });

        et_rwd_amount.addTextChangedListener(textWatcher);
        // Only tp values 20, 22 and 25 show the member-picker row. tv_rwd_mem_name is assigned
        // only here, and onActivityResult relies on it because the picker is launched only from
        // this row.
        if ("20".equals(tp) || "22".equals(tp) || "25".equals(tp)) {
            findViewById(R.id.rl_rwd_mem).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_rwd_mem_top).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_rwd_mem_btm).setVisibility(View.VISIBLE);
            tv_rwd_mem_name = (TextView) findViewById(R.id.tv_rwd_mem_name);
            findViewById(R.id.rl_rwd_mem).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent selectMemberIntent = new Intent(mContext, GroupMemberAct.class);
                    selectMemberIntent.putExtra("gno", gno);
                    startActivityForResult(selectMemberIntent, REQ_CODE_SELECT_MEMBER);
                }
            });
        }
        // A non-empty goid is tested first. Both this branch and the fOid branch hide the picker
        // rows again and show tvMaster, but only the fOid branch sets its text, to the reward
        // label followed by fName.
        if (goid != null && !StringUtils.isEmpty(goid)) {
            findViewById(R.id.rl_rwd_mem).setVisibility(View.GONE);
            findViewById(R.id.rl_rwd_mem_top).setVisibility(View.GONE);
            findViewById(R.id.rl_rwd_mem_btm).setVisibility(View.GONE);
            tvMaster.setVisibility(View.VISIBLE);
        } else if (fOid != null && !StringUtils.isEmpty(fOid)) {
            findViewById(R.id.rl_rwd_mem).setVisibility(View.GONE);
            findViewById(R.id.rl_rwd_mem_top).setVisibility(View.GONE);
            findViewById(R.id.rl_rwd_mem_btm).setVisibility(View.GONE);
            tvMaster.setVisibility(View.VISIBLE);
            if (fName != null) tvMaster.setText(this.getString(R.string.lb_reward_to) + fName);
        } else {
            tvMaster.setVisibility(View.GONE);
        }


        tv_send_reward_id = (TextView) findViewById(R.id.tv_send_reward_id);
        tv_send_reward_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReward();
            }
        });

        // Registered with the activity's registerReceiver and unregistered in onDestroy; its one
        // action makes PayReceiver re-run sendReward.
        payReceiver = new PayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalvadex.shangm.action.ACTION_FINISH_RECHARGE_PAY");
        registerReceiver(payReceiver, intentFilter);
    }

    /**
     * Validates the target and the amount, then opens the password dialog. Each failed check shows
     * a message and stops without any request.
     */
    private void sendReward() {
        // With oid empty, tp "10" and any tp other than "25" are rejected outright. tp "25" still
        // passes if goid or fOid is non-empty.
        if (StringUtils.isEmpty(oid)) {
            if ("10".equals(tp)) {
                DialogUtils.showMessage(mContext, getString(R.string.lb_not_find_reward_friend));
                return;
            } else if (!"25".equals(tp)) {
                DialogUtils.showMessage(mContext, getString(R.string.lb_not_find_reward_group_friend));
                return;
            } else {
                if (StringUtils.isEmpty(goid) && StringUtils.isEmpty(fOid)) {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_not_find_reward_anchor));
                    return;
                }
            }
        }
        // An amount must be present, must not start with ".", and once parsed must satisfy 1 <=
        // rwd < 1000. For example "0.5" gets the not-less-than-1 message, "1000" the upper-bound
        // message, and "25" opens the dialog for 25.0.
        if (StringUtils.isEmpty(et_rwd_amount.getText().toString())) {
            DialogUtils.showMessage(mContext, getString(R.string.lb_please_fill_in_money));
        } else if (et_rwd_amount.getText().toString().startsWith(".")) {
            DialogUtils.showMessage(mContext, getString(R.string.lb_please_fill_in_correct));
        } else {
            rwd = Double.valueOf(et_rwd_amount.getText().toString());
            if (rwd <= 0) {
                DialogUtils.showMessage(mContext, getString(R.string.lb_please_fill_in_correct));
            } else if (rwd >= 1000) {
                DialogUtils.showMessage(mContext, getString(R.string.lb_reward_not_more_100000));
            } else if (rwd < 1) {
                DialogUtils.showMessage(mContext, getString(R.string.lb_reward_not_less_1));
            } else {
                // The dialog reports CLOSE, INPUT_FINISH or RESET to InputCreditActionListener;
                // nothing is sent until the entered password passes didCheckCreditByWallet.
                creditFragment = new WalletPayCreditFragment(rwd, new InputCreditActionListener());
                creditFragment.show(getSupportFragmentManager(), "creditFragment");
            }
        }
    }


    /**
     * Watches the amount field. It only warns and toggles the send button; it never changes the
     * text.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text that fails to parse as a float is ignored silently. A value above 999999 shows
            // a message but stays in the field.
            if (s.length() > 0) {
                float rwd;
                try {
                    rwd = Float.parseFloat("" + s);
                } catch (NumberFormatException e) {
                    return;
                }
                if (rwd > 999999) {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_reward_not_more_100000));
                    return;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The send button is enabled exactly when the field is non-empty; onSoftKeyBoardChange
            // applies the same rule.
            if (et_rwd_amount.getText().toString().length() > 0) {
                tv_send_reward_id.setEnabled(true);
            } else {
                tv_send_reward_id.setEnabled(false);
            }
        }
    };

    /**
     * Posts the MD5 digest of the entered password as pwp, sets isLoading and shows a progress
     * dialog. didCheckCreditByWalletHanlder handles the reply.
     */
    private void didCheckCreditByWallet(String pwd) {
        RequestParams rParams = new RequestParams(this.getResources().getString(R.string.http_ssl_service_url) + "/base/pay/v2/dCkPa");
        rParams.addBodyParameter("pwp", MD5.md5(pwd));
        progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
        isLoading = true;
        HttpUtil.getInstance().HttpPost(rParams, didCheckCreditByWalletHanlder, null, this);
    }

    private Handler didCheckCreditByWalletHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // isLoading is cleared before sentReward can run; otherwise sentReward's own isLoading
            // check would return without sending.
            isLoading = false;
            // A null message, a non-zero what or a null body all count as a failed check and close
            // the progress dialog.
            if ((msg == null) || ((msg != null) && ((msg.what != 0) || (msg.obj == null)))) {
                DialogUtils.disProgress(TAG);
                DialogUtils.showMessage(mContext, SendRewardAct.this.getString(R.string.lb_pay_test_fail));
            } else {
                EntityData response = EntityData.fromJson(msg.obj.toString());
                // Error "0" goes on to the reward post, keeping the progress dialog open. "-2"
                // opens ChangPasswordAct with pay=Y, and "-1" shows the failure message. Other
                // codes take no branch.
                if ("0".equals(response.getError())) {
                    sentReward();
                } else if ("-2".equals(response.getError())) {
                    DialogUtils.disProgress(TAG);
                    DialogUtils.showMessage(mContext, SendRewardAct.this.getString(R.string.lb_please_set_pay_num));
                    Intent intent = new Intent(mContext, ChangPasswordAct.class);
                    intent.putExtra("pay", "Y");
                    startActivity(intent);
                } else if ("-1".equals(response.getError())) {
                    DialogUtils.disProgress(TAG);
                    DialogUtils.showMessage(mContext, SendRewardAct.this.getString(R.string.lb_pay_test_fail));
                }
            }
        }


    };


    /**
     * Posts the reward once the password check has passed. It runs from
     * didCheckCreditByWalletHanlder, and didSendHanlder handles the reply.
     */
    private void sentReward() {
        // Only strings of digits pass here. For example "12.5", which passed the range checks in
        // sendReward, stops here with a message, while "12" goes on.
        if (!Pattern.compile("[0-9]*").matcher(et_rwd_amount.getText().toString()).matches()) {
            DialogUtils.showMessage(mContext, "输入的积分数应全为数字");
            return;
        }

        if (isLoading) return;
        String url = this.getResources().getString(R.string.http_service_url) + SEND_API;
        RequestParams rParams = new RequestParams(url);
        rParams.addBodyParameter("gno", gno);// 目标组gno
        // The typed integer is multiplied by 1000, so "25" posts rwd=25000, the same figure
        // onSoftKeyBoardChange shows in the preview.
        rParams.addBodyParameter("rwd", "" + Integer.parseInt(et_rwd_amount.getText().toString()) * 1000);// 打赏数额
        // Target precedence is non-empty fOid, then non-empty goid, then oid. For example, with
        // goid empty and fOid null, oid is sent as toOid.
        String s = StringUtils.isEmpty(goid) ? oid : goid;
        rParams.addBodyParameter("toOid", (fOid != null && fOid.length() > 0) ? fOid : s);//目标用户oid

        progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
        // Dismissing this dialog, by the user or by any dismiss call, cancels the stored request
        // and clears isLoading.
        setProgressDialogDismissListener();
        isLoading = true;
        HttpUtil.getInstance().HttpPost(rParams, didSendHanlder, null, this);

    }

    @SuppressLint("HandlerLeak")
    private Handler didSendHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isLoading = false;
            Log.i(TAG, "打赏==" + msg.obj);
            // A non-zero what or a null body returns here with no message and no dialog change.
            if (msg.what != 0 || msg.obj == null) {
                return;
            }
            GMsg rpsMsg = GMsg.fromJson(msg.obj.toString());
            // Error "0" completes the reward. "-2" closes the dialog and opens ChargeAct to top
            // up, and PayReceiver can later retry the send. Any other code shows a generic error.
            if ("0".equals(rpsMsg.getError())) {
                didSuccessReward(rpsMsg);
            } else if ("-2".equals(rpsMsg.getError())) {
                progressDialog.dismiss();
                Intent bindIntent = new Intent(mContext, ChargeAct.class);
                startActivity(bindIntent);
            } else {
                Log.e(TAG, "错误");
                progressDialog.dismiss();
                DialogUtils.disProgress(TAG);
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
        }
    };

    /**
     * Stores the returned message, tells the chat screens to refresh, and closes this activity.
     */
    private void didSuccessReward(GMsg rpsMsg) {
        // tp is applied to the returned message before MsgDao saves it into mApp.db.
        LoadChatDataUtils.updateGmsgType(rpsMsg, tp);
        //在此增加存储
        MsgDao.saveGmsg(mApp.db, rpsMsg);
        DialogUtils.disProgress(TAG);
        // Four local broadcasts follow: a general select action, one keyed by the reply's gno, and
        // two keyed by this activity's gno.
        Intent selectSqIntent = new Intent("com.dalvadex.shangm.action.ACTION_CHAT_SELECT_SQ");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(selectSqIntent);
        //往聊天界面发送跟新数据刷新的广播
        Intent msgIntent = new Intent("com.dalvadex.shangm.action.MSG_" + rpsMsg.getGno());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(msgIntent);
        Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + gno);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(sMsgIntent);
        Intent newIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_TO_KF_ACT" + gno);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(newIntent);
        finish();
    }

    /**
     * Links dismissal of the current progressDialog to cancelling canceable and clearing
     * isLoading; it is attached only to the dialogs of sentReward and didRecharge.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the member-picker request is handled, and resultCode is not read. Any non-null data
        // replaces oid and the shown name, then focuses the amount field and opens the keyboard.
        switch (requestCode) {
            case REQ_CODE_SELECT_MEMBER:
                if (data != null) {
                    oid = data.getExtras().getString("oid");
                    tv_rwd_mem_name.setText(data.getExtras().getString("name"));
                    //另外的方式，获取光标
                    et_rwd_amount.setFocusable(true);
                    et_rwd_amount.setFocusableInTouchMode(true);
                    et_rwd_amount.requestFocus();//获取焦点 光标出现

                    if (!imm.isActive()) {
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the dialogs, cancels the stored request, unregisters PayReceiver and removes
        // pending didSendHanlder messages.
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        DialogUtils.disProgress(TAG);
        if (canceable != null) {
            canceable.cancel();
            canceable = null;
        }

        if (payReceiver != null) unregisterReceiver(payReceiver);
        didSendHanlder.removeCallbacksAndMessages(null);
    }

    /**
     * Shared by every request path. Each new request overwrites it, and the callbacks, handlers
     * and onDestroy dismiss whichever dialog is current.
     */
    MyProgressDialog progressDialog;

    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        Log.e(TAG, "onFail");
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {
        Log.i(TAG, "onSuccess");
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void getHttp(Cancelable canceable) {
        Log.i(TAG, "getHttp");
        this.canceable = canceable;
    }

    //充值
    private void didRecharge() {
        // Posts rwd as amt unless a request is already loading. The dialog it opens uses the same
        // dismiss listener as the reward post.
        if (!isLoading) {
            RequestParams rParams = new RequestParams(this.getResources().getString(R.string.http_ssl_service_url) + "/god/order/v2/rchg");
            rParams.addBodyParameter("amt", String.valueOf(rwd));// 充值金额
            Log.i(TAG, "amt=" + rwd);
            progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
            setProgressDialogDismissListener();
            isLoading = true;
            HttpUtil.getInstance().HttpPost(rParams, didRechargeHanlder, null, this);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler didRechargeHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // When error is "0", the parsed Payment is passed as payData to PaymentChannelAct.
            // isLoading is cleared whatever the reply.
            if (msg.what == 0 && msg.obj != null) {
                DialogUtils.disProgress(TAG);
                Payment pay = Payment.fromJson(msg.obj.toString());
                if ("0".equals(pay.getError())) {
                    Intent payIntent = new Intent(mContext, PaymentChannelAct.class);
                    payIntent.putExtra("payData", pay);
                    payIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(payIntent);
                }
            }
            isLoading = false;
        }
    };

    private class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // After the recharge-finished broadcast, sendReward runs again after 2000 ms and
            // reopens the password dialog with whatever amount is still in the field.
            if ("com.dalvadex.shangm.action.ACTION_FINISH_RECHARGE_PAY".equals(intent.getAction())) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendReward();
                    }
                }, 2000); //延时2秒后重新发送
            }
        }

    }


    /**
     * Requests the wallet balance with no parameters; getWelletLeftHanlder shows the result.
     */
    private void getWelletLeft() {
        RequestParams rParams = new RequestParams(this.getResources().getString(R.string.http_service_url) + "/god/order/v2/gcf");
        HttpUtil.getInstance().HttpPost(rParams, getWelletLeftHanlder, null, this);
    }

    @SuppressLint("HandlerLeak")
    private Handler getWelletLeftHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogUtils.disProgress(TAG);
            if (msg.what == 0 && msg.obj != null) {
                RedpaperCoin rCoin = RedpaperCoin.fromJson((String) msg.obj);
                if (rCoin != null) {
                    if ("0".equals(rCoin.getError())) {
                        // The coin string is truncated to an int for display, so "12.9" shows 12.
                        // Any non-"0" error leaves tv_coin hidden.
                        if (!StringUtils.isEmpty(rCoin.getCoin().toString())) {
                            int minCoin = (int) Float.parseFloat(rCoin.getCoin());
                            tv_coin.setText("当前积分数：" + minCoin);
                            tv_coin.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    };

    /**
     * Receives the password dialog's actions. CLOSE and INPUT_FINISH dismiss it only while it is
     * visible.
     */
    private class InputCreditActionListener implements WalletPayCreditFragment.IOnClickActionListener {

        @Override
        public void onClick(String action, String value) {
            if ("CLOSE".equals(action)) {//点击关闭
                if ((creditFragment != null) && creditFragment.isVisible()) {
                    creditFragment.dismiss();
                    creditFragment = null;
                    DialogUtils.disProgress(TAG);
                }
            } else if ("INPUT_FINISH".equals(action)) {//确认后 开启购买
                // INPUT_FINISH closes the dialog and passes the entered value to
                // didCheckCreditByWallet as the password.
                if ((creditFragment != null) && creditFragment.isVisible()) {
                    creditFragment.dismiss();
                    creditFragment = null;
                    DialogUtils.disProgress(TAG);
                }
                didCheckCreditByWallet(value);
            } else if ("RESET".equals(action)) {
                Intent intent = new Intent(mContext, VerifyPhoneNumAct.class);
                intent.putExtra("pay", "Y");
                startActivity(intent);
            }
        }
    }

    @Override
    public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
        if (visible) {
            Log.i(TAG, "显示键盘" + softKeybardHeight);
        } else {
            Log.i(TAG, "隐藏键盘" + softKeybardHeight);
            //关闭键盘刷新
            String coin = et_rwd_amount.getText().toString();
            if (coin.length() > 0) {
                try {
                    // The typed value times 1000, rounded: "2.5" shows 2500 and "0.0004" shows 0.
                    // Unparseable text only logs and leaves the previous preview.
                    int coinInt = (int) Math.round(Double.parseDouble(coin) * 1000);
                    tv_coin_amount.setText("准备发出 " + coinInt + "积分");
                    tv_coin_amount.setVisibility(View.VISIBLE);
                } catch (NumberFormatException e) {
                    Log.i(TAG, "积分格式不正确" + coin);
                }
            }
        }

        if (et_rwd_amount.getText().toString().length() > 0) {
            tv_send_reward_id.setEnabled(true);
        } else {
            tv_send_reward_id.setEnabled(false);
        }
    }
}
