/*
 * Shows one violation record passed in a Bundle. getBundles copies the values into fields and
 * initView writes them into the inflated detail layout, so initView must run after getBundles. The
 * processed flag picks between the processed and untreated state icons.
 */
package com.welvitor.ui.illegal;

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
 * 违法违章详情
 */
public class IllegalDetailActivity extends BaseActivity {

	private TextView mRiverNameText,mTimeText, mDescText,mLocationText;
	private ImageView mStateImage;

	private String riverName,date,source,desc,location;
	private boolean isProcess;
	@Override
	protected void addParamObject(JSONObject jobj) throws JSONException {

	}

	@Override
	protected void initAllLayout(JSONObject response, Call call) throws Exception {

	}

	@Override
	protected void getBundles(Bundle bundle) {
		this.riverName = bundle.getString("riverName");
		// A missing isProcess key reads as false, which shows the untreated icon, and missing
		// string keys read as null.
		this.isProcess = bundle.getBoolean("isProcess");
		this.date = bundle.getString("date");
		this.source = bundle.getString("source");
		this.desc = bundle.getString("desc");
		this.location = bundle.getString("location");

	}

	@Override
	protected void initView(FrameLayout frameLayout) {
		// The river name serves as both the screen title and the first text view.
		mTitleTv.setText(riverName);

		View v = View.inflate(this, R.layout.activity_illegal_detail, null);
		frameLayout.addView(v);

		mRiverNameText = (TextView) findViewById(R.id.river_name_text);

		mTimeText = (TextView) findViewById(R.id.time_text);
		mStateImage = (ImageView) findViewById(R.id.state_image);
		mDescText = (TextView) findViewById(R.id.desc_text);
		mLocationText = (TextView) findViewById(R.id.location_text);
		mRiverNameText.setText(riverName);
		// Date and source are joined with only the two labels between them, so date D and source S
		// give 时间：D来源：S.
		mTimeText.setText("时间："+date+"来源："+source);
		if(isProcess){
			mStateImage.setImageResource(R.drawable.illegal_process_icon);
		}else{
			mStateImage.setImageResource(R.drawable.illegal_untreated_icon);
		}
		mDescText.setText(desc);
		mLocationText.setText(location);
	}

}
