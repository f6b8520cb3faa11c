package com.dalvadex.shangm.act.my.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;

import org.xutils.http.RequestParams;

/**
 * 隐私权限: who may see my information, "Y" everybody, "F" friends only, "N" no one. The current
 * value comes in the "select_type" extra. A tap sends the new value to the profile (infoOpenStatus)
 * and, once the server took it, hands it back to SettingAct through the
 * ACTION_SEND_PERMISSION_TYPE broadcast ("per_type"), where it is stored with the profile.
 */
public class PermissionSetAct extends BaseAct {
	private static final String TAG = "PermissionSetAct";
	private ImageView iv_left;
	private TextView tv_title;
	private ImageView iv_perm_all, iv_perm_friend, iv_perm_none;
	private String type;
	private String sending;
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_permission_set);
		type = getIntent().getStringExtra("select_type");
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		super.initView(getString(R.string.lb_privacy_permission), tv_title, iv_left, null, this);
		iv_perm_all = (ImageView) findViewById(R.id.iv_perm_all);
		iv_perm_friend = (ImageView) findViewById(R.id.iv_perm_friend);
		iv_perm_none = (ImageView) findViewById(R.id.iv_perm_none);
		findViewById(R.id.ll_perm_all).setOnClickListener(new ChooseListener("Y"));
		findViewById(R.id.ll_perm_friend).setOnClickListener(new ChooseListener("F"));
		findViewById(R.id.ll_perm_none).setOnClickListener(new ChooseListener("N"));
		showChecked();
	}

	private void showChecked() {
		iv_perm_all.setImageResource("Y".equals(type) ? R.drawable.checkbox_click : R.drawable.checkbox_unclick);
		iv_perm_friend.setImageResource("F".equals(type) ? R.drawable.checkbox_click : R.drawable.checkbox_unclick);
		iv_perm_none.setImageResource("N".equals(type) ? R.drawable.checkbox_click : R.drawable.checkbox_unclick);
	}

	private class ChooseListener implements View.OnClickListener {
		private final String value;

		ChooseListener(String value) {
			this.value = value;
		}

		@Override
		public void onClick(View v) {
			if (value.equals(type)) {
				finish();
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
			sending = value;
			RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/base/profile/v2/eUp");
			params.addBodyParameter("infoOpenStatus", value);
			DialogUtils.showProgress(TAG, mContext, "", false);
			HttpUtil.getInstance().HttpPost(params, saveHandler, null);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isLoading = false;
			DialogUtils.disProgress(TAG);
			if (msg.obj == null) {
				return;
			}
			if (msg.what == 1) {
				handleSyMessage(msg.obj);
				return;
			}
			LoginUser user = LoginUser.fromJson(msg.obj.toString());
			if (user != null && "0".equals(user.getError())) {
				type = sending;
				showChecked();
				Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_SEND_PERMISSION_TYPE");
				intent.putExtra("per_type", type);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				DialogUtils.showMessage(mContext, getString(R.string.lb_change_success));
				finish();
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
