/*
 * Shows a full-screen ad described by the AdData in the "ad" intent extra and closes itself three
 * seconds later through DismissCountDown. One tap target just finishes the screen. The other opens
 * the ad link in CommonWebAct, appending a fromApp query parameter for "PRO" ads. onDestroy
 * cancels the timer so it cannot fire after the activity is gone.
 */
package com.dalvadex.shangm.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.web.CommonWebAct;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.ad.AdData;
import com.dalvadex.shangm.utils.ImageUtil;

public class AdAct  extends Activity {
    public Context mContext = this;

    private ImageView iv_ad_id;
    private AdData ad;

    private DismissCountDown dismissCountDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_welcome_ad);
        // Must be read before init(), which uses ad to load the image and inside the click
        // handler.
        ad = (AdData) getIntent().getSerializableExtra("ad");
        init();
        //3秒关闭广告
        dismissCountDown = new DismissCountDown(3000, 1000);
        // The timer starts only after the layout and image request are set up; its onFinish closes
        // the screen without an animation.
        dismissCountDown.start();
    }

    private void init() {

        // Taps outside the window are ignored, so only the close view, the link view or the timer
        // end the screen.
        setFinishOnTouchOutside(false);
        getWindow().setGravity(Gravity.TOP);

        iv_ad_id = findViewById(R.id.iv_ad_id);

        ImageLoader.getInstance().displayImage(ad.getImg(), iv_ad_id, ImageUtil.getEnterAdOptionsInstance());

        findViewById(R.id.tv_ad_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    finish();
			}
		});

        findViewById(R.id.rl_tv_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			    if (ad != null) {

			        if ("PRO".equals(ad.getClick())) {

			            String url;
			            // Example: "a?b=1" has no trailing '&', so it becomes "a?b=1&fromApp=X";
			            // "a?b=1&" ends in '&' and also becomes "a?b=1&fromApp=X"; "a" has no
			            // query and becomes "a?fromApp=X".
			            if (ad.getUrl().contains("?")) {
			                int lastindex=ad.getUrl().lastIndexOf("&");
			                if (lastindex==ad.getUrl().length() - 1) {
			                    url =ad.getUrl()+ "fromApp=" + MyApp.fromApp ;
			                } else {
			                    url =ad.getUrl()+ "&fromApp=" + MyApp.fromApp ;
			                }
			            }else {
			            	url = ad.getUrl()+ "?fromApp=" + MyApp.fromApp;
			            }
			            Intent proIntent = new Intent(mContext, CommonWebAct.class);
			            proIntent.putExtra("url", url);
			            startActivity(proIntent);

			        } else if ("URL".equals(ad.getClick())) {
                        // URL ads open their link unchanged; any other click value makes the tap
                        // do nothing.
                        Intent proIntent = new Intent(mContext, CommonWebAct.class);
                        proIntent.putExtra("url", ad.getUrl());
                        startActivity(proIntent);
			        }

			    }

			}
		});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from calling finish() on an activity that is already
        // destroyed.
        if (dismissCountDown != null) {
            dismissCountDown.cancel();
        }
        dismissCountDown = null;
    }

    /**
     * Only onFinish acts; the one-second ticks are ignored.
     */
    private class DismissCountDown extends CountDownTimer {

        public DismissCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            finish();
            overridePendingTransition(0, 0);
        }
    }


}
