/*
 * Bottom-anchored payment prompt with a pay action and a decline action, both forwarded to a
 * caller-supplied MyAlertDialogInterface. The layout is inflated and its views are bound in the
 * constructor, so setContent can fill in the texts before the dialog is shown; onCreate then
 * attaches that same view. ShowDialog shows the dialog stretched to the full window.
 */
package com.dalvadex.shangm.act.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.utils.StringUtils;

public class FeePayAlertDialog extends AlertDialog {
    TextView tv_payment_title;
    TextView tv_payment_amount;
    TextView tv_payment_action;
    LinearLayout ll_payment_exit;
    TextView tv_payment_exit;
    private AlertDialog myDialog;

    /**
     * Must be assigned before the user taps a button, because the click handler calls it directly.
     */
    public MyAlertDialogInterface mListener;

    private View rootview;
    Context context;

    public FeePayAlertDialog(Context context) {
        super(context);
        this.context = context;
        rootview = LayoutInflater.from(context).inflate(R.layout.act_group_chat_payment_dialog, null, false);
        tv_payment_title = (TextView)rootview.findViewById(R.id.tv_payment_title);
        tv_payment_amount = (TextView)rootview.findViewById(R.id.tv_payment_amount);
        tv_payment_action = (TextView)rootview.findViewById(R.id.tv_payment_action);

        ll_payment_exit = (LinearLayout)rootview.findViewById(R.id.ll_payment_exit);
        tv_payment_exit = (TextView)rootview.findViewById(R.id.tv_payment_exit);

        tv_payment_action.setOnClickListener(new AlertDialogOnClickListener());
        ll_payment_exit.setOnClickListener(new AlertDialogOnClickListener());
    }
    public void setContent(String tips){
        // An empty tips string keeps the amount text the view already has; the two button labels
        // are always reset from string resources.
        if(!StringUtils.isEmpty(tips)){
            tv_payment_amount.setText(tips);
        }
        tv_payment_action.setText(context.getString(R.string.lb_to_pay));
        tv_payment_exit.setText(context.getString(R.string.lb_donot_pay));

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootview);
        setCancelable(true);
        // The back key cancels the dialog, but a tap outside it does not.
        setCanceledOnTouchOutside(false);
    }

    /**
     * 用于显示本对话框的方法
     */
    public void ShowDialog() {
        // A call while the dialog is already visible does nothing.
        if (this.isShowing() == true) {
        } else {
            Window window = this.getWindow(); // 得到对话框的窗口
            window.setGravity(Gravity.BOTTOM);

            this.show();// 显示对话框
            // The size is applied after show(), once onCreate has set the content view; zero decor
            // padding lets the layout reach the window edges.
            android.view.WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.getDecorView().setPadding(0, 0, 0, 0);
        }
    }

    public interface  MyAlertDialogInterface{
        void onPayAction();
        void onExitAction();
    }

    /**
     * 两个按钮的处理
     */
    class AlertDialogOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_payment_action:
                    mListener.onPayAction();
                    break;
                // The exit tap is handled on the container ll_payment_exit, not on the text inside
                // it; clicks from any other view id are ignored.
                case R.id.ll_payment_exit:
                    mListener.onExitAction();
                    break;
            }
        }
    }
}
