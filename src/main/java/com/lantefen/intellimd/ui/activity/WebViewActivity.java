package com.lantefen.intellimd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lantefen.intellimd.R;
import com.lantefen.intellimd.ui.common.BaseActivity;
import com.lantefen.intellimd.ui.view.TitleBarView;

/**
 * 内置浏览器：在应用内的WebView中打开url
 */
public class WebViewActivity extends BaseActivity {

    private static final String PARAMS_URL = "params_url";

    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(PARAMS_URL, url);
        context.startActivity(intent);
    }

    private TitleBarView viewTitleBar;
    private WebView viewWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        viewTitleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        viewTitleBar.setLeftImage(R.drawable.button_title_back);
        viewTitleBar.setLeftVisible(true);
        viewTitleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewTitleBar.setRightVisible(false);

        viewWebView = (WebView) findViewById(R.id.viewWebView);
        viewWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView rather than in an outside browser.
        viewWebView.setWebViewClient(new WebViewClient());
        viewWebView.loadUrl(getIntent().getStringExtra(PARAMS_URL));
    }
}
