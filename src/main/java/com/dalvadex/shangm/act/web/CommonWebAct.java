package com.dalvadex.shangm.act.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.StringUtils;

/**
 * Opens the page at the "url" extra (ads, group tips pages, member marks). fromApp is added to the
 * query. The title follows the page; back steps through the page history before closing, and the
 * close icon closes at once. MyWebAct and RedPacketWebActivity change only the address and title.
 */
public class CommonWebAct extends BaseAct {
	protected WebView wv;
	protected TextView tv_title;
	protected ImageView iv_left;
	private ImageView iv_finish;
	/** A fixed title, or null to show the page's own title. */
	protected String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		w.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		setContentView(R.layout.act_web);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		wv = (WebView) findViewById(R.id.wv);
		super.initView(title, tv_title, iv_left, null, this);
		findViewById(R.id.iv_right).setVisibility(View.GONE);
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wv.canGoBack()) {
					wv.goBack();
				} else {
					finish();
				}
			}
		});
		iv_finish.setVisibility(View.VISIBLE);
		iv_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setWebView();
		String url = getUrl();
		if (!StringUtils.isEmpty(url)) {
			wv.loadUrl(url);
		}
	}

	/** The page to open: the "url" extra with fromApp added. */
	protected String getUrl() {
		return withFromApp(getIntent().getStringExtra("url"));
	}

	protected String withFromApp(String url) {
		if (StringUtils.isEmpty(url)) {
			return url;
		}
		if (url.indexOf("http") <= -1) {
			url = "http://" + url;
		}
		if (url.contains("fromApp=")) {
			return url;
		}
		if (!url.contains("?")) {
			return url + "?fromApp=" + getString(R.string.from_app);
		}
		if (url.lastIndexOf("&") == url.length() - 1) {
			return url + "fromApp=" + getString(R.string.from_app);
		}
		return url + "&fromApp=" + getString(R.string.from_app);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setDisplayZoomControls(false);
		settings.setSupportMultipleWindows(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAllowFileAccess(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setBlockNetworkImage(true);
		wv.setWebViewClient(new MyWebViewClient());
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				//页面加载超过80%后再加载网络图片
				if (newProgress > 80) {
					view.getSettings().setBlockNetworkImage(false);
				}
			}
		});
	}

	private void showTitle(WebView view) {
		if (StringUtils.isEmpty(title) && view.getTitle() != null) {
			tv_title.setText(view.getTitle());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
			wv.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Web links stay in this view; other schemes (tel:, app links) go to the system.
			if (url.startsWith("http")) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					// No app handles the link.
				}
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (!isFinishing()) {
				DialogUtils.showProgress(mContext, "");
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			DialogUtils.disProgress();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			DialogUtils.disProgress();
			showTitle(view);
		}
	}

	@Override
	protected void onDestroy() {
		DialogUtils.disProgress();
		wv.destroy();
		super.onDestroy();
	}
}
