/*
 * Shows a paged, pull-to-refresh list of maintenance daily reports grouped by day, and lets the
 * user open an entry, browse its images, add a new report, or narrow the list to one organization.
 * Each query first sets pageNo, pullFlag and the filter fields, then calls queryData, which the
 * base class completes. addParamObject turns those fields into request parameters. initAllLayout
 * parses the reply into the shared array list that the adapter draws. pullFlag tells the parser
 * how to treat the reply: -1 replaces the list after a pull-down, 1 appends a page after a
 * pull-up, and 0 replaces it after a filter change, the "all" item or a returned add.
 */
package com.welvitor.ui.work.report.maintenance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.pullrefresh.PullToRefreshBase;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.other.ImageBrowseActivity;
import com.welvitor.ui.work.complaint.entity.ImageEntity;
import com.welvitor.ui.work.report.maintenance.adapter.WorkDailyReportDayListAdapter;
import com.welvitor.ui.work.report.maintenance.entity.WorkDailyDayEntity;
import com.welvitor.ui.work.report.maintenance.entity.WorkDailyEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description （日报信息列表）
 */

public class WorkDailyReportListActivity extends BaseActivity {

    /**
     * The pull-to-refresh wrapper; its inner ListView is held in mListView, and the wrapper is
     * hidden when no days are loaded.
     */
    private PullToRefreshListView mParentView;
    private ListView mListView;
    private WorkDailyReportDayListAdapter mAdapter;
    /**
     * -1 means pull-down refresh, 1 means pull-up load more, 0 means a full reload started from a
     * menu action, an org tap or a returned add.
     */
    private int pullFlag = 0;
    private int pageNo = 1;
    /**
     * Total page count from the last reply's "pages" field, which defaults to 1; pull-up stops
     * asking once pageNo reaches it.
     */
    private int maxPage;
    /**
     * Day groups shared with the adapter by reference, so every clear or add here must be followed
     * by notifyDataSetChanged.
     */
    private List<WorkDailyDayEntity> array = new ArrayList<>();
    private TextView mNoDataText;
    /**
     * When true the query is scoped by the user's own org id; when false it is scoped by orgId as
     * currentOrg.
     */
    private boolean isQueryAllData = true;
    private String orgId;
    /**
     * Enables org filtering from a tapped item; it stays false unless the granted permission
     * allows filtering by org.
     */
    private boolean canFiltrate = false;

    private Menu mMenu;

    @Override
    protected void getBundles(Bundle extras) {
        // Only the first permission object is checked, and both fields must match for filtering to
        // be enabled. Bad JSON is only logged, so canFiltrate stays false.
        if (extras != null) {
            String result = extras.getString("authData");
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONArray perArr = new JSONArray(result);
                    if (perArr.length() > 0) {
                        JSONObject tmp = perArr.optJSONObject(0);
                        if (tmp.optString("permissionLimit").equals("FILTER_BY_ORG")
                                && tmp.optString("limitLevel").equals("1")) {
                            canFiltrate = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void initView(FrameLayout contentLayout) {
        mTitleTv.setText("养护日报");
        View.inflate(this, R.layout.activity_work_daily_report_list, contentLayout);
        initParam();
        // First load: pullFlag is still 0 and pageNo 1, so the reply replaces the empty list.
        queryData("", "v3/riverQhDailyInfo", 1);
    }

    private void initParam() {
        mNoDataText = (TextView) findViewById(R.id.no_data_text);
        mParentView = (PullToRefreshListView) findViewById(R.id.list_view);
        mParentView.setPullRefreshEnabled(true);
        mParentView.setPullLoadEnabled(true);
        mListView = mParentView.getRefreshableView();
        mListView.setDividerHeight(0);
        mListView.setVerticalScrollBarEnabled(false);
        mAdapter = new WorkDailyReportDayListAdapter(this, array);
        mListView.setAdapter(mAdapter);

        mParentView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the current time formatted as MM-dd HH:mm:ss.
                mParentView.setLastUpdatedLabel(DateUtil.getInstance().getToday("MM-dd HH:mm:ss"));
                pullFlag = -1;
                pageNo = 1;//需要从第一页开始重新加载
                queryData("", "v3/riverQhDailyInfo", 1, false, null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullFlag = 1;
                // With pageSize 5 and pages=3, successive pull-ups request pages 2 and 3, and a
                // fourth shows the all-loaded toast. That branch must end the pull-up itself,
                // because no reply arrives to call initAllLayout.
                if (pageNo < maxPage) {
                    pageNo++;
                    queryData("", "v3/riverQhDailyInfo", 1, false, null);
                } else {
                    PromptUtils.instance.displayToastString(WorkDailyReportListActivity.this, false, "数据已全部加载完毕！");
                    mParentView.onPullUpRefreshComplete();
                }
            }
        });

        mAdapter.setOnTargetClickListener(new WorkDailyReportDayListAdapter.OnTargetClickListener() {
            @Override
            public void onOrgClick(int dayPosition, int itemPosition) {
                // Tapping an org does nothing without the filter permission.
                if (!canFiltrate) return;

                isQueryAllData = false;
                // Shows the "all" item so the user can clear the org filter; it is hidden when the
                // menu is created.
                mMenu.findItem(R.id.all).setVisible(true);

                // The org of the tapped item becomes the currentOrg filter. The list reloads from
                // page 1 with pullFlag 0, so the reply replaces the old list rather than appending
                // to it.
                WorkDailyEntity tmp = array.get(dayPosition).getWorkDailyArray().get(itemPosition);
                orgId = tmp.getOrgId();
                pullFlag = 0;
                pageNo = 1;//需要从第一页开始重新加载
                queryData("", "v3/riverQhDailyInfo", 1, false, null);
            }

            @Override
            public void onImageClick(int dayPosition, int itemPosition, int imagePosition) { //显示图片
                // The viewer gets the tapped image index as its start position and the remote
                // paths of all kept images of that item. Since only http paths are kept when
                // parsing, the index and the paths line up.
                Bundle tmp = new Bundle();
                tmp.putInt("position", imagePosition);
                ArrayList<String> images = new ArrayList<>();
                WorkDailyEntity res = array.get(dayPosition).getWorkDailyArray().get(itemPosition);
                for (int i = 0; i < res.getImageArray().size(); i++) {
                    images.add(res.getImageArray().get(i).getRemotePath());
                }
                tmp.putStringArrayList("imgs", images);
                forward(WorkDailyReportListActivity.this, tmp, ImageBrowseActivity.class, false, ANIM_TYPE.LEFT);
            }

            @Override
            public void onItemClick(int dayPosition, int itemPosition) {
                Bundle tmp = new Bundle();
                WorkDailyEntity res = array.get(dayPosition).getWorkDailyArray().get(itemPosition);
                // The entity is passed whole as a Serializable extra under "data".
                tmp.putSerializable("data", (Serializable) res);
                forward(WorkDailyReportListActivity.this, tmp, WorkDailyReportDetailActivity.class, false, ANIM_TYPE.LEFT);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_work_daily_report_all, menu);
        menu.findItem(R.id.all).setVisible(false);
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Adding a report starts the editor with request code 1022, which onActivityResult checks
        // to reload the list.
        if (item.getItemId() == R.id.add) {//新增
            forwardForResult(this, null, WorkDailyReportActivity.class, 1022, false, ANIM_TYPE.LEFT);
        } else { //全部
            // Any other item is treated as "all": it hides itself, drops the org filter and
            // reloads from page 1.
            item.setVisible(false);
            isQueryAllData = true;
            pullFlag = 0;
            pageNo = 1;
            queryData("", "v3/riverQhDailyInfo", 1, false, null);
        }
        return true;
    }

    @Override
    protected void addParamObject(JSONObject jsObject) throws JSONException {
        // Reads the pageNo and filter fields set just before each queryData call in this class;
        // pages hold 5 day groups each.
        jsObject.put("pageNo", pageNo);
        jsObject.put("pageSize", 5);
        if (isQueryAllData) {
            jsObject.put("orgId", gf.getOrgId());
        } else {
            jsObject.put("currentOrg", orgId);
        }
    }

    @Override
    protected void initAllLayout(JSONObject res, Call request) throws Exception {
        // Pull-down and full reloads clear the list before parsing, while pull-up keeps the
        // existing days so the new page is appended after them.
        if (pullFlag == -1) {
            array.clear();
            mParentView.onPullDownRefreshComplete();
        } else if (pullFlag == 1) {
            mParentView.onPullUpRefreshComplete();
        } else {
            array.clear();
        }
        maxPage = res.optInt("pages", 1);
        JSONArray tmpArr = res.optJSONArray("datas");
        // Each top-level entry is one day, with its date in "daily" and that day's reports in a
        // nested "datas" array.
        for (int i = 0; i < tmpArr.length(); i++) {
            JSONObject jsObject = tmpArr.optJSONObject(i);
            WorkDailyDayEntity entity = new WorkDailyDayEntity();
            entity.setDay(jsObject.optString("daily"));
            List<WorkDailyEntity> arr = new ArrayList<>();
            entity.setWorkDailyArray(arr);

            JSONArray tmpArr2 = jsObject.optJSONArray("datas");
            for (int j = 0; j < tmpArr2.length(); j++) {
                JSONObject jsObject2 = tmpArr2.optJSONObject(j);
                WorkDailyEntity res2 = new WorkDailyEntity();
                arr.add(res2);

                res2.setId(jsObject2.optString("id"));
                res2.setRiverName(jsObject2.optString("riverName"));
                res2.setMaintainUnit(jsObject2.optString("maintainUnit"));
                res2.setManagementUnit(jsObject2.optString("managementUnit"));
                res2.setMaintainAddress(jsObject2.optString("maintainAddr"));
                res2.setInputPersonnel(jsObject2.optString("inputPersonnel"));
                res2.setMaintainContent(jsObject2.optString("maintainContent"));
                res2.setInputEquipment(jsObject2.optString("inputEquipment"));
                res2.setCompleteWork(jsObject2.optString("completeWork"));
                res2.setSuggestion(jsObject2.optString("suggestion"));
                res2.setOther(jsObject2.optString("other"));
                res2.setAfterConservation(jsObject2.optString("afterConservation"));
                res2.setUserId(jsObject2.optString("userId"));
                res2.setUserName(jsObject2.optString("userName"));
                res2.setOrgId(jsObject2.optString("orgId"));
                res2.setOrgName(jsObject2.optString("orgName"));
                res2.setDailyDate(jsObject2.optString("dailyDate"));

                // This local array shadows the field only inside the item loop; the add after the
                // loop still targets the field list.
                JSONArray array = jsObject2.optJSONArray("fileInfos");
                List<ImageEntity> tmp = new ArrayList<>();
                if (array != null && array.length() > 0) {
                    for (int k = 0; k < array.length(); k++) {
                        JSONObject file = array.optJSONObject(k);
                        ImageEntity img = new ImageEntity();
                        img.setRemotePath(file.optString("fileOnlinePath"));
                        // Only file paths starting with "http" are kept, and each one is also used
                        // as its own thumbnail.
                        if (img.getRemotePath().startsWith("http")) {
                            img.setThumbPath(img.getRemotePath());
                            tmp.add(img);
                        }
                    }
                }
                res2.setImageArray(tmp);
            }
            array.add(entity);
        }
        mAdapter.notifyDataSetChanged();

        // The empty-state text replaces the list whenever no days are loaded, including after a
        // reload that returns nothing.
        if (array.size() == 0) {
            mNoDataText.setVisibility(View.VISIBLE);
            mParentView.setVisibility(View.GONE);
        } else {
            mNoDataText.setVisibility(View.GONE);
            mParentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 only when the add screen returned OK with a result intent.
        if (resultCode == Activity.RESULT_OK && requestCode == 1022) {
            if (data == null) {
                return;
            }
            pullFlag = 0;
            pageNo = 1;
            queryData("", "v3/riverQhDailyInfo", 1, false, null);
        }
    }
}
