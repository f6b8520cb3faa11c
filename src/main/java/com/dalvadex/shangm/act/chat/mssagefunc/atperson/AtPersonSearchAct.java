/*
 * Searches the people offered by AtPersonAct, either locally over the list passed as "friend" for
 * non-admins or by a server member query for admins. Pressing the keyboard's search action clears
 * earlier results, hides the keyboard and dispatches on isAdmin. Friend search filters srcList on
 * a background executor and posts matches to searchFriendHandler, while member search posts a
 * page-1 request with the keyword and handles the reply in searchHandler. Both paths fill
 * showList, which the adapter renders.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.atperson;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.mems.GpMember;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class AtPersonSearchAct extends BaseAct implements HttpUtil.HttpCallBack {

	private static final String TAG = "AtPersonSearchAct";

	private EditText et_search;
	private ImageView iv_del;
	private TextView tv_cancel;
	private ListView lv_contacts;
	private List<Contact> friendList = null;
	/**
	 * Results shown by the adapter; cleared at the start of every search.
	 */
	private List<Contact> showList = new ArrayList<Contact>();
	private AtPersonSearchAdapter adapter;
	private SyLR gp;
	org.xutils.common.Callback.Cancelable canceable;
	MyProgressDialog progressDialog;

	private boolean isAdmin;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_contact_search);
		friendList = (ArrayList<Contact>) getIntent().getSerializableExtra("friend");
		isAdmin = getIntent().getBooleanExtra("isAdmin", false);
		gp = (SyLR) getIntent().getSerializableExtra("gp");
		initView();
	}

	void initView() {
		et_search = (EditText) findViewById(R.id.et_search);
		iv_del = (ImageView) findViewById(R.id.iv_del);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		lv_contacts = (ListView) findViewById(R.id.lv_contacts);

		// srcList gets its own list of the passed contacts, and the background filter iterates
		// that list.
		srcList.clear();
		srcList.addAll(friendList);
		adapter = new AtPersonSearchAdapter(mApp, this, showList);
		lv_contacts.setAdapter(adapter);

		et_search.setFocusableInTouchMode(true);
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			private String etSearchContent;

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Clears the previous results and any open dialog before the new search starts.
				showList.clear();
				adapter.notifyDataSetChanged();
				DialogUtils.disProgress(TAG);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				etSearchContent = et_search.getText().toString().trim();
				if (etSearchContent != null) {
					if (isAdmin) {
						searchMember(etSearchContent);
					} else {
						searchFriend(etSearchContent);
					}
					// The delete icon is visible only while the trimmed query is non-empty.
					if (etSearchContent.length() == 0) {
						iv_del.setVisibility(View.INVISIBLE);
					} else {
						iv_del.setVisibility(View.VISIBLE);
					}
				}
				// Returning true consumes the editor action.
				return true;
			}
		});

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_search.clearFocus();
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(
						getWindow().peekDecorView().getWindowToken(), 0);
				finish();
			}
		});
		iv_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears only the text; the results stay until the next search action.
				et_search.setText("");
			}
		});
	}

	/**
	 * Field initializers run when the activity is constructed, before onCreate, so srcList exists
	 * by the time initView fills it.
	 */
	List<Contact> srcList = new ArrayList<Contact>();
	private Handler searchFriendHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 carries the matches; what 1, sent when nothing matched, reaches the default
			// branch and shows the empty-result message.
			if (msg != null && msg.obj != null) {
				switch (msg.what) {
				case 0:
					List<Contact> temp = (List<Contact>) msg.obj;
					if (temp != null && temp.size() > 0) {
						showList.addAll(temp);
						adapter.notifyDataSetChanged();
						DialogUtils.disProgress(TAG);
					} else {
						DialogUtils.showMessage(mContext,
								getString(R.string.lb_search_result_isempty));
					}
					break;
				default:
					DialogUtils.showMessage(mContext,
							getString(R.string.lb_search_result_isempty));
					break;
				}
			} else {
				DialogUtils.showMessage(mContext, getString(R.string.lb_search_result_isempty));
			}
		}

	};

	private void searchFriend(final String keyword) {
		showList.clear();
		adapter.notifyDataSetChanged();
		// With an empty keyword or no source contacts no search runs, and the list stays empty
		// with no message.
		if (!StringUtils.isEmpty(keyword) && srcList != null && srcList.size() > 0) {
			HttpUtil.getInstance().getExecutorService().execute(new Runnable() {
				@Override
				public void run() {
					List<Contact> temp = new ArrayList<Contact>();
					// Matching is a case-sensitive substring test on nm or spelling; the keyword
					// "an" matches a spelling of "zhang".
					for (Contact m : srcList) {
						if ((!StringUtils.isEmpty(m.getNm()) && m.getNm().indexOf(keyword) > -1)
								|| (!StringUtils.isEmpty(m.getSpelling())
										&& m.getSpelling().indexOf(keyword) > -1)) {
							temp.add(m);
						}
					}
					if (temp.size() > 0) {
						// Results are handed to the Handler instead of changing showList and the
						// adapter from the executor thread.
						searchFriendHandler.obtainMessage(0, temp).sendToTarget();
					} else {
						searchFriendHandler.obtainMessage(1, null).sendToTarget();
					}
				}
			});
		}
	}

	private void searchMember(final String keyword) {
		// Needs a connection, a group and a group number; otherwise msg_err_600 is shown.
		if (mApp.isNetworkConnected() && gp != null && gp.getGno() != null) {
			RequestParams params = new RequestParams(
					getString(R.string.http_service_url) + "/god/group/325168");
			params.addBodyParameter("gno", gp.getGno());
			// Only the first page of members filtered by nm is requested; further pages are never
			// fetched here.
			params.addBodyParameter("pn", "1");
			params.addBodyParameter("nm", keyword);
			// A new dialog is shown for each search, and its dismiss listener cancels that
			// request.
			progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
			setProgressDialogDismissListen();
			HttpUtil.getInstance().HttpPost(params, searchHandler, null, this);
		} else {
			DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
		}
	}

	Handler searchHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only a what of 0 with a non-empty body is parsed; other messages just close the
			// dialogs.
			if (msg != null && msg.obj != null && !StringUtils.isEmpty(msg.obj.toString())) {
				switch (msg.what) {
				case 0:
					GpMember member = GpMember.fromJson(msg.obj.toString());
					if (member != null) {
						List<Contact> temp = member.getMem();
						if (temp != null && temp.size() > 0) {
							// Replaces the current results with the returned members.
							showList.clear();
							showList.addAll(temp);
							adapter.notifyDataSetChanged();
						} else {
							DialogUtils.ShowConfirmDialog(mContext,
									getString(R.string.lb_search_result_isempty));
						}
					} else {
						break;
					}
					break;
				}
			}
			// Both the dialog tracked under TAG and the one in the field are closed after each
			// reply.
			DialogUtils.disProgress(TAG);
			progressDialog.dismiss();
		}
	};

	private void setProgressDialogDismissListen() {
		if (progressDialog != null) {
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (canceable != null) {
						canceable.cancel();
						canceable = null;
					}
				}
			});
		}
	}

	@Override
	public void onFail(RequestParams params, Handler handler, RespData re) {
		DialogUtils.disProgress(TAG);
		DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
	}

	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData re) {
	}

	@Override
	public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
		// Stored so that dismissal or onDestroy can cancel this request.
		this.canceable = canceable;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		DialogUtils.disProgress(TAG);
		// Cancels any request still in flight when the screen is destroyed.
		if (canceable != null) {
			canceable.cancel();
			canceable = null;
		}
	}

}
