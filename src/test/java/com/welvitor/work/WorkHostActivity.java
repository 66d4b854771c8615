package com.welvitor.work;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.work.WorkFragment;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * Test host for WorkFragment, shown the way MainActivity shows its tabs: the fragment sits in the
 * content frame and the requests' fields and replies are forwarded to it.
 */
public class WorkHostActivity extends BaseActivity {
    WorkFragment fragment;

    @Override
    protected void getBundles(Bundle bundle) {
    }

    @Override
    protected void initView(FrameLayout parentView) {
        parentView.setId(View.generateViewId());
        fragment = new WorkFragment();
        getSupportFragmentManager().beginTransaction().add(parentView.getId(), fragment).commitNow();
    }

    @Override
    protected void addParamObject(JSONObject obj) throws JSONException {
        fragment.addParamObject(obj);
    }

    @Override
    protected void initAllLayout(JSONObject obj, Call call) throws Exception {
        fragment.updateUI(obj, call);
    }
}
