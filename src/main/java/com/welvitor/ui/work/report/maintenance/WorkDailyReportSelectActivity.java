/*
 * Shows an editable list of maintenance-content options received under "data". When any menu item
 * is picked, it returns the same list under "data" with RESULT_OK and closes. The list object
 * passed to the adapter is the one returned, so any changes made to its entries while shown are
 * carried back to the caller. Both leaving paths, back navigation and confirm, hide the soft
 * keyboard first.
 */
package com.welvitor.ui.work.report.maintenance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welvitor.R;
import com.welvitor.level1.util.AndroidBug5497Workaround;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.work.report.maintenance.adapter.WorkDailyReportSelectListAdapter;
import com.welvitor.ui.work.report.maintenance.entity.WorkSelectEntity;
import com.welvitor.utils.Utils;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkDailyReportSelectActivity extends BaseActivity {

    private ArrayList<WorkSelectEntity> array;
    private ListView mListView;
    private WorkDailyReportSelectListAdapter mAdapter;

    @Override
    protected void getBundles(Bundle extras) {
        // The caller must supply extras holding a parcelable list under "data"; the adapter and
        // the result both use this instance.
        array = extras.getParcelableArrayList("data");
    }

    @Override
    protected void initView(FrameLayout contentLayout) {
        mTitleTv.setText("养护内容");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideInput(WorkDailyReportSelectActivity.this);
                back();
            }
        });

        // Applied before the layout is inflated, to help the view resize when the soft keyboard is
        // shown.
        AndroidBug5497Workaround.assistActivity(this);
        View.inflate(this, R.layout.activity_work_daily_report_select, contentLayout);
        mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new WorkDailyReportSelectListAdapter(this, array);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item confirms; there is no check of which item was picked.
        Utils.hideInput(this);
        Bundle tmp = new Bundle();
        tmp.putParcelableArrayList("data", array);
        Intent intent = new Intent(this, WorkDailyReportActivity.class);
        intent.putExtras(tmp);
        this.setResult(Activity.RESULT_OK, intent);
        finish();
        return true;
    }

    /**
     * This screen never calls queryData, so both request hooks are left empty.
     */
    @Override
    protected void addParamObject(JSONObject jsObject) throws JSONException {

    }

    @Override
    protected void initAllLayout(JSONObject res, Call request) throws Exception {

    }
}
