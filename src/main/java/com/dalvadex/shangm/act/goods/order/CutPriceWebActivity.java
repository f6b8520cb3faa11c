/*
 * Shows a web page inside a WebView, with a title bar, a back/close button and a share button.
 * onCreate reads the url from the intent, adds a fromApp query parameter and reads the optional
 * goods and share tips. It then calls init(), which wires up the views and calls setWebView() to
 * configure the browser. onStart loads the url, links stay inside the same WebView, and both the
 * close button and the back key walk page history before finishing. The share button is hidden,
 * but its listener would send the goods as JSON to ShareForPullAct.
 */
package com.dalvadex.shangm.act.goods.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.msg.GMsg;

/**
 * 砍价web
 */

public class CutPriceWebActivity extends BaseAct {
    /**
     * 请求的的URL
     */
    private String url;
    /**
     * 标题
     */
    private String title;
    /**
     * webView展示内容
     */
    private WebView wv;
    /**
     * 关闭按钮
     */
    private ImageView iv_left;
    /**
     * 加载标题
     */
    private TextView tv_title;
    /**
     * 分享按钮
     */
    private ImageView iv_right;
    /**
     * 商品信息
     */
    private SyGoods goods;
    /**
     * 分享商品时的友好提示
     */
    private String shareTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web);
        /* 接收参数 */
        url = getIntent().getStringExtra("url");
        // The intent must carry a "url" extra, because contains() is called on it directly.
        // Examples: "a.html?x=1&" ends with '&' and gets "fromApp=…"; "a.html?x=1" gets
        // "&fromApp=…"; "a.html" gets "?fromApp=…".
        if (url.contains("?")) {
            if (url.lastIndexOf("&") == url.length() - 1) {
                url += "fromApp=" + mContext.getString(R.string.from_app);
            } else {
                url += "&fromApp=" + mContext.getString(R.string.from_app);
            }
        } else {
            url += "?fromApp=" + mContext.getString(R.string.from_app);
        }
        // Both extras may be absent. goods stays null in that case, and the share listener handles
        // a null value.
        goods = (SyGoods) getIntent().getSerializableExtra("goods");
        shareTips = getIntent().getStringExtra("shareTips");
        init();
    }

    /**
     * 初始化视图
     */
    public void init() {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        // title has not been assigned at this point. The bar text is later replaced by the page
        // title from MyWebViewClient.
        super.initView(title, tv_title, iv_left, null, this);
        iv_right.setImageResource(R.drawable.icon_public_b_share);
        iv_right.setPadding(0, 0, 0, 0);
        wv = (WebView) findViewById(R.id.wv);
        iv_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close button first steps back through page history and finishes the activity
                // only when there is nothing to go back to.
                if (wv.canGoBack()) {
                    wv.goBack();
                } else {
                    finish();
                }
            }
        });
        // INVISIBLE hides the share button but keeps its layout space, and the click listener
        // below stays attached.
        iv_right.setVisibility(View.INVISIBLE);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GMsg gMsg = new GMsg();
                if (goods != null) {
                    // goods is serialized to JSON only when present. Without goods, the message
                    // carries no body and only its type.
                    gMsg.setMsg(DataGson.getInstance().toJson(goods));
                }
                gMsg.setTp("11");
                Intent intent = new Intent(mContext, ShareForPullAct.class);
                intent.putExtra("msg", gMsg);
                intent.putExtra("type", "SHARE_TYPE_MSG");
                startActivity(intent);
            }
        });
        // Runs after wv has been found, because setWebView() configures that instance.
        setWebView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreate reloads the page each time the activity becomes
        // visible again, for example when returning from the share screen.
        wv.loadUrl(url);
    }

    /**
     * 加入WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {
        WebSettings wvc = wv.getSettings();
        // 允许javaScript脚本（不然有些效果课件不出来）
        wvc.setJavaScriptEnabled(true);
        wvc.setJavaScriptCanOpenWindowsAutomatically(true);
        // WebView对象载入网页时,对页面的url进行分析从而对当前页面的跳转进行监控
        wv.setWebViewClient(new MyWebViewClient());
        /**
         * 网页放大缩小(setSupportZoom)
         */
        // 设定缩放控件隐藏
        wvc.setBuiltInZoomControls(false);
        // 设定不支持缩放
        wvc.setSupportZoom(false);
        wvc.setDisplayZoomControls(false);
        /**
         * 多页面在同一个WebView中打开，就是不新建activity或者调用系统浏览器打开
         */
        wvc.setSupportMultipleWindows(false);
        /**
         * 超出部分截图，拖动滚动
         */
        wvc.setUseWideViewPort(true);
        // LOAD_NO_CACHE makes every load fetch from the network instead of using the cache.
        wvc.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvc.setAllowFileAccess(false); //是否支持file方式访问文件
        wvc.setAllowFileAccessFromFileURLs(false);         //是否允许当前文件访问其他文件
        wvc.setAllowUniversalAccessFromFileURLs(false);   //是否允许通过当前file URL 方式访问任意资源,包括其他文件和https,http URL
        /*
         * 排版
         */
        wvc.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        wvc.setLightTouchEnabled(true);
        wvc.setDefaultTextEncodingName("UTF-8");
        wvc.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images start blocked and are unblocked by the chrome client once progress passes
        // 80, so text renders before images.
        wvc.setBlockNetworkImage(true);
        wv.setWebChromeClient(new WebChromeClient() {
            //监听网页加载进度
            public void onProgressChanged(final WebView view, final int newProgress) {
                // WebView reports progress from 0 to 100, while the window progress feature uses 0
                // to 10000. Multiplying by 100 maps 50 to 5000.
                getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
                // From 81 onward, this unblocks images on every progress update; repeating the
                // call has no further effect.
                if (newProgress > 80) {
                    view.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    /**
     * webView准备
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // At page start, getTitle() may still return the previous page's title. onPageFinished
            // sets the title again once loading completes.
            tv_title.setText(view.getTitle());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the url itself and returning true keeps every link navigation inside this
            // WebView instead of handing it to another app.
            wv.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            tv_title.setText(view.getTitle());
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          String url) {
            // Logs every resource request URL under the tag "WEB". The default implementation
            // returns null, which lets WebView load the resource normally.
            Log.i("WEB", "shouldInterceptRequest=" + url);
            return super.shouldInterceptRequest(view, url);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks page history. Back with no history finishes the activity; other keys
        // get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
            wv.goBack();
            return true;
        } else {

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            // When the back key has no history to return to, finish() is called and the key is
            // still passed to the default handling.
            return super.onKeyDown(keyCode, event);
        }
    }
}
