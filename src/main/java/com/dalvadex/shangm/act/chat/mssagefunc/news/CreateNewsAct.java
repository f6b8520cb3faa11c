/*
 * Lets a user publish a news link to a group: the link is entered, optionally previewed by
 * fetching its title and image, tagged in a separate chooser screen, given an optional picture,
 * then sent. Fields carry state between these steps: getTC marks a fetched preview, picKey names
 * the image sent with the message, and newPic with picPath mark a locally picked picture that must
 * be uploaded first. Camera and album results pass through dealWithBmp, which shrinks or copies
 * the image into PHOTO_DIR and sets those fields. On send, a new picture goes to OSS on a pool
 * thread whose outcome returns through main-thread handlers that then call uploadMsg; without one,
 * uploadMsg runs directly and closes the screen on success.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.news;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.mssagefunc.LoadFuncUtils;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.tags.TagsChooseAct;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.tags.tagview.Tag;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.tags.tagview.TagListView;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.tags.tagview.TagView;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.model.GetNewsModel;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.utils.BitmapUtil;
import com.dalvadex.shangm.utils.CameraUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.FileUtil;

/**
 * 发布新闻
 */
public class CreateNewsAct extends BaseAct implements View.OnClickListener {

    /**
     * Also the key under which DialogUtils shows and closes the progress dialogs here, so each
     * showProgress or showProgressWithContent call is paired with a disProgress call using the
     * same TAG.
     */
    public static final String TAG = "CreateLrAct";
    public static final int MAX_IMG = 3;// 最多可选择的图片数进行隐藏控制
    /**
     * Request code for the camera intent; onActivityResult matches it, and dealWithBmp receives it
     * as picType to choose how a photo is stored.
     */
    public static final int CAMERA_WITH_DATA = 3054;
    /**
     * Request code for MyAlbumAct, also passed to dealWithBmp as picType so that album images are
     * copied rather than used in place.
     */
    public static final int AlBUM_WITH_DATA_CUSTOM = 3056;// 图片库-自定义保存路径
    /**
     * Request code for TagsChooseAct; its result replaces tagStrList.
     */
    private static final int EDIT_TAGS = 1024;
    @BindView(R.id.iv_left)
    ImageView iv_left;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_right)
    TextView tv_right;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    @BindView(R.id.tv_tip)
    TextView tv_tip;
    @BindView(R.id.ll_click)
    LinearLayout ll_click;
    @BindView(R.id.et_title)
    EditText et_title;
    @BindView(R.id.iv_right)
    ImageView iv_right;
    @BindView(R.id.iv_img)
    ImageView iv_img;
    @BindView(R.id.et_news_url)
    EditText et_url;
    @BindView(R.id.rl_imag)
    RelativeLayout rl_imag;
    @BindView(R.id.rl_tag)
    RelativeLayout rl_tag;
    private AlertDialog myDialog;
    private TextView tv_photograph;
    private TextView tv_album;
    private TextView tv_return;
    private InputMethodManager inputMethodManager;
    private TagListView tagview;
    private List<Tag> tags;
    private List<String> tagStrList;
    /**
     * Set only after a successful preview fetch; from then on commitNews requires a usable picKey
     * and a non-empty title.
     */
    private boolean getTC;
    private boolean isPublishing;
    /**
     * Group number from the launching intent; commitNews refuses to send while it is empty.
     */
    private String gno;
    private SyLR gp;
    private File mCurrentPhotoFile;// 相机，相册-本地图片，缩略图保存地址
    private Bitmap pickupBitmap;// 本地图片
    /**
     * Created on demand before the camera or album is opened; every processed picture is written
     * here under a name from StringUtils.getPhotoFileName.
     */
    private static final File PHOTO_DIR = new File(Const.IMG_SAVE_PATH);
    /**
     * Broadcast type from the intent; only the trip-share action value makes commitNews go on to
     * publishing.
     */
    private String bcType;
    /**
     * Image name sent with the message: either the key returned by the preview fetch or the file
     * name of a locally processed picture, which is also the OSS object key that upload uses.
     */
    private String picKey;
    /**
     * Absolute path of the processed picture in PHOTO_DIR, read by commitNews when newPic is true.
     */
    private String picPath;
    /**
     * True once dealWithBmp has produced a local picture, which makes commitNews upload it before
     * sending the message.
     */
    private boolean newPic;

    // =============================================主流程===================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_public_news);
        ButterKnife.bind(this, this);
        gno = getIntent().getStringExtra("gno");
        bcType = getIntent().getStringExtra("bcType");
        // Group object from the intent; uploadMsg reads its getTp() value, so it must be present
        // when publishing.
        gp = (SyLR) getIntent().getSerializableExtra("gp");
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initView();
    }

    public void initView() {
        iv_left.setVisibility(View.VISIBLE);
        super.initView(getString(R.string.lb_news_publish_titile), tv_title, iv_left, null, this);
        iv_right.setVisibility(View.GONE);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.lb_send));
        tv_right.setOnClickListener(this);
        ll_click.setOnClickListener(this);
        rl_imag.setOnClickListener(this);
        rl_tag.setOnClickListener(this);
        tagview = (TagListView) findViewById(R.id.tagview);
        // Delete mode makes tapping a tag remove it through the listener below.
        tagview.setDeleteMode(true);
        tags = new ArrayList<>();
        tagStrList = new ArrayList<>();
        tagview.setOnTagClickListener(new TagListView.OnTagClickListener() {
            @Override
            public void onTagClick(TagView view, Tag tag) {
                tagview.removeTag(tag);
                // Each tag's id is set to its string's position when tags are built, so the id
                // locates the entry in tagStrList; the rebuild below renumbers the rest as 0..n-1
                // so ids keep matching positions after the removal.
                tagStrList.remove((tag.getId()));
                // Removing the last tag hides the tag view instead of showing an empty one.
                if (tagStrList.size() == 0) {
                    tagview.setVisibility(View.GONE);
                } else {
                    tags.clear();
                    for (int i1 = 0; i1 < tagStrList.size(); i1++) {
                        Tag tag1 = new Tag();
                        tag1.setId(i1);
                        tag1.setTitle(tagStrList.get(i1));
                        tags.add(tag1);
                    }
                    tagview.setTags(tags);
                    tagview.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // =========================================页面跳转======================================
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                commitNews();
                break;
            case R.id.ll_click://采集地址
                getImageAndTitle();
                break;
            case R.id.rl_imag:
                showGetPhotoDiaolg();
                break;
            case R.id.rl_tag:
                // The chooser opens only while fewer than four tags are chosen; the current list
                // goes with it so the chooser starts from the existing selection.
                if (tagStrList.size() < 4) {
                    Intent hkIntent = new Intent(mContext, TagsChooseAct.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tagStrList", (Serializable) tagStrList);
                    hkIntent.putExtras(bundle);
                    startActivityForResult(hkIntent, EDIT_TAGS);
                } else {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_tag_choose_more));
                }
                break;
        }
    }

    //获取文章标题和图片
    public void getImageAndTitle() {
        // The preview needs a URL; an empty field only shows a message.
        if (StringUtils.isEmpty(et_url.getText().toString())) {
            DialogUtils.showMessage(mContext, getString(R.string.msg_news_url));
        } else {
            LoadFuncUtils.getImageAndTitle(mContext, et_url.getText().toString(),
                    new ActionCallbackListener<GetNewsModel>() {
                        @Override
                        public void onSuccess(GetNewsModel data) {
                            // Marks the preview as fetched, swaps the fetch button for the preview
                            // area, then fills image, title and key from whichever values the
                            // response carries.
                            getTC = true;
                            ll_click.setVisibility(View.GONE);
                            ll_content.setVisibility(View.VISIBLE);
                            tv_tip.setVisibility(View.VISIBLE);
                            if (data.getPic() != null) {
                                ImageLoader.getInstance().displayImage(data.getPic(), iv_img, ImageUtil.
                                        getImageOptionsInstance());
                            }
                            if (data.getTitle() != null) {
                                et_title.setText(data.getTitle());
                            }
                            // A response without a key leaves any earlier picKey in place.
                            if (data.getPicKey() != null) {
                                picKey = data.getPicKey();
                            }
                        }

                        @Override
                        public void onFailure(String errorEvent, String message) {
                        }
                    });
        }
    }


    protected void commitNews() {
        // Checks run in order and the first failure shows a message and stops: group number, URL,
        // then the preview rules.
        if (StringUtils.isEmpty(gno)) {
            DialogUtils.showMessage(mContext, "群号为空！");
            return;
        }
        if (StringUtils.isEmpty(et_url.getText().toString())) {
            DialogUtils.showMessage(mContext, getString(R.string.msg_news_url));
            return;
        }
        //使用采集后才有的
        if (getTC) {
            // A fetched preview with no image key, or one whose key contains "no_pic.jpg", is
            // rejected the same way; picking a local picture replaces picKey with its file name
            // and lets this check pass.
            if (picKey == null) {
                DialogUtils.showMessage(mContext, "请更换图片");
                return;
            } else {
                if (picKey != null && picKey.contains("no_pic.jpg")) {
                    DialogUtils.showMessage(mContext, "请更换图片");
                    return;
                }
            }
            if (et_title.getText().toString().length() == 0) {
                DialogUtils.showMessage(mContext, "请输入标题");
                return;
            }
        }
        // Only the trip-share broadcast type reaches the upload path; for other types the code
        // checks that the group is stored in the local database and, if not, sends the user to
        // FollowAct and closes this screen.
        if (!"com.dalvadex.shangm.action.ACTION_PUBLISH_TRIP_SHARE_NEWS".equals(bcType)) {
            if (!GpDao.isExistGp(mApp.db, gno)) {
                Intent intent = new Intent(mContext, FollowAct.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                DialogUtils.showMessage(mContext, getString(R.string.lb_no_gp_men));
                finish();
            }
        } else {
            // The progress dialog is skipped while the activity is finishing; uploadMsg's failure
            // path, the OSS handlers and the no-network branch close it again.
            if (!isFinishing()) {
                DialogUtils.showProgress(TAG, mContext, "", false);
            }
            isPublishing = true;
            // A locally picked picture is uploaded first, and uploadMsg runs only after the OSS
            // success handler receives the file.
            if (newPic) {//默认上传的有图片
                uploadImage(picPath);
            } else {
                uploadMsg();
            }
        }
    }

    //发送新闻
    private void uploadMsg() {
        // Sends URL, title, image key, group number, comma-joined tags and the group's getTp()
        // value in one request.
        LoadFuncUtils.getNewsMsg(mContext, et_url.getText().toString(), et_title.getText().toString(),
                picKey, gno, getTagStr(), gp.getTp(), new ActionCallbackListener<GMsg>() {
                    @Override
                    public void onSuccess(GMsg data) {
                        isPublishing = false;
                        // A local broadcast lets the chat screen reload messages before this
                        // screen closes.
                        Intent diIntent = new Intent("com.dalvadex.shangm.action.ACTION_CHAT_GET_NEW_PROD");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(diIntent);
                        finish();
                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {
                        isPublishing = false;
                        DialogUtils.disProgress(TAG);
                    }
                });
    }

    /**
     * Joins the tags with commas and no spaces, for example ["a","b","c"] gives "a,b,c"; with no
     * tags the result is the empty string.
     */
    String getTagStr() {
        String tagStr = "";
        for (int i = 0; i < tagStrList.size(); i++) {
            if (i == 0) {
                tagStr = tagStrList.get(0);
            } else {
                String str = tagStrList.get(i);
                tagStr = tagStr + "," + str;
            }
        }
        return tagStr;
    }

    /**
     * 图片资源选择--弹窗
     */
    public void showGetPhotoDiaolg() {
        // show() comes before setContentView because the AlertDialog installs its own layout when
        // shown; setting the window content afterwards replaces it with the custom layout.
        myDialog = new AlertDialog.Builder(mContext).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_photograph);// 设置弹出框加载的布局
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 设置弹出框的背景透明
        tv_photograph = (TextView) myDialog.getWindow().findViewById(R.id.tv_photograph);
        tv_album = (TextView) myDialog.getWindow().findViewById(R.id.tv_album);
        tv_return = (TextView) myDialog.getWindow().findViewById(R.id.tv_return);
        myDialog.setCanceledOnTouchOutside(true);
        // A single listener class serves all three buttons and tells them apart by view id.
        tv_photograph.setOnClickListener(new AlertDialogOnClickListener());
        tv_album.setOnClickListener(new AlertDialogOnClickListener());
        tv_return.setOnClickListener(new AlertDialogOnClickListener());
    }

    /**
     * 图片资源选择--弹窗--点击事件监听
     */
    class AlertDialogOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_return:// 取消按钮
                    myDialog.dismiss();
                    break;
                case R.id.tv_photograph:// 拍照按钮
                    doPickPhotoFromCamera();
                    myDialog.dismiss();
                    break;
                case R.id.tv_album:// 相册按钮
                    doPickPhotoFromAlbum();
                    myDialog.dismiss();
                    break;
            }
        }
    }

    /**
     * 启动相机
     */
    private void doPickPhotoFromCamera() {
        // The camera permission is checked through PermissionUtils.hasCanRecordVideo; on Android 6
        // and later a missing grant triggers a request with code 321, and the user must tap again
        // after granting because the result callback only handles denial.
        if (!PermissionUtils.hasCanRecordVideo(mContext)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = {Manifest.permission.CAMERA};
                requestPermissions(permissions, 321);
            } else {
                toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
            }
        } else {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    // The directory and an empty target file are created before the camera starts
                    // so that it has a place to write the full-size photo.
                    if (PHOTO_DIR != null && !PHOTO_DIR.exists()) {
                        PHOTO_DIR.mkdirs();
                    }
                    this.mCurrentPhotoFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());
                    if (!mCurrentPhotoFile.exists()) {
                        mCurrentPhotoFile.createNewFile();
                    }
                    // Makes the file writable by all users, so an outside camera app can write to
                    // it through the file URI used below Android 7.
                    mCurrentPhotoFile.setWritable(true, false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", mCurrentPhotoFile);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        startActivityForResult(intent, CAMERA_WITH_DATA);
                    } else {
                        Uri uri = Uri.fromFile(mCurrentPhotoFile);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        startActivityForResult(intent, CAMERA_WITH_DATA);
                    }
                } catch (Exception e) {
                    Log.e("DATA", e.getMessage(), e);
                    // A failure while creating the file is reported as a missing storage
                    // permission when read access is absent, and otherwise as a path error.
                    if (!MyAlbumAct.checkReadPermissions(this)) {
                        toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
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
    }

    /**
     * 启动相册
     */
    private void doPickPhotoFromAlbum() {
        // The album needs storage permission; request code 2 asks for write and read access
        // together.
        if (!MyAlbumAct.checkReadPermissions(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                requestPermissions(permissions, 2);
            } else {
                toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
            }
        } else {
            try {
                if (PHOTO_DIR != null && !PHOTO_DIR.exists())
                    PHOTO_DIR.mkdirs();
                Intent intent = new Intent(mContext, MyAlbumAct.class);
                // Limits the album screen to a single picture, matching the one image a news post
                // carries.
                intent.putExtra("ALBUM_MAX_PIC", 1);
                startActivityForResult(intent, AlBUM_WITH_DATA_CUSTOM);
            } catch (Exception e) {
                Log.e("DATA", e.getMessage(), e);
                DialogUtils.showMessage(mContext, getString(R.string.msg_photograph_unload_photo));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as for an interrupted request, is ignored; only the first
        // permission's result is checked, which for code 2 is the write permission.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 321:// 相机的申请结果回调
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
                    }
                    break;
                case 322:
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
                    }
                    break;
                case 2:// 系统相册获取图片的读取申请结果回调
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // The result code is checked first, so any cancelled request, including the tag chooser,
        // is ignored before the request code is examined.
        switch (resultCode) {
            case RESULT_CANCELED:
                // 相机,相册直接点击取消不做任何操作
                break;
            case RESULT_OK:
                final List<String> urls = new ArrayList<>();
                switch (requestCode) {
                    case EDIT_TAGS:
                        // The tag branch reads data directly, relying on the chooser always
                        // returning an intent with RESULT_OK; an absent or empty list clears all
                        // tags.
                        List<String> list = data.getStringArrayListExtra("TAG_LIST");
                        if (list != null && list.size() > 0) {
                            tagStrList.clear();
                            tagStrList.addAll(list);
                        } else {
                            tagStrList.clear();
                        }
                        // The tags are rebuilt with ids equal to their positions, the invariant
                        // the tag-click listener depends on.
                        tags.clear();
                        for (int i = 0; i < tagStrList.size(); i++) {
                            Tag tag = new Tag();
                            tag.setId(i);
                            tag.setTitle(tagStrList.get(i));
                            tags.add(tag);
                        }
                        tagview.setTags(tags);
                        tagview.setVisibility(View.VISIBLE);
                        break;
                    case CAMERA_WITH_DATA:// 相机回调
                        try {
                            // mCurrentPhotoFile is set in doPickPhotoFromCamera before the camera
                            // starts; if it is null here, a message is shown and no image is
                            // processed.
                            if (mCurrentPhotoFile == null) {
                                DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                            } else {
                                if (!StringUtils.isEmpty(mCurrentPhotoFile.getAbsolutePath())) {    //空-增加容错控制
                                    urls.add(mCurrentPhotoFile.getAbsolutePath());
                                    DialogUtils.showProgressWithContent(TAG, mContext, getString(R.string.lb_loading), false);
                                    // Runs on the main thread 1.5 s later while the progress
                                    // dialog shows; imageResizeHandler closes the dialog once the
                                    // image is processed, the catch when processing fails.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            try {
                                                dealWithBmp(urls, CAMERA_WITH_DATA);
                                                imageResizeHandler.obtainMessage(0).sendToTarget();
                                            } catch (Exception e) {
                                                DialogUtils.disProgress(TAG);
                                                Log.e("DATA", "", e);
                                                DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                                            }
                                        }
                                    }, 1500);
                                } else {
                                    DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                                }
                            }
                        } catch (Exception e) {
                            Log.e("DATA", "camera=>" + e.getMessage(), e);
                            DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                        }
                        break;
                    case AlBUM_WITH_DATA_CUSTOM:// 相册回调
                        if (data != null) {
                            try {
                                // MyAlbumAct returns chosen paths under IMG_LIST; an empty or
                                // absent list is reported as no photo.
                                final List<String> imgs = data.getStringArrayListExtra("IMG_LIST");
                                if (imgs != null && imgs.size() > 0) {
                                    DialogUtils.showProgressWithContent(TAG, mContext, getString(R.string.lb_loading), false);
                                    // Delayed and closed the same way as the camera branch:
                                    // imageResizeHandler closes the progress dialog after
                                    // processing, and the catch closes it on failure.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            try {
                                                dealWithBmp(imgs, AlBUM_WITH_DATA_CUSTOM);
                                                imageResizeHandler.obtainMessage(0).sendToTarget();
                                            } catch (Exception e) {
                                                DialogUtils.disProgress(TAG);
                                                Log.e("DATA", "", e);
                                                DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                                            }
                                        }
                                    }, 1500);
                                } else {
                                    DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                                }
                            } catch (Exception e) {
                                Log.e("DATA", "album=>" + e.getMessage(), e);
                                DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Created on the main thread during construction, so its message closes the loading dialog on
     * the main thread.
     */
    protected Handler imageResizeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogUtils.disProgress(TAG);
        }
    };

    /**
     * 处理bmp
     */
    public void dealWithBmp(List<String> paths, int picType) throws Exception {
        // Collects the stored copy of each existing input path; only the first result becomes the
        // post's picture.
        List<String> urls = new ArrayList<String>();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            // 不覆盖mCurrentPhotoFile，避免onDestroy时删除相册中的原图
            File photoFile = new File(path);
            // Paths whose files no longer exist are skipped; if none exist, picKey, picPath and
            // newPic keep their previous values.
            if (!photoFile.exists()) {
                continue;
            }
            // Files over 102400 bytes (100 KiB) are decoded, resized with a limit of 600 and
            // rotated, then saved as a new file in PHOTO_DIR; smaller files keep their original
            // bytes.
            if (photoFile.length() > 102400L) {
                pickupBitmap = BitmapUtil.resizeAndRotateImage(path, 600);
                if (CAMERA_WITH_DATA == picType) {
                    File newFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());
                    CameraUtil.saveBitmap(newFile.getAbsolutePath(), pickupBitmap);
                    urls.add(newFile.getAbsolutePath());
                } else if (AlBUM_WITH_DATA_CUSTOM == picType) {
                    // 本地图片时另存为新的图片，回显示新的图片
                    File newFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());
                    CameraUtil.saveBitmap(newFile.getAbsolutePath(), pickupBitmap);
                    urls.add(newFile.getAbsolutePath());
                }
                // The bitmap is recycled once saved, because only the written file is used
                // afterwards.
                if (pickupBitmap != null && !pickupBitmap.isRecycled()) {
                    pickupBitmap.recycle();
                }
            } else {// 满足百K内的图片直接处理数据
                if (CAMERA_WITH_DATA == picType) {// 相机保存路径直接返回
                    // A small camera photo is used in place; its path is mCurrentPhotoFile, which
                    // onDestroy deletes only once the screen closes.
                    urls.add(photoFile.getAbsolutePath());
                } else if (AlBUM_WITH_DATA_CUSTOM == picType) {// 本地图片-复制到图片目录
                    File newFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());
                    FileUtil.copy(photoFile.getAbsolutePath(), newFile.getAbsolutePath());
                    urls.add(newFile.getAbsolutePath());
                }
            }
        }
        if (urls.size() > 0) {
            // The preview is decoded again with a limit of 200 for display only; the stored file
            // stays as written above.
            iv_img.setImageBitmap(BitmapUtil.resizeAndRotateImage(urls.get(0), 200));
            newPic = true;
            //拆分
            if (urls.get(0).contains("/")) {
                // The key is the text after the last slash, so "/sdcard/img/abc.jpg" gives
                // "abc.jpg", the same name that the OSS upload uses as its object key.
                picKey = urls.get(0).substring(urls.get(0).lastIndexOf("/") + 1, urls.get(0).length());
            }
            picPath = urls.get(0);
        }
    }

    /**
     * Recycles any leftover bitmap, then uploads on HttpUtil's executor only when the network is
     * available; otherwise it clears the publishing flag, closes the progress dialog and shows the
     * error at once.
     */
    private void uploadImage(String fist) {
        //上传动态的图片
        File newFile = new File(fist);
        if (pickupBitmap != null && !pickupBitmap.isRecycled()) {
            pickupBitmap.recycle();
        }
        if (mApp.isNetworkConnected()) {
            HttpUtil.getInstance().getExecutorService().execute(new sendImgOssRunnable(newFile));
        } else {
            isPublishing = false;
            DialogUtils.disProgress(TAG);
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    // ================================================OSS==============================================
    public Handler ossSuccessHandler = new OssSuccessHandler();
    /**
     * The three handlers are constructed with the activity on the main thread, so messages that
     * the upload thread sends to them are handled on the main thread, where UI and the follow-up
     * request run.
     */
    public Handler ossFailHandler = new ossFailHandler();
    public Handler ossErrorHandler = new OssErrorHandler();

    @Override
    protected void onDestroy() {
        // Removes the camera output file when the screen is destroyed, including a small photo
        // that was used in place and is no longer needed.
        super.onDestroy();
        if (mCurrentPhotoFile != null) {
            mCurrentPhotoFile.delete();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Clearing focus and hiding the keyboard keep it from staying open over whatever screen
        // comes next.
        et_url.clearFocus();
        //如果没有获取焦点等不在输入状态
        inputMethodManager.hideSoftInputFromWindow(et_url.getWindowToken(), 0);
    }

    @SuppressLint("HandlerLeak")
    class OssErrorHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            isPublishing = false;
            DialogUtils.disProgress(TAG);
            DialogUtils.ShowConfirmDialog(mContext, getString(R.string.lb_submit_fail));
        }
    }

    @SuppressLint("HandlerLeak")
    class ossFailHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            isPublishing = false;
            DialogUtils.disProgress(TAG);
            DialogUtils.ShowConfirmDialog(mContext, getString(R.string.lb_submit_fail));
        }
    }

    @SuppressLint("HandlerLeak")
    class OssSuccessHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The upload thread puts the uploaded file in msg.obj, so on the success path it is
            // present and uploadMsg follows.
            if (msg.obj != null) {
                uploadMsg();
            } else {
                isPublishing = false;
                DialogUtils.ShowConfirmDialog(mContext, getString(R.string.lb_submit_fail));
            }
        }

    }


    class sendImgOssRunnable implements Runnable {
        /**
         * The processed picture to upload; its file name becomes the object key.
         */
        File file;

        public sendImgOssRunnable(File file) {
            this.file = file;
        }

        @Override
        public void run() {
            // Gives this pool thread a Looper, which Android requires before a Handler can be
            // created on it; loop() at the end runs it until it is quit below.
            if (Looper.myLooper() == null) {
                Looper.prepare();    // 初始化Looper
            }
            try {
                // The object key is file.getName(), which equals the picKey that dealWithBmp
                // derived from the same path, so the message refers to the uploaded object.
                PutObjectRequest put = new PutObjectRequest(getString(R.string.oss_bucket_name), file.getName(), file.getAbsolutePath());
                // 直接用同步方法上传图片
                PutObjectResult rs = mApp.oss.putObject(put);
                // Only HTTP status 200 counts as success; a null result or any other status goes
                // to the fail handler.
                if (rs != null && 200 == rs.getStatusCode()) {
                    ossSuccessHandler.obtainMessage(1, file).sendToTarget();
                } else {
                    ossFailHandler.obtainMessage(1, file).sendToTarget();
                    // Besides the handler message, a dialog is also shown from this pool thread,
                    // which is why it was given a Looper above.
                    DialogUtils.ShowConfirmDialog(mContext, getString(R.string.lb_image_commit_fail));
                }
            } catch (ClientException e) {
                isPublishing = false;
                ossErrorHandler.obtainMessage(1, file).sendToTarget();
                DialogUtils.ShowConfirmDialog(mContext, getString(R.string.lb_image_commit_fail));
            } catch (ServiceException e) {
                isPublishing = false;
                ossErrorHandler.obtainMessage(1, file).sendToTarget();
                DialogUtils.ShowConfirmDialog(mContext, getString(R.string.lb_image_commit_fail));
            }
            DialogUtils.quitLooperWhenClosed(Looper.myLooper());
            Looper.loop();
        }
    }


}
