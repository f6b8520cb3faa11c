/*
 * Builds one payment dialog at a time and keeps it and its views in static fields, so each call
 * replaces whatever the previous call left there. A call first dismisses any earlier dialog. It
 * then accepts only the two chat activities as the context and takes their WindowManager. Next it
 * shows the dialog, widens it to the display, installs the payment layout, fills in the texts and
 * attaches the caller's two listeners. Nothing in this class closes the dialog once it is up, so
 * the listeners or the caller must dismiss myDialog.
 */
package com.dalvadex.shangm.utils.chatutils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.utils.StringUtils;

/***
 *公共使用方法  
 */
public class ChatFeeUtils {
	
	/**
	 * The most recent payment dialog. It is null when no call has created one, or when the last
	 * call returned early for an unsupported context.
	 */
	public static AlertDialog myDialog = null;
	
	/**
	 * Views taken from the current dialog's layout. They are reassigned on every successful call,
	 * so they always refer to the latest dialog only.
	 */
	public static TextView tv_payment_title,//标题
	tv_payment_action;//支付
	
	public static LinearLayout ll_payment_exit;
	public static TextView tv_payment_exit;
	
	
	//支付弹窗，仅在群聊或单聊界面中显示
	public static void showAlertDialog(Context mContext,SyLR gp,String roomname,View.OnClickListener okListener,View.OnClickListener cancelListener) {
		
		// An earlier dialog is dismissed only if it is still showing, but the reference is dropped
		// either way.
		if (myDialog != null) {
			if (myDialog.isShowing()) {
				myDialog.dismiss();
			}
			myDialog = null;
		}

		WindowManager manager = null;
		// Any context other than GroupChatAct or ChatAct returns here before a dialog is built.
		// myDialog then stays null and neither listener is attached.
		if(mContext instanceof GroupChatAct) {
			manager = ((GroupChatAct)mContext).getWindowManager();
		}else if(mContext instanceof ChatAct) {
			manager = ((ChatAct)mContext).getWindowManager();
		}else {
			return;
		}

		myDialog = new AlertDialog.Builder(mContext,R.style.activityDimDialog).create();
		// The dialog is shown before setContentView and findViewById, because AlertDialog installs
		// its own content when first shown and would replace a layout set earlier.
		myDialog.show();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams params = myDialog.getWindow().getAttributes();
		// Stretches the dialog window to the full display width.
		params.width = display.getWidth();
		myDialog.getWindow().setAttributes(params);
		myDialog.getWindow().setContentView(R.layout.act_group_chat_payment_dialog);
		tv_payment_title = (TextView) myDialog.getWindow().findViewById(R.id.tv_payment_title);
		tv_payment_action = (TextView) myDialog.getWindow().findViewById(R.id.tv_payment_action);
		ll_payment_exit = (LinearLayout) myDialog.getWindow().findViewById(R.id.ll_payment_exit);
		tv_payment_exit = (TextView) myDialog.getWindow().findViewById(R.id.tv_payment_exit);
		
		// The room name replaces the layout's title only when gp is non-null and roomname is
		// non-empty. Otherwise the layout's default title text stays.
		if(gp!=null&&!StringUtils.isEmpty(roomname)) {
			tv_payment_title.setText(roomname);
		}
		
		tv_payment_action.setText(mContext.getString(R.string.lb_setting_choose_pay));
		tv_payment_exit.setText(mContext.getString(R.string.lb_donot_pay));
		
		// With both flags off, back presses and outside touches cannot close the dialog, so only
		// the listeners attached below can act on it.
		myDialog.setCancelable(false);
		myDialog.setCanceledOnTouchOutside(false);
		
	
		tv_payment_action.setOnClickListener(okListener);
		// The cancel listener goes on the exit row container rather than on tv_payment_exit, so
		// taps anywhere in that row trigger it.
		ll_payment_exit.setOnClickListener(cancelListener);
	}
}
