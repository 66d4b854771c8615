/*
 * Custom row view that inflates the monitor item layout into itself and switches the inner item
 * layout between a white selected background and a gray unselected one, starting out unselected.
 */
package com.welvitor.ui.home.monitor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.welvitor.R;

public class MonitorItemView extends LinearLayout {
	
	private LinearLayout mItemLayout;

	public MonitorItemView(Context context) {
		super(context);
		
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.adapter_monitor_item, this);
		
		mItemLayout = (LinearLayout) findViewById(R.id.item_layout);
		setUnSelectBg();
	}
	
	public void setSelectBg() {
		mItemLayout.setBackgroundResource(R.drawable.weekly_white_round_bg);
	}
	
	public void setUnSelectBg() {
		mItemLayout.setBackgroundResource(R.drawable.monitor_gray_round_bg);
	}

}
