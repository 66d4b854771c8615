/*
 * Binds a list of IllegalEntity records to list rows, each showing river name, date with source, a
 * processed or unprocessed state badge, description, location and one of three default images
 * chosen by row position. Rows are recycled through a ViewHolder kept in the view's tag, so the
 * findViewById lookups run only when a row is first inflated.
 */
package com.welvitor.ui.illegal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.illegal.entity.IllegalEntity;

import java.util.List;

public class IllegalAdapter extends BaseAdapter {
    /**
     * Kept as passed in; getCount, getItem and getView all read it, so it must not be null.
     */
    private List<IllegalEntity> array;
    private LayoutInflater mInflater;
    private Context context;

    public IllegalAdapter(Context context,List<IllegalEntity> array) {
        this.context = context;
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
        // The row position doubles as the id, so an item's id changes when items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available, so one is inflated and its views
        // are looked up once; otherwise the holder saved by setTag on first inflation is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_illegal, null);
            holder = new ViewHolder();
            holder.mRiverNameText = (TextView) convertView.findViewById(R.id.river_name_text);//河道名称
            holder.mTimeText = (TextView) convertView.findViewById(R.id.time_text);//时间
            holder.mStateText = (TextView) convertView.findViewById(R.id.state_text);//状态
            holder.mDescText = (TextView) convertView.findViewById(R.id.desc_text);//描述
            holder.mImage = (ImageView) convertView.findViewById(R.id.image);//图片
            holder.mLocationText=(TextView) convertView.findViewById(R.id.location_text);//位置
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IllegalEntity entity = array.get(position);
        holder.mRiverNameText.setText(entity.getRiverName());
        holder.mTimeText.setText("时间：" + entity.getDate()+"   "+"来源："+entity.getSource());
        // Text and background are both set in each branch so a recycled row never keeps the
        // previous item's badge.
        if(entity.isProcess())
        {//已处理
            holder.mStateText.setText("已处理");
            holder.mStateText.setBackgroundResource(R.drawable.illegal_process_bg);
        }else
        {//未处理
            holder.mStateText.setText("未处理");
            holder.mStateText.setBackgroundResource(R.drawable.illegal_untreated_bg);
        }
        holder.mDescText.setText(entity.getDesc());
        holder.mLocationText.setText(entity.getLocation());
        // The image depends only on position, not on the item: position 0 gives icon1, 4 gives 4 %
        // 3 = 1 so icon2, 5 gives icon3.
        int title = position % 3;
        if (title == 0) {
            holder.mImage.setImageResource(R.drawable.illegal_default_icon1);
        } else if (title == 1) {
            holder.mImage.setImageResource(R.drawable.illegal_default_icon2);
        } else{
            holder.mImage.setImageResource(R.drawable.illegal_default_icon3);
        }
        return convertView;
    }

    private final static class ViewHolder {
        TextView mRiverNameText;
        TextView mTimeText;
        TextView mDescText;
        TextView mStateText;
        ImageView mImage;
        TextView mLocationText;
    }
}
