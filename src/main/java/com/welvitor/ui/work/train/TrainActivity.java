/*
 * Shows a paged list of news entries in a pull-to-refresh list and opens a tapped entry in
 * TrainDetailActivity with its link and title. Each request asks for newsType "3" at 20 entries
 * per page. Pull-down resets pageNo to 1 and empties the list before reloading, and pull-up
 * increments pageNo until it reaches maxPage. Each response closes whichever refresh gesture
 * pullFlag records, updates maxPage from lastPage, and appends the parsed entries to the list the
 * adapter was built on.
 */
package com.welvitor.ui.work.train;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.pullrefresh.PullToRefreshBase;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.news.adapter.NewsAdapter;
import com.welvitor.ui.news.entity.NewsEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务培训列表一级界面
 */
public class TrainActivity extends BaseActivity {

    private PullToRefreshListView mParentView;
    private ListView mListView;
    private NewsAdapter mAdapter;
    /**
     * Rows shown by mAdapter; parseData only appends to this list, so a reload must clear it
     * first.
     */
    private List<NewsEntity> array = new ArrayList<>();

    /**
     * Last page number from the latest response; it stays 0 until the first response arrives, so a
     * pull-up before then shows the all-loaded toast.
     */
    private int maxPage;
    /**
     * Which gesture started the pending request: -1 for pull-down, 1 for pull-up, and 0 for the
     * initial load, for which no refresh indicator is closed.
     */
    private int pullFlag = 0;
    /**
     * 1-based page number that addParamObject sends as pageNo.
     */
    private int pageNo = 1;

    @Override
    protected void getBundles(Bundle extras) {

    }

    //初始化布局
    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleTv.setText("业务培训");
        View.inflate(this, R.layout.activity_train, frameLayout);
        mParentView = (PullToRefreshListView) findViewById(R.id.list_view);
        // 设置刷新模式为两边都能刷新
        mParentView.setPullRefreshEnabled(true);
        mParentView.setPullLoadEnabled(true);
        mParentView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                mParentView.setLastUpdatedLabel(DateUtil.getInstance().getToday("MM-dd HH:mm:ss"));
                pullFlag = -1;
                pageNo = 1;
                // Clearing before the reload keeps page 1 from being appended after the old rows.
                array.clear();
                mAdapter.notifyDataSetChanged();
                queryData("", "riverNews", 1);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                pullFlag = 1;
                // Example: with lastPage 3 and pageNo 1, two pull-ups request pages 2 and 3; the
                // third finds 3 < 3 false and shows the toast.
                if (pageNo < maxPage) {
                    pageNo++;
                    queryData("", "riverNews", 1);
                } else {
                    PromptUtils.instance.displayToastString(TrainActivity.this, false, "数据已全部加载完毕！");
                    // No request is sent in this branch, so the pull-up indicator is closed here.
                    mParentView.onPullUpRefreshComplete();
                }
            }
        });

        mListView = mParentView.getRefreshableView();
        mListView.setDivider(new ColorDrawable(Color.parseColor("#EDECEC")));
        mListView.setDividerHeight(Level1Util.dip2px(this, 0.5f));
        mListView.setVerticalScrollBarEnabled(false);
        mAdapter = new NewsAdapter(this, array);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((AdapterView<?> parent, View view1, int position, long id) -> {
            // position indexes array directly, so the rows on screen and array must stay in the
            // same order.
            NewsEntity newsEntity = array.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("link", newsEntity.getLink());
            bundle.putString("title", newsEntity.getTitle());
            forward(TrainActivity.this, bundle, TrainDetailActivity.class, false, BaseActivity.ANIM_TYPE.LEFT);
        });
        // Initial load of page 1, made while pullFlag is still 0.
        queryData("", "riverNews", 1);
    }

    @Override
    protected void addParamObject(JSONObject param) throws JSONException {
        param.put("newsType", "3");
        param.put("id", "");
        // Reads the current field, so pageNo must be updated before queryData is called, as both
        // refresh handlers do.
        param.put("pageNo", pageNo);
        param.put("pageSize", 20);
    }

    @Override
    protected void initAllLayout(JSONObject data, Call call) throws Exception {
        if (pullFlag == -1) {
            mParentView.onPullDownRefreshComplete();
        } else if (pullFlag == 1) {
            mParentView.onPullUpRefreshComplete();
        }

        JSONObject datas = data.optJSONObject("datas");
        // A response without lastPage counts as a single page.
        maxPage = datas.optInt("lastPage", 1);
        parseData(datas);
        mAdapter.notifyDataSetChanged();
        // Checked after appending, so the toast appears only when no page loaded so far has
        // produced an entry.
        if (array.size() == 0) {
            PromptUtils.instance.displayToastString(TrainActivity.this, false, "暂无数据！");
        }
    }

    /**
     * 解析数据
     */
    private void parseData(JSONObject data) {
        // Each element becomes one NewsEntity, appended in server order. optString yields an empty
        // string for a missing key, so absent fields become empty rather than null. The flag is
        // read from the upper-case key FLAG.
        JSONArray content = data.optJSONArray("list");
        for (int i = 0; i < content.length(); i++) {
            JSONObject jsonItem = content.optJSONObject(i);
            NewsEntity newsEntity = new NewsEntity();
            newsEntity.setId(jsonItem.optString("id"));
            newsEntity.setFlag(jsonItem.optString("FLAG"));
            newsEntity.setNewsType(jsonItem.optString("newsType"));
            newsEntity.setTitle(jsonItem.optString("title"));
            newsEntity.setSource(jsonItem.optString("source"));
            newsEntity.setContent(jsonItem.optString("content"));
            newsEntity.setReleaseDate(jsonItem.optString("releaseDate"));
            newsEntity.setLink(jsonItem.optString("link"));
            array.add(newsEntity);
        }
    }

}
