/*
 * Searches complaint or event records by river name text, a date range and optionally one
 * submitter, and shows them in a paged pull-to-refresh list. Every trigger (text edit, date pick,
 * pull, submitter tap, menu item, resume) sets pullFlag and pageNo and then calls queryData.
 * addParamObject builds the request fields from that state, and initAllLayout takes the JSON
 * reply, using pullFlag to decide whether to clear the list. parseComplaintData then appends
 * entities to showDataArray, the same list the adapter holds. isComplaint, read from the bundle,
 * chooses the title, endpoint, request fields and detail screen.
 */
package com.welvitor.ui.work.complaint;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.pullrefresh.PullToRefreshBase;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.level1.radiobutton.DateUI;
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

/**
 * @className ComplaintSearchActivity.java
 * @description 投诉搜索界面
 */
public class ComplaintSearchActivity extends BaseActivity {

    private EditText mEditText;
    private LinearLayout mStartLayout,mEndLayout;
    private PullToRefreshListView mParentView;
    private ListView mListView;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never replaced;
     * the adapter sees changes after notifyDataSetChanged.
     */
    private List<ComplaintEntity> showDataArray;
    private ComplaintAdapter mAdapter;
    /**
     * Kept from onCreateOptionsMenu so the submitter click handler can show the clear-filter item
     * later.
     */
    private Menu mMenu;

    private boolean isComplaint = true;
    /**
     * All four dates are yyyyMMdd strings; minDate and maxDate bound both pickers, and startDate
     * and endDate go into every request.
     */
    private String startDate,endDate,minDate,maxDate,riverName;
    /**
     * pullFlag -1 means reload from page 1 and end the pull-down animation, 1 means append the
     * next page, and 0 means a quiet reload that also clears the list; maxPage is the page count
     * from the last reply.
     */
    private int maxPage,pullFlag,pageNo;

    /**
     * When isQuerySubmitter is true, requests are narrowed to records from submitterId.
     */
    private String submitterId;
    private boolean isQuerySubmitter;


    public ComplaintSearchActivity(){
        // An empty riverName makes the first request send no text filter.
        riverName = "";
        showDataArray = new ArrayList<>();
        pullFlag = 0;
        pageNo = 1;
        isQuerySubmitter = false;
    }

    @Override
    protected void getBundles(Bundle bundle) {
        // Today becomes both the picker ceiling and the default end, and the start comes from
        // getLastMonthDate applied to today.
        maxDate = DateUtil.getInstance().getToday("yyyyMMdd");
        endDate = maxDate;
        startDate = DateUtil.getInstance().getLastMonthDate(maxDate, "yyyyMMdd");
        minDate = "20170101";
        // Defaults to complaint mode when the key is absent.
        isComplaint = bundle.getBoolean("isComplaint",true);
    }

    @Override
    protected void initView(FrameLayout contentLayout) {
        if(isComplaint){
            mTitleTv.setText("投诉搜索");
        }
        else{
            mTitleTv.setText("事件搜索");
        }

        // The layout must be inflated before initParam and initDateView look up views inside it.
        View.inflate(this, R.layout.activity_complaint_search, contentLayout);
        initParam();
        initDateView(true);
        initDateView(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_all_text, menu);
        // The item stays hidden until a submitter filter is applied.
        menu.findItem(R.id.all).setVisible(false);
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The item id is not checked, so selecting any item drops the submitter filter, hides that
        // item and reloads page 1.
        isQuerySubmitter = false;
        item.setVisible(false);
        pullFlag = -1;
        pageNo = 1;
        queryData(false);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen reloads page 1 quietly; pullFlag 0 makes initAllLayout clear
        // the old rows first.
        pullFlag = 0;
        pageNo = 1;
        queryData(true);
    }

    private void initParam()
    {
        mEditText = (EditText)findViewById(R.id.edit);
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts at page 1 with the trimmed text, so each keystroke sends its
                // own request.
                pullFlag = -1;
                pageNo = 1;
                riverName = mEditText.getText().toString().trim();
                queryData(false);
            }
        });

        mStartLayout = (LinearLayout) findViewById(R.id.start_layout);
        mEndLayout = (LinearLayout) findViewById(R.id.end_layout);

        mParentView = (PullToRefreshListView) findViewById(R.id.list_view);
        mParentView.setPullRefreshEnabled(true);
        mParentView.setPullLoadEnabled(true);
        mParentView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                mParentView.setLastUpdatedLabel(DateUtil.getInstance().getToday("MM-dd HH:mm:ss"));
                pullFlag = -1;
                pageNo = 1;
                queryData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Load-more only fetches while pages remain. For example, with maxPage 3 and
                // pageNo 3, no request is sent; a toast is shown and the pull-up animation is
                // ended here, since initAllLayout will not run.
                pullFlag = 1;
                if (pageNo < maxPage)
                {
                    pageNo += 1;
                    queryData(false);

                } else
                {
                    PromptUtils.instance.displayToastString(ComplaintSearchActivity.this, false, "数据已全部加载完毕！");
                    mParentView.onPullUpRefreshComplete();
                }
            }
        });

        mListView = mParentView.getRefreshableView();

        mListView.setDivider(getResources().getDrawable(R.drawable.complaint_list_divider));// 设置分隔栏
        // Rows are separated by a 15dp gap using the list divider drawable.
        mListView.setDividerHeight(Level1Util.dip2px(this, 15));
        mListView.setVerticalScrollBarEnabled(false);

        // The adapter gets the same list object that parseComplaintData fills.
        mAdapter = new ComplaintAdapter(this, showDataArray);
        mListView.setAdapter(mAdapter);

        mAdapter.setOnCommitUserClickListener(new ComplaintAdapter.OnCommitUserClickListener() {
            @Override
            public void onClick(int position) {
                // Tapping a row's submitter filters the results to that user's records. It also
                // shows the menu item that clears the filter and reloads from page 1.
                ComplaintEntity entity = showDataArray.get(position);
                submitterId = entity.getUserId();
                isQuerySubmitter = true;
                mMenu.findItem(R.id.all).setVisible(true);

                pullFlag = - 1;// 下拉刷新
                pageNo = 1;
                queryData(false);
            }
        });


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                // The position is used directly as an index into showDataArray. The event detail
                // screen is the default and is swapped for the complaint screen in complaint mode,
                // and isFromSearch tells the target where it was opened from.
                ComplaintEntity entity = showDataArray.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("complaintEventId", entity.getId());
                Class<?> mClass = EventDetailActivity.class;
                bundle.putBoolean("isFromSearch",true);
                if(isComplaint)
                    mClass = ComplaintDetailActivity.class;

                forward(ComplaintSearchActivity.this, bundle, mClass, false, ANIM_TYPE.LEFT);
            }
        });

    }

    private void queryData(boolean isSilent){
        if(isComplaint){
            // The silent path uses the three-argument queryData, while user-driven loads pass the
            // extra false and null arguments; the endpoint depends on isComplaint.
            if(isSilent){
                queryData("", "ignoreToken/complaintList", 1);
            }
            else{
                queryData("", "ignoreToken/complaintList", 1,false,null);
            }
        }
        else{
            if(isSilent){
                queryData("", "eventList", 1);
            }
            else{
                queryData("", "eventList", 1,false,null);
            }
        }
    }

    @Override
    protected void addParamObject(JSONObject paramObj) throws JSONException {
        // Page size is fixed at 20, and dates are converted from yyyyMMdd to yyyy-MM-dd, so
        // minDate 20170101 would be sent as 2017-01-01.
        paramObj.put("status","");
        paramObj.put("pageSize", 20);
        paramObj.put("pageNo", pageNo);
        paramObj.put("riverName", riverName);
        paramObj.put("startTime", DateUtil.getInstance().convertDay_Type(startDate,"yyyyMMdd","yyyy-MM-dd"));
        paramObj.put("endTime", DateUtil.getInstance().convertDay_Type(endDate,"yyyyMMdd","yyyy-MM-dd"));
        // The key userId means different things by mode. For complaints it carries the chosen
        // submitter and the current user goes in userChiefId. For events it carries the current
        // user and the submitter goes in submitterId.
        if(isComplaint){
            paramObj.put("userChiefId", gf.getUserId());
            if(isQuerySubmitter){
                paramObj.put("userId", submitterId);
            }
        }
        else{
            paramObj.put("userId", gf.getUserId());
            paramObj.put("userType", gf.getUserType());
            paramObj.put("orgId", gf.getOrgId());
            if(isQuerySubmitter){
                paramObj.put("submitterId",submitterId);
            }
        }
    }

    @Override
    protected void initAllLayout(JSONObject jsonObj, Call call)
            throws Exception
    {
        // Pull-down and quiet reloads clear the rows before parsing, while a pull-up keeps them so
        // the new page is appended after them.
        if (pullFlag == -1)
        {
            mParentView.onPullDownRefreshComplete();
            showDataArray.clear();
        } else if (pullFlag == 1)
        {
            mParentView.onPullUpRefreshComplete();
        } else
        {
            showDataArray.clear();
        }

        // If the reply lacks "pages", one page is assumed, which disables further load-more.
        maxPage = jsonObj.optInt("pages", 1);

        // May be null; parseComplaintData then adds nothing but still refreshes the list.
        JSONArray dataArray = jsonObj.optJSONArray("datas");

        parseComplaintData(dataArray);
    }

    private void parseComplaintData(JSONArray array){
        // The null check sits in the loop condition, so a missing array gives zero iterations
        // while notify and scroll still run.
        for(int index = 0;array != null && index < array.length();index++){
            JSONObject jsonObject = array.optJSONObject(index);
            ComplaintEntity entity = new ComplaintEntity();
            entity.setId(jsonObject.optString("complaintEventId"));
            entity.setRiverId(jsonObject.optString("subRiverId"));
            // A blank river name is replaced by a placeholder string so the row never shows an
            // empty name.
            if(TextUtils.isEmpty(jsonObject.optString("riverName"))){
                entity.setRiverName("未填写");
            }
            else{
                entity.setRiverName(jsonObject.optString("riverName"));
            }
            entity.setContent(jsonObject.optString("content"));
            entity.setDescStr(jsonObject.optString("desc"));
            entity.setComplaintDate(jsonObject.optString("complaintDate"));
            // optDouble gives NaN when a coordinate is missing.
            entity.setLat(jsonObject.optDouble("tLat"));
            entity.setLng(jsonObject.optDouble("tLng"));
            entity.setAddress(jsonObject.optString("addr"));
            entity.setTel(jsonObject.optString("tel"));
            entity.setUserName(jsonObject.optString("userName"));
            entity.setUserId(jsonObject.optString("userId"));
            entity.setStatus(jsonObject.optString("status"));

            JSONArray complaintFileArray = jsonObject.optJSONArray("complaintFile");
            List<ImageEntity> complaintImageArray = new ArrayList<>();
            if(complaintFileArray != null && complaintFileArray.length() > 0){
                for(int detailIndex = 0;detailIndex < complaintFileArray.length();detailIndex++){
                    JSONObject object = complaintFileArray.optJSONObject(detailIndex);
                    ImageEntity imageEntity = new ImageEntity();
                    imageEntity.setRemotePath(object.optString("fileOnlinePath"));
                    // Only file paths starting with "http" are kept, and the remote path doubles
                    // as the thumbnail; other entries are dropped.
                    if (imageEntity.getRemotePath().startsWith("http")) {
                        imageEntity.setThumbPath(imageEntity.getRemotePath());
                        complaintImageArray.add(imageEntity);
                    }
                }
            }
            entity.setComplaintImageArray(complaintImageArray);
            //被指派与处理部分
            JSONArray dealInfoArray = jsonObject.optJSONArray("dealComplaintInfo");
            // Each handling record becomes one ComplaintDealUserEntity with its own filtered image
            // list, built by the same "http" rule as the complaint images.
            List<ComplaintDealUserEntity> dealUserArray = new ArrayList<>();
            if(dealInfoArray != null && dealInfoArray.length() > 0){
                for(int detailIndex = 0;detailIndex < dealInfoArray.length();detailIndex++){
                    JSONObject object = dealInfoArray.optJSONObject(detailIndex);
                    ComplaintDealUserEntity dealUserEntity = new ComplaintDealUserEntity();
                    dealUserEntity.setDealEventId(object.optString("dealEventId"));
                    dealUserEntity.setDealUserId(object.optString("userId"));
                    dealUserEntity.setDealUserName(object.optString("userName"));
                    dealUserEntity.setAppointUserId(object.optString("appointUserId"));
                    dealUserEntity.setAppointUserName(object.optString("appointUserName"));
                    dealUserEntity.setDealStatus(object.optString("status"));
                    dealUserEntity.setDealDate(object.optString("dealDate"));
                    dealUserEntity.setDealTel(object.optString("tel"));
                    dealUserEntity.setResult(object.optString("result"));
                    JSONArray dealFileArray = object.optJSONArray("dealFile");
                    List<ImageEntity> dealImageArray = new ArrayList<>();
                    if(dealFileArray != null && dealFileArray.length() > 0){
                        for(int dealFileIndex = 0;dealFileIndex < dealFileArray.length();dealFileIndex++){
                            JSONObject dealFileObj = dealFileArray.optJSONObject(dealFileIndex);
                            ImageEntity imageEntity = new ImageEntity();
                            imageEntity.setRemotePath(dealFileObj.optString("fileOnlinePath"));
                            if (imageEntity.getRemotePath().startsWith("http")) {
                                imageEntity.setThumbPath(imageEntity.getRemotePath());
                                dealImageArray.add(imageEntity);
                            }
                        }
                    }
                    dealUserEntity.setDealImageArray(dealImageArray);
                    dealUserArray.add(dealUserEntity);
                }
            }
            entity.setDealUserArray(dealUserArray);

            showDataArray.add(entity);
        }
        // Runs once per reply, after all rows are added. The list then scrolls back to the first
        // row, including after an appended page.
        mAdapter.notifyDataSetChanged();
        mListView.smoothScrollToPosition(0);
    }

    private void initDateView(final boolean isStart){
        // Builds one date picker bounded by minDate and maxDate, seeded with the current start or
        // end, and installs it in the matching container.
        int dp_5 = Level1Util.dip2px(this, 5);

        final DateUI dateUi = new DateUI(this);
        dateUi.setMaxDate(maxDate);
        dateUi.setMinDate(minDate);
        if(isStart){
            dateUi.create(startDate);
        }
        else{
            dateUi.create(endDate);
        }
        dateUi.setTextSize(15);
        dateUi.setGravity(Gravity.CENTER);
        dateUi.setTextColor(Color.parseColor("#666666"));
        dateUi.setPadding(0, dp_5, 0, dp_5);

        dateUi.setOnSelectListener(new DateUI.OnSelectListener() {
            @Override
            public void OnSelected(String value) {
                // Eight-digit yyyyMMdd values sort numerically in date order, so integer
                // comparison decides whether the range stays valid; equal start and end are
                // accepted.
                int newValue = Integer.parseInt(value);
                if(isStart){
                    if(newValue <= Integer.parseInt(endDate)){
                        startDate = value;
                        pullFlag = -1;
                        pageNo = 1;
                        queryData(false);
                    }
                    else{
                        // A rejected pick restores the picker to the previous start and shows a
                        // toast, leaving the query unchanged.
                        dateUi.setTrueValue(startDate,false);
                        PromptUtils.instance.displayToastString(ComplaintSearchActivity.this,
                                false,"开始时间不能大于结束时间");
                    }

                }
                else{
                    if(newValue >= Integer.parseInt(startDate)){
                        endDate = value;
                        pullFlag = -1;
                        pageNo = 1;
                        queryData(false);
                    }
                    else{
                        // Likewise, an end earlier than the start is undone and no request is
                        // sent.
                        dateUi.setTrueValue(endDate,false);
                        PromptUtils.instance.displayToastString(ComplaintSearchActivity.this,
                                false,"结束时间不能小于开始时间");
                    }

                }
            }
        });
        if(isStart){
            // Clearing the container first means that calling this again replaces the picker
            // instead of adding a second one.
            mStartLayout.removeAllViews();
            mStartLayout.addView(dateUi,LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        else{
            mEndLayout.removeAllViews();
            mEndLayout.addView(dateUi,LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }
}
