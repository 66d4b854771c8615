/*
 * Binds patrol records to ListView rows showing user name, river name, duration, track length in
 * kilometres, an issue count and a status badge. Child views are found once per inflated row and
 * cached in a ViewHolder kept in the row's tag. Every field, including colour and background, is
 * rebound on each call, so recycled rows carry nothing over. The adapter only displays data and
 * registers no click handling.
 */
package com.welvitor.ui.patrol.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.patrol.entity.PatrolRecordEntity;

import java.text.DecimalFormat;
import java.util.List;

public class PatrolManageAdapter extends BaseAdapter {

	private List<PatrolRecordEntity> array;
	private LayoutInflater mInflater;

	public PatrolManageAdapter(Context context, List<PatrolRecordEntity> array) {
		this.array = array;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public Object getItem(int position) {
		return array.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_patrol_manage, null);
			vh = new ViewHolder();
			vh.mNameText = (TextView) convertView.findViewById(R.id.name_text);
			vh.mLocationText = (TextView) convertView.findViewById(R.id.location_text);
			vh.mStatusText = (TextView) convertView.findViewById(R.id.status_text);
			vh.mDateText = (TextView) convertView.findViewById(R.id.date_text);
			vh.mLengthText = (TextView) convertView.findViewById(R.id.length_text);
			vh.mQuestionText = (TextView) convertView.findViewById(R.id.question_text);

			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		PatrolRecordEntity entity = array.get(position);
		vh.mNameText.setText(entity.getUserName());
		vh.mLocationText.setText(entity.getRiverName());
		vh.mDateText.setText(entity.getDuration());
		// 定义公式中的小数点位数,单位转换 m/1000 = km
		DecimalFormat df = new DecimalFormat("0.000");
		// getLength is a numeric string in metres. A value that is not numeric throws
		// NumberFormatException here. Example: "1234" becomes 1234.0, which is divided by 1000 and
		// formatted to "1.234km"; "50" becomes "0.050km".
		double length = Double.valueOf(entity.getLength());
		vh.mLengthText.setText(df.format(length / 1000) + "km");
		// This is a string comparison, so only the exact text "0" greys the count. Any other
		// string, such as "3", is shown in red as "3个".
		if (entity.getQuestion().equals("0")) {
			vh.mQuestionText.setTextColor(Color.parseColor("#999999"));
		} else {
			vh.mQuestionText.setTextColor(Color.parseColor("#FF2B51"));
		}
		vh.mQuestionText.setText(entity.getQuestion() + "个");
		// Only "0" and "1" get their own label and background. Every other code, including an
		// empty string, falls to the default badge, so each row always has one of the three
		// badges.
		switch (entity.getTrajectoryStatus()) {
		case "0":
			// 巡河
			vh.mStatusText.setText("巡河中");
			vh.mStatusText.setBackgroundResource(R.drawable.patrol_manage_work_button_bg);
			break;
		case "1":
			vh.mStatusText.setText("在线");
			vh.mStatusText.setBackgroundResource(R.drawable.patrol_manage_on_button_bg);
			break;
		default:
			vh.mStatusText.setText("离线");
			vh.mStatusText.setBackgroundResource(R.drawable.patrol_manage_off_button_bg);
			break;
		}

		return convertView;
	}

	private static final class ViewHolder {
		TextView mNameText;
		TextView mLocationText;
		TextView mStatusText;
		TextView mDateText;
		TextView mLengthText;
		TextView mQuestionText;
	}

}
