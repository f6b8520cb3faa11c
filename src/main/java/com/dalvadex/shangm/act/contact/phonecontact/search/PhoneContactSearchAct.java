/*
 * Searches the phone contacts stored in the app database as the user types, and shows the matches
 * in pinyin order. Each edit of the search field runs filterData, which clears showList and
 * refills it from a query on the typed text. The adapter was given that same list object, so
 * notifyDataSetChanged is enough to redraw it. Before the sort, setSortLetter stamps each shown
 * contact with its full pinyin and a sort letter, and the list is then sorted with
 * PinyinComparator. The delete icon empties the field, which runs the filter again, and the cancel
 * label closes the screen.
 */
package com.dalvadex.shangm.act.contact.phonecontact.search;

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
import com.dalvadex.shangm.db.PhoneContactsDAO;
import com.dalvadex.shangm.model.phonecontacts.PhoneContact;
import com.dalvadex.shangm.utils.CharacterParser;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneContactSearchAct extends BaseAct {
	private EditText et_search;
	private TextView tv_cancel;
	private ImageView iv_del;
	private ListView lv_phonecontacts;

	// 汉字转换成拼音的类
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	PhoneContactSearchAdapter adapter;

	/**
	 * Shared by reference with the adapter, so it is cleared and refilled in place and never
	 * replaced.
	 */
	List<PhoneContact> showList;
	List<PhoneContact> srcList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_phone_contacts_search);
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		initView();

	}

	void initView() {
		et_search = (EditText) findViewById(R.id.et_search);
		iv_del = (ImageView) findViewById(R.id.iv_del);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		lv_phonecontacts = (ListView) findViewById(R.id.lv_phonecontacts);

		srcList = PhoneContactsDAO.getAllmContacts(mApp.db);
		showList = new ArrayList<PhoneContact>();
		adapter = new PhoneContactSearchAdapter(mApp, this, showList);
		lv_phonecontacts.setAdapter(adapter);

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
				// Runs on every edit, including the programmatic clear from iv_del, so the results
				// and the icon's visibility always follow the current text.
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
				// Setting empty text fires afterTextChanged, which empties showList and hides this
				// icon.
				et_search.setText("");
			}
		});
	}

	/**
	 * An empty query shows no rows rather than every contact. A null or empty DAO result also
	 * leaves the list empty, and only a non-empty list is given sort letters and sorted.
	 */
	public void filterData(String filterStr) {
		if (StringUtils.isEmpty(filterStr)) {
			showList.clear();
			adapter.notifyDataSetChanged();
		} else {
			showList.clear();
			List<PhoneContact> temp = PhoneContactsDAO.getContactsByChar(
					mApp.db, filterStr);
			if (temp != null && temp.size() > 0) {
				showList.addAll(temp);
			}

			if (showList.size() > 0) {
				setSortLetter();
				Collections.sort(showList, pinyinComparator);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Stores the pinyin from CharacterParser.getSelling as the spelling, and the upper-cased first
	 * pinyin character as the sort letter when it is A to Z, otherwise "#". A contact with an
	 * empty name gets "#" and keeps its earlier spelling. Example: pinyin "zhangsan" gives
	 * spelling "zhangsan" and letter "Z", while pinyin starting with "8" gives "#".
	 */
	private void setSortLetter() {
		for (PhoneContact con : showList) {
			if (!StringUtils.isEmpty(con.getName())) {
				String pinyin = characterParser.getSelling(con.getName());
				String sortString = pinyin.substring(0, 1).toUpperCase();
				if (!StringUtils.isEmpty(pinyin)) {
					con.setSpelling(pinyin);
				} else {
					con.setSpelling("");
				}

				// 正则表达式，判断首字母是否是英文字母
				if (!StringUtils.isEmpty(sortString)
						&& sortString.matches("[A-Z]")) {
					con.setSortLetters(sortString.toUpperCase());
				} else {
					con.setSortLetters("#");
				}
			} else {
				con.setSortLetters("#");
			}
		}
	}

}
