/*
 * Looks up another user from text typed into a search box and submitted with the keyboard action.
 * Text equal to the logged-in user's own mobile number (or bno, when there is no mobile) closes
 * the screen. Chinese text is sent as a name only when it contains one of two string resources;
 * otherwise, like an unknown mobile number, it offers an SMS invite dialog. Eleven digits are sent
 * as a phone number. The reply reaches SearchFriendsHandler, which fills a result card that opens
 * FriendInfoAct when tapped. isStop, the stored Cancelable and onDestroy together stop late
 * replies from touching the screen.
 */
package com.dalvadex.shangm.act.contact.newfriend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.contact.phonecontact.SmsInviteAct;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.contacts.MyFriend;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.http.RequestParams;

public class NewFriendSearchAct extends BaseAct implements HttpUtil.HttpCallBack {
	private EditText et_search;
	private TextView tv_cancel, tv_user_name, tv_user_tel, tv_cancle, tv_sure, tv_content_message, tv_content;
	private ImageView iv_del, iv_head;
	DisplayImageOptions head_options;
	private ImageLoader mLoader;
	private LinearLayout ll_new_friend_search;
	LoginUser login;
	/**
	 * Set in onDestroy so that replies arriving after the screen closes are dropped.
	 */
	private boolean isStop = false;
	/**
	 * mes holds the last submitted search text and is reused by the invite dialog and the SMS
	 * intent. message holds the oid of the user found.
	 */
	private String mes, message;
	private AlertDialog myDialog;
	private String http_url;
	/**
	 * Handle of the running request, handed over through getHttp and cancelled in onDestroy.
	 */
	org.xutils.common.Callback.Cancelable canceable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_new_friend_search);
		http_url = getString(R.string.http_service_url);
		this.mLoader = ImageLoader.getInstance();
		this.head_options = ImageUtil.getHeadFOptionsInstance();
		initView();
	}

	void initView() {
		// The login user is read from the database once. It is used only to block searching for
		// oneself.
		login = UserProfileDao.getLoginUserInfo(mApp.db);
		et_search = (EditText) findViewById(R.id.et_search);
		iv_del = (ImageView) findViewById(R.id.iv_del);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_tel = (TextView) findViewById(R.id.tv_user_tel);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		ll_new_friend_search = (LinearLayout) findViewById(R.id.ll_new_friend_search);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int arg1, KeyEvent arg2) {
				if (et_search.getText().toString() != null) {
					// Own-account check: compare with the mobile number when one is set, otherwise
					// with bno. A match shows lb_no_add_user and closes the screen.
					if ((login != null && !StringUtils.isEmpty(login.getMp())
							&& et_search.getText().toString().equals(login.getMp()))
							|| (login != null && StringUtils.isEmpty(login.getMp())
							&& !StringUtils.isEmpty(login.getBno())
							&& et_search.getText().toString().equals(login.getBno()))) {
						DialogUtils.showMessage(mContext, getString(R.string.lb_no_add_user));
						finish();
					} else {
						mes = et_search.getText().toString();
						if (mes != null && !StringUtils.isEmpty(mes)) {
							// A new request is built on every submit. Whether it is sent depends
							// on which pattern the text matches below.
							params =new RequestParams( http_url + "/god/friend/806971");
							//中文匹配
							String reg = "[\u4e00-\u9fa5]+";
							Pattern pattern = Pattern.compile(reg);
							// 电话数字 匹配
							Pattern pattern_phone = Pattern.compile("[0-9]*");
							Matcher matchers = pattern.matcher(mes);
							Matcher matchers_phone = pattern_phone.matcher(mes);
							if (matchers.matches()) {
								// 中文
								if (mes.contains(getString(R.string.nx)) || mes.contains(getString(R.string.xjj))){

										params.addBodyParameter("nm", mes);
								} else {
									showAlertDialog();
									return true;
								}
							} else if (matchers_phone.matches()) {// 电话|| 数字
								// Only 11 digits count as a phone number. Other lengths clear the
								// field and no request is posted.
								if (mes.length() == 11) {
									params.addBodyParameter("tel", mes);
								} else {
									DialogUtils.showMessage(mContext, getString(R.string.lb_input_error));
									et_search.setText("");
									return true;
								}
							} else {
								// Text that is neither all Chinese nor all digits, e.g. "abc1", is
								// ignored with no message.
								return true;
							}

							// The post is reached only when a search parameter was added above.
							// The keyboard is hidden afterwards.
							HttpUtil.getInstance().HttpPost(params, SearchFriendsHandler, null, NewFriendSearchAct.this);
							InputMethodManager imm = (InputMethodManager) mContext
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

						}
					}
				}
				return true;
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is visible only while the box has text.
				if (s.toString() != null) {
					if (s.length() == 0) {
						iv_del.setVisibility(View.INVISIBLE);
					} else {
						iv_del.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		iv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears the query, the shown name and the avatar.
				et_search.setText("");
				tv_user_name.setText("");
				iv_head.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Builds the invite dialog from dialog_invite_friend with a transparent background and shows
	 * the search text in it. Its window content is replaced after show(), and its views are looked
	 * up from that window.
	 */
	private void showAlertDialog() {
		myDialog = new AlertDialog.Builder(mContext).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_invite_friend);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		tv_cancle = myDialog.getWindow().findViewById(R.id.tv_cancel);
		tv_sure = myDialog.getWindow().findViewById(R.id.tv_sure);
		tv_content_message = myDialog.getWindow().findViewById(R.id.tv_content_message);
		tv_content = myDialog.getWindow().findViewById(R.id.tv_content);
		tv_sure.setText(getString(R.string.lb_invite_friend));
		tv_content.setText(mes);
		tv_cancle.setOnClickListener(new AlertDialogOnClickListener());
		tv_sure.setOnClickListener(new AlertDialogOnClickListener());
	}

	/**
	 * Cancel only closes the dialog. Confirm closes it, starts the SMS invite for mes and then
	 * finishes this screen.
	 */
	class AlertDialogOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			myDialog.dismiss();
			switch (v.getId()) {
				case R.id.tv_cancel:
					if (myDialog != null) {
						myDialog.dismiss();
						Log.i("DATA", "cancle1");
					}
					break;
				case R.id.tv_sure:
					if (myDialog != null) {
						myDialog.dismiss();
						Log.i("DATA", "cancle");
					}
					InviteFriend();
					finish();
					break;
				default:
					break;
			}
		}
	}

	public void InviteFriend() {
		// The search text is passed as the "mobile" extra, so the invite goes to the number the
		// user typed.
		Intent intent = new Intent(mContext, SmsInviteAct.class);
		intent.putExtra("mobile", mes);
		startActivity(intent);

	}
	RequestParams params;
	/**
	 * what 0 carries the search reply as JSON parsed into MyFriend. Error "0" fills the result
	 * card, "-1" shows msg_err_600, and any other error offers an invite when mes is a mobile
	 * number. what 1 is passed to handleSyMessage.
	 */
	private Handler SearchFriendsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped after onDestroy and whenever they carry no object.
			if (isStop)
				return;
			if (msg.obj == null)
				return;

			switch (msg.what) {
				case 0:
					MyFriend mf = MyFriend.fromJson(msg.obj.toString());
					if ("0".equals(mf.getError())) {
						message = mf.getOid();
						if (mf != null) {
							iv_head.setVisibility(View.VISIBLE);
							if (!StringUtils.isEmpty(mf.getImg())) {
								mLoader.displayImage(mf.getImg(), iv_head, head_options);
							} else {
								iv_head.setImageResource(R.drawable.head_no);
							}
							if (!StringUtils.isEmpty(mf.getNm())) {
								tv_user_name.setText(mf.getNm());
							} else {
								tv_user_name.setText("");
							}
							String tel;
							if (!StringUtils.isEmpty(mf.getTel())) {
								// lb_telephone is a format string; a single space fills it when no
								// number came back.
								tel = getString(R.string.lb_telephone, mf.getTel());
							} else {
								tel = getString(R.string.lb_telephone, " ");
							}
							tv_user_tel.setText(tel);

							// The tap handler is installed only after a successful result. It
							// opens the profile using the oid saved in message.
							ll_new_friend_search.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(mContext, FriendInfoAct.class);
									intent.putExtra("oid", message);
									startActivity(intent);
								}
							});
						}
					} else if ("-1".equals(mf.getError())) {
						DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
					} else {
						if (StringUtils.isMobilePhone(mes)) {//邀请好友
							showAlertDialog();
						}
					}
					break;
				case 1:
					handleSyMessage(msg.obj);
					break;
			}
		}
	};

	@Override
	public void onFail(RequestParams params, Handler mHandler, RespData respData) {

		// On failure isStop is reset to false and no message is shown.
		isStop = false;
	}

	@Override
	public void onSuccess(RequestParams params, Handler mHandler, RespData respData) {
		// For a response to the friend search path, the same params and handler are passed to the
		// three-argument HttpPost.
		if (params!= null && !StringUtils.isEmpty(params.getUri())) {
			if(params.getUri().indexOf("/god/friend/806971")>-1){
				HttpUtil.getInstance().HttpPost(params, mHandler, null);
			}
		}

	}

	@Override
	public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
		// Keeps the request handle so that onDestroy can cancel it.
		this.canceable = canceable;

	}

	@Override
	protected void onDestroy() {
		// isStop is set first so that queued replies are ignored. The request is then cancelled
		// and the handler queue cleared before the activity is torn down.
		isStop = true;
		if (canceable != null) {
			canceable.cancel();
		}
		SearchFriendsHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
