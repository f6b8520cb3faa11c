package com.dalvadex.shangm.act.recomment;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.fragment.BaseFmt;
import com.dalvadex.shangm.model.msg.GMsg;

/**
 * MainAct's first tab: the recommendation list (RecommentFeed) in a fragment. MainAct reloads it
 * when the tab comes back from another tab, refreshes it on a second tap, and asks for a pull or
 * offers one when little or nothing is stored.
 */
public class RecommentFmt extends BaseFmt {
	private View mView;
	private SwipeRefreshLayout srl_recomment;
	private RecyclerView rc_list;
	private RecommentFeed feed;
	private AlertDialog pullDialog;
	private final Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fmt_recomment, container, false);
		super.initView(getString(R.string.lb_recomment_title), (TextView) mView.findViewById(R.id.tv_title), null, null, mView);
		srl_recomment = (SwipeRefreshLayout) mView.findViewById(R.id.srl_recomment);
		rc_list = (RecyclerView) mView.findViewById(R.id.rc_list);
		feed = new RecommentFeed(mApp, getActivity(), this, new Runnable() {
			@Override
			public void run() {
				srl_recomment.setRefreshing(false);
			}
		});
		rc_list.setLayoutManager(new LinearLayoutManager(getActivity()));
		rc_list.setAdapter(feed.adapter);
		srl_recomment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadPullData();
			}
		});
		feed.reload();
		if (feed.msgs.isEmpty()) {
			loadPullData();
		}
		return mView;
	}

	/** The like was counted by the row; it is stored and sent. */
	public void clickFv(GMsg gm, int position) {
		feed.clickFv(gm);
	}

	/** Back on this tab from another one: show what was pulled meanwhile. */
	public void clickSameTabAction() {
		feed.reload();
	}

	/** This tab tapped again: back to the top and pull. */
	public void clickTabAndRefreshAction() {
		rc_list.scrollToPosition(0);
		loadPullData();
	}

	/** Asks for new posts; the spinner stops when they are shown, or after 5 s. */
	public void loadPullData() {
		srl_recomment.setRefreshing(true);
		feed.pull();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				srl_recomment.setRefreshing(false);
			}
		}, 5000);
	}

	/** Nothing to show: offers to pull posts. */
	public void showPullDataDialog() {
		if (pullDialog == null) {
			pullDialog = new AlertDialog.Builder(getActivity()).create();
		}
		pullDialog.show();
		pullDialog.getWindow().setContentView(R.layout.dialog_pull_ts_data_confirm);
		pullDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		((TextView) pullDialog.getWindow().findViewById(R.id.tv_content)).setText(getString(R.string.lb_recomment_pull_tip));
		TextView tv_sure = (TextView) pullDialog.getWindow().findViewById(R.id.tv_sure);
		tv_sure.setText(getString(R.string.lb_ts_pull_adialog_ok));
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pullDialog.dismiss();
				loadPullData();
			}
		});
	}

	@Override
	public void onDestroyView() {
		handler.removeCallbacksAndMessages(null);
		feed.release();
		super.onDestroyView();
	}
}
