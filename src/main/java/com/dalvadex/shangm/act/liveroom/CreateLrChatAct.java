/*
 * Lets the user pick contacts for a new group chat and submits the selection to the server. On
 * start, contacts come from the local database; only when that cache is empty is the friend list
 * fetched and saved, then shown sorted by pinyin. Tapping a contact goes through changeFriend,
 * which toggles an avatar in the header strip, and imgMap keeps the chosen oids. Save posts those
 * oids; a successful reply is stored, announced by local broadcast and opens the room. The two
 * handlers receive the server replies and share the isLoading flag that stops a second request
 * starting while one is pending.
 */
package com.dalvadex.shangm.act.liveroom;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.db.AppDao;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.TimeStamp;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.contacts.ContactResp;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.utils.CharacterParser;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.PinyinComparator;
import com.dalvadex.shangm.utils.SideBar;
import com.dalvadex.shangm.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;

public class CreateLrChatAct extends BaseAct implements HttpUtil.HttpCallBack{
    public static final String TAG = "CreateLrChatAct";
    private TextView tv_title, tv_right;
    private ImageView iv_right, iv_left;
    private ListView lv;

    private String http_url;
    RequestParams params;
    /**
     * Set through getHttp while a request runs so the progress dialog's dismiss listener can
     * cancel it; cleared after cancelling.
     */
    org.xutils.common.Callback.Cancelable canceable;

    DisplayImageOptions head_options;
    /**
     * Selected members keyed by oid, each mapped to the avatar view added to ll_head; its key set
     * is what getOids sends.
     */
    Map<String,View> imgMap;
    LayoutInflater inflater;
    private LinearLayout ll_head;

    private String lts;
    private SideBar sidebar;
    private TextView tv_dialog;

    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    ContactAdapter adapter;
    List<Contact> showList;
    private ImageLoader mLoader;
    /**
     * Guards both the friend fetch and the group creation, so only one request is in flight at a
     * time; every handler message, failure and dialog dismissal resets it.
     */
    private boolean isLoading = false;
    LoginUser user;
    MyProgressDialog progressDialog;
    /**
     * Both handlers are created with the activity and hold it only weakly, so a late reply after
     * the screen is gone is dropped.
     */
    LoadHandler getFriendHandler = new LoadHandler(this);
    CreatGroupHandler creatGroupHandler = new CreatGroupHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_create_group_chat);
        http_url = getString(R.string.http_service_url);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        mLoader = ImageLoader.getInstance();
        head_options = ImageUtil.getHeadFOptionsInstance();
        inflater = LayoutInflater.from(mContext);
        initView();
    }
    void initView(){
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_right = (TextView) findViewById(R.id.tv_right);
        // Passing null for the right control leaves tv_right to be configured here as the Save
        // button that triggers createGroupChat.
        super.initView(getString(R.string.lb_create_group_chat),tv_title, iv_left,  null,this);
        iv_right.setVisibility(View.GONE);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.lb_save));
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroupChat();
            }
        });
        lv = (ListView)findViewById(R.id.lv);
        ll_head = (LinearLayout)findViewById(R.id.ll_head);
        tv_dialog = (TextView)findViewById(R.id.tv_dialog);
        sidebar = (SideBar) findViewById(R.id.sidebar);
        sidebar.setTextView(tv_dialog);
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The "↑" entry jumps to the top of the list; any other letter is matched by its
                // first character against the adapter's sections, and -1 means no contact starts
                // with it, so the list does not move.
                if("↑".equals(s)) {
                    lv.setSelection(0);
                }else {
                    if (adapter != null && !StringUtils.isEmpty(s)) {
                        int position = adapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            lv.setSelection(position);
                        }
                    }
                }
            }

        });

        imgMap = new HashMap<String, View>();

        // loadData already calls showData when the cache has rows; this second call runs after it
        // and reloads from the database again.
        loadData();
        showData();

        // The logged-in user is added to the selection at start, so their own oid is part of the
        // group sent to the server and their avatar appears first in the strip.
        user = UserProfileDao.getLoginUserInfo(mApp.db);
        if(user!=null){
            Contact cnt = new Contact();
            if (!StringUtils.isEmpty(user.getImg())) {
                cnt.setImg(user.getImg());
            }
            cnt.setOid(user.getUoid());
            changeFriend(cnt);
        }
    }
    /**
     * Chooses between the cached contacts and a network fetch. With an empty cache it posts to the
     * friend endpoint, sending the stored lts timestamp when there is one, so the server can reply
     * relative to the last sync. It refuses with msg_err_600 while another request is pending and
     * with msg_err_1000 when offline.
     */
    private void loadData(){
        showList = ContactDao.getAllContacts(mApp.db);
        lts = AppDao.getTimeStamp(mApp.db, "/god/friend/075572");
        if(showList==null||showList.size()==0) {
            if(mApp.isNetworkConnected()) {
                if (!isLoading) {
                    isLoading = true;
                    params = new RequestParams(http_url + "/god/friend/075572");
                    if (!StringUtils.isEmpty(lts)) {
                        params.addBodyParameter("lts", lts);
                    }
                    // The progress dialog is kept here so the dismiss listener can be attached;
                    // dismissing it cancels the pending request.
                    progressDialog = DialogUtils.showProgress(TAG,mContext, "", false);
                    setProgressDialogDismissListen();
                    HttpUtil.getInstance().HttpPost(params, getFriendHandler, null, this);
                } else {
                    DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                }
            }else{
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
            }
        }else{
            showData();
        }
    }
    private void setProgressDialogDismissListen() {
        if(progressDialog!=null) {
            // Dismissing the dialog, for example on back, cancels the stored request and clears
            // isLoading, so the user can start again.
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
     * Stores a friend response: the new lts timestamp is saved under the same endpoint key
     * loadData reads, and non-empty lists get sort letters before being written to the contact
     * table. showData then reads them back from the database rather than using this list directly.
     */
    private void saveData(ContactResp cntResp){
        showList = cntResp.getFds();
        if(!StringUtils.isEmpty(cntResp.getLts())) {
            TimeStamp ts = new TimeStamp();
            ts.seturl("/god/friend/075572");
            ts.setLts(cntResp.getLts());
            AppDao.saveTimeStamp(mApp.db,ts);
        }
        if(showList!=null&&showList.size()>0){
            setSortLetter();
            ContactDao.saveContacts(mApp.db, showList,false);
        }
    }
    /**
     * Rebuilds the adapter from the database each time; when the table is empty no adapter is set,
     * and the sidebar and changeFriend handle a null adapter.
     */
    void showData(){
        showList = ContactDao.getAllContacts(mApp.db);
        if(showList!=null&&showList.size()>0) {
            Collections.sort(showList, pinyinComparator);
            adapter = new ContactAdapter(mApp, this, showList);
            lv.setAdapter(adapter);
        }
    }

    /**
     * Assigns each contact its pinyin spelling and a section letter. The letter is the uppercased
     * first character of the pinyin. For example, a name whose pinyin is "zhang" gets "Z", while a
     * name whose pinyin starts with a digit or symbol gets "#". Contacts with no name also fall
     * under "#".
     */
    private void setSortLetter(){
        for (Contact contact : showList) {
            if(!StringUtils.isEmpty(contact.getNm())) {
                String pinyin = characterParser.getSelling(contact.getNm());
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if(!StringUtils.isEmpty(pinyin)) {
                    contact.setSpelling(pinyin);
                }else{
                    contact.setSpelling("");
                }
                // 正则表达式，判断首字母是否是英文字母
                if (!StringUtils.isEmpty(sortString)) {
                    if (sortString.matches("[A-Z]")) {
                        contact.setSortLetters(sortString.toUpperCase());
                    } else {
                        contact.setSortLetters("#");
                    }
                } else {
                    contact.setSortLetters("#");
                }
            }else{
                contact.setSortLetters("#");
            }
        }
    }

    /**
     * Toggles selection by oid: a known oid has its avatar removed from the strip and the map, and
     * a new oid gets an inflated avatar, loaded from its image URL or the default head image.
     * Calling it twice with the same contact therefore leaves the selection unchanged.
     */
    public void changeFriend(Contact cnt ){
        String oid = cnt.getOid();
        if(imgMap.containsKey(oid)){
            View view = imgMap.get(oid);
            if(view!=null){
                ll_head.removeView(view);
            }
            imgMap.remove(oid);
        }else{
            View view = inflater.inflate(R.layout.item_circleimage,null);
            ImageView iv_head = (ImageView)view.findViewById(R.id.iv_head);
            if (!StringUtils.isEmpty(cnt.getImg())) {
                mLoader.displayImage(cnt.getImg(), iv_head, head_options);
            } else {
                iv_head.setImageResource(R.drawable.head_no);
            }
            imgMap.put(oid,view);
            ll_head.addView(view);
        }
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Each selected oid is prefixed with "##", so oids a and b give "##a##b" and an empty
     * selection gives "". HashMap iteration order decides the order.
     */
    private String getOids(){
        StringBuffer oids = new StringBuffer();
        if(imgMap.size()>0){
            for(String uoid:imgMap.keySet()){
                oids.append("##").append(uoid);
            }
        }
        return oids.toString();
    }
    /**
     * The progress dialog here is shown only through DialogUtils under TAG and is not kept in
     * progressDialog, so no dismiss listener cancels this request; the handler's disProgress(TAG)
     * closes it.
     */
    private void createGroupChat(){
        if(mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                params = new RequestParams(http_url + "/god/group/193327");
                params.addBodyParameter("oids",getOids());
                DialogUtils.showProgress(TAG,mContext, "", false);
                HttpUtil.getInstance().HttpPost(params, creatGroupHandler, null, this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
        }else{
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }
    /**
     * Runs only on a successful create reply. It saves the group, broadcasts a group update with
     * its gno, broadcasts the finish action for group chat screens, opens the new room and closes
     * this screen. The loading flag and dialog are reset before finish.
     */
    private void saveData(SyLR gp){
        GpDao.saveSyGp(mApp.db, gp);
        Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
        intent.putExtra("gno",gp.getGno());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.shangm.action.ACTION_FINSH_GROUPCHAT"));
        LoadChatDataUtils.enterRoom(mContext, gp.getGno());
        isLoading = false;
        DialogUtils.disProgress(TAG);
        finish();
    }

    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        isLoading = false;
        DialogUtils.disProgress(TAG);
        DialogUtils.showMessage(mContext,getString(R.string.msg_err_server));
    }

    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {
        // The request is matched by endpoint path in its URI and handed back to HttpUtil with the
        // same handler; requests for any other URI are ignored here.
        if(params!=null && !StringUtils.isEmpty(params.getUri())&&params.getUri().indexOf("/god/friend/075572")>-1){
            HttpUtil.getInstance().HttpPost(params, handler, null, this);
        }else if(params!=null && !StringUtils.isEmpty(params.getUri())&&params.getUri().indexOf("/god/group/193327")>-1){
            HttpUtil.getInstance().HttpPost(params, handler, null, this);
        }
    }

    @Override
    public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
        this.canceable = canceable;
    }

    private static class LoadHandler extends Handler{
        WeakReference<CreateLrChatAct> mActReference;
        LoadHandler(CreateLrChatAct act){
            mActReference = new WeakReference<CreateLrChatAct>(act);
        }
        @Override
        public void handleMessage(Message msg) {
            CreateLrChatAct act = mActReference.get();
            if(act!=null) {
                // A message with a null obj skips parsing, but the flag and dialog below are still
                // reset, so the screen never stays locked.
                if(msg.obj!=null) {
                    switch (msg.what) {
                        case 0:
                            ContactResp cntResp = ContactResp.fromJson(
                                    msg.obj.toString());
                            if (cntResp != null) {
                                // Error "0" means success; every other code, and a response that
                                // fails to parse, shows the same server error message.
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
                            // what 1 carries a message handled by the shared handleSyMessage of
                            // the base activity rather than a friend list.
                            act.handleSyMessage(msg.obj);
                            break;
                        default:
                            break;
                    }
                }
                act.isLoading = false;
                DialogUtils.disProgress(TAG);
            }
        }
    }

    private static class CreatGroupHandler extends Handler{
        WeakReference<CreateLrChatAct> mActReference;
        CreatGroupHandler(CreateLrChatAct act){
            mActReference = new WeakReference<CreateLrChatAct>(act);
        }
        @Override
        public void handleMessage(Message msg) {
            CreateLrChatAct act = mActReference.get();
            if(act!=null) {
                if(msg.obj!=null) {
                    switch (msg.what) {
                        case 0:
                            SyLR gp = SyLR
                                    .fromJson(msg.obj
                                            .toString());
                            if (gp != null) {
                                if ("0".equals(gp.getError())) {
                                    // When the reply carries no owner oid, the stored login open
                                    // id fills it in before the group is saved; if that is also
                                    // null the group is saved without one.
                                    if(gp.getOid() == null) {
                                        String oid = LoginDao.getOpenId(mApp.db);
                                        if (oid != null) {
                                            gp.setOid(oid);
                                        }
                                    }
                                    act.saveData(gp);
                                } else if ("-1".equals(gp.getError())) {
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
                        default:
                            break;
                    }
                }
                act.isLoading = false;
                DialogUtils.disProgress(TAG);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the group handler's queue is cleared here; getFriendHandler relies on its weak
        // reference and the null check in handleMessage.
        if(creatGroupHandler!=null){
            creatGroupHandler.removeCallbacksAndMessages(null);
        }
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        DialogUtils.disProgress(TAG);
    }
}
