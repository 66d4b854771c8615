/*
 * Shows the details of one pollution source, whose riverId, pollutionId and name come in the
 * Bundle built by PollutionActivity.onInfoWindowClick. getBundles stores these values. initView
 * sets the title from name, finds the seven value fields and calls queryData. addParamObject
 * narrows the request to that pollutionId with a page size of 1, and initAllLayout fills the
 * fields from the first list item.
 */
package com.welvitor.ui.home.pollution;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.home.river.entity.DetailEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollutionDetailActivity extends BaseActivity {
    private List<DetailEntity> datas = new ArrayList<>();
    private String riverId;
    private String pollutionId;
    private String name;

    private TextView mNameText;
    private TextView mValueText1;
    private TextView mValueText2;
    private TextView mValueText3;
    private TextView mValueText4;
    private TextView mValueText5;
    private TextView mValueText6;
    private TextView mValueText7;

    @Override
    protected void initView(FrameLayout content_layout) {
        // name must already be set by getBundles, otherwise the title is null.
        mTitleTv.setText(name);
        View.inflate(this, R.layout.activity_pollution_detail, content_layout);
        mValueText1 = (TextView) findViewById(R.id.value_text1);
        mValueText2 = (TextView) findViewById(R.id.value_text2);
        mValueText3 = (TextView) findViewById(R.id.value_text3);
        mValueText4 = (TextView) findViewById(R.id.value_text4);
        mValueText5 = (TextView) findViewById(R.id.value_text5);
        mValueText6 = (TextView) findViewById(R.id.value_text6);
        mValueText7 = (TextView) findViewById(R.id.value_text7);
        queryData("", "riverPollution", 1);
    }

    @Override
    protected void getBundles(Bundle data) {
        riverId = data.getString("riverId");
        pollutionId = data.getString("pollutionId");
        name = data.getString("name");
    }

    @Override
    protected void addParamObject(JSONObject param) throws JSONException {
        param.put("subRiverId", riverId);
        param.put("pageNo", 1);
        param.put("pageSize", 1);
        param.put("pollutionId", pollutionId);
    }

    @Override
    protected void initAllLayout(JSONObject response, Call call) throws Exception {
        JSONObject items = response.optJSONObject("datas");
        JSONArray itemsArray = items.optJSONArray("list");
        datas.clear();
        // An empty or missing list leaves every field as laid out; only the first item is ever
        // read.
        if(itemsArray != null && itemsArray.length() > 0){
            JSONObject obj = itemsArray.optJSONObject(0);
            mValueText1.setText(obj.optString("pollutionName"));
            mValueText2.setText(obj.optString("area"));
            // Coordinates are shown as their JSON text through optString, so a missing value shows
            // as an empty string.
            mValueText3.setText(obj.optString("tLat"));
            mValueText4.setText(obj.optString("tLng"));
            // Any category other than "1" is labelled a suspected new source, the same split the
            // map uses for its icons.
            if(obj.optString("category").equals("1")){
                mValueText5.setText("确认污染源");
            } else {
                mValueText5.setText("疑似新增污染源");
            }
            mValueText6.setText(obj.optString("subRiverName"));
            mValueText7.setText(obj.optString("desc"));
        }
    }
}
