/*
 * Posts two order requests to the service, one reporting a finished payment and one checking a
 * purchase limit, and turns each reply into a call on the caller's listener. Each method shows a
 * progress dialog and sends the POST through the shared HTTP helper. The reply is handled in a
 * Handler, which closes the dialogs and then calls the listener. The static progressDialog is
 * shared by both methods: each call replaces it, and each reply dismisses whichever dialog the
 * field holds when that reply arrives.
 */
package com.dalvadex.shangm.utils.orderutils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.goods.CheckLimitResp;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;

import org.xutils.http.RequestParams;

public class OrderUtils {
    /**
     * Holds the dialog from the most recent call of either method.
     */
    public static MyProgressDialog progressDialog;
    public OrderUtils()
    {
        super();
    }

    public static void didPayFinish(final Context mContext, String oc, final ActionCallbackListener<EntityData> listener){
        // A null order code sends nothing, and the listener is never called.
        if(oc!=null){
            RequestParams rParams 			= new RequestParams(mContext.getString(R.string.http_service_url) + "/god/order/v2/fp");
            rParams.addBodyParameter("oc", oc);
            progressDialog = DialogUtils.showProgress("", mContext, "", false);
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one, such as the main thread, and the reply is handled on that
            // thread.
            HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg != null && msg.toString() != null) {
                        // Only what 0 is handled; any other value skips the listener and falls
                        // through to dismissing the dialog.
                        switch (msg.what) {
                            case 0:{
                                EntityData response 	= EntityData.fromJson(msg.obj.toString());
                                // Only error "0" counts as success. Anything else goes to
                                // onFailure, including a null error, which the "" + below turns
                                // into the text "null".
                                if ("0".equals(response.getError())) {
                                    DialogUtils.disProgress("");
                                    DialogUtils.showMessage(mContext, mContext.getString(R.string.lb_pay_success));
                                    listener.onSuccess(response);
                                }else{
                                    DialogUtils.showMessage(mContext, mContext.getString(R.string.lb_pay_undone));
                                    DialogUtils.disProgress("");
                                    listener.onFailure("" + response.getError(), "");
                                }
                                break;
                            }
                        }
                    }
                    progressDialog.dismiss();
                }
            }, null, null);
        }
    }

    public static void checkBuyLimit(final Context mContext, String skuId, final ActionCallbackListener<CheckLimitResp> listener){
        // A null skuId sends nothing, and the listener is never called.
        if(skuId!=null){
            RequestParams rParams 			= new RequestParams(mContext.getString(R.string.http_service_url) + "/god/prod/321937");
            rParams.addBodyParameter("skuId", skuId);
            progressDialog = DialogUtils.showProgress("", mContext, "", false);
            HttpUtil.getInstance().HttpPost(rParams, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg != null && msg.toString() != null) {
                        switch (msg.what) {
                            case 0:{
                                // The parsed response is passed on without checking its error
                                // field, so callers must inspect it themselves.
                                CheckLimitResp response 	= CheckLimitResp.fromJson(msg.obj.toString());
                                DialogUtils.disProgress("");
                                listener.onSuccess(response);
                                break;
                            }
                            case 1:{
                                DialogUtils.disProgress("");
                                // What 1 is reported as failure code -3; other values reach
                                // neither callback.
                                listener.onFailure("-3", "");
                                break;
                            }
                        }
                    }
                    progressDialog.dismiss();
                }
            }, null, null);
        }
    }
}
