/*
 * Lets the user pick a handler from an organisation's people and hands that person back to the
 * calling screen. initView builds a two-level list and requests users/portalOrgUser;
 * addParamObject adds the current orgId, and initAllLayout fills the groups. Choosing someone
 * other than oneself opens a confirm dialog. Its confirm button returns the user's id and name
 * with RESULT_OK and closes the screen.
 */
package com.welvitor.ui.work.complaint;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.news.entity.MessageOrgEntity;
import com.welvitor.ui.news.entity.MessagePeopleEntity;
import com.welvitor.ui.work.complaint.adapter.HandlerSelectedAdapter;
import com.welvitor.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人员选择界面
 */

public class HandlerSelectedActivity extends BaseActivity {
	private ExpandableListView mListView;
	private HandlerSelectedAdapter mAdapter;
	private List<MessageOrgEntity> array = new ArrayList<>();
	private String type;
	/**
	 * The "type" extra decides which class the result Intent names: "commit" or "handle".
	 */
	@Override
	protected void getBundles(Bundle b) {
		type =b.getString("type");
	}

	@Override
	protected void initView(FrameLayout baseContainer) {
		mTitleTv.setText("选择人员");
		View.inflate(this, R.layout.activity_handler_selected,
				baseContainer);
		mListView = (ExpandableListView) findViewById(R.id.list_view);

		mAdapter = new HandlerSelectedAdapter(this, array);
		mListView.setAdapter(mAdapter);

		// Toggles the group itself and returns true, so the list's default group handling does not
		// run as well.
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				if (mListView.isGroupExpanded(groupPosition)) {
					mListView.collapseGroup(groupPosition);
				} else {
					mListView.expandGroup(groupPosition);
				}
				return true;
			}
		});

		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				MessagePeopleEntity entity = array.get(groupPosition).getPeopleArray()
						.get(childPosition);
				// Picking oneself is refused with a toast, and returning true marks the click as
				// handled.
				if (entity.getUserId().equals(gf.getUserId())) {
					PromptUtils.instance.displayToastString(
							HandlerSelectedActivity.this, false,
							"不能选择自己为处理人！");
					return true;
				} else {
					getConfirmTipDialog(entity).show();
					return false;
				}
			}
		});

		// Loads the organisation tree once when the view is built; the result arrives in
		// initAllLayout.
		queryData("", "users/portalOrgUser", 1);
	}

	@Override
	protected void addParamObject(JSONObject json) throws JSONException {
		json.put("orgId", gf.getOrgId());
	}

	/**
	 * When "datas" has a non-empty "children" array, each child organisation becomes a group
	 * holding its own "users". Otherwise the organisation itself is the only group, with its
	 * direct users. A child with no users still gets a group with an empty list.
	 */
	@Override
	protected void initAllLayout(JSONObject object, Call call) throws Exception {
		JSONObject jo = object.optJSONObject("datas");
		// Cleared first so a repeated response replaces the groups instead of adding to them.
		array.clear();
		String orgName = jo.optString("orgName");
		String orgId = jo.optString("orgId");
		if (jo.has("children") && jo.optJSONArray("children").length() > 0) {
			JSONArray array_group = jo.optJSONArray("children");
			for (int i = 0; i < array_group.length(); i++) {
				JSONObject item = array_group.optJSONObject(i);
				MessageOrgEntity entity = new MessageOrgEntity();
				entity.setOrgId(item.optString("orgId"));
				entity.setOrgName(item.optString("orgName"));
				JSONArray array_child = item.optJSONArray("users");
				List<MessagePeopleEntity> list = new ArrayList<MessagePeopleEntity>();
				if (array_child != null && array_child.length() > 0) {
					for (int j = 0; j < array_child.length(); j++) {
						JSONObject temp = array_child.optJSONObject(j);
						MessagePeopleEntity temp_entity = new MessagePeopleEntity();
						temp_entity.setUserId(temp.optString("userId"));
						temp_entity.setUserName(temp.optString("userName"));
						temp_entity.setUserCode(temp.optString("userCode"));
						list.add(temp_entity);
					}
				}
				entity.setPeopleArray(list);
				array.add(entity);
			}
		} else {
			MessageOrgEntity entity = new MessageOrgEntity();
			entity.setOrgId(orgId);
			entity.setOrgName(orgName);
			JSONArray array2 = jo.optJSONArray("users");
			List<MessagePeopleEntity> list = new ArrayList<MessagePeopleEntity>();
			if (array2 != null && array2.length() > 0) {
				for (int i = 0; i < array2.length(); i++) {
					JSONObject temp = array2.optJSONObject(i);
					MessagePeopleEntity temp_entity = new MessagePeopleEntity();
					temp_entity.setUserId(temp.optString("userId"));
					temp_entity.setUserName(temp.optString("userName"));
					temp_entity.setUserCode(temp.optString("userCode"));
					list.add(temp_entity);
				}
			}
			entity.setPeopleArray(list);
			array.add(entity);
		}
		mAdapter.notifyDataSetChanged();
		// Groups start collapsed after each load.
		for (int i = 0; i < array.size(); i++) {
			mListView.collapseGroup(i);
		}
	}

	/**
	 * Builds, but does not show, a confirm dialog for the chosen person; the child-click handler
	 * shows it.
	 */
	private Dialog getConfirmTipDialog(final MessagePeopleEntity entity) {
		final Dialog dialog = new Dialog(this, R.style.no_bg_dialog_style);
		dialog.setContentView(R.layout.dialog_confirm_tip);
		dialog.setCanceledOnTouchOutside(false);// 点击空白处Dialog不消失
		// With both cancel routes turned off, only the two buttons close the dialog.
		dialog.setCancelable(false);// Dialog不能被取消
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Example: if getDeviceWidth gives 1080, the dialog is 1080 * 4 / 5 = 864 wide.
		lp.width = Utils.getDeviceWidth(this) * 4 / 5;
		window.setAttributes(lp);
		TextView name_text = (TextView) dialog.findViewById(R.id.name_text);
		TextView cancel_text = (TextView) dialog.findViewById(R.id.cancel_text);
		TextView confirm_text = (TextView) dialog
				.findViewById(R.id.confirm_text);

		name_text.setText(entity.getUserName());

		cancel_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		confirm_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// Only "commit" and "handle" pick a class. The chosen id and name go back to the
				// caller through setResult before finish.
				Class<?> nextActivity = null;
				if (type.equals("commit")) {
					nextActivity = QuestionAddActivity.class;
				} else if (type.equals("handle")) {
					nextActivity = QuestionHandleActivity.class;
				}
				Intent intent = new Intent(HandlerSelectedActivity.this,
						nextActivity);
				intent.putExtra("id", entity.getUserId());
				intent.putExtra("name", entity.getUserName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		return dialog;
	}
}
