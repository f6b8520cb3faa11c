/*
 * Shows a web page inside this app, with its address built from the intent's "url" extra. onCreate
 * builds the final URL: for a host whose second-to-last label is "ubive" it appends the logged-in
 * user's bno, then adds a fromApp query parameter and, if needed, an http scheme. init then sets
 * up the title-bar buttons and the WebView, shows a progress dialog and loads the URL.
 * MyWebViewClient keeps every navigation in this view, updates the title and closes the dialog
 * when a page finishes or fails. The Back key steps through web history before closing.
 */
package com.dalvadex.shangm.act.recomment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.utils.DialogUtils;

public class AdWebActivity extends BaseAct {

	private WebView wv;
	private String url;
	private TextView tv_title;
	private ImageView iv_left, iv_right;
	private String title;
	private GMsg msg;
	private ImageView iv_finish;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		w.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		setContentView(R.layout.act_web);
		url = getIntent().getStringExtra("url");
		// Without a URL the activity closes before init, so no views or WebView are set up.
		if (url == null) {
			finish();
			return;
		}
		if (url != null) {
			if (isUbiveHost(url)) {
				LoginUser user = UserProfileDao.getLoginUserInfo(mApp.db);
				if (user != null) {
					// The bno is joined to the URL with no separator, and this happens before
					// fromApp is added.
					url += user.getBno();
				}
			}
		}
		// 处理url地址，增加请求标示（来自App在线）
		if (url.contains("?")) {
			// A URL that already ends in '&' gets no second one: "p?a=1&" becomes
			// "p?a=1&fromApp=…", while "p?a=1" becomes "p?a=1&fromApp=…".
			if (url.lastIndexOf("&") == url.length() - 1) {
				url += "fromApp=" + mContext.getString(R.string.from_app);
			} else {
				url += "&fromApp=" + mContext.getString(R.string.from_app);
			}
		} else {
			url += "?fromApp=" + mContext.getString(R.string.from_app);
		}

		if (url.indexOf("http") <= -1) {
			url = "http://" + url;
		}
		msg = (GMsg) getIntent().getSerializableExtra("msg");
		init();
	}

	private static boolean isUbiveHost(String url) {
		String target = url.indexOf("http") <= -1 ? "http://" + url : url;
		String host = Uri.parse(target).getHost();
		String[] labels = host == null ? new String[0] : host.split("\\.");
		return labels.length >= 2 && "ubive".equalsIgnoreCase(labels[labels.length - 2]);
	}

	public void init() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		// title is never assigned here, so it is passed as null. The page title is filled in later
		// by the WebViewClient.
		super.initView(title, tv_title, iv_left, null, this);
		iv_right.setImageResource(R.drawable.icon_public_b_share);
		iv_right.setPadding(0, 0, 0, 0);
		wv = (WebView) findViewById(R.id.wv);
		iv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_finish.setVisibility(View.VISIBLE);
		iv_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The share button is set up with a click handler but left invisible.
		iv_right.setVisibility(View.INVISIBLE);
		iv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShareForPullAct.class);
				if (msg != null) {
					// This changes the passed-in message object itself before sending it to the
					// share screen.
					msg.setTp("100");
					intent.putExtra("msg", msg);
				} else {
					intent.putExtra("url", url);
				}
				intent.putExtra("type", "SHARE_TYPE_MSG");
				startActivity(intent);
			}
		});

		setWebView();
		// The dialog is dismissed in onPageFinished or onReceivedError.
		DialogUtils.showProgress(mContext, "");
		wv.loadUrl(url);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		wv.setWebViewClient(new MyWebViewClient());
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false); // 不支持缩放
		settings.setDisplayZoomControls(false);
		settings.setSupportMultipleWindows(false);
		settings.setUseWideViewPort(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不加载缓存内容
		// 安全性配置
		settings.setAllowFileAccess(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setLightTouchEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
		// Network images stay blocked until onProgressChanged sees progress above 80, so the page
		// text can render first.
		settings.setBlockNetworkImage(true);
		
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Window progress runs from 0 to 10000, so a WebView progress of 0–100 is scaled
				// by 100.
				getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
						progress * 100);
				if (progress > 80) {
					view.getSettings().setBlockNetworkImage(false);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with web history moves back one page. Any other key, or Back with no history,
		// finishes the activity and still passes the event to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			wv.goBack();
			// 返回true，保持不退出
			return true;
		} else {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each link is loaded again in this same WebView, and returning true stops the default
			// handling.
			wv.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// At page start the title may still belong to the previous page, and onPageFinished
			// sets it again.
			tv_title.setText(view.getTitle());
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			DialogUtils.disProgress();
			super.onReceivedError(view, errorCode, description, failingUrl);			
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			tv_title.setText(view.getTitle());
			DialogUtils.disProgress();
		}


		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			// Each resource request is logged, then loaded in the default way.
			Log.i("WEB", "shouldInterceptRequest=" + url);
			return super.shouldInterceptRequest(view, url);
		}
	}
}
