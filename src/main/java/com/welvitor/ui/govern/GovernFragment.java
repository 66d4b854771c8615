/*
 * Home screen of five governance menu tiles shown in a grid, where tapping a tile opens the
 * matching activity. The menu list is built in initData and handed to the grid adapter when the
 * activity is created, and clicks are routed by each entry's id string. The complaint tile is
 * gated by a permission check against the user's global settings. The host activity's title bar is
 * reset when the activity is created and whenever this fragment is shown again.
 */
package com.welvitor.ui.govern;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.base.BaseFragment;
import com.welvitor.ui.work.complaint.ComplaintListActivity;
import com.welvitor.ui.govern.adapter.GovernAdapter;
import com.welvitor.ui.govern.entity.GovernMenuEntity;
import com.welvitor.ui.work.patrol.PatrolManageActivity;
import com.welvitor.ui.work.record.WorkRecordActivity;
import com.welvitor.ui.work.train.TrainActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class GovernFragment extends BaseFragment {

	/**
	 * Shared by the adapter and the click listener, so the position reported by a click indexes
	 * the same entries the grid displays.
	 */
	private List<GovernMenuEntity> array = new ArrayList<>();

	@Override
	protected int getContentViewId() {
		return R.layout.layout_govern;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Cleared first so that running initData again rebuilds the five entries instead of
		// appending duplicates.
		array.clear();
		GovernMenuEntity e = new GovernMenuEntity();
		e.setId("1");
		e.setName("河道管理");
		e.setResId(R.drawable.river_management);
		array.add(e);

		e = new GovernMenuEntity();
		e.setId("2");
		e.setName("投诉处理");
		e.setResId(R.drawable.complaint_handling);
		array.add(e);

		e = new GovernMenuEntity();
		e.setId("3");
		e.setName("工作记录");
		e.setResId(R.drawable.work_record);
		array.add(e);

		e = new GovernMenuEntity();
		e.setId("4");
		e.setName("业务培训");
		e.setResId(R.drawable.business_training);
		array.add(e);

		e = new GovernMenuEntity();
		e.setId("5");
		e.setName("巡河管理");
		e.setResId(R.drawable.patrol_management);
		array.add(e);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		changeTopButtonStatus();
		GridView gridView = (GridView) getView().findViewById(R.id.grid_view);
		gridView.setAdapter(new GovernAdapter(mActivity, array));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				GovernMenuEntity m = array.get(position);
				// Routing on the id rather than the position keeps each tile going to the same
				// screen if the menu order changes.
				switch (m.getId()) {
				case "1":
					mActivity.forward(mActivity, null, RiverGovernActivity.class, false, BaseActivity.ANIM_TYPE.LEFT);
					break;

				case "2":
					// Users who fail isPerm get a toast and stay on this screen instead of opening
					// the complaint list.
					if (!isPerm()) {
						PromptUtils.instance.displayToastString(mActivity, false, "非河长管辖河道不能查看投诉处理记录！");
						return;
					}
					mActivity.forward(mActivity, null, ComplaintListActivity.class, false, BaseActivity.ANIM_TYPE.LEFT);
					break;

				case "3":
					mActivity.forward(mActivity, null, WorkRecordActivity.class, false, BaseActivity.ANIM_TYPE.LEFT);
					break;

				case "4":
					mActivity.forward(mActivity, null, TrainActivity.class, false, BaseActivity.ANIM_TYPE.LEFT);
					break;

				case "5":
					mActivity.forward(mActivity, null, PatrolManageActivity.class, false, BaseActivity.ANIM_TYPE.LEFT);
					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	public void addParamObject(JSONObject param) throws JSONException {
	}

	@Override
	public void updateUI(JSONObject responseObj, Call call) throws Exception {
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Restores the title bar state each time the fragment becomes visible again after being
		// hidden.
		if (!hidden)
			changeTopButtonStatus();
	}

	private void changeTopButtonStatus() {
		// Skipped when the fragment has no host activity reference, so calling it before
		// attachment does nothing.
		if (mActivity != null) {
			mActivity.mRightImage.setVisibility(View.INVISIBLE);
			mActivity.mTitleText.setVisibility(View.VISIBLE);
			mActivity.mTitleOtherLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * User type "0" always passes. Anyone else passes only if the current river id exactly equals
	 * one entry of the comma-separated admin river list. For example, adminRiverId "12,34" with
	 * riverId "34" returns true, while an entry " 34" with a leading space would not match.
	 */
	private boolean isPerm() {
		GlobalField gf = ((MainApplication) mActivity.getApplication()).getGlobalField();
		// 管理员返回true
		if (gf.getUserType().equals("0"))
			return true;

		// 其他，对比数据
		String[] adminRiverIds = gf.getAdminRiverId().split(",");
		for (String s : adminRiverIds) {
			if (s.equals(gf.getRiverId())) {
				return true;
			}
		}
		return false;
	}

}
