/*
 * Shows a group's QR code, made from the share URL and the group number, along with the group name
 * and number, and lets the user save the whole card as an image. On create it also starts a
 * tracking service with the action TAP_GPB_QR and the group number when one is present. Saving
 * needs mounted external storage and at least 2048 KB free. It then draws the card layout into a
 * bitmap, writes it under DCIM/Camera and asks the media scanner to index the file. The QR bitmap
 * is held for the life of the screen and recycled on destroy.
 */
package com.dalvadex.shangm.act.chat.setting.gpsetting;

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

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.utils.BitmapUtil;
import com.dalvadex.shangm.utils.CameraUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;

public class GpQcCodeAct extends BaseAct {
    /**
     * This directory is created before saving if it does not exist, but the saved image path is
     * built separately under DCIM/Camera.
     */
    private static final File PHOTO_DIR = new File(Const.IMG_SAVE_PATH);
    private ImageView iv_left;
    private TextView tv_title, tv_gp_name, tv_gp_num;
    private LinearLayout code_bg;
    private ImageView iv_qc_code;
    private TextView tv_sy_scan_qc_join_gp;
    /**
     * Stays null when gp or its group number is missing or the QR build fails, and the save button
     * then does nothing.
     */
    private Bitmap bmpQc;
    private TextView tv_right;
    private ImageView iv_right;
    SyLR gp;
    private String http_url;

    File sdcardDir;
    StatFs sf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gp_qc_code);
        http_url = getString(R.string.http_share_url);
        gp = (SyLR) getIntent().getSerializableExtra("gp");
        initView();
    }

    void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_right = (TextView) findViewById(R.id.tv_right);
        super.initView(getString(R.string.lb_gp_qc), tv_title, iv_left, null, this);
        iv_right.setVisibility(View.GONE);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.lb_save));
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bmpQc != null) {
                    saveQc();
                }
            }
        });
        code_bg = (LinearLayout) findViewById(R.id.code_bg);
        tv_gp_name = (TextView) findViewById(R.id.tv_gp_name);
        iv_qc_code = (ImageView) findViewById(R.id.iv_qc_code);
        tv_gp_num = (TextView) findViewById(R.id.tv_gp_num);
        tv_sy_scan_qc_join_gp = (TextView) findViewById(R.id.tv_sy_scan_qc_join_gp);
        SpannableString sb = new SpannableString(getString(R.string.lb_sy_scan_qc_join_gp));
        tv_sy_scan_qc_join_gp.setText(sb);
        if (gp != null) {
            if (!StringUtils.isEmpty(gp.getNm()))
                tv_gp_name.setText(gp.getNm());
            if (!StringUtils.isEmpty(gp.getGno()))
                tv_gp_num.setText("[群号：" + gp.getGno() + "]");
            // The QR text comes from the lb_qc_split format string filled with the share URL, the
            // group label and the group number.
            if (!StringUtils.isEmpty(gp.getGno())) {
                // 二维码内容为分享链接加群号
                String qc = getString(R.string.lb_qc_split, http_url, getString(R.string.lb_qc_gp), gp.getGno());
                if (!StringUtils.isEmpty(qc)) {
                    bmpQc = BitmapUtil.createQRCodeByString(qc);
                    if (bmpQc != null) {
                        iv_qc_code.setDrawingCacheEnabled(true);
                        iv_qc_code.buildDrawingCache();
                        iv_qc_code.setImageBitmap(bmpQc);
                    }
                }
            }
        }
        Intent intent3 = new Intent(mContext, ClickActionTraceService.class);
        intent3.putExtra("act", "TAP_GPB_QR");
        if (gp != null && !StringUtils.isEmpty(gp.getGno()))
            intent3.putExtra("ext", gp.getGno());
        mContext.startService(intent3);
    }

    /**
     * Renders the code_bg layout, which holds the name, number and QR image, to a file, and shows
     * a message when storage is not mounted or is short of space.
     */
    private void saveQc() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            DialogUtils.showMessage(mContext, getString(R.string.msg_not_enough_space));
        } else {
            sdcardDir = Environment.getExternalStorageDirectory();
            sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            // Free space is converted to KB and must reach 2048, that is 2 MB; for example 500
            // free blocks of 4096 bytes give 2,048,000 / 1024 = 2000 KB, so the save is refused.
            if ((availCount * blockSize / 1024) < 2048) {
                DialogUtils.showMessage(mContext, getString(R.string.msg_not_enough_space));
            } else {
                code_bg.setDrawingCacheEnabled(true);
                // Both specs are UNSPECIFIED with size 0, so the layout is measured at its natural
                // size before its drawing cache is read.
                int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                code_bg.measure(width, height);
                // The cache bitmap is copied before the cache is turned off, because turning it
                // off can release the cached bitmap.
                Bitmap sBmp = Bitmap.createBitmap(code_bg.getDrawingCache());
                code_bg.setDrawingCacheEnabled(false);
                if (PHOTO_DIR != null && !PHOTO_DIR.exists()) {
                    PHOTO_DIR.mkdirs();// 创建照片的存储目录
                }
                if (sBmp != null) {
                    String bitPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/"
                            + StringUtils.getPhotoFileName();
                    File mNewPhotoFile = new File(bitPath);
                    CameraUtil.saveBitmap(mNewPhotoFile.getAbsolutePath(), sBmp);
                    // Scanning the new file lets gallery apps list it; the callback only logs the
                    // result.
                    MediaScannerConnection.scanFile(this, new String[]{bitPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("MediaScanWork", "mNewPhotoFile "
                                    + path + " was scanned seccessfully: " + uri);
                        }
                    });
                    DialogUtils.showMessageCenter(this, getString(R.string.msg_bmp_saved, bitPath));
                }
                // The copy is needed only for writing the file, so it is recycled right after the
                // save to free its pixel memory.
                if (sBmp != null && !sBmp.isRecycled()) {
                    sBmp.recycle();
                }
            }
        }
    }

    /**
     * Recycles the QR bitmap because the screen owns it and nothing else uses it after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bmpQc != null && !bmpQc.isRecycled()) {
            bmpQc.recycle();
        }
    }
}
