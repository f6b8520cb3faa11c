package com.dalvadex.shangm.act.chat.mssagefunc.unopen;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.constant.MsgType;

/**
 * 功能未开放: shown for a message-panel button whose function is not open yet. The button's
 * message type comes as "type" and names the screen.
 */
public class UnOpenFuntionAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_un_open_funtion);
		String type = getIntent().getStringExtra("type");
		String title = "";
		Integer nameRes = MsgType.msgTypeNameMap.get(type);
		if (nameRes != null) {
			title = getString(nameRes);
		}
		super.initView(title, (TextView) findViewById(R.id.tv_title), (ImageView) findViewById(R.id.iv_left), null, this);
		((TextView) findViewById(R.id.tv_content)).setText(getString(R.string.lb_function_un_open));
	}
}
