/*
 * Activity that shows a web page whose address and title come from the launching intent. onCreate
 * adds a fromApp query parameter to the URL, then initView sets up the title bar and calls
 * setWebView to configure the WebView. onStart loads the page. The page client then closes the
 * screen with a message once a page or request URL contains one of a few fixed paths.
 */
package com.dalvadex.shangm.act.chat.send;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.StringUtils;

public class BtnWebAct extends BaseAct {
	private WebView web;
	private TextView tv_title;
	private ImageView iv_left;
	private String url;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_web_help);
		url = getIntent().getStringExtra("url");
		if (url.contains("?")) {
			// a trailing '&' already separates the next parameter
			if (url.lastIndexOf("&") == url.length() - 1) {
				url =  url + "fromApp="+mContext.getString(R.string.from_app);	
			} else {
				url =  url + "&fromApp="+mContext.getString(R.string.from_app);
			}
		} else {
			url = url + "?fromApp="+mContext.getString(R.string.from_app);
		}
		title = getIntent().getStringExtra("title");
		// A missing title becomes "", and onPageFinished later swaps it for the page's own title.
		if(StringUtils.isEmpty(title)) title="";
		initView();
	}

	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		super.initView(title, tv_title, iv_left, null, this);
		iv_left.setVisibility(View.VISIBLE);
		web = (WebView) findViewById(R.id.web_help);
		iv_left.setImageResource(R.drawable.sy_top_arrow_left);
		iv_left.setOnClickListener(new View.OnClickListener(){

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
		// onStart runs again each time the screen returns to the foreground, so the URL is loaded
		// only while the WebView has no page yet, which keeps the current page.
		if (web.getUrl() == null) web.loadUrl(url);
	}

	private void setWebView() {
		WebSettings s = web.getSettings();
		s.setJavaScriptEnabled(true);
		s.setJavaScriptCanOpenWindowsAutomatically(true);
		// Links are followed inside this WebView rather than handed to another app.
		web.setWebViewClient(new MyWebViewClient());
		web.getSettings().setBuiltInZoomControls(false);

		s.setSupportZoom(true);
		s.setDisplayZoomControls(false);
		s.setSupportMultipleWindows(false);
		s.setUseWideViewPort(true);
		s.setCacheMode(WebSettings.LOAD_NO_CACHE);
		s.setAllowFileAccess(false);
		s.setAllowFileAccessFromFileURLs(false);
		s.setAllowUniversalAccessFromFileURLs(false);
		s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		s.setLightTouchEnabled(true);
		s.setDefaultTextEncodingName("UTF-8");
		s.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// images are blocked until the page has mostly loaded
		s.setBlockNetworkImage(true);

		Log.i("DATA", "setWebView( help" + ")");

		web.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Progress arrives as 0 to 100, and the window progress feature uses 0 to 10000,
				// so 45 percent becomes 4500.
				getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress * 100);
				// Images are unblocked once progress passes 80, for example at 81, and nothing
				// blocks them again.
				if (progress > 80) {
					view.getSettings().setBlockNetworkImage(false);
				}
			}
		});
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here means the WebView does not run its own
			// handling for this navigation.
			web.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// When a starting page's URL contains one of these paths, the message is shown and the
			// activity finishes, and the default handling is skipped.
			if (null != url && url.indexOf("app/custripSell/v2/so")>-1 || url.indexOf("app/prod/892815")>-1 || url.indexOf("app/gp/v2/saveGdPay")>-1) {
				DialogUtils.showMessageCenter(mContext, "信息提交成功");
				finish();
			}else if(url.indexOf("app/prod/892815")>-1){
				DialogUtils.showMessageCenter(mContext, "信息提交成功");
				finish();
			}else {
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Only a title that was empty in the intent is replaced by the document title.
			if(StringUtils.isEmpty(title)) tv_title.setText(view.getTitle());
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
		}
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			if(null != url && (url.indexOf("app/custripSell/v2/so")>-1 || url.indexOf("app/prod/892815")>-1 || url.indexOf("app/gp/v2/saveGdPay")>-1 || url.indexOf("app/prod/892815")>-1)){
				// This callback is not run on the main thread, so the message and finish() are
				// posted to the UI thread. The request still goes on, because the default response
				// is returned.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.showMessageCenter(mContext, "信息提交成功");
						finish();
					}
				});
			}
			return super.shouldInterceptRequest(view, url);
		}
	}

}
