/*
 * Shows news in a pull-to-refresh list with three tabs, each with its own cached list, page
 * counter, last-page limit, pull flag and latest Call. Tapping a tab header copies that tab's
 * cache into showArray, the one list the adapter draws, and pulls on the list start a request for
 * the selected tab only. Responses reach updateUI, which matches the Call to a tab, closes the
 * header or footer, appends the parsed entries to that tab's cache and shows them if the tab is
 * still selected. addParamObject fills request fields per visitType, reading the page counters
 * that the pull handlers set before each query.
 */
package com.welvitor.ui.news;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.pullrefresh.PullToRefreshBase;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseFragment;
import com.welvitor.ui.main.MainActivity;
import com.welvitor.ui.news.adapter.NewsAdapter;
import com.welvitor.ui.news.entity.NewsEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code used when the detail screen is opened from a list item; onActivityResult only
     * hands results to the superclass.
     */
    public static final int REQUEST_CODE_NEWS_FRESH = 1204;

    private NewsAdapter mAdapter;
    private PullToRefreshListView mParentView;
    private ListView mListView;
    /**
     * Index-aligned arrays: slot 0, 1 and 2 hold the header layout, label and underline of tabs 0,
     * 1 and 2, in the same order as visitTypes and currentIndex.
     */
    private LinearLayout[] mLayouts = new LinearLayout[3];
    private TextView[] mTexts = new TextView[3];
    private View[] mLines = new View[3];
    /**
     * The list handed to NewsAdapter; it is cleared and refilled in place, never replaced, because
     * the adapter keeps this instance.
     */
    private List<NewsEntity> showArray = new ArrayList<NewsEntity>();
    /**
     * Per-tab caches of every page loaded so far; they survive tab switches so a switch needs no
     * request.
     */
    private List<NewsEntity> array1 = new ArrayList<NewsEntity>();
    private List<NewsEntity> array2 = new ArrayList<NewsEntity>();
    private List<NewsEntity> array3 = new ArrayList<NewsEntity>();
    /**
     * Selected tab, 0 to 2; the first tab is selected at start.
     */
    private int currentIndex = 0;
    /**
     * Latest request per tab; updateUI compares by identity, so a response from a Call replaced by
     * a newer request for the same tab is ignored.
     */
    private Call[] calls = new Call[3];

    /**
     * visitType values for tabs 0, 1 and 2; addParamObject turns each into its newsType, pageNo
     * and, for the third, area fields.
     */
    private String[] visitTypes = {"news", "notices", "local"};
    /**
     * Two further visitType values for which addParamObject sets only a module field and no paging
     * fields.
     */
    private String[] visitTypes_log = {"log1", "log2"};

    // -1: pull-down refresh, 1: pull-up load
    private int pullFlag1 = 0;
    private int pullFlag2 = 0;
    private int pullFlag3 = 0;

    /**
     * Next page to request per tab, counted from 1; pull-down resets it to 1 and pull-up
     * increments it before querying.
     */
    private int pageNo1 = 1;
    private int pageNo2 = 1;
    private int pageNo3 = 1;
    /**
     * Last page per tab from the server's lastPage; it stays 0 until the first response, so a
     * pull-up before then fails 1 < 0 and only shows the toast.
     */
    private int maxPage1;
    private int maxPage2;
    private int maxPage3;

    @Override
    protected int getContentViewId() {
        return R.layout.layout_news;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Without a root view none of the widgets below can be found, so the fragment shows an
        // error toast and sets nothing up.
        if (getView() == null) {
            PromptUtils.instance.displayToastId(mActivity, false, R.string.error_page_load);
            return;
        }
        mLayouts[0] = (LinearLayout) getView().findViewById(R.id.layout1);
        mLayouts[1] = (LinearLayout) getView().findViewById(R.id.layout2);
        mLayouts[2] = (LinearLayout) getView().findViewById(R.id.layout3);
        mLayouts[0].setOnClickListener(this);
        mLayouts[1].setOnClickListener(this);
        mLayouts[2].setOnClickListener(this);
        mTexts[0] = (TextView) getView().findViewById(R.id.text1);
        mTexts[1] = (TextView) getView().findViewById(R.id.text2);
        mTexts[2] = (TextView) getView().findViewById(R.id.text3);
        // The third tab's label shows the city name from gf; refreshData sets it again.
        mTexts[2].setText(gf.getCityName());
        mLines[0] = getView().findViewById(R.id.line1);
        mLines[1] = getView().findViewById(R.id.line2);
        mLines[2] = getView().findViewById(R.id.line3);
        mParentView = (PullToRefreshListView) getView().findViewById(R.id.list_view);
        mParentView.setPullRefreshEnabled(true);
        mParentView.setPullLoadEnabled(true);
        mParentView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mParentView.setLastUpdatedLabel(DateUtil.getInstance().getToday("MM-dd HH:mm:ss"));
                switch (currentIndex) {
                    case 0:
                        pullFlag1 = -1;
                        // Pull-down resets the page and empties the cache so the response replaces
                        // the list instead of appending to it; showArray keeps the old rows on
                        // screen until then.
                        pageNo1 = 1;
                        array1.clear();
                        // The arguments are the same as on pull-up; which page is sent depends on
                        // pageNo1, read by addParamObject for the news visitType.
                        calls[0] = mActivity.queryData(visitTypes[0], "riverNews", 1, false, null);
                        break;
                    case 1:
                        pullFlag2 = -1;
                        pageNo2 = 1;
                        array2.clear();
                        calls[1] = mActivity.queryData(visitTypes[1], "riverNews", 1, false, null);
                        break;
                    case 2:
                        pullFlag3 = -1;
                        pageNo3 = 1;
                        array3.clear();
                        calls[2] = mActivity.queryData(visitTypes[2], "riverNews", 1, false, null);
                        break;
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                switch (currentIndex) {
                    case 0:
                        pullFlag1 = 1;
                        // Example: after a response with lastPage 3, two pulls move pageNo1 from 1
                        // to 2 to 3; a third finds 3 < 3 false, and since no request is sent, the
                        // footer is closed here.
                        if (pageNo1 < maxPage1) {
                            pageNo1++;
                            calls[0] = mActivity.queryData(visitTypes[0], "riverNews", 1, false, null);
                        } else {
                            PromptUtils.instance.displayToastString(mActivity, false,
                                    "\u6570\u636e\u5df2\u5168\u90e8\u52a0\u8f7d\u5b8c\u6bd5\uff01");
                            mParentView.onPullUpRefreshComplete();
                        }
                        break;
                    case 1:
                        pullFlag2 = 1;
                        if (pageNo2 < maxPage2) {
                            pageNo2++;
                            calls[1] = mActivity.queryData(visitTypes[1], "riverNews", 1, false, null);
                        } else {
                            PromptUtils.instance.displayToastString(mActivity, false,
                                    "\u6570\u636e\u5df2\u5168\u90e8\u52a0\u8f7d\u5b8c\u6bd5\uff01");
                            mParentView.onPullUpRefreshComplete();
                        }
                        break;
                    case 2:
                        pullFlag3 = 1;
                        if (pageNo3 < maxPage3) {
                            pageNo3++;
                            calls[2] = mActivity.queryData(visitTypes[2], "riverNews", 1, false, null);
                        } else {
                            PromptUtils.instance.displayToastString(mActivity, false,
                                    "\u6570\u636e\u5df2\u5168\u90e8\u52a0\u8f7d\u5b8c\u6bd5\uff01");
                            mParentView.onPullUpRefreshComplete();
                        }
                        break;
                }
            }
        });
        mListView = mParentView.getRefreshableView();
        mListView.setDivider(new ColorDrawable(Color.parseColor("#EDECEC")));
        // The divider is half a density-independent pixel, converted to pixels for this device.
        mListView.setDividerHeight(Level1Util.dip2px(mActivity, 0.5f));
        mListView.setVerticalScrollBarEnabled(false);
        mAdapter = new NewsAdapter(mActivity, showArray);
        mListView.setAdapter(mAdapter);

        // The tapped entry's link, title and content go to NewsDetailActivity in a Bundle; all
        // three tabs read from showArray in the same way.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle bundle = new Bundle();
                switch (currentIndex) {
                    case 0:
                        // Position i indexes showArray, which is exactly what the adapter
                        // displays, even while the tab's own list is being reloaded.
                        bundle.putString("link", showArray.get(i).getLink());
                        bundle.putString("title", showArray.get(i).getTitle());
                        bundle.putString("content", showArray.get(i).getContent());
                        break;
                    case 1:
                        bundle.putString("link", showArray.get(i).getLink());
                        bundle.putString("title", showArray.get(i).getTitle());
                        bundle.putString("content", showArray.get(i).getContent());
                        break;
                    case 2:
                        bundle.putString("link", showArray.get(i).getLink());
                        bundle.putString("title", showArray.get(i).getTitle());
                        bundle.putString("content", showArray.get(i).getContent());
                        break;
                }

                forwardForResult(mActivity, bundle, NewsDetailActivity.class, REQUEST_CODE_NEWS_FRESH, false, BaseFragment.ANIM_TYPE.LEFT);
            }
        });

        // All three tabs load at start so a tab switch shows cached data at once; their pull flags
        // are still 0, so updateUI closes no header or footer for these responses.
        calls[0] = mActivity.queryData(visitTypes[0], "riverNews", 1);
        calls[1] = mActivity.queryData(visitTypes[1], "riverNews", 1, false, null);
        calls[2] = mActivity.queryData(visitTypes[2], "riverNews", 1, false, null);
    }

    @Override
    public void onClick(View view) {
        // All tabs go back to the inactive style first, then only the tapped one is highlighted
        // below.
        for (int i = 0; i < mLayouts.length; i++) {
            mTexts[i].setTextColor(Color.parseColor("#80000000"));
            mLines[i].setVisibility(View.INVISIBLE);
        }
        // If the view matches none of the layouts, showArray stays empty and currentIndex keeps
        // its old value.
        showArray.clear();
        if (view.equals(mLayouts[0])) {
            currentIndex = 0;
            mTexts[0].setTextColor(Color.parseColor("#3C3C3C"));
            mLines[0].setVisibility(View.VISIBLE);
            showArray.addAll(array1);
        } else if (view.equals(mLayouts[1])) {
            currentIndex = 1;
            mTexts[1].setTextColor(Color.parseColor("#3C3C3C"));
            mLines[1].setVisibility(View.VISIBLE);
            showArray.addAll(array2);
        } else if (view.equals(mLayouts[2])) {
            currentIndex = 2;
            mTexts[2].setTextColor(Color.parseColor("#3C3C3C"));
            mLines[2].setVisibility(View.VISIBLE);
            showArray.addAll(array3);
        }
        mAdapter.notifyDataSetChanged();
        // setSelection jumps to the top at once; the posted smooth scroll runs after the list has
        // redrawn with the new tab's rows.
        mListView.setSelection(0);
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.smoothScrollToPosition(0);
            }
        });
    }

    @Override
    protected void changeTitleBarStatus() {
        // The title bar is changed only when the host is MainActivity; otherwise nothing is
        // touched.
        if (!(mActivity instanceof MainActivity)) {
            return;
        }
        mActivity.mTitleLayout.setVisibility(View.VISIBLE);
        // A transparent icon with no click listener hides the navigation button and makes it do
        // nothing.
        mActivity.mToolbar.setNavigationIcon(new ColorDrawable(Color.TRANSPARENT));
        mActivity.mToolbar.setNavigationOnClickListener(null);
        setStatusBarFontColor(false);
    }

    @Override
    public void addParamObject(JSONObject json) throws JSONException {
        // optString gives an empty string for a missing key, so no exception is thrown; such a
        // request matches no branch below and gets only pageSize 20.
        String visitType = json.optString("visitType");
        if (visitType.equals(visitTypes_log[0])) {
            json.put("module", "16");
        } else if (visitType.equals(visitTypes_log[1])) {
            json.put("module", "17");
        } else {
            // Every paged request asks for 20 items; the page number comes from the counter of the
            // matching tab.
            json.put("pageSize", 20);
            if (visitType.equals(visitTypes[0])) {
                json.put("newsType", "1");
                json.put("id", "");
                json.put("pageNo", pageNo1);
            } else if (visitType.equals(visitTypes[1])) {
                json.put("newsType", "2");
                json.put("id", "");
                json.put("pageNo", pageNo2);
            } else if (visitType.equals(visitTypes[2])) {
                json.put("newsType", "");
                json.put("id", "");
                json.put("pageNo", pageNo3);
                // Only the third tab is filtered by area, using the city code from gf.
                json.put("area", gf.getCityCode());
            }
        }
    }

    @Override
    public void updateUI(JSONObject object, Call call) throws Exception {
        // Responses to Calls this fragment did not start, or to ones since replaced, are dropped
        // before any flag or list is touched.
        if (call != calls[0] && call != calls[1] && call != calls[2]) {
            return;
        }
        // The refresh header or footer is closed according to the pull flag of the tab this
        // response belongs to. A flag of 0 (initial load) closes neither.
        switch (call == calls[0] ? 0 : (call == calls[1] ? 1 : 2)) {
            case 0:
                if (pullFlag1 == -1) {
                    mParentView.onPullDownRefreshComplete();
                } else if (pullFlag1 == 1) {
                    mParentView.onPullUpRefreshComplete();
                }
                break;
            case 1:
                if (pullFlag2 == -1) {
                    mParentView.onPullDownRefreshComplete();
                } else if (pullFlag2 == 1) {
                    mParentView.onPullUpRefreshComplete();
                }
                break;
            case 2:
                if (pullFlag3 == -1) {
                    mParentView.onPullDownRefreshComplete();
                } else if (pullFlag3 == 1) {
                    mParentView.onPullUpRefreshComplete();
                }
                break;
        }
        JSONObject data = object.optJSONObject("datas");
        if (call == calls[0]) {
            // lastPage falls back to 1 when absent, which makes any later pull-up on this tab show
            // the toast.
            maxPage1 = data.optInt("lastPage", 1);
            // parseData appends, so pull-up pages build up in the cache, while pull-down has
            // already emptied it.
            parseData(data, array1);
            // The cache is copied to showArray only when its tab is on screen; otherwise the next
            // tap on that tab shows it.
            if (currentIndex == 0) {
                showArray.clear();
                showArray.addAll(array1);
                mAdapter.notifyDataSetChanged();
            }
        } else if (call == calls[1]) {
            maxPage2 = data.optInt("lastPage", 1);
            parseData(data, array2);
            if (currentIndex == 1) {
                showArray.clear();
                showArray.addAll(array2);
                mAdapter.notifyDataSetChanged();
            }
        } else if (call == calls[2]) {
            maxPage3 = data.optInt("lastPage", 1);
            parseData(data, array3);
            if (currentIndex == 2) {
                showArray.clear();
                showArray.addAll(array3);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void parseData(JSONObject data, List<NewsEntity> array) {
        // Each entry's fields are read with optString, so a missing field does not throw; entries
        // are added in response order.
        JSONArray list = data.optJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject obj = list.optJSONObject(i);
            NewsEntity entity = new NewsEntity();
            entity.setId(obj.optString("id"));
            entity.setFlag(obj.optString("flag"));
            entity.setNewsType(obj.optString("newsType"));
            entity.setTitle(obj.optString("title"));
            entity.setSource(obj.optString("source"));
            entity.setContent(obj.optString("content"));
            entity.setReleaseDate(obj.optString("releaseDate"));
            entity.setLink(obj.optString("link"));
            array.add(entity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshData() {
        // mAdapter is set only in initView, so before that there is no list to refresh and nothing
        // is done.
        if (mAdapter == null) {
            return;
        }
        if (mTexts[2] != null) {
            mTexts[2].setText(gf.getCityName());
        }
        // The selected tab's cache is shown again first, so the list updates at once before the
        // request below returns.
        showArray.clear();
        switch (currentIndex) {
            case 0:
                showArray.addAll(array1);
                break;
            case 1:
                showArray.addAll(array2);
                break;
            default:
                showArray.addAll(array3);
                break;
        }
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(0);

        // The local tab is reloaded from page 1 like a pull-down, since the city may have changed;
        // flag -1 makes updateUI close the pull-down header when the response arrives.
        pullFlag3 = -1;
        pageNo3 = 1;
        array3.clear();
        calls[2] = mActivity.queryData(visitTypes[2], "riverNews", 1, false, null);
    }
}
