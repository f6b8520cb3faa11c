/*
 * Runs the claim flow for a game red packet inside a dialog. onCreate reads mid, sts, sign, nt and
 * the GameMsg from the Intent and posts mid, lts and sign to the open endpoint. initHanlder parses
 * the reply into rpsOpen and either shows the choice dialog with a countdown of rpsOpen's ttl
 * seconds or goes straight to didEndCountDown. Tapping one of three images posts a ptype to the
 * send endpoint; a good reply, like the countdown ending, opens RedPacketWebActivity with
 * rpsOpen's sts and sign and then finishes. isLoading stops a second request while one is pending,
 * and canceable holds that request so it can be cancelled.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.act.view.RoundRectCornerImageView;
import com.dalvadex.shangm.act.web.RedPacketWebActivity;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.redpaper.RedpaperOpen;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 领取游戏
 */
public class GameTakeAct extends Activity implements HttpUtil.HttpCallBack{

    private static final String SEND_API= "/god/rPaper/911507"; //领取游戏请求地址
    private final static String INIT_API= "/god/rPaper/662557"; //游戏打开 请求地址
    private Context mContext=this;

    private String mid;
    /**
     * Launch extras read in onCreate. sts is sent as lts on the open request and defaults to 0
     * when the extra is absent.
     */
    private Long sts;
    private String sign;
    private String nt;

    /**
     * Reply of the open request. Its sts and sign, not the launch values, go with the choice and
     * are passed on to RedPacketWebActivity.
     */
    private RedpaperOpen rpsOpen;

    private GMsg gMsg ;

    private TextView tv_rps_timer_seconds;// 倒计时文本控件
    private EndCountDown endCd;//倒计时

    private ImageView et_rps_paper_id;
    private ImageView et_rps_scissors_id;
    private ImageView et_rps_rock_id; // 石头

    private AlertDialog myDialog;
    private TextView tv_rps_note;

    /**
     * True from the moment a request is posted until its handler runs or the progress dialog is
     * dismissed. initRedpaperOpen and sendRedPaperTake do nothing while it is set.
     */
    private boolean isLoading=false;
    private Callback.Cancelable canceable;
    MyProgressDialog progressDialog;
    public static final String TAG="GameTakeAct";
    /**
     * Static, so it is set by the first onCreate and shared by later instances.
     */
    public static MyApp mApp;
    /**
     * Keeps a second timer from starting if initView runs again, and tells didEndCountDown whether
     * a running timer needs cancelling.
     */
    private boolean beCountDown=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        if (mApp == null) {
            mApp=(MyApp)getApplication();
        }
        mid=getIntent().getStringExtra("mid");
        sts=getIntent().getLongExtra("sts",0);
        sign=getIntent().getStringExtra("sign");
        nt=getIntent().getStringExtra("nt");
        gMsg = (GMsg) getIntent().getSerializableExtra("GameMsg");
        initRedpaperOpen();
    }

    /**
     * 加载游戏界面控件
     */
    void initView(){
        // The dialog is built once and reused. setContentView is applied after show so that the
        // AlertDialog's own layout, installed when it first shows, does not replace it.
        if(myDialog==null){
            myDialog = new AlertDialog.Builder(mContext).create();
        }
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.act_rps_red_paper_take);//设置弹出框加载的布局
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置背景透明
        this.et_rps_paper_id=(ImageView)myDialog.getWindow().findViewById(R.id.et_rps_paper_id);
        this.et_rps_scissors_id=(ImageView)myDialog.getWindow().findViewById(R.id.et_rps_scissors_id);
        this.et_rps_rock_id=(ImageView)myDialog.getWindow().findViewById(R.id.et_rps_rock_id);

        this.tv_rps_timer_seconds = (TextView)myDialog.getWindow().findViewById(R.id.tv_rps_timer_seconds);

        this.tv_rps_note =(TextView)myDialog.getWindow().findViewById(R.id.tv_rps_note);
        // nt replaces the note text only when it is non-empty; otherwise the layout's text stays.
        if(!StringUtils.isEmpty(this.nt)) {
            this.tv_rps_note.setText(this.nt);
        }
        if(!beCountDown) {
            // ttl is taken as seconds and converted to milliseconds. For example, a ttl of 15
            // gives a 15000 ms timer that ticks every 1000 ms.
            this.endCd = new EndCountDown(this.rpsOpen.getTtl() * 1000, 1000);// 设定倒计时的时间
            beCountDown=true;
            this.endCd.start();
        }

        myDialog.getWindow().findViewById(R.id.et_rps_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didCloseSelf();
            }
        });

        // Touching outside cancels the dialog. The cancel and dismiss listeners below both end in
        // didCloseSelf, so every way of closing the dialog also finishes the activity.
        myDialog.setCanceledOnTouchOutside(true);
        // One listener class serves all three images and tells them apart by view id.
        this.et_rps_paper_id.setOnClickListener(new AlertDialogOnClickListener());
        this.et_rps_scissors_id.setOnClickListener(new AlertDialogOnClickListener());
        this.et_rps_rock_id.setOnClickListener(new AlertDialogOnClickListener());


        myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                didCloseSelf();
            }
        });
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                didCloseSelf();
            }
        });
        // The sender's avatar and name appear only when the launch Intent carried a GMsg.
        if (gMsg != null) {
            ImageLoader loader = ImageLoader.getInstance();
            loader.displayImage(gMsg.getImg(), (RoundRectCornerImageView) myDialog.getWindow().findViewById(R.id.et_rps_img), ImageUtil.getHeadFOptionsInstance());
            ((TextView) myDialog.getWindow().findViewById(R.id.tv_rps_name)).setText(gMsg.getNm());
        }
    }

    /**
     * 关闭当前界面
     */
    private void didCloseSelf(){
        // dismiss fires the dismiss listener, which calls back into this method. On that second
        // pass the isShowing check is false, so it goes straight to finish.
        if (myDialog != null && myDialog.isShowing()) {//dialog 在显示
            myDialog.dismiss();
        }
        this.finish(); //关闭本界面 ，
    }

    /**
     * 领取游戏
     */
    private void didEndCountDown(){
        // Stops a started timer so that onFinish cannot run this path a second time after a claim
        // reply has already done so.
        if(endCd!=null && beCountDown){
            beCountDown=false;
            endCd.cancel();
        }
        // Without an rpsOpen there is nothing to hand to the web page, so the activity just
        // closes. Either way, didCloseSelf below also dismisses the dialog.
        if(this.rpsOpen!=null){
            Intent rpsIntent = new Intent(mContext, RedPacketWebActivity.class);
            rpsIntent.putExtra("mid",mid);
            rpsIntent.putExtra("lts",this.rpsOpen.getSts());
            rpsIntent.putExtra("sign", this.rpsOpen.getSign());
            startActivity(rpsIntent);
        }else{
            this.finish();
        }
        this.didCloseSelf();
    }


    /**
     * 点击选项后发送领取请求
     */
    class AlertDialogOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.et_rps_paper_id:
                    sendRedPaperTake(3);
                    break;
                case R.id.et_rps_scissors_id:
                    sendRedPaperTake(2);
                    break;
                case R.id.et_rps_rock_id:
                    sendRedPaperTake(1);
                    break;
                default:
                    break;
            }
        }
    };


    /***
     * 打开红包
     */
    @SuppressLint("HandlerLeak")
    private Handler initHanlder=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The progress indicator is hidden on every reply, good or bad.
            DialogUtils.disProgress(TAG);
            // Only a message with what 0 and a non-null body is parsed; anything else closes the
            // activity.
            if(msg.what==0 && msg.obj!=null) {
                GameTakeAct.this.rpsOpen=RedpaperOpen.fromJson((String)msg.obj);
                // The dialog opens only when error is "0", st is "Y", ttl is positive and ptype is
                // 0. A reply with error "0" that fails any of the other three checks goes to
                // didEndCountDown, which skips the choice and opens the web page with the received
                // sts and sign.
                if(GameTakeAct.this.rpsOpen!=null && "0".equals(GameTakeAct.this.rpsOpen.getError())) {
                    if (!StringUtils.isEmpty(GameTakeAct.this.rpsOpen.getSt())
                            && GameTakeAct.this.rpsOpen.getTtl() > 0 && "Y".equals(GameTakeAct.this.rpsOpen.getSt())
                            && GameTakeAct.this.rpsOpen.getPtype()==0) {
                        initView();
                    } else {
                        didEndCountDown();
                    }
                }else{
                    if(progressDialog!=null) {
                        progressDialog.dismiss();
                    }
                    GameTakeAct.this.finish();
                }

            }else{
                if(progressDialog!=null) {
                    progressDialog.dismiss();
                }
                GameTakeAct.this.finish();
            }
            // Cleared after every reply so that a later request can be sent.
            isLoading=false;
        }
    };


    /***
     * 打开红包
     */
    private void initRedpaperOpen(){
        // Skipped when a request is already pending or mid is null or empty. In that case no
        // request is sent and the activity stays open with nothing shown.
        if(!isLoading && mid!=null && mid.length()!=0){
            RequestParams rParams=new RequestParams(getResources().getString(R.string.http_service_url) + INIT_API);
            rParams.addBodyParameter("mid", mid);
            rParams.addBodyParameter("lts", String.valueOf(this.sts));
            rParams.addBodyParameter("sign", this.sign);

            progressDialog=DialogUtils.showProgress(TAG,mContext,"",false);
            // Attached right away so that closing the progress dialog cancels the pending request
            // and frees isLoading.
            this.setProgressDialogDismissListener();
            isLoading =true;
            HttpUtil.getInstance().HttpPost(rParams,initHanlder,null,GameTakeAct.this);
        }
    }


    /**
     * 领取游戏
     */
    @SuppressLint("HandlerLeak")
    private Handler sendRedPaperTakeHanlder=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            DialogUtils.disProgress(TAG);
            if(msg.what==0 && msg.obj!=null) {
                EntityData response= EntityData.fromJson((String)msg.obj);
                // A reply with error "0" ends the round the same way as the countdown running out.
                // Any other reply, or a failed one, just closes the activity.
                if(response!=null && "0".equals(response.getError())){
                    didEndCountDown();
                }else{
                    GameTakeAct.this.finish();
                }
            }else {
                GameTakeAct.this.finish();
            }
            isLoading=false;
        }
    };


    /**
     * 领取游戏
     * @param ptype
     */
    private void sendRedPaperTake(int ptype){
        if(!isLoading && mid!=null && mid.length()!=0){
            if (this.rpsOpen == null) {
                this.finish();
            }
            // Sends rpsOpen's sts and sign, not the launch values, together with the chosen ptype.
            RequestParams rParams=new RequestParams(getResources().getString(R.string.http_service_url) + SEND_API);
            rParams.addBodyParameter("mid", mid);
            rParams.addBodyParameter("lts", String.valueOf(this.rpsOpen.getSts()));
            rParams.addBodyParameter("sign", this.rpsOpen.getSign());
            rParams.addBodyParameter("ptype", String.valueOf(ptype));
            progressDialog=DialogUtils.showProgress(TAG,mContext,"",false);
            this.setProgressDialogDismissListener();
            isLoading =true;
            HttpUtil.getInstance().HttpPost(rParams, sendRedPaperTakeHanlder, null, GameTakeAct.this);
        }

    }


    /**
     * 监听取消
     */
    private void setProgressDialogDismissListener(){
        if(progressDialog!=null)
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.i(TAG,"setOnDismissListener");
                    // Cancelling the pending request and clearing isLoading lets the user back out
                    // of a slow request and try again.
                    if(GameTakeAct.this.canceable!=null){
                        GameTakeAct.this.canceable.cancel();
                        GameTakeAct.this.canceable=null;
                    }
                    GameTakeAct.this.isLoading =false;
                }
            });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs in this order: hide progress, cancel the pending request, drop messages
        // queued for initHanlder, and stop the timer so onFinish cannot call didEndCountDown
        // afterwards. Only then is the dialog dismissed.
        if(this.progressDialog!=null){
            this.progressDialog.dismiss();
        }
        DialogUtils.disProgress(TAG);
        if(this.canceable!=null){
            this.canceable.cancel();
            this.canceable=null;
        }
        this.initHanlder.removeCallbacksAndMessages(null);
        if(this.endCd!=null){
            this.endCd.cancel();
            this.endCd=null;
        }
        if(myDialog!=null){
            if(myDialog.isShowing()) {
                myDialog.dismiss();
            }
            myDialog=null;
        }
    }

    /**
     * Counts down the choice window. Each tick writes the whole seconds left to
     * tv_rps_timer_seconds, and reaching zero claims through didEndCountDown.
     */
    class EndCountDown extends CountDownTimer{

        public EndCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            didEndCountDown();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 9400 ms left shows 9.
            GameTakeAct.this.tv_rps_timer_seconds.setText(
                    String.valueOf(millisUntilFinished / 1000));
        }
    }

    @Override
    public void onFail(RequestParams params, Handler hanlder, RespData rd) {
        // Only logs and hides the progress dialog; it does not close the activity.
        Log.e(TAG, "onFail");
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(RequestParams params, Handler hanlder, RespData rd) {
        Log.i(TAG,"onSuccess");
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void getHttp(Callback.Cancelable canceable) {
        Log.i(TAG,"getHttp");
        // The handle is kept so that the progress dialog's dismiss listener and onDestroy can
        // cancel the request.
        this.canceable=canceable;
    }
}
