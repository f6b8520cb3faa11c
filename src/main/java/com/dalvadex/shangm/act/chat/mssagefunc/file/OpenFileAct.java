/*
 * Downloads a chat file attachment through BreakpointDownload, shows percentage progress, and
 * opens the file once it is complete. onCreate reads the file and its message from the intent.
 * getWordData then checks the stored FileInfo record for the file's gmid and starts fresh,
 * resumes, or opens the file right away. Progress, finish and error events arrive as local
 * broadcasts handled by MyReceive. statusEnum is the shared state: each event or click sets it,
 * and changeDownBtnStatus maps it to view visibility. The receiver is registered after getWordData
 * starts the download and is removed in onDestroy.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.file;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.lib_breakpointdownload.BreakpointDownload;
import com.dalvadex.lib_breakpointdownload.FileCont;
import com.dalvadex.lib_breakpointdownload.FileInfo;
import com.dalvadex.lib_breakpointdownload.FileInfoDao;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.model.MyFile;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.List;

/**
 * 打开文档
 */
public class OpenFileAct extends BaseAct implements View.OnClickListener {
    private ImageView iv_left, iv_right;
    private TextView tv_title, tv_name, tv_size, tv_down;
    private ImageView tv_image,tv_stop;
    private ProgressBar pb_percent;
    private RelativeLayout rl_pb;
    /**
     * Attachment metadata from the "file" extra. gmid + "." + tp names the local file, and gmid
     * keys the stored download record.
     */
    private MyFile file;
    /**
     * The message passed to the share screen from the right title button.
     */
    private GMsg gMsg;

    private BreakpointDownload breakpointDownload;
    //下载广播相关
    private MyReceive myReceiver;
    /**
     * Null until getWordData assigns it. changeDownBtnStatus switches on it, so it must be set
     * before that call, or the switch throws NullPointerException.
     */
    private StatusEnum statusEnum;//下载状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_open_file);

        // Both extras are required, because later steps dereference file and gMsg without null
        // checks.
        file = (MyFile) getIntent().getSerializableExtra("file");
        gMsg = (GMsg) getIntent().getSerializableExtra("gMsg");

        // The order matters. Views must exist before bindData and setListener use them, and
        // getWordData sets statusEnum and the visibilities that later UI changes rely on.
        initView();
        bindData();
        setListener();
        getWordData();
        registerReceive();//注册广播
    }

    void initView() {
        mContext = this;
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right.setImageResource(R.drawable.icon_bs_help);
        super.initView(getString(R.string.lb_open_file), tv_title, iv_left, iv_right, this);

        tv_image = (ImageView) findViewById(R.id.tv_image);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_size = (TextView) findViewById(R.id.tv_size);
        tv_down = (TextView) findViewById(R.id.tv_down);
        pb_percent = (ProgressBar) findViewById(R.id.pb_percent);
        tv_stop = (ImageView) findViewById(R.id.tv_stop);
        rl_pb = (RelativeLayout) findViewById(R.id.rl_pb);

        iv_right.setImageResource(R.drawable.icon_public_b_share);
        iv_right.setPadding(0, 0, 0, 0);
        iv_right.setVisibility(View.VISIBLE);

        tv_stop.setVisibility(View.GONE);
    }

    private void bindData() {
        if (file.getNm() != null) {tv_name.setText(file.getNm());}
        // Progress text starts at 0% and is updated from ACTION_DOWN_UPDATE broadcasts.
        tv_size.setText("0%");

        if (file.getIcon() != null) {
            ImageLoader.getInstance().displayImage(file.getIcon(), tv_image, ImageUtil.getImageOptionsInstance());
        }
    }

    private void setListener() {
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        tv_stop.setOnClickListener(this);
        tv_down.setOnClickListener(this);
    }

    //获取下载信息
    private void getWordData() {
        //初始化下载实例
        breakpointDownload = new BreakpointDownload(mContext, mApp.db, file.getGmid(),
                file.getUrlName(), file.getGmid() + "." + file.getTp(), file.getSize());

        List<FileInfo> lists = FileInfoDao.get(mApp.db, file.getGmid());
        // No stored record for this gmid means any local file is stale. It is deleted and the
        // download starts from zero.
        if (lists == null || lists.size() == 0) {
            tv_size.setVisibility(View.VISIBLE);
            setStatusEnum(StatusEnum.STARTDOWNLOAD);
            breakpointDownload.deleteLocalFile();
            breakpointDownload.start();
        } else {
            FileInfo info = lists.get(0);
            // Finished is "Y" when a previous download completed. The file is opened directly from
            // FileCont.DOWNLOAD_PATH with no network work.
            if (info.getFinished() != null && info.getFinished().equals("Y")) {//完成下载
                tv_size.setVisibility(View.INVISIBLE);
                setStatusEnum(StatusEnum.FINISHDOWNLOAD);

                File filePath= new File(FileCont.DOWNLOAD_PATH, file.getGmid() + "." + file.getTp());
                FileCont.openFile(mContext, filePath.getPath(), file.getTp());
            } else if (info.getFinished() != null && info.getFinished().equals("N")) {
                tv_size.setVisibility(View.VISIBLE);
                setStatusEnum(StatusEnum.STARTDOWNLOAD);
                breakpointDownload.start();
            } else {
                tv_size.setVisibility(View.VISIBLE);
                setStatusEnum(StatusEnum.STARTDOWNLOAD);
                breakpointDownload.deleteLocalFile();
                breakpointDownload.start();
            }
        }
        // Applies the visibility for whichever status the branches above chose.
        changeDownBtnStatus();
    }

    /**
     * 注册广播
     */
    private void registerReceive() {
        myReceiver = new MyReceive();
        IntentFilter filter = new IntentFilter();
        // The action strings must exactly match the ones the download library broadcasts, or
        // onReceive never sees the events.
        filter.addAction("com.dalvadex.lib_breakpointdownload.ACTION_DOWN_UPDATE");//正在下载
        filter.addAction("com.dalvadex.lib_breakpointdownload.ACTION_DOWN_STOP");//暂停下载
        filter.addAction("com.dalvadex.lib_breakpointdownload.ACTION_DOWN_FINISH");//完成下载
        filter.addAction("com.dalvadex.lib_breakpointdownload.ACTION_DOWN_ERRO");//错误
        LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, filter);
    }

    public class MyReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.dalvadex.lib_breakpointdownload.ACTION_DOWN_UPDATE".equals(intent.getAction())){//正在下载
                // "now" must be a Float extra. The cast to int truncates it, so 42.7 shows as
                // "42%" and the bar shows 42.
                float progress = (Float) intent.getSerializableExtra("now");
                tv_size.setText(((int) progress) + "%");
                pb_percent.setProgress((int) progress);
            }
            else if("com.dalvadex.lib_breakpointdownload.ACTION_DOWN_STOP".equals(intent.getAction())){//暂停下载
            }
            else if("com.dalvadex.lib_breakpointdownload.ACTION_DOWN_FINISH".equals(intent.getAction())){//下载完成
                tv_size.setText("100%");
                // After FINISHDOWNLOAD, tv_down becomes an open-file button, and the file is also
                // opened immediately below.
                setStatusEnum(StatusEnum.FINISHDOWNLOAD);
                changeDownBtnStatus();

                File filePath= new File(FileCont.DOWNLOAD_PATH, file.getGmid() + "." + file.getTp());
                FileCont.openFile(mContext, filePath.getPath(), file.getTp());
            }
            else if("com.dalvadex.lib_breakpointdownload.ACTION_DOWN_ERRO".equals(intent.getAction())){//下载错误
                // The error state turns tv_down into a re-download button, which downBtnAction
                // handles in the ERRODOWNLOAD case.
                setStatusEnum(StatusEnum.ERRODOWNLOAD);
                changeDownBtnStatus();
                DialogUtils.showMessage(mContext,"下载文档出错！");
            }
        }
    }

    /**
     * 改变下载按钮状态
     */
    private void changeDownBtnStatus() {
        // STARTDOWNLOAD and STOPDOWNLOAD show progress and hide tv_down. FINISHDOWNLOAD and
        // ERRODOWNLOAD hide progress and show tv_down with open or re-download text.
        switch (getStatusEnum()) {
            case STARTDOWNLOAD:
                tv_size.setVisibility(View.VISIBLE);
                rl_pb.setVisibility(View.VISIBLE);
                tv_down.setVisibility(View.INVISIBLE);
                break;
            case STOPDOWNLOAD:
                tv_size.setVisibility(View.VISIBLE);
                rl_pb.setVisibility(View.VISIBLE);
                tv_down.setVisibility(View.INVISIBLE);
                tv_down.setText(getString(R.string.tv_down));
                break;
            case FINISHDOWNLOAD:
                tv_size.setVisibility(View.INVISIBLE);
                rl_pb.setVisibility(View.INVISIBLE);
                tv_down.setVisibility(View.VISIBLE);
                tv_down.setText(getString(R.string.tv_open_file));
                break;
            case ERRODOWNLOAD:
                tv_size.setVisibility(View.INVISIBLE);
                rl_pb.setVisibility(View.INVISIBLE);
                tv_down.setVisibility(View.VISIBLE);
                tv_down.setText(getString(R.string.tv_redown));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                // Pauses only a running download before closing the screen, since no other state
                // has a transfer to pause.
                if(getStatusEnum() == StatusEnum.STARTDOWNLOAD && this.breakpointDownload != null){
                    this.breakpointDownload.pause();
                }
                finish();
                break;
            case R.id.iv_right:
                // Sharing is offered only when the message has a non-empty mid, and the whole GMsg
                // is passed as the "msg" extra.
                if(!StringUtils.isEmpty(gMsg.getMid())){
                    Intent intent = new Intent(mContext, ShareForPullAct.class);
                    intent.putExtra("msg", gMsg);
                    intent.putExtra("type", "SHARE_TYPE_MSG");
                    mContext.startActivity(intent);
                }
                break;
            case R.id.tv_stop:
                if(this.breakpointDownload != null){
                    this.breakpointDownload.pause();
                }
                setStatusEnum(StatusEnum.STOPDOWNLOAD);
                changeDownBtnStatus();
                break;
            case R.id.tv_down:
                downBtnAction();
                break;
            default:
                break;
        }
    }

    /**
     * 下载按钮状态
     */
    private void downBtnAction() {
        switch (getStatusEnum()) {
            case STOPDOWNLOAD:
                // A null gmid would give a null record key and a "null.<tp>" file name, so an
                // error is shown instead of resuming.
                if (file.getGmid() == null) {
                    DialogUtils.showMessage(mContext,"打开文档出错！");
                }else{
                    setStatusEnum(StatusEnum.STARTDOWNLOAD);
                    changeDownBtnStatus();
                    breakpointDownload.start();
                }
                break;
            case FINISHDOWNLOAD:
                File filePath;
                // On Android 7.0 and above the file is looked up in the public Downloads
                // directory; below that, in FileCont.DOWNLOAD_PATH. For example, gmid "123" with
                // tp "pdf" resolves to ".../123.pdf".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0及以上使用公共下载目录
                    filePath= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getGmid() + "." + file.getTp());
                }else{
                    filePath= new File(FileCont.DOWNLOAD_PATH, file.getGmid() + "." + file.getTp());
                }
                FileCont.openFile(mContext, filePath.getPath(), file.getTp());
                break;
            case ERRODOWNLOAD:
                // Retry after an error resets the progress display to 0. It also deletes the local
                // file, so the download starts over rather than resuming.
                tv_size.setText("0%");
                pb_percent.setProgress(0);
                setStatusEnum(StatusEnum.STARTDOWNLOAD);
                changeDownBtnStatus();
                breakpointDownload.deleteLocalFile();
                breakpointDownload.start();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that happens before registerReceive assigned the
        // receiver.
        if(myReceiver != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    public StatusEnum getStatusEnum() {
        return statusEnum;
    }

    public void setStatusEnum(StatusEnum statusEnum) {
        this.statusEnum = statusEnum;
    }

    //下载状态
    public enum StatusEnum{
        /**
         * Download lifecycle states read by changeDownBtnStatus, onClick and downBtnAction.
         */
        STARTDOWNLOAD,STOPDOWNLOAD,FINISHDOWNLOAD,ERRODOWNLOAD;
    }
}
