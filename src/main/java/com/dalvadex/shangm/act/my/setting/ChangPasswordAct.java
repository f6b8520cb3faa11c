package com.dalvadex.shangm.act.my.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

/**
 * Sets or changes the 6-digit pay password that /base/pay/v2/dCkPa checks. Like that check, the
 * passwords travel as MD5 (pwp new, opwp old) to the secure endpoint. Opened from
 * VerifyPhoneNumAct it carries the "phone" and "code" extras instead of the old password (reset);
 * otherwise the old password is asked for and may stay empty while none is set. "pay" = "Y" means
 * a pay screen waits below, to which the screen simply returns.
 */
public class ChangPasswordAct extends BaseAct {
	private static final String TAG = "ChangPasswordAct";
	private ImageView iv_left;
	private TextView tv_title;
	private EditText et_pay_pwd_old, et_pay_pwd_new, et_pay_pwd_confirm;
	private String phone;
	private String code;
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chang_password);
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		super.initView(getString(R.string.lb_set_pay_pwd), tv_title, iv_left, null, this);
		et_pay_pwd_old = (EditText) findViewById(R.id.et_pay_pwd_old);
		et_pay_pwd_new = (EditText) findViewById(R.id.et_pay_pwd_new);
		et_pay_pwd_confirm = (EditText) findViewById(R.id.et_pay_pwd_confirm);
		if (!StringUtils.isEmpty(code)) {
			findViewById(R.id.ll_pay_pwd_old).setVisibility(View.GONE);
		}
		findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String oldPwd = et_pay_pwd_old.getText().toString();
		String newPwd = et_pay_pwd_new.getText().toString();
		if (newPwd.length() != 6 || !StringUtils.isNumber(newPwd)
				|| (oldPwd.length() > 0 && (oldPwd.length() != 6 || !StringUtils.isNumber(oldPwd)))) {
			DialogUtils.showMessage(mContext, getString(R.string.lb_pay_pwd_six));
			return;
		}
		if (!newPwd.equals(et_pay_pwd_confirm.getText().toString())) {
			DialogUtils.showMessage(mContext, getString(R.string.lb_pay_pwd_differ));
			return;
		}
		if (!mApp.isNetworkConnected()) {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
			return;
		}
		if (isLoading) {
			return;
		}
		isLoading = true;
		RequestParams params = new RequestParams(getString(R.string.http_ssl_service_url) + "/base/pay/v2/sPa");
		params.addBodyParameter("pwp", MD5.md5(newPwd));
		if (!StringUtils.isEmpty(code)) {
			params.addBodyParameter("phone", phone);
			params.addBodyParameter("code", code);
		} else if (oldPwd.length() > 0) {
			params.addBodyParameter("opwp", MD5.md5(oldPwd));
		}
		DialogUtils.showProgress(TAG, mContext, "", false);
		HttpUtil.getInstance().HttpPost(params, saveHandler, null);
	}

	@SuppressLint("HandlerLeak")
	private Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isLoading = false;
			DialogUtils.disProgress(TAG);
			EntityData data = msg.what == 0 && msg.obj != null ? EntityData.fromJson(msg.obj.toString()) : null;
			if (data != null && "0".equals(data.getError())) {
				DialogUtils.showMessage(mContext, getString(R.string.lb_pay_pwd_set_success));
				finish();
			} else if (data != null && !StringUtils.isEmpty(data.getError_description())) {
				DialogUtils.showMessage(mContext, data.getError_description());
			} else if (msg.what == 1 && msg.obj != null) {
				handleSyMessage(msg.obj);
			} else {
				DialogUtils.showMessage(mContext, getString(R.string.lb_submit_fail));
			}
		}
	};

	@Override
	protected void onDestroy() {
		DialogUtils.disProgress(TAG);
		super.onDestroy();
	}
}
