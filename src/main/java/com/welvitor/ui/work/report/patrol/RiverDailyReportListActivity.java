/*
 * Shows the signed-in user's river patrol daily logs for one chosen month, with a month picker, an
 * add button and tap-through to detail and image screens. getBundles sets today and the inherited
 * statDate to the current month in yyyyMM form. The list is then loaded on every resume and after
 * every month pick through the inherited queryData. addParamObject puts userId, the month
 * reformatted as yyyy-MM and a flag into the request object. initAllLayout rebuilds the shared
 * array from the reply's datas array, and the adapter reads that same list by reference.
 */
package com.welvitor.ui.work.report.patrol;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.radiobutton.DateUI;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.other.ImageBrowseActivity;
import com.welvitor.ui.work.complaint.entity.ImageEntity;
import com.welvitor.ui.work.report.patrol.adapter.RiverDailyReportListAdapter;
import com.welvitor.ui.work.report.patrol.entity.RiverDailyEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 河长日志列表
 *
 */
public class RiverDailyReportListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackImage;
    private TextView mAddText;
    private ListView mListView;
    private RiverDailyReportListAdapter mAdapter;
    /**
     * Shared by reference with mAdapter: it is cleared and refilled in place, never replaced, so
     * the adapter keeps seeing the current rows.
     */
    private List<RiverDailyEntity> array = new ArrayList<>();
    private TextView mNoDataText;
    private LinearLayout mDateLayout;
    /**
     * Current month in yyyyMM form; used as the latest month the picker allows.
     */
    private String today;

    @Override
    protected void getBundles(Bundle bundle) {
        // statDate is declared in BaseActivity; it starts at the current month and is later
        // overwritten by picker selections.
        today = statDate = DateUtil.getInstance().getToday("yyyyMM");
    }

    @Override
    protected void initView(FrameLayout frame) {
        // The base title bar is hidden because this layout draws its own back and add controls.
        mTitleLayout.setVisibility(View.GONE);
        View.inflate(this, R.layout.activity_river_daily_report_list, frame);
        ((LinearLayout) findViewById(R.id.filer_layout)).setLayoutParams(new LinearLayout.LayoutParams(Level1Util.getDeviceWidth(this), Level1Util.getStatusBarHeight(this)));
        mBackImage = findViewById(R.id.back_image);
        mBackImage.setOnClickListener(this);
        mAddText = findViewById(R.id.add_text);
        mAddText.setOnClickListener(this);
        mDateLayout = findViewById(R.id.date_layout);
        // Must run after mDateLayout is found, since initDateView adds the picker into it.
        initDateView();
        mNoDataText = findViewById(R.id.no_data_text);
        mListView = findViewById(R.id.list_view);
        mAdapter = new RiverDailyReportListAdapter(this, array);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The tapped entity travels to the detail screen under the key "data" via
                // putSerializable.
                bundle.putSerializable("data", array.get(position));
                forward(RiverDailyReportListActivity.this, bundle, RiverDailyReportDetailActivity.class, false, ANIM_TYPE.LEFT);
            }
        });
        mAdapter.setOnImageClickListener(new RiverDailyReportListAdapter.OnImageClickListener() {
            // position1 is the row in array and position is the tapped image's index within that
            // row; the browser gets every remote path of the row and opens at that index.
            @Override
            public void onClick(int position1, int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                ArrayList<String> strings = new ArrayList<>();
                RiverDailyEntity entity = array.get(position1);
                for (int i = 0; i < entity.getImageArray().size(); i++) {
                    strings.add(entity.getImageArray().get(i).getRemotePath());
                }
                bundle.putStringArrayList("imgs", strings);
                forward(RiverDailyReportListActivity.this, bundle, ImageBrowseActivity.class, false, ANIM_TYPE.LEFT);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume means a log added in RiverDailyReportActivity shows up on
        // return without extra wiring.
        queryData("", "riverQhXhDailyInfo", 1);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mBackImage)) {
            back();
        } else if (v.equals(mAddText)) {
            // The add screen is opened with no bundle, so it starts empty.
            forward(this, null, RiverDailyReportActivity.class, false, ANIM_TYPE.LEFT);
        }
    }

    @Override
    protected void addParamObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("userId", gf.getUserId());
        // Converts the picker's yyyyMM value into the yyyy-MM form placed in the request.
        jsonObject.put("dailyDate", DateUtil.getInstance().convertDay_Type(statDate, "yyyyMM", "yyyy-MM"));
        jsonObject.put("flag", "1");
    }

    @Override
    protected void initAllLayout(JSONObject jsonObject, Call call) throws Exception {
        // Clearing first makes each reply replace the list rather than append to it.
        array.clear();
        JSONArray jsonArray = jsonObject.optJSONArray("datas");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            RiverDailyEntity time = new RiverDailyEntity();
            time.setId(object.optString("id"));
            time.setRiverName(object.optString("riverName"));
            time.setUserId(object.optString("userId"));
            time.setUserName(object.optString("userName"));
            time.setMaintainUnit(object.optString("maintainUnit"));
            time.setManagementUnit(object.optString("managementUnit"));
            time.setPathStart(object.optString("addrStart"));
            time.setPathEnd(object.optString("addrEnd"));
            time.setViolationSituation(object.optString("violationSituation"));
            time.setFacilitiesSituation(object.optString("facilitiesSituation"));
            time.setOtherSituation(object.optString("otherSituation"));
            time.setDailyDate(object.optString("dailyDate"));
            // A missing or empty fileInfos array leaves the entity with an empty image list, never
            // null.
            JSONArray _jsonArray = object.optJSONArray("fileInfos");
            List<ImageEntity> _urls = new ArrayList<>();
            if (null != _jsonArray && _jsonArray.length() > 0) {
                for (int j = 0; j < _jsonArray.length(); j++) {
                    JSONObject imageObject = _jsonArray.optJSONObject(j);
                    ImageEntity entity = new ImageEntity();
                    entity.setRemotePath(imageObject.optString("fileOnlinePath"));
                    // Only paths starting with "http" are kept, and the remote URL also serves as
                    // the thumbnail path.
                    if (entity.getRemotePath().startsWith("http")) {
                        entity.setThumbPath(entity.getRemotePath());
                        _urls.add(entity);
                    }
                }
            }
            time.setImageArray(_urls);
            array.add(time);
        }
        // Notifying before toggling visibility keeps the adapter in step with array whichever view
        // ends up shown.
        mAdapter.notifyDataSetChanged();
        // An empty result hides the list and shows the no-data text; otherwise the reverse.
        if (array.size() == 0) {
            mNoDataText.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mNoDataText.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a month-granularity picker bounded by a fixed earliest month and the current month,
     * starting at statDate.
     */
    private void initDateView() {
        int padding = Level1Util.dip2px(this, 5);
        DateUI dateUI = new DateUI(this);
        dateUI.setMaxDate(today);
        dateUI.setMinDate("201801");
        dateUI.setDateType("M");
        // Bounds and type are set before create so the initial selection is built within them.
        dateUI.create(statDate);
        dateUI.setTextSize(16);
        dateUI.setPadding(0, padding, 0, padding);
        dateUI.setTextColor(0xffffffff);
        dateUI.setOnSelectListener(new DateUI.OnSelectListener() {
            @Override
            public void OnSelected(String d) {
                // statDate is updated before the query so addParamObject sends the newly chosen
                // month.
                statDate = d;
                queryData("", "riverQhXhDailyInfo", 1);
            }
        });
        // Clearing the container first keeps a repeated call from stacking a second picker.
        mDateLayout.removeAllViews();
        mDateLayout.addView(dateUI);
    }
}
