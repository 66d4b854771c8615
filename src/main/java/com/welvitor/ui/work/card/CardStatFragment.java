/*
 * Lists clock-in statistics per organization and opens CardListActivity for the tapped one,
 * passing its orgId. initView wires the list to CardStatAdapter over a shared list and sends
 * "userSignInCurrentStatistics" through the host activity. onHiddenChanged repeats that query each
 * time the fragment is shown again, and addParamObject adds the org id taken from gf. updateUI
 * rebuilds the rows and switches between the list and the no-data text.
 */
package com.welvitor.ui.work.card;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.base.BaseFragment;
import com.welvitor.ui.work.card.adapter.CardStatAdapter;
import com.welvitor.ui.work.card.entity.CardStatEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打卡统计Fragment
 */
public class CardStatFragment extends BaseFragment {
    /**
     * 控件-无数据的显示
     */
    private TextView mNoDataText;
    /**
     * 控件-列表
     */
    private ListView mListView;
    /**
     * 适配器
     */
    private CardStatAdapter mAdapter;

    private List<CardStatEntity> array = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.layout_card_stat;
    }

    @Override
    protected void changeTitleBarStatus() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Without a root view the widgets can't be looked up, so the whole setup is skipped,
        // including the first query.
        if (getView() == null) {
            return;
        }

        mNoDataText = (TextView) getView().findViewById(R.id.no_data_text);

        mListView = (ListView) getView().findViewById(R.id.list_view);
        mAdapter = new CardStatAdapter(mActivity, array);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // position indexes array directly; no header is added to the list, so a row
                // position equals the list index.
                bundle.putString("orgId", array.get(position).getOrgId());
                mActivity.forward(mActivity, bundle, CardListActivity.class, false, BaseActivity.ANIM_TYPE.LEFT);
            }
        });
        mActivity.queryData("", "userSignInCurrentStatistics", 1);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refresh only when becoming visible; mActivity is checked because this callback can run
        // while it is not set.
        if (!hidden) {
            if (mActivity != null) {
                mActivity.queryData("", "userSignInCurrentStatistics", 1, false, null);
            }
        }
    }

    @Override
    public void addParamObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("orgId", gf.getOrgId());
    }

    @Override
    public void updateUI(JSONObject response, Call call)
            throws Exception {

        // Clearing before parsing makes each response a full replacement of the rows.
        array.clear();

        JSONArray arr = response.optJSONArray("datas");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject object = arr.optJSONObject(i);
            CardStatEntity entity = new CardStatEntity();
            entity.setOrgId(object.optString("orgId"));
            entity.setOrgName(object.optString("orgName"));
            entity.setDay(object.optString("day"));
            entity.setCount(object.optString("dayCnt"));
            entity.setTotalCount(object.optString("monthCnt"));
            entity.setMonthRate(object.optString("monthRate"));

            array.add(entity);
        }
        mAdapter.notifyDataSetChanged();
        // An empty response hides the list and shows the no-data text; the else branch reverses
        // both so a later non-empty response brings the list back.
        if (array.size() == 0) {
            mListView.setVisibility(View.GONE);
            mNoDataText.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mNoDataText.setVisibility(View.GONE);
        }
    }
}
