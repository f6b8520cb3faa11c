/*
 * Lets the user pick contacts either to add to an existing group or, when opened from a single
 * chat, to start a new group chat that includes the chat partner. Contacts are read from the local
 * database through ContactDao; when none are stored, the friend list is fetched from the server,
 * saved by LoadHandler and then redrawn. showData removes existing group members and, in
 * single-chat mode, the partner, then sorts by pinyin and binds AddMenAdapter. The selection lives
 * in imgMap keyed by oid and is toggled by changeFriend, both locally and from the search screen's
 * broadcast. The add button joins the selected oids and posts them to the add-member or
 * create-group URL, and isLoading allows only one request at a time.
 */
package com.dalvadex.shangm.act.chat.setting.gpsetting.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.AppDao;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.TimeStamp;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.contacts.ContactResp;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.group.setting.GpInfo;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.utils.CharacterParser;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.PinyinComparator;
import com.dalvadex.shangm.utils.SideBar;
import com.dalvadex.shangm.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * Implements HttpUtil.HttpCallBack so HttpUtil can hand back the cancelable request through
 * getHttp and report success or failure through onSuccess and onFail.
 */
public class AddMemListAct extends BaseAct implements HttpUtil.HttpCallBack {

    public static final String TAG = "AddMemListAct";
    LoginUser user;
    private TextView tv_title, tv_right;
    private ImageView iv_right, iv_left;

    DisplayImageOptions head_options;
    private ListView lv;
    private LinearLayout ll_head;
    AddMenAdapter adapter;
    List<Contact> showList;
    LayoutInflater inflater;
    SyLR gp;
    RequestParams params;

    private ImageLoader mLoader;
    private SideBar sidebar;
    private TextView tv_dialog;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    /**
     * Current selection as oid to the avatar view shown in ll_head. Its key set is what getOids
     * sends and what goToSearch passes on, so a contact is selected exactly while its oid is a key
     * here.
     */
    Map<String, View> imgMap;
    private List<Contact> mems;
    private String http_url;
    /**
     * Timestamp stored for the friend-list URL. It is sent as "lts" only when non-empty and is
     * replaced whenever a response carries a new one.
     */
    private String lts;
    private GpInfo gpInfo;
    /**
     * Guards against overlapping requests. It is set before each POST and cleared by the handlers,
     * onFail, the progress dialog's dismiss listener or the delayed step in saveGpData.
     */
    private boolean isLoading = false;
    private LinearLayout ll_search;
    /**
     * Oids of the group's current members taken from gpInfo. Values repeat the keys and only
     * containsKey and keySet are used.
     */
    private Map<String, String> existMem;
    MyReceive myReceiver;
    MyProgressDialog progressDialog;
    private boolean isSingleChat = false;
    /**
     * Oid of the contact whose gno equals the single chat's gno. It is found in showData, and
     * getOids appends it together with the user's own openId.
     */
    private String singleOid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_mem_list);
        http_url = getString(R.string.http_service_url);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        mLoader = ImageLoader.getInstance();
        head_options = ImageUtil.getHeadFOptionsInstance();
        // Either extra may be absent. A null gpInfo means no contact is excluded as an existing
        // member, and a null gp keeps the screen out of single-chat mode.
        gpInfo = (GpInfo) getIntent().getSerializableExtra("gpInfo");
        gp = (SyLR) getIntent().getSerializableExtra("gp");
        if (gp != null) {
            // A tp of "10" switches the screen to single-chat mode, so the add button creates a
            // group instead of adding members.
            if ("10".equals(gp.getTp())) {
                isSingleChat = true;
            }
        }
        inflater = LayoutInflater.from(mContext);
        initView();
    }

    void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_right = (TextView) findViewById(R.id.tv_right);
        super.initView(getString(R.string.lb_add_new_mem), tv_title, iv_left, null, this);
        iv_right.setVisibility(View.GONE);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.lb_add));
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getOids already appends the user's own openId and the partner's oid in this
                // mode, so the new group always contains both of them.
                if (isSingleChat) {//由单聊创建群聊
                    createGroupChat(getOids());

                } else {//群聊添加成员
                    addMem(getOids());
                }


            }
        });
        lv = (ListView) findViewById(R.id.lv);
        ll_head = (LinearLayout) findViewById(R.id.ll_head);
        tv_dialog = (TextView) findViewById(R.id.tv_dialog);
        sidebar = (SideBar) findViewById(R.id.sidebar);
        sidebar.setTextView(tv_dialog);
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if ("↑".equals(s)) {
                    lv.setSelection(0);
                } else if (!StringUtils.isEmpty(s) && adapter != null) {
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        lv.setSelection(position);
                    }
                }
            }
        });
        imgMap = new HashMap<String, View>();
        existMem = new HashMap<String, String>();
        // Builds the exclusion set before showData runs, because showData filters against
        // existMem.
        if (gpInfo != null) {
            if (gpInfo.getMem() != null) {
                mems = gpInfo.getMem();
                if (mems.size() > 0) {
                    for (Contact m : mems) {
                        existMem.put(m.getOid(), m.getOid());
                    }
                }
            }
        }

        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSearch();
            }
        });

        // The search screen reports each contact chosen there through this broadcast. The receiver
        // is registered here and unregistered in onDestroy, so the two must stay paired.
        myReceiver = new MyReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalvadex.shangm.action.ACTION_GP_SEARCH_ADD_MEM");
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(myReceiver, filter);
        // When contacts are already stored, loadData itself calls showData, so the list is built
        // twice on that path. When the list is empty, the showData here is a no-op until the
        // server reply arrives.
        loadData();
        showData();


    }

    /**
     * Uses the local contacts if any exist. Otherwise it posts to the friend-list URL with the
     * saved lts, and the reply goes to getFriendHandler. A busy guard shows msg_err_600 and being
     * offline shows msg_err_1000, and neither path issues a request.
     */
    private void loadData() {
        showList = ContactDao.getAllContacts(mApp.db);
        lts = AppDao.getTimeStamp(mApp.db, "/god/friend/075572");
        if (showList == null || showList.size() == 0) {
            if (mApp.isNetworkConnected()) {
                if (!isLoading) {
                    isLoading = true;
                    params = new RequestParams(http_url + "/god/friend/075572");
                    if (!StringUtils.isEmpty(lts)) {
                        params.addBodyParameter("lts", lts);
                    }
                    // The dialog is registered under TAG, so every DialogUtils.disProgress(TAG)
                    // call in the handlers closes this same dialog.
                    progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
                    setProgressDialogDismissListen();
                    HttpUtil.getInstance().HttpPost(params, getFriendHandler, null, this);
                } else {
                    DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                }
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
            }
        } else {
            showData();
        }
    }

    /**
     * On any dismissal of the progress dialog, this cancels the in-flight request held in
     * canceable and releases isLoading, so a later tap can start a new request.
     */
    private void setProgressDialogDismissListen() {
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (canceable != null) {
                        canceable.cancel();
                        canceable = null;
                    }
                    isLoading = false;
                }
            });
        }
    }


    /**
     * Replaces showList with the server's fds and stores the returned lts under the friend-list
     * URL key. Sort letters are computed before saving, because setSortLetter iterates showList
     * and writes spelling and letter onto each contact. showData later reloads from the database,
     * so the saved rows are what get displayed.
     */
    private void saveData(ContactResp cntResp) {

        showList = cntResp.getFds();
        if (!StringUtils.isEmpty(cntResp.getLts())) {
            TimeStamp ts = new TimeStamp();
            ts.seturl("/god/friend/075572");
            ts.setLts(cntResp.getLts());
            AppDao.saveTimeStamp(mApp.db, ts);
        }
        if (showList != null && showList.size() > 0) {
            setSortLetter();
            ContactDao.saveContacts(mApp.db, showList, false);
        }
    }

    /**
     * 去掉已在群中的成员后排序并更新ListView
     */
    void showData() {


        // Reads the non-public contacts here, while loadData decides whether to fetch by using
        // getAllContacts.
        showList = ContactDao.getAllContactsNotPublic(mApp.db);
        if (showList != null && showList.size() > 0) {
            // Removal goes through the iterator, because removing from the list during a for-each
            // would throw ConcurrentModificationException.
            for (Iterator<Contact> its = showList.iterator(); its.hasNext(); ) {
                Contact ctn = its.next();
                // Tracks whether this element was already removed, because a second its.remove()
                // on the same element would throw IllegalStateException.
                boolean removed = false;
                if (ctn != null) {
                    if (!StringUtils.isEmpty(ctn.getOid())) {
                        if (existMem.containsKey(ctn.getOid())) {
                            its.remove();
                            removed = true;
                        }
                    }

                }
                // isSingleChat is only true when gp is non-null, so gp.getGno() below is reached
                // only with a gp.
                if (isSingleChat) {
                    if (ctn != null) {
                        if (!StringUtils.isEmpty(ctn.getGno())) {
                            // The contact sharing the chat's gno is the partner. It is hidden from
                            // the list, but its oid is still kept so getOids can add it.
                            if (ctn.getGno().equals(gp.getGno())) {
                                if (!removed) {
                                    its.remove();
                                }
                                singleOid = ctn.getOid();
                            }

                        }
                    }
                }
            }


            // Sorting by pinyin keeps rows grouped by sort letter, which is what
            // getPositionForSection relies on for the side bar.
            Collections.sort(showList, pinyinComparator);

            // A new adapter is built on every call, so a fresh list from the database fully
            // replaces the old rows.
            adapter = new AddMenAdapter(mApp, this, showList);

            lv.setAdapter(adapter);
        }


    }


    /**
     * Static with a WeakReference so queued messages do not keep a finished activity alive. what 0
     * carries the friend-list JSON and what 1 is passed to handleSyMessage. Whenever the activity
     * is still alive, the loading flag and progress dialog are cleared after any message,
     * including one with a null obj.
     */
    private static class LoadHandler extends Handler {
        WeakReference<AddMemListAct> mActReference;

        LoadHandler(AddMemListAct act) {
            mActReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            AddMemListAct act = mActReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            ContactResp cntResp = ContactResp.fromJson(msg.obj.toString());

                            if (cntResp != null) {
                                // Only an error of "0" counts as success. "-1", any other code,
                                // and unparsable JSON all show msg_err_server.
                                if ("0".equals(cntResp.getError())) {
                                    if (cntResp != null) {

                                        act.saveData(cntResp);

                                        act.showData();
                                    }
                                } else if ("-1".equals(cntResp.getError())) {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));

                                } else {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                }
                            } else {
                                DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            }
                            break;
                        case 1:

                            act.handleSyMessage(msg.obj);
                            break;
                    }
                }
                act.isLoading = false;
                DialogUtils.disProgress(TAG);
            }
        }
    }

    /**
     * The handle to the current request, supplied through getHttp and cancelled by the dismiss
     * listener.
     */
    Callback.Cancelable canceable;

    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        isLoading = false;
        DialogUtils.disProgress(TAG);
        DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));

    }

    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {
        if (params != null && !StringUtils.isEmpty(params.getUri())) {
            if (params.getUri().indexOf("/god/friend/075572") > -1) {//好友列表
                HttpUtil.getInstance().HttpPost(params, handler, null, this);
            } else if (params.getUri().indexOf("/god/group/193327") > -1) {//创建群聊天
                HttpUtil.getInstance().HttpPost(params, handler, null, this);
            }
        }
    }

    /**
     * Handles the add-member reply. On error "0" it broadcasts ACTION_GP_ADD_MEM with the raw JSON
     * under "gpi" and closes the screen; every other outcome shows msg_err_server.
     */
    private static class LoadGpInfoHandler extends Handler {
        WeakReference<AddMemListAct> mFmtReference;

        LoadGpInfoHandler(AddMemListAct act) {
            mFmtReference = new WeakReference<>(act);
        }


        @Override
        public void handleMessage(Message msg) {
            AddMemListAct act = mFmtReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            GpInfo respGpInfo = GpInfo.fromJson(msg.obj.toString());
                            if (respGpInfo != null) {
                                if ("0".equals(respGpInfo.getError())) {
                                    Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GP_ADD_MEM");
                                    intent.putExtra("gpi", msg.obj.toString());
                                    // Sent through the context rather than LocalBroadcastManager,
                                    // so only receivers registered with the context receive it.
                                    act.sendBroadcast(intent);
                                    act.finish();
                                } else {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                }


                            } else {
                                DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            }

                            break;
                        case 1:
                            DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            break;
                    }
                }
                act.isLoading = false;
                DialogUtils.disProgress(TAG);
            }
        }
    }


    LoadHandler getFriendHandler = new LoadHandler(this);


    LoadGpInfoHandler getGpInfoHandler = new LoadGpInfoHandler(this);

    /**
     * 选中或取消选中联系人，并更新顶部头像列表
     */
    public void changeFriend(Contact cnt) {

        String oid = cnt.getOid();

        if (imgMap.containsKey(oid)) {
            View view = imgMap.get(oid);
            if (view != null) {
                ll_head.removeView(view);
            }
            imgMap.remove(oid);
        } else {
            // Inflated with no parent, so the view is attached only by ll_head.addView below and
            // detached by removeView.
            View view = inflater.inflate(R.layout.item_circleimage, null);
            ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);

            // Contacts without an image URL show the default head_no drawable.
            if (!StringUtils.isEmpty(cnt.getImg())) {
                mLoader.displayImage(cnt.getImg(), iv_head, head_options);
            } else {
                iv_head.setImageResource(R.drawable.head_no);
            }
            imgMap.put(oid, view);

            ll_head.addView(view);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * Joins the selected oids with a "##" prefix and then drops the leading two characters. For
     * example, keys a and b give "##a##b" and then "a##b". HashMap order is not defined, so the
     * oid order can vary. No selection yields "".
     */
    private String getOids() {

        StringBuffer oids = new StringBuffer();
        if (imgMap.size() > 0) {
            for (String uoid : imgMap.keySet()) {
                oids.append("##").append(uoid);
            }
        }
        // In single-chat mode, own openId and the partner's oid are added when singleOid was
        // found, so creating a group works even with nothing selected.
        if (isSingleChat) {
            if (!StringUtils.isEmpty(singleOid)) {
                oids.append("##").append(LoginDao.getOpenId(mApp.db));
                oids.append("##").append(singleOid);
            }
        }


        return oids.toString().length() > 3 ? oids.toString().substring(2, oids.toString().length()) : oids.toString();
    }

    @Override
    public void getHttp(Callback.Cancelable canceable) {
        this.canceable = canceable;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogUtils.disProgress(TAG);
    }

    /**
     * 添加用户到群
     */
    void addMem(String oids) {
        if (oids == null || oids.length() == 0) {
            DialogUtils.showMessage(mContext, "请选择新成员");
            return;
        }
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                params = new RequestParams(http_url + "/god/group/973538");
                if (gp != null) {
                    if (!StringUtils.isEmpty(gp.getGno())) {
                        params.addBodyParameter("gno", gp.getGno());
                    }
                }
                if (gp != null) {
                    if (!StringUtils.isEmpty(gp.getTp())) {
                        if ("25".equals(gp.getTp())) {
                            params.addBodyParameter("fav", "Y");
                        } else {
                            params.addBodyParameter("fav", "N");
                        }
                    }
                }
                params.addBodyParameter("oids", oids);
                progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
                setProgressDialogDismissListen();
                // The reply is handled by LoadGpInfoHandler, which on success broadcasts the
                // updated group info and finishes.
                HttpUtil.getInstance().HttpPost(params, getGpInfoHandler, null, this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * Posts the joined oids to the create-group URL without an empty check, relying on getOids
     * having added the two single-chat participants. The reply goes to createGpInfoHandler.
     */
    private void createGroupChat(String oids) {
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                params = new RequestParams(http_url + "/god/group/193327");
                params.addBodyParameter("oids", oids);
                progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
                setProgressDialogDismissListen();
                HttpUtil.getInstance().HttpPost(params, createGpInfoHandler, null, this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }


    /**
     * Handles the create-group reply. On error "0" it leaves isLoading and the dialog to
     * saveGpData's delayed step, and every failure clears them at once. Unlike the other handlers,
     * it does nothing when msg.obj is null.
     */
    private static class CreateGPHandler extends Handler {
        WeakReference<AddMemListAct> mFmtReference;

        CreateGPHandler(AddMemListAct act) {
            mFmtReference = new WeakReference<>(act);
        }


        @Override
        public void handleMessage(Message msg) {
            AddMemListAct act = mFmtReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            SyLR respGp = SyLR.fromJson(msg.obj.toString());
                            if (respGp != null) {
                                if ("0".equals(respGp.getError())) {
                                    act.saveGpData(respGp);
                                } else {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                    act.isLoading = false;
                                    DialogUtils.disProgress(TAG);
                                }
                            } else {
                                DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                act.isLoading = false;
                                DialogUtils.disProgress(TAG);
                            }

                            break;
                        case 1:
                            act.isLoading = false;
                            DialogUtils.disProgress(TAG);
                            DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            break;
                    }
                }
            }
        }
    }


    CreateGPHandler createGpInfoHandler = new CreateGPHandler(this);

    /**
     * Stores the new group, announces it locally with its gno, and after 500 ms switches to chat
     * and returns to FollowAct with CLEAR_TOP. It then enters the new room, releases the guard and
     * closes this screen.
     */
    private void saveGpData(final SyLR respGp) {

        GpDao.saveSyGp(mApp.db, respGp);
        Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
        intent.putExtra("gno", respGp.getGno());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        // new Handler() binds to the current thread's looper. Because the handler fields are
        // created when the activity is constructed, this runs on the main thread and can start
        // activities.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MyApp.getInstance().intentToChat(mApp);
                Intent intent = new Intent(mContext, FollowAct.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                LoadChatDataUtils.enterRoom(mContext, respGp.getGno());
                isLoading = false;
                DialogUtils.disProgress(TAG);
                finish();
            }
        }, 500);
    }

    /**
     * Passes the member oids to exclude and the current selection to the search screen. Contacts
     * picked there come back through MyReceive and are toggled with changeFriend.
     */
    private void goToSearch() {
        ArrayList<String> exStr = new ArrayList<String>(existMem.keySet());
        ArrayList<String> selectStr = new ArrayList<String>(imgMap.keySet());
        Intent intent = new Intent(mContext, AddSearchContactAct.class);
        intent.putStringArrayListExtra("exStr", exStr);
        intent.putStringArrayListExtra("selectStr", selectStr);
        startActivity(intent);
    }


    /**
     * Reacts only to ACTION_GP_SEARCH_ADD_MEM and ignores broadcasts without a "cnt" contact. Each
     * received contact toggles its selection the same way a tap in the list would.
     */
    protected class MyReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dalvadex.shangm.action.ACTION_GP_SEARCH_ADD_MEM".equals(intent.getAction())) {
                Contact cnt = (Contact) intent.getSerializableExtra("cnt");
                if (cnt != null) {
                    changeFriend(cnt);
                }
            }
        }
    }

    /**
     * Derives each contact's spelling and side-bar letter from its name through characterParser. A
     * pinyin starting with "z" gives "Z", while one starting with a digit or symbol gives "#".
     * Contacts with an empty name get "#" and keep their existing spelling.
     */
    private void setSortLetter() {

        for (Contact contact : showList) {
            if (!StringUtils.isEmpty(contact.getNm())) {

                String pinyin = characterParser.getSelling(contact.getNm());
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (!StringUtils.isEmpty(pinyin)) {
                    contact.setSpelling(pinyin);
                } else {
                    contact.setSpelling("");
                }
                // 正则表达式，判断首字母是否是英文字母
                if (!StringUtils.isEmpty(sortString) && sortString.matches("[A-Z]")) {
                    contact.setSortLetters(sortString.toUpperCase());
                } else {
                    contact.setSortLetters("#");
                }
            } else {
                contact.setSortLetters("#");
            }

        }
    }


}
