/*
 * Collects a name, phone number, job title and ID-card number for the registration code handed
 * over by the invite-code screen, checks them locally, and submits them as a certification
 * request. initView wires three parallel arrays (inputs, clear buttons, underline views) so that
 * index i of each belongs to the same input row. onClick checks the fields one by one and stops at
 * the first failure with a toast; only when every check passes does it call queryData, and
 * addParamObject builds the request body from the fields just read. initAllLayout then handles the
 * JSON reply.
 */
package com.welvitor.ui.load;

import android.graphics.Color;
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
 * 认证界面
 */
public class AuthActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackImage;

    /**
     * code comes from the launching Bundle; the other four are set from the inputs on each confirm
     * tap, just before queryData runs.
     */
    private String code, name, phone, post, idNo;
    /**
     * Index 0 is name, 1 phone, 2 job title and 3 ID number, matching the order read in onClick;
     * all three arrays share this indexing.
     */
    private EditText[] editTexts = new EditText[4];
    private ImageView[] clearImages = new ImageView[4];
    private View[] lines = new View[4];

    private TextView mConfirmText;

    @Override
    protected void getBundles(Bundle bundle) {
        // The key "code" matches what InviteCodeActivity puts in the Bundle before forwarding
        // here; the value is later sent as regCode.
        code = bundle.getString("code");
    }

    @Override
    protected void initView(FrameLayout flayout) {
        // The base title bar is hidden because this layout supplies its own back image.
        mTitleLayout.setVisibility(View.GONE);
        setStatusBarFontColor(true);
        View.inflate(this,R.layout.activity_auth,flayout);

        mBackImage = (ImageView)findViewById(R.id.back_image);
        mBackImage.setOnClickListener(this);

        editTexts[0] = (EditText) findViewById(R.id.edit1);
        editTexts[1] = (EditText) findViewById(R.id.edit2);
        editTexts[2] = (EditText) findViewById(R.id.edit3);
        editTexts[3] = (EditText) findViewById(R.id.edit4);

        clearImages[0] = (ImageView) findViewById(R.id.clear_image1);
        clearImages[1] = (ImageView) findViewById(R.id.clear_image2);
        clearImages[2] = (ImageView) findViewById(R.id.clear_image3);
        clearImages[3] = (ImageView) findViewById(R.id.clear_image4);

        lines[0] = findViewById(R.id.line1);
        lines[1] = findViewById(R.id.line2);
        lines[2] = findViewById(R.id.line3);
        lines[3] = findViewById(R.id.line4);

        mConfirmText = (TextView) findViewById(R.id.confirm_text);
        mConfirmText.setOnClickListener(this);

        for(int i=0;i<editTexts.length;i++) {
            // A final copy of i is needed because the anonymous listeners can only capture
            // effectively final locals; each listener then touches only its own row.
            final int index = i;
            editTexts[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Losing focus greys the underline and hides the clear button even if text
                        // remains; regaining focus does not show it again until the text changes.
                        lines[index].setBackgroundColor(Color.parseColor("#4681E9"));
                    } else {
                        lines[index].setBackgroundColor(Color.parseColor("#CCCCCC"));
                        clearImages[index].setVisibility(View.GONE);
                    }
                }
            });
            editTexts[i].addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // The trimmed length decides, so a field holding only spaces, such as "   ",
                    // counts as empty and keeps the clear button hidden.
                    if(editTexts[index].getText().toString().trim().length() == 0){
                        clearImages[index].setVisibility(View.GONE);
                    }else{
                        clearImages[index].setVisibility(View.VISIBLE);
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
            clearImages[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting empty text fires onTextChanged above, which hides this row's clear
                    // button.
                    editTexts[index].setText("");
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if(v.equals(mBackImage)){
            back();
        }else if(v.equals(mConfirmText)){
            // Values are trimmed before checking and sending, so leading or trailing spaces never
            // count toward the length checks.
            name = editTexts[0].getText().toString().trim();
            phone = editTexts[1].getText().toString().trim();
            post = editTexts[2].getText().toString().trim();
            idNo = editTexts[3].getText().toString().trim();
            if(TextUtils.isEmpty(name)){
                PromptUtils.instance.displayToastString(this,false,"姓名不能为空！");
                return;
            }
            if(TextUtils.isEmpty(phone)){
                PromptUtils.instance.displayToastString(this,false,"手机号不能为空！");
                return;
            }
            // Only the length is checked, so any 11 characters pass, for example "abcdefghijk"; a
            // 10-digit number fails.
            if(phone.length() != 11){
                PromptUtils.instance.displayToastString(this,false,"手机号格式不正确！");
                return;
            }
            if(TextUtils.isEmpty(post)){
                PromptUtils.instance.displayToastString(this,false,"职位不能为空！");
                return;
            }
            if(TextUtils.isEmpty(name)){
                PromptUtils.instance.displayToastString(this,false,"姓名不能为空！");
                return;
            }
            if(TextUtils.isEmpty(idNo)){
                PromptUtils.instance.displayToastString(this,false,"身份证号码不能为空！");
                return;
            }
            // Exactly 15 or 18 characters pass regardless of content; 16 or 17 characters fail.
            if(idNo.length() != 18 && idNo.length() != 15){
                PromptUtils.instance.displayToastString(this,false,"身份证号码号格式不正确！");
                return;
            }
            queryData("", "users/riverChiefCert",1);
        }
    }

    @Override
    protected void addParamObject(JSONObject content) throws JSONException {
        // Each value is the trimmed string read on the latest confirm tap.
        content.put("regCode", code);
        content.put("userName", name);
        content.put("jobDesc", post);
        content.put("tel", phone);
        content.put("idCard", idNo);
    }

    @Override
    protected void initAllLayout(JSONObject res, Call call) throws Exception {
        // optString yields an empty string when status is absent, so a reply without status is
        // treated as a failure.
        if(res.optString("status").equals("0")){
            PromptUtils.instance.displayToastString(this, false,"认证信息提交成功！");
            // On success "1" is stored through setIsCertification before the screen closes.
            gf.setIsCertification("1");
            back();
        }else{
            PromptUtils.instance.displayToastString(this, false,"认证信息提交失败！");
        }
    }
}
