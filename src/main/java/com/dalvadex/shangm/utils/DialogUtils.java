/*
 * Shows toasts, confirmation popups and progress dialogs through static helpers, keeping open
 * dialogs in static fields so later calls can replace or dismiss them. One Toast is reused for
 * every message. myDialog tracks the confirm dialog from the two- and three-argument
 * ShowConfirmDialog, nomalDialog the delete prompt and permissionDialog the tip dialog;
 * disConfirmDialog and disNomalDialog dismiss and clear their fields. Progress dialogs are tracked
 * by caller-chosen tag in progressMap, or only through progressDialog and myProgressDialog for the
 * untagged forms, and progressDialog is overwritten by every show and by each tagged dismiss.
 * Every AlertDialog layout is set on its window after show().
 */
package com.dalvadex.shangm.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.utils.abs.ProgressUpdataCallBack;

import java.util.HashMap;
import java.util.Map;

public class DialogUtils
{
	/**
	 * Created on the first showMessage or showMessageCenter with that call's Context and then
	 * reused, so a new message replaces the one on screen instead of queueing.
	 */
	private static Toast		mToast								= null;

	/**
	 * Set only by the two- and three-argument ShowConfirmDialog; the four-argument overload leaves
	 * it alone.
	 */
	public static AlertDialog		myDialog;
	/**
	 * Most recent dialog from showProgress, showProgressWithContent or showProgressUpData, or the
	 * one last dismissed by tag.
	 */
	private static MyProgressDialog	progressDialog;
	/**
	 * Written only by showMyProgressWithContent and read only by disMyProgress.
	 */
	private static MyProgressDialog	myProgressDialog;

	/**** 确定删除弹窗 */
	public static AlertDialog		nomalDialog;

	/**
	 * Tip dialog from showMyDialog; kept after dismissal so the next call can check isShowing.
	 */
	private static AlertDialog		permissionDialog;

	/**
	 * Quits the given (pool thread's) looper, so the thread is given back: at once or, while the
	 * confirm dialog shown from that thread is open, when it closes.
	 */
	public static void quitLooperWhenClosed(final Looper looper)
	{
		if (myDialog != null && myDialog.isShowing())
		{
			// Replaces any dismiss listener already on myDialog; the looper quits when the dialog
			// closes by any route.
			myDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					looper.quit();
				}
			});
		}
		else
		{
			looper.quit();
		}
	}

	/**
	 * 弹出信息不堵塞
	 * 
	 * @param mContext
	 * @param message
	 */
	public static void showMessage(Context mContext, String message)
	{
		if (mToast == null)
		{
			mToast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
			// getView can return null for text toasts on newer platform versions, hence the check;
			// when present, its first child is taken as the message TextView.
			LinearLayout toastLayout = (LinearLayout) mToast.getView();
			if (toastLayout != null)
			{
				TextView toastTV = (TextView) toastLayout.getChildAt(0);
				toastTV.setTextSize(14);
				toastTV.setGravity(Gravity.CENTER);
			}
		}
		else
		{
			// Reuse keeps the style set at creation and only swaps text and duration.
			mToast.setText(message);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		// Set on every call because showMessageCenter shares this toast with another offset: here
		// 100 px below center, there exactly centered.
		mToast.setGravity(Gravity.CENTER, 0, 100);
		mToast.show();
	}

	public static void showMessageCenter(Context mContext, String message)
	{
		if (mToast == null)
		{
			mToast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
			LinearLayout toastLayout = (LinearLayout) mToast.getView();
			if (toastLayout != null)
			{
				TextView toastTV = (TextView) toastLayout.getChildAt(0);
				toastTV.setTextSize(14);
				toastTV.setGravity(Gravity.CENTER);
			}
		}
		else
		{
			mToast.setText(message);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	public static void ShowConfirmDialog(final Context mContext, String message)
	{
		// At most one tracked confirm dialog exists; an older one is closed before the field is
		// reassigned.
		if (myDialog != null)
		{
			myDialog.dismiss();
		}
		myDialog = new AlertDialog.Builder(mContext).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_tip);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView tv_content = (TextView) myDialog.getWindow().findViewById(R.id.tv_content);
		TextView tv_sure = (TextView) myDialog.getWindow().findViewById(R.id.tv_sure);
		tv_content.setText(message);
		tv_sure.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (myDialog != null)
				{
					// Clearing the field lets disConfirmDialog and quitLooperWhenClosed see that
					// no confirm dialog is open.
					myDialog.dismiss();
					// free memory
					myDialog = null;
				}

			}
		});
	}

	public static void ShowConfirmDialog(final Context mContext, String message, final View.OnClickListener sureCListener)
	{
		if (myDialog != null)
		{
			myDialog.dismiss();
		}
		myDialog = new AlertDialog.Builder(mContext).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_tip);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView tv_content = (TextView) myDialog.getWindow().findViewById(R.id.tv_content);
		TextView tv_sure = (TextView) myDialog.getWindow().findViewById(R.id.tv_sure);
		tv_content.setText(message);
		// The caller's listener replaces any close action, so it must dismiss the dialog itself,
		// e.g. through disConfirmDialog.
		tv_sure.setOnClickListener(sureCListener);
	}

	public static AlertDialog ShowConfirmDialog(final Context mContext, String message, View.OnClickListener sureCListener, View.OnClickListener cancelCListener)
	{
		// Local variable that shadows the field: this dialog is untracked, so the caller closes it
		// through the returned reference or the listeners.
		final AlertDialog myDialog = new AlertDialog.Builder(mContext).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_confirm);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView tv_content = (TextView) myDialog.findViewById(R.id.tv_content);
		tv_content.setText(message);
		TextView tv_cancel = (TextView) myDialog.getWindow().findViewById(R.id.tv_cancel);
		TextView tv_sure = (TextView) myDialog.getWindow().findViewById(R.id.tv_sure);

		// A null listener falls back to a plain dismiss, for each button independently.
		if (cancelCListener != null)
		{
			tv_cancel.setOnClickListener(cancelCListener);
		}
		else
		{
			tv_cancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					myDialog.dismiss();
				}
			});
		}

		if (sureCListener != null)
			tv_sure.setOnClickListener(sureCListener);
		else
		{
			tv_sure.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					myDialog.dismiss();
				}
			});
		}

		return myDialog;
	}

	public static void disConfirmDialog()
	{
		if (myDialog != null)
		{
			myDialog.dismiss();
			// free memory
			myDialog = null;
		}
	}


	public static MyProgressDialog showProgress(Context mContext, String content)
	{
		if (progressDialog != null)
		{
			if (progressDialog.isShowing())
			{
				// Returns null and builds nothing while the previous untagged dialog is still
				// showing, so callers must check the result.
				return null;
			}
		}

		// Not put in progressMap; only disProgress() closes it by reference.
		progressDialog = new MyProgressDialog(mContext, content);
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		return progressDialog;
	}

	/**
	 * Tag to progress dialog; a repeated tag replaces the entry, so disProgress(tag) then reaches
	 * only the newest dialog for it.
	 */
	public static Map<String, MyProgressDialog> progressMap = new HashMap<String, MyProgressDialog>();

	public static MyProgressDialog showProgress(String tag, Context mContext, String content, boolean isTouch)
	{
		// Unlike the untagged overload, always builds a new dialog even if another is showing.
		progressDialog = new MyProgressDialog(mContext, content);
		progressDialog.setCanceledOnTouchOutside(isTouch);
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		progressDialog.show();

		progressMap.put(tag, progressDialog);
		return progressDialog;
	}

	/**
	 * 显示特定内容加载框
	 * @param tag
	 * @param mContext
	 * @param content
	 * @param isTouch
	 * @return
	 */
	public static MyProgressDialog showProgressWithContent(String tag, Context mContext, String content, boolean isTouch)
	{
		// Differs from showProgress(tag, ...) only in using the three-argument MyProgressDialog
		// constructor.
		progressDialog = new MyProgressDialog(mContext, content,true);
		progressDialog.setCanceledOnTouchOutside(isTouch);
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		progressDialog.show();

		progressMap.put(tag, progressDialog);
		return progressDialog;
	}

	public static void disProgress(String tag)
	{
		if (progressMap.containsKey(tag))
		{
			// Also makes the tagged dialog the current progressDialog before its entry is removed.
			progressDialog = progressMap.get(tag);
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
			progressMap.remove(tag);
		}
	}

	/**
	 * 清空已记录的加载框
	 */
	public static void cleanProgress() {
		if (progressMap != null) {
			// Forgets all tags without dismissing the dialogs, so any still open can no longer be
			// closed by tag.
			progressMap.clear();
		}
	}

	public static void disProgress()
	{
		if (progressDialog != null)
		{
			if (progressDialog.isShowing())
			{
				// Calls clean() rather than dismiss(), and only while showing; the field is
				// cleared either way.
				progressDialog.clean();
			}
		}
		progressDialog = null;
	}

	public static ProgressUpdataCallBack showProgressUpData(String tag, Context mContext, String content, String pgsText)
	{

		// Closes an earlier dialog under the same tag first, so each tag has at most one open
		// updatable dialog.
		if (progressMap.containsKey(tag))
		{
			progressDialog = progressMap.get(tag);
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			progressMap.remove(tag);
		}

		progressDialog = new MyProgressDialog(mContext, content, true, pgsText);
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		progressMap.put(tag, progressDialog);
		// The returned callback belongs to this dialog and is how the caller updates its progress
		// text.
		return progressDialog.getUpdataStrCallBack();
	}

	/***
	 * 提示弹窗
	 * 
	 * @param mContext
	 * @param tip
	 */
	public static void showMyDialog(Context mContext, String tip)
	{
		if (mContext != null)
		{
			// A new dialog is built with the given Context unless the current one is still showing.
			// show() comes before setContentView so the layout is applied again on each call.
			if (permissionDialog == null || !permissionDialog.isShowing())
			{
				permissionDialog = new AlertDialog.Builder(mContext).create();
			}
			permissionDialog.show();
			permissionDialog.getWindow().setContentView(R.layout.dialog_pull_ts_data_confirm);// 设置窗口样式
			permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			TextView tv_content = (TextView) permissionDialog.findViewById(R.id.tv_content);
			tv_content.setText(tip);

			TextView tv_sure = (TextView) permissionDialog.getWindow().findViewById(R.id.tv_sure);
			tv_sure.setText(mContext.getString(R.string.lb_ts_pull_adialog_ok));
			tv_sure.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Dismiss only; the field keeps the closed dialog, so the next call sees it is
					// not showing and builds a new one.
					permissionDialog.dismiss();

				}
			});
		}
	}

	/****
	 * 确认删除弹窗
	 * 
	 * @param mContext
	 * @param tip
	 * @param sureCListener
	 */
	public static void showNomalDelDialog(Context mContext, String tip, View.OnClickListener sureCListener)
	{
		// A prompt that is still open is reused, with its message and sure listener replaced.
		if (nomalDialog == null || !nomalDialog.isShowing())
		{
			nomalDialog = new AlertDialog.Builder(mContext).create();
		}
		nomalDialog.show();

		nomalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		nomalDialog.getWindow().setContentView(R.layout.dialog_confirm);

		TextView tv_content = (TextView) nomalDialog.findViewById(R.id.tv_content);
		tv_content.setText(tip);

		TextView tv_cancel = (TextView) nomalDialog.getWindow().findViewById(R.id.tv_cancel);
		TextView tv_sure = (TextView) nomalDialog.getWindow().findViewById(R.id.tv_sure);

		tv_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				nomalDialog.dismiss();
			}
		});

		// The caller's sure listener must close the prompt, e.g. via disNomalDialog; only cancel
		// closes it here.
		tv_sure.setOnClickListener(sureCListener);
	}

	public static void disNomalDialog()
	{
		if (nomalDialog != null)
		{
			nomalDialog.dismiss();
			// free memory
			nomalDialog = null;
		}
	}

	/****
	 * 弹窗（弹出常用文本提示弹窗）
	 * 
	 * @param mContext
	 * @param tip
	 */
	public static void showConfirmDialog(Context mContext, String tip)
	{
		if (mContext != null)
		{
			// A new untracked dialog on each call, so repeated calls stack dialogs and each closes
			// only through its own button.
			final AlertDialog comfirmDialog = new AlertDialog.Builder(mContext).create();
			comfirmDialog.show();
			comfirmDialog.getWindow().setContentView(R.layout.dialog_pull_ts_data_confirm);// 设置窗口样式
			comfirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			TextView tv_content = (TextView) comfirmDialog.findViewById(R.id.tv_content);
			tv_content.setText(tip);

			TextView tv_sure = (TextView) comfirmDialog.getWindow().findViewById(R.id.tv_sure);
			tv_sure.setText(mContext.getString(R.string.lb_ts_pull_adialog_ok));
			tv_sure.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					comfirmDialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * 显示loading加载框（带内容）
	 * @param tag
	 * @param mContext
	 * @param content
	 * @param isTouch
	 * @return
	 */
	public static MyProgressDialog showMyProgressWithContent(String tag, Context mContext, String content, boolean isTouch)
	{
		// Each call overwrites myProgressDialog, so disMyProgress closes only the most recent one.
		myProgressDialog = new MyProgressDialog(mContext, content,true);
		myProgressDialog.setCanceledOnTouchOutside(isTouch);
		myProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		myProgressDialog.show();

		return myProgressDialog;
	}

	public static void disMyProgress(String tag) {

		if (myProgressDialog != null){
			// Dismisses without clearing the field, so a later call dismisses the same dialog
			// again.
			myProgressDialog.dismiss();
		}
		
	}

}
