/*
 * Opens a reward page given by the intent's url extra in a WebView, or shows an empty view with a
 * no-permission message when no URL is supplied. onCreate first tags the URL with a fromApp query
 * parameter, then init decides what to show. The login token is appended only when isServiceUrl
 * finds the URL on the same scheme and host as the configured service URL. setWebView installs the
 * settings and the clients that show and hide a progress dialog around each page load.
 */
package com.dalvadex.shangm.act.web;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.StringUtils;

/**
 * 赏金 
 */
public class RewardWebAct extends BaseAct {
	private View emptyView;
	private TextView tvNoData,tv_title;
	private ImageView iv_left;
	private WebView wv;
	String url;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_reward_web);
		//硬件加速
		Window w = getWindow();
		w.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, 
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED); 
		
		url = getIntent().getStringExtra("url");
		
		// Appends fromApp with the matching separator: with no '?' it adds '?fromApp=', after a
		// trailing '&' it adds 'fromApp=' directly, and otherwise it adds '&fromApp='. For example
		// 'p?a=1' becomes 'p?a=1&fromApp=<app>'. A missing extra becomes the empty string, which
		// init treats as no URL.
		if(url == null){
			url = "";
		}else if(url.contains("?")){
			if(url.lastIndexOf("&") == url.length() - 1){
				url+="fromApp="+mContext.getString(R.string.from_app);
			}else{
				url+="&fromApp="+mContext.getString(R.string.from_app);
			}
		}else{
			url+="?fromApp="+mContext.getString(R.string.from_app);
		}
		
		init();
		super.onCreate(savedInstanceState);
		
	}
	private void init(){
		wv = (WebView) findViewById(R.id.webview);
		emptyView = findViewById(R.id.empty);
		iv_left =(ImageView) findViewById(R.id.iv_left);
		tv_title =(TextView) findViewById(R.id.tv_title);
		super.initView(getResources().getString(R.string.lb_rewarded), tv_title, iv_left, null, this);
		tvNoData = (TextView) findViewById(R.id.tv_top);
		
		if(!StringUtils.isEmpty(url)){
			// A query has always been added by this point, so the token can be joined with '&'; a
			// URL on any other host is loaded without the token.
			if(isServiceUrl(url)){
				wv.loadUrl(url+"&access_token="+LoginDao.getToken(mApp.db));
			}else{
				wv.loadUrl(url);
			}
			setWebView();
			wv.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}else{
			// With no URL the WebView is hidden and never configured, and the empty view shows the
			// no-permission text instead.
			wv.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			tvNoData.setText(getString(R.string.lb_no_perimission));
		}
	}
	/**
	 * Parses both URLs and compares only scheme and host, ignoring case; ports and paths are not
	 * compared. If the configured URL has no host or scheme the result is false, and a target
	 * without a host also fails the comparison.
	 */
	private boolean isServiceUrl(String target){
		Uri service = Uri.parse(getString(R.string.http_service_url));
		Uri u = Uri.parse(target);
		return service.getHost()!=null && service.getHost().equalsIgnoreCase(u.getHost())
				&& service.getScheme()!=null && service.getScheme().equalsIgnoreCase(u.getScheme());
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView(){
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		wv.setWebViewClient(new MyWebViewClient());
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setDisplayZoomControls(false);
		settings.setSupportMultipleWindows(false);
		settings.setUseWideViewPort(true);
		settings.setCacheMode(WebSettings.LOAD_NORMAL);
		settings.setAllowFileAccess(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setLightTouchEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Images are blocked until the chrome client sees progress above 80, so text renders
		// first.
		settings.setBlockNetworkImage(true);
		
		wv.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress from 0 to 100 is scaled by 100 onto the window's 0 to 10000 progress
				// range, so 60 becomes 6000.
				getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress*100);
				
				//页面加载超过80%后再加载网络图片
				if(newProgress>80)
				view.getSettings().setBlockNetworkImage(false);
			}
		});
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every clicked link opens in this WebView and true is returned, so it is never handed
			// to another app.
			wv.loadUrl(url);
			return true;
		}
		@Override
		public void onPageStarted(WebView view,String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			DialogUtils.showProgress(mContext, "");
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// An error only closes the progress dialog; no retry or message is shown here.
			DialogUtils.disProgress();
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			DialogUtils.disProgress();
		}
		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
		}
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// Every resource request is logged and then passed to the default implementation,
			// which returns null so the WebView fetches the resource itself.
			Log.i("WEB", "shouldInterceptRequest="+url);
			return super.shouldInterceptRequest(view, url);
		}
	}
}
