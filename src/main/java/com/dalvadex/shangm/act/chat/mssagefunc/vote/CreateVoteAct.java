/*
 * Collects a vote title, two to five option texts, up to three pictures, an end time, a vote mode
 * and a publish range, then submits them to the server. Pictures come from the camera or an in-app
 * album picker. dealWithBmp shrinks or copies them into PHOTO_DIR and records them in psImgUrls,
 * which resetPicGridView mirrors into imgUrl for the grid. On publish the form is validated and
 * existing picture files are uploaded to OSS from a worker thread. OssSucessHandler counts
 * successes in sImg until the batch is done, then commitToServer posts the form. commitVoteHandler
 * routes the reply to payment, to a follow-up group post through sendVoteToGroup, or to the user's
 * vote list, while MyReceive applies publish range and vote mode choices broadcast by child
 * screens.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.vote;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.pay.PaymentChannelAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.act.view.MyGridView;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.pay.Payment;
import com.dalvadex.shangm.utils.BitmapUtil;
import com.dalvadex.shangm.utils.CameraUtil;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.abs.DateSelectCallBack;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 发起投票
 */
@SuppressLint("HandlerLeak")
public class CreateVoteAct extends BaseAct implements HttpUtil.HttpCallBack {
    public static final String TAG = "CreateVoteAct";
    /**
     * Request codes for startActivityForResult. onActivityResult matches on them, and dealWithBmp
     * uses them to decide whether a small file is used in place or copied.
     */
    public static final int AlBUM_WITH_DATA_CUSTOM = 3056;
    public static final int CAMERA_WITH_DATA = 3054;
    public static final int ONE = 1;
    /**
     * M and S are the values sent as vt for vote mode, and F and C the values sent as rtype for
     * publish range; showData and MyReceive assign them.
     */
    public static final String M = "M";
    public static final String S = "S";
    public static final String F = "F";
    public static final String C = "C";

    /**
     * Also limits the album picker to MAX_IMG minus the pictures already chosen, and
     * resetPicGridView shows the empty add slot only while fewer than this many are listed.
     */
    public static final int MAX_IMG = 3;//最多发多少张图片
    /**
     * Camera shots and every resized or copied picture are written here; the directory is created
     * on demand before the camera or album is opened.
     */
    private static final File PHOTO_DIR = new File(Const.IMG_SAVE_PATH);
    /**
     * Counts taps on the add-option button, cycling 1, 2, 3 and then back to 0; being static, its
     * value is kept across instances of this activity.
     */
    private static int count = 0;

    /**
     * Publish range sent as rtype, F by default and set again by showData and the publish
     * broadcast.
     */
    private String rType = "F";
    /**
     * Grid contents: the chosen picture paths, plus an empty string as the add slot while there is
     * room for more.
     */
    private List<String> imgUrl = new ArrayList<String>();
    /**
     * Local paths of chosen pictures in selection order; these files are uploaded, and their file
     * names form the igs parameter.
     */
    public List<String> psImgUrls = new ArrayList<String>();
    List<String> cFirstImgs = new ArrayList<String>();

    private ImageView iv_left;
    private TextView tv_title;
    private ImageView iv_right;
    private TextView tv_right;

    /**
     * Raw "type" extra from the vote type broadcast, parsed into typeId.
     */
    private String pubType;

    VoteGrideAdapter adapter;
    private MyGridView gv_image;
    private EditText et_vote_content;

    private RelativeLayout rl_mine_vote_option3;
    private RelativeLayout rl_mine_vote_option4;
    private RelativeLayout rl_mine_vote_option5;

    private AlertDialog myDialog;
    private LinearLayout ll_vote_publish_sy;
    private LinearLayout ll_vote_type;
    private LinearLayout ll_vote_end_time;
    private TextView tv_increate_options;
    private ImageView iv_option_del3;
    private ImageView iv_option_del4;
    private ImageView iv_option_del5;

    private View view3;
    private View view4;
    private View view5;
    private EditText et_vote_option1;
    private EditText et_vote_option2;
    private EditText et_vote_option3;
    private EditText et_vote_option4;
    private EditText et_vote_option5;

    private TextView tv_photograph;
    private TextView tv_album;
    private TextView tv_return;
    private TextView tv_nike;
    private TextView tv_vote_now_time;
    private TextView tv_vote_only;

    /**
     * Title text, refreshed on every edit of et_vote_content; publishing is refused while it is
     * empty.
     */
    private String message;

    private String pubContent;
    /**
     * End time sent as ot; it starts as now plus 24 hours in "yyyy-MM-dd HH:mm" and is replaced by
     * dateCallBack when the user picks a date.
     */
    private String endTime;

    /**
     * Holds the camera target file until the result returns; dealWithBmp then reuses it as it
     * walks the picked paths.
     */
    private File mCurrentPhotoFile;
    /**
     * Scaled bitmap for a large picture, recycled as soon as it has been saved to a new file.
     */
    public Bitmap pickupBitmap;
    /**
     * Number of OSS uploads in the current batch that have succeeded; sendDataOSSRunnable resets
     * it to 0 before starting.
     */
    private int sImg = 0;
    private String http_url;
    private boolean isLoading = false;
    /**
     * Handle of the in-flight HTTP request, supplied by getHttp and cancelled by OssErrorHandler.
     */
    org.xutils.common.Callback.Cancelable canceable;
    /**
     * Both response handlers check this, and while it is true they ignore every reply and leave
     * the progress dialog alone.
     */
    private boolean isStop = false;

    private EditText edit;

    /**
     * The five option fields in display order; mTextWatcher joins them in this order.
     */
    private ArrayList<EditText> mEditList = new ArrayList<EditText>();
    /**
     * Joined option string sent as option, rebuilt from scratch by mTextWatcher after each option
     * edit.
     */
    private StringBuffer sb;
    /**
     * Vote mode sent as vt: S when typeId is 1, otherwise M.
     */
    private String voteType = "S";
    /**
     * Current vote mode choice, 1 for S; it is passed to VoteTypeAct as text so the picker opens
     * on the current choice.
     */
    private int typeId = 1;

    /**
     * Group number from the launching intent; sendVoteToGroup posts it together with mid.
     */
    private String gno;
    /**
     * Id taken from the submit reply when the vote is to be forwarded to a group.
     */
    private String mid;

    /**
     * Launch extra; when it equals the send-to-group action string, a submit reply that asks for
     * no payment continues with sendVoteToGroup.
     */
    private String bcType;
    /**
     * Registered in initView and unregistered in onDestroy.
     */
    MyReceive myReceiver;

    //选项长度监听
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // Appends each field in order and adds "##" after a field only when that field is
        // non-empty and is not the last one. For example, "A", "B" and three empty fields give
        // "A##B##", while "A", "B", "", "" and "C" give "A##B##C".
        @Override
        public void afterTextChanged(Editable s) {

            // A fresh buffer each time, so text from earlier edits is not carried over.
            sb = new StringBuffer();

            for (int i = 0; i < mEditList.size(); i++) {
                sb = sb.append(mEditList.get(i).getText().toString());

                if (i < mEditList.size() - 1) {

                    if (mEditList.get(i).getText().toString().length() > 0) {
                        sb = sb.append("##");
                    }

                }

            }

        }
    };
    /**
     * Both handlers are created on the UI thread while the activity is constructed, so OSS
     * callbacks that post to them get their UI work back onto that thread.
     */
    public Handler ossSuccessHandler = new OssSucessHandler();

    public Handler ossErrorHandler = new OssErrorHandler();

    DateSelectCallBack dateCallBack = new DateSelectCallBack() {
        @Override
        public void setectDate(Date date) {
            // A null date leaves the shown time and endTime unchanged; if formatting throws, the
            // exception is logged and neither is updated.
            if (date != null) {
                try {
                    tv_vote_now_time.setText(FormatUitl.getDate_YYYYMMDDHHMM(date));
                    endTime = FormatUitl.getDate_YYYYMMDDHHMM(date);
                } catch (ParseException e) {
                    Log.e("DATA", e.getMessage(), e);
                }
            }
        }
    };

    //发起群组投票再发送
    private Handler commitVoteHandler = new Handler() {
        // what 0 carries a reply body parsed as Payment, and what 1 is handed to handleSyMessage.
        // The progress dialog is dismissed after any message unless isStop is set, including one
        // with a null obj.
        @Override
        public void handleMessage(Message msg) {
            if (!isStop) {
                if (msg.obj != null) {
                    Log.i("DATA", "commitVoteHandler==>" + msg.obj.toString());
                    switch (msg.what) {
                        case 0:
                            Payment result = Payment.fromJson(msg.obj.toString());
                            // Error "0" means the vote needs payment, so the parsed Payment is
                            // passed to the payment screen and this screen closes.
                            if ("0".equals(result.getError())) {
                                Intent intent = new Intent(mContext, PaymentChannelAct.class);
                                intent.putExtra("payData", result);
                                startActivity(intent);
                                finish();
                            } else if ("-1".equals(result.getError())) {
                                DialogUtils.showMessage(mContext, getString(R.string.lb_submit_fail));
                            } else if ("com.dalvadex.shangm.action.ACTION_SEND_MSG_VOTE_TO_PERSON_OR_GROPU".equals(bcType)) {
                                mid = result.getMid();

                                sendVoteToGroup();
                            } else {
                                Intent i = new Intent(mContext, MyCallVoteAct.class);
                                startActivity(i);
                                finish();
                            }

                            break;
                        case 1:
                            handleSyMessage(msg.obj);
                            break;
                        default:
                            break;
                    }
                }

                DialogUtils.disProgress();
            }
        }
    };

    // 发起投票发送到群
    private Handler sendVoteToGroupHandler = new Handler() {
        // On error "0" the returned GMsg is broadcast locally, together with a second broadcast
        // whose action is the group prefix followed by the group number, so only receivers for
        // that group match. Error "-2" shows a not-shareable message and closes the screen, while
        // "-1" keeps it open for another try.
        @Override
        public void handleMessage(Message msg) {
            if (!isStop) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            GMsg result = GMsg.fromJson(msg.obj.toString());
                            if ("0".equals(result.getError())) {
                                Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_SEND_MSG_VOTE_TO_PERSON_OR_GROPU");
                                intent.putExtra("msg", result);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                                        intent);
                                Intent newIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_TO_KF_ACT" + result.getGno());
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(newIntent);
                                finish();
                            } else if ("-1".equals(result.getError())) {
                                DialogUtils.showMessage(mContext, getString(R.string.lb_submit_fail));
                            } else if ("-2".equals(result.getError())) {
                                DialogUtils.showMessage(mContext, getString(R.string.lb_goods_un_share));
                                finish();
                            }
                            break;
                        case 1:
                            handleSyMessage(msg.obj);
                            break;
                        default:
                            break;
                    }
                }

                DialogUtils.disProgress();
            }
        }
    };

    /**
     * ********数据加载进度框***********
     */
    MyProgressDialog progressDialog;

    //OSS上传任务
    OSSAsyncTask ossTask;

    /**
     * ********网络访问***********
     */
    RequestParams params;

    /**
     * One instance serves all three delete icons and switches on the view id.
     */
    TabOnClickListener tabOnClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, because Android refuses window
        // features once content has been added.
        super.onCreate(savedInstanceState);
        //设置无标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //绑定布局
        setContentView(R.layout.act_mine_publish_vote);
        // Base URL shared by the submit and group-post endpoints.
        http_url = getString(R.string.http_service_url);

        bcType = getIntent().getStringExtra("bcType");
        gno = getIntent().getStringExtra("gno");
        initView();
    }

    public void initView() {
        // The receiver is registered before any child screen is opened, so range and mode choices
        // broadcast by those screens reach this activity.
        myReceiver = new MyReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalvadex.shangm.action.ACTION_VOTE_PUBLIDH_TO");
        filter.addAction("com.dalvadex.shangm.action.ACTION_VOTE_TYPE");
        filter.setPriority(Integer.MAX_VALUE);
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, filter);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.GONE);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        super.initView(getString(R.string.lb_trip_vote_title), tv_title, iv_left, null,
                this);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.lb_mine_vote_public));
        tv_right.setTextColor(getResources().getColor(R.color.color_3d4245));
        et_vote_content = (EditText) findViewById(R.id.et_vote_content);//发布投票的标题
        rl_mine_vote_option3 = (RelativeLayout) findViewById(R.id.rl_mine_vote_option3);//选项3
        rl_mine_vote_option4 = (RelativeLayout) findViewById(R.id.rl_mine_vote_option4);//选项4
        rl_mine_vote_option5 = (RelativeLayout) findViewById(R.id.rl_mine_vote_option5);//选项5

        ll_vote_publish_sy = (LinearLayout) findViewById(R.id.ll_vote_publish_sy);//公开范围选项
        ll_vote_type = (LinearLayout) findViewById(R.id.ll_vote_type);//投票模式选项
        ll_vote_end_time = (LinearLayout) findViewById(R.id.ll_vote_end_time); //投票结束时间


        tv_vote_now_time = (TextView) findViewById(R.id.tv_vote_now_time);
        gv_image = (MyGridView) findViewById(R.id.gv_image);

        // resetPicGridView later clears and refills this list in place, then notifies the adapter.
        imgUrl = new ArrayList<>();
        adapter = new VoteGrideAdapter(this, imgUrl,
                ImageUtil.getImageOptionsInstance());
        gv_image.setAdapter(adapter);
        tv_increate_options = (TextView) findViewById(R.id.tv_increate_options);
        iv_option_del3 = (ImageView) findViewById(R.id.iv_option_del3);
        iv_option_del4 = (ImageView) findViewById(R.id.iv_option_del4);
        iv_option_del5 = (ImageView) findViewById(R.id.iv_option_del5);

        view3 = findViewById(R.id.view3);
        view4 = findViewById(R.id.view4);
        view5 = findViewById(R.id.view5);

        et_vote_option1 = (EditText) findViewById(R.id.et_vote_option1);
        et_vote_option2 = (EditText) findViewById(R.id.et_vote_option2);
        et_vote_option3 = (EditText) findViewById(R.id.et_vote_option3);
        et_vote_option4 = (EditText) findViewById(R.id.et_vote_option4);
        et_vote_option5 = (EditText) findViewById(R.id.et_vote_option5);

        // The order of insertion sets the order in which options are joined into sb.
        mEditList.add(et_vote_option1);
        mEditList.add(et_vote_option2);
        mEditList.add(et_vote_option3);
        mEditList.add(et_vote_option4);
        mEditList.add(et_vote_option5);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, so the default end time is one day from now.
        Date curDate = new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000);


        //默认24小时
        String str = formatter.format(curDate);

        if (!StringUtils.isEmpty(str)) {
            tv_vote_now_time.setText(str);
            endTime = str;
        }

        // The same watcher is attached to every option field, so an edit to any of them rebuilds
        // the whole joined string.
        for (int i = 0; i < mEditList.size(); i++) {
            edit = mEditList.get(i);
            edit.addTextChangedListener(mTextWatcher);
        }

        tv_nike = (TextView) findViewById(R.id.tv_nike);
        tv_vote_only = (TextView) findViewById(R.id.tv_vote_only);

        et_vote_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Keeps message in step with the field and moves the cursor to the end after each
                // change.
                message = s.toString();
                et_vote_content.setSelection(s.toString().length());

            }
        });


        /**
         * 发布对象选择
         */
        ll_vote_publish_sy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a request code; the chosen range comes back only through the
                // ACTION_VOTE_PUBLIDH_TO broadcast handled by MyReceive.
                Intent intent = new Intent(mContext, PublicVoteAct.class);
                startActivity(intent);
            }
        });

        /**
         * 投票模式选择
         */

        ll_vote_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VoteTypeAct.class);
                // The answer comes back as an ACTION_VOTE_TYPE broadcast rather than through
                // onActivityResult.
                intent.putExtra("typeId", typeId + "");
                startActivity(intent);
            }
        });


        /**
         * 加项
         */

        tv_increate_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap reveals option 3, second option 4, third option 5. A fourth tap
                // reveals nothing and resets count to 0, so the fifth tap targets option 3 again;
                // deleting a row does not lower count.
                count++;
                if (count == 1) {
                    rl_mine_vote_option3.setVisibility(View.VISIBLE);
                    view3.setVisibility(View.VISIBLE);

                } else if (count == 2) {
                    rl_mine_vote_option4.setVisibility(View.VISIBLE);
                    view4.setVisibility(View.VISIBLE);
                } else if (count == 3) {
                    rl_mine_vote_option5.setVisibility(View.VISIBLE);
                    view5.setVisibility(View.VISIBLE);
                } else {
                    count = 0;
                }
            }
        });

        tabOnClickListener = new TabOnClickListener();
        iv_option_del3.setOnClickListener(tabOnClickListener);
        iv_option_del4.setOnClickListener(tabOnClickListener);
        iv_option_del5.setOnClickListener(tabOnClickListener);


        /**
         * 投票结束时间
         */

        ll_vote_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = null;
                // If the row carries a non-empty tag, it is parsed as the dialog's start date;
                // with no tag or a parse failure the dialog opens at the current time.
                if (v.getTag() != null && !StringUtils.isEmpty(v.getTag().toString())) {
                    try {
                        date = FormatUitl.getDate_YYYY_MM_DD(v.getTag().toString());
                    } catch (ParseException e) {
                        Log.e("DATA", e.getMessage(), e);
                    }
                }
                if (date == null) {
                    date = new Date();
                }
                DateUtil.showDateSelectDialog(mContext, true, true, dateCallBack, date);
            }
        });
        /**
         * 发布投票
         */

        tv_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks run in order: title, at least one picture, options 1 and 2, any visible
                // row among options 3 to 5, then end time. The first failure shows its message and
                // stops; options 4 and 5 reuse the option 3 message.
                if (StringUtils.isEmpty(message)) {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_mine_vote_input_title));
                } else if (psImgUrls.size() == 0) {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_mine_vote_commit_image));
                } else if (StringUtils.isEmpty(et_vote_option1.getText().toString())) {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_mine_vote_commit_option1));
                } else if (StringUtils.isEmpty(et_vote_option2.getText().toString())) {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_mine_vote_commit_option2));
                } else if ((rl_mine_vote_option3.getVisibility() == View.VISIBLE) && (StringUtils.isEmpty(et_vote_option3.getText().toString()))) {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_mine_vote_commit_option3));
                } else if ((rl_mine_vote_option4.getVisibility() == View.VISIBLE) && (StringUtils.isEmpty(et_vote_option4.getText().toString()))) {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_mine_vote_commit_option3));
                } else if ((rl_mine_vote_option5.getVisibility() == View.VISIBLE) && (StringUtils.isEmpty(et_vote_option5.getText().toString()))) {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_mine_vote_commit_option3));
                } else if (StringUtils.isEmpty(endTime)) {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_mine_vote_commit_end_time));
                } else {

                    /**
                     * 检查已选择需要发布的图片是否存在并且可用
                     */
                    List<String> img = new ArrayList<String>();
                    // Keeps only the chosen paths whose files still exist on disk.
                    for (String s : psImgUrls) {
                        File f = new File(s);
                        if (f.exists()) {
                            img.add(s);
                        }
                    }


                    // With at least one file present, a progress dialog is shown and the upload
                    // starts off the UI thread, and the submit follows once every upload succeeds.
                    // Otherwise the form is posted at once.
                    if (img.size() > 0) {
                        DialogUtils.showProgressWithContent(TAG, mContext, getString(R.string.lb_is_loading), false);
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // The thread only hands the upload list to HttpUtil's executor;
                                // the uploads themselves run on that executor and on the OSS SDK.
                                uploadImg();
                            }
                        }).start();
                    } else {
                        commitToServer();
                    }

                }


            }
        });


        showData();

    }


    /**
     * 显示默认的发布范围、投票模式和图片列表
     */

    public void showData() {
        // Resets range to F and mode to S together with their labels.
        tv_nike.setText(getString(R.string.app_name));
        rType = F;
        tv_vote_only.setText(getString(R.string.lb_mine_vote_only));
        voteType = S;
        // At startup the list is empty, so clearing it leaves the grid with just the add slot.
        if (psImgUrls.size() <= 3) {
            psImgUrls.clear();
        }
        resetPicGridView();
        adapter.notifyDataSetChanged();
    }


    /**
     * 刷新设置照片展示列表
     */
    private void resetPicGridView() {
        // Examples: two pictures give [p1, p2, ""], three give [p1, p2, p3], and none gives [""].
        // If psImgUrls ever held more than MAX_IMG paths, the copy step is skipped and the grid
        // shows only [""].
        if (imgUrl == null) {
            imgUrl = new ArrayList<String>();
        }
        imgUrl.clear();

        if (psImgUrls != null && psImgUrls.size() > 0) {
            if (psImgUrls.size() <= MAX_IMG) {
                imgUrl.addAll(psImgUrls.subList(0, psImgUrls.size()));
            }
        }

        if (imgUrl.size() < MAX_IMG) {
            imgUrl.add("");
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除选取展示框中间图片
     */

    public void delPic(int index) {

        // An out-of-range index removes nothing, but the grid is still rebuilt.
        if ((index > -1) && index < psImgUrls.size()) {
            psImgUrls.remove(index);
        }
        resetPicGridView();
    }


    private void uploadImg() {
        // The size of this filtered list is the number of successes OssSucessHandler waits for
        // before it submits.
        List<String> upImg = new ArrayList<String>();
        for (String s : psImgUrls) {
            File f = new File(s);
            if (f.exists()) {
                upImg.add(s);
            }
        }

        HttpUtil.getInstance().getExecutorService().execute(new sendDataOSSRunnable(upImg));

    }


    /**
     * 点击照片时显示对话框Dialog，并判断哪个选框被选中
     */
    public void showGetPhotoDiaolg() {
        // show() runs before the content view is set, because an AlertDialog installs its own
        // layout when first shown and would replace a layout set earlier.
        myDialog = new AlertDialog.Builder(mContext).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_photograph);
        // A ColorDrawable of 0 is fully transparent, so only the custom layout is visible.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        tv_photograph = (TextView) myDialog.getWindow().findViewById(R.id.tv_photograph);
        tv_album = (TextView) myDialog.getWindow().findViewById(R.id.tv_album);
        tv_return = (TextView) myDialog.getWindow().findViewById(R.id.tv_return);
        myDialog.setCanceledOnTouchOutside(true);
        tv_photograph.setOnClickListener(new AlertDialogOnClickListener());
        tv_album.setOnClickListener(new AlertDialogOnClickListener());
        tv_return.setOnClickListener(new AlertDialogOnClickListener());


    }

    class AlertDialogOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The camera and album entries start their picker before dismissing; the return entry
            // only dismisses.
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
            }

        }

    }

    /**
     * 用相机拍摄作为图片来源
     */
    private void doPickPhotoFromCamera() {

        //相机权限判断
        if (!PermissionUtils.hasCanRecordVideo(mContext)) {
            // Without the camera permission, API 23+ asks for it with request code 321 and older
            // versions show the settings dialog. No photo is taken either way, and
            // onRequestPermissionsResult does not retry, so the user has to tap again.
            if (Build.VERSION.SDK_INT >= 23) {
                String[] permissions = new String[]{Manifest.permission.CAMERA};
                requestPermissions(permissions, 321);
            } else {
                toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
            }
        } else {
            // The capture file lives on external storage, so nothing is attempted unless that
            // storage is mounted.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                try {
                    if (PHOTO_DIR != null && !PHOTO_DIR.exists()) {
                        PHOTO_DIR.mkdirs();
                    }
                    // Each capture gets its own empty file, made writable by everyone so the
                    // camera app can write into it.
                    mCurrentPhotoFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());// 用当前时间给取得的图片命名
                    if (!mCurrentPhotoFile.exists()) {
                        mCurrentPhotoFile.createNewFile();//创建文件
                    }
                    mCurrentPhotoFile.setWritable(true, false);

                    Uri uri;
                    if (android.os.Build.VERSION.SDK_INT >= 24) {
                        uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", mCurrentPhotoFile);
                    } else {
                        uri = Uri.fromFile(mCurrentPhotoFile);
                    }
                    final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The result returns to onActivityResult as CAMERA_WITH_DATA, which reads the
                    // photo from mCurrentPhotoFile.
                    startActivityForResult(intent, CAMERA_WITH_DATA);// 用户点击了从相机获取
                } catch (Exception e) {
                    Log.e("DATA", e.getMessage(), e);
                    // The path error is reported only when read permission is held.
                    if (MyAlbumAct.checkReadPermissions(this)) {
                        DialogUtils.showMessage(mContext, getString(R.string.msg_create_path_fail));
                    }

                }

            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_not_enough_space));
            }
        }
    }


    /**
     * 从本地相册获取一张照片做为图片来源
     */
    private void doPickPhotoFromAlbum() {

        if (!MyAlbumAct.checkReadPermissions(this)) {
            // On API 23+ both storage permissions are requested under code 2; the picker is not
            // opened until the user taps again.
            if (Build.VERSION.SDK_INT >= 23) {
                //动态权限申请
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                requestPermissions(permissions, 2);
            } else {
                toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
            }
        } else {
            try {
                if (PHOTO_DIR != null && !PHOTO_DIR.exists()) {
                    PHOTO_DIR.mkdirs();
                }
                final Intent intent = new Intent(mContext, MyAlbumAct.class);
                // Passes the remaining room; with one picture already chosen, for example, the
                // album allows at most two more.
                intent.putExtra("ALBUM_MAX_PIC", (MAX_IMG - psImgUrls.size()));
                startActivityForResult(intent, AlBUM_WITH_DATA_CUSTOM);// 用户点击了从相册获取
            } catch (Exception e) {
                Log.e("DATA", e.getMessage(), e);
                DialogUtils.showMessage(mContext, getString(R.string.msg_photograph_unload_photo));
            }
        }


    }

    /**
     * 当选择相机或相册完成后所执行的操作
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 检查一些状态码的合法性
        if (resultCode != RESULT_OK) {
            // Cancelled or failed results are ignored for both camera and album.
            return;
        }
        List<String> urls = new ArrayList<String>();
        switch (requestCode) {
            case CAMERA_WITH_DATA:
                try {
                    // mCurrentPhotoFile was set just before the camera launched; without it there
                    // is nothing to read.
                    if (mCurrentPhotoFile == null) {
                        DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                        break;
                    } else if (!StringUtils.isEmpty(mCurrentPhotoFile.getAbsolutePath())) {
                        urls.add(mCurrentPhotoFile.getAbsolutePath());
                        dealWithBmp(urls, CAMERA_WITH_DATA);
                    } else {
                        DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                        break;
                    }
                } catch (Exception e1) {
                    Log.e("DATA", "camera=>" + e1.getMessage(), e1);
                    DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                }
                break;
            case AlBUM_WITH_DATA_CUSTOM:
                if (data != null) {
                    try {
                        // The album screen returns the picked paths under "IMG_LIST"; an album
                        // result with null data is ignored.
                        List<String> imgs = data.getStringArrayListExtra("IMG_LIST");
                        if (imgs != null && imgs.size() > 0) {
                            dealWithBmp(imgs, AlBUM_WITH_DATA_CUSTOM);
                        } else {
                            DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                        }
                    } catch (Exception e) {
                        Log.e("DATA", "album=>" + e.getMessage(), e);
                        DialogUtils.showMessage(mContext, getString(R.string.msg_non_photo));
                    }
                }

                break;
            default:
                break;
        }

    }


    /**
     * Skips missing paths. A file over 100 * 1024 = 102,400 bytes is decoded through BitmapUtil
     * with 600 and saved as a new file in PHOTO_DIR. A smaller camera shot is used where it is,
     * and a smaller album picture is copied into PHOTO_DIR. For example, a 250 KB album picture
     * gets a new resized file and an 80 KB one a plain copy. Exceptions from the helpers reach
     * onActivityResult.
     */
    public void dealWithBmp(List<String> paths, int ROLE_SET_PHOTO_PIC) throws Exception {
        List<String> urls = new ArrayList<String>();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            mCurrentPhotoFile = new File(path);
            if (mCurrentPhotoFile.exists()) {

                if (mCurrentPhotoFile.length() > 100 * 1024) {
                    pickupBitmap = BitmapUtil.resizeAndRotateImage(path, 600);
                    if (CAMERA_WITH_DATA == ROLE_SET_PHOTO_PIC) {
                        File newFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());
                        CameraUtil.saveBitmap(newFile.getAbsolutePath(), pickupBitmap);
                        urls.add(newFile.getAbsolutePath());
                    } else if (AlBUM_WITH_DATA_CUSTOM == ROLE_SET_PHOTO_PIC) {
                        File newFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());
                        CameraUtil.saveBitmap(newFile.getAbsolutePath(), pickupBitmap);
                        urls.add(newFile.getAbsolutePath());
                    }
                    // Frees the bitmap's pixel memory once it has been written to disk.
                    if (pickupBitmap != null && !pickupBitmap.isRecycled()) {
                        pickupBitmap.recycle();
                    }
                } else {
                    if (CAMERA_WITH_DATA == ROLE_SET_PHOTO_PIC) {
                        urls.add(mCurrentPhotoFile.getAbsolutePath());
                    } else if (AlBUM_WITH_DATA_CUSTOM == ROLE_SET_PHOTO_PIC) {
                        File newFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());
                        org.xutils.common.util.FileUtil.copy(mCurrentPhotoFile.getAbsolutePath(), newFile.getAbsolutePath());
                        urls.add(newFile.getAbsolutePath());
                    }
                }
            }
        }

        addPicToShow(urls);
    }


    /**
     * Empty paths are dropped; the rest are appended after the existing pictures, and the grid is
     * rebuilt.
     */
    private void addPicToShow(List<String> urls) {
        if (urls != null && urls.size() > 0) {
            for (String url : urls) {
                if (!StringUtils.isEmpty(url)) {
                    psImgUrls.add(url);
                }
            }
        }
        resetPicGridView();
    }


    /**
     * Joins file names rather than full paths, with "##" between them, matching the OSS object
     * keys set in sendDataOSSRunnable. For example, /d/a.jpg and /d/b.jpg give "a.jpg##b.jpg", and
     * an empty list gives "".
     */
    private String getImgPath() {
        StringBuilder sb = new StringBuilder();
        int size = psImgUrls.size();
        for (int i = 0; i < size; i++) {
            File file = new File(psImgUrls.get(i));
            sb.append(file.getName());
            if (i < size - 1) {
                sb.append("##");
            }
        }
        return sb.toString();
    }


    /**
     * Reached either directly from the publish button or from OssSucessHandler on the UI thread.
     * The reply goes to commitVoteHandler, with this activity as the HTTP callback; when there is
     * no network, only a message is shown.
     */
    public void commitToServer() {

        if (mApp.isNetworkConnected()) {
            //put提交数据
            params = new RequestParams(http_url + "/god/order/v2/psv");

            //图片路径
            params.addBodyParameter("igs", getImgPath());

            //投票标题
            params.addBodyParameter("title", message);

            //投票选项内容
            params.addBodyParameter("option", sb.toString());
            //投票模式 S单选模式|M多选模式
            params.addBodyParameter("vt", voteType);
            //投票结束时间
            params.addBodyParameter("ot", endTime);
            //发布范围
            params.addBodyParameter("rtype", rType);


            HttpUtil.getInstance().HttpPost(params, commitVoteHandler, null, this);
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    // 群投票发送到群
    public void sendVoteToGroup() {

        // Second step for group votes: posts the group number and the id returned by the submit,
        // with the reply going to sendVoteToGroupHandler.
        if (mApp.isNetworkConnected()) {
            //put提交数据
            params = new RequestParams(http_url + "/god/groupMsg/526091");

            //群组编号
            params.addBodyParameter("gno", gno);
            //投票编号
            params.addBodyParameter("mid", mid);

            HttpUtil.getInstance().HttpPost(params, sendVoteToGroupHandler, null, this);
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }


    /**
     * Any single upload failure ends the batch: the progress dialog is closed, the stored HTTP
     * request and OSS task are cancelled, and a failure dialog is shown. ossTask holds only the
     * most recently started upload.
     */
    class OssErrorHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            isLoading = false;
            DialogUtils.disProgress(TAG);
            progressDialog = null;
            if (canceable != null) {
                canceable.cancel();
                canceable = null;
            }
            if (ossTask != null) {
                ossTask.cancel();
                ossTask = null;
            }
            DialogUtils.ShowConfirmDialog(mContext, getString(R.string.lb_submit_fail));

        }
    }

    /**
     * Every message carries the same upImg list, so the submit fires once, when the success count
     * equals its size; with three pictures, the third success calls commitToServer.
     */
    class OssSucessHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            List<String> upImg = (List<String>) msg.obj;
            sImg++;
            if (upImg != null && sImg == upImg.size()) {
                commitToServer();
            }
        }
    }

    @Override
    public void onFail(RequestParams params, Handler successHandler, RespData data) {
        isLoading = false;
    }

    @Override
    public void onSuccess(RequestParams params, Handler successHandler, RespData data) {
        if (params != null && !StringUtils.isEmpty(params.getUri()) && params.getUri().indexOf("/god/order/v2/psv") > -1) {
            HttpUtil.getInstance().HttpPost(params, successHandler, null);
        }

    }


    @Override
    public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
        this.canceable = canceable;
    }

    /**
     * Clearing the text fires mTextWatcher, so the deleted option drops out of sb, and hiding the
     * row makes validation skip it; count is left unchanged.
     */
    class TabOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_option_del3:
                    et_vote_option3.getText().clear();
                    rl_mine_vote_option3.setVisibility(View.GONE);
                    view3.setVisibility(View.GONE);
                    break;
                case R.id.iv_option_del4:
                    et_vote_option4.getText().clear();
                    rl_mine_vote_option4.setVisibility(View.GONE);
                    view4.setVisibility(View.GONE);
                    break;
                case R.id.iv_option_del5:
                    et_vote_option5.getText().clear();
                    rl_mine_vote_option5.setVisibility(View.GONE);
                    view5.setVisibility(View.GONE);
                    break;
            }

        }

    }


    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initView before the base class tears down.
        if (myReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
        }
        super.onDestroy();
    }

    protected class MyReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A publish extra of 1 selects F with the app name as label; any other number selects
            // C with the all-network label in orange.
            if ("com.dalvadex.shangm.action.ACTION_VOTE_PUBLIDH_TO".equals(intent.getAction())) {
                pubContent = intent.getStringExtra("publish");
                int publishType = Integer.parseInt(pubContent);
                if (!StringUtils.isEmpty(pubContent)) {
                    if (publishType == 1) {
                        tv_nike.setText(getString(R.string.app_name));
                        rType = F;
                    } else {
                        tv_nike.setText(getString(R.string.lb_mine_vote_all_net));
                        tv_nike.setTextColor(mContext.getResources().getColor(R.color.color_f88f1a));
                        rType = C;
                    }

                }
            }
            // A type extra of 1 selects S; any other number selects M. typeId is kept so the next
            // VoteTypeAct launch receives the current choice.
            if ("com.dalvadex.shangm.action.ACTION_VOTE_TYPE".equals(intent.getAction())) {
                pubType = intent.getStringExtra("type");
                typeId = Integer.parseInt(pubType);
                if (!StringUtils.isEmpty(pubType)) {
                    if (typeId == 1) {
                        tv_vote_only.setText(getString(R.string.lb_mine_vote_only));
                        voteType = S;
                    } else {
                        tv_vote_only.setText(getString(R.string.lb_mine_vote_more));
                        voteType = M;
                    }
                }
            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which for code 2 is WRITE_EXTERNAL_STORAGE. A denial
        // opens the settings dialog, and a grant does nothing further until the user taps again.
        if (grantResults.length > 0) {
            // 321: 相机权限, 2: 读写存储权限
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

    /**
     * OSS服务器取到数据后,做图片上传
     */
    class sendDataOSSRunnable implements Runnable {
        PutObjectRequest put;
        File file;
        List<String> upImg;

        /**
         * Receives the filtered paths; the same list object is later attached to every success and
         * failure message.
         */
        public sendDataOSSRunnable(List<String> upImg) {
            this.upImg = upImg;
        }

        @Override
        public void run() {
            // Reset here so a new batch counts from zero.
            sImg = 0;
            for (String path : upImg) {
                Log.i("DATA", "sendDataOSSRunnable run");
                file = new File(path);
                // Each object is keyed by the bare file name in the bucket named by
                // oss_bucket_name, so getImgPath can refer to it by the same name.
                put = new PutObjectRequest(mContext.getString(R.string.oss_bucket_name), file.getName(), file.getAbsolutePath());
                put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize,
                                           long totalSize) {

                    }
                });

                // asyncPutObject returns at once, so every upload in the batch starts without
                // waiting for the previous one. The callbacks hand their results to the UI-thread
                // handlers rather than touching views directly.
                ossTask = mApp.oss.asyncPutObject(put,
                        new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

                            @Override
                            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                ossSuccessHandler.obtainMessage(1, upImg)
                                        .sendToTarget();
                            }

                            @Override
                            public void onFailure(PutObjectRequest request, ClientException clientException,
                                                  ServiceException serviceException) {
                                ossErrorHandler.obtainMessage(1, upImg).sendToTarget();
                            }
                        });
            }
        }

    }

}
