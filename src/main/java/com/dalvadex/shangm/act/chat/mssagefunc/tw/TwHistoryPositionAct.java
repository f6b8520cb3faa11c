/*
 * Fetches the user's previously used trip positions from the server, shows them in a list, and
 * returns the tapped one to the caller. bindData posts the request through HttpUtil and passes
 * this activity as the callback. getHttp stores the request's Cancelable, and onSuccess passes
 * params, handler and response back into HttpUtil.HttpPost. dataHandler then turns message 0 into
 * list rows and passes message 1 to handleSyMessage. Dismissing the progress dialog cancels the
 * pending request.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.tw;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.hispositon.TripHisPosition;
import com.dalvadex.shangm.model.hispositon.TripPosition;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;

import java.util.List;

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;

/**
 * Description:历史地点
 */
public class TwHistoryPositionAct extends BaseAct implements HttpUtil.HttpCallBack {
    public static final String TAG = "TwHistoryPositionAct";
    private TextView tv_title;
    private ImageView iv_left;
    MyProgressDialog progressDialog;
    private ListView lv;
    //判断数据是否在加载中..
    private boolean isLoading = false;
    Cancelable canceable;
    public SyLR gp;
    TwHistoryPositionActAdapter positionAdapter;
    private List<TripHisPosition> list;
    /**
     * Created on the main thread during construction, so messages are handled on the UI thread.
     * isLoading and the progress dialog are reset after every message, whatever its what value.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.obj.toString() != null) {
                switch (msg.what) {
                    case 0:
                        TripPosition datas = TripPosition.fromJson(msg.obj.toString());
                        // If the data is empty or cannot be parsed, list and the adapter stay
                        // unset and the ListView stays blank.
                        if (datas != null && datas.getDatas().size() > 0) {

                            list=datas.getDatas();
                            positionAdapter=new TwHistoryPositionActAdapter(TwHistoryPositionAct.this, list);
                            lv.setAdapter(positionAdapter);
                        }
                        break;
                    case 1:
                        handleSyMessage(msg.obj);
                        break;
                }
            }
            isLoading = false;
            DialogUtils.disProgress(TAG);
        }
    };

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_publish_trip_share_position);
        gp = (SyLR) getIntent().getSerializableExtra("gp");
        initView();
        bindData();
    }

    void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        super.initView(getString(R.string.lb_selete_position), tv_title, iv_left, null, this);
        lv = (ListView) findViewById(R.id.lv);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //历史位置条目点击

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list passed to the adapter is the same one used here, so the position maps
                // directly to the returned item.
                TripHisPosition hisPosition = list.get(position);
                Intent intent=new Intent();
                intent.putExtra("position",hisPosition);
                // The caller receives the chosen TripHisPosition under the "position" extra, with
                // RESULT_OK.
                setResult(RESULT_OK,intent);
                finish();
            }
        });

    }

    void bindData() {
        if (mApp.isNetworkConnected()) {
            // With no network nothing is requested and only an error message is shown. Otherwise
            // the URL is the service base from resources plus a fixed path.
            RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/633736");
            progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
            // The listener must be attached after showProgress has created the dialog, because it
            // is set only when progressDialog is non-null.
            setProgressDialogDismissListen();

            HttpUtil.getInstance().HttpPost(params, dataHandler, null, this);
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    private void setProgressDialogDismissListen() {
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The Cancelable was stored by getHttp. It is cancelled and cleared so that a
                    // dismissed dialog stops the request.
                    if (canceable != null) {
                        canceable.cancel();
                        canceable = null;
                    }
                    isLoading = false;
                }
            });
        }
    }

    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        // Mirrors the cleanup done in dataHandler, then reports a server error.
        isLoading = false;
        DialogUtils.disProgress(TAG);
        DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
    }

    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {
        // The response is passed back to HttpUtil together with this callback and dataHandler.
        HttpUtil.getInstance().HttpPost(params, handler, respData, this);
    }

    @Override
    public void getHttp(Cancelable canceable) {
        this.canceable = canceable;
    }
}
