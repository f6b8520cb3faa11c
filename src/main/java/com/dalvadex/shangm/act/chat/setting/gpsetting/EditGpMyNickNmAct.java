/*
 * Lets the user change their own nickname inside one group: the current nickname arrives as the
 * "nk" extra and the group as the serializable "gp" extra. The edit box is prefilled with the
 * cursor at the end, and a counter tracks the length against MAX_LENGTH. The Complete button posts
 * the group number and trimmed nickname. The reply arrives on EditGpNkHandler, which on error "0"
 * returns the text as "result" with RESULT_OK and finishes. The back key and the left icon close
 * the screen without sending anything.
 */
package com.dalvadex.shangm.act.chat.setting.gpsetting;

import android.annotation.SuppressLint;
import android.content.Context;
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
 * 修改群聊中的我的昵称
 */
@SuppressLint("HandlerLeak")
public class EditGpMyNickNmAct extends BaseAct {

	public static final String TAG = "EditGpMyNickNmAct";

	private TextView tv_title;
	private ImageView iv_left;
	private TextView tv_right;
	private EditText et_content;
	private ImageView iv_del;
	private TextView tv_length;
	/**
	 * The cap is shown in the counter and checked in afterTextChanged; this class does not cut
	 * longer input.
	 */
	private static final int MAX_LENGTH =15;


	/**
	 * Filled in initView only after the Complete listener is attached, which is why the listeners
	 * null-check it.
	 */
	InputMethodManager imm;
	private String http_url;
	private String gm;
	private SyLR gp;
	private ImageView iv_right;
	ComTravelLetter letter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_edit_gp_my_nickname);
		http_url = getString(R.string.http_service_url);
		// The nickname may be absent, in which case the box stays empty and the counter starts at
		// 0.
		gm = getIntent().getStringExtra("nk");
		gp = (SyLR)getIntent().getSerializableExtra("gp");
		initView();
	}

	void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_right = (TextView) findViewById(R.id.tv_right);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_length = (TextView) findViewById(R.id.tv_length);
		iv_del = (ImageView)findViewById(R.id.iv_del);
		tv_right.setText(getString(R.string.lb_complete));
		iv_right.setVisibility(View.GONE);
		tv_right.setVisibility(View.VISIBLE);
		// Hides the keyboard before submitting. An empty nickname is still posted, but the handler
		// only calls saveResult when the request id, which is this nickname, is non-empty.
		tv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != imm) {
					imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
				}
				editGpMyNickName(et_content.getText().toString().trim());
			}
		});
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		String title = getString(R.string.lb_gp_my_nick);
		int length = 0;
		if (!StringUtils.isEmpty(gm)) {
			et_content.setText(gm);
			length = gm.length();
			et_content.setSelection(length);// 定位光标,显示后面也
		}
		// For example, a prefilled "abc" makes the counter format with 3 and 15.
		tv_length.setText(getString(R.string.lb_page_pages,length,MAX_LENGTH));
		// Showing and then toggling with SHOW_FORCED brings the keyboard up as soon as the screen
		// opens.
		imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);// 显示
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);

		super.initView(title, tv_title, iv_left, null, this);
		// Attached after super.initView, so it replaces any click listener the base class set on
		// iv_left. It finishes without calling setResult.
		iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != imm) {
					imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
				}
				finish();
			}
		});


		/**清空输入框*/
		iv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				et_content.setText("");
				// setText("") also fires afterTextChanged, which writes the same 0 count.
				tv_length.setText(getString(R.string.lb_page_pages, 0, MAX_LENGTH));
			}
		});
		et_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int len = s.length();
				tv_length.setText(getString(R.string.lb_page_pages,len,MAX_LENGTH));
				// The notice fires only when the length is exactly MAX_LENGTH, for example on
				// typing the fifteenth character.
				if(len==MAX_LENGTH) {
					DialogUtils.showMessage(mContext, getString(R.string.msg_most_text_60));
				}
			}
		});
	}
	

	/**
	 * Does nothing but show a message when offline. Otherwise it adds gno only when the group and
	 * its number are known, always adds nk, shows a progress dialog tagged with TAG, and posts the
	 * request with editGpNkHandler as the receiver.
	 */
	private void editGpMyNickName(final String nick) {
		boolean isConnected = mApp.isNetworkConnected();
		if (isConnected) {
			RequestParams params = new RequestParams(http_url + "/god/group/736967");
			if(gp!=null&&!StringUtils.isEmpty(gp.getGno())){
				params.addBodyParameter("gno",gp.getGno());
			}
			params.addBodyParameter("nk", nick);
			progressDialog = DialogUtils.showProgress(TAG, mContext,
					"", false);
			respData = new RespData();
			// The nickname rides along as the request id so the handler can check that one was
			// sent.
			respData.setReqId(nick);
			HttpUtil.getInstance().HttpPost(params,
					editGpNkHandler, respData, null);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/**
	 * Overwritten by the handler with the RespData carried in each reply message.
	 */
	RespData respData;
	private void saveResult() {
		Intent intent = new Intent();
		// Reads the box again and trims it; this matches what was posted as long as the text was
		// not edited while the request ran.
		intent.putExtra("result", et_content.getText().toString().trim());
		this.setResult(RESULT_OK, intent);
		this.finish();
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key closes without reporting the text, since it was never submitted.
			setResult(RESULT_CANCELED);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	


	private MyProgressDialog progressDialog;
	/**
	 * Created during field initialisation on the thread that builds the activity, so replies are
	 * handled on that thread's looper. The weak reference lets a pending reply skip its work once
	 * the activity has been collected.
	 */
	EditGpNkHandler editGpNkHandler = new EditGpNkHandler(this);
	private static class EditGpNkHandler extends Handler {
		WeakReference<EditGpMyNickNmAct> mFmtReference ;
		EditGpNkHandler(EditGpMyNickNmAct fmt) {
			mFmtReference = new WeakReference<EditGpMyNickNmAct>(fmt);
		}
		@Override
		public void handleMessage(Message msg) {
			EditGpMyNickNmAct fmt = mFmtReference.get();
			if (fmt != null) {
				if (msg.obj != null){
					fmt.respData = (RespData)msg.obj;
					// what 0 parses the result JSON; what 1 only shows the server error text.
					switch (msg.what) {
						case 0:
							EntityData ed = null;
							if(fmt.respData!=null&&!StringUtils.isEmpty(fmt.respData.getResultJson())){
								ed = EntityData.fromJson(fmt.respData.getResultJson());
							}
							if (ed != null ) {
								// An error code of "0" counts as success; any other code, or JSON
								// that is empty or fails to parse, shows the server error message.
								if ("0".equals(ed.getError())) {
									if (!StringUtils.isEmpty(fmt.respData.getReqId())) {
										fmt.saveResult();
									}
								} else {
									DialogUtils.showMessage(fmt,
											fmt.getString(R.string.msg_err_server));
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
				// Runs whenever the activity is still reachable, even when msg.obj is null, so the
				// progress dialog is closed on every reply.
				DialogUtils.disProgress(TAG);
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.disProgress();
		mContext = null;
	}

}
