/*
 * Hosts the clock-in screen with two tabs, clocking and statistics, each backed by a fragment
 * placed in the same frame. currentIndex records the selected tab and decides which fragment is
 * shown. It also routes request parameters (addParamObject) and server replies (initAllLayout)
 * from the base activity to the selected tab's fragment.
 */
package com.welvitor.ui.work.card;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.base.BaseFragment;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打卡签到
 */
public class CardActivity extends BaseActivity implements View.OnClickListener {


	private TextView mCardText;
	private TextView mStatText;
	/**
	 * 0 selects the clocking tab and mFragment1; any other value selects the statistics tab and
	 * mFragment2.
	 */
	private int currentIndex = 0;
	private BaseFragment mFragment1;
	private BaseFragment mFragment2;
	
	@Override
	protected void initView(FrameLayout container) {
		mTitleTv.setText("打卡");
		
		View.inflate(this, R.layout.activity_card,container);
		
		mCardText = (TextView) findViewById(R.id.card_text);
		mCardText.setOnClickListener(this);
		
		mStatText = (TextView) findViewById(R.id.stat_text);
		mStatText.setOnClickListener(this);
		
		// Both fragments are created up front but reach the fragment manager only on their first
		// display.
		mFragment1 = new CardFragment();
		mFragment2 = new CardStatFragment();
		
		showFragment();
	}

	@Override
	public void onClick(View v) {
		// The selected tab's text turns blue and the other turns dark grey, and the title follows
		// the tab.
		if (v.equals(mCardText)) {
			mCardText.setTextColor(Color.parseColor("#0063FB"));
			mStatText.setTextColor(Color.parseColor("#333333"));
			mTitleTv.setText("打卡");
			currentIndex = 0;
			showFragment();
		}else if (v.equals(mStatText)) {
			mStatText.setTextColor(Color.parseColor("#0063FB"));
			mCardText.setTextColor(Color.parseColor("#333333"));
			mTitleTv.setText("统计");
			currentIndex = 1;
			showFragment();
		}
	}
	
	@Override
	protected void addParamObject(JSONObject obj) throws JSONException {
		// Only the selected tab's fragment adds fields to an outgoing request.
		if (currentIndex == 0 && mFragment1 != null) {
			mFragment1.addParamObject(obj);
		}else if (currentIndex == 1 && mFragment2 != null) {
			mFragment2.addParamObject(obj);
		}
	}
	

	@Override
	protected void getBundles(Bundle bundle) {
		
	}

	@Override
	protected void initAllLayout(JSONObject obj, Call call) throws Exception {
		
		// Replies go to the selected tab's fragment.
		if (currentIndex == 0) {
			mFragment1.updateUI(obj, call);
		}else {
			mFragment2.updateUI(obj, call);
		}
	}
	
	/**
	 * Each fragment is added only once, on its first display, and kept off the back stack so a
	 * back press closes the screen. Both are hidden and then the selected one is shown, so only
	 * one is visible.
	 */
	private void showFragment() {
		FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
		
		BaseFragment fragment = currentIndex == 0 ? mFragment1 : mFragment2;
		
		if (!fragment.isAdded()) {
			fts.add(R.id.frame_layout, fragment);
		}
		
		fts.hide(mFragment1);
		fts.hide(mFragment2);
		
		fts.show(fragment);
		// Allows the switch even after the activity's state is saved; a switch made then can be
		// lost if the activity is restored.
		fts.commitAllowingStateLoss();
	}
	
}
