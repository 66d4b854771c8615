/*
 * Shows one training entry as a web page. The link and title passed in the extras fill the title
 * bar and a MyWebView added to the body layout, and a loading dialog is shown while each page
 * loads. The screen adds no request parameters and ignores any response data.
 */
package com.welvitor.ui.work.train;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welvitor.R;
import com.welvitor.level1.ui.MyWebView;
import com.welvitor.ui.base.BaseActivity;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务培训列表子界面
 */
public class TrainDetailActivity extends BaseActivity {
    private String link = "";
    private String title;
    private WebView mWebView;

    @Override
    protected void getBundles(Bundle extras) {
        // getBundles must run before initView, which reads link and title.
        link = extras.getString("link");
        title = extras.getString("title");
    }

    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleTv.setText(title);
        View.inflate(this, R.layout.activity_train_detail, frameLayout);

        mWebView = new MyWebView(this);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Paired with the dismiss in onPageFinished, so the dialog covers each page load
                // the view reports.
                showLoadingDialog(null, R.string.loading);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoadingDialog();
            }

        });

        WebSettings webSet = mWebView.getSettings();
        webSet.setPluginState(WebSettings.PluginState.ON);
        // The view starts loading and is then added to the body container with width and height
        // -1, which is MATCH_PARENT, so it fills the container.
        mWebView.loadUrl(link);
        ((LinearLayout) findViewById(R.id.body)).addView(mWebView, -1, -1);
    }

    @Override
    protected void addParamObject(JSONObject param) throws JSONException {
    }

    @Override
    protected void initAllLayout(JSONObject data, Call call) throws Exception {
    }
}
