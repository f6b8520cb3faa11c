/*
 * Shows a slide-up picker for the vote type, listing two rows ("单选" and "多选") and highlighting the
 * chosen one. The starting highlight comes from the "typeId" extra, a 1-based number, so "2" gives
 * choosePosition 1. Tapping a row moves the highlight and records type as the 1-based position
 * string. The confirm button sends a local broadcast carrying that type only if a row was tapped,
 * and every exit slides the panel down before finishing.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.vote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.utils.StringUtils;

public class VoteTypeAct extends Activity {

	private ListView dlv;
	private TextView tv_cancel;
	private TextView tv_sure;

	private LinearLayout ll_pull;
	private View view_bg;
	private Animation bShowAction, bHiddenAction;
	private int aminDuration = 300;
	private ViewHolder holder;
	/**
	 * Initialised when the activity object is created, so it is the activity itself.
	 */
	private Context mContext = VoteTypeAct.this;
	private String[] func = {"单选", "多选"};
	/**
	 * Zero-based index of the highlighted row, read by MenuItemsAdapter.getView.
	 */
	private int choosePosition = 0;//初始值

	/**
	 * Stays null until a row is tapped, even when typeId preselected a row.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 加上这句就去掉了标题栏

		setContentView(R.layout.act_vote_type);
		
		initView();// 初始化display
		
		ll_pull.setAnimation(bShowAction);
		ll_pull.setVisibility(View.VISIBLE);
		
		String typeId = getIntent().getStringExtra("typeId");
		// Set after initView, but the rows are drawn only once the list is laid out, so the
		// highlight uses this value. Example: typeId "1" highlights row 0, "单选".
		choosePosition = (Integer.parseInt(typeId)) -1;
	}

	public void initView() {

		view_bg = (View) findViewById(R.id.view_bg);
		ll_pull = (LinearLayout) findViewById(R.id.ll_pull);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		dlv = (ListView) findViewById(R.id.dlv);
		final MenuItemsAdapter adapter = new MenuItemsAdapter();
		dlv.setAdapter(adapter);

		OnItemClickListener monItemClick = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String str = String.valueOf(position+1);
				// Tapping row 1 ("多选") gives type "2", matching the 1-based form of typeId.
				type = String.valueOf(position+1).toString();
				
				choosePosition = position;
				// Redraws the rows so the highlight moves to the tapped one.
				adapter.notifyDataSetChanged();
			}
		};
		
		dlv.setOnItemClickListener(monItemClick);

		// 设置动画
		bShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		bHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1);

		bShowAction.setDuration(aminDuration);
		bHiddenAction.setDuration(aminDuration);

		view_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidBtnAndFinish();
			}
		});

		// 取消按钮 点击事件
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidBtnAndFinish();
			}
		});

		tv_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The broadcast goes only to receivers registered with LocalBroadcastManager in
				// this app; with no tap in this session nothing is sent and the sheet just closes.
				if(!StringUtils.isEmpty(type)){
					Intent i = new Intent("com.dalvadex.shangm.action.ACTION_VOTE_TYPE");
					i.putExtra("type", type );
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
					hidBtnAndFinish();
				}else{
					hidBtnAndFinish();
				}

			}
		});

	}

	/**
	 * Caches the row's title view in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		TextView row_title;
	}

	/**
	 * Has one row per entry of func; the highlight depends on choosePosition, so it must be
	 * redrawn after that value changes.
	 */
	public class MenuItemsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return func.length;
		}

		@Override
		public Object getItem(int position) {
			return func[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_list_row, null);
				// The holder is stored in the activity field but is only used within the current
				// getView call.
				holder = new ViewHolder();
				holder.row_title = (TextView) convertView.findViewById(R.id.row_title);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.row_title.setText(func[position]);
			// The chosen row gets a fixed background colour and a different text colour; the
			// others use the selector background and the default text colour, both set each time
			// because rows are recycled.
			if (choosePosition == position) {
				holder.row_title.setBackgroundResource(R.color.color_efeff4);
				holder.row_title.setTextColor(getResources().getColor(R.color.color_399e24));
			} else {
				holder.row_title.setBackgroundResource(R.drawable.item_pdu_cmt_item_selector);
				holder.row_title.setTextColor(getResources().getColor(R.color.color_0e0e0e));
			}
			return convertView;
		}

	}

	/**
	 * Waits aminDuration (300 ms, the slide-down length) before hiding the panel and finishing, so
	 * the animation is seen in full.
	 */
	private void hidBtnAndFinish() {
		ll_pull.startAnimation(bHiddenAction);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ll_pull.setVisibility(View.GONE);
				finish();
			}
		}, aminDuration);
	}


}
