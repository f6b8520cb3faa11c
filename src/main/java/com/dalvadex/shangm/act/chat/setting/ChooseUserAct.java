/*
 * Activity that shows a web page in a WebView, using the "url" intent extra with a fromApp query
 * parameter added. The page's title becomes the header text. Links that are not http or https are
 * handed to other apps through ACTION_VIEW. backToSetting is updated after each page finishes
 * loading and decides whether the back arrow steps back through web history or closes the activity
 * with an empty result.
 */
package com.dalvadex.shangm.act.chat.setting;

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
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.utils.DialogUtils;

public class ChooseUserAct extends BaseAct{
	
	private TextView tv_title;
	private ImageView iv_right,iv_left;
	private String url,title;
	private View view_l;
	private WebView wv ;
	private GMsg msg;
	private ImageView iv_finish;
	/**
	 * This is false while the nav page is shown and true on any other page; onPageFinished sets it
	 * and the back arrow reads it.
	 */
	private boolean backToSetting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window w = getWindow();
		w.setFlags(
		        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
		        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
		);
		setContentView(R.layout.act_web);
		url = this.getIntent().getStringExtra("url");
		if(url.contains("?")){
			if(url.lastIndexOf("&")==url.length()){
				url = url+"fromApp="+mContext.getString(R.string.from_app);
			}else{
				url = url+"&fromApp="+mContext.getString(R.string.from_app);
			}
		}else{
			url = url+"?fromApp="+mContext.getString(R.string.from_app);
		}
		init();
		
	}
	
	
	public void init(){
		iv_left = (ImageView)this.findViewById(R.id.iv_left);
		tv_title = (TextView)this.findViewById(R.id.tv_title);
		iv_right = (ImageView)this.findViewById(R.id.iv_right);
		

		// title is never assigned, so the header text comes from the page titles set in
		// onPageStarted and onPageFinished.
		super.initView(title, tv_title, iv_left, null, this);
		iv_right.setVisibility(View.GONE);
		

		iv_finish = (ImageView)this.findViewById(R.id.iv_finish);
		view_l =  this.findViewById(R.id.view_l);
		view_l.setVisibility(View.GONE);
		wv =(WebView)this.findViewById(R.id.wv);
		iv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Away from the nav page, the back arrow goes back in web history with caching
				// turned off. On the nav page it returns RESULT_OK with an empty "result" extra
				// and closes.
				if(backToSetting){
					wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					wv.goBack();
				}else{
					Intent intent =  new Intent();
					intent.putExtra("result", "");
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		iv_finish.setVisibility(View.VISIBLE);
		// Unlike the back arrow, this closes the activity without setting a result.
		iv_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

				finish();
			}
		});
		setWebView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The page loads in onStart, so each time the activity starts again it reloads the
		// starting URL and drops the earlier navigation.
		wv.loadUrl(url);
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
     //多窗口的问题
     settings.setSupportMultipleWindows(false);

     settings.setUseWideViewPort(true);
     settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

     settings.setAllowFileAccess(false);
     settings.setAllowFileAccessFromFileURLs(false);
     settings.setAllowUniversalAccessFromFileURLs(false);
     settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
     settings.setLightTouchEnabled(true);
     settings.setDefaultTextEncodingName("UTF-8");
     settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
     // Network images are blocked at first and unblocked once progress passes 80, so text can
     // render before images load.
     settings.setBlockNetworkImage(true);
     
    wv.setWebChromeClient(new WebChromeClient(){
    	@Override
    	public void onProgressChanged(WebView view, int newProgress) {
    		// The window progress feature runs from 0 to 10000, so WebView progress of 0 to 100 is
    		// scaled by 100; for example, 50 becomes 5000.
    		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, 100*newProgress);
    		if(newProgress>80){
    			view.getSettings().setBlockNetworkImage(false);
    		}
    	}
    });
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean ret = false;
		// Back steps through web history while there is any. With no history, Back finishes the
		// activity; every other key goes to the default handling.
		if ( keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()){
            wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            wv.goBack();
            ret = true;
        }else{
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	boolean ret = false;
        	// Returning true stops the WebView from loading non-http(s) schemes; they are offered
        	// to other apps instead. Any failure to start an activity is swallowed, so the link
        	// does nothing.
        	if(!(url.startsWith("http:")||url.startsWith("https:"))){
        		try{
        			Intent intent= new Intent("android.intent.action.VIEW", Uri.parse(url));
        			startActivity(intent);
        		}catch (Exception e) {
					
				}
        		ret = true;
        	}
            return ret;
        }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        	boolean ret = false;
        	String url = request.getUrl().toString();
        	if(!(url.startsWith("http:")||url.startsWith("https:"))){
        		try{
        			Intent intent= new Intent("android.intent.action.VIEW", Uri.parse(url));
        			startActivity(intent);
        		}catch (Exception e) {
					
				}
        		ret = true;
        	}
            return ret;
        	
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The progress dialog shown here is dismissed in onPageFinished or onReceivedError.
            DialogUtils.showProgress(mContext, "");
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
        	// A URL containing the nav path marks the nav page, where the back arrow ends the
        	// activity instead of going back in history.
        	if(url!=null&&url.indexOf("app/webGroup/v2/nav")>-1){
        		backToSetting = false;
        	}else{
        		backToSetting = true;
        	}
        	DialogUtils.disProgress();
        } 

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        	// Each requested URL is logged, and the request is left to the default handling.
        	Log.i("WEB", "shouldInterceptRequest="+url);
        	return super.shouldInterceptRequest(view, url);
        }
    }

	
}
