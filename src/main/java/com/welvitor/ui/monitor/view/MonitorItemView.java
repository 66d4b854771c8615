/*
 * Row view for a monitor list: it inflates the item layout into itself and switches the inner item
 * layout between a white rounded background (selected) and a gray one (unselected), starting
 * unselected.
 */
package com.welvitor.ui.monitor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.welvitor.R;

public class MonitorItemView extends LinearLayout{

    private LinearLayout mItemLayout;

    public MonitorItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.adapter_monitor_item,this);
        mItemLayout = (LinearLayout)findViewById(R.id.item_layout);
        setUnSelectBg();
    }

    //设置白色背景
    public void setSelectBg(){
        mItemLayout.setBackgroundResource(R.drawable.weekly_white_round_bg);
    }

    //设置灰色背景
    public void setUnSelectBg(){
        mItemLayout.setBackgroundResource(R.drawable.monitor_gray_round_bg);
    }

}
