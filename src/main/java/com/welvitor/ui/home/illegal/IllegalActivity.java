/*
 * Lists violation records and opens a detail screen for the tapped one. initView inflates the
 * layout into the frame supplied by BaseActivity and binds an IllegalAdapter to the shared array
 * list. It then fills that list with three entries built in code. Tapping a row copies that
 * entry's six fields into a Bundle under string keys, which IllegalDetailActivity reads back. The
 * request hooks addParamObject and initAllLayout are left empty here, so the list never comes from
 * a response.
 */
package com.welvitor.ui.home.illegal;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.home.illegal.adapter.IllegalAdapter;
import com.welvitor.ui.home.illegal.entity.IllegalEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 违法违章
 *
 */
public class IllegalActivity extends BaseActivity {
    /**
     * The adapter holds this same list instance, so parseData must change it in place with clear
     * and add rather than reassign it, or the adapter would keep showing the old list.
     */
    private List<IllegalEntity> array = new ArrayList<>();
    private ListView mListView;
    private IllegalAdapter mAdapter;

    @Override
    protected void getBundles(Bundle mBundle) {

    }

    @Override
    protected void initView(FrameLayout frame) {
        mTitleTv.setText("违法违章");
        View.inflate(this, R.layout.activity_illegal, frame);
        mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new IllegalAdapter(this, array);
        mListView.setAdapter(mAdapter);
        // position indexes array directly; this holds because the list has no header rows and the
        // adapter's row count is array.size().
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                IllegalEntity entity = array.get(position);
                // These keys must match the ones read in IllegalDetailActivity.getBundles; a
                // renamed key would arrive there as null, or as false for isProcess.
                bundle.putString("riverName", entity.getRiverName());
                bundle.putString("date", entity.getDate());
                bundle.putString("source", entity.getSource());
                bundle.putBoolean("isProcess", entity.isProcess());
                bundle.putString("desc", entity.getDesc());
                bundle.putString("location", entity.getLocation());

                forward(IllegalActivity.this, bundle, IllegalDetailActivity.class, false, ANIM_TYPE.LEFT);
            }
        });

        // Runs after mAdapter is created because parseData ends with
        // mAdapter.notifyDataSetChanged(), which would throw on a null adapter.
        parseData();
    }

    private void parseData() {
        // Clearing first stops a repeat call from adding the three entries a second time.
        array.clear();

        IllegalEntity entity1 = new IllegalEntity();
        entity1.setRiverName("清江东沟");
        entity1.setDate("2017-11-24");
        entity1.setSource("监测器");
        entity1.setProcess(false);
        entity1.setDesc("在河道管理范围内修建阻水建筑物，侵占水道，阻止水体流动。");
        entity1.setLocation("江苏省南京市鼓楼区汉江路108号");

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

        array.add(entity1);
        array.add(entity2);
        array.add(entity3);

        // The entries were added straight to the shared list, so the adapter must be told to
        // re-read its count and rows.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void addParamObject(JSONObject obj) throws JSONException {

    }

    @Override
    protected void initAllLayout(JSONObject result, Call call) throws Exception {

    }


}
