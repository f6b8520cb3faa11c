/*
 * Lets a user set up a rock-paper-scissors points game in a chat group: pick a gesture, enter an
 * amount, optionally a count and a note, then pay with a wallet password. onCreate reads gno, tp
 * and gp from the intent, loads the game config from INIT_API into config, and loads the user's
 * point balance into minCoin. Sending runs sendRedPaper's checks, then either opens ChargeAct when
 * funds are short or shows WalletPayCreditFragment; didCheckCreditByWallet verifies the password,
 * and only its "0" reply leads to sentRed posting to SEND_API. A successful send is saved locally
 * and broadcast to the chat screens, and the activity finishes. isLoading, progressDialog and
 * canceable are shared by every request that shows a progress dialog.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.pay.Payment;
import com.dalvadex.shangm.model.redpaper.RedpaperCoin;
import com.dalvadex.shangm.model.redpaper.RedpaperConf;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.SoftKeyboardUtil;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

/**
 * 创建一个石头剪刀布游戏
 */
public class CreateGameAct extends BaseFragmentAct implements
        HttpUtil.HttpCallBack,SoftKeyboardUtil.OnSoftKeyboardChangeListener {
    public static final String TAG = "CreateGameAct"; //日志标签

    /**
     * Appended to the http_service_url string resource; the reply fills config for group gno.
     */
    private static final String INIT_API = "/god/rPaper/191252"; //初始化接口
    /**
     * sentRed posts gno, gesture, amount, count and note here, together with the sign and lts
     * values taken from config.
     */
    private static final String SEND_API = "/god/rPaper/521257";

    /**
     * ChargeAct is started for a result with this code; onActivityResult reloads the balance when
     * it comes back with RESULT_OK.
     */
    public static final int EDIT_CHARGE=20003;//充值请求码

    public static final Double MAX_COUNT = 200d;
    /**
     * Read from the "gp" extra; didSuccessRedpaper reads its tp and gno, so it must be present
     * before a send can succeed.
     */
    private SyLR gp = null;
    private Context mContext;
    /**
     * If this is null or empty, initRedpaper returns early and config stays null, so sendRedPaper
     * only shows the network-error dialog.
     */
    private String gno=null;

    /**
     * Stored by getHttp; cancelled by the progress dialog's dismiss listener or in onDestroy.
     */
    private org.xutils.common.Callback.Cancelable canceable;
    /**
     * True while a request with a progress dialog is pending; cleared by the handlers and by the
     * dismiss listener. initRedpaper and didRecharge return early while it is set.
     */
    private boolean isLoading = false;
    /**
     * onCreate replaces the "20" default with the "tp" extra. "10" is a single game with count 1,
     * "20", "22" and "25" show the count row, and with any other value sendRedPaper returns
     * without a message.
     */
    private String tp="20";
    /**
     * Set by initHanlder from the init reply; supplies the maximum count, the wLeft limit, sign
     * and lts. Null until that reply arrives.
     */
    private RedpaperConf config = null;

    /**
     * 0 means nothing is picked yet; sendRedPaper rejects any value other than 1, 2 or 3.
     */
    private Integer pType=0;  //玩游戏的拳种类 1.石头 2.剪刀 3.布
    private Double rwd=0.0;  //玩游戏中的资金
    private MyProgressDialog progressDialog;

    private InputMethodManager imm;
    WalletPayCreditFragment creditFragment = null;

    private EditText et_amount_id; // 金额
    private EditText et_rps_count_id; // 红包数量
    private EditText et_rps_note_id; // 红包注释
    private TextView tv_rps_tip_id; // 红包剩余限制提示

    private ImageView et_rps_rock_id; // 拳头石头标记
    private ImageView et_rps_scissors_id; // 拳头剪刀图标
    private ImageView et_rps_paper_id; // 拳头布图标
    private TextView tv_send_rps_id; // 发送拳头按钮

    /**
     * Points are this value times 1000, so 0.2 means 200 points.
     */
    private double amountVal = 0d; // 记录金额的值
    /**
     * note and mCount are kept in fields because the send happens later, from
     * didCheckCreditByWalletHanlder.
     */
    private String note=null; // 记录游戏的提示
    private Integer mCount =1; // 积分个数
    /**
     * Point balance from the gcf reply, cut to an int; sendRedPaper compares it with amountVal *
     * 1000.
     */
    private int minCoin;//可用正式积分

    private TextView tv_title;
    private ImageView iv_right,iv_left;

    /**
     * Registered in initView and unregistered in onDestroy.
     */
    private PayReceiver payReceiver;

    /**
     * Bound by ButterKnife.bind in onCreate; getWelletLeftHanlder writes the balance into it.
     */
    @BindView(R.id.tv_coin_count)
    TextView tv_coin_count;

    /**
     * 金额输入监听，超过上限时提示
     */
    private TextWatcher watcher = new TextWatcher() {

        // A warning at 1000 or more matches the upper limit that sendRedPaper enforces; the text
        // is parsed as a float on every change.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                if (Float.parseFloat("" + s) >= 1000) {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_max_wallet));
                }
            } else {
                // onSoftKeyBoardChange puts the amount into this label, so an empty field resets
                // it to the plain caption.
                tv_send_rps_id.setText("发积分");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 数量输入监听，超过配置的最大数量时提示
     */
    private TextWatcher countWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                float f = Float.parseFloat("" + s);
                // Before config loads there is nothing to compare with, so no warning is shown.
                if (config != null && f > config.getmCount()) {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_please_fill_in_count_correct));
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent extras are read before initView because initView uses tp to decide whether
        // the count row is visible.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rps_red_paper);
        gno = getIntent().getStringExtra("gno");
        tp = getIntent().getStringExtra("tp");
        gp = (SyLR) getIntent().getSerializableExtra("gp");
        mContext = this;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // When the keyboard hides, onSoftKeyBoardChange refreshes the send button's label and its
        // enabled state.
        SoftKeyboardUtil.observeSoftKeyboard(this, this);
        // Must run before getWelletLeft's reply can set tv_coin_count.
        ButterKnife.bind(this);
        initView();
        initRedpaper();
        getWelletLeft();

    }

    /**
     * 初始化控件
     */
    void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        // Passes the title and the bar views to the base class's own setup.
        super.initView("发起猜拳抢积分游戏",tv_title,iv_left,iv_right);

        et_amount_id = (EditText) findViewById(R.id.et_amount_id);

        // Only the group types show the count row; for "10" the count is fixed at 1 and the row
        // stays hidden.
        if("20".equals(tp)||"22".equals(tp) || "25".equals(tp)){
            findViewById(R.id.rl_rps_count).setVisibility(View.VISIBLE);
        }
        et_rps_count_id = (EditText) findViewById(R.id.et_rps_count_id);
        tv_rps_tip_id = (TextView) findViewById(R.id.tv_rps_tip_id);
        et_rps_note_id = (EditText) findViewById(R.id.et_rps_note_id);

        // 初始化石头剪刀布的图标
        et_rps_rock_id = (ImageView) findViewById(R.id.et_rps_rock_id);
        et_rps_scissors_id = (ImageView) findViewById(R.id.et_rps_scissors_id);
        et_rps_paper_id = (ImageView) findViewById(R.id.et_rps_paper_id);
        tv_send_rps_id = (TextView) findViewById(R.id.tv_send_rps_id);

        // 点击石头
        et_rps_rock_id.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                et_rps_rock_id
                        .setImageResource(R.drawable.icon_game_red_c_s_select);
                et_rps_paper_id
                        .setImageResource(R.drawable.icon_game_red_c_b);
                et_rps_scissors_id
                        .setImageResource(R.drawable.icon_game_red_c_j);
                pType = 1;
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(
                            et_rps_scissors_id.getWindowToken(), 0);
                }

            }
        });

        // 点击剪刀
        et_rps_scissors_id.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                et_rps_rock_id.setImageResource(R.drawable.icon_game_red_c_s);
                et_rps_paper_id
                        .setImageResource(R.drawable.icon_game_red_c_b);
                et_rps_scissors_id
                        .setImageResource(R.drawable.icon_game_red_c_j_select);
                pType = 2;
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(
                            et_rps_scissors_id.getWindowToken(), 0);
                }

            }
        });

        // 点击布
        et_rps_paper_id.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                et_rps_rock_id.setImageResource(R.drawable.icon_game_red_c_s);
                et_rps_paper_id
                        .setImageResource(R.drawable.icon_game_red_c_select);
                et_rps_scissors_id
                        .setImageResource(R.drawable.icon_game_red_c_j);
                pType = 3;
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(
                            et_rps_scissors_id.getWindowToken(), 0);
                }

            }
        });

        // A tap anywhere on the amount row focuses its field and may open the keyboard.
        findViewById(R.id.rl_rps_amount).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        didFocusAmountItem();
                    }
                });
        findViewById(R.id.rl_rps_count).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        didFocusCountItem();
                    }
                });

        // 点击发送
        tv_send_rps_id.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendRedPaper();
            }
        });

        et_amount_id.addTextChangedListener(watcher);
        et_rps_count_id.addTextChangedListener(countWatcher);

        // Registered with the context's registerReceiver, not LocalBroadcastManager; it listens
        // for the recharge-finished action.
        payReceiver = new PayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalvadex.shangm.action.ACTION_FINISH_RECHARGE_PAY");
        registerReceiver(payReceiver, intentFilter);
    }

    /**
     * 初始化石头剪刀布活动
     */
    private void initRedpaper() {
        // Skips while another tracked request is pending, or when no group number came in.
        if (isLoading)
            return;
        if (gno == null || gno.length() == 0)
            return;
        RequestParams rParams = new RequestParams(getResources().getString(
                R.string.http_service_url)
                + INIT_API);
        rParams.addBodyParameter("gno", gno);

        // Tagged with TAG so DialogUtils.disProgress(TAG) in the handlers can close it; the
        // dismiss listener cancels the request.
        progressDialog = DialogUtils.showProgress(
                TAG,
                mContext,"",false);
        setProgressDialogDismissListener();
        isLoading = true;
        // The reply is handled by initHanlder; this activity receives onFail, onSuccess and
        // getHttp.
        HttpUtil.getInstance().HttpPost(rParams, initHanlder, null, this);


    }

    /**
     * Fetches the point balance without a progress dialog or callback, so no cancel handle is
     * stored; the result goes to getWelletLeftHanlder. It is called again after ChargeAct returns
     * OK.
     */
    private void getWelletLeft() {
        RequestParams rParams = new RequestParams(getResources().getString(
                R.string.http_service_url)
                +"/god/order/v2/gcf");
        HttpUtil.getInstance().HttpPost(rParams, getWelletLeftHanlder, null, null);

    }

    private class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // After a recharge, config's wLeft is set to the entered amount, so the wLeft check in
            // sendRedPaper passes on the retry.
            if ("com.dalvadex.shangm.action.ACTION_FINISH_RECHARGE_PAY".equals(intent.getAction())) {
               if(config != null){
                   config.setwLeft(Double.valueOf(et_amount_id.getText().toString()));
               }
                // The send is retried after 2 * 1000 = 2000 ms.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        sendRedPaper();

                    }
                }, 2 * 1000);

            }

        }

    }

    /**
     * 发送石头剪刀布游戏
     */
    private void sendRedPaper() {
        // The checks run in order, and each failure shows a message and returns, so nothing is
        // paid or sent: config loaded, amount range, count by tp, gesture, note default, wLeft,
        // then point balance.
        if(config == null){
            DialogUtils.showConfirmDialog(mContext,"网络错误，请重新打开该页面！");
            return;
        }

        if (et_amount_id.getText() == null
                || StringUtils.isEmpty(et_amount_id.getText().toString())) {
            didFocusAmountItem();
            DialogUtils.showMessage(mContext,getString(
                    R.string.lb_please_fill_in_money));
            return;
        }
        amountVal = Double.valueOf(et_amount_id.getText()
                .toString());

        // For example, 0 is rejected, 999.9 passes and 1000 is rejected.
        if( amountVal <= 0){
            DialogUtils.showMessage(mContext,getString(R.string.lb_please_fill_in_correct));
            didFocusAmountItem();
            return;
        }else if(amountVal >= 1000){
            DialogUtils.showMessage(mContext,getString(R.string.lb_max_wallet));
            didFocusAmountItem();
            return;
        }

        if("10".equals(tp)){//单人猜拳
            mCount=1;
        }else if("20".equals(tp)||"22".equals(tp)|| "25".equals(tp)){//群红包
            // An empty count falls back to config's maximum count when it is positive.
            if ( et_rps_count_id == null
                    || StringUtils.isEmpty(et_rps_count_id.getText().toString())) {
                if( config.getmCount() > 0){
                    mCount=config.getmCount();
                }else{
                    //要设置红包数量
                    DialogUtils.showMessage(mContext,getString(R.string.lb_please_fill_in_count_correct));
                    didFocusAmountItem();
                    return;
                }
            }else{
                // For example, with a maximum of 10, "12" is rejected, "5" gives mCount 5, and "0"
                // shows lb_max_wallet_count.
                if(Double.valueOf(et_rps_count_id.getText().toString()) > config.getmCount()){
                    DialogUtils.showMessage(mContext,getString(R.string.lb_please_fill_in_count_correct));
                    didFocusAmountItem();
                    return;
                }else{
                    mCount=Integer.valueOf(et_rps_count_id.getText().toString());
                    if(mCount == null || mCount==0){
                        DialogUtils.showMessage(mContext,getString(R.string.lb_max_wallet_count));
                        return;
                    }
                }
            }


        }else{
            return;
        }
        if (1 != pType && 2 != pType && 3 != pType) {//如果玩家没有选择出哪种类型，弹出
            DialogUtils.showMessage(mContext,getString(R.string.lb_red_tip));
            return;
        }
        // A blank note is replaced by a default greeting.
        note=et_rps_note_id.getText().toString();
        if(note == null || note.length() == 0){
            note="恭喜发财";
        }
        // 隐藏虚拟键盘
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(
                    et_rps_count_id.getWindowToken(), 0);
        }
        // For example, with wLeft 50 an amount of 60 opens ChargeAct without waiting for a result.
        if(config !=null && amountVal > config.getwLeft()){
            Intent bindIntent = new Intent(mContext,
                    ChargeAct.class);
            startActivity(bindIntent);
            return;
        }
        // For example, an amount of 0.5 needs 500 points; with minCoin 300, ChargeAct opens for
        // EDIT_CHARGE, otherwise the password fragment appears.
        if (minCoin < amountVal * 1000) {//余额不足
            Intent bindIntent = new Intent(mContext,
                    ChargeAct.class);
            startActivityForResult(bindIntent,EDIT_CHARGE);
        }else {
            // The listener's INPUT_FINISH action passes the typed password on to
            // didCheckCreditByWallet.
            creditFragment = new WalletPayCreditFragment(amountVal, new InputCreditActionListener());
            creditFragment.show(getSupportFragmentManager(), "creditFragment");
        }

    }

    /**
     * 发送红包游戏
     *
     * @param note
     *            红包注释
     * @param amount
     *            积分数
     * @param count
     *            红包数量
     */
    private void sentRed(String note, double amount, Integer count) {

        // Reached only from the password handler, after sendRedPaper has passed its config check,
        // so config's sign and lts are set. String.valueOf sends amount 0.5 as "0.5" and count 3
        // as "3".
        RequestParams rParams = new RequestParams(getResources().getString(
                R.string.http_service_url)
                + SEND_API);
        rParams.addBodyParameter("gno", gno);
        rParams.addBodyParameter("ptype", String.valueOf(pType));
        rParams.addBodyParameter("rwds", String.valueOf(amount));
        rParams.addBodyParameter("sign", config.getSign());
        rParams.addBodyParameter("mcnt", String.valueOf(count));
        rParams.addBodyParameter("lts", String.valueOf(config.getLts()));
        rParams.addBodyParameter("nt", note);

        progressDialog = DialogUtils.showProgress(
                TAG,mContext,"", false);
        setProgressDialogDismissListener();
        isLoading = true;
        // The reply goes to didSendHanlder.
        HttpUtil.getInstance().HttpPost(rParams, didSendHanlder, null, this);
    }

    /**
     * 检测钱包密码
     *
     * @param pwd
     *            钱包密码
     */
    private void didCheckCreditByWallet(String pwd) {
        // Uses the SSL base URL, and the password is sent as its MD5 hash. The reply goes to
        // didCheckCreditByWalletHanlder.
        RequestParams rParams = new RequestParams(getResources().getString(
                R.string.http_ssl_service_url)
                + "/base/pay/v2/dCkPa");
        rParams.addBodyParameter("pwp", MD5.md5(pwd));

        progressDialog = DialogUtils.showProgress(
                TAG,mContext,"", false);
        setProgressDialogDismissListener();
        isLoading = true;
        HttpUtil.getInstance().HttpPost(rParams,
                didCheckCreditByWalletHanlder, null, this);
    }

    /**
     * 选中输入红包的金额
     */
    private void didFocusAmountItem() {

        et_amount_id.setFocusable(true);//基本上所有的视图组件都需要这个属性，这个属性用来获取焦点的，（只用来设置获取焦点，但是没有焦点处理的监听事件），那么焦点什么时候被捕获？ 只要这个视图组件被点击了，还有他处于某个容器组件中，这个容器组件被点击到了
        et_amount_id.setFocusableInTouchMode(true);
        et_amount_id.requestFocus();//自己请求获取焦点

        // The keyboard is toggled only while the input method reports it is not active.
        if (!imm.isActive()) {
            // 切换软键盘
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * 选中输入红包的数量
     */
    private void didFocusCountItem() {

        et_rps_count_id.setFocusable(true);
        et_rps_count_id.setFocusableInTouchMode(true);
        et_rps_count_id.requestFocus();

        if (!imm.isActive()) {
            // 切换软键盘
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    @Override
    protected void onPause() {
        // Clears focus and hides the keyboard from each field's window, so it does not stay open
        // over the next screen.
        super.onPause();
        et_rps_scissors_id.clearFocus();
        imm.hideSoftInputFromWindow(
                et_rps_scissors_id.getWindowToken(), 0);

        et_amount_id.clearFocus();
        imm.hideSoftInputFromWindow(
                et_amount_id.getWindowToken(), 0);

        et_rps_count_id.clearFocus();
        imm.hideSoftInputFromWindow(
                et_rps_count_id.getWindowToken(), 0);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleanup: unregister the receiver, close dialogs, cancel the pending request, then drop
        // queued messages for the init and send handlers so they do not touch views after the
        // activity is destroyed.
        if (payReceiver != null) {
            unregisterReceiver(payReceiver);
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogUtils.disProgress(TAG);

        if (canceable != null){
            canceable.cancel();
            canceable = null;
        }

        initHanlder.removeCallbacksAndMessages(null);
        didSendHanlder.removeCallbacksAndMessages(null);
    }

    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {

        Log.e(TAG, "onFail");
        // Dismissing the dialog fires the dismiss listener, which also resets isLoading and
        // cancels the request.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();

        }
    }

    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {
        Log.i(TAG, "onSuccess");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
        Log.i(TAG, "getHttp");
        // Keeps the handle so the request can be cancelled later.
        this.canceable = canceable;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
        if (visible) {
            Log.i(TAG, "显示键盘" + softKeybardHeight);
        } else {
            Log.i(TAG, "隐藏键盘" + softKeybardHeight);

            // The label shows the amount in points, rounded: "0.25" becomes 250, giving "发 250
            // 积分".
            String coin = et_amount_id.getText().toString();
            et_rps_count_id.getText().toString();
            if(coin.length() > 0){
                int coinInt = (int) Math.round(Double.parseDouble(coin) * 1000);
                tv_send_rps_id.setText("发 "+coinInt+" 积分");
            }

            // Both branches do the same thing: the button is enabled only when an amount has been
            // typed.
            if("20".equals(tp)||"22".equals(tp)|| "25".equals(tp)){
                if(coin.length() > 0){
                    tv_send_rps_id.setEnabled(true);
                }else{
                    tv_send_rps_id.setEnabled(false);
                }
            }else{
                if(coin.length() > 0){
                    tv_send_rps_id.setEnabled(true);
                }else{
                    tv_send_rps_id.setEnabled(false);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 接受不同的来源
        if (Activity.RESULT_OK == resultCode) {
            if (null != data) {
                data.getStringExtra("result");
            }
            switch (requestCode) {
                case EDIT_CHARGE:{
                    getWelletLeft();
                }break;
                default:{
                    break;
                }
            }



        }
    }



    /**
     * 石头剪刀布活动初始化
     */
    @SuppressLint("HandlerLeak")
    private Handler initHanlder = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            DialogUtils.disProgress(TAG);
            // what 0 with a JSON string means a reply arrived. Error "0" shows the maximum-count
            // tip and focuses the amount field.
            if (msg.what == 0 && msg.obj != null) {
                config = RedpaperConf
                        .fromJson((String) msg.obj);
                if(config !=null && "0".equals(config.getError())){
                    tv_rps_tip_id.setText(mContext.getString(R.string.lb_paper_group_count,"" +config.getmCount() ));
                    didFocusAmountItem();
                }

            }

            // Cleared whatever the outcome, so init can be retried.
            isLoading = false;
        }

    };

    @SuppressLint("HandlerLeak")
    private Handler getWelletLeftHanlder = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The shared progress dialog is closed only when no tracked request is loading.
            if (!isLoading)
                DialogUtils.disProgress(TAG);
            if (msg.what == 0 && msg.obj != null) {
                RedpaperCoin rCoin = RedpaperCoin
                        .fromJson((String) msg.obj);
                if(rCoin !=null && "0".equals(rCoin.getError())){
                    if (StringUtils.isEmpty(rCoin.getCoin().toString())) {
                        return;
                    }
                    // The balance string is parsed as a float and then cut: "1234.9" becomes 1234.
                    minCoin = (int) Float.parseFloat(rCoin.getCoin());
                    tv_coin_count.setText("当前积分数："+minCoin);

                }

            }

        }

    };

    private Handler didCheckCreditByWalletHanlder = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Error "0" calls sentRed, which opens its own progress dialog; "-2" means no pay
            // password is set and opens ChangPasswordAct with pay=Y; "-1" shows a failure message;
            // other codes do nothing.
            isLoading = false;
            Log.i(TAG,"didCheckCreditByWalletHanlder="+(msg == null ? null : msg.obj));
            if (msg == null || msg.what != 0 || msg.obj == null) {
                DialogUtils.disProgress(TAG);
                DialogUtils.showMessage(mContext,
                        getString(R.string.lb_pay_test_fail));
                return;
            }
            EntityData response = EntityData.fromJson(msg.obj
                    .toString());
            if ("0".equals(response.getError())) {
                //密码验证成功
                sentRed(note, amountVal, mCount);

            } else if ("-2".equals(response.getError())) {
                DialogUtils.disProgress(TAG);
                DialogUtils.showMessage(mContext,getString(R.string.lb_please_set_pay_num));
                Intent intent = new Intent(mContext,ChangPasswordAct.class);
                intent.putExtra("pay", "Y");
                startActivity(intent);

            } else if ("-1".equals(response.getError())) {
                DialogUtils.disProgress(TAG);
                DialogUtils.showMessage(mContext,
                        getString(R.string.lb_pay_test_fail));
            }

        }

    };

    /**
     * 发送石头剪刀布游戏的结果处理
     */
    @SuppressLint("HandlerLeak")
    private Handler didSendHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Error "0" saves the message and finishes; "-2" opens ChargeAct; any other code
            // re-enables the button and shows an error.
            if (msg.what == 0 && msg.obj != null) {

                /**
                 * 显示红包记录信息-MSG
                 */
                Log.i(TAG, "红包" + msg.obj.toString());

                GMsg rpsMsg = GMsg
                        .fromJson(msg.obj.toString());

                if("0".equals(rpsMsg.getError())){
                    didSuccessRedpaper(rpsMsg);
                }else if("-2".equals(rpsMsg.getError())){
                    Intent bindIntent = new Intent(mContext, ChargeAct.class);
                    startActivity(bindIntent);
                }else{
                    tv_send_rps_id.setEnabled(true);
                    Log.e(TAG, "错误");
                    progressDialog.dismiss();
                    progressDialog.clean();
                    DialogUtils.disProgress(TAG);
                    DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                }

            }else{
                tv_send_rps_id.setEnabled(true);
                progressDialog.dismiss();
            }

            isLoading = false;

        }
    };

    @SuppressLint("HandlerLeak")
    private Handler didRechargeHanlder = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Reached through didRecharge; error "0" opens PaymentChannelAct with the parsed
            // Payment.
            if (msg.what == 0 && msg.obj != null) {
                DialogUtils.disProgress(TAG);

                Payment pay = Payment
                        .fromJson(msg.obj.toString());

                if ("0".equals(pay.getError())) {
                    Intent payIntent = new Intent(mContext,
                            PaymentChannelAct.class);
                    payIntent.putExtra("payData", pay);
                    payIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(payIntent);


                }

            }


            isLoading = false;

        }

    };

    /**
     * 进度框关闭时取消当前请求
     */
    private void setProgressDialogDismissListener(){

        // Each showProgress creates a new dialog, so this must be called after every showProgress.
        // Any dismissal cancels a request that is not already cancelled and clears isLoading.
        if(progressDialog != null){
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.i(TAG,"setOnDismissListener");
                    if (canceable != null && !canceable.isCancelled()) {
                        canceable.cancel();
                        canceable = null;
                    }
                    isLoading = false;
                }
            });
        }

    }

    /**
     * 直接充值，跳过选择充值方式
     */
    private void didRecharge() {
        // Posts the amount field's raw text as amt to the SSL recharge path; the reply goes to
        // didRechargeHanlder.
        if (isLoading){
            return;
        }
        RequestParams rParams = new RequestParams(getResources().getString(
                R.string.http_ssl_service_url)
                + "/god/order/v2/rchg");
        rParams.addBodyParameter("amt", et_amount_id.getText().toString());

        progressDialog = DialogUtils.showProgress(
                TAG,mContext,"", false);
        setProgressDialogDismissListener();
        isLoading = true;
        HttpUtil.getInstance().HttpPost(rParams, didRechargeHanlder, null, this);
    }

    /**
     * 钱包支付
     *
     */
    private class InputCreditActionListener implements WalletPayCreditFragment.IOnClickActionListener{

        @Override
        public void onClick(String action, String value) {

            // CLOSE only closes the fragment; INPUT_FINISH closes it and checks the password;
            // RESET opens phone verification with pay=Y.
            if ("CLOSE".equals(action)) {

                if (creditFragment != null && creditFragment.isVisible()) {
                    creditFragment.dismiss();
                    creditFragment = null;
                    DialogUtils.disProgress(TAG);
                }

            } else if ("INPUT_FINISH".equals(action)) {
                if (creditFragment != null && creditFragment.isVisible()) {
                    creditFragment.dismiss();
                    creditFragment = null;
                    DialogUtils.disProgress(TAG);
                }
                // value is the password typed into the fragment.
                didCheckCreditByWallet(value);
            } else if ("RESET".equals(action)) {
                Intent intent = new Intent(mContext,VerifyPhoneNumAct.class);
                intent.putExtra("pay","Y");
                startActivity(intent);
            }
        }
    }

    /**
     * 发红包之后，本地更新逻辑
     */
    private void didSuccessRedpaper(GMsg rpsMsg){
        // 跟新红包信息
        LoadChatDataUtils.updateGmsgType(rpsMsg, gp.getTp());
        // The message type is updated from gp's tp before saving, so the stored message carries
        // the group type.
        MsgDao.saveGmsg(mApp.db, rpsMsg);
        DialogUtils.disProgress(TAG);
        Intent selectSqIntent = new Intent("com.dalvadex.shangm.action.ACTION_CHAT_SELECT_SQ");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(selectSqIntent);

        // This action uses the group number from the reply, while the next two use gp's gno and
        // the gno extra.
        Intent msgIntent = new Intent("com.dalvadex.shangm.action.MSG_" + rpsMsg.getGno());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(msgIntent);
        Intent sMsgIntent = new Intent(
                "com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + gp.getGno());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(sMsgIntent);
        Intent newIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_TO_KF_ACT" + gno);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(newIntent);
        // The screen closes only after a successful send; every failure path keeps it open.
        finish();
    }

}
