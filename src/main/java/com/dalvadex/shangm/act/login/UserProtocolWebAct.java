/*
 * Shows a web page whose address arrives in the intent's "url" extra, with a fromApp query
 * parameter added, inside a WebView that runs JavaScript but has zoom and file access turned off.
 * onCreate builds the views through init, and init configures the WebView through setWebView;
 * onStart then builds the address and loads it. Every link the page opens loads inside the same
 * WebView. The on-screen arrow and the hardware back key both step back through page history
 * first, and close the activity only when no history is left.
 */
package com.dalvadex.shangm.act.login;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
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

public class UserProtocolWebAct extends BaseAct {
	private WebView wv;
	private ImageView iv_left;
	private TextView tv_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = this.getWindow();
		w.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);//开启硬件加速
		this.setContentView(R.layout.act_web);
		init();
	}
	
	/**初始化View*/
	public void init(){
		this.iv_left = (ImageView)this.findViewById(R.id.iv_left);
		this.tv_title = (TextView)this.findViewById(R.id.tv_title);
		super.initView(this.getString(R.string.lb_user_protocol), this.tv_title, this.iv_left, null, this);
		this.wv = (WebView)this.findViewById(R.id.wv);
		//设置后退监听
		this.iv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(wv.canGoBack()){
					wv.goBack();
				}else{
					UserProtocolWebAct.this.finish();
				}
			}
		});
		
		this.setWebView();
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, so returning to the activity loads the extra's address again
		// rather than keeping the page the user had reached.
		String url = this.getIntent().getStringExtra("url");
		
		// The separator depends on the address: "a.html" becomes "a.html?fromApp=X", "a.html?k=1&"
		// only gets "fromApp=X" appended because it already ends in '&', and "a.html?k=1" becomes
		// "a.html?k=1&fromApp=X".
		if(url.contains("?")){
			if(url.lastIndexOf("&")==url.length()-1){
				url += "fromApp="+this.mContext.getString(R.string.from_app);
			}else{
				url += "&fromApp="+this.mContext.getString(R.string.from_app);
			}
		}else{
			url += "?fromApp="+this.mContext.getString(R.string.from_app);
		}
		
		this.wv.loadUrl(url);
	}
	
	@SuppressLint("SetJavaScriptEnabled") private void setWebView(){
		WebSettings ws = this.wv.getSettings();
		ws.setJavaScriptEnabled(true);// 可用JS
	    ws.setJavaScriptCanOpenWindowsAutomatically(true);
	    this.wv.setWebViewClient(new MyWebViewClient());//各种事件
	    
	    ws.setBuiltInZoomControls(false); // 设置是否支持缩放
		ws.setSupportZoom(false);//不支持缩放
		ws.setDisplayZoomControls(false);//不显示缩放标识
		ws.setSupportMultipleWindows(false);//不支持多屏窗口,某些浏览器多窗口，一个网页上的按钮调入另一个窗口
		ws.setUseWideViewPort(true);
	    ws.setCacheMode(WebSettings.LOAD_NORMAL);// 设置缓冲
	    ws.setAllowFileAccess(false);// 禁止访问文件
		ws.setAllowFileAccessFromFileURLs(false);
		ws.setAllowUniversalAccessFromFileURLs(false);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		ws.setLightTouchEnabled(true);
		ws.setDefaultTextEncodingName("UTF-8");//设置编码格式
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);//渲染优先级设置高
		// Network images stay blocked until onProgressChanged below reports more than 80 percent,
		// so page text loads ahead of images.
		ws.setBlockNetworkImage(true);//先不加载图片
		
		this.wv.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The window progress bar runs from 0 to 10000, so the 0 to 100 percentage is
				// scaled by 100.
				UserProtocolWebAct.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
				if(newProgress>80){
					view.getSettings().setBlockNetworkImage(false);
		        }
			}
		});
	}
	
	private class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the link here keeps every navigation inside this
			// WebView instead of handing it to another app.
			wv.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,String url) {
			// Logs each resource address under the tag WEB, then lets the WebView fetch it as
			// usual.
			Log.i("WEB", "shouldInterceptRequest="+url);
			return super.shouldInterceptRequest(view,url);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with page history steps back and consumes the key; back without history closes the
		// activity; any other key gets the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && this.wv.canGoBack()) {
			this.wv.goBack();
		    return true;
		}else{
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				this.finish();
			}
			return super.onKeyDown(keyCode, event);
		}
	}
}
