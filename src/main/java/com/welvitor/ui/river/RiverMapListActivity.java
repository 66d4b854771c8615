/*
 * Lists nearby rivers page by page, with pull-down reload, pull-up loading of the next page, and a
 * button back to map mode. Each list request is stored in calls[0] so initAllLayout can recognise
 * its response by reference; a log request follows every loaded page. A filter popup built from
 * filtNames and filtCodes reloads page 1 for the chosen areaCode. pullFlag, pageNo and maxPage are
 * shared by the refresh listener, addParamObject and initAllLayout to pick the page and decide
 * whether datas is cleared.
 */
package com.welvitor.ui.river;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.level1.pullrefresh.PullToRefreshBase;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.home.RiverInfoActivity;
import com.welvitor.ui.river.adapter.RiverListAdapter;
import com.welvitor.ui.river.adapter.RiverMonitorFiltAdapter;
import com.welvitor.ui.river.entity.RiverEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近河道（列表模式）
 */
public class RiverMapListActivity extends BaseActivity implements View.OnClickListener{

    private ListView mListView;

    private PullToRefreshListView mParentView;

    private RiverListAdapter mAdapter;

    /**
     * Index 0 holds the latest river-list call and index 1 the area call; responses are routed by
     * reference, so a reply from a replaced older call matches neither.
     */
    private Call[] calls = new Call[2];

    /**
     * visitTypes[0] tags list requests so addParamObject adds paging and area parameters to them.
     */
    private String[] visitTypes = new String[]{"list","area"};

    /**
     * -1 after pull-down, 1 after pull-up, 0 before any pull; initAllLayout uses it to decide
     * whether to clear datas and which refresh indicator to stop.
     */
    private int pullFlag = 0 ;  //下拉、上拉标志

    private int pageSize = 40;

    private int pageNo = 1;

    /**
     * Taken from "lastPage" of each list response, defaulting to 1.
     */
    private int maxPage ;

    private List<RiverEntity> datas = new ArrayList<>();

    /**
     * Parallel arrays filled by parseFiltData, where index 0 is the "全部" entry with an empty code.
     */
    private String[] filtNames,filtCodes;

    private String areaCode;  //记录当前所选的地市区域

    private PopupWindow dropChoseWin;

    private String visitType_log = "log";

    @Override
    protected void getBundles(Bundle bundle) {
        // rptCode is set here and put into the bundle of every item click sent to
        // RiverInfoActivity.
        rptCode = "05";

        // Starts as the city from GlobalField; choosing an entry in the filter popup replaces it.
        areaCode = ((MainApplication)getApplication()).getGlobalField().getCityCode();
    }

    @Override
    protected void initView(FrameLayout mContentFrame) {
        mTitleTv.setText("附近河道");
        //切换
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setImageResource(R.drawable.river_map_switch_icon2);
        mRightButton.setOnClickListener(this);
        View mParentRoot = View.inflate(this, R.layout.activity_river_map_list,null);
        mContentFrame.addView(mParentRoot);

        mParentView = findViewById(R.id.list_view);
        mParentView.setPullRefreshEnabled(true);
        mParentView.setPullLoadEnabled(true);
        mListView = mParentView.getRefreshableView();
        mListView.setDividerHeight(0);
        mListView.setVerticalScrollBarEnabled(false);
        mAdapter = new RiverListAdapter(this,datas);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("rptCode",rptCode);
                RiverEntity entity = datas.get(position);
                String riverId = entity.getRiverId();
                bundle.putSerializable("river",entity);
                // Only entities with a riverId open the detail page; any other shows a toast
                // instead.
                if(!TextUtils.isEmpty(riverId)){
                    forward(RiverMapListActivity.this,bundle,RiverInfoActivity.class,false,ANIM_TYPE.LEFT);
                }else {
                    PromptUtils.instance.displayToastString(RiverMapListActivity.this,false,"无法获取该河道ID");
                }
            }
        });
        mParentView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets to page 1, but datas is cleared only when the response arrives,
                // so the old rows stay visible meanwhile.
                mParentView.setLastUpdatedLabel(DateUtil.getInstance().getToday("MM-dd HH:mm:ss"));
                pullFlag = -1;
                pageNo = 1;
                calls[0] = queryData(visitTypes[0],"user/nearRiverInfoList",1,false,null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullFlag = 1;
                // With maxPage 3, pulls move pageNo from 1 to 2 to 3; at 3 the toast appears
                // instead of a request.
                if(pageNo < maxPage){
                    pageNo++;
                    calls[0] = queryData(visitTypes[0],"user/nearRiverInfoList",1,false,null);
                }else {
                    PromptUtils.instance.displayToastString(RiverMapListActivity.this,false,"数据已全部加载完毕！");
                    // No response will arrive to close the pull-up footer, so it is closed here.
                    mParentView.onPullUpRefreshComplete();
                }
            }
        });
        //附近河道（列表数据）（河道信息列表数据）
        calls[0] = queryData(visitTypes[0],"user/nearRiverInfoList",1);
    }

    @Override
    public void onClick(View v) {
        if(v.equals(mRightButton)){  //切换到地图模式
            forward(this,null,RiverMapActivity.class,false,ANIM_TYPE.RIGHT);
        }else if(v.equals(mSpecialButton)){   //地市县
            // The popup needs area data; until parseFiltData fills the arrays, a click does
            // nothing.
            if(filtNames == null || filtNames.length == 0){
                return;
            }
            if(dropChoseWin != null && dropChoseWin.isShowing()){
                dropChoseWin.dismiss();
            }else {
                initPopWindow();
            }
        }
    }

    @Override
    protected void addParamObject(JSONObject obj) throws JSONException {
        // Branches on the visitType already in obj: list requests get paging, area and an empty
        // riverName, and every other type, including "log", gets only userId.
        String visitType = obj.optString("visitType");
        if(visitTypes[0].equals(visitType)){ //河道信息列表数据
            obj.put("pageSize",pageSize);
            obj.put("pageNo",pageNo);
            obj.put("areaCode",areaCode);
            obj.put("riverName","");

        }else {
            obj.put("userId",userId);
        }
    }

    @Override
    protected void initAllLayout(JSONObject bodyObj, Call call) throws Exception {
        // Pull-down replaces the rows and stops the header, pull-up appends and stops the footer,
        // and otherwise (first load or filter change) the rows are replaced.
        if(call == calls[0]){ //河道信息列表数据
            if(pullFlag == -1){
                datas.clear();
                mParentView.onPullDownRefreshComplete();
            }else if(pullFlag == 1){
                mParentView.onPullUpRefreshComplete();
            }else {
                datas.clear();
            }

            JSONObject dataObj = bodyObj.optJSONObject("datas");
            JSONArray jsons = dataObj.optJSONArray("list");
            maxPage = dataObj.optInt("lastPage",1);
            for(int i=0;i<jsons.length();i++){
                JSONObject riverObj = jsons.optJSONObject(i);
                RiverEntity entity = new RiverEntity();
                entity.setRiverId(riverObj.optString("subRiverId"));
                entity.setRiverName(riverObj.optString("riverName"));
                entity.setLength(riverObj.optString("length"));
                entity.setStartEndPoint(riverObj.optString("startEndPoint"));
                entity.setRiverChief(riverObj.optString("userName"));
                entity.setSheriff(riverObj.optString("sheriffName"));
                entity.setSuperviseTel(riverObj.optString("superviseTel"));
                entity.setComplaintsTel(riverObj.optString("complaintsTel"));
                entity.setOrgName(riverObj.optString("orgName"));
                entity.setAreaName(riverObj.optString("areaName"));
                entity.setLngLatStr(riverObj.optString("tLngLatStr"));
                entity.setGrade(riverObj.optString("grade"));
                datas.add(entity);
            }
            mAdapter.notifyDataSetChanged();
            // The log call is not stored, so its response matches neither branch below.
            queryData(visitType_log,"users/log",1);

        }else if(call == calls[1]){ //查询河道所在的地市
            // The area reply's "datas" is read as a plain array of strings.
            JSONArray jsonArray = bodyObj.optJSONArray("datas");
            parseFiltData(jsonArray);
        }
    }

    private void initPopWindow() {
        // The popup is built on first open and reused afterwards.
        if(dropChoseWin == null){
            dropChoseWin = new PopupWindow(createWinLayout(),
                    ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
            dropChoseWin.setOutsideTouchable(true);
            dropChoseWin.setAnimationStyle(R.style.PopupWindowAnimation);
        }
        dropChoseWin.showAsDropDown(mTitleLayout,0,0);
    }

    private View createWinLayout() {
        View parentRoot = View.inflate(this,R.layout.layout_river_monitor_filt,null);
        parentRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dropChoseWin != null && dropChoseWin.isShowing()){
                    dropChoseWin.dismiss();
                }
            }
        });
        ListView listView = parentRoot.findViewById(R.id.list_view);
        final RiverMonitorFiltAdapter adapter = new RiverMonitorFiltAdapter(this, filtNames, filtCodes);
        // The entry matching the current areaCode is marked in the list.
        adapter.setCurrentCode(areaCode);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(dropChoseWin != null && dropChoseWin.isShowing()){
                    dropChoseWin.dismiss();
                }
                // Choosing an area clears the rows at once, resets to page 1 and requests
                // "user/river" tagged as a list call, so it passes through the list branches of
                // addParamObject and initAllLayout.
                areaCode = filtCodes[position];
                adapter.setCurrentCode(areaCode);
                adapter.notifyDataSetChanged();
                datas.clear();
                mAdapter.notifyDataSetChanged();
                pageNo = 1;
                calls[0] = queryData(visitTypes[0],"user/river",1);
            }
        });
        return parentRoot;
    }

    private void parseFiltData(JSONArray array) {
        // An empty or missing array leaves the previous arrays in place; while they are null, the
        // filter button does nothing.
        if(array == null || array.length() == 0){
            return;
        }
        // One extra slot holds the "全部" entry; for example, ["A","B"] gives codes ["","A","B"],
        // and the names are the same strings.
        filtNames = new String[array.length() + 1];
        filtCodes = new String[array.length() + 1];
        filtCodes[0] = "";
        filtNames[0] = "全部";
        for(int i = 0 ; i < array.length() ; i++){
            filtCodes[i+1] = array.optString(i);
            filtNames[i+1] = array.optString(i);
        }
    }
}
