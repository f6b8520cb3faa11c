/*
 * Shows a bottom sheet for forwarding a chat message to a friend, reading the target id from the
 * "code" extra and the GMsg from the "msg" extra. The panel slides up when the activity opens. The
 * background, the cancel button and the back key all slide it down and then finish the activity.
 * Tapping the friend row stores the message through MsgDao, opens MyChatAct with the message and
 * target id, and closes at once without the slide-out.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.vote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.share.MyChatAct;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.model.msg.GMsg;

/**
 * 
* @Description: 转发给朋友
* @ClassName: TransmitToFriendAct
 */
public class TransmitToFriendAct extends BaseAct {

	private LinearLayout ll_pull;
	private View view_bg;
	private TextView tv_cancel; // 底部取消按钮
	private Animation bShowAction, bHiddenAction;

	private int aminDuration = 300;
	private RelativeLayout rl_friend_text;

	private GMsg msg;
	/**
	 * Filled from the "code" extra and passed on to MyChatAct as "tid".
	 */
	private String tid ;//代表转发给谁
	private String bctType; // 代表是投票 还是活动

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 加上这句就去掉了标题栏

		setContentView(R.layout.act_send_to_friend);
		tid = getIntent().getStringExtra("code");
		msg = (GMsg) getIntent().getSerializableExtra("msg");

		initView();// 初始化display
		
		// setAnimation only schedules the slide-up, so it runs when the now-visible panel is first
		// drawn.
		ll_pull.setAnimation(bShowAction);
		ll_pull.setVisibility(View.VISIBLE);

	}

	public void initView() {

		view_bg = (View) findViewById(R.id.view_bg);
		ll_pull = (LinearLayout) findViewById(R.id.ll_pull);
		
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		rl_friend_text = (RelativeLayout) findViewById(R.id.rl_friend_text);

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

		rl_friend_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The message is saved before the chat screen opens.
				MsgDao.saveGmsg(mApp.db, msg);
				Intent i = new Intent(mContext, MyChatAct.class);
				i.putExtra("msg", msg);
				i.putExtra("tid", tid);
				mContext.startActivity(i);
				
				// Finishes straight away, skipping hidBtnAndFinish and its 300 ms slide-down.
				finish();
			}
		});

	}

	/**
	 * Starts the slide-down, then after aminDuration (300 ms, the animation's length) hides the
	 * panel and finishes, so the activity does not close mid-slide.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the panel animates out instead of the default immediate finish;
		// other keys go to the superclass.
		boolean consumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			hidBtnAndFinish();
			consumed = true;
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}

}
