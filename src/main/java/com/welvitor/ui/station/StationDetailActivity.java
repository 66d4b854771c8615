/*
 * Shows the attributes of one sluice or pump station in a fixed set of eleven text views.
 * getBundles reads the river id, sluice id and name passed by StationActivity; initView uses the
 * name as the title, looks up the views and issues the riverSluice request, and addParamObject
 * narrows that request to the one station.
 */
package com.welvitor.ui.station;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对接说明： 闸泵站详情
 */

public class StationDetailActivity extends BaseActivity {

    /**
     * Value cells in on-screen order; initAllLayout fills them from sluiceName in the first
     * through construcDate in the eleventh.
     */
    private TextView mValueText1, mValueText2, mValueText3,
            mValueText4, mValueText5, mValueText6, mValueText7,
            mValueText8, mValueText9, mValueText10, mValueText11;
    private TextView mNameText;

    private String riverId;
    private String sluiceId;
    private String name;

    @Override
    protected void getBundles(Bundle bundle) {
        riverId = bundle.getString("riverId");
        sluiceId = bundle.getString("sluiceId");
        name = bundle.getString("name");
    }

    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleTv.setText(name);
        View mLayoutView = View.inflate(this, R.layout.activity_station_detail, null);
        frameLayout.addView(mLayoutView);

        mValueText1 = (TextView) findViewById(R.id.value_text1);
        mValueText2 = (TextView) findViewById(R.id.value_text2);
        mValueText3 = (TextView) findViewById(R.id.value_text3);
        mValueText4 = (TextView) findViewById(R.id.value_text4);
        mValueText5 = (TextView) findViewById(R.id.value_text5);
        mValueText6 = (TextView) findViewById(R.id.value_text6);
        mValueText7 = (TextView) findViewById(R.id.value_text7);
        mValueText8 = (TextView) findViewById(R.id.value_text8);
        mValueText9 = (TextView) findViewById(R.id.value_text9);
        mValueText10 = (TextView) findViewById(R.id.value_text10);
        mValueText11 = (TextView) findViewById(R.id.value_text11);

        // Issued only after every value view has been looked up.
        queryData("", "riverSluice", 1);
    }

    @Override
    protected void addParamObject(JSONObject params) throws JSONException {
        params.put("subRiverId", riverId);
        params.put("pageNo", 1);
        // Page size 1 together with sluiceId asks for just the selected station.
        params.put("pageSize", 1);
        params.put("sluiceId", sluiceId);
    }

    /**
     * Only the first list entry is used; an empty or missing list leaves the views as the layout
     * defines them. Coordinates appear as optString renders the numbers, without formatting.
     */
    @Override
    protected void initAllLayout(JSONObject mJsonData, Call call) throws Exception {
        JSONArray jsonArray = mJsonData.optJSONObject("datas").optJSONArray("list");
        if (jsonArray != null && jsonArray.length() > 0) {
            JSONObject jsonObj = jsonArray.optJSONObject(0);
            mValueText1.setText(jsonObj.optString("sluiceName"));
            mValueText2.setText(jsonObj.optString("area"));
            mValueText3.setText(jsonObj.optString("sluiceCode"));
            mValueText4.setText(jsonObj.optString("sluiceType"));
            mValueText5.setText(jsonObj.optString("gtornb"));
            mValueText6.setText(jsonObj.optString("hoistNum"));
            mValueText7.setText(jsonObj.optString("tLat"));
            mValueText8.setText(jsonObj.optString("tLng"));
            mValueText9.setText(jsonObj.optString("designFlow"));
            mValueText10.setText(jsonObj.optString("designWaterLevel"));
            mValueText11.setText(jsonObj.optString("construcDate"));
        }
    }
}
