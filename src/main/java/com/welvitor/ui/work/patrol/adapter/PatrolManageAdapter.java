/*
 * Lists patrol records with the user name, river name, duration, length in kilometres, issue count
 * and a trajectory status badge. getView recycles rows through a ViewHolder kept in the view tag
 * and rebinds every field on each call. The length string is divided by 1000 and shown with three
 * decimals, the issue count is coloured by whether it is "0", and the trajectory status string
 * selects one of three badge styles.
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
import com.welvitor.ui.work.patrol.entity.PatrolRecordEntity;

import java.text.DecimalFormat;
import java.util.List;

public class PatrolManageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<PatrolRecordEntity> array;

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
        // The row position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is supplied; its children are looked up
        // once and kept in the holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_patrol_manage, null);
            holder = new ViewHolder();
            holder.mNameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.mLocationText = (TextView) convertView.findViewById(R.id.location_text);
            holder.mStatusText = (TextView) convertView.findViewById(R.id.status_text);
            holder.mDateText = (TextView) convertView.findViewById(R.id.date_text);
            holder.mLengthText = (TextView) convertView.findViewById(R.id.length_text);
            holder.mQuestionText = (TextView) convertView.findViewById(R.id.question_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PatrolRecordEntity entity = array.get(position);
        holder.mNameText.setText(entity.getUserName());
        holder.mLocationText.setText(entity.getRiverName());
        // The date text view is given the duration string, not a date.
        holder.mDateText.setText(entity.getDuration());
        DecimalFormat df = new DecimalFormat("0.000");
        // The length string is parsed and divided by 1000, so "12345" gives 12.345; a non-numeric
        // string throws NumberFormatException.
        double v = Double.valueOf(entity.getLength()) / 1000;
        // The format always shows three decimals, so "500" becomes "0.500km".
        holder.mLengthText.setText(new StringBuilder(df.format(v)).append("km"));
        // A zero count gets the muted colour and any other value the highlight colour; the string
        // is compared as text, so "00" counts as non-zero.
        if (entity.getQuestion().equals("0")) {
            holder.mQuestionText.setTextColor(Color.parseColor("#999999"));
        } else {
            holder.mQuestionText.setTextColor(Color.parseColor("#FF2B51"));
        }
        holder.mQuestionText.setText(new StringBuilder(entity.getQuestion()).append("个"));
        // "0" and "1" have their own labels and backgrounds; every other string, including
        // unexpected ones, falls to the offline style.
        switch (entity.getTrajectoryStatus()) {
            case "0":
                holder.mStatusText.setText("巡河中");
                holder.mStatusText.setBackgroundResource(R.drawable.patrol_manage_work_button_bg);
                break;
            case "1":
                holder.mStatusText.setText("在线");
                holder.mStatusText.setBackgroundResource(R.drawable.patrol_manage_on_button_bg);
                break;
            default:
                holder.mStatusText.setText("离线");
                holder.mStatusText.setBackgroundResource(R.drawable.patrol_manage_off_button_bg);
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
