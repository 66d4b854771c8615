package com.welvitor.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.util.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * Base of the tab pages. Requests go through the hosting BaseActivity (mActivity.queryData); the
 * host forwards addParamObject and the replies (updateUI) to the fragment it shows.
 * changeTitleBarStatus runs each time the page becomes visible.
 */
public abstract class BaseFragment extends Fragment {

    public enum ANIM_TYPE {
        LEFT, RIGHT, NONE
    }

    protected BaseActivity mActivity;
    protected GlobalField gf;
    protected SharedPreferencesUtil spu;

    /**
     * The user a page shows or acts for (the signed-in one unless the page was given another).
     */
    protected String userId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseActivity) context;
        gf = mActivity.gf;
        spu = mActivity.spu;
        userId = gf.getUserId();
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

    /**
     * Opens cls with bundle as its extras, finishing the host when finish is true.
     */
    public void forward(Context context, Bundle bundle, Class<?> cls, boolean finish, ANIM_TYPE animType) {
        mActivity.forward(context, bundle, cls, finish, BaseActivity.ANIM_TYPE.valueOf(animType.name()));
    }

    /**
     * Opens cls with bundle as its extras for a result that comes back to this page's
     * onActivityResult with requestCode, finishing the host when finish is true.
     */
    public void forwardForResult(Context context, Bundle bundle, Class<?> cls, int requestCode, boolean finish,
                                 ANIM_TYPE animType) {
        startActivityForResult(BaseActivity.intentOf(context, bundle, cls), requestCode);
        if (finish) {
            mActivity.finish();
        }
        mActivity.animate(BaseActivity.ANIM_TYPE.valueOf(animType.name()));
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
