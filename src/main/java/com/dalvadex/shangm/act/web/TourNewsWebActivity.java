/*
 * Shows a news page from the intent's url extra in a WebView, with back, close and share controls
 * in the title bar. onCreate tags the URL with a fromApp parameter and reads the optional message
 * and share flag. init then wires the buttons, configures the view through setWebView and loads
 * the URL. Links with an http scheme stay in the WebView, while other schemes are passed to the
 * system as view intents. The title bar follows the loaded page's title, and both the hardware
 * back key and the left arrow walk back through the page history before closing the activity.
 */
package com.dalvadex.shangm.act.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.utils.StringUtils;

public class TourNewsWebActivity extends BaseAct{

    /**
     * url holds the tagged address that is both loaded and reused by the share button, and a
     * beShare value of 'N' hides sharing.
     */
    private String url,title,beShare;
    private WebView wv;
    private LinearLayout ll_live,ll_share;
    private View view_l;
    private GMsg mm;
    private String gno;
    private TextView tv_title;
    private ImageView iv_left,iv_finish;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web_news);
        //硬件加速
        Window w = getWindow();
        w.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        title = getString(R.string.lb_news_publish_titile);
        url = getIntent().getStringExtra("url");
        // Tags the URL with fromApp: '?' is added when there is no query, nothing extra is added
        // after a trailing '&', and '&' is added otherwise. For example 'n/1' becomes
        // 'n/1?fromApp=<app>'. A missing extra becomes the empty string, which init will not load.
        if(url == null){
            url = "";
        }else if(url.contains("?")){
            if(url.lastIndexOf("&") == url.length() - 1){
                url+="fromApp="+mContext.getString(R.string.from_app);
            }else{
                url+="&fromApp="+mContext.getString(R.string.from_app);
            }
        }else{
            url+="?fromApp="+mContext.getString(R.string.from_app);
        }
        // msg decides what the share button sends, while beShare only controls whether sharing is
        // shown.
        mm = (GMsg) getIntent().getSerializableExtra("msg");
        gno = getIntent().getStringExtra("gno");
        beShare = getIntent().getStringExtra("beShare");
        init();
    }

    public void init(){
        iv_left =(ImageView) findViewById(R.id.iv_left);
        tv_title = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.v_line).setVisibility(View.VISIBLE);
        wv = (WebView) findViewById(R.id.wv);
        ll_live = (LinearLayout) findViewById(R.id.ll_live);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_live.setVisibility(View.GONE);
        iv_left.setImageResource(R.drawable.title_bar_return_selector);
        iv_finish = (ImageView) findViewById(R.id.iv_finish);
        view_l = findViewById(R.id.view_l);

        view_l.setVisibility(View.GONE);
        iv_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The left arrow acts like the back key: it steps back in the WebView history and
                // finishes only when there is nothing left to go back to.
                if(wv.canGoBack()){
                    wv.goBack();
                }else{
                    finish();
                }
            }
        });

        iv_finish.setVisibility(View.VISIBLE);
        // The close button always finishes, skipping any remaining page history.
        iv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Only the exact value 'N' hides sharing; a missing or any other value shows it. INVISIBLE
        // keeps the button's space in the layout, unlike GONE.
        if("N".equals(beShare)){
            ll_share.setVisibility(View.INVISIBLE);
        }else{
            ll_share.setVisibility(View.VISIBLE);
        }
        ll_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With a message extra the message itself is shared; otherwise the current
                // title-bar text and the tagged URL, including its fromApp parameter, are shared
                // as a link.
                if(mm!=null){
                    Intent intent = new Intent(mContext,ShareForPullAct.class);
                    intent.putExtra("type", "SHARE_TYPE_MSG");
                    intent.putExtra("msg", mm);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(mContext,ShareForPullAct.class);
                    intent.putExtra("type", "SHARE_TYPE_URL");
                    intent.putExtra("web_title", tv_title.getText());
                    intent.putExtra("web_url", url);
                    startActivity(intent);
                }
            }
        });

        // Settings and clients are installed before the load starts, and an empty URL leaves the
        // WebView blank.
        setWebView();
        if(!StringUtils.isEmpty(url)){
            wv.loadUrl(url);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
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
        settings.setBlockNetworkImage(true);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // A wide viewport with overview mode lays the page out at its own width and zooms it out
        // to fit the screen; zoom is switched off above, so the user cannot change that scale.
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        wv.getSettings().setUseWideViewPort(true);
        wv.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress from 0 to 100 is scaled onto the window's 0 to 10000 range, and the
                // images blocked in the settings are released once progress passes 80.
                getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress*100);

                //页面加载超过80%后再加载网络图片
                if(newProgress>80)
                    view.getSettings().setBlockNetworkImage(false);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isSupper =false;
        if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
            wv.goBack();
            isSupper = true;
        }else{
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            isSupper = super.onKeyDown(keyCode, event);
        }
        return isSupper;
    }
    private void toOtherApp(){
        if(url.indexOf("taobao.com")>-1){
            if(url.indexOf("id=")>-1){
                String[] ww = url.split("id=");
                if(ww!=null&&ww.length>1){
                    if(ww[1].indexOf("&")>-1){
                        String[] ss = url.split("id=");
                        if(ss!=null&&ss.length>1){
                            String path = ss[0];
                            if(!StringUtils.isEmpty(path)){
                                path = "taobao://item.taobao.com/item.html?id="+path;
                                boolean isTB = checkPackage("com.taobao.taobao");
                                if(isTB){
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(path);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
            }
        }else if(url.indexOf("tmall.com")>-1){
            if(url.indexOf("id=")>-1){
                String[] ww = url.split("id=");
                if(ww!=null&&ww.length>1){
                    if(ww[1].indexOf("&")>-1){
                        String[] ss = url.split("&");
                        if(ss!=null&&ss.length>0){
                            String path = ss[0];
                            if(!StringUtils.isEmpty(path)){
                                path = "tmall://tmallclient/?{\"action\":\"item:id="+path+"\"}";
                                boolean isT = checkPackage("com.tmall.wireless");
                                if(isT){
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(path);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
            }
        }else if(url.indexOf("jd.com")>-1){
            if(url.indexOf("com/")>-1){
                String[] ww = url.split("com/");
                if(ww!=null&&ww.length>1){
                    String str = ww[1];
                    if(str.indexOf(".html")>-1){
                        String[] ss = str.split(".html");
                        if(ss!=null&&ss.length>0){
                            String path = ss[0];
                            if(!StringUtils.isEmpty(path)){
                                path = "openapp.jdmobile://virtual?params=%7B%22sourceValue%22:%220_productDetail_97%22,%22des%22:%22productDetail%22,%22skuId%22:%22"
                                        +path
                                        +"%22,%22category%22:%22jump%22,%22sourceType%22:%22PCUBE_CHANNEL%22%7D";
                                boolean isJD = checkPackage("com.jingdong.app.mall");
                                if(isJD){
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(path);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports whether the named package is known to the package manager. A null or empty name
     * gives false, and a missing package turns the NameNotFoundException into false.
     * GET_UNINSTALLED_PACKAGES also matches packages that were removed with their data kept.
     */
    public boolean checkPackage(String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            mContext.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL starting with 'http', which covers https, stays in this WebView. Other
            // schemes go to the system as a view intent in a new task, and if no app can take it
            // the exception is only printed. Returning true in both cases keeps the WebView from
            // trying to load the non-web URL itself.
            if (url.startsWith("http")){
                wv.loadUrl(url);
            }else{
                try {
                    Intent intent=new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url ));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The title is read both when a page starts and when it finishes, so the bar follows
            // the page as it loads.
            tv_title.setText(view.getTitle());
            showProgress(mContext, "");
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The dialog is dismissed only while the activity is not finishing, so a callback that
            // arrives during close skips the dismissal.
            if(!isFinishing())
                disProgress();
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            tv_title.setText(view.getTitle());
            if(!isFinishing())
            disProgress();

        }
        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Each resource request is logged and left to the default handling, which returns null
            // so the WebView fetches the resource itself.
            Log.i("WEB", "shouldInterceptRequest="+url);
            return super.shouldInterceptRequest(view, url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
