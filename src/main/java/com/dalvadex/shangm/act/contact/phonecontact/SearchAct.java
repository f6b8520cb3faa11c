/*
 * Lets the user enter a friend search term and hands it off by broadcast instead of searching
 * here. On the keyboard's editor action it hides the keyboard and rejects a term equal to the
 * logged-in user's own mp (or own bno when mp is empty) with a message. Otherwise it sends
 * ACTION_SEARCH_FRIEND with the text in the "message" extra, and both outcomes close the activity.
 * A delete icon appears only while the box has text, and cancel closes without searching.
 */
package com.dalvadex.shangm.act.contact.phonecontact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.contact.searchcontact.ContactSearchAdapter;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.contacts.ContactResp;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.http.RequestParams;

/**
 * 搜索好友
 */
public class SearchAct extends BaseAct {

    // 声明自定义的广播动作
    public static final String ACTION_SEARCH_FRIEND = "com.dalvadex.shangm.action.ACTION_SEARCH_FRIEND";
    private EditText et_search;
    private TextView tv_cancel;
    private ImageView iv_del;
    private InputMethodManager imm;
    private ContactSearchAdapter adapter;
    private Contact contact;
    private ContactResp cntResp;
    private LoginUser login;//登录用户
    private RequestParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_search);
        initView();
    }

    public void initView() {
        // Read once here; when no login user is stored this is null and the self-search check
        // below never blocks a term.
        login = UserProfileDao.getLoginUserInfo(mApp.db);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        iv_del = (ImageView) findViewById(R.id.iv_del);
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Fires for any editor action or Enter key, not only a search action, and always returns
        // true so the event is consumed.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0); // 隐藏键盘
                if (et_search.getText() != null && et_search.getText().toString() != null) {
                    // Compares against mp when it is set, and against bno only when mp is empty.
                    // Example: with mp "" and bno "B7", typing "B7" shows the message; with mp
                    // set, typing the bno is broadcast like any other term.
                    if ((login != null && !StringUtils.isEmpty(login.getMp()) && et_search.getText().toString().equals(login.getMp())) ||
                            (login != null && StringUtils.isEmpty(login.getMp()) && !StringUtils.isEmpty(login.getBno()) && et_search.getText().toString().equals(login.getBno()))) {
                        DialogUtils.showMessage(mContext, getString(R.string.lb_no_add_user));
                        finish();
                        return true;
                    }
                    // 发送自定义的广播
                    Intent i = new Intent(ACTION_SEARCH_FRIEND);
                    i.putExtra("message", et_search.getText().toString());
                    SearchAct.this.sendBroadcast(i);
                    finish();
                }
                return true;
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // INVISIBLE keeps the icon's space so the layout does not shift as text comes and
            // goes.
            public void afterTextChanged(Editable s) {
                if (s.toString() != null) {
                    if (s.length() == 0) {
                        iv_del.setVisibility(View.INVISIBLE);
                    } else {
                        iv_del.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with length 0, which hides this icon
                // again.
                et_search.setText("");
            }
        });

    }


}
