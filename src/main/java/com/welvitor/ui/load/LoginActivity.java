/*
 * Phone-number login screen that checks an 11-digit mobile number, asks the server for an SMS
 * code, and then sends the phone number and a 4-digit code to log in. It can also hand off to
 * WeChat authorization instead. Each request's Call is kept in calls by visit-type index, so
 * initAllLayout can tell which reply has arrived, and addParamObject adds the login fields. A
 * successful code request starts a 60-second SecondsTask countdown that locks the phone field and
 * the obtain link until it ends.
 */
package com.welvitor.ui.load;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.util.PromptUtils;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends LoginBaseActivity implements View.OnClickListener {

    /**
     * Visit types by index: 0 asks for the SMS code and 1 logs in. The same index picks the slot
     * in calls and is passed to queryData.
     */
    private String[] visitTypes = new String[] {
            "obtain",//获取验证码
            "user_login"//登录
    };
    /**
     * Holds the last Call sent for each visit type. Replies are matched by identity, so after a
     * second request of the same type, a late reply to the first one matches neither branch in
     * initAllLayout.
     */
    private Call[] calls = new Call[2];

    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private TextView mObtainText;
    private Button mLoginButton;
    private ImageView mWeChatImage;

    private IWXAPI api;

    @Override
    protected void initView(FrameLayout parentView) {
        // The base initView hides the title bar before this layout is inflated into parentView.
        super.initView(parentView);
        View.inflate(this,R.layout.activity_login,parentView);

        mPhoneEdit = (EditText) findViewById(R.id.phone_edit);
        mCodeEdit = (EditText) findViewById(R.id.code_edit);
        mObtainText = (TextView) findViewById(R.id.obtain_text);
        mObtainText.setOnClickListener(this);
        mLoginButton = (Button) findViewById(R.id.login_btn);
        mLoginButton.setOnClickListener(this);
        mWeChatImage = (ImageView) findViewById(R.id.we_chat_image);
        mWeChatImage.setOnClickListener(this);

        // The API object is created and registered with the same app id; the WeChat click branch
        // also guards against it being null.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restores the phone and code saved in spu, with empty strings as defaults; any click
        // overwrites them with the trimmed field text.
        userPhone = spu.getString("userPhone","");
        userCode = spu.getString("userCode","");
    }

    @Override
    public void onClick(View v) {
        if(v.equals(mObtainText)) {
            // The number is trimmed and must be exactly 11 characters and pass
            // Level1Util.isMobilePhone; otherwise a toast shows and nothing is sent.
            userPhone = mPhoneEdit.getText().toString().trim();
            if(TextUtils.isEmpty(userPhone) || userPhone.length() != 11
                    || !Level1Util.isMobilePhone(userPhone)){
                PromptUtils.instance.displayToastString(this, false, "手机号不正确，请重新输入！");
                return;
            }
            // The number is appended to the request path, giving sendSms/ followed by the 11
            // digits.
            calls[0] = queryData(visitTypes[0], "sendSms/" + userPhone, 0);

        } else if(v.equals(mLoginButton)) {
            userPhone = mPhoneEdit.getText().toString().trim();
            userCode = mCodeEdit.getText().toString().trim();
            if(TextUtils.isEmpty(userPhone) || userPhone.length() != 11
                    || !Level1Util.isMobilePhone(userPhone)){
                PromptUtils.instance.displayToastString(this, false, "手机号不正确，请重新输入！");
                return;
            }
            // Only the length is checked here: exactly 4 characters, with any content allowed.
            if(TextUtils.isEmpty(userCode) || userCode.length() != 4){
                PromptUtils.instance.displayToastString(this, false, "验证码不正确，请重新输入！");
                return;
            }
            // Unlike the code request, the login call passes true and the logging string to
            // queryData.
            calls[1] = queryData(visitTypes[1], "login", 1, true, getString(R.string.logging));

        } else if(v.equals(mWeChatImage)) {
            if(api == null || !api.isWXAppInstalled()){
                PromptUtils.instance.displayToastString(this, false, "用户未安装微信");
                return;
            }

            // Asks for userinfo scope with a fixed state value; this screen finishes right after
            // sending, so it does not wait here for the authorization result.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "river_chief";
            api.sendReq(req);
            finish();
        }
    }

    @Override
    protected void addParamObject(JSONObject obj) throws JSONException {
        // Only the login object gets these fields: userCode, password and token are sent empty,
        // the SMS code goes as securityCode and the phone as tel.
        if(obj.optString("visitType").equals(visitTypes[1])) {
            obj.put("userCode","");
            obj.put("password","");
            obj.put("securityCode",userCode);
            obj.put("tel",userPhone);
            obj.put("token","");
        }
    }

    @Override
    protected void initAllLayout(JSONObject obj, Call call) throws Exception{
        // The server msg is toasted whether or not the request worked; only status "0" starts the
        // countdown, with the first tick 1 s later and then one per second.
        if(call == calls[0]){
            PromptUtils.instance.displayToastString(this, false, obj.optString("msg"));
            if(obj.optString("status").equals("0")){
                timer = new Timer();
                seconds = 60;
                timer.schedule(new SecondsTask(), 1000,1000);
                mPhoneEdit.setEnabled(false);
                mObtainText.setEnabled(false);
                mObtainText.setTextColor(Color.parseColor("#CCCCCC"));
            }

        } else if(call == calls[1]){
            // On status "0", initAppInfo gets true only when firstReg is exactly "1". The msg
            // toast follows in every case, including after a successful navigation.
            String status = obj.optString("status");
            String firstReg = obj.optString("firstReg");
            if(status.equals("0")) {
                if(firstReg.equals("1")){
                    initAppInfo(obj, true);
                }else{
                    initAppInfo(obj, false);
                }
            }
            PromptUtils.instance.displayToastString(this, false, obj.optString("msg"));
        }
    }

    /**
     * Set in initAllLayout and counted down by SecondsTask; both are touched only on the UI
     * thread.
     */
    private Timer timer;
    private int seconds;
    /**
     * TimerTask runs on the timer's own thread, so each tick posts its work to the UI thread.
     * Starting at 60, the first tick shows 59s; on the 61st tick seconds reaches -1, and the timer
     * is cancelled and the field, link, label and colour are restored.
     */
    class SecondsTask extends TimerTask
    {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    seconds--;
                    mObtainText.setText("已发送("+String.valueOf(seconds)+"s)");
                    if(seconds < 0){
                        timer.cancel();
                        mPhoneEdit.setEnabled(true);
                        mObtainText.setEnabled(true);
                        mObtainText.setText(R.string.login_phone);
                        mObtainText.setTextColor(Color.parseColor("#333333"));
                    }
                }
            });
        }
    }

}
