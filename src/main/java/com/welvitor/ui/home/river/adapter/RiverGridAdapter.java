/*
 * Builds the cells of a river function grid from two parallel arrays: names gives each label, and
 * codes picks the icon. The cell whose code is "2" also gets a count badge on its icon. That count
 * is set through setPollutionCount and read only while views are being built.
 */
package com.welvitor.ui.home.river.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.text.BadgeView;

/**
 * 河道功能网格
 */

public class RiverGridAdapter extends BaseAdapter {

    /** 上下文 */
    private Context context;
    /** 布局填充器 */
    private LayoutInflater mInflater;
    /** 数据源 */
    private String[] names;
    /** 数据源 */
    private String[] codes;
    /** 污染信息数量 */
    private int pollutionCount = 0;

    /**
     * 构造方法
     *
     * @param context
     *            上下文
     * @param names
     *            数据源
     * @param codes
     *            数据源
     */
    public RiverGridAdapter(Context context, String[] names, String[] codes) {
        this.context = context;
        this.names = names;
        this.codes = codes;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 设置污染信息数量
     *
     * @param value
     *            污染信息数量
     */
    public void setPollutionCount(int value) {
        // This setter does not notify the adapter, so the badge shows the new value only after the
        // grid rebuilds its views.
        this.pollutionCount = value;
    }

    /** 获取数量 */
    @Override
    public int getCount() {
        // codes must be at least as long as names, because getView indexes both arrays with the
        // same position.
        return names.length;
    }

    /** 获取选择项 */
    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the name.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh view and ignores convertView, so nothing from a recycled cell
        // carries over. The holder is stored as a tag but is never read back.
        convertView = mInflater.inflate(R.layout.adapter_river_grid, null);
        ViewHolder holder = new ViewHolder();
        holder.mIconImage = (ImageView) convertView.findViewById(R.id.icon_image);
        holder.mNameText = (TextView) convertView.findViewById(R.id.name_text);
        convertView.setTag(holder);
        // 名称
        holder.mNameText.setText(names[position]);
        // 图标
        switch (codes[position]) {
            case "1": holder.mIconImage.setImageResource(R.drawable.river_icon1); break;
            case "2": holder.mIconImage.setImageResource(R.drawable.river_icon2); break;
            case "3": holder.mIconImage.setImageResource(R.drawable.river_icon3); break;
            case "4": holder.mIconImage.setImageResource(R.drawable.river_icon4); break;
            // Codes other than "1" to "4" keep whatever image the layout supplies.
            default: break;
        }
        // 污染信息数量
        if (codes[position].equals("2")) {
            BadgeView mBadgeView = new BadgeView(context);
            // 设置条数
            mBadgeView.setBadgeCount(pollutionCount);
            // 设置绑定View
            mBadgeView.setTargetView(holder.mIconImage);
        }
        return convertView;
    }

    /**
     * 创建静态类
     */
    private static final class ViewHolder {
        /** 图标 */
        ImageView mIconImage;
        /** 名称 */
        TextView mNameText;
    }

}
