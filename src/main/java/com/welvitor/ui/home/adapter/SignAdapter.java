/*
 * Binds a list of sign-in history entries to list rows, one row per entry, showing date, start
 * time and address. getView inflates a row only when no recycled view is given, and keeps its
 * three text views in a ViewHolder stored as the view tag, so later binds skip the lookups.
 */
package com.welvitor.ui.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.ui.home.entity.SignHistoryEntity;

import java.util.List;

public class SignAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<SignHistoryEntity> datas;
	
	public SignAdapter(Context context, List<SignHistoryEntity> datas) {
		this.datas = datas;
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
			convertView = mInflater.inflate(R.layout.adapter_sign, null);
			holder = new ViewHolder();
			holder.mDateText = (TextView) convertView.findViewById(R.id.date_text);
			holder.mTimeText = (TextView) convertView.findViewById(R.id.time_text);
			holder.mAddrText = (TextView) convertView.findViewById(R.id.addr_text);
			// The holder goes into the tag so the else branch can recover it from a recycled row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SignHistoryEntity entity = datas.get(position);
		holder.mDateText.setText(entity.getSignDate());
		// The start time is passed with source pattern HH:mm:ss and target pattern HH:mm, so the
		// row shows hours and minutes.
		holder.mTimeText.setText(DateUtil.getInstance().convertDay_Type(entity.getStartTime(), "HH:mm:ss", "HH:mm"));
		// An empty or null address shows 未知 instead, and both branches set the text, so a recycled
		// row never keeps the previous row's address.
		if (!TextUtils.isEmpty(entity.getSignAddr())) {
			holder.mAddrText.setText(entity.getSignAddr());
		} else {
			holder.mAddrText.setText("未知");
		}
		return convertView;
	}
	
	private static final class ViewHolder {
		TextView mDateText;
		TextView mTimeText;
		TextView mAddrText;
	}
}
