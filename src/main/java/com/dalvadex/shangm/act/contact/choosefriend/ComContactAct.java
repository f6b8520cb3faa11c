/*
 * Shows the user's contacts in a list grouped and sorted by pinyin initial, so the user can pick
 * one and send it on as a person name card. Cached contacts come from ContactDao and are shown
 * first. A POST to the friend path, carrying the last saved timestamp, then refreshes them through
 * getFriendHandler, which saves the response and redraws the list. Tapping a row, or picking one
 * in ComSearchContactAct, goes through returnSelectContact. That call asks for confirmation and
 * then broadcasts the contact with the action passed in as "bcType". The isLoading and isStop
 * flags keep requests from overlapping and stop handler work after the activity is destroyed.
 */
package com.dalvadex.shangm.act.contact.choosefriend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.db.AppDao;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.TimeStamp;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.contacts.ContactResp;
import com.dalvadex.shangm.utils.CharacterParser;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.PinyinComparator;
import com.dalvadex.shangm.utils.SideBar;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.http.RequestParams;

public class ComContactAct extends BaseAct implements HttpUtil.HttpCallBack {
    private ImageView iv_left;
    private ImageView iv_right;
    private TextView tv_title;
    public final static String TAG = "ComContactAct";
    /**
     * Cache key for the new-friend count that saveData reads and writes back.
     */
    public final static String TAG_NEW_FRIEND_CNT = "TAG_NEW_FRIEND_CNT";
    /**
     * Holds the cached new-friend count, or 0 when the cache has no value.
     */
    public int nFc;
    /**
     * True while a friend request is in flight, so loadData will not start a second one.
     */
    private boolean isLoading = false;
    List<Contact> showList;
    List<Contact> srcList;
    ContactResp cntResp;
    /**
     * Request handle supplied through getHttp, kept so closing the progress dialog can cancel the
     * request.
     */
    org.xutils.common.Callback.Cancelable canceable;
    MyProgressDialog progressDialog;
    ListView srcListView;
    private String http_url;
    private String lts;
    private SideBar sidebar;
    private TextView tv_dialog;
    private PinyinComparator pinyinComparator;
    private LinearLayout ll_search;
    ComContactAdapter adapter;
    /**
     * Request code for ComSearchContactAct, matched in onActivityResult.
     */
    public static final int SEARCH_CONTACT = 1000;

    private ListView prlv_contacts;
    private CharacterParser characterParser;
    private String rtBcType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fmt_com_contacts);
        http_url = getString(R.string.http_service_url);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // Action string used both to decide whether a selection is acted on and as the action of
        // the outgoing broadcast.
        rtBcType = getIntent().getStringExtra("bcType");
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        super.initView(getString(R.string.lb_select_contact), tv_title, iv_left, null, this);
        prlv_contacts = (ListView) this.findViewById(R.id.prlv_contacts);
        tv_dialog = (TextView) findViewById(R.id.tv_dialog);
        sidebar = (SideBar) findViewById(R.id.sidebar);
        ll_search = (LinearLayout) findViewById(R.id.iv_search_id);

        showList = new ArrayList<Contact>();
        // Starts empty, and loadData fills it through showData at the end of initView.
        adapter = new ComContactAdapter(mApp, this, showList);
        prlv_contacts.setAdapter(adapter);
        srcListView = prlv_contacts;

        sidebar.setTextView(tv_dialog);
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // "↑" jumps to the top. Any other letter jumps to the first row whose sort letter
                // starts with it, and the list stays put when the adapter returns -1.
                if ("↑".equals(s)) {
                    srcListView.setSelection(0);
                } else {
                    if (StringUtils.isEmpty(s)) {
                        return;
                    }
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        srcListView.setSelection(position);
                    }
                }
            }
        });
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen returns its pick through onActivityResult under
                // SEARCH_CONTACT.
                Intent intent = new Intent(mContext, ComSearchContactAct.class);
                startActivityForResult(intent, SEARCH_CONTACT);
            }
        });


        loadData();
    }

    /**
     * Set in onDestroy so that late responses reaching getFriendHandler no longer touch the views.
     */
    private boolean isStop = false;
    /**
     * Every path, including a null message object, ends the same way: redraw from the database,
     * clear isLoading and dismiss the progress dialog.
     */
    private Handler getFriendHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (!isStop) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        // what 0 carries the JSON response, which is parsed and saved before the
                        // redraw. A parse that yields null just redraws the cached data.
                        case 0:
                            cntResp = ContactResp.fromJson(msg.obj.toString());
                            if (cntResp != null) {
                                saveData(cntResp);
                            }
                            showData();
                            isLoading = false;
                            DialogUtils.disProgress(ComContactAct.TAG);
                            break;
                        case 1:
                            // what 1 is handed to handleSyMessage from BaseAct before the same
                            // redraw and cleanup.
                            handleSyMessage(msg.obj);
                            showData();
                            isLoading = false;
                            DialogUtils.disProgress(ComContactAct.TAG);
                            break;
                        default:
                            showData();
                            isLoading = false;
                            DialogUtils.disProgress(ComContactAct.TAG);
                            break;
                    }
                } else {
                    showData();
                    isLoading = false;
                    DialogUtils.disProgress(ComContactAct.TAG);
                }

            }
        }
    };

    private void loadData() {
        // The stored timestamp for the friend path is sent as "lts" when present, so the server
        // can tell what the client already has.
        srcList = ContactDao.getAllContacts(mApp.db);
        lts = AppDao.getTimeStamp(mApp.db, "/god/friend/075572");
        // With a non-empty cache the list is drawn at once and refreshed quietly in the background
        // with no progress dialog. When offline or already loading, nothing more happens.
        if (srcList != null && srcList.size() != 0) {
            showData();
            if (mApp.isNetworkConnected() && !isLoading) {
                isLoading = true;
                params = new RequestParams(
                        http_url + "/god/friend/075572");
                if (!StringUtils.isEmpty(lts))
                    params.addBodyParameter("lts", lts);
                HttpUtil.getInstance().HttpPost(params, getFriendHandler, null, ComContactAct.this);
            }
        } else {
            // With no cache, a blocking progress dialog is shown instead, and a message is shown
            // if a load is already running or there is no network.
            if (mApp.isNetworkConnected()) {
                if (!isLoading) {
                    isLoading = true;
                    params = new RequestParams(
                            http_url + "/god/friend/075572");
                    if (!StringUtils.isEmpty(lts))
                        params.addBodyParameter("lts", lts);
                    progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
                    setProgressDialogDismissListen();
                    HttpUtil.getInstance().HttpPost(params, getFriendHandler, null, ComContactAct.this);
                } else {
                    DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                }
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
            }
            // Draws the empty placeholder row now, before any response arrives.
            showData();
        }
    }

    /**
     * Dismissing the dialog, whether by the user or in onDestroy, cancels the pending request and
     * clears isLoading so a later load can start.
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

    private void saveData(ContactResp cntResp) {
        // The new-friend count is read from the cache and written back unchanged, so nFc mirrors
        // the stored value.
        srcList = cntResp.getFds();
        if (!StringUtils.isEmpty(mApp.getCacheString(TAG_NEW_FRIEND_CNT)))
            nFc = Integer.parseInt(mApp.getCacheString(TAG_NEW_FRIEND_CNT));

        // The timestamp is only replaced when the response carries one, so an empty "lts" keeps
        // the previous sync point.
        if (!StringUtils.isEmpty(cntResp.getLts())) {
            TimeStamp ts = new TimeStamp();
            ts.seturl("/god/friend/075572");
            ts.setLts(cntResp.getLts());
            AppDao.saveTimeStamp(mApp.db, ts);
        }

        mApp.saveCache(TAG_NEW_FRIEND_CNT, String.valueOf(nFc));

        // Sort letters are set before saving, so stored contacts carry the spelling and initial
        // that the comparator and sidebar use.
        if (srcList != null && srcList.size() > 0) {
            setSortLetter();
            ContactDao.saveContacts(mApp.db, srcList, false);
        }
    }

    private void showData() {
        // Always rereads the database rather than using the response, so the list shows what
        // saveData stored merged with what was already there.
        srcList = ContactDao.getAllContacts(mApp.db);

        showList.clear();
        if (srcList != null && srcList.size() != 0) {
            showList.addAll(srcList);
            Collections.sort(showList, pinyinComparator);
        } else {
            // An empty list gets one placeholder contact with sort letter "↑" and no oid, which
            // the adapter hides instead of drawing a blank row.
            Contact c = new Contact();
            c.setSortLetters("↑");
            showList.add(c);
        }
        // A fresh adapter is created each time, and the field is replaced too, so the sidebar
        // lookup uses the current rows.
        adapter = new ComContactAdapter(mApp, this, showList);
        prlv_contacts.setAdapter(adapter);
    }

    private void setSortLetter() {
        // Example: if getSelling returns "zhang", the spelling becomes "zhang" and the sort letter
        // "Z". A name whose spelling starts with a digit, or an empty name, gets "#".
        for (Contact contact : srcList) {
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

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    public void filterData(String filterStr) {
        // Matches when the raw name contains filterStr or its pinyin spelling starts with it, e.g.
        // "zh" matches a name spelled "zhang…". Both tests are case-sensitive.
        List<Contact> filterDateList = new ArrayList<Contact>();

        if (StringUtils.isEmpty(filterStr)) {
            showData();
        } else {
            filterDateList.clear();
            for (Contact cnt : srcList) {
                String name = cnt.getNm();
                if (!StringUtils.isEmpty(name))
                    if (name.indexOf(filterStr.toString()) != -1
                            || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                        filterDateList.add(cnt);
                    }
            }
            // 根据a-z进行排序
            Collections.sort(filterDateList, pinyinComparator);
            // The same hidden placeholder as in showData stands in for no matches.
            if (filterDateList.size() == 0) {
                Contact c = new Contact();
                c.setSortLetters("↑");
                filterDateList.add(c);
            }
            // updateListView swaps in the filtered list, so showList no longer backs this adapter
            // until the next showData.
            adapter.updateListView(filterDateList);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here also runs the dismiss listener, which cancels any pending request.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogUtils.disProgress(ComContactAct.TAG);
        isStop = true;
    }


    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        // A failed request only clears the flag and dialog; the handler is not called, so the list
        // keeps its last contents.
        isLoading = false;
        DialogUtils.disProgress(ComContactAct.TAG);
    }

    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {
        if (params == null || StringUtils.isEmpty(params.getUri()))
            return;

        // For the friend path, the same params and handler are posted again through HttpUtil.
        if (params.getUri().indexOf("/god/friend/075572") > -1)
            HttpUtil.getInstance().HttpPost(params, handler, null, ComContactAct.this);
    }

    RequestParams params;

    @Override
    public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
        // Stored so the progress dialog's dismiss listener can cancel this request.
        this.canceable = canceable;
    }

    public void returnSelectContact(Contact cnt) {
        // Only the person-name-card action leads to a confirmation; any other bcType, or a null
        // contact, does nothing.
        if (cnt != null && "com.dalvadex.shangm.action.ACTION_SEND_MSG_PERSON_NAME_CARD".equals(rtBcType)) {
            showConfirmSend(cnt);
        }
    }

    private void showConfirmSend(final Contact cnt) {
        // The label falls back from name to phone number, and to an empty string when both are
        // empty.
        String content = "";
        if (!StringUtils.isEmpty(cnt.getNm())) {
            content = cnt.getNm();
        } else if (!StringUtils.isEmpty(cnt.getTel())) {
            content = cnt.getTel();
        }

        // The custom layout is set on the window after show(), so the dialog's own setup does not
        // replace it.
        final AlertDialog myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_confirm_send);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ((TextView) myDialog.findViewById(R.id.tv_content)).setText(getString(R.string.lb_send_person_name_card_sure, content));
        TextView tv_cancel = (TextView) myDialog.getWindow().findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) myDialog.getWindow().findViewById(R.id.tv_sure);

        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("DATA","tv_sure");
                // The contact is broadcast with the caller's action under "cnt", and this screen
                // closes once the broadcast is sent.
                Intent intent = new Intent(rtBcType);
                intent.putExtra("cnt", cnt);
                sendBroadcast(intent);
                myDialog.dismiss();
                finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SEARCH_CONTACT:
                    // The search screen puts its choice under "cnt"; it goes through the same
                    // confirmation as tapping a row here.
                    Contact cnt = (Contact) data.getSerializableExtra("cnt");
                    if (cnt != null) {
                        returnSelectContact(cnt);
                    }
                    break;
            }
        }
    }

}
