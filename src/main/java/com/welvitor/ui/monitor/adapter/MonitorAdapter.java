/*
 * Feeds a pager with one page per camera entity. Each page is inflated fresh and shows the video
 * and river names on a white rounded background. Pages are not reused: destroyItem switches the
 * view to a gray rounded background and removes it from the container. Because instantiateItem
 * returns the page view itself as its key, isViewFromObject only compares identity.
 */
package com.welvitor.ui.monitor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.monitor.entity.MonitorCameraEntity;

import java.util.List;

public class MonitorAdapter extends PagerAdapter {

	private List<MonitorCameraEntity> array;
	private LayoutInflater mInflater;
	
	/**
	 * Keeps the caller's list itself, so the count and the pages follow later changes to it only
	 * after the pager is notified.
	 */
	public MonitorAdapter(Context context, List<MonitorCameraEntity> array) {
		super();
		this.array = array;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mInflater.inflate(R.layout.adapter_monitor_item, null);
		TextView mNameText = (TextView) view.findViewById(R.id.name_text);
		TextView mRiverText = (TextView) view.findViewById(R.id.river_name_text);
		MonitorCameraEntity entity = array.get(position);
		mNameText.setText(entity.getVideoName());
		mRiverText.setText(entity.getRiverName());
		view.setBackgroundResource(R.drawable.weekly_white_round_bg);
		container.addView(view);
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position,
			Object object) {
		View view = (View) object;
		view.setBackgroundResource(R.drawable.monitor_gray_round_bg);
		container.removeView(view);
	}
	
	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
