/*
 * Shows training-activity rows inflated from adapter_train with no backing data; the title is
 * built from the row position alone. getCount fixes the list at a single row, so only position 0
 * is ever bound. Views are recycled through a tag-held ViewHolder.
 */
package com.welvitor.ui.govern.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.R;

/**
 * 培训活动适配器
 */
public class TrainAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
        
    public TrainAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count is fixed at one, independent of any data.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // There is no item object, so the position itself is returned.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_train, null);
            holder = new ViewHolder();
            holder.mIconImage = convertView.findViewById(R.id.icon_image);
            holder.mTitleText = convertView.findViewById(R.id.title_text);
            holder.mTimeText = convertView.findViewById(R.id.time_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        String value = "";
        // Maps positions 0 to 14 onto the Chinese numerals one to fifteen, which give the session
        // number in the title. Positions past 14 hit the default case and leave the numeral out.
        switch (position)
        {
        case 0:
            value = "一";
            break;
        case 1:
            value = "二";
            break;
        case 2:
            value = "三";
            break;
        case 3:
            value = "四";
            break;
        case 4:
            value = "五";
            break;
        case 5:
            value = "六";
            break;
        case 6:
            value = "七";
            break;
        case 7:
            value = "八";
            break;
        case 8:
            value = "九";
            break;
        case 9:
            value = "十";
            break;
        case 10:
            value = "十一";
            break;
        case 11:
            value = "十二";
            break;
        case 12:
            value = "十三";
            break;
        case 13:
            value = "十四";
            break;
        case 14:
            value = "十五";
            break;

        default:
            break;
        }
        // With the single row, position 0 puts 一 into this title.
        holder.mTitleText.setText("2017年第"+value+"期治水经验交流活动");
        
        
        
        return convertView;
    }

    /**
     * 列表项
     */
    private static final class ViewHolder {
        ImageView mIconImage;
        TextView mTitleText;
        TextView mTimeText;
    }
}
