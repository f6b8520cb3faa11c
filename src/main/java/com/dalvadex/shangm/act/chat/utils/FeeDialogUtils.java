/*
 * Overlays a payment view on a caller's FrameLayout: a WebView showing a fee page, an action
 * button and a spinning loading image. The inflated view, the WebView and the image are kept in
 * static fields so that MyWebViewClient and hideFeeDialog can reach them. showFeeDialog must run
 * before either of them is used. A second call overwrites the fields, so the client and
 * hideFeeDialog then act only on the newest overlay. The button does nothing itself beyond calling
 * listener.onSuccess(null).
 */
package com.dalvadex.shangm.act.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.model.group.SyLR;

/**
 * 工具类
 */
public class FeeDialogUtils {
    /**
     * Holds the most recently inflated overlay, which is the one hideFeeDialog removes.
     */
    public static View vReply;
    public static WebView wb_fee;
    public static ImageView iv_refresh;

    /**
     * 缴费商友webView
     */
    public static void showFeeDialog(final Context context, String url, final SyLR gp, final FrameLayout ll_main, final ActionCallbackListener<String> listener) {
        // The layout is inflated with no parent and then attached by addView, so the root's layout
        // attributes in the XML are not applied at inflate time.
        vReply = LayoutInflater.from(context).inflate(R.layout.layout_fee_tip, null);
        wb_fee = (WebView) vReply.findViewById(R.id.wb_fee);
        final TextView tv_payment_action = (TextView) vReply.findViewById(R.id.tv_payment_action);
        iv_refresh = (ImageView) vReply.findViewById(R.id.iv_refresh);
        ll_main.addView(vReply);
        // The button label comes from the group's eBtn when it is set, and falls back to the
        // lb_to_pay string otherwise.
        if (gp != null && gp.geteBtn() != null) {
            tv_payment_action.setText(gp.geteBtn());
        } else {
            tv_payment_action.setText(context.getString(R.string.lb_to_pay));
        }

        iv_refresh.setImageResource(R.drawable.anim_gp_fee_load);
        // The cast requires anim_gp_fee_load to be an AnimationDrawable, and it keeps running
        // until onPageFinished hides the image.
        AnimationDrawable ad = (AnimationDrawable) iv_refresh.getDrawable();
        ad.start();

        WebSettings settings = wb_fee.getSettings();
        // 启用javascript
        settings.setJavaScriptEnabled(true);
        //是否允许js代码通过window.open 打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The client sends every navigation back through the static wb_fee, so links stay inside
        // this overlay.
        wb_fee.setWebViewClient(new MyWebViewClient());

        //自适应屏幕大小
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setSupportMultipleWindows(false);
        settings.setUseWideViewPort(true);
        // 不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 禁止访问本机文件
        settings.setAllowFileAccess(false);
        // 不允许通过file url加载的Javascript访问其他的源
        settings.setAllowFileAccessFromFileURLs(false);
        // 不允许通过file url 访问其他来源的目标
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        settings.setLightTouchEnabled(true);

        settings.setDefaultTextEncodingName("UTF-8");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //加快页面：
        settings.setBlockNetworkImage(false);

        // When url is null, the page is the http_share_url string plus "/play_sq.html".
        if (url != null) {
            wb_fee.loadUrl(url);
        } else {
            wb_fee.loadUrl(context.getString(R.string.http_share_url) + "/play_sq.html");
        }

        tv_payment_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSuccess(null);
            }
        });
    }

    public static class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The target is loaded into the static wb_fee rather than view, and returning true
            // stops the system from opening the link elsewhere.
            wb_fee.loadUrl(url);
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
            // The loading image is hidden when any page finishes, including intermediate
            // redirects, and this uses the latest call's image.
            iv_refresh.setVisibility(View.GONE);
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

    /**
     * 隐藏缴费WebView
     *
     */
    public static void hideFeeDialog(FrameLayout ll_main) {
        // Before any showFeeDialog call nothing is removed, and any exception thrown by the
        // removal is ignored.
        if (vReply != null) {
            try {
                ll_main.removeView(vReply);
            } catch (Exception e) {

            }
        }
    }
}
