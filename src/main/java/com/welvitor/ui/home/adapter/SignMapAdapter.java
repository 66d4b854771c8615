/*
 * Binds sign-in history entries to rows of a list and marks one selected row with its own colour.
 * Rows are recycled through a ViewHolder kept in the view tag. Each row is coloured from the
 * stored currentPosition, which callers change through setCurrentPosition.
 */
package com.welvitor.ui.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.ui.home.entity.SignHistoryEntity;

import java.util.List;

/**
 * 地图签到历史列表适配器
 */
public class SignMapAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private int currentPosition; // 当前选中项索引
	private List<SignHistoryEntity> datas;
	
	public SignMapAdapter(Context context, List<SignHistoryEntity> datas, int currentPosition) {
		this.datas = datas;
		this.currentPosition = currentPosition;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_sign_map, null);
			holder = new ViewHolder();
			holder.mDateText = (TextView) convertView.findViewById(R.id.date_text);
			holder.mTimeText = (TextView) convertView.findViewById(R.id.time_text);
			holder.mAddrText = (TextView) convertView.findViewById(R.id.addr_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/* 处理item背景颜色 */
		if (currentPosition == position) {
			convertView.setBackgroundColor(Color.parseColor("#A2AEF0"));
		} else if ((position % 2) == 0) { // 判断奇偶
			convertView.setBackgroundColor(Color.parseColor("#F5F5F5"));
		} else {			
			convertView.setBackgroundColor(Color.WHITE);
		}
		SignHistoryEntity entity = datas.get(position);
		holder.mDateText.setText(entity.getSignDate());
		holder.mTimeText.setText(DateUtil.getInstance().convertDay_Type(entity.getStartTime(), "HH:mm:ss", "HH:mm"));
		// Unlike SignAdapter, an empty address is shown as is, with no fallback text.
		holder.mAddrText.setText(entity.getSignAddr());
		return convertView;
	}
	
	private static final class ViewHolder {
		TextView mDateText;
		TextView mTimeText;
		TextView mAddrText;
	}
	
	/**
	 * Only stores the index. Rows already on screen keep their colours until getView runs for them
	 * again, for example after notifyDataSetChanged.
	 */
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}
}
