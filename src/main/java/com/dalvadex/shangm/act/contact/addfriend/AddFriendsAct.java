/*
 * Lets the user find a friend by a search broadcast, the phone contacts list, the QR scanner or
 * their own QR code page. A MyReceive registered in intView puts the "message" extra of an
 * ACTION_SEARCH_FRIEND broadcast into mes and calls load. load picks a body parameter from the
 * shape of the text and posts to the friend endpoint, and the reply arrives in loadFriendsHandler.
 * A found friend is saved through ContactDao and opened in FriendInfoAct, while an unknown mobile
 * number leads to the invite dialog and SmsInviteAct. The camera-gated buttons use request codes
 * 321 and 322, and onRequestPermissionsResult repeats the same navigation once permission is
 * granted.
 */
package com.dalvadex.shangm.act.contact.addfriend;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.contact.phonecontact.PhoneContactAct;
import com.dalvadex.shangm.act.contact.phonecontact.SearchAct;
import com.dalvadex.shangm.act.contact.phonecontact.SmsInviteAct;
import com.dalvadex.shangm.act.qrc.RichScanAct;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.contacts.MyFriend;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.regex.Pattern;

import org.xutils.http.RequestParams;

/**
 * 添加好友到通讯录界面
 */
public class AddFriendsAct extends BaseAct implements HttpUtil.HttpCallBack {

	private LinearLayout ll_search_box;
	private LinearLayout rl_phone_contacts;
	private LinearLayout rl_add_richscan;
	private TextView tv_phone_number;
	private ImageView iv_my_code;
	private ImageView iv_left;
	private TextView tv_title;
	/**
	 * Last search text taken from the broadcast; load reads it to build the request, and the
	 * invite dialog and the SMS screen reuse it as the number.
	 */
	private String mes;
	LoginUser login;
	private String http_url;
	private AlertDialog myDialog;
	private TextView tv_cancle;
	private TextView tv_sure;
	private TextView tv_content_message;
	private TextView tv_content;
	RequestParams params;
	org.xutils.common.Callback.Cancelable canceable;

	/**
	 * Set in onDestroy so that replies arriving after the screen has closed are dropped by
	 * loadFriendsHandler.
	 */
	private boolean isStop = false;

	/**
	 * Receives the friend lookup reply in msg.obj as JSON; only what 0 is handled, and a null obj
	 * is ignored.
	 */
	private Handler loadFriendsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isStop)// 如果页面已经结束，则不再处理
				return;

			if (msg.obj == null)
				return;
			MyFriend mf;
			switch (msg.what) {
			case 0:
				mf = MyFriend.fromJson(msg.obj.toString());

				// Error "0" means a match: the friend is stored locally before FriendInfoAct
				// opens, and finish takes this screen off the back stack.
				if ("0".equals(mf.getError())) {
					ContactDao.saveMyFriend(mApp.db, mf);

					Intent i = new Intent(mContext, FriendInfoAct.class);
					i.putExtra("myFriend", mf);
					i.putExtra("oid", mf.getOid());
					startActivity(i);
					finish();
				} else if ("-1".equals(mf.getError())) {
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
				} else {
					if (StringUtils.isMobilePhone(mes)) {
						showAlertDialog();
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_add_friend);
		http_url = getString(R.string.http_service_url);
		intView();
	}

	void intView() {
		myReceiver = new MyReceive();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalvadex.shangm.action.ACTION_SEARCH_FRIEND");
		// Highest priority, so this receiver gets the search broadcast ahead of other receivers of
		// the same action when it is sent as an ordered broadcast.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(myReceiver, filter);

		login = UserProfileDao.getLoginUserInfo(mApp.db);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_left.setImageResource(R.drawable.sy_top_arrow_left);
		iv_left.setVisibility(View.VISIBLE);
		super.initView(getString(R.string.lb_invite_friend), tv_title, iv_left, null, this);

		ll_search_box = (LinearLayout) findViewById(R.id.ll_seach_box);
		rl_phone_contacts = (LinearLayout) findViewById(R.id.rl_phone_contacts);
		tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
		iv_my_code = (ImageView) findViewById(R.id.iv_my_code);
		// Shows the user's own mobile number, or an empty label when there is no login record or
		// no number.
		if (login != null && !StringUtils.isEmpty(login.getMp())) {
			tv_phone_number.setText(login.getMp());
		} else {
			tv_phone_number.setText("");
		}

		rl_add_richscan = (LinearLayout) findViewById(R.id.rl_add_richscan);
		rl_add_richscan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scanner needs the camera. Without permission, Android 6.0 and later asks at
				// run time with code 321, and older versions go to the settings dialog because
				// they have no run-time requests.
				if(PermissionUtils.hasCanRecordVideo(mContext)){
					Intent intent = new Intent(mContext, RichScanAct.class);
					startActivity(intent);
				}else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						String[] mPermissionList = new String[]{Manifest.permission.CAMERA};
						requestPermissions(mPermissionList, 321);
					} else {
						toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
					}
				}
			}
		});
		ll_search_box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddFriendsAct.this, SearchAct.class);
				startActivity(intent);
			}
		});
		rl_phone_contacts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PhoneContactAct.class);
				startActivity(intent);
			}
		});
		// Opening the own-code page checks the same camera permission, but uses request code 322
		// so the result handler knows to open MyCodeAct.
		iv_my_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(PermissionUtils.hasCanRecordVideo(mContext)){
					Intent intent = new Intent(mContext, MyCodeAct.class);
					startActivity(intent);
				}else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						String[] mPermissionList = new String[]{Manifest.permission.CAMERA};
						requestPermissions(mPermissionList, 322);
					}else {
						toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
					}
				}
			}
		});
		
		// 统计：添加朋友页面
	    Intent intent = new Intent(mContext, ClickActionTraceService.class);
	    intent.putExtra("act", "TAP_ME");
	    intent.putExtra("ext", "tjpy");
	    mContext.startService(intent);
	   
	}

	/**
	 * Chooses the request body from the shape of mes. All-Chinese text containing the nx or xjj
	 * string is sent as nm, and other all-Chinese text opens the invite dialog. Exactly 11 digits,
	 * e.g. "13800000000", is sent as tel, and exactly 7 digits, e.g. "1234567", as no. Other digit
	 * counts and mixed text show a message.
	 */
	public void load() {
		if (mes == null || StringUtils.isEmpty(mes))
			return;
		else {
			params = new RequestParams(http_url + "/god/friend/806971");
			// Matches only characters in the CJK Unified Ideographs range U+4E00 to U+9FA5, so a
			// name mixing in Latin letters or digits falls to the input-error branch.
			Pattern pattern_zh = Pattern.compile("[\u4e00-\u9fa5]+");
			Pattern pattern = Pattern.compile("[0-9]*");
			// 中文
			if (pattern_zh.matcher(mes).matches()) {
				if (mes.contains((getResources().getString(R.string.nx))) || mes.contains(getResources().getString(R.string.xjj))) {
					params.addBodyParameter("nm", mes);
				} else {
					showAlertDialog();
				}
			}
			// 全数字
			else if (pattern.matcher(mes).matches()) {
				if (mes.length() == 11) {
					params.addBodyParameter("tel", mes);
				} else if (mes.length() == 7) {
					params.addBodyParameter("no", mes);
				} else {
					DialogUtils.showMessage(mContext, getString(R.string.lb_no_user));
				}
			} else {
				DialogUtils.showMessage(mContext, getString(R.string.lb_input_error));
			}

		}
		// Passes this activity as the callback, so onSuccess, onFail and getHttp are called back
		// here.
		HttpUtil.getInstance().HttpPost(params, loadFriendsHandler, null, this);
	}

	/**
	 * Builds the invite dialog by hand. setContentView comes after show so the dialog's default
	 * layout, installed when it is first shown, does not replace it, and the transparent
	 * background lets the custom layout's own shape show.
	 */
	private void showAlertDialog() {
		myDialog = new AlertDialog.Builder(mContext).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_invite_friend);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		tv_cancle = (TextView) myDialog.getWindow().findViewById(R.id.tv_cancel);
		tv_sure = (TextView) myDialog.getWindow().findViewById(R.id.tv_sure);
		tv_content_message = (TextView) myDialog.getWindow().findViewById(R.id.tv_content_message);
		tv_content = (TextView) myDialog.getWindow().findViewById(R.id.tv_content);
		tv_sure.setText(getString(R.string.lb_invite_friend));
		tv_content.setText(mes);
		tv_cancle.setOnClickListener(new AlertDialogOnClickListener());
		tv_sure.setOnClickListener(new AlertDialogOnClickListener());
	}

	/**
	 * One listener serves both dialog buttons and tells them apart by view id; confirm dismisses
	 * the dialog first and then opens SmsInviteAct.
	 */
	class AlertDialogOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
				if (myDialog != null) {
					myDialog.dismiss();
				}
				break;
			case R.id.tv_sure:
				if (myDialog != null) {
					myDialog.dismiss();
				}
			    InviteFriend();
				break;
			default:
				break;
			}
		}
	}

	public void InviteFriend() {
		// 根据输入的手机号打开发短信界面
		Intent i = new Intent(AddFriendsAct.this, SmsInviteAct.class);
		i.putExtra("mobile", mes);
		startActivity(i);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isStop = true;
		// Pairs with the registerReceiver call in intView so the receiver does not outlive the
		// activity.
		if (myReceiver != null)
			unregisterReceiver(myReceiver);
	}

	MyReceive myReceiver;

	protected class MyReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.dalvadex.shangm.action.ACTION_SEARCH_FRIEND".equals(intent.getAction())) {
				// Every matching broadcast replaces mes and starts a new lookup.
				mes = intent.getStringExtra("message");
				load();
			}
		}
	}

	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData respData) {
		// Acts only on replies whose URI contains the friend lookup path, and passes the same
		// params and handler to the three-argument HttpPost.
		if (params != null && !StringUtils.isEmpty(params.getUri()) && params.getUri().indexOf("/god/friend/806971") > -1) {
			HttpUtil.getInstance().HttpPost(params, handler, null);
		}
	}

	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {
		isStop = false;
	}

	@Override
	public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
		// Keeps the Cancelable handed over for the current request.
		this.canceable = canceable;

	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The result arrays are empty when the permission request is interrupted, and nothing is
		// started then.
		if (grantResults.length > 0) {
			switch (requestCode) {
				case 321:
				case 322:
					if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
						toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
					}else {
						// Code 321 came from the scan button and 322 from the own-code button, so
						// a grant opens the screen that was asked for.
						Intent intent = new Intent(mContext, requestCode == 321 ? RichScanAct.class : MyCodeAct.class);
						startActivity(intent);}
					break;
				default:
					break;
			}
		}
	}
}
