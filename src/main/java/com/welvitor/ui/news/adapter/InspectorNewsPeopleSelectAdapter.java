package com.welvitor.ui.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.news.entity.MessageOrgEntity;
import com.welvitor.ui.news.entity.MessagePeopleEntity;

import java.util.List;

/**
 * Org groups with their people, each with a check box. Checking a group checks all its people;
 * a group is checked while all its people are. Every change is reported with whether everyone in
 * every group is now checked.
 */
public class InspectorNewsPeopleSelectAdapter extends BaseExpandableListAdapter {

    private List<MessageOrgEntity> array;
    private LayoutInflater mInflater;
    private OnDataChangeListener mOnDataChangeListener;

    public InspectorNewsPeopleSelectAdapter(Context context, List<MessageOrgEntity> array) {
        this.array = array;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        this.mOnDataChangeListener = listener;
    }

    @Override
    public int getGroupCount() {
        return array.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return array.get(groupPosition).getPeopleArray().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return array.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return array.get(groupPosition).getPeopleArray().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_inspector_people_select_group, parent, false);
        }
        final MessageOrgEntity entity = array.get(groupPosition);
        TextView nameText = (TextView) convertView.findViewById(R.id.name_text);
        nameText.setText(entity.getOrgName() + "（" + entity.getPeopleArray().size() + "人）");
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
        checkBox.setChecked(entity.isChecked());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                entity.setChecked(checked);
                for (MessagePeopleEntity people : entity.getPeopleArray()) {
                    people.setChecked(checked);
                }
                notifyChange();
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_inspector_people_select_child, parent, false);
        }
        final MessageOrgEntity group = array.get(groupPosition);
        final MessagePeopleEntity entity = group.getPeopleArray().get(childPosition);
        TextView nameText = (TextView) convertView.findViewById(R.id.name_text);
        nameText.setText(entity.getUserName());
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
        checkBox.setChecked(entity.isChecked());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entity.setChecked(!entity.isChecked());
                checkBox.setChecked(entity.isChecked());
                boolean all = true;
                for (MessagePeopleEntity people : group.getPeopleArray()) {
                    all &= people.isChecked();
                }
                group.setChecked(all);
                notifyChange();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private void notifyChange() {
        boolean all = true;
        for (MessageOrgEntity group : array) {
            for (MessagePeopleEntity people : group.getPeopleArray()) {
                all &= people.isChecked();
            }
        }
        if (mOnDataChangeListener != null) {
            mOnDataChangeListener.onChange(all);
        } else {
            notifyDataSetChanged();
        }
    }

    public interface OnDataChangeListener {
        void onChange(boolean isAllChecked);
    }
}
