/*
 * Binds a list of DetailEntity items to grid cells, each showing a name above or beside its value
 * as the adapter_weekly_grid layout arranges them. The list is the caller's own, held by
 * reference, so refreshing it means changing that list and notifying the adapter. Views are
 * recycled through a ViewHolder tag.
 */
package com.welvitor.ui.work.report.supervise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.home.river.entity.DetailEntity;

import java.util.List;

public class WeeklyGridAdapter extends BaseAdapter {
    /**
     * The caller's list; getCount and getView read it directly.
     */
    private List<DetailEntity> array;
    private LayoutInflater mInflater;

    public WeeklyGridAdapter(Context context, List<DetailEntity> data) {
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
        // The position doubles as the item id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A cell is inflated and its two TextViews looked up only once; recycled cells reuse the
        // holder stored in the tag.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.adapter_weekly_grid, null);
            viewHolder = new ViewHolder();
            viewHolder.mNameText = convertView.findViewById(R.id.name_text);
            viewHolder.mValueText = convertView.findViewById(R.id.value_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each bind sets both texts, so a recycled cell never keeps the previous item's name or
        // value.
        DetailEntity entity =array.get(position);
        viewHolder.mNameText.setText(entity.getName());
        viewHolder.mValueText.setText(entity.getValue());
        return convertView;
    }

    private static final class ViewHolder {
        TextView mNameText;
        TextView mValueText;
    }
}
