/*
 * Shows the current user's profile fields read from gf: account, phone, email, two more contact
 * fields and the registration time. It reads no extras and sends no request. Its only processing
 * is masking phone and account values that are exactly 11 characters long.
 */
package com.welvitor.ui.other;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends BaseActivity{

    private TextView mUserText;
    private TextView mPhoneText;
    private TextView mEmailText;
    private TextView mWxText;
    private TextView mQqText;
    private TextView mTimeText;
    @Override
    public void getBundles(Bundle extras) {

    }

    @Override
    protected void initView(FrameLayout bodyLayout) {
        mTitleTv.setText("个人信息");
        View.inflate(this, R.layout.activity_info, bodyLayout);
        mUserText = (TextView) findViewById(R.id.user_text);
        mPhoneText = (TextView) findViewById(R.id.phone_text);
        mEmailText = (TextView) findViewById(R.id.email_text);
        mWxText = (TextView) findViewById(R.id.wx_text);
        mQqText = (TextView) findViewById(R.id.qq_text);
        mTimeText = (TextView) findViewById(R.id.time_text);
        String phone = gf.getPhone();
        String phoneStr = phone;
        // Only values of exactly 11 characters are masked. The first 3 and last 4 stay and the
        // middle 4 become asterisks, so "12345678901" shows as "123****8901". Values of any other
        // length are shown unchanged.
        if(phone.length()==11){
           phoneStr = phone.substring(0,3)+"****"+phone.substring(7,11);
        }
        mPhoneText.setText(phoneStr);
        String account = gf.getUserName();
        String accountStr =account;
        // The same masking rule is applied to the account name.
        if(account.length()==11){
            accountStr = account.substring(0,3)+"****"+account.substring(7,11);
        }
        mUserText.setText(accountStr);
        mEmailText.setText(gf.getEamil());
        mWxText.setText(gf.getWeix());
        mQqText.setText(gf.getQq());
        mTimeText.setText(gf.getRegTime());


    }

    /**
     * Empty, because this screen builds no request parameters and parses no response.
     */
    @Override
    public void addParamObject(JSONObject params) throws JSONException {

    }

    @Override
    protected void initAllLayout(JSONObject jsonObject, Call call) throws Exception {

    }
}
