package com.welvitor.ui.news.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.news.entity.NewsEntity;

import java.util.List;

/**
 * Rows of a news list: title, then source and release date. The list belongs to the caller.
 */
public class NewsAdapter extends BaseAdapter {

    private List<NewsEntity> array;
    private LayoutInflater mInflater;

    public NewsAdapter(Context context, List<NewsEntity> array) {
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
            convertView = mInflater.inflate(R.layout.adapter_news, parent, false);
            holder = new ViewHolder();
            holder.mTitleText = (TextView) convertView.findViewById(R.id.title_text);
            holder.mSourceText = (TextView) convertView.findViewById(R.id.source_text);
            holder.mDateText = (TextView) convertView.findViewById(R.id.date_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewsEntity entity = array.get(position);
        holder.mTitleText.setText(entity.getTitle());
        holder.mSourceText.setText(entity.getSource());
        holder.mSourceText.setVisibility(TextUtils.isEmpty(entity.getSource()) ? View.GONE : View.VISIBLE);
        holder.mDateText.setText(entity.getReleaseDate());
        return convertView;
    }

    private static final class ViewHolder {
        TextView mTitleText;
        TextView mSourceText;
        TextView mDateText;
    }
}
