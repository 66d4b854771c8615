/*
 * Shows a training item's web page: getBundles takes the link and title, initView sets the title
 * bar and loads the link into a MyWebView added to the body layout. A loading dialog opens when a
 * page starts and closes when it finishes. No JSON request is made, so both request hooks are
 * empty.
 */
package com.welvitor.ui.govern;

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
 * 类描述：业务培训详情页<br/>
 */

public class TrainDetailActivity extends BaseActivity {

	private String link = "";
	
	private WebView mWebView;
	
	@Override
	protected void getBundles(Bundle bundle) {
		link = bundle.getString("link");
		
		// title is a field inherited from BaseActivity; initView puts it in the title bar.
		title = bundle.getString("title");
	}

	protected void initView(FrameLayout view) {
		mTitleTv.setText(title);
		view.addView(View.inflate(this, R.layout.activity_train_detail, null));
		
		mWebView = new MyWebView(this);
		// Each page start opens the loading dialog and the matching page finish dismisses it.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoadingDialog(null, R.string.loading);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissLoadingDialog();
			}
		});
		// Turns on plugin support in the web view settings before the page loads.
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.loadUrl(link);
		((LinearLayout)findViewById(R.id.body)).addView(mWebView, -1, -1);
	}

	@Override
	protected void initAllLayout(JSONObject obj, Call call) throws Exception {

	}

	@Override
	protected void addParamObject(JSONObject obj) throws JSONException {

	}
	
}
