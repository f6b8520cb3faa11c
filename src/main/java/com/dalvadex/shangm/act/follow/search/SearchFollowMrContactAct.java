/*
 * Lists the contacts passed in under the intent's "result" extra and, on a tap, opens a group chat
 * with the tapped contact. jionInSingleChat first looks for the contact's stored group. If it
 * finds one, it broadcasts a group update and the finish-group-chat action, then enters the room
 * after 50 ms. Otherwise it posts both user ids to the server, and CreatGroupHandler parses the
 * reply and hands a successful group to saveData, which stores the group if it is new and enters
 * the room the same way. The stored contact is kept in the field cc so the delayed task can read
 * its group number.
 */
package com.dalvadex.shangm.act.follow.search;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.contact.searchcontact.ContactSearchAdapter;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 查看缘粉联系人
 */

public class SearchFollowMrContactAct extends BaseAct implements HttpUtil.HttpCallBack{
    private static final String TAG = "SearchFollowMrContactAct";

    /**
     * Replaced in onCreate by the list from the intent, which may be null; the item listener
     * checks for null before reading it.
     */
    List<Contact> showContactList = new ArrayList<>();
    ContactSearchAdapter adapter;

    private ImageView iv_left;
    private ImageView iv_right;
    private TextView tv_title;
    private ListView lv_groups;

    /**
     * Set when the create-group request starts; dismissal goes through DialogUtils.disProgress
     * with TAG, the same key used to show it.
     */
    MyProgressDialog progressDialog;
    /**
     * Cancel handle for the running request, handed over by HttpUtil through getHttp.
     */
    org.xutils.common.Callback.Cancelable canceable;

    /**
     * Stored copy of the tapped contact, kept as a field so the delayed Runnable in
     * jionInSingleChat can still read its group number after the method has returned.
     */
    Contact cc=null;
    /**
     * Created with the activity and passed to every create-group POST; it holds the activity only
     * through a WeakReference.
     */
    CreatGroupHandler creatGroupHandler = new CreatGroupHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_more_group_search);
        // Unchecked cast: whoever starts this screen must put a serializable List of Contact under
        // "result".
        showContactList = (List<Contact>) getIntent().getSerializableExtra("result");
        initView();
    }

    void initView(){
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right.setVisibility(View.GONE);
        super.initView(getResources().getString(R.string.lb_check_more_contacts), tv_title, iv_left, null, this);
        iv_right.setVisibility(View.GONE);
        lv_groups = (ListView) findViewById(R.id.lv_groups);
        // The adapter gets this same list instance, so the positions the listener receives index
        // directly into showContactList.
        adapter = new ContactSearchAdapter(mContext, showContactList, new MyContactListener());
        lv_groups.setAdapter(adapter);
    }

    class MyContactListener implements ContactSearchAdapter.IMyContactListener {
        @Override
        public void onItemClick(int position, String action) {
            // Positions past the end are ignored; for example, with 3 contacts, position 3 does
            // nothing.
            if(showContactList!=null && showContactList.size()>0 && showContactList.size()>position) {
                Contact contact = showContactList.get(position);
                jionInSingleChat(contact);
            }
        }
    }

    /**
     * Opens the chat for a contact: a stored group first, a server request second, and an error
     * message when offline. It needs a logged-in user; with a null contact or an empty open id it
     * returns without doing anything.
     */
    private void jionInSingleChat(Contact contact){
        String userOid = LoginDao.getOpenId(mApp.db);
        if(contact==null || StringUtils.isEmpty(userOid)) return;
        SyLR gp=null;
        // Only a non-null oid refreshes cc, and the group lookup below uses the stored contact's
        // group number, not the tapped one's.
        if(contact.getOid()!=null)
            cc=ContactDao.getContactByOid(mApp.db,contact.getOid());
        if(cc!=null)
            gp=GpDao.getSyGp(mApp.db,cc.getGno());
        // Reusing the stored group needs all three conditions; a stored contact without a stored
        // group falls through to the server request.
        if(gp!=null && cc!=null && !StringUtils.isEmpty(cc.getGno())){
            final Intent updateIntent=new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
            updateIntent.putExtra("gno",cc.getGno());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(updateIntent);
            DialogUtils.disProgress(TAG);
            // Sent after the update broadcast and the progress dismissal, and before the delayed
            // room entry.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.shangm.action.ACTION_FINSH_GROUPCHAT"));
            // The room opens 50 ms later, after both broadcasts have gone out; the Runnable reads
            // cc at that moment, so cc must not change in between.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyApp.getInstance().intentToChat(mApp);
                    LoadChatDataUtils.enterRoom(mContext, cc.getGno());
                    finish();
                }
            }, 50);
        }else if(mApp.isNetworkConnected()){
            /**上传oid*/
            RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/group/136329");
            // Joins the two ids with "##"; for example, user "u1" and contact "c9" give oids
            // "u1##c9". If the contact has no oid, the request is sent without this parameter.
            if (contact.getOid() != null)
                params.addBodyParameter("oids", userOid + "##" + contact.getOid());
            // Shown under TAG; the handler, onFail and saveData all dismiss it with the same key.
            progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
            // HttpUtil receives creatGroupHandler for the reply and this activity as its callback
            // for onFail, onSuccess and getHttp.
            HttpUtil.getInstance().HttpPost(params, creatGroupHandler, null, this);
        } else{
            // Offline with no stored group: only an error message is shown, and no request is
            // made.
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * Finishes the server path for a group returned by the create request. If a group with the
     * same number is already stored, it is left unchanged; a new one is saved with ep set to "Y"
     * and with pushSt already set to "Y" by the handler.
     */
    private void saveData(final SyLR gp){
        SyLR tGp=GpDao.getSyGp(mApp.db,gp.getGno());
        if (tGp==null) {
            gp.setEp("Y");
            GpDao.saveSyGp(mApp.db, gp);
        }
        // Sends the same update and finish broadcasts as the stored-group path in
        // jionInSingleChat, then the room opens 50 ms later.
        Intent bcintent=new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
        bcintent.putExtra("gno",gp.getGno());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(bcintent);
        DialogUtils.disProgress(TAG);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.shangm.action.ACTION_FINSH_GROUPCHAT"));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadChatDataUtils.enterRoom(mContext,gp.getGno());
                finish();
            }
        }, 50);
    }

    /**
     * Turns the create-group reply into a saved group or an error message; every step is skipped
     * once the weakly held activity has been collected.
     */
    private class CreatGroupHandler extends Handler {
        WeakReference<SearchFollowMrContactAct> mActReference;

        CreatGroupHandler(SearchFollowMrContactAct act) {
            mActReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchFollowMrContactAct act = mActReference.get();
            if (act != null) {
                // A message without obj skips parsing, but the progress is still dismissed below.
                if (msg.obj != null) {
                    Log.i("DATA", "creatGroupHandler=>" + msg.obj.toString());
                    SyLR gp;
                    switch (msg.what) {
                        // For what 0, obj is read as JSON text and parsed into a group; what 1 is
                        // shown as a server error; any other code is ignored.
                        case 0:
                            gp = SyLR.fromJson(msg.obj.toString());
                            if (gp != null) {
                                // Only error "0" counts as success; "-1", any other value and an
                                // unparsable body all show the same server error.
                                if ("0".equals(gp.getError())) {
                                    gp.setPushSt("Y");
                                    saveData(gp);
                                } else if ("-1".equals(gp.getError())) {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                } else {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                }
                            } else
                                DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            break;
                        case 1:
                            DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            break;
                        default:
                            break;
                    }
                }
                // Runs for every message while the activity is alive, so the progress closes
                // whatever the reply was.
                DialogUtils.disProgress(TAG);
            }
        }
    }

    private void setProgressDialogDismissListen(){
        if(progressDialog!=null){
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(canceable!=null){
                        canceable.cancel();
                        canceable = null;
                    }
                }
            });
        }
    }

    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        DialogUtils.disProgress(TAG);
        DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
    }

    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {
        HttpUtil.getInstance().HttpPost(params, handler, null, this);
    }

    @Override
    public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
        this.canceable = canceable;
    }
}
