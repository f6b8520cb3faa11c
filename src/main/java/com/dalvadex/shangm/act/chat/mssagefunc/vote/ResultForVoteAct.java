/*
 * Shows a vote page in a WebView, with a back arrow and a share button. The launching intent must
 * supply "url" and may carry a GMsg under "msg"; a fromApp query parameter is appended to the URL
 * before anything is built. The page loads in onStart rather than onCreate. Links open inside the
 * same WebView, a progress dialog covers each page load, and network images are held back until
 * loading is past 80 percent. Share forwards the GMsg when one came with the intent, or else the
 * final URL and the title.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.vote;

import android.content.Intent;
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
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.utils.DialogUtils;

public class ResultForVoteAct extends BaseAct {

    private TextView  tv_title;
    private ImageView iv_left;
    private ImageView iv_right;
    private ImageView iv_right1;
    private WebView   web;
    private String    url;
    private GMsg m;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        w.setFlags(0x01000000, 0x01000000);
        setContentView(R.layout.act_web_help);

        // A missing "url" extra leaves this null, and the contains check below then throws.
        url = getIntent().getStringExtra("url");
        m = (GMsg) getIntent().getSerializableExtra("msg");
        
        if (url.contains("?")) { // 已經有一些參數,就用'&'吧,直接
            if (url.lastIndexOf("&") == url.length() - 1) { // 最后一个位置是&
                url = url + "fromApp=" + mContext.getString(R.string.from_app);
            } else {
                url = url + "&fromApp=" + mContext.getString(R.string.from_app);
            }
        } else {
            url = url + "?fromApp=" + mContext.getString(R.string.from_app);
        }
        initView();
    }

    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right1 = (ImageView) findViewById(R.id.iv_right1);
        super.initView(getString(R.string.lb_trip_vote), tv_title, iv_left, null, this);
        iv_left.setVisibility(View.VISIBLE);
        web = (WebView) findViewById(R.id.web_help);
        iv_left.setImageResource(R.drawable.sy_top_arrow_left);
        iv_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back first walks the WebView history and only closes the screen once there is no
                // page to return to.
                if (web.canGoBack()) {
                    web.goBack();
                } else {
                    finish();
                }
            }
        });
        iv_right.setVisibility(View.GONE);
        iv_right1.setVisibility(View.VISIBLE);
        iv_right1.setImageResource(R.drawable.icon_public_b_share);
        iv_right1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The message extra takes priority; without it the URL, already carrying fromApp,
                // is shared along with the title shown in the bar.
                if(m != null){ // 跟随Msg带来的url信息
                    Intent intent = new Intent(mContext, ShareForPullAct.class);
                    intent.putExtra("msg", m);
                    intent.putExtra("type", "SHARE_TYPE_MSG");
                    mContext.startActivity(intent);
                }else{  // 原来的url
                    Intent intent = new Intent(mContext, ShareForPullAct.class);
                    intent.putExtra("type", "SHARE_TYPE_URL");
                    intent.putExtra("web_title", tv_title.getText());
                    intent.putExtra("web_url", url);
                    startActivity(intent);
                }
            }
        });
        setWebView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again whenever the activity becomes visible, for example after the share
        // screen closes, so the page reloads from the starting URL.
        web.loadUrl(url);
    }

    @SuppressWarnings("deprecation")
    private void setWebView() {
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        web.setWebViewClient(new MyWebViewClient());
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setSupportMultipleWindows(false);
        settings.setUseWideViewPort(true);
        // Caching is off, so every load, including each onStart reload, fetches from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setLightTouchEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Images are blocked while the page loads; the progress callback lifts the block once
        // loading passes 80.
        settings.setBlockNetworkImage(true);
        Log.i("DATA", "setWebView( help )");
        web.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Window progress runs from 0 to 10000, so the WebView's 0–100 is multiplied by
                // 100.
                ResultForVoteAct.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress * 100);
                if (progress > 80) {
                    view.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Each link is loaded into this same WebView and reported as handled, so navigation does
         * not leave the app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            web.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A dialog opens for each page start and closes when the page finishes or fails.
            DialogUtils.showProgress(mContext, "");
            super.onPageStarted(view, url, favicon);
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
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // url拦截时对应处理调用
            return super.shouldInterceptRequest(view, url);
        }
    }

}
