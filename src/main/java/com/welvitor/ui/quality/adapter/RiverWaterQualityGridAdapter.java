/*
 * Feeds a grid of water-quality indicators, padding the item count up to a multiple of three so
 * the last group of three is filled out with blank cells. Positions inside the data show icon,
 * value, unit and name, with the value and unit colored and the icon shown only when the indicator
 * is over its limit. Padding positions hide every child view. Cells are recycled through a
 * ViewHolder stored in each view's tag, so every bind resets visibility and colors.
 */
package com.welvitor.ui.quality.adapter;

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
import com.welvitor.ui.quality.entity.RiverWaterKpiEntity;

import java.util.List;

public class RiverWaterQualityGridAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<RiverWaterKpiEntity> datas;

    public RiverWaterQualityGridAdapter(Context context, List<RiverWaterKpiEntity> datas) {
        this.datas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        int count = datas.size();
        // Rounds up to the next multiple of three: 7 items give yu = 1 and a count of 7 + 3 - 1 =
        // 9, so positions 7 and 8 are blanks; 6 items stay 6 and an empty list gives 0.
        int yu = count % 3;
        if (yu != 0) {
            count = count + 3 - yu;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the RiverWaterKpiEntity, and padding positions have no
        // entity at all.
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
            convertView = mInflater.inflate(R.layout.adapter_river_water_quality_grid, null);
            holder = new ViewHolder();
            holder.mIconImage = (ImageView) convertView.findViewById(R.id.icon);
            holder.mValueText = (TextView) convertView.findViewById(R.id.value_text);
            holder.mUnitText = (TextView) convertView.findViewById(R.id.unit_text);
            holder.mNameText = (TextView) convertView.findViewById(R.id.name_text);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions at or past the data size are the padding added by getCount; INVISIBLE rather
        // than GONE keeps a blank cell the same size as a filled one.
        if (position >= datas.size()) {
            holder.mIconImage.setVisibility(View.INVISIBLE);
            holder.mValueText.setVisibility(View.INVISIBLE);
            holder.mUnitText.setVisibility(View.INVISIBLE);
            holder.mNameText.setVisibility(View.INVISIBLE);
        }
        else {
            // All four views are made visible again because a recycled cell may have been a blank
            // one.
            holder.mIconImage.setVisibility(View.VISIBLE);
            holder.mValueText.setVisibility(View.VISIBLE);
            holder.mUnitText.setVisibility(View.VISIBLE);
            holder.mNameText.setVisibility(View.VISIBLE);
            RiverWaterKpiEntity tempData = datas.get(position);
            // Over-limit values get the icon and one text color on value and unit; others hide the
            // icon and get a second color, so a recycled cell never keeps the previous indicator's
            // look.
            if (tempData.isOver()) {
                holder.mIconImage.setVisibility(View.VISIBLE);
                holder.mValueText.setTextColor(Color.parseColor("#fe5d76"));
                holder.mUnitText.setTextColor(Color.parseColor("#fe5d76"));
            }
            else {
                holder.mIconImage.setVisibility(View.INVISIBLE);
                holder.mValueText.setTextColor(Color.parseColor("#666666"));
                holder.mUnitText.setTextColor(Color.parseColor("#666666"));
            }
            // A null or empty display value shows "--" rather than an empty cell.
            if (TextUtils.isEmpty(tempData.getShowValue())) {
                holder.mValueText.setText("--");
            }
            else {
                holder.mValueText.setText(tempData.getShowValue());
            }
            holder.mUnitText.setText(tempData.getUnit());
            holder.mNameText.setText(tempData.getName());
        }
        return convertView;
    }

    /**
     * Holds the four child views of one cell so rebinding skips findViewById.
     */
    private static final class ViewHolder {
        ImageView mIconImage;
        TextView mValueText;
        TextView mUnitText;
        TextView mNameText;
    }
}
