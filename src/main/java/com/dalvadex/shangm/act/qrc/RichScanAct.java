/*
 * Runs a code-scanning screen that reads QR or bar codes from the live camera preview or from one
 * album picture, then acts on the decoded text. Camera frames go through CameraManager and
 * RishScanActHandler, which hand each decoded Result to handleDecode; album pictures are decoded
 * on a worker thread by scanningImage and recode. Both paths call judgeScanType before loadQrData,
 * because loadData reads the scanType field rather than taking the type as an argument. loadData
 * then sends the text to a friend lookup, a group join, a product or barcode lookup, an external
 * viewer, a text screen or the in-app web page. hasSurface, set and cleared by the surface
 * callbacks, decides whether onResume opens the camera itself or waits for surfaceChanged.
 */
package com.dalvadex.shangm.act.qrc;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.chat.viewholder.MsgConViewAct;
import com.dalvadex.shangm.act.contact.addfriend.MyCodeAct;
import com.dalvadex.shangm.act.goods.list.SyGoodsLrAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.act.web.TourNewsWebActivity;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.func.scanning.zxing.camera.CameraManager;
import com.dalvadex.shangm.func.scanning.zxing.decoding.InactivityTimer;
import com.dalvadex.shangm.func.scanning.zxing.decoding.RishScanActHandler;
import com.dalvadex.shangm.func.scanning.zxing.encoding.RGBLuminanceSource;
import com.dalvadex.shangm.func.scanning.zxing.view.ViewfinderView;
import com.dalvadex.shangm.model.BarCode;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.goods.SyGoodsPage;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.scanresult.BlankQrResult;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.SoftKeyboardUtil;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.video.StatusBarUtil;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.http.RequestParams;

/**
 * Implements the surface callback so that the camera is opened only once the preview surface has a
 * size; the HTTP callback and soft-keyboard listener are implemented as well.
 */
@SuppressWarnings("ALL")
public class RichScanAct extends BaseAct implements SurfaceHolder.Callback, HttpUtil.HttpCallBack, SoftKeyboardUtil.OnSoftKeyboardChangeListener {
    public static final String TAG = "RichScanAct";
    private ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Scan type tags: judgeScanType stores one of these in scanType and loadData compares scanType
     * against them with equals; any other value falls through to the in-app web page.
     */
    public static final String TYPE_TEXT = "TYPE_TEXT";
    public static final String TYPE_TELECAST = "TYPE_TELECAST";
    public static final String TYPE_PERSON = "TYPE_PERSON";
    public static final String TYPE_GROUP = "TYPE_GROUP";
    public static final String TYPE_URL = "TYPE_URL";
    public static final String TYPE_PRODUCT = "TYPE_PRODUCT";
    public static final String TYPE_SELLER = "TYPE_SELLER";
    public static final String PURE_NUM = "PURE_NUM";
    private AlertDialog myDialog;
    /**
     * Becomes true on the first surfaceChanged and false in surfaceDestroyed; onResume reads it to
     * choose between opening the camera at once and registering for surface callbacks.
     */
    private boolean hasSurface;
    /**
     * Recomputed on every onResume from the ringer mode, so a beep is only allowed while the
     * ringer is in normal mode.
     */
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Created in initCamera only when null; onPause quits it and sets it to null so the next
     * initCamera builds a new one.
     */
    private RishScanActHandler handler;
    private ViewfinderView viewfinderView;
    private ImageView iv_left, iv_right, iv_roll;
    private TextView tv_right, tv_title,tv_scan_search;
    private ProgressDialog progressDialog;
    private MediaPlayer mediaPlayer;
    private InactivityTimer inactivityTimer;
    private RequestParams params;
    private Camera mCameraDevices;
    private PackageManager pm;
    private String scanType;
    /**
     * Static, so the last text passed to loadQrData is shared by every instance of this activity
     * rather than kept per screen.
     */
    private static String result;
    private String resultString;
    public GroupForbidden forbidden;
    private LinearLayout ll_show_my_code;
    private TextView tv_show_my_code;
    private LoginUser login;
    private String liveEssenceCode;
    /**
     * Written by scanningImage, which runs on a worker thread when a picture comes back from the
     * album.
     */
    private Bitmap scanBitmap;
    // 震动时间的长度，单位毫秒
    private static final long VIBRATE_DURATION = 200L;
    private static final File PHOTO_DIR = new File(Const.IMG_SAVE_PATH);
    /**
     * Request code for the album screen; onActivityResult only acts on results carrying this code.
     */
    private static final int AlBUM_WITH_DATA_CUSTOM = 3025;

    /**
     * 解码时使用的字符集
     */
    private String characterSet;
    private EditText et_input;
    private String code, codeGno, codeProId;
    private InputMethodManager inputMethodManager;
    private View pdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_richscan);
        login = UserProfileDao.getLoginUserInfo(mApp.db);
        pm = this.getPackageManager();
        // finish() only schedules the close, so on a device without a camera the rest of onCreate
        // still runs and binds the views.
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            CameraManager.init(getApplication());
        } else {
            finish();
        }
        // Optional preset from the caller; any decode later overwrites it through judgeScanType.
        scanType = getIntent().getStringExtra("scanType");

        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right_scan);
        tv_title.setVisibility(View.VISIBLE);
        tv_show_my_code = (TextView) findViewById(R.id.tv_show_my_code);

        String title = "";
        super.initView(title, tv_title, iv_left, null, this);
        tv_title.setText(getString(R.string.lb_discovery_richScan));
        iv_right.setVisibility(View.GONE);

        tv_right.setVisibility(View.VISIBLE);

        tv_right.setText(R.string.lb_from_album);
        tv_right.getPaint().setFakeBoldText(true);
        tv_right.setTextColor(getResources().getColor(R.color.color_718df6));
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        ll_show_my_code = (LinearLayout) findViewById(R.id.ll_show_my_code);
        tv_show_my_code.setText(getString(R.string.lb_show_my_code));
        et_input = (EditText) findViewById(R.id.scan_et_input);
        tv_scan_search = (TextView) findViewById(R.id.tv_scan_search);
        StatusBarUtil.setStatusBarColor(this, R.color.color_ffffff);
        StatusBarUtil.StatusBarLightMode(this);


        //获得输入法管理器，并设置改变软键盘的监听事件
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // pdView keeps the decor view so its window token can be used to hide the keyboard when a
        // search is submitted.
        SoftKeyboardUtil.observeSoftKeyboard(this, this);
        pdView = getWindow().peekDecorView();

        LoginResponse loginResponse = LoginDao.getLoginInfo(mApp.db);
        // Only a non-empty token type is copied, so token_type below is either null or non-empty.
        if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())) {
            token_type = loginResponse.getToken_type();
        }
        // In practice the "show my code" row is visible only for a stored token type other than
        // "anony"; with no login record it stays null and the row is hidden.
        if (token_type != null && (StringUtils.isEmpty(token_type) || !"anony".equals(token_type))) {
            ll_show_my_code.setVisibility(View.VISIBLE);
        } else {
            ll_show_my_code.setVisibility(View.INVISIBLE);
        }

        ll_show_my_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyCodeAct.class);
                startActivity(intent);
            }
        });


        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPickPhotoFromAlbum();
            }
        });
        // Submits the typed room code: the keyboard is hidden first, then enterRoom is called and
        // the screen closes only on success, so a failure leaves the user on the scanner.
        tv_scan_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p_v) {
                et_input.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(pdView.getWindowToken(), 0);
                if (!StringUtils.isEmpty(et_input.getText().toString())) {
                    LoadChatDataUtils.enterRoom(mContext, et_input.getText().toString(), new ActionCallbackListener<SyLR>() {
                        @Override
                        public void onSuccess(SyLR data) {
                            finish();
                        }

                        @Override
                        public void onFailure(String errorEvent, String message) {

                        }
                    });
                } else {
                    DialogUtils.showMessageCenter(mContext, getString(R.string.lb_scan_search_tip_empty));
                }

            }
        });

        // The holder is captured here, but the callback that opens the camera is registered in
        // onResume, not here.
        hasSurface = false;
        surfaceView = (SurfaceView) this.findViewById(R.id.preview_view);
        surfaceHolder = surfaceView.getHolder();
        inactivityTimer = new InactivityTimer(this);
    }

    /***
     * 从相册获取照片
     */
    private void doPickPhotoFromAlbum() {
        // Without read permission, API 23 and later ask for both storage permissions under request
        // code 2, which onRequestPermissionsResult handles; older versions have no runtime
        // request, so the user is pointed to the settings instead.
        if (!MyAlbumAct.checkReadPermissions(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                this.requestPermissions(permissions, 2);
            } else {
                toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
            }
        } else {
            try {

                // The image save directory is created before the album opens; the album is limited
                // to one picture and answers in onActivityResult under AlBUM_WITH_DATA_CUSTOM.
                if (PHOTO_DIR != null && !PHOTO_DIR.exists()) {
                    PHOTO_DIR.mkdirs();
                }
                Intent intent = new Intent(mContext, MyAlbumAct.class);
                intent.putExtra("ALBUM_MAX_PIC", 1);
                startActivityForResult(intent, AlBUM_WITH_DATA_CUSTOM);
            } catch (Exception ee) {
                Log.e("DATA", ee.getMessage(), ee);
                DialogUtils.showMessage(mContext, getString(R.string.msg_photograph_unload_photo));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (surfaceView == null) {
            surfaceView = (SurfaceView) this.findViewById(R.id.preview_view);
        }

        if (surfaceView == null) {
            surfaceHolder = surfaceView.getHolder();
        }
        // If the surface survived the pause, surfaceChanged will not fire again for it, so the
        // camera is opened here; otherwise the callback is registered and surfaceChanged opens it.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            // SURFACE_TYPE_PUSH_BUFFERS is only needed by old Android versions for camera preview
            // and is ignored on newer ones.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.addCallback(this);
        }
        // These two fields are only ever set to null in this class, so RishScanActHandler always
        // receives null formats and a null character set.
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes turn the beep off; vibration stays enabled either way.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decode handler is stopped and dropped before the camera driver is closed, so a
        // resumed screen starts from a new handler and a newly opened driver.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        if (inactivityTimer != null) {
            inactivityTimer.shutdown();
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Resources are released before super.onDestroy: the inactivity timer, the media player if
        // one exists, any running animation and the dialog.
        isStop = true;
        if (iv_roll != null) {
            iv_roll.clearAnimation();
        }
        if (myDialog != null) {
            myDialog.dismiss();
        }
        myDialog = null;
        super.onDestroy();
    }

    private Vector<BarcodeFormat> decodeFormats;
    private String token_type;
    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    private boolean isStop = false;

    private void initCamera(SurfaceHolder surfaceHolder) {
        // If the driver cannot be opened, for example because the camera is busy or permission is
        // refused, the screen closes and no decode handler is created.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (Exception ioe) {
            Log.e("DATA", ioe.getMessage(), ioe);
            finish();
            return;
        }
        // Both onResume and surfaceChanged can reach here, so an existing handler is kept rather
        // than replaced.
        if (handler == null) {
            handler = new RishScanActHandler(this, decodeFormats, characterSet);
        }
        // The camera is kept so that later surfaceChanged calls can restart the preview without
        // reopening the driver.
        mCameraDevices = CameraManager.get().getCamera();
    }

    /**
     * RishScanActHandler调用
     *
     * @param result
     * @param barcode
     */
    public void handleDecode(Result result, Bitmap barcode) {
        // Resets the inactivity timer and gives beep and vibration feedback before classifying;
        // judgeScanType must run before loadQrData because loadData branches on the scanType it
        // sets.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        resultString = result.getText();
        //判断扫描的是url还是普通字符串
        judgeScanType(resultString);
        if (StringUtils.isEmpty(resultString)) {
            DialogUtils.showMessage(mContext, getString(R.string.lb_canot_scan_qrcode));//"扫描失败"
        } else {
            loadQrData(resultString);
        }
    }

    void judgeScanType(String resultString) {
        if (resultString != null) {
            if (resultString.contains("http://") || resultString.contains("https://")) {
                if (resultString.contains("weixin")) {
                    scanType = TYPE_URL;
                } else if (resultString.contains("/p/")) {
                    //扫个人信息
                    scanType = TYPE_PERSON;
                } else if (resultString.contains("/g/")) {
                    //扫群码
                    scanType = TYPE_GROUP;
                } else if (resultString.contains("/cl/")) {
                    //扫商品
                    scanType = TYPE_PRODUCT;
                } else if (resultString.contains("/god/card/xcx/qrcode")) {
                    scanType = TYPE_SELLER;
                } else {
                    scanType = TYPE_URL;
                }
            } else {
                if (isPureNum(resultString)) {
                    //纯数字
                    scanType = PURE_NUM;
                } else {
                    scanType = TYPE_TEXT;
                }
            }
        }
    }

    /**
     * The pattern "[0-9]*" must match the whole string and also accepts an empty string, so ""
     * counts as pure digits; "12a" and "١٢" do not, since only ASCII digits are allowed.
     */
    private boolean isPureNum(String str) {
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * 回调调用
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored; only the album request code is handled, and
        // only the first returned path in "IMG_LIST" is used.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case AlBUM_WITH_DATA_CUSTOM:
                    if (data != null) {
                        try {
                            List<String> imgs = data.getStringArrayListExtra("IMG_LIST");
                            if (imgs != null && imgs.size() > 0) {
                                final String url = imgs.get(0);

                                if (!StringUtils.isEmpty(url)) {
                                    // Decoding a file bitmap and running the ZXing reader is slow,
                                    // so it runs on a new thread, and every dialog or routing step
                                    // is posted back with runOnUiThread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Result result = scanningImage(url);
                                            if (result == null) {
                                                // The message is shown on the UI thread, so this
                                                // worker thread can end.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        DialogUtils.showMessage(mContext, getString(R.string.lb_canot_scan_qrcode));
                                                    }
                                                });

                                                return;
                                            } else {
                                                // 数据返回
                                                Log.i("123result", result.toString());
                                                // ZXing's Result.toString() yields the decoded text;
                                                // recode may turn it from Latin-1 into GB2312 before
                                                // classification and routing.
                                                final String recode = recode(result.toString());
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        judgeScanType(recode);
                                                        loadQrData(recode);
                                                    }
                                                });
                                            }
                                        }
                                    }).start();
                                } else {
                                    Log.i("DATA", "custom_album=>uri null");
                                    DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));//没取到照片
                                }
                            } else {
                                Log.i("DATA", "custom_album=>uri null");
                                DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));//没取到照片
                            }
                        } catch (Exception e) {
                            Log.e("DATA", "album=>" + e.getMessage(), e);
                            DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));//没取到照片
                        }

                    }
                    break;
            }

        }


    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

        // The first size change opens the camera on this holder; later changes, such as after
        // rotation, only restart the preview on the stored camera.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        } else
            mCameraDevices.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next surfaceChanged reopen the camera instead of only
        // restarting the preview.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null while the screen is paused, because onPause clears the handler.
     */
    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    private void playBeepSoundAndVibrate() {
        // The beep plays only when allowed by the ringer mode and a player exists; vibration lasts
        // VIBRATE_DURATION, 200 ms.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    protected Result scanningImage(String path) {
        Result result = null;
        // An empty or null path returns null without touching any file.
        if (TextUtils.isEmpty(path)) {
            return result;
        }
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no pixels and only fills outWidth and
        // outHeight, which are then used to choose the sample size.
        options.inJustDecodeBounds = true; // 先获取原大小
        scanBitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false; // 获取新的大小
        // Scales the height down to about 200 pixels: a picture 1000 px tall gives 5, which the
        // decoder rounds down to the power of two 4, so about 250 px are decoded. Heights under
        // 200 give 0, which is raised to 1.
        int sampleSize = (int) (options.outHeight / (float) 200);
        if (sampleSize <= 0)
            sampleSize = 1;
        options.inSampleSize = sampleSize;
        // An unreadable file leaves scanBitmap null and returns null; a picture with no code makes
        // decode throw NotFoundException, which is caught, so the method also returns null.
        try {
            scanBitmap = BitmapFactory.decodeFile(path, options);
            if (scanBitmap != null) {
                RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
                BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));

                MultiFormatReader multiFormatReader = new MultiFormatReader();

                // 解码
                result = multiFormatReader.decode(bitmap1, hints);
            }
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * If every character fits ISO-8859-1, the text is treated as GB2312 bytes that were read as
     * Latin-1 and is decoded again; text holding other characters, such as Chinese, is returned
     * unchanged. Pure ASCII such as "abc" comes back the same either way. On
     * UnsupportedEncodingException the empty starting value is returned.
     */
    private String recode(String str) {
        String formart = "";

        try {
            boolean ISO = Charset.forName("ISO-8859-1").newEncoder()
                    .canEncode(str);
            if (ISO) {
                formart = new String(str.getBytes("ISO-8859-1"), "GB2312");
                Log.i("1234      ISO8859-1", formart);
            } else {
                formart = str;
                Log.i("1234      stringExtra", str);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return formart;
    }

    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {

    }

    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {

    }

    @Override
    public void getHttp(org.xutils.common.Callback.Cancelable canceable) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array, as after a cancelled request, is ignored, and only the first
        // permission's result is checked.
        if (grantResults.length > 0) {
            // Code 2 matches the storage request in doPickPhotoFromAlbum; 321 gets the camera
            // permission message.
            if (requestCode == 321) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
                }
            } else if (requestCode == 2) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
                }
            }
        }
    }

    public void loadQrData(String recode) {
        // Stores the text in the static result field and reloads the login user before routing.
        result = recode;
        login = UserProfileDao.getLoginUserInfo(mApp.db);
        loadData(result);
    }

    void loadData(String result) {
        // When either the text or scanType is null, the text goes straight to the in-app web page.
        if (result != null && scanType != null) {
            //判断扫码类型
            if (scanType.equals(TYPE_PERSON)) {
                //扫码加好友
                String code = LoadChatDataUtils.scanPersonCode(result);
                // The screen closes right after the friend lookup starts, without waiting for its
                // result.
                LoadChatDataUtils.loadFriendData(mContext, code);
                finish();
            } else if (scanType.equals(TYPE_GROUP)) {
                //扫码加群
                if (result.contains("selDate")) {
                    String liveEssenceCode = LoadChatDataUtils.scanLiveEssenceCode(result);
                    if (liveEssenceCode != null) {
                        LoadChatDataUtils.getLiveRoomDatas(mContext, liveEssenceCode, new ActionCallbackListener<List<GMsg>>() {
                            @Override
                            public void onSuccess(List<GMsg> data) {
                                finish();
                            }

                            @Override
                            public void onFailure(String errorEvent, String message) {

                            }
                        });
                    } else {
                        DialogUtils.ShowConfirmDialog(mContext, mContext.getString(R.string.lb_canot_scan_qrcode));
                    }
                } else {
                    String code = LoadChatDataUtils.scanPersonCode(result);
                    LoginUser login = UserProfileDao.getLoginUserInfo(mApp.db);
                    //已登录时扫码入群
                    if (login != null && login.getUoid() != null) {
                        String openId = null;
                        if (result.indexOf("?openId=") > -1) {
                            String[] ss = result.split("\\?openId=");
                            if (ss != null && ss.length > 1) {
                                openId = ss[1];
                            }
                        }
                        if (code.indexOf("?") > -1) {
                            String[] ss = code.split("\\?");
                            if (ss != null && ss.length > 0) {
                                code = ss[0];
                            }
                        }

                        LoadChatDataUtils.addMemForScanCode(mContext, code, openId, new ActionCallbackListener<SyLR>() {
                            @Override
                            public void onSuccess(SyLR data) {
                                finish();
                            }

                            @Override
                            public void onFailure(String errorEvent, String message) {

                            }
                        });
                        //自动加朋友
                        autoAddFri(openId);
                    } else {
                        if (result.contains("http://weixin")) {
                            if (!mApp.api.isWXAppInstalled()) {
                                DialogUtils.ShowConfirmDialog(mContext, mContext.getString(R.string.msg_wx_installed));
                            } else {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(result
                                        .toString());
                                intent.setData(content_url);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(result
                                    .toString());
                            intent.setData(content_url);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            } else if (scanType.equals(TYPE_URL)) {
                //扫码为URL
                if (!StringUtils.isEmpty(result) && result.contains("QR/fun")) {
                    String code = LoadChatDataUtils.scanPersonCode(result);
                    String url = getString(R.string.http_service_url) + "/god/QR/funApp" + "?qr=" + code;
                    LoadChatDataUtils.loadBlankCode(mContext, url, new ActionCallbackListener<BlankQrResult>() {
                        @Override
                        public void onSuccess(BlankQrResult data) {
                            finish();
                        }

                        @Override
                        public void onFailure(String errorEvent, String message) {

                        }
                    });
                } else if (!StringUtils.isEmpty(result) && result.contains("/card/zf/")) {
                    // Takes the text after the last "zf/" and splits it on "/": "…/card/zf/G7/P9"
                    // gives codeGno "G7" and codeProId "P9". "…/card/zf/G7" has no slash after
                    // "zf/", so both stay null and the error message is shown; extra segments such
                    // as "G7/P9/x" are ignored.
                    int start = result.lastIndexOf("zf/");
                    int end = (int) result.length();
                    String s = result.substring(start + 3, end);
                    String codeGno = null;
                    String codeProId = null;
                    if (s.indexOf("/") > -1) {
                        String[] ss = s.split("/");
                        if (ss != null && ss.length > 1) {
                            codeGno = ss[0];
                            codeProId = ss[1];
                            Log.i("DATA", "codeGno=" + codeGno + ";codeProId=" + codeProId);
                        }
                    }
                    if (codeGno != null && codeProId != null) {
                        LoadChatDataUtils.getNearByProDataAndInterLiveRoom(mContext, codeGno, codeProId, new ActionCallbackListener<SyLR>() {
                            @Override
                            public void onSuccess(SyLR data) {
                                finish();
                            }

                            @Override
                            public void onFailure(String errorEvent, String message) {

                            }
                        });
                    } else {
                        DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_1000));
                    }
                } else if (result.contains("http://weixin")) {
                    if (!mApp.api.isWXAppInstalled()) {
                        DialogUtils.ShowConfirmDialog(mContext, mContext.getString(R.string.msg_wx_installed));
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(result
                                .toString());
                        intent.setData(content_url);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(result
                            .toString());
                    intent.setData(content_url);
                    startActivity(intent);
                    finish();
                }

            } else if (scanType.equals(TYPE_TEXT)) {
                //扫码为文本
                Intent intent = new Intent(mContext, MsgConViewAct.class);
                intent.putExtra("txt", result.toString());
                startActivity(intent);
                finish();
            } else if (scanType.equals(TYPE_PRODUCT)) {
                LoginUser login = UserProfileDao.getLoginUserInfo(mApp.db);
                // A logged-in user gets the in-app product lookup; otherwise the link opens
                // outside the app like any other URL.
                if (login != null) {
                    String proTid = null;
                    // The product id is the text between the last "/" and the first "_" after
                    // it. For example, ".../cl/88_2" gives "88". It stays null when either
                    // character is missing or they are in the other order.
                    if (!StringUtils.isEmpty(result) && result.contains("/") && result.contains("_")) {
                        int proStart = result.lastIndexOf("/") + 1;
                        int proEnd = result.indexOf("_", proStart);
                        if (proEnd > -1) {
                            proTid = result.substring(proStart, proEnd);
                        }
                    }
                    // proTid may still be null here, and it is passed to the lookup as it is; the
                    // screen closes only on success.
                    LoadChatDataUtils.getLineProduct(mContext, proTid, new ActionCallbackListener<EntityData>() {
                        @Override
                        public void onSuccess(EntityData data) {
                            finish();
                        }

                        @Override
                        public void onFailure(String errorEvent, String message) {

                        }
                    });

                } else {
                    if (result.contains("http://weixin")) {
                        Log.i("DATA", "weixin");
                        if (!mApp.api.isWXAppInstalled()) {
                            DialogUtils.ShowConfirmDialog(mContext, mContext.getString(R.string.msg_wx_installed));
                        } else {
                            Log.i("DATA", "已安裝微信");
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(result
                                    .toString());
                            intent.setData(content_url);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Log.i("DATA", "其他URL");
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(result
                                .toString());
                        intent.setData(content_url);
                        startActivity(intent);
                        finish();
                    }
                }
            } else if (scanType.equals(PURE_NUM)) {
                // A digits-only code is looked up as a barcode; the screen closes only when the
                // lookup succeeds.
                LoadChatDataUtils.getBarCode(mContext, result, new ActionCallbackListener<BarCode>() {
                    @Override
                    public void onSuccess(BarCode data) {
                        finish();
                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {

                    }
                });
            } else if (scanType.equals(TYPE_SELLER)) {
                // Seller codes and unknown types open in the in-app web page; this route does not
                // close the scanner.
                getSellerData(result);

            } else {
                getSellerData(result);
            }

        } else {
            getSellerData(result);

        }

    }

    private void getSellerData(String url) {
        Intent intent = new Intent(mContext, TourNewsWebActivity.class);
        if (!isServiceHost(url)) {
            intent.putExtra("url", url);
        } else if (url.contains("?")) {
            intent.putExtra("url", url + "&access_token=" + LoginDao.getToken(mApp.db));
        } else {
            intent.putExtra("url", url + "?access_token=" + LoginDao.getToken(mApp.db));
        }

        // The web page is opened with sharing set to "N".
        intent.putExtra("beShare", "N");
        startActivity(intent);
    }

    private boolean isServiceHost(String url) {
        Uri target = Uri.parse(url);
        Uri service = Uri.parse(getString(R.string.http_service_url));
        String scheme = target.getScheme();
        String host = target.getHost();
        return host != null && host.equalsIgnoreCase(service.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    /**
     * Built without a Looper, so it runs on the thread that creates the activity. Message 0
     * carries the search JSON, and the goods list opens only when it has at least one product;
     * message 1 carries an error for handleSyException. Either way the progress dialog is
     * dismissed and the scanner closes.
     */
    private Handler refreshDataHandler = new Handler() {
        public void handleMessage(Message msg) {
            DialogUtils.disProgress(TAG);
            if (msg.what == 0) {
                if (msg.obj != null) {
                    SyGoodsPage goodsPage = SyGoodsPage.fromJson(msg.obj.toString());
                    if (goodsPage != null && goodsPage.getProds() != null && goodsPage.getProds().size() > 0) {
                        Intent intent = new Intent(mContext, SyGoodsLrAct.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "关键字搜索");
                        bundle.putSerializable("prod", (Serializable) goodsPage.getProds());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            } else if (msg.what == 1) {
                if (msg.obj != null) {
                    handleSyException(msg.obj);
                    DialogUtils.disProgress(TAG);
                }
            }
            finish();
        }
    };

    /**
     * Posts the keyword to the product search endpoint under the TAG progress dialog, which
     * refreshDataHandler dismisses; with no network, only a message is shown.
     */
    private void getKeyData(String keyword) {
        if (mApp.isNetworkConnected()) {
            RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url) + "/god/prodNew/689825");
            rParams.addBodyParameter("keyword", keyword);
            DialogUtils.showProgress(TAG, mContext, "", false);
            HttpUtil.getInstance().HttpPost(rParams, refreshDataHandler, null, this);
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }


    /**
     * Has an empty body, so the reply to the friend request is dropped.
     */
    private Handler autoAddFriHandler = new Handler() {
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Sends the scanned openId as "fid" to the friend endpoint; with no network, nothing is sent
     * and nothing is shown.
     */
    private void autoAddFri(String openid) {
        if (mApp.isNetworkConnected()) {
            RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/friend/qjFdScan");
            params.addBodyParameter("fid", openid);

            HttpUtil.getInstance().HttpPost(params, autoAddFriHandler, null, this);
        }
    }

    @Override
    public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {

    }
}
