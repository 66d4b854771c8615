/*
 * Shows the fields of one sewage outlet in nine text views. The ids and name come from the bundle
 * written by OutletActivity, and the name becomes the title. The query sent from initView asks for
 * a single record filtered by river, outlet and pollution id. The first record of the response's
 * datas.list fills the views.
 */
package com.welvitor.ui.home.outlet;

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
	
	/**
	 * All four are read from the bundle and are null if a key is absent.
	 */
	private String riverId, outletId, pollutionId, name;
	
	private TextView mValueText1, mValueText2, mValueText3, mValueText4, mValueText5, 
	mValueText6, mValueText7, mValueText8, mValueText9;
	
	@Override
	protected void getBundles(Bundle bundle) {
		riverId = bundle.getString("riverId");
		outletId = bundle.getString("outletId");
		pollutionId = bundle.getString("pollutionId");
		name = bundle.getString("name");
	}

	@Override
	protected void initView(FrameLayout parentView) {
		mTitleTv.setText(name);
		View.inflate(this, R.layout.activity_outlet_detail, parentView);
		initParam();
		queryData("", "sewageOutfall", 1);
	}
	
	private void initParam() {
		mValueText1 = (TextView) findViewById(R.id.value_text1);
		mValueText2 = (TextView) findViewById(R.id.value_text2);
		mValueText3 = (TextView) findViewById(R.id.value_text3);
		mValueText4 = (TextView) findViewById(R.id.value_text4);
		mValueText5 = (TextView) findViewById(R.id.value_text5);
		mValueText6 = (TextView) findViewById(R.id.value_text6);
		mValueText7 = (TextView) findViewById(R.id.value_text7);
		mValueText8 = (TextView) findViewById(R.id.value_text8);
		mValueText9 = (TextView) findViewById(R.id.value_text9);
	}
	
	@Override
	protected void addParamObject(JSONObject paramObject) throws JSONException {
		paramObject.put("subRiverId", riverId);
		paramObject.put("pageNo", 1);
		// Only one record is expected, so the page size is 1.
		paramObject.put("pageSize", 1);
		paramObject.put("sewageOutfallId", outletId);
		paramObject.put("pollutionId", pollutionId);
	}

	@Override
	protected void initAllLayout(JSONObject jSONObject, Call call) throws Exception {
		JSONArray datas = jSONObject.optJSONObject("datas").optJSONArray("list");
		// An empty or missing list leaves every text view unchanged.
		if (datas != null && datas.length() > 0) {
			JSONObject data = datas.optJSONObject(0);
			mValueText1.setText(data.optString("sewageOutfallName"));
			mValueText2.setText(data.optString("AREA"));
			mValueText3.setText(data.optString("sewageOutfallCode"));
			// Coordinates are shown as the raw strings from the response, not parsed as numbers.
			mValueText4.setText(data.optString("tLat"));
			mValueText5.setText(data.optString("tLng"));
			// Same category mapping as the map info window: "1" means confirmed, anything else
			// means suspected new.
			if (data.optString("CATEGORY").equals("1")) {
				mValueText6.setText("确认污染源");
			} else {
				mValueText6.setText("疑似新增污染源");
			}
			mValueText7.setText(data.optString("pollutionFlow"));
			mValueText8.setText(data.optString("subRiverName"));
			mValueText9.setText(data.optString("process"));
		}
	}

}
