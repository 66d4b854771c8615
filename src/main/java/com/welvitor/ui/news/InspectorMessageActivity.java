/*
 * Shows two paged lists of notification messages, received and sent, in one pull-to-refresh list
 * that switches with two tabs. onResume requests page 1 of both lists, while pulls and the
 * selected tab decide which list later requests target, and addParamObject fills each request's
 * page number and user field by its visitType. Responses arrive in initAllLayout, which tells the
 * two lists apart by comparing the returned Call with those stored in calls. It parses rows into
 * array1 or array2 and copies the current tab's list into showArray, the list the adapter draws.
 * Tapping a row opens that message's detail screen.
 */
package com.welvitor.ui.news;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.pullrefresh.PullToRefreshBase;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.news.adapter.InspectorMessageAdapter;
import com.welvitor.ui.news.entity.MessageEntity;
import com.welvitor.ui.work.complaint.entity.ImageEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡河员消息列表界面
 */
public class InspectorMessageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Index 0 of each tab array belongs to the received list and index 1 to the sent list; the
     * same index meaning is used by currentIndex, visitTypes and calls.
     */
    private LinearLayout[] mLayouts = new LinearLayout[2];
    private TextView[] mTexts = new TextView[2];
    private View[] mLines = new View[2];
    private TextView mNoDataText;
    private PullToRefreshListView mParentView;
    private ListView mListView;
    private InspectorMessageAdapter mAdapter;

    /**
     * array1 caches received messages and array2 sent messages; showArray is the very list given
     * to the adapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<MessageEntity> array1 = new ArrayList<>();
    private List<MessageEntity> array2 = new ArrayList<>();
    private List<MessageEntity> showArray = new ArrayList<>();

    // 当前请求为刷新还是加载更多，0为正常请求，-1为刷新，1为加载
    private int pullFlag1 = 0;
    /**
     * Same meaning as pullFlag1, for the sent list.
     */
    private int pullFlag2 = 0;
    /**
     * Pages start at 1 and grow only on pull-up while below the page count of the last response;
     * e.g. pageNo1 = 2 with maxPage1 = 3 allows one more load of page 3, after which a pull-up
     * only shows the all-loaded toast.
     */
    private int pageNo1 = 1;
    private int pageNo2 = 1;
    /**
     * 0 while the received tab is selected, 1 for the sent tab; read by the pull handlers,
     * queryData(boolean) and initAllLayout.
     */
    private int currentIndex = 0;
    private int maxPage1, maxPage2;
    /**
     * Sent as the visitType of each request; addParamObject compares against visitTypes[0] to
     * choose the page and user fields.
     */
    private String[] visitTypes = {"get", "send"};
    /**
     * Last Call made for each list; initAllLayout matches a response to its list by object
     * identity, so each Call must be stored when its request is issued.
     */
    private Call[] calls = new Call[2];

    @Override
    protected void initView(FrameLayout view) {
        mTitleTv.setText("通知消息");
        View.inflate(this, R.layout.activity_inspector_message, view);

        initParam();

        mNoDataText = (TextView) findViewById(R.id.no_data_text);
        mParentView = (PullToRefreshListView) findViewById(R.id.list_view);
        mParentView.setPullRefreshEnabled(true);
        mParentView.setPullLoadEnabled(true);
        mParentView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mParentView.setLastUpdatedLabel(DateUtil.getInstance()
                        .getToday("MM-dd HH:mm:ss"));
                // Pull-down restarts the current tab at page 1: the list is cleared here, and flag
                // -1 keeps initAllLayout from clearing it again while telling it to end the
                // pull-down animation.
                if (currentIndex == 0) {
                    pullFlag1 = -1;
                    pageNo1 = 1;
                    array1.clear();
                } else {
                    pullFlag2 = -1;
                    pageNo2 = 1;
                    array2.clear();
                }
                queryData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page only while pages remain; otherwise the pull
                // animation is ended here, because no response will arrive to end it.
                if (currentIndex == 0){
                    pullFlag1 = 1;
                    if (pageNo1 < maxPage1) {
                        pageNo1 = pageNo1 + 1;
                        queryData(false);
                    } else {
                        PromptUtils.instance.displayToastString(
                                InspectorMessageActivity.this, false, "数据已全部加载完毕！");
                        mParentView.onPullUpRefreshComplete();
                    }
                } else {
                    pullFlag2 = 1;
                    if (pageNo2 < maxPage2) {
                        pageNo2 = pageNo2 + 1;
                        queryData(false);
                    } else {
                        PromptUtils.instance.displayToastString(
                                InspectorMessageActivity.this, false, "数据已全部加载完毕！");
                        mParentView.onPullUpRefreshComplete();
                    }
                }
            }
        });
        mListView = mParentView.getRefreshableView();
        mListView.setDivider(new ColorDrawable(Color.parseColor("#E7E7E8")));
        mListView.setDividerHeight(Level1Util.dip2px(this, 0.8f));
        mListView.setVerticalScrollBarEnabled(false);
        // The adapter is bound to showArray itself, which is why later code mutates that list and
        // then calls notifyDataSetChanged.
        mAdapter = new InspectorMessageAdapter(this, showArray);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The entity is cast to Serializable and handed to the detail screen under the key
                // data.
                bundle.putSerializable("data", (Serializable) showArray.get(position));
                forward(InspectorMessageActivity.this, bundle,
                        InspectorMessageDetailActivity.class, false, ANIM_TYPE.LEFT);
            }
        });
    }

    private void initParam() {
        mLayouts[0] = (LinearLayout) findViewById(R.id.layout1);
        mLayouts[1] = (LinearLayout) findViewById(R.id.layout2);
        // Both tabs share this activity as click listener; onClick tells them apart by comparing
        // the clicked view.
        mLayouts[0].setOnClickListener(this);
        mLayouts[1].setOnClickListener(this);

        mTexts[0] = (TextView) findViewById(R.id.text1);
        mTexts[1] = (TextView) findViewById(R.id.text2);

        mLines[0] = findViewById(R.id.line1);
        mLines[1] = findViewById(R.id.line2);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen reloads page 1 of both lists with flag 0, so each response
        // replaces its list instead of appending.
        pullFlag1 = 0;
        pullFlag2 = 0;
        pageNo1 = 1;
        pageNo2 = 1;
        // Both lists are requested together, and each returned Call is kept so initAllLayout can
        // route its response.
        calls[0] = queryData(visitTypes[0], "riverMessageInfo", 1);
        calls[1] = queryData(visitTypes[1], "sentRiverMessageList", 1);
    }

    /**
     * Requests the current tab's list using the page and flag already set by the caller;
     * needDialog picks the three-argument overload, otherwise the one given false and null, as the
     * pull handlers use.
     */
    private void queryData(boolean needDialog) {
        if (currentIndex == 1) {
            if (needDialog) {
                calls[1] = queryData(visitTypes[1], "sentRiverMessageList", 1);
            } else {
                calls[1] = queryData(visitTypes[1], "sentRiverMessageList", 1, false, null);
            }
        } else {
            if (needDialog) {
                calls[0] = queryData(visitTypes[0], "riverMessageInfo", 1);
            } else {
                calls[0] = queryData(visitTypes[0], "riverMessageInfo", 1, false, null);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 加载菜单资源 xml
        getMenuInflater().inflate(R.menu.menu_message_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected menu item opens the create-message screen.
        forward(this, null, InspectorMessageCreateActivity.class, false, ANIM_TYPE.LEFT);
        return true;
    }

    @Override
    public void onClick(View view) {
        // Both tabs are reset to unselected before the tapped one is highlighted.
        for (int i = 0; i < mLayouts.length; i++) {
            mTexts[i].setTextColor(Color.parseColor("#999999"));
            mLines[i].setVisibility(View.INVISIBLE);
        }
        // Switching tabs refills showArray from the chosen tab's cached list without any network
        // request.
        showArray.clear();
        if (view.equals(mLayouts[0])) {
            currentIndex = 0;
            mTexts[0].setTextColor(Color.parseColor("#3083F5"));
            mLines[0].setVisibility(View.VISIBLE);

            showArray.addAll(array1);
        } else if (view.equals(mLayouts[1])) {
            currentIndex = 1;
            mTexts[1].setTextColor(Color.parseColor("#3083F5"));
            mLines[1].setVisibility(View.VISIBLE);

            showArray.addAll(array2);
        }
        mAdapter.notifyDataSetChanged();
        // An empty list hides the list view and shows the no-data text instead.
        if (showArray.size() == 0) {
            mNoDataText.setVisibility(View.VISIBLE);
            mParentView.setVisibility(View.GONE);
        } else {
            mNoDataText.setVisibility(View.GONE);
            mParentView.setVisibility(View.VISIBLE);
        }
        // Jumps to the top at once, then posts a smooth scroll so it runs after the list has taken
        // in the new data.
        mListView.setSelection(0);
        mListView.post(new Runnable() {
            @Override
            public void run() {
                // 滚动到ListView第一项
                mListView.smoothScrollToPosition(0);
            }
        });
    }


    @Override
    protected void getBundles(Bundle bundle) {

    }

    @Override
    protected void addParamObject(JSONObject paramObject) throws JSONException {
        // Received-list requests send pageNo1 with the user as userId; any other visitType sends
        // pageNo2 with the user as sendUser. Every request asks for 20 rows per page.
        if (paramObject.optString("visitType").equals(visitTypes[0])) {
            paramObject.put("pageNo", pageNo1);
            paramObject.put("userId", gf.getUserId());
        } else {
            paramObject.put("pageNo", pageNo2);
            paramObject.put("sendUser", gf.getUserId());
        }
        paramObject.put("pageSize", 20);
    }

    @Override
    protected void initAllLayout(JSONObject result, Call call) throws Exception {
        // 消除掉刷新等控件的状态
        switch (call == calls[0] ? 0 : 1) {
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
            default:
                break;
        }

        // pages sets the count used by pull-up and defaults to 0, so no further page loads; only a
        // plain request (flag 0) clears the list, since a refresh has already cleared it and a
        // load-more must append.
        if (call == calls[0]) {
            maxPage1 = result.optInt("pages", 0);
            if (pullFlag1 == 0) this.array1.clear();
        } else {
            maxPage2 = result.optInt("pages", 0);
            if (pullFlag2 == 0) array2.clear();
        }

        // 解析最新列表
        JSONArray jarray = result.optJSONArray("datas");
        for (int i = 0; i < jarray.length(); i++) {
            JSONObject object = jarray.optJSONObject(i);
            MessageEntity entity = new MessageEntity();
            entity.setMessageId(object.optString("messageId"));
            entity.setMessageType(object.optString("messageType"));
            entity.setUserId(object.optString("userId"));
            entity.setSendUserId(object.optString("sendUser"));
            entity.setSendUserName(object.optString("sendUserName"));
            entity.setContent(object.optString("content"));
            String isRead = object.optString("isRead");
            // Any isRead value other than the string 0, including a missing field that optString
            // returns as empty, marks the message as read.
            entity.setRead(!isRead.equals("0"));
            entity.setDate(object.optString("createTime"));
            entity.setAddress(object.optString("addr"));
            entity.setId(object.optString("id"));

            JSONArray jarray1 = object.optJSONArray("fileInfos");
            List<ImageEntity> imagesarray = new ArrayList<>();
            // Only attachments whose fileOnlinePath starts with http are kept, and that URL also
            // serves as the thumbnail path; a row without fileInfos gets an empty list, never
            // null.
            if (jarray1 != null && jarray1.length() > 0) {
                for (int j = 0; j < jarray1.length(); j++) {
                    JSONObject object1 = jarray1.optJSONObject(j);
                    ImageEntity imageEntity = new ImageEntity();
                    imageEntity.setRemotePath(object1.optString("fileOnlinePath"));
                    if (imageEntity.getRemotePath().startsWith("http")) {
                        imageEntity.setThumbPath(imageEntity.getRemotePath());
                        imagesarray.add(imageEntity);
                    }
                }
            }
            entity.setImageArray(imagesarray);
            if (call == calls[0]) {
                array1.add(entity);
            } else {
                array2.add(entity);
            }
        }
        // The shown list is rebuilt from the selected tab even when the response was for the other
        // tab, so a load of the hidden list leaves the screen unchanged.
        showArray.clear();
        if (currentIndex == 0) {
            showArray.addAll(array1);
        } else {
            showArray.addAll(array2);
        }
        mAdapter.notifyDataSetChanged();
        if (showArray.size() == 0) {
            mNoDataText.setVisibility(View.VISIBLE);
            mParentView.setVisibility(View.GONE);
        } else {
            mNoDataText.setVisibility(View.GONE);
            mParentView.setVisibility(View.VISIBLE);
        }
    }
}
