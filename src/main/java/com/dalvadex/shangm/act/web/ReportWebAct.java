/*
 * Shows a report page for a message, a group or a user inside a WebView. onCreate reads the report
 * target from the intent extras, and initView sets up the title bar and back arrow. setWebView
 * then configures the view, and the address built by getUrl is loaded once. getUrl must run after
 * onCreate has stored the extras, because it picks the target from those fields. The page
 * callbacks show a progress dialog while loading and copy the page title into the title bar when
 * loading ends or fails.
 */
package com.dalvadex.shangm.act.web;

import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.http.RequestParams;

public class ReportWebAct extends BaseAct{
	public final static String TAG = "com.dalvadex.shangm.act.web.ReportWebAct";
	private GMsg msg;
	private SyLR gp;
	private String uid;
	private WebView web;
    private String http_url;
	private ImageView iv_left;
	private TextView tv_title;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_web_help);
		http_url=getString(R.string.http_service_url);
		// Any of these extras may be absent and stay null; getUrl then falls through to the next
		// candidate, and with none present the request carries no gmid or rtype.
		msg =(GMsg)getIntent().getSerializableExtra("msg");
		gp=(SyLR)getIntent().getSerializableExtra("gp");
		uid=getIntent().getStringExtra("uid");
		initView();
	}

	void initView() {
		tv_title=(TextView)findViewById(R.id.tv_title);
		iv_left=(ImageView)findViewById(R.id.iv_left);
		super.initView("",tv_title,iv_left,null,this);
		iv_left.setVisibility(View.VISIBLE);
		web=(WebView)findViewById(R.id.web_help);
		iv_left.setImageResource(R.drawable.sy_top_arrow_left);
		iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The WebView is destroyed before finishing, and any exception from that is only
				// printed so that finish() still runs.
				if(web!=null) {
					try {
						web.destroy();
					} catch (Exception e) {
						System.out.println("后台no kills");
					}
				}
				finish();

			}
		});
		// setWebView runs before loadUrl so the client that shows and hides the progress dialog is
		// already attached for the first page.
		setWebView();


		web.loadUrl(getUrl());

	}

	
	/**
	 * Builds the report address from the service base URL plus a fixed path, always adding the
	 * stored login token and the fromApp marker. The target comes from the first source that is
	 * set, in the order msg, gp, uid: a message gives its gmid and its own type as rtype, a group
	 * gives its number with rtype=group, and a non-empty uid gives rtype=user. For example, with
	 * only gp set and getGno() returning 42, the query becomes
	 * ?access_token=<token>&gmid=42&rtype=group&fromApp=<app>.
	 */
	private String getUrl() {
		StringBuilder sb =new StringBuilder(http_url);
		sb.append("/god/msgReport/677525");
		sb.append("?access_token=").append(LoginDao.getToken(mApp.db));
		if(msg!=null) {
			sb.append("&gmid=").append(msg.getGmid());
			sb.append("&rtype=").append(msg.getTp());
		}else if(gp!=null) {
			sb.append("&gmid=").append(gp.getGno());
			sb.append("&rtype=group");
		}else if(uid!=null&& !StringUtils.isEmpty(uid)) {
			sb.append("&gmid=").append(uid);
			sb.append("&rtype=user");
		}

		sb.append("&fromApp="+mContext.getString(R.string.from_app));
		
		return sb.toString();
	}
	
	private void setWebView(){
	
		WebSettings settings = web.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		web.setWebViewClient(new MyWebViewClient());
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setDisplayZoomControls(false);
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
		// Network images stay blocked at first and are unblocked by the chrome client once
		// progress passes 80, so a value of exactly 80 still blocks them.
		settings.setBlockNetworkImage(true);
		web.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress) {
				// WebChrome progress runs from 0 to 100 while the window progress scale ends at
				// 10000, so 45 becomes 4500 and 100 becomes 10000.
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
			// Every link is loaded into this same WebView and true is returned, so navigation
			// never leaves the activity for an external browser.
			web.loadUrl(url);
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			DialogUtils.showProgress(mContext, "");
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void  onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			DialogUtils.disProgress();
			tv_title.setText(view.getTitle());
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			DialogUtils.disProgress();
			tv_title.setText(view.getTitle());
		}
		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
			tv_title.setText(view.getTitle());
		}
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}	
	}
	RequestParams params;
	org.xutils.common.Callback.Cancelable canceable;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		DialogUtils.disProgress(TAG);
		if(canceable!=null){
			canceable.cancel();
			canceable=null;
		}

	}
	MyProgressDialog progressDialog;


}
