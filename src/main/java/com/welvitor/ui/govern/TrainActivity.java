/*
 * Lists training items from the "riverNews" endpoint one page of 20 at a time, using a
 * pull-to-refresh list. Pulling down reloads page 1 and pulling up requests the next page until
 * the last page reported by the server. addParamObject sends the current page, and initAllLayout
 * ends whichever pull animation is running, records the last page, clears the list only for page 1
 * and appends the parsed items. Tapping an item opens TrainDetailActivity with its link and title.
 */
package com.welvitor.ui.govern;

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
 * 类描述：业务培训<br/>
 */

public class TrainActivity extends BaseActivity {

	private PullToRefreshListView mParentView;
	private ListView mListView;
	private NewsAdapter mAdapter;
	private List<NewsEntity> datas = new ArrayList<NewsEntity>();
	
	/**
	 * maxPage comes from the response's lastPage; pullFlag is -1 after a pull down, 1 after a pull
	 * up and 0 for the first load; pageNo is 1-based.
	 */
	private int maxPage, pullFlag = 0, pageNo = 1;
	
	@Override
	protected void getBundles(Bundle bundle) {

	}

	protected void initView(FrameLayout view) {
		mTitleTv.setText("业务培训");
		view.addView(View.inflate(this, R.layout.activity_train, null));
		mParentView = (PullToRefreshListView)findViewById(R.id.list_view);
		mParentView.setPullRefreshEnabled(true);
		mParentView.setPullLoadEnabled(true);
		mParentView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mParentView.setLastUpdatedLabel(DateUtil.getInstance().getToday("MM-dd HH:mm:ss"));
				// pageNo must be back at 1 before the request so the response clears the list.
				pullFlag = -1;
				pageNo = 1;
				// The old list is cleared when page 1 arrives, so the refreshed list is not
				// appended to the old one.
				queryData("", "riverNews", 1);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullFlag = 1;
				// With pageNo 2 and maxPage 3, page 3 is requested; once pageNo reaches maxPage no
				// request is sent, so the pull-up animation is ended here rather than in
				// initAllLayout.
				if (pageNo < maxPage) {
					pageNo ++;
					queryData("", "riverNews", 1);
				} else {
					PromptUtils.instance.displayToastString(TrainActivity.this, false, "数据已全部加载完毕！");
					mParentView.onPullUpRefreshComplete();
				}
			}
		});
		mListView = mParentView.getRefreshableView();
		mListView.setDivider(new ColorDrawable(Color.parseColor("#E7E7E8")));
		// A 0.8dp divider converted to pixels for this screen.
		mListView.setDividerHeight(Level1Util.dip2px(this, 0.8f));
		mListView.setVerticalScrollBarEnabled(false);

		mAdapter = new NewsAdapter(this, datas);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewsEntity entity = datas.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("link", entity.getLink());
				bundle.putString("title", entity.getTitle());
				forward(TrainActivity.this, bundle, TrainDetailActivity.class, false, ANIM_TYPE.LEFT);
			}
		});
		queryData("", "riverNews", 1);
	}

	@Override
	protected void initAllLayout(JSONObject obj, Call call) throws Exception {
		// Only the animation of the pull that triggered this load is ended; a first load with
		// pullFlag 0 ends neither.
		if (pullFlag == -1) mParentView.onPullDownRefreshComplete();
		else if (pullFlag == 1) mParentView.onPullUpRefreshComplete();
		JSONObject data = obj.optJSONObject("datas");
		// Defaults to 1 when lastPage is absent, which disables further pull-up loads.
		maxPage = data.optInt("lastPage", 1);
		if (pageNo == 1) datas.clear();
		parseData(data);
		mAdapter.notifyDataSetChanged();
		// Checked after merging, so the toast only appears when no items are shown at all.
		if (datas.size() == 0) PromptUtils.instance.displayToastString(this, false, "暂无数据！");
	}
	
	@Override
	protected void addParamObject(JSONObject obj) throws JSONException {
		// Fixed newsType "3", an empty id and a page size of 20; the pull handlers set pageNo
		// before each queryData call.
		obj.put("newsType", "3");
		obj.put("id", "");
		obj.put("pageNo", pageNo);
		obj.put("pageSize", 20);
	}

	/**
	 * optString gives "" for any missing key; the flag is read from the upper-case key FLAG.
	 */
	private void parseData(JSONObject data) {
		JSONArray array = data.optJSONArray("list");
		for (int i = 0 ; i < array.length() ; i ++) {
			JSONObject item = array.optJSONObject(i);
			NewsEntity entity = new NewsEntity();
			entity.setId(item.optString("id"));
			entity.setFlag(item.optString("FLAG"));
			entity.setNewsType(item.optString("newsType"));
			entity.setTitle(item.optString("title"));
			entity.setSource(item.optString("source"));
			entity.setContent(item.optString("content"));
			entity.setReleaseDate(item.optString("releaseDate"));
			entity.setLink(item.optString("link"));
			datas.add(entity);
		}
	}

}
