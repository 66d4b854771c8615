/*
 * Drives the clocking tab. It gets one high-accuracy location fix, shows the place name and sends
 * clock-in or clock-out requests. A calendar marks each day's status for the shown month and shows
 * the selected day's record. The month, day and clock requests are kept by slot in calls. The host
 * activity asks addParamObject for each request's fields by visitType and passes the reply to
 * updateUI, which picks a handler by comparing the Call with those slots. The button's action,
 * signInType, is set only by a reply about today's record, so a clock request depends on that
 * reply having arrived.
 */
package com.welvitor.ui.work.card;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.level1.calendar.CalendarView;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseFragment;
import com.welvitor.ui.load.service.CurrentLocationService;
import com.welvitor.ui.work.patrol.util.Util;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打卡fragment
 */
public class CardFragment extends BaseFragment implements View.OnClickListener, AMapLocationListener,
        GeocodeSearch.OnGeocodeSearchListener {

    private TextView mLocationText;
    private TextView mCardText;
    private TextView mStartTimeText1;
    private TextView mStartTimeText2;
    private TextView mStartLocationText;
    private TextView mEndTimeText2;
    private TextView mEndLocationText;
    private TextView mNoRecordText;
    private LinearLayout mLayout2;
    private LinearLayout mLayout1;
    private LinearLayout mCalendarLayout;
    /**
     * Place sent with a clock request: the fix's POI name, or the first nearby POI from reverse
     * geocoding when that name is empty.
     */
    private String address;
    /**
     * "1" means clock in and "2" means clock out. It is set only by a day reply for today and
     * stays null until then.
     */
    private String signInType;
    /**
     * Stays zero until a successful fix; sent as tLat and tLng.
     */
    private double currentLat;
    private double currentLng;
    /**
     * Shown calendar month as yyyy-MM, sent with the month request.
     */
    private String month;
    private GeocodeSearch geocodeSearch;
    private CalendarView mCalendarView;
    private List<String> normalArray = new ArrayList<>();    // 正常日期
    private List<String> abnormalArray = new ArrayList<>();    // 异常日期
    /**
     * Compared with statDate to decide whether the clock button is offered.
     */
    private String today;
    /**
     * Day in yyyy-MM-dd whose record is requested.
     */
    private String statDate;
    // 请求类型：打卡,统计月签到状态,统计日签到详情
    private String[] visitTypes = {"card","month","day"};
    /**
     * One slot per visitType, in the same order. A new request replaces its slot, so a reply to an
     * older request of that kind matches nothing in updateUI.
     */
    private Call[] calls = new Call[3];
    /**
     * Released and set to null in onDestroyView.
     */
    private AMapLocationClient mClient;

    @Override
    protected void initView(Bundle savedInstanceState) {

        // Views come from the inflated content, so nothing is set up without it.
        if (getView() == null) return;

        mCalendarLayout = (LinearLayout) getView().findViewById(R.id.calendar_layout);

        mCalendarView = new CalendarView(mActivity, "", "", "");
        mCalendarLayout.addView(mCalendarView);

        mCalendarView.setOnCalendarDateClickListener(new CalendarView.OnCalendarDateClickListener() {

            @Override
            public void onClick(String year, String dateStr) {     // dateStr:  yyyy-MM-dd
                statDate = dateStr;
                // statDate is set first so that the request sends the clicked day.
                calls[2] = mActivity.queryData(visitTypes[2], "userSignInInfo", 1, false, null);
            }

            @Override
            public void onUselessClick(String year, String day) {

            }
        });

        mCalendarView.setOnCalendarFlipListener(new CalendarView.OnCalendarFlipListener() {

            @Override
            public void onFlip(int year, int month) {

                String mon = String.valueOf(month);
                // Pads to two digits, so month 3 becomes "03" and the value keeps the yyyy-MM form
                // set in initView.
                if (month < 10) { // 个位数
                    mon = "0" + mon;
                }
                CardFragment.this.month = year + "-" + mon;
                calls[1] = mActivity.queryData(visitTypes[1], "userSignInState", 1);
            }
        });

        // Binds the text views that the location callback and the replies write to, so it runs
        // before location starts and before the first requests.
        initParam();
        initLocation();
        geocodeSearch = new GeocodeSearch(mActivity);
        geocodeSearch.setOnGeocodeSearchListener(this);

        // Both start at today, so the first day reply decides whether the clock button is shown.
        today = statDate = DateUtil.getInstance().getToday("yyyy-MM-dd");
        month = DateUtil.getInstance().getToday("yyyy-MM");
        // Initial load: marks for the current month and today's record.
        calls[1] = mActivity.queryData(visitTypes[1], "userSignInState", 1);
        calls[2] = mActivity.queryData(visitTypes[2], "userSignInInfo", 1);
    }

    @Override
    protected void initData(Bundle bundle) {

    }

    private void initParam() {
        if (getView() == null) return;
        mLayout1 = (LinearLayout) getView().findViewById(R.id.layout1);
        mLayout2 = (LinearLayout) getView().findViewById(R.id.layout2);
        mNoRecordText = (TextView) getView().findViewById(R.id.no_record_text);
        mStartTimeText1 = (TextView) getView().findViewById(R.id.start_time_text1);
        mCardText = (TextView) getView().findViewById(R.id.card_text);
        mCardText.setOnClickListener(this);
        mLocationText = (TextView) getView().findViewById(R.id.location_text);
        mStartTimeText2 = (TextView) getView().findViewById(R.id.start_time_text2);
        mEndTimeText2 = (TextView) getView().findViewById(R.id.end_time_text2);
        mStartLocationText = (TextView) getView().findViewById(R.id.start_location_text);
        mEndLocationText = (TextView) getView().findViewById(R.id.end_location_text);

    }

    @Override
    public void onClick(View v) {
        if (v.equals(mCardText)) {
            // Sends whatever address, coordinates and signInType hold at this moment.
            calls[0] = mActivity.queryData(visitTypes[0], "addUserSignIn", 1);
        }
    }

    private void initLocation() {
        mClient = new AMapLocationClient(mActivity);
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mClient.setLocationListener(this);
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Asks for a single fix rather than continuous updates.
        mOption.setOnceLocation(true);
        mClient.setLocationOption(mOption);
        mClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Error code 0 is a successful fix. The coordinates are kept even when the POI name is
            // empty.
            if (aMapLocation.getErrorCode() == 0) {
                address = aMapLocation.getPoiName();
                mLocationText.setText(address);
                currentLat = aMapLocation.getLatitude();
                currentLng = aMapLocation.getLongitude();
                if (TextUtils.isEmpty(address)) {
                    // POI名称为空时,通过经纬度逆地理编码获取地址
                    getAddressByLatlng(new LatLng(currentLat, currentLng));
                }
            } else {
                PromptUtils.instance.displayToastString(mActivity, false, "定位失败");
                mLocationText.setText("定位失败，请手动点击按钮，重新定位");
            }
        } else {
            PromptUtils.instance.displayToastString(mActivity, false, "定位失败");
        }
    }

    /**
     * 地址解析
     */
    private void getAddressByLatlng(LatLng latlng) {
        LatLonPoint latLonPoint = new LatLonPoint(latlng.latitude, latlng.longitude);
        // Searches within 500 metres of the point, using AMap coordinates.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // 附近没有POI时不更新地址
        if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null
                || regeocodeResult.getRegeocodeAddress().getPois() == null
                || regeocodeResult.getRegeocodeAddress().getPois().isEmpty()) {
            // The address shown stays empty in this case.
            return;
        }
        // Only the first POI is used.
        address = ((PoiItem) regeocodeResult.getRegeocodeAddress().getPois().get(0)).getTitle();
        mLocationText.setText(address);
    }

    @Override
    public void onDestroyView() {
        // Setting mClient to null makes a later call skip this block.
        if (mClient != null) {
            mClient.stopLocation();
            mClient.onDestroy();
            mClient = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void changeTitleBarStatus() {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.layout_card;
    }


    @Override
    public void addParamObject(JSONObject obj) throws JSONException {
        // optString gives "" when visitType is missing, so such a request gets only userId.
        String visitType = obj.optString("visitType");
        if (visitType.equals(visitTypes[0])){
            // JSONObject.put with a null value removes the key. So addr and signInType are left
            // out until a fix with a name and a day reply for today have arrived, and the
            // coordinates go out as 0 before any fix.
            obj.put("addr",address);
            obj.put("tLat",currentLat);
            obj.put("tLng",currentLng);
            obj.put("signInType", signInType);
        }else if (visitType.equals(visitTypes[1])){
            obj.put("month",month);
        }else if (visitType.equals(visitTypes[2])){
            obj.put("createTime",statDate);
        }
        obj.put("userId", gf.getUserId());
    }

    @Override
    public void updateUI(JSONObject object, Call call) throws Exception {

        // Replies are matched by identity against the latest Call in each slot.
        if (call == this.calls[0]) {

            PromptUtils.instance.displayToastString(mActivity, false, object.optString("msg"));
            // Status "0" is success; any other status only shows the message. signInType must be
            // set here, since equals is called on it.
            if (object.optString("status").equals("0")) {
                if (signInType.equals("1")) {
                    // 上班打卡
                    //开启服务
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", gf.getUserId());
                    bundle.putString("userCode", gf.getUserCode());
                    bundle.putString("token", gf.getToken());
                    // The service takes the user's id, code, token and location interval from gf
                    // as extras.
                    bundle.putInt("locationFrequency", gf.getLocationFrequency());
                    Intent intent = new Intent(MainApplication.getInstance(), CurrentLocationService.class);
                    intent.putExtras(bundle);
                    mActivity.startService(intent);
                } else if (signInType.equals("2")) {
                    mActivity.sendBroadcast(Util.getCloseBroadcastIntent());
                }
                // 成功后刷新页面
                calls[2] = mActivity.queryData(visitTypes[2], "userSignInInfo", 1, false, null);
            }

        } else if (call == this.calls[1]) {

            // Marks are rebuilt from scratch for each month reply, so flipping months does not
            // keep the previous month's dots.
            normalArray.clear();
            abnormalArray.clear();
            mCalendarView.removeAllMarkers();

            JSONArray array = object.optJSONArray("datas");
            // Expects datas to be present in the reply.
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                String signInState = obj.optString("signInState");  // 签到状态
                String day = obj.optString("day");   // 签到日
                // States other than "1" and "2" get no mark.
                if (signInState.equals("1")) {   // 异常
                    abnormalArray.add(day);
                } else if (signInState.equals("2")) {   //正常
                    normalArray.add(day);
                }
            }

            mCalendarView.addMarks(normalArray, R.drawable.card_normal_dot);
            mCalendarView.addMarks(abnormalArray, R.drawable.card_abnormal_dot);

        } else if (call == this.calls[2]) {

            JSONArray array = object.optJSONArray("datas");

            mNoRecordText.setVisibility(View.GONE);
            // Zero records: the clock-in button is shown on today, and "no record" on other days.
            // One record without endTime: the clock-out button with the start time on today, or
            // the start time and "未打卡" on past days. One record with endTime: both times and
            // places. More than one: an error toast.
            if (array.length() == 0) { //  监测到没有记录
                mLayout2.setVisibility(View.GONE);
                if (today.equals(statDate)) {   // 今天
                    mLayout1.setVisibility(View.VISIBLE);
                    mNoRecordText.setVisibility(View.GONE);
                    mStartTimeText1.setVisibility(View.GONE);
                    mCardText.setText("上班打卡");
                    signInType = "1";    // 签到状态为上班打卡
                } else {
                    mLayout1.setVisibility(View.GONE);
                    mNoRecordText.setVisibility(View.VISIBLE);
                }
            } else if (array.length() == 1) { // 本天只有一条记录,现在需要判断 endTime 里面是否有值
                // Times arrive as yyyy-MM-dd HH:mm:ss and are shown as HH:mm; for example a time
                // part of 08:30:15 shows 08:30.
                JSONObject obj = array.optJSONObject(0);
                String startTime = obj.optString("startTime");
                String startAddr = obj.optString("startAddr");
                String endTime = obj.optString("endTime");
                String endAddr = obj.optString("endAddr");
                // 如果endTime里面没有值,表示末尾没有打卡,根据是不是今天来判断
                if (TextUtils.isEmpty(endTime)) {
                    if (today.equals(statDate)) {   //判断是不是今天的
                        mLayout1.setVisibility(View.VISIBLE);
                        mLayout2.setVisibility(View.GONE);
                        mStartTimeText1.setVisibility(View.VISIBLE);
                        mStartTimeText1.setText("上班时间　" + DateUtil.getInstance().convertDay_Type(startTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
                        mCardText.setText("下班打卡");
                        signInType = "2";    //签到状态为下班打卡

                    } else {    // 不是今天的
                        mLayout1.setVisibility(View.GONE);
                        mLayout2.setVisibility(View.VISIBLE);
                        mStartTimeText2.setText(DateUtil.getInstance().convertDay_Type(startTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
                        mStartLocationText.setText(startAddr);
                        mEndTimeText2.setText("未打卡");
                        // The end place is hidden, not cleared, and made visible again when a
                        // record has an end time.
                        mEndLocationText.setVisibility(View.GONE);
                    }
                } else {   //不为空,还有值,表示末尾有打卡
                    mLayout1.setVisibility(View.GONE);
                    mLayout2.setVisibility(View.VISIBLE);
                    mStartTimeText2.setText(DateUtil.getInstance().convertDay_Type(startTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));//上班签到时间
                    mStartLocationText.setText(startAddr);//上班签到地点
                    mEndTimeText2.setText(DateUtil.getInstance().convertDay_Type(endTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));//下班签到时间
                    mEndLocationText.setText(endAddr);//下班签到地点
                    mEndLocationText.setVisibility(View.VISIBLE);
                }
            } else { //监测到有一天记录两条以上,请求错误
                // The views keep whatever the previous day reply showed.
                PromptUtils.instance.displayToastString(mActivity, false, "数据返回错误！");
            }

        }

    }
}
