/*
 * Shows a wallet web page in a WebView with JavaScript on and caching off. onCreate reads the
 * "url" extra and adds a fromApp parameter once, so the address stays fixed for the activity's
 * life, and onStart loads it each time the activity starts. MyWebViewClient shows a progress
 * dialog while a page loads and hides it when the page finishes or fails; onDestroy also hides it.
 * The client passes links that are not http or https to other apps. It also sets backToSetting,
 * which decides whether the left arrow steps back or closes the screen. The hardware back key
 * steps back whenever there is page history.
 */
package com.dalvadex.shangm.act.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.utils.DialogUtils;

  /** 我的钱包----加载网页显示*/
public class MyWalletWebAct extends BaseAct {
	 /**
	  * The same key is given to DialogUtils.showProgress and every disProgress call, pairing the
	  * dialog that is shown with the calls that hide it.
	  */
	 private static final String TAG="com.dalvadex.shangm.act.mine.MyWalletWebAct";
	 private TextView tv_title;
	 private ImageView iv_left;
	 private WebView web;
	 private String url;
	 private TextView tv_right;
	 private ImageView iv_right;
	 /**
	  * Read by the left arrow. When true and there is page history, the arrow drops the cache and
	  * steps back in page history. Otherwise it closes the activity.
	  */
	 private boolean backToSetting=false;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = this.getWindow();
		w.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);//开启硬件加速
		// requestWindowFeature has to come before setContentView, because Android rejects it once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题栏
		this.setContentView(R.layout.my_wallet_web);
		this.url=getIntent().getStringExtra("url");
		// Examples: "w.html" becomes "w.html?fromApp=X", "w.html?k=1&" becomes
		// "w.html?k=1&fromApp=X" with no extra '&', and "w.html?k=1" becomes
		// "w.html?k=1&fromApp=X".
		if(url.contains("?")){
			if(url.lastIndexOf("&")==url.length()-1){
				this.url+="fromApp="+mContext.getString(R.string.from_app);
			}else{
				this.url+="&fromApp="+mContext.getString(R.string.from_app);
			}
		}else{
			url += "?fromApp="+mContext.getString(R.string.from_app);
		}
		this.initView();
	}
	
	public void initView(){
		this.tv_title = (TextView)this.findViewById(R.id.tv_title);
		this.iv_left = (ImageView)this.findViewById(R.id.iv_left);
		super.initView(this.getString(R.string.lb_mine_yhp), tv_title, iv_left, null, this);
		this.iv_left.setVisibility(View.VISIBLE);
		this.web = (WebView)this.findViewById(R.id.web_wallet);
		this.tv_right = (TextView)this.findViewById(R.id.tv_right);
		this.tv_right.setVisibility(View.VISIBLE);
		this.tv_right.setText(this.getString(R.string.lb_main_act));
		this.iv_right=(ImageView)this.findViewById(R.id.iv_right);
		this.iv_right.setVisibility(View.GONE);
		this.tv_right.setVisibility(View.GONE);
		iv_left.setImageResource(R.drawable.sy_top_arrow_left);
		this.iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting LOAD_NO_CACHE before goBack makes the earlier page come again from the
				// network rather than from cache.
				if(backToSetting && web.canGoBack()){
					web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);    
					web.goBack();
				}else{
					finish();
				}
			}
		});
		
		this.tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends this action as an in-process local broadcast and then closes the wallet
				// screen; whatever receiver is registered for the action decides what follows.
				Intent intent=new Intent("com.dalvadex.shangm.action.ACTION_MIFMT_TO_WALLET");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				finish();
			}
		});
		this.setWebView();
	}

	@Override
	protected void onStart() {
		super.onStart();		
		// Loads the address built in onCreate, so the fromApp parameter is added only once, no
		// matter how often the activity restarts.
		this.web.loadUrl(this.url);
	}
	private void setWebView(){
		WebSettings ws = this.web.getSettings();
		ws.setJavaScriptEnabled(true);// 可用JS
	    ws.setJavaScriptCanOpenWindowsAutomatically(true);
	    this.web.setWebViewClient(new MyWebViewClient());//各种事件
	    
	    ws.setBuiltInZoomControls(false); // 设置是否支持缩放
		ws.setSupportZoom(false);//不支持缩放
		ws.setDisplayZoomControls(false);//不显示缩放标识
		ws.setSupportMultipleWindows(false);//不支持多屏窗口,某些浏览器多窗口，一个网页上的按钮调入另一个窗口
		ws.setUseWideViewPort(true);
	    // Caching is off from the start, so pages are always fetched from the network.
	    ws.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓冲
	    ws.setAllowFileAccess(false);// 禁止访问文件
		ws.setAllowFileAccessFromFileURLs(false);
		ws.setAllowUniversalAccessFromFileURLs(false);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		ws.setLightTouchEnabled(true);
		ws.setDefaultTextEncodingName("UTF-8");//设置编码格式
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);//渲染优先级设置高
		ws.setBlockNetworkImage(true);//先不加载图片
		
		this.web.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				MyWalletWebAct.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
				if(newProgress>80){
					view.getSettings().setBlockNetworkImage(false);
		        }
			}
		});
	}
	
	 private class MyWebViewClient extends WebViewClient{
		 
		 @Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url)
	     {
	            // Used before Android 7.0. Links starting with http: or https: return false and
	            // load in this WebView. Any other scheme, such as "tel:123", goes out in an
	            // ACTION_VIEW intent and returns true, even when no app can open it and the
	            // exception is ignored, so the WebView never tries to load it.
	            boolean stub=false;
	            //非http(s)链接交给系统处理
	            if(!(url.startsWith("http:") || url.startsWith("https:")) ) {    
	                try {    
	                   Intent intent= new Intent(Intent.ACTION_VIEW,Uri.parse(url));    
	                   intent.addCategory(Intent.CATEGORY_BROWSABLE);
	                    startActivity(intent);
	                        
	                } catch (Exception e) {
	                    
	                }  
	                stub = true;      
	            }
	            return stub;
	     }

		 
		 /**使用WebResourceRequest重写该方法，WebResourceRequest版本从Android 7.0（API level 24）起调用*/
		 @Override
	     public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
	    	// API 24 and later call this overload instead; it takes the address from the request
	    	// and follows the same rule as the String version.
	    	boolean  stub=false;
	    	String url = request.getUrl().toString();
            //非http(s)链接交给系统处理
            if(!(url.startsWith("http:") || url.startsWith("https:")) ) {    
                try {    
                   Intent intent= new Intent(Intent.ACTION_VIEW,Uri.parse(url));    
                   intent.addCategory(Intent.CATEGORY_BROWSABLE);
                   MyWalletWebAct.this.startActivity(intent);
                        
                } catch (Exception e) {
                    
                }  
                stub = true;      
            }      
           return stub;    
	    }  
		 
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shows the dialog when each page starts; onPageFinished, onReceivedError and
			// onDestroy hide it using the same TAG.
			DialogUtils.showProgress(TAG, mContext, "", false);
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			DialogUtils.disProgress(TAG);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// If the finished address contains "base/wall/v2/gWal", backToSetting becomes false
			// and the left arrow closes the screen. For any other address, or a null one, it
			// becomes true and the arrow steps back.
			if(url==null||url.indexOf("base/wall/v2/gWal")<=-1){
				backToSetting=true;
			}else{
				backToSetting=false;
			}
			DialogUtils.disProgress(TAG);
		}
		
		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) 
		{
		//证书错误时停止加载
		handler.cancel(); 
		}
		@Override
        public WebResourceResponse shouldInterceptRequest(WebView view,String url) {
            return super.shouldInterceptRequest(view, url);
        }
}
	 
	 @Override
	protected void onDestroy() {
		super.onDestroy();
		 // Hides the dialog too, in case the activity closes while a page is still loading.
		 DialogUtils.disProgress(TAG);
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the left arrow, the back key ignores backToSetting: any page history means a step
		// back with caching off.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && this.web.canGoBack()) {
			web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);    
			this.web.goBack();
		    return true;
		}else{
			if(keyCode == KeyEvent.KEYCODE_BACK){
				this.finish();
			}
			return super.onKeyDown(keyCode, event); 
		}
	}
}
