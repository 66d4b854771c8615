/*
 * Shows one violation record passed in a Bundle from IllegalActivity. getBundles copies the six
 * values into fields. initView then inflates the detail layout and writes those fields into its
 * views. It relies on getBundles having run first; otherwise every field is still null or false.
 */
package com.welvitor.ui.home.illegal;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 违法违章-详情
 *
 */
public class IllegalDetailActivity extends BaseActivity {
    private String riverName;
    private String date;
    private String source;
    private boolean isProcess;
    private String desc;
    private String location;

    private TextView mRiverNameText;
    private TextView mTimeText;
    private ImageView mStateImage;
    private TextView mDescText;
    private TextView mLocationText;


    @Override
    protected void getBundles(Bundle mBundle) {
        riverName = mBundle.getString("riverName");
        // getBoolean returns false when the key is absent, so a missing flag shows the untreated
        // icon.
        isProcess = mBundle.getBoolean("isProcess");
        date = mBundle.getString("date");
        source = mBundle.getString("source");
        desc = mBundle.getString("desc");
        location = mBundle.getString("location");
    }

    @Override
    protected void initView(FrameLayout frame) {
        // The screen title and the first text view both show the river name.
        mTitleTv.setText(riverName);
        View.inflate(this, R.layout.activity_illegal_detail, frame);
        mRiverNameText = (TextView) findViewById(R.id.river_name_text);
        mTimeText = (TextView) findViewById(R.id.time_text);
        mStateImage = (ImageView) findViewById(R.id.state_image);
        mDescText = (TextView) findViewById(R.id.desc_text);
        mLocationText = (TextView) findViewById(R.id.location_text);

        mRiverNameText.setText(riverName);
        // String concatenation turns a missing date or source into the text "null" rather than
        // failing.
        mTimeText.setText("时间：" + date + "来源：" +source);
        // The processed flag only chooses between two state icons; no text is shown for the state
        // on this screen.
        if (isProcess) {
            mStateImage.setImageResource(R.drawable.illegal_process_icon);
        } else {
            mStateImage.setImageResource(R.drawable.illegal_untreated_icon);
        }
        mDescText.setText(desc);
        mLocationText.setText(location);
    }

    @Override
    protected void addParamObject(JSONObject obj) throws JSONException {

    }

    @Override
    protected void initAllLayout(JSONObject result, Call call) throws Exception {

    }
}
