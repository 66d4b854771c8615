/*
 * Hosts a NewsFragment in container_layout and forwards both request hooks to it: addParamObject
 * lets the fragment fill the request fields and initAllLayout hands it the response through
 * updateUI. The activity itself only sets the title and layout.
 */
package com.welvitor.ui.news;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.base.BaseFragment;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends BaseActivity {
    private BaseFragment fragment;

    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleTv.setText("新闻公告");
        View.inflate(this, R.layout.activity_news, frameLayout);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        fragment = new NewsFragment();
        // Not on the back stack, so a back press closes the screen.
        transaction.add(R.id.container_layout, fragment);
        transaction.show(fragment);
        // commitAllowingStateLoss does not throw if the activity state was already saved, at the
        // cost that the transaction can be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void addParamObject(JSONObject jsonObject) throws JSONException {
        // Guards calls arriving before initView has created the fragment; in that case nothing is
        // added and the response is dropped.
        if (fragment != null) {
            fragment.addParamObject(jsonObject);
        }
    }

    @Override
    protected void initAllLayout(JSONObject jb, Call call) throws Exception {
        if (fragment != null) {
            fragment.updateUI(jb, call);
        }
    }

    @Override
    protected void getBundles(Bundle extras) {

    }
}
