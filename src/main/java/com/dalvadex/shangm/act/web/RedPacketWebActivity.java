package com.dalvadex.shangm.act.web;

import android.net.Uri;
import android.os.Bundle;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.db.LoginDao;

/**
 * The result page of a finger-guessing red packet. The packet is named by the "mid" extra and
 * proved by the "lts" (the packet's sts, a long or Long) and "sign" extras, which go to the backend
 * page with the token.
 */
public class RedPacketWebActivity extends CommonWebAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		title = getString(R.string.lb_red_packet_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getUrl() {
		Uri.Builder b = Uri.parse(getString(R.string.http_service_url) + "/god/rPaper/detail").buildUpon();
		b.appendQueryParameter("mid", getIntent().getStringExtra("mid"));
		b.appendQueryParameter("lts", String.valueOf(getIntent().getExtras().get("lts")));
		b.appendQueryParameter("sign", getIntent().getStringExtra("sign"));
		String token = LoginDao.getToken(mApp.db);
		if (token != null) {
			b.appendQueryParameter("access_token", token);
		}
		return withFromApp(b.build().toString());
	}
}
