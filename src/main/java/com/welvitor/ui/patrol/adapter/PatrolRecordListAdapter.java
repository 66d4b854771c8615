/*
 * Binds one list of patrol records to ListView rows showing river name, start time, duration,
 * length in kilometres and an issue count. Rows are recycled through a ViewHolder kept in the
 * view's tag, and all fields are rebound on each getView call. Tapping the count reports the row
 * position to OnQuestionListListener, but only when the count is not "0".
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

public class PatrolRecordListAdapter extends BaseAdapter {

	private List<PatrolRecordEntity> array;
	private LayoutInflater mInflater;
	private OnQuestionListListener mOnQuestionListListener;

	public PatrolRecordListAdapter(Context context, List<PatrolRecordEntity> array) {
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
			convertView = mInflater.inflate(R.layout.adapter_patrol_record_list, null);
			vh = new ViewHolder();
			vh.mRiverNameText = (TextView) convertView.findViewById(R.id.river_name_text);
			vh.mDateText = (TextView) convertView.findViewById(R.id.date_text);
			vh.mTimeText = (TextView) convertView.findViewById(R.id.time_text);
			vh.mLengthText = (TextView) convertView.findViewById(R.id.length_text);
			vh.mQuestionText = (TextView) convertView.findViewById(R.id.question_text);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final PatrolRecordEntity entity = array.get(position);
		vh.mRiverNameText.setText(entity.getRiverName());
		vh.mDateText.setText(entity.getStartTime());
		vh.mTimeText.setText(entity.getDuration());
		DecimalFormat df = new DecimalFormat("0.000");
		// The length is a string in metres. For example, "2500" parses to 2500.0 and is shown as
		// "2.500km". A non-numeric string throws NumberFormatException.
		double length = Double.parseDouble(entity.getLength());
		vh.mLengthText.setText(df.format(length / 1000) + "km");
		if (entity.getQuestion().equals("0")) {
			vh.mQuestionText.setTextColor(Color.parseColor("#999999"));
		} else {
			vh.mQuestionText.setTextColor(Color.parseColor("#FF2B51"));
		}
		vh.mQuestionText.setText(entity.getQuestion() + "个");
		// The handler is replaced on every bind and captures this row's entity and position, so a
		// recycled view never reports the row it held before.
		vh.mQuestionText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The check runs when the tap happens, so a zero count stays tappable but does
				// nothing.
				if (!entity.getQuestion().equals("0")) {
					mOnQuestionListListener.onQuestion(position);
				}
			}
		});

		return convertView;
	}

	private static final class ViewHolder {
		TextView mRiverNameText;
		TextView mDateText;
		TextView mTimeText;
		TextView mLengthText;
		TextView mQuestionText;
	}

	public interface OnQuestionListListener {

		void onQuestion(int position);

	}

	/**
	 * A non-zero count calls this field on tap, so it needs to be set before rows are shown.
	 */
	public void setOnQuestionListListener(OnQuestionListListener onQuestionListListener) {
		mOnQuestionListListener = onQuestionListListener;
	}

}
