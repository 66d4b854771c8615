/*
 * Runs the river check-in screen. It loads the user's check-in history for the current river,
 * shows the count, a list and a seven-day strip marking signed days, and submits a new check-in
 * with the latest device location. initView starts a one-shot location fix and the history query,
 * and a tap on the sign image sends a sign-in whose response triggers a fresh history query.
 * Requests are tagged by visitType; addParamObject adds the matching fields, and initAllLayout
 * tells responses apart by comparing the returned Call with the handles kept in calls.
 */
package com.welvitor.ui.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.home.adapter.SignAdapter;
import com.welvitor.ui.home.entity.SignHistoryEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends BaseActivity implements View.OnClickListener,
        AMapLocationListener {

    private ImageView mBackImage;
    private ImageView mHistoryImage;
    private TextView mLocationText;
    private ImageView mSignImage;
    private TextView mTotalSignText;
    /**
     * Indexes 0 to 6 hold the cells mon_text to sun_text, in that order.
     */
    private TextView[] mWeekTexts = new TextView[7];
    private ListView mListView;

    private SignAdapter mAdapter;

    /**
     * Today in yyyyMMdd form, fixed when the bundle is read; both the history query date and the
     * week strip are computed from it.
     */
    private String today;
    private List<SignHistoryEntity> datas = new ArrayList<>();

    private String riverId;
    private String riverName;
    /**
     * Filled by onLocationChanged. Until the first successful fix, the coordinates stay 0.0 and
     * signAddr stays null, and those are the values a sign-in would send.
     */
    private String signAddr;
    private double currentLat;
    private double currentLng;

    /**
     * Index 0 is the history query and index 1 is the sign-in; calls uses the same indexes to hold
     * the latest Call of each kind.
     */
    private String[] visitTypes = new String[]{"history", "sign"};

    private Call[] calls = new Call[visitTypes.length];

    private AMapLocationClient mLocationClient;

    @Override
    protected void getBundles(Bundle bundle) {
        today = DateUtil.getInstance().getToday("yyyyMMdd");
        GlobalField mGlobalaField = ((MainApplication) this.getApplication()).getGlobalField();

        riverId = mGlobalaField.getRiverId();
        riverName = mGlobalaField.getRiverName();
    }

    @Override
    protected void initView(FrameLayout container) {
        mTitleLayout.setVisibility(View.GONE);
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setImageResource(R.drawable.river_map_switch_icon2);
        mRightButton.setOnClickListener(this);
        View view = View.inflate(this, R.layout.activity_sign, null);
        container.addView(view);

        initParam();
        initLocation();

        calls[0] = queryData(visitTypes[0], "queryCheckInInfo", 1);
    }

    private void initParam() {
        mBackImage = (ImageView) findViewById(R.id.left);
        mBackImage.setOnClickListener(this);

        mHistoryImage = (ImageView) findViewById(R.id.right);
        mHistoryImage.setOnClickListener(this);

        mLocationText = (TextView) findViewById(R.id.location_text);
        mLocationText.setOnClickListener(this);

        mSignImage = (ImageView) findViewById(R.id.sign_image);
        mSignImage.setOnClickListener(this);

        mTotalSignText = (TextView) findViewById(R.id.total_text);

        mWeekTexts[0] = (TextView) findViewById(R.id.mon_text);
        mWeekTexts[1] = (TextView) findViewById(R.id.tue_text);
        mWeekTexts[2] = (TextView) findViewById(R.id.wed_text);
        mWeekTexts[3] = (TextView) findViewById(R.id.thu_text);
        mWeekTexts[4] = (TextView) findViewById(R.id.fri_text);
        mWeekTexts[5] = (TextView) findViewById(R.id.sat_text);
        mWeekTexts[6] = (TextView) findViewById(R.id.sun_text);

        mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new SignAdapter(this, datas);
        mListView.setAdapter(mAdapter);

        // Each cell shows the two-digit day of the date that convertDay_Week returns for today and
        // weekday index i + 1.
        for (int i = 0; i < 7; i++) {
            String date = DateUtil.getInstance().convertDay_Week(today, i + 1);
            String day = DateUtil.getInstance().getFormatDate(date, "yyyyMMdd", "dd");
            mWeekTexts[i].setText(day);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mBackImage)) {
            back();
        } else if (v.equals(mHistoryImage)) {
            // With no history loaded, the map screen is not opened and a toast asks the user to
            // sign in first. Otherwise the list is passed as a Serializable under "data".
            if (datas.size() == 0) {
                PromptUtils.instance.displayToastString(SignActivity.this,
                        false, "本月还未签到，请签到后查看！");
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", (Serializable) datas);
            forward(this, bundle, SignMapActivity.class, false, ANIM_TYPE.LEFT);
        } else if (v.equals(mSignImage)) {
            // This handle replaces calls[1], so initAllLayout only recognises the response to the
            // most recent sign-in.
            calls[1] = queryData(visitTypes[1], "userRiverSignIn", 1, true, "签到中...");
        } else if (v.equals(mLocationText)) {
            // Tapping the location text restarts positioning, which is how the user retries after
            // a failed fix.
            initLocation();
        }
    }

    @Override
    protected void addParamObject(JSONObject jsonObject) throws JSONException {
        // Reads the visitType already in the request object to choose the extra fields, and both
        // kinds also get subRiverId and userId. A null signAddr is left out, because
        // JSONObject.put with a null value removes the key.
        String visitType = jsonObject.optString("visitType");
        if (visitTypes[0].equals(visitType)) {
            jsonObject.put("dateParam", today);
        } else if (visitTypes[1].equals(visitType)) {
            jsonObject.put("tLng", currentLng);
            jsonObject.put("tLat", currentLat);
            jsonObject.put("signAddr", signAddr);
        }

        jsonObject.put("subRiverId", riverId);
        jsonObject.put("userId", userId);
    }

    @Override
    protected void initAllLayout(JSONObject jsonObject, Call call) throws Exception {
        if (calls[0].equals(call)) {
            JSONObject datasObj = jsonObject.optJSONObject("datas");
            String signinCount = datasObj.optString("signinCount");
            // signinCount is read as text and placed into the total_sign format string.
            mTotalSignText.setText(String.format(getString(R.string.total_sign),
                    signinCount));

            JSONArray siginInfo = datasObj.optJSONArray("siginInfo");
            // Without a siginInfo array, the method returns early and the previous list and week
            // strip stay as they were.
            if (siginInfo == null) {
                return;
            }

            parseHistoryData(siginInfo);
            changeWeek();
        } else if (calls[1].equals(call)) {
            // After a sign-in, the server message is shown and history is queried again under a
            // new calls[0], so the count, list and strip pick up the new entry.
            PromptUtils.instance.displayToastString(this, false, jsonObject.optString("msg"));
            calls[0] = queryData(visitTypes[0], "queryCheckInInfo", 1);
        }
    }

    /**
     * Recolours the week strip from datas. A signed day gets an icon, a separate one for today,
     * and loses its number. An unsigned day keeps its number in #666666 for today and later days
     * and in #999999 for earlier days. Example: if today is Wednesday and nothing is signed,
     * Monday and Tuesday are #999999, and Wednesday to Sunday are #666666.
     */
    private void changeWeek() {
        for (TextView value : mWeekTexts) {
            changeWeekTextBg(value, false, false);
        }

        boolean shouldChange = false;
        for (int i = 1; i <= 7; i++) {
            String date = DateUtil.getInstance().convertDay_Week(today, i);
            // This local shadows the field. It is the loop date reformatted to yyyy-MM-dd, the
            // form compared with each entry's signDate, while this.today stays in yyyyMMdd.
            String today = DateUtil.getInstance().convertDay_Type(date, "yyyyMMdd", "yyyy-MM-dd");

            boolean isSign = false;
            for (int j = 0; j < datas.size(); j++) {
                if (datas.get(j).getSignDate().equals(today)) {
                    isSign = true;
                    break;
                }
            }

            if (isSign) {
                if (this.today.equals(date)) {
                    changeWeekTextBg(mWeekTexts[i - 1], true, true);
                } else {
                    changeWeekTextBg(mWeekTexts[i - 1], true, false);
                }
            } else {
                if (this.today.equals(date)) {
                    mWeekTexts[i - 1].setTextColor(Color.parseColor("#666666"));
                } else if (shouldChange) {
                    mWeekTexts[i - 1].setTextColor(Color.parseColor("#666666"));
                } else {
                    mWeekTexts[i - 1].setTextColor(Color.parseColor("#999999"));
                }

                changeWeekTextBg(mWeekTexts[i - 1], false, false);
            }

            // shouldChange is set only after today's cell is handled, so only the following days
            // take the later-day colour.
            if (this.today.equals(date)) {
                shouldChange = true;
            }
        }
    }

    private void parseHistoryData(JSONArray signs) {
        // The list is cleared and refilled in place because the adapter holds this same list
        // object. optDouble gives NaN when tLat or tLng is missing.
        datas.clear();
        for (int i = 0; i < signs.length(); i++) {
            JSONObject jsonObject = signs.optJSONObject(i);
            SignHistoryEntity entity = new SignHistoryEntity();

            entity.setSignDate(jsonObject.optString("signDate"));
            entity.setStartTime(jsonObject.optString("startTime"));
            entity.setEndTime(jsonObject.optString("endTime"));
            entity.setLatitude(jsonObject.optDouble("tLat"));
            entity.setLongitude(jsonObject.optDouble("tLng"));
            entity.setSignAddr(jsonObject.optString("signAddr"));
            datas.add(entity);
        }

        mAdapter.notifyDataSetChanged();
    }

    private void changeWeekTextBg(TextView textView, boolean isChange,
                                  boolean isToday) {
        if (isChange) {
            if (isToday) {
                textView.setBackgroundResource(R.drawable.sign_today_icon);
            } else {
                textView.setBackgroundResource(R.drawable.sign_true_icon);
            }

            // Clearing the text lets the icon show alone; the other branch resets only the
            // background and not the text.
            textView.setText("");
        } else {
            textView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Any previous client is stopped and destroyed first, so a retry does not leave an older
     * client running. The new client makes a single high-accuracy fix and reports it to
     * onLocationChanged.
     */
    private void initLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        AMapLocationClient client = new AMapLocationClient(this);
        mLocationClient = client;
        AMapLocationClientOption option = new AMapLocationClientOption();
        client.setLocationListener(this);
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        client.setLocationOption(option);
        client.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // An error code of 0 means success. On failure the previous coordinates and address
            // are kept, so a sign-in still sends the last good fix, or 0.0 and no address if there
            // was none.
            if (amapLocation.getErrorCode() == 0) {
                currentLat = amapLocation.getLatitude();
                currentLng = amapLocation.getLongitude();
                signAddr = amapLocation.getPoiName();

                mLocationText.setText(signAddr);
            } else {
                PromptUtils.instance.displayToastString(this, false, "定位失败");
                mLocationText
                        .setText("定位失败，请手动点击按钮，重新定位");
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        super.onDestroy();
    }
}
