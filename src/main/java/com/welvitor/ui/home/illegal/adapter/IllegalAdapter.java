/*
 * Renders each IllegalEntity of a caller-owned list as one row of the adapter_illegal layout. The
 * first time a row is drawn, getView inflates it and caches its child views in a ViewHolder stored
 * as the view's tag. When a row is recycled, getView reads the cached holder back. In both cases
 * it then writes every field from the entity at that position. The list reference is stored, not
 * copied, so the owner's later changes show up after notifyDataSetChanged.
 */
package com.welvitor.ui.home.illegal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.home.illegal.entity.IllegalEntity;

import java.util.List;

public class IllegalAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Same instance the caller passed in; count and rows always reflect its current contents.
     */
    private List<IllegalEntity> array;

    public IllegalAdapter(Context mContext, List<IllegalEntity> array) {
        this.array = array;
        mInflater = LayoutInflater.from(mContext);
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
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // views are looked up once; otherwise the holder from the tag avoids repeated findViewById
        // calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_illegal, null);
            holder = new ViewHolder();
            holder.mRiverNameText = (TextView) convertView.findViewById(R.id.river_name_text);
            holder.mTimeText = (TextView) convertView.findViewById(R.id.time_text);
            holder.mStateText = (TextView) convertView.findViewById(R.id.state_text);
            holder.mDescText = (TextView) convertView.findViewById(R.id.desc_text);
            holder.mImage = (ImageView) convertView.findViewById(R.id.image);
            holder.mLocationText = (TextView) convertView.findViewById(R.id.location_text);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }

        // Every view is set on each call, including both branches of the state badge, because a
        // recycled row still shows the previous item's values.
        IllegalEntity entity = array.get(position);
        holder.mRiverNameText.setText(entity.getRiverName());
        holder.mTimeText.setText("时间："+entity.getDate()+"   "+"来源："+entity.getSource());
        if (entity.isProcess()) {
            holder.mStateText.setText("已处理");
            holder.mStateText.setBackgroundResource(R.drawable.illegal_process_bg);
        } else {
            holder.mStateText.setText("未处理");
            holder.mStateText.setBackgroundResource(R.drawable.illegal_untreated_bg);
        }
        holder.mDescText.setText(entity.getDesc());
        holder.mLocationText.setText(entity.getLocation());

        // Cycles through three placeholder images by position: rows 0, 3, 6 get icon1, rows 1, 4
        // get icon2, and rows 2, 5 get icon3. For example, position 4 gives 4 % 3 = 1, so icon2.
        int tag= position%3;
        if(tag==0){
            holder.mImage.setImageResource(R.drawable.illegal_default_icon1);
        }else if(tag==1){
            holder.mImage.setImageResource(R.drawable.illegal_default_icon2);
        }else{
            holder.mImage.setImageResource(R.drawable.illegal_default_icon3);
        }

        return convertView;
    }

    /**
     * Caches one row's child views so recycled rows can be refilled without searching the view
     * tree again.
     */
    private static final class ViewHolder {
        TextView mRiverNameText;
        TextView mTimeText;
        TextView mStateText;
        TextView mDescText;
        ImageView mImage;
        TextView mLocationText;
    }
}
