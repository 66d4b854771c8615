package com.welvitor.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvitor.fusion.GlobalField;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * Base of the tab pages. Requests go through the hosting BaseActivity (mActivity.queryData); the
 * host forwards addParamObject and the replies (updateUI) to the fragment it shows.
 * changeTitleBarStatus runs each time the page becomes visible.
 */
public abstract class BaseFragment extends Fragment {

    protected BaseActivity mActivity;
    protected GlobalField gf;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseActivity) context;
        gf = mActivity.gf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getContentViewId(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData(savedInstanceState);
        initView(savedInstanceState);
        if (!isHidden()) {
            changeTitleBarStatus();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            changeTitleBarStatus();
        }
    }

    protected abstract int getContentViewId();

    protected abstract void initData(Bundle savedInstanceState);

    protected void initView(Bundle savedInstanceState) {
    }

    /**
     * Sets the host's title bar for this page.
     */
    protected void changeTitleBarStatus() {
    }

    protected void setStatusBarFontColor(boolean dark) {
        if (mActivity != null) {
            mActivity.setStatusBarFontColor(dark);
        }
    }

    public abstract void addParamObject(JSONObject param) throws JSONException;

    public abstract void updateUI(JSONObject object, Call call) throws Exception;
}
