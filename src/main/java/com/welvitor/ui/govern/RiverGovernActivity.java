/*
 * Lists river governance projects for the user's city, lets the user filter them by completion and
 * opens one for details. initView builds the title bar, the filter button group and the list, then
 * starts an asynchronous request whose Call is kept in mCall. initAllLayout parses only the
 * response to that call into allDatas and copies it into datas, the list the adapter shows.
 * Selecting a filter rebuilds datas from allDatas, leaving the full parsed result untouched. A row
 * tap passes that row's fields to the detail activity.
 */
package com.welvitor.ui.govern;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.ui.ButtonGroupUI;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.level1.util.RequestManager;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.govern.adapter.RiverGovernAdapter;
import com.welvitor.ui.govern.entity.RiverGovernEntity;
import com.welvitor.ui.river.adapter.RiverMonitorFiltAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiverGovernActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Index 1, "log", is the visitType for which addParamObject adds extra request fields.
	 */
	private String[] visitTypes = new String[] { "govern", "log" };
	private LinearLayout mGroupLayout;
	private ListView mListView;
	private PopupWindow dropChoseWin;

	/**
	 * allDatas holds every parsed entry and datas holds the filtered subset bound to the adapter.
	 * Both are changed in place so the adapter keeps the same list reference.
	 */
	private List<RiverGovernEntity> allDatas = new ArrayList<>();
	private List<RiverGovernEntity> datas = new ArrayList<>();
	private RiverGovernAdapter mAdapter;
	private Call mCall;

	@Override
	protected void getBundles(Bundle bundle) {

	}

	@Override
	protected void initView(FrameLayout contentFather) {
		mTitleTv.setText("河道治理");
		mRightButton.setVisibility(View.GONE);
		mRightButton.setImageResource(R.drawable.app_filt_icon);
		mRightButton.setOnClickListener(this);
		contentFather.addView(View.inflate(this, R.layout.activity_river_covern, null));
		mGroupLayout = (LinearLayout) findViewById(R.id.group_layout);
		initGroupView();
		mListView = (ListView) findViewById(R.id.list_view);
		mAdapter = new RiverGovernAdapter(this, datas);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// Reads from datas, not allDatas, because the clicked position refers to the
				// currently filtered list.
				RiverGovernEntity e = datas.get(position);
				bundle.putString("id", e.getId());
				bundle.putString("riverName", e.getRiverName());
				bundle.putString("start", e.getStartDate());
				bundle.putString("end", e.getEndDate());
				bundle.putDouble("complete", e.getComplete());
				forward(RiverGovernActivity.this, bundle, RiverGovernDetailActivity.class, false, ANIM_TYPE.LEFT);
			}
		});
		// The area query parameter takes the city code from the global settings. The token and
		// userCode are set as extra headers on the request manager before the request is issued.
		String url = getString(R.string.servicePath) + getString(R.string.serviceUrl) + "riverGovernance?area="
				+ ((MainApplication) getApplication()).getGlobalField().getCityCode();
		RequestManager requestManager = RequestManager.getInstance(RiverGovernActivity.this);
		JSONObject obj = new JSONObject();
		try {
			GlobalField gf = ((MainApplication) getApplication()).getGlobalField();
			obj.put("token", gf.getToken());
			obj.put("userCode", gf.getUserCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestManager.setOtherHeaderObject(obj);
		// The returned Call is kept so initAllLayout can tell this response apart from any other
		// response this activity receives.
		mCall = requestManager.requestAsyn(url, 0, new JSONObject(), reqCallBack);
	}

	@Override
	public void onClick(View view) {
		if (view.equals(mRightButton)) {
			if (dropChoseWin != null && dropChoseWin.isShowing()) {
				dropChoseWin.dismiss();
			} else {
				initPopWindow();
			}
			return;
		}
	}

	private void initGroupView() {
		ButtonGroupUI groupUI = new ButtonGroupUI(this);
		groupUI.create(getData());
		mGroupLayout.addView(groupUI, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		groupUI.setOnSelectListener(new ButtonGroupUI.OnSelectListener() {
			@Override
			public void onSelected(int position, String code, String name) {
				// Codes come from getData. "1" shows everything, "2" keeps entries whose
				// completion equals exactly 100, and any other code, including "3", keeps the
				// rest, so an entry at 99.5 counts as unfinished.
				datas.clear();
				switch (code) {
				case "1":
					datas.addAll(allDatas);
					break;

				case "2":
					for (int i = 0; i < allDatas.size(); i++) {
						RiverGovernEntity e = allDatas.get(i);
						if (e.getComplete() == 100)
							datas.add(e);
					}
					break;

				default:
					for (int i = 0; i < allDatas.size(); i++) {
						RiverGovernEntity e = allDatas.get(i);
						if (e.getComplete() != 100)
							datas.add(e);
					}
					break;
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void addParamObject(JSONObject param) throws JSONException {
		// Only requests whose visitType is "log" get the inherited userId and a fixed module
		// value; all other requests pass through unchanged.
		if (param.optString("visitType").equals(visitTypes[1])) {
			param.put("userId", userId);
			param.put("module", "13");
		}
	}

	@Override
	protected void initAllLayout(JSONObject responseObj, Call call) throws Exception {
		// Compared by identity, so responses from other calls fall through and no list is changed.
		if (call == mCall) { // 河道治理列表
			allDatas.clear();
			datas.clear();

			JSONArray array = responseObj.optJSONArray("datas");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				RiverGovernEntity e = new RiverGovernEntity();
				e.setId(obj.optString("governanceId"));
				e.setRiverId(obj.optString("subRiverId"));
				e.setRiverName(obj.optString("RIVER_NAME"));
				e.setStartDate(obj.optString("startDate"));
				e.setEndDate(obj.optString("endDate"));
				e.setPerson(obj.optString("governanceName"));
				e.setOrg(obj.optString("governanceOrg"));
				// The percentage text is cut at the first "%" and parsed, so "85.5%" becomes 85.5
				// and "100%" becomes 100.0. An empty or missing value becomes 0.
				String per = obj.optString("per");
				if (!TextUtils.isEmpty(per))
					e.setComplete(Double.parseDouble(per.split("%")[0]));
				else
					e.setComplete(0);
				allDatas.add(e);
			}
			datas.addAll(allDatas);
			mAdapter.notifyDataSetChanged();
			// The toast appears only when the parsed list is empty, and the lists are cleared and
			// the adapter refreshed before it.
			if (allDatas.size() == 0)
				PromptUtils.instance.displayToastString(RiverGovernActivity.this, false, "暂无数据！");
		}
	}

	private void initPopWindow() {
		// The popup is built once and then reused. It is focusable, fills the screen and drops
		// down below the title layout.
		if (dropChoseWin == null) {
			dropChoseWin = new PopupWindow(createWinLayout(), ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			dropChoseWin.setOutsideTouchable(true);
			dropChoseWin.setAnimationStyle(R.style.PopupWindowAnimation);
		}
		dropChoseWin.showAsDropDown(mTitleLayout, 0, 0);
	}

	private View createWinLayout() {
		View mMenuView = View.inflate(this, R.layout.layout_river_monitor_filt, null);
		// Tapping the backdrop or any row dismisses the popup if it is showing.
		mMenuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dropChoseWin != null && dropChoseWin.isShowing()) {
					dropChoseWin.dismiss();
				}
			}
		});
		String[] mTitles = new String[] { "全部" };
		String[] mUrl = new String[] { "0" };
		ListView listView = (ListView) mMenuView.findViewById(R.id.list_view);
		RiverMonitorFiltAdapter mFiltAdapter = new RiverMonitorFiltAdapter(this, mTitles, mUrl);
		listView.setAdapter(mFiltAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
				if (dropChoseWin != null && dropChoseWin.isShowing()) {
					dropChoseWin.dismiss();
				}
			}
		});
		return mMenuView;
	}

	/**
	 * Builds the three button group entries whose codes drive the switch in the select listener:
	 * "1" for all, "2" for completed and "3" for unfinished.
	 */
	private JSONArray getData() {
		JSONArray array = new JSONArray();
		try {
			JSONObject o = new JSONObject();
			o.put("code", "1");
			o.put("name", "全部");
			JSONObject o1 = new JSONObject();
			o1.put("code", "2");
			o1.put("name", "已完成");
			JSONObject o2 = new JSONObject();
			o2.put("code", "3");
			o2.put("name", "未完成");
			array.put(o);
			array.put(o1);
			array.put(o2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}
}
