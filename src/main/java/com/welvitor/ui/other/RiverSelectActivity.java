/*
 * Lets the user pick an area, then a river in that area, and follow that river. initView sends the
 * area and river query as calls[0]. initAllLayout routes each response by its Call: for the query,
 * parseAreaData prepends "all" entries and initAreaView builds the area selector, whose every
 * selection refilters the rivers through getRiverArray and rebuilds the river selector in
 * initRiverView. Commit sends user/addUserRiver; on status "0" the river and its area codes go
 * into the global field, then the screen returns RESULT_OK or forwards to MainActivity, depending
 * on whether a bundle arrived. The area codes, riverId/riverName, riverCurrentArray and
 * currentPosition are shared by all these steps.
 */
package com.welvitor.ui.other;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.radiobutton.MultiSelectUI;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.main.MainActivity;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiverSelectActivity extends BaseActivity implements View.OnClickListener{

    private TextView mNameText;
    private LinearLayout mAreaLayout,mRiverLayout;
    private TextView mCommitText;
    /**
     * Codes of the area picked in the area selector; an empty cityCode or countyCode means "all"
     * at that level.
     */
    private String provCode,cityCode,countyCode;
    /**
     * riverId starts as the globally followed river and is then replaced by the selector or by
     * initRiverView's fallback.
     */
    private String riverId,riverName;
    /**
     * Rivers of the selected area; currentPosition indexes it, and commit reads the area codes
     * from that entry.
     */
    private JSONArray riverCurrentArray;
    private int currentPosition = 0;

    private String[] visitTypes = new String[]{"query", "commit"};//query查询市区，commit提交
    private Call[] calls = new Call[2];//query查询市区，commit提交
    private Bundle mBundle;

    @Override
    protected void getBundles(Bundle bundles) {
        if(bundles != null){
            mBundle = bundles;
        }

        riverId = ((MainApplication)getApplication()).getGlobalField().getRiverId();
    }

    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleTv.setText("河道选择");

        //添加布局
        View rootView = View.inflate(this, R.layout.activity_river_select, null);
        frameLayout.addView(rootView);
        mNameText = (TextView)findViewById(R.id.name_text);

        // With a bundle the current-river label is hidden; without one it shows the name of the
        // river followed now.
        if(mBundle!=null){
            mNameText.setVisibility(View.GONE);
        }else{
            mNameText.setVisibility(View.VISIBLE);
            String riverName = ((MainApplication)getApplication()).getGlobalField().getRiverName();
            mNameText.setText(riverName);
        }

        //提交
        mCommitText = (TextView)findViewById(R.id.commit);
        mCommitText.setOnClickListener(this);

        // Both containers are cleared and refilled whenever a selector is rebuilt.
        mAreaLayout = (LinearLayout)findViewById(R.id.area_layout);
        mRiverLayout = (LinearLayout)findViewById(R.id.river_layout);

        //查询地区数据
        calls[0] = queryData(visitTypes[0],"user/extraRiver",1);

    }

    @Override
    public void onClick(View view) {
        if(view.equals(mCommitText)){
            //提交
            if(TextUtils.isEmpty(riverId)){
                PromptUtils.instance.displayToastString(this,false, "请选择河道！");
                return;
            }

            String userRiverId = ((MainApplication)this.getApplication()).getGlobalField().getRiverId();
            // Choosing the river already followed is refused with a toast, and no request is sent.
            if(userRiverId.equals(riverId)){
                PromptUtils.instance.displayToastString(this,false, "当前已关注该河道！");
                return;
            }
            // The returned Call is not kept; initAllLayout handles every response whose Call is
            // not calls[0] as the commit result.
            queryData(visitTypes[1],"user/addUserRiver",1);

        }
    }

    @Override
    protected void addParamObject(JSONObject paramJson) throws JSONException {

        // Branches on the visitType already in paramJson: the area query asks for page 1 with
        // Integer.MAX_VALUE as page size, so every river arrives in one page; any other type sends
        // the inherited userId and the chosen riverId.
        if(paramJson.optString("visitType").equals(visitTypes[0])){
            paramJson.put("pageNo",1);
            paramJson.put("pageSize",Integer.MAX_VALUE);
        }else {
            paramJson.put("userId",userId);
            paramJson.put("subRiverId",riverId);
        }
    }

    @Override
    protected void initAllLayout(JSONObject jsonObject, Call call) throws Exception {

        // Responses are routed by Call identity, not by content.
        if(call == calls[0]){
            //地区和河道
            JSONObject datas = jsonObject.optJSONObject("datas");
            // The server returns a single area object; wrapping it in a one-element array gives
            // parseAreaData and the selector the list of top-level areas they walk.
            JSONObject area = jsonObject.optJSONObject("area");
            JSONArray areaArray = new JSONArray();//强制改成真实的地区数据格式
            areaArray.put(area);
            parseAreaData(areaArray);
            // This list holds the rivers of every area; getRiverArray filters it per selection.
            JSONArray riverArray = datas.optJSONArray("list");
            initAreaView(areaArray, riverArray);

        }else{
            //提交
            String status = jsonObject.optString("status");
            // Status "0" is success; any other value, including a missing one, shows the failure
            // toast.
            if(status.equals("0")){
                PromptUtils.instance.displayToastString(this,false, "关注成功！");

                //处理当前用户选择的河道
                GlobalField globalField = ((MainApplication)getApplication()).getGlobalField();
                globalField.setRiverId(riverId);
                globalField.setRiverName(riverName);
                // River entries carry provCode, cityCode and areaCode, so the followed area is
                // taken from the river at currentPosition, which initRiverView and the river
                // selector keep aligned with riverId.
                JSONObject areaObj = riverCurrentArray.optJSONObject(currentPosition);
                globalField.setProvCode(areaObj.optString("provCode"));
                globalField.setProvName(areaObj.optString("provName"));
                globalField.setCityCode(areaObj.optString("cityCode"));
                globalField.setCityName(areaObj.optString("cityName"));
                globalField.setCountyCode(areaObj.optString("areaCode"));
                globalField.setCountyName(areaObj.optString("areaName"));
                // Without a bundle the screen returns RESULT_OK to its caller; with one it
                // forwards to MainActivity and passes the bundle on.
                if(mBundle == null){
                    setResult(RESULT_OK);
                    back();
                }else{
                    forward(this,mBundle, MainActivity.class,true,ANIM_TYPE.LEFT);
                }

            }else{
                PromptUtils.instance.displayToastString(this,false, "关注失败！");

            }
        }

    }

    //整理地区数据，每一级前插入一个代表全部的选项
    private void parseAreaData(JSONArray areaData) throws JSONException {
        // Rewrites each top-level area in place. Its new children start with an "all" city (empty
        // areaCode, the province's name), which holds one "all" county, followed by the real
        // cities. Each real city gets a children list that starts with its own "all" county.
        // Example: P with city C1 (counties K1, K2) becomes P → [{"", P → [{"", P}]}, C1 → [{"",
        // C1}, K1, K2]].
        JSONObject areaObj,cityObj,typeObj,countyObj;
        JSONArray cityArray,countyArray;
        for(int i=0;i<areaData.length();i++){
            areaObj = areaData.optJSONObject(i);
            cityArray = new JSONArray();
            cityObj = new JSONObject();
            cityObj.put("areaCode","");
            cityObj.put("areaName",areaObj.optString("areaName"));

            cityArray.put(cityObj);
            JSONArray arr = new JSONArray();
            cityObj.put("children",arr);
            countyObj = new JSONObject();
            countyObj.put("areaCode","");
            countyObj.put("areaName",areaObj.optString("areaName"));
            arr.put(countyObj);
            // An area without children still gets the single "all" city, so initAreaView always
            // finds a first city and county.
            if(areaObj.has("children")){
                JSONArray childArray = areaObj.optJSONArray("children");
                //插入区
                for(int j=0;j<childArray.length();j++){
                    cityObj = childArray.optJSONObject(j);
                    cityArray.put(cityObj);
                    countyArray = new JSONArray();
                    typeObj = new JSONObject();
                    typeObj.put("areaCode","");
                    typeObj.put("areaName",cityObj.optString("areaName"));
                    countyArray.put(typeObj);
                    //插入所有
                    if(cityObj.has("children")){
                        JSONArray array = cityObj.optJSONArray("children");
                        for(int k=0;k<array.length();k++){
                            typeObj = array.optJSONObject(k);
                            countyArray.put(typeObj);
                        }
                        cityObj.put("children",countyArray);
                    }else{
                        cityObj.put("children",countyArray);
                    }
                }
                areaObj.put("children",cityArray);
            }else{
                areaObj.put("children",cityArray);
            }
        }
    }

    //解析数据，地区和河道
    private void initAreaView(JSONArray areaData, final JSONArray riverData) {
        // Defaults to the first entry at each level. After parseAreaData these are the "all"
        // entries with empty codes, so cityCode and countyCode start empty and the first river
        // list is filtered by province alone.
        JSONObject provObj = areaData.optJSONObject(0);
        provCode = provObj.optString("areaCode");
        JSONArray cityArray = provObj.optJSONArray("children");
        JSONObject cityObj = cityArray.optJSONObject(0);
        cityCode = cityObj.optString("areaCode");
        JSONArray countyArray = cityObj.optJSONArray("children");
        JSONObject countyObj = countyArray.optJSONObject(0);
        countyCode = countyObj.optString("areaCode");
        riverCurrentArray = getRiverArray(riverData);
        initRiverView(riverCurrentArray);

        //地区多选
        MultiSelectUI areaUI = new MultiSelectUI(this,"地区选择","areaCode","areaName","children");
        // The selector is given the three default codes as its preselected ids, province first.
        areaUI.create(areaData,new String[]{provCode,cityCode,countyCode});
        areaUI.setTextSize(16);
        areaUI.setTextColor(Color.parseColor("#333333"));
        areaUI.setGravity(Gravity.LEFT);
        // Padding is 15dp horizontally and 10dp vertically, converted to pixels.
        int width = Level1Util.dip2px(this,15);
        int height = Level1Util.dip2px(this,10);
        areaUI.setPadding(width,height,width,height);
        // Cleared first so a repeated response replaces the selector instead of stacking a second
        // one.
        mAreaLayout.removeAllViews();
        mAreaLayout.addView(areaUI,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        areaUI.setOnSelectListener(new MultiSelectUI.OnSelectListener() {
            @Override
            public void onSelected(int[] position, String[] ids, String[] names) {
                // ids arrive ordered province, city, county; every change rebuilds the river
                // selector, and that rebuild can change riverId.
                provCode = ids[0];
                cityCode = ids[1];
                countyCode = ids[2];
                riverCurrentArray = getRiverArray(riverData);
                initRiverView(riverCurrentArray);
            }
        });
    }

    //获取当前地区下的河道
    private JSONArray getRiverArray(JSONArray riverData) {
        // Picks the match depth from which codes are empty. City and county set: all three codes
        // must match. Only city set: province and city must match. Both empty: province alone must
        // match. An empty cityCode with a non-empty countyCode matches no branch, so no river is
        // added. Example: provCode "A", cityCode "B", countyCode "" keeps the rivers with provCode
        // "A" and cityCode "B", whatever their areaCode.
        JSONArray riverArray = new JSONArray();
        for(int i=0;i<riverData.length();i++){
            JSONObject obj = riverData.optJSONObject(i);
            String myProvCode = obj.optString("provCode");
            String myCityCode = obj.optString("cityCode");
            String myCountyCode = obj.optString("areaCode");
            String area = obj.optString("area");

            if(!TextUtils.isEmpty(cityCode) && !TextUtils.isEmpty(countyCode)){//当前市区县不为空
                if(provCode.equals(myProvCode)&&cityCode.equals(myCityCode)&&countyCode.equals(myCountyCode)){
                    riverArray.put(obj);
                }
            }else if(!TextUtils.isEmpty(cityCode) && TextUtils.isEmpty(countyCode)){//当前市不为空，区县为空
                if(provCode.equals(myProvCode)&&cityCode.equals(myCityCode)){
                    riverArray.put(obj);
                }

            }else if(TextUtils.isEmpty(cityCode) && TextUtils.isEmpty(countyCode)){//当前市和区县均为空，只按省份筛选
                if(provCode.equals(myProvCode)){
                    riverArray.put(obj);
                }
            }
        }

        return riverArray;
    }


    //解析数据河道
    private void initRiverView(JSONArray riverData) {
        //河道多选
        MultiSelectUI riverUI = new MultiSelectUI(this,"河道选择","subRiverId","riverName","");
        // The river list has one level, so the children key is empty, and the current riverId is
        // preselected.
        riverUI.create(riverData,new String[]{riverId});
        riverUI.setTextSize(16);
        riverUI.setTextColor(Color.parseColor("#333333"));
        riverUI.setGravity(Gravity.LEFT);
        int width = Level1Util.dip2px(this,15);
        int height = Level1Util.dip2px(this,10);
        riverUI.setPadding(width,height,width,height);
        mRiverLayout.removeAllViews();
        mRiverLayout.addView(riverUI,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        riverUI.setOnSelectListener(new MultiSelectUI.OnSelectListener() {
            @Override
            public void onSelected(int[] position, String[] ids, String[] names) {
                // A tap keeps riverId, riverName and currentPosition together, so commit stores
                // the area of the same river.
                riverId = ids[0];
                riverName = names[0];
                currentPosition = position[0];
            }
        });

        // The chosen river is the one the list shows: the river chosen before where the list
        // holds it, else the first river (none for an empty list), so commit follows the river
        // on screen and currentPosition indexes it.
        currentPosition = -1;
        for(int i=0;riverData != null && i<riverData.length() && currentPosition < 0;i++){
            if(riverData.optJSONObject(i).optString("subRiverId").equals(riverId)){
                currentPosition = i;
            }
        }
        // Example: with list [r1, r2], an earlier r2 gives currentPosition 1 and keeps riverId. An
        // earlier r9 gives currentPosition 0 and riverId r1. An empty list leaves riverId null, so
        // commit shows the choose-river toast.
        if(currentPosition < 0){
            currentPosition = 0;
            riverId = null;
        }
        if(TextUtils.isEmpty( riverId) && riverData != null && riverData.length()>0){
            riverId = riverData.optJSONObject(0).optString("subRiverId");
            riverName = riverData.optJSONObject(0).optString("riverName");
        }
    }

}
