/*
 * Shows the details of one river section. getBundles reads riverId, sectionId and name, which
 * SectionActivity passes when its info window is tapped. initView sets the title from name, finds
 * eleven value fields, then requests "riverSection" narrowed to that section with a page size of
 * 1. The response's first row fills the fields.
 */
package com.welvitor.ui.section;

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
 * 断面详情
 */
public class SectionDetailActivity extends BaseActivity {
	/**
	 * These stay null when the starting bundle lacks a key, and riverId and sectionId are then
	 * sent as null parameters.
	 */
	private String riverId;
	private String sectionId;
	private String name;
	
	private TextView mNameText;
	private TextView mValueText1;
	private TextView mValueText2;
	private TextView mValueText3;
	private TextView mValueText4;
	private TextView mValueText5;
	private TextView mValueText6;
	private TextView mValueText7;
	private TextView mValueText8;
	private TextView mValueText9;
	private TextView mValueText10;
	private TextView mValueText11;

	@Override
	protected void getBundles(Bundle bundle) {
		riverId = bundle.getString("riverId");
		sectionId = bundle.getString("sectionId");
		name = bundle.getString("name");
	}

	@Override
	protected void initView(FrameLayout frameLayout) {
		mTitleTv.setText(name);
		frameLayout.addView(View.inflate(this, R.layout.activity_section_detail, null));
		initParam();
		// The query runs after initParam, so the text views exist by the time initAllLayout fills
		// them.
		queryData("", "riverSection", 1);
	}
	
	private void initParam(){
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
	}
	
	@Override
	protected void initAllLayout(JSONObject response, Call call) throws Exception {
		JSONArray list = response.optJSONObject("datas").optJSONArray("list");
		// Only the first row is shown. An absent or empty list leaves every field as the layout
		// set it.
		if (list != null && list.length() > 0) {
			JSONObject object = list.optJSONObject(0);
			mValueText1.setText(object.optString("sectionName"));
			mValueText2.setText(object.optString("area"));
			mValueText3.setText(object.optString("sectionCode"));
			mValueText4.setText(object.optString("category"));
			// The coordinates are shown as the raw text from the response, with no numeric parsing
			// or -1 default as in SectionActivity.
			mValueText5.setText(object.optString("tLat"));
			mValueText6.setText(object.optString("tLng"));
			mValueText7.setText(object.optString("addr"));
			mValueText8.setText(object.optString("channel"));
			mValueText9.setText(object.optString("sectionOrg"));
			mValueText10.setText(object.optString("construcDate"));
			mValueText11.setText(object.optString("sectionNum"));
		}
	}

	@Override
	protected void addParamObject(JSONObject paramObject) throws JSONException {
		// sectionId together with pageSize 1 narrows the result to the one section that was
		// tapped.
		paramObject.put("subRiverId", riverId);
		paramObject.put("pageNo", 1);
		paramObject.put("pageSize", 1);
		paramObject.put("sectionId", sectionId);
	}
}
