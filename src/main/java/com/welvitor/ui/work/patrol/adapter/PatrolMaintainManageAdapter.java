/*
 * Lists maintenance users with their name, organisation and an online or offline badge. getView
 * recycles rows through a ViewHolder kept in the view tag and, for offline users, also shows the
 * time reformatted through DateUtil.
 */
package com.welvitor.ui.work.patrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.ui.work.patrol.entity.MaintainEntity;

import java.util.List;

public class PatrolMaintainManageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<MaintainEntity> array;

    public PatrolMaintainManageAdapter(Context context, List<MaintainEntity> array) {
        this.array = array;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // An empty list yields no rows.
        return array.size();
    }

    @Override
    public Object getItem(int position) {
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is supplied; its children are looked up
        // once and kept in the holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_patrol_maintain_manage, null);
            holder = new ViewHolder();
            holder.mNameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.mOrgText = (TextView) convertView.findViewById(R.id.org_text);
            holder.mStatusText = (TextView) convertView.findViewById(R.id.status_text);
            holder.mDateText = (TextView) convertView.findViewById(R.id.date_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MaintainEntity entity = array.get(position);
        holder.mNameText.setText(entity.getUserName());
        holder.mOrgText.setText(entity.getOrgName());

        // The online flag picks both the badge text and its background drawable.
        if (entity.isOnline()) {
            holder.mStatusText.setText("在线");
            holder.mStatusText.setBackgroundResource(R.drawable.patrol_manage_on_button_bg);
            // Online users show no time, and the view is hidden because a recycled row may have
            // left it visible.
            holder.mDateText.setVisibility(View.GONE);
        } else {
            holder.mStatusText.setText("离线");
            holder.mStatusText.setBackgroundResource(R.drawable.patrol_manage_off_button_bg);
            // Made visible again because a recycled row may have hidden it for an online user.
            holder.mDateText.setVisibility(View.VISIBLE);
            // Rewrites the time from a pattern with seconds to one without, so only minutes are
            // shown.
            holder.mDateText.setText(DateUtil.getInstance().convertDay_Type(entity.getTime(),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm"));
        }
        return convertView;
    }

    private static final class ViewHolder {
        TextView mNameText;
        TextView mOrgText;
        TextView mStatusText;
        TextView mDateText;
    }
}
