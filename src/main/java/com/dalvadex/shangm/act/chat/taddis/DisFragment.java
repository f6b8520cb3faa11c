/*
 * Shows one group's chat messages of msgType "di" in a RecyclerView. It pages them out of the
 * local database twenty at a time and asks the network for newer and older ones. onCreateView
 * builds the view only once; createView then loads the first page through showData and registers a
 * local broadcast receiver. That receiver reloads, removes or updates rows when other parts of the
 * app announce sent, failed, removed or playing messages. The msgs list is shared by reference
 * with the adapter. minLts bounds the page getPageData reads, so it must be reset to
 * Long.MAX_VALUE before reloading from the newest end, and scrolling to the top loads an earlier
 * page.
 */
package com.dalvadex.shangm.act.chat.taddis;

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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GpChatAdapter;
import com.dalvadex.shangm.act.chat.utils.GetMsgUtils;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.chat.viewholder.ViewHolderUtils;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.AppDao;
import com.dalvadex.shangm.db.DoneAudioDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.AudioMsg;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.service.AudioMsgRecorderService;
import com.dalvadex.shangm.service.GroupMsgSendAudioService;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.x;

public class DisFragment extends Fragment {
    /**
     * Key under which newInstance stores the page number; onCreate reads back only the "gp"
     * argument.
     */
    public static final String MERCHANT_DETAILS_PAGE = "MERCHANT_DETAILS_PAGE";
    /**
     * Maximum number of rows getPageData returns in one page.
     */
    public static final int PAGE_ITEM_CNT = 20;
    private static final String TAG = "ProdFragment";
    /**
     * Static, so it is shared by every instance and set only by the first onCreateView that finds
     * it null.
     */
    private static MyApp mApp;
    @BindView(R.id.lv_dis_id)
    RecyclerView listView;
    private LoginUser user;
    /**
     * Handed to the GpChatAdapter by reference, so later loads change it in place with clear,
     * addAll and remove, then notify the adapter; onCreateView replaces it only before createView
     * builds the adapter.
     */
    private List<GMsg> msgs = new ArrayList<>();
    private GpChatAdapter adapter;
    private SyLR gp;
    private Context mContext;
    private MyReceive myReceive;
    private LinearLayoutManager mLayoutManager;
    private View rootView;

    /**
     * Stops overlapping top-of-list loads. onScrollStateChanged sets it, and getNetPageData or the
     * callbacks of getOldDataFromNet clear it.
     */
    private boolean loadingMoreData;
    /**
     * lts of the first row shown, used as the bound for the next page; Long.MAX_VALUE means start
     * from the newest rows.
     */
    private long minLts = Long.MAX_VALUE;

    /**
     * Refreshed in onScrolled; 0 means the top row is visible, which triggers loading of an
     * earlier page.
     */
    private int firstVisibleItem = 0;
    /**
     * Stays null unless the stored login info carries a token type.
     */
    private String token_type = null;
    private List<String> adminIds;
    private GroupForbidden forbidden;

    /**
     * The fragment must be built here, because onCreate reads "gp" from the arguments and every
     * later method calls gp.getGno().
     */
    public static DisFragment newInstance(int page, SyLR gp) {
        Bundle args = new Bundle();
        args.putInt(MERCHANT_DETAILS_PAGE, page);
        args.putSerializable("gp", gp);
        DisFragment disFragment = new DisFragment();
        disFragment.setArguments(args);
        return disFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        gp = (SyLR) getArguments().getSerializable("gp");
    }

    /**
     * A null argument keeps the previous value. If this runs before createView, the values are
     * only stored, and the adapter constructor picks them up later.
     */
    public void bindData(List<String> adminIds, GroupForbidden forbidden) {
        if (forbidden != null) {
            this.forbidden = forbidden;
            if (adapter != null) {
                adapter.setForbidden(forbidden);
            }
        }
        if (adminIds != null) {
            this.adminIds = adminIds;
            if (adapter != null) {
                adapter.setAdminIds(adminIds);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view, adapter and receiver are built once per fragment instance; later calls reuse
        // the cached rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.framgment_dis, container, false);
            ButterKnife.bind(this, rootView);
            if (mApp == null)
                mApp = (MyApp) getActivity().getApplication();// 初始化当前应用对象

            LoginResponse loginResponse = LoginDao.getLoginInfo(mApp.db);
            if (loginResponse != null && loginResponse.getToken_type() != null) {
                token_type = loginResponse.getToken_type();
            }
            user = UserProfileDao.getLoginUserInfo(mApp.db);

            msgs = new ArrayList<>();
            createView();
        }

        // A View can have only one parent, so the cached view is detached from its old container
        // before being returned again.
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
        // Asks for AudioMsgRecorderService on every resume; if it already runs, startService only
        // delivers another start command.
        Intent intent = new Intent(mContext, AudioMsgRecorderService.class);
        mContext.startService(intent);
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

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistered here and not in onDestroyView, because the receiver is registered only once
        // with the cached view and must live as long as the fragment.
        if (myReceive != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myReceive);
        }
    }

    /**
     * Wires the layout manager, adapter and listeners before showData, because showData scrolls
     * through mLayoutManager and notifies the adapter. The receiver is registered only after the
     * first load.
     */
    private void createView() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(mLayoutManager);
        // adminIds and forbidden may still be null here; bindData pushes them to the adapter once
        // they arrive.
        adapter = new GpChatAdapter(mApp, getContext(), msgs, gp, adminIds, user, token_type, forbidden);
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new MyOnScrollListener());
        listView.setOnTouchListener(new ListViewOnTouchListener());
        listView.addOnLayoutChangeListener(new MyLayoutChangeListener());
        showData();

        myReceive = new MyReceive();
        IntentFilter intentFilter = new IntentFilter();
        // Actions with the gno appended reach only the fragment of that group. The others are
        // shared by all groups, and the receiver filters some of them itself by gno or by the
        // message's gno.
        intentFilter.addAction("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + gp.getGno());
        intentFilter.addAction("com.dalvadex.shangm.action.ACTION_SEND_MSG_SINGLE_TEXT_" + gp.getGno());
        intentFilter.addAction("com.dalvadex.shangm.action.ACTION_JPUSH_REFRSH_NEW_DATA_LTS" + gp.getGno());
        intentFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_UI_FINISH");
        intentFilter.addAction("com.dalvadex.shangm.action.ACTION_GP_REMOVE_CHAT_MSG" + gp.getGno());
        intentFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_FAIL");
        intentFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_UI_START");
        intentFilter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START");
        intentFilter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_UI_FINISH");
        intentFilter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_FINISH");
        intentFilter.addAction("com.dalvadex.shangm.action.ACTION_DI_SELECT_TO_BOTTOM");
        intentFilter.addAction("com.dalvadex.shangm.action.ACTION_SEND_MSG_SINGLE_PIC_" + gp.getGno());

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myReceive, intentFilter);
    }

    /**
     * Loads the newest page from the database. If rows exist, it scrolls to the bottom and asks
     * the network for newer messages, and when fewer than 10 local rows came back it asks 1 s
     * later for older ones, starting from Long.MAX_VALUE. With an empty database it asks the
     * network for older messages with lts 0, which is sent as an empty string.
     */
    private void showData() {
        msgs.clear();
        List<GMsg> msgsDb = getPageData();
        if (msgsDb.size() > 0) {
            msgs.addAll(msgsDb);
            removeRepeateData();
            if (msgs.size() > 0) {
                // The first row is taken as the lowest lts loaded, so the next earlier page is
                // read below it.
                minLts = msgs.get(0).getLts();
                try {
                    mLayoutManager.scrollToPositionWithOffset(msgs.size() - 1, 0);
                } catch (Exception e) {
                }
            }
            // Runs only when the database already had rows; with none, the older-data request in
            // the else branch fills the list.
            getNewDataFromNet();
            if (msgsDb.size() < 10)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        long lts = Long.MAX_VALUE;
                        getOldDataFromNet(lts);
                    }
                }, 1000);
        } else {
            getOldDataFromNet(0);
        }

        // mark messages still uncommitted after 100 seconds as failed
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs once, 2 s after showData, against x.getDb(MyApp.daoConfig). For example, a
                // message still committing whose lts is 150 s old gives 150000 > 100000, so it is
                // saved with isCommitting "N" and announced. This fragment's own receiver then
                // marks the matching row through its SENT_FAIL branch.
                List<GMsg> msgs = MsgDao.getUnCommitMsgs(x.getDb(MyApp.daoConfig), gp.getGno());
                if (msgs != null) {
                    for (int ii = 0; ii < msgs.size(); ii++) {
                        GMsg gMsg = msgs.get(ii);
                        if (System.currentTimeMillis() - gMsg.getLts() > 100 * 1000) {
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

    }

    /**
     * Requests newer messages ("N") after the timestamp stored under this group's refresh key, or
     * an empty string if none is stored. On success the list is rebuilt from the database, not
     * from data, so the returned list serves only to detect whether something newer than the last
     * shown row arrived.
     */
    private void getNewDataFromNet() {
        String lts = AppDao.getTimeStamp(mApp.db,
                "com.dalvadex.shangm.action.ACTION_DI_REFRSH_NEW_DATA_LTS" + gp.getGno());
        if (StringUtils.isEmpty(lts)) {
            lts = "";
        }

        LoadChatDataUtils.loadDiData(mContext, lts, "N", gp.getGno(), new ActionCallbackListener<List<GMsg>>() {
            @Override
            public void onSuccess(List<GMsg> data) {
                if (data != null && data.size() > 0) {
                    if (msgs.size() > 0) {
                        // For example, a last shown lts of 1000 and a last returned lts of 1200
                        // sends ACTION_CHAT_DI_HAS_NEW_MSG. Nothing is sent when the list was
                        // empty before.
                        if (msgs.get(msgs.size() - 1).getLts() < data.get(data.size() - 1).getLts()) {
                            Intent msgIntent = new Intent("com.dalvadex.shangm.action.ACTION_CHAT_DI_HAS_NEW_MSG");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(msgIntent);
                        }
                    }
                    msgs.clear();
                    // Reset before getPageData so the rebuild starts from the newest rows and not
                    // below the old top row.
                    minLts = Long.MAX_VALUE;
                    List<GMsg> msgsDb = getPageData();
                    msgs.addAll(msgsDb);
                    removeRepeateData();
                    if (msgs.size() > 0) {
                        minLts = msgs.get(0).getLts();
                        try {
                            mLayoutManager.scrollToPosition(msgs.size() - 1);
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
            }
        });
    }

    /**
     * Called 500 ms after the list is dragged to the top. It reads the page below minLts from the
     * database, drops rows whose gmid is already shown, and inserts the rest at the front. If the
     * database has nothing older, it asks the network for messages older than the first row's lts.
     */
    private void getNetPageData() {
        List<GMsg> msgsDb = getPageData();
        if (msgsDb.size() > 0) {
            List<GMsg> list = new ArrayList<>();
            boolean sameObj = false;
            try {
                for (int i = 0; i < msgsDb.size(); i++) {
                    sameObj = false;
                    for (int j = 0; j < msgs.size(); j++) {
                        // Compares each candidate with every shown row. An exception here ends the
                        // scan early, keeping only the rows collected before it.
                        if (msgs.get(j).getGmid().equals(msgsDb.get(i).getGmid())) {
                            sameObj = true;
                            break;
                        }
                    }
                    if (!sameObj)
                        list.add(msgsDb.get(i));
                }
            } catch (Exception e) {
            }
            if (list.size() > 0) {
                msgs.addAll(0, list);
                adapter.notifyItemRangeInserted(0, list.size());
                if (msgs.size() > 0) {
                    minLts = msgs.get(0).getLts();
                    try {
                        // Places the last inserted row at the top, so the row that was first
                        // before stays just below it. With 20 inserted rows, position 19 is
                        // scrolled to offset 0.
                        mLayoutManager.scrollToPositionWithOffset(list.size() - 1, 0);
                    } catch (IndexOutOfBoundsException ex) {

                    }
                }
            }
            // Cleared only on this branch; the network branch clears the flag in its own
            // callbacks.
            loadingMoreData = false;
        } else if (msgs.size() > 0) {
            GMsg msg = msgs.get(0);
            getOldDataFromNet(msg.getLts());
        }
    }

    /**
     * Requests older messages ("O") before lts; 0 is sent as an empty string, which is how
     * showData asks for the latest history when the database is empty. On success it reads the
     * page below minLts from the database again, which relies on the request having stored the
     * returned rows.
     */
    private void getOldDataFromNet(long lts) {
        String ltsStr = lts + "";
        if (lts == 0) {
            ltsStr = "";
        }

        LoadChatDataUtils.loadDiData(mContext, ltsStr, "O", gp.getGno(), new ActionCallbackListener<List<GMsg>>() {
            @Override
            public void onSuccess(List<GMsg> data) {
                if (data != null && data.size() > 0) {
                    List<GMsg> msgsDb = getPageData();
                    if (msgsDb.size() > 0) {
                        // With rows already shown, only gmids not yet in msgs are put in front, as
                        // in getNetPageData. With an empty list, the page fills it directly.
                        if (msgs.size() > 0) {
                            List<GMsg> list = new ArrayList<>();
                            boolean sameObj = false;
                            try {
                                for (int i = 0; i < msgsDb.size(); i++) {
                                    sameObj = false;
                                    for (int j = 0; j < msgs.size(); j++) {
                                        if (msgs.get(j).getGmid().equals(msgsDb.get(i).getGmid())) {
                                            sameObj = true;
                                            break;
                                        }
                                    }
                                    if (!sameObj)
                                        list.add(msgsDb.get(i));
                                }
                            } catch (Exception e) {
                            }
                            if (list.size() > 0) {
                                msgs.addAll(0, list);
                                adapter.notifyItemRangeInserted(0, list.size());
                                if (msgs.size() > 0) {
                                    minLts = msgs.get(0).getLts();
                                    try {
                                        mLayoutManager.scrollToPositionWithOffset(list.size() - 1, 0);
                                    } catch (IndexOutOfBoundsException ex) {

                                    }
                                }
                            }
                        } else {
                            msgs.addAll(msgsDb);
                            removeRepeateData();
                            try {
                                minLts = data.get(0).getLts();
                                mLayoutManager.scrollToPositionWithOffset(msgsDb.size() - 1, 0);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // Cleared whether or not data came back, so another top-scroll load can start.
                loadingMoreData = false;
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                // The progress dialog is dismissed only when nothing is shown yet.
                if (msgs.size() == 0) {

                    DialogUtils.disProgress("");

                }
                loadingMoreData = false;
            }
        });
    }

    /**
     * Counts the rows matching this group and type within the minLts bound, then reads the last
     * window of at most PAGE_ITEM_CNT rows. For example, 53 rows give limit 20 and offset 33 (rows
     * 33 to 52), and 7 rows give limit 7 and offset 0. A gp with isHideNotShow "Y" uses the Show
     * variants of both queries. A null result becomes an empty list, so callers can call size()
     * without a check.
     */
    private List<GMsg> getPageData() {
        List<GMsg> list;

        if ("Y".equals(gp.getIsHideNotShow())) {

            int totleSize = MsgDao.getShowGMsgCntThanSmall(mApp.db, gp.getGno(), "di", "Y", minLts,
                    false);

            int limit = 0;
            if (totleSize > PAGE_ITEM_CNT) {
                limit = PAGE_ITEM_CNT;
            } else {
                limit = totleSize;
            }
            int offset = totleSize - limit;
            list = MsgDao.getShowGMsgByMsgTypeAndPage(mApp.db, gp.getGno(), "di", "Y", minLts,
                    offset, limit, false);
        } else {
            int totleSize = MsgDao.getGMsgCntThanSmall(mApp.db, gp.getGno(), "di", "Y", minLts,
                    false);

            int limit = 0;
            if (totleSize > PAGE_ITEM_CNT) {
                limit = PAGE_ITEM_CNT;
            } else {
                limit = totleSize;
            }
            int offset = totleSize - limit;
            list = MsgDao.getGMsgByMsgTypeAndPage(mApp.db, gp.getGno(), "di", "Y", minLts, offset,
                    limit, false);
        }

        if (list == null) {
            list = new ArrayList<>();
        }

        return list;
    }

    private void removeRepeateDataAndNoReload() {
        try {
            for (int i = 0; i < msgs.size() - 1; i++) {
                for (int j = msgs.size() - 1; j > i; j--) {
                    if (msgs.get(j).getGmid().equals(msgs.get(i).getGmid())) {
                        msgs.remove(j);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Keeps the first row of each gmid. The inner loop runs from the end, so each removal shifts
     * only indexes already checked. For example, A,B,A,C: at i=0, j=3 (C) is kept and j=2 (A) is
     * removed, leaving A,B,C. The adapter is fully refreshed even if an exception stops the scan.
     */
    private void removeRepeateData() {
        try {
            for (int i = 0; i < msgs.size() - 1; i++) {
                for (int j = msgs.size() - 1; j > i; j--) {
                    if (msgs.get(j).getGmid().equals(msgs.get(i).getGmid())) {
                        msgs.remove(j);
                    }
                }
            }
        } catch (Exception ex) {
        }
        adapter.notifyDataSetChanged();
    }

    private List<GMsg> getJPushNewData() {
        List<GMsg> list;
        if (msgs.size() > 0) {
            long lts = msgs.get(msgs.size() - 1).getLts();
            if ("Y".equals(gp.getIsHideNotShow())) {
                int totleSize = MsgDao.getShowGMsgCntThanBig(mApp.db, gp.getGno(), "di", "Y",
                        lts, true);
                list = MsgDao.getNewShowGMsgByMsgTypeAndPage(mApp.db, gp.getGno(), "di", "Y",
                        lts, 0, totleSize, true);
                if (list != null) {
                    if (list.size() > 0) {
                        Collections.reverse(list);
                    }
                } else {
                    list = new ArrayList<>();
                }
            } else {
                int totleSize = MsgDao.getGMsgCntThanBig(mApp.db, gp.getGno(), "di", "Y", lts,
                        true);
                list = MsgDao.getNewGMsgByMsgTypeAndPage(mApp.db, gp.getGno(), "di", "Y", lts, 0,
                        totleSize, true);
                if (list != null) {
                    if (list.size() > 0) {
                        Collections.reverse(list);
                    }
                } else {
                    list = new ArrayList<>();
                }
            }
        } else {
            minLts = Long.MAX_VALUE;
            list = getPageData();
        }

        return list;
    }

    /**
     * Dispatches on the action string. LocalBroadcastManager delivers on the main thread, so msgs
     * and the adapter can be changed here directly.
     */
    protected class MyReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + gp.getGno())
                    .equals(intent.getAction())) {

                // Rebuilds the list from the newest page after a message is sent and scrolls to
                // the last row; the same rebuild runs for the push refresh branch below.
                minLts = Long.MAX_VALUE;
                List<GMsg> msgsDb = getPageData();
                msgs.clear();
                msgs.addAll(msgsDb);
                removeRepeateData();
                try {
                    if (msgs.size() > 0) {
                        minLts = msgs.get(0).getLts();
                        mLayoutManager.scrollToPositionWithOffset(msgs.size() - 1, 0);
                    }
                } catch (IndexOutOfBoundsException ex) {
                }
            } else if (("com.dalvadex.shangm.action.ACTION_JPUSH_REFRSH_NEW_DATA_LTS" + gp.getGno())
                    .equals(intent.getAction())) {

                minLts = Long.MAX_VALUE;
                List<GMsg> msgsDb = getPageData();
                msgs.clear();
                msgs.addAll(msgsDb);
                removeRepeateData();
                try {

                    if (msgs.size() > 0) {
                        minLts = msgs.get(0).getLts();
                        mLayoutManager.scrollToPositionWithOffset(msgs.size() - 1, 0);
                    }
                } catch (Exception e) {
                }
            } else if (("com.dalvadex.shangm.action.ACTION_SEND_MSG_SINGLE_TEXT_" + gp.getGno())
                    .equals(intent.getAction())) {
                String text = intent.getStringExtra("text");

            } else if ("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_UI_FINISH".equals(intent.getAction())) {
                // Lets the screen turn off again once recording has finished.
                if (getActivity() != null && getActivity().getWindow() != null) {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                String uri = intent.getStringExtra("amrUri");
                int time = intent.getIntExtra("amrTime", 0);
                String cancel = intent.getStringExtra("cancel");
                String gno = intent.getStringExtra("gno");

                // A broadcast without gno is still handled; one carrying another group's gno is
                // ignored, since this action has no gno suffix.
                if (gno != null && !gno.equals(gp.getGno())) {
                    return;
                }

                // A recording of 1 s or less is not sent. With cancel "Y" the cancel message is
                // shown; otherwise the too-short message is shown.
                if (time <= 1) {
                    if ("Y".equals(cancel)) {
                        DialogUtils.showMessage(mContext, getString(R.string.lb_audio_cancel));
                    } else DialogUtils.showMessage(mContext, getString(R.string.lb_short_time));
                } else {
                    // The audio message is saved as temporary, then announced app-wide through
                    // Context.sendBroadcast, not the local manager. The local refresh broadcast
                    // makes this same receiver reload the list through its first branch, and
                    // GroupMsgSendAudioService is started with the group's gno.
                    GMsg mm = GetMsgUtils.createAudioMsg(uri, time, gp);
                    mm.setMsgType("di");
                    MsgDao.saveTempGmsg(mApp.db, mm);
                    Intent sendingIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENDING_AUDIO");
                    sendingIntent.putExtra("msg", mm);
                    mContext.sendBroadcast(sendingIntent);

                    Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA"
                            + gp.getGno());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(sMsgIntent);

                    Intent intentAudioService = new Intent(mContext, GroupMsgSendAudioService.class);
                    intentAudioService.putExtra("gno", mm.getGno());
                    mContext.startService(intentAudioService);
                }

            } else if (("com.dalvadex.shangm.action.ACTION_GP_REMOVE_CHAT_MSG" + gp.getGno())
                    .equals(intent.getAction())) {
                // Removes only the first row with this gmid; notifyItemRemoved updates only that
                // position instead of the whole list.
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
                }

            } else if ("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_UI_START".equals(intent.getAction())
                    || "com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START".equals(intent.getAction())) {
                // Keeps the screen on during playback and marks the matching row as playing
                // (isPlay 1).
                if (getActivity() != null && getActivity().getWindow() != null) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                String gmid = intent.getStringExtra("gmid");
                if (gmid != null && msgs != null && msgs.size() > 0) {
                    for (int i = 0; i < msgs.size(); i++) {
                        GMsg msg = msgs.get(i);

                        if (gmid.equals(msg.getGmid())) {
                            msg.setIsPlay(1);
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            } else if ("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_UI_FINISH".equals(intent.getAction())
                    || "com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_FINISH".equals(intent.getAction())) {
                if (getActivity() != null && getActivity().getWindow() != null) {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                String gmid = intent.getStringExtra("gmid");

                // The message is looked up in the database to confirm its msgType is "di", so
                // playback of other message types is not handled by this fragment.
                GMsg gMsg = MsgDao.getMsgGmid(ViewHolderUtils.getDb(), gmid);

                if (gmid != null && msgs != null && msgs.size() > 0 && gMsg != null
                         && "di".equals(gMsg.getMsgType())) {

                    // ii is declared outside the loop so the search below can start after the
                    // finished row. If the gmid is not in msgs, ii ends at msgs.size(), the
                    // increment passes the end, and nothing plays next.
                    int ii = 0;
                    for (ii = 0; ii < msgs.size(); ii++) {
                        GMsg msg = msgs.get(ii);
                        if (gmid.equals(msg.getGmid())) {
                            DoneAudioDao.saveRecorder(mApp.db, msg.getGmid());
                            msg.setIsPlay(0);
                            adapter.notifyItemChanged(ii);
                            break;
                        }
                    }

                    // auto-play the next unplayed audio message received after login
                    ii++;
                    if (ii < msgs.size()) {
                        for (; ii < msgs.size(); ii++) {
                            GMsg msg = msgs.get(ii);

                            if (msg != null && "190".equals(msg.getTp()) && msg.getMsg() != null) {
                                AudioMsg amsg = AudioMsg.fromJson(msg.getMsg());

                                long doneCount = DoneAudioDao.getRecorder(ViewHolderUtils.getDb(), msg.getGmid());

                                long loginSec = LoginDao.getLoginInfo(ViewHolderUtils.getDb()).getLoginTimeStamp();

                                // Only a row received after the stored login time, with a parsable
                                // audio body, never recorded in DoneAudioDao, and only when login
                                // time is positive and the clock is past it. Recording the row
                                // before broadcasting stops it from being played again, and the
                                // break plays at most one row.
                                if (loginSec > 0 && msg.getLts() > loginSec && amsg != null && doneCount == 0
                                        && DateUtil.getSysTimeSecond() > loginSec) {
                                    DoneAudioDao.saveRecorder(mApp.db, msg.getGmid());
                                    Intent playIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_PLAY");
                                    playIntent.putExtra("amrUri", amsg.getAudio());
                                    playIntent.putExtra("gmid", msg.getGmid());
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(playIntent);
                                    break;
                                }
                            }
                        }
                    }


                }
            } else if ("com.dalvadex.shangm.action.ACTION_DI_SELECT_TO_BOTTOM".equals(intent.getAction())) {
                // Waits 200 ms before scrolling to the last row, then checks that msgs is not
                // empty.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (msgs != null && msgs.size() > 0) {
                            mLayoutManager.scrollToPositionWithOffset(msgs.size() - 1, 0);
                        }

                    }
                }, 200);

            } else if ("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_FAIL".equals(intent.getAction())) {
                // Only failures for this group are handled, and the row is matched by tmpid, not
                // gmid; the row stays in the list and is only redrawn with isCommitting "N".
                GMsg msg = (GMsg) intent.getSerializableExtra("msg");
                if (msg != null && msg.getGno() != null && msg.getGno().equals(gp.getGno())) {
                    for (int i = 0; i < msgs.size(); i++) {
                        GMsg gMsg = msgs.get(i);
                        try {
                            if (msg.getTmpid() != null && gMsg.getTmpid() != null
                                    && msg.getTmpid().equals(gMsg.getTmpid())) {
                                gMsg.setIsCommitting("N");
                                adapter.notifyItemChanged(i);
                                break;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (("com.dalvadex.shangm.action.ACTION_SEND_MSG_SINGLE_PIC_" + gp.getGno())
                    .equals(intent.getAction())) {
                // Hands the picture list to sendSinglePic starting at index 0; a missing "urls"
                // extra sends nothing.
                List<String> picList = intent.getStringArrayListExtra("urls");
                if (picList != null) {
                    LoadChatDataUtils.sendSinglePic(mContext, picList, 0, false, gp);
                }
            }
        }
    }

    /**
     * When scrolling stops (AbsListView's idle constant has the same value 0 as RecyclerView's)
     * with more than 3 rows and the top row visible, and no load is running, it loads an earlier
     * page after 500 ms.
     */
    private class MyOnScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Callback method to be invoked when RecyclerView's scroll state changes.
         *
         * @param recyclerView The RecyclerView whose scroll state has changed.
         * @param newState     The updated scroll state. One of {@link #SCROLL_STATE_IDLE},
         *                     {@link #SCROLL_STATE_DRAGGING} or {@link #SCROLL_STATE_SETTLING}.
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && msgs.size() > 3) {
                boolean isSlidingToLast = false;
                if (firstVisibleItem == 0)
                    isSlidingToLast = true;

                if (isSlidingToLast && !loadingMoreData) {
                    loadingMoreData = true;

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getNetPageData();
                        }
                    }, 500);
                }
            }
        }

        /**
         * Callback method to be invoked when the RecyclerView has been scrolled. This will be
         * called after the scroll has completed.
         * <p>
         * This callback will also be called if visible item range changes after a layout
         * calculation. In that case, dx and dy will be 0.
         *
         * @param recyclerView The RecyclerView which scrolled.
         * @param dx           The amount of horizontal scroll.
         * @param dy           The amount of vertical scroll.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Runs on every scroll step, so onScrollStateChanged sees the position where the
            // scroll stopped.
            firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
        }
    }

    /**
     * Announces every touch on the list. It returns false so the RecyclerView still receives the
     * event and scrolls normally.
     */
    private class ListViewOnTouchListener implements View.OnTouchListener {
        /**
         * Called when a touch event is dispatched to a view. This allows listeners to
         * get a chance to respond before the target view.
         *
         * @param v     The view the touch event has been dispatched to.
         * @param event The MotionEvent object containing full information about
         *              the event.
         * @return True if the listener has consumed the event, false otherwise.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GP_DIS_TOUCH_RESYCLEVIEW");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            return false;
        }
    }

    private class MyLayoutChangeListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {

            if (listView.computeVerticalScrollRange() > listView.getHeight()) {
            }
        }
    }


}
