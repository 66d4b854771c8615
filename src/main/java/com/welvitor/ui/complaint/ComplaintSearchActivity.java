/*
 * Shows the current user's complaints and filters them on the device by river name and by a date
 * range. Each resume calls queryData for riverComplaintInfo. initAllLayout passes the datas array
 * of the JSON it receives to parseComplaintData, which builds ComplaintEntity objects into
 * allDataArray. searchData then copies the matching entries into showDataArray, the same list
 * object the adapter displays. The search field and the two date pickers each set one filter field
 * (content, startDate, endDate) and rerun searchData, so every change refilters the loaded data
 * without a new query.
 */
package com.welvitor.ui.complaint;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.radiobutton.DateUI;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.complaint.adapter.ComplaintAdapter;
import com.welvitor.ui.complaint.entity.ComplaintDealUserEntity;
import com.welvitor.ui.complaint.entity.ComplaintEntity;
import com.welvitor.ui.complaint.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintSearchActivity extends BaseActivity {
    private EditText mEditText;
    private LinearLayout mStartLayout, mEndLayout;
    /**
     * Trimmed search text. It starts empty, and an empty string is contained in every river name,
     * so no text means no name filter.
     */
    private String content = "";
    private String riverId;
    /**
     * All four dates are yyyyMMdd strings so they can be compared through Integer.parseInt.
     * startDate and endDate are the active filter, while minDate and maxDate only bound the
     * pickers.
     */
    private String startDate, endDate, minDate, maxDate;

    /**
     * Every complaint parsed from the last response. It is rebuilt on each response and is never
     * filtered itself.
     */
    private List<ComplaintEntity> allDataArray = new ArrayList<>();
    /**
     * The adapter is built on this exact list, so it is always cleared and refilled in place,
     * never replaced. List positions index into it.
     */
    private List<ComplaintEntity> showDataArray = new ArrayList<>();
    private ComplaintAdapter mAdapter;

    @Override
    protected void getBundles(Bundle extras) {
        riverId = ((MainApplication) getApplication()).getGlobalField().getRiverId();        // 选择的riverId
        // maxDate also caps both pickers, so no day after today can be chosen.
        maxDate = endDate = DateUtil.getInstance().getToday("yyyyMMdd");                    // 结束时间默认当前
        startDate = DateUtil.getInstance().getLastMonthDate(maxDate, "yyyyMMdd");       // 开始时间默认当前日期上个月
        minDate = "20170101";
    }

    @Override
    protected void initView(FrameLayout container) {
        mTitleTv.setText("投诉搜索");

        View rootView = View.inflate(this, R.layout.activity_complaint_search, null);
        container.addView(rootView);

        // Must run before the two initDateView calls, because those add the pickers into
        // mStartLayout and mEndLayout, which are only looked up here.
        initParam();

        initDateView(true);

        initDateView(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the detail screen refreshes the list. The
        // filters already chosen are kept and are reapplied after parsing.
        queryData("", "riverComplaintInfo", 1);
    }

    private void initParam() {
        mEditText = (EditText) findViewById(R.id.edit);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming means leading or trailing spaces typed by the user do not narrow the
                // match.
                content = mEditText.getText().toString().trim();
                searchData();
            }
        });

        mStartLayout = (LinearLayout) findViewById(R.id.start_layout);
        mEndLayout = (LinearLayout) findViewById(R.id.end_layout);

        ListView mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new ComplaintAdapter(this, showDataArray);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes showDataArray, the filtered rows actually on screen, not
                // allDataArray.
                ComplaintEntity entity = showDataArray.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("complaintEventId", entity.getId());
                forward(ComplaintSearchActivity.this, bundle, PatrolQuestionDetailActivity.class, false, ANIM_TYPE.LEFT);
            }
        });

    }

    @Override
    protected void addParamObject(JSONObject json) throws JSONException {
        GlobalField globalField = ((MainApplication) getApplication()).getGlobalField();
        json.put("userId", globalField.getUserId());
        json.put("userType", globalField.getUserType());
        // Integer.MAX_VALUE as pageSize with pageNo 1 asks for everything in a single page, so all
        // filtering afterwards happens locally in searchData.
        json.put("pageSize", Integer.MAX_VALUE);
        json.put("pageNo", 1);
    }

    @Override
    protected void initAllLayout(JSONObject json, Call call) throws Exception {
        // A missing or non-array datas value is treated as an empty array, which clears both lists
        // and shows nothing.
        JSONArray dataJsonArray = json.optJSONArray("datas");
        if (dataJsonArray == null) {
            dataJsonArray = new JSONArray();
        }
        parseComplaintData(dataJsonArray);

        // Reapplies the current text and date filters, replacing the unfiltered copy that
        // parseComplaintData left in showDataArray.
        searchData();
    }

    private void parseComplaintData(JSONArray jsonArray) {
        // Both lists are cleared first, so a repeated response replaces the data instead of
        // appending to it.
        allDataArray.clear();
        showDataArray.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);

            ComplaintEntity entity = new ComplaintEntity();
            entity.setId(object.optString("complaintEventId"));            //事件ID
            entity.setRiverId(object.optString("subRiverId"));             //所属河流ID
            // An empty or absent riverName gets a fixed label instead, so searchData can still run
            // contains on it and match that label.
            if (TextUtils.isEmpty(object.optString("riverName"))) {
                entity.setRiverName("未填写");                                     //所属河流名称
            } else {
                entity.setRiverName(object.optString("riverName"));            //所属河流名称
            }
            entity.setContent(object.optString("content"));                //投诉内容
            entity.setDescStr(object.optString("desc"));                   // 投诉描述

            // 自动拆分投诉内容
            String[] split = entity.getContent().split(";");
            // content holds key:value pairs separated by semicolons. Each pair whose key is one of
            // the four labels below fills the matching field, and other keys are ignored.
            for (String s : split) {
                String[] split1 = s.split(":");
                // A segment must split into exactly two parts. A segment with no colon, with two
                // colons, or with nothing after its colon is skipped, because split drops the
                // trailing empty part and leaves one element.
                if (split1.length != 2) {
                    continue;
                }
                String value = split1[1];
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
                switch (split1[0]) {
                    case "气味":
                        entity.setSmellStr(value);
                        break;
                    case "颜色":
                        entity.setColorStr(value);
                        break;
                    case "垃圾":
                        entity.setRubbishStr(value);
                        break;
                    case "污水":
                        entity.setSewageStr(value);
                        break;
                    default:
                        break;
                }

            }

            entity.setComplaintDate(object.optString("complaintDate"));    //投诉时间
            // optDouble yields NaN when tLat or tLng is missing or not numeric.
            entity.setLat(object.optDouble("tLat"));                       //纬度
            entity.setLng(object.optDouble("tLng"));                       //经度
            entity.setAddress(object.optString("addr"));                   //地址
            entity.setTel(object.optString("tel"));                        //投诉人电话
            entity.setUserName(object.optString("userName"));              //投诉人姓名
            entity.setUserId(object.optString("userId"));                  //投诉人ID
            entity.setStatus(object.optString("status"));                  //状态

            JSONArray cArray = object.optJSONArray("complaintFile");
            List<ImageEntity> iArray = new ArrayList<>();
            if (cArray != null && cArray.length() > 0) {
                for (int j = 0; j < cArray.length(); j++) {
                    JSONObject ccObject = cArray.optJSONObject(j);
                    ImageEntity iEntity = new ImageEntity();
                    iEntity.setRemotePath(ccObject.optString("fileOnlinePath"));
                    // Only paths starting with http are kept, and the same URL is reused as the
                    // thumbnail path. Other entries are dropped, so the image list can be shorter
                    // than complaintFile.
                    if (iEntity.getRemotePath().startsWith("http")) {
                        iEntity.setThumbPath(iEntity.getRemotePath());
                        iArray.add(iEntity);
                    }
                }
            }
            entity.setComplaintImageArray(iArray);  //投诉者拍摄图片

            //投诉处理人员
            JSONArray dArray = object.optJSONArray("dealComplaintInfo");
            ArrayList<ComplaintDealUserEntity> duArray = new ArrayList<>();
            if (dArray != null && dArray.length() > 0) {
                for (int j = 0; j < dArray.length(); j++) {
                    JSONObject ddObject = dArray.optJSONObject(j);
                    ComplaintDealUserEntity uEntity = new ComplaintDealUserEntity();
                    uEntity.setDealEventId(ddObject.optString("dealEventId"));         //处理事件ID
                    uEntity.setDealUserId(ddObject.optString("dealUserId"));           //处理人员ID
                    uEntity.setDealUserName(ddObject.optString("dealUserName"));       //处理人员姓名
                    uEntity.setDealStatus(ddObject.optString("dealStatus"));           //处理状态
                    uEntity.setDealDate(ddObject.optString("dealDate"));               //处理时间
                    uEntity.setDealTel(ddObject.optString("dealTel"));                 //处理人电话
                    uEntity.setResult(ddObject.optString("result"));                   //处理结果


                    // Each handler record carries its own dealFile images, filtered by the same
                    // http rule as the complaint's images.
                    JSONArray djArray = ddObject.optJSONArray("dealFile");
                    List<ImageEntity> diArray = new ArrayList<>();
                    if (djArray != null && djArray.length() > 0) {
                        for (int k = 0; k < djArray.length(); k++) {
                            JSONObject ddjObject = djArray.optJSONObject(k);
                            ImageEntity idEntity = new ImageEntity();
                            idEntity.setRemotePath(ddjObject.optString("fileOnlinePath"));
                            if (idEntity.getRemotePath().startsWith("http")) {
                                idEntity.setThumbPath(idEntity.getRemotePath());
                                diArray.add(idEntity);
                            }
                        }
                    }
                    uEntity.setDealImageArray(diArray);
                    duArray.add(uEntity);
                }
            }

            entity.setDealUserArray(duArray);  //处理人员

            allDataArray.add(entity);
        }

        // The full set shown here is replaced almost at once, because initAllLayout calls
        // searchData right after this method returns.
        showDataArray.addAll(allDataArray);
        mAdapter.notifyDataSetChanged();
    }

    private void initDateView(final boolean isStart) {
        // 5 dp converted to pixels, used as top and bottom padding around the picker text.
        int height = Level1Util.dip2px(this, 5);

        final DateUI dateView = new DateUI(this);
        // Both pickers share the same bounds, from minDate up to today.
        dateView.setMaxDate(maxDate);
        dateView.setMinDate(minDate);

        if (isStart) {
            dateView.create(startDate);
        } else {
            dateView.create(endDate);
        }

        dateView.setTextSize(15);
        dateView.setGravity(Gravity.CENTER);
        dateView.setTextColor(Color.parseColor("#666666"));
        dateView.setPadding(0, height, 0, height);

        dateView.setOnSelectListener(new DateUI.OnSelectListener() {
            @Override
            public void OnSelected(String mSelectedText) {
                // The chosen text is yyyyMMdd, so integer order equals date order: year, month and
                // day run from the most to the least significant digits.
                int select = Integer.parseInt(mSelectedText);
                if (isStart) {
                    // A start equal to the end is accepted, giving a one-day range. Only a later
                    // start is rejected.
                    if (select <= Integer.parseInt(endDate)) {
                        startDate = mSelectedText;
                        searchData();
                    } else {
                        // 不可以大于结束时间
                        dateView.setTrueValue(startDate, false);
                        // The picker has just been reset to the last accepted value, so the shown
                        // date and the filter stay in step. The stored date is left unchanged.
                        PromptUtils.instance.displayToastString(ComplaintSearchActivity.this, false, "开始时间不能大于结束时间");
                    }
                } else {
                    if (select >= Integer.parseInt(startDate)) {
                        endDate = mSelectedText;
                        searchData();
                    } else {
                        // 不可以小于开始时间
                        dateView.setTrueValue(endDate, false);
                        PromptUtils.instance.displayToastString(ComplaintSearchActivity.this, false, "结束时间不能小于开始时间");
                    }
                }

            }
        });

        if (isStart) {
            // Clearing first keeps exactly one picker in each layout if this method runs again.
            mStartLayout.removeAllViews();
            mStartLayout.addView(dateView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            mEndLayout.removeAllViews();
            mEndLayout.addView(dateView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    // 搜索数据
    private void searchData() {
        // Rebuilds from allDataArray each time, so filters never compound, and loosening a filter
        // brings rows back.
        showDataArray.clear();
        for (int i = 0; i < allDataArray.size(); i++) {
            ComplaintEntity entity = allDataArray.get(i);

            // complaintDate arrives as yyyy-MM-dd HH:mm:ss and is cut down to yyyyMMdd. The time
            // of day is dropped, so each range end includes its whole day.
            String convertDate = DateUtil.getInstance().convertDay_Type(entity.getComplaintDate(), "yyyy-MM-dd HH:mm:ss", "yyyyMMdd");

            // All three must hold: the river name contains the text, and the converted day lies
            // between startDate and endDate inclusive. For example, with both ends set to the same
            // day, only complaints made on that day pass.
            if ((entity.getRiverName()).contains(content)
                    && Integer.parseInt(startDate) <= Integer.parseInt(convertDate)
                    && Integer.parseInt(endDate) >= Integer.parseInt(convertDate)) {
                showDataArray.add(entity);
            }
        }

        mAdapter.notifyDataSetChanged();
    }
}
