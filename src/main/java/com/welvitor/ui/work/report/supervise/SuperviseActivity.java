/*
 * Shows a supervision-report menu titled "监管报告" whose two rows open the daily or the weekly report
 * screen. The request hooks from BaseActivity are left empty, so the screen sends no data of its
 * own.
 */
package com.welvitor.ui.work.report.supervise;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperviseActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mDailyLayout;
    private RelativeLayout mWeeklyLayout;

    @Override
    protected void getBundles(Bundle bundle) {

    }

    @Override
    protected void initView(FrameLayout frame) {
        // mTitleTv comes from BaseActivity, and its title bar stays visible here.
        mTitleTv.setText("监管报告");
        View.inflate(this, R.layout.activity_supervise, frame);
        mDailyLayout = findViewById(R.id.daily_layout);
        mDailyLayout.setOnClickListener(this);
        mWeeklyLayout = findViewById(R.id.weekly_layout);
        mWeeklyLayout.setOnClickListener(this);
    }

    @Override
    protected void addParamObject(JSONObject jsonObject) throws JSONException {

    }

    @Override
    protected void initAllLayout(JSONObject jsonObject, Call call) throws Exception {

    }

    @Override
    public void onClick(View v) {
        // Only mDailyLayout and mWeeklyLayout register this listener, so a click from either one
        // picks its matching screen.
        Class<?> _act = null;
        if (v.equals(mDailyLayout)) {
            _act = DailyPaperActivity.class;
        } else if (v.equals(mWeeklyLayout)) {
            _act = WeeklyPaperActivity.class;
        }
        // Both targets are opened with no bundle, so they start without passed data.
        forward(this, null, _act, false, ANIM_TYPE.LEFT);
    }
}
