package com.welvitor.ui.work.report.maintenance.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.work.report.maintenance.entity.WorkSelectEntity;

import java.util.List;

/**
 * One row per maintenance work item: its name, an amount field and its unit. What is typed is
 * written straight into the item, so the caller's list holds the amounts.
 */
public class WorkDailyReportSelectListAdapter extends BaseAdapter {

    private List<WorkSelectEntity> array;
    private LayoutInflater mInflater;

    public WorkDailyReportSelectListAdapter(Context context, List<WorkSelectEntity> array) {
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
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_work_daily_report_select_list, parent, false);
            holder = new ViewHolder();
            holder.mNameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.mValueEdit = (EditText) convertView.findViewById(R.id.value_edit);
            holder.mUnitText = (TextView) convertView.findViewById(R.id.unit_text);
            holder.mValueEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The row's current item is kept in the holder, so a recycled row writes into
                    // the item it now shows.
                    if (holder.entity != null) {
                        holder.entity.setValue(s.toString().trim());
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WorkSelectEntity entity = array.get(position);
        holder.entity = null;
        holder.mNameText.setText(entity.getName());
        holder.mUnitText.setText(entity.getUnit());
        holder.mValueEdit.setText(entity.getValue());
        holder.entity = entity;
        return convertView;
    }

    private static final class ViewHolder {
        TextView mNameText;
        EditText mValueEdit;
        TextView mUnitText;
        WorkSelectEntity entity;
    }
}
