package com.dalvadex.shangm.act.my.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.http.RequestParams;

/**
 * 绑定手机: an SMS code is sent to the number typed (the login code path), and the number and code
 * go to the profile. Once the server took them, the number is stored as the local profile's mp,
 * which hides the bind-phone entries of FollowAct and MineFmt. VerifyPhoneNumAct reuses the
 * screen with the bound number for resetting the pay password.
 */
public class BindPhoneActivity extends BaseAct {
	private static final String TAG = "BindPhoneActivity";
	private ImageView iv_left;
	private TextView tv_title;
	protected EditText et_phone;
	private EditText et_phone_code;
	private TextView tv_get_code_phone;
	protected TextView tv_sure;
	private CountDownTimer phoneCount;
	private boolean isLoading = false;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bind_phone);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		super.initView(getTitleText(), tv_title, iv_left, null, this);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_phone_code = (EditText) findViewById(R.id.et_phone_code);
		tv_get_code_phone = (TextView) findViewById(R.id.tv_get_code_phone);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		tv_sure.setText(getTitleText());
		tv_get_code_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCode();
			}
		});
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tel = et_phone.getText().toString().trim();
				String code = et_phone_code.getText().toString().trim();
				if (!checkPhone(tel)) {
					return;
				}
				if (StringUtils.isEmpty(code)) {
					DialogUtils.showMessage(mContext, getString(R.string.lb_identify_no_empty));
					return;
				}
				submit(tel, code);
			}
		});
	}

	protected String getTitleText() {
		return getString(R.string.lb_bind_phone);
	}

	private boolean checkPhone(String tel) {
		if (StringUtils.isEmpty(tel)) {
			DialogUtils.showMessage(mContext, getString(R.string.lb_tel_no_empty));
			return false;
		}
		if (!StringUtils.isMobilePhone(tel)) {
			DialogUtils.showMessage(mContext, getString(R.string.lb_tel_err));
			return false;
		}
		if (!mApp.isNetworkConnected()) {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
			return false;
		}
		return !isLoading;
	}

	private void getCode() {
		String tel = et_phone.getText().toString().trim();
		if (phoneCount != null || !checkPhone(tel)) {
			return;
		}
		isLoading = true;
		RequestParams params = new RequestParams(getString(R.string.http_ssl_service_url) + "/passport/v2/vsms");
		params.addBodyParameter("phone", tel);
		DialogUtils.showProgress(TAG, mContext, "", false);
		HttpUtil.getInstance().HttpPost(params, codeHandler, null);
	}

	/** Called with a valid number and a code: binds the number to the account. */
	protected void submit(String tel, String code) {
		isLoading = true;
		phone = tel;
		RequestParams params = new RequestParams(getString(R.string.http_ssl_service_url) + "/base/profile/v2/bPh");
		params.addBodyParameter("phone", tel);
		params.addBodyParameter("code", code);
		DialogUtils.showProgress(TAG, mContext, "", false);
		HttpUtil.getInstance().HttpPost(params, bindHandler, null);
	}

	@SuppressLint("HandlerLeak")
	private Handler codeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isLoading = false;
			DialogUtils.disProgress(TAG);
			EntityData data = msg.what == 0 && msg.obj != null ? EntityData.fromJson(msg.obj.toString()) : null;
			if (data != null && "0".equals(data.getError())) {
				DialogUtils.showMessage(mContext, getString(R.string.msg_code_success));
				startPhoneCount();
			} else if (msg.what == 1 && msg.obj != null) {
				handleSyMessage(msg.obj);
			} else {
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler bindHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isLoading = false;
			DialogUtils.disProgress(TAG);
			LoginUser user = msg.what == 0 && msg.obj != null ? LoginUser.fromJson(msg.obj.toString()) : null;
			if (user != null && "0".equals(user.getError())) {
				UserProfileDao.saveLoginUserPhone(mApp.db, phone);
				DialogUtils.showMessage(mContext, getString(R.string.lb_bind_phone_success));
				finish();
			} else if (user != null && !StringUtils.isEmpty(user.getError_description())) {
				DialogUtils.showMessage(mContext, user.getError_description());
			} else if (msg.what == 1 && msg.obj != null) {
				handleSyMessage(msg.obj);
			} else {
				DialogUtils.showMessage(mContext, getString(R.string.lb_submit_fail));
			}
		}
	};

	/** The code button counts down 60 s before another code can be asked for. */
	private void startPhoneCount() {
		phoneCount = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				tv_get_code_phone.setText(String.format(getString(R.string.lb_count_format), (millisUntilFinished / 1000) + ""));
			}

			@Override
			public void onFinish() {
				phoneCount = null;
				tv_get_code_phone.setText(getString(R.string.lb_get_retry));
			}
		};
		phoneCount.start();
	}

	@Override
	protected void onDestroy() {
		if (phoneCount != null) {
			phoneCount.cancel();
		}
		DialogUtils.disProgress(TAG);
		super.onDestroy();
	}
}
