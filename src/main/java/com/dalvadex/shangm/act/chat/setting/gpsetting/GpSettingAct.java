/*
 * Shows and edits the settings of one chat group, passed in as the serializable "gp" extra. On
 * open it posts a group-detail request; LoadGpInfoHandler parses the reply into gpInfo and calls
 * showData, which fills the views and binds handlers that depend on whether the current user owns
 * the group. Edits happen in child screens started for a result; onActivityResult applies each
 * returned value to the views, the in-memory models and the local database, and broadcasts it so
 * other screens can refresh. The load, add-member, exit/dismiss and push-status requests all share
 * the isLoading flag. A handler, onFail, or a dismissed progress dialog clears that flag. A
 * registered receiver reloads after member or pay changes and closes the screen when the group is
 * dismissed.
 */
package com.dalvadex.shangm.act.chat.setting.gpsetting;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.setting.ChooseUserAct;
import com.dalvadex.shangm.act.chat.setting.gpsetting.contacts.AddMemListAct;
import com.dalvadex.shangm.act.chat.setting.gpsetting.contacts.RemoveMemListAct;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.share.MyChatAct;
import com.dalvadex.shangm.act.view.MyGridView;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.act.web.CommonWebAct;
import com.dalvadex.shangm.act.web.ReportWebAct;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.group.setting.GpInfo;
import com.dalvadex.shangm.model.group.setting.GpInform;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.service.GroupReceiveService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * Acts as its own HttpUtil callback, so it receives the cancelable of the request in flight
 * (getHttp) and request failures (onFail).
 */
public class GpSettingAct extends BaseAct implements HttpUtil.HttpCallBack {
    public static final String TAG = "GpSettingAct";
    private String[] destTypes;
    List<String> gpDays;
    /**
     * Member list behind the head grid. setMemList replaces both the list and its adapter. The
     * grid's click listener reads this field at click time, so it always indexes the list the
     * current adapter shows.
     */
    List<Contact> mems;
    /**
     * Admin list behind the admin grid. Besides real admins it can end with null entries that
     * setAdminPic adds as add/remove button cells. It is also handed to the group-name editor as
     * "adminIds".
     */
    List<Contact> admins;

    private TextView tv_title;
    private ImageView iv_left;
    private ImageView iv_right;

    private ImageView iv_gp_num_qr;
    private TextView tv_gp_num;
    private TextView tv_gp_name;
    private LinearLayout ll_gp_num;
    private LinearLayout ll_gp_name;
    private MyGridView gv_head;
    private MyGridView gv_admin;
    private View view_line_gvhead;
    private LinearLayout ll_all_mem;
    private TextView tv_all_mem;
    private LinearLayout ll_gp_qc;
    private LinearLayout ll_share_to;
    private LinearLayout ll_report;
    private LinearLayout ll_admin;
    private LinearLayout ll_gp_nick;
    private TextView tv_admin;
    private TextView tv_gp_nick;

    private TextView tv_del_exit_gp;
    private ToggleButton tgl_msg_message_top;
    private TextView ll_gp_grp_pay_amount;
    private LinearLayout ll_gp_grp_pay;

    /**
     * Group from the launching intent. Its name, owner oid and push status are updated in place
     * here, and it is passed on to most child screens.
     */
    public SyLR gp;
    /**
     * Null until the first successful load; showData and most click handlers bound inside it
     * dereference it.
     */
    public GpInfo gpInfo;
    /**
     * Set only in showData, when the loaded owner oid matches the logged-in user; it is never set
     * back to false while the activity lives.
     */
    private boolean isGpMater = false;
    /**
     * Turned on by setAdminData when the logged-in user's oid appears among the admins.
     */
    public boolean isAdmin = false;
    HeadGridAdapter headAdapter;
    private AdminAdapter adminAdapter;
    private String http_url;
    LoginUser login;
    private ToggleButton tgl_msg_rec_btn;
    /**
     * Progress dialog of the latest request; its dismiss listener is what lets a user cancel that
     * request.
     */
    MyProgressDialog progressDialog;

    MyReceive myReceiver;
    private static final int CHOOES_TRAVELNAME = 1023;
    //修改群名称
    private static final int EDIT_GPNAME = 1021;
    //修改我的群昵称
    private static final int EDIT_GPMY_NICKNAME = 1024;
    //旅行目的地选择
    private static final int EDIT_TRAVELNAME = 1022;
    //编辑群组通告
    private static final int EDIT_GROPU_INFORM = 1026;
    //编辑群管理员
    public static final int EDIT_ADMIN = 1025;
    /**
     * Request code for the owner-only "choose" web screen; a successful return triggers a full
     * reload.
     */
    private static final int EDIT_SETTING_USER = 1029;
    /**
     * Upper bound for gpDays, which ends up holding the strings "1" through "30".
     */
    private static final int days = 30;
    RequestParams params;
    private AlertDialog myDialog;
    private AlertDialog inFromDialog;
    /**
     * Single guard shared by every request method; while true, a new request only shows a "busy"
     * message instead of starting.
     */
    private boolean isLoading = false;
    /**
     * Handle of the request in flight, delivered through getHttp; cancelled when the progress
     * dialog is dismissed or the activity is destroyed.
     */
    org.xutils.common.Callback.Cancelable canceable;
    /**
     * Both handlers are created with the activity and keep only a weak reference to it.
     */
    LoadGpInfoHandler getGpInfoHandler = new LoadGpInfoHandler(this);
    ExitGpHandler exitGpHandler = new ExitGpHandler(this);

    /**
     * For push-status requests this carries the requested status as its request id. exitGp passes
     * whatever value this field holds at the time.
     */
    RespData respData;
    TextView tv_content;
    TextView tv_sure;

    private LinearLayout ll_group_inform;
    private TextView tv_un_setting;
    private TextView tv_inform_content;

    private ImageView iv_hite_inform;
    private GpInform gpInform;
    private LinearLayout ll_choose;
    private LinearLayout ll_choose_all;
    private TextView tv_choose;
    private View view_chooose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gp_setting);
        // Without a group, initView never runs, so no views are bound, no receiver is registered
        // and nothing loads.
        gp = (SyLR) getIntent().getSerializableExtra("gp");
        http_url = getString(R.string.http_service_url);
        // Loaded before initView because initView compares the group owner with login.getUoid().
        login = UserProfileDao.getLoginUserInfo(mApp.db);
        if(gp != null) {
            initView();
        }
    }

    void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.icon_bs_help);
        // BaseAct's initView sets the title text and wires the back and right icons using this
        // activity as the click listener; the right icon's listener is then replaced below.
        super.initView(getString(R.string.lb_group_setting_1), tv_title, iv_left, iv_right, this);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help page opens only after a load has produced gpInfo with a tips URL;
                // before that a tap does nothing.
                if (gpInfo != null && gpInfo.getTipsUrl() != null) {
                    Intent intent = new Intent(mContext, CommonWebAct.class);
                    intent.putExtra("url", gpInfo.getTipsUrl());
                    startActivity(intent);
                }
            }
        });

        ll_gp_num = (LinearLayout) findViewById(R.id.ll_gp_num);
        tv_gp_num = (TextView) findViewById(R.id.tv_gp_num);
        iv_gp_num_qr = (ImageView) findViewById(R.id.iv_gp_num_qr);

        ll_gp_name = (LinearLayout) findViewById(R.id.ll_gp_name);
        tv_gp_name = (TextView) findViewById(R.id.tv_gp_name);

        gv_head = (MyGridView) findViewById(R.id.gv_head);
        view_line_gvhead = (View) findViewById(R.id.view_line_gvhead);
        ll_all_mem = (LinearLayout) findViewById(R.id.ll_all_mem);
        tv_all_mem = (TextView) findViewById(R.id.tv_all_mem);
        ll_gp_qc = (LinearLayout) findViewById(R.id.ll_gp_qc);
        ll_gp_nick = (LinearLayout) findViewById(R.id.ll_gp_nick);
        tv_gp_nick = (TextView) findViewById(R.id.tv_gp_nick);
        ll_report = (LinearLayout) findViewById(R.id.ll_report);
        tv_del_exit_gp = (TextView) findViewById(R.id.tv_del_exit_gp);
        ll_share_to = (LinearLayout) findViewById(R.id.ll_share_to);

        ll_gp_grp_pay_amount = (TextView) findViewById(R.id.ll_gp_grp_pay_amount);
        ll_gp_grp_pay = (LinearLayout) findViewById(R.id.ll_gp_grp_pay);

        tgl_msg_rec_btn = (ToggleButton) findViewById(R.id.tgl_msg_rec_btn);
        tgl_msg_message_top = (ToggleButton) findViewById(R.id.tgl_msg_message_top);
        // With no group number the whole number row is hidden rather than shown empty.
        if (gp != null && gp.getGno() != null) {
            tv_gp_num.setText(gp.getGno());
        } else {
            ll_gp_num.setVisibility(View.GONE);
        }


        destTypes = getResources().getStringArray(R.array.strarr_dest_type);
        gpDays = new ArrayList<String>();
        // With days = 30 this yields the day labels "1" to "30", in order.
        for (int i = 0; i < days; i++) {
            gpDays.add(String.valueOf(i + 1));
        }

        // Starts with an empty list so the grid has an adapter before the first load; setMemList
        // later installs a new list and adapter.
        mems = new ArrayList<Contact>();
        //群头像
        headAdapter = new HeadGridAdapter(mContext, mems, ImageUtil.getHeadFOptionsInstance());
        gv_head.setAdapter(headAdapter);
        gv_head.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到查看详情
                Contact mem = mems.get(position);
                // The trailing blank Contact that setMemList appends has no oid, so tapping that
                // last cell opens the invite screen instead of a profile.
                if (mem != null && !StringUtils.isEmpty(mem.getOid())) {
                    Intent intent = new Intent(mContext, FriendInfoAct.class);
                    intent.putExtra("oid", mem.getOid());
                    startActivity(intent);
                } else {
                    //邀请群成员
                    Intent intent = new Intent(mContext, AddMemListAct.class);
                    intent.putExtra("gp", gp);
                    intent.putExtra("gpInfo", gpInfo);
                    startActivity(intent);
                }
            }
        });
        // "Y" checks the pin toggle and any other non-null value unchecks it; a null value leaves
        // the layout's default state.
        if (gp.getIsTop() != null) {
            if (gp.getIsTop().equals("Y")) {
                tgl_msg_message_top.setChecked(true);
            } else {
                tgl_msg_message_top.setChecked(false);
            }
        }
        // The listener is attached after the initial setChecked, so restoring the saved state does
        // not write to the database or broadcast.
        tgl_msg_message_top.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String str=gp.getGno();
                    // Updates the group object that GpDao returns for this number, persists the
                    // flag, then notifies other screens through a local broadcast.
                    GpDao.getSyGp(mApp.db, gp.getGno()).setIsTop("Y");
                    GpDao.updateTop(mApp.db, gp.getGno(), "Y");
                    Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
                    intent.putExtra("gno", str);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                } else {
                    String str=gp.getGno();
                    GpDao.getSyGp(mApp.db, gp.getGno()).setIsTop("N");
                    GpDao.updateTop(mApp.db, gp.getGno(), "N");
                    // Unpinning uses a separate action (ACTION_MESSAGE_TOP_CANCLE) rather than the
                    // group-update action used when pinning.
                    Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_MESSAGE_TOP_CANCLE");
                    intent.putExtra("gno", str);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            }
        });

        ll_admin = (LinearLayout) findViewById(R.id.ll_admin);
        tv_admin = (TextView) findViewById(R.id.tv_admin);

        gv_admin = (MyGridView) findViewById(R.id.gv_admin);
        ll_group_inform = (LinearLayout) findViewById(R.id.ll_group_inform);
        tv_un_setting = (TextView) findViewById(R.id.tv_un_setting);
        tv_inform_content = (TextView) findViewById(R.id.tv_inform_content);
        iv_hite_inform = (ImageView) findViewById(R.id.iv_hite_inform);
        ll_choose = (LinearLayout) findViewById(R.id.ll_choose);
        ll_choose_all = (LinearLayout) findViewById(R.id.ll_choose_all);
        tv_choose = (TextView) findViewById(R.id.tv_choose);
        view_chooose = (View) findViewById(R.id.view_chooose);
        // Decided from the owner oid carried by the intent's group, because this runs before the
        // first load; the loaded owner is copied onto gp only later, in LoadGpInfoHandler.
        if (gp.getOid() != null && login.getUoid() != null && gp.getOid().equals(login.getUoid())) {
            ll_choose.setVisibility(View.VISIBLE);
            ll_choose_all.setVisibility(View.VISIBLE);
            view_chooose.setVisibility(View.VISIBLE);
        } else {
            ll_choose.setVisibility(View.GONE);
            ll_choose_all.setVisibility(View.GONE);
            view_chooose.setVisibility(View.VISIBLE);
        }
        ll_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The web screen gets the access token and group number in its query string; its
                // RESULT_OK return comes back as EDIT_SETTING_USER and reloads everything.
                String url = http_url + "/god/webGroup/v2/nav?access_token=" + LoginDao.getToken(mApp.db) + "&gno=" + gp.getGno();
                Intent payIntent = new Intent(mContext, ChooseUserAct.class);
                payIntent.putExtra("url", url);
                startActivityForResult(payIntent, EDIT_SETTING_USER);
            }
        });
        myReceiver = new MyReceive();
        IntentFilter filter = new IntentFilter();
        // Add-member broadcasts carry the new group data; delete-member and group-pay broadcasts
        // only trigger a reload.
        filter.addAction("com.dalvadex.shangm.action.ACTION_GP_ADD_MEM");
        filter.addAction("com.dalvadex.shangm.action.ACTION_GP_DEL_MEM");
        filter.addAction("com.dalvadex.shangm.action.ACTION_GP_UPD_GROUP_PAY");
        // The dismiss and share actions have the group number appended, so only events for this
        // group match the filter.
        filter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_DISMISS" + gp.getGno());
        filter.addAction("ACTION_GROUP_CARD_SETTING_SHARE_TO_GROUP" + gp.getGno());
        // The priority only affects ordered broadcasts delivered to this receiver.
        filter.setPriority(Integer.MAX_VALUE);
        // From Android 13 a runtime-registered receiver must say whether other apps may reach it;
        // RECEIVER_NOT_EXPORTED keeps it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, filter);
        }

        // The first load starts only after every view and the receiver are ready, because its
        // handler calls showData.
        loadData();
    }

    void loadData() {
        // Each request method follows the same pattern: no network shows msg_err_1000, a request
        // already running shows msg_err_600, and otherwise the flag is raised before posting.
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                // The group number is sent only when non-empty; otherwise the request is posted
                // without it.
                params = new RequestParams(http_url + "/god/group/896566");
                if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                    params.addBodyParameter("gno", gp.getGno());
                }
                // The dialog is registered under TAG, so DialogUtils.disProgress(TAG) in the
                // handlers and onFail can close it.
                progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
                setProgressDialogDismissListen();
                // No RespData is passed here. The reply reaches LoadGpInfoHandler, whose case 0
                // treats msg.obj as the JSON text of the group detail.
                HttpUtil.getInstance().HttpPost(params, getGpInfoHandler, null, this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * Every request method calls this right after showing its progress dialog. Closing the dialog,
     * by the user or by disProgress, cancels the stored request and frees the isLoading guard.
     */
    private void setProgressDialogDismissListen() {
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The handle is cleared after cancelling so onDestroy does not cancel it a
                    // second time.
                    if (canceable != null) {
                        canceable.cancel();
                        canceable = null;
                    }
                    isLoading = false;
                }
            });
        }
    }

    /**
     * Runs after every successful load. Each call rebinds the click listeners, replacing those
     * from the previous call, and it dereferences gpInfo, so it expects a loaded group.
     */
    void showData() {
        if (gp != null) {
            if (!StringUtils.isEmpty(gp.getNm())) {
                tv_gp_name.setText(gp.getNm());
            }
            tv_gp_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isGpMater is read when the name is tapped, not when the listener is bound,
                    // so the owner check set later in this method applies.
                    if (isGpMater) {
                        Intent intent = new Intent(mContext, EditGpNmAct.class);
                        if (!StringUtils.isEmpty(gp.getNm())) {
                            intent.putExtra("gm", gp.getNm());
                        }
                        // Passes the admin list as it stands, so it can include the null
                        // placeholder cells added by setAdminPic.
                        intent.putExtra("adminIds", (Serializable) admins);
                        intent.putExtra("gno",gp.getGno());
                        startActivityForResult(intent, EDIT_GPNAME);
                    }
                }
            });
            // Shows the notice text when one exists; otherwise the notice text and hint icon are
            // hidden and the "not set" label is shown.
            if (gpInfo.getNotice() != null) {
                gpInform = gpInfo.getNotice();
                tv_inform_content.setVisibility(View.VISIBLE);
                tv_un_setting.setVisibility(View.INVISIBLE);
                iv_hite_inform.setVisibility(View.GONE);
                tv_inform_content.setText(gpInform.getNotice());
            } else {
                iv_hite_inform.setVisibility(View.GONE);
                tv_inform_content.setVisibility(View.GONE);
                tv_un_setting.setVisibility(View.VISIBLE);
            }
            if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                ll_group_inform.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            // The QR row and the number row both open the same QR screen, but only when the group
            // has a number.
            if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                ll_gp_qc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, GpQcCodeAct.class);
                        intent.putExtra("gp", gp);
                        startActivity(intent);
                    }
                });
                ll_gp_num.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, GpQcCodeAct.class);
                        intent.putExtra("gp", gp);
                        startActivity(intent);
                    }
                });
            }
            // Starts the chat picker with this group's number and a group-card share type, so the
            // card can be sent to another chat.
            ll_share_to.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MyChatAct.class);
                    intent.putExtra("fGno", gp.getGno());
                    intent.putExtra("TYPE_SHARE", "TYPE_GROUP_CARD_SHARE_OTHER_GROUP");
                    mContext.startActivity(intent);
                }
            });
            //总人数群成员
            tv_all_mem.setText(getString(R.string.lb_all_mem, "" + gp.getPc()));
            ll_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ReportWebAct.class);
                    intent.putExtra("gp", gp);
                    startActivity(intent);
                }
            });
        }
        //提示
        if (gpInfo != null) {
            if (gpInfo.getTipsUrl() != null) {
                iv_right.setVisibility(View.GONE);
            } else {
                iv_right.setVisibility(View.GONE);
            }
            // Ownership needs a non-empty owner oid in the loaded data and a non-empty oid for the
            // logged-in user, and the two must be equal.
            if (!StringUtils.isEmpty(gpInfo.getOid()) && login != null && !StringUtils.isEmpty(login.getUoid()) && gpInfo.getOid().equals(login.getUoid())) {
                isGpMater = true;
            }
            // Order matters: setAdminData must refill admins before setAdminPic adds placeholders,
            // and setAdminPic depends on isGpMater set just above.
            setMemList();
            //管理员
            setAdminData(gpInfo);
            setAdminPic();
            if (!StringUtils.isEmpty(gpInfo.getNk())) {
                tv_gp_nick.setText(gpInfo.getNk());
            }
            // The nickname editor gets the current nickname only when one exists; its result comes
            // back as EDIT_GPMY_NICKNAME.
            ll_gp_nick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, EditGpMyNickNmAct.class);
                    if (!StringUtils.isEmpty(gpInfo.getNk())) {
                        intent.putExtra("nk", gpInfo.getNk());
                    }
                    intent.putExtra("gp", gp);
                    startActivityForResult(intent, EDIT_GPMY_NICKNAME);
                }
            });
            ll_all_mem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, RemoveMemListAct.class);
                    intent.putExtra("gp", gp);
                    intent.putExtra("addUserStatus", gpInfo.getAddUserStatus());
                    startActivity(intent);
                }
            });
            // With an empty push status setPushStBtn is not called, so the receive toggle keeps
            // its layout state and has no listener.
            if (!StringUtils.isEmpty(gpInfo.getPushStatus())) {
                setPushStBtn(gpInfo.getPushStatus());
            }
            // A null or non-positive price shows the amount text with "0"; a positive price is
            // shown highlighted.
            if (gpInfo != null && gpInfo.getePrice() != null) {
                if (gpInfo.getePrice() > 0) {
                    // intValue drops any fraction, so a price of 9.9 is shown as 9.
                    String txt = getString(R.string.lb_paper_amount_rmb_1, String.valueOf(gpInfo.getePrice().intValue()));
                    SpannableStringBuilder builder = new SpannableStringBuilder(txt);
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                    //设置需要高亮的字符
                    builder.setSpan(redSpan, 0, txt.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ll_gp_grp_pay_amount.setText(builder);
                } else {
                    ll_gp_grp_pay_amount.setText(getString(R.string.lb_paper_amount_rmb_1, "0"));
                }
            } else {
                ll_gp_grp_pay_amount.setText(getString(R.string.lb_paper_amount_rmb_1, "0"));
            }
            if (isGpMater) {
                ll_gp_grp_pay.setVisibility(View.GONE);
                ll_gp_grp_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The payment screen always receives the group number, and receives the
                        // price as a whole number only when it is positive.
                        Intent payIntent = new Intent(mContext, GpPaymentAct.class);
                        payIntent.putExtra("gno", gp.getGno());
                        if (gpInfo != null && gpInfo.getePrice() != null && gpInfo.getePrice() > 0) {
                            payIntent.putExtra("price", String.valueOf(gpInfo.getePrice().intValue()));
                        }
                        startActivity(payIntent);
                    }
                });
            } else {
                ll_gp_grp_pay.setVisibility(View.GONE);
            }
        }
        // The owner gets "dismiss" and calls showDelDialog(false); everyone else gets "delete and
        // exit" and calls showDelDialog(true).
        if (isGpMater) {
            tv_del_exit_gp.setText(getString(R.string.lb_dismiss));
            tv_del_exit_gp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDelDialog(false);
                }
            });
        } else {
            tv_del_exit_gp.setText(getString(R.string.lb_del_and_exit_gp));
            tv_del_exit_gp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDelDialog(true);
                }
            });
        }

        // The minimum coin amount uses the same red-prefix formatting as the price, but only when
        // positive; otherwise the layout text is left unchanged.
        if (gpInfo != null && gpInfo.getMinCoin() > 0) {
            String txt = getString(R.string.lb_paper_amount_rmb_1, String.valueOf(gpInfo.getMinCoin()));
            SpannableStringBuilder builder = new SpannableStringBuilder(txt);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            //设置需要高亮的字符
            builder.setSpan(redSpan, 0, txt.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_choose.setText(builder);
        }
    }

    private void showInformtDialog() {
        // Same pattern as showDelDialog: the dialog is shown first so its window exists, then the
        // custom layout and transparent background are applied to it.
        inFromDialog = new AlertDialog.Builder(mContext).create();
        inFromDialog.show();
        inFromDialog.getWindow().setContentView(R.layout.dialog_tip);
        inFromDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        tv_content = (TextView) inFromDialog.getWindow().findViewById(R.id.tv_content);
        tv_content.setText(getString(R.string.lb_only_group_master_and_admin_can_edit));
        tv_sure = (TextView) inFromDialog.getWindow().findViewById(R.id.tv_sure);
        tv_sure.setText(getString(R.string.lb_group_i_know));
        tv_sure.setTextColor(getResources().getColor(R.color.color_0174ff));
        // The confirm button only closes the dialog; there is no cancel path besides the system
        // back key.
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inFromDialog != null) {
                    inFromDialog.dismiss();
                }
            }
        });
    }

    //设置群成员
    private void setMemList() {
        // A null or empty member list hides the grid and its divider and leaves the member count
        // label as it was.
        if (gpInfo.getMem() != null && gpInfo.getMem().size() > 0) {
            mems = new ArrayList<>();
            // Shows at most 19 members plus one add cell. With 25 members, entries 0 to 18 are
            // shown, then the blank cell, and the label still reads 25.
            if (gpInfo.getMem().size() <= 19) {
                mems.addAll(gpInfo.getMem());
            } else {
                mems.addAll(gpInfo.getMem().subList(0, 19));
            }
            // The blank Contact has no oid, which is what makes the grid click open the invite
            // screen.
            mems.add(new Contact());//添加图标
            headAdapter = new HeadGridAdapter(mContext, mems, ImageUtil.getHeadFOptionsInstance());
            gv_head.setAdapter(headAdapter);
            gv_head.setVisibility(View.VISIBLE);
            view_line_gvhead.setVisibility(View.VISIBLE);
            // The count uses the full list size, not the capped number of cells.
            tv_all_mem.setText(getString(R.string.lb_all_mem, "" + gpInfo.getMem().size()));
        } else {
            gv_head.setVisibility(View.GONE);
            view_line_gvhead.setVisibility(View.GONE);
        }
    }

    private void setAdminData(GpInfo newgp) {
        // Clearing the existing list also drops the null placeholders from an earlier setAdminPic,
        // so calling it again does not accumulate extra button cells.
        if (admins == null) {
            admins = new ArrayList<>();
        } else {
            admins.clear();
        }
        // With no data or no admin list the list stays empty and no admin ids are broadcast.
        if (newgp != null && newgp.getAdmins() != null) {
            admins.addAll(newgp.getAdmins());
            List<String> adminIds = new ArrayList<>();
            for (int i = 0; i < admins.size(); i++) {
                Contact con = admins.get(i);
                // Entries with no oid are skipped for both the id list and the isAdmin check.
                if (con != null && con.getOid() != null) {
                    adminIds.add(con.getOid());
                    if (login != null && con.getOid().equals(login.getUoid())) {
                        isAdmin = true;
                    }
                }
            }
            // Sends the collected ids even when the list is empty, as long as admin data was
            // present.
            setAdminIdsToChat(adminIds);
        }
    }

    private void setAdminIdsToChat(List<String> adminIds) {
        if (adminIds != null) {
            // A local broadcast carrying the admin oids as a serializable list under "adminIds".
            Intent intent = new Intent("ACTION_LIVE_ROOM_SETTING_ADMINS_ST");
            intent.putExtra("adminIds", (Serializable) adminIds);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Adds trailing null cells for the adapter. An owner with no admins gets 1 cell, and an owner
     * with 2 admins gets 4 cells (2 admins plus add and remove). A non-owner with no admins sees
     * the grid hidden and a label ending in "(0)".
     */
    private void setAdminPic() {
        if (admins.size() == 0) {//没有群管理
            if (!isGpMater) {//非群主
                tv_admin.setText(getString(R.string.lb_group_admin_empty)+"(0)");
                gv_admin.setVisibility(View.GONE);
            } else {
                tv_admin.setText(getString(R.string.lb_group_admin));
                // For the owner even an empty admin list yields one cell, so an add button is
                // still offered.
                admins.add(null);
                adminAdapter = new AdminAdapter(this, admins, ImageUtil.getHeadFOptionsInstance(), isGpMater);
                gv_admin.setAdapter(adminAdapter);
            }
        } else {
            if (isGpMater) {
                if (admins.size()== 0) {
                    admins.add(null);//添加
                } else {
                    admins.add(null);//显示添加按钮
                    admins.add(null);//显示删除按钮
                }
            } else {
                tv_admin.setText(getString(R.string.lb_group_admin_empty));
            }
            // A new adapter is built on every call, so the grid always reflects the list just
            // rebuilt.
            adminAdapter = new AdminAdapter(this, admins, ImageUtil.getHeadFOptionsInstance(), isGpMater);
            gv_admin.setAdapter(adminAdapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed child screens change nothing here.
        if (resultCode == RESULT_OK) {
            String str = data.getStringExtra("result");
            switch (requestCode) {
                // The new name is applied even if empty; the nickname and notice results, by
                // contrast, are ignored when empty.
                case EDIT_GPNAME:
                    String result = data.getStringExtra("result");
                    editGpNmSuccess(result);
                    break;
                case EDIT_GPMY_NICKNAME:
                    result = data.getStringExtra("result");
                    if (!StringUtils.isEmpty(result)) {
                        editGpNkSuccess(result);
                    }
                    break;
                case EDIT_ADMIN:
                    // The admin editor returns a full GpInfo; only its admin list is used here, to
                    // rebuild the admin cells.
                    GpInfo newgp = (GpInfo) data.getSerializableExtra("gpInfo");
                    setAdminData(newgp);
                    setAdminPic();
                    break;
                // Updates the notice in memory with a "yyyy-MM-dd HH:mm" timestamp of the current
                // time, then persists the text for this group number.
                case EDIT_GROPU_INFORM:
                    result = data.getStringExtra("result");
                    if (!StringUtils.isEmpty(result)) {
                        tv_inform_content.setVisibility(View.VISIBLE);
                        tv_un_setting.setVisibility(View.INVISIBLE);
                        iv_hite_inform.setVisibility(View.INVISIBLE);
                        tv_inform_content.setText(result);
                        if (gpInfo != null && gpInfo.getNotice() != null) {
                            gpInfo.getNotice().setNotice(result);
                            long time = System.currentTimeMillis();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            Date d1 = new Date(time);
                            String t1 = format.format(d1);
                            gpInfo.getNotice().setTm(t1);
                        } else if (gpInfo != null) {
                            login = UserProfileDao.getLoginUserInfo(mApp.db);
                            GpInform gpForm = new GpInform();
                            gpForm.setNotice(result);
                            gpForm.setUn(login.getNm());
                            gpForm.setHd(login.getImg());
                            long time = System.currentTimeMillis();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            Date d1 = new Date(time);
                            String t1 = format.format(d1);
                            gpForm.setTm(t1);
                            gpInfo.setNotice(gpForm);
                        }
                        GpDao.updategroupNotice(mApp.db, gpInfo.getGno(), result);
                    }
                    break;
                // Whatever the web screen returns, the whole group detail is reloaded.
                case EDIT_SETTING_USER:
                    str = data.getStringExtra("result");
                    loadData();
                    break;
            }
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage posts the system-wide
     * group-update broadcast on the main thread once the background name write has finished.
     */
    private Handler didEditGroupName = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
            intent.putExtra("gno", gp.getGno());
            sendBroadcast(intent);
        }
    };


    /**
     * The flag chooses between the two group endpoints: true for delete-and-exit, false for the
     * owner's dismiss.
     */
    private void exitGp(boolean isExit) {
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                if (isExit) {
                    params = new RequestParams(http_url + "/god/group/331521");
                } else {
                    params = new RequestParams(http_url + "/god/group/175288");
                }
                if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                    params.addBodyParameter("gno", gp.getGno());
                }
                progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
                setProgressDialogDismissListen();
                // The reply goes to ExitGpHandler, which clears local data only when the server
                // reports success.
                HttpUtil.getInstance().HttpPost(params, exitGpHandler, respData, this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    //从数据库中删除群相关
    private void delGpFromDb() {
        // The group row and all of its messages are deleted on HttpUtil's executor; the delete
        // broadcast goes out only after both deletes have run.
        HttpUtil.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                GpDao.deleteGroup(mApp.db, gp.getGno());
                MsgDao.delAllMsgByGno(mApp.db, gp.getGno());
                Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_DELETE");
                intent.putExtra("gno", gp.getGno());
                sendBroadcast(intent);
            }
        });
        // Navigation does not wait for the background deletes. CLEAR_TOP brings an existing
        // FollowAct forward and closes the activities above it.
        Intent intent = new Intent(mContext, FollowAct.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Updates the title view and the shared group object immediately, then persists the name off
     * the main thread.
     */
    private void editGpNmSuccess(final String gm) {
        if (tv_gp_name != null) {
            tv_gp_name.setText(gm);
        }
        if (gp != null) {
            gp.setNm(gm);
        }
        HttpUtil.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                GpDao.updateName(mApp.db, gp.getGno(), gm);
                didEditGroupName.obtainMessage(0, 0).sendToTarget();
            }
        });
        // This local broadcast is sent right away with the new name, before the database write
        // completes.
        Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_NAME");
        intent.putExtra("gno", gp.getGno());
        intent.putExtra("nm", gp.getNm());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Requires loaded gpInfo. The nickname is stored on gpInfo and copied onto the current user's
     * member entry as its note.
     */
    private void editGpNkSuccess(String nk) {
        tv_gp_nick.setText(nk);
        gpInfo.setNk(nk);
        // The current user is identified by the stored open id; only the first member with a
        // matching oid is updated before the grid is rebuilt.
        String uoid = LoginDao.getOpenId(mApp.db);
        List<Contact> tMem = gpInfo.getMem();
        if (!StringUtils.isEmpty(uoid) && tMem != null && tMem.size() > 0) {
            for (Contact contact : tMem) {
                if (uoid.equals(contact.getOid())) {
                    contact.setNote(nk);
                    break;
                }
            }
            //刷新
            setMemList();
        }
    }

    /**
     * Posts the selected oids with fav=Y. The reply uses getGpInfoHandler, so it is parsed and
     * displayed like a normal load.
     */
    void addMem(String oids) {
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                params = new RequestParams(http_url + "/god/group/973538");
                if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                    params.addBodyParameter("gno", gp.getGno());
                }
                params.addBodyParameter("fav", "Y");
                params.addBodyParameter("oids", oids);
                progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
                setProgressDialogDismissListen();
                HttpUtil.getInstance().HttpPost(params, getGpInfoHandler, null, this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * Frees the request guard and closes the progress dialog before showing the generic server
     * error.
     */
    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        isLoading = false;
        DialogUtils.disProgress(TAG);
        DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
    }

    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {
        HttpUtil.getInstance().HttpPost(params, handler, respData, this);
    }

    /**
     * HttpUtil hands over the cancelable so it can be cancelled from the dialog's dismiss listener
     * or onDestroy.
     */
    @Override
    public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
        this.canceable = canceable;
    }

    /**
     * Tears down what initView and the requests set up.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // myReceiver is null when the activity opened without a group, since it is created only in
        // initView.
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogUtils.disProgress(TAG);
        // Cancelling here keeps an outstanding request from completing for a closed screen.
        if (canceable != null) {
            canceable.cancel();
            canceable = null;
        }
    }

    /**
     * Builds a confirm dialog whose title and text depend on the flag, and calls exitGp with the
     * same flag when the user confirms.
     */
    public void showDelDialog(final boolean isExit) {
        myDialog = new AlertDialog.Builder(mContext).create();
        // show() must come before setContentView on the window, because the dialog's window
        // content is created when it is first shown.
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_exit_gp);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView tv_title = (TextView) myDialog.getWindow().findViewById(R.id.tv_title);
        TextView tv_content = (TextView) myDialog.getWindow().findViewById(R.id.tv_content);
        TextView tv_cancel = (TextView) myDialog.getWindow().findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) myDialog.getWindow().findViewById(R.id.tv_sure);
        if (isExit) {
            tv_title.setText(getString(R.string.lb_delgroup_title));
            tv_content.setText(getString(R.string.lb_delgroup_tips));
        } else {
            tv_title.setText(getString(R.string.lb_dissgroup_title));
            tv_content.setText(getString(R.string.lb_dissgroup_tips));
        }
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        // The request starts before the confirm dialog closes; closing it does not affect the
        // separate progress dialog.
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exitGp(isExit);
                myDialog.dismiss();
            }
        });
    }

    /**
     * A static handler with a weak reference, so messages still queued do not keep a finished
     * activity in memory. It handles both loads and add-member replies.
     */
    private static class LoadGpInfoHandler extends Handler {
        //防止内存泄露
        WeakReference<GpSettingAct> mFmtReference;

        LoadGpInfoHandler(GpSettingAct act) {
            mFmtReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped without touching
            // any state.
            GpSettingAct act = mFmtReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            // Case 0 treats the message object as the JSON text of the group
                            // detail; an error code of "0" means success.
                            act.gpInfo = GpInfo.fromJson(msg.obj.toString());
                            if (act.gpInfo != null) {
                                if ("0".equals(act.gpInfo.getError())) {
                                    // The group number is copied from the intent's group onto the
                                    // parsed detail.
                                    act.gpInfo.setGno(act.gp.getGno());
                                    if (!StringUtils.isEmpty(act.gpInfo.getNm())) {
                                        GpDao.updateGpNm(mApp.db, act.gpInfo.getGno(), act.gpInfo.getNm());
                                    }
                                    // The loaded owner replaces the one from the intent, so later
                                    // checks on gp use the server's value.
                                    if (act.gpInfo.getOid() != null) {
                                        act.gp.setOid(act.gpInfo.getOid());
                                    }
                                    act.showData();
                                } else {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                }
                            } else {
                                DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            }
                            break;
                        // Case 1 passes the object to handleSyMessage, which is defined on
                        // BaseAct.
                        case 1:
                            act.handleSyMessage(msg.obj);
                            break;
                    }
                }
                // Runs whatever the outcome, including a null message object, so the guard and the
                // progress dialog never stay stuck after a reply.
                act.isLoading = false;
                DialogUtils.disProgress(TAG);
            }
        }
    }

    /**
     * Same weak-reference pattern for the exit/dismiss reply. Local cleanup and navigation happen
     * only when the server reports error "0"; every other outcome shows the server error.
     */
    private static class ExitGpHandler extends Handler {
        //防止内存泄露
        WeakReference<GpSettingAct> mFmtReference;

        ExitGpHandler(GpSettingAct act) {
            mFmtReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            GpSettingAct act = mFmtReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            EntityData data = EntityData.fromJson(msg.obj.toString());
                            if (data != null) {
                                if ("0".equals(data.getError())) {
                                    // delGpFromDb finishes this activity, but the lines after the
                                    // switch still clear the guard and the dialog on the live
                                    // reference.
                                    act.delGpFromDb();
                                } else {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                }
                            } else {
                                DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            }
                            break;
                        case 1:
                            DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            break;
                    }
                }
                // Cleared even after delGpFromDb has called finish, which only queues the
                // activity's shutdown.
                act.isLoading = false;
                DialogUtils.disProgress(TAG);
            }
        }
    }

    /**
     * Syncs the receive toggle to a push status without sending a request.
     */
    private void setPushStBtn(String st) {
        // The listener is detached first so the programmatic setChecked below does not call
        // setPushSt.
        tgl_msg_rec_btn.setOnCheckedChangeListener(null);
        // checked means push is turned off (push status "N")
        if (st != null && "Y".equals(st)) {
            tgl_msg_rec_btn.setChecked(false);
        } else {
            tgl_msg_rec_btn.setChecked(true);
        }
        // Checking the toggle requests push status "N" and unchecking it requests "Y", matching
        // the display rule above.
        tgl_msg_rec_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setPushSt("N");
                } else {
                    setPushSt("Y");
                }
            }
        });
    }

    /**
     * Sends the requested push status for this group and remembers it in respData, because the
     * reply handler applies that remembered value rather than anything read back from the toggle.
     */
    private void setPushSt(String st) {
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                params = new RequestParams(http_url + "/god/group/670012");
                if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                    params.addBodyParameter("gno", gp.getGno());
                }
                params.addBodyParameter("pushSt", st);
                // A fresh RespData is created for each request, so its request id is exactly the
                // status sent in this call.
                respData = new RespData();
                respData.setReqId(st);
                progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
                setProgressDialogDismissListen();
                // Unlike the other requests, this reply reaches its handler as the RespData object
                // rather than as raw JSON.
                HttpUtil.getInstance().HttpPost(params, pushHandler, respData, this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * Declared after the methods that use it, but like the other field initializers it is assigned
     * when the activity is constructed.
     */
    ChangePushStHandler pushHandler = new ChangePushStHandler(this);

    /**
     * Weak-reference handler for push-status replies. On success it brings the group object, the
     * toggle, the local database and the group receive service in line with the requested status.
     */
    private static class ChangePushStHandler extends Handler {
        //防止内存泄露
        WeakReference<GpSettingAct> mFmtReference;

        ChangePushStHandler(GpSettingAct act) {
            mFmtReference = new WeakReference<GpSettingAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            GpSettingAct act = mFmtReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            // The reply JSON is read from the RespData, and the requested status
                            // from its request id.
                            RespData rqdata = (RespData) msg.obj;
                            if (rqdata != null) {
                                EntityData data = EntityData.fromJson(rqdata.getResultJson());
                                if (data != null) {
                                    if ("0".equals(data.getError())) {
                                        // The same request id is applied to the group object, the
                                        // toggle (without firing its listener), and the stored
                                        // push status.
                                        act.gp.setPushSt(rqdata.getReqId());
                                        act.setPushStBtn(rqdata.getReqId());
                                        GpDao.setGroupPushSt(mApp.db, act.gp.getGno(), rqdata.getReqId());
                                        // The group receive service is started after the stored
                                        // status changes.
                                        Intent groupIntent = new Intent(act, GroupReceiveService.class);
                                        act.startService(groupIntent);
                                    } else {
                                        DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                    }
                                } else {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                }
                            } else {
                                DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            }
                            break;
                        case 1:
                            act.handleSyMessage(msg.obj);
                            break;
                    }
                }
                // Cleared on every delivered message so a failed or unexpected reply does not
                // block later requests.
                act.isLoading = false;
                DialogUtils.disProgress(TAG);
            }
        }
    }

    /**
     * Inner, non-static receiver, so it reaches the activity's handler, loadData and gp directly.
     * It is registered in initView and unregistered in onDestroy.
     */
    protected class MyReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Added-member data is passed straight into the load handler as message 0, reusing the
            // same parse and display path without a network call.
            if ("com.dalvadex.shangm.action.ACTION_GP_ADD_MEM".equals(intent.getAction())) {
                String gpi = intent.getStringExtra("gpi");
                // Because this goes through LoadGpInfoHandler, it also clears isLoading and closes
                // any progress dialog tagged with TAG.
                getGpInfoHandler.obtainMessage(0, -1, -1, gpi).sendToTarget();
            } else if ("com.dalvadex.shangm.action.ACTION_GP_DEL_MEM".equals(intent.getAction())) {
                // Member removals and pay changes trigger a full reload; if a request is already
                // running, loadData only shows the busy message.
                loadData();
            } else if ("com.dalvadex.shangm.action.ACTION_GP_UPD_GROUP_PAY".equals(intent.getAction())) {
                loadData();
            } else if (("com.dalvadex.shangm.action.ACTION_GROUP_DISMISS" + gp.getGno()).equals(intent.getAction())) {
                // Re-sends the same group-specific dismiss action through the system broadcast
                // before closing this screen.
                Intent dismissGroupIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_DISMISS" + gp.getGno());
                mContext.sendBroadcast(dismissGroupIntent);
                finish();
                // The message shown depends on the group's type code: types "25" and "20" get one
                // message and all other types get the other.
                if (gp.getTp() != null && (gp.getTp().equals("25") || gp.getTp().equals("20"))) {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_no_gp_men));
                } else {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_no_f_more));
                }
            }
        }

    }

}
