package com.welvitor.ui.other;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.utils.Utils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * About screen opened from the My tab: the app's name and its installed version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void getBundles(Bundle bundle) {

    }

    @Override
    protected void initView(FrameLayout bodyLayout) {
        mTitleTv.setText("关于我们");
        View.inflate(this, R.layout.activity_about, bodyLayout);
        TextView versionText = (TextView) findViewById(R.id.version_text);
        versionText.setText(getString(R.string.my_about_version, Utils.getVersionName(this)));
    }

    @Override
    protected void addParamObject(JSONObject params) throws JSONException {

    }

    @Override
    protected void initAllLayout(JSONObject jsonObject, Call call) throws Exception {

    }
}
