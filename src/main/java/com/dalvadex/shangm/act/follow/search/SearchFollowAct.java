/*
 * Searches the user's contacts and groups in the local database as the user types, and opens the
 * one picked. Each text change runs filterData, which shows up to five hits per list and keeps the
 * full result on the "more" rows for a follow-up screen. Picking a service group first posts for
 * its product list, then opens the goods screen or falls back to entering the room. Any other
 * group is entered directly. Picking a contact enters the group it already shares with the user,
 * or posts to create one and enters it once the reply arrives. Replies come back through Handlers
 * and the HttpCallBack methods, which also dismiss the shared progress dialog.
 */
package com.dalvadex.shangm.act.follow.search;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.contact.mygroup.MyGroupAdapter;
import com.dalvadex.shangm.act.contact.searchcontact.ContactSearchAdapter;
import com.dalvadex.shangm.act.goods.list.SyGoodsLrAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.liveroom.LRoom;
import com.dalvadex.shangm.service.LogActionService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.PinyinComparator;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 搜索群组及联系人
 */
public class SearchFollowAct extends BaseAct implements HttpUtil.HttpCallBack {
    private static final String TAG = "SearchGroupAct";
    /**
     * Handle of the in-flight request, handed over by getHttp; the progress dialog's dismiss
     * listener cancels it and resets it to null.
     */
    private org.xutils.common.Callback.Cancelable canceable;


    /**
     * Handler for the product request posted by enterLiveRoomProAct; created with the activity so
     * it exists before any click can start that request.
     */
    GetNearByProData getNearByProData = new GetNearByProData(this);
    private MyGroupAdapter adapter;

    /**
     * Parsed product reply, written by GetNearByProData and read by toProListAct, so it only holds
     * data after a successful product request.
     */
    public GroupForbidden forbidden;


    private ListView lv_groups, lv_contacts;

    private RelativeLayout rl_more_groups;
    private RelativeLayout rl_more_contacts;
    /**
     * Service room picked last; set by enterLiveRoomProAct and read afterwards to pass gno, oid
     * and the room to the goods screen or to enter it directly.
     */
    private LRoom lRoom;

    private View v_contact_line;
    private View v_group_line;
    private View v_line_s;


    private TextView tv_contact;
    private TextView tv_group;

    private EditText et_search;
    private ImageView iv_del;
    private TextView tv_cancel;

    /**
     * Backing list of ContactSearchAdapter; filterData clears and refills this same object, so the
     * adapter only needs notifyDataSetChanged.
     */
    private List<Contact> showContactList;

    private PinyinComparator pinyinComparator;
    private ContactSearchAdapter adapterCon;

    private List<SyLR> showGroupList;


    /**
     * Dialog from DialogUtils.showProgress; the reply handlers also close it by tag through
     * DialogUtils.disProgress(TAG).
     */
    private MyProgressDialog progressDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_follow_search);
        pinyinComparator = new PinyinComparator();
        MyApp.getInstance().register(this);
        initView();
    }


    void initView() {
        et_search = (EditText) findViewById(R.id.et_search);
        iv_del = (ImageView) findViewById(R.id.iv_del);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        lv_contacts = (ListView) findViewById(R.id.lv_contacts);
        lv_groups = (ListView) findViewById(R.id.lv_groups);


        tv_contact = (TextView) findViewById(R.id.tv_contact);
        tv_group = (TextView) findViewById(R.id.tv_group);

        v_contact_line = (View)findViewById(R.id.v_contact_line);
        v_group_line = (View)findViewById(R.id.v_group_line);
        v_line_s = (View)findViewById(R.id.v_line_s);

        rl_more_contacts = (RelativeLayout)findViewById(R.id.rl_more_contacts);
        rl_more_groups = (RelativeLayout)findViewById(R.id.rl_more_groups);

        // Both lists must exist before the adapters are built, because the adapters receive these
        // instances and filterData later changes them in place.
        showGroupList = new ArrayList<SyLR>();

        showContactList = new ArrayList<Contact>();
        adapter = new MyGroupAdapter(mContext, showGroupList,new MyGroupListener());
        lv_groups.setAdapter(adapter);

        adapterCon = new ContactSearchAdapter(mContext,showContactList,new MyContactListener());
        lv_contacts.setAdapter(adapterCon);


        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs the whole search on every edit, including the empty text set by the delete
                // button, so clearing the field also empties both lists.
                filterData(s.toString());
                if (s.length() == 0) {
                    iv_del.setVisibility(View.INVISIBLE);
                } else {
                    iv_del.setVisibility(View.VISIBLE);
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The empty-query branch of filterData only clears the lists, so the section
                // headers, lines and "more" rows are hidden here explicitly.
                et_search.setText("");
                tv_contact.setVisibility(View.GONE);
                v_contact_line.setVisibility(View.GONE);
                tv_group.setVisibility(View.GONE);
                v_group_line.setVisibility(View.GONE);
                rl_more_contacts.setVisibility(View.GONE);
                rl_more_groups.setVisibility(View.GONE);
            }
        });
    }


    class MyGroupListener implements MyGroupAdapter.IMyGroupListener{

        @Override
        public void onItemClick(int position, String action) {
            // Skips a position at or beyond the current list size, so a stale row index cannot
            // read past the list.
            if (showGroupList != null && showGroupList.size() > 0
                    && showGroupList.size() > position) {
                final SyLR gp = showGroupList.get(position);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.shangm.action.ACTION_FINSH_GROUPCHAT"));
                // Groups whose service flag is "Y" are copied into an LRoom and go through the
                // product request; every other group is entered directly and the search screen
                // closes.
                if ("Y".equals(gp.getIsService())) {
                    LRoom room = new LRoom();
                    room.setGno(gp.getGno());
                    room.setNm(gp.getNm());
                    room.setOid(gp.getOid());
                    room.setIco(gp.getIco());
                    room.setIsService(gp.getIsService());
                    enterLiveRoomProAct(room);
                } else {
                    LoadChatDataUtils.enterRoom(mContext, gp.getGno());
                    finish();
                }
            }
        }
    }
    class MyContactListener implements ContactSearchAdapter.IMyContactListener{

        @Override
        public void onItemClick(int position, String action) {
            if(showContactList!= null && showContactList.size() > 0 && showContactList.size() > position){
                Contact contact = showContactList.get(position);
                jionInSingleChat(contact);
            }
        }
    }

    /**
     * Rebuilds both result lists for filterStr. For contacts and for groups it keeps at most the
     * first five matches. For example, 8 matching contacts give 5 rows, with the header and line
     * shown and the "more" row visible. 3 matches give 3 rows and hide the "more" row. No match
     * hides the header, line and "more" row of that section.
     */
    public void filterData(String filterStr) {
        if (StringUtils.isEmpty(filterStr)) {
            showContactList.clear();
            showGroupList.clear();
            adapter.notifyDataSetChanged();
            adapterCon.notifyDataSetChanged();
        } else {
            showContactList.clear();
            showGroupList.clear();


            // Queries the local database on the UI thread with the raw text, once per edit.
            List<Contact> temp1 = ContactDao.getContactsByChar(mApp.db, filterStr);
            //联系人检索
            if (temp1 != null && temp1.size() > 0) {

                List<Contact> contacts = new ArrayList<Contact>();

                if(temp1.size() > 5){
                    contacts.addAll(temp1.subList(0,5));

                }else{
                    contacts.addAll(temp1);
                }


                showContactList.addAll(contacts);
                tv_contact.setVisibility(View.VISIBLE);
                v_contact_line.setVisibility(View.VISIBLE);

                if(temp1.size() > 5){
                    // The full list, not the five shown, goes into the tag so the "more" screen
                    // receives every match.
                    rl_more_contacts.setTag(temp1);
                    rl_more_contacts.setVisibility(View.VISIBLE);
                }else{
                    rl_more_contacts.setVisibility(View.GONE);
                }

            }else{
                tv_contact.setVisibility(View.GONE);
                v_contact_line.setVisibility(View.GONE);
                rl_more_contacts.setVisibility(View.GONE);
            }
            adapterCon.notifyDataSetChanged();


            List<SyLR> temp = GpDao.getGroupSearchByChar(mApp.db, filterStr);

           if ( temp != null && temp.size() > 0) {

                List<SyLR> groups = new ArrayList<SyLR>();
               if(temp.size() > 5){
                   groups.addAll(temp.subList(0,5));

               }else{
                   groups.addAll(temp);
               }

                tv_group.setVisibility(View.VISIBLE);
               v_group_line.setVisibility(View.VISIBLE);

               showGroupList.addAll(groups);
               if(temp.size() > 5){
                   rl_more_groups.setVisibility(View.VISIBLE);
                   rl_more_groups.setTag(temp);
               }else{
                   rl_more_groups.setVisibility(View.GONE);
               }

            }else{
                tv_group.setVisibility(View.GONE);
               v_group_line.setVisibility(View.GONE);
               rl_more_groups.setVisibility(View.GONE);

           }
            adapter.notifyDataSetChanged();

            // The separator between the two sections appears only when both lists have at least
            // one hit.
            if(showContactList.size() >0 && showGroupList.size()>0){
                v_line_s.setVisibility(View.VISIBLE);
            }else{
                v_line_s.setVisibility(View.GONE);
            }


            // Each non-empty query is reported to LogActionService with action
            // SEARCH_MESSAGE_100001 and the query text as remark.
            Intent logAction = new Intent(mContext, LogActionService.class);
            logAction.putExtra("act", "SEARCH_MESSAGE_100001");
            logAction.putExtra("remark", filterStr);
            mContext.startService(logAction);
        }

        // The listeners are attached again on each call but read the tag at click time, so they
        // forward whatever list was last stored. A later query that hides the row does not clear
        // the tag.
        rl_more_groups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SyLR> gps = (List<SyLR>)v.getTag();

                Intent intent = new Intent(SearchFollowAct.this, SearchFollowMrGpAct.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", (Serializable)gps);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        rl_more_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Contact> gps = (List<Contact>)v.getTag();

                Intent intent = new Intent(SearchFollowAct.this, SearchFollowMrContactAct.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", (Serializable)gps);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }


    /**
     * 获取直播间商品数据的回调
     *
     */
    private class GetNearByProData extends Handler {

        WeakReference<SearchFollowAct> mFmtReference;

        GetNearByProData(SearchFollowAct fragment) {
            mFmtReference = new WeakReference<SearchFollowAct>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity is held weakly, so a reply arriving after it is gone is ignored;
            // replies with a null payload are ignored as well.
            final SearchFollowAct fragment = mFmtReference.get();
            if (fragment != null && msg.obj != null) {
                switch (msg.what) {
                    // Success stores the parsed reply in forbidden before toProListAct reads it.
                    // finish() and toProListAct run on the enclosing activity and use its lRoom.
                    case 0:
                        Log.i(TAG, "附近s1=" + msg.obj.toString());
                        GroupForbidden gForbidden = GroupForbidden.fromJson(msg.obj.toString());
                        fragment.forbidden = gForbidden;

                        finish();
                        toProListAct(lRoom.getGno(),lRoom.getOid());
                        break;
                    case 1:
                        // The error code, and any other code, hands the payload to
                        // handleSyException, drops the progress dialog and closes the screen.
                        handleSyException(msg.obj);
                        DialogUtils.disProgress(TAG);
                        finish();
                        break;
                    default:
                        handleSyException(msg.obj);
                        DialogUtils.disProgress(TAG);
                        finish();
                        break;
                }
            }
        }
    }




    /*
     * 点击正在直播进入商品列表
     */
    public void enterLiveRoomProAct(LRoom rm) {
        // The room is saved first because the reply handler reads lRoom to route to the goods
        // screen or the room.
        lRoom = rm;
        RequestParams nearByparams = new RequestParams(getString(R.string.http_service_url) + "/god/prodNew/599813");
        nearByparams.addBodyParameter("gno", rm.getGno());
        // The dialog must exist before setProgressDialogDismissListen runs, so that dismissing it
        // can cancel this request.
        progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);

        setProgressDialogDismissListen();
        HttpUtil.getInstance().HttpPost(nearByparams, getNearByProData, null, this);
    }


    /**
     * Opens SyGoodsLrAct with gno, oid, the room, categories and products when the reply holds at
     * least one product. Otherwise it falls back to enterRoomWithNoProgress with the saved room.
     * Requires forbidden to be set.
     */
    private void toProListAct(String gno,String oid) {
        List<SyGoods> prods = forbidden.getProds();
        List<String> prodCata = forbidden.getProdCata();
        if(prods != null && prods.size()>0){
            DialogUtils.disProgress(TAG);
            Intent intent = new Intent(mContext, SyGoodsLrAct.class);
            Bundle bundle = new Bundle();
            bundle.putString("gno", gno);
            bundle.putString("oid", oid);
            if(lRoom != null){
                bundle.putSerializable("lRoom",lRoom);
            }
            if(prodCata!=null){
                bundle.putSerializable("prodCata",(Serializable)prodCata);
            }
            if(prods!=null){
                bundle.putSerializable("prod",(Serializable)prods);
            }
            intent.putExtras(bundle);
            startActivity(intent);
        }else{
            enterRoomWithNoProgress(lRoom);
        }
    }

    /**
     * 直接进房间，没有进度条，没有获取商品数据
     * @param room
     */
    public void enterRoomWithNoProgress(LRoom room) {
        // A null room does nothing. A group already stored locally is entered at once. An unknown
        // group is fetched first and entered from getNewGroup. Without a network, only an error
        // message is shown.
        if (room != null) {
            if (GpDao.isExistGp(mApp.db, room.getGno())) {
                DialogUtils.disProgress(TAG);
                LoadChatDataUtils.enterRoom(mContext, room.getGno());
                finish();
            } else {
                if (mApp.isNetworkConnected()) {
                    RequestParams params = new RequestParams(getString(R.string.http_service_url)+"/god/group/973538");
                    params.addBodyParameter("gno",room.getGno());
                    // The request sends the group number, the logged-in user's open id and fav set
                    // to N.
                    params.addBodyParameter("oids",LoginDao.getOpenId(mApp.db));
                    params.addBodyParameter("fav","N");
                    HttpUtil.getInstance().HttpPost(params,getNewGroup,null,this);

                }else{
                    DialogUtils.showMessage(mContext,getString(R.string.msg_err_1000));
                }
            }
        }
    }

    /**
     * 得到新的群组信息
     */
    private Handler getNewGroup = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                switch (msg.what) {
                    case 0:
                        SyLR gf = SyLR.fromJson(msg.obj.toString());
                        // Error "0" means success. The group is saved only if it is not stored
                        // yet, then the hide-update and group-update broadcasts go out with its
                        // gno before the room is entered.
                        if ("0".equals(gf.getError())) {
                            SyLR old =  GpDao.getSyGp(mApp.db,gf.getGno());
                            if(old == null){
                                GpDao.saveSyGp(mApp.db, gf);
                            }
                            DialogUtils.disProgress(TAG);
                            Intent groupHideIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_HIDE_UPDATE");
                            groupHideIntent.putExtra("gno",gf.getGno());
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupHideIntent);
                            Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
                            intent.putExtra("gno",gf.getGno() );
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            LoadChatDataUtils.enterRoom(mContext, gf.getGno());
                            finish();
                        }else if ("-1".equals(gf.getError())) {
                            DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
                            DialogUtils.disProgress(TAG);
                            finish();
                        }else {
                            DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
                            DialogUtils.disProgress(TAG);
                            finish();
                        }
                        break;
                    // A failure reply only drops the dialog and leaves the search screen open.
                    case 1:
                        handleSyException(msg.obj);
                        DialogUtils.disProgress(TAG);

                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Contact found in the local database by jionInSingleChat. It is kept in a field because the
     * delayed runnable reads its gno after the method has returned.
     */
    Contact cc = null;
    CreatGroupHandler creatGroupHandler = new CreatGroupHandler(this);
    /**
     * 创建群组（其实也是进行单聊）
     *
     * @param contact 联系人

     */

    private void jionInSingleChat(Contact contact) {
        // Does nothing unless the contact is non-null and a logged-in user id exists.
        String userOid = LoginDao.getOpenId(mApp.db);

        if (contact != null) {
            if (!StringUtils.isEmpty(userOid)) {
                //查询是否存在该联系人信息
                if (contact.getOid() != null) {
                    cc = ContactDao.getContactByOid(mApp.db, contact.getOid());
                }
                SyLR gp = null;
                if (cc != null) {
                    //查询是否存在联系人与当前用户的群
                    gp = GpDao.getSyGp(mApp.db, cc.getGno());
                }
                //如果存在
                if (gp != null && cc != null && !StringUtils.isEmpty(cc.getGno())) {

                    // A shared group already exists locally. After the refresh broadcasts, the
                    // room is entered 50 ms later and the screen closes, the same sequence
                    // saveData uses.
                    Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
                    intent.putExtra("gno",cc.getGno());

                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    DialogUtils.disProgress(TAG);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.shangm.action.ACTION_FINSH_GROUPCHAT"));
                    final Handler myHandler = new Handler();
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoadChatDataUtils.enterRoom(mContext, cc.getGno());
                            SearchFollowAct.this.finish();
                        }
                    }, 50L);
                } else {
                    if (mApp.isNetworkConnected()) {
                        //创建与该联系人的群
                        RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/group/136329");
                        if (contact.getOid() != null) {
                            // Members are sent as the two open ids joined by "##"; for example,
                            // user A and contact B give "A##B". If the contact has no oid, the
                            // oids parameter is left out.
                            params.addBodyParameter("oids", userOid + "##" + contact.getOid());
                        }
                        progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
                        HttpUtil.getInstance().HttpPost(params, creatGroupHandler, null, this);
                    } else {
                        DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
                    }
                }

            }
        }
    }

    /**
     * Handles the create-group reply. Error "0" marks the group with push status Y and passes it
     * to saveData. A null parse, any other error code or a failure reply shows the server error
     * and stays on this screen.
     */
    private class CreatGroupHandler extends Handler {
        WeakReference<SearchFollowAct> mActReference;

        CreatGroupHandler(SearchFollowAct act) {
            mActReference = new WeakReference<SearchFollowAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            final SearchFollowAct act = mActReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    Log.i("DATA", "creatGroupHandler=>" + msg.obj.toString());
                    switch (msg.what) {
                        case 0:
                            SyLR gp = SyLR.fromJson(msg.obj.toString());
                            if (gp != null) {
                                //err=0为创建成功
                                if ("0".equals(gp.getError())) {
                                    gp.setPushSt("Y");
                                    saveData(gp);
                                } else if ("-1".equals(gp.getError())) {
                                    DialogUtils.showMessage(act,act.getString(R.string.msg_err_server));
                                } else {//其它为异常
                                    DialogUtils.showMessage(act,act.getString(R.string.msg_err_server));
                                }

                            } else {
                                DialogUtils.showMessage(act,act.getString(R.string.msg_err_server));
                            }
                            break;
                        case 1:
                            DialogUtils.showMessage(act,act.getString(R.string.msg_err_server));
                            break;
                    }
                }
                // Runs for every reply while the activity is alive, including one with a null
                // payload, so the dialog shown by jionInSingleChat is dismissed whatever the
                // outcome.
                DialogUtils.disProgress(TAG);
            }
        }
    }

    /**
     * Stores the group only when it is not saved yet, marking new ones with ep Y. It then
     * broadcasts the group update and the finish-group-chat action, and 50 ms later enters the
     * room and closes the search screen. The runnable captures gp, so it uses the gno from this
     * reply.
     */
    private void saveData(final SyLR gp) {
        SyLR tGp = GpDao.getSyGp(mApp.db, gp.getGno());
        if (tGp == null) {
            gp.setEp("Y");
            GpDao.saveSyGp(mApp.db, gp);
        }
        Intent bcintent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
        bcintent.putExtra("gno",gp.getGno() );
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(bcintent);
        DialogUtils.disProgress(TAG);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.shangm.action.ACTION_FINSH_GROUPCHAT"));
        final Handler myHandler = new Handler();
        myHandler.postDelayed(new Runnable() {//延时0.05秒执行
            @Override
            public void run() {
                LoadChatDataUtils.enterRoom(mContext, gp.getGno());
                SearchFollowAct.this.finish();
            }
        }, 50L);
    }



    /**
     * 设置进度条消失的事件
     */
    private void setProgressDialogDismissListen() {
        // Attaches only when a dialog exists. The listener cancels the request getHttp last
        // recorded, so closing the dialog aborts the pending product request.
        if (progressDialog != null)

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



    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        // Failure callback for the POSTs issued with this activity as callback: drops the progress
        // dialog and shows a generic server error.
        DialogUtils.disProgress(TAG);
        DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
    }

    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {
        HttpUtil.getInstance().HttpPost(params, handler, null, this);
    }

    @Override
    public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
        // Stores the request handle and replaces any earlier one, so only the most recent request
        // can be cancelled from the dialog.
        this.canceable = canceable;

    }


}
