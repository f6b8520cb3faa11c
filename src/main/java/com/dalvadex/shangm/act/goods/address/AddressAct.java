/*
 * Shows the user's receipt addresses in a list. The list comes from the local SyAddrDao store, or,
 * when that store is empty, from a posted request whose JSON reply GetAddressHandler parses, saves
 * to the store and reloads into the list. The addresses list is shared with AddressAdapter, so
 * every refresh changes that list and then calls notifyDataSetChanged. The "type" extra decides
 * what a row tap does: with "order" the tapped address is sent back as a local broadcast and the
 * screen closes. LocalReceiver reloads the list or closes the screen when an edit screen reports a
 * change, and onDestroy unregisters it.
 */
package com.dalvadex.shangm.act.goods.address;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.db.SyAddrDao;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.address.Address;
import com.dalvadex.shangm.model.address.AddressResponse;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class AddressAct extends BaseAct implements HttpUtil.HttpCallBack {
    private static final String TAG = "AddressAct";
    private ImageView iv_left;
    private  TextView tv_title;
    private  ImageView iv_right;
    private  TextView tv_right;
    private ListView lv_address;
    private RelativeLayout rl_add_address;
    private List<Address> addresses;
    private LocalReceiver localReceiver;
    private MyProgressDialog progressDialog;
    /**
     * Guards loadAllData against a second request while one is in flight; it is set there and
     * cleared both in onSuccess and at the end of GetAddressHandler.handleMessage.
     */
    private boolean isLoading = false;
    private org.xutils.common.Callback.Cancelable canceable;
    AddressAdapter adapter;
    /**
     * Copied from the launching Intent's "type" extra and forwarded to EditAddressAct, directly
     * and through the adapter, so it must be read before initView runs.
     */
    public String type = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_address);
        type = getIntent().getStringExtra("type");
        initView();
    }

    void initView(){
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        super.initView(this.getString(R.string.lb_receipt_addr),tv_title,iv_left, null, this);
        lv_address = (ListView) findViewById(R.id.lv_address);
        rl_add_address = (RelativeLayout) findViewById(R.id.rl_add_address);
       addresses = new ArrayList<>();
        // The local store wins whenever it holds at least one address; only an empty or null
        // result triggers a network load, which fills the list later through GetAddressHandler.
        if(SyAddrDao.findAllAddress(mApp.db) != null && SyAddrDao.findAllAddress(mApp.db).size() > 0) {
            addresses.addAll(SyAddrDao.findAllAddress(mApp.db));
        }else{
            loadAllData();
        }

        // The adapter wraps this same list instance, so later addAll and clear calls on addresses
        // show up after notifyDataSetChanged; the handler reads act.adapter, so this field must be
        // set before a reply is handled.
        adapter= new AddressAdapter(this,addresses);
        lv_address.setAdapter(adapter);
        rl_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AddressAct.this,EditAddressAct.class);
                intent.putExtra("type",type);
                startActivity(intent);
            }
        });

        lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Address address = null;
                // For "mine", and for any other or missing type, a tap is ignored; only "order"
                // returns the tapped address.
                if(type != null && "mine".equals(type)) {
                    // Selecting an address does nothing when managing addresses from the profile
                }else if(type != null && "order".equals(type)) {
                    address = (Address) addresses.get(position);
                    if(address !=null) {
                        // The Address travels as an extra on this local action, and the screen
                        // closes right after sending.
                        Intent intent = new Intent("ACTION_CREATE_ADDRESS_DONE");
                        intent.putExtra("address", address);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        AddressAct.this.finish();
                    }
                }
            }
        });


        // Registered on LocalBroadcastManager, so only broadcasts sent inside this app reach it;
        // onDestroy unregisters it.
        localReceiver = new LocalReceiver();
        IntentFilter localfilter = new IntentFilter();
        localfilter.addAction("ACTION_CHANGE_ADDRESS_DONE");
        localfilter.setPriority(Integer.MAX_VALUE);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(localReceiver, localfilter);
    }

    /**
     * Static, with a WeakReference, so a pending reply does not keep a finished activity alive; if
     * the activity is gone the message is dropped and the loading flag and progress dialog are
     * left as they are.
     */
    private static class GetAddressHandler extends Handler {
        WeakReference<AddressAct> mFmtReference;
        GetAddressHandler(AddressAct act) {
            mFmtReference = new WeakReference<AddressAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            AddressAct act = mFmtReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    // what 0 carries the response body and what 1 an error; a message with a null
                    // obj skips both branches but still resets the loading state below.
                    switch (msg.what) {
                        case 0:
                            if (act != null && msg.obj != null) {
                                AddressResponse data = AddressResponse.fromJson(msg.obj.toString());
                                if (data != null) {
                                    // The server signals success with error "0"; any other code,
                                    // or a body that fails to parse, shows the generic server
                                    // error message.
                                    if ("0".equals(data.getError())) {
                                        if(data.getAddrs() != null && data.getAddrs().size() > 0) {

                                            for (int i = 0; i < data.getAddrs().size(); i++) {
                                                Address address = data.getAddrs().get(i);
                                                // The first address is saved unchanged; each later
                                                // one is forced to non-default once
                                                // SyAddrDao.getAddress returns something. For a
                                                // reply [A, B, C], A keeps its flag, and if a stored
                                                // address is found, B and C are saved with isDefault
                                                // "N".
                                                if(SyAddrDao.getAddress(mApp.db) != null && i>0){
                                                    address.setIsDefault("N");
                                                }
                                                SyAddrDao.save(mApp.db, address);
                                            }
                                            // The list is refilled from the store rather than from
                                            // the reply, so it shows the saved, adjusted flags.
                                            act.addresses.addAll(SyAddrDao.findAllAddress(mApp.db));
                                            act.adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                    }
                                } else {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                }
                            }
                            break;
                        case 1:
                            DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            break;
                        default:
                            break;
                    }

                }
                // Runs for every message that reaches a live activity, including those with a null
                // obj, so the screen can load again.
                act.isLoading = false;
                DialogUtils.disProgress(TAG);

            }
        }
    }

    /**
     * Needs a network connection and no request already in flight; otherwise it only shows a
     * message and leaves the list as it is.
     */
    private void loadAllData() {
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/prodAddr/613733");
                progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
                // The reply is delivered to getAddressHandler, while this activity also receives
                // the onSuccess, getHttp and onFail callbacks.
                HttpUtil.getInstance().HttpPost(params, getAddressHandler, null, this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }
    /**
     * Initialised with the instance, before onCreate runs, so it is ready when initView calls
     * loadAllData; it is bound to the looper of the thread that constructs the activity.
     */
    GetAddressHandler getAddressHandler = new GetAddressHandler(this);
    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {
        Log.i(TAG, "onSuccess");
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        isLoading = false;
    }

    @Override
    public void getHttp(org.xutils.common.Callback.Cancelable cancelable) {
        Log.i(TAG, "getHttp");
        // Keeps the handle HttpUtil hands back for the running request.
        canceable = cancelable;
    }

    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        canceable = canceable;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any progress dialog still showing so it does not outlive the activity.
        DialogUtils.disProgress();
        if (localReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(localReceiver);
        }
    }
    public class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An "order" extra equal to "order" closes this screen too; otherwise the list is
            // rebuilt from the store, cleared first so entries are not duplicated.
            if ("ACTION_CHANGE_ADDRESS_DONE".equals(intent.getAction())) {
                String order = intent.getStringExtra("order");
                if (order != null && "order".equals(order)) {
                    AddressAct.this.finish();
                }else {
                    addresses.clear();
                    if(SyAddrDao.findAllAddress(mApp.db) != null) {
                        addresses.addAll(SyAddrDao.findAllAddress(mApp.db));
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }
}
