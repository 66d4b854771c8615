package com.welvitor.ui.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.news.entity.MessageEntity;

import java.util.List;

/**
 * Rows of the inspector message lists: sender, text, address and time, and whether it was read.
 */
public class InspectorMessageAdapter extends BaseAdapter {

    private List<MessageEntity> array;
    private LayoutInflater mInflater;

    public InspectorMessageAdapter(Context context, List<MessageEntity> array) {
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
            convertView = mInflater.inflate(R.layout.adapter_inspector_message, parent, false);
            holder = new ViewHolder();
            holder.mNameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.mReadText = (TextView) convertView.findViewById(R.id.read_text);
            holder.mContentText = (TextView) convertView.findViewById(R.id.content_text);
            holder.mDateText = (TextView) convertView.findViewById(R.id.date_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageEntity entity = array.get(position);
        holder.mNameText.setText(entity.getSendUserName());
        holder.mContentText.setText(entity.getContent());
        StringBuilder builder = new StringBuilder(entity.getDate());
        if (!TextUtils.isEmpty(entity.getAddress())) {
            builder.append("　　").append(entity.getAddress());
        }
        holder.mDateText.setText(builder);
        if (entity.isRead()) {
            holder.mReadText.setText(R.string.message_read);
            holder.mReadText.setTextColor(Color.parseColor("#999999"));
        } else {
            holder.mReadText.setText(R.string.message_unread);
            holder.mReadText.setTextColor(Color.parseColor("#EB586A"));
        }
        return convertView;
    }

    private static final class ViewHolder {
        TextView mNameText;
        TextView mReadText;
        TextView mContentText;
        TextView mDateText;
    }
}
