/*
 * Displays one work log received in the extras under "data". The river, section, bank and address
 * are shown directly. workContent is split at "||" into the body text and the labels after it,
 * which are split at "&&" and shown as chips that cannot be tapped. Tapping a photo opens the
 * image browser with every remote path and the tapped position. The screen sends no requests of
 * its own, so addParamObject and initAllLayout do nothing.
 */
package com.welvitor.ui.work.record;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.flow.LabelSelectUI;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.other.ImageBrowseActivity;
import com.welvitor.ui.work.complaint.entity.ImageEntity;
import com.welvitor.ui.work.patrol.adapter.PatrolGridAdapter;
import com.welvitor.ui.work.record.entity.WorkRecordEntity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkRecordDetailActivity extends BaseActivity {

    private TextView mRiverText, mDykText, mShoreText, mContextText, mLocationText;
    private GridView mGridView;

    private LinearLayout mLabelLayout;

    private PatrolGridAdapter mGridAdapter;
    private WorkRecordEntity mEntity;

    private LabelSelectUI labelUi;

    private ScrollView mScroll;

    @Override
    protected void getBundles(Bundle extras) {

        // initView and initParam read mEntity without null checks, so it has to be set here.
        mEntity = (WorkRecordEntity) extras.getSerializable("data");
    }

    @Override
    protected void initView(FrameLayout mFlContainer) {

        mTitleTv.setText(new StringBuilder(mEntity.getUserName()).append("的工作日志"));

        View.inflate(this, R.layout.activity_work_record_detail, mFlContainer);

        initParam();

        try {
            initLabelView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initParam() {

        mScroll = findViewById(R.id.scroll);

        mRiverText = findViewById(R.id.river_text);
        mRiverText.setText(mEntity.getRiverName());

        mDykText = findViewById(R.id.dyk_text);
        mDykText.setText(mEntity.getDykSection());

        mShoreText = findViewById(R.id.shore_text);
        mShoreText.setText(mEntity.getShore());

        mContextText = findViewById(R.id.content_text);
        // Shows only the text before the first "||", so "checked||Trash&&Weeds" shows "checked".
        // Content without "||" is shown whole.
        mContextText.setText(mEntity.getWorkContent().split("\\|\\|", -1)[0]);

        mLocationText = findViewById(R.id.location_text);
        mLocationText.setText(mEntity.getAddress());

        mGridView = findViewById(R.id.grid_view);

        mGridAdapter = new PatrolGridAdapter(this, mEntity.getImageArray());
        mGridView.setAdapter(mGridAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                ArrayList<String> strings = new ArrayList<>();
                // The paths are collected in grid order, so the tapped position points at the same
                // image in the browser.
                for (int i = 0; i < mEntity.getImageArray().size(); i++) {
                    strings.add(((ImageEntity) mEntity.getImageArray().get(i)).getRemotePath());
                }
                bundle.putStringArrayList("imgs", strings);
                forward(WorkRecordDetailActivity.this, bundle, ImageBrowseActivity.class, false, ANIM_TYPE.LEFT);
            }
        });

        mLabelLayout = findViewById(R.id.label_layout);

        // Resets the scroll position to the top after the content has been filled in.
        mScroll.scrollTo(0, 0);
        mScroll.smoothScrollTo(0, 0);
    }

    @Override
    protected void addParamObject(JSONObject params) throws JSONException {

    }

    @Override
    protected void initAllLayout(JSONObject resultData, Call call) throws Exception {

    }

    /**
     * Rebuilds the chips from the content: "checked||Trash&&Weeds" gives Trash with code "0" and
     * Weeds with code "1". Content that ends in "||" splits into one element, so the length check
     * adds no chips.
     */
    private void initLabelView() throws JSONException {

        JSONArray array = new JSONArray();

        if (mEntity.getWorkContent().contains("||")) {

            String[] s = mEntity.getWorkContent().split("\\|\\|");

            if (s.length > 1) {

                String[] items = s[1].split("&&");

                for (int i = 0; i < items.length; i++) {

                    JSONObject object = new JSONObject();

                    object.put("code", String.valueOf(i));
                    object.put("name", items[i]);

                    array.put(object);
                }
            }
        }

        // The label view is added only when at least one label was found.
        if (array.length() != 0) {

            labelUi = new LabelSelectUI(this, "code", "name", new String[0]);

            labelUi.setClickable(false);

            labelUi.create(array);
            mLabelLayout.addView(labelUi);
        }
    }
}
