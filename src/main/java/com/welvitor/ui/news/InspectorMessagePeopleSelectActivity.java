/*
 * Lets the user pick message recipients from an organisation tree and hands them back to the
 * calling screen. On start it queries "users/portalOrgUser" with the current org id, and
 * initAllLayout turns the "datas" response into MessageOrgEntity groups, each holding
 * MessagePeopleEntity users. The list field is shared by reference with the expandable-list
 * adapter, so every change to it is followed by notifyDataSetChanged. The top check box acts as
 * select-all: ticking it marks every group and person, and the adapter's change callback unticks
 * it when a selection is cleared. The commit button collects checked people into parallel id and
 * name lists and returns them as "ids" and "names" with RESULT_OK.
 */
package com.welvitor.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.news.adapter.InspectorNewsPeopleSelectAdapter;
import com.welvitor.ui.news.entity.MessageOrgEntity;
import com.welvitor.ui.news.entity.MessagePeopleEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectorMessagePeopleSelectActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mBackImage;
    private TextView mCommitText;
    private ExpandableListView mListView;
    private CheckBox mCheckBox;
    /**
     * Same instance the adapter was built with; it is cleared and refilled in place, never
     * replaced, so the adapter keeps seeing it.
     */
    private List<MessageOrgEntity> array = new ArrayList<>();
    private InspectorNewsPeopleSelectAdapter mAdapter;

    /**
     * Parallel to userNames: index i in both lists always refers to the same person, since they
     * are appended together.
     */
    private ArrayList<String> userIds = new ArrayList<>();
    private ArrayList<String> userNames = new ArrayList<>();

    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleLayout.setVisibility(View.GONE);
        View.inflate(this, R.layout.activity_inspector_message_people_select, frameLayout);

        mBackImage = (ImageView) findViewById(R.id.back_image);
        mBackImage.setOnClickListener(this);

        mCommitText = (TextView) findViewById(R.id.commit_text);
        mCommitText.setOnClickListener(this);

        mCheckBox = (CheckBox) findViewById(R.id.check_box);
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time onClick runs the CheckBox has already toggled, so this is the new
                // state to copy down to every group and person.
                boolean isChecked = mCheckBox.isChecked();
                for (int i = 0; i < array.size(); i++) {
                    array.get(i).setChecked(isChecked);
                    List<MessagePeopleEntity> peopleArray = array.get(i).getPeopleArray();
                    for (int j = 0; j < peopleArray.size(); j++) {
                        peopleArray.get(j).setChecked(isChecked);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        mListView = (ExpandableListView) findViewById(R.id.list_view);
        mAdapter = new InspectorNewsPeopleSelectAdapter(this, array);
        mListView.setAdapter(mAdapter);

        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                if (mListView.isGroupExpanded(i)) {
                    mListView.collapseGroup(i);
                } else {
                    mListView.expandGroup(i);
                }
                // Returning true marks the click as handled, so the list's default expand/collapse
                // does not run on top of the manual toggle.
                return true;
            }
        });

        mAdapter.setOnDataChangeListener(new InspectorNewsPeopleSelectAdapter.OnDataChangeListener() {
            @Override
            public void onChange(boolean isAllChecked) {
                mAdapter.notifyDataSetChanged();
                // Only ever unticks; select-all is not ticked again automatically when every
                // person ends up checked.
                if (!isAllChecked) {
                    mCheckBox.setChecked(false);
                }
            }
        });
        queryData("", "users/portalOrgUser", 1);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(mBackImage)) {
            back();
        } else if (view.equals(mCommitText)) {

            // Cleared first so a second commit after a failed first attempt does not duplicate
            // entries.
            userIds.clear();
            userNames.clear();

            for (int i = 0; i < array.size(); i++) {
                List<MessagePeopleEntity> peopleArray = array.get(i).getPeopleArray();
                for (int j = 0; j < peopleArray.size(); j++) {
                    MessagePeopleEntity entity = peopleArray.get(j);
                    if (entity.isChecked()) {
                        userIds.add(entity.getUserId());
                        userNames.add(entity.getUserName());
                    }
                }
            }

            // With nothing selected a toast is shown and the screen stays open; no result is set.
            if (userIds.size() == 0) {
                PromptUtils.instance.displayToastString(this, false, "未选择人员");
                return;
            }

            // The target class is irrelevant to setResult; only the two extras reach the caller's
            // onActivityResult.
            Intent intent = new Intent(this, InspectorMessageCreateActivity.class);
            intent.putStringArrayListExtra("ids", userIds);
            intent.putStringArrayListExtra("names", userNames);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void addParamObject(JSONObject jsonObject) throws JSONException {
        // The org id from gf scopes which organisation tree the server returns.
        jsonObject.put("orgId", gf.getOrgId());
    }

    @Override
    protected void initAllLayout(JSONObject jb, Call call) throws Exception {
        JSONObject content = jb.optJSONObject("datas");
        array.clear();

        String orgName = content.optString("orgName");
        String orgId = content.optString("orgId");
        // Two response shapes. With a non-empty "children" array, each child org becomes one group
        // and the root's name labels the select-all box; for example a root with 3 children yields
        // 3 groups. Otherwise the root's own "users" form a single group and select-all is hidden;
        // 5 users yield 1 group of 5, and no users yield an empty list.
        if (content.has("children") && content.optJSONArray("children").length() > 0) {
            mCheckBox.setVisibility(View.VISIBLE);
            mCheckBox.setText(orgName);
            JSONArray children = content.optJSONArray("children");
            for (int i = 0; i < children.length(); i++) {
                JSONObject object = children.optJSONObject(i);
                MessageOrgEntity entity = new MessageOrgEntity();
                entity.setOrgId(object.optString("orgId"));
                entity.setOrgName(object.optString("orgName"));

                JSONArray users = object.optJSONArray("users");
                List<MessagePeopleEntity> array1 = new ArrayList<>();
                // A child org with no users is still added, as a group with an empty people list.
                if (users != null && users.length() > 0) {
                    for (int j = 0; j < users.length(); j++) {
                        JSONObject object1 = users.optJSONObject(j);
                        MessagePeopleEntity entity1 = new MessagePeopleEntity();
                        entity1.setUserId(object1.optString("userId"));
                        entity1.setUserName(object1.optString("userName"));
                        entity1.setUserCode(object1.optString("userCode"));
                        array1.add(entity1);
                    }
                }
                entity.setPeopleArray(array1);
                array.add(entity);
            }
        } else {
            mCheckBox.setVisibility(View.GONE);

            JSONArray users = content.optJSONArray("users");
            List<MessagePeopleEntity> array1 = new ArrayList<>();
            // In the flat shape no group is created at all when "users" is missing or empty.
            if (users != null && users.length() > 0) {
                MessageOrgEntity entity = new MessageOrgEntity();
                entity.setOrgId(orgId);
                entity.setOrgName(orgName);

                for (int j = 0; j < users.length(); j++) {
                    JSONObject object1 = users.optJSONObject(j);
                    MessagePeopleEntity entity1 = new MessagePeopleEntity();
                    entity1.setUserId(object1.optString("userId"));
                    entity1.setUserName(object1.optString("userName"));
                    entity1.setUserCode(object1.optString("userCode"));
                    array1.add(entity1);
                }
                entity.setPeopleArray(array1);
                array.add(entity);
            }
        }
        mAdapter.notifyDataSetChanged();
        // Every group is expanded after each refresh, so all people are visible without tapping.
        for (int i = 0; i < array.size(); i++) {
            mListView.expandGroup(i);
        }
    }

    @Override
    protected void getBundles(Bundle extras) {

    }
}
