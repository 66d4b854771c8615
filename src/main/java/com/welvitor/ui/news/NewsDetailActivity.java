/*
 * Shows a news page in a MyWebView, with the URL, title and share text taken from the "link",
 * "title" and "content" extras. A loading dialog is shown when a page starts loading and dismissed
 * when it finishes. The options menu opens a ShareDialog built from the same three values. Both
 * request hooks are empty, so this screen never fills fields or handles responses.
 */
package com.welvitor.ui.news;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welvitor.R;
import com.welvitor.level1.ui.MyWebView;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.news.dialog.ShareDialog;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity {

    /**
     * Set in getBundles and used both to load the page and to share it; null if the extra is
     * missing.
     */
    private String link;
    private String content;
    private WebView mWebView;
    private String title;

    @Override
    protected void getBundles(Bundle extras) {
        link = extras.getString("link");
        content = extras.getString("content");
        title = extras.getString("title");
    }

    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleTv.setText(title);

        View.inflate(this, R.layout.activity_news_detail, frameLayout);
        mWebView = new MyWebView(this);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // onPageStarted can fire once per navigation or redirect, so the dialog may be
                // shown several times, each one ended by the matching onPageFinished.
                showLoadingDialog(null, R.string.loading);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoadingDialog();
            }
        });

        WebSettings settings = mWebView.getSettings();

        settings.setPluginState(WebSettings.PluginState.ON);
        mWebView.loadUrl(link);

        // The web view is built in code rather than inflated, so it is attached to the body layout
        // here, filling it in both directions.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.body);
        linearLayout.addView(mWebView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item id is checked, so every menu item, including any the base class adds, opens the
        // share dialog.
        new ShareDialog(this, title, content, link).show();
        return true;
    }

    @Override
    protected void addParamObject(JSONObject jsonObject) throws JSONException {

    }

    @Override
    protected void initAllLayout(JSONObject jb, Call call) throws Exception {

    }
}
