/*
 * Shows the problems recorded on one patrol trajectory. The trajectory id arrives in the launching
 * bundle, and each resume requests riverComplaintInfo with that id. initAllLayout then rebuilds
 * the shared datas list from the JSON reply and refreshes the adapter. The adapter callbacks read
 * the same list by position to open either the image browser or the event detail screen.
 */
package com.welvitor.ui.work.complaint;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.other.ImageBrowseActivity;
import com.welvitor.ui.work.complaint.entity.ComplaintEntity;
import com.welvitor.ui.work.complaint.entity.ImageEntity;
import com.welvitor.ui.work.patrol.adapter.PatrolListAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatrolQuestionListActivity extends BaseActivity {

    /**
     * Trajectory id taken from the bundle key "id"; it is sent as trajectoryId in every request.
     */
    private String id;

    private TextView mRiverNameText;
    private ListView mListView;

    /**
     * Shared with the adapter and refilled in place rather than replaced, so the adapter keeps
     * reading the same list object.
     */
    private List<ComplaintEntity> datas = new ArrayList<>();
    private PatrolListAdapter mAdapter;

    @Override
    protected void getBundles(Bundle bundle) {
        id = bundle.getString("id");
    }

    @Override
    protected void initView(FrameLayout f) {
        mTitleTv.setText("发现问题");
        View.inflate(this, R.layout.activity_patrol_question_list, f);

        mRiverNameText = (TextView) findViewById(R.id.river_name_text);
        mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new PatrolListAdapter(this, datas);
        mListView.setAdapter(mAdapter);

        mAdapter.setOnBrowseListener(new PatrolListAdapter.OnBrowseListener() {
            @Override
            public void onBrowse(int pos, int imgPos) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", imgPos);
                ArrayList<String> imgs = new ArrayList<>();
                // Collects the remote paths of item pos; imgPos is passed as the starting
                // position, so it must index this same list.
                for (int j = 0; j < datas.get(pos).getComplaintImageArray().size(); j++) {
                    imgs.add(datas.get(pos).getComplaintImageArray().get(j).getRemotePath());
                }
                bundle.putStringArrayList("imgs", imgs);
                forward(PatrolQuestionListActivity.this, bundle, ImageBrowseActivity.class, false, ANIM_TYPE.LEFT);
            }

            @Override
            public void onDeal(int pos) {
                Bundle bundle = new Bundle();
                // The detail screen receives the complaint's id under the key complaintEventId.
                bundle.putString("complaintEventId", datas.get(pos).getId());
                forward(PatrolQuestionListActivity.this, bundle, EventDetailActivity.class, false, ANIM_TYPE.LEFT);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying on every resume reloads the list after returning from the detail or image
        // screens.
        queryData("", "riverComplaintInfo", 1);
    }

    @Override
    protected void addParamObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("pageNo", 1);
        // Page 1 with Integer.MAX_VALUE as the page size asks for all problems in a single page.
        jsonObject.put("pageSize", Integer.MAX_VALUE);
        jsonObject.put("trajectoryId", id);
    }

    @Override
    protected void initAllLayout(JSONObject json, Call call) throws Exception {
        datas.clear();
        // This local JSONArray shadows the field of the same name, so the field is reached as
        // this.datas below.
        JSONArray datas = json.optJSONArray("datas");
        for (int i = 0; i < datas.length(); i++) {
            JSONObject data = datas.optJSONObject(i);
            ComplaintEntity entity = new ComplaintEntity();
            entity.setId(data.optString("complaintEventId"));
            entity.setTrajectoryId(data.optString("trajectoryId"));
            entity.setRiverName(data.optString("riverName"));
            entity.setContent(data.optString("content"));
            entity.setComplaintDate(data.optString("complaintDate"));
            entity.setCreateTime(data.optString("createTime"));
            entity.setStatus(data.optString("status"));
            entity.setDescStr(data.optString("desc"));
            // Only remote paths starting with "http" are kept, as in the complaint list.
            JSONArray complaintFile = data.optJSONArray("complaintFile");
            for (int j = 0; complaintFile != null && j < complaintFile.length(); j++) {
                ImageEntity ie = new ImageEntity();
                ie.setRemotePath(complaintFile.optJSONObject(j).optString("fileOnlinePath"));
                if (ie.getRemotePath().startsWith("http")) {
                    ie.setThumbPath(ie.getRemotePath());
                    entity.getComplaintImageArray().add(ie);
                }
            }
            this.datas.add(entity);
        }
        mAdapter.notifyDataSetChanged();
        // Uses the first entry's river name, or gf.getRiverName() when the list is empty; three
        // entries give that name followed by （3个问题）.
        String riverName = this.datas.size() != 0 ? this.datas.get(0).getRiverName() : gf.getRiverName();
        StringBuilder sb = new StringBuilder(riverName);
        sb.append("（").append(this.datas.size()).append("个问题）");
        mRiverNameText.setText(sb.toString());
    }
}
