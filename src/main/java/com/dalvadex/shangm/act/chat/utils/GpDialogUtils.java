/*
 * Shows the dialogs used in group chat: a full-width fee prompt that cannot be cancelled, a
 * live-room preview card, a game picker list and a popup shown while a recording is being
 * cancelled. The fee prompt and the popup live in static fields, so a repeated call replaces the
 * prompt and reuses the popup, while the other dialogs are local. Choices go back through
 * ActionCallbackListener: onSuccess(null) to pay or close, onFailure("didNotPay", ...) to exit,
 * and "fb", "red" or "jl" to pick a game.
 */
package com.dalvadex.shangm.act.chat.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.utils.gamelist.GameAdapter;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.model.group.GroupPayment;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.liveroom.LRoom;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 工具类
 */
public class GpDialogUtils {

    /**
     * Created lazily on the first cancelRecorder call and reused after that; nothing in this class
     * dismisses it.
     */
    public static PopupWindow pWin;
    private static View vPop;

    /**
     * These values are compared against each entry's "func" value in showGameDialog and passed
     * back to the listener.
     */
    public static String GMAE_TYPE_FB = "fb";
    public static String GMAE_TYPE_RP = "red";
    public static String GMAE_TYPE_JL = "jl";

    /**
     * 缴费提示Dialog
     *
     */
    public static AlertDialog myDialog;
    /**
     * Any previous prompt is dismissed and dropped first, so at most one fee prompt is tracked at
     * a time.
     */
    public static void showFeeAlertDialog(final Context context, final SyLR gp, LoginUser user, final ActionCallbackListener<GroupPayment> listener) {
        if (myDialog != null) {
            if (myDialog.isShowing()) {
                myDialog.dismiss();
            }
            myDialog = null;
        }
        myDialog = new AlertDialog.Builder(context, R.style.activityDimDialog).create();
        // show() comes before setContentView on the window so that the custom layout replaces the
        // content the dialog installs when it is shown.
        myDialog.show();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = myDialog.getWindow().getAttributes();
        // The dialog's width is set to the full display width.
        lp.width = display.getWidth();
        myDialog.getWindow().setAttributes(lp);
        myDialog.getWindow().setContentView(R.layout.act_group_chat_payment_dialog);
        TextView tv_payment_title = ((TextView) myDialog.getWindow().findViewById(R.id.tv_payment_title));
        TextView tv_payment_action = ((TextView) myDialog.getWindow().findViewById(R.id.tv_payment_action));
        TextView tv_payment_exit = (TextView) myDialog.getWindow().findViewById(R.id.tv_payment_exit);
        LinearLayout ll_payment_exit = (LinearLayout) myDialog.getWindow().findViewById(R.id.ll_payment_exit);
        // The title text is replaced only when eTips is non-empty; otherwise the layout's own text
        // stays.
        if (gp != null && !StringUtils.isEmpty(gp.geteTips())) {
            tv_payment_title.setText(gp.geteTips());
        }
        if (gp != null && gp.geteBtn() != null) {
            tv_payment_action.setText(gp.geteBtn());
        } else {
            tv_payment_action.setText(context.getString(R.string.lb_to_pay));
        }
        // The exit row is visible in both branches. It reads "返回" when the user's uoid equals the
        // group's oid, and "不想加入这个群" otherwise.
        if (gp != null && gp.getOid() != null && user != null && user.getUoid() != null && user.getUoid().equals(gp.getOid())) {
            ll_payment_exit.setVisibility(View.VISIBLE);
            tv_payment_exit.setText("返回");
        } else {
            ll_payment_exit.setVisibility(View.VISIBLE);
            tv_payment_exit.setText("不想加入这个群");
        }
        // Back presses and outside touches cannot close the prompt, and neither click handler here
        // dismisses it, so closing is left to the listener's side.
        myDialog.setCancelable(false);// 点返回键,屏幕其他部位,不会消失
        myDialog.setCanceledOnTouchOutside(false);// 点屏幕其他部位,不会消失
        //点击事件
        tv_payment_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSuccess(null);//判断支付状态
            }
        });

        tv_payment_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exiting reports a failure with "didNotPay" as both the code and the message.
                listener.onFailure("didNotPay", "didNotPay");//判断支付状态
            }
        });
    }

    /**
     * 弹出直播图片
     *
     */
    public static void showLiveDialog(final Context context, final LRoom room) {
        final AlertDialog liveDialog = new AlertDialog.Builder(context).create();
        liveDialog.show();
        liveDialog.getWindow().setContentView(R.layout.dialog_show_liveroom);

        liveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        final ImageView iv_lr = (ImageView) liveDialog.findViewById(R.id.iv_lr);
        TextView tv_desc = (TextView) liveDialog.findViewById(R.id.tv_desc);
        TextView tv_bt_gno = (TextView) liveDialog.findViewById(R.id.tv_bt_gno);
        RelativeLayout rl_live_bg = (RelativeLayout) liveDialog.findViewById(R.id.rl_live_bg);

        List<String> imgs = new ArrayList<>();
        // At most the first three images are collected (the loop breaks at i == 2), so five images
        // give indexes 0, 1 and 2.
        if(room.getIgs() != null && room.getIgs().size() > 0){
            for (int i = 0; i < room.getIgs().size(); i++) {
                imgs.add(room.getIgs().get(i));
                if (i == 2){
                    break;
                }
            }
        }
        if(imgs != null && imgs.size() > 0){
            // Only the first collected image is shown, loaded from its thumbnail URL.
            ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(imgs.get(0)), iv_lr, ImageUtil.getImageOptionsInstance());
        }else{
            iv_lr.setVisibility(View.INVISIBLE);
            iv_lr.setVisibility(View.INVISIBLE);
        }
        if (!StringUtils.isEmpty(room.getNm())) {
            tv_desc.setText(room.getNm());
            tv_desc.setVisibility(View.VISIBLE);
        } else {
            tv_desc.setVisibility(View.GONE);
        }
        if (room.getGno() != null) {
            // With a null gno, the label keeps the layout's default text.
            tv_bt_gno.setText("社群号：" + room.getGno());
        }

        rl_live_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the card enters the room only when gno is non-empty, and the dialog is
                // dismissed either way.
                if (!StringUtils.isEmpty(room.getGno()))
                    LoadChatDataUtils.enterRoom(context, room.getGno());
                liveDialog.dismiss();
            }
        });
    }

    /**
     * 弹出游戏
     *
     */
    public static void showGameDialog(final Context context, final String token_type, final SyLR gp, final List<Map<String, String>> funcExt, final boolean footballGame, final ActionCallbackListener<String> listener) {
        final AlertDialog gameDialog = new AlertDialog.Builder(context).create();
        gameDialog.show();
        gameDialog.getWindow().setContentView(R.layout.dialog_show_game);

        gameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ImageView iv_cancel = (ImageView) gameDialog.findViewById(R.id.iv_cancel);
        RecyclerView lv_list = (RecyclerView) gameDialog.findViewById(R.id.lv_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        lv_list.setLayoutManager(mLayoutManager);
        // Every map in funcExt must contain a "func" key, because the click handler calls equals
        // on that value.
        GameAdapter mAdapter = new GameAdapter(context, funcExt);
        lv_list.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new GameAdapter.OnItemOnClickListener() {
            @Override
            public void onItemOnClick(View view, int pos) {
                // For "fb" and "red" the listener runs before dismissal; for "jl" and unknown
                // values the dialog is dismissed first.
                if (funcExt.get(pos).get("func").equals(GMAE_TYPE_FB)) {
                    listener.onSuccess(GMAE_TYPE_FB);//奖励合约
                    gameDialog.dismiss();
                } else if (funcExt.get(pos).get("func").equals(GMAE_TYPE_RP)) {
                    listener.onSuccess(GMAE_TYPE_RP);//红包合约
                    gameDialog.dismiss();
                } else if (funcExt.get(pos).get("func").equals(GMAE_TYPE_JL)){
                    gameDialog.dismiss();
                    listener.onSuccess(GMAE_TYPE_JL);
                } else {
                    // An unrecognised func reports null and asks the user to update the app.
                    gameDialog.dismiss();
                    listener.onSuccess(null);
                    DialogUtils.showMessage(context ,"请到应用市场更新最新版本！");
                }
            }

            @Override
            public void onItemLongOnClick(View view, int pos) {
            }
        });
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the picker also reports onSuccess(null), the same result as an unknown
                // game.
                listener.onSuccess(null);
                gameDialog.dismiss();
            }
        });
    }

    /**
     * 当录音按钮被按住时,弹出取消提示的对话框
     *
     */
    public static void cancelRecorder(Context context, FrameLayout ll) {
        // The view and popup are built once, so the context from the first call stays referenced
        // by vPop.
        if (pWin == null) {
            vPop = LayoutInflater.from(context).inflate(R.layout.pop_group_msg_recorder_cancel_status, null);
            pWin = new PopupWindow(vPop, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
            pWin.setOutsideTouchable(true);
        }

        // 显示PopupWindow
        if (!pWin.isShowing()) {
            // The visibility check keeps repeated calls from showing the popup again; it appears
            // centred over ll.
            pWin.showAtLocation(ll, Gravity.CENTER, 0, 0);
        }
    }

    class AlertDialogOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }
    }
}
