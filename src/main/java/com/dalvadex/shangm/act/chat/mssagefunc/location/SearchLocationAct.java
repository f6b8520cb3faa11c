package com.dalvadex.shangm.act.chat.mssagefunc.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索位置: searches places by keyword in the "city" extra (empty = no city limit). The chosen
 * place goes back to CreateLocationAct under "PoiItem" with RESULT_OK.
 */
public class SearchLocationAct extends BaseAct implements PoiSearch.OnPoiSearchListener {

    private EditText et_search;
    private ImageView iv_del;
    private TextView tv_cancel;
    private ListView lv_contacts;
    private CreateLocationAdapter adapter;
    private List<PoiItem> poiItems = new ArrayList<PoiItem>();
    private PoiSearch.Query query;
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contact_search);
        city = getIntent().getStringExtra("city");
        initView();
    }

    void initView() {
        et_search = (EditText) findViewById(R.id.et_search);
        iv_del = (ImageView) findViewById(R.id.iv_del);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        lv_contacts = (ListView) findViewById(R.id.lv_contacts);
        adapter = new CreateLocationAdapter(poiItems, mContext);
        // No row carries the check mark here.
        adapter.setSelectItem(-1);
        lv_contacts.setAdapter(adapter);
        lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("PoiItem", poiItems.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                String keyword = et_search.getText().toString().trim();
                iv_del.setVisibility(keyword.length() == 0 ? View.INVISIBLE : View.VISIBLE);
                if (!StringUtils.isEmpty(keyword)) {
                    doSearchQuery(keyword);
                }
                return true;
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
                et_search.setText("");
                poiItems.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void doSearchQuery(String keyword) {
        query = new PoiSearch.Query(keyword, "", city);
        query.setPageSize(20);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // 1000 is the AMap success code; only the answer to the latest query is shown.
        if (rcode == 1000 && result != null && result.getQuery() != null && result.getQuery().equals(query)) {
            poiItems.clear();
            if (result.getPois() != null) {
                poiItems.addAll(result.getPois());
            }
            adapter.notifyDataSetChanged();
            if (poiItems.size() == 0) {
                DialogUtils.showMessage(mContext, getString(R.string.lb_no_search_data));
            }
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.lb_no_search_data));
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rcode) {
    }
}
