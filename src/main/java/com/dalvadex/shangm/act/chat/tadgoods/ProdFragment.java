/*
 * Shows one group's goods in a list that mixes stored merchant products with link entries built
 * from new-product chat messages, and sends taps on product rows to the intro, order and share
 * screens. A caller creates it with newInstance, supplies data through setForbidden, setNewProd
 * and setMiaosha, then calls refreshData. refreshData runs DealGoodsDataTask off the main thread
 * to persist the products and rebuild the list. The list object is owned here and handed by
 * reference to ProdsAdapter, so each change to it is followed by notifyDataSetChanged. A local
 * broadcast receiver registered in initView toggles audio play flags, updates the user's bs flag
 * and drops deleted new-product messages.
 */
package com.dalvadex.shangm.act.chat.tadgoods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.utils.IntentUtils;
import com.dalvadex.shangm.act.goods.goodsoff.GoodsOffAct;
import com.dalvadex.shangm.act.goods.introduce.GoodsIntroduceAct;
import com.dalvadex.shangm.act.goods.order.CreatePreOrderAct;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallUtils;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.SyGoodsDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.goods.SyGoodsMap;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.news.NewsMsg;
import com.dalvadex.shangm.service.LogShareService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;

public class ProdFragment extends Fragment {
    public static final String TAG = "ProdFragment";

    /**
     * Bundle key for the page number: newInstance writes it and onCreate reads it back.
     */
    public static final String MERCHANT_DETAILS_PAGE = "MERCHANT_DETAILS_PAGE";

    @BindView(R.id.tv_tips)
    TextView tv_tips;

    @BindView(R.id.lv_goods_id)
    RecyclerView listView;
    /**
     * Registered in initView and unregistered in onDestroy through the same LocalBroadcastManager.
     */
    private AudioReceiver audioReceiver;
    /**
     * Static, so every instance shares it. It is set by the first onCreateView that runs, and
     * DealGoodsDataTask reads it from its worker thread.
     */
    public static MyApp mApp;

    /**
     * The same instance is given to ProdsAdapter and is never reassigned, only cleared and
     * refilled, so the adapter always renders the current contents.
     */
    private List<SyGoods> list = new ArrayList<>();
    private Context mContext;
    private View rootView;
    private ProdsAdapter syGoodsAdpater;
    private int mPage;
    private SyLR gp;
    public String miaosha;
    /**
     * The adapter holds this same object, so the bs change made by the receiver is visible to it
     * without rebinding.
     */
    private LoginUser loginUser;
    private MyProgressDialog progressDialog;
    /**
     * Cancelled and cleared by the progress dialog's dismiss listener.
     */
    private Callback.Cancelable canceable;
    public GroupForbidden forbidden;
    /**
     * Held by reference from setNewProd. The delete broadcast removes entries from this
     * caller-supplied list.
     */
    public List<GMsg> newProd;
    /**
     * Stays null unless the stored login has a token type. The value "anony" sends ORDER and SHARE
     * taps to the login screen.
     */
    private String token_type = null;

    /**
     * Page and gp go into the arguments bundle rather than fields, so onCreate can read them when
     * the framework recreates the fragment.
     */
    public static ProdFragment newInstance( int page, SyLR gp){
        Bundle args = new Bundle();
        args.putInt(MERCHANT_DETAILS_PAGE, page);
        args.putSerializable("gp", gp);

        ProdFragment tripFragment = new ProdFragment();
        tripFragment.setArguments(args);
        return tripFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes non-null arguments, so instances must come from newInstance.
        mPage = getArguments().getInt(MERCHANT_DETAILS_PAGE);
        mContext = getActivity();
        gp = (SyLR) getArguments().getSerializable("gp");
    }

    /**
     * Must run after onCreateView, because both branches touch tv_tips and the adapter. With data
     * present, it shows a non-cancelable progress dialog that onPostExecute dismisses. Example: 2
     * messages and 3 products give 2 link rows followed by every row stored for this group.
     */
    public void refreshData() {
        if((forbidden != null && forbidden.getProds() != null && forbidden.getProds().size() > 0) ||
                (newProd != null && newProd.size() > 0)){
            progressDialog = DialogUtils.showProgress(TAG, getActivity(), "", false);
            setProgressDialogDismissListen();

            // forbidden may be null when only newProd has entries. The task then gets null and
            // shows only the rows already stored for the group.
            List<SyGoods> prods = forbidden != null ? forbidden.getProds() : null;
            new DealGoodsDataTask(newProd).execute(prods);
            tv_tips.setVisibility(View.GONE);
        }else{
            // With nothing to show, the list is emptied here instead of running the task, so stale
            // rows disappear and the tips text appears.
            list.clear();
            syGoodsAdpater.notifyDataSetChanged();
            tv_tips.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and bound only once. Later calls reuse it, so the list state and
        // the receiver survive view recreation.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.framgment_goods, container, false);
            ButterKnife.bind(this, rootView);

            if(mApp == null) mApp = (MyApp) getActivity().getApplication();

            // Reads the stored login and profile from the app database before initView, because
            // the adapter captures loginUser in its constructor.
            LoginResponse loginResponse = LoginDao.getLoginInfo(mApp.db);
            if(loginResponse != null && loginResponse.getToken_type() != null){
                token_type = loginResponse.getToken_type();
            }

            loginUser = UserProfileDao.getLoginUserInfo(mApp.db);
            initView();
        }
        // A view can have only one parent, so the cached view is detached from its previous
        // container before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null){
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy, not onDestroyView, because the cached view and the receiver
        // live as long as the fragment.
        if (audioReceiver != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(audioReceiver);
    }

    void initView(){
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Passes the shared list, this listener and gp, from which the adapter takes the oid for
        // link rows.
        syGoodsAdpater = new ProdsAdapter(list, this, mContext, new ClickGoodsListListener(), loginUser, gp);
        listView.setAdapter(syGoodsAdpater);

        // Fills the adapter's pics and picIdexMap from the list, which is still empty here.
        // onPostExecute calls it again after loading.
        PicWallUtils.setPicWallFromSyGoods(list, syGoodsAdpater.pics, syGoodsAdpater.picIdexMap);

        audioReceiver = new AudioReceiver();
        IntentFilter audioFilter = new IntentFilter();
        audioFilter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_FINISH");
        audioFilter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START");
        audioFilter.addAction("com.dalvadex.shangm.action.ACTION_SY_BS_PAY_RELOAD");
        audioFilter.addAction("com.dalvadex.shangm.action.ACTION_RECOMMENT_NOTI");
        // The group number is appended so each fragment only hears deletions for its own group.
        // The suffix is fixed at registration time.
        audioFilter.addAction("com.dalvadex.shangm.action.ACTION_CHAT_DEL_NEW_PRO" + gp.getGno());
        audioFilter.setPriority(Integer.MAX_VALUE);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(audioReceiver, audioFilter);
    }

    /**
     * Builds the new rows into items on a worker thread and copies them into the shared list only
     * in onPostExecute. This way the adapter's list changes only on the main thread.
     */
    public class DealGoodsDataTask extends AsyncTask<List<SyGoods>, Void, Void>{
        List<GMsg> np = null;
        private final List<SyGoods> items = new ArrayList<>();
        public DealGoodsDataTask(List<GMsg> np){
            this.np = np;
        }
        @Override
        protected void onPreExecute() {}

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<SyGoods>... params) {
            // Cleared so the task starts from an empty buffer.
            items.clear();
            // Each chat message becomes a tp 1 link row. Its title, picture, url and the lm and ls
            // fields come from the JSON in the message body when that body is present.
            if(np != null){
                for (GMsg gMsg : np){
                    NewsMsg newsMsg = null;
                    if(!StringUtils.isEmpty(gMsg.getMsg())){
                        newsMsg = NewsMsg.fromJson(gMsg.getMsg());
                    }
                    List<String> pics = new ArrayList<>();
                    if(newsMsg != null){
                        pics.add(newsMsg.getPic());
                    }

                    SyGoods syGoods = new SyGoods();
                    syGoods.setGno(gMsg.getGno());
                    syGoods.setImg(gMsg.getImg());
                    syGoods.setNm(gMsg.getNm());
                    syGoods.setCon(newsMsg != null ? newsMsg.getTitle() : null);
                    // Stored as a JSON array holding the one news picture, or an empty array when
                    // the body is missing or cannot be parsed.
                    syGoods.setPics(DataGson.getInstance().toJson(pics));
                    if(newsMsg != null && !StringUtils.isEmpty(newsMsg.getUrl())){
                        syGoods.setUrl(newsMsg.getUrl());
                    }
                    // tp 1 selects the link layout in ProdsAdapter and makes onItemClick ignore
                    // taps.
                    syGoods.setTp(1);
                    if(newsMsg != null && newsMsg.getLm() != null) syGoods.setLm(newsMsg.getLm());
                    if(newsMsg != null && newsMsg.getLs() != null) syGoods.setLs(newsMsg.getLs());
                    syGoods.setgMsg(gMsg);
                    items.add(syGoods);
                }
            }

            // Incoming products are not added to items directly. They are saved and then reach the
            // list only through the database read below.
            List<SyGoods> goodList = params[0];
            if (goodList != null) {
                for (SyGoods goods : goodList){
                    // Serializes the list fields into their string columns so they can be stored.
                    // onItemClick later parses pics back into imgs.
                    goods.setKinds(DataGson.getInstance().toJson(goods.getSkus()));
                    goods.setPics(DataGson.getInstance().toJson(goods.getImgs()));
                    goods.setTag(DataGson.getInstance().toJson(goods.getTags()));
                    goods.setMap(DataGson.getInstance().toJson(goods.getMaps()));
                    // Stores the map names joined by commas, as built by listToString.
                    goods.setType(listToString(goods.getMaps()));
                    // Overwrites each product's gno with this fragment's group, so the query below
                    // finds it.
                    goods.setGno(gp.getGno());
                    goods.setTp(0);

                    // Products without a prodId are not saved, so they do not appear.
                    if(!StringUtils.isEmpty(goods.getProdId())){
                        SyGoodsDao.saveSyGood(ProdFragment.mApp.db, goods);
                    }
                }
            }
            // The same query runs up to three times. Its rows are appended after the link rows, so
            // link rows always come first.
            if(SyGoodsDao.getGoodsByGno(ProdFragment.mApp.db, gp.getGno(), "") != null
                    && SyGoodsDao.getGoodsByGno(ProdFragment.mApp.db, gp.getGno(), "").size() > 0) {
                items.addAll(SyGoodsDao.getGoodsByGno(ProdFragment.mApp.db, gp.getGno(), ""));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Replaces the list contents in place instead of assigning a new list, keeping the
            // adapter's reference valid.
            list.clear();
            list.addAll(items);
            syGoodsAdpater.notifyDataSetChanged();
            PicWallUtils.setPicWallFromSyGoods(list, syGoodsAdpater.pics, syGoodsAdpater.picIdexMap);
            // Assumes refreshData created the dialog before executing the task.
            progressDialog.dismiss();
        }
    }

    protected class AudioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Start and finish both mark only the first row whose prodId equals gmid, with isPlay
            // set to 1 or 0.
            if ("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START".equals(intent.getAction())) {
                //录音播放轮训页面刷新
                String gmid = intent.getStringExtra("gmid");
                if (gmid == null || list == null || list.size() <= 0) return;
                SyGoods msg;
                for (int ii = 0; ii < list.size(); ii++) {
                    msg = list.get(ii);
                    if (gmid.equals(msg.getProdId())) {
                        msg.setIsPlay(1);
                        syGoodsAdpater.notifyDataSetChanged();
                        break;
                    }
                }
            }else if("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_FINISH".equals(intent.getAction())){
                String gmid = intent.getStringExtra("gmid");
                if (gmid == null || list == null || list.size() <= 0) return;
                SyGoods msg;
                for (int ii = 0; ii < list.size(); ii++) {
                    msg = list.get(ii);
                    if (gmid.equals(msg.getProdId())) {
                        msg.setIsPlay(0);
                        syGoodsAdpater.notifyDataSetChanged();
                        break;
                    }
                }
            }else if("com.dalvadex.shangm.action.ACTION_SY_BS_PAY_RELOAD".equals(intent.getAction())){
                // Changes the shared LoginUser object in memory only. Nothing is saved here.
                if (loginUser != null) {
                    loginUser.setBs("Y");
                }
            }else if(("com.dalvadex.shangm.action.ACTION_CHAT_DEL_NEW_PRO" + gp.getGno()).equals(intent.getAction())){
                String gmid = (String)intent.getSerializableExtra("gmid");
                if (gmid == null || newProd == null || newProd.size() <= 0) return;
                GMsg gMsg;
                for(int i = 0; i < newProd.size(); i++){
                    gMsg = newProd.get(i);
                    if(gmid.equals(gMsg.getGmid())){
                        // Removes only the first matching message, then rebuilds through
                        // refreshData, which clears the list when nothing is left.
                        newProd.remove(i);
                        refreshData();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Cancels any pending request held in canceable when the dialog closes, and nulls it so the
     * cancel happens at most once.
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
                }
            });
        }
    }

    public class ClickGoodsListListener implements ProdsAdapter.IClickGoodsListListener {

        @Override
        public void onItemClick(int position, final String action) {
            // Guards against positions that have gone stale after the list was rebuilt.
            if (position < 0 || position >= list.size()) return;
            final SyGoods goods = list.get(position);

            // Only tp 0 product rows react. Taps on tp 1 link rows do nothing.
            if(goods.getTp() == 0){ //商家的商品
                // Restores imgs from the pics JSON, because rows read back from the database carry
                // images only in serialized form.
                if (goods != null && !StringUtils.isEmpty(goods.getPics())) {
                    List<String> sku = new ArrayList<String>();
                    Type t = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    ArrayList<String> imgs = DataGson.getInstance().fromJson(goods.getPics(), t);
                    if (imgs != null && imgs.size() > 0) goods.setImgs(imgs);
                }

                if ("INTRO".equals(action)) {
                    // Looks up the group record for the product id, creating and saving a default
                    // one on first use.
                    SyLR syLR = GpDao.getSyGp(mApp.db, goods.getProdId());
                    if (syLR == null) {
                        syLR = new SyLR();
                        syLR.setGno(goods.getProdId());
                        syLR.setEp("Y");
                        syLR.setNm(goods.getCon());
                        syLR.setSt("N");
                        syLR.setTp("20");
                        syLR.setOtp("BS");
                        GpDao.saveSyGp(mApp.db, syLR);
                    }
                    // Set on the in-memory record only. The saved copy keeps its stored value.
                    syLR.setOtp("BS");

                    // Closes the group chat screen first, then starts the intro activity 500 ms
                    // later from a Handler on the main thread, and logs an open_prod event right
                    // away.
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.shangm.action.ACTION_FINSH_GROUPCHAT"));
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(mContext, GoodsIntroduceAct.class);
                            intent.putExtra("gno", goods.getProdId());
                            intent.putExtra("prod", goods);
                            intent.putExtra("backBeforAct", "Y");
                            mContext.startActivity(intent);
                        }
                    }, 500);
                    logShareAction(goods.getProdId(), "open_prod");
                } else if ("ORDER".equals(action)) {
                    // Anonymous sessions are sent to log in before ordering or sharing.
                    if(token_type != null && "anony".equals(token_type))
                        IntentUtils.enterLogin(mContext);
                    else{
                        if (SyGoods.goodsIsEmpty(goods)) {
                            DialogUtils.showMessage(mContext, getString(R.string.lb_goods_un_buy));
                        } else {
                            // miaosha "Y" opens GoodsOffAct with this group's gno. Any other
                            // value, including null, opens the pre-order screen.
                            if (miaosha != null && miaosha.equals("Y")) {
                                Intent intent = new Intent(mContext, GoodsOffAct.class);
                                intent.putExtra("prod", goods);
                                intent.putExtra("gno", gp.getGno());
                                mContext.startActivity(intent);
                            } else {
                                Intent orderIntent = new Intent(mContext, CreatePreOrderAct.class);
                                orderIntent.putExtra("prod", goods);
                                startActivity(orderIntent);
                            }
                        }
                    }
                } else if ("SHARE".equals(action)) {
                    if(token_type != null && "anony".equals(token_type)) {
                        IntentUtils.enterLogin(mContext);
                    } else{
                        if (SyGoods.goodsIsEmpty(goods)) {
                            DialogUtils.showMessage(mContext, getString(R.string.lb_goods_un_share));
                        } else {
                            // A temporary group record built with the same defaults as INTRO but
                            // not saved. It shadows the field gp.
                            SyLR gp = new SyLR();
                            gp.setGno(goods.getProdId());
                            gp.setEp("Y");
                            gp.setNm(goods.getCon());
                            gp.setSt("N");
                            gp.setTp("20");
                            gp.setOtp("BS");

                            Intent intent = new Intent(mContext, ShareForPullAct.class);
                            intent.putExtra("type", "SHARE_TYPE_PRO");
                            intent.putExtra("gp", gp);
                            intent.putExtra("goods", goods);
                            intent.putExtra("prodUrl", goods.getProdUrl());
                            // Only the first image is passed as the share picture, and none when
                            // imgs is empty.
                            if (goods.getImgs().size() > 0)
                                intent.putExtra("prodImageUrl", goods.getImgs().get(0));
                            startActivity(intent);
                        }
                    }
                }

            }
        }
    }

    /**
     * Joins the map names with commas and no trailing separator. For example, names Red and Blue
     * give "Red,Blue", an empty list gives "", and a null list gives null.
     */
    public static String listToString(List<SyGoodsMap> maps) {
        if(maps == null) return null;
        StringBuilder result = new StringBuilder();
        boolean flag = false;
        for (SyGoodsMap map : maps) {
            // flag skips the comma before the first name only.
            if (flag) {
                result.append(",");
            } else {
                flag = true;
            }
            result.append(map.getNm());
        }
        return result.toString();
    }

    /**
     * Starts LogShareService with the id and event type, and does nothing when the id is empty.
     */
    private void logShareAction(String mid, String tp) {
        if(!StringUtils.isEmpty(mid)) {
            Intent intent = new Intent(mContext, LogShareService.class);
            intent.putExtra("mid", mid);
            intent.putExtra("tp", tp);
            mContext.startService(intent);
        }
    }

    /**
     * Used by later tasks and clicks. It does not change the broadcast filter already registered.
     */
    public void setGp(SyLR gp) {
        this.gp = gp;
    }

    public void setMiaosha(String miaosha) {
        this.miaosha = miaosha;
    }

    public void setForbidden(GroupForbidden forbidden) {
        this.forbidden = forbidden;
    }

    /**
     * Stores the caller's list itself, so the delete broadcast edits that same list.
     */
    public void setNewProd(List<GMsg> newProd) {
        this.newProd = newProd;
    }
}
