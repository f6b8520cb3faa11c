/*
 * Builds a full-width popup from layout_pop_c1 and keeps it and its dialog_content container in
 * package-visible static fields, where other code can fill and show it. No method here shows it.
 * Building it dims the host activity's window to half opacity right away, and only the dismiss
 * listener restores full opacity.
 */
package com.dalvadex.shangm.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dalvadex.shangm.R;

/**
 * 泡泡窗口相关
 */
public class PopwindowUtils {
    static PopupWindow window;
    static LinearLayout dialog_content;

    /**
     * 创建PopWindow
     *
     * @param activity
     */
    public static void createPopwindow(final Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(
                R.layout.layout_pop_c1, null);
        dialog_content = (LinearLayout) view.findViewById(R.id.dialog_content);
        ColorDrawable dw = new ColorDrawable(activity.getResources().getColor(R.color.color_f9f9f9));
        window = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup take focus and key events while it is shown.
        window.setFocusable(true);
        window.setBackgroundDrawable(dw);

        // 设置PopuWindow的背景颜色及透明度
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
        window.setAnimationStyle(R.style.Animation_gag_tip_ani);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Re-reads the window attributes at dismiss time and sets alpha back to 1, undoing
                // the dimming applied during creation.
                WindowManager.LayoutParams lp = activity.getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);

            }
        });

    }

    /**
     * Callback that receives a phone number string. Nothing in this class invokes it.
     */
    public interface CallListener {
        void call(String phone);
    }
}
