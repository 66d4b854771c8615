/*
 * Shows one saved daily river-patrol report read-only. getBundles takes the report entity from the
 * "data" extra. initView then inflates the layout and initParam copies the entity's fields into
 * text views. The violation, facilities, other-situation and image sections are hidden when empty.
 * Tapping a photo opens the image browser on the full list of remote paths. No request is made, so
 * the request hooks are left empty.
 */
package com.welvitor.ui.work.report.patrol;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.other.ImageBrowseActivity;
import com.welvitor.ui.work.complaint.entity.ImageEntity;
import com.welvitor.ui.work.patrol.adapter.PatrolGridAdapter;
import com.welvitor.ui.work.report.patrol.entity.RiverDailyEntity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RiverDailyReportDetailActivity extends BaseActivity {

    private ScrollView mScrollView;

    private TextView mDateText;

    private TextView mRiverText;

    private TextView mMaintainText;

    private TextView mManageText;

    private TextView mStartPathText;

    private TextView mEndPathText;

    private TextView mViolationText;

    private LinearLayout mViolationLayout;

    private TextView mFacilitiesText;

    private LinearLayout mFacilitiesLayout;

    private TextView mOtherText;

    private LinearLayout mOtherLayout;

    private LinearLayout mImageLayout;

    private GridView mGridView;
    private PatrolGridAdapter mAdapter;

    private TextView mUserNameText;

    private RiverDailyEntity mEntity;

    @Override
    protected void getBundles(Bundle bundle) {
        // initParam dereferences mEntity, so it depends on this having run with a "data" extra
        // holding a RiverDailyEntity before initView.
        mEntity = (RiverDailyEntity) bundle.getSerializable("data");
    }

    @Override
    protected void initView(FrameLayout mContentLayout) {
        mTitleTv.setText("巡河日报");

        View.inflate(this, R.layout.activity_river_daily_report_detail, mContentLayout);

        initParam();
    }

    private void initParam() {
        mScrollView = (ScrollView) findViewById(R.id.scroll);

        mDateText = (TextView) findViewById(R.id.date_text);
        // The stored timestamp is reformatted from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd", dropping
        // the time of day.
        mDateText.setText(DateUtil.getInstance().convertDay_Type(mEntity.getDailyDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));

        mRiverText = (TextView) findViewById(R.id.river_name_text);
        mRiverText.setText(mEntity.getRiverName());

        mMaintainText = (TextView) findViewById(R.id.maintain_text);
        mMaintainText.setText(mEntity.getMaintainUnit());

        mManageText = (TextView) findViewById(R.id.manage_text);
        mManageText.setText(mEntity.getManagementUnit());

        mStartPathText = (TextView) findViewById(R.id.start_path_text);
        mStartPathText.setText(mEntity.getPathStart());

        mEndPathText = (TextView) findViewById(R.id.end_path_text);
        mEndPathText.setText(mEntity.getPathEnd());

        mViolationText = (TextView) findViewById(R.id.violation_text);
        mFacilitiesText = (TextView) findViewById(R.id.facilities_text);
        mOtherText = (TextView) findViewById(R.id.other_text);

        mViolationLayout= (LinearLayout) findViewById(R.id.violation_layout);
        mFacilitiesLayout= (LinearLayout) findViewById(R.id.facilities_layout);
        mOtherLayout = (LinearLayout) findViewById(R.id.other_layout);

        // Each optional section is shown only when its text is non-empty (not null and not "").
        // Both branches set visibility, so the layout's default does not matter.
        if (TextUtils.isEmpty(mEntity.getViolationSituation())){
            mViolationLayout.setVisibility(View.GONE);
        }else {
            mViolationLayout.setVisibility(View.VISIBLE);
            mViolationText.setText(mEntity.getViolationSituation());
        }

        if (TextUtils.isEmpty(mEntity.getFacilitiesSituation())){
            mFacilitiesLayout.setVisibility(View.GONE);
        }else {
            mFacilitiesLayout.setVisibility(View.VISIBLE);
            mFacilitiesText.setText(mEntity.getFacilitiesSituation());
        }

        if (TextUtils.isEmpty(mEntity.getOtherSituation())){
            mOtherLayout.setVisibility(View.GONE);
        }else {
            mOtherLayout.setVisibility(View.VISIBLE);
            mOtherText.setText(mEntity.getOtherSituation());
        }

        mImageLayout= (LinearLayout) findViewById(R.id.image_layout);
        mGridView = (GridView) findViewById(R.id.grid_view);
        // The image section is hidden when there are no photos. getImageArray must not return
        // null, since size() is called on it directly.
        if (mEntity.getImageArray().size() == 0) {
            mImageLayout.setVisibility(View.GONE);
        } else {
            mImageLayout.setVisibility(View.VISIBLE);
            mAdapter = new PatrolGridAdapter(this, mEntity.getImageArray());
            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The tapped index goes in as "position", and every photo's remote path goes
                    // in as "imgs", in grid order. The browser can therefore open on the tapped
                    // photo and page through the rest.
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", i);
                    ArrayList<String> list = new ArrayList<>();
                    for (int j = 0; j < mEntity.getImageArray().size(); j++) {
                        list.add(((ImageEntity) mEntity.getImageArray().get(j)).getRemotePath());
                    }
                    bundle.putStringArrayList("imgs", list);
                    forward(RiverDailyReportDetailActivity.this, bundle, ImageBrowseActivity.class, false, ANIM_TYPE.LEFT);
                }
            });
        }

        mUserNameText = (TextView) findViewById(R.id.people_text);
        mUserNameText.setText(mEntity.getUserName());

        // Scrolls back to the top after filling the content.
        mScrollView.smoothScrollTo(0, 0);

    }

    /**
     * This screen sends no requests, so there are no parameters to add and no replies to handle.
     */
    @Override
    protected void addParamObject(JSONObject json) throws JSONException {

    }

    @Override
    protected void initAllLayout(JSONObject json, Call call) throws Exception {

    }
}
