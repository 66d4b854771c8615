/*
 * Turns a WeChat authorization result into an app login through three chained asynchronous
 * requests. onResp takes the authorization code and requests an access token. initAllLayout
 * receives each parsed response with its Call and matches it against calls to pick the next step:
 * the user profile, then the thirdPartyLogin request keyed by openId. The last response forwards
 * an unbound account to phone binding, stores the session for a bound one, or returns to the login
 * screen.
 */
package com.welvitor.govmrkt.dev.smart.river.chief.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.level1.util.RequestManager;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.load.LoginActivity;
import com.welvitor.ui.load.LoginBaseActivity;
import com.welvitor.ui.load.WeChatPhoneActivity;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录
 */
public class WXEntryActivity extends LoginBaseActivity implements IWXAPIEventHandler {

    /**
     * Created in onCreate; onNewIntent uses it without a null check.
     */
    private IWXAPI mWeixinAPI;
    /**
     * Slots 0, 1 and 2 hold the token, profile and login requests; responses are routed by
     * comparing references with ==.
     */
    private Call[] calls = new Call[3]; //已经运行的call

    /**
     * Set from the token response and reused for the profile URL, the login parameters and the
     * binding bundle.
     */
    private String openId;
    private String accessToken;
    /**
     * Set from the profile response and passed on only when the account is unbound.
     */
    private String nickName;
    private String headImgUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWeixinAPI = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        // Dispatches the WeChat result carried by the launching intent to onReq or onResp on this
        // activity.
        mWeixinAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this result instead of the one
        // that started the activity.
        setIntent(intent);
        mWeixinAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        //微信发送的请求将回调到onReq方法
    }

    /**
     * 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
     */
    @Override
    public void onResp(BaseResp baseResp) {
        // Only type 1 continues, because the cast below treats it as an authorization response;
        // any other type just closes the activity.
        if (baseResp.getType() != 1) {
            finish();
            return;
        }
        SendAuth.Resp resp = (SendAuth.Resp) baseResp;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:  //errCode = 0  用户同意
                // Exchanges the one-time code for a token and openid; for code abc the URL ends
                // with &code=abc&grant_type=authorization_code.
                String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + "WX_APP_ID_PLACEHOLDER" +
                        "&secret=" + "WX_APP_SECRET_PLACEHOLDER" +
                        "&code=" + resp.code + "&grant_type=authorization_code";
                calls[0] = queryData(url);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:  //errCode = -4   用户拒绝授权
                PromptUtils.instance.displayToastString(WXEntryActivity.this, false, "用户拒绝授权！");
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:  //errCode = -2    用户取消
                PromptUtils.instance.displayToastString(WXEntryActivity.this, false, "用户取消授权！");
                finish();
                break;
            // Other error codes close the activity without a toast.
            default:
                finish();
                break;
        }
    }

    /**
     * Before each request, sets an empty JSONObject as the shared manager's other-header object
     * and sends an empty JSON body; the returned Call identifies the response later.
     */
    private Call queryData(String url) {
        RequestManager manager = RequestManager.getInstance(this);
        manager.setOtherHeaderObject(new JSONObject());
        return manager.requestAsyn(url, 0, new JSONObject(), reqCallBack);
    }

    @Override
    protected void addParamObject(JSONObject paramsObject) throws JSONException {
        super.addParamObject(paramsObject);
        // If openId is still null here, JSONObject.put removes the key instead of storing it.
        paramsObject.put("tpuKey", openId);
    }

    @Override
    protected void initAllLayout(JSONObject object, Call call) throws Exception {
        // The base handling runs for every response before it is routed by its Call.
        super.initAllLayout(object, call);
        if (call == calls[0]) {
            // optString gives an empty string for a missing field, so a token response without
            // these fields still leads to a profile request.
            openId = object.optString("openid");
            accessToken = object.optString("access_token");
            String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
            calls[1] = queryData(url);
        } else if (call == calls[1]) {
            nickName = object.optString("nickname");
            headImgUrl = object.optString("headimgurl");
            // Its parameters get tpuKey through addParamObject.
            calls[2] = queryData("", "thirdPartyLogin", 1);
        } else if (call == calls[2]) {
            // Any status other than the string "0", including a missing one, returns to the login
            // screen.
            if (!object.optString("status").equals("0")) {
                PromptUtils.instance.displayToastString(this, false, "数据查询失败，请重新登录！");
                forward(this, null, LoginActivity.class, true, BaseActivity.ANIM_TYPE.RIGHT);
                return;
            }
            if (object.optString("tpuFlag").equals("0")) {    //未绑定
                Bundle data = new Bundle();
                data.putString("openId", openId);
                data.putString("nickname", nickName);
                data.putString("headimgurl", headImgUrl);
                forward(this, data, WeChatPhoneActivity.class, true, BaseActivity.ANIM_TYPE.LEFT);
            } else {   //已绑定
                // A bound account counts as logged in only when datas is a non-empty array.
                JSONArray array = object.optJSONArray("datas");
                if (array != null && array.length() > 0) {
                    //登录成功
                    initAppInfo(object, false);
                    // Saved after initAppInfo runs; the token comes directly from this response.
                    spu.putString("userCode", gf.getUserCode());
                    spu.putString("token", object.optString("token"));
                } else {
                    PromptUtils.instance.displayToastString(this, false, "数据查询失败，请重新登录！");
                    forward(this, null, LoginActivity.class, true, BaseActivity.ANIM_TYPE.RIGHT);
                }
            }
        }
    }
}
