/*
 * Binds a phone number to a WeChat account. It receives the openId, nickname and avatar URL
 * through the bundle and shows the name and avatar. The user then requests an SMS code and submits
 * the phone, code and WeChat identifiers to thirdPartyLogin. Calls are matched by visit-type index
 * as on the phone login screen, and a 60-second SecondsTask countdown locks the obtain link after
 * a successful code request. A successful bind reply with non-empty datas goes to initAppInfo like
 * a normal login.
 */
package com.welvitor.ui.load;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.util.PromptUtils;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPhoneActivity extends LoginBaseActivity implements View.OnClickListener {

    /**
     * Index 0 asks for the SMS code and index 1 binds and logs in; the bind visit type here is
     * "login", not "user_login".
     */
    private String[] visitTypes = new String[] {
            "obtain",
            "login"
    };
    private Call[] calls = new Call[2];

    private String openId;
    private String nickName;
    private String headImgUrl;
    /**
     * This private field hides the inherited userCode, so onClick and addParamObject use this one.
     */
    private String userCode;

    private ImageView mIconImage;
    private TextView mNameText;
    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private TextView mObtainText;
    private Button mRegisterBtn;

    @Override
    protected void getBundles(Bundle bundle) {
        // The keys are lowercase nickname and headimgurl. initParam calls nickName.length(), so
        // the bundle must carry a nickname.
        openId = bundle.getString("openId");
        nickName = bundle.getString("nickname");
        headImgUrl = bundle.getString("headimgurl");
    }

    @Override
    protected void initView(FrameLayout parentView) {
        // The base initView hides the title; it is shown again here with the bind-phone title.
        // initParam reads the bundle fields, so getBundles must have set them already.
        super.initView(parentView);
        mTitleLayout.setVisibility(View.VISIBLE);
        mTitleTv.setText("绑定手机号");

        View.inflate(this,R.layout.activity_we_chat_phone,parentView);
        initParam();
    }

    private void initParam() {
        mIconImage = (ImageView) findViewById(R.id.icon);
        mNameText = (TextView) findViewById(R.id.name_text);
        mPhoneEdit = (EditText) findViewById(R.id.phone_edit);
        mCodeEdit = (EditText) findViewById(R.id.code_edit);
        mObtainText = (TextView) findViewById(R.id.obtain_text);
        mObtainText.setOnClickListener(this);
        mRegisterBtn = (Button) findViewById(R.id.register_btn);
        mRegisterBtn.setOnClickListener(this);

        // Names longer than 4 characters are cut to their first 4, so a 6-character nickname shows
        // only 4. substring counts UTF-16 units.
        if(nickName.length() > 4){
            nickName = nickName.substring(0,4);
        }
        mNameText.setText(nickName + "，请完善河长资料");
        // The avatar loads only for a non-empty URL, using the default head icon both while
        // loading and on error; otherwise the layout's own image stays.
        if(!TextUtils.isEmpty(headImgUrl)){
            Glide.with(this)
                    .load(headImgUrl)
                    .placeholder(R.drawable.login_head_icon)
                    .error(R.drawable.login_head_icon)
                    .into(mIconImage);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.equals(mRegisterBtn)) {
            // Unlike the phone login screen, the input is not trimmed, so a leading or trailing
            // space makes the length 12 and fails the check.
            userPhone = mPhoneEdit.getText().toString();
            userCode = mCodeEdit.getText().toString();
            if(TextUtils.isEmpty(userPhone) || userPhone.length() != 11
                    || !Level1Util.isMobilePhone(userPhone)){
                PromptUtils.instance.displayToastString(this, false, "手机号不正确！");
                return;
            }
            if(TextUtils.isEmpty(userCode) || userCode.length() != 4){
                PromptUtils.instance.displayToastString(this, false, "验证码错误！");
                return;
            }

            // The bind call passes only the visit type, path and request code, with no extra
            // queryData arguments.
            calls[1] = queryData(visitTypes[1],"thirdPartyLogin", 1);

        } else if(v.equals(mObtainText)) {
            userPhone = mPhoneEdit.getText().toString();
            if(TextUtils.isEmpty(userPhone) || userPhone.length() != 11
                    || !Level1Util.isMobilePhone(userPhone)){
                PromptUtils.instance.displayToastString(this, false, "手机号不正确！");
                return;
            }

            calls[0] = queryData(visitTypes[0], "sendSms/" + userPhone, 0);

        }
    }

    @Override
    protected void addParamObject(JSONObject obj) throws JSONException {
        // The bind request carries the phone, the SMS code, the openId as tpuKey and the avatar
        // URL.
        if(obj.optString("visitType").equals(visitTypes[1])) {
            obj.put("tel",userPhone);
            obj.put("securityCode",userCode);
            obj.put("tpuKey",openId);
            obj.put("headImgUrl",headImgUrl);
        }
    }

    @Override
    protected void initAllLayout(JSONObject obj, Call call) throws Exception{
        // The server msg is toasted; on status "0" the countdown starts and locks the phone field
        // and the link.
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
            // Only status "0" with a non-empty datas array logs in, with firstReg false. Every
            // other case shows the same generic bind-failed toast instead of the server msg.
            String status = obj.optString("status");
            if(status.equals("0")) {
                JSONArray checkData = obj.optJSONArray("datas");
                if(checkData != null && checkData.length() > 0){
                    initAppInfo(obj, false);
                }else{
                    PromptUtils.instance.displayToastString(this, false, "绑定失败，请重试！");
                }

            } else {
                PromptUtils.instance.displayToastString(this, false, "绑定失败，请重试！");
            }
        }
    }

    private Timer timer;
    private int seconds;
    /**
     * Ticks on the timer thread and posts to the UI thread. From 60 it shows 59s first; on the
     * 61st tick seconds reaches -1, the timer is cancelled and the inputs and label are restored.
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
