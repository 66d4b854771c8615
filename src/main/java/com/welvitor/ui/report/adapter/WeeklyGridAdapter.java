/*
 * Fills a grid with name and value pairs from a list of DetailEntity, one cell per entity in list
 * order. Cells are recycled, with the two TextViews cached in a ViewHolder stored in each view's
 * tag.
 */
package com.welvitor.ui.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.river.entity.DetailEntity;

import java.util.List;

public class WeeklyGridAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    private List<DetailEntity> array;

    public WeeklyGridAdapter(Context context, List<DetailEntity> array) {
        this.array = array;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getItemId, this returns the entity itself; an out-of-range position throws from
        // List.get.
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches only when no recycled view is offered; both texts are set on every
        // call, so a reused cell always shows the current entity.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_weekly_grid, null);
            holder = new ViewHolder();
            holder.mNameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.mValueText = (TextView) convertView.findViewById(R.id.value_text);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        DetailEntity tempData = array.get(position);
        holder.mNameText.setText(tempData.getName());
        holder.mValueText.setText(tempData.getValue());
        return convertView;
    }

    /**
     * Holds the name and value views of one cell so rebinding needs no lookups.
     */
    private final static class ViewHolder {
        TextView mNameText;
        TextView mValueText;
    }
}
