/*
 * Shows the fields of one sluice or pump station in eleven text views. The river id, sluice id and
 * name arrive in the bundle. initView sets the title, binds the views and sends the "riverSluice"
 * query filtered to that station. initAllLayout then copies the first list item into the views.
 */
package com.welvitor.ui.home.station;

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

public class StationDetailActivity extends BaseActivity{
    private String riverId, sluiceId,name;
    private TextView mValueText1, mValueText2, mValueText3, mValueText4,
            mValueText5, mValueText6, mValueText7, mValueText8,mValueText9,
            mValueText10, mValueText11;

    @Override
    protected void getBundles(Bundle bundle) {
        // These keys match the ones StationActivity.onInfoWindowClick puts in the bundle.
        riverId = bundle.getString("riverId");
        sluiceId = bundle.getString("sluiceId");
        name = bundle.getString("name");
    }

    @Override
    protected void initView(FrameLayout container) {
        // name comes from getBundles, so that method must have run before this one.
        mTitleTv.setText(name);
        View.inflate(this, R.layout.activity_station_detail, container);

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

        // The query is sent only after all eleven views are bound, so initAllLayout finds them
        // set.
        queryData("", "riverSluice", 1);
    }

    @Override
    protected void addParamObject(JSONObject jObj) throws JSONException {
        // Filters by both river id and sluice id and asks for a single item on page 1.
        jObj.put("subRiverId", riverId);
        jObj.put("pageNo", 1);//当前页
        jObj.put("pageSize", 1);//每页显示的数量
        jObj.put("sluiceId", sluiceId);
    }

    @Override
    protected void initAllLayout(JSONObject obj, Call call) throws Exception {
        JSONObject datasObj = obj.optJSONObject("datas");
        JSONArray datasArray = datasObj.optJSONArray("list");
        // An absent or empty list leaves the views showing whatever the layout defines.
        if (datasArray != null && datasArray.length() > 0){
        JSONObject itemObj = datasArray.optJSONObject(0);
            // optString gives an empty string for a missing key, and numeric values such as tLat
            // or designFlow come out as their string form.
            mValueText1.setText(itemObj.optString("sluiceName"));
            mValueText2.setText(itemObj.optString("area"));
            mValueText3.setText(itemObj.optString("sluiceCode"));
            mValueText4.setText(itemObj.optString("sluiceType"));
            mValueText5.setText(itemObj.optString("gtornb"));
            mValueText6.setText(itemObj.optString("hoistNum"));
            mValueText7.setText(itemObj.optString("tLat"));
            mValueText8.setText(itemObj.optString("tLng"));
            mValueText9.setText(itemObj.optString("designFlow"));
            mValueText10.setText(itemObj.optString("designWaterLevel"));
            mValueText11.setText(itemObj.optString("construcDate"));

        }
    }
}
