/*
 * Shows the details of one outfall. It reads the river, outfall and pollution ids and the name
 * from the launch bundle that OutletActivity builds, and uses the name as the title. It then
 * requests sewageOutfall filtered by those ids and fills nine text fields from the first list
 * item.
 */
package com.welvitor.ui.outlet;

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

public class OutletDetailActivity extends BaseActivity {

    private TextView mValueText1, mValueText2, mValueText3, mValueText4, mValueText5,
            mValueText6, mValueText7, mValueText8, mValueText9;

    private String name;
    private String riverId,outletId,pollutionId;

    @Override
    protected void getBundles(Bundle saveInstanceState) {

        // Needs a non-null bundle; the values are read without a check.
        riverId = saveInstanceState.getString("riverId");
        outletId = saveInstanceState.getString("outletId");
        pollutionId = saveInstanceState.getString("pollutionId");
        name = saveInstanceState.getString("name");
    }

    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleTv.setText(name);

        //添加布局
        View rootView = View.inflate(this, R.layout.activity_outlet_detail, null);
        frameLayout.addView(rootView);


        mValueText1 = ((TextView)findViewById(R.id.value_text1));
        mValueText2 = ((TextView)findViewById(R.id.value_text2));
        mValueText3 = ((TextView)findViewById(R.id.value_text3));
        mValueText4 = ((TextView)findViewById(R.id.value_text4));
        mValueText5 = ((TextView)findViewById(R.id.value_text5));
        mValueText6 = ((TextView)findViewById(R.id.value_text6));
        mValueText7 = ((TextView)findViewById(R.id.value_text7));
        mValueText8 = ((TextView)findViewById(R.id.value_text8));
        mValueText9 = ((TextView)findViewById(R.id.value_text9));

        queryData("", "sewageOutfall", 1);

    }

    @Override
    protected void addParamObject(JSONObject paramJson) throws JSONException {
        paramJson.put("subRiverId",riverId);
        paramJson.put("pageNo", 1);
        // Page size 1, because only the first item is shown.
        paramJson.put("pageSize", 1);
        paramJson.put("sewageOutfallId", outletId);
        paramJson.put("pollutionId", pollutionId);
    }

    @Override
    protected void initAllLayout(JSONObject jsonObject, Call call) throws Exception {
        JSONArray list = jsonObject.optJSONObject("datas").optJSONArray("list");
        // An empty or missing list leaves the fields unchanged.
        if(list != null && list.length()>0){
            JSONObject obj = list.optJSONObject(0);

            mValueText1.setText(obj.optString("sewageOutfallName"));
            mValueText2.setText(obj.optString("AREA"));
            mValueText3.setText(obj.optString("sewageOutfallCode"));
            mValueText4.setText(obj.optString("tLat"));
            mValueText5.setText(obj.optString("tLng"));

            // Here the lowercase "category" key is read; "1" shows as confirmed, and anything
            // else, missing included, as a suspected new source.
            String category = obj.optString("category");
            if(category.equals("1")){
                mValueText6.setText("确认污染源");
            }else{
                mValueText6.setText("疑似新增污染源");
            }

            mValueText7.setText( obj.optString("pollutionFlow"));
            mValueText8.setText( obj.optString("subRiverName"));
            mValueText9.setText( obj.optString("process"));
        }

    }
}
