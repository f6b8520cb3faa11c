/*
 * Shows a dialog where the user enters a payment password for a given amount, and reports each
 * choice back to the host through a callback. The host passes the amount and an
 * IOnClickActionListener to the two-argument constructor. onCreateView shows the amount and wires
 * the cancel button, the forgot-password button and the password field, and onResume opens the
 * soft keyboard after a delay. Every outcome reaches the listener as an action string, "CLOSE",
 * "RESET" or "INPUT_FINISH", and none of these paths dismisses the dialog itself.
 */
package com.dalvadex.shangm.act.pay;

import android.annotation.SuppressLint;
import android.app.Service;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.view.PasswordInputText;

/**
 * 钱包输入交易密码
 *
 */
@SuppressLint("ValidFragment")
public class WalletPayCreditFragment extends DialogFragment {

    /**
     * Receives the action name plus the entered text for INPUT_FINISH; CLOSE and RESET pass null
     * as data.
     */
    public interface IOnClickActionListener {
        void onClick(String action,String data);
    }

    private PasswordInputText inputText;
    private InputMethodManager inManager;
    private TextView tv_pay_amount_id;
    /**
     * Used only for display, formatted through the lb_rmb string resource.
     */
    private double amount;
    /**
     * Null only when the no-argument constructor was used, and onCreate dismisses the dialog in
     * that case.
     */
    private IOnClickActionListener onClickActionListener;

    /**
     * Used by the system when it recreates the dialog (rotation, process restore); such a dialog
     * has no listener and closes itself in onCreate.
     */
    public WalletPayCreditFragment() {
    }

    @SuppressLint("ValidFragment")
    public WalletPayCreditFragment(double amount, IOnClickActionListener onClickActionListener) {
        this.amount = amount;
        this.onClickActionListener = onClickActionListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host's listener cannot be restored, so a recreated dialog is closed; the user starts
        // the payment again.
        if (onClickActionListener == null) {
            dismiss();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Hide the default Title bar
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Root view
        View v = inflater.inflate(R.layout.fmt_wallet_pay_pwd_input, container);
        inputText = (PasswordInputText) v.findViewById(R.id.ll_pit_id);
        inputText.setInputFinishListener(new DidInputFinishListener());
        // Reused by every keyboard show and hide call in this dialog.
        inManager = (InputMethodManager)inputText.getInputEdit().getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
        tv_pay_amount_id = (TextView) v.findViewById(R.id.tv_pay_amount_id);
        // lb_rmb is a format string that receives the amount as its argument.
        tv_pay_amount_id.setText(getActivity().getResources().getString(R.string.lb_rmb, amount));

        v.findViewById(R.id.tv_cancel_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(inManager != null && inManager.isActive()) {
                    // Hides the keyboard before handing control to the listener, the same step the
                    // other two exits take.
                    inManager.hideSoftInputFromInputMethod(inputText.getWindowToken(), 0);
                }
                onClickActionListener.onClick("CLOSE",null);
            }
        });
        inputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles rather than shows, so a second tap on the field hides the keyboard
                // again.
                inManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        v.findViewById(R.id.tv_fg_pwd_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(inManager != null && inManager.isActive()) {
                    inManager.hideSoftInputFromInputMethod(inputText.getWindowToken(), 0);
                }
                onClickActionListener.onClick("RESET",null);
            }
        });
        return v;
    }

    /**
     * When the field reports finished input, hides the keyboard and forwards the typed text as
     * INPUT_FINISH.
     */
    private class DidInputFinishListener implements PasswordInputText.InputFinishListener {
        @Override
        public void onInput(String input) {
            if(inManager != null && inManager.isActive()) {
                inManager.hideSoftInputFromInputMethod(inputText.getWindowToken(), 0);
            }
            onClickActionListener.onClick("INPUT_FINISH",input);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Waits 500 ms so the toggle runs after the dialog has appeared; as a toggle, it hides a
        // keyboard that is already showing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }
}
