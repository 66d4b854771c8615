/*
 * Shows river inspection events split across four status tabs. Each tab has its own cached list,
 * page counter, pull state and latest request, all held in parallel arrays indexed 0 to 3. Every
 * tab is requested when the screen resumes. addParamObject completes each request body by mapping
 * the request's visitType to that tab's status and page number. Responses come back through
 * initAllLayout, which finds the tab by matching the returned Call against the stored ones,
 * replaces or appends that tab's rows, and then copies the selected tab's rows into the list the
 * adapter shows. Tab clicks only swap cached lists, while pulling down reloads page 1 and pulling
 * up fetches the next page of the selected tab.
 */
package com.welvitor.ui.work.complaint;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.welvitor.ui.work.complaint.adapter.ComplaintAdapter;
import com.welvitor.ui.work.complaint.entity.ComplaintDealUserEntity;
import com.welvitor.ui.work.complaint.entity.ComplaintEntity;
import com.welvitor.ui.work.complaint.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*河道督查列表界面*/
public class EventListActivity extends BaseActivity implements View.OnClickListener {
    private TextView mSearchText;
    /**
     * Header, label and underline views for the four tabs; a tab's index here is the same index
     * used by every per-tab array below.
     */
    private LinearLayout[] mLayouts = new LinearLayout[4];
    private TextView[] mTexts = new TextView[4];
    private View[] mLines = new View[4];
    private TextView mNoDataText;
    private PullToRefreshListView mParentView;
    private ListView mListView;
    private ComplaintAdapter mAdapter;
    private int currentIndex = 0;
    /**
     * The visitType sent with each tab's request; addParamObject turns positions 0 to 3 into
     * status "1" to "4".
     */
    private String[] visitTypes = {"item1", "item2", "item3", "item4"};
    /**
     * Latest request of each tab. initAllLayout compares the returned Call by reference against
     * these to learn which tab a response belongs to. A newer request for a tab overwrites the
     * older one here, so the older response then matches no tab and changes no tab's list.
     */
    private Call[] calls = new Call[4];
    /**
     * Page to ask for next in each tab, sent as pageNo; set back to 1 on later resumes and on
     * pull-down, raised by one on pull-up.
     */
    private int[] pageNos = {1, 1, 1, 1};
    /**
     * Page count last reported for each tab ("pages", default 1). It stays 0 until a tab's first
     * response, so a pull-up before then finds 1 < 0 false and only shows the all-loaded toast.
     */
    private int[] maxPages = new int[4];
    /**
     * Also decides in initAllLayout whether a response replaces (0) or is appended to the tab's
     * rows; it goes back to 0 only when the screen resumes after the first time.
     */
    private int[] pullFlags = {0, 0, 0, 0};//0-->非拉动刷新 -1-->下拉 1-->上拉
    /**
     * One cached row list per tab, created in getBundles; pull-down clears a tab's list before
     * asking again, and initAllLayout adds parsed rows to it.
     */
    private List<List<ComplaintEntity>> allArrays = new ArrayList<>();
    /**
     * Rows given to the adapter; this list is only cleared and refilled from allArrays, never
     * reassigned.
     */
    private List<ComplaintEntity> showDataArray = new ArrayList<>();
    private boolean isFirstCome = true;//是否第一次进入该界面
    /**
     * Both flags are set in getBundles and stay false when there is no bundle, no matching
     * permission entry or bad JSON.
     */
    private boolean canAdd = false;//是否可以新增
    private boolean canReview = false;//是否可以审核
    /**
     * Reads permissions from the "authData" extra, a JSON array of objects. An entry with
     * permissionLimit "ADD_EVENT" and limitLevel "1" enables adding, and one with "REVIEW_EVENT"
     * and limitLevel "1" enables review. Any other key or level leaves the flags unchanged.
     */
    @Override
    protected void getBundles(Bundle bundle) {
        if (bundle != null) {
            String authData = bundle.getString("authData");
            if (!TextUtils.isEmpty(authData)) {
                try {
                    JSONArray array = new JSONArray(authData);
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            String permissionLimit = object.optString("permissionLimit");
                            if (permissionLimit.equals("ADD_EVENT")) {
                                String limitLevel = object.optString("limitLevel");
                                if (limitLevel.equals("1")) {
                                    canAdd = true;
                                }
                            } else if (permissionLimit.equals("REVIEW_EVENT")) {
                                String limitLevel = object.optString("limitLevel");
                                if (limitLevel.equals("1")) {
                                    canReview = true;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // These run whether or not permissions parsed, because every later step calls
        // allArrays.get with 0 to 3 and needs a list per tab.
        allArrays.add(new ArrayList<ComplaintEntity>());
        allArrays.add(new ArrayList<ComplaintEntity>());
        allArrays.add(new ArrayList<ComplaintEntity>());
        allArrays.add(new ArrayList<ComplaintEntity>());
    }

    @Override
    protected void initView(FrameLayout baseContainer) {
        mTitleTv.setText("河道督查");
        View.inflate(this, R.layout.activity_event_list, baseContainer);
        // Must follow the inflate above, since it looks views up by id in that layout.
        initParam();
    }

    /**
     * Returning false keeps the options menu hidden, so the add entry appears only for users
     * granted ADD_EVENT.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) { // 选项菜单方法, 菜单创建时被调用
        if (!canAdd) {
            return false;
        } else {
            getMenuInflater().inflate(R.menu.menu_add, menu);
            return true;
        }
    }

    /**
     * Any item opens the add screen, as menu_add is the only menu this class inflates.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) { // 选项菜单方法，菜单被点击的时候调用
        forward(this, null, QuestionAddQHActivity.class, false, ANIM_TYPE.LEFT);
        return true;
    }

    /**
     * The first resume loads all four tabs. Each later resume, such as when coming back from
     * another screen, resets pull flags to 0 and pages to 1, so each response replaces its tab's
     * rows with page 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstCome) {
            // Each Call is kept so its response can be traced back to this tab.
            calls[0] = queryData(visitTypes[0], "eventList", 1);
            calls[1] = queryData(visitTypes[1], "eventList", 1);
            calls[2] = queryData(visitTypes[2], "eventList", 1);
            calls[3] = queryData(visitTypes[3], "eventList", 1);
            isFirstCome = false;
        } else {
            pullFlags = new int[]{0, 0, 0, 0};
            pageNos = new int[]{1, 1, 1, 1};
            calls[0] = queryData(visitTypes[0], "eventList", 1, false, null);
            calls[1] = queryData(visitTypes[1], "eventList", 1, false, null);
            calls[2] = queryData(visitTypes[2], "eventList", 1, false, null);
            calls[3] = queryData(visitTypes[3], "eventList", 1, false, null);
        }
    }

    /**
     * Re-requests only the selected tab. The pageNo in the body is set from pageNos[currentIndex]
     * in addParamObject, so callers adjust pageNos before calling this.
     */
    private void queryData() {
        if (currentIndex == 0) {
            calls[0] = queryData(visitTypes[0], "eventList", 1, false, null);
        } else if (currentIndex == 1) {
            calls[1] = queryData(visitTypes[1], "eventList", 1, false, null);
        } else if (currentIndex == 2) {
            calls[2] = queryData(visitTypes[2], "eventList", 1, false, null);
        } else if (currentIndex == 3) {
            calls[3] = queryData(visitTypes[3], "eventList", 1, false, null);
        }
    }

    private void initParam() {
        //初始化控件参数
        mSearchText = (TextView) this.findViewById(R.id.search_text);
        mSearchText.setOnClickListener(this);

        mLayouts[0] = (LinearLayout) this.findViewById(R.id.layout1);
        mLayouts[1] = (LinearLayout) this.findViewById(R.id.layout2);
        mLayouts[2] = (LinearLayout) this.findViewById(R.id.layout3);
        mLayouts[3] = (LinearLayout) this.findViewById(R.id.layout4);
        mLayouts[0].setOnClickListener(this);
        mLayouts[1].setOnClickListener(this);
        mLayouts[2].setOnClickListener(this);
        mLayouts[3].setOnClickListener(this);

        mTexts[0] = (TextView) this.findViewById(R.id.text1);
        mTexts[1] = (TextView) this.findViewById(R.id.text2);
        mTexts[2] = (TextView) this.findViewById(R.id.text3);
        mTexts[3] = (TextView) this.findViewById(R.id.text4);

        mLines[0] = (View) this.findViewById(R.id.line1);
        mLines[1] = (View) this.findViewById(R.id.line2);
        mLines[2] = (View) this.findViewById(R.id.line3);
        mLines[3] = (View) this.findViewById(R.id.line4);

        mNoDataText = (TextView) this.findViewById(R.id.no_data_text);

        mParentView = (PullToRefreshListView) this.findViewById(R.id.list_view);
        // Pull-down reloads the selected tab and pull-up loads its next page.
        mParentView.setPullRefreshEnabled(true);
        mParentView.setPullLoadEnabled(true);
        mParentView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mParentView.setLastUpdatedLabel(DateUtil.getInstance().getToday("MM-dd HH:mm:ss"));
                // Flag -1 tells initAllLayout which animation to end. The tab's rows are emptied
                // here first, so the page-1 rows the response appends do not land after old ones.
                pullFlags[currentIndex] = -1;
                pageNos[currentIndex] = 1;
                allArrays.get(currentIndex).clear();
                queryData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullFlags[currentIndex] = 1;
                // Example: with pageNos 2 and maxPages 3, page 3 is requested; at page 3 the check
                // fails and the toast is shown instead.
                if (pageNos[currentIndex] < maxPages[currentIndex]) {
                    pageNos[currentIndex]++;
                    queryData();
                } else {
                    PromptUtils.instance.displayToastString(EventListActivity.this, false, "数据已全部加载完毕！");
                    // The animation is ended here because no request is made that would end it in
                    // initAllLayout.
                    mParentView.onPullUpRefreshComplete();
                }
            }
        });
        mListView = mParentView.getRefreshableView();
        mListView.setDivider(new ColorDrawable(Color.parseColor("#E9E9E9"))); // 设置分隔线颜色
        mListView.setDividerHeight(Level1Util.dip2px(this, 1)); // 设置分割线的高度
        mListView.setVerticalScrollBarEnabled(false);//隐藏滚动条
        mAdapter = new ComplaintAdapter(this, showDataArray);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //进入详情界面
                ComplaintEntity entity = showDataArray.get(position);
                // The detail screen gets the event id and the review permission read in
                // getBundles.
                Bundle bundle = new Bundle();
                bundle.putString("complaintEventId", entity.getId());
                bundle.putBoolean("canReview", canReview);
                forward(EventListActivity.this, bundle, EventDetailActivity.class, false, ANIM_TYPE.LEFT);
            }
        });
    }

    /**
     * Only the search box and the four tab headers are given this listener, so any other view
     * means a tab header.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(mSearchText)) {
            Bundle bundle = new Bundle();
            //isComplaint为true表示进入的河道投诉的查询界面，为false表示进入的河道督查的查询界面
            bundle.putBoolean("isComplaint", false);
            forward(this, bundle, ComplaintSearchActivity.class, false, ANIM_TYPE.LEFT);
        } else {
            //初始化控件状态
            for (int i = 0; i < mLayouts.length; i++) {
                mTexts[i].setTextColor(Color.parseColor("#999999"));
                mLines[i].setVisibility(View.INVISIBLE);
            }
            // A tab switch makes no request: it shows the tab's cached rows, which may be empty
            // until that tab's response arrives.
            showDataArray.clear();
            //设置当前状态选中
            if (v.equals(mLayouts[0])) {
                currentIndex = 0;
                mTexts[0].setTextColor(Color.parseColor("#3083F5"));
                mLines[0].setVisibility(View.VISIBLE);
                showDataArray.addAll(allArrays.get(0));
            } else if (v.equals(mLayouts[1])) {
                currentIndex = 1;
                mTexts[1].setTextColor(Color.parseColor("#3083F5"));
                mLines[1].setVisibility(View.VISIBLE);
                showDataArray.addAll(allArrays.get(1));
            } else if (v.equals(mLayouts[2])) {
                currentIndex = 2;
                mTexts[2].setTextColor(Color.parseColor("#3083F5"));
                mLines[2].setVisibility(View.VISIBLE);
                showDataArray.addAll(allArrays.get(2));
            } else if (v.equals(mLayouts[3])) {
                currentIndex = 3;
                mTexts[3].setTextColor(Color.parseColor("#3083F5"));
                mLines[3].setVisibility(View.VISIBLE);
                showDataArray.addAll(allArrays.get(3));
            }
            mAdapter.notifyDataSetChanged();
            // With no rows, the empty-state text takes the list's place, the same rule
            // initAllLayout applies after a response.
            if (showDataArray.size() == 0) {
                mNoDataText.setVisibility(View.VISIBLE);
                mParentView.setVisibility(View.GONE);
            } else {
                mNoDataText.setVisibility(View.GONE);
                mParentView.setVisibility(View.VISIBLE);
            }
            // setSelection jumps to the top at once; the posted smooth scroll runs after the
            // current UI work, once the new rows are in place.
            mListView.setSelection(0);//滑动到顶部
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * Completes each outgoing request body with the user, user type and organisation from gf and
     * 20 rows per page, then picks the tab by the visitType read from the json. Example: visitType
     * "item2" sends pageNo pageNos[1] and status "2". Any value other than the first three,
     * including a missing one, falls through to the fourth tab with status "4".
     */
    @Override
    protected void addParamObject(JSONObject json) throws JSONException {
        json.put("userId", gf.getUserId());
        json.put("userType", gf.getUserType());
        json.put("orgId", gf.getOrgId());
        json.put("pageSize", 20);
        String visitType = json.optString("visitType");
        if (visitType.equals(visitTypes[0])) {
            json.put("pageNo", pageNos[0]);
            json.put("status", "1");
        } else if (visitType.equals(visitTypes[1])) {
            json.put("pageNo", pageNos[1]);
            json.put("status", "2");
        } else if (visitType.equals(visitTypes[2])) {
            json.put("pageNo", pageNos[2]);
            json.put("status", "3");
        } else {
            json.put("pageNo", pageNos[3]);
            json.put("status", "4");
        }
    }

    /**
     * Handles each response: finds the tab, stops its pull animation, updates that tab's rows and
     * page count, and then refreshes the display.
     */
    @Override
    protected void initAllLayout(JSONObject result, Call call) throws Exception {
        //刷新控件状态
        int callIndex = currentIndex;
        // Matches the Call by reference; when nothing matches, the selected tab's pull flag is
        // used to end the animation.
        for (int i = 0; i < calls.length; i++) {
            if (call == calls[i]) {
                callIndex = i;
            }
        }
        // Ends whichever pull started the request; flag 0 is a screen-driven load with no
        // animation to end.
        if (pullFlags[callIndex] == -1) {
            mParentView.onPullDownRefreshComplete();
        } else if (pullFlags[callIndex] == 1) {
            mParentView.onPullUpRefreshComplete();
        }
        JSONArray array = result.optJSONArray("datas");
        // Flag 0 means a fresh load, so old rows are dropped. For pull-down the rows were already
        // cleared, and for pull-up the new page goes after the rows already held.
        if (call == calls[0]) {
            if (pullFlags[0] == 0) {
                allArrays.get(0).clear();
            }
            // A missing "pages" counts as 1, so pull-up then stops after the first page.
            maxPages[0] = result.optInt("pages", 1);
            parseComplaintData(array, allArrays.get(0));
        } else if (call == calls[1]) {
            if (pullFlags[1] == 0) {
                allArrays.get(1).clear();
            }
            maxPages[1] = result.optInt("pages", 1);
            parseComplaintData(array, allArrays.get(1));
        } else if (call == calls[2]) {
            if (pullFlags[2] == 0) {
                allArrays.get(2).clear();
            }
            maxPages[2] = result.optInt("pages", 1);
            parseComplaintData(array, allArrays.get(2));
        } else if (call == calls[3]) {
            if (pullFlags[3] == 0) {
                allArrays.get(3).clear();
            }
            maxPages[3] = result.optInt("pages", 1);
            parseComplaintData(array, allArrays.get(3));
        }
        // The display is rebuilt from the selected tab rather than the one answered, so a response
        // for a hidden tab only fills its cache.
        showDataArray.clear();
        showDataArray.addAll(allArrays.get(currentIndex));
        mAdapter.notifyDataSetChanged();
        if (showDataArray.size() == 0) {
            mNoDataText.setVisibility(View.VISIBLE);
            mParentView.setVisibility(View.GONE);
        } else {
            mNoDataText.setVisibility(View.GONE);
            mParentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns each item of the "datas" array into a ComplaintEntity and appends it to the given list
     * without clearing it. optString yields an empty string for missing keys, and optDouble yields
     * NaN for a missing tLat or tLng.
     */
    private void parseComplaintData(JSONArray array, List<ComplaintEntity> list) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            ComplaintEntity entity = new ComplaintEntity();
            entity.setId(object.optString("complaintEventId"));
            entity.setRiverId(object.optString("subRiverId"));
            // An empty or missing river name is stored as "未填写".
            if (TextUtils.isEmpty(object.optString("riverName"))) {
                entity.setRiverName("未填写");
            } else {
                entity.setRiverName(object.optString("riverName"));
            }
            entity.setContent(object.optString("content"));
            entity.setDescStr(object.optString("desc"));
            entity.setComplaintDate(object.optString("complaintDate"));
            entity.setLat(object.optDouble("tLat"));//纬度
            entity.setLng(object.optDouble("tLng"));//经度
            entity.setAddress(object.optString("addr"));
            entity.setTel(object.optString("tel"));
            entity.setUserName(object.optString("userName"));
            entity.setUserId(object.optString("userId"));
            entity.setStatus(object.optString("status"));
            entity.setComplaintSource(object.optString("complaintSource"));

            // Attachments are kept only when their path starts with "http", so "https" passes too,
            // and the same path serves as the thumbnail.
            JSONArray complaintFileArray = object.optJSONArray("complaintFile");
            List<ImageEntity> complaintFileList = new ArrayList<>();
            if (complaintFileArray != null && complaintFileArray.length() > 0) {
                for (int j = 0; j < complaintFileArray.length(); j++) {
                    JSONObject fileObject = complaintFileArray.optJSONObject(j);
                    ImageEntity fileEntity = new ImageEntity();
                    fileEntity.setRemotePath(fileObject.optString("fileOnlinePath"));
                    if (fileEntity.getRemotePath().startsWith("http")) {
                        //仅保留http开头的在线图片
                        fileEntity.setThumbPath(fileEntity.getRemotePath());
                        complaintFileList.add(fileEntity);
                    }
                }
            }
            entity.setComplaintImageArray(complaintFileList);
            //督查
            JSONArray dealComplaintInfoArray = object.optJSONArray("dealComplaintInfo");
            List<ComplaintDealUserEntity> dealComplaintInfoList = new ArrayList<>();
            if (dealComplaintInfoArray != null && dealComplaintInfoArray.length() > 0) {
                for (int j = 0; j < dealComplaintInfoArray.length(); j++) {
                    JSONObject dealObject = dealComplaintInfoArray.optJSONObject(j);
                    ComplaintDealUserEntity userEntity = new ComplaintDealUserEntity();
                    userEntity.setDealEventId(dealObject.optString("dealEventId"));
                    userEntity.setDealUserId(dealObject.optString("userId"));
                    userEntity.setDealUserName(dealObject.optString("userName"));
                    userEntity.setAppointUserId(dealObject.optString("appointUserId"));
                    userEntity.setAppointUserName(dealObject.optString("appointUserName"));
                    userEntity.setDealStatus(dealObject.optString("status"));
                    userEntity.setDealDate(dealObject.optString("dealDate"));
                    userEntity.setDealTel(dealObject.optString("tel"));
                    userEntity.setResult(dealObject.optString("result"));
                    //督查情况附件
                    JSONArray dealFileArray = dealObject.optJSONArray("dealFile");
                    List<ImageEntity> dealFileList = new ArrayList<>();
                    if (dealFileArray != null && dealFileArray.length() > 0) {
                        for (int k = 0; k < dealFileArray.length(); k++) {
                            JSONObject dealFileObject = dealFileArray.optJSONObject(k);
                            ImageEntity fileEntity = new ImageEntity();
                            fileEntity.setRemotePath(dealFileObject.optString("fileOnlinePath"));
                            if (fileEntity.getRemotePath().startsWith("http")) {
                                //仅保留http开头的在线图片
                                fileEntity.setThumbPath(fileEntity.getRemotePath());
                                dealFileList.add(fileEntity);
                            }
                        }
                    }
                    userEntity.setDealImageArray(dealFileList);
                    dealComplaintInfoList.add(userEntity);
                }
            }
            entity.setDealUserArray(dealComplaintInfoList);
            // The entity is added only after its images and handling records are set.
            list.add(entity);
        }
    }
}
