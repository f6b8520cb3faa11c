package com.dalvadex.shangm.act.my;

import android.content.Intent;
import android.os.Bundle;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.my.setting.BindPhoneActivity;
import com.dalvadex.shangm.act.my.setting.ChangPasswordAct;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.StringUtils;

/**
 * 忘记支付密码: an SMS code is sent to the account's bound number; the number and code go on to
 * ChangPasswordAct, which sets the new pay password with them. The "pay" extra ("Y" from a pay
 * screen) is passed on. Without a bound number the user is sent to bind one first.
 */
public class VerifyPhoneNumAct extends BindPhoneActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginUser user = UserProfileDao.getLoginUserInfo(mApp.db);
		if (user == null || !StringUtils.isMobilePhone(user.getMp())) {
			DialogUtils.showMessage(mContext, getString(R.string.lb_bind_phone_first));
			startActivity(new Intent(mContext, BindPhoneActivity.class));
			finish();
			return;
		}
		et_phone.setText(user.getMp());
		et_phone.setEnabled(false);
		tv_sure.setText(getString(R.string.lb_next_step));
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.lb_forget_pay_pwd);
	}

	@Override
	protected void submit(String tel, String code) {
		Intent intent = new Intent(mContext, ChangPasswordAct.class);
		intent.putExtra("phone", tel);
		intent.putExtra("code", code);
		intent.putExtra("pay", getIntent().getStringExtra("pay"));
		startActivity(intent);
		finish();
	}
}
