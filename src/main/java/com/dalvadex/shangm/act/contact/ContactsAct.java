/*
 * Shows the user's contacts as a paged list with a letter side bar. onCreate starts the friend
 * service, reads the invite count and token type, then initView puts three header rows in place
 * through reloadMenu, binds the adapter and loads the first page through showData. Scrolling near
 * the end loads the next page, and the side bar jumps to the first row of a letter. A local
 * receiver, registered in initView and unregistered in onDestroy, changes showList in place when
 * friends are added or deleted, invites or remarks change, or a full reload is asked for.
 * showList, letterList, pages and pageNo are shared by all these paths.
 */
package com.dalvadex.shangm.act.contact;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.contact.addfriend.AddFriendsAct;
import com.dalvadex.shangm.act.contact.searchcontact.SearchContactAct;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.NewInviteDAO;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.service.FriendsReceiveService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.SideBar;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * @Description: 朋友联系人
 */

@SuppressLint("HandlerLeak")
public class ContactsAct extends BaseAct {

	public static final String TAG = "ContactsAct";

	public static final String TAG_NEW_FRIEND_CNT = "TAG_NEW_FRIEND_CNT"; // 新的好友数

	private TextView tv_title;
	private ImageView iv_right;
	private ImageView iv_left;

	View footView;
	private ListView srcListView;
	private ContactAdapter adapter;
	private List<Contact> showList;
	private boolean isFirst = false, showFootView;
	private ProgressBar progressBar;
	private TextView tv_count;
	private View view_d;

	/**
	 * pages is the page count worked out from the database total, pageNo is the last page loaded
	 * (1-based), and visibleLastIndex is the last visible list position from onScroll.
	 */
	private int pages = 0, pageNo = 1, visibleLastIndex = 0, nCount = 0;
	/**
	 * Holds the distinct sort letters of the loaded contacts. Strings containing "#" sort last and
	 * the rest sort alphabetically.
	 */
	List<String> letterList;
	private TextView tv_dialog;
	private SideBar sidebar;

	private LocalReceiver localReceiver;
	private String token_type = null;

	/**
	 * Set once pageNo has reached pages. The scroll listener clears it again after loading another
	 * page.
	 */
	private boolean isLoadAll = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fmt_main_contacts);
		// 启动服务-刷新新的朋友
		Intent friendIntent = new Intent(this, FriendsReceiveService.class);
		friendIntent.putExtra("action", "F1");
		startService(friendIntent);
		// The count is read before initView has created showList, so the header-row update below
		// only runs if showList already holds rows.
		nCount = (int) NewInviteDAO.getNewInviteCount(mApp.db);
		if (showList != null && showList.size() > 0) {
			Contact nf = showList.get(0);
			nf.setnCnt(nCount);
			adapter.notifyDataSetChanged();
		}

		if (letterList == null) {
			letterList = new ArrayList<String>();
		}

		// Paging must be reset before initView calls showData, because showData recounts the pages
		// only while pages is 0.
		pages = 0;
		pageNo = 1;
		visibleLastIndex = 0;
		LoginResponse loginResponse = LoginDao.getLoginInfo(mApp.db);
		// token_type stays null when there is no stored login or it has no token type.
		if (loginResponse != null && null != loginResponse.getToken_type()) {
			token_type = loginResponse.getToken_type();
		}
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		super.initView(getResources().getString(R.string.lb_my_contact), tv_title, iv_left, null, this);
		iv_right.setImageResource(R.drawable.ic_nav_add_friend);
		iv_left.setImageResource(R.drawable.title_bar_return_selector);
		iv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, AddFriendsAct.class);

				startActivity(i);
			}
		});
		
		iv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		srcListView = (ListView) findViewById(R.id.prlv_contacts);

		// The adapter keeps this same list, so rows added or removed later appear after
		// notifyDataSetChanged. The list must exist before reloadMenu adds the header rows to it.
		showList = new ArrayList<Contact>();

		reloadMenu();
		adapter = new ContactAdapter(mApp, this, showList, LoginDao.getOpenId(mApp.db));
		srcListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		srcListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				switch (scrollState) {
				// Image loading is resumed for each of the three scroll states.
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

				// Loads the next page once the last visible row is within two rows of the end. For
				// example, with 53 rows (3 headers plus 50 contacts), an index of 51 or more calls
				// showData for pageNo 2 if pages is at least 2.
				if (visibleLastIndex >= showList.size() - 2) {
					if (pageNo < pages) { // 判断是否需要加载
						pageNo++;
						showData();
						isLoadAll = false;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int vFirstIndex, int vCount, int vTotal) {
				// Works out the last visible position, for example first 40 and count 12 give 51.
				// It is only read when the scroll state changes.
				visibleLastIndex = vFirstIndex + vCount - 1;
			}

		});

		tv_dialog = (TextView) findViewById(R.id.tv_dialog);
		sidebar = (SideBar) findViewById(R.id.sidebar);
		sidebar.setTextView(tv_dialog);
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if (!StringUtils.isEmpty(s)) {
					// 该字母首次出现的位置
					int position = adapter.getPositionForSection(s.charAt(0));
					// getPositionForSection gives -1 when no row has that letter, and then the
					// list is left where it is.
					if (position != -1) {
						srcListView.setSelection(position);
					}
				}
			}
		});

		// 打开搜索
		findViewById(R.id.iv_search_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent searchIntent = new Intent(mContext, SearchContactAct.class);
				startActivity(searchIntent);
			}
		});

		showData();

		// The receiver must be registered after showList and the adapter exist, because every
		// branch in it uses them.
		localReceiver = new LocalReceiver();
		IntentFilter locfilter = new IntentFilter();
		locfilter.addAction("com.dalvadex.shangm.action.ACTION_EDIT_HEADIMG");
		locfilter.addAction("com.dalvadex.shangm.action.ACTION_DELETE_FRIEND");
		locfilter.addAction("com.dalvadex.shangm.action.ACTION_ADD_FRIEND");
		locfilter.addAction("com.dalvadex.shangm.action.ACTION_UPDATE_INVITE");
		locfilter.addAction("com.dalvadex.shangm.action.ACTION_CONTACTS_RELOAD");
		locfilter.addAction("com.dalvadex.shangm.action.ACTION_REMARK_NOTE");
		locfilter.setPriority(Integer.MAX_VALUE);
		LocalBroadcastManager.getInstance(mContext).registerReceiver(localReceiver, locfilter);

		// 初始化字母列表
		if (letterList == null) {
			letterList = new ArrayList<String>();
		}
	}

	/**
	 * Refreshes the "new friends" header row, works out the page count once, then appends page
	 * pageNo and updates letterList. It adds the footer once the last page has been loaded.
	 */
	private void showData() {

		if (showList != null && showList.size() > 0) {
			Log.i(TAG, "rest");
			Contact nf = showList.get(0);
			nf.setnCnt((int) NewInviteDAO.getNewInviteCount(mApp.db));
			// With no pending invites, a non-empty RECOMMEND_FRIENDS config value still gives the
			// header row a count of 1.
			if (nf.getnCnt() == 0) {
				String val = SyConfigDao.getData(mApp.db, "RECOMMEND_FRIENDS");
				if (!StringUtils.isEmpty(val)) {
					nf.setnCnt(1);
				}
			}
			nf.setTip1(mApp.getCacheString("CONTACT_TIP1"));
			nf.setIcon(mApp.getCacheString("CONTACT_ICON"));
			adapter.notifyDataSetChanged();
		}

		if (pages == 0) {
			long total = ContactDao.getAllContactsCount(mApp.db);
			if (total > 0) {
				// Rounds up to whole pages of 50. For example, 120 contacts give 120/50 = 2 with a
				// remainder of 20, so 3 pages. With 0 contacts pages stays 0 and is recounted on
				// the next call.
				pages = (int) (total / 50);
				if ((total % 50) > 0) {
					pages = pages + 1;
				}
			}
		}

		if (pages > 0) {
			// 获取联系人
			if (pageNo <= pages) {

				List<Contact> dbList = ContactDao.getPageContacts(mApp.db, pageNo);

				if (dbList != null && dbList.size() > 0) {
					showList.addAll(dbList);
					for (Contact contact : dbList) {
						if (!letterList.contains(contact.getSortLetters())) {
							letterList.add(contact.getSortLetters());
						}
					}

					LoginUser user = UserProfileDao.getLoginUserInfo(mApp.db);
					if (showList != null && showList.size() > 3 && null != user) {
						if (!StringUtils.isEmpty(user.getUoid())) {
							// reloadMenu already placed the user's own contact at index 2, so the
							// search starts at 3. It removes only the user's duplicate entry that
							// arrives with the contact pages.
							for (int ii = 3; ii < showList.size(); ii++) {
								if (user.getUoid().equals(showList.get(ii).getOid())) {
									showList.remove(ii);
									break;
								}
							}
						}
					}

					Collections.sort(letterList, new Comparator<String>() {
						@Override
						public int compare(String lhs, String rhs) {
							if (lhs.contains("#")) {
								return 1;
							} else if (rhs.contains("#")) {
								return -1;
							}
							return lhs.compareTo(rhs);
						}
					});
					adapter.notifyDataSetChanged();
				}
			}
		}

		// With no contacts, pages is 0 and pageNo is 1, so the footer is still added and shows a
		// count of 0.
		if (pageNo >= pages) {
			isLoadAll = true;
			addFootView();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the progress dialog tagged with TAG, which the reload branch also dismisses.
		DialogUtils.disProgress(ContactsAct.TAG);
		if (localReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(localReceiver);
		}
	}

	/**
	 * Appends the header rows that always come before the contacts: dType 1 for new friends, dType
	 * 2 for group chat, and dType 3 for the user's own contact. The last one is added only on page
	 * 1 and only when both the profile and a matching contact exist. All of them get empty sort
	 * letters.
	 */
	private void reloadMenu() {

		Contact newFriend = new Contact();
		newFriend.setdType(1);
		newFriend.setNm(getString(R.string.lb_new_friend));
		newFriend.setSortLetters("");
		newFriend.setTip1(mApp.getCacheString("CONTACT_TIP1"));
		newFriend.setIcon(mApp.getCacheString("CONTACT_ICON"));

		showList.add(newFriend);

		Contact groupList = new Contact();
		groupList.setdType(2);
		groupList.setNm(getString(R.string.lb_group_chat));
		groupList.setSortLetters("");
		showList.add(groupList);

		// 获取个人name
		LoginUser user = UserProfileDao.getLoginUserInfo(mApp.db);
		if (1 == pageNo && null != user) {
			Contact me = ContactDao.getContactByOid(mApp.db, user.getUoid());
			if (me != null) {
				me.setSortLetters("");
				me.setdType(3);
				me.setSortLetters("");
				showList.add(me);
			}
		}
	}

	/**
	 * Replaces any earlier footer, so repeated calls after a reload still leave a single footer.
	 * The footer shows the database total of contacts followed by the unit string, and only while
	 * isLoadAll is set.
	 */
	public void addFootView() {
		if (showList != null) {
			if (isLoadAll) {
				srcListView.removeFooterView(footView);
				footView = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_foot_contact_total_count,
						srcListView, false);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				tv_count = (TextView) footView.findViewById(R.id.pull_to_refresh_text);
				view_d = (View) footView.findViewById(R.id.view_d);
				view_d.setVisibility(View.VISIBLE);
				progressBar = (ProgressBar) footView.findViewById(R.id.pull_to_refresh_progress);
				progressBar.setVisibility(View.INVISIBLE);
				Long count = ContactDao.getAllContactsCount(mApp.db);
				tv_count.setText(count + getString(R.string.lb_unit_contact));
				footView.setLayoutParams(params);
				srcListView.addFooterView(footView);
			}
		}
	}

	private class LocalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Removes the first row whose oid matches, then stops.
			if ("com.dalvadex.shangm.action.ACTION_DELETE_FRIEND".equals(intent.getAction())) {
				String oid = intent.getStringExtra("oid");
				if (!StringUtils.isEmpty(oid)) {
					if (showList != null && showList.size() > 0) {
						for (int ii = 0; ii < showList.size(); ii++) {
							if (oid.equals(showList.get(ii).getOid())) {
								showList.remove(ii);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			} else if ("com.dalvadex.shangm.action.ACTION_ADD_FRIEND".equals(intent.getAction())) {
				String oid = intent.getStringExtra("oid");
				if (!StringUtils.isEmpty(oid)) {
					// Contacts without a sort letter are ignored, so a new row can never match the
					// header rows, whose sort letters are empty.
					Contact cc = ContactDao.getContactByOid(mApp.db, oid);
					if (cc != null && !StringUtils.isEmpty(cc.getSortLetters())) {
						boolean isDid = false;
						if (showList != null && showList.size() > 0) {

							// A contact that is already listed only triggers a refresh, which
							// avoids adding a duplicate.
							for (int ii = 0; ii < showList.size(); ii++) {
								if (oid.equals(showList.get(ii).getOid())) {
									adapter.notifyDataSetChanged();
									return;
								}
							}

							// Inserts the contact before the first row with the same letter, so it
							// joins that letter's group. If no row has that letter, it is appended
							// at the end below.
							for (int ii = 0; ii < showList.size(); ii++) {
								if (cc.getSortLetters().equals(showList.get(ii).getSortLetters())) {
									showList.add(ii, cc);
									adapter.notifyDataSetChanged();
									isDid = true;
									break;
								}
							}
						}

						// 没找到合适的排列
						if (!isDid) {
							showList.add(cc);
							adapter.notifyDataSetChanged();
						}

						// 添加到新的字母
						if (!letterList.contains(cc.getSortLetters())) {
							letterList.add(cc.getSortLetters());
						}

						Collections.sort(letterList, new Comparator<String>() {
							@Override
							public int compare(String lhs, String rhs) {
								if (lhs.contains("#")) {
									return 1;
								} else if (rhs.contains("#")) {
									return -1;
								}
								return lhs.compareTo(rhs);
							}
						});
					}
				}
			} else if ("com.dalvadex.shangm.action.ACTION_UPDATE_INVITE".equals(intent.getAction())) {
				// Applies the same invite-count rule to header row 0 as showData does.
				if (showList != null && showList.size() > 0) {
					Contact nf = showList.get(0);
					nf.setnCnt((int) NewInviteDAO.getNewInviteCount(mApp.db));
					if (nf.getnCnt() == 0) {
						String val = SyConfigDao.getData(mApp.db, "RECOMMEND_FRIENDS");
						if (!StringUtils.isEmpty(val)) {
							nf.setnCnt(1);
						}
					}
					adapter.notifyDataSetChanged();
				}
			} else if ("com.dalvadex.shangm.action.ACTION_CONTACTS_RELOAD".equals(intent.getAction())) {
				// The list is rebuilt from the header rows, and then the first page is loaded
				// again.
				DialogUtils.disProgress(ContactsAct.TAG);
				showList.clear();
				// Setting pages to 0 makes showData count the contacts again, and setting pageNo
				// to 1 lets reloadMenu add the user's own row.
				pages = 0;
				pageNo = 1;
				reloadMenu();
				showData();
			} else if ("com.dalvadex.shangm.action.ACTION_REMARK_NOTE".equals(intent.getAction())) {
				String ood = intent.getStringExtra("oid");
				String name = intent.getStringExtra("name");
				// Reads the contact again from the database, stores the new note on it, and copies
				// that note onto the matching shown row.
				for (int ii = 0; ii < showList.size(); ii++) {
					if (ood.equals(showList.get(ii).getOid())) {
						Contact cbb = ContactDao.getContactByOid(mApp.db, ood);
						cbb.setNote(name);
						ContactDao.saveContactFriendNote(mApp.db, cbb);
						showList.get(ii).setNote(cbb.getNote());
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}

		}
	}
}
