/*
 * Lets the user enter an invitation code, checks that it is six characters after trimming, and
 * asks the server to verify it through the query string. A text watcher keeps the clear icon
 * visible only while the field holds non-blank text. When the reply's status is "0", the checked
 * code is passed in a Bundle under "code" to AuthActivity; otherwise the server's msg is shown.
 */
package com.welvitor.ui.load;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请码验证界面
 */
public class InviteCodeActivity extends BaseActivity implements View.OnClickListener{


    private ImageView mBackImage;

    private EditText mEditText;
    private ImageView mClearImage;
    /**
     * Holds the code from the last confirm tap; initAllLayout forwards this value, so it is set
     * before queryData is called.
     */
    private String code;

    private TextView mConfirmText;


    /**
     * No extras are read; the screen always starts with an empty field.
     */
    @Override
    protected void getBundles(Bundle bundle) {

    }

    @Override
    protected void initView(FrameLayout flayout) {
        mTitleLayout.setVisibility(View.GONE);
        View.inflate(this,R.layout.activity_invite_code,flayout);

        mBackImage = (ImageView)findViewById(R.id.back_image);
        mBackImage.setOnClickListener(this);

        mEditText = (EditText) findViewById(R.id.edit);

        mClearImage = (ImageView) findViewById(R.id.clear_image);
        mClearImage.setOnClickListener(this);

        mConfirmText = (TextView) findViewById(R.id.confirm_text);
        mConfirmText.setOnClickListener(this);

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Trimmed length decides, so spaces alone keep the clear icon hidden.
                if(mEditText.getText().toString().trim().length() == 0){
                    mClearImage.setVisibility(View.GONE);
                }else{
                    mClearImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.equals(mBackImage)){
            back();
        } else if(v.equals(mClearImage)){
            mEditText.setText("");
            mClearImage.setVisibility(View.GONE);
        } else if(v.equals(mConfirmText)){
            code = mEditText.getText().toString().trim();
            if(TextUtils.isEmpty(code)){
                PromptUtils.instance.displayToastString(this,false,"邀请码不能为空！");
                return;
            }
            // Only the length is checked: "AB12CD" passes, "12345" fails; the characters
            // themselves are not restricted.
            if(code.length() != 6){
                PromptUtils.instance.displayToastString(this,false,"邀请码长度不正确！");
                return;
            }
            // The code travels in the query string, so addParamObject below adds nothing to the
            // body.
            queryData("","users/regCode?regCode="+code,0);
        }
    }

    @Override
    protected void initAllLayout(JSONObject res, Call call) throws Exception {
        // A missing status reads as an empty string and falls to the failure branch.
        if(res.optString("status").equals("0")){
            Bundle bundle = new Bundle();
            bundle.putString("code",code);
            forward(this,bundle, AuthActivity.class,true, BaseActivity.ANIM_TYPE.LEFT);
        }else{
            // If the reply has no msg, optString gives an empty string and the toast shows no
            // text.
            PromptUtils.instance.displayToastString(this, false,res.optString("msg"));
        }
    }

    @Override
    protected void addParamObject(JSONObject content) throws JSONException {

    }
}
