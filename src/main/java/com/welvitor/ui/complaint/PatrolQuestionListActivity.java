/*
 * Lists every complaint recorded on one patrol trajectory. The id from the bundle is sent as
 * "trajectoryId" with page size Integer.MAX_VALUE, so one request brings back all complaints. The
 * query runs on every onResume, so coming back from a detail screen refreshes the list.
 * initAllLayout rebuilds datas, the list shared with PatrolListAdapter, parsing each record's
 * content pairs, description and photo URLs, then sets the header to the river name and complaint
 * count. Adapter callbacks open the image browser or the detail screen for a row.
 */
package com.welvitor.ui.complaint;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.complaint.entity.ComplaintEntity;
import com.welvitor.ui.complaint.entity.ImageEntity;
import com.welvitor.ui.patrol.ImageBrowseActivity;
import com.welvitor.ui.patrol.adapter.PatrolListAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatrolQuestionListActivity extends BaseActivity {

    /**
     * Trajectory id from the launching bundle, sent as "trajectoryId" in the query.
     */
    private String id;

    private TextView mRiverNameText;
    private ListView mListView;
    private PatrolListAdapter mAdapter;
    private List<ComplaintEntity> datas = new ArrayList<>();

    @Override
    protected void getBundles(Bundle bundle) {
        this.id = bundle.getString("id");
    }

    @Override
    protected void initView(FrameLayout layout) {
        mTitleTv.setText("发现问题");
        layout.addView(View.inflate(this, R.layout.activity_patrol_question_list, null));

        mRiverNameText = (TextView) this.findViewById(R.id.river_name_text);
        mListView = (ListView) this.findViewById(R.id.list_view);
        mAdapter = new PatrolListAdapter(this, datas);
        mListView.setAdapter(mAdapter);
        // Callbacks carry the row index, and for browsing also the tapped image's position within
        // that row.
        mAdapter.setOnBrowseListener(new PatrolListAdapter.OnBrowseListener() {
            @Override
            public void onBrowse(int index, int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                ArrayList<String> strings = new ArrayList<>();
                // The URL list is built from that row's kept images, so position indexes straight
                // into it.
                for (int i = 0; i < datas.get(index).getComplaintImageArray().size(); i++) {
                    strings.add(datas.get(index).getComplaintImageArray().get(i).getRemotePath());
                }
                bundle.putStringArrayList("imgs", strings);
                forward(PatrolQuestionListActivity.this, bundle, ImageBrowseActivity.class, false, ANIM_TYPE.LEFT);
            }

            @Override
            public void onDeal(int index) {
                Bundle bundle = new Bundle();
                bundle.putString("complaintEventId", datas.get(index).getId());
                // Only the event id is passed, so the detail screen queries that single complaint
                // itself.
                forward(PatrolQuestionListActivity.this, bundle, PatrolQuestionDetailActivity.class, false, ANIM_TYPE.LEFT);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying in onResume, not just once, reloads the list on first show and after each
        // return.
        queryData("", "riverComplaintInfo", 1);
    }

    @Override
    protected void addParamObject(JSONObject object) throws JSONException {
        object.put("pageNo", 1);
        // With Integer.MAX_VALUE as page size, the first page holds every complaint on the
        // trajectory.
        object.put("pageSize", Integer.MAX_VALUE);
        object.put("trajectoryId", id);
    }
    
    
    @Override
    protected void initAllLayout(JSONObject object, Call call) throws Exception {

        // Cleared before the rebuild so each response fully replaces the shown list.
        datas.clear();
        JSONArray jsonArray = object.optJSONArray("datas");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            ComplaintEntity entity = new ComplaintEntity();
            entity.setId(obj.optString("complaintEventId"));
            entity.setTrajectoryId(obj.optString("trajectoryId"));
            entity.setRiverName(obj.optString("riverName"));
            entity.setContent(obj.optString("content"));
            entity.setComplaintDate(obj.optString("complaintDate"));
            entity.setCreateTime(obj.optString("createTime"));
            entity.setStatus(obj.optString("status"));
            // 内容格式：名称:值;名称:值
            String[] contents = entity.getContent().split(";");
            for (String data : contents) {
                String[] strings = data.split(":", 2);
                if (strings.length != 2) {
                    continue;
                }
                switch (strings[0]) {
                case "气味":
                    entity.setSmellStr(strings[1]);
                    break;
                case "颜色":
                    entity.setColorStr(strings[1]);
                    break;
                case "垃圾":
                    entity.setRubbishStr(strings[1]);
                    break;
                case "污水":
                    entity.setSewageStr(strings[1]);
                    break;
                case "具体情况描述":
                    entity.setDescStr(strings[1]);
                    break;
                default:
                    break;
                }
            }
            // A non-empty "desc" overrides any description taken from content.
            if (!TextUtils.isEmpty(obj.optString("desc"))) {
                entity.setDescStr(obj.optString("desc"));
            }
            // Only remote paths starting with "http" are kept, as in the complaint list.
            JSONArray complaintFile = obj.optJSONArray("complaintFile");
            for (int j = 0; complaintFile != null && j < complaintFile.length(); j++) {
                ImageEntity ie = new ImageEntity();
                ie.setRemotePath(complaintFile.optJSONObject(j).optString("fileOnlinePath"));
                if (ie.getRemotePath().startsWith("http")) {
                    ie.setThumbPath(ie.getRemotePath());
                    entity.getComplaintImageArray().add(ie);
                }
            }
            datas.add(entity);
        }
        mAdapter.notifyDataSetChanged();

        // The header uses the first complaint's river name, or the global river name when the list
        // is empty.
        String riverName = datas.size() != 0 ? datas.get(0).getRiverName() : ((MainApplication) getApplication()).getGlobalField().getRiverName();

        // For example, river "A" with 3 complaints gives "A（3个问题）"; an empty list shows the global
        // river name with 0.
        StringBuilder sb = new StringBuilder(riverName).append("（").append(datas.size()).append("个问题）");
        mRiverNameText.setText(sb.toString());
    }
    
}
