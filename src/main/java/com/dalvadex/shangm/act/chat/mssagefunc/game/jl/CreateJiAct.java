package com.dalvadex.shangm.act.chat.mssagefunc.game.jl;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;

/**
 * Jielong (sign-up chain) page: creating a chain from the live room's game menu, or signing up
 * from a jielong message. The page itself comes from the "url" extra.
 */
public class CreateJiAct extends BaseAct {
    private WebView web;
    private TextView tv_title;
    private ImageView iv_left;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web_help);
        url = getIntent().getStringExtra("url");
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        super.initView("", tv_title, iv_left, null, this);
        iv_left.setVisibility(View.VISIBLE);
        web = (WebView) findViewById(R.id.web_help);
        WebSettings s = web.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setDefaultTextEncodingName("UTF-8");
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                tv_title.setText(view.getTitle());
            }
        });
        web.loadUrl(url);
    }

}
