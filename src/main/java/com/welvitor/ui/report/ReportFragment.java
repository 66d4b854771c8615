/*
 * Shows a report menu with a daily and a weekly entry and opens the matching report screen when
 * one is tapped. Before navigating, onClick checks permission from the application's GlobalField
 * and, when that fails, shows one reused PermissionDialog instead. Each time the fragment is
 * created or shown again it resets the host activity's shared title bar: right image hidden, title
 * shown, alternate title layout removed.
 */
package com.welvitor.ui.report;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.fusion.GlobalField;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.base.BaseFragment;
import com.welvitor.ui.dialog.PermissionDialog;
import com.welvitor.ui.work.report.supervise.DailyPaperActivity;
import com.welvitor.ui.work.report.supervise.WeeklyPaperActivity;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout mDailyLayout;

    private RelativeLayout mWeeklyLayout;

    private PermissionDialog dialog;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        changeTopButtonStatus();
        // getView() is non-null here because onActivityCreated runs after onCreateView; both
        // layouts send their taps to onClick below.
        mDailyLayout = (RelativeLayout) getView().findViewById(R.id.daily_layout);
        mDailyLayout.setOnClickListener(this);
        mWeeklyLayout = (RelativeLayout) getView().findViewById(R.id.weekly_layout);
        mWeeklyLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!isPerm()) {
            // The dialog is built on the first denied tap and kept; the isShowing check stops a
            // repeat tap from calling show again while it is open.
            if (dialog == null) {
                dialog = new PermissionDialog(mActivity);
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
            return;
        }
        // In this class only mDailyLayout and mWeeklyLayout register this listener, so one branch
        // picks the target; forward is called with no extras and the LEFT animation.
        Class targetClass = null;
        if (v.equals(mDailyLayout)) {
            targetClass = DailyPaperActivity.class;
        }
        else if (v.equals(mWeeklyLayout)) {
            targetClass = WeeklyPaperActivity.class;
        }
        mActivity.forward(mActivity, null, targetClass, false, BaseActivity.ANIM_TYPE.LEFT);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title bar belongs to the activity, so it is restored every time this fragment
        // becomes visible again through show/hide.
        if (!hidden) {
            changeTopButtonStatus();
        }
    }

    private void changeTopButtonStatus() {
        // The early return keeps this from touching the title bar while no activity is attached.
        if (mActivity == null) return;
        mActivity.mRightImage.setVisibility(View.INVISIBLE);
        mActivity.mTitleText.setVisibility(View.VISIBLE);
        mActivity.mTitleOtherLayout.setVisibility(View.GONE);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.layout_report;
    }

    /**
     * Left empty, as are the two hooks below: this screen builds no request parameters and handles
     * no response.
     */
    @Override
    protected void initData(Bundle arg0) {

    }

    @Override
    public void addParamObject(JSONObject paramJson) throws JSONException {

    }

    @Override
    public void updateUI(JSONObject responseJson, Call call) throws Exception {

    }

    private boolean isPerm() {
        GlobalField globalField = ((MainApplication) mActivity.getApplication()).getGlobalField();
        // user type "0" may open every report; others only for rivers they administer
        if (globalField.getUserType().equals("0")) {
            return true;
        }
        // The admin list is a comma-separated string matched exactly against the current river id:
        // "a,b" with river "b" grants access, but "a, b" splits into " b", which does not match.
        String[] adminRiverIds = globalField.getAdminRiverId().split(",");
        for (String riverId : adminRiverIds) {
            if (riverId.equals(globalField.getRiverId())) {
                return true;
            }
        }
        return false;
    }
}
