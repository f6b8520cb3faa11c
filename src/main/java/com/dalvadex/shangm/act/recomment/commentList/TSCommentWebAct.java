/*
 * Shows the page from the "url" extra in a WebView after adding a fromApp query parameter taken
 * from R.string.from_app. onCreate builds the URL and wires the title bar, and setWebView sets
 * JavaScript, zoom, cache and image loading. onStart then loads the page, so it reloads whenever
 * the activity is restarted. MyWebViewClient keeps http and https links in the WebView, hands
 * other schemes to the system, and drives the progress indicator and title. The back key walks the
 * WebView history before closing.
 */
package com.dalvadex.shangm.act.recomment.commentList;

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
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.utils.DialogUtils;

public class TSCommentWebAct extends BaseAct {

    private String url;
    private String title;
    private TextView tv_title;
    private ImageView iv_left;
    private WebView wv;
    private ImageView iv_right;
	private TextView tv_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //开启硬件加速
        Window w = getWindow();
        w.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED , WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.act_web);
        
        // The "url" extra is required: getStringExtra returns null when it is absent, and the
        // contains call would then throw.
        url = getIntent().getStringExtra("url");
        // For example, "h/p" becomes "h/p?fromApp=X" and "h/p?a=1" becomes "h/p?a=1&fromApp=X".
        // "h/p?a=1&" gets only "fromApp=X", so no double ampersand appears.
        if(url.contains("?")){
       	 if(url.lastIndexOf("&")==url.length()-1){
       		 url=url+"fromApp="+mContext.getString(R.string.from_app);
       	 }else{
       		 url=url+"&fromApp="+mContext.getString(R.string.from_app);
       	 }
        }else{
       	 url=url+"?fromApp="+mContext.getString(R.string.from_app);
        }
        init();

    }

    public void init() {
        iv_left =  (ImageView) findViewById(R.id.iv_left);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right =  (ImageView) findViewById(R.id.iv_right);
        tv_right = (TextView) findViewById(R.id.tv_right);
    	
        // The title text set up here is later replaced by the page's own title in onPageStarted
        // and onPageFinished.
        super.initView(title, tv_title, iv_left, null, this);
         	
        iv_right.setImageResource(R.drawable.icon_public_b_share);
        iv_right.setPadding(0, 0, 0, 0);
        // INVISIBLE hides the share button but keeps its space in the bar. Its listener shares a
        // fixed path under http_share_url along with the current title.
        iv_right.setVisibility(View.INVISIBLE);
        iv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShareForPullAct.class);
				intent.putExtra("url", TSCommentWebAct.this.getString(R.string.http_share_url)+"/god/groupMsgLive/537320");
				intent.putExtra("pType", "SHARE_TYPE_URL");
				if(tv_title.getText()!=null){
					intent.putExtra("web_title", tv_title.getText());
				}
				startActivity(intent);
			}
    		
		});
        
        // wv must be assigned before setWebView and onStart use it.
        wv = (WebView) findViewById(R.id.wv);
        iv_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setWebView();
    }
    @Override
    protected void onStart() {
    	super.onStart();
    	wv.loadUrl(url);
    }

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		 final WebSettings settings = wv.getSettings();
	     settings.setJavaScriptEnabled(true);
	     settings.setJavaScriptCanOpenWindowsAutomatically(true);
	     wv.setWebViewClient(new MyWebViewClient());
	     
	     //关闭缩放
		settings.setBuiltInZoomControls(false);//设置缩放空间。false则隐藏缩放按键
		settings.setSupportZoom(false);
		settings.setDisplayZoomControls(false);
		
		settings.setSupportMultipleWindows(false);//不加载多窗口
        settings.setUseWideViewPort(true);//使用宽视口
        settings.setLoadWithOverviewMode(true); //视图完整加载 
		// 关闭webview中缓存
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);							
		settings.setAllowFileAccess(false);										
		settings.setAllowFileAccessFromFileURLs(false);							
		settings.setAllowUniversalAccessFromFileURLs(false);					
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);					
		settings.setLightTouchEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");			
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级 
		// Network images stay blocked until onProgressChanged passes 80, so text renders first.
		// The release is never undone, so later pages in this WebView load images from the start.
		settings.setBlockNetworkImage(true);  //下载时禁止网络图片加载
        
        wv.getSettings().setTextZoom(100);
		wv.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress runs from 0 to 100 and the window progress feature runs to 10000,
				// hence the factor of 100.
				TSCommentWebAct.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress*100);
				if(newProgress>80){//进度超过80后再加载网络图片
   		    	view.getSettings().setBlockNetworkImage(false);
   		    }
			}
		});
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history and finishes the activity only when there
        // is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
            wv.goBack();
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            return super.onKeyDown(keyCode, event);
        }
    }

	/**
	 * Both overloads are needed because older Android releases call the String one and newer ones
	 * call the WebResourceRequest one; the two bodies match.
	 */
	private class MyWebViewClient extends WebViewClient{
		 @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean flag = false;
            // Any other scheme is handed to the system through ACTION_VIEW, and true is returned
            // so the WebView does not try to load it. If no app can open it, the exception is
            // swallowed and nothing happens.
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                flag = true;

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    TSCommentWebAct.this.startActivity(intent);

                } catch (Exception e) {
                }

            }

            return flag;

        }
		 
       @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            boolean flag = false;
            String requestUrl = request.getUrl().toString();

            if (!requestUrl.startsWith("http:") && !requestUrl.startsWith("https:")) {
                flag = true;
    			
                try {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl));

                    TSCommentWebAct.this.startActivity(intent);

                } catch (Exception e) {
                }
                
            } 
            return flag;
        }
        @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The progress indicator started here is closed by disProgress in onPageFinished or
			// onReceivedError.
			DialogUtils.showProgress(mContext,"");
     		tv_title.setText(view.getTitle());
		}

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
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
         public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
             // This only logs each requested resource URL; returning the super result leaves
             // loading to the WebView.
             Log.i("WEB","shouldInterceptRequest="+ url);
             return super.shouldInterceptRequest(view, url);
         }
        
    }
	
}
