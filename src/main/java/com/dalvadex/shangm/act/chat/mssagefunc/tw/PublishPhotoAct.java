/*
 * Opens a choice dialog over an otherwise empty activity and lets the user take a photo with the
 * camera, pick images from the in-app album, or record a video, then sends the chosen image paths
 * on. The extras read in onCreate (image limit, broadcast type, group, group id, index) decide
 * which dialog layout is used and where the results go. Camera and album results come back through
 * onActivityResult, which appends paths to reImgUrls and calls sendPublishUrl. That method either
 * opens CreateTwAct or sends a broadcast whose action is built from bcType and the group's gno.
 * Dismissing or cancelling the dialog finishes the activity, and the pending camera file is kept
 * across recreation through onSaveInstanceState and recoverState.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.tw;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.mssagefunc.video.VideoRecordAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * Description: 选择拍照、相册或视频并发布图片
 */
public class PublishPhotoAct extends Activity {
    public static final String TAG = "PublishPhotoAct";
    /**
     * The field initializer runs when the activity is constructed, so the context is the activity
     * itself and is valid before onCreate.
     */
    public Context mContext = this;
    // 生成的照片地址s
    private File mCurrentPhotoFile;
    /**
     * CAMERA_WITH_DATA and AlBUM_WITH_DATA_CUSTOM serve as startActivityForResult request codes.
     * They are also sent as the "picType" extra, so receivers can tell whether the images came
     * from the camera or the album.
     */
    public static final int CAMERA_WITH_DATA = 3054;
    public static final int PICKED_WITH_DATA = 3055;
    /**
     * Built once when the class loads. The directory is created on demand before a capture or
     * before the album is opened.
     */
    public static final File PHOTO_DIR = new File(Const.IMG_SAVE_PATH);
    public static final int AlBUM_WITH_DATA_CUSTOM = 3056;
    private AlertDialog myDialog;
    private AlertDialog toSettingDialog;
    private TextView tv_photograph;
    private TextView tv_album;
    private TextView tv_video;
    private TextView tv_return;
    /**
     * Overwritten from the "maxImg" extra and passed to the album as ALBUM_MAX_PIC to limit how
     * many images can be picked.
     */
    private int max_img = 1; // 初始为1

    private String bcType;// 广播 type
    /**
     * Collects the chosen paths and is sent unchanged as the "urls" extra by sendPublishUrl.
     */
    private ArrayList<String> reImgUrls = new ArrayList<>();
    private SyLR gp;
    private String gno;// 群组 id
    /**
     * Forwarded only by the two live-room picture broadcasts.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before init(), because init() chooses the dialog layout from
        // bcType.
        max_img = getIntent().getIntExtra("maxImg", 1);
        bcType = getIntent().getStringExtra("bcType");
        gp = (SyLR) getIntent().getSerializableExtra("gp");
        gno = getIntent().getStringExtra("gno");
        index = getIntent().getIntExtra("index", 0);
        init();

        //恢复后
        if (savedInstanceState != null) {
            // Only the pending camera output file is restored, so a camera result delivered to a
            // recreated activity can still find the photo.
            recoverState(savedInstanceState);
        }

    }

    //恢复
    private void recoverState(Bundle savedState) {

        Log.i("DATA", "recoverState");
        //照片文件s
        String path = savedState.getString("mCurrentPhotoPath");
        // An empty saved path leaves mCurrentPhotoFile null, and the camera result branch then
        // reports msg_non_photo.
        if (!StringUtils.isEmpty(path)) {
            mCurrentPhotoFile = new File(path);
        }

    }

    void init() {
        // show() comes before setContentView, so the custom layout replaces the AlertDialog's own
        // content. All of the findViewById lookups below depend on the layout chosen here.
        myDialog = new AlertDialog.Builder(mContext).create();
        myDialog.show();
        // Only the live-group share type gets the layout that has a video option. In every other
        // case tv_video stays null and has no listener.
        if (!StringUtils.isEmpty(bcType) && bcType.equals("com.dalvadex.shangm.action.ACTION_PUBLISH_TRIP_SHARE_LIVE_GROUP_MSG")) {
            myDialog.getWindow().setContentView(R.layout.dialog_photograph_video);
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            tv_video = (TextView) myDialog.getWindow().findViewById(R.id.tv_video);
            tv_video.setOnClickListener(new AlertDialogOnClickListener());
        } else {
            myDialog.getWindow().setContentView(R.layout.dialog_photograph);
        }

        myDialog.setCanceledOnTouchOutside(true);

        tv_photograph = (TextView) myDialog.getWindow().findViewById(R.id.tv_photograph);
        tv_album = (TextView) myDialog.getWindow().findViewById(R.id.tv_album);
        tv_return = (TextView) myDialog.getWindow().findViewById(R.id.tv_return);
        // 设置弹框监听
        tv_album.setOnClickListener(new AlertDialogOnClickListener());
        tv_return.setOnClickListener(new AlertDialogOnClickListener());
        tv_photograph.setOnClickListener(new AlertDialogOnClickListener());
        // Closing the dialog closes the whole activity. The isFinishing check avoids a second
        // finish() when the activity is already finishing and dismisses the dialog itself.
        myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!isFinishing()) {
                    finish();
                }
                DialogUtils.disProgress(TAG);
            }
        });
        // Back-key or outside-touch cancellation ends the activity the same way a dismiss does.
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!isFinishing()) {
                    finish();
                }
                DialogUtils.disProgress(TAG);
            }
        });

    }

    /**
     * 由内容 Uri 查询文件的真实路径
     */
    public String getRealPathFromURI(Uri contentUri) {
        // Reads the MediaStore DATA column from the first row. It returns null when there is no
        // row, and also when the query throws; the exception is logged and the cursor is still
        // closed in finally.
        String res = null;
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                res = cursor.getString(column_index);
            }
        } catch (Exception e) {
            Log.e("DATA", e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * 从相机获取*
     */
    private void doPickPhotoFromCamera() {
        // If the camera permission is missing, API 23+ requests CAMERA with code 321 and older
        // versions point the user to settings. Either way the method returns, and a later grant
        // does not resume the capture, so the user must tap again.
        if (!PermissionUtils.hasCanRecordVideo(mContext)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String permissions[] = new String[]{Manifest.permission.CAMERA};
                requestPermissions(permissions, 321);
            } else {
                this.toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
            }
            return;
        }
        // Capture needs mounted external storage. Otherwise a message is shown and dismissing the
        // dialog ends the activity.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                // 创建图片存放路径
                if (PHOTO_DIR != null) {
                    if (!PHOTO_DIR.exists()) {
                        PHOTO_DIR.mkdirs();
                    }
                }

                // The new file is kept in mCurrentPhotoFile so that onActivityResult can read the
                // photo and onSaveInstanceState can persist its path.
                mCurrentPhotoFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());
                if (!mCurrentPhotoFile.exists()) {
                    mCurrentPhotoFile.createNewFile();
                }
                // set World-Writable
                mCurrentPhotoFile.setWritable(true, false);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri photoUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", mCurrentPhotoFile);
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivityForResult(cameraIntent, CAMERA_WITH_DATA);
                } else {
                    Uri photoUri = Uri.fromFile(mCurrentPhotoFile);
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivityForResult(cameraIntent, CAMERA_WITH_DATA);
                }


            } catch (Exception e) {
                // If creating the directory or file fails, a missing read permission leads to the
                // settings prompt. Otherwise the user sees a path-creation error and the activity
                // closes.
                Log.e("DATA", e.getMessage(), e);
                if (!MyAlbumAct.checkReadPermissions(this)) {
                    this.toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
                } else {
                    DialogUtils.showMessage(mContext, getString(R.string.msg_create_path_fail));
                    myDialog.dismiss();
                }
            }
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_not_enough_space));
            myDialog.dismiss();
        }
    }

    /**
     * 从本地相册获取 图片
     **/
    private void doPickPhotoFromAlbum() {
        //获取自定义相册
        if (!MyAlbumAct.checkReadPermissions(this)) {
            // Requests write and read storage with code 2. A grant does not open the album
            // automatically, and a denial shows the settings prompt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String permissions[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                requestPermissions(permissions, 2);
            } else {
                this.toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
            }
            return;
        }

        // 从相册中获取图片
        try {
            if (PHOTO_DIR != null) {
                if (!PHOTO_DIR.exists()) {
                    PHOTO_DIR.mkdirs();
                }
            }
            // MyAlbumAct returns the selection under "IMG_LIST", which is handled in the
            // AlBUM_WITH_DATA_CUSTOM branch of onActivityResult.
            Intent intent = new Intent(mContext, MyAlbumAct.class);
            intent.putExtra("ALBUM_MAX_PIC", max_img);
            startActivityForResult(intent, AlBUM_WITH_DATA_CUSTOM);


        } catch (Exception e) {
            Log.e("DATA", e.getMessage(), e);
            DialogUtils.showMessage(mContext, getString(R.string.msg_photograph_unload_photo));
        }


    }

    /**
     * 拍摄视频*
     */
    private void doPickVideo() {
        // Works like the camera check but uses code 322. On that code a grant goes straight on to
        // recording.
        if (!PermissionUtils.hasCanRecordVideo(mContext)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String permissions[] = new String[]{Manifest.permission.CAMERA};
                requestPermissions(permissions, 322);
            } else {
                this.toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
            }
            return;
        } else {
            toVideoRecordAct();
        }
    }

    /**
     * 跳转到视频录制Act
     */
    private void toVideoRecordAct() {
        // The recorder receives the group, a "bc" marker of "takeVideo" and bcType. This activity
        // then closes, so video results never come back here.
        Intent intent = new Intent(mContext, VideoRecordAct.class);
        intent.putExtra("gp", gp);
        intent.putExtra("bc", "takeVideo");
        intent.putExtra("bcType", bcType);
        startActivity(intent);
        myDialog.dismiss();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent interntData) {
        // Any result other than OK, such as the user backing out of the camera, closes the dialog
        // and the activity without publishing.
        if (resultCode != RESULT_OK) {
            myDialog.dismiss();
            if (!isFinishing()) {
                finish();
            }
            return;
        }
        switch (requestCode) {
            // 照相机拿出照片s
            case CAMERA_WITH_DATA:
                try {
                    // A camera result with no target file, for example after a recreation that
                    // restored no path, cannot be used and ends the flow.
                    if (mCurrentPhotoFile == null) {
                        DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                        myDialog.dismiss();
                        if (!isFinishing()) {
                            finish();
                        }

                        return;
                    }
                    // The path comes from the file given as EXTRA_OUTPUT, not from interntData,
                    // because the camera writes the image to that file.
                    String uri = mCurrentPhotoFile.getAbsolutePath();
                    if (!StringUtils.isEmpty(uri)) {
                        reImgUrls.add(mCurrentPhotoFile.getAbsolutePath());
                        sendPublishUrl(CAMERA_WITH_DATA);
                    } else {
                        DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                    }

                } catch (Exception e) {
                    Log.e("DATA", "camera=>" + e.getMessage(), e);
                    DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                }
                break;
            case AlBUM_WITH_DATA_CUSTOM:
                if (interntData != null) {
                    try {
                        // Empty entries each show a message but are skipped, and the rest are
                        // still published. For example ["a.jpg", ""] adds only a.jpg, shows one
                        // message and then calls sendPublishUrl.
                        List<String> imgs = interntData.getStringArrayListExtra("IMG_LIST");
                        if (imgs != null && imgs.size() > 0) {
                            for (String item : imgs) {
                                if (!StringUtils.isEmpty(item)) {
                                    reImgUrls.add(item);

                                } else {
                                    DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                                }
                            }
                            sendPublishUrl(AlBUM_WITH_DATA_CUSTOM);
                        } else {
                            DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                        }
                    } catch (Exception e) {
                        Log.e("DATA", "album=>" + e.getMessage(), e);
                        DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                    }

                } else {
                    // With no result data this returns early, before the shared dismiss and finish
                    // at the end of the method.
                    return;
                }
                break;
            default:

                break;
        }
        // Both the camera and album branches fall through to here, so the activity closes after
        // publishing or after an error message.
        myDialog.dismiss();
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * @param type 图片来源的请求码（相机或相册）
     */
    private void sendPublishUrl(int type) {
        // When the group has a non-empty gno and the type is not tour news, the group must exist
        // in the local database. If it does not, FollowAct is opened with CLEAR_TOP, a message
        // chosen by tp ("25" or "20" versus any other) is shown, and nothing is published.
        if (!(gp == null || StringUtils.isEmpty(gp.getGno()))&&!"com.dalvadex.shangm.action.ACTION_PUBLISH_TOUR_NEWS".equals(bcType)) {
            if (!GpDao.isExistGp(x.getDb(MyApp.daoConfig), gp.getGno())) {
                Intent intent2 = new Intent(mContext, FollowAct.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                if (gp.getTp() != null && (gp.getTp().equals("25") || gp.getTp().equals("20"))) {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_no_gp_men));
                } else {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_no_f_more));
                }

                if (!isFinishing()) {
                    finish();
                }
                return;
            }
        }

        // With no broadcast type there is nowhere to send the paths, and the caller then just
        // closes the activity.
        if (StringUtils.isEmpty(bcType)) {
            return;
        }

        boolean isTravelShare = "com.dalvadex.shangm.action.ACTION_PUBLISH_TRIP_SHARE_GROUP_MSG".equals(bcType);
        boolean isLiveShare = "com.dalvadex.shangm.action.ACTION_PUBLISH_TRIP_SHARE_LIVE_GROUP_MSG".equals(bcType);

        // The two trip-share types and tour news open the editor with the paths, the type, the
        // group and the picture source, instead of broadcasting.
        if (isTravelShare || isLiveShare || "com.dalvadex.shangm.action.ACTION_PUBLISH_TOUR_NEWS".equals(bcType)) {
            Intent intent = new Intent(mContext, CreateTwAct.class);
            intent.putStringArrayListExtra("urls", reImgUrls);
            intent.putExtra("bcType", bcType);
            intent.putExtra("gp", gp);
            intent.putExtra("picType", type);
            startActivity(intent);
        } else if (!(gp == null) && ("com.dalvadex.shangm.action.ACTION_SEND_MSG_SINGLE_PIC_" + gp.getGno()).equals(bcType)) {
            Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_SEND_MSG_SINGLE_PIC_" + gp.getGno());
            intent.putStringArrayListExtra("urls", reImgUrls);
            intent.putExtra("picType", type);

            if (gp.getTfInfoStr() != null) {

                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            } else {
                sendBroadcast(intent);
            }
        } else if (!(gp == null) && ("com.dalvadex.shangm.action.ACTION_LIVE_ROOM_PIC_ADD_" + gp.getGno()).equals(bcType)) {
            // Both live-room branches use bcType itself as the action and add index. A bcType that
            // matches none of the branches sends nothing.
            Intent intent = new Intent(bcType);
            intent.putStringArrayListExtra("urls", reImgUrls);
            intent.putExtra("picType", type);
            intent.putExtra("index", index);
            sendBroadcast(intent);
        } else if (!(gp == null) && ("com.dalvadex.shangm.action.ACTION_LIVE_ROOM_SETTING_PIC_CHANGE_" + gp.getGno()).equals(bcType)) {
            Intent intent = new Intent(bcType);
            intent.putStringArrayListExtra("urls", reImgUrls);
            intent.putExtra("index", index);
            intent.putExtra("picType", type);
            sendBroadcast(intent);
        }

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i("DATA", "PublishPhotoActivity = >  onSaveInstanceState");
        // Only a pending camera file is saved, under the key that recoverState reads.
        if (mCurrentPhotoFile != null) {
            outState.putString("mCurrentPhotoPath", mCurrentPhotoFile.getAbsolutePath());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here also runs the dismiss listener, whose isFinishing check prevents another
        // finish() call.
        if (myDialog != null) {
            myDialog.dismiss();
        }
        myDialog = null;
        DialogUtils.disProgress(TAG);
    }

    /**
     * 监听点击
     */
    class AlertDialogOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_return:
                    myDialog.dismiss();
                    if (!isFinishing()) {
                        PublishPhotoAct.this.finish();
                    }
                    break;
                case R.id.tv_photograph:// 拍照
                    doPickPhotoFromCamera();
                    break;
                case R.id.tv_album:// 从相册中选择
                    doPickPhotoFromAlbum();
                    break;
                case R.id.tv_video:// 选择视频
                    doPickVideo();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as happens when the request is interrupted, is ignored. For
        // codes 321 and 2 a grant does nothing further; only code 322 continues on a grant.
        if (grantResults.length > 0) {
            if (requestCode == 321) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    this.toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
                }
            } else if (requestCode == 322) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    this.toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
                } else {
                    toVideoRecordAct();
                }
            } else if (requestCode == 2) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    this.toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
                }
            }
        }


    }

    /**
     * 跳到权限设置界面
     */
    public void toPermissionSettingDialog(Context mContext, String tip) {
        // A single dialog instance is created lazily and reused. Each call shows it again and
        // resets its layout, text and button listener.
        if (mContext == null) return;
        if (toSettingDialog == null) {
            toSettingDialog = new android.app.AlertDialog.Builder(mContext).create();
        }
        toSettingDialog.show();

        toSettingDialog.getWindow().setContentView(R.layout.dialog_pull_ts_data_confirm);
        toSettingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        TextView tv_content = (TextView) toSettingDialog.findViewById(R.id.tv_content);
        tv_content.setText(tip);
        TextView tv_sure = (TextView) toSettingDialog.getWindow().findViewById(R.id.tv_sure);
        tv_sure.setText(mContext.getString(R.string.lb_ts_pull_adialog_ok));

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen is opened in a new task. API 9+ uses the app-details
                // settings action with a package Uri, and API 8 and below uses the legacy
                // InstalledAppDetails component with the package-name extra.
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= 9) {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                    startActivity(intent);
                } else if (Build.VERSION.SDK_INT <= 8) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", mContext.getPackageName());
                    startActivity(intent);
                }
            }
        });
    }
}
