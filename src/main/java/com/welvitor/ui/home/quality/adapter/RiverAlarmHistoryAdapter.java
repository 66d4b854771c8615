/*
 * Binds a list of alarm records to list rows, one row per record. getView inflates a row only when
 * no recycled view is offered, and it stores the child views in a ViewHolder on the view's tag so
 * that recycled rows skip the lookups. Each row shows the alarm type text, and the start and clear
 * times reformatted from "yyyy-MM-dd HH:mm:ss" to "MM-dd HH:mm". It also shows an icon chosen by
 * the type code, and the reason, which is hidden when empty.
 */
package com.welvitor.ui.home.quality.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.ui.home.quality.entity.AlarmEntity;

import java.util.List;

/**
 * 历史预警适配器
 */
public class RiverAlarmHistoryAdapter extends BaseAdapter {

    /**
     * The list is held by reference; getCount, getItem and getView all read it directly, so its
     * current size sets the row count.
     */
    private List<AlarmEntity> array;
    private LayoutInflater mInflater;

    public RiverAlarmHistoryAdapter(Context context, List<AlarmEntity> array) {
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
        // The row index doubles as the item ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the five findViewById lookups happen only for new rows; a recycled row
        // gets its holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_river_alarm_history, null);
            holder = new ViewHolder();
            holder.mIconImage = (ImageView) convertView.findViewById(R.id.icon);
            holder.mTypeText = (TextView) convertView.findViewById(R.id.type_text);
            holder.mStartTimeText = (TextView) convertView.findViewById(R.id.start_time_text);
            holder.mEndTimeText = (TextView) convertView.findViewById(R.id.end_time_text);
            holder.mReasonText = (TextView) convertView.findViewById(R.id.reason_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AlarmEntity entity = array.get(position);
        holder.mTypeText.setText(entity.getAlarmType());
        // Year and seconds are dropped in the shown form, and the clear time below goes through
        // the same conversion.
        holder.mStartTimeText.setText(DateUtil.getInstance().convertDay_Type(entity.getCreateTime(), "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
        holder.mEndTimeText.setText(DateUtil.getInstance().convertDay_Type(entity.getClearTime(), "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));

        // The icon stays 0 when the code matches none of the five cases. The match is case
        // sensitive, so "do" would not match "DO".
        int icon = 0;
        switch (entity.getAlarmTypeCode()) {
            case "DO":
                icon = R.drawable.alarm_do_icon;//溶解氧
                break;
            case "nh3":
                icon = R.drawable.alarm_nh3_icon; //氨氮
                break;
            case "tp":
                icon = R.drawable.alarm_tp_icon; //总磷
                break;
            case "cod":
                icon = R.drawable.alarm_cod_icon; //高锰酸钾
                break;
            case "ph":
                icon = R.drawable.alarm_ph_icon; //pH
                break;
        }
        holder.mIconImage.setImageResource(icon);

        // Both branches set visibility, because a recycled row may still carry the hidden or shown
        // state of an earlier record.
        if (TextUtils.isEmpty(entity.getReason())) {
            holder.mReasonText.setVisibility(View.GONE);
        } else {
            holder.mReasonText.setVisibility(View.VISIBLE);
            holder.mReasonText.setText(entity.getReason());
        }
        return convertView;
    }

    private static final class ViewHolder {
        ImageView mIconImage;
        TextView mTypeText;
        TextView mStartTimeText;
        TextView mEndTimeText;
        TextView mReasonText;
    }
}
