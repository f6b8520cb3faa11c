/*
 * Builds a screen for composing a short-video share to a group chat from a recorded clip, its
 * cover image, an optional comment, tags and a location, and on send stores a pending group
 * message and hands it to a background service. The TripShare in ts is the shared state: view
 * listeners, location callbacks and activity results all write into it, and onSaveInstanceState
 * with recoverData carries it across activity recreation. Location comes from a short-lived cache
 * if possible, otherwise from a single AMap fix delivered through mHandler, with a fallback to the
 * system GPS provider and Geocoder when AMap returns no city or country. A flag fetched by
 * bindPower can replace the automatic location row with a picker of earlier positions. A newly
 * recorded clip arrives by local broadcast and replaces the one shown.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.tw;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.tags.TagsChooseAct;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.tags.tagview.Tag;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.tags.tagview.TagListView;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.tags.tagview.TagView;
import com.dalvadex.shangm.act.chat.mssagefunc.video.VideoRecordAct;
import com.dalvadex.shangm.act.chat.utils.GetMsgUtils;
import com.dalvadex.shangm.act.chat.viewholder.ViewHolderUtils;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LocationDataDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.hispositon.TripHisPosition;
import com.dalvadex.shangm.model.location.LocationData;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.TripShare;
import com.dalvadex.shangm.model.voipower.VoicePower;
import com.dalvadex.shangm.service.GroupMsgSendVideoService;
import com.dalvadex.shangm.service.LocatedFromAmapService;
import com.dalvadex.shangm.service.ShareCommitService;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.FileUitl;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.StringUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * Receives AMap fixes through onLocationChanged; its HttpCallBack methods are empty, so the
 * bindPower reply is acted on only in voicePowerHandler.
 */
public class CreateTwVideoAct extends BaseAct implements AMapLocationListener, HttpUtil.HttpCallBack {

    public static final String TAG = "CreateTwVideoAct";
    private TextView tv_title, tv_right, tv_location, tv_size, tv_tm, tv_publish_share, tv_selete_location;
    private ImageView iv_left, iv_right, iv_del, iv_location, iv_location_minus;
    private ImageView sv_shot_pic;

    private EditText et_coment;

    private InputMethodManager imm;
    private RelativeLayout rl_video_pic, rl_location, rl_tag, rl_selete_location, rl_display;

    /**
     * Starts as the value from FileUitl.getFileSize, then is overwritten in showVideo with that
     * value divided by 1.024E06 and rounded to one decimal for the tv_size label.
     */
    private double videoSize;
    private ToggleButton tgl_btn;

    private LinearLayout ll_video_shot;
    /**
     * The draft being built; assigned in initData or recoverData, and passed whole to GetMsgUtils
     * when sending.
     */
    private TripShare ts;
    private Animation operatingAnim;
    /**
     * Target group from the "gp" extra; with no group or group number, sending does nothing and
     * the position picker does not open.
     */
    private SyLR gp;
    private InputMethodManager inputMethodManager;


    private CoordinateConverter converter;
    //数据
    private double latitude, longitude;
    /**
     * Flipped by tapping rl_location; when false, getLocationState shows the plain icon and clears
     * the location label, and the choice is stored in ts through setShowLocation.
     */
    private boolean isLocation = true; // 是否获取定位数据
    /**
     * Only updated in saveLocationInfo, and only when a fix arrives without a city or a country.
     */
    private boolean isAMapDataAvailable = true;    //显示中国高德数据地图
    private TagListView tagview;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int EDIT_TAGS = 1024, SeletePosition = 3058;

    /**
     * Keys in the mApp cache; written by saveLocationInfo and saveGooGleLocationInfo, read by
     * getLocationFromCache.
     */
    private static final String TAG_LAT = "TAG_LAT";
    private static final String TAG_LOG = "TAG_LOG";
    private static final String TAG_CITY = "TAG_CITY";
    private static final String TAG_STREET = "TAG_STREET";
    private static final String TAG_COUNTRY = "TAG_COUNTRY";
    private LinearInterpolator lin;
    /**
     * "Y" or "N", set from tgl_btn and copied into ts through setIsLive.
     */
    private String beShare = "Y";


    private String mCity, mStreet, mCountry;
    /**
     * tagStrList holds the tag titles passed to GetMsgUtils.createVideo; tags is rebuilt from it
     * after every change, with each id equal to the title's index, and exists only to feed
     * TagListView.
     */
    private List<Tag> tags;
    private List<String> tagStrList;
    private VideoRecordEndReceiver videoRecordEndReceiver;
    /**
     * Compared with the live-group action in onCreate to decide whether rl_display stays hidden.
     */
    private String bcType;

    /**
     * Stays null until location permission is granted; initLocation creates it once and later
     * calls reuse it.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private double size = 0;
    private String duration = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are set up before initData or recoverData because both may call showVideo, which
        // writes to those views. initLocation runs before initData so getLocationState can start
        // the client.
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.act_publish_trip_video_share);
        gp = (SyLR) getIntent().getSerializableExtra("gp");
        bcType = getIntent().getStringExtra("bcType");
        // Used to test whether a coordinate lies inside AMap's data area, both for the
        // system-location fallback and for the beCn flag.
        converter = new CoordinateConverter(this);
        initView();
        initLocation();
        // A restored bundle supplies the earlier ts; a fresh start reads the video and cover from
        // the intent extras instead.
        if (savedInstanceState != null) {
            recoverData(savedInstanceState);
        } else
            initData();

        // For the live-group action the display row is hidden; initView has already hidden it, so
        // it also stays hidden for other types until something shows it.
        if ("com.dalvadex.shangm.action.ACTION_PUBLISH_TRIP_SHARE_LIVE_GROUP_MSG".equals(bcType)) {
            //如果是直播
            findViewById(R.id.rl_display).setVisibility(View.GONE);
        }
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // it; it is unregistered in onDestroy.
        videoRecordEndReceiver = new VideoRecordEndReceiver();
        IntentFilter recordEndFilte = new IntentFilter();
        recordEndFilte.addAction("com.dalvadex.shangm.action.ACTION_MSG_VIDEO_RECORD_END");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(videoRecordEndReceiver, recordEndFilte);
    }


    /**
     * ts is created first, so it exists even when the file check fails. Filling in the video,
     * starting the location lookup and calling bindPower all happen only when the file at the
     * "video" path exists.
     */
    private void initData() {
        ts = new TripShare();
        String videoPath = getIntent().getStringExtra("video");
        String videoImg = getIntent().getStringExtra("img");
        File vdr = new File(videoPath);
        if (vdr.exists()) {
            // The video is set only when both extras are non-empty; paths then holds a single
            // entry, the cover image.
            if (!StringUtils.isEmpty(videoPath) && !StringUtils.isEmpty(videoImg)) {
                ts.setVideo(videoPath);
                ArrayList<String> imgs = new ArrayList<>();
                imgs.add(videoImg);
                ts.setPaths(imgs);
            }
            ts.setIsLive(beShare);
            // showVideo writes the same video and cover back into ts, and also fills the size and
            // duration labels and the preview.
            if (!StringUtils.isEmpty(ts.getVideo()) && ts.getPaths() != null && ts.getPaths().size() > 0) {
                showVideo(ts.getVideo(), ts.getPaths().get(0));
            }
            getLocationState();
            bindPower();
        }

    }

    /**
     * Only shows the restored clip again; unlike initData it neither starts a location lookup nor
     * calls bindPower.
     */
    private void recoverData(Bundle savedState) {

        TripShare tempTs = (TripShare) savedState.getSerializable("ts");
        if (tempTs != null) {
            ts = tempTs;
        } else
            ts = new TripShare();
        if (!StringUtils.isEmpty(ts.getVideo()) && ts.getPaths() != null && ts.getPaths().size() > 0) {
            showVideo(ts.getVideo(), ts.getPaths().get(0));
        }


    }

    /**
     * Looks up the views and attaches every listener. Most listeners read or write ts, which is
     * assigned only afterwards by initData or recoverData, so they rely on one of those having
     * run.
     */
    void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_right = (TextView) findViewById(R.id.tv_right);
        super.initView(getString(R.string.lb_msg_exp_share_video), tv_title, iv_left, null, this);
        tv_size = (TextView) findViewById(R.id.tv_size);
        tv_tm = (TextView) findViewById(R.id.tv_tm);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        iv_right.setVisibility(View.GONE);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.lb_send));
        tv_right.setTextColor(getResources().getColor(R.color.color_3d4245));
        // The right-hand text button acts as the send action.
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitVideoShare();
            }
        });

        et_coment = (EditText) findViewById(R.id.et_coment);
        et_coment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is copied into ts; whether the comment is empty or not later decides
                // which send path commitVideoShare takes.
                if (null != ts) {
                    ts.setCon(s.toString());
                }
            }
        });
        et_coment.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Asks the parent not to intercept this touch sequence, so a scrolling parent does
                // not take over drags inside the comment box; returning false still lets the
                // EditText handle the event itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        ll_video_shot = (LinearLayout) findViewById(R.id.ll_video_shot);
        rl_video_pic = (RelativeLayout) findViewById(R.id.rl_video_pic);
        sv_shot_pic = (ImageView) findViewById(R.id.sv_shot_pic);

        iv_del = (ImageView) findViewById(R.id.iv_del);
        rl_location = (RelativeLayout) findViewById(R.id.rl_location);
        iv_location = (ImageView) findViewById(R.id.iv_location);
        tv_location = (TextView) findViewById(R.id.tv_location);
        iv_location_minus = (ImageView) findViewById(R.id.iv_location_minus);

        // The linear interpolator gives the waiting animation on iv_location_minus a constant
        // speed instead of easing in and out.
        operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.tip);
        if (operatingAnim != null) {
            lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
        }

        rl_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flag, records it in ts and then refreshes the icon, the label and
                // the lookup through getLocationState.
                if (isLocation) {
                    isLocation = false;
                } else {
                    isLocation = true;
                }
                ts.setShowLocation(isLocation);
                getLocationState();
            }
        });

        rl_selete_location = (RelativeLayout) findViewById(R.id.rl_selete_location);
        tv_selete_location = (TextView) findViewById(R.id.tv_selete_location);

        rl_selete_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only when a group is known; its choice comes back under
                // SeletePosition.
                if (gp != null) {
                    Intent intent = new Intent(mContext, TwHistoryPositionAct.class);
                    intent.putExtra("gp", gp);
                    startActivityForResult(intent, SeletePosition);
                }
            }
        });
        rl_display = (RelativeLayout) findViewById(R.id.rl_display);
        // Hidden from the start, whatever bcType is.
        rl_display.setVisibility(View.GONE);
        tv_publish_share = (TextView) findViewById(R.id.tv_publish_share);
        tgl_btn = (ToggleButton) findViewById(R.id.tgl_btn);
        // Switching the toggle sets the label and writes "Y" or "N" to ts.setIsLive right away, so
        // the last state is what gets sent.
        tgl_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    beShare = "Y";
                    tv_publish_share.setText(getString(R.string.lb_publish_share));
                } else {
                    beShare = "N";
                    tv_publish_share.setText(getString(R.string.lb_no_publish_share));
                }
                ts.setIsLive(beShare);
            }
        });
        ll_video_shot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission, API 23 and later ask at runtime with code 321, which
                // onRequestPermissionsResult checks; older versions can only point the user to the
                // settings dialog.
                if (!PermissionUtils.hasCanRecordVideo(mContext)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permissions = new String[]{Manifest.permission.CAMERA};
                        requestPermissions(permissions, 321);
                    } else
                        toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
                } else {
                    toVideoRecordAct();
                }
            }
        });

        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing video and paths makes commitVideoShare treat the draft as having no
                // video, and the shoot button comes back in place of the preview.
                if (null != ts) {
                    ts.setVideo(null);
                    ts.setPaths(null);
                    ll_video_shot.setVisibility(View.VISIBLE);
                    rl_video_pic.setVisibility(View.GONE);
                }
            }
        });

        rl_tag = (RelativeLayout) findViewById(R.id.rl_tag);
        rl_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser opens only while fewer than four tags are selected; the current list
                // is passed so the chooser starts from it.
                if (tagStrList.size() < 4) {
                    Intent hkIntent = new Intent(mContext, TagsChooseAct.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tagStrList", (Serializable) tagStrList);
                    hkIntent.putExtras(bundle);
                    startActivityForResult(hkIntent, EDIT_TAGS);
                } else {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_tag_choose_more));
                }
            }
        });
        tagview = (TagListView) findViewById(R.id.tagview);
        tagview.setDeleteMode(true);
        tags = new ArrayList<>();
        tagStrList = new ArrayList<>();
        tagview.setOnTagClickListener(new TagListView.OnTagClickListener() {

            @Override
            public void onTagClick(TagView tagView, Tag tag) {
                // After a removal the remaining titles are renumbered from zero. For example,
                // removing the middle of three tags leaves two tags with ids 0 and 1, so ids keep
                // matching positions in tagStrList.
                tagview.removeTag(tag);
                tagStrList.remove(tag.getId());
                // Once no titles are left, the tag view is hidden instead of being rebuilt empty.
                if (tagStrList.size() == 0) {
                    tagview.setVisibility(View.GONE);
                } else {
                    tags.clear();
                    for (int i = 0; i < tagStrList.size(); i++) {
                        Tag tag1 = new Tag();
                        tag1.setId(i);
                        tag1.setTitle(tagStrList.get(i));
                        tags.add(tag1);
                    }
                    tagview.setTags(tags);
                    tagview.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Started with startActivity, not for a result; a new clip reaches this screen only through
     * VideoRecordEndReceiver.
     */
    private void toVideoRecordAct() {
        Intent captureIntent = new Intent(mContext, VideoRecordAct.class);
        captureIntent.putExtra("bc", "justBc");
        startActivity(captureIntent);
    }

    /**
     * Swaps the shoot button for the preview panel. If the file exists, it fills the size and
     * duration labels, stores the video and its single cover path in ts, loads the cover and makes
     * the preview open a fullscreen player.
     */
    private void showVideo(final String video, final String img) {
        ll_video_shot.setVisibility(View.GONE);
        rl_video_pic.setVisibility(View.VISIBLE);

        File vdr = new File(video);
        if (vdr.exists()) {
            // Metadata and size are read only when the path contains neither "tm" nor "size";
            // otherwise the labels keep whatever text they had.
            if (!video.contains("tm") && !video.contains("size")) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(vdr.getAbsolutePath());

                // The duration comes back as a millisecond string, or null if the retriever cannot
                // read it; the isEmpty check below covers that.
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//时长(毫秒)

                try {
                    // If reading the size throws, videoSize keeps its earlier value and is
                    // converted from that.
                    videoSize = FileUitl.getFileSize(new File(vdr.getAbsolutePath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Scales the value and rounds half-up to one decimal, for example 3,276,800 gives
                // 3.2, which is shown as "3.2M".
                videoSize = new BigDecimal(videoSize / 1.024E06).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                // A result of 0.0, for example from a very small or unreadable file, leaves the
                // size label unchanged.
                if (videoSize > 0) {
                    tv_size.setText(videoSize + "M");  //显示视频大小
                }
                if (!StringUtils.isEmpty(duration)) {
                    // Long.valueOf throws on a non-numeric string; a value that parses is turned
                    // into display text by FormatUitl.
                    String tm = FormatUitl.getTimeFromMillisecond(Long.valueOf(duration)); //显示视频持续时长
                    if (!StringUtils.isEmpty(tm)) {
                        tv_tm.setText(tm);
                    }
                }
            }
            ts.setVideo(video);
            List<String> paths = new ArrayList<String>(1);
            paths.add(img);
            ts.setPaths(paths);

            // ImageLoader takes a URI, so the plain file path is prefixed with the file scheme.
            ImageLoader.getInstance().displayImage("file://" + img, sv_shot_pic, ImageUtil.getHighImageOptionsInstance());

            rl_video_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the fullscreen player takes over the window.
                    inputMethodManager.hideSoftInputFromWindow(rl_video_pic.getWindowToken(), 0);
                    File amrFile = new File(video);
                    String videoUrl = amrFile.getAbsolutePath();
                    JCVideoPlayerStandard.startFullscreen(mContext, JCVideoPlayerStandard.class, videoUrl, "");
                }
            });
        }

    }

    /**
     * Runs only when a group number is present. If the group is missing from the local database,
     * the user is sent to FollowAct. Otherwise an empty comment sends a small video through
     * GroupMsgSendVideoService, and a non-empty comment sends a share with tags through
     * ShareCommitService. Both paths save a temp message and broadcast a refresh before finishing.
     */
    private void commitVideoShare() {
        if (gp != null && gp.getGno() != null) {
            // The group is not stored locally, so the user goes to FollowAct, which clears the
            // activities above it. The message text depends on whether tp is "25" or "20".
            if (gp != null && !StringUtils.isEmpty(gp.getGno()) && !GpDao.isExistGp(mApp.db, gp.getGno())) {
                Intent intent = new Intent(mContext, FollowAct.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                if (gp.getTp() != null && (gp.getTp().equals("25") || gp.getTp().equals("20"))) {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_no_gp_men));
                } else {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_no_f_more));
                }
            } else {
                // An empty comment picks the small-video path and a non-empty one picks the full
                // share, so the comment text alone decides which service runs.
                if (StringUtils.isEmpty(ts.getCon())) {
                    // The message is saved as a temporary record before the service starts, and
                    // the refresh broadcast lets the chat show it at once. The service receives
                    // tmpid and gp to identify it.
                    if (ts != null && !StringUtils.isEmpty(ts.getVideo())) {
                        //创建短视频
                        GMsg msg = GetMsgUtils.createSmallVideo(ts, gp);
                        //保存聊天消息到数据库
                        MsgDao.saveTempGmsg(mApp.db, msg);
                        //刷新聊天界面
                        Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + gp.getGno());
                        // The action name ends with the group number, so only receivers registered
                        // for this group get the refresh.
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(sMsgIntent);
                        //开启发送消息事件
                        Intent sendingIntent = new Intent(mContext, GroupMsgSendVideoService.class);
                        //传递参数，该参数用于与GroupMsgSendVideoService服务通信
                        sendingIntent.putExtra("tmpid", msg.getTmpid());
                        sendingIntent.putExtra("gp", gp);
                        mContext.startService(sendingIntent);

                        //发送分享聊天界面刷新广播
                        Intent sentTwAndVideoIntent = new Intent("com.dalvadex.shangm.action.ACTION_CHAT_SENT_TW_VIDEO" + gp.getGno());
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(sentTwAndVideoIntent);
                        // The activity closes as soon as the work is handed off; the sending
                        // itself continues in the service.
                        finish();
                    } else {
                        DialogUtils.showMessage(mContext, getString(R.string.lb_video_not_null));
                    }
                } else {
                    // A comment without a video is refused with the same message as an empty
                    // draft.
                    if (StringUtils.isEmpty(ts.getVideo())) {
                        DialogUtils.showMessage(mContext, getString(R.string.lb_video_not_null));
                    } else {
                        //获取短视频对象
                        GMsg msg = GetMsgUtils.createVideo(ts, tagStrList, gp);
                        //保存短视频对象
                        MsgDao.saveTempGmsg(ViewHolderUtils.getDb(), msg);
                        //通知聊天界面刷新
                        Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + gp.getGno());
                        // Only tmpid is passed to ShareCommitService; ts and the tags are already
                        // inside the saved message.
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(sMsgIntent);

                        Intent intent = new Intent(mContext, ShareCommitService.class);
                        intent.putExtra("tmpid", msg.getTmpid());
                        startService(intent);
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Refreshes the icon, then tries the cache. Only on a cache miss does it start the waiting
     * animation and request a fresh AMap fix, whose result arrives through onLocationChanged.
     */
    private void getLocationState() {
        // Called again so that a client is created if location permission was granted after
        // onCreate.
        initLocation();
        if (isLocation) {
            iv_location.setImageResource(R.drawable.icon_location_c);
            // After 30 seconds the waiting animation is stopped even with no fix; the location
            // client itself is not stopped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv_location_minus.clearAnimation();
                    iv_location_minus.setVisibility(View.INVISIBLE);
                }
            }, 30_000);             //防止定位一直卡着在定位中
        } else {
            iv_location.setImageResource(R.drawable.icon_location);
            tv_location.setText("");
            iv_location_minus.clearAnimation();
            iv_location_minus.setVisibility(View.INVISIBLE);
        }

        // On a cache miss, the animation starts only when location is on and permission is
        // granted. startLocation depends only on the client existing, not on isLocation.
        if (!getLocationFromCache()) {  //缓存中没有可用的定位数据
            if (isLocation && LocatedFromAmapService.checkLocationPermission(this))
                iv_location_minus.startAnimation(operatingAnim);
            if (locationClient != null) {
                locationClient.startLocation();
            }
        }
    }

    /**
     * Creates the client and its options once, and only with location permission; the listener is
     * attached again on each call, which has no side effect when it is already set.
     */
    private void initLocation() {
        if (LocatedFromAmapService.checkLocationPermission(this)) {
            if (locationClient == null) {
                //初始化定位
                locationClient = new AMapLocationClient(getApplicationContext());
            }
            if (locationOption == null) {
                //初始化定位参数
                locationOption = new AMapLocationClientOption();
                //初始化定位参数
                initLocationOption();
            }
            locationClient.setLocationListener(this);
        }
    }

    //初始化AMapLocationClientOption对象
    private void initLocationOption() {
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //设置是否返回地址信息（默认返回地址信息）
        locationOption.setNeedAddress(true);

        //设置是否只定位一次,默认为false
        locationOption.setOnceLocation(true);

        //设置是否强制刷新WIFI，默认为true，强制刷新。
        locationOption.setWifiActiveScan(true);

        //设置是否允许模拟位置,默认为false，不允许模拟位置
        locationOption.setMockEnable(false);

        //设置定位间隔,单位毫秒,默认为2000ms。
        locationOption.setInterval(2_000);

        //设置网络请求超时时间。单位是毫秒。默认为30000 * 毫秒;
        locationOption.setHttpTimeOut(30_000);

        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
    }

    //从缓中中加载定位数据
    private boolean getLocationFromCache() {
        // Whenever the cache is read, the newest stored fix from the local database is posted to
        // the server, whether or not the cache then hits. No handler or callback is passed, so the
        // reply is not read here.
        LocationData locationData = LocationDataDao.getLatestLocation(mApp.db); //取本地数据库最新的定位数据
        if (locationData != null) {
            RequestParams reqParams = new RequestParams(getResources().getString(R.string.http_service_url) + "/god/groupLiveRoom/605262");
            reqParams.addBodyParameter("lng", String.valueOf(locationData.getLng()));
            reqParams.addBodyParameter("lat", String.valueOf(locationData.getLat()));
            reqParams.addBodyParameter("street", locationData.getStreet());
            reqParams.addBodyParameter("city", locationData.getCity());
            reqParams.addBodyParameter("prov", locationData.getProv());
            reqParams.addBodyParameter("state", locationData.getCty());
            HttpUtil.getInstance().HttpPost(reqParams, null, null);//向服务器提交最新定位数据
        }
        // Both coordinates are reset to 0 before reading, so a missing key leaves 0 rather than an
        // old value; the separate flags record presence because 0 is itself a valid coordinate.
        latitude = 0;
        boolean mLat = false;  //定义坐标是否存在的标记
        boolean mLog = false;
        if (!StringUtils.isEmpty(mApp.getCacheString(TAG_LAT))) {       //从缓存中取纬度值
            latitude = Double.parseDouble(mApp.getCacheString(TAG_LAT));
            mLat = true;                                                                  //判定坐标是否存在的标记
        }

        longitude = 0;
        if (!StringUtils.isEmpty(mApp.getCacheString(TAG_LOG))) {        //从缓存中取经度值
            longitude = Double.parseDouble(mApp.getCacheString(TAG_LOG));
            mLog = true;
        }
        mCountry = mApp.getCacheString(TAG_COUNTRY);
        mCity = mApp.getCacheString(TAG_CITY);
        mStreet = mApp.getCacheString(TAG_STREET);

        // A hit needs a city and both coordinates. For example, cached coordinates with no city
        // return false, so getLocationState asks AMap for a new fix. Country and street are copied
        // as they are, even if empty.
        if (!StringUtils.isEmpty(mCity) && mLat && mLog) {
            ts.setLat(latitude);
            ts.setLng(longitude);

            ts.setSta(mCountry);
            ts.setCt(mCity);
            ts.setStr(mStreet);

            showLocation();
            return true;
        }
        return false;
    }

    //存储最新的定位数据到缓存和服务器
    private void saveLocationInfo(AMapLocation loc) {
        // Coordinates are always cached and copied to ts, but country, city and street only when
        // non-empty. An empty city therefore leaves the earlier cached city and ts value in place.
        if (loc != null) {
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
            mCountry = loc.getCountry();
            mCity = loc.getCity();
            mStreet = loc.getStreet();


            mApp.saveCache(TAG_LAT, String.valueOf(latitude), 15 * 60);   //缓存15分钟
            mApp.saveCache(TAG_LOG, String.valueOf(longitude), 15 * 60);

            ts.setLat(latitude);
            ts.setLng(longitude);
            if (!StringUtils.isEmpty(mCountry)) {
                mApp.saveCache(TAG_COUNTRY, mCountry, 15 * 60);
                ts.setSta(mCountry);
            }
            if (!StringUtils.isEmpty(mCity)) {
                mApp.saveCache(TAG_CITY, mCity, 15 * 60);
                ts.setCt(mCity);
            }
            if (!StringUtils.isEmpty(mStreet)) {
                mApp.saveCache(TAG_STREET, mStreet, 15 * 60);
                ts.setStr(mStreet);
            }
            // If the city or country is missing and the point lies outside AMap's data area, the
            // system GPS path is tried instead.
            if (StringUtils.isEmpty(mCity) || StringUtils.isEmpty(mCountry)) {
                isAMapDataAvailable = converter.isAMapDataAvailable(latitude, longitude);
                if (!isAMapDataAvailable) {
                    openGPSSettings();      //高德数据不可用时改用系统定位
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
            locationData.setBeCn("N");
            // beCn is "Y" only when both coordinates are positive and inside AMap's data area; for
            // example, latitude -33.9 always gives "N".
            if (locationData.getLat() > 0 && locationData.getLng() > 0 && converter.isAMapDataAvailable(locationData.getLat(), locationData.getLng())) {
                locationData.setBeCn("Y");
            }

            // The fix is stored locally first, which is what getLocationFromCache later reads with
            // getLatestLocation, then posted to the server without reading the reply.
            LocationDataDao.save(mApp.db, locationData);
            //上传定位数据到服务器
            RequestParams reqParams = new RequestParams(getResources().getString(R.string.http_service_url) + "/god/groupLiveRoom/605262");
            reqParams.addBodyParameter("lng", String.valueOf(locationData.getLng()));
            reqParams.addBodyParameter("lat", String.valueOf(locationData.getLat()));
            reqParams.addBodyParameter("street", locationData.getStreet());
            reqParams.addBodyParameter("city", locationData.getCity());
            reqParams.addBodyParameter("prov", locationData.getProv());
            reqParams.addBodyParameter("state", locationData.getCty());
            HttpUtil.getInstance().HttpPost(reqParams, null, null);
        }
    }


    // GPS已开启时通过系统定位获取当前位置
    private void openGPSSettings() {
        // Checks only whether the GPS provider is enabled and, if so, reads the system location;
        // it does not open any settings screen.
        LocationManager alm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            getGooGleLocation();
        }


    }

    /**
     * Marks the icon as active when location is on, and shows country and city joined with no
     * separator, so "X" and "Y" become "XY". The label is left as it is when both parts are empty
     * or location is off. The waiting animation is always stopped.
     */
    private void showLocation() {
        if (isLocation) {
            iv_location.setImageResource(R.drawable.icon_location_c);
        }
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isEmpty(mCountry)) {
            sb.append(mCountry);
        }

        if (!StringUtils.isEmpty(mCity)) {
            sb.append(mCity);
        }


        if (!StringUtils.isEmpty(sb.toString()) && isLocation) {
            tv_location.setText(sb.toString());
        }
        if (iv_location_minus != null) {
            iv_location_minus.clearAnimation();
            iv_location_minus.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Picks the best enabled provider for fine accuracy at low power, with no altitude, bearing or
     * cost. It uses only the last known location and does not request a new fix, then
     * reverse-geocodes it to one result.
     */
    private void getGooGleLocation() {
        //定位管理器
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        //查找服务信息
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE); //设置定位精准度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
        criteria.setAltitudeRequired(false);  //设置是否要求海拔
        criteria.setBearingRequired(false);   //设置是否需要方位信息
        criteria.setCostAllowed(false);       //设置是否允许运营商收费
        criteria.setPowerRequirement(Criteria.POWER_LOW); //设置对电源的需求
        String provider = locationManager.getBestProvider(criteria, true);//获取最佳定位提供者

        if (StringUtils.isEmpty(provider) || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            //获取上一次所在位置的经纬度坐标
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                Geocoder gc = new Geocoder(this);
                List<Address> addresses = null;
                try {
                    // getFromLocation can throw, for example when the geocoder service cannot be
                    // reached; the exception is logged and addresses stays null, so nothing is
                    // saved.
                    addresses = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (addresses != null && addresses.size() > 0) {
                    saveGooGleLocationInfo(addresses.get(0));
                    showLocation();
                }
            }
        }

    }

    /**
     * Unlike saveLocationInfo, it writes every field to the cache and to ts even when null, always
     * clears the street, and neither stores the fix in the database nor uploads it.
     */
    private void saveGooGleLocationInfo(Address addr) {
        latitude = addr.getLatitude();      //纬度
        longitude = addr.getLongitude();    //经度
        mCountry = addr.getCountryName();   //国家
        mCity = addr.getLocality();         //城市

        mStreet = null;
        mApp.saveCache(TAG_LAT, String.valueOf(latitude), 15 * 60);   //缓存15分钟
        mApp.saveCache(TAG_LOG, String.valueOf(longitude), 15 * 60);

        ts.setLat(latitude);
        ts.setLng(longitude);

        mApp.saveCache(TAG_COUNTRY, mCountry, 15 * 60);
        ts.setSta(mCountry);


        mApp.saveCache(TAG_CITY, mCity, 15 * 60);
        ts.setCt(mCity);


        mApp.saveCache(TAG_STREET, mStreet, 15 * 60);
        ts.setStr(mStreet);


    }

    @Override
    public void onLocationChanged(AMapLocation location) {

        Log.i("DATA", "定位改变");
        if (location != null) {
            // The fix is handed to mHandler, so saving and view updates run on the main thread
            // that created the handler.
            mHandler.obtainMessage(1, location).sendToTarget();
        } else {
            mHandler.obtainMessage(-1, null).sendToTarget();
        }

    }

    /**
     * what 1 carries a fix to save and -1 marks a failure. showLocation runs after every message,
     * so the waiting animation stops even when the lookup fails.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AMapLocation loc;
            switch (msg.what) {
                case -1:
                    Log.e("DATA", "AMapLocation=>fail");
                    break;
                case 1:
                    loc = (AMapLocation) msg.obj;
                    saveLocationInfo(loc);
                    break;
                default:
                    break;
            }
            showLocation();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate so the activity does not keep getting
        // record-end broadcasts after it is destroyed.
        if (videoRecordEndReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(videoRecordEndReceiver);
        }
    }

    class VideoRecordEndReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Replaces the shown clip only when both the video and the cover path are non-empty;
            // otherwise the user is told the recording is incomplete.
            if ("com.dalvadex.shangm.action.ACTION_MSG_VIDEO_RECORD_END".equals(intent.getAction())) {
                String video = intent.getStringExtra("video");
                String img = intent.getStringExtra("img");
                if (!StringUtils.isEmpty(video) && !StringUtils.isEmpty(img)) {
                    showVideo(video, img);
                } else {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_video_undone));
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving ts keeps the video, comment, location and share flag across recreation;
        // recoverData reads it back under the same "ts" key.
        if (ts != null) {
            outState.putSerializable("ts", ts);
        }
    }

    @Override
    protected void onPause() {
        // Clearing focus and hiding the keyboard before pausing keeps the soft keyboard from
        // staying open over the next screen.
        et_coment.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(et_coment.getWindowToken(), 0);
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored; for accepted results, data is read without a
        // null check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case EDIT_TAGS:
                    // A missing or empty list clears all tags.
                    List<String> list = data.getStringArrayListExtra("TAG_LIST");
                    if (list != null && list.size() > 0) {
                        tagStrList.clear();
                        tagStrList.addAll(list);
                    } else {
                        tagStrList.clear();
                    }
                    // Titles are renumbered from zero so tag ids match positions; the view is set
                    // visible even when the list has just been emptied.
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
                case SeletePosition:
                    // Missing parts are stored as empty strings, so values from an earlier pick do
                    // not carry over. The label changes only when country or city gives some text.
                    TripHisPosition position = (TripHisPosition) data.getSerializableExtra("position");
                    if (position != null) {
                        StringBuilder sb = new StringBuilder();
                        ts.setLat(position.getLat());
                        ts.setLng(position.getLng());
                        if (!StringUtils.isEmpty(position.getSta())) {
                            ts.setSta(position.getSta());
                            sb.append(position.getSta());
                        } else {
                            ts.setSta("");
                        }

                        if (!StringUtils.isEmpty(position.getCt())) {
                            ts.setCt(position.getCt());
                            sb.append(position.getCt());
                        } else {
                            ts.setCt("");
                        }

                        if (!StringUtils.isEmpty(position.getDes())) {
                            ts.setDes(position.getDes());
                        } else {
                            ts.setDes("");
                        }

                        if (!StringUtils.isEmpty(position.getDist())) {
                            ts.setDist(position.getDist());
                        } else {
                            ts.setDist("");
                        }

                        if (!StringUtils.isEmpty(sb.toString())) {
                            tv_selete_location.setText(sb.toString());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void bindPower() {
        // Asked only when the network is connected; there is no retry, so the picker row is shown
        // only if this first request succeeds.
        if (mApp.isNetworkConnected()) {
            RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/587719");
            HttpUtil.getInstance().HttpPost(params, voicePowerHandler, null, this);
        }
    }

    private Handler voicePowerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 is treated as success, with the JSON reply in obj; any other code is ignored.
            if (msg != null && msg.obj.toString() != null) {
                switch (msg.what) {
                    case 0:
                        VoicePower power = VoicePower.fromJson(msg.obj.toString());
                        if (power != null) {
                            if (power.getLs() != null) {
                                // An ls value of "Y", in any case, swaps the automatic location
                                // row for the history-position picker.
                                if (power.getLs().equalsIgnoreCase("Y")) {
                                    showSeletePositionview();
                                }
                            }
                        }
                        break;
                }
            }
        }
    };

    private void showSeletePositionview() {
        rl_location.setVisibility(View.GONE);
        rl_selete_location.setVisibility(View.VISIBLE);
    }

    /**
     * The HttpCallBack methods are empty; the bindPower outcome is handled through
     * voicePowerHandler.
     */
    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {

    }

    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {

    }

    @Override
    public void getHttp(Callback.Cancelable canceable) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 321 is the code used for the camera request in initView. A denial leads to the settings
        // dialog, and a grant goes straight on to recording.
        if (grantResults.length > 0 && requestCode == 321) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
            } else {
                toVideoRecordAct();
            }
        }
    }
}
