/*
 * Shows a static customer service screen: initView sets the title and inflates its layout into the
 * base activity's frame, while the bundle and request hooks stay empty, so no data is read or
 * parsed.
 */
package com.welvitor.ui.service;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对接说明： 客服中心
 */

public class CustomerServiceActivity extends BaseActivity {


    @Override
    protected void getBundles(Bundle bundle) {

    }

    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleTv.setText("客服中心");
        View mLayoutView = View.inflate(this, R.layout.activity_customer_service, null);
        frameLayout.addView(mLayoutView);
    }

    /**
     * No request parameters are added, and the reply handler below does nothing.
     */
    @Override
    protected void addParamObject(JSONObject params) throws JSONException {

    }

    @Override
    protected void initAllLayout(JSONObject mJsonData, Call call) throws Exception {

    }

}
