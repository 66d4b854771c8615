package com.welvitor.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.level1.util.RequestManager;
import com.welvitor.level1.util.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * Base of every screen: the shared title bar above a content frame, the session (gf, spu), the
 * loading dialog and queryData, which sends a request to the server and hands the reply to
 * initAllLayout.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * The preference file that GlobalField persists the session to.
     */
    public static final String PREFERENCES_NAME = "com.welvitor.govmrkt.riverchief.2b.preferences.config";

    public enum ANIM_TYPE {
        LEFT, RIGHT, NONE
    }

    public View mTitleLayout;
    public Toolbar mToolbar;
    public TextView mTitleTv;
    public TextView mTitleText;
    public ImageView mRightButton;
    public ImageView mRightImage;
    public View mTitleOtherLayout;

    protected GlobalField gf;
    protected SharedPreferencesUtil spu;

    private Dialog mLoadingDialog;

    /**
     * The day or month a screen shows (a date pattern of the screen's choosing, e.g. yyyyMMdd).
     */
    protected String statDate;

    /**
     * The user a screen shows or acts for (the signed-in one unless the screen was given another).
     */
    protected String userId;

    /**
     * Parses each reply and hands it to initAllLayout with the Call that asked for it.
     */
    protected RequestManager.ReqCallBack<Object> reqCallBack = new RequestManager.ReqCallBack<Object>() {
        @Override
        public void onReqSuccess(Object result, Call call) {
            dismissLoadingDialog();
            if (isFinishing()) {
                return;
            }
            try {
                initAllLayout(new JSONObject((String) result), call);
            } catch (JSONException e) {
                PromptUtils.instance.displayToastId(BaseActivity.this, false, R.string.error_json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReqFailed(int errorCode, String errorMsg) {
            dismissLoadingDialog();
            PromptUtils.instance.displayToastString(BaseActivity.this, false, errorMsg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gf = ((MainApplication) getApplication()).getGlobalField();
        spu = new SharedPreferencesUtil(this, PREFERENCES_NAME);
        userId = gf.getUserId();
        setContentView(R.layout.activity_base);
        mTitleLayout = findViewById(R.id.base_title_layout);
        mToolbar = (Toolbar) findViewById(R.id.base_toolbar);
        // The toolbar is the action bar, so the screens' option menus show in it.
        setActionBar(mToolbar);
        getActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitleTv = (TextView) findViewById(R.id.base_title_tv);
        mTitleText = mTitleTv;
        mRightButton = (ImageView) findViewById(R.id.base_right_button);
        mRightImage = (ImageView) findViewById(R.id.base_right_image);
        mTitleOtherLayout = findViewById(R.id.base_title_other_layout);

        getBundles(getIntent().getExtras());
        initView((FrameLayout) findViewById(R.id.base_content_layout));
        getSystemState(savedInstanceState);
    }

    /**
     * Reads the extras the caller put in the intent (null when there are none).
     */
    protected abstract void getBundles(Bundle bundle);

    /**
     * Builds the screen inside the content frame below the title bar.
     */
    protected abstract void initView(FrameLayout parentView);

    /**
     * Called after initView with the saved state, for views that keep their own state.
     */
    protected void getSystemState(Bundle savedInstanceState) {
    }

    /**
     * Adds the request fields for the request whose "visitType" is in obj.
     */
    protected abstract void addParamObject(JSONObject obj) throws JSONException;

    /**
     * Receives the reply of the request made with call.
     */
    protected abstract void initAllLayout(JSONObject obj, Call call) throws Exception;

    /**
     * Sends a request with the loading dialog shown.
     */
    public Call queryData(String visitType, String serviceName, int type) {
        return queryData(visitType, serviceName, type, true, null);
    }

    /**
     * Sends serviceName to the server (type 0 GET, type 1 POST of the fields addParamObject adds)
     * with the session's token and userCode as headers; the reply goes to initAllLayout.
     */
    public Call queryData(String visitType, String serviceName, int type, boolean showDialog,
                          String message) {
        JSONObject param = new JSONObject();
        try {
            param.put("visitType", visitType);
            addParamObject(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (showDialog) {
            showLoadingDialog(message, R.string.loading);
        }
        JSONObject headers = new JSONObject();
        try {
            headers.put("token", gf.getToken());
            headers.put("userCode", gf.getUserCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager manager = RequestManager.getInstance(this);
        manager.setOtherHeaderObject(headers);
        String url = getString(R.string.servicePath) + getString(R.string.serviceUrl) + serviceName;
        return manager.requestAsyn(url, type, param, reqCallBack);
    }

    /**
     * Opens cls with bundle as its extras, finishing this screen when finish is true.
     */
    public void forward(Context context, Bundle bundle, Class<?> cls, boolean finish, ANIM_TYPE animType) {
        context.startActivity(intentOf(context, bundle, cls));
        if (finish && context instanceof BaseActivity) {
            ((BaseActivity) context).finish();
        }
        animate(animType);
    }

    /**
     * Opens cls with bundle as its extras for a result that comes back to onActivityResult with
     * requestCode, finishing this screen when finish is true.
     */
    public void forwardForResult(Context context, Bundle bundle, Class<?> cls, int requestCode, boolean finish,
                                 ANIM_TYPE animType) {
        startActivityForResult(intentOf(context, bundle, cls), requestCode);
        if (finish) {
            finish();
        }
        animate(animType);
    }

    /**
     * Closes this screen, going back to the one below it.
     */
    public void back() {
        finish();
        animate(ANIM_TYPE.RIGHT);
    }

    static Intent intentOf(Context context, Bundle bundle, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * The transition of a screen change: LEFT slides the new screen in, RIGHT slides this one out.
     */
    void animate(ANIM_TYPE animType) {
        if (animType == ANIM_TYPE.LEFT) {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        } else if (animType == ANIM_TYPE.RIGHT) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
        }
    }

    /**
     * Shows the loading dialog with message, or with the text of messageId when message is empty.
     */
    public void showLoadingDialog(String message, int messageId) {
        if (TextUtils.isEmpty(message)) {
            message = getString(messageId != 0 ? messageId : R.string.loading);
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this, R.style.PromptDialog);
            mLoadingDialog.setContentView(R.layout.dialog_loading);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        ((TextView) mLoadingDialog.findViewById(R.id.loading_text)).setText(message);
        if (!isFinishing() && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Dark status bar text on light screens when dark is true, light text otherwise.
     */
    public void setStatusBarFontColor(boolean dark) {
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        super.onDestroy();
    }
}
