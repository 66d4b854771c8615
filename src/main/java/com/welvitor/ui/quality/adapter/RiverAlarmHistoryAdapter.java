/*
 * Binds a list of alarm records to list rows, one row per record in list order, reading from the
 * caller's list directly since the constructor stores the reference it is given. getView reuses
 * recycled rows through a ViewHolder kept in each row's tag, then fills the type name, start and
 * clear times, an icon chosen from the type code, and a reason line shown only when there is text.
 */
package com.welvitor.ui.quality.adapter;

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
import com.welvitor.ui.quality.entity.AlarmEntity;

import java.util.List;

public class RiverAlarmHistoryAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    private List<AlarmEntity> datas;

    public RiverAlarmHistoryAdapter(Context context, List<AlarmEntity> datas) {
        this.datas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the AlarmEntity, so a caller wanting the record must
        // read it from the list passed to the constructor.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is offered, so one is inflated and its children
        // are looked up once and cached in the tag; later calls with a reused row skip
        // findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_river_alarm_history, null);
            holder = new ViewHolder();
            holder.mIconImage = (ImageView) convertView.findViewById(R.id.icon);
            holder.mTypeText = (TextView) convertView.findViewById(R.id.type_text);
            holder.mStartTimeText = (TextView) convertView.findViewById(R.id.start_time_text);
            holder.mEndTimeText = (TextView) convertView.findViewById(R.id.end_time_text);
            holder.mReasonText = (TextView) convertView.findViewById(R.id.reason_text);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlarmEntity tempData = datas.get(position);
        holder.mTypeText.setText(tempData.getAlarmType());
        // Both times go through DateUtil with the stored full timestamp pattern as input and a
        // shorter month-day hour-minute pattern as output.
        holder.mStartTimeText.setText(DateUtil.getInstance().convertDay_Type(tempData.getCreateTime(), "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
        holder.mEndTimeText.setText(DateUtil.getInstance().convertDay_Type(tempData.getClearTime(), "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
        // Starts at 0, so a code matching none of the cases passes 0 to setImageResource; the
        // String switch matches exactly and case-sensitively, so "do" does not match "DO", and a
        // null code throws NullPointerException.
        int iconRes = 0;
        switch (tempData.getAlarmTypeCode()) {
            case "DO": {
                iconRes = R.drawable.alarm_do_icon;
                break;
            }
            case "ph": {
                iconRes = R.drawable.alarm_ph_icon;
                break;
            }
            case "nh3": {
                iconRes = R.drawable.alarm_nh3_icon;
                break;
            }
            case "tp": {
                iconRes = R.drawable.alarm_tp_icon;
                break;
            }
            case "cod": {
                iconRes = R.drawable.alarm_cod_icon;
                break;
            }
        }
        holder.mIconImage.setImageResource(iconRes);
        // Null or empty text hides the reason line; both branches set visibility because a
        // recycled row may still carry the previous record's state.
        if (TextUtils.isEmpty(tempData.getReason())) {
            holder.mReasonText.setVisibility(View.GONE);
        }
        else {
            holder.mReasonText.setVisibility(View.VISIBLE);
            holder.mReasonText.setText(tempData.getReason());
        }
        return convertView;
    }

    /**
     * Caches the five child views of one inflated row so rebinding needs no lookups.
     */
    private static final class ViewHolder {
        ImageView mIconImage;
        TextView mTypeText;
        TextView mStartTimeText;
        TextView mEndTimeText;
        TextView mReasonText;
    }
}
