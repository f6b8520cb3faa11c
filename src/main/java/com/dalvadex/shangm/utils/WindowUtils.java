/*
 * Shows a small notice overlay at the top of the screen by adding an inflated view directly to the
 * WindowManager, independent of any activity. showPopupWindow adds the view once, guarded by
 * isShown, and hidePopupWindow removes it. All view references live in static fields that
 * setUpView sets, and showData and hideView only touch those fields, so showPopupWindow must have
 * run at least once before they are called. Tapping the overlay opens TripShareCommentFmt, then
 * hides the comment row and sends a local broadcast with RecommentNew set to "N".
 */
package com.dalvadex.shangm.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.recomment.commentList.TripShareCommentFmt;
import com.dalvadex.shangm.app.MyApp;

public class WindowUtils {
	private static final String LOG_TAG = "WindowUtils";
	private static View mView = null; // 定义浮动窗口布局
	private static WindowManager mWindowManager = null; // 创建浮动窗口设置布局参数的对象
	private static Context mContext = null;
	/**
	 * Prevents adding the view twice. It is set true before the view is added and set false only
	 * after removal.
	 */
	public static Boolean isShown = false;
	private static LinearLayout ll_commemnnt;
	private static ImageView iv_head;
	private static TextView tv_comment_msg;
	private static ImageView iv_action_arrow;

	public static void showPopupWindow(Context context) {

		if (!isShown) {
			isShown = true;
			// The passed context is not used; the application context supplies the window manager,
			// the inflater and the later activity launch.
			mContext = MyApp.getContext();
			mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

			// 获取浮动窗口视图所在布局
			mView = setUpView(mContext);

			// 添加浮动窗口视图
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			// The window is a toast-type window that never takes focus. With NOT_TOUCH_MODAL,
			// touches outside its bounds pass to the windows below.
			params.type = WindowManager.LayoutParams.TYPE_TOAST;
			params.flags =   WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			params.format = PixelFormat.TRANSLUCENT; // 设置图片格式，效果为背景透明

			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.TOP;
			mWindowManager.addView(mView, params);
		}
	}

	/**
	 * Does nothing unless the view is shown. The next showPopupWindow call then inflates a fresh
	 * view and replaces the static references.
	 */
	public static void hidePopupWindow() {
		if (isShown && null != mView) {
			mWindowManager.removeView(mView);
			isShown = false;
		}
	}

	private static View setUpView(final Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.activity_popupwindow_action, null);
		ll_commemnnt = (LinearLayout)view.findViewById(R.id.ll_commemnnt);
		iv_head = (ImageView)view.findViewById(R.id.iv_head);
		tv_comment_msg = (TextView)view.findViewById(R.id.tv_comment_msg);
		iv_action_arrow = (ImageView)view.findViewById(R.id.iv_action_arrow);
		// The arrow fades from opaque to clear over 500 ms and back again, repeating forever.
		final Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
		animation.setDuration(500); // duration - half a second
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);// animation repetition
		animation.setRepeatMode(Animation.REVERSE); // reverse animation
		
		iv_action_arrow.setAnimation(animation);
		// 实现单击事件
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调用点击跳转事件
				Intent Intent1 = new Intent(context, TripShareCommentFmt.class);
				// NEW_TASK is required because the context here is the application context, not an
				// activity.
				Intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(Intent1);
				// 延迟隐藏
				Handler handlerDelay = new Handler();
				Runnable runnableDelay = new Runnable() {
					@Override
					public void run() {
						ll_commemnnt.setVisibility(View.GONE);
						// Only in-process receivers registered with LocalBroadcastManager for this
						// action receive the extra.
						Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_RECOMMENT_NEW");
						groupIntent.putExtra("RecommentNew", "N");
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);
					}
				};
				handlerDelay.postDelayed(runnableDelay, 10);
			}
		});

		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean keyHandled = false;

				// BACK is reported as consumed, and every other key is passed on.
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					keyHandled = true;
					break;
				}
				return keyHandled;
			}
		});
		return view;
	}
	/**
	 * 显示内容
	 */
	public static void showData(String headUrl,String msg){
		// msg must parse as an integer, or NumberFormatException is thrown after the row has
		// already been made visible.
		ll_commemnnt.setVisibility(View.VISIBLE);
		// Counts above 9999 are capped in the text. For example, "12345" shows "9999+" while "42"
		// shows "42", each followed by the new-message suffix.
		if (Integer.parseInt(msg) > 9999) {
			tv_comment_msg.setText("9999+" + "条新消息");
		} else {
			tv_comment_msg.setText(msg + "条新消息");
		}
		// The avatar loads through the shared ImageLoader using the head display options from
		// ImageUtil.
		ImageLoader.getInstance().displayImage(headUrl,iv_head, ImageUtil.getHeadFOptionsInstance());
	}
	/**
	 * 隐藏
	 */
	public static void hideView(){
		ll_commemnnt.setVisibility(View.GONE);
	}

}
