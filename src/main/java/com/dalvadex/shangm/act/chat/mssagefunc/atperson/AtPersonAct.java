/*
 * Shows a list of group members or friends from which the user picks one person to mention, paged
 * only when the caller marks the user as admin. onCreate reads the group and admin flag from the
 * intent, then loadDataHandler shows a progress dialog and starts either a paged member request or
 * a single friend request. Both responses arrive on Handlers that parse a GpMember and append its
 * entries to the list the adapter renders. In admin mode a scroll listener asks for the next page
 * near the end of the list, guarded by isloading and allPage, and the search button hands the
 * loaded list to AtPersonSearchAct.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.atperson;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class AtPersonAct extends BaseAct implements HttpUtil.HttpCallBack {
	public static final String TAG = "AtPersonAct";
	private ListView lv_mems;
	private TextView tv_title;
	private ImageView iv_left;
	private LinearLayout ll_search;
	private AtPersonAdapter adapter;
	/**
	 * Read from the "isAdmin" extra; selects paged member loading over one-shot friend loading and
	 * is passed on to the search screen.
	 */
	public boolean isadmin = false;
	private SyLR gp;
	/**
	 * True while a member page request is outstanding so scrolling cannot start a second one;
	 * cleared by both handlers, onFail and dismissal of the progress dialog.
	 */
	private boolean isloading = false;
	/**
	 * The same instance is given to the adapter, so appending here and calling
	 * notifyDataSetChanged updates the list view; pages accumulate rather than replace.
	 */
	private List<Contact> list = new ArrayList<Contact>();
	/**
	 * 1-based page number sent as "pn"; after each member response it is overwritten with the page
	 * number the server reports.
	 */
	private int currenPage = 1;
	/**
	 * Handle for the in-flight request, received through getHttp and cancelled when the progress
	 * dialog is dismissed.
	 */
	org.xutils.common.Callback.Cancelable canceable;
	// 总页数
	private int allPage;
	/**
	 * 第一个可见item索引值
	 */
	private int visibleFirstIndex;
	/**
	 * 最后一个可见item索引值
	 */
	private int visibleLastIndex;

	private int visibCount;

	MyProgressDialog progressDialog;

	private String http_url;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_at_someone);
		// May be null if the extra is absent; both load methods check it before building a
		// request.
		gp = (SyLR) getIntent().getSerializableExtra("gp");
		isadmin = getIntent().getBooleanExtra("isAdmin", false);
		http_url = getString(R.string.http_service_url);
		initView();
		loadDataHandler();
	}

	void initView() {

		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_search = (LinearLayout) findViewById(R.id.iv_search_id);
		lv_mems = (ListView) findViewById(R.id.lv_mems);
		super.initView(getString(R.string.lb_please_chance_groupmember), tv_title, iv_left, null, this);
		adapter = new AtPersonAdapter(this, list);
		lv_mems.setAdapter(adapter);

		ll_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goToSearch();
			}
		});

		iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	void loadDataHandler() {
		// The dialog is shown before either load path, and every path, including its error
		// branches, closes it through DialogUtils.disProgress(TAG).
		progressDialog = DialogUtils.showProgress(TAG, mContext, "",
				false);
		if (isadmin) {
			loadDataForAdmid();
			// The listener is attached only in admin mode because only the member request is
			// paged.
			lv_mems.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						ImageLoader.getInstance().resume();
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						ImageLoader.getInstance().resume();
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						ImageLoader.getInstance().resume();
						break;
					}

					// Requests the next page when the last visible index is within two of the end,
					// more pages remain and nothing is loading. Example: 20 rows, visibleLastIndex
					// 19 is at least 18, so with currenPage 1 and allPage 3 page 2 is requested.
					if (visibleLastIndex >= list.size() - 2 && currenPage != allPage && !isloading) {
						currenPage++;
						loadDataForAdmid();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					visibleFirstIndex = firstVisibleItem;
					visibCount = visibleItemCount;
					// One less than the index of the last visible row: first 5 and count 8 give
					// 11, while the last visible row is 12.
					visibleLastIndex = visibleFirstIndex + visibCount - 2;
				}
			});
		} else {
			loadFriend();
		}
	}

	void loadDataForAdmid() {
		// Needs a connection, a group and a non-empty group number; otherwise the dialog is closed
		// and msg_err_1000 is shown.
		if (mApp.isNetworkConnected() && gp != null && !StringUtils.isEmpty(gp.getGno())) {
			RequestParams params = new RequestParams(http_url + "/god/group/325168");
			params.addBodyParameter("gno", gp.getGno());
			params.addBodyParameter("pn", String.valueOf(currenPage));
			// Set before posting so that dismissing the dialog cancels this request and clears
			// isloading.
			setProgressDialogDismissListen();
			isloading = true;
			// Passes this activity as the callback, so failures reach onFail and the cancel handle
			// reaches getHttp.
			HttpUtil.getInstance().HttpPost(params, admindDataHandler, null, this);
		} else {
			DialogUtils.disProgress(TAG);
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	void loadFriend() {
		if (mApp.isNetworkConnected()) {
			// Requires a group number and no load in progress; otherwise the dialog is closed and
			// msg_err_600 is shown.
			if (gp != null && gp.getGno() != null && !isloading) {
				RequestParams params = new RequestParams(http_url + "/god/group/553063");
				params.addBodyParameter("gno", gp.getGno());
				HttpUtil.getInstance().HttpPost(params, friendDataHandler, null, this);
			} else {
				DialogUtils.disProgress(TAG);
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
			}
		} else {
			DialogUtils.disProgress(TAG);
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	void goToSearch() {
		Intent intent = new Intent(mContext, AtPersonSearchAct.class);
		intent.putExtra("isAdmin", isadmin);
		intent.putExtra("gp", gp);
		// The loaded list travels as a Serializable extra; the search screen filters it locally in
		// friend mode.
		intent.putExtra("friend", (Serializable) list);
		startActivity(intent);
	}

	private Handler admindDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only a what of 0 with a non-empty body is parsed; anything else falls through to
			// clearing the loading state and the dialog.
			if (msg.what == 0 && msg.obj != null && !StringUtils.isEmpty(msg.obj.toString())) {
				switch (msg.what) {
				case 0:
					GpMember member = GpMember.fromJson(msg.obj.toString());
					// An error code of "0" marks success; the server's pn and pt then set the page
					// state used by the scroll check.
					if (!StringUtils.isEmpty(member.getError()) && member.getError().equals("0")) {
						currenPage = member.getPn();
						allPage = member.getPt();
						if (member.getMem() != null && member.getMem().size() > 0) {
							list.addAll(member.getMem());
							adapter.notifyDataSetChanged();
						}
					} else {
						DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
					}
					break;
				default:
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
					break;
				}
			}
			// Runs for every message so a later scroll can request the next page.
			isloading = false;
			DialogUtils.disProgress(TAG);
		}
	};

	private Handler friendDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null && msg.obj.toString() != null) {
				switch (msg.what) {
				case 0:
					GpMember member = GpMember.fromJson(msg.obj.toString());
					if (!StringUtils.isEmpty(member.getError()) && member.getError().equals("0")) {
						if (member.getMem() != null && member.getMem().size() > 0) {
							// The friend list arrives in one response, so its members are appended
							// once with no paging state.
							list.addAll(member.getMem());
							adapter.notifyDataSetChanged();
						}
					} else {
						DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
					}
					break;
				default:
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
					break;
				}
			}
			isloading = false;
			DialogUtils.disProgress(TAG);
		}
	};

	private void setProgressDialogDismissListen() {
		if (progressDialog != null) {
			// Dismissal cancels the pending request and releases the loading guard, so a dismissed
			// dialog does not leave paging blocked.
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (canceable != null) {
						canceable.cancel();
						canceable = null;
					}
					isloading = false;
				}
			});
		}
	}

	@Override
	public void onFail(RequestParams params, Handler handler, RespData re) {
		isloading = false;
		DialogUtils.disProgress(TAG);
		DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
	}

	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData re) {
	}

	@Override
	public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
		// Stored so the dismiss listener can cancel this request.
		this.canceable = canceable;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog kept in the field as well as the one tracked by DialogUtils under
		// TAG.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		DialogUtils.disProgress(TAG);
	}
}
