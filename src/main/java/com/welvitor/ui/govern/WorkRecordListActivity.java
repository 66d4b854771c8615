/*
 * Lists all of the current user's work-log entries and opens the detail screen for the one tapped.
 * The queryUserWorkLog request is sent again on every resume, so edits made on the detail screen
 * appear on return. Each response rebuilds the shared list in place and then notifies the adapter.
 */
package com.welvitor.ui.govern;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.complaint.entity.ImageEntity;
import com.welvitor.ui.govern.adapter.WorkRecordListAdapter;
import com.welvitor.ui.govern.entity.WorkRecordEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * full record
 */
public class WorkRecordListActivity extends BaseActivity {

	private ListView mListView;
	private WorkRecordListAdapter mAdapter;

	/**
	 * Shared with mAdapter; it is refilled in place rather than reassigned so the adapter keeps
	 * seeing the same list.
	 */
	private List<WorkRecordEntity> array = new ArrayList<WorkRecordEntity>();

	@Override
	protected void initView(FrameLayout contentLayout) {
		mTitleTv.setText("全部记录");
		contentLayout.addView(View.inflate(this, R.layout.activity_work_record_list, null));
		mListView = (ListView) findViewById(R.id.list_view);
		mAdapter = new WorkRecordListAdapter(this, array);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Bundle extras = new Bundle();
				// The whole entity is passed as a Serializable, and the detail screen reads it
				// back under the same "data" key.
				extras.putSerializable("data", (Serializable) array.get(position));
				forward(WorkRecordListActivity.this, extras, WorkRecordDetailActivity.class, false, ANIM_TYPE.LEFT);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		queryData("", "queryUserWorkLog", 1);
	}

	@Override
	protected void getBundles(Bundle extras) {
	}

	@Override
	protected void addParamObject(JSONObject jsonObject) throws JSONException {
		jsonObject.put("userId", ((MainApplication) getApplication()).getGlobalField().getUserId());
		jsonObject.put("logType", "1");
	}

	@Override
	protected void initAllLayout(JSONObject json, Call call) throws Exception {
		JSONArray jsonArray = json.optJSONArray("datas");
		// Cleared first so a repeated onResume query replaces the entries instead of appending
		// duplicates.
		array.clear();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			WorkRecordEntity mEntity = new WorkRecordEntity();
			mEntity.setId(jsonObject.optString("id"));
			mEntity.setUserId(jsonObject.optString("userId"));
			mEntity.setWorkContent(jsonObject.optString("workContent"));
			mEntity.setCreateTime(jsonObject.optString("createTime"));
			// optDouble yields NaN when the key is missing or not numeric.
			mEntity.setLat(jsonObject.optDouble("tLat"));
			mEntity.setLng(jsonObject.optDouble("tLng"));
			mEntity.setAddress(jsonObject.optString("addr"));

			JSONArray imgJsonArray = jsonObject.optJSONArray("fileInfos");
			List<ImageEntity> imgarray = new ArrayList<ImageEntity>();
			if (null != imgJsonArray && imgJsonArray.length() > 0) {
				for (int j = 0; j < imgJsonArray.length(); j++) {
					JSONObject imgJsonObject = imgJsonArray.optJSONObject(j);
					ImageEntity mImageEntity = new ImageEntity();
					mImageEntity.setRemotePath(imgJsonObject.optString("fileOnlinePath"));
					// Only paths starting with "http" are kept, so the image list can be shorter
					// than fileInfos; the same URL serves as both thumbnail and full image.
					if (mImageEntity.getRemotePath().startsWith("http")) {
						mImageEntity.setThumbPath(mImageEntity.getRemotePath());
						imgarray.add(mImageEntity);
					}
				}
			}
			mEntity.setImageArray(imgarray);
			array.add(mEntity);
		}
		mAdapter.notifyDataSetChanged();
	}

}
