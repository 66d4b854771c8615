/*
 * Binds each CardEntity to a row showing the person, the start and end clock times cut to hours
 * and minutes, their places, and the month's count and rate. It reads the caller's list by
 * reference, so it shows whatever the owning screen has put there by the time notifyDataSetChanged
 * runs. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.welvitor.ui.work.card.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.ui.work.card.entity.CardEntity;

import java.util.List;

public class CardListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Not copied; the caller's list is held and read on every getCount and getView.
     */
    private List<CardEntity> array;

    public CardListAdapter(Context context, List<CardEntity> array) {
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
        // The row id is just the position, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated and its TextViews looked up once; recycled rows reuse the holder
        // cached in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_card_list, null);

            holder = new ViewHolder();
            holder.mNameText = (TextView) convertView
                    .findViewById(R.id.name_text);
            holder.mAmText = (TextView) convertView
                    .findViewById(R.id.am_text);
            holder.mStartTimeText = (TextView) convertView
                    .findViewById(R.id.start_time_text);
            holder.mStartCardText = (TextView) convertView
                    .findViewById(R.id.start_card_text);
            holder.mPmText = (TextView) convertView
                    .findViewById(R.id.pm_text);
            holder.mEndTimeText = (TextView) convertView
                    .findViewById(R.id.end_time_text);
            holder.mEndCardText = (TextView) convertView
                    .findViewById(R.id.end_card_text);
            holder.mMonthCountText = (TextView) convertView
                    .findViewById(R.id.month_count_text);
            holder.mMonthRateText = (TextView) convertView
                    .findViewById(R.id.month_rate_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CardEntity entity = array.get(position);
        holder.mNameText.setText(entity.getUserName());
        // Times arrive as yyyy-MM-dd HH:mm:ss and are shown as HH:mm, so a stamp ending in
        // 08:59:12 displays as 08:59.
        holder.mStartTimeText.setText(DateUtil.getInstance().convertDay_Type(
                entity.getStartTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm"));
        holder.mEndTimeText.setText(DateUtil.getInstance().convertDay_Type(
                entity.getEndTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm"));
        holder.mStartCardText.setText(entity.getStartAddress());
        // An empty end time marks a missing clock-out: the end time, pm label and end place take
        // the highlight colour and the place reads 未打卡. Both branches set all three colours
        // because a recycled row would otherwise keep the previous row's colour.
        if (TextUtils.isEmpty(entity.getEndTime())) {
            holder.mEndTimeText.setTextColor(Color.parseColor("#FF9800"));
            holder.mPmText.setTextColor(Color.parseColor("#FF9800"));
            holder.mEndCardText.setTextColor(Color.parseColor("#FF9800"));
            holder.mEndCardText.setText("未打卡");
        } else {
            holder.mEndTimeText.setTextColor(Color.parseColor("#666666"));
            holder.mPmText.setTextColor(Color.parseColor("#666666"));
            holder.mEndCardText.setTextColor(Color.parseColor("#666666"));
            holder.mEndCardText.setText(entity.getEndAddress());
        }
        // The count gets the 次 suffix, so a missing count (defaulted to 0) shows as "0次".
        holder.mMonthCountText.setText(entity.getMonSignCnt() + "次");
        holder.mMonthRateText.setText(entity.getMonRate());

        return convertView;
    }

    /**
     * Caches a row's TextViews so recycled rows skip the findViewById lookups.
     */
    private static final class ViewHolder {
        TextView mNameText, mAmText, mStartTimeText, mStartCardText, mPmText,
                mEndTimeText, mEndCardText, mMonthCountText, mMonthRateText;
    }

}
