package com.welvitor.ui.work.patrol.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.work.patrol.entity.HandlerEntity;

import java.util.List;

/**
 * Rows of HandlerEntity showing the person's name and, when known, the organisation.
 */
public class PatrolPeopleSelectedAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<HandlerEntity> array;

    public PatrolPeopleSelectedAdapter(Context context, List<HandlerEntity> array) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_patrol_people_selected, parent, false);
            holder = new ViewHolder();
            holder.mNameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.mOrgText = (TextView) convertView.findViewById(R.id.org_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HandlerEntity entity = array.get(position);
        holder.mNameText.setText(entity.getUserName());
        // People handed over by the patrol manage screen come without an organisation.
        if (TextUtils.isEmpty(entity.getOrgName())) {
            holder.mOrgText.setVisibility(View.GONE);
        } else {
            holder.mOrgText.setVisibility(View.VISIBLE);
            holder.mOrgText.setText(entity.getOrgName());
        }
        return convertView;
    }

    private static final class ViewHolder {
        TextView mNameText;
        TextView mOrgText;
    }
}
