/*
 * Shows and exchanges bullet messages in the group chat. Two methods post to the service, one to
 * fetch messages and one to send one. A third pops up a short-lived floating label for a single
 * message. The pop-up stacks labels using the static row and textY, which all calls share, and
 * shifts each label by 250 according to popSoftKey. The fetch and send methods follow the same
 * pattern: they call the listener only for a parsed response with error "0" and show a message
 * otherwise.
 */
package com.dalvadex.shangm.utils.tanmuUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.tanmu.TanMuResp;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;

import org.xutils.http.RequestParams;

public class TanMuUtils {
    /**
     * Vertical offset for the next label, grown by each label's height plus 5 and reset to 0 on
     * every fourth label.
     */
    public static float textY = 0;
    /**
     * Labels placed since the last reset; when it is 3, the next update resets both fields.
     */
    public static float row = 0;
    public static boolean popSoftKey = false;
    /** 弹幕 **/
    public static void showPopwindow(final Context context, String name, String content) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.act_chat_tanmu_ani, null);
        final TextView tv_content_tanmu = (TextView) view.findViewById(R.id.tv_content_tanmu);
        // The full-width colon separates name and content, and the colour span below covers the
        // name together with this colon.
        SpannableString sb=new SpannableString(name+"："+content);
        // The span runs from 0 to the length of name plus colon, so for name "Amy" characters 0 to
        // 3 are coloured and the content keeps the default colour.
        sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_ffc03c)),0,(name+"：").length(), 0x11);
        tv_content_tanmu.setText(sb);
        //参数2,3：指明popupwindow的宽度和高度
        final PopupWindow window = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Posting defers this update to the view's message queue, so it runs after this method
        // returns rather than before the pop-up is shown below.
        tv_content_tanmu.post(new Runnable() {
            @Override
            public void run() {
                // With a label height of 40, successive updates leave textY at 45, 90, 135 and
                // then 0, while row goes 1, 2, 3, 0, so labels cycle through four positions.
                if (row == 3) {
                    row=0;
                    textY=0;
                }else{
                    row=row+1;
                    textY+=(tv_content_tanmu.getMeasuredHeight()+5);
                }
            }
        });
        //设置pop窗口弹入弹出动画
        window.setAnimationStyle(R.style.Animation_tanmu_tip_ani);

        ((GroupChatAct) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The context must be a GroupChatAct or the cast above throws. When called on the
                // UI thread, this runs at once, so the label uses the textY left by earlier calls
                // and the posted update applies to the next label.
                if (popSoftKey) {
                    // The float is truncated to int; textY 90 gives y -160 here and 340 in the
                    // other branch.
                    window.showAtLocation(view, Gravity.LEFT, 0, (int) textY -250);

                }else{
                    window.showAtLocation(view, Gravity.LEFT, 0, (int) textY +250);
                }
            }
        });

        // The Handler uses the calling thread's Looper and closes the pop-up 5000 ms later if it
        // is still showing.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
            }
        }, 5000);
    }

    /**
     * 弹幕获取
     */
    public static void getTanMuContent(final MyApp mApp, final Context mContext, String gno, final ActionCallbackListener<TanMuResp> listener) {
        // Sends only gno; without a network it just shows msg_err_600 and never calls the
        // listener.
        if (mApp.isNetworkConnected())
        {
            RequestParams params = new RequestParams(mContext.getString(R.string.http_service_url) + "/god/tanmu/720763");
            params.addBodyParameter("gno",gno);
            HttpUtil.getInstance().HttpPost(params, new Handler() {
                @Override
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);

                    if (msg != null && msg.toString() != null) {
                        // Only what 0 is handled; a null parse or a non-zero error shows the
                        // server message, and the listener hears nothing on any failure.
                        switch (msg.what) {
                            case 0: {
                                TanMuResp tanMuResp = TanMuResp.fromJson(msg.obj.toString());
                                if (tanMuResp != null) {
                                    if ("0".equals(tanMuResp.getError())) {
                                        listener.onSuccess(tanMuResp);
                                    }else {
                                        DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
                                    }
                                }else {
                                    DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
                                }
                                break;
                            }
                        }
                    }
                }
            }, null, null);

        }else
        {
            DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_600));
        }
    }

    /**
     * 发送弹幕文字
     */
    public static void sentTanMuTextMsg(final MyApp mApp, final Context mContext, String gno, String text, final ActionCallbackListener<TanMuResp> listener) {
        if (mApp.isNetworkConnected())
        {
            // Same flow as getTanMuContent, with the text sent as con alongside gno.
            RequestParams params = new RequestParams(mContext.getString(R.string.http_service_url) + "/god/tanmu/626769");
            params.addBodyParameter("gno", gno);
            params.addBodyParameter("con", text);
            HttpUtil.getInstance().HttpPost(params, new Handler() {
                @Override
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);

                    if (msg != null && msg.toString() != null) {
                        // As in the fetch, failures only show a message, so a caller waiting on
                        // the listener gets no callback.
                        switch (msg.what) {
                            case 0: {
                                TanMuResp tanMuResp = TanMuResp.fromJson(msg.obj.toString());
                                if (tanMuResp != null) {
                                    if ("0".equals(tanMuResp.getError())) {
                                        listener.onSuccess(tanMuResp);
                                    }else {
                                        DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
                                    }
                                }else {
                                    DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
                                }
                                break;
                            }
                        }
                    }
                }
            }, null, null);

        }else
        {
            DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_600));
        }
    }
}
