/*
 * Searches saved contacts as the user types: each edit queries ContactDao with the text, refills
 * showList in place, and redraws the list. The adapter holds the same showList object and reports
 * taps by position through MyContactListener. That listener reads the contact back from showList,
 * opens FriendInfoAct with its oid, and closes this screen. The delete icon clears the text, which
 * runs the filter again, and cancel closes the screen.
 */
package com.dalvadex.shangm.act.contact.searchcontact;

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
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchContactAct extends BaseAct {
	private EditText et_search;
	private TextView tv_cancel;
	private ImageView iv_del;
	private ListView lv_contacts;

	ContactSearchAdapter adapter;
	/**
	 * Shared by reference with the adapter, so its indices match the positions the adapter
	 * reports.
	 */
	List<Contact> showList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_contact_search);
		initView();

	}

	void initView() {
		et_search = (EditText) findViewById(R.id.et_search);
		iv_del = (ImageView) findViewById(R.id.iv_del);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		lv_contacts = (ListView) findViewById(R.id.lv_contacts);

		showList = new ArrayList<Contact>();
		adapter = new ContactSearchAdapter(mContext, showList,
				new MyContactListener());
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
				// Setting empty text fires afterTextChanged, which clears the results and hides
				// this icon.
				et_search.setText("");
			}
		});
	}

	/**
	 * An empty query shows no rows rather than every contact. A null or empty DAO result leaves
	 * the list empty.
	 */
	public void filterData(String filterStr) {
		if (StringUtils.isEmpty(filterStr)) {
			showList.clear();
			adapter.notifyDataSetChanged();
		} else {
			showList.clear();
			List<Contact> temp = ContactDao.getContactsByChar(mApp.db,
					filterStr);
			if (temp != null && temp.size() > 0) {
				showList.addAll(temp);
			}
			adapter.notifyDataSetChanged();
		}
	}

	class MyContactListener implements ContactSearchAdapter.IMyContactListener {

		@Override
		public void onItemClick(int position, String values) {
			// The size check ignores a tap whose position lies past the end of the current list.
			if (showList != null && showList.size() > 0
					&& showList.size() > position) {
				Contact mContact = showList.get(position);
				Intent intent = new Intent(mContext, FriendInfoAct.class);
				intent.putExtra("oid", mContact.getOid());
				mContext.startActivity(intent);
				// Finishing after the start means Back from the profile skips this search screen.
				finish();
			}
		}

	}

}
