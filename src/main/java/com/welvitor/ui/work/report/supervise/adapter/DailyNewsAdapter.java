package com.welvitor.ui.work.report.supervise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.work.report.supervise.entity.DailyNewsEntity;

import java.util.List;

/**
 * Public opinion titles of the daily paper.
 */
public class DailyNewsAdapter extends BaseAdapter {
    private List<DailyNewsEntity> array;
    private LayoutInflater mInflater;

    public DailyNewsAdapter(Context context, List<DailyNewsEntity> data) {
        // Keeps the caller's list itself, so changes show after notifyDataSetChanged.
        this.array = data;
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
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.adapter_daily_news, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mTitleText = (TextView) convertView.findViewById(R.id.title_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DailyNewsEntity entity = array.get(position);
        viewHolder.mTitleText.setText(entity.getTitle());
        return convertView;
    }

    private static final class ViewHolder {
        TextView mTitleText;
    }
}
