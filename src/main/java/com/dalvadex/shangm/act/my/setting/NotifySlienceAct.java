package com.dalvadex.shangm.act.my.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;

import org.xutils.http.RequestParams;

/**
 * 消息免打扰: the profile's isSilent ("Y" silent, otherwise "N"). The switch shows the stored
 * profile; a change goes to the profile on the server and, once taken, is stored with the local
 * profile. A refused change puts the switch back.
 */
public class NotifySlienceAct extends BaseAct {
	private static final String TAG = "NotifySlienceAct";
	private ImageView iv_left;
	private TextView tv_title;
	private ToggleButton tgl_btn;
	private String silent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notify_slience);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		super.initView(getString(R.string.lb_notify_silence), tv_title, iv_left, null, this);
		LoginUser user = UserProfileDao.getLoginUserInfo(mApp.db);
		silent = user != null && "Y".equals(user.getIsSilent()) ? "Y" : "N";
		tgl_btn = (ToggleButton) findViewById(R.id.tgl_btn);
		tgl_btn.setChecked("Y".equals(silent));
		tgl_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save(tgl_btn.isChecked() ? "Y" : "N");
			}
		});
	}

	private void save(String value) {
		if (!mApp.isNetworkConnected()) {
			tgl_btn.setChecked("Y".equals(silent));
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
			return;
		}
		tgl_btn.setEnabled(false);
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/base/profile/v2/eUp");
		params.addBodyParameter("isSilent", value);
		DialogUtils.showProgress(TAG, mContext, "", false);
		HttpUtil.getInstance().HttpPost(params, new SaveHandler(value), null);
	}

	@SuppressLint("HandlerLeak")
	private class SaveHandler extends Handler {
		private final String value;

		SaveHandler(String value) {
			this.value = value;
		}

		@Override
		public void handleMessage(Message msg) {
			DialogUtils.disProgress(TAG);
			tgl_btn.setEnabled(true);
			LoginUser user = msg.what == 0 && msg.obj != null ? LoginUser.fromJson(msg.obj.toString()) : null;
			if (user != null && "0".equals(user.getError())) {
				silent = value;
				user.setIsSilent(value);
				UserProfileDao.saveLoginUserInfo(mApp.db, user);
				DialogUtils.showMessage(mContext, getString(R.string.lb_change_success));
			} else {
				tgl_btn.setChecked("Y".equals(silent));
				if (msg.what == 1 && msg.obj != null) {
					handleSyMessage(msg.obj);
				} else {
					DialogUtils.showMessage(mContext, getString(R.string.lb_submit_fail));
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		DialogUtils.disProgress(TAG);
		super.onDestroy();
	}
}
