/*
 * Shows a paged list of nearby rivers for the user's city. Pages are fetched from
 * "user/nearRiverInfoList" through queryData, which is inherited from BaseActivity. The city code
 * from getBundles, pageNo and pullFlag form shared state: the pull listeners set pullFlag and
 * pageNo before requesting, and addParamObject sends pageNo and the city code. initAllLayout then
 * uses pullFlag to decide whether the response replaces or extends the array that RiverListAdapter
 * shows. Tapping a row passes the chosen RiverEntity on as a parcelable, and the options menu
 * opens the map screen.
 */
package com.welvitor.ui.home.river;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welvitor.R;
import com.welvitor.level1.pullrefresh.PullToRefreshBase;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.home.river.adapter.RiverListAdapter;
import com.welvitor.ui.home.river.entity.RiverEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 河道地图-附近河道
 */

public class RiverMapListActivity extends BaseActivity {

    /** 列表 */
    private PullToRefreshListView mParentView;
    private ListView mListView;
    /**
     * The adapter holds this same array object, so rows change only by editing array here and then
     * calling notifyDataSetChanged.
     */
    private RiverListAdapter mAdapter;
    /** 数据源 */
    private List<RiverEntity> array = new ArrayList<RiverEntity>();
    /** 加载类型 0：默认；-1：下拉刷新；1：加载更多 */
    private int pullFlag = 0;
    /** 当前页 */
    private int pageNo = 1;
    /** 最大页 */
    private int maxPage;
    /** 地市编码 */
    private String areaCode;

    @Override
    protected void getBundles(Bundle bundle) {
        // The city code is read once and then sent as "areaCode" with every page request.
        areaCode = gf.getCityCode();
    }

    @Override
    protected void initView(FrameLayout flBodyParent) {
        mTitleTv.setText("附近河道");
        View.inflate(this, R.layout.activity_river_map_list, flBodyParent);
        mParentView = (PullToRefreshListView) findViewById(R.id.list_view);
        mParentView.setPullRefreshEnabled(true);
        mParentView.setPullLoadEnabled(true);
        mListView = mParentView.getRefreshableView();
        mListView.setDividerHeight(0);
        mListView.setVerticalScrollBarEnabled(false);
        mAdapter = new RiverListAdapter(this, array);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The position indexes array directly, and the whole entity travels in the bundle
                // under the key "river".
                RiverEntity mRiverEntity = array.get(position);
                String riverId = mRiverEntity.getRiverId();
                bundle.putParcelable("river", mRiverEntity);
                // optString gives "" when "subRiverId" is missing, so such rows show the toast
                // instead of opening RiverInfoActivity.
                if (!TextUtils.isEmpty(riverId)) {
                    forward(RiverMapListActivity.this, bundle, RiverInfoActivity.class, false, ANIM_TYPE.LEFT);
                } else {
                    PromptUtils.instance.displayToastString(RiverMapListActivity.this, false, "无法获取该河道ID");
                }
            }
        });
        mParentView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtil.getInstance().getToday("MM-dd HH:mm:ss");
                mParentView.setLastUpdatedLabel(label);
                // A pull-down restarts at page 1 and marks pullFlag -1, so initAllLayout drops the
                // old rows before it adds the new page.
                pullFlag = -1;
                pageNo = 1;
                queryData("", "user/nearRiverInfoList", 1, false, null);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullFlag = 1;
                // maxPage comes from the last response's "lastPage". For example, with lastPage 3,
                // pull-ups load pages 2 and 3, and the next pull shows the all-loaded toast.
                // Before any response arrives, maxPage is 0, so this branch is skipped.
                if (pageNo < maxPage) {
                    pageNo += 1;
                    queryData("", "user/nearRiverInfoList", 1, false, null);
                } else {
                    PromptUtils.instance.displayToastString(RiverMapListActivity.this, false, "数据已全部加载完毕！");
                    // No request is made on this path, so the footer must be closed here or it
                    // would keep spinning.
                    mParentView.onPullUpRefreshComplete();
                }
            }
        });
        // The first load leaves pullFlag at 0, so its response also clears the list before filling
        // it.
        queryData("", "user/nearRiverInfoList", 1);
    }

    /**
     * 创建跳转地图的菜单
     *
     * @param menu
     *            menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home_river_list, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item opens the map, because the item id is not checked.
        forward(RiverMapListActivity.this, null, RiverMapActivity.class, false, ANIM_TYPE.RIGHT);
        return true;
    }

    /**
     * 添加参数
     */
    @Override
    protected void addParamObject(JSONObject jsonObject) throws JSONException {
        // Pages hold 40 rows. pageNo is read at the moment this runs, which is why the listeners
        // update it before they call queryData.
        jsonObject.put("pageSize", 40);
        jsonObject.put("pageNo", pageNo);
        jsonObject.put("areaCode", areaCode);
    }

    /**
     * 加载数据
     *
     * @param obj
     *            json
     * @param call
     *            call
     * @throws Exception
     *             exception
     */
    @Override
    protected void initAllLayout(JSONObject obj, Call call) throws Exception {

        // Refresh and the first load replace the list, while load-more only closes its footer and
        // appends. For example, loading page 2 adds up to 40 rows after the existing ones.
        if (pullFlag == -1) {
            array.clear();
            mParentView.onPullDownRefreshComplete();
        } else if (pullFlag == 1) {
            mParentView.onPullUpRefreshComplete();
        } else {
            array.clear();
        }

        JSONObject datas = obj.optJSONObject("datas");
        JSONArray jsonArray = datas.optJSONArray("list");
        // A response without "lastPage" counts as a single page.
        maxPage = datas.optInt("lastPage", 1);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            RiverEntity mRiverEntity = new RiverEntity();
            mRiverEntity.setRiverId(jsonObject.optString("subRiverId"));
            mRiverEntity.setRiverName(jsonObject.optString("riverName"));
            mRiverEntity.setLength(jsonObject.optString("length"));
            mRiverEntity.setStartEndPoint(jsonObject.optString("startEndPoint"));
            mRiverEntity.setRiverChief(jsonObject.optString("userName"));
            mRiverEntity.setSheriff(jsonObject.optString("sheriffName"));
            mRiverEntity.setSuperviseTel(jsonObject.optString("superviseTel"));
            mRiverEntity.setComplaintsTel(jsonObject.optString("complaintsTel"));
            mRiverEntity.setOrgName(jsonObject.optString("orgName"));
            mRiverEntity.setAreaName(jsonObject.optString("areaName"));
            // The coordinates come from the "tLngLatStr" key and are stored unparsed.
            mRiverEntity.setLngLatStr(jsonObject.optString("tLngLatStr"));
            mRiverEntity.setGrade(jsonObject.optString("grade"));
            array.add(mRiverEntity);
        }
        mAdapter.notifyDataSetChanged();
    }

}
