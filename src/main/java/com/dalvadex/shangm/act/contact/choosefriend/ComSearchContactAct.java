/*
 * A search screen that queries stored contacts as the user types and returns the chosen one to
 * ComContactAct. Each edit runs filterData, which replaces the shown rows with
 * ContactDao.getContactsByChar results sorted by pinyin. Empty input shows no rows at all rather
 * than the full list. searchContact sets RESULT_OK with the contact under "cnt" and finishes,
 * which ComContactAct reads under SEARCH_CONTACT.
 */
package com.dalvadex.shangm.act.contact.choosefriend;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.utils.PinyinComparator;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ComSearchContactAct extends BaseAct {

    private EditText et_search;
    private ImageView iv_del;
    private TextView tv_cancel;
    List<Contact> showList;
    List<Contact> srcList;
    private PinyinComparator pinyinComparator;
    ComContactSearchAdapter adapter;
    private ListView lv_contacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_contact_search);
        pinyinComparator = new PinyinComparator();
        initView();
    }

    void initView() {
        et_search = (EditText) findViewById(R.id.et_search);
        iv_del = (ImageView) findViewById(R.id.iv_del);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        lv_contacts = (ListView) findViewById(R.id.lv_contacts);
        srcList = ContactDao.getAllContacts(mApp.db);
        showList = new ArrayList<>();
        // The adapter shares showList, so filterData refreshes it by changing that list in place
        // and calling notifyDataSetChanged.
        adapter = new ComContactSearchAdapter(mApp, this, showList);
        lv_contacts.setAdapter(adapter);



        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering happens on each edit, and the clear button is visible only while there
                // is text.
                filterData(s.toString());
                if (s.length() == 0) {
                    iv_del.setVisibility(View.INVISIBLE);
                } else {
                    iv_del.setVisibility(View.VISIBLE);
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
                // Clearing the text fires afterTextChanged, which empties the results and hides
                // this button.
                et_search.setText("");
            }
        });
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    public void filterData(String filterStr) {
        // Empty input clears the results instead of showing every contact.
        if (StringUtils.isEmpty(filterStr)) {
            showList.clear();
            adapter.notifyDataSetChanged();
        } else {
            showList.clear();
            // The match is done by the database query; this method only copies and sorts what it
            // returns.
            List<Contact> temp = ContactDao.getContactsByChar(mApp.db, filterStr);
            if (temp != null && temp.size() > 0) {
                showList.addAll(temp);
            }
            if (showList.size() > 0) {
                Collections.sort(showList, pinyinComparator);
            }
                adapter.notifyDataSetChanged();
            }
        }

    /**
     * Ends the search with RESULT_OK; ComContactAct reads "cnt" back and asks whether to send it.
     */
    public void searchContact(Contact cnt){
        Intent intent = new Intent();
        intent.putExtra("cnt", cnt);
        setResult(RESULT_OK, intent);
        finish();
    }
}
