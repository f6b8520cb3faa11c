/*
 * Lets the user rename a group or live room, sends the new name to the server and hands it back to
 * the calling screen once the server accepts it. onCreate takes the current name and the SyLR from
 * the intent, and initView fills the field and wires the buttons and a length watcher. Complete
 * validates the trimmed text and calls editGpNm, which posts it through HttpUtil with respData's
 * request id set to the name. EditGpNmHandler reads the reply and, on error code "0", calls
 * backAction to return RESULT_OK with the name; Back returns RESULT_CANCELED.
 */
package com.dalvadex.shangm.act.chat.setting;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.group.setting.ComTravelLetter;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.lang.ref.WeakReference;

import org.xutils.http.RequestParams;

/**
 * Edits the name of a live room or group.
 */
@SuppressLint("HandlerLeak") public class EditLiveRoomNmAct extends BaseAct {
	public static final String      TAG                = "EditLiveRoomNmAct";
	/**
	 * Used only in the counter text; the cut in the text watcher and the check on Complete use a
	 * limit of 40 from getWordCharLong instead.
	 */
	private final static int        MAX_LENGTH       = 20;

	private TextView                tv_title, tv_right, tv_length;
	private ImageView               iv_left, iv_right;
	private EditText                et_content;
	InputMethodManager              imm;
	SyLR group;
	ComTravelLetter  letter;

	private String initialName;

	MyProgressDialog progressDialog;
	RespData respData;
	private String http_url;

	/**
	 * The handler keeps only a weak reference, so a reply arriving after the screen is gone does
	 * not keep the activity alive.
	 */
	EditGpNmHandler editGpNmHandler=new EditGpNmHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_edit_gpnm);
		// Extra "gm" is the current name and may be absent; "gp" is the SyLR being renamed.
		initialName = getIntent().getStringExtra("gm");
		group = (SyLR) getIntent().getSerializableExtra("gp");
		http_url=getString(R.string.http_service_url);
		initView();
	}

	void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_right = (TextView) findViewById(R.id.tv_right);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_length = (TextView) findViewById(R.id.tv_length);

		tv_right.setText(getString(R.string.lb_complete));
		iv_right.setVisibility(View.GONE);
		tv_right.setVisibility(View.VISIBLE);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		String title=getString(R.string.lb_group_name);
		// type "25" is a live room
		if("25".equals(group.getTp())){
			title=getString(R.string.lb_live_room_name);
		}
		// Stays 0 when there is no initial name, so the counter starts at "0 of MAX_LENGTH".
		int count = 0;
		if (!StringUtils.isEmpty(initialName)) {
			et_content.setText(initialName);  
			count = initialName.length();
			et_content.setSelection(count);
		} 
		tv_length.setText(getString(R.string.lb_page_pages, count, MAX_LENGTH));
		imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		
		super.initView(title, tv_title, iv_left, null, this);

		// Leaves without calling setResult, so the caller sees whatever result was last set,
		// RESULT_CANCELED by default.
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imm != null) {
					imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
				}
				finish();
			}
		});

		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (imm != null) {
					imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
				} 
				String gpName=et_content.getText().toString().trim();
				// A name is accepted only when it is non-empty after trimming and getWordCharLong
				// gives 1 to 40; anything else gets the hint dialog and no request.
				if(StringUtils.isEmpty(gpName)||StringUtils.getWordCharLong(gpName.toString())<1||StringUtils.getWordCharLong(gpName.toString())>40){
					DialogUtils.showMessage(mContext, getString(R.string.lb_gp_name_edit)); 
				} else {
					editGpNm(gpName);
				} 
			}
		});

		et_content.addTextChangedListener(new TextWatcher() { 
			public void onTextChanged(CharSequence s, int start, int before,
					int count) { 
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// The counter shows the plain character count, for example 5 for "hello", while the
			// cut uses getWordCharLong.
			public void afterTextChanged(Editable s) {
				int count = s.length();
				tv_length.setText(getString(R.string.lb_page_pages, count, MAX_LENGTH));					
				if (StringUtils.getWordCharLong(s.toString())> 40){
					String tmp = StringUtils.cutUtf8StringByByte(s.toString(), 40);
					// setText runs this watcher again with the shortened text before the selection
					// is moved to its end.
					et_content.setText(tmp);
					et_content.setSelection(tmp.length());
					DialogUtils.showMessage(mContext, getString(R.string.lb_broadcast_room_name_more));  
				}
			}
		});
	} 
	
	private void editGpNm(String gpNm) { 
		if (mApp.isNetworkConnected()) {  
			// gno is sent only when the group has one; gn, the new name, is always sent.
			RequestParams params = new RequestParams(http_url+"/god/group/018310");
			if(group!=null&&!StringUtils.isEmpty(group.getGno())){
				params.addBodyParameter("gno", group.getGno());
			}
			params.addBodyParameter("gn", gpNm);
			
			// The tag matches the one passed to disProgress in the handler, which dismisses this
			// dialog when a reply arrives.
			progressDialog = DialogUtils.showProgress("EditLiveRoomNmAct", mContext, "", false);
			setProgressDialogDismissListen();
			respData = new RespData();
			// The name is kept as the request id; the handler calls backAction only when it is
			// non-empty.
			respData.setReqId(gpNm);
			HttpUtil.getInstance().HttpPost(params, editGpNmHandler,respData,null);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/**
	 * saveResult sets RESULT_OK and finishes, so the finish call below runs on an activity that is
	 * already finishing.
	 */
	public void backAction() {
		saveResult();
		finish();
	}

	private void setProgressDialogDismissListen() {
		if (progressDialog != null) {
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {

				}
			});
		}
	}

	private void saveResult() {
		Intent intent = new Intent();
		// The text is read from the field when the reply arrives, not taken from the request.
		intent.putExtra("result", et_content.getText().toString().trim());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back leaves as RESULT_CANCELED without posting the text to the server.
			setResult(RESULT_CANCELED);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the progress dialog here too, because a reply that arrives after the activity
		// is collected is dropped without reaching the handler's dismiss.
		DialogUtils.disProgress();
		mContext = null;
	}

	private static class EditGpNmHandler extends Handler {
		WeakReference<EditLiveRoomNmAct> mFmtReference;
		EditGpNmHandler(EditLiveRoomNmAct fmt){
			mFmtReference = new WeakReference<EditLiveRoomNmAct>(fmt);
		}

		@Override
		public void handleMessage(Message msg) {
			// Null once the activity has been collected; then the reply is ignored.
			EditLiveRoomNmAct act = mFmtReference.get();
			if(act!=null) {
				if (msg.obj != null) {
					act.respData = (RespData) msg.obj;
					// what 0 carries a server reply to parse; 1 only shows the generic server
					// error; other values do nothing beyond closing the progress dialog.
					switch (msg.what) {
						case 0:
							EntityData ed = null;
							if (act.respData != null && !StringUtils.isEmpty(act.respData.getResultJson())) {
								ed = EntityData.fromJson(act.respData.getResultJson());
							}
							if (ed != null) {
								// Error "0" means the rename succeeded; any other code shows the
								// server's description, or a generic failure text when it is
								// empty.
								if ("0".equals(ed.getError())) {
									if (!StringUtils.isEmpty(act.respData.getReqId())) {
										act.backAction();
									}
								} else {
									if (ed.getError_description() != null && ed.getError_description().length() > 0) {
										DialogUtils.showMessage(act, ed.getError_description());
									} else {
										DialogUtils.showMessage(act, act.getString(R.string.lb_submit_fail));
									}
								}
							} else {
								// Reached when the reply body is empty or EntityData.fromJson
								// returns null.
								DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
							}
							break;
						case 1:
							DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
							break;
						default:
							break;
					}
				}
				// Runs for every message that reaches a live activity, including one with no obj,
				// so the dialog closes even when nothing else happens.
				DialogUtils.disProgress("EditLiveRoomNmAct");
			}
		}
	}
}
