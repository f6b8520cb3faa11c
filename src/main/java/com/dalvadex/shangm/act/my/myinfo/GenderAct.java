/*
 * Lets the user pick a gender and saves it to the server. The screen opens from the locally stored
 * login profile and ticks the saved gender's box. Tapping a row only records the choice in sXType
 * and sexStr. The back arrow then posts it, and changeGenderhandler handles the reply: on success
 * it updates the local profile, broadcasts the change, returns the label to the caller and closes.
 * HTTP failures go to onFail.
 */
package com.dalvadex.shangm.act.my.myinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 修改性别
 */
public class GenderAct extends BaseAct implements HttpUtil.HttpCallBack {
	public static final String TAG = "GenderAct";
	public static final String SEX_MALE = "M";
	public static final String SEX_FEMALE = "F";

	/**
	 * Shared by both gender rows, so one switch on the view id tells them apart.
	 */
	CheckBoxOnClickListener tOnClickListener;
	private String http_url;
	private TextView tv_title;
	private ImageView iv_left;
	private TextView tv_female;
	private TextView tv_male;
	// 复选框
	private ImageView iv_male, iv_female;

	private LinearLayout ll_gender_male, ll_gender_female;

	/**
	 * Label sent back to the caller; it is always set together with sXType.
	 */
	private String sexStr;
	/**
	 * Code sent to the server; it stays null until a row is tapped, even when a gender is already
	 * saved.
	 */
	private String sXType;

	private String sex;
	LoginUser login;

	RequestParams params;
	Callback.Cancelable canceable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_gender);
		http_url = getString(R.string.http_service_url);
		// Read before initView, which depends on it to mark the current gender.
		login = UserProfileDao.getLoginUserInfo(mApp.db);
		initView();
	}

	void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		super.initView(getString(R.string.lb_gender), tv_title, iv_left, null,
				this);

		iv_left.setVisibility(View.VISIBLE);
		iv_left.setImageResource(R.drawable.sy_top_arrow_left);

		tv_male = (TextView) findViewById(R.id.tv_male);
		tv_female = (TextView) findViewById(R.id.tv_female);
		iv_male = (ImageView) findViewById(R.id.iv_male);
		iv_female = (ImageView) findViewById(R.id.iv_female);
		ll_gender_male = (LinearLayout) findViewById(R.id.ll_gender_male);
		ll_gender_female = (LinearLayout) findViewById(R.id.ll_gender_female);

		sex = login.getSx();

		// Any saved value other than "M", such as "F", ticks the female box; with no saved value
		// neither box is ticked.
		if (sex != null) {
			if (sex.equals("M")) {
				iv_male.setBackgroundResource(R.drawable.checkbox_click);
			} else {
				iv_female.setBackgroundResource(R.drawable.checkbox_click);
			}
		}

		tOnClickListener = new CheckBoxOnClickListener();
		ll_gender_male.setOnClickListener(tOnClickListener);
		ll_gender_female.setOnClickListener(tOnClickListener);

		// The back arrow submits the choice instead of just closing. With nothing chosen it just
		// closes; otherwise the screen closes only after the server confirms the change.
		iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoadtoServer();
			}
		});

	}

	class CheckBoxOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_gender_male:// 男

				// Sets both boxes so only one looks ticked; the male and female cases mirror each
				// other.
				iv_male.setBackgroundResource(R.drawable.checkbox_click);
				iv_female.setBackgroundResource(R.drawable.checkbox_unclick);
				sXType = SEX_MALE;
				sexStr = "男";
				break;
			case R.id.ll_gender_female:// 女
				iv_female.setBackgroundResource(R.drawable.checkbox_click);
				iv_male.setBackgroundResource(R.drawable.checkbox_unclick);
				sXType = SEX_FEMALE;
				sexStr = "女";
				break;

			}

		}

	}

	/**
	 * 将数据传递给人员信息
	 */
	private void saveResult() {
		Intent intent = new Intent();
		intent.putExtra("result", sexStr);
		// Only the result is set here; the caller gets it once finish runs after a confirmed save.
		setResult(RESULT_OK, intent);
	}

	/**
	 * 按返回箭头时提交性别修改
	 */
	public void LoadtoServer() {
		if (sXType == null) {
			finish();
			return;
		}
		// When offline no request is sent and the screen stays open.
		if (mApp.isNetworkConnected()) {
			params = new RequestParams(http_url + "/base/profile/v2/eUp");

			// Posts the code as form field "sx"; the reply reaches changeGenderhandler.
			params.addBodyParameter("sx", sXType);
			HttpUtil.getInstance().HttpPost(params, changeGenderhandler, null,
					this);

		}

	}

	@SuppressLint("HandlerLeak")
	private Handler changeGenderhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies with no payload are ignored.
			if (msg.obj != null) {
				switch (msg.what) {
				case 1:
					// Passed to BaseAct's shared handling.
					handleSyMessage(msg.obj);
					break;
				case 0:
					// what 0 carries the JSON reply, whose error field picks the branch: "0"
					// succeeds, "-1" shows msg_err_600, anything else shows msg_err_1000.
					LoginUser user = LoginUser.fromJson(msg.obj.toString());

					if ("0".equals(user.getError())) {
						// The chosen code is set on the parsed user before it is stored, so the
						// saved profile has the new gender.
						user.setSx(sXType);
						// 修改
						UserProfileDao.saveLoginUserInfo(mApp.db, user);
						// 从数据库中拿到用户信息
						login = UserProfileDao.getLoginUserInfo(mApp.db);

						Intent intent = new Intent(
								"com.dalvadex.shangm.action.ACTION_CHANGE_GENDER");
						// Other screens listening for ACTION_CHANGE_GENDER can refresh without
						// reloading.
						LocalBroadcastManager.getInstance(mContext)
								.sendBroadcast(intent);
					
						DialogUtils.showMessage(mContext,
								getString(R.string.lb_change_success));
						// Must run before finish so the caller gets RESULT_OK with the new label.
						saveResult();
						finish();

					} else if ("-1".equals(user.getError())) {

						DialogUtils.showMessageCenter(mContext,
								getString(R.string.msg_err_600));
					} else {
						DialogUtils.showMessageCenter(mContext,
								getString(R.string.msg_err_1000));
					}

					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {
		// Closes the progress dialog registered under TAG before showing the error.
		DialogUtils.disProgress(TAG);
		DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
	}

	@Override
	public void onSuccess(RequestParams params, Handler handler,
			RespData respData) {
		if (params != null && !StringUtils.isEmpty(params.getUri())) {

			if (params.getUri().indexOf("/base/profile/v2/eUp") > -1) {

				HttpUtil.getInstance().HttpPost(params, handler, null, this);
			}

		}

	}

	@Override
	public void getHttp(Callback.Cancelable canceable) {
		this.canceable = canceable;
	}

}
