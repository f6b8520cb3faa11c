/*
 * Shows a web page in a full-screen activity with a back arrow and a title bar that follows the
 * page title. onCreate builds the address from the "url" intent extra, adding the login user's
 * number for some hosts and always a fromApp query parameter. initView then wires the views and
 * configures the WebView through setWebView. onStart loads the built address, while the nested
 * client and chrome callbacks drive a shared progress dialog and the title as pages load.
 */
package com.dalvadex.shangm.act.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.StringUtils;

/**
 * 广告web view
 */
public class TripShareAdAct extends BaseAct {
    private WebView web;
    /**
     * Built once in onCreate and loaded again on every onStart.
     */
    private String url;
    private ImageView iv_left;

    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.act_tripshare_ad);

        url = getIntent().getStringExtra("url");

        // The user number is appended directly to the end of the address with no separator.
        if (url != null && isUbiveHost(url)) {
            LoginUser user = UserProfileDao.getLoginUserInfo(mApp.db);
            if (user != null) {
                url += user.getBno();
            }
        }

        // Examples: "a?b=1&" becomes "a?b=1&fromApp=…", "a?b=1" becomes "a?b=1&fromApp=…", and "a"
        // becomes "a?fromApp=…". The trailing-ampersand check avoids producing "&&".
        if (url.contains("?")) {
            if (url.lastIndexOf("&") == url.length() - 1) {
                url += "fromApp=" + mContext.getString(R.string.from_app);
            } else {
                url += "&fromApp=" + mContext.getString(R.string.from_app);
            }
        } else {
            url += "?fromApp=" + mContext.getString(R.string.from_app);
        }

        initView();
    }

    /**
     * Matches when the second-to-last host label is "ubive", ignoring case. "m.ubive.com" splits
     * to [m, ubive, com] and matches; a one-label host or an unparsable host gives false.
     */
    private static boolean isUbiveHost(String url) {
        String host = Uri.parse(url).getHost();
        String[] labels = host == null ? new String[0] : host.split("\\.");
        return labels.length >= 2 && "ubive".equalsIgnoreCase(labels[labels.length - 2]);
    }

    void initView() {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_title = (TextView) findViewById(R.id.tv_title);

        web = (WebView) findViewById(R.id.web_tripshare_ad);
        super.initView("", tv_title, iv_left, null, this);
        // The back arrow closes the activity instead of navigating back in the page history.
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
        // onStart also runs when the activity returns from the background, so the page reloads
        // each time it becomes visible again.
        if (url != null) {
            web.loadUrl(url);
        }
    }

    private void setWebView() {
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        web.setWebViewClient(new MyWebViewClient());

        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false); //禁止文件URL访问文件
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLightTouchEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images stay blocked so text renders first; onProgressChanged lifts the block
        // once loading passes 80.
        webSettings.setBlockNetworkImage(true);
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100, so multiplying by 100 maps it onto the window
                // progress scale of 0 to 10000.
                getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);

                if (newProgress > 80) {
                    view.getSettings().setBlockNetworkImage(false);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The callback's argument is only checked for emptiness; the text shown is read
                // back from the view.
                if (!StringUtils.isEmpty(title)) {
                    tv_title.setText(view.getTitle());
                }
            }
        });
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            web.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The same dialog is dismissed in onReceivedError, onPageFinished and onDestroy.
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
            return super.shouldInterceptRequest(view, url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that may still be showing if the activity closes while a page is
        // loading.
        DialogUtils.disProgress();
    }
}
