/*
 * Shows the phone book as a paged, letter-indexed list and keeps a local copy of it in step with
 * the device. On creation it reads contacts from the local database 20 at a time into showList,
 * which the adapter shares, and fills the side bar with their sort letters. Once READ_CONTACTS is
 * held, an AsyncQueryHandler reads phone rows newer than the stored ones. SaveTask then stores
 * valid mobiles off the main thread, and the joined numbers are posted to the server. The reply's
 * matched friends are saved, paging state is reset and the list is rebuilt from page one.
 */
package com.dalvadex.shangm.act.contact.phonecontact;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.contact.phonecontact.search.PhoneContactSearchAct;
import com.dalvadex.shangm.act.qrc.RichScanAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.PhoneContactsDAO;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.model.AppConfig;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.phonecontacts.MatchPhoneContactReponse;
import com.dalvadex.shangm.model.phonecontacts.PhoneContact;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.SideBar;
import com.dalvadex.shangm.utils.SortUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 手机通讯录
 */
public class PhoneContactAct extends BaseAct implements HttpUtil.HttpCallBack {

	/**
	 * Also used as the key under which the progress dialog is shown in updatePhoneContacts and
	 * dismissed in onQueryComplete.
	 */
	public static final String TAG = "PhoneContactAct";
	private TextView tv_title;
	private ImageView iv_left;

	private LinearLayout ll_phone_search; // 搜索

	private ListView lv_phone_contacts;
	private PhoneContactAdapter adapter;
	private org.xutils.common.Callback.Cancelable canceable;

	/**
	 * Distinct sort letters gathered across every loaded page, kept sorted, and copied into the
	 * side bar labels by showData.
	 */
	private List<String> letterList;// 位置
	private SideBar sidebar;
	TextView tv_dialog;

	private List<PhoneContact> showList;

	/**
	 * Zero means "not yet counted": showData recomputes it from the row count only while it is 0,
	 * so a reload must set it back to 0.
	 */
	private int pages = 0;// 通讯录总页数
	private int pageNo = 1;// 当前页
	/**
	 * Written by onScroll and read by onScrollStateChanged to decide when the next page is due.
	 */
	private int visibleLastIndex = 0; // 最后的可视条目的索引
	private LocalContactAsyncQueryHandler queryHandler; // 手机通讯录
	private MyProgressDialog progressDialog;
    private android.app.AlertDialog permissionDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_phone_contacts);
		initView();
	}

	/**
	 * The adapter and listeners are set up before the first showData call, so rows already in the
	 * database appear before any phone book import has run.
	 */
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		super.initView(getString(R.string.lb_phone_contact), tv_title, iv_left,
				null, this);

		ll_phone_search = (LinearLayout) findViewById(R.id.ll_phone_search);
		tv_dialog = (TextView) findViewById(R.id.tv_dialog);

		lv_phone_contacts = (ListView) findViewById(R.id.lv_phone_contacts);
		sidebar = (SideBar) findViewById(R.id.sidebar);
		// Starts with no labels; showData fills them once a page with sort letters is loaded.
		sidebar.setLabels(new String[] {});

		showList = new ArrayList<PhoneContact>();
		adapter = new PhoneContactAdapter(mApp, PhoneContactAct.this, showList);
		lv_phone_contacts.setAdapter(adapter);
		sidebar.setTextView(tv_dialog);

		if (letterList == null) {
			letterList = new ArrayList<>();
		}

		// 首字母监听
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// Jumps to the first row whose sort letter starts with the touched
						// character; -1 means no row in that group, so the list stays where it is.
						if (!StringUtils.isEmpty(s)) {
							int position = adapter.getPositionForSection(s
									.charAt(0));
							if (position != -1) {
								lv_phone_contacts.setSelection(position);
							}
						}
					}
				});

		// 搜索
		ll_phone_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, PhoneContactSearchAct.class);
				startActivity(i);
			}
		});

		lv_phone_contacts.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				// Every scroll state resumes the image loader, so image loading is never left
				// paused by this listener.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					ImageLoader.getInstance().resume();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					ImageLoader.getInstance().resume();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					ImageLoader.getInstance().resume();
					break;
				}
				// 滑到底部时加载下一页
				if (visibleLastIndex >= showList.size() - 2 && pageNo < pages) {
					// Runs when scrolling changes state and the last visible row is within two of
					// the end. For example, with 20 rows loaded, a visibleLastIndex of 18 moves to
					// page 2 and appends it.
					pageNo++;
					showData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int vFirstIndex,
					int vCount, int vTotal) {
				// Index of the last visible row. For example, first row 10 with 8 rows visible
				// gives 17.
				visibleLastIndex = vFirstIndex + vCount - 1;
			}
		});
		
		
		showData();
		
		// With the permission already held, the import starts at once. From Android M it is
		// requested with code 7, which onRequestPermissionsResult handles. Below M, the settings
		// dialog is shown instead.
		if (PermissionUtils.checkPermissionContacts(this)) {
	        updatePhoneContacts();
	    } else {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	            String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};
	            requestPermissions(permissions, 7);
	        }else{
	            toPermissionSettingDialog(mContext, getString(R.string.lb_permission_contacts));
	        }
	    }

		// 添加一条点击行为统计
		Intent intent2 = new Intent(mContext, ClickActionTraceService.class);
		// Records a tap event through the trace service, using fixed act and ext values.
		intent2.putExtra("act", "TAP_ME");
		intent2.putExtra("ext", "txllxr");
		mContext.startService(intent2);
	}

	
	/**
	 * Inserts an empty raw contact to obtain an id, then loops 5050 times adding name, phone and
	 * email data rows. values is cleared between inserts so each row carries only its own columns.
	 */
	public void testAddContacts (){
		//加入联系人
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		ContentResolver resolver = MyApp.getContext().getContentResolver();
		ContentValues values = new ContentValues();
		long contactId = ContentUris.parseId(resolver.insert(uri, values));
		for(int i=0;i<5050;i++){
		    uri = Uri.parse("content://com.android.contacts/data");
		    values.put("raw_contact_id", contactId+i);
		    //对应关系
		    values.put("mimetype", "vnd.android.cursor.item/name");
		    //内容
		    values.put("data2", "zhi"+i);
		    resolver.insert(uri, values);
		    values.clear();
		    values.put("raw_contact_id", contactId+i);
		    values.put("mimetype", "vnd.android.cursor.item/phone_v2");
		    values.put("data2", i);
		    values.put("data1", "13800000000");
		    resolver.insert(uri, values);
		    values.clear();
		    values.put("raw_contact_id", contactId+i);
		    values.put("mimetype", "vnd.android.cursor.item/email_v2");
		    values.put("data2", i);
		    values.put("data1", "test.user@mail.example");
		    resolver.insert(uri, values);
		}
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked, since only READ_CONTACTS is requested. A grant here
		// starts the phone book import.
		if (grantResults.length > 0 && requestCode == 7) {
	        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
	        	toPermissionSettingDialog(mContext, getString(R.string.lb_permission_contacts));
	        } else {
	        	updatePhoneContacts();
	        }
	    }
	}
	

	/**
	 * 页面展示用户
	 */
	public void showData() {

		// 第一次执行方法,按每页20条计算总页数
		if (pages == 0) {

			// The page count is rounded up. For example, 45 rows gives 45 / 20 = 2, plus 1 for the
			// remainder 5, so 3 pages. An empty table leaves pages at 0, and nothing is shown.
			long total = PhoneContactsDAO.getAllContactsCount(mApp.db);
			if (total > 0) {
				pages = (int) (total / 20);
				if (total % 20 > 0) {
					pages = pages + 1;
				}

			}
		}

		// Each call appends exactly one page, so after a reset the calls must come with pageNo
		// rising from 1.
		if (pages > 0 && pageNo <= pages) {
			List<PhoneContact> dbList = PhoneContactsDAO.getPageContacts(
					mApp.db, pageNo);
			if (dbList != null && dbList.size() > 0) {
				showList.addAll(dbList);
				// 封装内容

				for (PhoneContact c : dbList) {

					// Letters are collected from the new page only, duplicates are skipped, and
					// the whole set is sorted again before it is handed to the side bar.
					if (c.getSortLetters() != null
							&& !letterList.contains(c.getSortLetters()))
						letterList.add(c.getSortLetters());
				}

				Collections.sort(letterList);
				String[] a = new String[letterList.size()];
				for (int i = 0; i < letterList.size(); i++) {

					a[i] = letterList.get(i);
				}

				sidebar.setLabels(a);
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * The query handler is created once and reused. The progress dialog stays up until the
	 * contacts query returns.
	 */
	protected void updatePhoneContacts() {
		if (queryHandler == null) {
			queryHandler = new LocalContactAsyncQueryHandler(getContentResolver());
		}

		progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);

		asyncQueryContact();
	}

	private void asyncQueryContact() {
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = { ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
		// Makes the import incremental: only phone rows whose _ID exceeds the value from
		// findMaxPhoneContact are read, in ascending _ID order.
		long existedId = PhoneContactsDAO.findMaxPhoneContact(mApp.db);
		queryHandler.startQuery(0, this, uri, projection, ContactsContract.CommonDataKinds.Phone._ID + " >?", new String[] { String.valueOf(existedId) }, ContactsContract.CommonDataKinds.Phone._ID + " asc");
	}

	protected void commitPhoneContacts(String mobiles) {
		// When SaveTask found no valid mobile, the string is empty and nothing is posted, so the
		// handler below never runs and the list is not reloaded.
		if (mobiles != null && mobiles.length() > 0) {
			RequestParams params = new RequestParams(getResources().getString(R.string.http_ssl_service_url) + "/god/friend/722907");
			params.addBodyParameter("mobiles", mobiles);
			HttpUtil.getInstance().HttpPost(params, commitPhoneContactsHandler, null, this);
		}
		
	}
	

	/**
	 * Runs on the main thread with the server reply. Whether or not the reply parses, paging is
	 * reset and the list is rebuilt from page one, so newly saved contacts still appear.
	 */
	protected Handler commitPhoneContactsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null && msg.what == 0) {
				MatchPhoneContactReponse conRes = MatchPhoneContactReponse.fromJson(msg.obj.toString());
				if (conRes != null && conRes.getMatchFriends() != null && conRes.getMatchFriends().size() > 0) {
					for (int ii = 0; ii < conRes.getMatchFriends().size(); ii++) {
						PhoneContactsDAO.savePhoneContact(mApp.db, conRes.getMatchFriends().get(ii));
					}
				
					// The flag and the local broadcast are sent only when at least one friend
					// matched.
					AppConfig appConfig = new AppConfig();
					appConfig.setConfKey("RECOMMEND_FRIENDS");
					appConfig.setConfVal("1");
					SyConfigDao.save(mApp.db, appConfig);	
					//推荐好友到未读标签
					Intent newFriendIntent = new Intent("com.dalvadex.shangm.action.ACTION_MAIN_NEW_FRINED_ADD");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(newFriendIntent);
				}
				
			}
			pages = 0;
			pageNo = 1;
			showList.clear();
			showData();
		}
	};

	@SuppressLint("HandlerLeak")
	protected class LocalContactAsyncQueryHandler extends AsyncQueryHandler {
		public LocalContactAsyncQueryHandler(ContentResolver cr) { super(cr); }
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A null or empty cursor saves and posts nothing. The dialog is dismissed as soon as
			// the query returns, before SaveTask has finished.
			if (cursor != null && cursor.getCount() > 0) {
				new SaveTask(cursor).execute();
			}
			DialogUtils.disProgress(TAG);
			super.onQueryComplete(token, cookie, cursor);
		}
	}

	/**
	 * Saves the queried rows off the main thread and returns their numbers for
	 * commitPhoneContacts.
	 */
	class SaveTask extends AsyncTask<Object, Object, String> {
		Cursor cursor;

		SaveTask(Cursor cursor) {
			this.cursor = cursor;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Object... params) {
			StringBuffer sb = new StringBuffer();
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				// Column indexes follow the projection: 0 is _ID, 1 is DISPLAY_NAME and 2 is
				// NUMBER. Each kept row is stored with isFriend "N", dType 2 and computed sort
				// letters. Its number is appended with a trailing comma, so two matches give
				// "a,b,".
				String phone = StringUtils.extactMobile(cursor.getString(2));
				if (phone != null && StringUtils.isMobilePhone(phone)) {
					PhoneContact mContact = new PhoneContact();
					mContact.setName(cursor.getString(1));
					mContact.setTel(phone);
					mContact.setIsFriend("N");
					mContact.setContactId(cursor.getLong(0));
					mContact.setdType(2);
					SortUtil.sortLocalLetter(mContact);

					PhoneContactsDAO.savePhoneContact(mApp.db, mContact);
					sb.append(mContact.getTel()).append(",");
				}
			}
			return sb.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread once the save loop is done, so the upload starts only after
			// every row is stored.
			commitPhoneContacts(result);
		}

		@Override
		protected void onProgressUpdate(Object... values) {}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (canceable != null && !canceable.isCancelled()) {
			canceable.cancel();
		}
	}

	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData obj) {}

	@Override
	public void onFail(RequestParams params, Handler handler, RespData error) {}

	@Override
	public void getHttp(org.xutils.common.Callback.Cancelable cancelable) {}


    /**
     * The dialog is built once and reused across calls. show() comes before the window content is
     * replaced with the custom layout. The confirm button dismisses it and opens RichScanAct.
     */
    @Override
    public void showPermissionDialog(final Context mContext,String tip) {

        if (mContext != null) {
            if (permissionDialog == null) {
                permissionDialog = new android.app.AlertDialog.Builder(mContext).create();
            }
            permissionDialog.show();
            permissionDialog.getWindow().setContentView(R.layout.dialog_pull_ts_data_confirm);

            TextView tv_content = (TextView) permissionDialog.findViewById(R.id.tv_content);
            tv_content.setText(tip);
            TextView tv_sure = (TextView) permissionDialog.getWindow().findViewById(R.id.tv_sure);
            tv_sure.setText(mContext.getString(R.string.lb_ts_pull_adialog_ok));
            tv_sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();
                    Intent intent = new Intent(mContext, RichScanAct.class);
                    mContext.startActivity(intent);

                }

            });
        }
    }
}
