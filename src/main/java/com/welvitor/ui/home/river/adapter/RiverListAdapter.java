/*
 * Binds a list of RiverEntity objects to rows showing name, chief, grade, length and start–end
 * points, with alternating row colors. The list is the caller's own object held by reference. The
 * caller changes it and then calls notifyDataSetChanged, and the adapter itself never edits it.
 */
package com.welvitor.ui.home.river.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.home.river.entity.RiverEntity;

import java.util.List;

/**
 * 河道列表
 */

public class RiverListAdapter extends BaseAdapter {

    /** 布局填充器 */
    private LayoutInflater mInflater;
    /** 数据源 */
    private List<RiverEntity> array;

    /**
     * 构造方法
     *
     * @param context
     *            上下文
     * @param array
     *            数据源
     */
    public RiverListAdapter(Context context, List<RiverEntity> array) {
        // The reference is kept, not copied, so getCount and getView always see the caller's
        // current contents.
        this.array = array;
        mInflater = LayoutInflater.from(context);
    }

    /** 获取数量 */
    @Override
    public int getCount() {
        return array.size();
    }

    /** 获取选择项 */
    @Override
    public Object getItem(int position) {
        // Returns the position, so callers read entities from their own list instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** 隔行变动背景色 */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation happens only when convertView is null; otherwise the recycled row and its
        // holder are reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_river_list, null);
            holder = new ViewHolder();
            holder.mNameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.mRiverChiefText = (TextView) convertView.findViewById(R.id.river_chief_text);
            holder.mGradeText = (TextView) convertView.findViewById(R.id.grade_text);
            holder.mLengthText = (TextView) convertView.findViewById(R.id.length_text);
            holder.mStartEndText = (TextView) convertView.findViewById(R.id.start_end_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 背景色
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.parseColor("#F5F5F5"));
        } else {
            convertView.setBackgroundColor(Color.WHITE);
        }
        RiverEntity mRiverEntity = array.get(position);
        holder.mNameText.setText(mRiverEntity.getRiverName());
        holder.mRiverChiefText.setText(mRiverEntity.getRiverChief());
        holder.mGradeText.setText(mRiverEntity.getGrade());
        holder.mLengthText.setText(mRiverEntity.getLength());
        holder.mStartEndText.setText(mRiverEntity.getStartEndPoint());
        return convertView;
    }


    /**
     * 创建静态类
     */
    private static final class ViewHolder {
        /** 名称 */
        TextView mNameText;
        /** 河长 */
        TextView mRiverChiefText;
        /** 等级 */
        TextView mGradeText;
        /** 长度 */
        TextView mLengthText;
        /** 起止点 */
        TextView mStartEndText;
    }

}
