/*
 * Shows a group's QR code card and lets the user save the card as an image. onCreate reads the
 * share base URL and the SyLR passed as the "gp" extra, then initView fills in the name, number
 * and icon and builds the QR string. The resulting bmpQc is shared state: the save button does
 * nothing until it exists, and onDestroy recycles it. Saving checks that external storage is
 * mounted and has enough free space, snapshots the code_bg layout, writes it under DCIM/Camera
 * with a random name and asks the media scanner to index it. Every initView also starts
 * ClickActionTraceService with the act value "TAP_GPB_QR".
 */
package com.dalvadex.shangm.act.chat.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.utils.BitmapUtil;
import com.dalvadex.shangm.utils.CameraUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class LiveRoomQcCodeAct extends BaseAct {

    private TextView tv_title,tv_right,tv_sy_scan_qc_join_gp;

    private ImageView iv_left,iv_right,iv_head,iv_qc_code;

    private LinearLayout code_bg;

    private TextView tv_gp_name,tv_gp_num;

    private Bitmap bmpQc;

    /**
     * Created in saveQc if it does not exist, just before the snapshot is written.
     */
    private static final File PHOTO_DIR = new File(Const.IMG_SAVE_PATH);

    /**
     * Base URL from resources, formatted into the QR string.
     */
    private String http_url;

    /**
     * Null if the intent carried no "gp" extra; initView then shows nothing group-specific.
     */
    SyLR gp;
    /**
     * Assigned in saveQc, together with sf, on each save attempt.
     */
    File sdcardDir;
    StatFs sf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lr_qc_code);
        http_url = getString(R.string.http_share_url);
        gp = (SyLR) getIntent().getSerializableExtra("gp");
        initView();
    }

    void initView(){
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_right = (TextView) findViewById(R.id.tv_right);
        super.initView(getString(R.string.lb_live_room_qc), tv_title, iv_left, null, this);
        iv_right.setVisibility(View.GONE);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.lb_save));
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored when no QR bitmap was produced, for example when gp or its
                // number is empty.
                if(bmpQc != null){
                    saveQc();
                }
            }
        });
         iv_head = (ImageView) findViewById(R.id.iv_head);
         code_bg = (LinearLayout) findViewById(R.id.code_bg);
         tv_gp_name = (TextView) findViewById(R.id.tv_gp_name);
         iv_qc_code = (ImageView) findViewById(R.id.iv_qc_code);
         tv_gp_num = (TextView) findViewById(R.id.tv_gp_num);
        tv_sy_scan_qc_join_gp = (TextView) findViewById(R.id.tv_sy_scan_qc_join_gp);

        SpannableString sb = new SpannableString(getString(R.string.lb_sy_scan_qc_join_sq));
        Locale locale = getResources().getConfiguration().locale;

        tv_sy_scan_qc_join_gp.setText(sb);

        if(gp != null){
            if(!StringUtils.isEmpty(gp.getNm()))
                tv_gp_name.setText(gp.getNm());
            if(!StringUtils.isEmpty(gp.getGno()))
                tv_gp_num.setText("[\u793e\u7fa4\u53f7\uff1a" + gp.getGno()+"]");
            if(!StringUtils.isEmpty(gp.getIco())){
                ImageLoader.getInstance().displayImage(gp.getIco(), iv_head, ImageUtil.getHeadOptionsInstance());
            }else iv_head.setImageResource(R.drawable.head_no_c);
            if(!StringUtils.isEmpty(gp.getGno())){
                // The QR text is formatted from the share URL, the lb_qc_gp label and the group
                // number.
                String qc = getString(R.string.lb_qc_split, http_url, getString(R.string.lb_qc_gp), gp.getGno());
                // Worked case: with an openId and tf info present, the string gains
                // "?openId=X&isTf=Y"; with tf info only, it gains "?isTf=Y", because the separator
                // depends on whether a "?" is already present.
                if(LoginDao.getOpenId(mApp.db) != null){
                    qc += "?openId=" + LoginDao.getOpenId(mApp.db);
                }
                if(gp.getTfInfoStr() != null){
                    qc += (qc.contains("?") ? "&" : "?") + "isTf=Y";
                }
                if(!StringUtils.isEmpty(qc)){
                    // The returned bitmap may be null; it is shown, and saving is enabled, only
                    // when it is not.
                    bmpQc = BitmapUtil.createQRCodeByString(qc);
                    if(bmpQc != null){
                        iv_qc_code.setDrawingCacheEnabled(true);
                        iv_qc_code.buildDrawingCache();
                        iv_qc_code.setImageBitmap(bmpQc);
                    }
                }
            }
        }

        // The trace is sent even when gp is null; the ext extra is added only when a group number
        // exists.
        Intent traceIntent = new Intent(mContext, ClickActionTraceService.class);
        traceIntent.putExtra("act","TAP_GPB_QR");
        if(gp != null && !StringUtils.isEmpty(gp.getGno()))
            traceIntent.putExtra("ext",gp.getGno());
        mContext.startService(traceIntent);
    }

    private void saveQc(){
        String state = Environment.getExternalStorageState();
        // Unmounted storage reports the same not-enough-space message as low space.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            DialogUtils.showMessage(mContext, getString(R.string.msg_not_enough_space));
        } else {
            long blockSize;
            long availCount;
            sdcardDir = Environment.getExternalStorageDirectory();
            sf = new StatFs(sdcardDir.getPath());
            blockSize = sf.getBlockSize();
            // block的size
            availCount = sf.getAvailableBlocks();
            // 可使用的Block的数量
            if ((availCount * blockSize) / 1024 < 2048) {
                DialogUtils.showMessage(mContext, getString(R.string.msg_not_enough_space));
            } else {
                // The whole code_bg card is captured, not just the QR image; it is measured with
                // UNSPECIFIED specs before its drawing cache is read.
                code_bg.setDrawingCacheEnabled(true);
                code_bg.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // Copied into a separate bitmap before the cache is disabled on the next line.
                Bitmap sBmp = Bitmap.createBitmap(code_bg.getDrawingCache());
                code_bg.setDrawingCacheEnabled(false);
                if ((PHOTO_DIR != null) && !PHOTO_DIR.exists()) {
                    PHOTO_DIR.mkdirs();// 创建照片的存储目录
                }
                if (sBmp != null) {
                    // The file goes to DCIM/Camera on external storage, and the same path is shown
                    // to the user afterwards.
                    String bitPath = Environment.getExternalStorageDirectory().getAbsolutePath
                            () + "/DCIM/Camera/"+getPhotoFileName();
                    File mNewPhotoFile = new File(bitPath);
                    CameraUtil.saveBitmap(mNewPhotoFile.getAbsolutePath(), sBmp);
                    // Scanning makes the new file visible to gallery apps; the callback only logs
                    // the result.
                    MediaScannerConnection.scanFile(this, new String[]{bitPath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.i("MediaScanWork", "mNewPhotoFile " + path + " was scanned seccessfully: " + uri);
                                }
                            });
                    DialogUtils.showMessageCenter(this,getString(R.string.msg_bmp_saved,bitPath));
                }
                // The snapshot is needed only for the write, so it is recycled right away; bmpQc
                // is kept for the next save.
                if ((sBmp != null) && !sBmp.isRecycled()) {
                    sBmp.recycle();
                }
            }
        }
    }

    /**
     * The name is the 32 hex digits of a random UUID without dashes, followed by four random
     * decimal digits and ".jpg", 40 characters in total.
     */
    private String getPhotoFileName() {
        StringBuilder rdm = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            rdm.append(new Random().nextInt(10));
        }
        return UUID.randomUUID().toString().replaceAll("-", "") + rdm + ".jpg";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulled after recycling so no later code touches the recycled bitmap.
        if (bmpQc != null && !bmpQc.isRecycled()) {
            bmpQc.recycle();
            bmpQc = null;
        }
    }
}
