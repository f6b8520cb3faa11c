/*
 * Static helpers for chat message view holders: they decide which side a message is drawn on,
 * start audio playback, and build the long-press, avatar and confirmation dialogs whose buttons
 * change local data and post to the server. Most actions update the database through getDb first,
 * then send a local broadcast whose action string ends in the group number so that group's screen
 * refreshes, and then fire a server request. Dialogs, the progress dialog and a busy flag live in
 * static fields shared by every caller. The mute flow chains three steps in order: the avatar
 * dialog, then the confirmation dialog, then setFansDisSMsg.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.mssagefunc.location.LocationDetailAct;
import com.dalvadex.shangm.act.chat.mssagefunc.reward.SendRewardAct;
import com.dalvadex.shangm.act.chat.utils.IntentUtils;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.act.share.MyChatAct;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.act.web.ReportWebAct;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgBestDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.group.setting.GpInfo;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.MsgLocation;
import com.dalvadex.shangm.model.pdu.SharePdu;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.service.LogShareService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.NetUtils;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.likeUtils.LikeUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Has no instance state; every field is static, so only one avatar dialog, one long-press dialog
 * and one confirmation dialog are tracked at a time across all chat screens.
 */
public class ViewHolderUtils {

    //头像弹框
    private static TextView tv_dialog_header_homepage, tv_dialog_header_reward, tv_dialog_header_gag, tv_dialog_header_cancel;
    //公开消息是否可见布局
    private static View tv_chat_open_line, v_chat_homepage, tv_chat_gag_him_line;
    /**
     * Its label is set by showHeadLeftAlert from whether the tapped sender is already in the
     * group's open-speech list.
     */
    private static TextView tv_chat_open;
    /**
     * Built by showHeadLeftAlert, and set back to null by whichever of its buttons is tapped.
     */
    private static AlertDialog headerDialog;

    /**
     * Created on first use by getDb and reused after that.
     */
    private static DbManager dbManager;
    /**
     * The long-press dialog from showMoreDialog; every button listener dismisses it and sets it to
     * null, and each new call replaces the reference.
     */
    private static AlertDialog myDialog;

    /**
     * Assigned by setFansOpenSMsg and setFansDisSMsg just before they post, and dismissed from
     * their response handlers.
     */
    public static MyProgressDialog progressDialog;
    /**
     * Blocks setFansDisSMsg from starting a second request while one is in flight; the response
     * handler and both else branches clear it.
     */
    public static boolean isLoading = false;

    /**
     * 判断是否是自己的消息
     *
     * @return
     */
    public static Boolean msgIsRight(SyLR gp, List<String> adminIds, GMsg msg, String uoid) {

        // For group types "10" and "20" the side depends only on whether the viewer sent the
        // message; if either id is null, control falls through to the final false.
        if ("10".equals(gp.getTp())) {
            if (uoid != null && msg.getOid() != null) {
                if (uoid.equals(msg.getOid())) {
                    return true;
                } else {
                    return false;
                }
            }
        } else if ("20".equals(gp.getTp())) {
            if (uoid != null && msg.getOid() != null) {
                if (uoid.equals(msg.getOid())) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            // For any other type the viewer's role decides. An owner or admin sees owner and admin
            // messages as right. A plain member sees them as left and everyone else's as right.
            // Example: a plain member viewing an owner message gets false, and the same member
            // viewing another member's message gets true.
            if ((uoid != null && uoid.equals(gp.getOid())) || (adminIds != null && adminIds.contains(uoid))) {//自己为群主或者管理员
                if ((msg.getOid() != null && msg.getOid().equals(gp.getOid())) || (adminIds != null && adminIds.contains(msg.getOid()))) {//本地消息为群主或者管理员
                    return true;
                } else {
                    return false;
                }
            } else {
                if ((gp.getOid() != null && gp.getOid().equals(msg.getOid())) || (adminIds != null && adminIds.contains(msg.getOid()))) {//本地消息为群主或者管理员
                    return false;
                } else {
                    return true;
                }
            }
        }
        // Reached only for types "10" and "20" when the viewer id or the sender id is null.
        return false;
    }

    /**
     * 播放
     *
     * @param audioStr amr的路径
     */
    public static void playAudio(Context context, String audioStr, GMsg msg) {
        // A record state of -2 only broadcasts a permission request, and the clip does not play.
        if (PermissionUtils.getRecordState() == -2) {
            //GP_REQUST_PERMMITION
            Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_REQUST_PERMMITION");
            LocalBroadcastManager.getInstance(context).sendBroadcast(groupIntent);
        } else {
            // Without read permission the same permission broadcast is sent and the method returns
            // before any playback request.
            if (!MyAlbumAct.checkReadPermissions(context)) {
                Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_REQUST_PERMMITION");
                LocalBroadcastManager.getInstance(context).sendBroadcast(groupIntent);
                return;
            }
            // Playback is left to whoever receives this broadcast; it carries the clip path and
            // the message id so the receiver can tell which bubble is playing.
            Intent player = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_PLAY");
            player.putExtra("amrUri", audioStr);
            player.putExtra("gmid", msg.getGmid());
            LocalBroadcastManager.getInstance(context).sendBroadcast(player);
            //记录消息点击
            if (msg.getGmid() != null) {
                Intent intent = new Intent(context, ClickActionTraceService.class);
                //MSG_IN
                intent.putExtra("act", "MSG_IN");
                intent.putExtra("ext", msg.getGmid());
                context.startService(intent);
            }
        }
    }

    /**
     * 显示消息长按的弹框
     */
    public static void showMoreDialog(final Context context, final GMsg msg, final LoginUser user, final SyLR gp, final GroupForbidden forbidden, final int position, final List<String> adminIds, SharePdu pduShare, final String cpText, final String token_type) {
        // show() runs before setContentView so the window exists; the custom layout then replaces
        // the default content, and every view below is looked up inside that window.
        myDialog = new AlertDialog.Builder(context).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_msg_more);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        LinearLayout ll_turn_to_me = (LinearLayout) myDialog.findViewById(R.id.ll__turn_to_me);
        TextView tv_cp_txt = (TextView) myDialog.getWindow().findViewById(R.id.tv_cp_txt);//复制文字
        View tv_cp_txt_line = myDialog.getWindow().findViewById(R.id.tv_cp_txt_line);
        TextView tv_share_to = (TextView) myDialog.getWindow().findViewById(R.id.tv_share_to);//分享转发
        View tv_share_to_line = myDialog.getWindow().findViewById(R.id.tv_share_to_line);
        TextView tv_del_local = (TextView) myDialog.getWindow().findViewById(R.id.tv_del_local);//删除本地消息
        View tv_del_local_line = myDialog.getWindow().findViewById(R.id.tv_del_local_line);
        TextView tv_del = (TextView) myDialog.getWindow().findViewById(R.id.tv_del);//所有人删除
        View tv_del_line = myDialog.getWindow().findViewById(R.id.tv_del_line);
        TextView tv_report = (TextView) myDialog.getWindow().findViewById(R.id.tv_report);//举报消息
        View view_report = myDialog.getWindow().findViewById(R.id.view_report);
        TextView tv_return = (TextView) myDialog.getWindow().findViewById(R.id.tv_return);//取消
        LinearLayout ll_turn_to_essence = (LinearLayout) myDialog.getWindow().findViewById(R.id.ll__turn_to_essence);//转发
        myDialog.setCanceledOnTouchOutside(true);
        // Hidden first, and shown again at the admin check below only for admin "di" messages.
        ll_turn_to_essence.setVisibility(View.GONE);
        //判断是否是管理员或者群主
        boolean isAdmin = false;
        // The viewer counts as admin when in the admin list or when they are the group owner. If
        // user is null, the call at 171 throws, the catch swallows it and isAdmin stays false.
        try {
            if (adminIds != null && adminIds.contains(user.getUoid())) {
                isAdmin = true;
            }
            if (user != null && gp != null && gp.getOid() != null && gp.getOid().equals(user.getUoid())) {
                isAdmin = true;
            }
        } catch (Exception e) {

        }
        // Share is always offered for types 300, 110, 230 and 500. For type 190 it is offered only
        // to the sender or an admin. Every other type hides it.
        if ("300".equals(msg.getTp()) || "110".equals(msg.getTp()) || "230".equals(msg.getTp()) || "500".equals(msg.getTp())) {
            tv_share_to.setVisibility(View.VISIBLE);
            tv_share_to_line.setVisibility(View.VISIBLE);
        } else if ("190".equals(msg.getTp()) && ((msg.getOid() != null && user.getUoid() != null && msg.getOid().equals(user.getUoid())) || isAdmin)) {
            tv_share_to.setVisibility(View.VISIBLE);
            tv_share_to_line.setVisibility(View.VISIBLE);
        } else {
            tv_share_to.setVisibility(View.GONE);
            tv_share_to_line.setVisibility(View.GONE);
        }

        //复制按钮
        if (!StringUtils.isEmpty(cpText)) {
            tv_cp_txt.setVisibility(View.VISIBLE);
            tv_cp_txt_line.setVisibility(View.VISIBLE);
            tv_cp_txt.setOnClickListener(new View.OnClickListener() {//复制文字
                @Override
                public void onClick(View view) {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(cpText);
                    DialogUtils.showMessage(context, context.getString(R.string.lb_text_copy));
                    myDialog.dismiss();
                    myDialog = null;
                }
            });
        }

        // The forward-to-essence row appears only for an admin looking at a message whose msgType
        // is "di".
        if ((isAdmin && msg != null && "di".equals(msg.getMsgType())))//管理员
        {
            ll_turn_to_essence.setVisibility(View.VISIBLE);
        } else {
            ll_turn_to_essence.setVisibility(View.GONE);
        }
        // Delete-for-everyone is offered to admins and to the message's own sender, and hidden for
        // anyone else.
        if (isAdmin) {
            tv_del.setVisibility(View.VISIBLE);
            tv_del_line.setVisibility(View.VISIBLE);
        } else if (msg.getOid() != null && user != null && msg.getOid() != null && msg.getOid().equals(user.getUoid())) {
            tv_del.setVisibility(View.VISIBLE);
            tv_del_line.setVisibility(View.VISIBLE);
        } else {
            tv_del.setVisibility(View.GONE);
            tv_del_line.setVisibility(View.GONE);
        }


        // Local delete is offered to everyone, whatever their role.
        tv_del_local.setVisibility(View.VISIBLE);
        tv_del_local_line.setVisibility(View.VISIBLE);

        // Admins never see the report row; for other users it keeps the layout's visibility.
        if (isAdmin) {
            tv_report.setVisibility(View.GONE);
            view_report.setVisibility(View.GONE);
        }
        ll_turn_to_essence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards by group number and message mid. The dialog closes right away instead
                // of waiting for the callback, a success shows a toast, and a failure is silent.
                LoadChatDataUtils.shareToSq(context, gp.getGno(), msg.getMid(), new ActionCallbackListener<GMsg>() {
                    @Override
                    public void onSuccess(GMsg data) {
                        DialogUtils.showMessage(context, "转发成功");
                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {

                    }
                });
                myDialog.dismiss();
                myDialog = null;
            }
        });
        tv_del_local.setOnClickListener(new View.OnClickListener() {//删除本地
            @Override
            public void onClick(View view) {
                // Local delete only marks the row with status "N" and tells this group's screen to
                // drop the bubble; the server is not called.
                MsgDao.setGMsgSt(getDb(), msg.getGmid(), "N");
                Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_REMOVE_CHAT_MSG" + gp.getGno());
                groupIntent.putExtra("gmid", msg.getGmid());
                LocalBroadcastManager.getInstance(context).sendBroadcast(groupIntent);
                myDialog.dismiss();
                myDialog = null;
            }
        });
        tv_del.setOnClickListener(new View.OnClickListener() {//所有人删除
            @Override
            public void onClick(View view) {
                // Marks the row "N" like local delete, and also removes any essence copy before
                // the broadcast, so neither list keeps the message.
                MsgDao.setGMsgSt(getDb(), msg.getGmid(), "N");
                //若是精华消息也删除
                MsgBestDao.delGMsgBest(getDb(), msg.getGmid());
                Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_REMOVE_CHAT_MSG" + gp.getGno());
                groupIntent.putExtra("gmid", msg.getGmid());
                LocalBroadcastManager.getInstance(context).sendBroadcast(groupIntent);
                //删除服务器消息
                RequestParams params = new RequestParams(LoadChatDataUtils.getSSL(context) + "/god/groupMsg/779563");
                params.addBodyParameter("gmid", msg.getGmid());
                HttpUtil.getInstance().HttpPost(params, null, null, null);
                // tp is parsed as an integer, so a tp that is not numeric throws here after the
                // local delete and broadcast have already run.
                int type = Integer.parseInt(msg.getTp());
                // Type 90 messages send a second broadcast, keyed by the message's own group
                // number rather than gp's.
                if (type == Integer.parseInt("90")) {
                    Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_CHAT_DEL_NEW_PRO" + msg.getGno());
                    intent.putExtra("gmid", msg.getGmid());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                myDialog.dismiss();
                myDialog = null;
            }
        });
        tv_share_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Types 230 and 110 open the chat picker with the message, but an "anony" token
                // sends the user to login instead.
                if ("230".equals(msg.getTp()) || "110".equals(msg.getTp())) {
                    if (token_type != null && "anony".equals(token_type)) {
                        IntentUtils.enterLogin(context);
                    } else {
                        Intent intent = new Intent(context, MyChatAct.class);
                        intent.putExtra("msg", msg);
                        context.startActivity(intent);
                    }
                } else if ("300".equals(msg.getTp())) {
                    Intent intent = new Intent(context, ShareForPullAct.class);
                    intent.putExtra("msg", msg);
                    intent.putExtra("type", "SHARE_TYPE_MSG");
                    if ("sq".equals(msg.getMsgType())) {
                        intent.putExtra("fromSq", "Y");
                        intent.putExtra("gp", gp);
                    }
                    context.startActivity(intent);
                } else if (!StringUtils.isEmpty(msg.getMid())) {//分享
                    Intent intent = new Intent(context, ShareForPullAct.class);
                    intent.putExtra("msg", msg);
                    intent.putExtra("type", "SHARE_TYPE_MSG");
                    if ("sq".equals(msg.getMsgType())) {
                        intent.putExtra("fromSq", "Y");
                        intent.putExtra("gp", gp);
                    }
                    context.startActivity(intent);
                }
                myDialog.dismiss();
                myDialog = null;
                // Logged after every share tap, whichever branch ran; logShareAction itself skips
                // an empty mid.
                logShareAction(context, msg.getMid(), "share", msg.getOid());
            }
        });
        // Opens the report page with the whole message, then closes the dialog.
        tv_report.setOnClickListener(new View.OnClickListener() {//消息举报
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ReportWebAct.class);
                intent.putExtra("msg", msg);
                context.startActivity(intent);
                myDialog.dismiss();
                myDialog = null;
            }
        });
        // Cancel only closes the dialog and clears the field.
        tv_return.setOnClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
                myDialog = null;
            }
        });
    }

    /**
     * Returns true when openId is in the open-speech list, the admin list, or is the owner id.
     * Example: stOpenIds [a], adminIds [b], owner c gives a pool [a, b, c], so "b" is true and "d"
     * is false. gp must not be null.
     */
    public static boolean isShareLrH5(SyLR gp, String openId, List<String> stOpenIds, List<String> adminIds) {
        List<String> shareLrH5Arr = new ArrayList<>();
        if (stOpenIds != null && stOpenIds.size() > 0) {
            shareLrH5Arr.addAll(stOpenIds);
        }
        if (adminIds != null && adminIds.size() > 0) {
            shareLrH5Arr.addAll(adminIds);
        }
        if (gp.getOid() != null) {
            shareLrH5Arr.add(gp.getOid());
        }
        return shareLrH5Arr.contains(openId);
    }



    /**
     * 显示头像左边弹框
     */
    public static void showHeadLeftAlert(final Context context, final SyLR gp, final GMsg msg, List<String> adminIds, GroupForbidden forbidden) {
        // A null message shows nothing; every dialog view below is found again on each call and
        // stored in the static fields.
        if (msg != null) {
            headerDialog = new AlertDialog.Builder(context).create();
            headerDialog.show();
            headerDialog.getWindow().setContentView(R.layout.dialog_chat_header);
            headerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            tv_dialog_header_homepage = (TextView) headerDialog.getWindow().findViewById(R.id.tv_chat_homepage);//查看对方主页
            v_chat_homepage = headerDialog.getWindow().findViewById(R.id.v_chat_homepage);
            tv_dialog_header_reward = (TextView) headerDialog.getWindow().findViewById(R.id.tv_chat_reward_him);//打赏对方
            tv_dialog_header_cancel = (TextView) headerDialog.getWindow().findViewById(R.id.tv_chat_cancel);//取消
            tv_dialog_header_gag = (TextView) headerDialog.getWindow().findViewById(R.id.tv_chat_gag_him);//禁言
            //禁言线
            tv_chat_gag_him_line = headerDialog.getWindow().findViewById(R.id.tv_chat_gag_him_line);
            tv_chat_open = (TextView) headerDialog.getWindow().findViewById(R.id.tv_chat_open);
            tv_chat_open_line = headerDialog.getWindow().findViewById(R.id.tv_chat_open_line);
            headerDialog.setCanceledOnTouchOutside(true);
            // Three layouts follow: the viewer is owner or admin (checked with the logged-in open
            // id); the tapped sender is owner or admin; or both are plain members.
            if (isAdminHandler(gp, adminIds)) {
                /*群主或者管理员的样式*/
                tv_dialog_header_homepage.setVisibility(View.VISIBLE);
                v_chat_homepage.setVisibility(View.VISIBLE);
                tv_chat_gag_him_line.setVisibility(View.VISIBLE);
                tv_dialog_header_gag.setVisibility(View.VISIBLE);
                //设置能公开聊天
                tv_chat_open.setVisibility(View.VISIBLE);
                tv_chat_open_line.setVisibility(View.VISIBLE);
                //获取该配置字段是否设置打开
                if (!StringUtils.isEmpty(gp.getIsSetOpen()) && gp.getIsSetOpen().equals("Y")) {
                    if (isOpenHandler(msg.getOid(), gp.getStOpenIds())) {
                        tv_chat_open.setText("取消发言公开");
                    } else {
                        tv_chat_open.setText("发言公开");
                    }
                }
            } else if (gp.getOid().equals(msg.getOid()) || (adminIds != null && adminIds.size() > 0 && adminIds.contains(msg.getOid()))) {
                tv_dialog_header_homepage.setVisibility(View.VISIBLE);
                v_chat_homepage.setVisibility(View.VISIBLE);
                tv_chat_gag_him_line.setVisibility(View.GONE);
                tv_dialog_header_gag.setVisibility(View.GONE);
            } else {
                /*普通人查看普通成员的样式*/
                if (gp != null && "25".equals(gp.getTp()) && forbidden != null && !"Y".equals(forbidden.getAddUserStatus()) && (!gp.getOid().equals(msg.getOid()) || adminIds == null || adminIds.size() <= 0 || adminIds.contains(msg.getOid()))) {
                    tv_dialog_header_homepage.setVisibility(View.GONE);
                    v_chat_homepage.setVisibility(View.GONE);
                }
                tv_chat_gag_him_line.setVisibility(View.GONE);
                tv_dialog_header_gag.setVisibility(View.GONE);
            }

            tv_dialog_header_homepage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, FriendInfoAct.class);
                    intent.putExtra("oid", msg.getOid());
                    context.startActivity(intent);
                    headerDialog.dismiss();
                    headerDialog = null;
                }
            });
            // The reward button's visibility is not changed here; it keeps the layout's default in
            // every case.
            tv_dialog_header_reward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent redPaperIntent = new Intent(context, SendRewardAct.class);
                    redPaperIntent.putExtra("gno", gp.getGno());
                    redPaperIntent.putExtra("tp", gp.getTp());
                    redPaperIntent.putExtra("fOid", msg.getOid());
                    redPaperIntent.putExtra("fName", msg.getNm());
                    context.startActivity(redPaperIntent);
                    headerDialog.dismiss();
                    headerDialog = null;
                }
            });
            // Closes this dialog first, then asks for confirmation; the confirm handler closes the
            // confirmation and starts the mute request.
            tv_dialog_header_gag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    headerDialog.dismiss();
                    headerDialog = null;
                    showNomalDelDialog(context, context.getString(R.string.lb_gag_tip), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            disNomalDialog();
                            setFansDisSMsg(context, msg.getOid(), gp.getGno());
                        }
                    });
                }
            });

            //设置能公开聊天
            tv_chat_open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the sender's open-speech state: "N" when they are already in the
                    // list, "O" when they are not. The dialog closes without waiting for the
                    // response.
                    if (isOpenHandler(msg.getOid(), gp.getStOpenIds())) {
                        //取消
                        setFansOpenSMsg(context, gp, msg.getOid(), "N", gp.getStOpenIds());
                    } else {
                        // 设置
                        setFansOpenSMsg(context, gp, msg.getOid(), "O", gp.getStOpenIds());
                    }
                    headerDialog.dismiss();
                    headerDialog = null;
                }
            });

            tv_dialog_header_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    headerDialog.dismiss();
                    headerDialog = null;
                }
            });
        }
    }

    /**
     * The confirmation dialog is reused only while it is showing. Once it is dismissed or dropped by
     * disNomalDialog, the next call builds a new one with the caller's context.
     */
    private static AlertDialog nomalDialog;

    /**
     * Shows a confirm dialog with the given text, and tapping sure runs the caller's listener.
     * That listener must close the dialog itself, as the mute flow does with disNomalDialog.
     */
    public static void showNomalDelDialog(final Context mContext, String tip, View.OnClickListener sureCListener) {

        // A dialog that is still showing is reused and its content rebuilt; a dismissed or null
        // one is replaced by a new dialog built on this context.
        if (nomalDialog == null || !nomalDialog.isShowing()) {
            nomalDialog = new AlertDialog.Builder(mContext).create();
        }
        // show() must come before setContentView and findViewById so the window and its views
        // exist; the second show() is a no-op on an already showing dialog.
        nomalDialog.show();
        nomalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        nomalDialog.getWindow().setContentView(R.layout.dialog_confirm);
        TextView tv_content = (TextView) nomalDialog.findViewById(R.id.tv_content);
        tv_content.setText(tip);
        nomalDialog.show();
        TextView tv_cancel = (TextView) nomalDialog.getWindow().findViewById(R.id.tv_cancel);//取消
        TextView tv_sure = (TextView) nomalDialog.getWindow().findViewById(R.id.tv_sure);//确定
        tv_cancel.setOnClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View view) {
                // Cancel dismisses without clearing the field; the next call sees it is not
                // showing and builds a fresh dialog.
                nomalDialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(sureCListener);
    }


    /**
     * 消除
     */
    public static void disNomalDialog() {
        // Safe to call when nothing is showing; setting the field to null makes the next
        // showNomalDelDialog build a fresh dialog.
        if (nomalDialog != null) {
            nomalDialog.dismiss();
            nomalDialog = null;
        }

    }


    /**
     * 处理点赞的消息
     */
    public static void clickFv(final Context context, final SyLR gp, final GMsg msg, final List<String> adminIds, final int position) {
        //使赞过的消息 的fvr+1
        long msgFvr = msg.getFvr() + 1;
        // The count goes up locally before the server is asked, so a fvr of 4 is shown as 5 at
        // once, and bf "Y" marks that this user liked it.
        msg.setFvr(msgFvr);
        msg.setBf("Y");
        // Saved first so the update broadcast that follows finds the new count when the screen
        // reloads the row.
        MsgDao.saveGmsg(getDb(), msg);
        //更新本地数据库后通知界面刷新
        Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_UPDATE_CHAT_MSG" + gp.getGno());
        groupIntent.putExtra("gmid", msg.getGmid());
        LocalBroadcastManager.getInstance(context).sendBroadcast(groupIntent);
        //上传服务器更新
        if (NetUtils.isNetworkConnected(context)) {
            RequestParams params = new RequestParams(LoadChatDataUtils.getSSL(context) + "/god/fvr/172229");
            params.addBodyParameter("mid", msg.getMid());
            HttpUtil.getInstance().HttpPost(params, null, null, null);
        }
        // The admin prompt is skipped for type "10" groups and whenever no admin list was passed.
        if (!gp.getTp().equals("10") && adminIds != null) {
            //群主是自己而不是他
            boolean isAdmin = false;
            // Here isAdmin means the message's sender is in the admin list, not the viewer.
            if (adminIds != null && adminIds.contains(msg.getOid())) {
                isAdmin = true;
            }
            LoginUser user = UserProfileDao.getLoginUserInfo(getDb());
            // Prompts only when the viewer is the group owner, and not when the sender is the
            // owner and also listed as admin. Example: the owner likes a plain member's message,
            // so the prompt offers to promote that member.
            if (msg.getOid() != null && user != null && !(msg.getOid().equals(gp.getOid()) && isAdmin) && gp.getOid().equals(user.getUoid())) {
                LikeUtils.ShowConfirmDialog(context, context.getString(R.string.lb_like_tip_content), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (LikeUtils.myDialog != null) {
                            LikeUtils.myDialog.dismiss();
                        }
                        // The sender is added to the caller's admin list in place, before the
                        // request; addAdmin then gets the whole list.
                        adminIds.add(msg.getOid());
                        LikeUtils.addAdmin(null, gp, context, LikeUtils.getAdminOids(adminIds), new ActionCallbackListener<GpInfo>() {
                            @Override
                            public void onSuccess(GpInfo data) {
                                DialogUtils.showMessage(context, "成功设置为副！");
                            }

                            @Override
                            public void onFailure(String errorEvent, String message) {
                                DialogUtils.showMessage(context, context.getString(R.string.msg_err_600));
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * 打开位置详情
     */
    static void pushToDetail(GMsg msg, Context act) {
        // Does nothing if either argument is null; the location screen gets the whole message as a
        // serialized bundle extra.
        if (msg != null && act != null) {
            MsgLocation.fromJson(msg.getMsg());
            Bundle bundle = new Bundle();
            bundle.putSerializable("msg", msg);
            Intent intent = new Intent(act, LocationDetailAct.class);
            intent.putExtras(bundle);
            act.startActivity(intent);
        }
    }

    /**
     * 记录分享行为
     */
    public static void logShareAction(Context act, String mid, String tp, String tid) {
        //MSG_SHARE
        if (!StringUtils.isEmpty(mid)) {
            // Starts the logging service only when the message has a mid; tid is added only when
            // not null.
            Intent intent = new Intent(act, LogShareService.class);
            intent.putExtra("mid", mid);
            intent.putExtra("tp", tp);
            if (tid != null) {
                intent.putExtra("tid", tid);
            }
            act.startService(intent);
        }
    }

    /**
     * 设置能否公开发言
     */
    private static void setFansOpenSMsg(final Context context, final SyLR gp, final String oid, final String st, final List<String> stOpenIds) {
        // A null oid does nothing at all. Offline, the request is not sent and the no-network text
        // is shown.
        if (oid != null) {
            if (NetUtils.isNetworkConnected(context)) {
                // The base URL here comes from a string resource, while the delete and like
                // requests use LoadChatDataUtils.getSSL.
                RequestParams params = new RequestParams(context.getResources().getString(R.string.http_ssl_service_url) + "/god/group/933255");
                if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                    params.addBodyParameter("gno", gp.getGno());
                }
                if (oid != null && !StringUtils.isEmpty(oid)) {
                    params.addBodyParameter("oid", oid);
                }
                if (st != null && !StringUtils.isEmpty(st)) {
                    params.addBodyParameter("st", st);
                }
                progressDialog = DialogUtils.showProgress("", context, "", false);
                // Only a what of 0 is parsed; for any other what value the handler just closes the
                // progress dialog.
                HttpUtil.getInstance().HttpPost(params, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg != null && msg.toString() != null) {
                            switch (msg.what) {
                                case 0:
                                    EntityData entityData = GMsg.fromJson(msg.obj.toString());
                                    if (entityData != null) {
                                        // An error field of "0" is treated as success; any other
                                        // value, or a body that cannot be parsed, shows the server
                                        // error text.
                                        if ("0".equals(entityData.getError())) {
                                            // When the group already has a list, openIds is that
                                            // same list, so the add below changes gp's list in
                                            // place.
                                            List<String> openIds = stOpenIds != null ? stOpenIds : new ArrayList<String>();
                                            // "N" removes the first entry equal to oid and stops,
                                            // so one duplicate would stay; "O" appends oid.
                                            if (st.equals("N")) {
                                                //剔除
                                                for (int i = 0; i < stOpenIds.size(); i++) {
                                                    String stOpenId = stOpenIds.get(i);
                                                    if (stOpenId != null && oid != null && stOpenId.equals(oid)) {
                                                        stOpenIds.remove(i);
                                                        break;
                                                    }
                                                }
                                                DialogUtils.showMessage(context, context.getString(R.string.lb_chat_content_no_open));
                                            } else {
                                                if (oid != null) {
                                                    openIds.add(oid);
                                                }
                                                DialogUtils.showMessage(context, context.getString(R.string.lb_chat_content_open));
                                            }
                                            // Stores the list back on gp so the next avatar dialog
                                            // shows the new label through isOpenHandler.
                                            gp.setStOpenIds(openIds);
                                        } else {
                                            DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                        }
                                    } else {
                                        DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                    }
                                    break;
                            }
                        }
                        // Runs for every message, so the progress dialog closes on success, on
                        // error and on any what value.
                        progressDialog.dismiss();
                    }
                }, null, null);
            } else {
                DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
            }
        }
    }

    /**
     * 设置用户禁言
     */
    private static void setFansDisSMsg(final Context context, final String oid, final String gno) {
        if (oid != null) {
            if (NetUtils.isNetworkConnected(context)) {
                // While a mute request is in flight nothing is sent; the flag is cleared only in
                // the response handler or the else branches below.
                if (!isLoading) {
                    isLoading = true;
                    RequestParams params = new RequestParams(context.getResources().getString(R.string.http_ssl_service_url) + "/god/groupLiveRoom/730253");
                    if (gno != null) {
                        params.addBodyParameter("gno", gno);
                    }
                    if (oid != null && !StringUtils.isEmpty(oid)) {
                        params.addBodyParameter("oid", oid);
                    }
                    progressDialog = DialogUtils.showProgress("setFansDisSMsg", context, "", false);
                    HttpUtil.getInstance().HttpPost(params, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg != null && msg.toString() != null) {
                                switch (msg.what) {
                                    case 0:
                                        // The response is parsed as GpInfo, and an error of "0"
                                        // counts as the user being muted.
                                        GpInfo gpInfo = GpInfo.fromJson(msg.obj.toString());
                                        if (gpInfo != null) {
                                            if ("0".equals(gpInfo.getError())) {
                                                DialogUtils.showMessage(context, context.getString(R.string.lb_live_fans_dissmsg));
                                            } else {
                                                DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                            }
                                        } else {
                                            DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                                        }

                                        break;
                                }
                            }
                            // The flag is cleared before the progress dialog closes, for every
                            // message the handler gets.
                            isLoading = false;
                            progressDialog.dismiss();
                        }
                    }, null, null);
                } else {
                    // A tap during a request sends nothing, shows the msg_err_600 text and clears
                    // the flag.
                    isLoading = false;
                    DialogUtils.showMessage(context, context.getString(R.string.msg_err_600));
                }

            } else {
                isLoading = false;
                DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
            }
        }
    }


    /**
     * 判断该用户的发言是否已设置公开
     *
     * @return
     */
    private static boolean isOpenHandler(String oid, List<String> stOpenIds) {
        // A null or empty list always gives false, so oid may be null without error.
        boolean isOpen = false;
        if (stOpenIds != null && stOpenIds.size() != 0) {
            isOpen = stOpenIds.contains(oid);
        }
        return isOpen;
    }


    /**
     * 判断当前用户是否是群主或管理员
     */
    private static boolean isAdminHandler(SyLR gp, List<String> admins) {
        // The viewer comes from the stored login open id, not from a parameter: the owner match is
        // checked first, then the admin list.
        boolean isOID = false;
        String openId = LoginDao.getOpenId(getDb());
        if (gp != null && gp.getOid() != null && openId != null && openId.equals(gp.getOid())) {
            isOID = true;
        } else {
            if (admins != null && admins.size() != 0) {
                isOID = admins.contains(openId);
            }
        }
        return isOID;
    }


    /**
     * Creates the DbManager from MyApp.daoConfig on first call and returns the same instance after
     * that; every database call in this class goes through it.
     */
    public static DbManager getDb() {
        if (dbManager == null) {
            dbManager = x.getDb(MyApp.daoConfig);
        }
        return dbManager;
    }
}
