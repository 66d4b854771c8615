package com.welvitor.ui.work.patrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.work.patrol.entity.OrgEntity;

import java.util.List;

/**
 * Rows of OrgEntity showing the organisation name.
 */
public class OrgSelectedAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<OrgEntity> array;

    public OrgSelectedAdapter(Context context, List<OrgEntity> array) {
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_org_selected, parent, false);
        }
        TextView nameText = (TextView) convertView.findViewById(R.id.name_text);
        nameText.setText(array.get(position).getOrgName());
        return convertView;
    }
}
