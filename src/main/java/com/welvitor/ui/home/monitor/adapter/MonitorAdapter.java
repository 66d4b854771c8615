/*
 * Feeds a ViewPager with one page per camera entity, each inflated from the item layout and
 * showing the video name and the river name. Pages are built in instantiateItem and removed in
 * destroyItem. The page View itself is returned as the key object, which isViewFromObject compares
 * by identity.
 */
package com.welvitor.ui.home.monitor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.home.monitor.entity.MonitorCameraEntity;

import java.util.List;

public class MonitorAdapter extends PagerAdapter {
	
	private List<MonitorCameraEntity> array;
	private LayoutInflater mInflater;
	
	public MonitorAdapter(Context context, List<MonitorCameraEntity> array) {
		this.array = array;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public int getCount() {
		return array.size();
	}
	
	@Override  
    public Object instantiateItem(ViewGroup container, int position) {  
		// Inflated without a parent; container.addView below attaches it.
		View mView = mInflater.inflate(R.layout.adapter_monitor_item, null);
		TextView mNameText = (TextView) mView.findViewById(R.id.name_text);
		TextView mNumberText = (TextView) mView.findViewById(R.id.river_name_text);
		
		MonitorCameraEntity mEntity = array.get(position);
		mNameText.setText(mEntity.getVideoName());
		mNumberText.setText(mEntity.getRiverName());
		
		// Pages get the white rounded background while in the container; destroyItem switches a
		// page to the gray one before removing it.
		mView.setBackgroundResource(R.drawable.weekly_white_round_bg);
		
        container.addView(mView);  
        return mView;  
    }  
	
	@Override  
    public void destroyItem(ViewGroup container, int position, Object object) {  
		View mView = (View) object;
		mView.setBackgroundResource(R.drawable.monitor_gray_round_bg);
        container.removeView(mView);  
    }
	
}
