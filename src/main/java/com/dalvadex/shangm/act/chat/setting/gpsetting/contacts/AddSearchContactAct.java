/*
 * Searches the local contact database as the user types and lets the user tick contacts, for a
 * picker that is launched with two id lists: ids in "exStr" are left out of the results, and ids
 * in "selectStr" start out selected. Each text change runs filterData, which refills showList in
 * place, so the adapter holding that same list only needs notifyDataSetChanged. selectOrCancel
 * toggles an id in selectMap and broadcasts the contact within this app package so that another
 * screen can follow the choice.
 */
package com.dalvadex.shangm.act.chat.setting.gpsetting.contacts;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Title: AddSearchContactAct
 * @Description: 搜索添加联系人
 */
public class AddSearchContactAct extends BaseAct {
	
	private TextView tv_cancel;
	private EditText et_search;
	private ImageView iv_del;
	private ListView lv_contacts;
	AddContactSearchAdapter adapter;
	/**
	 * showList is the single list object the adapter displays. It is cleared and refilled but
	 * never reassigned, so the adapter keeps seeing its contents.
	 */
	List<Contact> srcList, showList;
	private PinyinComparator pinyinComparator;
	ArrayList<String> exStr;
	ArrayList<String> selectStr;
	/**
	 * Both maps use the id as key and value and act as sets: exMap holds ids to hide from results,
	 * and selectMap holds ids currently ticked.
	 */
	Map<String, String> exMap;
	Map<String, String> selectMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_contact_search);
		// initData iterates both lists with no null check, so the launching screen must supply
		// both extras.
		exStr = getIntent().getStringArrayListExtra("exStr");
		selectStr = getIntent().getStringArrayListExtra("selectStr");
		pinyinComparator = new PinyinComparator();
		initView();
		initData();
	}

	void initView() {
		et_search = (EditText) findViewById(R.id.et_search);
		iv_del = (ImageView) findViewById(R.id.iv_del);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		lv_contacts = (ListView) findViewById(R.id.lv_contacts);
		srcList = ContactDao.getAllContacts(mApp.db);
		showList = new ArrayList<Contact>();
		adapter = new AddContactSearchAdapter(mApp, this, showList);
		lv_contacts.setAdapter(adapter);
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
					// Tapping iv_del also ends up here, so an empty text both empties the results
					// and hides the delete icon.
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
				et_search.setText("");
			}
		});
	}
	
	private void initData() {
		exMap = new HashMap<String, String>();
		selectMap = new HashMap<String, String>();
		for(String s : exStr) {
			exMap.put(s,s);
		}
		for(String s : selectStr) {
			selectMap.put(s,s);
		}
	}

	// 根据输入框中的值来过滤数据并更新ListView
	public void filterData(String filterStr) {
		// An empty query shows no contacts rather than every contact.
		if(StringUtils.isEmpty(filterStr)) {
			// 清空联系人列表
			showList.clear();
			adapter.notifyDataSetChanged();
		} else {
			showList.clear();
			// Matches come from the database with public contacts excluded. Contacts whose oid is
			// in exMap are then dropped through the iterator, so removing them during iteration
			// does not throw ConcurrentModificationException.
			List<Contact> temp = ContactDao.getContactsByCharNotIncludePublic(mApp.db, filterStr);
			if(temp != null && temp.size() > 0) {
				// 去除已存在匹配结果里的成员
				Iterator<Contact> itor = temp.iterator();
				while (itor.hasNext()) {
					Contact cnt = itor.next();
					if (exMap.containsKey(cnt.getOid())) {
						itor.remove();
					}
				}
				showList.addAll(temp);
			}
			
			// 根据a-z进行排序
			if(showList.size() > 0) {
				Collections.sort(showList, pinyinComparator);
			}
			
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 判断是否被选中
	 * @param oid
	 * @return
	 */
	public boolean isSelected(String oid) {
		// A null or empty oid is never counted as selected.
		if(!StringUtils.isEmpty(oid) && selectMap.containsKey(oid)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 选中或者取消
	 * @param cnt
	 */
	public void selectOrCancel(Contact cnt) {
		String oid = cnt.getOid();
		// A contact without an oid is neither toggled nor broadcast, but the button label and the
		// list are still refreshed below.
		if(!StringUtils.isEmpty(oid)) {
			if(selectMap.containsKey(oid)) {
				selectMap.remove(oid);
			} else {
				selectMap.put(oid, oid);
			}
			
			// 通知选中或取消联系人
			Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SEARCH_ADD_MEM");
			// setPackage limits delivery of the broadcast to this app.
			intent.setPackage(getPackageName());
			intent.putExtra("cnt", cnt);
			sendBroadcast(intent);
		}
		
		// The cancel button doubles as confirm. After ticking one contact it reads the "sure"
		// label, and after unticking that contact it shows the cancel label again. Its action
		// stays finish() either way.
		if(selectMap != null && selectMap.size() > 0) {
			tv_cancel.setText(getString(R.string.lb_sure));
		} else {
			tv_cancel.setText(getString(R.string.msg_cancel));
		}
		
		adapter.notifyDataSetChanged();
	}
}
