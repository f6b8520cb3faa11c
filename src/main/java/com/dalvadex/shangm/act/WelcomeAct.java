/*
 * Serves as a full-screen launch screen that picks the next screen from the login state and a
 * first-run flag. It caches the application, starts loading the compressor binary, and records the
 * screen width. It pauses push delivery for users who are not logged in. It then routes to
 * FollowAct or LoginAct, either after a short delay or at once when BaseAct.beActive is already
 * set. The location service runs only while this screen is in the foreground.
 */
package com.dalvadex.shangm.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.mssagefunc.videocompress.Compressor;
import com.dalvadex.shangm.act.chat.mssagefunc.videocompress.InitListener;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.AppDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.TimeStamp;
import com.dalvadex.shangm.service.LocatedFromAmapService;

public class WelcomeAct extends Activity {
	/**
	 * Static, so the application reference is fetched on the first creation and reused by later
	 * instances.
	 */
	protected static MyApp mApp;
	public Context mContext = this;
	/**
	 * Delay in milliseconds before routing, applied only when BaseAct.beActive is false.
	 */
	private final int WELCOME_DISPLAY_LENGHT=1500;
	String LOG_GUIDE_APP = "LOG_GUIDE_APP";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(mApp == null) {
			mApp = (MyApp) getApplication();
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				 WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.act_welcome);

		// The load result is only logged; routing below does not wait for it or depend on it.
		Compressor compressor = new Compressor(this);
		compressor.loadBinary(new InitListener() {
			@Override
			public void onLoadSuccess() {
				Log.v("welcome", "load library succeed");
			}

			@Override
			public void onLoadFail(String reason) {
				Log.i("welcome", "load library fail:" + reason);
			}
		});
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// Stored in a static field so other code can read the screen width in pixels without
		// querying the display.
		Const.screenWidth = mDisplayMetrics.widthPixels;
		//如果当前用户未登录，就停止极光推送服务
		if (!LoginDao.isLogin(mApp.db))
		{
			JPushInterface.stopPush(getApplicationContext());
		}
		// When beActive is false, the screen is shown for 1500 ms before routing. When it is true,
		// the same routing runs at once and no splash delay applies.
		if(!BaseAct.beActive)
		{
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!LoginDao.isLogin(mApp.db))
					{
						String guidecount = AppDao.getTimeStamp(mApp.db, LOG_GUIDE_APP);
						// A stored value of "0" marks the first launch. The code saves "1" under
						// the same key, so the next launch goes to LoginAct instead. Push is
						// resumed and FollowAct opens even though the user is not logged in.
						if("0".equals(guidecount))
						{
							TimeStamp uts = new TimeStamp();
							uts.seturl(LOG_GUIDE_APP);
							uts.setLts(String.valueOf(1));
							AppDao.saveTimeStamp(mApp.db, uts);
							BaseAct.beActive = true;
							JPushInterface.resumePush(MyApp.getContext());
							Intent intent = new Intent(WelcomeAct.this, FollowAct.class);
							startActivity(intent);
							finish();
							return;

						}
						Intent intent = new Intent(WelcomeAct.this, LoginAct.class);
						startActivity(intent);
					}else
					{
						JPushInterface.resumePush(MyApp.getContext());
						Intent intent = new Intent(WelcomeAct.this, FollowAct.class);
						startActivity(intent);
					}
					// Set here for both the LoginAct and the logged-in route; the first-run route
					// sets it earlier and returns.
					BaseAct.beActive=true;
					finish();
				}
			}, WELCOME_DISPLAY_LENGHT);
		}
		else
		{
			// Same three-way routing as the delayed branch; beActive is already true here, so it
			// is not set again.
			if (!LoginDao.isLogin(mApp.db))
			{

				String guidecount = AppDao.getTimeStamp(mApp.db, LOG_GUIDE_APP);
				if("0".equals(guidecount)) {

					TimeStamp uts = new TimeStamp();
					uts.seturl(LOG_GUIDE_APP);
					uts.setLts(String.valueOf(1));
					AppDao.saveTimeStamp(mApp.db, uts);
					BaseAct.beActive = true;
					JPushInterface.resumePush(MyApp.getContext());
					Intent intent = new Intent(WelcomeAct.this, FollowAct.class);
					startActivity(intent);
					finish();
					return;
				}
				Intent intent = new Intent(WelcomeAct.this, LoginAct.class);
				startActivity(intent);
			}else
			{
				JPushInterface.resumePush(MyApp.getContext());
				Intent intent = new Intent(WelcomeAct.this, FollowAct.class);
				startActivity(intent);
			}
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContext = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back sends the user to the home screen and ends the whole process with System.exit(0),
		// rather than just finishing this activity.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
			System.exit(0);
			ret = true;
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The service is started here and stopped in onPause, so it runs only while this screen is
		// visible.
		Intent intent = new Intent(mContext, LocatedFromAmapService.class);
		startService(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Intent intent = new Intent(mContext, LocatedFromAmapService.class);
		stopService(intent);
	}
}
