/*
 * Shows one governance stage: the name and content handed over by the detail list go into two text
 * views, and a two-page horizontal image frame with a page indicator is built below them. Nothing
 * is fetched from the network, so the request hooks are empty.
 */
package com.welvitor.ui.govern;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.hscrollframe.HScrollControlView;
import com.welvitor.level1.hscrollframe.HScrollFrame;
import com.welvitor.ui.base.BaseActivity;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：治理阶段-详情页<br/>
 */

public class RiverGovernDetailContentActivity extends BaseActivity {

	private String name, content;
	
	private LinearLayout mBodyLayout, mIndLayout;
	
	private TextView mNameText, mContentText;
	
	@Override
	protected void getBundles(Bundle bundle) {
		name = bundle.getString("name");
		content = bundle.getString("content");
	}

	@Override
	protected void initView(FrameLayout view) {
		mTitleTv.setText("治理阶段");
		view.addView(View.inflate(this, R.layout.activity_river_govern_detail_content, null));
		mBodyLayout = (LinearLayout)findViewById(R.id.body_layout);
		mIndLayout = (LinearLayout)findViewById(R.id.ind_layout);
		mNameText = (TextView)findViewById(R.id.name_text);
		mContentText = (TextView)findViewById(R.id.content_text);
		mNameText.setText(name);
		mContentText.setText(content);
		
		// Added with -1 for width and height, which is MATCH_PARENT, so the frame fills the body
		// layout.
		HScrollFrame frame = new HScrollFrame(this);
		mBodyLayout.addView(frame, -1, -1);
		ImageView image1 = new ImageView(this);
		image1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image1.setImageResource(R.drawable.govern_sample1);
		ImageView image2 = new ImageView(this);
		image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image2.setImageResource(R.drawable.govern_sample2);
		// Each image also fills the frame, one per page, in the order added.
		frame.addView(image1, -1, -1);
		frame.addView(image2, -1, -1);
		
		// Two drawables are passed to the indicator; it is registered as the frame's screen-change
		// listener before the frame is set to page 0.
		HScrollControlView indView = new HScrollControlView(this, null, R.drawable.govern_ind_icon1
				, R.drawable.govern_ind_icon2);
		mIndLayout.addView(indView);
		frame.setOnScreenChangeListener(indView);
		frame.setCurPageNum(0);
	}

	@Override
	protected void addParamObject(JSONObject obj) throws JSONException {

	}

	@Override
	protected void initAllLayout(JSONObject obj, Call call) throws Exception {

	}

}
