/*
 * Builds the screen where a user composes a post of text, up to 9 pictures, one voice clip, up to
 * 4 tags and a location, then sends it to the group held in `gp`. The draft lives in the
 * `TripShare` field `ts`, which every listener, activity result and broadcast handler writes into.
 * `ts` shares one list object with `psImgUrls`, so adding or deleting a picture changes the draft
 * directly. Pictures go through `dealWithBmp`, then `addPicToShow`, then `resetPicGridView`, which
 * feeds the grid. Location comes either from the app cache or from a one-shot AMap fix routed
 * through `mHandler`. The publish button runs `checkInfo` and then `commitPublishTripShare`, which
 * either broadcasts a plain text, picture or audio message or stores a full trip message for
 * `ShareCommitService`.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.tw;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.tags.TagsChooseAct;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.tags.tagview.Tag;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.tags.tagview.TagListView;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.tags.tagview.TagView;
import com.dalvadex.shangm.act.chat.utils.GetMsgUtils;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.act.view.MyGridView;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LocationDataDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.hispositon.TripHisPosition;
import com.dalvadex.shangm.model.location.LocationData;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.AudioMsg;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.TripShare;
import com.dalvadex.shangm.model.voipower.VoicePower;
import com.dalvadex.shangm.service.AudioMsgPlayerService;
import com.dalvadex.shangm.service.AudioMsgRecorderService;
import com.dalvadex.shangm.service.LocatedFromAmapService;
import com.dalvadex.shangm.service.ShareCommitService;
import com.dalvadex.shangm.utils.BitmapUtil;
import com.dalvadex.shangm.utils.CameraUtil;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.http.RequestParams;

/*
 * 发布行程分享
 */
public class CreateTwAct extends BaseAct implements AMapLocationListener, HttpUtil.HttpCallBack{

    /**
     * Log tag, and also the key under which this screen's progress dialog is shown and dismissed.
     */
    public final static String TAG = "CreateTwAct";
    /**
     * Request code for the camera capture intent; `dealWithBmp` also uses it as a picture-source
     * marker, so small camera files keep their own path.
     */
    public static final int CAMERA_WITH_DATA = 3054;
    /**
     * Request code for the in-app album picker; `dealWithBmp` also uses it as a picture-source
     * marker, so even small album files are copied into `PHOTO_DIR`.
     */
    public static final int AlBUM_WITH_DATA_CUSTOM = 3056;
    /**
     * Caps the pictures held in `psImgUrls`: it limits how many initial pictures are accepted, how
     * many the album may still return, and when the grid's add cell appears.
     */
    public static final int MAX_IMG = 9;  //最大图片显示
    private static final int EDIT_TAGS = 1024;  //修改标签
    private static final int SeletePosition = 3058;//选择地址
    /**
     * Target directory for camera output files and for compressed or copied picture files.
     */
    private static final File PHOTO_DIR = new File(Const.IMG_SAVE_PATH);
    /**
     * Cache keys for the last known location. They are written by `saveLocationInfo` and
     * `saveGooGleLocationInfo`, each passing 900 to `saveCache`, and read back by
     * `getLocationFromCache`.
     */
    private static final String TAG_LAT = "TAG_LAT";
    private static final String TAG_LOG = "TAG_LOG";
    private static final String TAG_COUNTRY = "TAG_COUNTRY";
    private static final String TAG_CITY = "TAG_CITY";
    private static final String TAG_STREET = "TAG_STREET";
    private static final String TAG_POI = "TAG_POI";
    private static final String TAG_DIST = "TAG_DIST";
    private EditText et_coment;
    private MyGridView gv_photo;
    /**
     * Grid adapter bound to the `imgUrl` list object; `resetPicGridView` refills that same object
     * in place and notifies the adapter.
     */
    private PublicImgGridAdapter adapter;
    private ImageView iv_left,iv_right;
    private TextView tv_title,tv_right;
    private TextView tv_photograph, tv_album, tv_return,tv_selete_location;
    private AlertDialog myDialog;
    private InputMethodManager imm;
    /**
     * Display width in pixels, measured in `onCreate`.
     */
    public int screenWidth;
    /**
     * File the camera app writes into. `dealWithBmp` also reassigns it to the last path it
     * processed, and it survives recreation through `onSaveInstanceState`.
     */
    private File mCurrentPhotoFile;
    /**
     * Intent action string passed in by the caller; it decides the title, the input hint and
     * whether the group-membership check applies.
     */
    private String bcType;
    /**
     * Source marker for the initial `urls` extra; defaults to `CAMERA_WITH_DATA` when absent.
     */
    private int picType;
    /**
     * Target group. Its `getGno()` is appended to several broadcast action names, and its
     * `getTp()` picks the not-joined message.
     */
    private SyLR gp;
    /**
     * "Y" or "N" public-share flag, mirrored into `ts.setIsLive` by the toggle and by `initData`.
     */
    private String beShare = "Y";  //是否公开分享
    /**
     * "Y" or "N" flag for the second toggle, mirrored into `ts.setIsHl`.
     */
    private String isShareHl = "N";  //是否分享全球大集
    private ToggleButton tgl_btn;
    private ToggleButton tgl_btn_hl; //是否分享全球大集
    private TextView tv_publish_share_hl;
    private TextView tv_publish_share;
    private TagListView tagview;
    private List<Tag> tags;
    private List<String> tagStrList;
    /**
     * Grid content: a copy of `psImgUrls` plus one trailing empty string that the grid shows as
     * the add-picture cell.
     */
    private List<String> imgUrl = new ArrayList<String>();
    /**
     * The real picture paths. `initData` and `recoverData` set this same list as `ts`'s paths, so
     * the draft always sees the current pictures.
     */
    public List<String> psImgUrls = new ArrayList<String>();
    private RelativeLayout rl_location;
    private RelativeLayout rl_selete_location;//选择地址
    private RelativeLayout rl_tag;
    private RelativeLayout rl_display;
    private RelativeLayout rl_hl;
    /**
     * The draft being composed; `showData` renders it and `commitPublishTripShare` sends it. It is
     * set to null in `onDestroy`.
     */
    private TripShare ts;
    /**
     * Picture paths handed in through the "urls" extra, processed once after creation.
     */
    private List<String> cFirstImgs = new ArrayList<String>();
    /**
     * Blocks repeated publish taps. `checkInfo` clears it when the draft is empty; after a
     * successful publish the listener is removed instead.
     */
    private boolean isPublishing = false;
    /**
     * Shows the remaining recording seconds; it is restarted on every recording start broadcast.
     */
    private RecorderCountDown recorderCountDown;
    private TextView tx_recording_countTime_id;
    private RelativeLayout rl_share_recorder_id;
    private ImageView iv_share_recorder_id;
    private LinearLayout ll_audio_dis_id;
    private TextView tv_audio_time_id;
    private ImageView iv_audio_speeker_id,tv_audio_delete_id;
    private MyAudioReceiver audioReceiver;
    private Animation operatingAnim;
    private LinearInterpolator lin;
    /**
     * Created lazily by `initLocation`, and only when location permission is present; it stays
     * null otherwise, which disables fresh fixes.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private InputMethodManager inputMethodManager;
    private ImageView iv_location,iv_location_minus;
    private TextView tv_location;
    /**
     * True from the press that starts recording until the finish broadcast has been sent, by
     * touch-up or by focus loss.
     */
    private boolean isActiveRecorder;
    /**
     * Decides whether the location row shows the active icon and label; it starts true and the
     * location row click sets it true again.
     */
    private boolean isLocation = true;
    /**
     * Latest coordinates and address parts, shared by the cache reader, both save methods and
     * `showLocation`.
     */
    private double latitude,longitude;
    private String mCountry;
    private String mCity,mPoiName,mStreet,mDistrict;
    private boolean isAMapDataAvailable = true;
    /**
     * AMap coordinate helper, used only for its `isAMapDataAvailable` check on a fix.
     */
    CoordinateConverter converter;
    ImageView iv_audio_play;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_publish_trip_share);
        gp = (SyLR) getIntent().getSerializableExtra("gp");
        bcType = getIntent().getStringExtra("bcType");
        // `bcType` must be read before `initView`, because `initView` picks the title, the hint
        // and the hidden rows from it.
        initView();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        screenWidth = mDisplayMetrics.widthPixels;
        converter   =   new CoordinateConverter(this);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Creates the location client now if permission exists. `getLocationState` calls
        // `initLocation` again later, and it does nothing the second time.
        initLocation();
        // A restored state already holds the draft and its pictures, so the initial picture
        // import, the location lookup and the voice-power request in `initData` run only on a
        // fresh start.
        if(savedInstanceState != null){
            recoverData(savedInstanceState);
        }else{
            initData();
        }
        // Pushes the draft into the views; this needs `ts`, so it must come after `recoverData` or
        // `initData`.
        showData();
        // Recording and playback progress arrive as local broadcasts with these actions. The
        // receiver touches views, so it is registered only after `initView`, and `onDestroy`
        // unregisters it.
        audioReceiver = new MyAudioReceiver();
        IntentFilter audioFilter=new IntentFilter();
        audioFilter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START");
        audioFilter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_FINISH");
        audioFilter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_R_UI_START");
        audioFilter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_R_UI_FINISH");
        audioFilter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_R_UI_COUNTDOWN");
        audioFilter.addAction("com.dalvadex.shangm.action.ACTION_NO_PERMISSION");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(audioReceiver,audioFilter);
    }
    private void recoverData(Bundle savedState){
        // Rebuilds the camera target so that a capture result delivered after process recreation
        // still finds its file.
        String path = savedState.getString("mCurrentPhotoPath");
        if(!StringUtils.isEmpty(path)){
            mCurrentPhotoFile = new File(path);
        }
        TripShare tempTs = (TripShare) savedState.getSerializable("ts");
        if(tempTs != null){
            ts = tempTs;
            // The restored draft's path list is copied into `psImgUrls`, and `psImgUrls` then
            // replaces it, so the grid and the draft share one list again.
            if(ts.getPaths() != null){
                psImgUrls.addAll(ts.getPaths());
            }
            ts.setPaths(psImgUrls);
        }
    }
    private void initView(){
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_right = (TextView) findViewById(R.id.tv_right);
        // Tour-news mode gets its own title and input hint and hides the display row; every other
        // `bcType` uses the share title.
        if("com.dalvadex.shangm.action.ACTION_PUBLISH_TOUR_NEWS".equals(bcType)){
            super.initView(getString(R.string.lb_my_travel_news),tv_title,iv_left,null,this);
            findViewById(R.id.rl_display).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.et_coment)).setHint(getString(R.string.lb_my_tour_news_input_hint));
        }else{
            super.initView(getString(R.string.lb_msg_group_exp_share),tv_title,iv_left,null,this);
        }

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        iv_right.setVisibility(View.GONE);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.lb_publish));
        tv_right.setTextColor(getResources().getColor(R.color.color_3d4245));
        // The flag is raised before validation. `checkInfo` lowers it on an empty draft so the
        // button works again.
        tv_right.setOnClickListener(new View.OnClickListener() {
			/**
			 * 发布行程分享
			 */
			@Override
			public void onClick(View v) {
                if(!isPublishing){
                    isPublishing = true;
                    if(checkInfo()){
                        commitPublishTripShare();
                    }
                }
			}
		});
        et_coment = (EditText)findViewById(R.id.et_coment);
        // Every text change is copied into the draft. The null check covers changes made before
        // `initData` has created `ts`, and `showData`'s `setText` also passes through here.
        et_coment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                if(ts != null){
                    ts.setCon(s.toString());
                }
            }
        });
        // Stops the scrolling parent from taking over touch gestures so the multi-line input can
        // scroll itself. Returning false lets the EditText still handle the event as usual.
        et_coment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        gv_photo = (MyGridView) findViewById(R.id.gv_photo);
        adapter = new PublicImgGridAdapter(this,imgUrl, ImageUtil.getImageOptionsInstance());
        gv_photo.setAdapter(adapter);
        rl_location = (RelativeLayout) findViewById(R.id.rl_location);
        iv_location = (ImageView) findViewById(R.id.iv_location);
        tv_location = (TextView) findViewById(R.id.tv_location);
        iv_location_minus = (ImageView) findViewById(R.id.iv_location_minus);
        // The rotation animation for the locating spinner is given a linear interpolator so it
        // spins at constant speed.
        operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.tip);
        if(operatingAnim != null){
            lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
        }
        // Tapping the location row forces a fresh fix: the non-empty argument makes
        // `getLocationState` skip the cache.
        rl_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLocation = true;
                ts.setShowLocation(isLocation);
                getLocationState("new");
            }
        });
        rl_selete_location = (RelativeLayout) findViewById(R.id.rl_selete_location);
        tv_selete_location = (TextView) findViewById(R.id.tv_selete_location);
        // Picking a past position needs the group; the chosen `TripHisPosition` comes back in the
        // `SeletePosition` case of `onActivityResult`.
        rl_selete_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(gp!=null){
                    Intent intent=new Intent(mContext, TwHistoryPositionAct.class);
                    intent.putExtra("gp",gp);
                    startActivityForResult(intent,SeletePosition);
                }
            }
        });
        rl_display = (RelativeLayout) findViewById(R.id.rl_display);
        rl_display.setVisibility(View.GONE);
        tv_publish_share = (TextView) findViewById(R.id.tv_publish_share);
        tgl_btn = (ToggleButton) findViewById(R.id.tgl_btn);
        // Keeps the label text, `beShare` and the draft's `isLive` flag in step with the toggle.
        // `showData`'s `setChecked` also fires this listener when it changes the state.
        tgl_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    beShare = "Y";
                    tv_publish_share.setText(getString(R.string.lb_publish_share));
                }else{
                    beShare = "N";
                    tv_publish_share.setText(getString(R.string.lb_no_publish_share));
                }
                ts.setIsLive(beShare);
            }
        });
        rl_hl = (RelativeLayout) findViewById(R.id.rl_hl);
        rl_hl.setVisibility(View.GONE);
        tv_publish_share_hl = (TextView) findViewById(R.id.tv_publish_share_hl);
        tgl_btn_hl = (ToggleButton) findViewById(R.id.tgl_btn_hl);
        // Works like the public-share toggle, but turning it on also shows an explanatory message
        // dialog.
        tgl_btn_hl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    isShareHl = "Y";
                    tv_publish_share_hl.setText(getString(R.string.lb_share_to_hl));
                    DialogUtils.showMessage(mContext,getString(R.string.lb_share_to_hl_tips));
                }else{
                    isShareHl = "N";
                    tv_publish_share_hl.setText(getString(R.string.lb_no_share_to_hl));
                }
                ts.setIsHl(isShareHl);
            }
        });
        if("com.dalvadex.shangm.action.ACTION_PUBLISH_TRIP_SHARE_LIVE_GROUP_MSG".equals(bcType)){
            rl_display.setVisibility(View.GONE);
        }

        ll_audio_dis_id = (LinearLayout) findViewById(R.id.ll_audio_dis_id);
        // Plays the recorded clip only when the draft has a non-empty clip path and a positive
        // length. The path is sent under both the "amrUri" and the "gmid" extra keys.
        ll_audio_dis_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ts != null && !TextUtils.isEmpty(ts.getVc()) && ts.getSec() > 0){
                    Intent player = new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_PLAY");
                    player.putExtra("amrUri", ts.getVc());
                    player.putExtra("gmid", ts.getVc());
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(player);
                }
            }
        });
        iv_audio_speeker_id = (ImageView) findViewById(R.id.iv_audio_speeker_id);
        tv_audio_time_id = (TextView) findViewById(R.id.tv_audio_time_id);
        iv_audio_play = (ImageView) findViewById(R.id.iv_audio_play);
        tv_audio_delete_id = (ImageView) findViewById(R.id.tv_audio_delete_id);
        // Discards the clip: stops any playback, clears the draft's clip path and length, and lets
        // `initAudio` switch back to the record button.
        tv_audio_delete_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_audio_dis_id.setVisibility(View.GONE);
                rl_share_recorder_id.setVisibility(View.VISIBLE);
                iv_share_recorder_id.setEnabled(true);
                tv_audio_time_id.setText("");
                iv_audio_speeker_id.setAnimation(null);
                Intent stopIntent = new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_PAUSE");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(stopIntent);
                ts.setVc(null);
                ts.setSec(0);
                initAudio();
            }
        });
        rl_share_recorder_id = (RelativeLayout) findViewById(R.id.rl_share_recorder_id);
        tx_recording_countTime_id = (TextView) findViewById(R.id.tx_recording_countTime_id);
        iv_share_recorder_id = (ImageView) findViewById(R.id.iv_share_recorder_id);
        // Press-and-hold recording. Audio permission is checked first (request code 8), then
        // storage permission (request code 2); recording starts only when both are present.
        // Returning true on the down event keeps the later up event coming to this listener.
        iv_share_recorder_id.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isHandle = false;
                if(!PermissionUtils.hasCanRecordAudio(mContext)){
                    if (Build.VERSION.SDK_INT >= 23){
                        String[] permissions = {Manifest.permission.RECORD_AUDIO};
                        requestPermissions(permissions, 8);
                    }else{
                        toPermissionSettingDialog(mContext, getString(R.string.lb_permission_record_audio));
                    }
                }else{
                    if(!MyAlbumAct.checkReadPermissions(mContext)){
                        if (Build.VERSION.SDK_INT >= 23){
                            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
                            requestPermissions(permissions, 2);
                        }else{
                            toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
                        }
                    }else{
                        if(v != null){
                            if(event.getAction() == MotionEvent.ACTION_DOWN){
                                // A second press while recording is already active is ignored, so
                                // only one record request is broadcast per hold.
                                if(!isActiveRecorder){
                                    isActiveRecorder = true;
                                    isHandle = true;
                                    // Playback is paused before recording starts so the two do not
                                    // run at once.
                                    Intent stopIntent = new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_PAUSE");
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(stopIntent);

                                    Intent player = new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_R_RECORD");
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(player);
                                }
                            }else if(MotionEvent.ACTION_UP == event.getAction()){
                                // The finish broadcast is sent 100 ms after release. The record
                                // button is then hidden and disabled until the finish-UI broadcast
                                // calls `initAudio` to show either the clip or the button again.
                                if (isActiveRecorder) {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent player = new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_R_FINISH");
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(player);
                                            rl_share_recorder_id.setVisibility(View.GONE);
                                            iv_share_recorder_id.setEnabled(false);
                                            isActiveRecorder = false;
                                        }
                                    }, 100);
                                    isHandle = true;
                                }
                            }
                        }
                    }
                }
                return isHandle;
            }
        });
        // On a fresh start `ts` is still null here, so this shows the record button; `initAudio`
        // runs again whenever a clip is added or removed.
        initAudio();
        rl_tag = (RelativeLayout) findViewById(R.id.rl_tag);
        rl_tag.setOnClickListener(new View.OnClickListener() {
			/**
			 * 编辑标签
			 */
			@Override
			public void onClick(View view) {
                // At most 4 tags can be chosen. With 4 already present the chooser is not opened
                // and a message is shown instead; the current list is passed so the chooser starts
                // from it.
                if(tagStrList.size() < 4){
                    Intent hkIntent = new Intent(mContext, TagsChooseAct.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tagStrList", (Serializable) tagStrList);
                    hkIntent.putExtras(bundle);
                    startActivityForResult(hkIntent, EDIT_TAGS);
                }else {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_tag_choose_more));
                }
			}
		});
        tagview = (TagListView) findViewById(R.id.tagview);
        // Delete mode makes a tap on a tag remove it through the listener below.
        tagview.setDeleteMode(true);
        tags = new ArrayList<Tag>();tagStrList= new ArrayList<String>();
        tagview.setOnTagClickListener(new TagListView.OnTagClickListener() {
			@Override
			public void onTagClick(TagView tagView, Tag tag) {
				// Tag ids are reassigned as positions 0..n-1 every time the list is rebuilt, so a
				// tag's id is also its index in `tagStrList`. Renumbering again after each removal
				// keeps that true. For example, removing id 1 from three tags leaves ids 0 and 1.
				tagview.removeTag(tag);
				tagStrList.remove(tag.getId());
				if (tagStrList.size() == 0)
					tagview.setVisibility(View.GONE);
				else{
					tags.clear();
					for (int i = 0; i < tagStrList.size(); i++) {
						Tag mtag = new Tag();
						mtag.setId(i);
						mtag.setTitle(tagStrList.get(i));
						tags.add(mtag);
					}
					tagview.setTags(tags);
                    tagview.setVisibility(View.VISIBLE);
				}

			}
		});
    }

    private void initAudio(){
        // A clip counts only when it has a non-empty path and a positive length. The bubble then
        // shows the seconds, for example 12 as "12''"; otherwise the record button is shown and
        // the bubble is hidden.
        if(ts != null && !TextUtils.isEmpty(ts.getVc()) && ts.getSec() > 0){
            rl_share_recorder_id.setVisibility(View.GONE);
            iv_share_recorder_id.setEnabled(false);
            ll_audio_dis_id.setVisibility(View.VISIBLE);
            tv_audio_time_id.setText(ts.getSec() + "''");
        }else{
            rl_share_recorder_id.setVisibility(View.VISIBLE);
            iv_share_recorder_id.setEnabled(true);
            ll_audio_dis_id.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the draft has any of text, at least one picture or a clip path. For
     * example, a voice-only draft passes, while no text, an empty path list and no clip fails with
     * a message. A failure, or a missing draft, clears `isPublishing`.
     */
    private boolean checkInfo(){
        boolean isContinue = false;
        if(ts != null){
            if(!(StringUtils.isEmpty(ts.getCon()) && (ts.getPaths() == null || ts.getPaths().size() == 0) && StringUtils.isEmpty(ts.getVc()))){
                isContinue = true;
            }else{
                DialogUtils.showMessage(mContext, getString(R.string.msg_publish_no_empty_1));
                isPublishing = false;
            }
        }else{
            isPublishing = false;
        }
        return isContinue;
    }
    private void initData(){
        // The new draft takes the `psImgUrls` list object itself, so later picture changes reach
        // it without copying.
        ts = new TripShare();
        ts.setPaths(psImgUrls);
        cFirstImgs = getIntent().getStringArrayListExtra("urls");
        picType = getIntent().getIntExtra("picType",CAMERA_WITH_DATA);
        // Initial pictures are imported only when there are 1 to 9 of them; a list of 10 is
        // ignored entirely. Processing runs 1.5 s later on the main thread behind a non-cancelable
        // progress dialog, and any exception dismisses the dialog and shows a no-photo message.
        if(cFirstImgs != null && cFirstImgs.size()>0 && cFirstImgs.size() <=MAX_IMG ){
            DialogUtils.showProgressWithContent(TAG, mContext, getString(R.string.lb_loading), false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        dealWithBmp(cFirstImgs,picType);
                        imageResizeHandler.obtainMessage(0).sendToTarget();
                    } catch (Exception e) {
                        DialogUtils.disProgress(TAG);
                        DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                    }
                }
            }, 1500);
        }
        // The default share flags are written into the new draft so `showData` sets the toggles
        // from them.
        ts.setIsLive(beShare);
        ts.setIsHl(isShareHl);
        // The empty argument means: use the cached location if it is complete, and start a fresh
        // fix otherwise.
        getLocationState("");
        bindVoicePower();
    }
    /**
     * Its only job is to close the progress dialog after `dealWithBmp` has finished.
     */
    protected Handler imageResizeHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            DialogUtils.disProgress(TAG);
        }
    };
    /**
     * Turns source paths into local picture paths and appends them. Files that do not exist are
     * skipped. Any exception reaches the caller before `addPicToShow` runs, so a failure part way
     * through adds none of the batch.
     */
    public void dealWithBmp(List<String> paths,int picType) throws Exception{
        List<String> urls = new ArrayList<String>();
        for(int i = 0 ; i < paths.size() ; i++){
            String path = paths.get(i);
            mCurrentPhotoFile = new File(path);
            if (mCurrentPhotoFile.exists()) {
                // Files over 307200 bytes (300 × 1024) are decoded and re-encoded at quality 30
                // into a new file in `PHOTO_DIR`; a 500 KB picture from either source ends up as
                // the compressed copy. With a `picType` other than the two request codes, nothing
                // is added.
                if (mCurrentPhotoFile.length() > 1024 * 300) {
                    File newFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());

                    Bitmap bitmap1 = BitmapFactory.decodeFile(path);
                    BitmapUtil.qualityCompress(bitmap1, newFile, 30);
                    bitmap1.recycle();
                    if(CAMERA_WITH_DATA == picType){
                        urls.add(newFile.getAbsolutePath());
                    }else if(AlBUM_WITH_DATA_CUSTOM == picType){
                        urls.add(newFile.getAbsolutePath());
                    }

                } else {
                    // A small camera file keeps its own path, since it already lives in
                    // `PHOTO_DIR`. A small album file is copied there first.
                    if(CAMERA_WITH_DATA == picType){
                        urls.add(mCurrentPhotoFile.getAbsolutePath());
                    }else if(AlBUM_WITH_DATA_CUSTOM == picType){
                        File newFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());
                        FileUtil.copy(mCurrentPhotoFile.getAbsolutePath(), newFile.getAbsolutePath());
                        urls.add(newFile.getAbsolutePath());
                    }
                }
            }
        }
        addPicToShow(urls);
    }
    /**
     * Appends every non-empty path without checking the `MAX_IMG` limit; `resetPicGridView` then
     * reflects any overflow through the publish button.
     */
    private void addPicToShow(List<String> urls){
        if(urls != null && urls.size() > 0){
            for(String url : urls){
                if(!StringUtils.isEmpty(url)){
                    psImgUrls.add(url);
                }
            }
        }
        resetPicGridView();
    }
    private void resetPicGridView(){
        // The grid is rebuilt from `psImgUrls` on every change. With 3 pictures the grid gets 3
        // paths plus the add cell (4 cells), and with 9 it gets no add cell. With more than 9 none
        // are copied, so only the add cell is shown.
        if(imgUrl == null){
            imgUrl = new ArrayList<String>();
        }
        imgUrl.clear();
        // The publish button is disabled only while more than 9 pictures are held. With no
        // pictures it stays enabled, since text or voice alone may be published.
        if(psImgUrls != null && psImgUrls.size() > 0 && psImgUrls.size()<= MAX_IMG){
            imgUrl.addAll(psImgUrls.subList(0, psImgUrls.size()));
            tv_right.setEnabled(true);
        }else{
            tv_right.setEnabled(psImgUrls == null || psImgUrls.size() == 0);
        }
        // The empty string is the add-picture cell; it appears only while fewer than 9 entries are
        // listed.
        if(imgUrl.size() < MAX_IMG){
            imgUrl.add("");
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * 删除图片并刷新图片View
     *
     * @param index
     */
    public void delPic(int index) {
        // An index out of range removes nothing, but the grid is still refreshed.
        if (index > -1 && index < psImgUrls.size())
            psImgUrls.remove(index);
        resetPicGridView();
    }
    private void showData(){
         // The grid is refreshed first, so restored pictures show even when the draft has no text.
         resetPicGridView();
        if(ts != null){
            if(!StringUtils.isEmpty(ts.getCon())){
                et_coment.setText(ts.getCon());
            }
            // Puts the cursor at the end of any restored text.
            et_coment.setSelection(et_coment.getText().length(),et_coment.getText().length());

            // A flag that is absent in the draft leaves its toggle and label as they are; "Y"
            // checks the toggle and any other value unchecks it.
            if(!StringUtils.isEmpty(ts.getIsLive())){
                if("Y".equals(ts.getIsLive())){
                    beShare = "Y";
                    tv_publish_share.setText(getString(R.string.lb_publish_share));
                    tgl_btn.setChecked(true);
                }else{
                    beShare = "N";
                    tv_publish_share.setText(getString(R.string.lb_no_publish_share));
                    tgl_btn.setChecked(false);
                }
            }
            if(!StringUtils.isEmpty(ts.getIsHl())){
                if("Y".equals(ts.getIsHl())){
                    isShareHl = "Y";
                    tv_publish_share_hl.setText(getString(R.string.lb_share_to_hl));
                    tgl_btn_hl.setChecked(true);
                }else{
                    isShareHl = "N";
                    tv_publish_share_hl.setText(getString(R.string.lb_no_share_to_hl));
                    tgl_btn_hl.setChecked(false);
                }
            }

        }
    }
    /**
	 * 弹出选择图片的对话框
	 */
	public void showGetPhotoDiaolg() {
		// The dialog is shown before its window content is replaced with the custom layout. The
		// three buttons share one listener class that routes by view id.
		myDialog = new AlertDialog.Builder(mContext).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_photograph);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		tv_photograph = (TextView) myDialog.getWindow().findViewById(R.id.tv_photograph);
		tv_album = (TextView) myDialog.getWindow().findViewById(R.id.tv_album);
		tv_return = (TextView) myDialog.getWindow().findViewById(R.id.tv_return);
		myDialog.setCanceledOnTouchOutside(true);
		tv_photograph.setOnClickListener(new AlertDialogOnClickListener());
		tv_album.setOnClickListener(new AlertDialogOnClickListener());
		tv_return.setOnClickListener(new AlertDialogOnClickListener());
	}

	/**
	 * 拍照
	 */
	private void doPickPhotoFromCamera(){
        // Camera permission is checked through `hasCanRecordVideo` and requested with code 321;
        // without it, no capture starts.
        if(!PermissionUtils.hasCanRecordVideo(mContext)){
            if (Build.VERSION.SDK_INT >= 23){
                String[] permissions = {Manifest.permission.CAMERA};
                requestPermissions(permissions, 321);
            }else{
                toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
            }
        }else{
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    if (PHOTO_DIR != null) {
                        if (!PHOTO_DIR.exists()) {
                            PHOTO_DIR.mkdirs();
                        }
                    }

                    // An empty target file is created first and made writable for all, so the
                    // camera app can write the full-size picture into it.
                    mCurrentPhotoFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());
                    if (!mCurrentPhotoFile.exists()) {
                        mCurrentPhotoFile.createNewFile();
                    }
                    mCurrentPhotoFile.setWritable(true, false);
                    Uri uri;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(
                                mContext, mContext.getPackageName() + ".fileprovider", mCurrentPhotoFile);
                    } else {
                        uri = Uri.fromFile(mCurrentPhotoFile);
                    }
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivityForResult(intent, CAMERA_WITH_DATA);
                } catch (Exception e) {
                    Log.e("DATA", e.getMessage(), e);
                    // When creating the file fails, the error message is shown only if storage
                    // read permission is present; otherwise the method returns silently.
                    boolean isAuthority = MyAlbumAct.checkReadPermissions(this);
                    if(!isAuthority){
                        return;
                    }
                    DialogUtils.showMessage(mContext, getString(R.string.msg_create_path_fail));
                }
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_not_enough_space));
            }
            // After the capture intent has been sent, a missing camera permission according to
            // `CameraUtil` is still reported with a message.
            if(!CameraUtil.checkCameraPermission(mContext)){
                DialogUtils.showMessage(mContext, getString(R.string.lb_permission_camera));
            }else{
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                }
            }
        }
	}

	/**
	 * 本地图片
	 */
	private void doPickPhotoFromAlbum() {
        // Without storage read permission, the album is not opened.
        boolean isAuthority = MyAlbumAct.checkReadPermissions(this);
        if(!isAuthority){
            return;
        }
        try {
            if (PHOTO_DIR != null) {
                if (!PHOTO_DIR.exists()) {
                    PHOTO_DIR.mkdirs();
                }
            }

            Intent intent = new Intent(mContext, MyAlbumAct.class);
            // The album may return only the remaining slots: with 3 pictures held, it receives 6.
            intent.putExtra("ALBUM_MAX_PIC", MAX_IMG - psImgUrls.size());
            startActivityForResult(intent, AlBUM_WITH_DATA_CUSTOM);
        } catch (Exception e) {
            Log.e("DATA", e.getMessage(), e);
            DialogUtils.showMessage(mContext, getString(R.string.msg_photograph_unload_photo));
        }
	}

	/**
	 * Routes the photo dialog's buttons by view id. Each choice closes the dialog after starting
	 * its picker.
	 */
	class AlertDialogOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_return:
				myDialog.dismiss();
				break;

			case R.id.tv_photograph:
				doPickPhotoFromCamera();
                myDialog.dismiss();
				break;

			case R.id.tv_album:
				doPickPhotoFromAlbum();
                myDialog.dismiss();
				break;

			default:
				break;
			}
		}

	}
    /**
     * Results other than `RESULT_OK` are ignored. Each picture branch hands its files to
     * `dealWithBmp` on the main thread after a 1.5 s delay, behind the progress dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            final List<String> urls = new ArrayList<String>();
            switch (requestCode) {
                case EDIT_TAGS:
                    // The returned "TAG_LIST" replaces the current tags, and a missing or empty
                    // list clears them. The view is made visible in both cases.
                    List<String> list=data.getStringArrayListExtra("TAG_LIST");
                    if(list!=null&&list.size()>0){
                        tagStrList.clear();
                        tagStrList.addAll(list);
                    }else{
                        tagStrList.clear();
                    }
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
                case CAMERA_WITH_DATA:
                    try {
                        // `mCurrentPhotoFile` was set before launching the camera, or restored by
                        // `recoverData` after recreation; when it is null there is nothing to
                        // import.
                        if(mCurrentPhotoFile == null){
                            DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                            return;
                        }
                        if(!StringUtils.isEmpty(mCurrentPhotoFile.getAbsolutePath())){
                            urls.add(mCurrentPhotoFile.getAbsolutePath());
                            DialogUtils.showProgressWithContent(TAG, mContext, getString(R.string.lb_loading), false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        dealWithBmp(urls,CAMERA_WITH_DATA);
                                        imageResizeHandler.obtainMessage(0).sendToTarget();
                                    } catch (Exception e) {
                                        DialogUtils.disProgress(TAG);
                                        Log.e("DATA", "", e);
                                        DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                                    }
                                }
                            }, 1500);
                        }else{
                            DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                        }
                    } catch (Exception e) {
                        Log.e("DATA", "camera=>"+e.getMessage(), e);
                        DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                    }
                    break;
                case AlBUM_WITH_DATA_CUSTOM:
                    if(data != null){
                        try {
                            // The album returns its selection as the "IMG_LIST" extra; an empty or
                            // missing list shows a no-photo message.
                            final List<String> imgs = data.getStringArrayListExtra("IMG_LIST");
                            if(imgs != null && imgs.size() > 0 ){
                                DialogUtils.showProgressWithContent(TAG, mContext, getString(R.string.lb_loading), false);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            dealWithBmp(imgs,AlBUM_WITH_DATA_CUSTOM);
                                            imageResizeHandler.obtainMessage(0).sendToTarget();
                                        } catch (Exception e) {
                                            DialogUtils.disProgress(TAG);
                                            Log.e("DATA", "", e);
                                            DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                                        }
                                    }
                                }, 1500);
                            }else{
                                DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                            }
                        } catch (Exception e) {
                            DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                        }
                    }
                    break;
                case SeletePosition://选择位置
                    // Copies the chosen past position into the draft, storing each missing text
                    // part as an empty string; the street is left as it was. The label joins the
                    // two parts with no separator, so "A" and "B" display as "AB". When both are
                    // empty, the label is left unchanged.
                    TripHisPosition position=(TripHisPosition)data.getSerializableExtra("position");
                    if(position != null){
                        StringBuilder builder = new StringBuilder();
                        ts.setLat(position.getLat());
                        ts.setLng(position.getLng());
                        if(!StringUtils.isEmpty(position.getSta()))
                        {
                            ts.setSta(position.getSta());
                            builder.append(position.getSta());
                        }else{
                            ts.setSta("");
                        }
                        if(!StringUtils.isEmpty(position.getCt())){
                            ts.setCt(position.getCt());
                            builder.append(position.getCt());
                        }else{
                            ts.setCt("");
                        }
                        if(!StringUtils.isEmpty(position.getDes())){
                            ts.setDes(position.getDes());
                        }else{
                            ts.setDes("");
                        }
                        if (!StringUtils.isEmpty(position.getDist())) {
                            ts.setDist(position.getDist());
                        } else {
                            ts.setDist("");
                        }
                        if(!StringUtils.isEmpty(builder.toString()))
                            tv_selete_location.setText(builder.toString());
                    }
                    break;
                default:
                    break;

            }
        }

    }
    /**
     * Updates the location icon, then gets a location. A non-empty argument always starts a fresh
     * fix; an empty one starts a fix only when the cache lacks a city or a coordinate. The spinner
     * runs only with location permission, and it is hidden after 30 s even if no fix arrives.
     */
    private void getLocationState(String new_location){
        initLocation();
        if(isLocation){
            iv_location.setImageResource(R.drawable.icon_location_c);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    iv_location_minus.clearAnimation();
                    iv_location_minus.setVisibility(View.INVISIBLE);
                }
            }, 30000);
        }else{
            iv_location.setImageResource(R.drawable.icon_location);
            tv_location.setText("");
            iv_location_minus.clearAnimation();
            iv_location_minus.setVisibility(View.INVISIBLE);
        }

        if(!StringUtils.isEmpty(new_location)){
            if (isLocation
                    && LocatedFromAmapService
                    .checkLocationPermission(CreateTwAct.this)) {
                iv_location_minus.startAnimation(operatingAnim);
            }
            // `locationClient` is null without location permission, so no fix is requested in that
            // case.
            if (locationClient != null) {
                locationClient.startLocation();
            }
        }else{
            if(!getLocationFromCache()){//cache获取不到新位置
                if (isLocation
                        && LocatedFromAmapService
                        .checkLocationPermission(CreateTwAct.this)) {
                    iv_location_minus.startAnimation(operatingAnim);
                }
                if (locationClient != null) {
                    locationClient.startLocation();
                }
            }
        }

    }
    /**
     * Safe to call repeatedly: the client and its options are created once, and only while
     * location permission is present. The listener is set again on every call.
     */
    private void initLocation(){
        if (LocatedFromAmapService
                .checkLocationPermission(CreateTwAct.this)) {
            if (locationClient == null) {
                locationClient = new AMapLocationClient(getApplicationContext());
            }
            if (locationOption == null) {
                locationOption = new AMapLocationClientOption();
                initLocationOption();
            }
            // 设置定位监听
            locationClient.setLocationListener(this);
        }
    }
    /**
     * Must run after `locationClient` exists, because the options are applied to it at the end.
     * The settings ask for one high-accuracy fix with an address, refuse mock locations, and allow
     * the network request 30 s.
     */
    private void initLocationOption() {
        // 设置定位模式为高精度模式
        locationOption
                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setNeedAddress(true);// 是否返回地址
        locationOption.setOnceLocation(true);// 是否只定位一次
        locationOption.setWifiActiveScan(true);// 是否强制刷新WIFI
        locationOption.setMockEnable(false);//不允许模拟位置
        locationOption.setInterval(2000);// 定位请求间隔
        locationOption.setHttpTimeOut(30000);// 设置网络请求超时间
        // 给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
    }
    /**
     * Every result, including a null one, is posted to `mHandler`, so saving and view updates run
     * on the handler's thread.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            mHandler.obtainMessage(1, location).sendToTarget();
        } else {
            mHandler.obtainMessage(-1, null).sendToTarget();
        }
    }
    /**
     * What 1 carries a fix to save; what -1 means no fix. `showLocation` runs in both cases, so
     * the spinner always stops.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {

            AMapLocation loc = (AMapLocation) msg.obj;
            switch (msg.what) {
                case 1:
                    saveLocationInfo(loc);
                    break;
                case -1:
                    Log.e("DATA", "AMapLocation=>fail");
                    break;
                default:
                    break;
            }
            showLocation();
        }
    };

    /**
     * Returns true when the cache holds a city and both coordinates; the draft is then filled and
     * shown. A cached coordinate that is not a number makes `parseDouble` throw.
     */
    private boolean getLocationFromCache(){
        boolean isReload = false;
        //优先上传之前保存的位置
        LocationData locationData = LocationDataDao.getLatestLocation(mApp.db);
        // Before reading the cache, the latest stored `LocationData` row, if there is one, is
        // posted to the server with no result handler.
        if(locationData != null){
            Log.i(TAG, "传位置"+locationData.getStreet());
            org.xutils.http.RequestParams reqParams = new org.xutils.http.RequestParams(getResources().getString(R.string.http_service_url) + "/god/groupLiveRoom/605262");
            reqParams.addBodyParameter("lng", String.valueOf(locationData.getLng()));
            reqParams.addBodyParameter("lat", String.valueOf(locationData.getLat()));
            reqParams.addBodyParameter("street", locationData.getStreet());
            reqParams.addBodyParameter("city", locationData.getCity());
            reqParams.addBodyParameter("prov", locationData.getProv());
            reqParams.addBodyParameter("state", locationData.getCty());
            HttpUtil.getInstance().HttpPost(reqParams, null, null);
        }
        // The coordinates and address fields are overwritten from the cache even when the lookup
        // misses; a missing coordinate becomes 0.
        latitude = 0;
        boolean mLat = false,mLog = false;
        if(!StringUtils.isEmpty(mApp.getCacheString(TAG_LAT))){
            latitude = Double.parseDouble(mApp.getCacheString(TAG_LAT));
            mLat = true;
        }
        longitude = 0;
        if(!StringUtils.isEmpty(mApp.getCacheString(TAG_LOG))){
            longitude = Double.parseDouble(mApp.getCacheString(TAG_LOG));
            mLog = true;
        }
        mCountry = mApp.getCacheString(TAG_COUNTRY);
        mCity = mApp.getCacheString(TAG_CITY);
        mStreet = mApp.getCacheString(TAG_STREET);
        mPoiName = mApp.getCacheString(TAG_POI);
        mDistrict = mApp.getCacheString(TAG_DIST);
        if(!StringUtils.isEmpty(mCity) && mLat && mLog){
            isReload = true;
            ts.setLat(latitude);
            ts.setLng(longitude);
            ts.setSta(mCountry);
            ts.setCt(mCity);
            ts.setStr(mStreet);
            ts.setDes(mPoiName);
            ts.setDist(mDistrict);
            showLocation();
        }
        return isReload;
    }
    /**
     * Stores a fix in the fields, in the cache and in the draft; then saves a `LocationData` row
     * and posts it. Coordinates are always cached and set. Each text part is cached and set only
     * when non-empty, so an empty part leaves the draft's earlier value.
     */
    private void saveLocationInfo(AMapLocation loc){
        if(loc != null){
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
            mCountry = loc.getCountry();
            mCity = loc.getCity();
            mStreet = loc.getStreet();
            mPoiName = loc.getPoiName();
            mDistrict = loc.getDistrict();

            mApp.saveCache(TAG_LAT,String.valueOf(latitude),900);
            mApp.saveCache(TAG_LOG,String.valueOf(longitude),900);
            ts.setLat(latitude);
            ts.setLng(longitude);
            if(!StringUtils.isEmpty(mCountry)){
                mApp.saveCache(TAG_COUNTRY,mCountry,900);
                ts.setSta(mCountry);
            }
            if(!StringUtils.isEmpty(mCity)){
                mApp.saveCache(TAG_CITY,mCity,900);
                ts.setCt(mCity);
            }
            if(!StringUtils.isEmpty(mStreet)){
                mApp.saveCache(TAG_STREET,mStreet,900);
                ts.setStr(mStreet);
            }
            if(!StringUtils.isEmpty(mPoiName)){
                mApp.saveCache(TAG_POI,mPoiName,900);
                ts.setDes(mPoiName);
            }
            if (!StringUtils.isEmpty(mDistrict)) {
                mApp.saveCache(TAG_DIST, mDistrict, 900);
                ts.setDist(mDistrict);
            }
            // A fix missing the city or the country is checked with the converter. When
            // `isAMapDataAvailable` returns false, `openGPSSettings` tries the platform location
            // and `Geocoder` instead.
            if(StringUtils.isEmpty(mCity) || StringUtils.isEmpty(mCountry)){
                isAMapDataAvailable = converter.isAMapDataAvailable(latitude, longitude);
                if(!isAMapDataAvailable){
                    openGPSSettings();
                }
            }

            LocationData locationData = new LocationData();
            locationData.setCty(loc.getCountry());
            locationData.setCity(loc.getCity());
            locationData.setProv(loc.getProvince());
            locationData.setLng(loc.getLongitude());
            locationData.setLat(loc.getLatitude());
            locationData.setStreet(loc.getStreet());
            locationData.setLts(DateUtil.getSysTimeSecond());
            // "Y" requires positive latitude and longitude and a true converter check. A negative
            // longitude, for example, gives "N" without asking the converter.
            locationData.setBeCn("N");
            if(locationData.getLat()>0 && locationData.getLng() > 0 && converter.isAMapDataAvailable(locationData.getLat(), locationData.getLng())){
                locationData.setBeCn("Y");
            }
            LocationDataDao.save(mApp.db, locationData);
            Log.i(TAG, "传位置" + locationData.getStreet());
            org.xutils.http.RequestParams reqParams = new org.xutils.http.RequestParams(getResources().getString(R.string.http_service_url) + "/god/groupLiveRoom/605262");
            reqParams.addBodyParameter("lng", String.valueOf(locationData.getLng()));
            reqParams.addBodyParameter("lat", String.valueOf(locationData.getLat()));
            reqParams.addBodyParameter("street", locationData.getStreet());
            reqParams.addBodyParameter("city", locationData.getCity());
            reqParams.addBodyParameter("prov", locationData.getProv());
            reqParams.addBodyParameter("state", locationData.getCty());
            HttpUtil.getInstance().HttpPost(reqParams, null, null);
        }
    }

    private void showLocation(){

        // Shows country and city joined with no separator, so "X" and "Y" display as "XY". When
        // both are empty, the label keeps its old text. The spinner is stopped in every case.
        if(isLocation){
            iv_location.setImageResource(R.drawable.icon_location_c);
        }
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isEmpty(mCountry)) {
            sb.append(mCountry);
        }
        if (!StringUtils.isEmpty(mCity)) {
            sb.append(mCity);
        }
        if(!StringUtils.isEmpty(sb.toString())){
            if(isLocation){
                tv_location.setText(sb.toString());
            }
        }
        if(iv_location_minus != null){
            iv_location_minus.clearAnimation();
            iv_location_minus.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Opens no settings screen: it only checks whether the GPS provider is enabled, and if so
     * reads the platform's last known location.
     */
    private void openGPSSettings() {
        LocationManager alm = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            getGooGleLocation();
        }
    }
    private void getGooGleLocation(){
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Picks the best enabled provider for fine accuracy, low power and no cost, then
        // reverse-geocodes its last known location into one address. A geocoder exception is only
        // logged and leaves `ads` null, so nothing is saved.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        String provider = locationManager.getBestProvider(criteria, true);
        if (StringUtils.isEmpty(provider) || ActivityCompat.checkSelfPermission(CreateTwAct.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(CreateTwAct.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                Geocoder gc = new Geocoder(CreateTwAct.this);
                List<Address> ads = null;
                try {
                    ads = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ads != null&&ads.size()>0) {
                    saveGooGleLocationInfo(ads.get(0));
                    showLocation();
                }
            }
        }
    }
    /**
     * Unlike `saveLocationInfo`, this writes every part to the cache and the draft even when null,
     * and always clears the street. Locality becomes the city, the admin area the district and the
     * feature name the place name. No `LocationData` row is saved or posted.
     */
    private void saveGooGleLocationInfo(Address location){
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        mCountry = location.getCountryName();
        mCity = location.getLocality();
        mStreet = null;
        mPoiName = location.getFeatureName();
        mDistrict = location.getAdminArea();

        mApp.saveCache(TAG_LAT,String.valueOf(latitude),900);
        mApp.saveCache(TAG_LOG,String.valueOf(longitude),900);
        ts.setLat(latitude);
        ts.setLng(longitude);
        mApp.saveCache(TAG_COUNTRY,mCountry,900);
        ts.setSta(mCountry);
        mApp.saveCache(TAG_CITY,mCity,900);
        ts.setCt(mCity);
        mApp.saveCache(TAG_STREET,mStreet,900);
        ts.setStr(mStreet);
        mApp.saveCache(TAG_POI,mPoiName,900);
        ts.setDes(mPoiName);
        mApp.saveCache(TAG_DIST,mDistrict,900);
        ts.setDist(mDistrict);
    }
    private void commitPublishTripShare(){
        // The membership check applies only when a group number exists, the mode is not tour news
        // and the group is missing from the local database. The user is then sent to `FollowAct`
        // with a message chosen by group type "25" or "20", and `isPublishing` stays raised.
        if (gp == null || gp.getGno() != null) {
            if(gp != null && !StringUtils.isEmpty(gp.getGno()) && !"com.dalvadex.shangm.action.ACTION_PUBLISH_TOUR_NEWS".equals(bcType) && !GpDao.isExistGp(mApp.db, gp.getGno())){
                Intent intent = new Intent(mContext, FollowAct.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                if(gp.getTp() != null && (gp.getTp().equals("25")  || gp.getTp().equals("20"))){
                    DialogUtils.showMessage(mContext, getString(R.string.lb_no_gp_men));
                }else{
                    DialogUtils.showMessage(mContext, getString(R.string.lb_no_f_more));
                }
            }else{
                // The listener is removed so the draft cannot be sent twice before `finish()`. The
                // three direct-send branches below read `gp`, so they need a group.
                tv_right.setOnClickListener(null);
                // Text with pictures becomes a trip message. Text alone is sent as a plain text
                // message. Exactly one picture with no clip (the text is empty here) is sent as a
                // single picture. A clip alone is sent as an audio message. Any other mix, such as
                // text with a clip or two pictures without text, becomes a trip message.
                if(!StringUtils.isEmpty(ts.getCon())
                        && ts.getPaths() != null && ts.getPaths().size() > 0){
                    getTripMsg();
                }else if((!StringUtils.isEmpty(ts.getCon())) && StringUtils.isEmpty(ts.getVc())
                        && (ts.getPaths() == null || ts.getPaths().size() == 0)){
                    //发送文本消息
                    Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_SEND_MSG_SINGLE_TEXT_" + gp.getGno());
                    intent.putExtra("text", ts.getCon());
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }else if(ts.getPaths() != null && ts.getPaths().size() == 1 && StringUtils.isEmpty(ts.getVc())){
                    //发送单张图片
                    if(ts.getPaths() != null){
                        LoadChatDataUtils.sendSinglePic(mContext, ts.getPaths(), 0, false, gp);
                    }
                }else if((StringUtils.isEmpty(ts.getCon())) && (ts.getPaths() == null || ts.getPaths().size() == 0)
                        && !StringUtils.isEmpty(ts.getVc())){
                    //发送音频
                    GMsg mm = createAudioMsg(ts.getVc(), ts.getSec());
                    Intent audioIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENDING_AUDIO");
                    audioIntent.putExtra("msg", mm);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(audioIntent);

                    Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + gp.getGno());
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(sMsgIntent);

                    Intent sentTwAndVideoIntent = new Intent("com.dalvadex.shangm.action.ACTION_CHAT_SENT_TW_VIDEO" + gp.getGno());
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(sentTwAndVideoIntent);
                }else{
                    getTripMsg();
                }
                finish();
            }
        }
    }
    private void getTripMsg(){//发行程分享消息
        // The message is saved first because the service receives only its `tmpid`. The group's
        // sent-message view is told to refresh when a group exists.
        GMsg msg = GetMsgUtils.createTw(ts,tagStrList,gp);
        MsgDao.saveTempGmsg(mApp.db, msg);
        if(gp != null){
            Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + gp.getGno());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(sMsgIntent);
        }
        Intent intent = new Intent(mContext,ShareCommitService.class);
        intent.putExtra("tmpid", msg.getTmpid());
        startService(intent);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target path and the whole draft, since launching the camera can cause
        // this activity to be recreated; `recoverData` reads both back.
        if(mCurrentPhotoFile != null){
            outState.putString("mCurrentPhotoPath", mCurrentPhotoFile.getAbsolutePath());
        }
        outState.putSerializable("ts",ts);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client and drops the options, so a later `initLocation` would
        // build new ones.
        if(locationClient != null){
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }

        if(imm.isActive()){
            imm.hideSoftInputFromWindow(tv_title.getApplicationWindowToken(), 0);
        }
        if(myDialog != null){
            myDialog.dismiss();
        }
        myDialog = null;
        // The draft is dropped. The countdown is cancelled and the receiver unregistered so no
        // later broadcast reaches the destroyed views.
        ts = null;
        if (cFirstImgs != null) {
            cFirstImgs.clear();
            cFirstImgs = null;
        }
        iv_location_minus.clearAnimation();

        if(recorderCountDown != null)
            recorderCountDown.cancel();
        recorderCountDown = null;
        if(audioReceiver != null){
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(audioReceiver);
        }
    }

    @Override
    protected void onPause() {
        // The audio services run only while this screen is in the foreground: they are stopped
        // here and started again in `onResume`.
        Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
        stopService(playerIntent);

        Intent recorderIntent = new Intent(mContext, AudioMsgRecorderService.class);
        stopService(recorderIntent);
        // 失去焦点
        et_coment.clearFocus();
        // 关闭软键盘
        inputMethodManager.hideSoftInputFromWindow(et_coment.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    protected void onResume() {//启动聊天中相关服务
        // The player and recorder services are started before the screen resumes, so the record
        // and play broadcasts sent from this screen have services running.
        Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
        startService(playerIntent);

        Intent recorderIntent = new Intent(mContext, AudioMsgRecorderService.class);
        startService(recorderIntent);
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing window focus during a hold finishes the recording at once, as a touch-up would
        // but without the 100 ms delay, so the recorder is not left running.
        if(!hasFocus){
            if(isActiveRecorder){
                Intent player = new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_R_FINISH");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(player);
                rl_share_recorder_id.setVisibility(View.GONE);
                iv_share_recorder_id.setEnabled(false);
                isActiveRecorder = false;
            }
        }
    }

    /**
     * Counts down 60 s in 1 s ticks from the recording start broadcast. Each tick shows whole
     * seconds left, for example 42500 ms as "42" followed by the unit. It does nothing on finish;
     * the finish broadcast hides the label.
     */
    private class RecorderCountDown extends CountDownTimer{
        public RecorderCountDown(long millisInFuture,
                                 long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {}
        @Override
        public void onTick(long millisUntilFinished) {
            int c =  (int)(millisUntilFinished/1000);
            if(c >= 0){
                tx_recording_countTime_id.setText(String.valueOf(c)+ getString(R.string.lb_unit_second));
                tx_recording_countTime_id.setVisibility(View.VISIBLE);
            }
        }
    }
    protected class MyAudioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new recording start cancels any running countdown before starting a fresh one.
            if("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_R_UI_START".equals(intent.getAction())){
                if(recorderCountDown != null){
                    recorderCountDown.cancel();
                    recorderCountDown = null;
                }
                recorderCountDown = new RecorderCountDown(60000, 1000);
                recorderCountDown.start();
            } else if("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_R_UI_FINISH".equals(intent.getAction())){
                String uri = intent.getStringExtra("amrUri");
                int time = intent.getIntExtra("amrTime", 0);
                String cancel = intent.getStringExtra("cancel");
                // Clips shorter than 5 s are discarded: 3 s is dropped with the too-short message,
                // or with the cancelled message when "cancel" is "Y", while 5 s is kept. A kept
                // clip's path and length go into the draft, which is created if it is missing.
                if(time < 5){
                    if("Y".equals(cancel)){
                        DialogUtils.showMessage(mContext, getString(R.string.lb_audio_cancel));
                    }else{
                        DialogUtils.showMessage(mContext, getString(R.string.lb_short_time));
                    }
                    initAudio();
                }else{
                    if(ts == null){
                        ts = new TripShare();
                    }
                    ts.setVc(uri);
                    ts.setSec(time);
                    initAudio();
                }
                if(recorderCountDown != null){
                    recorderCountDown.cancel();
                    recorderCountDown = null;
                }
                tx_recording_countTime_id.setVisibility(View.INVISIBLE);
                tx_recording_countTime_id.setText("");
                iv_audio_play.setImageResource(R.drawable.icon_chat_a_p);
            }else if("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START".equals(intent.getAction())){
                // During playback the speaker icon runs its frame animation and the play icon
                // becomes a pause icon; the finish branch restores both.
                iv_audio_speeker_id.setImageResource(R.drawable.anim_audio_share_speeker);
                AnimationDrawable ad = (AnimationDrawable) iv_audio_speeker_id.getDrawable();
                ad.start();
                iv_audio_play.setImageResource(R.drawable.icon_chat_audio_pause);
            }else if("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_FINISH".equals(intent.getAction())){
                iv_audio_speeker_id.setAnimation(null);
                iv_audio_speeker_id.setImageResource(R.drawable.icon_voice_1);
                iv_audio_play.setImageResource(R.drawable.icon_chat_a_p);
            }else if("com.dalvadex.shangm.action.ACTION_NO_PERMISSION".equals(intent.getAction())){
                // Passes the permission code from the broadcast to `PermissionUtils` to show the
                // matching message; 0 when the extra is absent.
                int pms = intent.getIntExtra("pms", 0);
                PermissionUtils.showPermissionMsg(mContext, pms);
            }
        }
    }

    private GMsg createAudioMsg(String uri, int time){
        // Builds a group audio message from the clip path and length, stores the audio as JSON,
        // and gives it a temporary id. The fixed type is then adjusted by `updateGmsgType` from
        // `gp.getTp()`, so a group is needed. Sender name, id and image come from the logged-in
        // user when one exists.
        GMsg msg = new GMsg();
        if(gp != null){
            msg.setGno(gp.getGno());
        }
        AudioMsg audio = new AudioMsg();
        audio.setAudio(uri);
        audio.setSec(time);
        msg.setTp("190");
        msg.setBf("N");
        msg.setFvr(0L);
        msg.createTmpid();
        msg.setSt("Y");
        msg.setLts((new Date().getTime()));
        msg.setMsg(AudioMsg.toJson(audio));
        LoadChatDataUtils.updateGmsgType(msg, gp.getTp());
        LoginUser login = UserProfileDao.getLoginUserInfo(mApp.db);
        if(login != null){
            msg.setNm(login.getNm());
            msg.setOid(login.getUoid());
            msg.setImg(login.getImg());
        }
        // The message is saved as temporary before being returned to the broadcast sender.
        MsgDao.saveTempGmsg(mApp.db, msg);
        return msg;
    }

    private void bindVoicePower() {
        // Only asked for with a network connection; the reply is delivered to `voicePowerHandler`.
        if (mApp.isNetworkConnected()) {
            RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/587719");
            HttpUtil.getInstance().HttpPost(params, voicePowerHandler, null, this);
        }
    }
    /**
     * Swaps the current-location row for the choose-past-position row.
     */
    private void showSeletePositionview() {
        rl_location.setVisibility(View.GONE);
        rl_selete_location.setVisibility(View.VISIBLE);
    }

    /**
     * The callback methods of `HttpUtil.HttpCallBack` do nothing here.
     */
    @Override
    public void getHttp(Callback.Cancelable canceable) {

    }

    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {

    }

    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {

    }

    /**
     * Handles only `what` 0. It parses the reply as `VoicePower` and shows the choose-position row
     * when its "ls" value equals "Y", ignoring case.
     */
    private Handler voicePowerHandler = new Handler() {

        @Override
        public void handleMessage(final android.os.Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.obj.toString() != null) {
                switch (msg.what) {
                    case 0:
                        VoicePower voicePower = VoicePower.fromJson(msg.obj.toString());
                        if (voicePower != null) {
                            if (voicePower.getLs() != null) {
                                //Y时显示选择地址
                                if (voicePower.getLs().equalsIgnoreCase("Y")) {
                                    showSeletePositionview();
                                }
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * Request codes 8 (audio), 2 (storage) and 321 (camera) match the requests made above. Only
     * the first result is checked: a denial opens the settings dialog, and a grant does nothing
     * more, so the user must press again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length > 0){
            if(requestCode == 8){
                if(grantResults[0] != 0){
                    toPermissionSettingDialog(mContext, getString(R.string.lb_permission_record_audio));
                }
            } else if(requestCode == 2){
                if(grantResults[0] != 0){
                    toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
                }
            }else if(requestCode == 321){
                if(grantResults[0] != 0){
                    toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
                }
            }
        }
    }
}
