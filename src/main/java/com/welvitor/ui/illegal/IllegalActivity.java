/*
 * Shows a list of river violation records and opens a detail screen for the tapped one. initView
 * inflates the layout into the frame given by BaseActivity and wires IllegalAdapter and the click
 * listener to the shared array list. It then calls parseData, which fills that list with three
 * fixed entries. The JSON and response hooks inherited from BaseActivity are left empty here, so
 * the list comes only from parseData.
 */
package com.welvitor.ui.illegal;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.illegal.adapter.IllegalAdapter;
import com.welvitor.ui.illegal.entity.IllegalEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 违法违章列表
 */
public class IllegalActivity extends BaseActivity {

	private ListView mListView;
	private IllegalAdapter mAdapter;
	/**
	 * Shared by the adapter and the click listener, and positions from the list view index
	 * straight into it.
	 */
	private List<IllegalEntity> array = new ArrayList<>();

	@Override
	protected void addParamObject(JSONObject jobj) throws JSONException {
		
	}

	@Override
	protected void initAllLayout(JSONObject response, Call call) throws Exception {
		
	}

	@Override
	protected void getBundles(Bundle bundle) {
		
	}

	@Override
	protected void initView(FrameLayout frameLayout) {
		mTitleTv.setText("违法违章");

		View v = View.inflate(this, R.layout.activity_illegal, null);
		frameLayout.addView(v);

		mListView = (ListView) findViewById(R.id.list_view);
		mAdapter = new IllegalAdapter(this,array);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The keys and value types must match those read in
				// IllegalDetailActivity.getBundles: isProcess goes as a boolean and the rest as
				// strings.
				Bundle bundle = new Bundle();
				IllegalEntity entity = array.get(position);
				bundle.putString("riverName", entity.getRiverName());
				bundle.putString("date", entity.getDate());
				bundle.putString("source", entity.getSource());
				bundle.putBoolean("isProcess", entity.isProcess());
				bundle.putString("desc", entity.getDesc());
				bundle.putString("location", entity.getLocation());
				forward(IllegalActivity.this,bundle,IllegalDetailActivity.class,false, BaseActivity.ANIM_TYPE.LEFT);
			}
		});
		parseData();
	}

	private void parseData(){

		// Clearing first keeps repeated calls from duplicating the three entries.
		array.clear();
		IllegalEntity entity = new IllegalEntity();
		entity.setRiverName("清江东沟");
		entity.setDate("2017-11-24");
		entity.setSource("监测器");
		entity.setProcess(false);
		entity.setDesc("在河道管理范围内修建阻水建筑物，侵占水道，阻止水体流动。");
		entity.setLocation("江苏省南京市鼓楼区汉江路108号");

		IllegalEntity entity2 = new IllegalEntity();
		entity2.setRiverName("秦淮河夫子庙段");
		entity2.setDate("2017-11-22");
		entity2.setSource("监测器");
		entity2.setProcess(false);
		entity2.setDesc("违法搭建阻水建筑，河道管理范围内种植高杆农作物，违法修建阻水道路，造成水流不畅，河道淤塞。");
		entity2.setLocation("江苏省南京市秦淮区石坝街156号");

		IllegalEntity entity3 = new IllegalEntity();
		entity3.setRiverName("龙江河");
		entity3.setDate("2017-11-21");
		entity3.setSource("监测器");
		entity3.setProcess(true);
		entity3.setDesc("河道管理范围内违法搭建建筑物，河床存在弃置垃圾，建筑废渣，河床种植高杆农作物，堆积木柴，影响河岸景观，河道内由于垃圾、废渣等造成河道水流阻塞。");
		entity3.setLocation("江苏省南京市鼓楼区沅江路62号");

		array.add(entity);
		array.add(entity2);
		array.add(entity3);

		// Tells the list view to re-read the list, since the entries were added after the adapter
		// was set.
		mAdapter.notifyDataSetChanged();
	}
}
