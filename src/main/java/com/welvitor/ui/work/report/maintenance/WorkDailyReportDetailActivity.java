/*
 * Shows one saved maintenance report read-only. getBundles stores the WorkDailyEntity passed under
 * "data", and initParam reads it, so the entity must be set before the view is built. The combined
 * maintenance content is split back into item labels and free text, using the "&&" and "||"
 * separators the create screen writes. Empty optional sections and an empty photo grid are hidden.
 * Tapping a photo opens a browser over all remote image paths.
 */
package com.welvitor.ui.work.report.maintenance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.other.ImageBrowseActivity;
import com.welvitor.ui.work.patrol.adapter.PatrolGridAdapter;
import com.welvitor.ui.work.report.maintenance.entity.WorkDailyEntity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkDailyReportDetailActivity extends BaseActivity {

    private WorkDailyEntity mEntity;
    /**
     * 养护单位
     */
    private TextView mMaintainText;
    /**
     * 管理单位
     */
    private TextView mManageText;
    /**
     * 地段
     */
    private TextView mAreaText;
    /**
     * 人员数量
     */
    private TextView mCountText;

    /**
     * 标签
     */
    private TextView mLabelText;
    /**
     * 工作内容
     */
    private TextView mWorkContentText;
    /**
     * 设备
     */
    private TextView mDeviceText;
    /**
     * 完成工作
     */
    private TextView mWorkDoneText;
    /**
     * 建议
     */
    private TextView mSuggestText;
    /**
     * 其他
     */
    private TextView mOtherText;
    /**
     * 当前养护状态
     */
    private TextView mCurrentText;
    /**
     * 填报人
     */
    private TextView mPeopleText;

    private PatrolGridAdapter mAdapter;
    private GridView mGridView;
    private TextView mDateText;
    private TextView mRiverText;

    @Override
    protected void getBundles(Bundle bundle) {
        // A cast of the serialized "data" extra; every later read of the report goes through this
        // field.
        mEntity = (WorkDailyEntity) bundle.getSerializable("data");
    }

    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleTv.setText("养护日报");
        View.inflate(this, R.layout.activity_work_daily_report_detail, frameLayout);
        initParam();
    }

    /**
     * Empty because this screen sends no requests and only shows the passed entity.
     */
    @Override
    protected void addParamObject(JSONObject jasonObject) throws JSONException {

    }

    @Override
    protected void initAllLayout(JSONObject jasonObject, Call call) throws Exception {

    }

    private void initParam() {
        mDateText = (TextView) findViewById(R.id.date_text);
        // The stored date in "yyyy-MM-dd HH:mm:ss" is shown without seconds, as "yyyy-MM-dd
        // HH:mm".
        mDateText.setText(DateUtil.getInstance().convertDay_Type(
                mEntity.getDailyDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));

        mRiverText = (TextView) findViewById(R.id.river_text);
        mRiverText.setText(mEntity.getRiverName());

        mMaintainText = (TextView) findViewById(R.id.maintain_text);
        mMaintainText.setText(mEntity.getMaintainUnit());
        mManageText = (TextView) findViewById(R.id.manage_text);
        mManageText.setText(mEntity.getManagementUnit());
        mAreaText = (TextView) findViewById(R.id.area_text);
        mAreaText.setText(mEntity.getMaintainAddress());
        mCountText = (TextView) findViewById(R.id.count_text);
        // Appends the unit character to the stored count, so "3" is shown as "3人".
        mCountText.setText(new StringBuilder(mEntity.getInputPersonnel()).append("人"));
        mLabelText = (TextView) findViewById(R.id.label_text);

        String labelText = "";
        String workText = "";
        // Splits on the literal "||", escaped because split takes a regex. "A:3m&&B:2t||clean"
        // gives label "A:3m&&B:2t" and text "clean". "||clean" gives an empty label and text
        // "clean". "A:3m||" splits to one part, since trailing empty strings are dropped, so both
        // stay empty.
        if (mEntity.getMaintainContent().contains("||")) {
            String[] content = mEntity.getMaintainContent().split("\\|\\|");
            if (content.length == 2) {
                labelText = content[0];
                workText = content[1];
            }
        } else {
            labelText = mEntity.getMaintainContent();
        }

        if (!TextUtils.isEmpty(labelText)) {
            // Item separators are shown as ';': "A:3m&&B:2t" is displayed as "A:3m;B:2t".
            String[] array = labelText.split("&&");
            mLabelText.setVisibility(View.VISIBLE);
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < array.length; i++) {
                stringBuilder.append(array[i]);
                if (i != array.length - 1)
                    stringBuilder.append(";");
            }
            mLabelText.setText(stringBuilder);
        } else {
            mLabelText.setVisibility(View.GONE);
        }
        mWorkContentText = (TextView) findViewById(R.id.work_content_text);
        mWorkContentText.setText(workText);
        if (TextUtils.isEmpty(workText)) {
            mWorkContentText.setVisibility(View.GONE);
        }
        mDeviceText = (TextView) findViewById(R.id.device_text);
        mDeviceText.setText(mEntity.getInputEquipment());
        mWorkDoneText = (TextView) findViewById(R.id.work_done_text);
        mWorkDoneText.setText(mEntity.getCompleteWork());
        mSuggestText = (TextView) findViewById(R.id.suggest_text);
        mSuggestText.setText(mEntity.getSuggestion());
        if (TextUtils.isEmpty(mEntity.getSuggestion())) {
            mSuggestText.setVisibility(View.GONE);
        }
        mOtherText = (TextView) findViewById(R.id.other_text);
        mOtherText.setText(mEntity.getOther());
        if (TextUtils.isEmpty(mEntity.getOther())) {
            mOtherText.setVisibility(View.GONE);
        }
        mCurrentText = (TextView) findViewById(R.id.current_text);
        mCurrentText.setText(mEntity.getAfterConservation());
        mPeopleText = (TextView) findViewById(R.id.people_text);
        mPeopleText.setText(mEntity.getUserName());

        mGridView = (GridView) findViewById(R.id.grid_view);
        // With no images the grid is hidden, and the method returns before any adapter or click
        // listener is set.
        if (mEntity.getImageArray().size() == 0) {
            mGridView.setVisibility(View.GONE);
            return;
        }
        mAdapter = new PatrolGridAdapter(this, mEntity.getImageArray());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Passes the tapped position together with every image's remote path, in grid
                // order, so the browser opens at the tapped photo.
                Bundle bundle = new Bundle();
                bundle.putInt("position", i);
                ArrayList<String> imgs = new ArrayList<>();
                for (int j = 0; j < mEntity.getImageArray().size(); j++) {
                    imgs.add(mEntity.getImageArray().get(j).getRemotePath());
                }
                bundle.putStringArrayList("imgs", imgs);
                forward(WorkDailyReportDetailActivity.this, bundle,
                        ImageBrowseActivity.class, false, ANIM_TYPE.LEFT);
            }
        });
    }
}
