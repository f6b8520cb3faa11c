/*
 * Lists friend-related rows from the local database and lets the user accept pending friend
 * requests or add users. Unseen invites from NewInviteDAO go at the top of srcList, followed by
 * pages of 20 rows from PhoneContactsDAO; the list view's scroll listener loads the next page near
 * the end of the list. Accepting a request posts it over HTTP and handles the reply in
 * acceptHanlder. Accept or reject results from elsewhere arrive as local broadcasts in
 * LocalReceive. Both paths mark the affected row, delete its invite and send the same two refresh
 * broadcasts.
 */
package com.dalvadex.shangm.act.contact.newfriend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.contact.phonecontact.PhoneContactAct;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.db.NewInviteDAO;
import com.dalvadex.shangm.db.PhoneContactsDAO;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.phonecontacts.NewInvite;
import com.dalvadex.shangm.model.phonecontacts.PhoneContact;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.service.FriendsReceiveService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class NewFriendAct extends BaseAct implements HttpUtil.HttpCallBack {

    /**
     * Used as the log tag and as the key passed to DialogUtils when showing and dismissing the
     * progress dialog.
     */
    public static final String TAG = "NewFriendAct";
    NewFriendAdapter adapter;
    /**
     * Backing list shared with the adapter, so adapter positions index straight into it; it is
     * only appended to or cleared, never replaced.
     */
    List<PhoneContact> srcList;
    private ListView lv_new_contacts;
    /**
     * True while an accept request is in flight; item clicks are ignored until the reply arrives
     * or the progress dialog is dismissed.
     */
    private boolean isLoading = false;
    private MyProgressDialog progressDialog;
    /**
     * Handle for the in-flight HTTP request, supplied through getHttp, so that dismissing the
     * dialog or destroying the activity can cancel it.
     */
    private Callback.Cancelable canceable;
    /**
     * Page count derived from the new-friend total; 0 means not yet computed, or no rows.
     */
    private int pages = 0;
    /**
     * One-based index of the last page requested.
     */
    private int pageNo = 1;
    /**
     * Adapter index of the last visible row, updated on every scroll callback and read when the
     * scroll state changes.
     */
    private int visibleLastIndex = 0;

    private TextView tv_iv_red_id;
    private TextView tv_iv_red_note;
    private ImageView iv_left;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws at
        // runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_new_friend);
        initView();
    }

    public void initView() {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_title = (TextView) findViewById(R.id.tv_title);
        super.initView(getString(R.string.lb_new_friend), tv_title, iv_left, null, this);
        ll_new_friend = (LinearLayout) findViewById(R.id.ll_new_friend);
        rl_add_new_friend = (RelativeLayout) findViewById(R.id.rl_add_new_friend);
        lv_new_contacts = (ListView) findViewById(R.id.lv_new_contacts);

        tv_iv_red_id = (TextView) findViewById(R.id.tv_iv_red_id);
        tv_iv_red_note = (TextView) findViewById(R.id.tv_iv_red_note);

        // A non-empty cached tip replaces its label's text while the label is set to GONE; an
        // empty tip leaves the label as laid out.
        String tip2 = mApp.getCacheString("CONTACT_TIP2");
        String tip3 = mApp.getCacheString("CONTACT_TIP3");
        if (!StringUtils.isEmpty(tip2)) {
            tv_iv_red_id.setVisibility(View.GONE);
            tv_iv_red_id.setText(tip2);
        }
        if (!StringUtils.isEmpty(tip3)) {
            tv_iv_red_note.setVisibility(View.GONE);
            tv_iv_red_note.setText(tip3);
        }

        rl_add_new_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PhoneContactAct.class);
                startActivity(intent);
            }

        });
        ll_new_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(NewFriendAct.this, NewFriendSearchAct.class);
                startActivity(i);
            }
        });
        // The list is created before the adapter because the adapter is handed this same instance.
        srcList = new ArrayList<>();
        adapter = new NewFriendAdapter(mApp, this, srcList, new NewFriendListener());
        lv_new_contacts.setAdapter(adapter);

        lv_new_contacts.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int scrollState) {
                // All three scroll states resume the image loader, so none of them pause image
                // loading here.
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                        ImageLoader.getInstance().resume();
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        ImageLoader.getInstance().resume();
                        break;
                    case SCROLL_STATE_IDLE:
                        ImageLoader.getInstance().resume();

                        break;
                }
                // Runs on every state change. Example: with 20 rows loaded, 45 in the database
                // (pages 3) and last visible index 18, 18 >= 20 - 2 holds and 1 < 3, so page 2 is
                // loaded and appended.
                if (visibleLastIndex >= srcList.size() - 2 && pageNo < pages) {
                    ++pageNo;
                    showData();
                }

            }

            @Override
            public void onScroll(AbsListView view, int vFirstIndex, int vCount, int vTotal) {
                // Example: first visible 10 and 9 visible rows gives last index 18.
                visibleLastIndex = vFirstIndex + vCount - 1;
            }
        });

        // Registered here and unregistered in onDestroy; it only sees the two friend accept/reject
        // actions sent through LocalBroadcastManager.
        localReceiver = new LocalReceive();
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_FRIEND_ACCEPT");
        localFilter.addAction("com.dalvadex.shangm.action.ACTION_FRIEND_REJECT");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(localReceiver, localFilter);

        // Clears the guard and the list so the invites are read again, then loads invites plus
        // page 1.
        isLoadingNews = false;
        srcList.clear();
        showData();

        // Reports this screen opening to the trace service each time the view is initialised.
        Intent intent = new Intent(mContext, ClickActionTraceService.class);
        intent.putExtra("act", "TAP_ME");
        intent.putExtra("ext", "xdpy");
        mContext.startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Once set, it stays true until initView runs again, so invites are added at most once per
     * initialisation.
     */
    private boolean isLoadingNews = false;

    private void showData() {
        // Only the first call after initView adds the invites; later calls from scrolling append
        // database pages only.
        if (!isLoadingNews) {
            isLoadingNews = true;
            //先显示未看的最新的好友请求
            List<NewInvite> newInvites = NewInviteDAO.getNewInviteList(mApp.db);
            if (newInvites != null && newInvites.size() > 0) {
                for (int ii = 0; ii < newInvites.size(); ii++) {
                    PhoneContact contact = new PhoneContact();
                    contact.setRid(newInvites.get(ii).getRid());
                    contact.setDs(newInvites.get(ii).getDs());
                    contact.setImg(newInvites.get(ii).getImg());
                    contact.setNm(newInvites.get(ii).getNm());
                    contact.setNo(newInvites.get(ii).getNo());
                    contact.setTel(newInvites.get(ii).getTel());
                    contact.setOid(newInvites.get(ii).getOid());
                    contact.setSt(newInvites.get(ii).getSt());
                    // Marks each invite-derived row with dType 1; the paged rows from
                    // PhoneContactsDAO are added as returned.
                    contact.setdType(1);
                    srcList.add(contact);
                }
                adapter.notifyDataSetChanged();
            }
        }
        // Computed lazily and rounded up: a total of 45 gives 45 / 20 = 2 plus 1 for the remainder
        // of 5, so 3 pages. With no rows, pages stays 0 and the count is queried again on the next
        // call.
        if (pages == 0) {
            long total = PhoneContactsDAO.getNewFriendsCount(mApp.db);
            if (total > 0) {
                pages = (int) (total / 20);
                if (total % 20 > 0) {
                    ++pages;
                }
            }
        }

        // Page pageNo is appended after whatever is already in srcList, so invites stay on top and
        // earlier pages keep their positions.
        if (pages > 0 && pageNo <= pages) {
            List<PhoneContact> dbList = PhoneContactsDAO.getNewFriends(mApp.db, pageNo);
            if (dbList != null) {
                srcList.addAll(dbList);
                adapter.notifyDataSetChanged();
            }
        }
        // Each call schedules, one second later, removal of the RECOMMEND_FRIENDS config entry and
        // the two refresh broadcasts. A call from scrolling schedules it again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SyConfigDao.delete(mApp.db, "RECOMMEND_FRIENDS");
                Intent newFriendIntent = new Intent("com.dalvadex.shangm.action.ACTION_MAIN_NEW_FRINED_RM");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(newFriendIntent);
                Intent newFriendIntent2 = new Intent("com.dalvadex.shangm.action.ACTION_UPDATE_INVITE");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(newFriendIntent2);
            }
        }, 1000);//这个写1000毫秒

        adapter.notifyDataSetChanged();
    }

    /**
     * Handles the accept reply on the main thread. It first clears isLoading and the progress
     * dialog, so a failed or empty reply still unblocks clicks.
     */
    private Handler acceptHanlder = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            isLoading = false;
            DialogUtils.disProgress(TAG);
            // Only message code 0 with a body is parsed; a reply whose error field is "0" counts
            // as success.
            if (msg.what == 0 && msg.obj != null) {
                EntityData entityData = EntityData.fromJson(msg.obj.toString());
                if (entityData != null) {

                    if ("0".equals(entityData.getError())) {
                        // Uses the position saved by didAccept, since the message carries no row
                        // reference.
                        PhoneContact contact = srcList.get(pos);
                        if (contact != null) {
                            contact.setSt("Y");
                            adapter.notifyDataSetChanged();
                            NewInviteDAO.delNewInvite(mApp.db, contact.getOid());
                        }

                        // After success, starts FriendsReceiveService with action F2 and sends the
                        // same two refresh broadcasts that showData sends.
                        Intent intent = new Intent();
                        intent.setClass(mContext, FriendsReceiveService.class);
                        intent.putExtra("action", "F2");
                        mContext.startService(intent);

                        Intent newFriendIntent = new Intent("com.dalvadex.shangm.action.ACTION_MAIN_NEW_FRINED_RM");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(newFriendIntent);
                        Intent newFriendIntent2 = new Intent("com.dalvadex.shangm.action.ACTION_UPDATE_INVITE");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(newFriendIntent2);
                    }

                }
            }
        }
    };
    /**
     * Position of the row whose accept request is in flight; read back by acceptHanlder.
     */
    private int pos = 0;

    /**
     * Saves the position, posts the row's rid as reqid, and blocks further clicks until
     * acceptHanlder or the dialog's dismiss listener clears isLoading.
     */
    private void didAccept(int p) {
        pos = p;
        RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/friend/967258");
        params.addBodyParameter("reqid",
                srcList.get(p).getRid());

        progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
        // Must run after showProgress has assigned progressDialog, because the listener is only
        // attached when the dialog is non-null.
        setProgressDialogDismissListener();
        isLoading = true;
        HttpUtil.getInstance().HttpPost(params, acceptHanlder, null, this);
    }

    private void setProgressDialogDismissListener() {
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.i(TAG, "setOnDismissListener");
                    // Dismissing the dialog cancels any live request and frees the list for new
                    // clicks; canceable is nulled so it is not cancelled twice.
                    if (canceable != null && !canceable.isCancelled()) {
                        canceable.cancel();
                        canceable = null;
                    }
                    isLoading = false;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // On teardown the receiver is unregistered, any live request is cancelled and both dialog
        // references are dismissed so none outlive the activity.
        super.onDestroy();
        if (localReceiver != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(localReceiver);
        if (canceable != null && !canceable.isCancelled())
            canceable.cancel();
        if (progressDialog != null)
            progressDialog.dismiss();
        DialogUtils.disProgress(TAG);
    }

    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {

    }

    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {

    }

    @Override
    public void getHttp(Callback.Cancelable cancelable) {
        // HttpUtil hands over the request handle here; it is kept in canceable for cancellation.
        canceable = cancelable;
    }

    /**
     * 按钮事件监听器
     */
    class NewFriendListener implements NewFriendAdapter.INewFriendListener {
        @Override
        public void onItemClick(int position, String action, String reqId) {
            // Clicks are dropped while an accept is running or when the position is outside the
            // current list.
            if (isLoading)
                return;
            if (srcList == null || srcList.size() == 0 || srcList.size() <= position)
                return;
            if ("ADD".equals(action)) {
                // Kept so that LocalReceive can update this row when FriendInfoAct's outcome
                // arrives as a broadcast.
                tempContact = srcList.get(position);
                // reqId "N" (a handled request, a phone contact or a suggestion) adds the user at
                // once and, on success, joins a single chat. "Y" (a pending request) opens
                // FriendInfoAct with the row and reqId, where it is accepted or rejected.
                if ("N".equals(reqId)) {
                    LoadChatDataUtils.qjAddFri(mContext, tempContact.getOid(), new ActionCallbackListener<EntityData>() {
                        @Override
                        public void onSuccess(EntityData data) {
                            LoadChatDataUtils.jionInSingleChat(mContext, tempContact.getOid(), new ActionCallbackListener<SyLR>() {
                                @Override
                                public void onSuccess(SyLR data) {

                                }

                                @Override
                                public void onFailure(String errorEvent, String message) {

                                }
                            });
                        }

                        @Override
                        public void onFailure(String errorEvent, String message) {

                        }
                    });
                } else {
                    Intent intent = new Intent(mContext, FriendInfoAct.class);
                    intent.putExtra("oid", srcList.get(position).getOid());
                    intent.putExtra("request", reqId);
                    intent.putExtra("PhoneContact", srcList.get(position));
                    mContext.startActivity(intent);
                }
            } else if ("ACCEPT".equals(action)) {
                // ACCEPT posts the request directly from this screen instead of opening
                // FriendInfoAct.
                didAccept(position);
            }
        }
    }

    /**
     * Created and registered in initView.
     */
    private LocalReceive localReceiver;

    private LinearLayout ll_new_friend;
    private RelativeLayout rl_add_new_friend;
    /**
     * Last row tapped with action ADD; null until such a click happens.
     */
    private PhoneContact tempContact;

    /**
     * Both branches act on tempContact, not on a row named in the intent. With no earlier ADD tap,
     * only the broadcasts, the message and the refresh run.
     */
    protected class LocalReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reject marks the row "N" and deletes its invite by oid, but does not start
            // FriendsReceiveService, unlike the accept branch.
            if ("com.dalvadex.shangm.action.ACTION_FRIEND_REJECT".equals(intent.getAction())) {
                if (tempContact != null) {
                    tempContact.setSt("N");
                    NewInviteDAO.delNewInvite(mApp.db,tempContact.getOid());
                }
                Intent newFriendIntent = new Intent("com.dalvadex.shangm.action.ACTION_MAIN_NEW_FRINED_RM");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(newFriendIntent);
                Intent newFriendIntent2 = new Intent("com.dalvadex.shangm.action.ACTION_UPDATE_INVITE");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(newFriendIntent2);
                DialogUtils.showMessageCenter(mContext, "提交成功");
                adapter.notifyDataSetChanged();

            } else if ("com.dalvadex.shangm.action.ACTION_FRIEND_ACCEPT".equals(intent.getAction())) {
                // Accept mirrors acceptHanlder's success path: marks the row "Y", deletes the
                // invite, starts FriendsReceiveService with F2 and sends both refresh broadcasts.
                if (tempContact != null) {
                    tempContact.setSt("Y");
                    NewInviteDAO.delNewInvite(mApp.db,tempContact.getOid());
                }
                Intent intent2 = new Intent();
                intent2.setClass(mContext, FriendsReceiveService.class);
                intent2.putExtra("action", "F2");
                mContext.startService(intent2);

                Intent newFriendIntent = new Intent("com.dalvadex.shangm.action.ACTION_MAIN_NEW_FRINED_RM");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(newFriendIntent);
                Intent newFriendIntent2 = new Intent("com.dalvadex.shangm.action.ACTION_UPDATE_INVITE");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(newFriendIntent2);

                DialogUtils.showMessageCenter(mContext, "提交成功");
                adapter.notifyDataSetChanged();
            }
        }
    }
}
