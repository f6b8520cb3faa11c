/*
 * Displays the string from the launching intent's "text" extra in one TextView, in a window
 * without a title bar; if the extra is missing, the view stays empty.
 */
package com.dalvadex.shangm.act.qrc;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;

public class ShowScanResultTextAct extends BaseAct{
	private String text;
	private TextView tv_show_scan_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.act_show_scan_text);
		text = getIntent().getStringExtra("text");
		tv_show_scan_text = (TextView) findViewById(R.id.tv_show_scan_text);
		tv_show_scan_text.setText(text);
	}
}
