/*
 * Shows the causes, hazards and two sets of treatment steps for one pollution type. getBundles
 * turns the caller's short code into a Chinese label kept in type, and addParamObject sends that
 * label as pollutionType. initView inflates the layout, builds a two-tab button group and starts
 * the riverPollutionTreatment query. initAllLayout fills the two reason texts from the first
 * returned record, caches the early and later treatment steps in firstFun and lastFun, and shows
 * the early set. The tab listener then swaps the three content texts between those two arrays
 * without a new request.
 */
package com.welvitor.ui.home.quality;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.ui.ButtonGroupUI;
import com.welvitor.ui.base.BaseActivity;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原因分析及治理方法
 */
public class ReasonAnalysisActivity extends BaseActivity {
    private LinearLayout mButtonLayout; //选中tab布局
    private TextView mReasonText1; //原因分析内容一
    private TextView mReasonText2; //原因分析内容二
    private TextView mContentText1; //内容一
    private TextView mContentText2; //内容二
    private TextView mContentText3; //内容三
    private String type; //污染类型
    /**
     * Each array holds exactly three texts, filled by initAllLayout from keys A1–A3 and B1–B3;
     * until a response arrives its slots are null.
     */
    private String[] firstFun = new String[3]; //初期治理方案
    private String[] lastFun = new String[3];  //中长期治理方案

    @Override
    protected void getBundles(Bundle extras) {
        // The caller's raw code, such as 'nh3' from the alarm list, is replaced by its Chinese
        // label; a code outside the five cases is kept unchanged, and a null or empty one becomes
        // an empty string, which is then sent as pollutionType.
        type = extras.getString("type");

        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "DO":
                    type = "DO含量低";
                    break;
                case "nh3":
                    type = "氨氮超标";
                    break;
                case "tp":
                    type = "磷超标";
                    break;
                case "cod":
                    type = "COD超标";
                    break;
                case "ph":
                    type = "pH超限";
                    break;
            }
        } else {
            type = "";
        }
    }

    @Override
    protected void initView(FrameLayout container) {
        // 设置界面标题
        mTitleTv.setText("原因分析及治理方法");
        View.inflate(this, R.layout.activity_reason_analysis, container);

        initParam();

        // Issued only after initParam has bound the views, because initAllLayout writes the
        // response into them.
        queryData("", "riverPollutionTreatment", 1);
    }

    /**
     * 初始化一些View
     */
    private void initParam() {
        mReasonText1 = (TextView) findViewById(R.id.reason_text);
        mReasonText2 = (TextView) findViewById(R.id.reason_text2);
        mContentText1 = (TextView) findViewById(R.id.content_text1);
        mContentText2 = (TextView) findViewById(R.id.content_text2);
        mContentText3 = (TextView) findViewById(R.id.content_text3);
        mButtonLayout = (LinearLayout) findViewById(R.id.button_layout);
        initGroupView();
    }

    /**
     * 初始化分组布局插件
     */
    private void initGroupView() {
        ButtonGroupUI buttonGroupUI = new ButtonGroupUI(this);
        // Tabs follow getData's array order, so position 0 is the early plan and any other
        // position is the later plan.
        buttonGroupUI.create(getData());
        // -1 and -2 are the LayoutParams values for MATCH_PARENT width and WRAP_CONTENT height.
        mButtonLayout.addView(buttonGroupUI, -1, -2);

        buttonGroupUI.setOnSelectListener(new ButtonGroupUI.OnSelectListener() {
            @Override
            public void onSelected(int position, String id, String name) {
                // Switching tabs only reads the cached arrays, so it shows whatever the last
                // response stored.
                if (position == 0) {
                    mContentText1.setText(firstFun[0]);
                    mContentText2.setText(firstFun[1]);
                    mContentText3.setText(firstFun[2]);
                } else {
                    mContentText1.setText(lastFun[0]);
                    mContentText2.setText(lastFun[1]);
                    mContentText3.setText(lastFun[2]);
                }
            }
        });
    }

    /**
     * 添加请求参数
     */
    @Override
    protected void addParamObject(JSONObject paramObj) throws JSONException {
        paramObj.put("pollutionType", type);
    }

    /**
     * 处理获取的数据
     */
    @Override
    protected void initAllLayout(JSONObject result, Call call) throws Exception {
        JSONArray datas = result.optJSONArray("datas");
        // A missing or empty list returns early and leaves every text as inflated.
        if (datas == null || datas.length() == 0) {
            return;
        }
        // Only the first record is read; any further records are ignored.
        JSONObject object = datas.optJSONObject(0);
        mReasonText1.setText(object.optString("pollutionCause"));
        mReasonText2.setText(object.optString("pollutionHazards"));

        JSONObject firstFunObj = object.optJSONObject("earlyGovernance");
        JSONObject lastFunObj = object.optJSONObject("lateGovernance");

        firstFun[0] = firstFunObj.optString("A1");
        firstFun[1] = firstFunObj.optString("A2");
        firstFun[2] = firstFunObj.optString("A3");
        lastFun[0] = lastFunObj.optString("B1");
        lastFun[1] = lastFunObj.optString("B2");
        lastFun[2] = lastFunObj.optString("B3");

        // The early plan is shown by default, the same set the listener shows for position 0.
        mContentText1.setText(firstFun[0]);
        mContentText2.setText(firstFun[1]);
        mContentText3.setText(firstFun[2]);
    }

    /**
     * 获取分组数据
     */
    private JSONArray getData() {
        // Each entry carries a code and a display name; if a JSONException occurs, the array is
        // still returned, possibly only partly filled.
        JSONArray array = new JSONArray();
        try {
            JSONObject object1 = new JSONObject();
            object1.put("code", "1");
            object1.put("name", "初期治理方案");
            JSONObject object2 = new JSONObject();
            object2.put("code", "2");
            object2.put("name", "中长期治理方案");

            array.put(object1);
            array.put(object2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }
}
