/*
 * Shows a grid of recharge options fetched from the server, lets the user pick one, and turns the
 * pick into a payment order. onCreate binds the views, builds the grid over an empty option list,
 * then requests the options, and LoadProHandler swaps in a new adapter once they arrive. The
 * public optId field is shared with ChargeAdapter, which writes it when an option is tapped and
 * reads it to highlight the choice. The adapter's pay button calls getOrderData, whose reply opens
 * PaymentChannelAct, and a RESULT_OK from that screen finishes this one with RESULT_OK.
 */
package com.dalvadex.shangm.act.my.Charge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.pay.PaymentChannelAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.model.charge.ChargeModel;
import com.dalvadex.shangm.model.charge.Charges;
import com.dalvadex.shangm.model.pay.Payment;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class ChargeAct extends BaseAct {
    public static final String TAG = "ChargeAct";
    /**
     * Request code for the payment screen; onActivityResult only acts on results that carry it.
     */
    private static final int EDIT_CHARGE_ACT = 1026;
    @BindView(R.id.iv_left)
    ImageView iv_left;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindString(R.string.charge_title)
    String title;
    MyProgressDialog progressDialog;
    private RecyclerView rc_charge;
    private ChargeAdapter adapter;
    private Charges charges;
    private LinearLayoutManager mLayoutManager;
    /**
     * Null or empty until the user taps an option; getOrderData refuses to send an order while it
     * is empty.
     */
    public String optId;
    @SuppressLint("HandlerLeak")
    private Handler getOrderDataHanlder = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0 && msg.obj != null) {
                DialogUtils.disProgress(TAG);
                Payment pay = Payment.fromJson(msg.obj.toString());
                if ("0".equals(pay.getError())) {
                //支付
                    Intent payIntent = new Intent( mContext, PaymentChannelAct.class);
                    payIntent.putExtra("payData", pay);
                    payIntent.putExtra("fromCharge", "Y");
                    startActivityForResult(payIntent, EDIT_CHARGE_ACT);
                } else {
                    if (pay != null && pay.getError_description().length() > 0) {
                        DialogUtils.showConfirmDialog(mContext,pay.getError_description());
                    }
                }
            } else {
                DialogUtils.disProgress(TAG);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_charge);
        ButterKnife.bind(this);
        initView();
        setData();
        bindData();
    }

     void initView(){
        super.initView(title,tv_title,iv_left,null,this);
    }

    void setData()
    {
        rc_charge = (RecyclerView)findViewById(R.id.rc_charge);
        GridLayoutManager layoutManager =
                new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position) {
                // Header and footer span all 3 columns and each option takes one cell; with 5
                // options, positions 0 and 6 each fill a row and positions 1 to 5 fill two rows.
                // The lookup reads the adapter field on each call, so it follows the adapter
                // swapped in by LoadProHandler.
                return adapter.isHeader(position)?layoutManager.getSpanCount():adapter.isFooster(position)?layoutManager.getSpanCount():1 ;
            }
        });
        rc_charge.setLayoutManager(layoutManager);
        // Starts with an empty, non-null option list so the adapter can count header plus footer
        // (two rows) before the server answers, since its counts call getOpts().size().
        charges = new Charges();
        List<ChargeModel> opt = new ArrayList<ChargeModel>();
        charges.setOpts(opt);
        adapter = new ChargeAdapter(charges,this);
        rc_charge.setAdapter(adapter);
    }

    void bindData(){
        // With no network only a message is shown and no request is sent, so the grid keeps its
        // empty list.
        if (!mApp.isNetworkConnected()) {
            DialogUtils.showMessage(mContext,getString(R.string.msg_err_1000));
        } else {
            RequestParams params = new RequestParams(mContext.getString(R.string.http_service_url) + "/god/order/v2/grchgOpt");
            HttpUtil.getInstance().HttpPost(params, new LoadProHandler(), null, null);
        }
    }
    /**
     * Handles the option list reply: what 0 parses Charges and, only when its error is "0",
     * installs a fresh adapter over it; what 1 goes to handleSyException. A null body only closes
     * the progress dialog.
     */
    private class LoadProHandler extends Handler {
        public void handleMessage(android.os.Message msg) {
            if (msg.obj != null) {
                DialogUtils.disProgress(TAG);
                switch (msg.what) {
                    case 0:
                        charges = Charges.fromJson(msg.obj.toString());
                        if (charges.getError().equals("0")) {
                            // mContext is cast back to ChargeAct because the adapter needs the
                            // activity to read and write optId.
                            adapter = new ChargeAdapter(charges,(ChargeAct)mContext);
                            rc_charge.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 1:
                        handleSyException(msg.obj);
                        break;
                }
            } else {
                DialogUtils.disProgress(TAG);
            }

        }
    }

    public void getOrderData()
    {
        // optId is set only by tapping an option in the adapter, so pressing pay before choosing
        // shows the nothing-chosen message.
        if (StringUtils.isEmpty(optId)){
            DialogUtils.showMessage(mContext,mContext.getString(R.string.charge_no_item_choose));
        }else {
            //通知服务器发送订单
            RequestParams rParams = new RequestParams(getResources().getString(R.string.http_ssl_service_url) + "/god/order/v2/rchg");
            // The chosen option id is the only body parameter of the order request.
            rParams.addBodyParameter("optId",optId);
            progressDialog = DialogUtils.showProgress(TAG,mContext,getString(R.string.charge_senting), false);
            HttpUtil.getInstance().HttpPost(rParams, getOrderDataHanlder, null, null);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; any other result code leaves this screen open so another
        // option can be chosen.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                data.getStringExtra("result");
            }

            switch (requestCode) {
                case EDIT_CHARGE_ACT:
                    // An empty result intent is returned, so the caller learns of the recharge
                    // only through RESULT_OK.
                    Intent intent1 = new Intent();
                    setResult(RESULT_OK, intent1);
                    finish();
                    break;
            }
        }
    }


}
