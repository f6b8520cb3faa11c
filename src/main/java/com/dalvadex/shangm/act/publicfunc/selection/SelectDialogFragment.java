/*
 * Shows a titleless dialog listing SelectOption rows and reports the index of the tapped row to a
 * listener the caller supplies. The three-argument constructor stores the list, the listener and
 * beIcon. onCreateView builds a SelectDialogFragmentAdapter over that same list with an inner
 * OnSelectItemListener, so a row tap travels from the adapter through OnSelectItemListener to
 * IOnSelectCompleteListener.onSelected(pos). Nothing here dismisses the dialog after a selection.
 */
package com.dalvadex.shangm.act.publicfunc.selection;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.model.selection.SelectOption;

import java.util.ArrayList;
import java.util.List;

public class SelectDialogFragment extends DialogFragment {
	private List<SelectOption> options = new ArrayList<SelectOption>();
	private ListView listView;
	private SelectDialogFragmentAdapter selectAdapter;
	String id;
	private IOnSelectCompleteListener onSelectCompleteListener;
	private boolean beIcon;

	public SelectDialogFragment() {
	}

	/**
	 * Uses the no-argument constructor, so options stay an empty list and the listener stays null,
	 * and the dialog shows no rows.
	 */
	public static SelectDialogFragment getInstance() {
		SelectDialogFragment sl = new SelectDialogFragment();
		Bundle mBundle = new Bundle();
		sl.setArguments(mBundle);
		return sl;
	}
	
	@SuppressLint("ValidFragment") 
	public SelectDialogFragment(List<SelectOption> options,
			IOnSelectCompleteListener onSelectCompleteListener,boolean beIcon) {
		this.options = options;
		this.onSelectCompleteListener = onSelectCompleteListener;
		this.beIcon = beIcon;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This must run before the layout is inflated into the dialog, because window features
		// cannot be requested once content has been added.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.act_select_option, container);
		listView = (ListView) view.findViewById(R.id.lv_select_list);
		selectAdapter = new SelectDialogFragmentAdapter(getActivity(), options, new OnSelectItemListener(),beIcon);
		listView.setAdapter(selectAdapter);
		selectAdapter.notifyDataSetChanged();
		return view;
	}

	class OnSelectItemListener implements SelectDialogFragmentAdapter.IOnSelectItemListener {
		@Override
		public void onSelectItem(int pos) {
			onSelectCompleteListener.onSelected(pos);
		}
	}
	
	public interface IOnSelectCompleteListener {
		public void onSelected(int pos);
	}
}
