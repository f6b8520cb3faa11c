/*
 * Lets the user pick or create a tag by typing. Each text change queries TagsDao for matching tags
 * and lists them, marking names already in the caller's tagStrList. Tapping a listed tag, or
 * confirming a typed one in the dialog, returns it in the "result" extra with RESULT_OK (-1) and
 * finishes. If the name is already in tagStrList, a message is shown instead. The search key only
 * hides the keyboard while matches are listed, and offers to create the typed text as a new tag
 * when none are.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.tw.tags;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.TagsDao;
import com.dalvadex.shangm.model.tags.TagModel;
import com.dalvadex.shangm.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchTagsAct extends BaseAct {
    private EditText et_search;
    private ImageView iv_del;
    private TextView tv_cancel;
    private LinearLayoutManager mLayoutManager;
    private SearchTagsAdapter adapter;
    private RecyclerView rc_tags;
    /**
     * Shared with the adapter, which reads this same list; it is only cleared and refilled in
     * place, followed by notifyDataSetChanged.
     */
    private List<TagModel> msgs;
    public String optId;
    InputMethodManager inputMethodManager;
    /**
     * Names the caller already has, taken from the "tagStrList" extra; never null after onCreate.
     */
    private List<String> tagStrList;
    private AlertDialog toSettingDialog;
    /**
     * Last text submitted with the search key, trimmed and possibly shortened; the confirm dialog
     * returns this value.
     */
    private String searchStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_tag);
        MyApp.getInstance().register(this);
        tagStrList = (List<String>) getIntent().getSerializableExtra("tagStrList");
        if (tagStrList == null) {
            tagStrList = new ArrayList<>();
        }
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
    }


    void initView() {
        et_search = findViewById(R.id.et_search);
        iv_del = findViewById(R.id.iv_del);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                finish();
            }
        });
        et_search.addTextChangedListener(new MyTextWatcher());
        et_search.setOnEditorActionListener(new EditListener());
        rc_tags = findViewById(R.id.rc_tags);
        mLayoutManager = new LinearLayoutManager(mContext);
        rc_tags.setLayoutManager(mLayoutManager);
        rc_tags.setItemAnimator(new DefaultItemAnimator());
        msgs = new ArrayList<>();
        adapter = new SearchTagsAdapter(mApp, this, msgs);
        rc_tags.setAdapter(adapter);
    }

    /**
     * The dialog is built once and reused. Its layout is set on the window after show(), and the
     * views and listeners are looked up and attached again on each call. Sure returns searchStr
     * and closes the screen; cancel only dismisses the dialog.
     */
    public void showDialog(Context mContext, String tip) {
        if (mContext != null) {
            if (toSettingDialog == null) {
                toSettingDialog = new AlertDialog.Builder(mContext).create();
            }
            toSettingDialog.show();
            toSettingDialog.getWindow().setContentView(R.layout.dialog_search_tag_confirm);
            // 隐藏外层大View颜色
            toSettingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            TextView tv_content = toSettingDialog.findViewById(R.id.tv_content);
            tv_content.setText(tip);
            TextView tv_sure = toSettingDialog.getWindow().findViewById(R.id.tv_sure);
            TextView tv_cancel = toSettingDialog.getWindow().findViewById(R.id.tv_cancel);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toSettingDialog.dismiss();
                }
            });
            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toSettingDialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("result", searchStr);
                    setResult(-1, intent);
                    finish();
                }
            });
        }

    }

    private class EditListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    // Whitespace-only input trims to "" and is ignored.
                    searchStr = et_search.getText().toString().trim();
                    if (searchStr.length() == 0) {
                        return false;
                    }
                    // Text longer than 12 characters is cut to substring(0, 11), so a 15-character
                    // entry keeps its first 11. Writing it back fires the text watcher, which
                    // reruns the search before msgs is checked below.
                    if (searchStr.length() > 12) {
                        searchStr = searchStr.substring(0, 11);
                        et_search.setText(searchStr);
                    }


                    // Exact, case-sensitive match against the names the caller already has.
                    boolean isExist = false;
                    if (tagStrList != null && tagStrList.size() > 0) {
                        for (String tagStr : tagStrList) {
                            if (tagStr != null && searchStr != null && tagStr.equals(searchStr)) {
                                isExist = true;
                                break;
                            }

                        }
                    }
                    // While matches are listed, the user is expected to pick one, so the new-tag
                    // dialog is offered only when the search found nothing.
                    if (msgs != null && msgs.size() > 0)
                        inputMethodManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    else {
                        if (isExist) {
                            DialogUtils.showMessage(mContext, "已有相同的标签");
                            return false;
                        } else {//确认设置
                            inputMethodManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                            showDialog(mContext, "是否将【"+searchStr+"】设置为标签？");
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }


    /**
     * Called by a tapped row with its name. A duplicate shows the message and keeps the screen
     * open; otherwise the name is returned as "result" with RESULT_OK and the screen closes.
     */
    public void clickOnItem(String str) {
        boolean isExist = false;
        if (tagStrList != null && tagStrList.size() > 0) {
            for (String tagStr : tagStrList) {
                if (tagStr != null && str != null && tagStr.equals(str)) {
                    isExist = true;
                    break;
                }
            }
        }
        if (isExist) {
            DialogUtils.showMessage(mContext, "已有相同的标签");
        } else {
            Intent intent = new Intent();
            intent.putExtra("result", str);
            setResult(-1, intent);
            // The keyboard is hidden before finish so it does not stay up over the previous
            // screen.
            inputMethodManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
            finish();
        }
    }


    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit reruns the database search. An emptied field then clears the list, so an
            // empty query never shows rows even if searchByChar returns some.
            filterData(et_search.getText().toString());
            if (et_search.getText().toString().length() == 0) {
                msgs.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Matches whose name is already in tagStrList are marked "Y", so they show checked and cannot
     * be picked again. msgs is replaced by every search, so an entry with no match lists nothing.
     */
    private void filterData(String filterStr) {
        List<TagModel> tagsList = TagsDao.searchByChar(mApp.db, filterStr);
        // A null result is treated as no matches, so the list simply empties.
        if (tagsList == null) {
            tagsList = new ArrayList<>();
        }
        // Cost is matches times tagStrList size; marks are only set here, never cleared.
        for (TagModel tagModel : tagsList) {
            for (String str : tagStrList) {
                if (tagModel.getTagNm()!=null&&str!=null&&tagModel.getTagNm().equals(str)) {
                    tagModel.setChooce("Y");
                }
            }
        }
        msgs.clear();
        msgs.addAll(tagsList);
        adapter.notifyDataSetChanged();
    }


    /**
     * Drops focus and the keyboard whenever the screen stops, including after finish.
     */
    @Override
    protected void onStop() {
        super.onStop();
        et_search.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
    }

}
