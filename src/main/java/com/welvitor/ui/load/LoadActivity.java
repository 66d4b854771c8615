package com.welvitor.ui.load;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.welvitor.R;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.level1.util.RequestManager;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: with a saved session (userCode and token in the preference file, which logout
 * clears) it signs in again with them, which brings the menu back, and opens MainActivity;
 * without one, or when the server no longer accepts it, it opens LoginActivity.
 */
public class LoadActivity extends LoginBaseActivity {

    private Call loginCall;

    @Override
    protected void initView(FrameLayout parentView) {
        super.initView(parentView);
        View.inflate(this, R.layout.activity_load, parentView);

        // Read from storage, not gf: gf keeps the values in memory after logout cleared them.
        userCode = spu.getString("userCode", "");
        token = spu.getString("token", "");
        if (TextUtils.isEmpty(userCode) || TextUtils.isEmpty(token)) {
            toLogin();
            return;
        }
        final RequestManager.ReqCallBack<Object> replyHandler = reqCallBack;
        reqCallBack = new RequestManager.ReqCallBack<Object>() {
            @Override
            public void onReqSuccess(Object result, Call call) {
                replyHandler.onReqSuccess(result, call);
            }

            @Override
            public void onReqFailed(int errorCode, String errorMsg) {
                replyHandler.onReqFailed(errorCode, errorMsg);
                toLogin();
            }
        };
        loginCall = queryData("token_login", "login", 1, false, null);
    }

    @Override
    protected void addParamObject(JSONObject obj) throws JSONException {
        obj.put("userCode", userCode);
        obj.put("password", "");
        obj.put("securityCode", "");
        obj.put("tel", "");
        obj.put("token", token);
    }

    @Override
    protected void initAllLayout(JSONObject obj, Call call) throws Exception {
        if (call != loginCall) {
            return;
        }
        if (obj.optString("status").equals("0")) {
            initAppInfo(obj, obj.optString("firstReg").equals("1"));
        } else {
            PromptUtils.instance.displayToastString(this, false, obj.optString("msg"));
            toLogin();
        }
    }

    private void toLogin() {
        forward(this, null, LoginActivity.class, true, ANIM_TYPE.NONE);
    }
}
