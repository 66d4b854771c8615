package com.welvitor.ui.work.report.supervise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.work.report.supervise.entity.DailyKpiEntity;

import java.util.List;

/**
 * Tiles of the daily paper: each indicator with the number of stations over its standard.
 */
public class DailyGridAdapter extends BaseAdapter {
    private List<DailyKpiEntity> array;
    private LayoutInflater mInflater;

    public DailyGridAdapter(Context context, List<DailyKpiEntity> data) {
        // Keeps the caller's list itself, so changes show after notifyDataSetChanged.
        this.array = data;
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
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.adapter_daily_grid, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mNameText = (TextView) convertView.findViewById(R.id.name_text);
            viewHolder.mValueText = (TextView) convertView.findViewById(R.id.value_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DailyKpiEntity entity = array.get(position);
        viewHolder.mNameText.setText(entity.getKpiName() + "超标");
        viewHolder.mValueText.setText(entity.getOverCount() + "处");
        return convertView;
    }

    private static final class ViewHolder {
        TextView mNameText;
        TextView mValueText;
    }
}
