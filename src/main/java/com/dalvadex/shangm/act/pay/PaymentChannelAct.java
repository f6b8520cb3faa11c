/*
 * Lets the user pick a payment channel for the Payment passed in the launching intent, then
 * carries that payment through to the server. Rows for enabled channels call changeChannel, which
 * records payType and redraws the check icons; the confirm button calls didPaymentAction, which
 * dispatches on payType. The two balance channels post the order code, ask for a password in
 * WalletPayCreditFragment and verify its MD5, while WeChat and Alipay fetch signed parameters and
 * hand them to their SDKs. Every successful path ends in didPayFinish, whose reply leads
 * didNotifyUI to route on the payment type. All requests share the isLoading guard and a progress
 * dialog keyed by TAG.
 */
package com.dalvadex.shangm.act.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseFragmentAct;
import com.dalvadex.shangm.act.chat.mssagefunc.vote.MyCallVoteAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.my.VerifyPhoneNumAct;
import com.dalvadex.shangm.act.my.setting.ChangPasswordAct;
import com.dalvadex.shangm.act.pay.ali.Result;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.pay.AlipayRequest;
import com.dalvadex.shangm.model.pay.PayRequest;
import com.dalvadex.shangm.model.pay.Payment;
import com.dalvadex.shangm.service.GroupMsgReceiveService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

/**
 * The Handler fields below are anonymous inner classes built during construction on the main
 * thread, so each handleMessage runs on the main thread and may touch views; the lint warning
 * about them holding the activity is suppressed.
 */
@SuppressLint("HandlerLeak")
public class PaymentChannelAct extends BaseFragmentAct implements HttpUtil.HttpCallBack {
	/**
	 * Besides logging, TAG is the key for every DialogUtils.showProgress and disProgress call, so
	 * one step can dismiss the dialog that an earlier step opened.
	 */
	public static final String TAG = "PaymentChannelAct";
	
	@BindView(R.id.iv_left) ImageView iv_left;
	@BindView(R.id.iv_right) ImageView iv_right;
	@BindView(R.id.tv_title) TextView tv_title;
	
	/**
	 * Confirm button; it only gets a listener and its amount text when a Payment arrived in the
	 * intent.
	 */
	@BindView(R.id.tv_did_pay_action) TextView tv_did_pay_action;
	
	@BindView(R.id.tv_pay_ord_name) TextView tv_pay_ord_name;
	@BindView(R.id.tv_pay_amount_id) TextView tv_pay_amount_id;
	@BindView(R.id.tv_wall_left_id) TextView tv_wall_left_id;
	
	/**
	 * One row per channel; a row gets a click listener in initView only when its channel passes
	 * the enable test, so the other rows ignore taps.
	 */
	@BindView(R.id.ll_opt_wall_id) RelativeLayout ll_opt_wall_id;
	@BindView(R.id.ll_opt_wechat_id) RelativeLayout ll_opt_wechat_id;
	@BindView(R.id.ll_opt_alipay_id) RelativeLayout ll_opt_alipay_id;
	@BindView(R.id.ll_opt_unionpay_id) RelativeLayout ll_opt_unionpay_id;
	@BindView(R.id.ll_opt_car_id) RelativeLayout ll_opt_car_id;
	@BindView(R.id.tv_car_left_id) TextView tv_car_left_id;
	
	/**
	 * Status icons that changeChannel redraws as checked, uncheck or disable.
	 */
	@BindView(R.id.iv_opt_wall_id) ImageView iv_opt_wall_id;
	@BindView(R.id.iv_opt_wechat_id) ImageView iv_opt_wechat_id;
	@BindView(R.id.iv_opt_alipay_id) ImageView iv_opt_alipay_id;
	@BindView(R.id.iv_opt_unionpay_id) ImageView iv_opt_unionpay_id;
	@BindView(R.id.iv_opt_car_id) ImageView iv_opt_car_id;
	
	MyApp mApplication;
	/**
	 * Latest request handle that HttpUtil hands over through getHttp; onDestroy cancels it if it
	 * is still live.
	 */
	private Callback.Cancelable canceable;
	
	/**
	 * Set just before each POST and cleared first thing in its handler; every request method
	 * returns silently while it is set, so repeated taps cannot start parallel requests.
	 */
	private boolean isLoading = false;
	/**
	 * 0 means nothing chosen; otherwise it holds the code last passed to changeChannel, where 100
	 * leads to didPayByWallet, 300 to WeChat, 400 to Alipay and 600 to didPayByCar.
	 */
	private int payType = 0;
	/**
	 * Order being paid: getOc() is the order code every request posts, getTp() picks the route in
	 * didNotifyUI, and the flag getters decide which rows are offered.
	 */
	private Payment pay;
	/**
	 * gno is passed on by the PRODUCT and PD routes; payGoods equal to "Y" makes the back arrow
	 * return backFromPay.
	 */
	private String gno,payGoods=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_follow_pay_channel);
		ButterKnife.bind(this, this);
		
		// pay is null when the payData extra is missing; initView then wires no row and no confirm
		// button, so nothing can be paid.
		pay = (Payment)this.getIntent().getSerializableExtra("payData");
		gno = this.getIntent().getStringExtra("gno");
		payGoods = this.getIntent().getStringExtra("payGoods");
		mApplication = (MyApp) getApplication();
		initView();
	}
	void initView(){
		// Hidden before the base initView call so the title bar shows only the back arrow.
		iv_right.setVisibility(View.INVISIBLE);
		super.initView(getString(R.string.lb_pay), tv_title, iv_left, iv_right);
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back without paying still reports RESULT_OK when payGoods is "Y", with
				// backFromPay set so the caller can tell this exit from a finished payment.
				if(payGoods!=null&&"Y".equals(payGoods)){
					Intent intent=new Intent();
					intent.putExtra("backFromPay", "Y");
					setResult(Activity.RESULT_OK,intent);
				}
				finish();
			}
		});
		
		if(pay != null){
			// The amount is formatted into string resources for the button and the amount label;
			// both balance labels use the same format resource.
			tv_did_pay_action.setText(this.getResources().getString(R.string.lb_pay_confirm, pay.getAmount()));
			tv_did_pay_action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					didPaymentAction();
				}
			});
			tv_pay_amount_id.setText(this.getResources().getString(R.string.lb_rmb_pay, pay.getAmount()));
			tv_pay_ord_name.setText(pay.getDesc());
			tv_wall_left_id.setText(this.getResources().getString(R.string.lb_pay_wall_left, pay.getwLeft()));
			tv_car_left_id.setText(this.getResources().getString(R.string.lb_pay_wall_left, pay.getsLeft()));
			
			//预置
			if("Y".equals(pay.getWallet()) && (!"RECHARGE".equals(pay.getTp()) && pay.getAmountDouble() <= StringUtils.getDoublePrice(pay.getwLeft()))){
				// The wallet row is offered only for a non-RECHARGE type whose amount fits the
				// parsed wLeft balance; with an amount of 50 and wLeft parsing to 30, 50 <= 30
				// fails and the row stays inert.
				iv_opt_wall_id.setImageResource(R.drawable.icon_pay_uncheck);
				ll_opt_wall_id.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeChannel(100);
					}
				});
			}
			if("Y".equals(pay.getWalletStored()) && pay.getAmountDouble() <= StringUtils.getDoublePrice(pay.getsLeft())){
				// The same balance test against sLeft, without the RECHARGE exclusion.
				iv_opt_car_id.setImageResource(R.drawable.icon_pay_uncheck);
				ll_opt_car_id.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeChannel(600);
					}
				});
			}
			if("Y".equals(pay.getWechat())){
				// WeChat and Alipay rows depend only on their "Y" flags, since no balance is
				// involved.
				iv_opt_wechat_id.setImageResource(R.drawable.icon_pay_uncheck);
				ll_opt_wechat_id.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeChannel(300);
					}
				});
			}
			if("Y".equals(pay.getAli())){
				iv_opt_alipay_id.setImageResource(R.drawable.icon_pay_uncheck);
				ll_opt_alipay_id.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeChannel(400);
					}
				});
			}
		}
		// Registered even when pay is null; the receiver waits for the local WeChat result
		// broadcast and is unregistered in onDestroy.
		payReceiver=new PayReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dalvadex.shangm.action.ACTION_FINISH_WX_PAY");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(payReceiver, intentFilter);
	}
	/**
	 * Each known code records payType and redraws every enabled row: the chosen row becomes
	 * checked, the others uncheck, and a balance row that fails its amount test shows disable.
	 */
	private void changeChannel(int type){
		switch (type) {
			// The wallet case is the only one that sets the wallet icon to checked; its amount
			// test repeats the one in initView.
			case 100:
				payType = type;
				if("Y".equals(pay.getWallet())){
					if(!"RECHARGE".equals(pay.getTp()) && pay.getAmountDouble() <= StringUtils.getDoublePrice(pay.getwLeft())){
						iv_opt_wall_id.setImageResource(R.drawable.icon_pay_checked);
					}else{
						iv_opt_wall_id.setImageResource(R.drawable.icon_pay_disable);
					}
				}
				if("Y".equals(pay.getWalletStored())){
					if(pay.getAmountDouble() <= StringUtils.getDoublePrice(pay.getsLeft())){
						iv_opt_car_id.setImageResource(R.drawable.icon_pay_uncheck);
					}else{
						iv_opt_car_id.setImageResource(R.drawable.icon_pay_disable);
					}
				}
				if("Y".equals(pay.getWechat())){
					iv_opt_wechat_id.setImageResource(R.drawable.icon_pay_uncheck);
				}
				if("Y".equals(pay.getAli())){
					iv_opt_alipay_id.setImageResource(R.drawable.icon_pay_uncheck);
				}
				break;
			// Codes 200 and 500 record the type but leave every row unchecked.
			case 200:
				payType = type;
				if("Y".equals(pay.getWallet())){
					if(!"RECHARGE".equals(pay.getTp()) && pay.getAmountDouble() <= StringUtils.getDoublePrice(pay.getwLeft())){
						iv_opt_wall_id.setImageResource(R.drawable.icon_pay_uncheck);
					}else{
						iv_opt_wall_id.setImageResource(R.drawable.icon_pay_disable);
					}
				}
				if("Y".equals(pay.getWalletStored())){
					if(pay.getAmountDouble() <= StringUtils.getDoublePrice(pay.getsLeft())){
						iv_opt_car_id.setImageResource(R.drawable.icon_pay_uncheck);
					}else{
						iv_opt_car_id.setImageResource(R.drawable.icon_pay_disable);
					}
				}
				if("Y".equals(pay.getWechat())){
					iv_opt_wechat_id.setImageResource(R.drawable.icon_pay_uncheck);
				}
				if("Y".equals(pay.getAli())){
					iv_opt_alipay_id.setImageResource(R.drawable.icon_pay_uncheck);
				}
				break;
			case 300:
				payType = type;
				if("Y".equals(pay.getWallet())){
					if(!"RECHARGE".equals(pay.getTp()) && pay.getAmountDouble() <= StringUtils.getDoublePrice(pay.getwLeft())){
						iv_opt_wall_id.setImageResource(R.drawable.icon_pay_uncheck);
					}else{
						iv_opt_wall_id.setImageResource(R.drawable.icon_pay_disable);
					}
				}
				if("Y".equals(pay.getWalletStored())){
					if(pay.getAmountDouble() <= StringUtils.getDoublePrice(pay.getsLeft())){
						iv_opt_car_id.setImageResource(R.drawable.icon_pay_uncheck);
					}else{
						iv_opt_car_id.setImageResource(R.drawable.icon_pay_disable);
					}
				}
				if("Y".equals(pay.getWechat())){
					iv_opt_wechat_id.setImageResource(R.drawable.icon_pay_checked);
				}
				if("Y".equals(pay.getAli())){
					iv_opt_alipay_id.setImageResource(R.drawable.icon_pay_uncheck);
				}
				break;
			case 400:
				payType = type;
				if("Y".equals(pay.getWallet())){
					if(!"RECHARGE".equals(pay.getTp()) && pay.getAmountDouble() <= StringUtils.getDoublePrice(pay.getwLeft())){
						iv_opt_wall_id.setImageResource(R.drawable.icon_pay_uncheck);
					}else{
						iv_opt_wall_id.setImageResource(R.drawable.icon_pay_disable);
					}
				}
				if("Y".equals(pay.getWalletStored())){
					if(pay.getAmountDouble() <= StringUtils.getDoublePrice(pay.getsLeft())){
						iv_opt_car_id.setImageResource(R.drawable.icon_pay_uncheck);
					}else{
						iv_opt_car_id.setImageResource(R.drawable.icon_pay_disable);
					}
				}
				if("Y".equals(pay.getWechat())){
					iv_opt_wechat_id.setImageResource(R.drawable.icon_pay_uncheck);
				}
				if("Y".equals(pay.getAli())){
					iv_opt_alipay_id.setImageResource(R.drawable.icon_pay_checked);
				}
				break;
			case 500:
				payType = type;
				if("Y".equals(pay.getWallet())){
					if(!"RECHARGE".equals(pay.getTp()) && pay.getAmountDouble() <= StringUtils.getDoublePrice(pay.getwLeft())){
						iv_opt_wall_id.setImageResource(R.drawable.icon_pay_uncheck);
					}else{
						iv_opt_wall_id.setImageResource(R.drawable.icon_pay_disable);
					}
				}
				if("Y".equals(pay.getWalletStored())){
					if(pay.getAmountDouble() <= StringUtils.getDoublePrice(pay.getsLeft())){
						iv_opt_car_id.setImageResource(R.drawable.icon_pay_uncheck);
					}else{
						iv_opt_car_id.setImageResource(R.drawable.icon_pay_disable);
					}
				}
				if("Y".equals(pay.getWechat())){
					iv_opt_wechat_id.setImageResource(R.drawable.icon_pay_uncheck);
				}
				if("Y".equals(pay.getAli())){
					iv_opt_alipay_id.setImageResource(R.drawable.icon_pay_uncheck);
				}
				break;
			case 600:
				payType = type;
				if("Y".equals(pay.getWallet())){
					if(!"RECHARGE".equals(pay.getTp()) && pay.getAmountDouble() <= StringUtils.getDoublePrice(pay.getwLeft())){
						iv_opt_wall_id.setImageResource(R.drawable.icon_pay_uncheck);
					}else{
						iv_opt_wall_id.setImageResource(R.drawable.icon_pay_disable);
					}
				}
				if("Y".equals(pay.getWalletStored())){
					if(pay.getAmountDouble() <= StringUtils.getDoublePrice(pay.getsLeft())){
						iv_opt_car_id.setImageResource(R.drawable.icon_pay_checked);
					}else{
						iv_opt_car_id.setImageResource(R.drawable.icon_pay_disable);
					}
				}
				if("Y".equals(pay.getWechat())){
					iv_opt_wechat_id.setImageResource(R.drawable.icon_pay_uncheck);
				}
				if("Y".equals(pay.getAli())){
					iv_opt_alipay_id.setImageResource(R.drawable.icon_pay_uncheck);
				}
				break;
			// Any other code resets payType to 0, so didPaymentAction will only prompt.
			default:
				payType = 0;
				if("Y".equals(pay.getWallet())){
					iv_opt_wall_id.setImageResource(R.drawable.icon_pay_disable);
				}
				if("Y".equals(pay.getWalletStored())){
					iv_opt_wall_id.setImageResource(R.drawable.icon_pay_disable);
				}
				if("Y".equals(pay.getWechat())){
					iv_opt_wechat_id.setImageResource(R.drawable.icon_pay_disable);
				}
				if("Y".equals(pay.getAli())){
					iv_opt_alipay_id.setImageResource(R.drawable.icon_pay_disable);
				}
				break;
		}
	}
	/**
	 * Dispatches the confirm tap on payType; each target method itself checks isLoading and the
	 * order code before posting.
	 */
	private void didPaymentAction(){
		// With nothing chosen the prompt is shown and the switch then reaches default, so no
		// request is sent.
		if(payType == 0){
			DialogUtils.showMessage(mContext, getString(R.string.lb_please_choose_valid_pay_way));
		}
		switch (payType) {
		case 100:
			//余币
			didPayByWallet();
			break;
		case 300:
			//微信支付
			if(!mApplication.api.isWXAppInstalled()){
				DialogUtils.ShowConfirmDialog(mContext, mContext.getString(R.string.msg_wx_installed));
			}else{
				didWechatPayRequest();
			}
			break;
		case 400:
			//支付宝支付
			if(checkAliPayInstalled(mContext)){
				didAlipayRequest();
			}else{
				DialogUtils.ShowConfirmDialog(mContext, mContext.getString(R.string.msg_alipay_installed));
			}
			break;
		case 600:
			didPayByCar();
			break;		
		default:
			break;
		}
	}
	public boolean checkAliPayInstalled(Context context) {
         // Builds a VIEW intent for the alipays scheme; resolveActivity returns null when no
         // installed activity handles it, giving false.
         Uri uri = Uri.parse("alipays://platformapi/startApp");
         Intent intent = new Intent(Intent.ACTION_VIEW, uri);
         ComponentName componentName = intent.resolveActivity(context.getPackageManager());
         return componentName != null;
    }
	/**
	 * Shared by both balance handlers and the listener, which dismisses and clears it.
	 */
	WalletPayCreditFragment creditFragment = null;
	/**
	 * A reply counts only when msg.what is 0 and msg.obj is set; error "0" opens the password
	 * fragment while the progress dialog stays up until the fragment reports back.
	 */
	private Handler didPayByWalletHanlder = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			isLoading = false;
			Log.i(TAG, "didPayByWalletHanlder=" + msg.obj);
			if(msg != null && msg.what == 0 && msg.obj != null){
				EntityData response = EntityData.fromJson(msg.obj.toString());
				if("0".equals(response.getError())){
					creditFragment = new WalletPayCreditFragment(pay.getAmountDouble(), new InputCreditActionListener());
					creditFragment.show(getSupportFragmentManager(), "creditFragment");
				}else{
					DialogUtils.showMessage(mContext, getString(R.string.lb_pay_error));
					DialogUtils.disProgress(TAG);
				}
			}else{
				DialogUtils.showMessage(mContext, getString(R.string.lb_pay_error));
				DialogUtils.disProgress(TAG);
			}
		}
	};
	/**
	 * Same handling as the wallet handler: both balance channels share one password fragment and
	 * then one verification call.
	 */
	private Handler didPayByCarHanlder = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			isLoading = false;
			if(msg != null && msg.what == 0 && msg.obj != null){
				EntityData response = EntityData.fromJson(msg.obj.toString());
				if("0".equals(response.getError())){
					creditFragment = new WalletPayCreditFragment(pay.getAmountDouble(), new InputCreditActionListener());
					creditFragment.show(getSupportFragmentManager(), "creditFragment");
				}else{
					DialogUtils.showMessage(mContext, getString(R.string.lb_pay_error));
					DialogUtils.disProgress(TAG);
				}
			}else{
				DialogUtils.showMessage(mContext, getString(R.string.lb_pay_error));
				DialogUtils.disProgress(TAG);
			}
		}
	};
	/**
	 * 余币支付按钮监听实现
	 */
	private class InputCreditActionListener implements WalletPayCreditFragment.IOnClickActionListener{
		@Override
		public void onClick(String action, String value) {
			// CLOSE just dismisses; INPUT_FINISH dismisses and verifies the entered value; RESET
			// opens VerifyPhoneNumAct with pay set to "Y".
			if("CLOSE".equals(action)){
				if(creditFragment != null && creditFragment.isVisible()){
					creditFragment.dismiss();
					creditFragment = null;
					DialogUtils.disProgress(TAG);
				}
			}else if("INPUT_FINISH".equals(action)){
				if(creditFragment != null && creditFragment.isVisible()){
					creditFragment.dismiss();
					creditFragment = null;
					DialogUtils.disProgress(TAG);
				}
				// Runs even if the fragment was already gone, because the value arrives with the
				// action itself.
				didCheckCreditByWallet(value);
			}else if("RESET".equals(action)){
				Intent intent = new Intent(mContext, VerifyPhoneNumAct.class);
				intent.putExtra("pay", "Y");
				startActivity(intent);
			}
		}
	}
	/**
	 * isLoading is already false here, since the balance handler cleared it before the fragment
	 * was shown.
	 */
	private void didCheckCreditByWallet(String credit){
		if(!isLoading){
			if(pay == null || pay.getOc() == null){
				return;
			}
			RequestParams rParams = new RequestParams(this.getResources().getString(R.string.http_ssl_service_url)+"/base/pay/v2/dCkPa");
			// Only the MD5 digest of the entered value is posted as pwp; the order code is not
			// part of this request.
			rParams.addBodyParameter("pwp", MD5.md5(credit));
			DialogUtils.showProgress(TAG, mContext, "", false);
			isLoading = true;
			HttpUtil.getInstance().HttpPost(rParams, didCheckCreditByWalletHanlder, null, this);
		}
	}
	//余币支付接口
	private Handler didCheckCreditByWalletHanlder = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Cleared before branching so that didPayFinish, called below, is not blocked by its
			// own isLoading check.
			isLoading = false;
			Log.i(TAG, "didCheckCreditByWalletHanlder=" + msg.obj);
			if(msg != null && msg.what == 0 && msg.obj != null){
				EntityData response = EntityData.fromJson(msg.obj.toString());
				// Error "0" means the password matched and settlement follows; "-2" sends the user
				// to ChangPasswordAct to set one; "-1" reports a failed check.
				if("0".equals(response.getError())){
					didPayFinish();
				}else if("-2".equals(response.getError())){
					DialogUtils.disProgress(TAG);
					DialogUtils.showMessage(mContext, getString(R.string.lb_please_set_pay_num));
					Intent intent = new Intent(mContext, ChangPasswordAct.class);
					intent.putExtra("pay", "Y");
					startActivity(intent);
				}else if("-1".equals(response.getError())){
					DialogUtils.disProgress(TAG);
					DialogUtils.showMessage(mContext, getString(R.string.lb_pay_test_fail));
				}
			}else{
				DialogUtils.disProgress(TAG);
				DialogUtils.showMessage(mContext, getString(R.string.lb_pay_test_fail));
			}
		}
	};
	/**
	 * Posts the order code to the wallet endpoint; the password step happens only after this
	 * reply.
	 */
	private void didPayByWallet(){
		if(!isLoading){
			if(pay == null || pay.getOc() == null){
				return;
			}
			RequestParams rParams = new RequestParams(this.getResources().getString(R.string.http_ssl_service_url)+"/god/order/v2/wp");
			rParams.addBodyParameter("oc", pay.getOc());
			DialogUtils.showProgress(TAG, mContext, "", false);
			isLoading = true;
			HttpUtil.getInstance().HttpPost(rParams, didPayByWalletHanlder, null, this);
		}
	}
	/**
	 * Same shape as didPayByWallet but on the sp endpoint with its own handler.
	 */
	private void didPayByCar(){
		if(!isLoading){
			if(pay == null || pay.getOc() == null){
				return;
			}
			RequestParams rParams = new RequestParams(this.getResources().getString(R.string.http_ssl_service_url)+"/god/order/v2/sp");
			rParams.addBodyParameter("oc", pay.getOc());
			DialogUtils.showProgress(TAG, mContext, "", false);
			isLoading = true;
			HttpUtil.getInstance().HttpPost(rParams, didPayByCarHanlder, null, this);
		}
	}
	//微信支付
	private void didWechatPayRequest(){
		// The server answers with the WeChat prepay parameters for this order code.
		if(!isLoading){
			if(pay == null || pay.getOc() == null){
				return;
			}
			RequestParams rParams = new RequestParams(this.getResources().getString(R.string.http_ssl_service_url)+"/god/order/v2/gwxo");
			rParams.addBodyParameter("oc", pay.getOc());
			//获取oc成功后调用微信支付
			DialogUtils.showProgress(TAG, mContext, "", false);
			isLoading = true;
			HttpUtil.getInstance().HttpPost(rParams, didWechatPayRequestHanlder, null, this);
		}
	}
	private Handler didWechatPayRequestHanlder = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// On error "0" the progress dialog stays up while the WeChat app runs; onPause or the
			// result broadcast dismisses it.
			isLoading = false;
			if(msg != null && msg.what == 0 && msg.obj != null){
				PayRequest response = PayRequest.fromJson(msg.obj.toString());
				if("0".equals(response.getError())){
					sendPayReq(response);
				}else{
					DialogUtils.showMessage(mContext, getString(R.string.lb_pay_error));
					DialogUtils.disProgress(TAG);
				}
			}
		}
	};
	//发送微信支付请求
	private void sendPayReq(PayRequest payRequest){
		// Checked again because the user may have removed WeChat while the request was in flight.
		if(!mApplication.api.isWXAppInstalled()){
			DialogUtils.ShowConfirmDialog(mContext, mContext.getString(R.string.msg_wx_installed));
		}else{
			PayReq req = new PayReq();
			// appId comes from resources, the fixed packageValue follows the WeChat SDK app-pay
			// convention, and the remaining fields come from the server so they match its
			// signature.
			req.appId = getString(R.string.wx_appid);
			req.partnerId = payRequest.getPartnerid();
			req.prepayId = payRequest.getPrepayid();
			req.packageValue = "Sign=WXPay";
			req.nonceStr = payRequest.getNoncestr();
			req.timeStamp = payRequest.getTimestamp();
			req.sign = payRequest.getSign();
			mApplication.api.sendReq(req);
		}
	}
	
	/**
	 * 监听微信支付页面消息
	 * */
	private PayReceiver payReceiver;
	/**
	 * Reacts to the local ACTION_FINISH_WX_PAY broadcast carrying the WeChat errCode.
	 */
	protected class PayReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.dalvadex.shangm.action.ACTION_FINISH_WX_PAY".equals(intent.getAction())){
				Log.i("MSG", "有新消息通知");
				// A missing errCode defaults to -1 and is treated as not completed; only 0 leads
				// to didPayFinish.
				int code = intent.getIntExtra("errCode", -1);
				if(code == 0){
					didPayFinish();
				}else{
					DialogUtils.disProgress(TAG);
					DialogUtils.showMessage(mContext, getString(R.string.lb_pay_undone));
				}
			}
		}
	}
	//支付宝支付发起请求
	@SuppressLint("HandlerLeak")
	private Handler didAlipayRequestHanlder = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// On error "0" the server body and signature go to sendAlipayReq; the progress dialog
			// remains up.
			isLoading = false;
			if(msg != null && msg.what == 0 && msg.obj != null){
				AlipayRequest response = AlipayRequest.fromJson(msg.obj.toString());
				if("0".equals(response.getError())){
					sendAlipayReq(response);
				}else{
					DialogUtils.showMessage(mContext, getString(R.string.lb_pay_error));
					DialogUtils.disProgress(TAG);
				}
			}
		}
	};
	/**
	 * Posts the order code to the galip endpoint, whose reply supplies the order string and
	 * signature for the Alipay SDK.
	 */
	private void didAlipayRequest(){
		if(!isLoading){
			if(pay == null || pay.getOc() == null){
				return;
			}
			RequestParams rParams = new RequestParams(this.getResources().getString(R.string.http_ssl_service_url)+"/god/order/v2/galip");
			rParams.addBodyParameter("oc", pay.getOc());
			DialogUtils.showProgress(TAG, mContext, "", false);
			isLoading = true;
			HttpUtil.getInstance().HttpPost(rParams, didAlipayRequestHanlder, null, this);
		}
	}
	//发送支付宝支付请求
	private void sendAlipayReq(final AlipayRequest alipayRequest){
		try {
			// This local StringBuilder shadows the pay field inside the method; the worker thread
			// reads the builder, not the Payment.
			StringBuilder pay = new StringBuilder(alipayRequest.getBody());
			// A body like a="1" becomes a="1"&sign="S"&sign_type="RSA", where S is the
			// server-supplied signature placed inside quotes.
			pay.append("&sign=\"").append(alipayRequest.getSign()).append("\"&sign_type=\"RSA\"");
			// PayTask.pay blocks until the Alipay flow returns, so it runs off the main thread and
			// hands its result string to mAliPayHandler.
			new Thread(){
				@Override
				public void run() {
					PayTask alipay = new PayTask(PaymentChannelAct.this);
					String result = alipay.pay(pay.toString(),true);
					Message msg = new Message();
					msg.obj = result;
					// The message carries only obj; mAliPayHandler runs on the main thread, where
					// dialogs can be shown.
					mAliPayHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception e) {
			DialogUtils.showMessage(mContext, getString(R.string.lb_pay_undone));
			DialogUtils.disProgress(TAG);
			Log.e(TAG, "", e);
		}
	}
	private Handler mAliPayHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.obj != null){
				// Result parses the raw string that PayTask returned.
				Result result = new Result(msg.obj.toString());
				result.parseResult();
				// Both a good signature and a success status are needed before settlement;
				// otherwise the result text is shown when present, else a generic not-completed
				// message.
				if(result.isSuccessSign() && result.isSuccessStatus()){
					didPayFinish();
				}else if(result != null && result.getmResult() != null){
					DialogUtils.showMessage(mContext, result.getResult());
					DialogUtils.disProgress(TAG);
				}else{
					DialogUtils.showMessage(mContext, getString(R.string.lb_pay_undone));
					DialogUtils.disProgress(TAG);
				}
			}
		}
	};
	
	/**
	 * 充值结算与释放，检测是否是组队订单，或是群聊
	 * */
	@SuppressLint("HandlerLeak")
	private void didPayFinish(){
		// Reached from the password check, the WeChat broadcast and the Alipay handler, each of
		// which has already cleared isLoading, so the final post goes out.
		if(!isLoading){
			if(pay == null || pay.getOc() == null){
				return;
			}
			// Built on the http_service_url resource, whereas the other requests here use
			// http_ssl_service_url.
			RequestParams rParams = new RequestParams(this.getResources().getString(R.string.http_service_url)+"/god/order/v2/fp");
			rParams.addBodyParameter("oc", pay.getOc());
			DialogUtils.showProgress(TAG, mContext, "", false);
			isLoading = true;
			HttpUtil.getInstance().HttpPost(rParams, didPayFinishHanlder, null, this);
		}
	}
	private Handler didPayFinishHanlder = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			isLoading = false;
			if(msg != null && msg.what == 0 && msg.obj != null){
				EntityData response = EntityData.fromJson(msg.obj.toString());
				if("0".equals(response.getError())){
					// On success the progress dialog stays up for another 1000 ms before it is
					// dismissed, the caller is notified and the success message shows.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							DialogUtils.disProgress(TAG);
							didNotifyUI();
							DialogUtils.showMessage(mContext, getString(R.string.lb_pay_success));
						}
					}, 1000L);
				}else{
					DialogUtils.disProgress(TAG);
					DialogUtils.showMessage(mContext, getString(R.string.lb_pay_undone));
				}
			}else{
				DialogUtils.disProgress(TAG);
				DialogUtils.showMessage(mContext, getString(R.string.lb_pay_undone));
			}
		}
	};
	/**
	 * Marks the result OK for the caller and then routes on getTp(): exact types are tested first
	 * and every branch finishes the activity.
	 */
	private void didNotifyUI(){
		Intent intent1 = new Intent();
		setResult(Activity.RESULT_OK, intent1);
		if("EG".equals(pay.getTp())){
			Intent fIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_DID_GROUP_PAY");
			// EG and RCHG use a global sendBroadcast, while BEPRODUCT and RM use
			// LocalBroadcastManager, so each receiver must register the matching way.
			sendBroadcast(fIntent);
			finish();
		}else if("RCHG".equals(pay.getTp())){
			Intent fIntent = new Intent("com.dalvadex.shangm.action.ACTION_FINISH_RECHARGE_PAY");
			sendBroadcast(fIntent);
			finish();
		}else if("PRODUCT".equals(pay.getTp())){
			Intent msgIntent = new Intent();
			msgIntent.setClass(mContext, GroupMsgReceiveService.class);
			msgIntent.putExtra("gno", gno);
			// For PRODUCT, the message service is started with gno before finishing.
			this.startService(msgIntent);
			finish();
		}else if("BEPRODUCT".equals(pay.getTp())){
			Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_SY_BS_PAY");
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			finish();
		} else if(pay.getTp().contains("VOTE")){
			Intent intent = new Intent(mContext,MyCallVoteAct.class);
			startActivity(intent);
			finish();
		}else if("RM".equals(pay.getTp())){
			Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_CREATE_ROOM_PAY");
			// The order code is attached only when non-empty, so RM receivers must accept an
			// intent without oc.
			if(pay != null && !StringUtils.isEmpty(pay.getOc())){
				intent.putExtra("oc", pay.getOc());
			}
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			finish();
		} else if("PD".equals(pay.getTp())){
			Intent msgIntent = new Intent();
			msgIntent.setClass(mContext, GroupMsgReceiveService.class);
			msgIntent.putExtra("gno", gno);
			this.startService(msgIntent);
			// PD also enters the gno room and moves to the chat screen through MyApp after
			// starting the message service.
			LoadChatDataUtils.enterRoom(mContext, gno);
			MyApp.getInstance().intentToChat(MyApp.getInstance());
			finish();
		}else{
			finish();
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces pay with the copy saved below, keeping the order after the activity is
		// recreated.
		pay = (Payment) savedInstanceState.getSerializable("pay");
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under "pay", which differs from the payData key the intent uses.
		outState.putSerializable("pay", pay);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the last request HttpUtil reported so its reply does not arrive after teardown.
		if(canceable != null && !canceable.isCancelled()){
			canceable.cancel();
			canceable = null;
		}
		if(payReceiver!=null){
			// Pairs with the registration in initView; clearing the field makes a second call
			// harmless.
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(payReceiver);
			payReceiver=null;
		}
		DialogUtils.disProgress(TAG);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Drops the progress dialog whenever the activity leaves the foreground, for example while
		// the WeChat or Alipay app is open.
		DialogUtils.disProgress(TAG);
	}
	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {
		Log.e(TAG, "onFail");	
		DialogUtils.disProgress(TAG);
	}
	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData respData) {
		Log.i(TAG, "onSuccess");
		DialogUtils.disProgress(TAG);
	}
	@Override
	public void getHttp(Callback.Cancelable canceable) {
		Log.i(TAG, "getHttp");
		this.canceable = canceable;
	}
}
