/*
 * Progress dialog with a turning image, an optional message and an optional progress line whose
 * text can be changed later through a callback. The constructors only store the texts. Views are
 * looked up and filled in onCreate, so the callback can only be used once the dialog has been
 * shown. clean dismisses the dialog and drops those references.
 */
package com.dalvadex.shangm.act.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.abs.ProgressUpdataCallBack;

public class MyProgressDialog extends ProgressDialog{
	private Context mContext;
	private String content;
	private ImageView iv_roll;
	private boolean isShowText = false;
	private TextView tv_progress_text;
	private String progressText;//进度的文字显示
	private TextView tv_progress;
	/**
	 * Changes only the text of tv_progress; if onCreate hid it because progressText was empty, the
	 * updates stay hidden.
	 */
	ProgressUpdataCallBack callback = new ProgressUpdataCallBack() {
		
		@Override
		public void updata(String progress) {
			tv_progress.setText(progress);
			tv_progress.invalidate();
		}
	};

	public ProgressUpdataCallBack getUpdataStrCallBack() {
		return callback;
	}

	public MyProgressDialog(Context context, int theme,String content) {
		super(context, theme);
		this.mContext = context;
		this.content = content;
		this.progressText = null;
	}

	public MyProgressDialog(Context context,String content) {
		super(context);
		this.mContext = context;
		this.content = content;
		this.progressText = null;
	}
	
	/**
	 * isText must be true for content to appear; the two shorter constructors leave it false.
	 */
	public MyProgressDialog(Context context,String content,boolean isText) {
		super(context);
		this.mContext = context;
		this.content = content;
		this.isShowText = isText;
		this.progressText = null;
	}

	public MyProgressDialog(Context context,String content,boolean isText,String progressText) {
		super(context);
		this.mContext = context;
		this.content = content;
		this.isShowText = isText;
		this.progressText = progressText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.progress_bar);
		iv_roll = (ImageView) findViewById(R.id.iv_roll);
		
		/*动画部分*/
		Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.tip);
		/*匀速动画*/
		LinearInterpolator lin = new LinearInterpolator();
		// The linear interpolator makes the R.anim.tip animation run at a constant speed.
		operatingAnim.setInterpolator(lin);
		tv_progress_text = (TextView)findViewById(R.id.tv_progress_text);
		
		// When isShowText is true but content is empty, the message keeps the visibility set in
		// the layout.
		if(isShowText){
			if(!StringUtils.isEmpty(content)){
				tv_progress_text.setText(content);
				tv_progress_text.setVisibility(View.VISIBLE);
			}
		}else{
			tv_progress_text.setVisibility(View.GONE);
		}
		tv_progress = (TextView)findViewById(R.id.tv_progress);
		if(StringUtils.isEmpty(progressText)){
			tv_progress.setVisibility(View.GONE);
		}else{
			tv_progress.setText(progressText);
			tv_progress.setVisibility(View.VISIBLE);
		}
		iv_roll.startAnimation(operatingAnim);
	}
	
	public void clean(){
		dismiss();
		// After this, getUpdataStrCallBack returns null.
		callback = null;
		mContext = null;
		content = null;
		
	}
}
