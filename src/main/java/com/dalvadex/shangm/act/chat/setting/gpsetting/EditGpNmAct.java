/*
 * Edits a group's name: the current name arrives as the "gm" extra and the group number as "gno",
 * and the name is prefilled into an edit box with a length counter against MAX_LENGTH. Complete
 * trims the text and accepts only 4 to 30 characters before posting gno and gn to the service. The
 * reply goes to EditGpNmHandler, which on error "0" calls backAction to return the name as
 * "result" with RESULT_OK. On a server refusal it shows the server's own description when one is
 * given. The back key and the left icon leave without a result.
 */
package com.dalvadex.shangm.act.chat.setting.gpsetting;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.dalvadex.shangm.model.group.setting.ComTravelLetter;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.lang.ref.WeakReference;

import org.xutils.http.RequestParams;

/**
 * 修改群名称类
 * 
 */
@SuppressLint("HandlerLeak")
public class EditGpNmAct extends BaseAct{

	public static final String TAG = "EditGpNmAct";

    /**
     * Caps the counter and the over-length notice; it equals the upper bound of the submit check.
     */
    private static final int MAX_LENGTH =30;

	private TextView tv_title;
	private ImageView iv_left;
	private TextView tv_right;
	private EditText et_content;
	private TextView tv_length;

	InputMethodManager imm;
	private String http_url;
	private String gm;
	private ImageView iv_right;
	/**
	 * Sent as the "gno" body field only when non-empty.
	 */
	private String gno;
	ComTravelLetter letter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_edit_gpnm);
		gm = getIntent().getStringExtra("gm");
		gno = getIntent().getStringExtra("gno");
		http_url =getString(R.string.http_service_url);
		initView();
	}

	void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_right = (TextView) findViewById(R.id.tv_right);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_length = (TextView)findViewById(R.id.tv_length);
		tv_right.setText(getString(R.string.lb_complete));
		iv_right.setVisibility(View.GONE);
        tv_right.setVisibility(View.VISIBLE);
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		String title = getString(R.string.lb_group_name);
		int length = 0;
		if (!StringUtils.isEmpty(gm)) {
			et_content.setText(gm);
			length = gm.length();
			// Puts the caret after the prefilled name so typing continues at the end.
			et_content.setSelection(length);// 定位光标,显示后面也
		}
		tv_length.setText(getString(R.string.lb_page_pages,length, MAX_LENGTH));
		imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);// 显示
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		super.initView(title, tv_title, iv_left, null, this);
		// Replaces any listener the base initView put on iv_left, hiding the keyboard before
		// finishing with no result set.
		iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != imm) {
					imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
				}
				finish();
			}
		});

		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != imm) {
					imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
				}
				String name = et_content.getText().toString().trim();
				// Length counts UTF-16 chars after trimming. For example, "ab" (2) is rejected,
				// "Team" (4) is posted, and a 31-character name is rejected with the
				// lb_gp_name_edit message without any request.
				if(!StringUtils.isEmpty(name)&&name.length()>=4&&name.length()<=30){
					editGpNm(name);
				}else{
					DialogUtils.showMessage(mContext, getString(R.string.lb_gp_name_edit));
				}
			}
		});

		et_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int len = s.length();
				tv_length.setText(getString(R.string.lb_page_pages, len, MAX_LENGTH));
				// Unlike the nickname screen, the notice fires on every change while the length is
				// above 30, such as at 31 or 32 characters.
				if (len > MAX_LENGTH) {
					DialogUtils.showMessage(mContext, getString(R.string.msg_most_text_30));
				}
			}
		});
	}
	

	/**
	 * When offline it only shows msg_err_1000. Otherwise it posts the number and the name, shows
	 * the tagged progress dialog, and stores the name as the request id that the handler checks
	 * before closing.
	 */
	private void editGpNm(final String gpNm) {
		boolean isConnected = mApp.isNetworkConnected();
		if (isConnected) {
			RequestParams params = new RequestParams(http_url + "/god/group/018310");
			if(!StringUtils.isEmpty(gno)){
				params.addBodyParameter("gno",gno);
			}
			params.addBodyParameter("gn",gpNm);
			progressDialog = DialogUtils.showProgress(TAG, mContext,
					"", false);
			setProgressDialogDismissListen();
			respData = new RespData();
			respData.setReqId(gpNm);
			HttpUtil.getInstance().HttpPost(params,
					editGpNmHandler, respData, null);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/**
	 * Replaced by the handler with the RespData carried in each reply message.
	 */
	RespData respData;
	private void setProgressDialogDismissListen(){
		if(progressDialog!=null){
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {

				}
			});
		}
	}
	private void saveResult() {
		Intent intent = new Intent();
		intent.putExtra("result", et_content.getText().toString().trim());
		this.setResult(RESULT_OK, intent);
		this.finish();
	}
	/**
	 * Called by the handler after a successful update; saveResult sets RESULT_OK with the trimmed
	 * box text and finishes.
	 */
	public void backAction(){
		saveResult();
		finish();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key discards the edit and reports RESULT_CANCELED to the caller.
			setResult(RESULT_CANCELED);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	


	MyProgressDialog progressDialog;
	EditGpNmHandler editGpNmHandler = new EditGpNmHandler(this);
	/**
	 * The weak reference means a reply arriving after the activity has been collected does
	 * nothing, not even closing the progress dialog.
	 */
	private static class EditGpNmHandler extends Handler {
		WeakReference<EditGpNmAct> mFmtReference ;
		EditGpNmHandler(EditGpNmAct fmt) {
			mFmtReference = new WeakReference<EditGpNmAct>(fmt);
		}
		@Override
		public void handleMessage(Message msg) {
			EditGpNmAct fmt = mFmtReference.get();
			if (fmt != null) {
				if (msg.obj != null){
					fmt.respData = (RespData)msg.obj;
					switch (msg.what) {
						case 0:
							EntityData ed = null;
							if(fmt.respData!=null&&!StringUtils.isEmpty(fmt.respData.getResultJson())){
								ed = EntityData.fromJson(fmt.respData.getResultJson());
							}
							if (ed != null ) {
								if ("0".equals(ed.getError())) {
									if (!StringUtils.isEmpty(fmt.respData.getReqId())) {
										fmt.backAction();
									}
								} else {
									// A non-empty error_description from the server is shown as it
									// is; otherwise the generic submit-failure text is used.
									if(ed.getError_description()!=null&&ed.getError_description().length()>0){
										DialogUtils.showMessage(fmt, ed.getError_description());
									}else {
										DialogUtils.showMessage(fmt, fmt.getString(R.string.lb_submit_fail));
									}
								}
							} else {
								DialogUtils.showMessage(fmt,
										fmt.getString(R.string.msg_err_server));
							}
							break;
						case 1:
							DialogUtils.showMessage(fmt,
									fmt.getString(R.string.msg_err_server));
							break;
					}
				}
				// Closes the dialog opened under TAG for every reply that reaches a live activity,
				// whether or not msg.obj was set.
				DialogUtils.disProgress(TAG);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any remaining progress dialog, since the activity may be destroyed while a
		// request is still pending.
		DialogUtils.disProgress();
		mContext = null;
	}
}
