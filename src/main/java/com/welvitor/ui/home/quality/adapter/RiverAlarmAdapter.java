package com.welvitor.ui.home.quality.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.home.quality.entity.AlarmEntity;

import java.util.List;

/**
 * 当前告警适配器: one row per factor of the latest reading that is past its threshold.
 */
public class RiverAlarmAdapter extends BaseAdapter {

    private List<AlarmEntity> array;
    private LayoutInflater mInflater;

    public RiverAlarmAdapter(Context context, List<AlarmEntity> array) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_river_alarm, null);
            holder = new ViewHolder();
            holder.mTypeText = (TextView) convertView.findViewById(R.id.type_text);
            holder.mValueText = (TextView) convertView.findViewById(R.id.value_text);
            holder.mStandardText = (TextView) convertView.findViewById(R.id.standard_text);
            holder.mDiffText = (TextView) convertView.findViewById(R.id.diff_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AlarmEntity entity = array.get(position);
        holder.mTypeText.setText(entity.getAlarmType());
        holder.mValueText.setText(entity.getShowValue());
        holder.mStandardText.setText(String.valueOf(entity.getStandardValue()));
        holder.mDiffText.setText(entity.getDiffValue());
        return convertView;
    }

    private static final class ViewHolder {
        TextView mTypeText;
        TextView mValueText;
        TextView mStandardText;
        TextView mDiffText;
    }
}
