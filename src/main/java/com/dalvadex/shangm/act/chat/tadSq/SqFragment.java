/*
 * Shows one group's "sq" messages in a RecyclerView. Pages of 20 are read from the local database
 * through MsgDao, and LoadChatDataUtils is asked for newer ("N") or older ("O") data. After each
 * successful request the code reads the database again rather than using the returned list
 * directly. The msgs list is the adapter's data, minLts holds the lts of its last element and is
 * the cursor for the next page, and loadingMoreData stops the scroll listener from starting a
 * second load. MyReceive keeps items in step with sending, failures, removals and audio playback,
 * while AdReceive puts one randomly chosen product or live-room card at the top.
 */
package com.dalvadex.shangm.act.chat.tadSq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.slider.library.SliderLayout;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GpChatAdapter;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.chat.viewholder.ViewHolderUtils;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.AppDao;
import com.dalvadex.shangm.db.DoneAudioDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.liveroom.LRoom;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.AudioMsg;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.service.GroupReceiveService;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xutils.x;

public class SqFragment extends Fragment {
    /**
     * Page size for every database page query; with 20, a full first page fills positions 0 to 19.
     */
    public static final int PAGE_ITEM_CNT = 20;
    /**
     * Loaded from UserProfileDao in onCreateView and handed to the adapter; it may be null if no
     * profile is stored.
     */
    private LoginUser user;
    /**
     * Registered with LocalBroadcastManager and unregistered through it in onDestroy; the two
     * registration routes must match.
     */
    private MyReceive myReceive;
    /**
     * Registered on the context rather than locally, so onDestroy unregisters it with
     * mContext.unregisterReceiver.
     */
    private AdReceive adReceive;


    public static final String MERCHANT_DETAILS_PAGE = "MERCHANT_DETAILS_PAGE";
    /**
     * Updated on every scroll; it starts at PAGE_ITEM_CNT - 1 (19) so a first page of exactly 20
     * items already counts as scrolled to the end.
     */
    private int lastVisibleItem = PAGE_ITEM_CNT - 1;

    private LinearLayoutManager mLayoutManager;

    private SyLR gp;
    private View rootView;
    public static String TAG = "ProdFragment";
    private Context mContext;
    @BindView(R.id.lv_sq_id)
    RecyclerView listView;
    /**
     * Static, so it is shared by every instance and set only by the first onCreateView that finds
     * it null.
     */
    public  static MyApp mApp;
    /**
     * Stays null unless the stored login response carries a token type; it is passed to the
     * adapter as is.
     */
    private String token_type = null;
    private GpChatAdapter adapter;
    /**
     * After createView this list is only changed in place (clear, add, remove), never replaced, so
     * the adapter keeps working on the same object.
     */
    private List<GMsg> msgs = new ArrayList<GMsg>();
    private int mPage;
    private List<String> adminIds;
    private GroupForbidden forbidden;

    /**
     * Packs the page index under MERCHANT_DETAILS_PAGE and the group under "gp"; onCreate reads
     * both back with the same keys.
     */
    public static SqFragment newInstance(int page, SyLR gp) {
        Bundle args = new Bundle();
        args.putInt(MERCHANT_DETAILS_PAGE, page);
        args.putSerializable("gp", gp);
        SqFragment tripFragment = new SqFragment();
        tripFragment.setArguments(args);
        return tripFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mPage = getArguments().getInt(MERCHANT_DETAILS_PAGE);
        gp = (SyLR) getArguments().getSerializable("gp");
    }

    /**
     * Forwards admin ids and forbidden settings to the adapter and redraws the list. A null
     * argument keeps the earlier value. The adapter is created in createView, so calls with
     * non-null arguments need onCreateView to have run first.
     */
    public void bindData(List<String> adminIds,GroupForbidden forbidden) {
        if(forbidden != null){
            this.forbidden = forbidden;
            adapter.setForbidden(forbidden);
        }
        if(adminIds != null){
            this.adminIds = adminIds;
            adapter.setAdminIds(adminIds);
        }
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inflates and binds the view only the first time, then hands back the same cached rootView on
     * later calls, so list state and receivers survive view recreation.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.framgment_sq, container, false);
            ButterKnife.bind(this, rootView);
            // mApp is needed before any DAO call below, because every query uses mApp.db.
            if(SqFragment.mApp == null){
                mApp = (MyApp) this.getActivity().getApplication();
            }
            // Reads the stored login and profile before createView, because the adapter
            // constructor takes token_type and user.
            LoginResponse loginResponse = LoginDao.getLoginInfo(SqFragment.mApp.db);
            if(loginResponse != null && loginResponse.getToken_type() != null){
                token_type = loginResponse.getToken_type();
            }
            user = UserProfileDao.getLoginUserInfo(SqFragment.mApp.db);
            // 展示页面
            msgs = new ArrayList<GMsg>();
            createView();
        }

        // A View can have only one parent, so the cached rootView is detached from its old
        // container before it is returned; adding it again would throw IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Releases what createView set up: the progress dialog tagged with TAG, the context receiver
     * and the local receiver. Each is skipped if it was never created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DialogUtils.disProgress(TAG);
        if (adReceive != null) {
            mContext.unregisterReceiver(adReceive);
        }
        if (myReceive != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceive);
    }

    /**
     * Order matters here: the adapter must be attached before showData, because showData calls
     * removeRepeateData, which notifies the adapter.
     */
    private void createView() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        // The list fills from the top, and the code treats index 0 as the newest end, which is why
        // refreshes scroll to position 0.
        mLayoutManager.setStackFromEnd(false);
        listView.setLayoutManager(mLayoutManager);
        // The adapter gets the msgs list itself, plus the group, user, token and whatever adminIds
        // and forbidden hold at this moment; bindData can update them later.
        adapter = new GpChatAdapter(mApp,getContext(), msgs, gp,adminIds,user,token_type,forbidden);
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new MyOnScrollListener());
        // showData runs before the receivers are registered, so no broadcast can change msgs
        // during the first load.
        showData();
        myReceive = new MyReceive();
        IntentFilter filter = new IntentFilter();
        // Actions that end in the group number only reach this group's fragment. The global
        // actions are filtered inside MyReceive by comparing the message's gno with gp.getGno().
        filter.addAction("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA"+gp.getGno());
        filter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_FAIL");
        filter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_VIDEO_PROGRESS");
        filter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_VIDEO");
        filter.addAction("com.dalvadex.shangm.action.ACTION_SEND_MSG_SINGLE_PIC_"+gp.getGno());
        filter.addAction("com.dalvadex.shangm.action.ACTION_JPUSH_REFRSH_NEW_DATA_LTS"+gp.getGno());
        filter.addAction("com.dalvadex.shangm.action.ACTION_GP_SENT_FINISH_MSG_REFRESH_DATA");
        filter.addAction("com.dalvadex.shangm.action.ACTION_GP_UPDATE_CHAT_MSG"+gp.getGno());
        filter.addAction("com.dalvadex.shangm.action.ACTION_GP_REMOVE_CHAT_MSG"+gp.getGno());
        filter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_UI_START");
        filter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START");
        filter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_UI_FINISH");
        filter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_FINISH");
        filter.addAction("com.dalvadex.shangm.action.ACTION_CHAT_CREATE_JL");
        filter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_TO_KF_ACT"+gp.getGno());
        filter.addAction("com.dalvadex.shangm.action.ACTION_CHAT_SENT_TW_VIDEO"+gp.getGno()); //图文视频
        // Local broadcasts stay inside the app process; AdReceive below uses a normal context
        // registration instead.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myReceive, filter);

        adReceive = new AdReceive();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.dalvadex.shangm.action.ACTION_LIVE_ANCHOR_SERVICE");
        filter1.addAction("com.dalvadex.shangm.action.ACTION_LIVE_LR_SERVICE");
        // Only the two live-service actions go to AdReceive, which adds or replaces the virtual
        // cards.
        mContext.registerReceiver(adReceive, filter1);
    }


    /**
     * First fill of the list. If the database has a page, it is shown at once and three follow-ups
     * run: a request for newer data now, an older-data request after 1 s when fewer than 10 rows
     * were found, and a check for stuck sends after 2 s. An empty database shows a progress dialog
     * and loads older data with no cursor.
     */
    private void showData() {
        msgs.clear();
        // minLts is still Long.MAX_VALUE at this point, so this is the first page query of the
        // session.
        List<GMsg> msgsDb = getPageData();
        if (msgsDb.size() > 0) {
            //先到数据库查询，如果什么都没有查到到网络查询
            msgs.addAll(msgsDb);
            removeRepeateData();

            // The scroll is delayed 300 ms so the adapter can lay out the new rows first; any
            // exception from the layout manager is ignored.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        mLayoutManager.scrollToPositionWithOffset(0, 0);
                    } catch (Exception e) {

                    }
                }
            }, 300);

            // The last element's lts becomes the paging cursor for the next older page.
            minLts = msgs.get(msgs.size() - 1).getLts();

            //获取从第一条到现在最新的消息
            getNewDataFromNet();
            //如果获取得到少于10条从网上获取一下啊
            if (msgsDb.size() < 10) {
                // Runs after 1 s. It starts from the newest stored "sq" message's lts, or from
                // Long.MAX_VALUE if none exists, and passes it as the older-data cursor.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        GMsg lastMsg = MsgDao.getLastestMsgByType(mApp.db, gp.getGno(), "sq");
                        long lts = Long.MAX_VALUE;
                        if (lastMsg != null) {
                            lts = lastMsg.getLts();
                        }
                        getOldDataFromNet(lts);
                    }
                }, 1000);
            }
            //判断有没有卡住的信息，不在发送中，发送信息时间超过了100s，就是失败了
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // This local list shadows the field msgs; it holds the database's uncommitted
                    // messages for this group, not the displayed ones.
                    List<GMsg> msgs = MsgDao.getUnCommitMsgs(x.getDb(MyApp.daoConfig), gp.getGno());
                    if (msgs != null) {
                        for (int ii = 0; ii < msgs.size(); ii++) {
                            GMsg gMsg = msgs.get(ii);
                            // lts is compared with System.currentTimeMillis(), so 100000 is 100 s
                            // in milliseconds. A message stamped 120000 ms ago is marked "N",
                            // saved and broadcast as failed, and MyReceive then updates its row.
                            if (System.currentTimeMillis() - gMsg.getLts() > 100000L) {
                                gMsg.setIsCommitting("N");
                                MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig), gMsg);
                                Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_FAIL");
                                intent.putExtra("msg", gMsg);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            }
                        }
                    }
                }
            }, 2000);
        } else {

            // The progress shown here is dismissed by getOldDataFromNet's callback, on success, or
            // on failure while the list is still empty.
            DialogUtils.showProgress("", mContext, "", false);
            //从网上更新数据
            getOldDataFromNet(0);

        }

    }


    //获取包含现在最新的前面数据的新数据
    private void getNewDataFromNetNotProgress(){

        // Same refresh as getNewDataFromNet, but with no progress dialog and an immediate scroll;
        // ACTION_CHAT_CREATE_JL uses it. The stored timestamp, keyed per group, is the "since"
        // point, and an empty value is sent as "".
        String lts = AppDao.getTimeStamp(mApp.db, "com.dalvadex.shangm.action.ACTION_SQ_REFRSH_NEW_DATA_LTS"+gp.getGno());
        if(StringUtils.isEmpty(lts)){
            lts = "";
        }
        LoadChatDataUtils.loadSqData(mContext,lts, "N", gp.getGno(), new ActionCallbackListener<List<GMsg>>() {
            @Override
            public void onSuccess(List<GMsg> data) {
                // An empty or null result leaves the displayed list as it is.
                if (data != null && data.size() > 0) { //如果本次请求有数据返回就重新赋值，否则页面数据不动

                    msgs.clear();
                    // Setting minLts to the current time before getPageData makes the database
                    // query start from now, so the list is rebuilt from the newest end.
                    minLts = System.currentTimeMillis();

                    List<GMsg> msgsDb = getPageData(); //数据全部去数据库中获取
                    msgs.addAll(msgsDb);
                    removeRepeateData();
                    if (msgs.size() > 0) {
                        minLts = msgs.get(msgs.size() - 1).getLts();
                    }

                    try{
                        mLayoutManager.scrollToPosition(0);
                    }catch (Exception e){

                    }
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {

            }
        });

    }
    /**
     * 获取包含现在最新的前面数据的新数据
     *
     */
    private void getNewDataFromNet() {
        // Newer-data request with a blocking progress dialog, used on first display. The dialog is
        // dismissed both on success, even when nothing came back, and on failure.
        DialogUtils.showProgress("", mContext, "", false);
        String lts = AppDao.getTimeStamp(mApp.db, "com.dalvadex.shangm.action.ACTION_SQ_REFRSH_NEW_DATA_LTS"+gp.getGno());
        if(StringUtils.isEmpty(lts)){
            lts = "";
        }
        LoadChatDataUtils.loadSqData(mContext,lts, "N", gp.getGno(), new ActionCallbackListener<List<GMsg>>() {
            @Override
            public void onSuccess(List<GMsg> data) {
                if (data != null && data.size() > 0) { //如果本次请求有数据返回就重新赋值，否则页面数据不动

                    msgs.clear();
                    // The cursor is reset to now so the rebuilt page begins at the newest stored
                    // message; afterwards it moves to the last element's lts.
                    minLts = System.currentTimeMillis();

                    List<GMsg> msgsDb = getPageData(); //数据全部去数据库中获取
                    msgs.addAll(msgsDb);
                    removeRepeateData();
                    if (msgs.size() > 0) {
                        minLts = msgs.get(msgs.size() - 1).getLts();
                    }

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            try{
                                mLayoutManager.scrollToPositionWithOffset(0, 0);
                            }catch (Exception e){

                            }
                        }
                    }, 300);
                }
                DialogUtils.disProgress("");
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                DialogUtils.disProgress("");
            }
        });

    }

    /**
     * Paging cursor: the lts of the last message shown, or Long.MAX_VALUE before the first page.
     * MyReceive resets it to Long.MAX_VALUE to reload from the top.
     */
    private long minLts = Long.MAX_VALUE;
    /**
     * Set by the scroll listener before a page load and cleared when the load ends, so only one
     * load-more runs at a time.
     */
    private boolean loadingMoreData;

    /**
     * Load-more for the scroll listener. It first appends the next database page older than
     * minLts. Only when the database has none does it ask the network for older data, starting
     * from the newest stored "sq" message's lts, or from the current minLts if nothing is stored.
     */
    private void getNetPageData() {
        List<GMsg> msgsDb = getPageData();
        if (msgsDb.size() > 0) {
            //先到数据库查询，如果什么都没有查到到网络查询

            msgs.addAll(msgsDb);
            removeRepeateData();
            // On the database path the load ends here; on the network path getOldDataFromNet
            // clears the flag in its callbacks.
            loadingMoreData = false;
            if (msgs.size() > 0) {
                minLts = msgs.get(msgs.size() - 1).getLts();
            }
        } else {

            GMsg lastMsg = MsgDao.getLastestMsgByType(mApp.db, gp.getGno(), "sq");
            if (lastMsg != null) {
                minLts = lastMsg.getLts();
            }
            getOldDataFromNet(minLts);
        }

    }

    //获取较早时间的数据
    private void getOldDataFromNet(long lts) {
        String ltsStr = lts + "";
        // A cursor of 0 means "no cursor" and is sent as an empty string; any other value is sent
        // as its decimal text, for example 1500 becomes "1500".
        if (lts == 0) {
            ltsStr = "";
        }
        // "O" asks for data older than the cursor. The returned list only decides whether the
        // database is read again with the current minLts; the rows themselves are not added
        // directly.
        LoadChatDataUtils.loadSqData(mContext,ltsStr, "O", gp.getGno(), new ActionCallbackListener<List<GMsg>>() {
            @Override
            public void onSuccess(List<GMsg> data) {
                if (data != null && data.size() > 0) { //如果本次请求有数据返回就重新赋值，否则页面数据不动
                    // Appending, not clearing: new rows go after the existing ones and duplicates
                    // are then dropped by gmid.
                    List<GMsg> msgsDb = getPageData();
                    if (msgsDb.size() > 0) {
                        msgs.addAll(msgsDb);
                        removeRepeateData();

                        if (msgs.size() > 0) {
                            minLts = msgs.get(msgs.size() - 1).getLts();
                        }
                    }
                }

                DialogUtils.disProgress("");
                loadingMoreData = false;
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                // The progress dialog is dismissed here only when nothing is displayed, since that
                // is the only case where showData opened it.
                if (msgs.size() == 0) {
                    DialogUtils.disProgress("");
                }
                loadingMoreData = false;
            }
        });
    }

    /**
     * Reads one page of up to PAGE_ITEM_CNT "sq" messages for this group, using minLts as the
     * cursor. A null DAO result becomes an empty list, so callers can always call size().
     */
    private List<GMsg> getPageData() {
        List<GMsg> msgsDb;
        MsgDao.getAllMsg(mApp.db, gp.getGno());

        // When the group's isHideNotShow is "Y", the query that only returns shown messages is
        // used instead.
        if ("Y".equals(gp.getIsHideNotShow())) {
            msgsDb = MsgDao.getShowGMsgByMsgTypeAndPage(mApp.db, gp.getGno(), "sq", "Y", minLts, 0, PAGE_ITEM_CNT, true);
            if (msgsDb == null) {
                msgsDb = new ArrayList<GMsg>();
            }
        } else {
            msgsDb = MsgDao.getGMsgByMsgTypeAndPage(mApp.db, gp.getGno(), "sq", "Y", minLts, 0, PAGE_ITEM_CNT, true);
            if (msgsDb == null) {
                msgsDb = new ArrayList<GMsg>();
            }
        }
        return msgsDb;
    }


    //获取极光推送的新数据
    private List<GMsg> getJPushNewData() {
        // Builds the list of messages newer than the head of the current list. It first counts
        // them, then fetches exactly that many from offset 0. With an empty list it falls back to
        // a page read at the current minLts.
        int totleSize;
        List<GMsg> newAllMsgs;
        if (msgs.size() > 0) { //如果本次请求有数据返回就重新赋值，否则页面数据不动

            // Index 0 is used as the newest end, so its lts is the lower bound for "newer than".
            long lts = msgs.get(0).getLts();

            if ("Y".equals(gp.getIsHideNotShow())) {
                // The count becomes the page size, so if 7 messages are newer, the fetch below
                // asks for 7 rows from offset 0.
                totleSize = MsgDao.getShowGMsgCntThanBig(mApp.db, gp.getGno(), "sq", "Y", lts, true);
                newAllMsgs = MsgDao.getNewShowGMsgByMsgTypeAndPage(mApp.db, gp.getGno(), "sq", "Y", lts, 0, totleSize, true);
                if (newAllMsgs == null) {
                    newAllMsgs = new ArrayList<>();
                }
            } else {
                totleSize = MsgDao.getGMsgCntThanBig(mApp.db, gp.getGno(), "sq", "Y", lts, true);
                newAllMsgs = MsgDao.getNewGMsgByMsgTypeAndPage(mApp.db, gp.getGno(), "sq", "Y", lts, 0, totleSize, true);
                if (newAllMsgs == null) {
                    newAllMsgs = new ArrayList<>();
                }
            }
        } else {
            if (msgs.size() > 0) {
                minLts = msgs.get(msgs.size() - 1).getLts();
            }
            newAllMsgs = getPageData();
        }
        return newAllMsgs;
    }

    /**
     * Removes later duplicates by gmid and keeps the first one, then redraws the list. For gmids
     * [a, b, a, c, b], pass i=0 removes the a at index 2 and pass i=1 removes the last b, leaving
     * [a, b, c].
     */
    private void removeRepeateData() {
        //去重复的数据
        try{
            // The inner loop runs from the end down to i+1, so a removal never shifts an index
            // that is still to be checked in that pass.
            for (int i = 0; i < msgs.size() - 1; i++) {
                for (int j = msgs.size() - 1; j > i; j--) {
                    if (msgs.get(j)
                            .getGmid().equals(
                                    msgs.get(i)
                                            .getGmid())) {
                        // A null gmid throws inside equals; the catch below then ends
                        // deduplication early, but the adapter is still notified.
                        msgs.remove(j);
                    }
                }
            }
        }catch (Exception e){

        }

        // Every caller depends on this notification to redraw after changing msgs.
        adapter.notifyDataSetChanged();
    }



    /**
     * Drives load-more: onScrolled tracks the last visible position, and onScrollStateChanged
     * starts a page load once scrolling stops at the end of the list.
     */
    private class MyOnScrollListener extends RecyclerView.OnScrollListener {
        private int _firstItemPosition = -1;
        private int _lastItemPosition;
        private View lastView;
        private View fistView;
        private View currentView;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            //滚动停止且已显示到最后一条时加载更多
            if (newState ==  RecyclerView.SCROLL_STATE_IDLE && msgs.size() > 0
                    && lastVisibleItem == msgs.size() - 1 && !loadingMoreData) {
                loadingMoreData = true;
                getNetPageData();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Stored in the fragment's field, which the idle check compares with msgs.size() - 1.
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        }


        /**
         * Stops auto-cycling of the slider inside the given row view, checking R.id.slider first
         * and then R.id.slider_left; a null view or a view with neither slider does nothing.
         */
        public void GCView(View gcView) {
            if (gcView != null && gcView.findViewById(R.id.slider) != null) {
                SliderLayout sliderLayout = (SliderLayout) gcView.findViewById(R.id.slider);
                if (sliderLayout != null) {
                    sliderLayout.stopAutoCycle();
                }
            } else if (gcView != null && gcView.findViewById(R.id.slider_left) != null) {
                SliderLayout sliderLayout = (SliderLayout) gcView.findViewById(R.id.slider_left);
                if (sliderLayout != null) {
                    sliderLayout.stopAutoCycle();
                }
            }
        }

        /**
         * Restarts auto-cycling, with the same lookup order as GCView.
         */
        public void StartGCView(View gcView) {
            if (gcView != null && gcView.findViewById(R.id.slider) != null) {
                SliderLayout sliderLayout = (SliderLayout) gcView.findViewById(R.id.slider);
                if (sliderLayout != null) {
                    sliderLayout.startAutoCycle();
                }
            } else if (gcView != null && gcView.findViewById(R.id.slider_left) != null) {
                SliderLayout sliderLayout = (SliderLayout) gcView.findViewById(R.id.slider_left);
                if (sliderLayout != null) {
                    sliderLayout.startAutoCycle();
                }
            }

        }
    }

    /**
     * Handles the chat broadcasts registered in createView, each matched by exact action string.
     * Some branches reload the first page, while others find one item by tmpid or gmid, change it
     * and notify only its position.
     */
    protected class MyReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA"+gp.getGno()).equals(intent.getAction())) {
                // Resetting the cursor to Long.MAX_VALUE makes getPageData return the newest page
                // again.
                minLts = Long.MAX_VALUE;
                msgs.clear();
                List<GMsg> msgsDb = getPageData();
                msgs.addAll(msgsDb);
                // The new rows are already in msgs, but the adapter is only notified when
                // removeRepeateData runs 500 ms later in this delayed task.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        removeRepeateData();
                        if (msgs.size() > 0) {
                            minLts = msgs.get(msgs.size() - 1).getLts();
                        }

                        try {
                            mLayoutManager.scrollToPositionWithOffset(0, 0);
                        } catch (Exception e) {

                        }
                    }
                }, 500);
            } else if (("com.dalvadex.shangm.action.ACTION_JPUSH_REFRSH_NEW_DATA_LTS"+gp.getGno()).equals(intent.getAction())) {
                // Same reload as above, but done at once, with a jump to position 0.
                minLts = Long.MAX_VALUE;
                msgs.clear();
                List<GMsg> msgsDb = getPageData();
                msgs.addAll(msgsDb);
                removeRepeateData();
                if (msgs.size() > 0) {
                    minLts = msgs.get(msgs.size() - 1).getLts();
                }
                try {
                    mLayoutManager.scrollToPosition(0);
                } catch (Exception e) {

                }
            } else if ("com.dalvadex.shangm.action.ACTION_GP_SENT_FINISH_MSG_REFRESH_DATA".equals(intent.getAction())) {
                // Only a message whose gno matches this group triggers the reload.
                GMsg msg = (GMsg) intent.getSerializableExtra("msg");
                intent.getStringExtra("tmpid");
                if (msg != null && !StringUtils.isEmpty(msg.getGno()) && msg.getGno().equals(gp.getGno())) {
                    //重新刷新一下所有的头部
                    minLts = Long.MAX_VALUE;
                    msgs.clear();
                    List<GMsg> msgsDb = getPageData();
                    msgs.addAll(msgsDb);
                    removeRepeateData();
                    if (msgs.size() > 0) {
                        minLts = msgs.get(msgs.size() - 1).getLts();
                    }

                    // After the reload, the group's max message time is updated from the sent
                    // message and GroupReceiveService is started with this group number.
                    LoadChatDataUtils.updateGpMsgMaxTime(msg.getLts(), msg.getGno(), msg.getMsgType());
                    Intent intent1 = new Intent(mContext, GroupReceiveService.class);
                    intent1.putExtra("gno", gp.getGno());
                    mContext.startService(intent1);
                }
            } else if ("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_FAIL".equals(intent.getAction())) {
                // Matches the failed send to its row by tmpid; rows or messages without a tmpid
                // are skipped, and only the first match changes.
                GMsg msg = (GMsg) intent.getSerializableExtra("msg");
                if (msg != null && msg.getGno() != null && msg.getGno().equals(gp.getGno())) {
                    for (int i = 0; i < msgs.size(); i++) {
                        GMsg gMsg = msgs.get(i);
                        try {
                            if (msg.getTmpid() != null && gMsg.getTmpid() != null) {
                                if (msg.getTmpid().equals(gMsg.getTmpid())) {
                                    gMsg.setIsCommitting("N");
                                    adapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                } else {
                    return;
                }
            } else if ("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_VIDEO_PROGRESS".equals(intent.getAction())) {
                // Copies the sender's rank value onto the matching row and redraws just that row.
                GMsg msg = (GMsg) intent.getSerializableExtra("msg");
                if (msg != null && msg.getGno() != null && msg.getGno().equals(gp.getGno())) {
                    for (int i = 0; i < msgs.size(); i++) {
                        GMsg gMsg = msgs.get(i);
                        try {
                            if (msg.getTmpid() != null && gMsg.getTmpid() != null) {
                                if (msg.getTmpid().equals(gMsg.getTmpid())) {
                                    gMsg.setRank(msg.getRank());
                                    adapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                } else {
                    return;
                }
            } else if ("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_VIDEO".equals(intent.getAction())) {

                Log.i(TAG, "视频发送完成");
                // The row keeps its place; clearing isCommitting and tmpid on it means later
                // tmpid-based broadcasts no longer match it.
                GMsg msg = (GMsg) intent.getSerializableExtra("msg");
                if (msg != null && msg.getGno() != null && msg.getGno().equals(gp.getGno())) {
                    for (int i = 0; i < msgs.size(); i++) {
                        GMsg gMsg = msgs.get(i);
                        try {
                            if (msg.getTmpid() != null && gMsg.getTmpid() != null) {
                                if (msg.getTmpid().equals(gMsg.getTmpid())) {
                                    gMsg.setIsCommitting(null);
                                    gMsg.setTmpid(null);
                                    adapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                // The same gno check is repeated, so the max-time update and service start happen
                // even if no displayed row matched the tmpid.
                if (msg != null && msg.getGno() != null && msg.getGno().equals(gp.getGno())) {
                    LoadChatDataUtils.updateGpMsgMaxTime(msg.getLts(), msg.getGno(), msg.getMsgType());
                    Intent intent1 = new Intent(mContext, GroupReceiveService.class);
                    intent1.putExtra("gno", gp.getGno());
                    mContext.startService(intent1);
                }
                return;
            } else if (("com.dalvadex.shangm.action.ACTION_GP_UPDATE_CHAT_MSG" + gp.getGno()).equals(intent.getAction())) {
                // The gmid comes from the intent; the row is redrawn by the adapter with no change
                // to the data held here.
                String gmid = intent.getStringExtra("gmid");
                if (gmid != null) {
                    for (int i = 0; i < msgs.size(); i++) {
                        GMsg msg = msgs.get(i);
                        try {
                            if (gmid.equals(msg.getGmid())) {
                                adapter.notifyItemChanged(i);
                                break;
                            }
                        } catch (Exception e) {

                        }
                    }
                } else {
                    return;
                }
            } else if (("com.dalvadex.shangm.action.ACTION_GP_REMOVE_CHAT_MSG" + gp.getGno()).equals(intent.getAction())) {
                // Removes only the first row with this gmid and notifies that single position, so
                // the other rows animate into place.
                String gmid = intent.getStringExtra("gmid");
                if (gmid != null) {
                    for (int i = 0; i < msgs.size(); i++) {
                        GMsg msg = msgs.get(i);
                        try {
                            if (gmid.equals(msg.getGmid())) {
                                msgs.remove(i);
                                adapter.notifyItemRemoved(i);
                                break;
                            }
                        } catch (Exception e) {

                        }
                    }
                } else {
                    return;
                }
            } else if ("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_UI_START".equals(intent.getAction()) || "com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START".equals(intent.getAction())){
                // Both the group and share audio start actions keep the screen on and mark the
                // playing row with isPlay 1.
                if (getActivity() != null && getActivity().getWindow() != null) {
                    //播放时保持屏幕常亮
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                String gmid = intent.getStringExtra("gmid");
                if (gmid != null && msgs != null && msgs.size() > 0) {
                    int ii = 0;
                    while (ii < msgs.size()) {
                        GMsg msg = msgs.get(ii);
                        if (gmid.equals(msg.getGmid())) {
                            msg.setIsPlay(1);
                            adapter.notifyItemChanged(ii);
                            break;
                        }
                        ii++;
                    }
                } else {
                    return;
                }
            } else if ("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_UI_FINISH".equals(intent.getAction()) || "com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_FINISH".equals(intent.getAction())) {
                if (getActivity() != null && getActivity().getWindow() != null) {
                    //播放结束取消屏幕常亮
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                // The finish case also checks the database copy: the message must exist and have
                // type "sq", so audio from other message types does not advance this list.
                String gmid = intent.getStringExtra("gmid");
                // The lookup happens before the null check on gmid below.
                GMsg gMsg = MsgDao.getMsgGmid(ViewHolderUtils.getDb(), gmid);
                if (gmid != null && msgs != null && msgs.size() > 0 && gMsg != null && "sq".equals(gMsg.getMsgType())) {
                    int ii = 0;
                    while (ii < msgs.size()) {
                        GMsg msg = msgs.get(ii);
                        if (gmid.equals(msg.getGmid())) {
                            // The finished message is recorded as done, so the auto-play scan
                            // below never picks it again.
                            DoneAudioDao.saveRecorder(mApp.db, msg.getGmid());
                            msg.setIsPlay(0);
                            adapter.notifyItemChanged(ii);
                            break;
                        }
                        ii++;
                    }
                    // After the first loop, ii is the index of the finished row, or msgs.size() if
                    // it was not found. The increment moves the scan to the next row.
                    ii++;
                    if (ii < msgs.size()) {
                        while (ii < msgs.size()) {
                            GMsg msg = msgs.get(ii);
                            // Only rows with tp "190" whose body parses as AudioMsg are
                            // candidates.
                            if (msg != null && "190".equals(msg.getTp()) && msg.getMsg() != null) {
                                AudioMsg amsg = AudioMsg.fromJson(msg.getMsg());
                                long doneCount = DoneAudioDao.getRecorder(ViewHolderUtils.getDb(), msg.getGmid());
                                long loginSec = LoginDao.getLoginInfo(ViewHolderUtils.getDb()).getLoginTimeStamp();
                                // A candidate plays only if the login timestamp is positive, the
                                // message is newer than it, it has no done record, and the clock
                                // is past login. For example, with loginSec 1000 and msg lts 1500,
                                // a not-yet-done message plays.
                                if(loginSec > 0 && msg.getLts() > loginSec && amsg != null && doneCount == 0 && DateUtil.getSysTimeSecond() > loginSec){
                                    // It is marked done before the play broadcast, so a second
                                    // finish event cannot queue the same message twice.
                                    DoneAudioDao.saveRecorder(mApp.db,msg.getGmid());
                                    //播放下一条
                                    Intent intent1 = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_PLAY");
                                    intent1.putExtra("amrUri", amsg.getAudio());
                                    intent1.putExtra("gmid", msg.getGmid());
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent1);
                                    break;
                                }
                            }
                            ii++;
                        }
                    }
                } else {
                    return;
                }
            }else if("com.dalvadex.shangm.action.ACTION_CHAT_CREATE_JL".equals(intent.getAction())){
                // Waits 500 ms, then fetches newer data without a progress dialog.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getNewDataFromNetNotProgress();
                    }

                }, 500);
            }else if(("com.dalvadex.shangm.action.ACTION_GROUP_TO_KF_ACT" + gp.getGno()).equals(intent.getAction())){
                 // Sets a one-shot flag that makes the next ACTION_LIVE_LR_SERVICE skip its
                 // live-room card.
                 sentMsg = true;

            }else if(("com.dalvadex.shangm.action.ACTION_CHAT_SENT_TW_VIDEO" + gp.getGno()).equals(intent.getAction())){
                sentMsg = true;
            }
        }
    }
    /**
     * Set by the KF and TW_VIDEO actions and cleared by every live-room broadcast, so it
     * suppresses at most one live-room card per time it is set.
     */
    private boolean sentMsg;

    //直播服务广播：插入虚拟商品或直播间消息
    protected class AdReceive extends BroadcastReceiver {
        /**
         * The anchor action replaces the product card and the live-room action replaces the
         * live-room card. Each first deletes the stored virtual message with its fixed gmid, then
         * inserts a new one if forbidden has candidates.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (("com.dalvadex.shangm.action.ACTION_LIVE_ANCHOR_SERVICE").equals(intent.getAction())) {
                MsgDao.delNewsMsg(mApp.db, "virtual_id", gp.getGno());
                if (forbidden != null && forbidden.getProds() != null && forbidden.getProds().size() > 0) {
                    showProVirtualMsg(forbidden.getProds());
                }
            }else if(("com.dalvadex.shangm.action.ACTION_LIVE_LR_SERVICE").equals(intent.getAction())){
                MsgDao.delNewsMsg(mApp.db,"virtual_lr_id", gp.getGno());
                if (forbidden != null && forbidden.getGpbs() != null && forbidden.getGpbs().size() > 0) {
                    // Even when the card is skipped, the old stored live-room message has already
                    // been deleted above.
                    if(!sentMsg){
                        showLrVirtualMsg(forbidden.getGpbs());
                    }

                }
                // Cleared whether or not a card was shown, so the suppression lasts for one
                // broadcast.
                sentMsg = false;
            }

        }
    }

    /**
     * Builds one product card from a random open product, saves it with the fixed gmid
     * "virtual_id", and puts it at the top of the list in place of any earlier card.
     */
    public void showProVirtualMsg(List<SyGoods> prods) {

        if (prods != null && prods.size() > 0) {
            List<SyGoods> goods = new ArrayList<SyGoods>();
            for (SyGoods syGoods : prods) {
                // Products with a null openStatus pass this filter; only the exact value "N" is
                // left out.
                if(!"N".equals(syGoods.getOpenStatus())){
                    goods.add(syGoods);
                }
            }
            if(goods.size() > 0){
                Random r = new Random();
                // nextInt(n) returns 0 to n-1, so with 3 open products the index is 0, 1 or 2.
                int index = r.nextInt(goods.size());//不能取到size
                if (index >= goods.size()) {
                    index = 0;
                }
                SyGoods goodsMsg = goods.get(index);
                GMsg gMsg = new GMsg();
                gMsg.setMsg(SyGoods.toJson(goodsMsg));
                gMsg.setNm(goodsMsg.getNm());
                gMsg.setOid(goodsMsg.getOid());
                gMsg.setImg(goodsMsg.getImg());
                gMsg.setLts(System.currentTimeMillis());
                gMsg.setTp("11");
                // The fixed gmid lets both the database delete in AdReceive and the list scan
                // below find the single earlier card.
                gMsg.setGmid("virtual_id");
                gMsg.setGno(gp.getGno());
                gMsg.setMsgType("sq");
                gMsg.setIsShow("Y");
                // The card is saved even when msgs is empty, but it is only added to the visible
                // list when msgs already has rows.
                MsgDao.saveGmsg(mApp.db, gMsg);
                if (msgs != null && msgs.size() > 0) {
                    // Removes at most one earlier card, so the list holds a single product card at
                    // a time.
                    for (int i = 0; i < msgs.size(); i++) {
                        GMsg gMsg1 = msgs.get(i);
                        if (gMsg1 != null && gMsg1.getGmid() != null && gMsg1.getGmid().equals("virtual_id")) {
                            msgs.remove(i);
                            adapter.notifyItemRemoved(i);
                            break;
                        }
                    }

                    msgs.add(0, gMsg);
                    // When some item is fully visible, the insertion at position 0 is notified and
                    // the list scrolls to the top. Otherwise the whole list is redrawn.
                    if(mLayoutManager.findFirstCompletelyVisibleItemPosition() >= 0){
                        adapter.notifyItemInserted(0);
                        mLayoutManager.scrollToPositionWithOffset(0, 0);
                    }else{
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        }

    }
    /**
     * Same flow as showProVirtualMsg for live rooms, with tp "75" and gmid "virtual_lr_id", but
     * every room in gpbs is a candidate, with no open-status filter.
     */
    public void showLrVirtualMsg(List<LRoom> gpbs) {


        if (gpbs != null && gpbs.size() > 0) {

            Random r = new Random();
            // nextInt(n) returns 0 to n-1, so any room in gpbs can be chosen.
            int index = r.nextInt(gpbs.size());//不能取到size
            if (index >= gpbs.size()) {
                index = 0;
            }
            LRoom lRoom = gpbs.get(index);
            GMsg gMsg = new GMsg();
            gMsg.setMsg(LRoom.toJson(lRoom));
            gMsg.setNm(lRoom.getNm());
            gMsg.setOid(lRoom.getOid());
            gMsg.setImg(lRoom.getImg());
            gMsg.setLts(System.currentTimeMillis());
            gMsg.setTp("75");
            gMsg.setGmid("virtual_lr_id");
            gMsg.setGno(gp.getGno());
            gMsg.setMsgType("sq");
            gMsg.setIsShow("Y");
            // Saved before the list is checked, so it is stored even when nothing is displayed.
            MsgDao.saveGmsg(mApp.db, gMsg);
            if (msgs != null && msgs.size() > 0) {
                // Removes at most one earlier live-room card before the new one goes in at
                // position 0.
                for (int i = 0; i < msgs.size(); i++) {
                    GMsg gMsg1 = msgs.get(i);
                    if (gMsg1 != null && gMsg1.getGmid() != null && gMsg1.getGmid().equals("virtual_lr_id")) {
                        msgs.remove(i);
                        adapter.notifyItemRemoved(i);
                        break;
                    }
                }

                // Uses the same rule as the product card: a single insert notification with a
                // scroll to the top when some row is fully visible, and a full redraw otherwise.
                msgs.add(0, gMsg);
                if(mLayoutManager.findFirstCompletelyVisibleItemPosition() >= 0){
                    adapter.notifyItemInserted(0);
                    mLayoutManager.scrollToPositionWithOffset(0, 0);
                }else{
                    adapter.notifyDataSetChanged();
                }

            }


        }

    }

}
