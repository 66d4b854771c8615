/*
 * Lists a user's patrol records with the river name, start time, duration, length in kilometres
 * and issue count. getView recycles rows through a ViewHolder kept in the view tag and rebinds
 * every field. The length string is divided by 1000 and shown with three decimals, and the issue
 * count is coloured by whether it is "0". A tap on the count calls OnQuestionListListener with the
 * row position, but only when the count is not "0".
 */
package com.welvitor.ui.work.patrol.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.ui.work.patrol.entity.PatrolRecordEntity;

import java.text.DecimalFormat;
import java.util.List;

public class PatrolRecordListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<PatrolRecordEntity> array;
    /**
     * Called without a null check, so it must be set before the user taps a non-zero issue count.
     */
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
        // The row position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is supplied; its children are looked up
        // once and kept in the holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_patrol_record_list, null);
            holder = new ViewHolder();
            holder.mRiverNameText = (TextView) convertView.findViewById(R.id.river_name_text);
            holder.mDateText = (TextView) convertView.findViewById(R.id.date_text);
            holder.mTimeText = (TextView) convertView.findViewById(R.id.time_text);
            holder.mLengthText = (TextView) convertView.findViewById(R.id.length_text);
            holder.mQuestionText = (TextView) convertView.findViewById(R.id.question_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PatrolRecordEntity entity = array.get(position);
        holder.mRiverNameText.setText(entity.getRiverName());
        // The start time is rewritten from a pattern with seconds to one without, so only minutes
        // are shown.
        holder.mDateText.setText(DateUtil.getInstance().convertDay_Type(entity.getStartTime(),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm"));
        holder.mTimeText.setText(entity.getDuration());
        DecimalFormat df = new DecimalFormat("0.000");
        // Parsed and divided by 1000, so "2500" shows as "2.500km"; a non-numeric string throws
        // NumberFormatException.
        double v = Double.parseDouble(entity.getLength()) / 1000;
        holder.mLengthText.setText(new StringBuilder(df.format(v)).append("km"));
        if (entity.getQuestion().equals("0")) {
            holder.mQuestionText.setTextColor(Color.parseColor("#999999"));
        }else{
            holder.mQuestionText.setTextColor(Color.parseColor("#FF2B51"));
        }
        holder.mQuestionText.setText(new StringBuilder(entity.getQuestion()).append("个"));
        // A new listener replaces the one from the row's previous use, so taps always report this
        // row's position.
        holder.mQuestionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A count of exactly "0" ignores the tap, so only rows that have issues open their
                // list.
                if (!entity.getQuestion().equals("0")){
                    mOnQuestionListListener.onQuestion(position);
                }
            }
        });
        return convertView;
    }

    public void setOnQuestionListListener(OnQuestionListListener onQuestionListListener) {
        mOnQuestionListListener = onQuestionListListener;
    }

    private static final class ViewHolder {
        TextView mRiverNameText;
        TextView mDateText;
        TextView mTimeText;
        TextView mLengthText;
        TextView mQuestionText;
    }

    /**
     * Receives the position of the row whose issue count was tapped.
     */
    public interface OnQuestionListListener {
        void onQuestion(int position);
    }
}
