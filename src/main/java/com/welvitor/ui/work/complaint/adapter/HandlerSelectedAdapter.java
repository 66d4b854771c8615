/*
 * Feeds an ExpandableListView with organizations as groups and each organization's people as
 * children, both read straight from the list given to the constructor. Group rows show the
 * organization name and an icon that follows the expanded state; child rows show a person's name
 * and code. Each row kind keeps its own ViewHolder in the view tag so recycled rows skip
 * findViewById.
 */
package com.welvitor.ui.work.complaint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.news.entity.MessageOrgEntity;
import com.welvitor.ui.news.entity.MessagePeopleEntity;

import java.util.List;

public class HandlerSelectedAdapter extends BaseExpandableListAdapter {
    private static final class ViewHolderChild {
        TextView mText;
    }

    private static final class ViewHolderGroup {
        ImageView mIcon;
        TextView mText;
    }

    private List<MessageOrgEntity> array;
    private LayoutInflater mInflater;

    public HandlerSelectedAdapter(Context context,
            List<MessageOrgEntity> array) {
        this.array = array;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Same lookup getChildView uses: group index into the organization list, then child index
        // into that organization's people list.
        return array.get(groupPosition).getPeopleArray().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, unique only within one group; hasStableIds returning false
        // tells the list not to rely on them across data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderChild holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.adapter_handler_select_child, null);
            holder = new ViewHolderChild();
            holder.mText = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderChild) convertView.getTag();
        }
        MessagePeopleEntity entity = (MessagePeopleEntity) array.get(groupPosition)
                .getPeopleArray().get(childPosition);
        // Name and code are separated by two full-width spaces, so the code sits visibly apart
        // from the name.
        holder.mText.setText(new StringBuilder(entity.getUserName())
                .append("　　").append(entity.getUserCode()));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The organization's people list is read without a null check, so it has to be non-null
        // for every group.
        return array.get(groupPosition).getPeopleArray().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return array.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return array.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        ViewHolderGroup holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.adapter_handler_select_group, null);
            holder = new ViewHolderGroup();
            holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
            holder.mText = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }
        // The icon is set on every bind, not only on inflate, because a recycled group view may
        // still carry the icon for the opposite state.
        if (isExpanded) {
            holder.mIcon
                    .setImageResource(R.drawable.river_daily_expand_icon);
        } else {
            holder.mIcon
                    .setImageResource(R.drawable.river_daily_rais_icon);
        }
        MessageOrgEntity entity = array.get(groupPosition);
        holder.mText.setText(entity.getOrgName());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable, so child click listeners on the list receive taps.
        return true;
    }
}
