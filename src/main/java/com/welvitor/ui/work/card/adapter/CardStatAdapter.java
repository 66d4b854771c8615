/*
 * Binds each CardStatEntity to a row with the organization name, the day, the day's count followed
 * by 人, and the monthly rate. It reads the caller's list by reference, so the fragment's
 * clear-and-refill followed by notifyDataSetChanged is what updates the rows. Rows are recycled
 * through a ViewHolder kept in the view's tag.
 */
package com.welvitor.ui.work.card.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.work.card.entity.CardStatEntity;

import java.util.List;

public class CardStatAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<CardStatEntity> array;

    public CardStatAdapter(Context context, List<CardStatEntity> array) {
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
        ViewHolder holder = null;
        // Only new rows are inflated and looked up; recycled ones take the holder from their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_card_stat, null);

            holder = new ViewHolder();
            holder.mNameText = (TextView) convertView
                    .findViewById(R.id.name_text);
            holder.mDateText = (TextView) convertView
                    .findViewById(R.id.date_text);
            holder.mCountText = (TextView) convertView
                    .findViewById(R.id.count_text);
            holder.mTotalCountText = (TextView) convertView
                    .findViewById(R.id.total_count_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CardStatEntity entity = array.get(position);
        holder.mNameText.setText(entity.getOrgName());
        holder.mDateText.setText(entity.getDay());
        // The count string gets 人 appended, so "12" is shown as "12人".
        holder.mCountText.setText(new StringBuilder(entity.getCount()).append("人"));
        // This view is filled with the monthly rate value.
        holder.mTotalCountText.setText(entity.getMonthRate());

        return convertView;
    }

    private static final class ViewHolder {
        TextView mNameText, mDateText, mCountText, mTotalCountText;
    }

}
