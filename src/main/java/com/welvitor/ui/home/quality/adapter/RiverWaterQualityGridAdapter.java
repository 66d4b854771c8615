/*
 * Feeds a three-column grid of water quality indicators. getCount rounds the item count up to a
 * multiple of three, and getView draws the extra positions as blank filler cells, so the last row
 * is always full. Real cells show the value, or "--" when it is empty, along with the unit and
 * name. When the indicator is flagged as over, the value and unit turn red and the icon is shown.
 * Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.welvitor.ui.home.quality.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.home.quality.entity.RiverWaterKpiEntity;

import java.util.List;

/**
 * 水质适配器
 */
public class RiverWaterQualityGridAdapter extends BaseAdapter {

    private List<RiverWaterKpiEntity> array;
    private LayoutInflater mInflater;

    public RiverWaterQualityGridAdapter(Context context, List<RiverWaterKpiEntity> array) {
        this.array = array;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        int count = array.size();
        // Rounds up to the next multiple of three. For 7 items, 7 % 3 = 1, so the grid has 7 + 3 -
        // 1 = 9 cells. Six items stay 6, and an empty list gives 0.
        int column = count % 3;
        if (column != 0) {
            return count + 3 - column;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position number itself, not the entity; data has to be read from the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated only when no recycled view is given; otherwise the holder comes back
        // from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_river_water_quality_grid, null);
            holder = new ViewHolder();
            holder.mIconImage = (ImageView) convertView.findViewById(R.id.icon);
            holder.mValueText = (TextView) convertView.findViewById(R.id.value_text);
            holder.mUnitText = (TextView) convertView.findViewById(R.id.unit_text);
            holder.mNameText = (TextView) convertView.findViewById(R.id.name_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Filler cells hide the icon, value, unit and name. They are hidden with INVISIBLE, not GONE, so
        // the cell keeps its size.
        if (position >= array.size()) {//补位空白格子
            holder.mIconImage.setVisibility(View.INVISIBLE);
            holder.mValueText.setVisibility(View.INVISIBLE);
            holder.mUnitText.setVisibility(View.INVISIBLE);
            holder.mNameText.setVisibility(View.INVISIBLE);
        } else { //实际显示格子
            // All four views are made visible on every real bind, because a recycled view may have
            // been a filler cell.
            holder.mIconImage.setVisibility(View.VISIBLE);
            holder.mValueText.setVisibility(View.VISIBLE);
            holder.mUnitText.setVisibility(View.VISIBLE);
            holder.mNameText.setVisibility(View.VISIBLE);

            RiverWaterKpiEntity entity = array.get(position);
            // The icon is shown only for values over the limit, which overrides the VISIBLE set
            // just above for normal values. Over values are drawn in red, and normal ones in grey.
            if (entity.isOver()) {
                holder.mIconImage.setVisibility(View.VISIBLE);
                holder.mValueText.setTextColor(Color.parseColor("#fe5d76"));
                holder.mUnitText.setTextColor(Color.parseColor("#fe5d76"));
            } else {
                holder.mIconImage.setVisibility(View.INVISIBLE);
                holder.mValueText.setTextColor(Color.parseColor("#666666"));
                holder.mUnitText.setTextColor(Color.parseColor("#666666"));
            }
            // A null or empty show value is displayed as "--".
            if (TextUtils.isEmpty(entity.getShowValue())) {
                holder.mValueText.setText("--");
            } else {
                holder.mValueText.setText(entity.getShowValue());
            }
            holder.mUnitText.setText(entity.getUnit());
            holder.mNameText.setText(entity.getName());
        }
        return convertView;
    }

    private static final class ViewHolder {
        ImageView mIconImage;
        TextView mValueText;
        TextView mUnitText;
        TextView mNameText;
    }
}
